package com.lorrora.kit;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * A kit: a player's loadout. The inventory layout: 0-35 main (hotbar
 * + inventory), 36-39 armor (feet/legs/chest/head), 40 offhand.
 */
public record Kit(String name, ItemStack[] slots, UUID ownerUuid, String ownerName) {
    public static final int SIZE = 41;
    public static final int MAIN_SIZE = 36;
    public static final int ARMOR_START = 36;
    public static final int ARMOR_SIZE = 4;
    public static final int OFFHAND_INDEX = 40;

    public Kit {
        // Every kit must hold exactly 41 slots so the fixed indices below are valid.
        if (slots.length != SIZE) {
            throw new IllegalArgumentException("Kit must have exactly " + SIZE + " slots, got " + slots.length);
        }
    }

    /** Constructor for kits without a recorded owner. */
    public Kit(String name, ItemStack[] slots) {
        this(name, slots, null, null);
    }

    /** Independent copies of the slots. */
    public ItemStack[] copies() {
        ItemStack[] out = new ItemStack[SIZE];
        for (int i = 0; i < SIZE; i++) {
            out[i] = slots[i].copy();
        }
        return out;
    }
}
