// Stand-in for Minecraft's ResourceManager: reads the files under a resource-pack folder's assets/.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final Path assets;

    public ResourceManager(Path pack) { assets = pack.resolve("assets"); }

    /** The file assets/<namespace>/<path>, if there is one. */
    public Optional<Resource> m_213713_(ResourceLocation rl) {
        Path file = assets.resolve(rl.m_135827_()).resolve(rl.m_135815_());
        return Files.isRegularFile(file) ? Optional.of(new Resource(file)) : Optional.empty();
    }

    /** Every file under assets/<any namespace>/<folder>, in path order, that the filter keeps. */
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) throws IOException {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        try (Stream<Path> files = Files.walk(assets)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                String[] parts = assets.relativize(file).toString().split("/", 2);
                if (parts.length < 2 || !parts[1].startsWith(folder + "/")) return;
                ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]);
                if (filter.test(rl)) found.put(rl, new Resource(file));
            });
        }
        return found;
    }
}
