// Stand-in for Minecraft (stubs/): a count of one item.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** The item, or null for an empty stack. */
    public Item getItem() { return isEmpty() ? null : item; }
    public boolean isEmpty() { return item == null || count <= 0; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }
}
