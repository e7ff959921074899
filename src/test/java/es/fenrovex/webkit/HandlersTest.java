/*
 * Writes a small resource pack to a temporary folder, loads it through the example host with a
 * colour for the stick, and constructs the mod once so that its server listens on port 61423.
 * Every test sends real HTTP requests to that shared server and checks the bodies, decoded pixels
 * or status codes against the pack. The server lives for the whole class, so any result that
 * depends on earlier requests is set up inside the test that checks it.
 */
package es.fenrovex.webkit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.ExampleHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the mod as the example host does, over a pack written here, and asks its server over HTTP. */
class HandlersTest {
    @TempDir static Path pack;
    static byte[] stickPng;

    /**
     * The host must fill the registries, colours and mod list before the mod starts, since the
     * tests expect them in the server's answers.
     */
    @BeforeAll static void start() throws Exception {
        write("minecraft/models/item/stick.json", "{\"parent\":\"item/handheld\"}");
        write("minecraft/models/item/apple.json", "{\"parent\":\"item/generated\"}");
        // Both furnace variants hold inline models, and only the second carries textures; the
        // blockstate test expects that second model back.
        write("minecraft/blockstates/furnace.json", "{\"variants\":{\"lit=false\":{\"model\":{\"parent\":\"block/a\"}},"
                + "\"lit=idle\":{\"model\":{\"parent\":\"block/b\",\"textures\":{\"all\":\"block/c\"}}}}}");
        write("minecraft/blockstates/stone.json", "{\"variants\":{\"\":{\"model\":\"block/stone\"}}}");
        write("minecraft/texts/end.txt", "é");
        write("other/textures/block/ore.png", "ore");
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        // Grey 200 at alpha 0x80, then the same grey fully transparent; tinted by 0x80, pixel 0
        // should become 200*128/255 = 100 = 0x64 with its alpha kept, and pixel 1 should stay as
        // it is.
        image.setRGB(0, 0, 0x80C8C8C8);
        image.setRGB(1, 0, 0x00C8C8C8);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        stickPng = png.toByteArray();
        Files.write(Files.createDirectories(pack.resolve("assets/minecraft/textures/item")).resolve("stick.png"), stickPng);
        // Gives the stick the colour 808080, in the host's namespace:item=rrggbb form.
        ExampleHost.load(pack, "minecraft:stick=808080");
        new WebKitMod();
    }

    static void write(String file, String text) throws Exception {
        Path path = pack.resolve("assets").resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    static HttpResponse<byte[]> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:61423" + path)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    static String text(String path) throws Exception { return new String(get(path).body(), "UTF-8"); }

    static int[] pixels(String path) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(get(path).body()));
        return new int[] {image.getRGB(0, 0), image.getRGB(1, 0)};
    }

    @Test void listsMods() throws Exception {
        assertEquals("[{\"name\":\"Minecraft\",\"id\":\"minecraft\",\"version\":\"1.20.1\"},{\"name\":\"Forge\",\"id\":\"forge\",\"version\":\"47.4.0\"},"
                + "{\"name\":\"WebKit\",\"id\":\"webkit\",\"version\":\"1.0.0\"}]", text("/api/mods"));
    }

    @Test void searchesBlocksAndItems() throws Exception {
        assertEquals("{\"world\":false,\"icon_path_root\":\"http://localhost:61423/img/64/block/\",\"results\":["
                + "{\"id\":\"minecraft:furnace\",\"name\":\"furnace\",\"icon_path\":\"minecraft/furnace\"},"
                + "{\"id\":\"minecraft:stone\",\"name\":\"stone\",\"icon_path\":\"minecraft/stone\"}]}", text("/api/client/search/blocks"));
        // Items come in registration order: the host registers air before the item models, which
        // it finds in path order.
        assertEquals("{\"world\":false,\"icon_path_root\":\"http://localhost:61423/img/64/item/\",\"results\":["
                + "{\"id\":\"minecraft:air\",\"name\":\"air\",\"icon_path\":\"minecraft/air\"},"
                + "{\"id\":\"minecraft:apple\",\"name\":\"apple\",\"icon_path\":\"minecraft/apple\"},"
                + "{\"id\":\"minecraft:stick\",\"name\":\"stick\",\"icon_path\":\"minecraft/stick\"}]}", text("/api/client/search/items"));
    }

    @Test void listsAssetsByNamespace() throws Exception {
        assertEquals("{\"minecraft\":[\"textures/item/stick.png\"],\"other\":[\"textures/block/ore.png\"]}", text("/api/client/assets/list/textures"));
    }

    @Test void getsModelAsIsAndBlockstateAsModel() throws Exception {
        assertEquals("{\"parent\":\"item/generated\"}", text("/api/client/assets/get/minecraft/models/item/apple.json"));
        assertEquals("{\"parent\":\"block/b\",\"textures\":{\"all\":\"block/c\"}}", text("/api/client/assets/get/minecraft/blockstates/furnace.json"));
        assertEquals("{\"variants\":{\"\":{\"model\":\"block/stone\"}}}", text("/api/client/assets/get/minecraft/blockstates/stone.json"));
    }

    /**
     * Each texture request follows an item-model request, because the expected tint depends on
     * which item model was asked for last: stick has a colour, while apple has none and leaves the
     * PNG bytes exactly as written.
     */
    @Test void tintsTexturesByLastItemModel() throws Exception {
        get("/api/client/assets/get/minecraft/models/item/stick.json");
        assertArrayEquals(new int[] {0x80646464, 0x00C8C8C8}, pixels("/api/client/assets/get/minecraft/textures/item/stick.png"));
        get("/api/client/assets/get/minecraft/models/item/apple.json");
        assertArrayEquals(stickPng, get("/api/client/assets/get/minecraft/textures/item/stick.png").body());
    }

    @Test void getsOtherFilesAndImagesRaw() throws Exception {
        // The é checks that text files come back byte for byte and decode as UTF-8.
        assertEquals("é", text("/api/client/assets/get/minecraft/texts/end.txt"));
        // This path maps to other/textures/block/ore.png; its content is not a real PNG, and the
        // test expects it served unchanged.
        assertEquals("ore", text("/img/64/block/other/ore"));
    }

    @Test void answers404() throws Exception {
        // Covers a missing model, a missing PNG, a namespace with no path, and an image path with
        // no name.
        for (String path : new String[] {"/api/client/assets/get/minecraft/models/item/none.json", "/api/client/assets/get/minecraft/none.png",
                "/api/client/assets/get/minecraft", "/img/64/block/other"}) {
            assertEquals(404, get(path).statusCode(), path);
        }
    }

    @Test void closesTheFilesItServes() throws Exception {
        get("/api/client/assets/get/minecraft/models/item/apple.json");
        get("/api/client/assets/get/minecraft/textures/item/stick.png");
        get("/img/64/block/other/ore");
        // Works only where /proc/self/fd exists, as on Linux: each entry links to a file this JVM
        // holds open, and none may lie inside the pack.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // toRealPath resolves any links in the temporary folder's path, so that it matches the
            // canonical descriptor targets.
            assertFalse(fd.getCanonicalPath().startsWith(pack.toRealPath().toString()), fd.getCanonicalPath());
        }
    }
}
