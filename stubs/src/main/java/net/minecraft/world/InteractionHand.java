// Stand-in for Minecraft (stubs/): which hand acts.
package net.minecraft.world;

public enum InteractionHand {
    /**
     * Only the main hand exists here; Minecraft also has OFF_HAND.
     */
    MAIN_HAND
}
