// Stand-in for Minecraft's Registry: entries by id in a fixed order, one holder per entry.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, Holder<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder<T>> byValue = new IdentityHashMap<>();

    public <V extends T> V register(Identifier key, V value) {
        Holder<T> holder = new Holder<>(key, value);
        // A repeated key overwrites here; Minecraft throws.
        byKey.put(key, holder);
        byValue.put(value, holder);
        return value;
    }

    public Holder<T> wrapAsHolder(T value) {
        // Unregistered values give null; Minecraft returns a direct holder.
        return byValue.get(value);
    }

    public Optional<Holder<T>> get(Identifier key) {
        return Optional.ofNullable(byKey.get(key));
    }

    public Stream<T> stream() {
        return byKey.values().stream().map(Holder::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }
}
