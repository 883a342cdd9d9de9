// Stand-in for Minecraft's MutableComponent: literal or translated text with a style and appended siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private final String text;
    private final Object[] args;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] args, boolean translatable) { this.text = text; this.args = args; this.translatable = translatable; }

    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent withStyle(ChatFormatting... formats) { for (ChatFormatting format : formats) style = style.applyFormat(format); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> update) { style = update.apply(style); return this; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public MutableComponent copy() { MutableComponent copy = new MutableComponent(text, args, translatable); copy.style = style; copy.siblings.addAll(siblings); return copy; }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(translatable ? translate() : text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String translate() {
        String pattern = Lang.MAP.get(text);
        if (pattern == null) return text;
        Matcher m = ARGUMENT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int i = m.group(2).equals("%") ? -1 : m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            String value = i < 0 ? "%" : i < args.length ? args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]) : m.group();
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    private static final class Lang {
        static final Map<String, String> MAP = load();

        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            ClassLoader loader = MutableComponent.class.getClassLoader();
            try {
                TreeSet<String> files = new TreeSet<>();
                for (URL root : Collections.list(loader.getResources("assets"))) {
                    if (root.getProtocol().equals("file")) try (var dirs = Files.list(Path.of(root.toURI()))) { dirs.forEach(d -> files.add("assets/" + d.getFileName() + "/lang/en_us.json")); }
                    else if (root.openConnection() instanceof JarURLConnection jar) {
                        jar.setUseCaches(false);
                        try (JarFile file = jar.getJarFile()) { file.stream().map(JarEntry::getName).filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json")).forEach(files::add); }
                    }
                }
                for (String file : files) for (URL url : Collections.list(loader.getResources(file)))
                    try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) { JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString())); }
            } catch (Exception e) { throw new IllegalStateException("Cannot read the lang files", e); }
            return map;
        }
    }
}
