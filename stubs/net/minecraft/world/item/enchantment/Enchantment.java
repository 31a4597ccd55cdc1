// Stand-in for Minecraft's Enchantment: its name, levels, the items it supports and those it excludes.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class Enchantment {
    private static final String[] ROMAN = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private final String name;
    private final int maxLevel;
    private final String supportedTag;
    private final Set<String> excludes;

    /** supportedTag is the item tag it applies to; excludes are the ids it cannot go with. */
    public Enchantment(String name, int maxLevel, String supportedTag, String... excludes) {
        this.name = name;
        this.maxLevel = maxLevel;
        this.supportedTag = supportedTag;
        this.excludes = Set.of(excludes);
    }

    public Component description() {
        return Component.literal(name);
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isSupportedItem(ItemStack stack) {
        return stack.getItem().is(supportedTag);
    }

    /** The name and the level in Roman numerals, e.g. "Sharpness V". */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        return Component.literal(enchantment.value().name + " " + (level < ROMAN.length ? ROMAN[level] : level));
    }

    /** False for the same enchantment or an excluded pair. */
    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return a != b && !a.value().excludes.contains(b.key().path()) && !b.value().excludes.contains(a.key().path());
    }
}
