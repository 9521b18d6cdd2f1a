// Stand-in for Forge 47's mod loader: finds mods through META-INF/mods.toml and @Mod (a lowcodefml
// mod has no code), constructs them, registers their @Mod.EventBusSubscriber classes and fires the lifecycle events in game order.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;

/**
 * Unlike Forge, which runs mod setup once per launch with listeners on worker threads, each call
 * to load here reloads the configs and reruns the setup events on the calling thread, and only the
 * first call in the process constructs mods.
 */
public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static ModLoader instance;

    public record ModContainer(String modId, Object mod, IEventBus modEventBus, List<ModConfig> configs) {
    }

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Dist dist;

    private ModLoader(Dist dist) {
        this.dist = dist;
    }

    public static ModLoader get() {
        return instance;
    }

    public Dist dist() {
        return dist;
    }

    public Map<String, ModContainer> mods() {
        return mods;
    }

    /**
     * A start of the game in this folder: the first in the process finds, constructs and registers
     * the mods; each reads the config files under the folder and runs the setup events.
     */
    public static synchronized ModLoader load(Path gameDir, Dist dist) {
        if (instance == null) {
            instance = new ModLoader(dist);
            instance.construct();
            instance.registerAll();
        }
        instance.loadConfigs(gameDir);
        instance.setup();
        return instance;
    }

    private void construct() {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> tomls = cl.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                Config toml = new TomlParser().parse(url);
                boolean withCode = !"lowcodefml".equals(toml.get("modLoader"));
                List<String> classes = withCode ? classNames(url) : List.of();
                for (Config modEntry : toml.<List<Config>>get("mods")) {
                    String modId = modEntry.get("modId");
                    if (withCode) constructMod(cl, modId, classes);
                    else mods.put(modId, new ModContainer(modId, null, BusBuilder.builder(), List.of()));
                }
            }
        } catch (IOException | ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    private void constructMod(ClassLoader cl, String modId, List<String> classes) throws ReflectiveOperationException {
        List<Class<?>> subscribers = new ArrayList<>();
        Class<?> modClass = null;
        for (String name : classes) {
            // Every class in the mod's jar or folder is loaded, without being initialized, so that
            // its annotations can be read, whereas Forge reads annotations from scan data without
            // loading the classes.
            Class<?> c = Class.forName(name, false, cl);
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = c;
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId)) && Arrays.asList(sub.value()).contains(dist)) {
                subscribers.add(c);
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class for mod id " + modId);
        IEventBus modBus = BusBuilder.builder();
        ModLoadingContext context = new ModLoadingContext(modId);
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        ModLoadingContext.set(context);
        Object instance = modClass.getDeclaredConstructor().newInstance();
        FMLJavaModLoadingContext.set(null);
        ModLoadingContext.set(null);
        for (Class<?> c : subscribers) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        mods.put(modId, new ModContainer(modId, instance, modBus, context.configs));
        LOGGER.info("Constructed mod {} ({})", modId, modClass.getName());
    }

    /** The register events, one per registry, in the game's order. */
    private void registerAll() {
        // Only these five registries get a RegisterEvent here, while Forge posts one for every
        // registry.
        postToMods(new RegisterEvent(BuiltInRegistries.f_256975_));
        postToMods(new RegisterEvent(BuiltInRegistries.f_257033_));
        postToMods(new RegisterEvent(BuiltInRegistries.f_256922_));
        postToMods(new RegisterEvent(BuiltInRegistries.f_256818_));
        postToMods(new RegisterEvent(BuiltInRegistries.f_257034_));
    }

    private static List<String> classNames(URL modsToml) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(modsToml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) modsToml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class") && !n.contains("-"))
                        .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
            }
        } else {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class") && !n.contains("-"))
                        .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.')));
            }
        }
        return names;
    }

    private void loadConfigs(Path gameDir) {
        for (ModContainer mod : mods.values()) {
            for (ModConfig config : mod.configs()) {
                if (config.getType() == ModConfig.Type.CLIENT && dist != Dist.CLIENT) continue;
                // Server configs are never loaded here, whereas Forge loads them for each world
                // from that world's serverconfig folder when a server starts.
                if (config.getType() == ModConfig.Type.SERVER) continue;
                Path file = gameDir.resolve("config").resolve(config.getFileName());
                try {
                    Files.createDirectories(file.getParent());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
                data.load();
                config.getSpec().setConfig(data);
                mod.modEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
    }

    private void setup() {
        postToMods(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) {
            postToMods(new FMLClientSetupEvent());
        }
    }

    /** Posts an event on every mod's bus, then runs the work the listeners queued. */
    public void postToMods(Event event) {
        for (ModContainer mod : mods.values()) {
            mod.modEventBus().post(event);
        }
        // Each mod's listeners run one after another on this thread, and the queued work runs only
        // after all of them return; Forge runs the listeners in parallel and the queued work
        // afterwards on the main thread.
        if (event instanceof ParallelDispatchEvent p) p.runQueuedWork();
    }
}
