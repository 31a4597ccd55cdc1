// Stand-in for Minecraft's Level: block states by position, spawned entities and the registries.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private final HolderLookup.Provider registries;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();

    protected Level(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    /** Air where nothing was set. */
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Block.AIR.defaultBlockState());
    }

    /**
     * Always true here, unlike Minecraft, which returns false when nothing changed.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return blocks.remove(pos) != null;
    }

    /**
     * Never refuses an entity here, unlike Minecraft, which can return false.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        System.out.printf("[world] spawned %s at %.1f, %.1f, %.1f%n", entity, entity.getX(), entity.getY(), entity.getZ());
        return true;
    }

    /** Sounds are heard on clients only. */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
