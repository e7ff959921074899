// Stand-in for Minecraft's Items: f_41852_ is the air item.
package net.minecraft.world.item;

public class Items {
    public static final Item f_41852_ = new Item();
}
