// Stand-in for Minecraft's Font: fixed 6 px per character, word wrapping, and text drawn in the world recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    // Text drawn in the world: its start after the matrix transform.
    public record Batched(String text, Vector3f position, int color, DisplayMode mode) {}

    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }
    public int width(Component text) { return width(text.getString()); }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String longer = line.isEmpty() ? word : line + " " + word;
                // A word wider than maxWidth stays whole on its own line; Minecraft's Font breaks
                // it up.
                if (line.isEmpty() || width(longer) <= maxWidth) line = longer;
                else { lines.add(new FormattedCharSequence(line)); line = word; }
            }
            lines.add(new FormattedCharSequence(line));
        }
        return lines;
    }

    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers,
            DisplayMode mode, int background, int light) {
        // Only a BufferSource records text; shadow, background and light are ignored.
        if (buffers instanceof MultiBufferSource.BufferSource source) source.texts.add(new Batched(text, matrix.transformPosition(x, y, 0, new Vector3f()), color, mode));
        return (int) x + width(text);
    }
}
