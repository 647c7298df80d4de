// Stand-in for Minecraft (stubs/): a checkbox that a press toggles.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private boolean selected;

    private Checkbox(Component message, boolean selected) {
        super(message);
        this.selected = selected;
    }

    public boolean selected() { return selected; }

    public void onPress() { selected = !selected; }

    /**
     * The font is ignored here; Minecraft sizes the label with it.
     */
    public static Builder builder(Component message, Font font) { return new Builder(message); }

    public static class Builder {
        private final Component message;
        private boolean selected;

        private Builder(Component message) { this.message = message; }

        /** Nothing is laid out here, so the position is not kept. */
        public Builder pos(int x, int y) { return this; }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Checkbox build() { return new Checkbox(message, selected); }
    }
}
