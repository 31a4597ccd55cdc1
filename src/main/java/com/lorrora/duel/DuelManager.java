package com.lorrora.duel;

import com.lorrora.DuelConfig;
import com.lorrora.LorroRa;
import com.lorrora.kit.Kit;
import com.lorrora.kit.KitManager;
import com.lorrora.kit.KitSessions;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Central coordinator for the duel lifecycle: invites, kit
 * application, countdowns, fatal-blow detection, damage isolation,
 * post-duel cleanup, winner celebrations and disconnect / rejoin
 * recovery.
 */
public final class DuelManager {

    // --- Runtime state ------------------------------------------------------

    private static final Map<UUID, Challenge> INVITES = new HashMap<>();
    /**
     * Scanned linearly by findSession. sendChallenge and accept refuse players already dueling, so
     * each player should appear in at most one session.
     */
    private static final List<DuelSession> SESSIONS = new ArrayList<>();

    /** Loser snapshots waiting to be applied when the loser rejoins the server. */
    private static final Map<UUID, PlayerSnapshot> PENDING_RESTORE = new HashMap<>();
    /** tickCounter value at which a disconnected player should receive their pending restore. */
    private static final Map<UUID, Integer> RESTORE_DUE = new HashMap<>();

    /**
     * Set on SERVER_STARTING and nulled on stopping. accept, deny and tick dereference it
     * directly, so they assume a running server.
     */
    private static MinecraftServer server;
    /**
     * Advanced once per end-of-tick. It drives the 5-tick placement scans, the once-per-second
     * invite sweep and the restore due times.
     */
    private static int tickCounter = 0;

    private DuelManager() {
    }

    // --- Wiring -------------------------------------------------------------

    /** Registers all Fabric lifecycle and event hooks. */
    public static void init() {
        ServerLifecycleEvents.SERVER_STARTING.register(s -> {
            server = s;
            DuelConfig.load();
            KitManager.load(s);
        });
        // Everything here is held only in memory, so queued restores and open invites do not
        // survive a restart. Duelists still in a duel get their pre-duel state back before the
        // sessions are dropped, so they are saved with it.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            KitManager.save();
            INVITES.clear();
            for (DuelSession session : SESSIONS) {
                session.restore(session.playerA());
                session.restore(session.playerB());
            }
            SESSIONS.clear();
            PENDING_RESTORE.clear();
            server = null;
        });
        ServerTickEvents.END_SERVER_TICK.register(DuelManager::tick);

        // For these Fabric events, returning false cancels the death, the damage or the block
        // break.
        ServerLivingEntityEvents.ALLOW_DEATH.register(DuelManager::onAllowDeath);
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(DuelManager::onAllowDamage);
        PlayerBlockBreakEvents.BEFORE.register(DuelManager::onBlockBreak);

        ServerPlayConnectionEvents.DISCONNECT.register((handler, s) -> onDisconnect(handler.player));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, s) -> onJoin(handler.player));
    }

    // --- Invitation flow ----------------------------------------------------

    /** Sends a duel invite from {@code challenger} to {@code target} using the given kit. */
    public static int sendChallenge(ServerPlayer challenger, ServerPlayer target, String kitName) {
        if (challenger.getUUID().equals(target.getUUID())) {
            challenger.sendSystemMessage(err("You cannot challenge yourself!"));
            return 0;
        }
        if (challenger.gameMode() == GameType.SPECTATOR || target.gameMode() == GameType.SPECTATOR) {
            challenger.sendSystemMessage(err("Spectators cannot duel!"));
            return 0;
        }
        Kit kit = KitManager.get(kitName);
        if (kit == null) {
            challenger.sendSystemMessage(err("Kit \"" + kitName + "\" does not exist. See /kit list."));
            return 0;
        }
        if (isDueling(challenger.getUUID()) || isDueling(target.getUUID())) {
            challenger.sendSystemMessage(err("One of you is already in a duel!"));
            return 0;
        }
        // A player whose post-duel restore is still queued cannot be challenged until they rejoin
        // and receive it.
        if (PENDING_RESTORE.containsKey(target.getUUID())) {
            challenger.sendSystemMessage(err("That player has an unfinished duel (they must rejoin first)."));
            return 0;
        }

        // One outstanding invite per challenger: a new invite replaces any old ones this
        // player sent, so retrying (or switching targets) just overwrites the invite.
        boolean replaced = INVITES.values().removeIf(c -> c.challengerId().equals(challenger.getUUID()));

        // Keyed by target, so a second challenger overwrites an earlier invite to the same player.
        // The stored kit name comes from the resolved Kit, not from the raw argument.
        INVITES.put(target.getUUID(), new Challenge(
                challenger.getUUID(), challenger.getScoreboardName(), kit.name(), System.currentTimeMillis()));

        String name = target.getScoreboardName();
        if (replaced) {
            challenger.sendSystemMessage(ok("Replaced your previous invite to " + name + " (kit: " + kit.name() + ")."));
        } else {
            challenger.sendSystemMessage(ok("Challenged " + name + " to a duel with kit \"" + kit.name() + "\". Waiting for a response..."));
        }

        target.sendSystemMessage(Component.literal(challenger.getScoreboardName()
                        + " has challenged you to a duel with kit \"" + kit.name() + "\"!")
                .withStyle(ChatFormatting.YELLOW));
        target.sendSystemMessage(Component.literal("  [ACCEPT]").withStyle(style -> style.withColor(ChatFormatting.GREEN)
                        .withBold(true).withClickEvent(new ClickEvent.RunCommand("/challenge accept")))
                .append(Component.literal("  [DENY]").withStyle(style -> style.withColor(ChatFormatting.RED)
                        .withBold(true).withClickEvent(new ClickEvent.RunCommand("/challenge deny")))));
        target.sendSystemMessage(Component.literal("This invite expires in "
                + DuelConfig.get().inviteTimeoutSeconds + " seconds.").withStyle(ChatFormatting.GRAY));
        return 1;
    }

    /** Accepts the pending invite, if any, and starts the duel. */
    public static int accept(ServerPlayer player) {
        // The invite is removed before any other check. Any failed accept below (expired, offline,
        // busy, spectator, deleted kit) therefore consumes it, and the challenger must resend.
        Challenge invite = INVITES.get(player.getUUID());
        if (invite == null) {
            player.sendSystemMessage(err("You have no pending duel invite."));
            return 0;
        }
        INVITES.remove(player.getUUID());
        // Checked here as well because the tick sweep only runs once per second, so an invite can
        // outlive its timeout by up to a second.
        if (invite.isExpired(System.currentTimeMillis())) {
            player.sendSystemMessage(err("The duel invite has expired."));
            return 0;
        }

        ServerPlayer challenger = server.getPlayerList().getPlayer(invite.challengerId());
        if (challenger == null) {
            player.sendSystemMessage(err("The challenger is offline."));
            return 0;
        }
        // These checks repeat those in sendChallenge, because either player's state may have
        // changed since the invite was sent.
        if (isDueling(challenger.getUUID()) || isDueling(player.getUUID())) {
            player.sendSystemMessage(err("One of you is already in a duel!"));
            return 0;
        }
        if (challenger.gameMode() == GameType.SPECTATOR || player.gameMode() == GameType.SPECTATOR) {
            player.sendSystemMessage(err("Spectators cannot duel!"));
            return 0;
        }
        Kit kit = KitManager.get(invite.kitName());
        if (kit == null) {
            player.sendSystemMessage(err("Kit \"" + invite.kitName() + "\" was deleted."));
            challenger.sendSystemMessage(err("Kit \"" + invite.kitName() + "\" was deleted, duel cancelled."));
            return 0;
        }

        // The challenger becomes playerA and the accepting player becomes playerB.
        startDuel(challenger, player, kit);
        return 1;
    }

    /** Denies the pending invite, if any. */
    public static int deny(ServerPlayer player) {
        Challenge invite = INVITES.remove(player.getUUID());
        if (invite == null) {
            player.sendSystemMessage(err("You have no pending duel invite."));
            return 0;
        }
        player.sendSystemMessage(ok("Denied " + invite.challengerName() + "'s duel invite."));
        ServerPlayer challenger = server.getPlayerList().getPlayer(invite.challengerId());
        if (challenger != null) {
            challenger.sendSystemMessage(err(player.getScoreboardName() + " denied your duel invite."));
        }
        return 1;
    }

    // --- Starting / ending a duel -------------------------------------------

    private static void startDuel(ServerPlayer a, ServerPlayer b, Kit kit) {
        // Registered before the kit is applied, so findSession and isDueling see both players from
        // this point on.
        DuelSession session = new DuelSession(a, b, kit.name());
        SESSIONS.add(session);

        applyKit(a, kit);
        applyKit(b, kit);

        // Collect all block types from the kit so placed blocks can be tracked.
        Set<Block> kitBlocks = new HashSet<>();
        // Only kit items that are BlockItems contribute block types. Blocks of any other type
        // placed during the duel are not tracked for cleanup.
        for (ItemStack stack : kit.slots()) {
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                kitBlocks.add(blockItem.getBlock());
            }
        }
        session.beginTracking(kitBlocks);

        int countdown = DuelConfig.get().countdownSeconds;
        // Zero or a negative value skips the countdown and starts the duel at once.
        if (countdown > 0) {
            session.beginCountdown(countdown);
        } else {
            finishStart(session);
        }
    }

    /** Broadcasts the duel-started message and titles (called after countdown or immediately). */
    private static void finishStart(DuelSession session) {
        ServerPlayer a = session.playerA();
        ServerPlayer b = session.playerB();
        if (DuelConfig.get().broadcastResults) {
            broadcast(Component.literal("⚔ Duel started: " + name(a) + " vs " + name(b)
                    + " (kit: " + session.kitName() + ")!").withStyle(ChatFormatting.GOLD));
        }
        showTitle(a, "DUEL!", "You are dueling " + name(b), ChatFormatting.GOLD);
        showTitle(b, "DUEL!", "You are dueling " + name(a), ChatFormatting.GOLD);
        playAt(a, SoundEvents.NOTE_BLOCK_PLING.value(), 2.0f);
        playAt(b, SoundEvents.NOTE_BLOCK_PLING.value(), 2.0f);
    }

    /** Restores hunger/saturation/health, strips all status effects and applies the kit. */
    private static void applyKit(ServerPlayer player, Kit kit) {
        // Clearing first means nothing from before the duel stays in the inventory. kit.copies()
        // must hold at least 41 entries, or the loop below throws.
        player.getInventory().clearContent();
        ItemStack[] slots = kit.copies();
        // 36 main/hotbar + 4 armor + 1 offhand = slots 0..40 of the player's inventory.
        for (int i = 0; i < Kit.SIZE; i++) {
            player.getInventory().setItem(i, slots[i]);
        }
        player.setHealth(player.getMaxHealth());
        // 20 is a full hunger bar.
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(5.0f);
        player.removeAllEffects();
        // Clears any burning the player carried into the duel.
        player.setRemainingFireTicks(-1);
        player.setGameMode(GameType.SURVIVAL);
        // Resyncs the whole inventory to the client after the server-side slot changes.
        player.inventoryMenu.sendAllDataToRemote();
    }

    /**
     * Why a duel ended. A {@link #DISCONNECT} is NOT a real loss apart from the queued
     * restore: the disconnected player's state is restored by
     * delivering a {@link PlayerSnapshot} to them on rejoin, while the player who stayed
     * online is restored immediately and celebrated as the winner.
     */
    public enum EndReason { FATAL_BLOW, DISCONNECT }

    private static void endDuel(DuelSession session, ServerPlayer loser, EndReason reason) {
        // Removed first, so the ended players are no longer treated as duelists by damage, death
        // or block-break events fired while restoring and cleaning up.
        SESSIONS.remove(session);
        ServerPlayer winner = session.opponentOf(loser);
        // The opponent may be absent, in which case "?" is used in the broadcast.
        String winnerName = winner != null ? name(winner) : "?";
        String loserName = name(loser);

        if (reason == EndReason.DISCONNECT) {
            // The leaver's state is delivered on rejoin (see onJoin/RESTORE_DUE tick).
            PENDING_RESTORE.put(loser.getUUID(), session.snapshotOf(loser));
            LorroRa.LOGGER.info("Queued post-duel restore for {} (disconnected mid-duel)", loserName);
            if (winner != null) {
                session.restore(winner);
            }
        } else {
            session.restore(loser);
            if (winner != null) {
                session.restore(winner);
            }
        }

        // Remove any blocks the duelists placed during the match.
        // Scan first to catch the last tick's placements before removing them all.
        session.scanForPlacedBlocks();
        cleanupPlacedBlocks(session);

        String reasonText = reason == EndReason.DISCONNECT ? " (opponent disconnected)" : "";
        if (DuelConfig.get().broadcastResults) {
            broadcast(Component.literal("⚔ " + winnerName + " defeated " + loserName
                    + " in a duel" + reasonText + "!").withStyle(ChatFormatting.GOLD));
        }
        if (winner != null) {
            showTitle(winner, "VICTORY!", "", ChatFormatting.GREEN);
            winner.sendSystemMessage(ok("You won! Your items and health were restored to your pre-duel state."));
            celebrate(winner);
        }
        // A disconnected loser is offline, so they get no title or message here. Their notice
        // comes with the delayed restore.
        if (reason != EndReason.DISCONNECT) {
            // The loser didn't die: their pre-duel state is restored.
            showTitle(loser, "DEFEAT", "", ChatFormatting.RED);
            loser.sendSystemMessage(ok("You lost the duel, but didn't die! Your state has been restored."));
        }
    }

    /**
     * Spawns a burst of celebratory fireworks around the winner plus a
     * level-up sound. No-op when {@link DuelConfig#winnerEffects} is off.
     */
    private static void celebrate(ServerPlayer winner) {
        if (!DuelConfig.get().winnerEffects) {
            return;
        }
        ServerLevel level = winner.level();
        // Three rockets slightly offset so the burst isn't a single stacked point.
        double[][] offsets = {{0, 0}, {0.8, 0.3}, {-0.8, -0.3}};
        for (double[] o : offsets) {
            ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET);
            rocket.set(DataComponents.FIREWORKS, new Fireworks(0, List.of(
                    new FireworkExplosion(FireworkExplosion.Shape.LARGE_BALL,
                            IntList.of(0xFFD700, 0x55FFFF, 0xFF55FF), IntList.of(), false, true),
                    new FireworkExplosion(FireworkExplosion.Shape.STAR,
                            IntList.of(0x55FF55, 0xFFFF55), IntList.of(), true, false))));
            FireworkRocketEntity rocketEntity = new FireworkRocketEntity(
                    level, winner.getX() + o[0], winner.getY() + 1.0, winner.getZ() + o[1], rocket);
            level.addFreshEntity(rocketEntity);
        }
        level.playSound(null, winner.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Removes the blocks that duelists placed during the duel, if they are still there. */
    private static void cleanupPlacedBlocks(DuelSession session) {
        int removed = 0;
        for (DuelSession.PlacedBlock placed : session.placedBlocks()) {
            // A block is only removed if the same block type is still at that position. A spot
            // that was since changed to another block is left alone.
            if (placed.level().getBlockState(placed.pos()).is(placed.block())) {
                placed.level().removeBlock(placed.pos(), false);
                removed++;
            }
        }
        LorroRa.LOGGER.info(
                "[lorrora] Duel cleanup: removed {}/{} placed blocks", removed, session.placedBlocks().size());
    }

    // --- Fabric event reactions ---------------------------------------------

    /** Turns the would-be death of a duelist into a defeat by cancelling the death. */
    private static boolean onAllowDeath(LivingEntity entity, DamageSource source, float amount) {
        // Non-player deaths and players outside a duel die normally.
        if (!(entity instanceof ServerPlayer player)) {
            return true;
        }
        DuelSession session = findSession(player.getUUID());
        if (session == null) {
            return true;
        }
        // Any damage that would kill a player in a duel is a
        // win for their opponent; the victim is restored by endDuel.
        endDuel(session, player, EndReason.FATAL_BLOW);
        // Cancelling the death means the duelist never actually dies; endDuel has already ended
        // the match and restored both players.
        return false;
    }

    /** Restricts damage so duelists can only hurt each other while dueling. */
    private static boolean onAllowDamage(LivingEntity entity, DamageSource source, float amount) {
        if (!(entity instanceof ServerPlayer victim)) {
            return true;
        }
        DuelSession victimSession = findSession(victim.getUUID());
        // Duelists take no damage during the countdown.
        if (victimSession != null && victimSession.isCountingDown()) {
            return false;
        }
        if (!DuelConfig.get().damageIsolation) {
            return true;
        }
        Entity attacker = source.getEntity();
        // Outside a duel, a victim is shielded only from duelists. Mobs and other non-dueling
        // players hurt them as usual.
        if (victimSession == null) {
            // Non-dueling victim: block damage coming from a dueling attacker.
            if (attacker instanceof ServerPlayer attackerPlayer
                    && findSession(attackerPlayer.getUUID()) != null) {
                return false;
            }
            return true;
        }
        // Damaging a duelist is only allowed from their opponent.
        if (attacker == null) {
            return true; // Damage without an attacking entity behaves normally.
        }
        ServerPlayer opponent = victimSession.opponentOf(victim);
        // Returns false when the opponent cannot be found, which blocks all entity-caused damage
        // to this duelist.
        return opponent != null && attacker.getUUID().equals(opponent.getUUID());
    }

    /**
     * While dueling, a player may only break blocks that the session accepts
     * as placed during the duel.
     */
    private static boolean onBlockBreak(Level level, Player player, BlockPos pos,
                                        BlockState state, BlockEntity blockEntity) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return true;
        }
        DuelSession session = findSession(serverPlayer.getUUID());
        if (session == null) {
            return true; // Not in a duel: normal rules apply.
        }
        // The session decides whether this position was placed during the duel. A false result
        // cancels the break.
        return session.consumePlacedBlock(serverLevel, pos);
    }

    /** Forfeits the duel if a duelist disconnects. */
    private static void onDisconnect(ServerPlayer player) {
        DuelSession session = findSession(player.getUUID());
        if (session != null) {
            // The duel is ended before anything else is cleaned up, so the remaining player is
            // restored and declared the winner.
            endDuel(session, player, EndReason.DISCONNECT);
        }
        KitSessions.end(player); // Drop any kit session.
        INVITES.remove(player.getUUID());
        // Drops both the invite sent to the leaver and any invite the leaver had sent to others.
        INVITES.values().removeIf(c -> c.challengerId().equals(player.getUUID()));
    }

    /** A player who still has a queued restore gets it delivered ~2 ticks after joining. */
    private static void onJoin(ServerPlayer player) {
        if (PENDING_RESTORE.containsKey(player.getUUID())) {
            // tick delivers the restore once tickCounter reaches this value. Rejoining again
            // before then just reschedules it.
            RESTORE_DUE.put(player.getUUID(), tickCounter + 2);
            LorroRa.LOGGER.info("{} rejoined with a pending duel restore", player.getScoreboardName());
        }
    }

    // --- Ticking: invite expiry, countdown titles, delayed restores ---------

    private static void tick(MinecraftServer server) {
        tickCounter++;

        // Kit sessions are ticked every tick, before any duel processing.
        KitSessions.tick(server);

        // Scan for block placements every 5 ticks.
        if (tickCounter % 5 == 0) {
            for (DuelSession session : SESSIONS) {
                session.scanForPlacedBlocks();
            }
        }

        // Per-second countdown title + sound for sessions still in grace.
        for (DuelSession session : SESSIONS) {
            if (!session.isCountingDown()) continue;
            // The title appears only on whole-second tick counts, before tickCountdown advances;
            // e.g. 60 shows "3" and 40 shows "2".
            if (session.countdownTicks() % 20 == 0) {
                int seconds = session.countdownTicks() / 20;
                ServerPlayer a = session.playerA();
                ServerPlayer b = session.playerB();
                showTitle(a, String.valueOf(seconds), "", ChatFormatting.YELLOW);
                showTitle(b, String.valueOf(seconds), "", ChatFormatting.YELLOW);
                playAt(a, SoundEvents.NOTE_BLOCK_PLING.value(), 1.2f);
                playAt(b, SoundEvents.NOTE_BLOCK_PLING.value(), 1.2f);
            }
            // When tickCountdown reports the end of the countdown, the start titles and broadcast
            // are sent.
            if (session.tickCountdown()) {
                finishStart(session);
            }
        }

        // Deliver queued restores to players who rejoined after a disconnect.
        if (!RESTORE_DUE.isEmpty()) {
            Iterator<Map.Entry<UUID, Integer>> dueIt = RESTORE_DUE.entrySet().iterator();
            while (dueIt.hasNext()) {
                Map.Entry<UUID, Integer> due = dueIt.next();
                // Not due yet; the entry stays for a later tick.
                if (tickCounter < due.getValue()) {
                    continue;
                }
                // The due entry is dropped before lookup, so each scheduled delivery is attempted
                // only once.
                dueIt.remove();
                PlayerSnapshot snapshot = PENDING_RESTORE.remove(due.getKey());
                if (snapshot == null) {
                    continue;
                }
                ServerPlayer player = server.getPlayerList().getPlayer(due.getKey());
                if (player == null) {
                    // Only PENDING_RESTORE is refilled, not RESTORE_DUE, so delivery waits until
                    // the next onJoin schedules it again.
                    PENDING_RESTORE.put(due.getKey(), snapshot); // Player is gone again; keep the restore queued.
                    continue;
                }
                snapshot.apply(player);
                player.sendSystemMessage(ok("Your unfinished duel has ended (you disconnected). Your state has been restored."));
                LorroRa.LOGGER.info("Applied pending duel restore to {}", player.getScoreboardName());
            }
        }

        // Invite expiry is checked every 20 ticks; everything above runs every tick.
        if (tickCounter % 20 != 0) { // Once per second.
            return;
        }
        long now = System.currentTimeMillis();
        // Removal goes through the iterator so that entries can be deleted while the map is being
        // walked.
        Iterator<Map.Entry<UUID, Challenge>> it = INVITES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Challenge> entry = it.next();
            Challenge invite = entry.getValue();
            if (!invite.isExpired(now)) {
                continue;
            }
            it.remove();
            // The map key is the invited player; the challenger's id is stored in the Challenge.
            ServerPlayer target = server.getPlayerList().getPlayer(entry.getKey());
            if (target != null) {
                target.sendSystemMessage(err("The duel invite from " + invite.challengerName() + " has expired."));
            }
            ServerPlayer challenger = server.getPlayerList().getPlayer(invite.challengerId());
            if (challenger != null) {
                String targetName = target == null ? "your opponent" : target.getScoreboardName();
                challenger.sendSystemMessage(err("Your duel invite to " + targetName + " has expired."));
            }
        }
    }

    // --- Session queries ------------------------------------------------------

    public static boolean isDueling(UUID playerId) {
        return findSession(playerId) != null;
    }

    public static DuelSession findSession(UUID playerId) {
        // Returns the first session involving the player, or null when they are not dueling.
        for (DuelSession session : SESSIONS) {
            if (session.involves(playerId)) {
                return session;
            }
        }
        return null;
    }

    // --- Messaging helpers ----------------------------------------------------

    private static String name(ServerPlayer player) {
        return player.getScoreboardName();
    }

    private static void broadcast(Component message) {
        if (server != null) {
            server.getPlayerList().broadcastSystemMessage(message, false);
        }
    }

    /** Sends a title + subtitle using explicit fade timing. */
    private static void showTitle(ServerPlayer player, String title, String subtitle, ChatFormatting color) {
        // fade-in, stay, fade-out (in ticks): quick in/out, ~2s readable hold.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 40, 10));
        // The subtitle is sent before the title, because the client shows a subtitle only together
        // with the next title.
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(subtitle).withStyle(color)));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(title).withStyle(color)));
    }

    private static void playAt(ServerPlayer player, SoundEvent sound, float pitch) {
        // A null source player means the sound is played to everyone nearby, including this
        // player.
        player.level().playSound(null, player.blockPosition(), sound, SoundSource.MASTER, 0.8f, pitch);
    }

    private static Component err(String text) {
        return Component.literal(text).withStyle(ChatFormatting.RED);
    }

    private static Component ok(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GREEN);
    }
}
