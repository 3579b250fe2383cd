/*
 * Holds one glow color setting, which is either a fixed ARGB color or rainbow mode, and gives the
 * color to draw at a given time. Every stored color has its alpha forced to FF, so callers can
 * pass plain RGB. In rainbow mode the hue cycles at `RAINBOW_SPEED` cycles per second, from a time
 * the caller supplies or from the system clock for previews. The JSON form stores the mode in
 * lowercase and, for solid colors, the color as eight hex digits; reading it back also accepts a
 * bare hex string or a `colors` array, and any input it cannot parse gives the default color.
 */
package de.Normerio.glowblock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

public final class GlowColorSpec {

    public enum Mode {SOLID, RAINBOW}

    /**
     * Hue cycles per second: 0.25 means one full rainbow every 4 seconds.
     */
    public static final float RAINBOW_SPEED = 0.25f;

    private Mode mode;

    /**
     * The solid color, kept even in rainbow mode, so `copy` preserves it.
     */
    private int color;

    private GlowColorSpec(Mode mode, int color) {
        this.mode = mode;
        this.color = ensureAlpha(color);
    }

    public static GlowColorSpec solid(int argb) {
        return new GlowColorSpec(Mode.SOLID, argb);
    }

    public static GlowColorSpec rainbow() {
        return new GlowColorSpec(Mode.RAINBOW, GlowColors.DEFAULT);
    }


    public boolean isRainbow() {
        return mode == Mode.RAINBOW;
    }

    public int getSolidColor() {
        return color;
    }

    public void setSolidColor(int argb) {
        this.color = ensureAlpha(argb);
        // Setting a color always leaves rainbow mode.
        this.mode = Mode.SOLID;
    }

    public void setRainbow() {
        this.mode = Mode.RAINBOW;
    }

    public int currentColor(float timeSeconds) {
        if (mode == Mode.RAINBOW) {
            return rainbowColor(timeSeconds);
        }
        return color;
    }

    public GlowColorSpec copy() {
        return new GlowColorSpec(mode, color);
    }

    private static int rainbowColor(float timeSeconds) {
        // Negative times wrap around: t = -1 s gives -0.25, which becomes hue 0.75.
        float hue = (timeSeconds * RAINBOW_SPEED) % 1f;
        if (hue < 0f) hue += 1f;
        return 0xFF000000 | hsvToRgbInt(hue);
    }

    public int previewColor() {
        if (mode == Mode.RAINBOW) {
            // Uses a 1000 / 0.25 = 4000 ms cycle, giving 0 to 4 seconds, which `rainbowColor` maps
            // back onto one full hue cycle.
            return rainbowColor(System.currentTimeMillis() % (long) (1000 / RAINBOW_SPEED) / 1000f);
        }
        return color;
    }

    private static int hsvToRgbInt(float h) {
        int i = (int) Math.floor(h * 6f);
        float f = h * 6f - i;
        float v = 1f;
        float p = 0f;
        float q = 1f - f;
        float t = f;
        float r, g, b;
        switch (Math.floorMod(i, 6)) {
            case 0 -> {
                r = v;
                g = t;
                b = p;
            }
            case 1 -> {
                r = q;
                g = v;
                b = p;
            }
            case 2 -> {
                r = p;
                g = v;
                b = t;
            }
            case 3 -> {
                r = p;
                g = q;
                b = v;
            }
            case 4 -> {
                r = t;
                g = p;
                b = v;
            }
            default -> {
                r = v;
                g = p;
                b = q;
            }
        }
        int ri = Math.round(r * 255f) & 0xFF;
        int gi = Math.round(g * 255f) & 0xFF;
        int bi = Math.round(b * 255f) & 0xFF;
        return (ri << 16) | (gi << 8) | bi;
    }

    private static int ensureAlpha(int argb) {
        // For example, 0x003388FF becomes 0xFF3388FF.
        return 0xFF000000 | (argb & 0x00FFFFFF);
    }

    public JsonElement toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("mode", mode.name().toLowerCase(Locale.ROOT));
        if (mode == Mode.SOLID) {
            // Rainbow mode writes no color, so reading it back gives `rainbow()` with the default
            // color.
            o.addProperty("color", String.format("%08X", color));
        }
        return o;
    }
    public static GlowColorSpec fromJson(JsonElement el) {
        if (el == null || el.isJsonNull()) return solid(GlowColors.DEFAULT);

        if (el.isJsonPrimitive()) {
            try {
                // Parsed as unsigned long and cast so that 8-digit values such as `FFD500FF` fit;
                // the cast keeps the low 32 bits.
                int c = (int) Long.parseUnsignedLong(el.getAsString(), 16);
                return solid(c);
            } catch (NumberFormatException e) {
                return solid(GlowColors.DEFAULT);
            }
        }
        if (!el.isJsonObject()) return solid(GlowColors.DEFAULT);
        JsonObject o = el.getAsJsonObject();

        Mode mode = Mode.SOLID;
        if (o.has("mode")) {
            try {
                // Trimmed and case-insensitive; any value other than `rainbow`, or one that cannot
                // be read, leaves solid mode.
                String m = o.get("mode").getAsString().trim().toUpperCase(Locale.ROOT);
                if (m.equals("RAINBOW")) mode = Mode.RAINBOW;
            } catch (Exception ignored) { }
        }

        if (mode == Mode.RAINBOW) return rainbow();

        int color = GlowColors.DEFAULT;
        if (o.has("color")) {
            try { color = (int) Long.parseUnsignedLong(o.get("color").getAsString(), 16); }
            catch (Exception ignored) { }
        } else if (o.has("colors") && o.get("colors").isJsonArray() && !o.getAsJsonArray("colors").isEmpty()) {
            try { color = (int) Long.parseUnsignedLong(o.getAsJsonArray("colors").get(0).getAsString(), 16); }
            catch (Exception ignored) { }
        }
        return solid(color);
    }
}
