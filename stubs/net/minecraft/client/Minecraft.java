// Stand-in for Minecraft's client: the running game, created by the host over a resource-pack folder.
package net.minecraft.client;

import java.nio.file.Path;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;
    private final ResourceManager resourceManager;
    private final ItemColors itemColors = new ItemColors();

    public Minecraft(Path pack) {
        resourceManager = new ResourceManager(pack);
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    public ResourceManager m_91098_() { return resourceManager; }

    public ItemColors getItemColors() { return itemColors; }
}
