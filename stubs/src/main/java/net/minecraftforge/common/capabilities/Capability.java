// Stand-in for Forge 1.20.1, not Forge itself: only what solvenex and the host call, with plain behaviour.
package net.minecraftforge.common.capabilities;

import java.util.function.Function;

/** A capability with the provider that attaches it: the factory gives an entity its instance, or null. */
public class Capability<T> {
    private final Function<Object, T> factory;

    public Capability(Function<Object, T> factory) {
        this.factory = factory;
    }

    public T create(Object holder) {
        return factory.apply(holder);
    }
}
