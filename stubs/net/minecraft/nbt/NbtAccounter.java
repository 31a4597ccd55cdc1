// Stand-in for Minecraft's NbtAccounter: the size limit for reading tags (the stand-in sets none).
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
