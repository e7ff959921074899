// Example host: plays the part of Minecraft and Forge, so that the mod runs outside the game.
// Arguments: <pack folder> [namespace:item=rrggbb]...
package host;

import es.fenrovex.webkit.WebKitMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ExampleHost {
    record ModInfo(String getModId, String getDisplayName, ArtifactVersion getVersion) implements IModInfo {
        ModInfo(String id, String name, String version) { this(id, name, new DefaultArtifactVersion(version)); }
    }

    public static void main(String[] args) throws IOException {
        load(Path.of(args[0]), Arrays.copyOfRange(args, 1, args.length));
        // The server's thread keeps the host running until it is stopped.
        new WebKitMod();
    }

    /** Creates the game over the pack, fills its registries, colours and mod list. */
    public static void load(Path pack, String... colors) throws IOException {
        new Minecraft(pack);
        register("blockstates", ForgeRegistries.BLOCKS, Block::new);
        ForgeRegistries.ITEMS.register(ResourceLocation.fromNamespaceAndPath("minecraft", "air"), Items.f_41852_);
        register("models/item", ForgeRegistries.ITEMS, Item::new);
        for (String color : colors) {
            String[] idAndRgb = color.split("=");
            String[] id = idAndRgb[0].split(":");
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath(id[0], id[1]));
            Minecraft.m_91087_().getItemColors().register(Integer.parseInt(idAndRgb[1], 16), item);
        }
        Properties toml = new Properties();
        try (InputStream in = WebKitMod.class.getResourceAsStream("/META-INF/mods.toml")) { toml.load(in); }
        // Minecraft and Forge get fixed versions here; Forge reports the versions actually loaded.
        ModList.get().getMods().addAll(Arrays.asList(new ModInfo("minecraft", "Minecraft", "1.20.1"),
                new ModInfo("forge", "Forge", "47.4.0"), new ModInfo(unquote(toml, "modId"), unquote(toml, "displayName"), unquote(toml, "version"))));
    }

    /** Registers ns:name for each assets/ns/folder/name.json of the pack. */
    private static <V> void register(String folder, IForgeRegistry<V> registry, Supplier<V> create) throws IOException {
        // Makes one entry per matching pack file; in the game, blocks and items are registered
        // from code, not from pack files.
        for (ResourceLocation rl : Minecraft.m_91087_().m_91098_().m_214159_(folder, rl -> rl.m_135815_().endsWith(".json")).keySet()) {
            String name = rl.m_135815_().substring(folder.length() + 1).replace(".json", "");
            registry.register(ResourceLocation.fromNamespaceAndPath(rl.m_135827_(), name), create.get());
        }
    }

    private static String unquote(Properties toml, String key) { return toml.getProperty(key).replace("\"", ""); }
}
