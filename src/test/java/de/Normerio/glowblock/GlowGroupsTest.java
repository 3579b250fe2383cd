/*
 * Checks GlowGroups' unique naming, the group's own copy of its colour and the JSON round trip.
 * clean empties the groups with fromJson(null) and resets GlowState before each test, since both
 * are static.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.world.level.block.Block;

class GlowGroupsTest {
    private static List<String> names() {
        return GlowGroups.all().stream().map(GlowGroup::getName).toList();
    }

    @BeforeEach
    void clean() {
        Game.run();
        GlowGroups.fromJson(null);
        GlowState.reset();
    }

    /** J17 rule: new groups get names unique regardless of case; blank names become "Gruppe". */
    @Test
    void createGivesUniqueNames() {
        GlowGroups.create("Ores");
        GlowGroups.create("ores");
        GlowGroups.create(" Ores ");
        GlowGroups.create("");
        GlowGroups.create(null);
        // Names are compared without case and after trimming. "ores" clashes with "Ores" and
        // becomes "ores 2", and " Ores " becomes "Ores 3". Empty and null names become "Gruppe",
        // then "Gruppe 2".
        assertEquals(List.of("Ores", "ores 2", "Ores 3", "Gruppe", "Gruppe 2"), names());
    }

    /** J17 rule: a group keeps its own copy of the colour; applyAll gives it to a member tracked later. */
    @Test
    void groupColourIsACopyAndReachesLaterTrackedMembers() {
        Block iron = block("iron_ore");
        GlowGroup b = GlowGroups.create("B");
        b.addId("minecraft:iron_ore");
        GlowColorSpec green = GlowColorSpec.solid(0xFF00FF00);
        b.setSpec(green);
        // The original spec is changed after setSpec, and this must not change the group's colour.
        green.setSolidColor(0xFF0000FF);
        // iron_ore is tracked red only after the group got its colour; applyAll then gives it the
        // group's green.
        GlowState.addTarget(iron, 0xFFFF0000);
        GlowGroups.applyAll();
        assertEquals(0xFF00FF00, GlowState.getSpec(iron).getSolidColor());
    }

    /** J17 rule: groups survive toJson/fromJson; null or non-array input leaves no groups. */
    @Test
    void jsonRoundTrip() {
        GlowGroup g = GlowGroups.create("Shiny");
        g.addId("minecraft:diamond_ore");
        g.addId("minecraft:emerald_ore");
        GlowGroups.create("Plain");
        JsonArray json = GlowGroups.toJson();

        // A JSON value that is not an array clears all groups.
        GlowGroups.fromJson(new JsonObject());
        assertEquals(0, GlowGroups.count());
        GlowGroups.fromJson(json);
        assertEquals(List.of("Shiny", "Plain"), names());
        assertEquals(Set.of("minecraft:diamond_ore", "minecraft:emerald_ore"), GlowGroups.all().get(0).getBlockIds());

        // The non-object entry 1 is skipped. The group without a name becomes "Gruppe", and the
        // non-string block entry is dropped.
        GlowGroups.fromJson(JsonParser.parseString("[1, {\"blocks\": [{}, \"minecraft:coal_ore\"]}]"));
        assertEquals(List.of("Gruppe"), names());
        assertEquals(Set.of("minecraft:coal_ore"), GlowGroups.all().get(0).getBlockIds());
        GlowGroups.fromJson(null);
        assertEquals(0, GlowGroups.count());
    }
}
