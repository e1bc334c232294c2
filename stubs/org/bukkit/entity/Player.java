// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.plugin.Plugin;

/** An online player. */
public interface Player extends HumanEntity, OfflinePlayer {

    /** The client's language. */
    Locale locale();

    boolean performCommand(String command);

    boolean isSneaking();

    void setSneaking(boolean sneaking);

    boolean isFlying();

    void setFlying(boolean flying);

    boolean getAllowFlight();

    void setAllowFlight(boolean allow);

    int getFoodLevel();

    void setFoodLevel(int level);

    float getSaturation();

    void setSaturation(float saturation);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    boolean canSee(Player player);

    void hideEntity(Plugin plugin, Entity entity);

    void showEntity(Plugin plugin, Entity entity);

    boolean canSee(Entity entity);

    void sendPluginMessage(Plugin plugin, String channel, byte[] data);

    void spawnParticle(Particle particle, double x, double y, double z, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);
}
