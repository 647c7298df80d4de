/*
 * Edits one anchor's settings on the client. init builds the widgets and fills them from the
 * initial tag, using a default for each missing key. Save collects the widget values into a new
 * tag and sends it with the block position in a SaveConfigPayload. Delete sends only the position
 * in a DeleteAnchorPayload. Save, Delete and Cancel all close the screen.
 */
package com.pridefen.videoplayer.client.gui;

import com.pridefen.videoplayer.net.DeleteAnchorPayload;
import com.pridefen.videoplayer.net.SaveConfigPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public class VideoConfigScreen extends Screen {

    private final BlockPos pos;

    /**
     * Read only by init, to fill the widgets, and by save, which copies facing back from it.
     */
    private final CompoundTag initial;

    private EditBox urlField;
    private EditBox widthField;
    private EditBox heightField;
    private Checkbox loopBox;
    private Checkbox muteBox;
    private Checkbox autoplayBox;
    private VolumeSlider volumeSlider;

    public VideoConfigScreen(BlockPos pos, CompoundTag initial) {
        super(Component.literal("Video Anchor"));
        this.pos = pos;
        this.initial = initial;
    }

    @Override
    protected void init() {
        // Widgets are placed relative to the horizontal center, and y moves down one row at a
        // time.
        int cx = this.width / 2;

        int y = 40;
        this.urlField = new EditBox(this.font, cx - 150, y, 300, 20, Component.literal("URL"));
        // Uses the same 256-character cap that the anchor applies when it loads a URL.
        this.urlField.setMaxLength(256);
        this.urlField.setValue(this.initial.getStringOr("url", ""));
        addRenderableWidget(this.urlField);
        y += 30;

        this.widthField = new EditBox(this.font, cx - 150, y, 60, 20, Component.literal("W"));
        // Two characters allow values up to 99, or a sign and one digit such as -5; the text goes
        // into the tag as parsed.
        this.widthField.setMaxLength(2);
        this.widthField.setValue(Integer.toString(this.initial.getIntOr("width", 1)));
        addRenderableWidget(this.widthField);

        this.heightField = new EditBox(this.font, cx - 80, y, 60, 20, Component.literal("H"));
        this.heightField.setMaxLength(2);
        this.heightField.setValue(Integer.toString(this.initial.getIntOr("height", 1)));
        addRenderableWidget(this.heightField);

        // The stored volume is clamped to 0..1 first, because the slider treats its starting value
        // as a fraction of its length.
        this.volumeSlider = new VolumeSlider(cx - 10, y, 160, 20,
                Math.max(0f, Math.min(1f, this.initial.getFloatOr("volume", 0.5f))));
        addRenderableWidget(this.volumeSlider);
        y += 30;

        this.loopBox = Checkbox.builder(Component.literal("Loop"), this.font)
                .pos(cx - 150, y)
                .selected(this.initial.getBooleanOr("loop", true))
                .build();
        addRenderableWidget(this.loopBox);

        this.muteBox = Checkbox.builder(Component.literal("Mute"), this.font)
                .pos(cx - 60, y)
                .selected(this.initial.getBooleanOr("muted", false))
                .build();
        addRenderableWidget(this.muteBox);

        this.autoplayBox = Checkbox.builder(Component.literal("Autoplay"), this.font)
                .pos(cx + 30, y)
                .selected(this.initial.getBooleanOr("autoplay", true))
                .build();
        addRenderableWidget(this.autoplayBox);
        y += 36;

        addRenderableWidget(Button.builder(Component.literal("Save"), b -> save())
                .bounds(cx - 150, y, 90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(cx - 45, y, 90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Delete"), b -> delete())
                .bounds(cx + 60, y, 90, 20).build());
    }

    private void save() {
        CompoundTag out = new CompoundTag();
        out.putString("url", this.urlField.getValue());
        // Empty or non-numeric text such as "" or "4a" becomes 1.
        out.putInt("width", parseInt(this.widthField.getValue(), 1));
        out.putInt("height", parseInt(this.heightField.getValue(), 1));
        // Facing has no widget, so it passes through unchanged; a missing key gives "north".
        out.putString("facing", this.initial.getStringOr("facing", "north"));
        out.putBoolean("loop", this.loopBox.selected());
        out.putFloat("volume", this.volumeSlider.getVolume());
        out.putBoolean("muted", this.muteBox.selected());
        out.putBoolean("autoplay", this.autoplayBox.selected());
        ClientPlayNetworking.send(new SaveConfigPayload(this.pos, out));
        onClose();
    }

    private void delete() {
        ClientPlayNetworking.send(new DeleteAnchorPayload(this.pos));
        onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    @Override
    public void onClose() {
        // Falls back to the global client instance when this screen's field is null. Setting the
        // screen to null closes it.
        Minecraft mc = this.minecraft != null ? this.minecraft : Minecraft.getInstance();
        if (mc != null) mc.setScreen(null);
    }

    private static int parseInt(String s, int dflt) {
        // Catches any parse failure and returns dflt.
        try { return Integer.parseInt(s); } catch (Exception e) { return dflt; }
    }

    private static final class VolumeSlider extends AbstractSliderButton {
        VolumeSlider(int x, int y, int w, int h, float initial) {
            super(x, y, w, h, Component.literal("Volume: " + pct(initial)), initial);
            // Refreshes the label through the same method that dragging uses.
            updateMessage();
        }

        /**
         * The slider fraction is used directly as the volume, so 0.5 shows "Volume: 50".
         */
        float getVolume() { return (float) this.value; }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal("Volume: " + pct((float) value)));
        }

        @Override
        protected void applyValue() {
            // Runs as the slider moves but only updates the label; save reads the volume later.
            updateMessage();
        }

        private static int pct(float v) {
            // For example, 0.456 becomes 45.6, which rounds to 46.
            return Math.round(v * 100f);
        }
    }
}
