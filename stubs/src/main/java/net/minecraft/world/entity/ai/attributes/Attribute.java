// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute (plain, for running the mod without the game).
package net.minecraft.world.entity.ai.attributes;

/** A number an entity has (a default, clamped to a range). */
public class Attribute {
    private final double defaultValue, min, max;

    public Attribute(double defaultValue, double min, double max) { this.defaultValue = defaultValue; this.min = min; this.max = max; }

    public double getDefaultValue() { return defaultValue; }
    public double sanitizeValue(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }
}
