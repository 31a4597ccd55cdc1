package com.lorrora.duel;

import com.lorrora.LorroRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Tracks a single running pairing. */
public final class DuelSession {

    /** A kit block placed during the duel. */
    public record PlacedBlock(ServerLevel level, BlockPos pos, Block block) {
    }

    private final ServerPlayer playerA;
    private final ServerPlayer playerB;
    private final PlayerSnapshot snapshotA;
    private final PlayerSnapshot snapshotB;
    private final String kitName;
    private final long startedAtMillis;

    private final List<PlacedBlock> placedBlocks = new ArrayList<>();

    /** Ticks left on the pre-fight countdown; 0 once it has run out. */
    private int countdownTicks;

    // ---- placed-block detection -------------------------------------------------
    // A small area around both players is compared against the previous scan, and
    // any kit block that appeared in it is counted as a duel-placed block.

    /** Kit block types registered for tracking. */
    private final Set<Block> kitBlocks = new HashSet<>();
    /** Block state seen at each scanned position on the previous scan. Positions not
     *  yet scanned are absent, so they are never mistaken for "was air". */
    private final Map<ScanPos, BlockState> lastScan = new HashMap<>();

    /**
     * 6 blocks each way gives a 13×13×13 cube, 2197 positions per player on every scan.
     */
    private static final int SCAN_RADIUS = 6;

    private record ScanPos(ServerLevel level, BlockPos pos) {
    }

    public DuelSession(ServerPlayer playerA, ServerPlayer playerB, String kitName) {
        this.playerA = playerA;
        this.playerB = playerB;
        this.snapshotA = PlayerSnapshot.capture(playerA);
        this.snapshotB = PlayerSnapshot.capture(playerB);
        this.kitName = kitName;
        this.startedAtMillis = System.currentTimeMillis();
    }

    // ---- countdown ---------------------------------------------------------------

    public void beginCountdown(int seconds) {
        // 20 ticks per second, so 3 seconds gives 60 ticks.
        this.countdownTicks = seconds * 20;
    }

    public boolean isCountingDown() {
        return countdownTicks > 0;
    }

    public int countdownTicks() {
        return countdownTicks;
    }

    /**
     * Advances the countdown by one tick.
     *
     * @return {@code true} exactly once, on the tick the countdown reaches zero.
     */
    public boolean tickCountdown() {
        // A countdown that was never begun, or has already ended, stays at zero and never reports
        // completion.
        if (countdownTicks <= 0) {
            return false;
        }
        countdownTicks--;
        return countdownTicks == 0;
    }

    // ---- participants ------------------------------------------------------------

    public boolean involves(UUID id) {
        return playerA.getUUID().equals(id) || playerB.getUUID().equals(id);
    }

    /** Returns the opponent of {@code player}, or {@code null} if not part of this duel. */
    public ServerPlayer opponentOf(ServerPlayer player) {
        if (player.getUUID().equals(playerA.getUUID())) {
            return playerB;
        }
        if (player.getUUID().equals(playerB.getUUID())) {
            return playerA;
        }
        return null;
    }

    /** Restores the saved inventory/health/effects/gamemode of the given participant. */
    public void restore(ServerPlayer player) {
        // A player who is not in this duel is left untouched.
        if (player.getUUID().equals(playerA.getUUID())) {
            snapshotA.apply(player);
        } else if (player.getUUID().equals(playerB.getUUID())) {
            snapshotB.apply(player);
        }
    }

    public PlayerSnapshot snapshotOf(ServerPlayer player) {
        // Any player other than playerA gets snapshotB, even one who is not in this duel.
        return player.getUUID().equals(playerA.getUUID()) ? snapshotA : snapshotB;
    }

    // ---- placed blocks ------------------------------------------------------------

    public void addPlacedBlock(ServerLevel level, BlockPos pos, Block block) {
        placedBlocks.add(new PlacedBlock(level, pos, block));
    }

    /**
     * Registers the kit's block types and seeds the scan baseline with the current
     * surroundings, so only blocks that appear after this point are recorded.
     */
    public void beginTracking(Set<Block> kitBlockTypes) {
        // Types from earlier calls stay registered. Seeding here keeps blocks already standing
        // from being counted as placed.
        this.kitBlocks.addAll(kitBlockTypes);
        scan(true);
    }

    /**
     * Diffs a small area around both players against the previous scan and records
     * any kit block that newly appeared there.
     */
    public void scanForPlacedBlocks() {
        scan(false);
    }

    /**
     * With seedOnly set, the current states are only stored as the baseline and nothing is
     * recorded.
     */
    private void scan(boolean seedOnly) {
        // The players may be in different levels, so each cube is read from its own player's level
        // and keyed by level too.
        for (ServerPlayer player : new ServerPlayer[]{playerA, playerB}) {
            ServerLevel level = player.level();
            BlockPos center = player.blockPosition();
            for (int dx = -SCAN_RADIUS; dx <= SCAN_RADIUS; dx++) {
                for (int dy = -SCAN_RADIUS; dy <= SCAN_RADIUS; dy++) {
                    for (int dz = -SCAN_RADIUS; dz <= SCAN_RADIUS; dz++) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        BlockState now = level.getBlockState(pos);
                        // The put returns the state from the previous scan. When both cubes
                        // overlap, the second pass finds the state the first pass just stored, so
                        // one change is recorded only once.
                        BlockState before = lastScan.put(new ScanPos(level, pos), now);
                        // Positions seen for the first time are only stored, never recorded.
                        // Only a change to another block counts, so a block that was already there
                        // and merely changed its state (opened, toggled) is not recorded.
                        if (seedOnly || before == null || before.getBlock() == now.getBlock()) {
                            continue;
                        }
                        // Only kit blocks are recorded.
                        if (kitBlocks.contains(now.getBlock())) {
                            placedBlocks.add(new PlacedBlock(level, pos, now.getBlock()));
                            LorroRa.LOGGER.info("[lorrora] Tracked placed block {} at {}",
                                    now.getBlock(), pos.toShortString());
                        }
                    }
                }
            }
        }
    }

    /** Removes the tracking entry at the given position; returns {@code true} if one existed. */
    public boolean consumePlacedBlock(ServerLevel level, BlockPos pos) {
        // Levels are compared by identity. Every entry at the position is removed, including
        // duplicates.
        return placedBlocks.removeIf(placed -> placed.level() == level && placed.pos().equals(pos));
    }

    public List<PlacedBlock> placedBlocks() {
        // This is the live list, so callers' changes affect tracking.
        return placedBlocks;
    }

    public ServerPlayer playerA() {
        return playerA;
    }

    public ServerPlayer playerB() {
        return playerB;
    }

    public String kitName() {
        return kitName;
    }

    public long startedAtMillis() {
        return startedAtMillis;
    }
}
