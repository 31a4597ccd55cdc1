// Stand-in for Minecraft's Item: an item type with its max stack size, where it is worn and what it counts as.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.world.item.equipment.Equippable;

public class Item {
    private final String id;
    private final String name;
    private final int maxStackSize;
    private final Equippable equippable;
    private final Set<String> tags;

    /** The tags name the kinds of item that enchantments support, such as "sharp_weapon". */
    public Item(String id, int maxStackSize, Equippable equippable, String... tags) {
        this.id = id;
        this.name = Arrays.stream(id.split("_"))
                .map(word -> word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1))
                .collect(Collectors.joining(" "));
        this.maxStackSize = maxStackSize;
        this.equippable = equippable;
        this.tags = Set.of(tags);
    }

    public String id() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** Where the item is worn, or null. */
    public Equippable equippable() {
        return equippable;
    }

    public boolean is(String tag) {
        return tags.contains(tag);
    }
}
