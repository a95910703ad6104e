// Stand-in for the Bukkit API: only the member that MyRedeem calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    String getName();
}
