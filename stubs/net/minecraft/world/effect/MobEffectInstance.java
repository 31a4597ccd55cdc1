// Stand-in for Minecraft's MobEffectInstance: an effect id, a duration in ticks and an amplifier.
package net.minecraft.world.effect;

public record MobEffectInstance(String effect, int duration, int amplifier) {
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier);
    }
}
