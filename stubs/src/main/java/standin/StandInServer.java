// Stand-in for the Paper server: loads one plug-in, runs its ticks, events and commands, and reads
// player actions from a console.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Consumer;
import java.util.logging.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.*;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    record Task(long due, Runnable run) implements BukkitTask {}

    record Registered(Listener listener, Method method, EventHandler handler) {}

    private static final Logger LOG = Logger.getLogger("Server");
    private final Consumer<String> out;
    private final File workDir;
    private final URLClassLoader loader;
    private final YamlConfiguration description;
    final StandInWorld world = new StandInWorld(this);
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, ShapedRecipe> recipes = new HashMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String name) { return true; }
        public void sendMessage(Component message) { print("[console] " + plain(message)); }
    };
    private Plugin plugin;
    private long tick;

    /** Starts a server in workDir with the plug-in jar or classes folder, printing what players see to out. */
    public StandInServer(File workDir, File pluginFile, Consumer<String> out) throws IOException {
        this.workDir = workDir;
        this.out = out;
        Bukkit.setServer(this);
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new Handler() {
            public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage()
                        + (r.getThrown() == null ? "" : ": " + r.getThrown()));
            }
            public void flush() {}
            public void close() {}
        });
        loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException("no plugin.yml in " + pluginFile);
        description = YamlConfiguration.loadConfiguration(new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8));
        enable();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("."), new File(args[0]), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) server.run(line);
        server.shutdown();
        System.exit(0);
    }

    synchronized void print(String line) { out.accept(line); }

    static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    private void enable() {
        try {
            plugin = (Plugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
            if (description.get("commands") instanceof Map<?, ?> declared) {
                // Only command names are taken; aliases and the other plugin.yml settings of a
                // command are not read, while Paper registers aliases too.
                declared.keySet().forEach(name -> commands.put(name.toString(), new PluginCommand()));
            }
            plugin.onEnable();
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOG.log(Level.SEVERE, "Could not enable the plug-in", e);
        }
    }

    public void disablePlugin(Plugin p) {
        if (p == null || plugin != p) return;
        plugin = null;
        p.onDisable();
        handlers.clear();
        tasks.clear();
        commands.clear();
    }

    public void shutdown() {
        disablePlugin(plugin);
    }

    /** Runs the tasks now due. */
    private void tick() {
        tick++;
        for (Task t : List.copyOf(tasks)) {
            if (t.due() <= tick && tasks.remove(t)) guard(t.run());
        }
    }

    /**
     * Only runtime exceptions are caught, so an Error from a task escapes the tick; Bukkit's
     * scheduler logs any Throwable.
     */
    private void guard(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "Task failed", e);
        }
    }

    public BukkitTask runTask(Plugin p, Runnable task) { return runTaskLater(p, task, 1); }

    public BukkitTask runTaskLater(Plugin p, Runnable task, long delay) {
        Task t = new Task(tick + Math.max(1, delay), task);
        tasks.add(t);
        return t;
    }

    public void registerEvents(Listener listener, Plugin p) {
        // Only public methods are scanned, so a non-public @EventHandler is never registered,
        // while Bukkit also scans declared ones.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterCount() == 1) handlers.add(new Registered(listener, m, h));
        }
        handlers.sort(Comparator.comparing((Registered r) -> r.handler().priority()));
    }

    public void callEvent(Event event) {
        for (Registered r : List.copyOf(handlers)) {
            if (!r.method().getParameterTypes()[0].isInstance(event)) continue;
            if (r.handler().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.method().invoke(r.listener(), event);
            } catch (ReflectiveOperationException e) {
                LOG.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e.getCause());
            }
        }
    }

    /** Fires the event and prints (cancelled) when a handler cancelled it; true when not. */
    private boolean fire(Event event) {
        callEvent(event);
        boolean cancelled = event instanceof Cancellable c && c.isCancelled();
        if (cancelled) print("(cancelled)");
        return !cancelled;
    }

    public PluginManager getPluginManager() { return this; }

    public BukkitScheduler getScheduler() { return this; }

    public File getPluginsFolder() { return new File(workDir, "plugins"); }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    public boolean addRecipe(Recipe recipe) {
        // Only shaped recipes are accepted; any other kind throws ClassCastException here, though
        // Paper takes them all.
        ShapedRecipe shaped = (ShapedRecipe) recipe;
        return recipes.putIfAbsent(shaped.getKey().toString(), shaped) == null;
    }

    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key.toString()) != null; }

    public Inventory createInventory(InventoryHolder owner, int size) { return createInventory(owner, size, Component.text("Chest")); }

    /**
     * Any size is accepted here, while Paper demands a multiple of 9 from 9 to 54.
     */
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new StandInInventory(size, title, () -> owner);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer known = players.get(name.toLowerCase());
        return known != null ? known : new StandInPlayer(this, name, offlineUUID(name));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst()
                .orElseGet(() -> new StandInPlayer(this, null, id));
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        StandInPlayer p = players.get(name.toLowerCase());
        return p != null && p.online ? p : null;
    }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public List<StandInPlayer> getOnlinePlayers() { return players.values().stream().filter(p -> p.online).toList(); }

    static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Ops have every permission; others those that plugin.yml gives default: true. */
    boolean hasPermission(StandInPlayer p, String permission) {
        // Of the plugin.yml defaults only true is read; "op", "not op" and child permissions are
        // ignored, and ops pass even a permission whose default is false.
        return ops.contains(p.getName().toLowerCase()) || description.get("permissions") instanceof Map<?, ?> perms
                && perms.get(permission) instanceof Map<?, ?> perm && Boolean.TRUE.equals(perm.get("default"));
    }

    /** Runs one console action, then one tick. */
    public void run(String line) {
        String text = line.replaceAll("#.*", "");
        String[] a = text.trim().split("\\s+");
        if (a[0].isEmpty()) return;
        try {
            act(a, text);
        } catch (RuntimeException | LinkageError e) {
            print("error: " + e);
        }
        tick();
    }

    private void act(String[] a, String text) {
        String slash = text.substring(text.indexOf('/') + 1);
        String[] cmd = slash.trim().split("\\s+");
        switch (a[0]) {
            case "join" -> {
                // No login or join event fires here, unlike Paper, so plug-ins first see a player
                // through later actions.
                players.computeIfAbsent(a[1].toLowerCase(), k -> new StandInPlayer(this, a[1], offlineUUID(a[1]))).online = true;
                print(a[1] + " joined the game");
            }
            case "op" -> ops.add(a[1].toLowerCase());
            case "setblock" -> block(a, 1).setType(Material.valueOf(a[4].toUpperCase()));
            case "hopper" -> hopper(block(a, 1).data().inventory, block(a, 4).data().inventory);
            case "wait" -> {
                for (int i = 0; i < Integer.parseInt(a[1]); i++) tick();
            }
            case "restart" -> {
                disablePlugin(plugin);
                // The same class loader is kept, so static fields survive, and online players stay
                // on with no quit or join events, unlike a real restart.
                enable();
            }
            case "console" -> command(console, cmd);
            default -> {
                StandInPlayer p = players.get(a[0].toLowerCase());
                if (p == null || !p.online) throw new IllegalArgumentException(a[0] + " is not online");
                if (a[1].startsWith("/")) command(p, cmd);
                else act(p, a, text, slash);
            }
        }
    }

    private void act(StandInPlayer p, String[] a, String text, String slash) {
        StandInInventory top = p.open;
        if (top == null && Set.of("click", "drag", "view").contains(a[1])) throw new IllegalStateException("no inventory open");
        switch (a[1]) {
            case "quit" -> {
                p.closeInventory();
                callEvent(new PlayerQuitEvent(p));
                p.online = false;
                print(p.getName() + " left the game");
            }
            case "item" -> p.inventory.addItem(new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "tab" -> {
                String[] parts = slash.split(" ", -1);
                PluginCommand c = commands.get(parts[0]);
                List<String> options = c == null ? List.of() : c.tabComplete(p, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                print("[" + p.getName() + " tab] " + String.join(", ", options));
            }
            case "chat" -> {
                String message = text.trim().split("\\s+", 3)[2];
                // Fired on the console thread before the tick, where Paper fires chat
                // asynchronously; the printed line is the typed text to every online player,
                // whatever message or viewers a handler set.
                if (fire(new AsyncChatEvent(p, Component.text(message)))) {
                    getOnlinePlayers().forEach(o -> print("[" + o.getName() + "] <" + p.getName() + "> " + message));
                }
            }
            case "place" -> place(p, block(a, 2), Integer.parseInt(a[5]));
            case "break" -> {
                StandInBlock b = block(a, 2);
                BlockBreakEvent e = new BlockBreakEvent(b, p);
                if (b.getType().isAir() || !fire(e)) return;
                if (e.isDropItems()) {
                    // One item of the block's own type drops, whatever tool or loot table Paper
                    // would apply.
                    world.dropItemNaturally(b.getLocation(), new ItemStack(b.getType()));
                    if (b.data().inventory != null) {
                        Arrays.stream(b.data().inventory.getContents()).filter(Objects::nonNull)
                                .forEach(i -> world.dropItemNaturally(b.getLocation(), i));
                    }
                }
                b.setType(Material.AIR);
            }
            case "use" -> {
                StandInBlock b = block(a, 2);
                if (fire(new PlayerInteractEvent(p, b)) && b.data() != null && b.data().inventory != null) {
                    p.openInventory(b.data().inventory);
                }
            }
            case "click" -> {
                int raw = Integer.parseInt(a[2]);
                boolean inTop = raw < top.getSize(), shift = a.length > 3 && a[3].equals("shift");
                StandInInventory from = inTop ? top : p.inventory;
                int slot = inTop ? raw : raw - top.getSize();
                ItemStack current = from.getItem(slot);
                // Only a shift-click moves items; a plain click fires the event but picks nothing
                // up, as Paper would onto the cursor.
                if (fire(new InventoryClickEvent(top, p, raw, shift, current)) && shift && current != null && p.open == top) {
                    from.setItem(slot, (inTop ? p.inventory : top).addItem(current).get(0));
                }
            }
            // Fires the event; nothing moves whether or not it is cancelled.
            case "drag" -> fire(new InventoryDragEvent(top, p));
            case "close" -> p.closeInventory();
            case "inv" -> show(p.getName() + " inv", p.inventory);
            case "view" -> show(p.getName(), top);
            case "craft" -> craft(p, Objects.requireNonNull(recipes.get(a[2]), "no recipe " + a[2]));
            default -> throw new IllegalArgumentException("unknown action " + a[1]);
        }
    }

    private StandInBlock block(String[] a, int from) {
        return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private void command(CommandSender sender, String[] parts) {
        PluginCommand c = commands.get(parts[0].toLowerCase());
        if (c == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return;
        }
        try {
            c.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
            LOG.log(Level.SEVERE, "Command /" + parts[0] + " failed", e);
        }
    }

    /** Places the item of that slot, named as the item, taking one from it unless the event is cancelled. */
    private void place(StandInPlayer p, StandInBlock b, int slot) {
        ItemStack hand = p.inventory.getItem(slot);
        if (hand == null || !b.getType().isAir()) throw new IllegalArgumentException("cannot place there");
        b.setType(hand.getType());
        b.data().name(((StandInMeta) hand.getItemMeta()).name());
        if (!fire(new BlockPlaceEvent(b, hand, p))) {
            b.setType(Material.AIR);
            return;
        }
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() == 0) p.inventory.setItem(slot, null);
    }

    /** Moves one item of the first stack in from to to. */
    private void hopper(StandInInventory from, StandInInventory to) {
        ItemStack item = Arrays.stream(from.getContents()).filter(Objects::nonNull).findFirst().orElseThrow();
        item.setAmount(1);
        if (fire(new InventoryMoveItemEvent(from, to)) && to.addItem(item).isEmpty()) {
            from.removeItem(item);
            print("moved 1 " + item.getType());
        }
    }

    /**
     * Takes ingredients from anywhere in the inventory, ignoring the grid, and fires none of
     * Paper's crafting events such as CraftItemEvent.
     */
    private void craft(StandInPlayer p, ShapedRecipe recipe) {
        Map<Material, Integer> needed = new HashMap<>();
        for (char c : String.join("", recipe.getShape()).toCharArray()) {
            ItemStack ingredient = recipe.getIngredientMap().get(c);
            if (ingredient != null) needed.merge(ingredient.getType(), 1, Integer::sum);
        }
        needed.forEach((m, n) -> {
            if (!p.inventory.containsAtLeast(new ItemStack(m), n)) throw new IllegalArgumentException("missing " + m);
        });
        needed.forEach((m, n) -> p.inventory.removeItem(new ItemStack(m, n)));
        p.inventory.addItem(recipe.getResult());
        print("[" + p.getName() + "] crafted " + describe(recipe.getResult()));
    }

    void show(String who, StandInInventory inv) {
        print("[" + who + "] " + plain(inv.title) + " (" + inv.getSize() + " slots)");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) print("  " + i + ": " + describe(inv.getItem(i)));
        }
    }

    static String describe(ItemStack item) {
        Component name = ((StandInMeta) item.getItemMeta()).name();
        return item.getAmount() + " " + item.getType() + (name == null ? "" : " \"" + plain(name) + "\"");
    }
}
