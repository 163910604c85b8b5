// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.network.chat;

public interface Component {
    /** The translation key, or the text of a literal. */
    String getString();

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key);
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }
}
