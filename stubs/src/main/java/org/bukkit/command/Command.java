// Stand-in for the Paper server.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
