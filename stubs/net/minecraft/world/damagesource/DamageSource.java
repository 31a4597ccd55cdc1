// Stand-in for Minecraft's DamageSource: what hurts an entity, with its attacker or none.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity attacker;

    /** A null attacker is damage that no entity caused. */
    public DamageSource(Entity attacker) {
        this.attacker = attacker;
    }

    public Entity getEntity() {
        return attacker;
    }
}
