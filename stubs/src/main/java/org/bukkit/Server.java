// Plain stand-in for the Minecraft server: loads the plug-in that plugin.yml names and runs typed commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    static Server instance;

    /** A sender that prints what it is sent and keeps it; null permissions hold every permission. */
    public static class Sender implements CommandSender {
        private final String name;
        private final Set<String> permissions;
        public final List<String> messages = new ArrayList<>();

        Sender(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        public void sendMessage(String message) {
            messages.add(message);
            System.out.println("[to " + name + "] " + message.replaceAll("\u00A7.", ""));
        }

        public boolean hasPermission(String permission) {
            return permissions == null || permissions.contains(permission);
        }

        public String getName() {
            return name;
        }
    }

    static class OnlinePlayer extends Sender implements Player {
        OnlinePlayer(String name, Set<String> permissions) {
            super(name, permissions);
        }
    }

    public final Sender console = new Sender("console", null);
    private final Map<String, Sender> players = new HashMap<>();
    private final Map<String, Map<String, Object>> commands;
    private final Set<String> defaultPermissions = new HashSet<>();
    private final JavaPlugin plugin;

    /** Loads the plug-in with its data folder under pluginsFolder and enables it. */
    @SuppressWarnings("unchecked")
    public Server(File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
        permissions.forEach((name, permission) -> {
            if (Boolean.TRUE.equals(permission.get("default"))) {
                defaultPermissions.add(name);
            }
        });
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, (String) description.get("name")));
        instance = this;
        plugin.onEnable();
    }

    /** The online player of that name, holding the permissions that plugin.yml gives by default. */
    public Sender player(String name) {
        return players.computeIfAbsent(name, n -> new OnlinePlayer(n, defaultPermissions));
    }

    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split(" +");
        String name = words[0].toLowerCase();
        Map<String, Object> command = commands.get(name);
        if (command == null) {
            System.out.println("[Server] " + ((Sender) sender).getName() + " ran: " + commandLine);
        } else if (!plugin.onCommand(sender, new Command(name), words[0],
                Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage((String) command.get("usage"));
        }
    }

    /** Reads lines until the end of input or "stop"; "Name: command" is typed by the player Name. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        Pattern playerLine = Pattern.compile("(\\w+): *(.*)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            Matcher matcher = playerLine.matcher(line);
            if (matcher.matches()) {
                server.dispatch(server.player(matcher.group(1)), matcher.group(2));
            } else if (!line.isBlank()) {
                server.dispatch(server.console, line);
            }
        }
    }
}
