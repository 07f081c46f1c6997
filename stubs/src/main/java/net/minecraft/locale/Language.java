// Stand-in for Minecraft's Language: en_us translations read from the mods' lang files.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.network.chat.Component;

public final class Language {
    private static final Map<String, String> TABLE = new HashMap<>();
    private static final Pattern PLACE = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private Language() {}

    public static void load(ClassLoader loader, Collection<String> namespaces) {
        Gson gson = new Gson();
        for (String ns : namespaces) {
            try {
                Enumeration<URL> urls = loader.getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject obj = gson.fromJson(r, JsonObject.class);
                        if (obj == null) continue;
                        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                            // Values that are not JSON primitives are skipped here, while
                            // Minecraft's loader fails on them.
                            if (e.getValue().isJsonPrimitive()) TABLE.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read lang file of " + ns, e);
            }
        }
    }

    public static String get(String key) { return TABLE.getOrDefault(key, key); }

    /** Fills %s (in order), %N$s (by position) and %% in the translation of key. */
    public static String format(String key, Object... args) {
        String template = get(key);
        Matcher m = PLACE.matcher(template);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if (m.group(2).equals("%")) {
                rep = "%";
            } else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                rep = args != null && i >= 0 && i < args.length ? text(args[i]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(rep));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String text(Object o) { return o instanceof Component c ? c.getString() : String.valueOf(o); }
}
