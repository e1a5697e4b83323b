// Stand-in for the Paper server.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // A null result gives an empty list here, where Bukkit falls back to online player names.
        List<String> result = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        return result == null ? List.of() : result;
    }
}
