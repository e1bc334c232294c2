// Stand-in for the Paper/Bukkit API (host server)
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/** A floating text with its style. */
public final class StandInTextDisplay extends StandInEntity implements TextDisplay {

    private Component text = Component.empty();
    private Billboard billboard = Billboard.FIXED;
    private Transformation transformation = new Transformation(new Vector3f(), new AxisAngle4f(),
            new Vector3f(1, 1, 1), new AxisAngle4f());
    private int lineWidth = 200;
    private Color background;
    private boolean shadowed;
    private boolean seeThrough;
    private boolean defaultBackground;
    private TextAlignment alignment = TextAlignment.CENTER;

    StandInTextDisplay(StandInServer server, Location location) {
        super(server, location);
    }

    @Override
    public Component text() {
        return text;
    }

    @Override
    public void text(Component value) {
        text = value == null ? Component.empty() : value;
    }

    @Override
    public Billboard getBillboard() {
        return billboard;
    }

    @Override
    public void setBillboard(Billboard value) {
        billboard = value;
    }

    @Override
    public Transformation getTransformation() {
        return new Transformation(transformation.getTranslation(), transformation.getLeftRotation(),
                transformation.getScale(), transformation.getRightRotation());
    }

    @Override
    public void setTransformation(Transformation value) {
        // A null transformation is stored without the argument check Paper makes, so the next
        // getTransformation fails with a NullPointerException instead.
        transformation = value;
    }

    @Override
    public int getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setLineWidth(int width) {
        lineWidth = width;
    }

    @Override
    public Color getBackgroundColor() {
        return background;
    }

    @Override
    public void setBackgroundColor(Color color) {
        background = color;
    }

    @Override
    public boolean isShadowed() {
        return shadowed;
    }

    @Override
    public void setShadowed(boolean value) {
        shadowed = value;
    }

    @Override
    public boolean isSeeThrough() {
        return seeThrough;
    }

    @Override
    public void setSeeThrough(boolean value) {
        seeThrough = value;
    }

    @Override
    public boolean isDefaultBackground() {
        return defaultBackground;
    }

    @Override
    public void setDefaultBackground(boolean value) {
        defaultBackground = value;
    }

    @Override
    public TextAlignment getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(TextAlignment value) {
        alignment = value;
    }
}
