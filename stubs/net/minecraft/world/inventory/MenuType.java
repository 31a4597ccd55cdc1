// Stand-in for Minecraft's MenuType: the chest screen layouts.
package net.minecraft.world.inventory;

public enum MenuType {
    GENERIC_9x6
}
