// Stand-in for Minecraft's StringTag: a text value in a tag tree.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
}
