// Stand-in for the host's ResourceLocation: a "namespace:path" id.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!valid(namespace, "[a-z0-9_.-]+") || !valid(path, "[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        // ":stone" throws here; Minecraft reads an empty namespace as minecraft.
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1));
    }

    private static boolean valid(String s, String pattern) {
        return s != null && !s.isEmpty() && s.matches(pattern);
    }

    /** Parses "ns:path" (or "path" in the minecraft namespace); null when invalid. */
    public static ResourceLocation m_135820_(String id) {
        try {
            return id == null ? null : new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String m_135827_() { return namespace; }

    public String m_135815_() { return path; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public String toString() { return namespace + ":" + path; }

    /**
     * Orders by the whole text; Minecraft compares paths first, so b:a precedes a:b there.
     */
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
}
