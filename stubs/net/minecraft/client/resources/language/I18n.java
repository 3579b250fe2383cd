// Stand-in for Minecraft's I18n: English text from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

public final class I18n {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> translations;

    private I18n() {
    }

    /** The text for a key with %s/%d filled in; an unknown key reads as itself. */
    public static String get(String key, Object... args) {
        // Reads English only from the classpath, whereas Minecraft's I18n uses the chosen language
        // from the loaded resources, falling back to English.
        String pattern = translations().getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        try {
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            // A pattern that fails to format comes back as it stands here; Minecraft's I18n puts
            // "Format error: " in front of it.
            return pattern;
        }
    }

    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            try {
                for (URL root : Collections.list(I18n.class.getClassLoader().getResources("assets"))) {
                    for (String file : langFiles(root)) {
                        try (InputStream in = I18n.class.getClassLoader().getResourceAsStream(file)) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(
                                    new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                                translations.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot read language files", e);
            }
        }
        return translations;
    }

    /** Paths of the language files below one "assets" folder of a classpath entry. */
    private static List<String> langFiles(URL assets) throws IOException, URISyntaxException {
        List<String> files = new ArrayList<>();
        if (assets.getProtocol().equals("jar")) {
            ((JarURLConnection) assets.openConnection()).getJarFile().stream()
                    .map(e -> e.getName()).filter(n -> LANG_FILE.matcher(n).matches()).forEach(files::add);
        } else {
            Path dir = Path.of(assets.toURI());
            try (Stream<Path> walk = Files.walk(dir, 3)) {
                walk.map(p -> "assets/" + dir.relativize(p).toString().replace('\\', '/'))
                        .filter(n -> LANG_FILE.matcher(n).matches()).forEach(files::add);
            }
        }
        return files;
    }
}
