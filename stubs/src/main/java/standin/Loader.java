// Stand-in mod loader: builds the @Mod classes with their mod bus and container, then fires registration, setup, creative tab, payload, client and command events.
package standin;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Loader {
    public static final IEventBus MOD_BUS = new EventBus();
    public static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    public static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    // What each of the game's creative tabs holds once the mods have filled it.
    public static final Map<ResourceKey<CreativeModeTab>, List<Item>> CREATIVE_TABS = new LinkedHashMap<>();
    private static boolean loaded;

    // Loads the given mod classes once per run; later calls find them loaded.
    public static synchronized void load(Class<?>... modClasses) {
        if (loaded) return;
        loaded = true;
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) throw new IllegalArgumentException(modClass + " has no @Mod");
            construct(modClass, CONTAINERS.computeIfAbsent(mod.value(), ModContainer::new));
        }
        for (Registry<?> registry : BuiltInRegistries.ALL) MOD_BUS.post(new RegisterEvent(registry));
        MOD_BUS.post(new FMLCommonSetupEvent());
        // Only these two tabs are built, whereas the game fills every creative tab.
        for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.TOOLS_AND_UTILITIES)) CREATIVE_TABS.put(tab, MOD_BUS.post(new BuildCreativeModeTabContentsEvent(tab)).contents());
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        ClientHost.setup(MOD_BUS);
        // Commands register here at load, unlike NeoForge, which posts this event when a server
        // starts.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(COMMANDS));
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        try {
            // Takes the first public constructor and gives null for any parameter but the bus,
            // container and Dist, where FML rejects unsupported parameter types.
            Constructor<?> constructor = modClass.getConstructors()[0];
            Object[] arguments = new Object[constructor.getParameterCount()];
            for (int i = 0; i < arguments.length; i++) {
                Class<?> type = constructor.getParameterTypes()[i];
                // Always passes Dist.CLIENT, whatever side is running.
                arguments[i] = type == IEventBus.class ? MOD_BUS : type == ModContainer.class ? container : type == Dist.class ? Dist.CLIENT : null;
            }
            constructor.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not build " + modClass, e);
        }
    }
    private Loader() {}
}
