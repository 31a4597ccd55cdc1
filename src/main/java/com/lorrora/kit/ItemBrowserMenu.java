/*
 * Shows a paged catalog of every registered item except air, lets the player set an amount or
 * enchantments for one item, and writes the result into the open kit editing session. It reuses a
 * 6-row chest menu: each of the 54 top slots is a locked display slot on a private container, and
 * each player-inventory slot is a locked slot on a hidden empty container. `clicked` routes each
 * click by `mode`: in NONE it pages the catalog or returns to the kit editor, and otherwise it
 * passes the click to the configuration handler. `refreshCatalog` and `refreshConfig` redraw the
 * whole container and push it to the client. Confirm stores the built stack in the `KitSessions`
 * session container, and closing the menu without navigating asks for the session to be reopened.
 */
package com.lorrora.kit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Server-authoritative item catalog for the kit editor: a container menu
 * backed by a synced 54-slot inventory acts as a remote-controlled GUI.
 * The player navigates pages and clicks entries; chosen stacks are added back
 * into the open kit inventory. Configuration (amount / enchant levels) happens
 * in a modal mode driven by the same container. The list is derived from the
 * registry, so modded items appear automatically.
 */
public class ItemBrowserMenu extends ChestMenu {
    /**
     * Catalog entries fill rows 0-4 (slots 0-44), and the sixth row (45-53) holds the controls.
     */
    public static final int PAGE_SIZE = 45;

    /**
     * Bottom-row control positions; refreshCatalog fills 46, 48, 50, 51 and 52 with blank panes.
     */
    private static final int PREV_SLOT = 45;
    private static final int INFO_SLOT = 47;
    private static final int BACK_SLOT = 49;
    private static final int NEXT_SLOT = 53;

    /**
     * 6 rows × 9 columns, matching GENERIC_9x6 and the size of the backing container.
     */
    private static final int TOTAL_SLOTS = 54;

    // Amount configuration layout.
    private static final int CFG_ITEM_TOP = 4;
    /**
     * In STACK mode the plus buttons sit at 3-5 and the preview at 13. CFG_ITEM_TOP shares slot 4
     * with CFG_PLUS_2 but is used only outside STACK mode, so the two never appear together.
     */
    private static final int CFG_PLUS_1 = 3;
    private static final int CFG_PLUS_2 = 4;
    private static final int CFG_PLUS_3 = 5;
    private static final int CFG_ITEM = 13;
    /**
     * Minus buttons sit directly below the preview.
     */
    private static final int CFG_MINUS_1 = 21;
    private static final int CFG_MINUS_2 = 22;
    private static final int CFG_MINUS_3 = 23;

    // Enchant list/level layout (bottom section).
    private static final int CFG_BACK = 45;
    /**
     * CFG_BACK reuses slot 45: it is "previous page" in ENCHANT mode and "back to the list" in
     * ENCHANT_LEVELS mode. CFG_PAGE_NEXT reuses slot 53.
     */
    private static final int CFG_CANCEL = 48;
    private static final int CFG_CONFIRM = 50;
    private static final int CFG_PAGE_NEXT = 53;

    /**
     * Book area spans rows 1-4 inclusive, 9 through 44, which gives 36 slots.
     */
    private static final int BOOK_START = 9;
    private static final int BOOK_END = 44;
    private static final int ENCHANTS_PER_PAGE = BOOK_END - BOOK_START + 1; // 36

    /**
     * Snapshot of the item registry, taken once when the class initializes and shared by every
     * menu, in registry iteration order.
     */
    private static final List<Item> CATALOG = BuiltInRegistries.ITEM.stream()
            .filter(i -> i != Items.AIR)
            .toList();
    /**
     * Resolved in the constructor from the player's level, because enchantments are looked up
     * through registry access rather than a built-in registry.
     */
    private final Registry<Enchantment> enchantRegistry;

    /**
     * NONE shows the catalog, STACK edits the amount, ENCHANT lists enchantments, and
     * ENCHANT_LEVELS lists the levels of selectedEnchant.
     */
    private enum Mode { NONE, STACK, ENCHANT, ENCHANT_LEVELS }

    /**
     * Zero-based catalog page. cancelConfig does not reset it, so after confirm or cancel the
     * player returns to the same page.
     */
    private int page = 0;
    /**
     * Set by backToKit just before another menu opens, so that removed() skips the reopen request.
     */
    private boolean navigating = false;

    private Mode mode = Mode.NONE;
    /**
     * Private copy of the item being configured; it is empty while mode is NONE.
     */
    private ItemStack configItem = ItemStack.EMPTY;
    /**
     * Only used in STACK mode; enchant modes always produce a count of 1.
     */
    private int configCount = 1;
    private ItemEnchantments.Mutable configEnchants = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
    /**
     * Non-null only while in ENCHANT_LEVELS mode.
     */
    private Holder<Enchantment> selectedEnchant;
    private int enchantPage = 0;
    /**
     * Recomputed whenever the chosen set changes, because compatibility depends on it.
     */
    private List<Holder<Enchantment>> enchantList = List.of();
    
    // Edit mode: if > -1, we are editing an existing kit item instead of adding a new one.
    private int editKitSlot = -1;

    /**
     * Catalog-only entry: the empty stack and -1 make the main constructor open the catalog.
     */
    public ItemBrowserMenu(int syncId, Inventory playerInventory) {
        this(syncId, playerInventory, ItemStack.EMPTY, -1);
    }

    public ItemBrowserMenu(int syncId, Inventory playerInventory, ItemStack editItem, int editSlot) {
        // The superclass builds its slots over a fresh 54-slot container; the loops below
        // overwrite those slot entries in place.
        super(MenuType.GENERIC_9x6, syncId, playerInventory, new SimpleContainer(TOTAL_SLOTS), 6);
        
        // All top slots are locked display slots showing the browser content.
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            // Standard chest grid: 18-pixel cells starting at (8, 18).
            int row = i / 9, col = i % 9;
            slots.set(i, new KitEditorMenu.LockedSlot(getContainer(), i, 8 + col * 18, 18 + row * 18));
        }

        // Replace the player inventory slots with locked slots on a hidden container.
        SimpleContainer dummyPlayer = new SimpleContainer(36);
        // Menu indices 54-89 are the player-inventory slots. They are repointed to an empty hidden
        // container and locked, so nothing from the real inventory can be moved.
        for (int i = TOTAL_SLOTS; i < TOTAL_SLOTS + 36; i++) {
            int idx = i - TOTAL_SLOTS;
            int col = idx % 9, row = idx / 9;
            int x = 8 + col * 18;
            // Indices 0-26 form the three main rows from y 140, and 27-35 form the hotbar row at y
            // 198.
            int y = idx < 27 ? 140 + row * 18 : 198;
            slots.set(i, new KitEditorMenu.LockedSlot(dummyPlayer, idx, x, y));
        }

        // lookupOrThrow throws if the level has no enchantment registry.
        this.enchantRegistry = playerInventory.player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        
        // Edit mode needs both a non-empty stack and a slot index; otherwise the catalog opens.
        if (!editItem.isEmpty() && editSlot >= 0) {
            startConfig(editItem, editSlot);
        } else {
            refreshCatalog();
        }
    }

    /**
     * Ceiling division, for example 1000 items: (1000 + 44) / 45 = 23 pages, the last holding 10.
     */
    private int pageCount() {
        return (CATALOG.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /**
     * Run before each config redraw so no catalog or book icons from the previous screen remain.
     */
    private void clearContainer() {
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            getContainer().setItem(i, ItemStack.EMPTY);
        }
    }

    /**
     * Display-only stack with a styled custom name; " " names give blank-looking filler panes.
     */
    private static ItemStack icon(Item item, String name, ChatFormatting color) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(color));
        return stack;
    }

    /* ------------------------------------------------------------------ */
    /* Catalog                                                             */
    /* ------------------------------------------------------------------ */

    private void refreshCatalog() {
        // Page p shows indices p·45 to p·45+44; slots beyond the catalog end on the last page are
        // blanked.
        for (int i = 0; i < PAGE_SIZE; i++) {
            int index = page * PAGE_SIZE + i;
            getContainer().setItem(i, index < CATALOG.size() ? new ItemStack(CATALOG.get(index)) : ItemStack.EMPTY);
        }

        // A filler pane replaces the arrow on the first page. The slot is still clickable, but
        // clicked checks page > 0.
        getContainer().setItem(PREV_SLOT, icon(page > 0 ? Items.ARROW : Items.STAINED_GLASS_PANE.gray(),
                page > 0 ? "◀ Previous page" : " ", page > 0 ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY));

        // Page number shown 1-based.
        ItemStack info = icon(Items.PAPER, "Page " + (page + 1) + "/" + pageCount(), ChatFormatting.AQUA);
        info.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("Click an item to configure").withStyle(ChatFormatting.DARK_GRAY),
                Component.literal("its amount / enchantments.").withStyle(ChatFormatting.DARK_GRAY))));
        getContainer().setItem(INFO_SLOT, info);

        getContainer().setItem(BACK_SLOT, icon(Items.DARK_OAK_DOOR, "✚ Back to Kit", ChatFormatting.GREEN));

        // The arrow appears only while a later page exists; clicked applies the same bound.
        getContainer().setItem(NEXT_SLOT, icon(page < pageCount() - 1 ? Items.ARROW : Items.STAINED_GLASS_PANE.gray(),
                page < pageCount() - 1 ? "▶ Next page" : " ", page < pageCount() - 1 ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY));

        // Filler panes in the bottom row
        for (int s : new int[] { 46, 48, 50, 51, 52 }) {
            getContainer().setItem(s, icon(Items.STAINED_GLASS_PANE.gray(), " ", ChatFormatting.DARK_GRAY));
        }
        
        // The contents change outside normal slot transfers, so the full container is pushed to
        // the client.
        sendAllDataToRemote();
    }

    /* ------------------------------------------------------------------ */
    /* Amount / enchant configuration                                      */
    /* ------------------------------------------------------------------ */

    private void startConfig(ItemStack item, int editSlot) {
        // Copied so that later changes never touch the displayed catalog stack or the caller's kit
        // stack.
        this.configItem = item.copy();
        this.editKitSlot = editSlot;
        // Catalog stacks have count 1; for an edited kit item this keeps its current count, and it
        // is never below 1.
        this.configCount = Math.max(1, item.getCount());
        // Starts from the item's existing enchantments, so editing keeps them.
        this.configEnchants = new ItemEnchantments.Mutable(
                item.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        this.selectedEnchant = null;
        this.enchantPage = 0;
        this.enchantList = computeEnchants();
        // STACK mode is chosen only when no enchantment applies and none is present. For example,
        // an item with a supported enchantment always opens the enchant list and is confirmed with
        // count 1.
        this.mode = (enchantList.isEmpty() && configEnchants.keySet().isEmpty()) ? Mode.STACK : Mode.ENCHANT;
        refreshConfig();
    }

    /**
     * Also reached after a successful confirm. configCount and configEnchants are left as they
     * are, because startConfig overwrites them.
     */
    private void cancelConfig() {
        mode = Mode.NONE;
        configItem = ItemStack.EMPTY;
        selectedEnchant = null;
        editKitSlot = -1;
        refreshCatalog();
    }

    /** Applicable enchantments compatible with those already selected. */
    private List<Holder<Enchantment>> computeEnchants() {
        if (configItem.isEmpty()) return List.of();
        List<Holder<Enchantment>> result = new ArrayList<>();
        for (Enchantment ench : enchantRegistry) {
            // Skips enchantments the item cannot take.
            if (!ench.isSupportedItem(configItem)) continue;
            Holder<Enchantment> holder = enchantRegistry.wrapAsHolder(ench);
            boolean compatible = true;
            for (Holder<Enchantment> chosen : configEnchants.keySet()) {
                // A chosen enchantment is not tested against itself, so it stays listed and can be
                // changed or removed; any enchantment incompatible with a chosen one drops out.
                if (chosen != holder && !Enchantment.areCompatible(chosen, holder)) {
                    compatible = false;
                    break;
                }
            }
            if (compatible) result.add(holder);
        }
        return result;
    }

    /**
     * Builds the stack the same way confirmConfig does, so the preview matches what will be
     * stored.
     */
    private ItemStack previewStack() {
        ItemStack preview = configItem.copy();
        if (mode == Mode.STACK) {
            preview.setCount(configCount);
        } else {
            preview.setCount(1);
            if (!configEnchants.keySet().isEmpty()) {
                preview.set(DataComponents.ENCHANTMENTS, configEnchants.toImmutable());
            } else {
                preview.remove(DataComponents.ENCHANTMENTS);
            }
        }
        return preview;
    }

    private void refreshConfig() {
        clearContainer();

        // In STACK mode the preview sits between the button rows; in other modes it sits on the
        // top row above the books.
        getContainer().setItem(mode == Mode.STACK ? CFG_ITEM : CFG_ITEM_TOP, previewStack());

        // Non-stackable items get no buttons, and handleConfigClick ignores their amount clicks
        // too.
        if (mode == Mode.STACK && configItem.getMaxStackSize() > 1) {
            int max = configItem.getMaxStackSize();
            // These step values must match handleConfigClick. With max 64 the steps are 1, 31 and
            // 63 (1 + 63 reaches 64); with max 16 they are 1, 7 and 16; with max 8 they are 1, 7
            // and 8.
            int step2 = max > 16 ? 31 : 7;
            int step3 = max > 16 ? 63 : Math.min(16, max);
            getContainer().setItem(CFG_PLUS_1, amountButton(configItem, 1, false));
            getContainer().setItem(CFG_PLUS_2, amountButton(configItem, step2, false));
            getContainer().setItem(CFG_PLUS_3, amountButton(configItem, step3, false));
            getContainer().setItem(CFG_MINUS_1, amountButton(configItem, 1, true));
            getContainer().setItem(CFG_MINUS_2, amountButton(configItem, step2, true));
            getContainer().setItem(CFG_MINUS_3, amountButton(configItem, step3, true));
        }

        if (mode == Mode.ENCHANT) {
            // Ceiling division by 36, so 37 enchantments give 2 pages.
            int pageCount = (enchantList.size() + ENCHANTS_PER_PAGE - 1) / ENCHANTS_PER_PAGE;
            // Arrows appear only with several pages; at an edge the label is blank, and the click
            // is ignored by the bounds checks in handleConfigClick.
            if (pageCount > 1) {
                getContainer().setItem(CFG_BACK, icon(Items.ARROW,
                        enchantPage > 0 ? "◀ Previous page" : " ", ChatFormatting.YELLOW));
                getContainer().setItem(CFG_PAGE_NEXT, icon(Items.ARROW,
                        enchantPage < pageCount - 1 ? "▶ Next page" : " ", ChatFormatting.YELLOW));
            }
            for (int i = 0; i < ENCHANTS_PER_PAGE; i++) {
                int index = enchantPage * ENCHANTS_PER_PAGE + i;
                if (index >= enchantList.size()) break;
                Holder<Enchantment> ench = enchantList.get(index);
                // A level of 0 means not chosen, which gives a grey plain name and the "Click to
                // add" hint.
                int level = configEnchants.getLevel(ench);
                ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
                Component displayName = level > 0 ? Enchantment.getFullname(ench, level) : ench.value().description().copy().withStyle(ChatFormatting.GRAY);
                book.set(DataComponents.CUSTOM_NAME, displayName);
                book.set(DataComponents.LORE, new ItemLore(List.of(
                        Component.literal(level > 0 ? "Selected — click to change" : "Click to add")
                                .withStyle(ChatFormatting.DARK_GRAY))));
                getContainer().setItem(BOOK_START + i, book);
            }
        }

        if (mode == Mode.ENCHANT_LEVELS && selectedEnchant != null) {
            var ench = selectedEnchant.value();
            getContainer().setItem(CFG_BACK, icon(Items.BARRIER, "◀ Back to enchantments", ChatFormatting.RED));
            int min = ench.getMinLevel(), max = ench.getMaxLevel();
            int slot = BOOK_START;
            // One book per level from min to max, capped at 36 slots. For example, levels 1-5 fill
            // slots 9-13 and leave slot at 14.
            for (int lvl = min; lvl <= max && slot <= BOOK_END; lvl++, slot++) {
                ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
                book.set(DataComponents.CUSTOM_NAME, Enchantment.getFullname(selectedEnchant, lvl));
                book.set(DataComponents.LORE, new ItemLore(List.of(
                        Component.literal("Click to apply").withStyle(ChatFormatting.DARK_GRAY))));
                getContainer().setItem(slot, book);
            }
            // The remove button goes right after the last level book, only when the enchantment is
            // chosen; handleConfigClick expects it at exactly that offset.
            if (configEnchants.getLevel(selectedEnchant) > 0 && slot <= BOOK_END) {
                getContainer().setItem(slot, icon(Items.BARRIER, "✖ Remove " + ench.description().getString(), ChatFormatting.RED));
            }
        }

        // Matches the count confirmConfig will store.
        int count = mode == Mode.STACK ? configCount : 1;
        ItemStack confirm = icon(Items.EMERALD, "✔ Confirm", ChatFormatting.GREEN);
        confirm.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(editKitSlot >= 0 ? "Update the item in the kit"
                        : "Add " + count + " × " + configItem.getHoverName().getString() + " to the kit")
                        .withStyle(ChatFormatting.DARK_GRAY))));
        getContainer().setItem(CFG_CONFIRM, confirm);
        getContainer().setItem(CFG_CANCEL, icon(Items.REDSTONE, "✖ Cancel", ChatFormatting.RED));
        
        sendAllDataToRemote();
    }

    /**
     * The button's stack count shows the step, capped at the item's max, for example 63 on a
     * 64-stack item.
     */
    private static ItemStack amountButton(ItemStack base, int delta, boolean decrease) {
        ItemStack stack = base.copy();
        stack.setCount(Math.min(delta, base.getMaxStackSize()));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal((decrease ? "−" : "+") + delta)
                .withStyle(decrease ? ChatFormatting.RED : ChatFormatting.GREEN));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(decrease ? "Decrease the amount" : "Increase the amount")
                        .withStyle(ChatFormatting.DARK_GRAY))));
        return stack;
    }

    /* ------------------------------------------------------------------ */
    /* Click handling                                                      */
    /* ------------------------------------------------------------------ */

    private void handleConfigClick(int slot, Player player) {
        // Defensive: clicked only calls this outside NONE mode.
        if (mode == Mode.NONE) return;

        // Cancel and confirm are checked before the mode branches, so they work on every config
        // screen.
        if (slot == CFG_CANCEL) {
            cancelConfig();
            clickSound(player, 0.6f);
            return;
        }
        if (slot == CFG_CONFIRM) {
            confirmConfig(player);
            return;
        }

        if (mode == Mode.STACK) {
            int max = configItem.getMaxStackSize();
            if (max <= 1) return;
            int step2 = max > 16 ? 31 : 7;
            int step3 = max > 16 ? 63 : Math.min(16, max);
            int delta = 0;
            if (slot == CFG_PLUS_1) delta = 1;
            else if (slot == CFG_PLUS_2) delta = step2;
            else if (slot == CFG_PLUS_3) delta = step3;
            else if (slot == CFG_MINUS_1) delta = -1;
            else if (slot == CFG_MINUS_2) delta = -step2;
            else if (slot == CFG_MINUS_3) delta = -step3;
            if (delta != 0) {
                // Clamped to [1, max]: 40 + 31 becomes 64 for max 64, and 5 − 31 becomes 1.
                configCount = Math.max(1, Math.min(max, configCount + delta));
                refreshConfig();
                clickSound(player, 1.4f);
            }
            return;
        }

        if (mode == Mode.ENCHANT) {
            int pageCount = (enchantList.size() + ENCHANTS_PER_PAGE - 1) / ENCHANTS_PER_PAGE;
            // The back slot doubles as previous page in this mode.
            if (slot == CFG_BACK && enchantPage > 0) {
                enchantPage--;
                refreshConfig();
                return;
            }
            if (slot == CFG_PAGE_NEXT && enchantPage < pageCount - 1) {
                enchantPage++;
                refreshConfig();
                return;
            }
            if (slot >= BOOK_START && slot <= BOOK_END) {
                // Maps the slot to a list index, for example page 1, slot 10: 36 + 1 = 37.
                int index = enchantPage * ENCHANTS_PER_PAGE + (slot - BOOK_START);
                if (index < enchantList.size()) {
                    selectedEnchant = enchantList.get(index);
                    mode = Mode.ENCHANT_LEVELS;
                    refreshConfig();
                    clickSound(player, 1.2f);
                }
            }
            return;
        }

        if (mode == Mode.ENCHANT_LEVELS && selectedEnchant != null) {
            if (slot == CFG_BACK) {
                mode = Mode.ENCHANT;
                selectedEnchant = null;
                refreshConfig();
                return;
            }
            if (slot < BOOK_START || slot > BOOK_END) return;
            var ench = selectedEnchant.value();
            int min = ench.getMinLevel(), max = ench.getMaxLevel();
            int idx = slot - BOOK_START;
            // Slots map to levels from min upward, for example min 1 and slot 11 give idx 2 and
            // level 3.
            if (idx < max - min + 1) {
                configEnchants.set(selectedEnchant, min + idx);
                afterEnchantChange(player);
            } else if (idx == max - min + 1 && configEnchants.getLevel(selectedEnchant) > 0) {
                // Removes by holder identity.
                configEnchants.removeIf(h -> h == selectedEnchant);
                afterEnchantChange(player);
            }
        }
    }

    /**
     * Returns to page 0 because the recomputed list can be shorter than the current page.
     */
    private void afterEnchantChange(Player player) {
        enchantList = computeEnchants();
        enchantPage = 0;
        mode = Mode.ENCHANT;
        selectedEnchant = null;
        refreshConfig();
        clickSound(player, 1.6f);
    }

    private void confirmConfig(Player player) {
        // Only server players have sessions; other calls do nothing.
        if (!(player instanceof ServerPlayer sp)) return;
        KitSessions.Session session = KitSessions.get(sp);
        // Without a session there is nowhere to write, so it just returns to the catalog.
        if (session == null) {
            cancelConfig();
            return;
        }

        ItemStack result = configItem.copy();
        result.setCount(mode == Mode.STACK ? configCount : 1);
        if (configEnchants.keySet().isEmpty()) {
            result.remove(DataComponents.ENCHANTMENTS);
        } else {
            result.set(DataComponents.ENCHANTMENTS, configEnchants.toImmutable());
        }

        // Edit mode overwrites the original slot, with its index bounded by the kit size of 41.
        if (editKitSlot >= 0 && editKitSlot < Kit.SIZE) {
            session.container.setItem(editKitSlot, result);
            sp.sendSystemMessage(Component.literal("Updated the item in the kit.")
                    .withStyle(ChatFormatting.GREEN));
        } else {
            // A copy is passed because placeIntoKit may change its count and store it, while
            // result keeps the full count for the message.
            boolean added = placeIntoKit(session, result.copy());
            if (added) {
                sp.sendSystemMessage(Component.literal("Added " + result.getCount() + " × "
                        + result.getHoverName().getString() + " to the kit.").withStyle(ChatFormatting.GREEN));
            } else {
                sp.sendSystemMessage(Component.literal("The kit is full!").withStyle(ChatFormatting.RED));
            }
        }
        clickSound(player, 2.0f);
        cancelConfig();
    }

    /** Places the stack into the editor: merge, then equip slot, then first free slot. */
    private static boolean placeIntoKit(KitSessions.Session session, ItemStack stack) {
        // Stackable items first top up matching stacks in slot order. For example, 20 items with
        // an existing 50/64 stack: 14 merge there, and 6 continue to later stacks or a free slot.
        int max = stack.getMaxStackSize();
        if (max > 1) {
            int remaining = stack.getCount();
            for (int i = 0; i < Kit.SIZE && remaining > 0; i++) {
                ItemStack existing = session.container.getItem(i);
                if (ItemStack.isSameItemSameComponents(stack, existing) && existing.getCount() < max) {
                    int add = Math.min(max - existing.getCount(), remaining);
                    existing.grow(add);
                    remaining -= add;
                    // Written back so the container registers the change made by grow.
                    session.container.setItem(i, existing);
                }
            }
            if (remaining == 0) return true;
            stack.setCount(remaining);
        }
        // Try equipment slot.
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null) {
            // Maps the equip slot to the kit layout (36 feet to 39 head, 40 offhand); any other
            // slot falls through to the free-slot search.
            int target = switch (equippable.slot()) {
                case FEET -> Kit.ARMOR_START;
                case LEGS -> Kit.ARMOR_START + 1;
                case CHEST -> Kit.ARMOR_START + 2;
                case HEAD -> Kit.ARMOR_START + 3;
                case OFFHAND -> Kit.OFFHAND_INDEX;
                default -> -1;
            };
            // An occupied armor or offhand slot is never overwritten.
            if (target >= 0 && session.container.getItem(target).isEmpty()) {
                session.container.setItem(target, stack);
                return true;
            }
        }
        // The free-slot search covers all 41 slots, armor and offhand included.
        for (int i = 0; i < Kit.SIZE; i++) {
            if (session.container.getItem(i).isEmpty()) {
                session.container.setItem(i, stack);
                return true;
            }
        }
        // Returns false when no empty slot exists.
        return false;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput type, Player player) {
        // Only top-container slots are handled; outside clicks and the locked inventory rows are
        // ignored.
        if (slotId == -999 || slotId < 0 || slotId >= TOTAL_SLOTS) return;
        // Drop and hotbar-swap inputs are ignored so they cannot act on display stacks.
        if (type == ContainerInput.THROW || type == ContainerInput.SWAP) return;
        // Menu and container indices are equal here, because slot i was built on container index
        // i.
        int slot = slots.get(slotId).getContainerSlot();

        if (mode == Mode.NONE) {
            if (slot < PAGE_SIZE) {
                // Only plain clicks open configuration, with -1 meaning the result is added rather
                // than edited.
                if (type == ContainerInput.PICKUP) {
                    ItemStack display = getContainer().getItem(slot);
                    if (!display.isEmpty()) {
                        startConfig(display, -1);
                        clickSound(player, 1.0f);
                    }
                }
                return;
            }
            switch (slot) {
                case PREV_SLOT -> {
                    if (page > 0) {
                        page--;
                        clickSound(player, 1.0f);
                        refreshCatalog();
                    }
                }
                case NEXT_SLOT -> {
                    if (page < pageCount() - 1) {
                        page++;
                        clickSound(player, 1.0f);
                        refreshCatalog();
                    }
                }
                case BACK_SLOT -> backToKit(player);
                // Filler and info slots do nothing.
                default -> { }
            }
        } else {
            handleConfigClick(slot, player);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks move nothing.
        return ItemStack.EMPTY;
    }

    private void backToKit(Player player) {
        if (!(player instanceof ServerPlayer sp)) return;
        KitSessions.Session session = KitSessions.get(sp);
        if (session == null) return;
        // Set before openMenu, because opening the editor closes this menu and triggers removed().
        navigating = true;
        sp.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new KitEditorMenu(id, inv, session.container, session.kitName),
                Component.literal("Kit: " + session.kitName)));
    }

    private static void clickSound(Player player, float pitch) {
        if (player instanceof ServerPlayer sp) {
            // A null player argument excludes nobody, so the clicking player hears the sound as
            // well.
            sp.level().playSound(null, sp.blockPosition(), SoundEvents.NOTE_BLOCK_PLING.value(),
                    SoundSource.MASTER, 0.4f, pitch);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Kept open regardless of the player's distance or position.
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // A close not caused by backToKit, such as the player pressing Escape, reopens the session
        // while one exists.
        if (navigating) return;
        if (player instanceof ServerPlayer sp) {
            if (KitSessions.get(sp) != null) {
                KitSessions.requestReopen(sp);
            }
        }
    }
}
