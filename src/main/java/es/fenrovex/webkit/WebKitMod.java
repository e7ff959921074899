package es.fenrovex.webkit;

import java.io.IOException;

import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;

/**
 * The mod's entry, which Forge constructs when it loads the mod: it starts the local web server.
 */
@Mod("webkit")
public class WebKitMod {
    public WebKitMod() {
        try {
            new LocalWebServer(61423).start();
        } catch (IOException e) {
            LogManager.getLogger().error("HTTP server could not start", e);
        }
    }
}
