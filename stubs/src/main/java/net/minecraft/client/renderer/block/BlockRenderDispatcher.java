// Stand-in for Minecraft's BlockRenderDispatcher: serves the stand-in baked model of a block state.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import standin.ClientModels;

public class BlockRenderDispatcher {
    private final Map<BlockState, BakedModel> models = new HashMap<>();

    public BakedModel getBlockModel(BlockState state) { return models.computeIfAbsent(state, ClientModels::bake); }
}
