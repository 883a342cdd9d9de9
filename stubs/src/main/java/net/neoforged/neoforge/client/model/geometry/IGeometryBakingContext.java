// Stand-in for NeoForge's IGeometryBakingContext: the model's materials and transforms.
package net.neoforged.neoforge.client.model.geometry;

import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.Material;

public interface IGeometryBakingContext {
    Material getMaterial(String name);
    ItemTransforms getTransforms();
}
