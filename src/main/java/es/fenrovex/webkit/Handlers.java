/*
 * Serves game client data over HTTP as JSON or raw bytes: the mod list, registry searches,
 * resource listings, single assets and texture previews. Each nested HttpHandler reads its
 * parameters from the request path and looks up data through ModList, ForgeRegistries or the
 * ResourceManager returned by Minecraft.m_91087_().m_91098_(). Every handler finishes through one
 * of the shared private writers at the bottom. AssetGetHandler keeps static state between
 * requests: a model request for a registered item records that item, and later .png requests are
 * tinted with that item's color. Search results point their icons at paths that
 * ImagePreviewHandler turns into texture lookups.
 */
package es.fenrovex.webkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public class Handlers {

    /**
     * Answers with one JSON array of {name, id, version} objects, one per loaded mod.
     */
    public static class ModsHandler implements HttpHandler {
        @Override public void handle(HttpExchange ex) throws IOException {
            JsonArray arr = new JsonArray();
            ModList.get().getMods().forEach(m -> {
                JsonObject o = new JsonObject();
                o.addProperty("name", m.getDisplayName());
                o.addProperty("id", m.getModId());
                o.addProperty("version", m.getVersion().toString());
                arr.add(o);
            });
            sendResponse(ex, arr.toString(), "application/json");
        }
    }

    /**
     * Lists the key of every registered block or item; any type other than "block" lists items.
     */
    public static class SearchHandler implements HttpHandler {
        private final String type;
        public SearchHandler(String type) { this.type = type; }

        @Override public void handle(HttpExchange ex) throws IOException {
            JsonObject root = new JsonObject();
            root.addProperty("world", false);
            // A client builds each icon URL as this root plus an entry's icon_path, so an
            // icon_path "x/y" gives /img/64/block/x/y, which ImagePreviewHandler maps to
            // textures/block/y.png in namespace x.
            root.addProperty("icon_path_root", "http://localhost:61423/img/64/" + type + "/");
            JsonArray results = new JsonArray();

            if (type.equals("block")) {
                ForgeRegistries.BLOCKS.forEach(b -> results.add(createEntry(ForgeRegistries.BLOCKS.getKey(b))));
            } else {
                ForgeRegistries.ITEMS.forEach(i -> results.add(createEntry(ForgeRegistries.ITEMS.getKey(i))));
            }

            root.add("results", results);
            sendResponse(ex, root.toString(), "application/json");
        }

        private JsonObject createEntry(ResourceLocation rl) {
            JsonObject o = new JsonObject();
            o.addProperty("id", rl.toString());
            o.addProperty("name", rl.m_135815_());
            // Joined with a slash so the pair lands in the two path segments that
            // ImagePreviewHandler reads after the type.
            o.addProperty("icon_path", rl.m_135827_() + "/" + rl.m_135815_());
            return o;
        }
    }

    public static class AssetGetHandler implements HttpHandler {
        // Item whose model was served last; its color tints the textures requested afterwards
        private static ResourceLocation lastRequestedContext = null;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            // For example "/api/client/assets/get/ns/models/item/foo.json" leaves
            // "ns/models/item/foo.json", and the split with limit 2 gives ["ns",
            // "models/item/foo.json"].
            String path = ex.getRequestURI().getPath().replace("/api/client/assets/get/", "");
            String[] parts = path.split("/", 2);
            // A path with no slash after its first segment, such as "ns", has no resource part and
            // gets a 404.
            if (parts.length < 2) {
                sendEmpty(ex, 404);
                return;
            }

            String namespace = parts[0];
            String resourcePath = parts[1];
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(namespace, resourcePath);

            if (resourcePath.endsWith(".json")) {
                Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(rl);
                if (res.isPresent()) {
                    byte[] data;
                    try (InputStream is = res.get().m_215507_()) { data = is.readAllBytes(); }
                    String content = new String(data, StandardCharsets.UTF_8);

                    // Only content that looks like a blockstate, or that carries the other marker
                    // string, is rewritten; any parse or shape error inside is swallowed and the
                    // raw file is served instead.
                    if (content.contains("\"variants\"") || content.contains("gtceu:machine")) {
                        // Reduce a blockstate to a plain model using its "idle" variant (or the first one)
                        try {
                            JsonObject originalJson = JsonParser.parseString(content).getAsJsonObject();
                            JsonObject fakeJson = new JsonObject();
                            if (originalJson.has("variants")) {
                                JsonObject variants = originalJson.getAsJsonObject("variants");
                                // orElse is evaluated eagerly, so an empty variants object throws
                                // here and the raw content goes out unchanged.
                                String variantKey = variants.keySet().stream().filter(k -> k.contains("idle")).findFirst().orElse(variants.keySet().iterator().next());
                                JsonObject variantModel = variants.getAsJsonObject(variantKey).getAsJsonObject("model");
                                if (variantModel.has("parent")) fakeJson.addProperty("parent", variantModel.get("parent").getAsString());
                                if (variantModel.has("textures")) fakeJson.add("textures", variantModel.getAsJsonObject("textures"));
                            } else if (originalJson.has("parent")) {
                                fakeJson.addProperty("parent", originalJson.get("parent").getAsString());
                            }
                            // A variant with neither parent nor textures leaves the object empty,
                            // so the original content is sent instead.
                            if (fakeJson.size() > 0) {
                                sendResponse(ex, fakeJson.toString(), "application/json");
                                return;
                            }
                        } catch (Exception ignored) {}
                    }

                    // For "models/item/foo.json" the id is "foo", and it is checked as ns:foo.
                    if (resourcePath.contains("models/item/") || resourcePath.contains("models/block/")) {
                        String id = resourcePath.substring(resourcePath.lastIndexOf("/") + 1).replace(".json", "");
                        ResourceLocation checkRl = ResourceLocation.fromNamespaceAndPath(namespace, id);
                        // Only ids registered as items are recorded, block model names included;
                        // the value is never cleared, so it stays in place until a later item
                        // model replaces it.
                        if (ForgeRegistries.ITEMS.containsKey(checkRl)) lastRequestedContext = checkRl;
                    }

                    sendResponse(ex, content, "application/json");
                    return;
                }
            }

            if (resourcePath.endsWith(".png")) {
                // -1 marks "no tint"; a real color of -1 would leave every channel as it is
                // anyway, since p*255/255 = p.
                int tintColor = -1;
                if (lastRequestedContext != null) {
                    Item item = ForgeRegistries.ITEMS.getValue(lastRequestedContext);
                    if (item != null && item != Items.f_41852_) {
                        tintColor = Minecraft.m_91087_().getItemColors().m_92676_(new ItemStack(item), 0);
                    }
                }
                serveImageWithTint(ex, rl, tintColor);
            } else {
                // A .json that was not found also ends here, and serveResource answers it with a
                // 404.
                serveResource(ex, rl);
            }
        }
    }

    /**
     * Sends the PNG with each channel multiplied by the tint when one is given. If the bytes
     * cannot be decoded (ImageIO.read returns null) or re-encoding throws, the untinted bytes are
     * sent, because data is reassigned only after a successful write.
     */
    private static void serveImageWithTint(HttpExchange ex, ResourceLocation rl, int tintColor) throws IOException {
        Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(rl);
        if (res.isPresent()) {
            byte[] data;
            try (InputStream is = res.get().m_215507_()) { data = is.readAllBytes(); }

            if (tintColor != -1) {
                try (InputStream is = new ByteArrayInputStream(data)) {
                    BufferedImage image = ImageIO.read(is);
                    if (image != null) {
                        int r = (tintColor >> 16) & 0xFF;
                        int g = (tintColor >> 8) & 0xFF;
                        int b = tintColor & 0xFF;

                        for (int x = 0; x < image.getWidth(); x++) {
                            for (int y = 0; y < image.getHeight(); y++) {
                                int pixel = image.getRGB(x, y);
                                int alpha = (pixel >> 24) & 0xFF;
                                // Fully transparent pixels are left untouched; the others keep
                                // their alpha and only the color channels change.
                                if (alpha != 0) {
                                    int pr = (pixel >> 16) & 0xFF;
                                    int pg = (pixel >> 8) & 0xFF;
                                    int pb = pixel & 0xFF;

                                    // For example, red 200 with a tint red of 128 gives
                                    // 200*128/255 = 100 after integer division, so results stay
                                    // within 0..255.
                                    int nr = (pr * r) / 255;
                                    int ng = (pg * g) / 255;
                                    int nb = (pb * b) / 255;
                                    image.setRGB(x, y, (alpha << 24) | (nr << 16) | (ng << 8) | nb);
                                }
                            }
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ImageIO.write(image, "png", baos);
                        data = baos.toByteArray();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(data); }
        } else sendEmpty(ex, 404);
    }

    public static class ImagePreviewHandler implements HttpHandler {
        @Override public void handle(HttpExchange ex) throws IOException {
            // "/img/64/block/ns/foo".split("/") gives ["", "img", "64", "block", "ns", "foo"],
            // exactly 6 parts, so a shorter path is rejected.
            String[] p = ex.getRequestURI().getPath().split("/");
            if (p.length < 6) {
                sendEmpty(ex, 404);
                return;
            }
            // p[2], the size segment such as 64, is read past and never used.
            String type = p[3];
            String namespace = p[4];
            String filename = p[5];
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(namespace, "textures/" + type + "/" + filename + ".png");
            serveResource(ex, rl);
        }
    }

    /**
     * Groups every resource that m_214159_ returns for the type named in the path into arrays
     * keyed by m_135827_, adding each m_135815_ in the map's iteration order.
     */
    public static class AssetListHandler implements HttpHandler {
        @Override public void handle(HttpExchange ex) throws IOException {
            String type = ex.getRequestURI().getPath().replace("/api/client/assets/list/", "");
            JsonObject root = new JsonObject();
            ResourceManager manager = Minecraft.m_91087_().m_91098_();
            manager.m_214159_(type, rl -> true).forEach((rl, res) -> {
                if (!root.has(rl.m_135827_())) root.add(rl.m_135827_(), new JsonArray());
                root.get(rl.m_135827_()).getAsJsonArray().add(rl.m_135815_());
            });
            sendResponse(ex, root.toString(), "application/json");
        }
    }

    /**
     * Sends raw bytes under a generic content type; a missing resource gets a 404 with no body.
     */
    private static void serveResource(HttpExchange ex, ResourceLocation rl) throws IOException {
        Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(rl);
        if (res.isPresent()) {
            byte[] data;
            try (InputStream is = res.get().m_215507_()) { data = is.readAllBytes(); }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(data); }
        } else sendEmpty(ex, 404);
    }

    private static void sendResponse(HttpExchange ex, String s, String type) throws IOException {
        // The length header must match the UTF-8 byte count, not the character count, or non-ASCII
        // text would be cut short.
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static void sendEmpty(HttpExchange ex, int code) throws IOException {
        // Only these empty replies carry the CORS header.
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        // A length of -1 tells the exchange that no body follows, and closing the stream completes
        // the exchange.
        ex.sendResponseHeaders(code, -1);
        ex.getResponseBody().close();
    }
}
