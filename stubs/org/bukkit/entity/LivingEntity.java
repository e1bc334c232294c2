// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

/** An entity with health. */
public interface LivingEntity extends Entity {

    double getHealth();

    void setHealth(double health);

    AttributeInstance getAttribute(Attribute attribute);

    int getFireTicks();

    void setFireTicks(int ticks);

    float getFallDistance();

    void setFallDistance(float distance);

    org.bukkit.util.Vector getVelocity();

    void setVelocity(org.bukkit.util.Vector velocity);

    boolean isOnGround();
}
