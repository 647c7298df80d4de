// Stand-in for Minecraft (stubs/): a chat text.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, with every appended part. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
