// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.attribute;

/** One attribute of an entity. */
public interface AttributeInstance {

    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    double getValue();
}
