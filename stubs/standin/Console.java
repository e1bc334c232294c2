// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** The console verbs (see {@link #HELP}); each line runs on the main thread. */
final class Console {

    static final String HELP = """
            join <name> [locale] | quit <name> | op <name> | perm <name> [-]<node>
            /<command> ...            run a command as the console
            <name> /<command> ...     run a command as the player
            tab <name> /<command> ... print the tab completions
            <name> hold <slot> | use [left] [sneak] | click <slot> [right|shift-left|shift-right|key <n>]
            <name> drag <slot> | drop | swap | move <x> <y> <z> [ground] | tp <world> [<x> <y> <z>]
            <name> fly | break | place | hurt | hunger | chat <text> | look
            tick <n> | stop""";

    private final StandInServer server;

    Console(StandInServer server) {
        this.server = server;
    }

    void run(String raw) {
        // Trailing blanks are kept: "tab Alex /setvoid " completes the first argument.
        String line = raw.replace("\r", "").replace("\n", "").stripLeading();
        if (line.isBlank() || line.startsWith("#")) return;
        server.print("> " + line);
        try {
            dispatch(line);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            server.print("Cannot read \"" + line + "\"; the verbs are:");
            HELP.lines().forEach(server::print);
        } catch (RuntimeException e) {
            server.log("ERROR", "Console line \"" + line + "\" failed", e);
        }
    }

    private void dispatch(String line) {
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1).strip());
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "help" -> HELP.lines().forEach(server::print);
            case "stop" -> server.stop();
            case "tick" -> server.tick(Integer.parseInt(words[1]));
            case "join" -> join(words);
            case "quit" -> online(words[1]).ifPresent(server::quit);
            case "op" -> online(words[1]).ifPresent(player -> {
                player.setOp(true);
                server.print("Made " + player.getName() + " a server operator");
            });
            case "perm" -> online(words[1]).ifPresent(player -> {
                boolean take = words[2].startsWith("-");
                String node = take ? words[2].substring(1) : words[2];
                player.permission(node, !take);
                server.print(player.getName() + (take ? " no longer has " : " now has ") + node);
            });
            case "tab" -> online(words[1]).ifPresent(player -> {
                String command = line.substring(line.indexOf('/') + 1);
                List<String> completions = server.getCommandMap().tabComplete(player, command);
                server.print("[" + player.getName() + "] tab: "
                        + (completions == null ? "(unknown command)"
                        : completions.isEmpty() ? "(none)" : String.join(", ", completions)));
            });
            default -> online(words[0]).ifPresent(player -> playerVerb(player, line, words));
        }
    }

    private void join(String[] words) {
        if (server.player(words[1]) != null) {
            server.print(words[1] + " is already online");
            return;
        }
        Locale locale = words.length > 2 ? Locale.forLanguageTag(words[2].replace('_', '-')) : Locale.US;
        server.join(words[1], locale);
    }

    private java.util.Optional<StandInPlayer> online(String name) {
        StandInPlayer player = server.player(name);
        if (player == null) server.print("No player " + name + " is online (or unknown verb; try help)");
        return java.util.Optional.ofNullable(player);
    }

    private void playerVerb(StandInPlayer player, String line, String[] words) {
        PlayerActions actions = player.actions();
        String rest = line.substring(words[0].length()).strip();
        if (rest.startsWith("/")) {
            server.dispatchCommand(player, rest.substring(1));
            return;
        }
        List<String> flags = List.of(words).subList(2, words.length);
        switch (words[1].toLowerCase(Locale.ROOT)) {
            case "hold" -> actions.hold(Integer.parseInt(words[2]));
            case "use" -> actions.use(flags.contains("left"), flags.contains("sneak"));
            case "click" -> {
                ClickType type = ClickType.LEFT;
                int key = -1;
                if (words.length > 3) {
                    switch (words[3].toLowerCase(Locale.ROOT)) {
                        case "right" -> type = ClickType.RIGHT;
                        case "shift-left" -> type = ClickType.SHIFT_LEFT;
                        case "shift-right" -> type = ClickType.SHIFT_RIGHT;
                        case "key" -> {
                            type = ClickType.NUMBER_KEY;
                            key = Integer.parseInt(words[4]);
                        }
                        case "left" -> type = ClickType.LEFT;
                        default -> throw new NumberFormatException(words[3]);
                    }
                }
                actions.click(Integer.parseInt(words[2]), type, key);
            }
            case "drag" -> actions.drag(Integer.parseInt(words[2]));
            case "drop" -> actions.drop();
            case "swap" -> actions.swap();
            case "move" -> actions.move(Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), flags.contains("ground"));
            case "tp" -> {
                World world = server.getWorld(words[2]);
                if (world == null) {
                    server.print("No world " + words[2] + "; worlds: "
                            + server.getWorlds().stream().map(World::getName).toList());
                    return;
                }
                Location to = words.length > 5
                        ? new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        Double.parseDouble(words[5]))
                        : world.getSpawnLocation();
                player.teleport(to);
            }
            case "fly" -> actions.fly();
            case "break" -> actions.breakBlock();
            case "place" -> actions.place();
            case "hurt" -> actions.hurt();
            case "hunger" -> actions.hunger();
            case "chat" -> actions.chat(rest.substring(words[1].length()).strip());
            case "look" -> look(player);
            default -> {
                server.print("Unknown verb " + words[1] + "; the verbs are:");
                HELP.lines().forEach(server::print);
            }
        }
    }

    /** Prints what the player has and sees, one "[Name] look: ..." line each. */
    void look(StandInPlayer player) {
        List<String> lines = new ArrayList<>();
        Location at = player.getLocation();
        lines.add("world " + at.getWorld().getName() + " at " + num(at.getX()) + " " + num(at.getY()) + " "
                + num(at.getZ()) + " facing " + num(at.getYaw()) + "/" + num(at.getPitch())
                + (player.isOnGround() ? ", on ground" : ", in the air"));
        lines.add("game mode " + player.getGameMode() + ", " + (player.getAllowFlight() ? "flight allowed" : "flight not allowed")
                + (player.isFlying() ? ", flying" : "") + ", health " + num(player.getHealth()) + ", food "
                + player.getFoodLevel() + ", saturation " + num(player.getSaturation())
                + (player.getVelocity().length() > 0 ? ", velocity " + vec(player.getVelocity()) : "")
                + (player.isOp() ? ", operator" : ""));
        StandInPlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < 9; slot++)
            lines.add("hotbar " + slot + ": " + item(inventory.getItem(slot))
                    + (slot == inventory.getHeldItemSlot() ? "  (held)" : ""));
        if (inventory.getItem(StandInPlayerInventory.OFF_HAND) != null)
            lines.add("off hand: " + item(inventory.getItem(StandInPlayerInventory.OFF_HAND)));
        for (int slot = 9; slot < 40; slot++)
            if (inventory.getItem(slot) != null) lines.add("inventory " + slot + ": " + item(inventory.getItem(slot)));
        if (!player.cursor().isEmpty()) lines.add("cursor: " + item(player.cursor()));
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            lines.add("menu: none");
        } else {
            lines.add("menu \"" + Text.plain(view.title()) + "\" (" + view.getTopInventory().getSize() + " slots)");
            for (int slot = 0; slot < view.getTopInventory().getSize(); slot++) {
                ItemStack stack = view.getTopInventory().getItem(slot);
                if (stack != null) lines.add("  slot " + slot + ": " + item(stack));
            }
        }
        StandIn.Sidebar sidebar = StandIn.sidebarOf(player.getUniqueId());
        if (sidebar == null) {
            lines.add("sidebar: none");
        } else {
            lines.add("sidebar \"" + Text.plain(sidebar.title()) + "\"");
            for (Component text : sidebar.lines()) lines.add("  " + Text.plain(text));
        }
        List<String> seen = server.getOnlinePlayers().stream()
                .filter(other -> other != player && player.canSee(other)).map(StandInPlayer::getName).toList();
        lines.add("sees players: " + (seen.isEmpty() ? "nobody" : String.join(", ", seen)));
        for (Entity entity : at.getWorld().getEntities()) {
            if (entity instanceof TextDisplay display && display.isValid() && player.canSee(display)) {
                Location l = display.getLocation();
                lines.add("sees text display at " + num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ()) + ": "
                        + Text.plain(display.text()).replace("\n", " / "));
            }
        }
        lines.forEach(text -> server.print("[" + player.getName() + "] look: " + text));
    }

    /** "MATERIAL xN "name" | lore | lore", or "-" for an empty slot. */
    static String item(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "-";
        StringBuilder text = new StringBuilder(stack.getType().name());
        if (stack.getAmount() != 1) text.append(" x").append(stack.getAmount());
        ItemMeta meta = stack.getItemMeta();
        if (meta.hasDisplayName()) text.append(" \"").append(Text.plain(meta.displayName())).append('"');
        if (meta instanceof StandInSkullMeta skull && skull.ownerName() != null)
            text.append(" (head of ").append(skull.ownerName()).append(')');
        if (meta.hasLore()) for (Component line : meta.lore()) text.append(" | ").append(Text.plain(line));
        return text.toString();
    }

    private static String num(double value) {
        String text = String.format(Locale.ROOT, "%.2f", value + 0.0);
        text = text.replaceAll("0+$", "");
        return text.endsWith(".") ? text + "0" : text;
    }

    private static String vec(org.bukkit.util.Vector vector) {
        return num(vector.getX()) + " " + num(vector.getY()) + " " + num(vector.getZ());
    }
}
