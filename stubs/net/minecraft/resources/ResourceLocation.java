// Stand-in for Minecraft's ResourceLocation: a namespace and a path, such as minecraft:textures/block/stone.png.
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Keeps any characters; Minecraft's ResourceLocation throws on invalid namespace or path
     * characters.
     */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public String m_135827_() { return namespace; }

    public String m_135815_() { return path; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation rl && rl.namespace.equals(namespace) && rl.path.equals(path);
    }

    @Override public int hashCode() { return toString().hashCode(); }
}
