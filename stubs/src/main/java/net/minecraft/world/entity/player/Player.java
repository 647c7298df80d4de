// Stand-in for Minecraft (stubs/): the player, on either side.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;

public abstract class Player {
    public static final double EYE_HEIGHT = 1.62;

    private final String name;
    private final Inventory inventory;
    private final Consumer<Component> chat;
    protected Vec3 position = new Vec3(0.5, 64, 0.5);
    /**
     * Players start creative here; Minecraft takes the game mode from the server.
     */
    protected boolean creative = true;
    private boolean shiftKeyDown;

    protected Player(String name, Inventory inventory, Consumer<Component> chat) {
        this.name = name;
        this.inventory = inventory;
        this.chat = chat;
    }

    public Component getName() { return Component.literal(name); }
    public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    public ItemStack getMainHandItem() { return inventory.getItem(0); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isCreative() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }
    public Vec3 position() { return position; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 getEyePosition() { return position.add(0, EYE_HEIGHT, 0); }

    public void sendSystemMessage(Component message) { chat.accept(message); }

    /** Puts the stack on the ground: it leaves the player. */
    public void drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        // Minecraft spawns and returns an item entity; here the stack is only emptied.
        stack.setCount(0);
    }
}
