// Stand-in for Minecraft's NBT Tag: a node of a saved tag tree.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
}
