// Stand-in for Minecraft's CreativeModeTab: the items listed in one tab, in order.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public class CreativeModeTab {
    private final List<Item> items = new ArrayList<>();

    public void accept(Item item) {
        items.add(item);
    }

    public List<Item> getDisplayItems() {
        return items;
    }
}
