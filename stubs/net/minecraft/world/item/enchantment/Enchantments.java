// Stand-in for Minecraft's enchantments: the fixed list of the server's enchantment registry.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

public final class Enchantments {
    public static final Registry<Enchantment> REGISTRY = new Registry<>();

    static {
        // This stub registers only nine enchantments, unlike Minecraft, which loads its
        // enchantments from data packs.
        add("sharpness", new Enchantment("Sharpness", 5, "sharp_weapon", "smite"));
        add("smite", new Enchantment("Smite", 5, "sharp_weapon", "sharpness"));
        add("knockback", new Enchantment("Knockback", 2, "sword"));
        add("unbreaking", new Enchantment("Unbreaking", 3, "durability"));
        add("mending", new Enchantment("Mending", 1, "durability", "infinity"));
        add("protection", new Enchantment("Protection", 4, "armor", "fire_protection"));
        add("fire_protection", new Enchantment("Fire Protection", 4, "armor", "protection"));
        add("power", new Enchantment("Power", 5, "bow"));
        add("infinity", new Enchantment("Infinity", 1, "bow", "mending"));
    }

    private Enchantments() {
    }

    private static void add(String id, Enchantment enchantment) {
        REGISTRY.register(Identifier.withDefaultNamespace(id), enchantment);
    }
}
