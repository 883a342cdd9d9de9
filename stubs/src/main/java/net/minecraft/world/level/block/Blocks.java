// Stand-in for Minecraft's Blocks: the vanilla blocks the golf mod and its tests name, with their registry ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().noCollission());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of());
    public static final Block SAND = register("sand", BlockBehaviour.Properties.of());
    public static final Block GRAVEL = register("gravel", BlockBehaviour.Properties.of());
    public static final Block ICE = register("ice", BlockBehaviour.Properties.of());
    public static final Block GRASS_BLOCK = register("grass_block", BlockBehaviour.Properties.of());
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of());
    public static final Block OAK_PLANKS = register("oak_planks", BlockBehaviour.Properties.of());
    /**
     * Every entry is a plain Block; in Minecraft sand and gravel fall and ice is slippery.
     */
    private static Block register(String name, BlockBehaviour.Properties properties) { return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), new Block(properties)); }
    private Blocks() {}
}
