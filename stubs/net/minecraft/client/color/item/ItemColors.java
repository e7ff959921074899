// Stand-in for Minecraft's ItemColors: the RGB colour registered for each item.
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemColors {
    private final Map<Item, Integer> colors = new HashMap<>();

    public void register(int rgb, Item item) { colors.put(item, rgb); }

    /** The stack's item's colour, or -1 when it has none. */
    public int m_92676_(ItemStack stack, int tintIndex) { return colors.getOrDefault(stack.item(), -1); }
}
