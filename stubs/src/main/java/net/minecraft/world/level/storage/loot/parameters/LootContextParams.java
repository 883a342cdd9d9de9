// Stand-in for Minecraft's LootContextParams: only what the golf mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class LootContextParams {
    public record Param<T>(String name) {}
    public static final Param<BlockEntity> BLOCK_ENTITY = new Param<>("block_entity");
    public static final Param<Vec3> ORIGIN = new Param<>("origin");
    private LootContextParams() {}
}
