// Stand-in for Minecraft's Identifier: a namespaced id such as "minecraft:stone".
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    private static final String PATH_CHARS = "[a-z0-9_./-]+";
    private static final String NAMESPACE_CHARS = "[a-z0-9_.-]+";

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!namespace.matches(NAMESPACE_CHARS) || !path.matches(PATH_CHARS)) {
            throw new IllegalArgumentException("Invalid id: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    /** Null for text that is no valid id; without a namespace the id is in "minecraft". */
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        // Text with an empty namespace, such as ":stone", gives null here, while Minecraft reads
        // it as minecraft:stone.
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        return namespace.matches(NAMESPACE_CHARS) && path.matches(PATH_CHARS) ? new Identifier(namespace, path) : null;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
