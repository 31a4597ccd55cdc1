/*
 * Drives duels end to end through chat commands, menu clicks and server ticks, and checks what the
 * players see and what state they end up in. Each test starts from the shared setup, where alice,
 * an operator, builds the pvp kit and bob and carol join. A duel then goes from a challenge
 * through an accept or a denial and a countdown to a fight, and ends with a defeat, a disconnect
 * or a server stop. Several tests restart the server with a custom config. They must then join the
 * players again, because the earlier player objects belong to the stopped server.
 */
package com.lorrora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrora.duel.DuelManager;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Jobs 10 to 18: challenges, invites, the duel itself, its end, disconnects and the settings. */
class DuelTest extends ServerTestBase {
    /**
     * Replaced before every test. Only alice joins as an operator, and under the default settings
     * only an operator can build the pvp kit that every duel here uses.
     */
    ServerPlayer alice;
    ServerPlayer bob;
    ServerPlayer carol;

    @BeforeEach
    void joinAndMakeKit() {
        alice = joinOp("alice");
        bob = join("bob");
        carol = join("carol");
        makeKit(alice, "pvp", "Diamond Sword", "Cobblestone");
    }

    /** alice challenges bob with the pvp kit and bob accepts. */
    private void startDuel() {
        run(alice, "/challenge bob pvp");
        run(bob, "/accept");
    }

    /**
     * Reports whether the hit landed: false means the duel rules cancelled it. A null attacker
     * stands for damage with no player behind it.
     */
    private boolean hurt(ServerPlayer victim, ServerPlayer attacker, float amount) {
        return victim.hurt(new DamageSource(attacker), amount);
    }

    /** Job 10. */
    @Test
    void challengeInvitesWithAcceptAndDenyAndReplacesTheEarlierInvite() {
        // A successful command returns 1 and a refused one returns 0, which the later checks also
        // rely on.
        assertEquals(1, run(alice, "/challenge bob pvp"));

        assertEquals("Challenged bob to a duel with kit \"pvp\". Waiting for a response...", last(alice));
        // With the default 60-second timeout, bob gets exactly these three lines and nothing else.
        assertEquals(List.of("alice has challenged you to a duel with kit \"pvp\"!",
                "  [ACCEPT] </challenge accept>  [DENY] </challenge deny>",
                "This invite expires in 60 seconds."), bob.received);

        // The kit name matches regardless of case. Because alice may hold only one outgoing
        // invite, this one replaces her invite to bob, and bob's accept below finds nothing.
        run(alice, "/challenge carol PVP");
        assertEquals("Replaced your previous invite to carol (kit: pvp).", last(alice));
        run(bob, "/challenge accept");
        assertEquals("You have no pending duel invite.", last(bob));
    }

    @Test
    void challengeRefusesSelfSpectatorsUnknownKitsDuelistsAndTheConsole() {
        run(alice, "/challenge alice pvp");
        assertEquals("You cannot challenge yourself!", last(alice));
        bob.setGameMode(GameType.SPECTATOR);
        run(alice, "/challenge bob pvp");
        assertEquals("Spectators cannot duel!", last(alice));
        bob.setGameMode(GameType.SURVIVAL);
        run(alice, "/challenge bob nope");
        assertEquals("Kit \"nope\" does not exist. See /kit list.", last(alice));
        run(alice, "/challenge dave pvp");
        assertEquals("No player was found", last(alice));
        // The console has no player to challenge from, so the refusal goes to the server's own
        // message list.
        console("/challenge bob pvp");
        assertEquals("A player is required to run this command here", server.received.get(0));

        startDuel();
        // carol is refused because bob is already in the duel, even though carol herself is free.
        assertEquals(0, run(carol, "/challenge bob pvp"));
        assertEquals("One of you is already in a duel!", last(carol));
    }

    /** Job 11. */
    @Test
    void acceptSavesStateGivesTheKitAndCountsDownWithoutDamage() {
        // These values differ from the duel's starting state, so the asserts below show that
        // accepting overwrote them.
        bob.getInventory().add(new ItemStack(item("arrow"), 5));
        bob.setHealth(10);
        bob.getFoodData().setFoodLevel(5);
        bob.setGameMode(GameType.CREATIVE);

        startDuel();

        assertEquals(GameType.SURVIVAL, bob.gameMode());
        assertEquals(20, bob.getHealth());
        assertEquals(20, bob.getFoodData().getFoodLevel());
        assertEquals("Diamond Sword", bob.getInventory().getItem(0).getHoverName().getString());
        assertEquals("Cobblestone", bob.getInventory().getItem(1).getHoverName().getString());
        // During the countdown even the opponent's hit is cancelled.
        assertFalse(hurt(bob, alice, 5));
        // The default 3-second countdown lasts 60 ticks. After 59 ticks bob has seen 3, 2 and 1,
        // and the 60th tick brings DUEL! and opens the fight.
        tick(59);
        assertEquals(List.of("[title] 3", "[title] 2", "[title] 1"), titles(bob));
        tick(1);
        assertEquals(List.of("[title] 3", "[title] 2", "[title] 1", "[title] DUEL!"), titles(alice));
        assertTrue(server.received.contains("⚔ Duel started: alice vs bob (kit: pvp)!"));
        assertTrue(hurt(bob, alice, 5));
    }

    @Test
    void acceptChecksAgainAndAFailedAcceptUsesUpTheInvite() {
        // The kit is deleted between the challenge and the accept, so the accept checks the kit
        // again. It returns 0, tells both players and still uses up the invite, as the second
        // accept shows.
        makeKit(alice, "tmp", "Bow");
        run(alice, "/challenge bob tmp");
        run(alice, "/kit delete tmp");
        assertEquals(0, run(bob, "/accept"));
        assertEquals("Kit \"tmp\" was deleted.", last(bob));
        assertEquals("Kit \"tmp\" was deleted, duel cancelled.", last(alice));
        run(bob, "/accept");
        assertEquals("You have no pending duel invite.", last(bob));

        run(alice, "/challenge bob pvp");
        // A challenger who has become a spectator also fails the checks repeated on accept.
        alice.setGameMode(GameType.SPECTATOR);
        run(bob, "/accept");
        assertEquals("Spectators cannot duel!", last(bob));
        alice.setGameMode(GameType.SURVIVAL);

        run(alice, "/challenge bob pvp");
        // alice accepts carol's invite first, so she is dueling when bob accepts hers. That failed
        // accept also uses up bob's invite.
        run(carol, "/challenge alice pvp");
        run(alice, "/accept");
        run(bob, "/accept");
        assertEquals("One of you is already in a duel!", last(bob));
        run(bob, "/accept");
        assertEquals("You have no pending duel invite.", last(bob));

        ServerPlayer dave = join("dave");
        run(dave, "/challenge bob pvp");
        // When the challenger leaves, the invite goes with them.
        server.quit(dave);
        run(bob, "/accept");
        assertEquals("You have no pending duel invite.", last(bob));
    }

    /** Job 12. */
    @Test
    void denyDropsTheInviteAndTellsBoth() {
        run(alice, "/challenge bob pvp");

        assertEquals(1, run(bob, "/deny"));

        assertEquals("Denied alice's duel invite.", last(bob));
        assertEquals("bob denied your duel invite.", last(alice));
        assertEquals(0, run(bob, "/challenge deny"));
        assertEquals("You have no pending duel invite.", last(bob));
    }

    /** Job 13. */
    @Test
    void invitesLapseAfterTheTimeout() throws Exception {
        // The restart builds new player objects, so all four players join again. The pvp kit
        // survives because kits are saved on stop.
        restartWithConfig("{\"inviteTimeoutSeconds\": 5}");
        alice = joinOp("alice");
        bob = join("bob");
        carol = join("carol");
        ServerPlayer dave = join("dave");
        run(alice, "/challenge bob pvp");
        run(carol, "/challenge dave pvp");
        // One second of ticks is not enough: the timeout is measured in real time, so the test
        // sleeps just past 5 seconds.
        tick(20);
        assertFalse(saw(bob, "expired"));

        Thread.sleep(5_100);
        // An accept after the timeout is refused at once, before any tick sweeps the expired
        // invite away.
        run(dave, "/accept");
        assertEquals("The duel invite has expired.", last(dave));
        // The tick after the wait tells both sides of the alice–bob invite. dave's failed accept
        // already closed carol's invite, so carol hears nothing.
        tick(20);

        assertEquals("The duel invite from alice has expired.", last(bob));
        assertEquals("Your duel invite to bob has expired.", last(alice));
        assertFalse(saw(carol, "expired"));
    }

    /** Job 14. */
    @Test
    void duelistsAreHurtOnlyByTheirOpponentAndHurtNoOutsider() {
        startDuel();
        // 60 ticks finish the 3-second countdown, so damage counts from here on.
        tick(60);

        // Hits between a duelist and an outsider are cancelled in both directions. bob loses 2 to
        // alice and 2 to the null source, going from 20 to 16. carol takes 2 from dave, who is
        // outside any duel, going from 20 to 18.
        assertFalse(hurt(bob, carol, 2));
        assertFalse(hurt(carol, bob, 2));
        assertTrue(hurt(bob, alice, 2));
        assertTrue(hurt(bob, null, 2));
        assertTrue(hurt(carol, join("dave"), 2));
        assertEquals(16, bob.getHealth());
        assertEquals(18, carol.getHealth());
    }

    /** Job 15. */
    @Test
    void aFatalBlowEndsTheDuelAndRestoresBothPlayers() {
        // Every saved field is set away from its default, so the restore can be checked field by
        // field.
        bob.getInventory().setItem(3, new ItemStack(item("golden_apple"), 2));
        bob.getInventory().setSelectedSlot(3);
        bob.setHealth(12);
        bob.getFoodData().setFoodLevel(7);
        bob.experienceLevel = 5;
        bob.addEffect(new MobEffectInstance("speed", 600, 1));
        bob.setGameMode(GameType.CREATIVE);
        bob.setRemainingFireTicks(100);
        startDuel();
        tick(60);

        // bob starts the fight at 20. The first blow leaves him at 5 and the second is fatal,
        // which ends the duel instead of killing him.
        hurt(bob, alice, 15);
        hurt(bob, alice, 15);

        assertFalse(DuelManager.isDueling(bob.getUUID()));
        assertEquals(12, bob.getHealth());
        assertEquals(7, bob.getFoodData().getFoodLevel());
        assertEquals(5, bob.experienceLevel);
        assertEquals(List.of(new MobEffectInstance("speed", 600, 1)), List.copyOf(bob.getActiveEffects()));
        assertEquals(GameType.CREATIVE, bob.gameMode());
        // Burning at the start is not brought back: only the absence of fire ticks is required.
        assertTrue(bob.getRemainingFireTicks() <= 0);
        assertEquals(3, bob.getInventory().getSelectedSlot());
        assertEquals(2, bob.getInventory().getItem(3).getCount());
        assertTrue(bob.getInventory().getItem(0).isEmpty());
        assertTrue(alice.getInventory().getItem(0).isEmpty());
        assertTrue(server.received.contains("⚔ alice defeated bob in a duel!"));
        // Index 4 comes after the four countdown titles 3, 2, 1 and DUEL!.
        assertEquals("[title] VICTORY!", titles(alice).get(4));
        assertEquals("[title] DEFEAT", titles(bob).get(4));
        // With winner effects on, the win leaves three entities in the overworld. Job 18 shows
        // there are none with the effects off, so players are not counted here.
        assertEquals(3, server.overworld().entities.size());
    }

    /** Job 16. */
    @Test
    void kitBlocksPlacedInTheDuelAreTheOnlyOnesDuelistsBreakAndAreRemovedAtTheEnd() {
        ServerLevel level = alice.level();
        BlockState cobblestone = ((BlockItem) item("cobblestone")).getBlock().defaultBlockState();
        BlockState stone = ((BlockItem) item("stone")).getBlock().defaultBlockState();
        BlockPos standing = new BlockPos(2, 64, 0);
        BlockPos broken = new BlockPos(1, 64, 0);
        BlockPos left = new BlockPos(0, 64, 1);
        BlockPos notKit = new BlockPos(0, 64, -1);
        level.setBlockAndUpdate(standing, cobblestone);
        startDuel();
        tick(60);

        // Setting the cobblestone that was already there again, with an equal state, does not make
        // it a duel block. It can't be broken and it survives the end of the duel.
        level.setBlockAndUpdate(standing, new BlockState(cobblestone.getBlock()));
        level.setBlockAndUpdate(broken, cobblestone);
        level.setBlockAndUpdate(notKit, stone);
        // left is placed 5 ticks after broken, which shows a block placed later in the fight is
        // tracked too.
        tick(5);
        level.setBlockAndUpdate(left, cobblestone);

        assertFalse(alice.destroyBlock(standing));
        assertFalse(alice.destroyBlock(notKit));
        assertTrue(alice.destroyBlock(broken));
        // One 30-point hit kills bob outright, so the duel ends here and its cleanup runs.
        hurt(bob, alice, 30);

        assertTrue(level.getBlockState(left).is(Block.AIR));
        assertTrue(level.getBlockState(standing).is(cobblestone.getBlock()));
        assertTrue(level.getBlockState(notKit).is(stone.getBlock()));
    }

    /** Job 17. */
    @Test
    void aDuelistWhoLeavesLosesAndIsRestoredTwoTicksAfterRejoining() {
        bob.getInventory().setItem(0, new ItemStack(item("golden_apple"), 2));
        startDuel();
        tick(60);

        // Leaving mid-duel counts as a loss. The winner's kit is cleared at once, while the
        // loser's restore waits until he rejoins.
        server.quit(bob);

        assertTrue(server.received.contains("⚔ alice defeated bob in a duel (opponent disconnected)!"));
        assertEquals("[title] VICTORY!", titles(alice).get(4));
        assertTrue(alice.getInventory().getItem(0).isEmpty());
        // Rejoining hands back the same player object, so bob stays valid.
        assertEquals(bob, join("bob"));
        run(carol, "/challenge bob pvp");
        // Until the restore is delivered, bob cannot be challenged.
        assertEquals("That player has an unfinished duel (they must rejoin first).", last(carol));
        // The restore comes on the second tick after the rejoin, not the first.
        tick(1);
        assertEquals("Diamond Sword", bob.getInventory().getItem(0).getHoverName().getString());
        tick(1);
        assertEquals("Golden Apple", bob.getInventory().getItem(0).getHoverName().getString());
        assertEquals("Your unfinished duel has ended (you disconnected). Your state has been restored.", last(bob));
        assertEquals(1, run(carol, "/challenge bob pvp"));
    }

    @Test
    void aRestoreStaysQueuedWhenThePlayerLeavesAgainBeforeItIsDelivered() {
        bob.getInventory().setItem(0, new ItemStack(item("golden_apple"), 2));
        startDuel();
        tick(60);
        server.quit(bob);
        // bob leaves again one tick after rejoining, before the restore is delivered. The five
        // offline ticks don't use it up, so it stays queued for his next join.
        join("bob");
        tick(1);
        server.quit(bob);
        tick(5);
        assertEquals("Diamond Sword", bob.getInventory().getItem(0).getHoverName().getString());

        join("bob");
        tick(2);

        assertEquals("Golden Apple", bob.getInventory().getItem(0).getHoverName().getString());
    }

    @Test
    void stoppingTheServerMidDuelGivesBothDuelistsTheirStateBack() {
        bob.getInventory().setItem(0, new ItemStack(item("golden_apple"), 2));
        startDuel();

        // The restart happens during the countdown, with no ticks run. Stopping the server still
        // gives both players their saved state back.
        restart();

        assertEquals("Golden Apple", bob.getInventory().getItem(0).getHoverName().getString());
        assertTrue(alice.getInventory().getItem(0).isEmpty());
    }

    /** Job 18. */
    @Test
    void settingsChangeWhoManagesKitsTheCountdownIsolationBroadcastsAndEffects() throws Exception {
        // All toggles are off and the countdown is zero. The players join without operator rights
        // because kitsOpsOnly is false.
        restartWithConfig("{\"broadcastResults\": false, \"winnerEffects\": false, \"damageIsolation\": false,"
                + " \"kitsOpsOnly\": false, \"countdownSeconds\": 0}");
        alice = join("alice");
        bob = join("bob");
        carol = join("carol");
        // A non-operator can now create a kit. The editor is closed at once, so it doesn't stay
        // open during the duel.
        assertEquals(1, run(bob, "/kit create bow"));
        bob.closeContainer();

        startDuel();

        // With no countdown, DUEL! is the only title and the fight starts as soon as the challenge
        // is accepted.
        assertEquals(List.of("[title] DUEL!"), titles(bob));
        // With damage isolation off, hits between a duelist and an outsider land.
        assertTrue(hurt(bob, carol, 1));
        assertTrue(hurt(carol, bob, 1));
        hurt(bob, alice, 30);
        // With no countdown titles before it, VICTORY! sits at index 1.
        assertEquals("[title] VICTORY!", titles(alice).get(1));
        // With broadcasts off the server gets no lines, and with winner effects off no entities
        // are spawned.
        assertEquals(List.of(), server.received);
        assertEquals(0, server.overworld().entities.size());
    }
}
