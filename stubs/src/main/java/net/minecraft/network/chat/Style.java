// Stand-in for Minecraft (stubs/): colour, underline and click action of a chat text; only plain text
// is shown here, so none of them is kept.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {}

    public Style withColor(ChatFormatting color) { return this; }
    public Style withUnderlined(boolean underlined) { return this; }
    public Style withClickEvent(ClickEvent clickEvent) { return this; }
}
