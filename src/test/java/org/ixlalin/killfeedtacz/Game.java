package org.ixlalin.killfeedtacz;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

/**
 * Starts the host program of stubs/ with the mod, each time in a fresh class loader (so every
 * start is a new game process), and plays it through typed lines.
 */
public final class Game {
    private final Object host;
    private final Method run;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Path dir;

    private Game(Path dir) throws Exception {
        this.dir = dir;
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.endsWith("test-classes")) urls.add(Path.of(entry).toUri().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
        loader.loadClass("standin.Console").getField("out").set(null, new PrintStream(out, true, StandardCharsets.UTF_8));
        Class<?> hostClass = loader.loadClass("standin.Host");
        host = hostClass.getConstructor(Path.class).newInstance(dir);
        run = hostClass.getMethod("run", String.class);
    }

    /** A new game on the given game folder (config/ is read from and written to it). */
    public static Game start(Path dir) {
        try {
            return new Game(dir);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the lines and returns what the host printed while running them. */
    public String run(String... lines) {
        int from = out.size();
        try {
            for (String line : lines) run.invoke(host, line);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        byte[] all = out.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    /** Everything printed since the start. */
    public String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Asserts that the output holds every part. */
    public static void has(String out, String... parts) {
        for (String part : parts) org.junit.jupiter.api.Assertions.assertTrue(out.contains(part), "missing \"" + part + "\" in:\n" + out);
    }

    /** How often the text stands in the output. */
    public static int count(String out, String what) {
        return out.split(java.util.regex.Pattern.quote(what), -1).length - 1;
    }

    /** The client's current frame. */
    public BufferedImage frame() {
        Path file = dir.resolve("frame.png");
        run("frame " + file);
        try {
            return ImageIO.read(file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether a pixel of the GUI rectangle (frames are drawn at scale 2) passes the test (on 0xRRGGBB). */
    public static boolean any(BufferedImage img, int x1, int y1, int x2, int y2, IntPredicate test) {
        for (int y = y1 * 2; y < y2 * 2; y++) {
            for (int x = x1 * 2; x < x2 * 2; x++) if (test.test(img.getRGB(x, y) & 0xFFFFFF)) return true;
        }
        return false;
    }

    public static IntPredicate rgb(int rgb) { return c -> c == rgb; }

    public String file(String relative) {
        try {
            return Files.readString(dir.resolve(relative));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
