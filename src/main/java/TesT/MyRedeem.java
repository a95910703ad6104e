/*
 * A Bukkit plugin that manages redeemable codes kept in the plugin's config file. Staff commands
 * create, delete, list and edit codes, and players redeem them to run stored console commands.
 * Code data lives under "codes.<code>.uses" and "codes.<code>.commands", and per-player redemption
 * marks under "usedCodes.<player>.<code>". Every handler that changes data writes to the shared
 * config object and then calls saveConfig. All player-facing text is looked up in the same config
 * by key and colour-translated with '&'.
 */
package TesT;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MyRedeem extends JavaPlugin {
    /**
     * Cached config reference shared by every handler. It is set in onEnable and replaced after a
     * reload, so handlers always read the current in-memory copy.
     */
    private FileConfiguration config;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml only when no file exists yet, so the
        // message keys are present on first start.
        saveDefaultConfig();
        config = getConfig();
    }
    /**
     * Character pool for generated codes. Each of the 8 positions picks one of these 62
     * characters, so there are 62^8 possible codes.
     */
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The name is lower-cased so matching ignores case. Unknown names return false, which
        // makes Bukkit show the plugin.yml usage. Every handler returns true, so handled commands
        // report problems through config messages instead.
        switch (command.getName().toLowerCase()) {
            case "createcode":
                return handleCreateCodeCommand(sender, args);
            case "redeem":
                return handleRedeemCommand(sender, args);
            case "addreward":
                return handleAddRewardCommand(sender, args);
            case "myredeemreload":
                return handleReloadCommand(sender);
            case "mrhelp":
                return handleHelpCommand(sender);
            case "createrandomcode":
                return handleCreateRandomCodeCommand(sender, args);
            case "deletecode":
                return handleDeleteCodeCommand(sender, args);
            case "setuses":
                return handleSetUsesCommand(sender, args);
            case "listcodes":
                return handleListCodesCommand(sender);
            default:
                return false;
        }
    }

    private boolean handleListCodesCommand(CommandSender sender) {
        if (!sender.hasPermission("listcodes.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }
    
        // getKeys(false) returns only the top-level code names, not their nested uses and commands
        // entries.
        Set<String> codes = config.getConfigurationSection("codes").getKeys(false);
        if (codes.isEmpty()) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_codes")));
            return true;
        }
    
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("codes_header")));
        for (String code : codes) {
            sender.sendMessage("- " + code);
        }
    
        return true;
    }

    private boolean handleDeleteCodeCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("myredeem.staff")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }
    
        if (args.length < 1) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("deletecode_usage")));
            return true;
        }
    
        // isSet checks that the whole "codes.<code>" section exists before it is removed.
        if (!config.isSet("codes." + args[0])) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("invalid_code")));
            return true;
        }
    
        // Setting the section to null removes the code together with its uses and commands. The
        // "usedCodes" marks are left in place, so players who redeemed a code are still blocked if
        // a code with the same name is created again.
        config.set("codes." + args[0], null);
        saveConfig();
    
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("code_deleted")));
        return true;
    }

    private boolean handleCreateCodeCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("myredeem.staff")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }

        // At least three arguments are needed: code, uses and a reward command of one or more
        // words.
        if (args.length < 3) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("createcode_usage")));
            return true;
        }

        String code = args[0];

        // Existing codes are never overwritten here; use setuses or addreward to change them.
        if (config.isSet("codes." + code)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("code_exists")));
            return true;
        }

        try {
            // The uses entry is written only if parsing succeeds, so a bad number leaves no
            // partial code. The value -1 means unlimited, while 0 or other negatives make the code
            // expired at once.
            config.set("codes." + code + ".uses", Integer.parseInt(args[1]));
        } catch (Exception e) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("uses_invalid")));
            return true;
        }

        List<String> reward = new ArrayList<>();
        // Everything after the uses argument is joined into one command. For example "createcode
        // SUMMER 5 give %player% diamond 3" stores uses 5 and commands ["give %player% diamond
        // 3"].
        reward.add(String.join(" ", Arrays.copyOfRange(args, 2, args.length)));

        config.set("codes." + code + ".commands", reward);

        saveConfig();

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("code_created")));
        return true;
    }

    @SuppressWarnings("deprecation")
    private boolean handleRedeemCommand(CommandSender sender, String[] args) {
        // Only players can redeem, because redemption is tracked per player name.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("only_players")));
            return true;
        }
    
        Player player = (Player) sender;
    
        if (!player.hasPermission("redeem.use")) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }
    
        if (args.length < 1) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("redeem_usage")));
            return true;
        }
    
        if (!config.isSet("codes." + args[0])) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("invalid_code")));
            return true;
        }
    
        // The per-player mark is checked before any use is spent, so a repeat attempt costs
        // nothing.
        if (config.isSet("usedCodes." + player.getName() + "." + args[0])) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("already_redeemed")));
            return true;
        }
    
        String code = args[0];
        // A code section without a uses entry reads as 0 and is therefore treated as expired.
        int uses = config.getInt("codes." + code + ".uses");
    
        // -1 means unlimited uses
        if (uses <= 0 && uses != -1) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("code_expired")));
            return true;
        }
    
        // The counter is decremented before the rewards run. With uses 1, this redemption succeeds
        // and stores 0, so the next player gets code_expired. A value of -1 is never changed.
        if (uses != -1) {
            config.set("codes." + code + ".uses", uses - 1);
            saveConfig();
        }

        // Each stored command runs as the console, with every %player% replaced by the redeeming
        // player's name.
        List<String> rewards = config.getStringList("codes." + args[0] + ".commands");
        String playerName = player.getName();
        for (String reward : rewards) {
            String formattedReward = reward.replace("%player%", playerName);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), formattedReward); 
        }
    
        // The player is marked only after all rewards are dispatched, and saved again so the mark
        // survives restarts.
        config.set("usedCodes." + player.getName() + "." + args[0], true);
        saveConfig();
    
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("redeem_success")));
        return true;
    }

    private boolean handleAddRewardCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("myredeem.staff")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("addreward_usage")));
            return true;
        }

        String code = args[0];

        if (!config.isSet("codes." + code)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("invalid_code")));
            return true;
        }

        // Reads the current list, appends one joined command and writes the whole list back. For
        // example, "addreward SUMMER say hi" turns ["give %player% diamond 3"] into ["give
        // %player% diamond 3", "say hi"].
        List<String> commands = config.getStringList("codes." + code + ".commands");
        commands.add(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));

        config.set("codes." + code + ".commands", commands);

        saveConfig();

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("reward_added")));
        return true;
    }

    private boolean handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("myredeem.staff")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }
        try {
            // reloadConfig rereads the file from disk, so the field must be fetched again to point
            // at the new object. In-memory changes that were never saved are discarded.
            reloadConfig();
            config = getConfig();
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("reload_success")));
        } catch (Exception e) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("error_reload")));
        }
        return true;
    }

    private boolean handleHelpCommand(CommandSender sender) {
        if (!sender.hasPermission("myredeem.staff")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }

        // The help lines are sent in a fixed order, with an empty line between entries.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_header")));
        sender.sendMessage("");
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_redeem")));
        sender.sendMessage("");
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_listcodes")));
        sender.sendMessage("");
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_createcode")));
        sender.sendMessage("");
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_deletecode")));
        sender.sendMessage("");
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_createrandomcode")));
        sender.sendMessage("");
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_myredeemreload")));
        sender.sendMessage("");
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("help_setuses")));
        return true;
    }

    private boolean handleCreateRandomCodeCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("myredeem.staff")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }
    
        if (args.length < 1) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("createrandomcode_usage")));
            return true;
        }
    
        // Here args[0] is the uses count and the rest is the reward. If only uses is given, the
        // reward string is empty.
        String rewards = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
    
        String code;
        // A new code is generated until it does not collide with an existing code name.
        do {
            code = generateRandomCode();
        } while (config.isSet("codes." + code));
    
        try {
            // As in createcode, nothing is stored unless the uses argument parses as an integer.
            config.set("codes." + code + ".uses", Integer.parseInt(args[0]));
        } catch (Exception e) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("uses_invalid")));
            return true;
        }
    
        // The reward is stored as a single command entry. More commands can be appended later with
        // addreward.
        config.set("codes." + code + ".commands", Arrays.asList(rewards));
        saveConfig();
    
        // The random_code message is used as a format string whose specifier receives the
        // generated code, so staff can see and share it.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.format(config.getString("random_code"), code)));
        return true;
    }   

    private boolean handleSetUsesCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("myredeem.staff")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("no_permission")));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("setuses_usage")));
            return true;
        }

        String code = args[0];

        // The uses count is overwritten outright, for example with -1 to make the code unlimited.
        // Players already marked in "usedCodes" stay unable to redeem it again.
        if (config.isSet("codes." + code)) {
            try {
                config.set("codes." + code + ".uses", Integer.parseInt(args[1]));
                saveConfig();
            } catch (Exception e) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("uses_invalid")));
                return true;
            }
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("uses_changed")));
        } else {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("invalid_code")));
            return true;
        }
        return true;
    }

    private String generateRandomCode() {
        // A fresh SecureRandom is created on each call and supplies the index for every character.
        final SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();

        // Codes are always exactly 8 characters long, each drawn independently from ALPHABET.
        for (int i = 0; i < 8; i++) {
            int randomIndex = random.nextInt(ALPHABET.length());
            char c = ALPHABET.charAt(randomIndex);
            sb.append(c);
        }

        return sb.toString();
    }
}
