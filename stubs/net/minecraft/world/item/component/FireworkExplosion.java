// Stand-in for Minecraft's FireworkExplosion: shape, colours, trail and twinkle of one burst.
package net.minecraft.world.item.component;

import it.unimi.dsi.fastutil.ints.IntList;

public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
    public enum Shape {
        LARGE_BALL, STAR
    }
}
