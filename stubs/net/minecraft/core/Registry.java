// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> entries = new HashMap<>();
    private final T defaultValue;

    /** A registry of the given vanilla ids; a defaulted one answers an unknown id with its first entry. */
    public Registry(Function<Identifier, T> factory, boolean defaulted, String... ids) {
        for (String id : ids) entries.put(Identifier.parse(id), factory.apply(Identifier.parse(id)));
        this.defaultValue = defaulted ? entries.get(Identifier.parse(ids[0])) : null;
    }

    public T getValue(Identifier id) {
        return entries.getOrDefault(id, defaultValue);
    }
}
