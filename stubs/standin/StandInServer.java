// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * The stand-in Paper server: worlds, players, plug-ins, events, commands and the scheduler, in
 * memory. {@link Main} drives it from standard input with a 20 ticks a second clock; tests drive
 * it in-process and step the ticks themselves:
 *
 * <pre>
 * StandInServer server = StandInServer.start(Path dir, List&lt;String&gt; worlds); // enables TorvarenCore, then plugin.yml's plug-in
 * List&lt;String&gt; printed = server.console("join Alex");  // one console line, as typed; returns the lines it printed
 * server.tick(int n);                                   // runs n ticks of scheduled tasks
 * boolean ok = server.tickUntil(BooleanSupplier done, int maxTicks); // ticks (sleeping briefly) until done
 * StandInPlayer alex = server.player("Alex");           // the online player (null when offline)
 * alex.received();                                      // lines Alex got, e.g. "chat: Hello", "menu: Navigator"
 * alex.actions().click(13, ClickType.LEFT, -1);         // what the client does (also: console "Alex click 13")
 * server.output();                                      // every line printed so far
 * server.stop();                                        // disables the plug-ins in reverse order
 * </pre>
 *
 * The thread that calls start is the main thread: call console, tick and the players' actions
 * from it. Work other threads hand back through the scheduler runs in a later tick.
 */
public final class StandInServer implements Server {

    private final Path dir;
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, String> known = new ConcurrentHashMap<>();
    private final List<String> output = new ArrayList<>();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInMessenger messenger = new StandInMessenger();
    private final StandInCommandMap commandMap = new StandInCommandMap(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInConsole console = new StandInConsole(this);
    private final Logger logger;
    private final Thread mainThread = Thread.currentThread();
    private final List<Plugin> enableOrder = new ArrayList<>();
    private final Map<Plugin, String> versions = new ConcurrentHashMap<>();
    private final Console verbs = new Console(this);
    private boolean stopped;

    private StandInServer(Path dir, List<String> worldNames) {
        this.dir = dir;
        this.logger = logger("Server");
        for (String name : worldNames) worlds.put(name.toLowerCase(Locale.ROOT), new StandInWorld(this, name));
        if (worlds.isEmpty()) worlds.put("world", new StandInWorld(this, "world"));
    }

    /** Starts a server in dir with the worlds (the first is where players join) and enables the plug-ins. */
    public static StandInServer start(Path dir, List<String> worlds) {
        StandInServer server = new StandInServer(dir, worlds);
        try {
            Files.createDirectories(dir.resolve("plugins"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.loadKnownPlayers();
        StandIn.reset();
        Bukkit.setServer(server);
        server.loadPlugins();
        server.enablePlugins();
        return server;
    }

    /** The UUID a name always gets (offline-mode style). */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---- test and console driver ----

    /** Runs one console line exactly as typed and returns the lines printed meanwhile. */
    public List<String> console(String line) {
        int from;
        synchronized (output) {
            from = output.size();
        }
        verbs.run(line);
        synchronized (output) {
            return List.copyOf(output.subList(from, output.size()));
        }
    }

    /** Runs n ticks: each runs the scheduled tasks that are due. */
    public void tick(int n) {
        checkMainThread("tick");
        for (int i = 0; i < n && !stopped; i++) scheduler.tick();
    }

    /** Ticks (sleeping a millisecond or two between ticks) until done is true or maxTicks passed. */
    public boolean tickUntil(BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks; i++) {
            if (done.getAsBoolean()) return true;
            tick(1);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return done.getAsBoolean();
            }
        }
        return done.getAsBoolean();
    }

    /** The online player with that name (any case), or null. */
    public StandInPlayer player(String name) {
        synchronized (online) {
            return online.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** Every line printed so far. */
    public List<String> output() {
        synchronized (output) {
            return List.copyOf(output);
        }
    }

    /** The current tick number. */
    public long currentTick() {
        return scheduler.currentTick();
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Disables the plug-ins in reverse order of enabling; the server is unusable afterwards. */
    public void stop() {
        if (stopped) return;
        print("[Server] Stopping server");
        List<Plugin> reverse = new ArrayList<>(enableOrder);
        java.util.Collections.reverse(reverse);
        for (Plugin plugin : reverse) disable(plugin);
        scheduler.shutdown();
        synchronized (online) {
            online.values().forEach(player -> player.setOnline(false));
            online.clear();
        }
        stopped = true;
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    // ---- output ----

    /** Prints a line to standard output and keeps it in {@link #output()}. */
    void print(String line) {
        synchronized (output) {
            output.add(line);
        }
        System.out.println(line);
    }

    /** Logs a server message ("INFO", "WARN" or "ERROR") with the throwable's stack trace. */
    void log(String level, String message, Throwable error) {
        print("[Server] " + ("INFO".equals(level) ? "" : level + " ") + message);
        if (error != null) printTrace(error);
    }

    private void printTrace(Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        trace.toString().lines().forEach(this::print);
    }

    /** A logger printing "[name] message", "[name] WARN message" or "[name] ERROR message". */
    Logger logger(String name) {
        Logger created = Logger.getAnonymousLogger();
        created.setUseParentHandlers(false);
        created.setLevel(Level.INFO);
        SimpleFormatter formatter = new SimpleFormatter();
        created.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                int level = record.getLevel().intValue();
                String tag = level >= Level.SEVERE.intValue() ? "ERROR " : level >= Level.WARNING.intValue() ? "WARN " : "";
                print("[" + name + "] " + tag + formatter.formatMessage(record));
                if (record.getThrown() != null) printTrace(record.getThrown());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return created;
    }

    /** Throws as Paper's async catcher does when called off the main thread. */
    void checkMainThread(String what) {
        if (!isPrimaryThread()) throw new IllegalStateException("Asynchronous " + what + "!");
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    // ---- plug-ins ----

    private void loadPlugins() {
        try {
            Class<?> core = Class.forName("net.torvaren.core.CorePlugin");
            JavaPlugin plugin = (JavaPlugin) core.getDeclaredConstructor().newInstance();
            setUp(plugin, "TorvarenCore", "1.0");
        } catch (ReflectiveOperationException e) {
            log("ERROR", "Could not load TorvarenCore (net.torvaren.core.CorePlugin)", e);
        }
        URL description = StandInServer.class.getClassLoader().getResource("plugin.yml");
        if (description == null) {
            log("WARN", "No plugin.yml on the classpath", null);
            return;
        }
        try {
            ConfigurationNode yml = YamlConfigurationLoader.builder().url(description).build().load();
            String name = yml.node("name").getString();
            List<String> depend = new ArrayList<>();
            for (ConfigurationNode entry : yml.node("depend").childrenList()) depend.add(entry.getString());
            for (String dependency : depend) {
                if (pluginManager.getPlugin(dependency) == null) {
                    log("ERROR", "Could not load '" + name + "': Unknown/missing dependency plugins: " + depend, null);
                    return;
                }
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(yml.node("main").getString())
                    .getDeclaredConstructor().newInstance();
            setUp(plugin, name, yml.node("version").getString("1.0"));
            for (Map.Entry<Object, ? extends ConfigurationNode> entry : yml.node("commands").childrenMap().entrySet()) {
                PluginCommand command = new PluginCommand(String.valueOf(entry.getKey()), plugin);
                ConfigurationNode spec = entry.getValue();
                List<String> aliases = new ArrayList<>();
                if (spec.node("aliases").isList())
                    for (ConfigurationNode alias : spec.node("aliases").childrenList()) aliases.add(alias.getString());
                else if (spec.node("aliases").getString() != null) aliases.add(spec.node("aliases").getString());
                command.setAliases(aliases);
                command.setDescription(spec.node("description").getString(""));
                if (spec.node("usage").getString() != null) command.setUsage(spec.node("usage").getString());
                command.setPermission(spec.node("permission").getString());
                commandMap.register(name, command);
            }
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            log("ERROR", "Could not load the plug-in of " + description, e);
        }
    }

    private void setUp(JavaPlugin plugin, String name, String version) {
        plugin.init(this, name, dir.resolve("plugins").resolve(name).toFile(), logger(name));
        pluginManager.add(plugin);
        versions.put(plugin, version);
    }

    private void enablePlugins() {
        for (Plugin plugin : pluginManager.loaded()) {
            plugin.getLogger().info("Enabling " + plugin.getName() + " v" + versions.get(plugin));
            enableOrder.add(plugin);
            try {
                ((JavaPlugin) plugin).setEnabled(true);
            } catch (Throwable e) {
                log("ERROR", "Error occurred while enabling " + plugin.getName() + " v" + versions.get(plugin)
                        + " (Is it up to date?)", e);
                disable(plugin);
            }
        }
        log("INFO", "Done! Worlds: " + worlds.values().stream().map(World::getName).toList(), null);
    }

    private void disable(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getName() + " v" + versions.get(plugin));
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable e) {
                log("ERROR", "Error occurred while disabling " + plugin.getName() + " v" + versions.get(plugin), e);
            }
        }
        scheduler.cancelTasks(plugin);
        servicesManager.unregisterAll(plugin);
        pluginManager.unregisterEvents(plugin);
        messenger.unregisterOutgoingPluginChannel(plugin);
    }

    // ---- players ----

    private Path knownFile() {
        return dir.resolve("known-players.txt");
    }

    private void loadKnownPlayers() {
        try {
            if (!Files.exists(knownFile())) return;
            for (String line : Files.readAllLines(knownFile())) {
                String[] parts = line.trim().split(" ", 2);
                if (parts.length == 2) known.put(UUID.fromString(parts[0]), parts[1]);
            }
        } catch (IOException | IllegalArgumentException e) {
            log("WARN", "Could not read " + knownFile(), e);
        }
    }

    private void saveKnownPlayers() {
        List<String> lines = new ArrayList<>();
        known.forEach((id, name) -> lines.add(id + " " + name));
        try {
            Files.write(knownFile(), lines);
        } catch (IOException e) {
            log("WARN", "Could not write " + knownFile(), e);
        }
    }

    /** A player joins at the first world's spawn: PlayerJoinEvent, then the join message to everyone. */
    StandInPlayer join(String name, Locale locale) {
        checkMainThread("player join");
        UUID id = uuidOf(name);
        boolean playedBefore = known.containsKey(id);
        StandInWorld world = worlds.values().iterator().next();
        StandInPlayer player = new StandInPlayer(this, name, locale, playedBefore, world.getSpawnLocation());
        synchronized (online) {
            online.put(name.toLowerCase(Locale.ROOT), player);
        }
        known.put(id, name);
        saveKnownPlayers();
        world.visit(player.getLocation());
        PlayerJoinEvent event = new PlayerJoinEvent(player,
                Component.text(name + " joined the game", NamedTextColor.YELLOW));
        pluginManager.callEvent(event);
        if (event.joinMessage() != null) broadcast(event.joinMessage());
        return player;
    }

    /** The player leaves: the open menu closes, PlayerQuitEvent, then the quit message. */
    void quit(StandInPlayer player) {
        checkMainThread("player quit");
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player,
                Component.text(player.getName() + " left the game", NamedTextColor.YELLOW));
        pluginManager.callEvent(event);
        synchronized (online) {
            online.remove(player.getName().toLowerCase(Locale.ROOT));
        }
        player.setOnline(false);
        StandIn.clear(player.getUniqueId());
        if (event.quitMessage() != null) broadcast(event.quitMessage());
    }

    /** Sends a message to every online player and the console. */
    void broadcast(Component message) {
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    // ---- Server ----

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public StandInMessenger getMessenger() {
        return messenger;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public StandInCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer player : getOnlinePlayers()) if (player.getUniqueId().equals(id)) return player;
        return null;
    }

    @Override
    public Player getPlayerExact(String name) {
        return player(name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new StandInOfflinePlayer(this, id, known.get(id));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = player(name);
        return player != null ? player : new StandInOfflinePlayer(this, uuidOf(name), name);
    }

    boolean knows(UUID id) {
        return known.containsKey(id);
    }

    @Override
    public GameMode getDefaultGameMode() {
        return GameMode.SURVIVAL;
    }

    @Override
    public StandInConsole getConsoleSender() {
        return console;
    }

    /** Runs a command line (without the slash); a label nobody registered is answered as Paper does. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        checkMainThread("command dispatch: " + commandLine);
        if (commandMap.dispatch(sender, commandLine)) return true;
        sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        return false;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0)
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got "
                    + size + ")");
        return new StandInInventory(owner, size, title);
    }
}
