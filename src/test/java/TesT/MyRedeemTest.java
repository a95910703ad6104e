package TesT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts MyRedeem through the server stand-in and types commands as the console or as players. */
class MyRedeemTest {
    @TempDir
    File plugins;
    Server server;
    File configFile;

    @BeforeEach
    void start() throws Exception {
        server = new Server(plugins);
        configFile = new File(plugins, "MyRedeem/config.yml");
    }

    /** The messages that one command line sent to the sender. */
    List<String> run(Server.Sender sender, String line) {
        int before = sender.messages.size();
        server.dispatch(sender, line);
        return new ArrayList<>(sender.messages.subList(before, sender.messages.size()));
    }

    List<String> console(String line) {
        return run(server.console, line);
    }

    FileConfiguration saved() {
        return FileConfiguration.load(configFile);
    }

    List<String> message(String key) {
        return List.of(ChatColor.translateAlternateColorCodes('&', saved().getString(key)));
    }

    void edit(String from, String to) throws Exception {
        Files.writeString(configFile.toPath(), Files.readString(configFile.toPath()).replace(from, to));
    }

    @Test
    void firstStartWritesBundledConfigAndSecondStartKeepsAnEditedOne() throws Exception {
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()),
                Files.readString(configFile.toPath()));
        assertEquals(message("no_codes"), console("listcodes"));
        edit("There are no codes.", "Nothing yet.");
        server = new Server(plugins);
        assertEquals(List.of("\u00A7eNothing yet."), console("listcodes"));
    }

    @Test
    void createCodeJoinsTheRemainingWordsIntoOneReward() {
        assertEquals(message("code_created"), console("createcode WELCOME 2 give %player% diamond 5"));
        assertEquals(2, saved().getInt("codes.WELCOME.uses"));
        assertEquals(List.of("give %player% diamond 5"), saved().getStringList("codes.WELCOME.commands"));
    }

    @Test
    void createRandomCodeDrawsEightCharactersAndNamesThem() {
        List<String> reply = console("createrandomcode 3 say hi");
        String code = saved().getConfigurationSection("codes").getKeys(false).iterator().next();
        assertTrue(code.matches("[a-zA-Z0-9]{8}"), code);
        assertEquals(List.of(String.format(message("random_code").get(0), code)), reply);
        assertEquals(3, saved().getInt("codes." + code + ".uses"));
        assertEquals(List.of("say hi"), saved().getStringList("codes." + code + ".commands"));
    }

    @Test
    void addRewardSetUsesListAndDeleteCode() {
        console("createcode A 1 say a");
        assertEquals(message("reward_added"), console("addreward A say b"));
        assertEquals(List.of("say a", "say b"), saved().getStringList("codes.A.commands"));
        assertEquals(message("uses_changed"), console("setuses A 5"));
        assertEquals(5, saved().getInt("codes.A.uses"));
        assertEquals(List.of(message("codes_header").get(0), "- A"), run(server.player("Steve"), "listcodes"));
        assertEquals(message("code_deleted"), console("deletecode A"));
        assertFalse(saved().isSet("codes.A"));
    }

    @Test
    void redeemRunsRewardsAsTheConsoleOnceAPlayer() {
        console("createcode GIFT 2 createcode %player%-bonus 1 say hi");
        assertEquals(message("redeem_success"), run(server.player("Steve"), "redeem GIFT"));
        assertEquals(message("code_created"), server.console.messages.subList(1, 2));
        assertTrue(saved().isSet("codes.Steve-bonus"));
        assertEquals(1, saved().getInt("codes.GIFT.uses"));
        assertTrue(saved().isSet("usedCodes.Steve.GIFT"));
        assertEquals(message("already_redeemed"), run(server.player("Steve"), "redeem GIFT"));
    }

    @Test
    void redeemHonoursExpiredAndUnlimitedUses() {
        console("createcode ZERO 0 say zero");
        assertEquals(message("code_expired"), run(server.player("Steve"), "redeem ZERO"));
        console("createcode ANY -1 say any");
        run(server.player("Steve"), "redeem ANY");
        assertEquals(message("redeem_success"), run(server.player("Alex"), "redeem ANY"));
        assertEquals(-1, saved().getInt("codes.ANY.uses"));
    }

    @Test
    void reloadPicksUpAnEditOnDisk() throws Exception {
        edit("codes: {}", "codes:\n  EDITED:\n    uses: 1\n    commands: [say edited]");
        assertEquals(message("reload_success"), console("myredeemreload"));
        assertEquals(message("redeem_success"), run(server.player("Steve"), "redeem EDITED"));
    }

    @Test
    void helpSendsTheHelpLines() {
        List<String> help = console("mrhelp");
        assertEquals(15, help.size());
        assertEquals(message("help_header"), help.subList(0, 1));
        assertEquals(message("help_setuses"), help.subList(14, 15));
    }

    @Test
    void handlersRefuseBadRequests() throws Exception {
        console("createcode A 1 say a");
        assertEquals(message("no_permission"), run(server.player("Alex"), "createcode X 1 kill"));
        assertEquals(message("createcode_usage"), console("createcode X 1"));
        assertEquals(message("invalid_code"), console("addreward NOPE say b"));
        assertEquals(message("uses_invalid"), console("createcode X many say x"));
        assertFalse(saved().isSet("codes.X"));
        assertEquals(message("code_exists"), console("createcode A 2 say again"));
        assertEquals(message("only_players"), console("redeem A"));

        List<String> failed = message("error_reload");
        List<String> redeemed = message("redeem_success");
        edit("\ncodes:", "\ncodes: [broken");
        assertEquals(failed, console("myredeemreload"));
        assertEquals(redeemed, run(server.player("Steve"), "redeem A"));
    }
}
