// Stand-in for the Bukkit API: hands on to the server stand-in, Server.
package org.bukkit;

import org.bukkit.command.CommandSender;

public final class Bukkit {
    public static CommandSender getConsoleSender() {
        return Server.instance.console;
    }

    public static void dispatchCommand(CommandSender sender, String commandLine) {
        Server.instance.dispatch(sender, commandLine);
    }
}
