// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item m_41720_() {
        return item;
    }

    public int m_41613_() {
        return count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41774_(int amount) {
        count -= amount;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    /**
     * An empty stack still gives a new object here, where Minecraft returns EMPTY.
     */
    public ItemStack m_41777_() {
        return new ItemStack(item, count);
    }
}
