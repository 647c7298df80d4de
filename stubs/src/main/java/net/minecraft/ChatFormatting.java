// Stand-in for Minecraft (stubs/): chat colours and styles.
package net.minecraft;

public enum ChatFormatting {
    WHITE, GRAY, YELLOW, GREEN, AQUA, RED
}
