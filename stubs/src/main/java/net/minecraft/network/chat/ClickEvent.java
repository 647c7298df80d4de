// Stand-in for Minecraft (stubs/): what clicking a chat text does; nothing is clicked here.
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    final class OpenUrl implements ClickEvent {
        /**
         * Drops the URI; Minecraft's record keeps it.
         */
        public OpenUrl(URI uri) {}
    }
}
