// Stand-in for Minecraft's ItemStack: an item, a count and data components, with the codec that saves it.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** A stack as a map of its item id, its count and its enchantments (id to level). */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        // This stub writes only the item id, the count and the enchantments, unlike Minecraft's
        // codec, which saves every changed component, so a custom name or lore is lost here.
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            Map<String, T> levels = new LinkedHashMap<>();
            for (Holder<Enchantment> enchantment : enchantments.keySet()) {
                levels.put(enchantment.key().toString(), ops.createInt(enchantments.getLevel(enchantment)));
            }
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(Identifier.withDefaultNamespace(stack.item.id()).toString()));
            map.put("count", ops.createInt(stack.count));
            map.put("enchantments", ops.createMap(levels));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> ops.getStringValue(map.get("id")).flatMap(id -> {
                Optional<Holder<Item>> item = BuiltInRegistries.ITEM.get(Identifier.parse(id));
                if (item.isEmpty()) return DataResult.error(() -> "Unknown item: " + id);
                // This stub needs both count and enchantments to be present and accepts any count,
                // unlike Minecraft, where a missing count reads as 1 and counts outside 1 to 99
                // fail.
                return ops.getNumberValue(map.get("count")).flatMap(count -> ops.getMap(map.get("enchantments")).flatMap(levels -> {
                    ItemStack stack = new ItemStack(item.get().value(), count.intValue());
                    ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                    for (Map.Entry<String, T> level : levels.entrySet()) {
                        Optional<Holder<Enchantment>> enchantment = Enchantments.REGISTRY.get(Identifier.parse(level.getKey()));
                        if (enchantment.isEmpty()) return DataResult.error(() -> "Unknown enchantment: " + level.getKey());
                        enchantments.set(enchantment.get(), ops.getNumberValue(level.getValue()).getOrThrow().intValue());
                    }
                    if (!enchantments.keySet().isEmpty()) stack.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
                    return DataResult.success(stack);
                }));
            }));
        }
    };

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        // This stub fills in only the equippable component from the item, while Minecraft gives a
        // new stack all of its item's default components.
        if (item.equippable() != null) components.put(DataComponents.EQUIPPABLE, item.equippable());
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    /** The custom name if set, else the item's name. */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.literal(item.getName());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<T> type) {
        return (T) components.remove(type);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && a.components.equals(b.components);
    }
}
