// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.chat.ChatType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * An online player of the stand-in server. What the client would show is printed as
 * "[Name] chat: ..." and so on, and kept in {@link #received()} without the name prefix.
 * What the client does (move, click, ...) is in {@link PlayerActions}.
 */
public final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final Locale locale;
    private final boolean playedBefore;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> permissions = new HashSet<>();
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final StandInView ownView = new StandInView(this, new StandInInventory(this, 5, Component.text("Crafting")), true);
    private final Map<UUID, Set<Plugin>> invertedVisibility = new HashMap<>();
    private final AttributeInstance maxHealth = new StandInAttribute(Attribute.MAX_HEALTH, 20);
    private boolean online = true;
    private boolean op;
    private GameMode gameMode;
    private Location location;
    private double health = 20;
    private int food = 20;
    private float saturation = 5;
    private int fireTicks;
    private float fallDistance;
    private Vector velocity = new Vector();
    private boolean onGround = true;
    private boolean sneaking;
    private boolean allowFlight;
    private boolean flying;
    private boolean visibleByDefault = true;
    private StandInView openView;
    private ItemStack cursor = new ItemStack(Material.AIR, 0);
    private int teleports;

    StandInPlayer(StandInServer server, String name, Locale locale, boolean playedBefore, Location spawn) {
        this.server = server;
        this.name = name;
        this.id = StandInServer.uuidOf(name);
        this.locale = locale;
        this.playedBefore = playedBefore;
        this.location = spawn.clone();
        setGameMode(server.getDefaultGameMode());
    }

    /** Prints a line this player's client shows and keeps it. */
    void out(String line) {
        received.add(line);
        server.print("[" + name + "] " + line);
    }

    /** Every line this player received, without the "[Name] " prefix (e.g. "chat: Hello"). */
    public List<String> received() {
        synchronized (received) {
            return List.copyOf(received);
        }
    }

    /** What the client does: move, click, use items and so on. */
    public PlayerActions actions() {
        return new PlayerActions(server, this);
    }

    StandInServer server() {
        return server;
    }

    void setOnline(boolean value) {
        online = value;
    }

    void setOp(boolean value) {
        op = value;
    }

    /** Grants (or with grant false takes away) a permission node. */
    public void permission(String node, boolean grant) {
        if (grant) permissions.add(node);
        else permissions.remove(node);
    }

    Set<String> permissions() {
        return Set.copyOf(permissions);
    }

    void setOnGround(boolean value) {
        onGround = value;
    }

    int teleportCount() {
        return teleports;
    }

    /** Sets the location without events (the client moved). */
    void place(Location to) {
        location = to.clone();
    }

    ItemStack cursor() {
        return cursor;
    }

    void cursor(ItemStack item) {
        cursor = item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    /** The open menu view, or the player's own crafting view when none is open. */
    StandInView currentView() {
        return openView != null ? openView : ownView;
    }

    // ---- identity ----

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Locale locale() {
        return locale;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isValid() {
        return online;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("players leave by quitting");
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void setPersistent(boolean persistent) {
    }

    @Override
    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    @Override
    public void setVisibleByDefault(boolean visible) {
        visibleByDefault = visible;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only ops and nodes granted through permission() pass; unlike Bukkit, permission defaults
        // (a node that defaults to true for everyone, or false for ops) and child permissions are
        // not consulted.
        return op || permissions.contains(permission);
    }

    @Override
    public boolean performCommand(String command) {
        out("performs: /" + command);
        return server.dispatchCommand(this, command);
    }

    // ---- what the client shows ----

    @Override
    public void sendMessage(String message) {
        out("chat: " + Text.plain(LegacyComponentSerializer.legacySection().deserialize(message)));
    }

    @Override
    public void sendMessage(Component message) {
        out("chat: " + Text.plain(message));
    }

    @Override
    public void sendMessage(Component message, ChatType.Bound type) {
        sendMessage(message);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void sendMessage(Identity source, Component message, MessageType type) {
        sendMessage(message);
    }

    @Override
    public void sendActionBar(Component message) {
        out("actionbar: " + Text.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        out("title: " + Text.plain(title.title()) + " / " + Text.plain(title.subtitle()));
    }

    @Override
    public void playSound(Sound sound) {
        out("sound: " + sound.name().asString());
    }

    @Override
    public void playSound(Sound sound, double x, double y, double z) {
        // The position is ignored, so a sound played at a point is recorded just as one played at
        // the player.
        playSound(sound);
    }

    @Override
    public void playSound(Sound sound, Sound.Emitter emitter) {
        playSound(sound);
    }

    @Override
    public void sendPluginMessage(Plugin plugin, String channel, byte[] data) {
        if (!server.getMessenger().isOutgoingChannelRegistered(plugin, channel))
            throw new IllegalArgumentException("Plugin " + plugin.getName()
                    + " is not registered to send on channel " + channel);
        // Unlike Bukkit, which drops the message unless the player's client has registered the
        // channel, every message on a registered outgoing channel is shown.
        out("plugin message " + channel + ": " + decode(data));
    }

    /** The payload as DataInput UTF strings when it is a sequence of them, else hex. */
    static String decode(byte[] data) {
        List<String> parts = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            while (in.available() > 0) parts.add(in.readUTF());
            return String.join(" ", parts);
        } catch (IOException e) {
            return HexFormat.of().formatHex(data);
        }
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // Particles are not shown in the stand-in.
    }

    // ---- position ----

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the player; fires PlayerChangedWorldEvent when the world changes and closes an open menu. */
    @Override
    public boolean teleport(Location to) {
        server.checkMainThread("player teleport");
        if (to.getWorld() == null) throw new IllegalArgumentException("location has no world");
        if (!online) return false;
        if (openView != null) closeInventory();
        World from = location.getWorld();
        // No PlayerTeleportEvent is fired and nothing can cancel the move, while Bukkit fires one
        // before the player is moved.
        location = to.clone();
        teleports++;
        ((StandInWorld) to.getWorld()).visit(location);
        if (from != to.getWorld())
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector value) {
        // The velocity is only stored; nothing moves the player by it.
        velocity = value.clone();
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean value) {
        sneaking = value;
    }

    // ---- state ----

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    /** As in vanilla: creative and spectator may fly (spectators do), survival and adventure stop flying. */
    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) throw new IllegalArgumentException("Mode cannot be null");
        if (mode == gameMode) return;
        // No PlayerGameModeChangeEvent is fired, while Bukkit fires one that can cancel the
        // change.
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR || flying && allowFlight;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean allow) {
        if (!allow) flying = false;
        allowFlight = allow;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight)
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = value;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double value) {
        if (value < 0 || value > maxHealth.getValue())
            throw new IllegalArgumentException("Health value (" + value + ") must be between 0 and "
                    + maxHealth.getValue());
        // A health of 0 is only stored, whereas Bukkit would kill the player.
        health = value;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Every attribute but MAX_HEALTH gives null, while Bukkit gives players instances for
        // their other attributes too, such as movement speed.
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    @Override
    public int getFoodLevel() {
        return food;
    }

    @Override
    public void setFoodLevel(int level) {
        food = level;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        saturation = value;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    // ---- visibility ----

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        hideEntity(plugin, player);
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        showEntity(plugin, player);
    }

    @Override
    public boolean canSee(Player player) {
        return canSee((Entity) player);
    }

    /** As in Bukkit: hiding an entity that is visible by default adds a mark, showing one that is not adds one. */
    @Override
    public void hideEntity(Plugin plugin, Entity entity) {
        if (entity == this) return;
        if (entity.isVisibleByDefault()) mark(plugin, entity);
        else unmark(plugin, entity);
    }

    @Override
    public void showEntity(Plugin plugin, Entity entity) {
        if (entity == this) return;
        if (entity.isVisibleByDefault()) unmark(plugin, entity);
        else mark(plugin, entity);
    }

    @Override
    public boolean canSee(Entity entity) {
        return entity.isVisibleByDefault() != invertedVisibility.containsKey(entity.getUniqueId());
    }

    private void mark(Plugin plugin, Entity entity) {
        invertedVisibility.computeIfAbsent(entity.getUniqueId(), k -> new HashSet<>()).add(plugin);
    }

    private void unmark(Plugin plugin, Entity entity) {
        Set<Plugin> plugins = invertedVisibility.get(entity.getUniqueId());
        if (plugins == null) return;
        plugins.remove(plugin);
        if (plugins.isEmpty()) invertedVisibility.remove(entity.getUniqueId());
    }

    // ---- inventories ----

    @Override
    public StandInPlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        server.checkMainThread("open inventory");
        if (openView != null) closeInventory();
        StandInView view = new StandInView(this, (StandInInventory) inventory, false);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        ((StandInInventory) inventory).addViewer(this);
        out("menu: " + Text.plain(view.title()));
        return view;
    }

    /** The open menu's view, or null when the player has no menu open. */
    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Closes the open menu (InventoryCloseEvent); the cursor item goes back into the inventory. */
    @Override
    public void closeInventory() {
        server.checkMainThread("close inventory");
        StandInView view = openView;
        if (view == null) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (openView == view) openView = null;
        ((StandInInventory) view.getTopInventory()).removeViewer(this);
        if (!cursor.isEmpty()) {
            // Whatever addItem cannot fit is discarded, whereas the game drops the carried item at
            // the player's feet when the inventory is full.
            inventory.addItem(cursor);
            cursor(null);
        }
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
