// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String content;

    MutableComponent(String content) {
        this.content = content;
    }

    @Override
    public String getString() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}
