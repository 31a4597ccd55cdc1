// Stand-in for Minecraft's NonNullList: the list of a menu's slots.
package net.minecraft.core;

import java.util.ArrayList;

public class NonNullList<E> extends ArrayList<E> {
}
