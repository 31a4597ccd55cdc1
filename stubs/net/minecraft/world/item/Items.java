// Stand-in for Minecraft's Items: the items that the mod names and enough ordinary ones, registered in a fixed order.
package net.minecraft.world.item;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Registers a fixed list of items in BuiltInRegistries.ITEM when the class loads; Java runs static
 * initializers in source order, so AIR comes first, then the static block's gear, armour, food and
 * blocks, then ARROW onward. Gear and armour stack to one and carry the durability tag; armour and
 * the shield also get an Equippable slot.
 */
public final class Items {
    public static final Item AIR = item("air", 64);

    static {
        for (String material : List.of("wooden", "stone", "iron", "diamond", "netherite")) {
            gear(material + "_sword", "sharp_weapon", "sword");
        }
        for (String material : List.of("iron", "diamond")) {
            gear(material + "_axe", "sharp_weapon");
            gear(material + "_pickaxe");
        }
        gear("bow", "bow");
        gear("crossbow");
        register(new Item("shield", 1, new Equippable(EquipmentSlot.OFFHAND), "durability"));
        for (String material : List.of("iron", "diamond", "netherite")) {
            armor(material + "_helmet", EquipmentSlot.HEAD);
            armor(material + "_chestplate", EquipmentSlot.CHEST);
            armor(material + "_leggings", EquipmentSlot.LEGS);
            armor(material + "_boots", EquipmentSlot.FEET);
        }
        for (String food : List.of("apple", "bread", "cooked_beef", "golden_carrot", "golden_apple", "enchanted_golden_apple")) {
            item(food, 64);
        }
        item("ender_pearl", 16);
        item("snowball", 16);
        item("water_bucket", 1);
        item("totem_of_undying", 1);
        item("experience_bottle", 64);
        for (String block : List.of("cobblestone", "stone", "dirt", "oak_planks", "oak_log", "sand", "glass", "obsidian", "cobweb", "tnt")) {
            block(block);
        }
    }

    public static final Item ARROW = item("arrow", 64);
    public static final Item ENDER_CHEST = block("ender_chest");
    public static final Item BARREL = block("barrel");
    public static final Item DARK_OAK_DOOR = block("dark_oak_door");
    public static final Item BARRIER = block("barrier");
    public static final Dyed STAINED_GLASS_PANE = new Dyed(block("gray_stained_glass_pane"));
    public static final Item PAPER = item("paper", 64);
    public static final Item EMERALD = item("emerald", 64);
    public static final Item REDSTONE = item("redstone", 64);
    public static final Item ENCHANTED_BOOK = item("enchanted_book", 1);
    public static final Item FIREWORK_ROCKET = item("firework_rocket", 64);

    private Items() {
    }

    /** An item that comes in colours; only gray is used. */
    public record Dyed(Item gray) {
    }

    /** Loading this class registers the items. */
    public static void bootstrap() {
    }

    private static Item register(Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(item.id()), item);
    }

    private static Item item(String id, int maxStackSize) {
        return register(new Item(id, maxStackSize, null));
    }

    /** Tools and weapons: one per stack, with durability. */
    private static void gear(String id, String... tags) {
        register(new Item(id, 1, null, Stream.concat(Stream.of(tags), Stream.of("durability")).toArray(String[]::new)));
    }

    private static void armor(String id, EquipmentSlot slot) {
        register(new Item(id, 1, new Equippable(slot), "armor", "durability"));
    }

    private static Item block(String id) {
        return register(new BlockItem(id));
    }
}
