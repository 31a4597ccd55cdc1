// Stand-in for Minecraft's Holder: a registry entry, one object per entry.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public record Holder<T>(Identifier key, T value) {
}
