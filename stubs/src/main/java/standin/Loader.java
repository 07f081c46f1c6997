// Stand-in host program: does what Forge's loader does for a mod (find, construct, subscribe, fire the mod-bus events).
package standin;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.tacz.guns.api.item.IGun;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class Loader {
    /** The gun mod's guns that the mod's code, its default shop and its settings name. */
    private static final String[] GUN_MOD_GUNS = {"tacz:ak47", "tacz:m4a1", "tacz:awp", "tacz:nova", "tacz:mp5",
            "tacz:glock_17", "tacz:usp"};

    private Loader() {}

    /** A gun of the gun mod: an item with its gun API. */
    private static final class Gun extends Item implements IGun {
        Gun() { super(new Item.Properties().m_41487_(1)); }
    }

    /** Loads every mod found on the class path (a root holding META-INF/mods.toml); returns the mod ids. */
    public static List<String> load(ClassLoader loader) throws Exception {
        if (Items.f_41852_ == null || Blocks.f_50016_ == null) throw new IllegalStateException("registries");
        for (String id : GUN_MOD_GUNS) ForgeRegistries.ITEMS.register(new ResourceLocation(id), new Gun());
        Items.registerOther("tacz:creative_ammo_box", 1);
        List<Class<?>> classes = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) classes.addAll(scan(url, loader));
        List<String> modIds = new ArrayList<>();
        for (Class<?> c : classes) if (c.isAnnotationPresent(Mod.class)) modIds.add(c.getAnnotation(Mod.class).value());
        Language.load(loader, modIds);

        // Each mod is built and sent all events before the next starts, and one RegisterEvent is
        // posted, unlike Forge, which constructs every mod first and posts RegisterEvent once per
        // registry.
        for (String modId : modIds) {
            EventBus modBus = new EventBus();
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) c.getDeclaredConstructor().newInstance();
            }
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
            modBus.post(new RegisterEvent());
            modBus.post(new RegisterCapabilitiesEvent());
            modBus.post(new FMLCommonSetupEvent());
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterKeyMappingsEvent(new ArrayList<>()));
            modBus.post(new RegisterGuiOverlaysEvent(modId, Minecraft.m_91087_().overlays));
        }
        for (Runnable work : FMLCommonSetupEvent.QUEUED) work.run();
        FMLCommonSetupEvent.QUEUED.clear();
        return modIds;
    }

    private static List<Class<?>> scan(URL modsToml, ClassLoader loader) throws IOException, URISyntaxException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(modsToml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) modsToml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.map(p -> root.relativize(p).toString().replace('\\', '/')).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, loader));
        return classes;
    }
}
