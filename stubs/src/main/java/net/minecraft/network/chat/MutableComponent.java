// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String content;
    private final boolean literal;

    MutableComponent(String content, boolean literal) {
        this.content = content;
        this.literal = literal;
    }

    public boolean isLiteral() {
        return literal;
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
