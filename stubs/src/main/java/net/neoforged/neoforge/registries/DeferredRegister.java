// Stand-in for NeoForge's DeferredRegister: entries created and bound when the loader fires their registry.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    protected DeferredRegister(ResourceKey<? extends Registry<T>> key, String namespace) { this.key = key; this.namespace = namespace; }
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) { return new DeferredRegister<>(key, namespace); }
    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }
    public static Items createItems(String namespace) { return new Items(namespace); }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) { return add(new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name)), factory); }
    /**
     * No checks here: a repeated name gets a second holder, and an entry added after its registry
     * fired stays unbound; NeoForge throws for both.
     */
    protected <H extends DeferredHolder<T, ?>> H add(H holder, Supplier<? extends T> factory) { entries.put(holder, factory); return holder; }

    @SuppressWarnings("unchecked")
    public void register(IEventBus bus) {
        // Calling this twice adds a second listener here; NeoForge rejects a second bus.
        bus.addListener(RegisterEvent.class, event -> {
            if (!event.getRegistry().key().equals(key)) return;
            Registry<T> registry = (Registry<T>) event.getRegistry();
            entries.forEach((holder, factory) -> holder.bind(registry.register(holder.getId(), factory.get())));
        });
    }

    public static class Blocks extends DeferredRegister<Block> {
        Blocks(String namespace) { super(Registries.BLOCK, namespace); }
        @Override public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> factory) { return add(new DeferredBlock<>(ResourceLocation.fromNamespaceAndPath(namespaceOf(this), name)), factory); }
    }

    public static class Items extends DeferredRegister<Item> {
        Items(String namespace) { super(Registries.ITEM, namespace); }
        @Override public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) { return add(new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(namespaceOf(this), name)), factory); }
    }

    static String namespaceOf(DeferredRegister<?> register) { return register.namespace; }
}
