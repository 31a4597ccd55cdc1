// Stand-in for Minecraft's LivingEntity: health, effects, and damage that asks the Fabric events first.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = getMaxHealth();
    private final List<MobEffectInstance> effects = new ArrayList<>();

    protected LivingEntity(Level level, UUID uuid, double x, double y, double z) {
        super(level, uuid, x, y, z);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return 20.0f;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects;
    }

    public boolean addEffect(MobEffectInstance effect) {
        effects.removeIf(active -> active.effect().equals(effect.effect()));
        return effects.add(effect);
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    /**
     * ALLOW_DAMAGE first; if allowed, health drops by the amount; at 0 or below ALLOW_DEATH; if
     * allowed, the entity dies. Returns whether damage was taken.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        setHealth(health - amount);
        if (health <= 0 && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
            die(source);
        }
        return true;
    }

    protected abstract void die(DamageSource source);
}
