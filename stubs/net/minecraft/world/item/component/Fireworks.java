// Stand-in for Minecraft's Fireworks component: a rocket's flight and its explosions.
package net.minecraft.world.item.component;

import java.util.List;

public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}
