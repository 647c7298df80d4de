// Stand-in for Minecraft (stubs/): 36 slots; slot 0 is the main hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

import java.util.Arrays;

public class Inventory {
    public static final int SIZE = 36;

    private final ItemStack[] slots = new ItemStack[SIZE];

    public Inventory() { Arrays.fill(slots, ItemStack.EMPTY); }

    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }

    /** Moves the stack into the first empty slot, leaving the given stack empty. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < SIZE; i++) {
            if (slots[i].isEmpty()) {
                slots[i] = stack.copy();
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }
}
