/*
 * Works the kit editor and the item browser by clicking slot numbers, as a player would. The tests
 * move items around, pick items from the paged catalog, set stack sizes and enchantments, and
 * confirm them into the kit. Clicks only change menu state, and the kit is saved or thrown away
 * when the editor closes. Slot 45 opens the browser, 50 confirms the configured item and 49
 * returns to the kit. The two helpers at the end read the enchantment list and the filled kit
 * slots from the open menu.
 */
package com.lorrora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;

/** Jobs 3, 4 and 5: the kit editor, the item browser and configuring a kit item. */
class KitEditorTest extends ServerTestBase {
    ServerPlayer alice;

    @BeforeEach
    void openEditor() {
        alice = joinOp("alice");
        run(alice, "/kit create pvp");
    }

    /** Job 3. */
    @Test
    void editorMovesKitItemsDestroysTheHeldOneAndSavesOnEsc() throws Exception {
        // Opens an empty pvp editor for each test, then fills the first two slots: the sword in 0
        // and the bow in 1.
        addToKit(alice, "Diamond Sword");
        addToKit(alice, "Bow");

        // The sword is held from slot 0. Clicks on 41, the off-hand label, and on 60 leave it
        // held, and only slot 38 takes it.
        click(alice, 0);
        click(alice, 41);
        click(alice, 60);
        assertEquals("⬅ Off-hand slot", name(alice, 41));
        click(alice, 38);
        assertEquals("Diamond Sword", name(alice, 38));
        assertTrue(slot(alice, 0).isEmpty());
        // The bow is picked up from slot 1, and clicking 49 while holding it destroys it. Only the
        // sword is left, giving one saved slot.
        click(alice, 1);
        click(alice, 49);
        assertTrue(alice.containerMenu.getCarried().isEmpty());
        alice.closeContainer();

        // The save message is second to last, because another line follows it on close.
        assertEquals("Kit \"pvp\" saved (1 item slots).", alice.received.get(alice.received.size() - 2));
        assertTrue(Files.exists(kitsFile()));
        console("/kit list");
        assertEquals("Kits (1): pvp (by alice)", server.received.get(0));
    }

    @Test
    void closingAnEmptyEditorDiscardsTheKit() {
        addToKit(alice, "Diamond Sword");
        alice.closeContainer();
        run(alice, "/kit edit pvp");
        // Taking out the only item and destroying it empties the kit, so closing the editor
        // discards it and /kit list returns 0.
        click(alice, 0);
        click(alice, 49);
        alice.closeContainer();

        assertTrue(saw(alice, "Kit \"pvp\" was empty and has been discarded."));
        assertEquals(0, console("/kit list"));
    }

    /** Job 4. */
    @Test
    void itemBrowserPagesConfiguresAndAddsToTheKit() {
        click(alice, 45);
        assertEquals("Item Browser", alice.menuTitle().getString());
        assertEquals("Page 1/2", name(alice, 47));
        // Slot 53 pages forward and 45 pages back, and slot 47 shows where the browser is.
        click(alice, 53);
        assertEquals("Page 2/2", name(alice, 47));
        click(alice, 45);
        assertEquals("Page 1/2", name(alice, 47));

        pick(alice, "Ender Pearl");
        // The amount steps depend on the item: ender pearls get +1, +7 and +16.
        assertEquals(List.of("+1", "+7", "+16"), List.of(name(alice, 3), name(alice, 4), name(alice, 5)));
        // +16 takes the count from 1 past the pearl's stack limit, so it is held at 16. Slot 22
        // then lowers it to 9, shown in slot 13.
        click(alice, 5);
        click(alice, 22);
        assertEquals(9, slot(alice, 13).getCount());
        click(alice, 50);
        assertEquals("Added 9 × Ender Pearl to the kit.", last(alice));

        pick(alice, "Bow");
        // Slot 48 leaves the bow's settings and returns to page 1 of the catalog.
        click(alice, 48);
        assertEquals("Page 1/2", name(alice, 47));

        pick(alice, "Diamond Sword");
        assertEquals("Sharpness", name(alice, 9));
        click(alice, 9);
        click(alice, 13);
        assertEquals("Sharpness V", name(alice, 9));
        click(alice, 50);
        assertEquals("Added 1 × Diamond Sword to the kit.", last(alice));

        click(alice, 49);
        assertEquals("Kit: pvp", alice.menuTitle().getString());
        assertEquals(9, slot(alice, 0).getCount());
        assertEquals(5, slot(alice, 1).get(DataComponents.ENCHANTMENTS).levels().values().iterator().next());

        // The browser is closed rather than confirmed. One tick later the kit editor comes back
        // with its items kept.
        click(alice, 45);
        alice.closeContainer();
        assertSame(alice.inventoryMenu, alice.containerMenu);
        tick(1);
        assertEquals("Kit: pvp", alice.menuTitle().getString());
        assertEquals("Ender Pearl", name(alice, 0));
    }

    @Test
    void amountStepsAreClampedToOneAndTheMaxStackSize() {
        click(alice, 45);
        pick(alice, "Cobblestone");
        // For cobblestone the middle step is +31.
        assertEquals("+31", name(alice, 4));
        // Two +64 clicks stay at 64, and two downward clicks (23, then 21) stay at 1: the count
        // never leaves 1 to max stack.
        click(alice, 5);
        click(alice, 5);
        assertEquals(64, slot(alice, 13).getCount());
        click(alice, 23);
        click(alice, 21);
        assertEquals(1, slot(alice, 13).getCount());

        click(alice, 48);
        pick(alice, "Totem Of Undying");
        // The totem gets no amount buttons, so slot 3 is empty and one is added.
        assertTrue(slot(alice, 3).isEmpty());
        click(alice, 50);
        assertEquals("Added 1 × Totem Of Undying to the kit.", last(alice));
    }

    @Test
    void enchantmentListLeavesOutIncompatibleOnesAndALevelCanBeRemoved() {
        click(alice, 45);
        pick(alice, "Diamond Sword");
        assertEquals(List.of("Sharpness", "Smite", "Knockback", "Unbreaking", "Mending"), books());

        click(alice, 9);
        click(alice, 13);
        // Once Sharpness V is set, Smite leaves the list as incompatible.
        assertEquals(List.of("Sharpness V", "Knockback", "Unbreaking", "Mending"), books());

        click(alice, 9);
        assertEquals("✖ Remove Sharpness", name(alice, 14));
        // Removing the enchantment brings Smite back, and the item in slot 4 then carries no
        // enchantment component.
        click(alice, 14);
        assertEquals(List.of("Sharpness", "Smite", "Knockback", "Unbreaking", "Mending"), books());
        assertNull(slot(alice, 4).get(DataComponents.ENCHANTMENTS));
    }

    /** Job 5. */
    @Test
    void rightClickConfiguresThatKitItem() {
        addToKit(alice, "Diamond Sword");
        addToKit(alice, "Ender Pearl");

        // A right click on an empty kit slot stays in the kit editor.
        click(alice, 5, 1);
        assertEquals("Kit: pvp", alice.menuTitle().getString());
        // A right click on the pearl in slot 1 opens the browser already set to that item.
        click(alice, 1, 1);
        assertEquals("Item Browser", alice.menuTitle().getString());
        assertEquals("Ender Pearl", name(alice, 13));
        // +16 takes the single pearl to its 16 limit. Confirming updates slot 1 in place rather
        // than adding a new stack.
        click(alice, 5);
        click(alice, 50);
        assertEquals("Updated the item in the kit.", last(alice));
        alice.closeContainer();
        tick(1);

        assertEquals(16, slot(alice, 1).getCount());
        assertEquals("Diamond Sword", name(alice, 0));
        assertTrue(slot(alice, 2).isEmpty());
    }

    @Test
    void addedItemsMergeThenTakeTheirEquipmentSlotThenTheFirstFreeOneUntilTheKitIsFull() {
        click(alice, 45);
        pick(alice, "Cobblestone");
        // The first stack is 32 (+31 on 1). The second is 64, which merges as 64 in slot 0 and an
        // overflow of 32 in slot 1.
        click(alice, 4);
        click(alice, 50);
        pick(alice, "Cobblestone");
        click(alice, 5);
        click(alice, 50);
        assertEquals("Added 64 × Cobblestone to the kit.", last(alice));
        // The first helmet goes to its armor slot 39 and the shield to 40. The second helmet finds
        // 39 taken and goes to the first free slot, 2.
        for (String item : new String[] {"Iron Helmet", "Shield", "Iron Helmet"}) {
            pick(alice, item);
            click(alice, 50);
        }
        click(alice, 49);
        assertEquals(List.of("64 Cobblestone", "32 Cobblestone", "1 Iron Helmet", "1 Iron Helmet", "1 Shield"),
                filled());
        assertEquals("Iron Helmet", name(alice, 39));
        assertEquals("Shield", name(alice, 40));

        click(alice, 45);
        // Slots 0 to 40 hold 41 places, 5 are used and 36 are left. Exactly 36 bows fit, and the
        // 37th is refused.
        for (int i = 0; i < 36; i++) {
            pick(alice, "Bow");
            click(alice, 50);
        }
        assertEquals("Added 1 × Bow to the kit.", last(alice));
        pick(alice, "Bow");
        click(alice, 50);
        assertEquals("The kit is full!", last(alice));
    }

    /**
     * Collects the enchantment names shown in slots 9 to 44, skipping empty slots.
     */
    private List<String> books() {
        List<String> names = new ArrayList<>();
        IntStream.rangeClosed(9, 44).filter(i -> !slot(alice, i).isEmpty()).forEach(i -> names.add(name(alice, i)));
        return names;
    }

    /**
     * Lists each filled kit slot from 0 to 40 as its count and name.
     */
    private List<String> filled() {
        return IntStream.range(0, 41).filter(i -> !slot(alice, i).isEmpty())
                .mapToObj(i -> slot(alice, i).getCount() + " " + name(alice, i)).toList();
    }
}
