// Stand-in for Minecraft's FireworkRocketEntity: a rocket spawned at a position (its flight and burst are client-side).
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Entity {
    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, UUID.randomUUID(), x, y, z);
    }

    @Override
    public String toString() {
        return "firework rocket";
    }
}
