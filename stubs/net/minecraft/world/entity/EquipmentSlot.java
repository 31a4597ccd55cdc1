// Stand-in for Minecraft's EquipmentSlot: where an item can be worn or held.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    OFFHAND, FEET, LEGS, CHEST, HEAD
}
