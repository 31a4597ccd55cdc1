/*
 * Checks the /kit commands from a player and from the console: create, edit, delete, list and kit
 * name completion. It also checks how kits are written to the kits file and read back on restart.
 * Each command is checked for permission, name rules, existence and ownership. Under the default
 * settings, an operator who is not the owner is still refused. Restarts show which changes reach
 * the file, that names keep their case, and that an unreadable file is left alone.
 */
package com.lorrora;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrora.kit.Kit;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** Jobs 2, 6, 7, 8, 9 and 19: the /kit commands, kit name completion, kits across a restart. */
class KitCommandsTest extends ServerTestBase {
    /** Job 2. */
    @Test
    void kitCreateOpensTheEmptyEditor() {
        ServerPlayer alice = joinOp("alice");

        // A new kit opens an editor in which every one of the Kit.SIZE slots is empty.
        assertEquals(1, run(alice, "/kit create pvp"));

        assertEquals("Create Kit: pvp", alice.menuTitle().getString());
        for (int i = 0; i < Kit.SIZE; i++) {
            assertTrue(slot(alice, i).isEmpty());
        }
    }

    @Test
    void kitCreateChecksPermissionNameAndDuplicates() {
        ServerPlayer alice = joinOp("alice");
        ServerPlayer bob = join("bob");
        makeKit(alice, "pvp", "Diamond Sword");

        run(bob, "/kit create bow");
        assertEquals("Only server operators can create kits.", last(bob));
        // A dot is not allowed, and 33 characters is one over the limit.
        for (String name : new String[] {"bad.name", "a".repeat(33)}) {
            assertEquals(0, run(alice, "/kit create " + name));
            assertEquals("Invalid kit name (max 32 characters: letters, digits, _ and -).", last(alice));
        }
        // The duplicate check ignores case, but the message repeats the name as it was typed.
        run(alice, "/kit create PVP");
        assertEquals("Kit \"PVP\" already exists. Use /kit edit PVP.", last(alice));
        console("/kit create bow");
        assertEquals("A player is required to run this command here", server.received.get(0));
        // None of the refused commands opened a menu for alice.
        assertSame(alice.inventoryMenu, alice.containerMenu);

        // The name is 30 characters of "a_-" plus "b9", exactly 32, so it sits at the limit and is
        // accepted.
        assertEquals(1, run(alice, "/kit create " + "a_-".repeat(10) + "b9"));
    }

    /** Job 6. */
    @Test
    void kitEditChecksAndOpensTheKitForItsOwner() {
        ServerPlayer alice = joinOp("alice");
        makeKit(alice, "pvp", "Diamond Sword");

        assertRefused("edit");

        // Lookup ignores case, while the title shows the name as it is stored.
        assertEquals(1, run(alice, "/kit edit PVP"));
        assertEquals("Edit Kit: pvp", alice.menuTitle().getString());
        assertEquals("Diamond Sword", name(alice, 0));
        addToKit(alice, "Bow");
        alice.closeContainer();
        // The sword and the bow just added make two filled slots.
        assertTrue(saw(alice, "Kit \"pvp\" saved (2 item slots)."));
        console("/kit list");
        assertEquals("Kits (1): pvp (by alice)", server.received.get(0));
    }

    /** Job 7. */
    @Test
    void kitDeleteChecksAndRewritesTheFile() {
        ServerPlayer alice = joinOp("alice");
        makeKit(alice, "pvp", "Diamond Sword");
        makeKit(alice, "bow", "Bow");

        assertRefused("delete");
        // The reply repeats the typed name, not the stored one.
        assertEquals(1, run(alice, "/kit delete PVP"));
        assertEquals("Deleted kit \"PVP\".", last(alice));

        // After the restart only bow is left, which shows the delete reached the kits file.
        restart();
        console("/kit list");
        assertEquals("Kits (1): bow (by alice)", server.received.get(0));
    }

    /** Job 8. */
    @Test
    void kitListNamesEveryKitWithItsOwner() {
        ServerPlayer alice = joinOp("alice");
        ServerPlayer bob = joinOp("bob");
        makeKit(alice, "pvp", "Diamond Sword");
        makeKit(bob, "Archer", "Bow");

        // The console's /kit list returns the number of kits and lists them in the order they were
        // made.
        assertEquals(2, console("/kit list"));
        assertEquals("Kits (2): pvp (by alice), Archer (by bob)", server.received.get(0));
    }

    /** Job 9. */
    @Test
    void kitNamesAreCompletedForEditDeleteAndChallenge() {
        ServerPlayer alice = joinOp("alice");
        join("bob");
        makeKit(alice, "pvp", "Diamond Sword");
        makeKit(alice, "Potions", "Bow");

        // Prefixes match regardless of case, and suggestions come back lowercased: Potions is
        // offered as potions.
        assertEquals(List.of("pvp", "potions"), server.suggest(alice.createCommandSourceStack(), "/kit edit p"));
        assertEquals(List.of("pvp"), server.suggest(alice.createCommandSourceStack(), "/kit delete PV"));
        assertEquals(List.of("pvp", "potions"), server.suggest(alice.createCommandSourceStack(), "/challenge bob "));
        // create takes a new name, so existing kits are not suggested.
        assertEquals(List.of(), server.suggest(alice.createCommandSourceStack(), "/kit create p"));
    }

    /** Job 19. */
    @Test
    void kitsAreSavedOnStopAndReadBackWithoutRegardToCase() throws Exception {
        ServerPlayer alice = joinOp("alice");
        run(alice, "/kit create PvP");
        // Opens the browser, picks the sword, chooses Sharpness (slot 9) and sets it to V (slot
        // 13), confirms (50) and goes back to the kit (49). Closing the editor then saves.
        click(alice, 45);
        pick(alice, "Diamond Sword");
        click(alice, 9);
        click(alice, 13);
        click(alice, 50);
        click(alice, 49);
        alice.closeContainer();
        // The kits file is deleted, so its existence after the restart shows that stopping the
        // server wrote it.
        Files.delete(kitsFile());

        restart();
        assertTrue(Files.exists(kitsFile()));
        alice = joinOp("alice");
        // A lowercase name finds the kit stored as PvP.
        run(alice, "/kit edit pvp");

        assertEquals("Edit Kit: PvP", alice.menuTitle().getString());
        ItemStack sword = slot(alice, 0);
        ItemEnchantments enchantments = sword.get(DataComponents.ENCHANTMENTS);
        assertEquals("Diamond Sword", sword.getHoverName().getString());
        assertEquals(List.of("Sharpness V"), enchantments.keySet().stream()
                .map(e -> Enchantment.getFullname(e, enchantments.getLevel(e)).getString()).toList());
    }

    @Test
    void anUnreadableKitFileIsNotOverwritten() throws Exception {
        // The file is written while the server is stopped, so the next start reads it and cannot
        // read it as kits.
        server.stop();
        Files.writeString(kitsFile(), "not a kit file");
        startServer();

        makeKit(joinOp("alice"), "pvp", "Bow");
        restart();

        // Neither the new kit nor the stop overwrote the unreadable file.
        assertArrayEquals("not a kit file".getBytes(), Files.readAllBytes(kitsFile()));
    }

    /** alice owns the kit pvp: a non-operator, a kit that does not exist and another operator are refused. */
    private void assertRefused(String verb) {
        // carol is an operator but not alice, so she gets past the operator check and meets the
        // owner check.
        ServerPlayer bob = join("bob");
        ServerPlayer carol = joinOp("carol");
        run(bob, "/kit " + verb + " pvp");
        assertEquals("Only server operators can " + verb + " kits.", last(bob));
        run(carol, "/kit " + verb + " nope");
        assertEquals("Kit \"nope\" does not exist. See /kit list.", last(carol));
        run(carol, "/kit " + verb + " pvp");
        assertEquals("Only alice can " + verb + " this kit.", last(carol));
    }
}
