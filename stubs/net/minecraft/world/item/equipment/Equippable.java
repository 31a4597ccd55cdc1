// Stand-in for Minecraft's Equippable component: the slot where an item is worn.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot) {
}
