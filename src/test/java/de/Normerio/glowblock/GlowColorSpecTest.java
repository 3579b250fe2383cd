/*
 * Pins down GlowColorSpec's JSON form, its fallback on malformed input, the rainbow's timing and
 * copy independence. parse turns literal JSON text into a JsonElement for fromJson, so each case
 * reads as raw config text.
 */
package de.Normerio.glowblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class GlowColorSpecTest {
    private static GlowColorSpec parse(String json) {
        return GlowColorSpec.fromJson(JsonParser.parseString(json));
    }

    /** Rule: solid and rainbow specs survive toJson/fromJson; solid stores eight hex digits. */
    @Test
    void jsonRoundTrip() {
        GlowColorSpec solid = GlowColorSpec.solid(0x12345678);
        // Alpha is forced to FF, so 0x12345678 is stored as "FF345678".
        assertEquals("{\"mode\":\"solid\",\"color\":\"FF345678\"}", solid.toJson().toString());
        assertEquals(0xFF345678, GlowColorSpec.fromJson(solid.toJson()).getSolidColor());
        assertEquals("{\"mode\":\"rainbow\"}", GlowColorSpec.rainbow().toJson().toString());
        assertTrue(GlowColorSpec.fromJson(GlowColorSpec.rainbow().toJson()).isRainbow());
    }

    /** Rule: malformed input falls back to solid 0xFFD500FF; "colors" and mode case are honoured. */
    @Test
    void fromJsonFallsBack() {
        int def = 0xFFD500FF;
        assertEquals(def, GlowColorSpec.fromJson(null).getSolidColor());
        assertEquals(def, parse("\"xyz\"").getSolidColor());
        // A bare string is read as a colour, while the same string inside an array falls back.
        assertEquals(0xFF00FF00, parse("\"FF00FF00\"").getSolidColor());
        assertEquals(def, parse("[\"FF00FF00\"]").getSolidColor());
        assertEquals(def, parse("{\"color\":{}}").getSolidColor());
        // A leading '#' in the object form is not accepted and gives the default.
        assertEquals(def, parse("{\"color\":\"#00FF00\"}").getSolidColor());
        assertEquals(def, parse("{\"mode\":\"solid\"}").getSolidColor());
        // Only the first entry of "colors" counts, and six digits get alpha FF, so "0000FF"
        // becomes 0xFF0000FF.
        assertEquals(0xFF0000FF, parse("{\"colors\":[\"0000FF\",\"FF0000\"]}").getSolidColor());
        assertEquals(def, parse("{\"colors\":[]}").getSolidColor());
        // The mode is trimmed and matched without regard to case.
        assertTrue(parse("{\"mode\":\" RainBow \"}").isRainbow());
        // An unknown mode falls back to solid and still reads its colour, giving 0xFF112233.
        GlowColorSpec other = parse("{\"mode\":\"sparkle\",\"color\":\"112233\"}");
        assertFalse(other.isRainbow());
        assertEquals(0xFF112233, other.getSolidColor());
    }

    /** Rule: the rainbow cycles every 4 s (t = 2 s is cyan), negative times wrap, the preview moves
     *  with the clock; solid ignores time. */
    @Test
    void rainbowColourOverTime() throws InterruptedException {
        GlowColorSpec r = GlowColorSpec.rainbow();
        assertEquals(0xFFFF0000, r.currentColor(0f));
        // The cycle lasts 4 s, so t = 2 is half way, hue 180°, which is cyan.
        assertEquals(0xFF00FFFF, r.currentColor(2f));
        assertEquals(0xFF00FFFF, r.currentColor(-2f));
        // -2 wraps to 2 s. -1 wraps to 3 s, hue 270°, giving red 0x80, green 0 and blue 0xFF.
        assertEquals(0xFF8000FF, r.currentColor(-1f));
        // A solid colour given without alpha gets FF and ignores the time.
        assertEquals(0xFF123456, GlowColorSpec.solid(0x123456).currentColor(2f));
        int preview = r.previewColor();
        // previewColor reads the clock, so 50 ms later the hue has moved enough to change the
        // colour.
        Thread.sleep(50);
        assertNotEquals(preview, r.previewColor());
    }

    /** Rule: a copy is independent of its source, in colour and in mode. */
    @Test
    void copyIsIndependent() {
        GlowColorSpec a = GlowColorSpec.solid(0xFF112233);
        GlowColorSpec b = a.copy();
        // Changing the copy must leave a's colour unchanged.
        b.setSolidColor(0x445566);
        GlowColorSpec c = a.copy();
        c.setRainbow();
        assertEquals(0xFF112233, a.getSolidColor());
        assertFalse(a.isRainbow());
        assertTrue(c.isRainbow());
    }
}
