// Stand-in for Minecraft (stubs/): a slider whose value runs from 0 to 1.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** Dragging the handle: the value is clamped, applied and shown. */
    public void dragTo(double to) {
        value = Math.max(0.0, Math.min(1.0, to));
        applyValue();
        updateMessage();
    }
}
