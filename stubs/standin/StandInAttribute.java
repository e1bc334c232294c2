// Stand-in for the Paper/Bukkit API (host server)
package standin;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

/** An attribute with a base value and no modifiers. */
final class StandInAttribute implements AttributeInstance {

    private final Attribute attribute;
    private double base;

    StandInAttribute(Attribute attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return base;
    }

    @Override
    public void setBaseValue(double value) {
        base = value;
    }

    @Override
    public double getValue() {
        return base;
    }
}
