// Stand-in for Minecraft's HolderLookup: access to the server's registries.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key);

        /** The stand-in's codecs find their registries themselves, so the ops are handed back. */
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
