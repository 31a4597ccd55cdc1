package com.lorrora.kit;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Single-page kit editor: a 6-row chest. Container slots 0..40 hold the kit's items, with
 * 36..40 (armor and off-hand) showing empty-slot icons. Slots 41..53 are locked labels and
 * buttons; the player's own inventory is hidden behind locked slots while editing.
 *
 * <p>The leftmost slot of the bottom row is the Item Browser button and the middle slot of
 * the bottom row deletes the held item.</p>
 */
public class KitEditorMenu extends ChestMenu {
    /**
     * Kit slots are container indexes 0..40, one for each slot of a kit.
     */
    public static final int EDITABLE_SLOTS = Kit.SIZE;
    public static final int TOTAL_SLOTS = 54;
    /**
     * 45 = 5 * 9 + 0, so row 5, column 0. clicked() matches buttons before rejecting indexes at or
     * above EDITABLE_SLOTS, so any button index below 41 would hide a kit slot.
     */
    public static final int BROWSER_BUTTON_SLOT = 45; // bottom row, leftmost

    /**
     * 49 = 5 * 9 + 4, the middle column of row 5.
     */
    public static final int DELETE_SLOT = 49;         // bottom row, centered

    private final String kitName;
    private final KitContainer kitContainer;

    // Set when we are open()-ing a sub-menu so closing doesn't trigger a save.
    private boolean switchingToBrowser = false;

    /**
     * GENERIC_9x6 builds 54 container slots (menu indexes 0..53, matching container indexes), then
     * 36 player-inventory slots (54..89). The loops below replace those in place by index.
     */
    public KitEditorMenu(int containerId, Inventory playerInventory, KitContainer kitContainer, String kitName) {
        super(MenuType.GENERIC_9x6, containerId, playerInventory, kitContainer, 6);
        this.kitName = kitName;
        this.kitContainer = kitContainer;

        // Give container slots 36..40 (armor + off-hand) their empty-slot icons.
        for (int i = Kit.ARMOR_START; i <= Kit.OFFHAND_INDEX; i++) {
            // For example, i = 36 gives column 0, so x = 8. The fixed y of 90 is row 4 under the
            // 18 + row * 18 grid.
            int x = 8 + (i % 9) * 18;
            Identifier icon = switch (i) {
                case 36 -> InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS;
                case 37 -> InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS;
                case 38 -> InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE;
                case 39 -> InventoryMenu.EMPTY_ARMOR_SLOT_HELMET;
                default -> InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD;
            };
            this.slots.set(i, new IconSlot(kitContainer, i, x, 90, icon));
        }

        // Lock the label and button slots (container indexes 41..53).
        for (int i = EDITABLE_SLOTS; i < TOTAL_SLOTS; i++) {
            // For example, 45 gives row 5, column 0, at (8, 108).
            int row = i / 9;
            int col = i % 9;
            this.slots.set(i, new LockedSlot(kitContainer, i, 8 + col * 18, 18 + row * 18));
        }

        // Player inventory slots: replace them with locked slots over a hidden container so the real inventory can't be touched.
        SimpleContainer dummy = new SimpleContainer(36);
        for (int i = TOTAL_SLOTS; i < 90; i++) {
            int dummyIdx = i - TOTAL_SLOTS;
            int col = dummyIdx % 9;
            int x = 8 + col * 18;
            // Main rows sit at y = 140, 158 and 176. The hotbar sits below them at 198.
            int y = dummyIdx < 27
                ? 140 + (dummyIdx / 9) * 18   // inventory rows
                : 198;                        // hotbar
            this.slots.set(i, new LockedSlot(dummy, dummyIdx, x, y));
        }
    }

    /** Open the editor showing the kit's existing items. */
    public static KitEditorMenu open(int containerId, Inventory playerInventory, Kit kit) {
        // The session shares this menu's container, so a reopened editor shows the same live
        // contents. Sessions are only tracked for server players.
        KitEditorMenu menu = new KitEditorMenu(containerId, playerInventory, fillContainer(kit.copies()), kit.name());
        if (playerInventory.player instanceof ServerPlayer sp) {
            KitSessions.start(sp, menu.kitContainer, kit.name());
        }
        return menu;
    }

    /** Open the editor with all slots empty (creating a brand-new kit). */
    public static KitEditorMenu openEmpty(int containerId, Inventory playerInventory, String kitName) {
        // Slots are filled with EMPTY, never null, because fillContainer and removed() call
        // methods on every entry.
        ItemStack[] empty = new ItemStack[EDITABLE_SLOTS];
        for (int i = 0; i < EDITABLE_SLOTS; i++) empty[i] = ItemStack.EMPTY;
        KitEditorMenu menu = new KitEditorMenu(containerId, playerInventory, fillContainer(empty), kitName);
        if (playerInventory.player instanceof ServerPlayer sp) {
            KitSessions.start(sp, menu.kitContainer, kitName);
        }
        return menu;
    }

    /**
     * The snapshot must have at least EDITABLE_SLOTS entries, or the loop throws.
     */
    private static KitContainer fillContainer(ItemStack[] snapshot) {
        KitContainer container = new KitContainer();
        for (int i = 0; i < EDITABLE_SLOTS; i++) {
            container.setItem(i, snapshot[i]);
        }
        // Decorative slots (always filler panes / buttons).
        container.setItem(41, labelPane("\u2b05 Off-hand slot", ChatFormatting.AQUA));
        container.setItem(42, labelPane("\u2b05 Armor slots", ChatFormatting.AQUA));
        container.setItem(43, labelPane(" ", ChatFormatting.GRAY));
        container.setItem(44, labelPane(" ", ChatFormatting.GRAY));
        container.setItem(BROWSER_BUTTON_SLOT, browserButton());
        container.setItem(46, labelPane("Click item to pick it up", ChatFormatting.DARK_GRAY));
        container.setItem(47, labelPane("Right-click it to configure", ChatFormatting.DARK_GRAY));
        container.setItem(48, labelPane("\ud83d\uddd1 deletes the held item", ChatFormatting.DARK_GRAY));
        container.setItem(DELETE_SLOT, deleteButton());
        container.setItem(50, labelPane(" ", ChatFormatting.GRAY));
        container.setItem(51, labelPane(" ", ChatFormatting.GRAY));
        container.setItem(52, labelPane("Esc = Save", ChatFormatting.YELLOW));
        container.setItem(53, labelPane("Empty = Discard", ChatFormatting.YELLOW));
        return container;
    }

    private static ItemStack labelPane(String text, ChatFormatting color) {
        ItemStack pane = new ItemStack(Items.STAINED_GLASS_PANE.gray());
        pane.set(DataComponents.CUSTOM_NAME, Component.literal(text).withStyle(color));
        return pane;
    }

    private static ItemStack browserButton() {
        ItemStack stack = new ItemStack(Items.ENDER_CHEST);
        stack.set(DataComponents.CUSTOM_NAME,
            Component.literal("\uD83C\uDF10 Open Item Browser").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
            Component.literal("Browse every item; clicking one").withStyle(ChatFormatting.DARK_GRAY),
            Component.literal("lets you set amount & enchantments.").withStyle(ChatFormatting.DARK_GRAY))));
        return stack;
    }

    private static ItemStack deleteButton() {
        ItemStack stack = new ItemStack(Items.BARREL);
        stack.set(DataComponents.CUSTOM_NAME,
            Component.literal("\uD83D\uDDD1 Delete held item")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
            Component.literal("Click a kit item to pick it up,")
                .withStyle(ChatFormatting.DARK_GRAY),
            Component.literal("then click this barrel to destroy it.")
                .withStyle(ChatFormatting.DARK_GRAY))));
        return stack;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Drag start and end stages carry the outside slot id and go to vanilla handling; the
        // slots they place into were each let through below.
        if (slotId == -999 && input == ContainerInput.QUICK_CRAFT) {
            super.clicked(slotId, button, input, player);
            return;
        }
        // Other outside clicks / player inventory slots: ignore.
        if (slotId == -999 || slotId < 0 || slotId >= TOTAL_SLOTS) return;
        // Throw and hotbar-swap inputs are rejected.
        if (input == ContainerInput.THROW || input == ContainerInput.SWAP) return;
        Slot slot = this.slots.get(slotId);
        int ci = slot.getContainerSlot();
        // Right-click any populated kit slot to open the item-config screen.
        if (input == ContainerInput.PICKUP && button == 1 && ci < EDITABLE_SLOTS) {
            ItemStack existing = kitContainer.getItem(ci);
            if (!existing.isEmpty() && player instanceof ServerPlayer sp) {
                // The cursor stack is stashed and the flag set before openMenu. Opening the
                // browser closes this menu, and removed() must neither lose the held stack nor
                // save the kit.
                stashCarried();
                switchingToBrowser = true;
                // The browser gets a copy and the target slot index, not the live stack.
                final ItemStack original = existing.copy();
                sp.openMenu(new SimpleMenuProvider(
                    (containerIdClicked, invClicked, ignoredPlayer) ->
                        new ItemBrowserMenu(containerIdClicked, invClicked, original, ci),
                    Component.literal("Item Browser")));
            }
            // Every right-click on a kit slot ends here, even on an empty slot, so right-click
            // never places a single item.
            return;
        }
        // Browser and delete buttons react to any remaining click type.
        switch (ci) {
            case BROWSER_BUTTON_SLOT -> { openBrowser(player); return; }
            case DELETE_SLOT -> { deleteHeld(player); return; }
        }
        // Decorative / locked slots: don't allow placing or picking up.
        if (ci >= EDITABLE_SLOTS) return;
        // Only plain clicks, double-click collect and drag placement reach vanilla handling. Clone
        // and other inputs do nothing.
        if (input == ContainerInput.PICKUP || input == ContainerInput.PICKUP_ALL || input == ContainerInput.QUICK_CRAFT) {
            super.clicked(slotId, button, input, player);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotId) {
        return ItemStack.EMPTY; // shift-click disabled
    }

    /**
     * Discards whatever the player currently holds on their cursor.
     */
    private void deleteHeld(Player player) {
        // An empty cursor means nothing to delete and no sound.
        ItemStack held = getCarried();
        if (held.isEmpty()) return;
        setCarried(ItemStack.EMPTY);
        if (player instanceof ServerPlayer sp) {
            sp.level().playSound(null, sp.blockPosition(),
                SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.MASTER, 0.5f, 0.6f);
        }
    }

    private void openBrowser(Player player) {
        // On the client, or for any non-server player, nothing happens.
        if (!(player instanceof ServerPlayer sp)) return;
        sp.level().playSound(null, sp.blockPosition(),
            SoundEvents.UI_BUTTON_CLICK.value(),
            SoundSource.MASTER, 0.5f, 1.0f);
        // The flag must be set before openMenu closes this menu, so removed() skips the save.
        switchingToBrowser = true;
        // Make sure any held item is preserved.
        stashCarried();
        sp.openMenu(new SimpleMenuProvider(
            (containerId, inv, p) -> new ItemBrowserMenu(containerId, inv),
            Component.literal("Item Browser")));
    }

    /** Puts anything currently held on the cursor back into the kit container. */
    private void stashCarried() {
        ItemStack held = getCarried();
        if (held.isEmpty()) return;
        // Try the first empty kit slot; if none is free the held item is lost.
        for (int i = 0; i < EDITABLE_SLOTS; i++) {
            if (kitContainer.getItem(i).isEmpty()) {
                // The whole cursor stack goes into one slot and is not merged with matching
                // stacks.
                kitContainer.setItem(i, held);
                break;
            }
        }
        // The cursor is cleared even when no free slot was found.
        setCarried(ItemStack.EMPTY);
    }

    @Override
    public boolean stillValid(Player player) {
        // There is no distance or block check, so the editor only closes when the player or code
        // closes it.
        return true;
    }

    @Override
    public void removed(Player player) {
        // Pull any cursor-held stack back in before extracting contents.
        stashCarried();
        super.removed(player);
        // If we're replacing ourselves with the browser, don't save yet.
        if (switchingToBrowser) {
            // Resetting the flag means the next close after returning from the browser saves
            // normally. The session is left in place so the editor can be reopened.
            switchingToBrowser = false;
            return;
        }
        ItemStack[] editable = new ItemStack[EDITABLE_SLOTS];
        boolean any = false;
        // This counts occupied slots, not total item count.
        int count = 0;
        for (int i = 0; i < EDITABLE_SLOTS; i++) {
            editable[i] = kitContainer.getItem(i);
            if (!editable[i].isEmpty()) { any = true; count++; }
        }
        if (player instanceof ServerPlayer sp) {
            KitSessions.end(sp);
            if (any) {
                KitManager.saveFromEditor(kitName, editable, sp);
                sp.sendSystemMessage(
                    Component.literal("Kit \"" + kitName + "\" saved (" + count + " item slots).")
                        .withStyle(ChatFormatting.GREEN));
            } else {
                // Closing with every kit slot empty removes any stored kit of this name.
                KitManager.delete(kitName);
                sp.sendSystemMessage(
                    Component.literal("Kit \"" + kitName + "\" was empty and has been discarded.")
                        .withStyle(ChatFormatting.YELLOW));
            }
        }
    }

    /** Container holding the kit's editable slots followed by the decorative label and button slots. */
    public static class KitContainer extends SimpleContainer {
        public KitContainer() {
            super(TOTAL_SLOTS);
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            // The slot classes block placement in the GUI. This container-level check also rejects
            // any other code placing into label or button indexes.
            return slot < EDITABLE_SLOTS; // cannot place into decorative slots
        }
    }

    /** Slot that cannot be picked up or placed into. */
    public static class LockedSlot extends Slot {
        public LockedSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }

    /** Slot showing an empty-slot icon (e.g. armor placeholder) while it holds no item. */
    public static class IconSlot extends Slot {
        private final Identifier icon;

        public IconSlot(Container container, int index, int x, int y, Identifier icon) {
            super(container, index, x, y);
            this.icon = icon;
        }

        @Override
        public Identifier getNoItemIcon() {
            // This icon is only drawn while the slot is empty.
            return icon;
        }
    }
}
