// Stand-in for Minecraft's ChestMenu: rows of 9 slots over a container, then 36 over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(MenuType type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(containerId);
        this.container = container;
        for (int i = 0; i < rows * 9; i++) {
            slots.add(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        }
        // Three main rows (inventory slots 9..35), then the hotbar (0..8).
        for (int i = 0; i < 36; i++) {
            slots.add(new Slot(playerInventory, i < 27 ? i + 9 : i - 27, 8 + i % 9 * 18, 140 + i / 9 * 18));
        }
    }

    public Container getContainer() {
        return container;
    }
}
