// Stand-in for Minecraft's Block: a block type with one shared state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final Block AIR = new Block("air");

    private final String id;
    private final BlockState state = new BlockState(this);

    public Block(String id) {
        this.id = id;
    }

    public BlockState defaultBlockState() {
        return state;
    }

    @Override
    public String toString() {
        return id;
    }
}
