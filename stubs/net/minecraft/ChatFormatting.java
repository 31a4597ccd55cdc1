// Stand-in for Minecraft's ChatFormatting: the colours and formats that chat text uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, GRAY, GREEN, AQUA, RED, YELLOW, GOLD, BOLD;

    public boolean isColor() {
        return this != BOLD;
    }
}
