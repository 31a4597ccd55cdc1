// Stand-in for Minecraft's IntTag: a whole number in a tag tree.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
}
