// Stand-in for Minecraft's AbstractContainerMenu: slots, the stack on the cursor and the plain click.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = new NonNullList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** The stand-in has no client to sync. */
    public void sendAllDataToRemote() {
    }

    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public boolean stillValid(Player player) {
        return true;
    }

    public void removed(Player player) {
    }

    /**
     * The plain left (button 0) or right (1) click: take the stack or half of it, put the stack
     * or one item, merge equal stacks up to the max stack size, or swap. Other inputs do nothing.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (input != ContainerInput.PICKUP || slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (inSlot.isEmpty() || !slot.mayPickup(player)) return;
            int take = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
            carried = inSlot.copy();
            carried.setCount(take);
            inSlot.setCount(inSlot.getCount() - take);
            slot.set(inSlot.isEmpty() ? ItemStack.EMPTY : inSlot);
        } else if (slot.mayPlace(carried)) {
            if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int put = Math.min(button == 0 ? carried.getCount() : 1, carried.getMaxStackSize() - inSlot.getCount());
                if (put <= 0) return;
                ItemStack placed = carried.copy();
                placed.setCount(inSlot.getCount() + put);
                slot.set(placed);
                carried.setCount(carried.getCount() - put);
                if (carried.isEmpty()) carried = ItemStack.EMPTY;
            } else if (slot.mayPickup(player)) {
                slot.set(carried);
                carried = inSlot;
            }
        }
    }
}
