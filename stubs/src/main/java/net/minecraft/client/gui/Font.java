// Stand-in for Minecraft (stubs/): the text renderer that widgets are given.
package net.minecraft.client.gui;

public class Font {
}
