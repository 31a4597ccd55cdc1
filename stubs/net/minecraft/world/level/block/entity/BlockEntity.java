// Stand-in for Minecraft's BlockEntity: the data of a block such as a chest (none in the stand-in's world).
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
