// Stand-in for Minecraft's BlockItem: an item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(String id) {
        super(id, 64, null);
        this.block = new Block(id);
    }

    public Block getBlock() {
        return block;
    }
}
