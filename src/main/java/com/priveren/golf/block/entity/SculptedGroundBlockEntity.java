/*
 * Stores a sculpted cell's corner heights and flag and spreads every change. On the server,
 * setSurface first checks that any overflow has room above, then copies the surface into a cap
 * block. It then rebuilds model data, updates FULL_CELL and lighting, sends a block update and
 * lifts entities out of newly added solid. Caps hold a copy of the ground's surface and never
 * report a flag. Clients receive the full save data as the update tag, and loadAdditional rebuilds
 * model data and triggers a rerender there. On server load a tick is scheduled so
 * SculptedGroundBlock.tick can call refreshCap.
 */
package com.priveren.golf.block.entity;

import com.priveren.golf.GolfMod;
import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.entity.GolfBallEntity;
import com.priveren.golf.terrain.SculptedSurface;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/** Stores a sculpted cell's corner heights and flag, and keeps its cap block in sync. */
public class SculptedGroundBlockEntity extends BlockEntity {
    public static final ModelProperty<SculptedSurface> SURFACE = new ModelProperty<>();
    public static final ModelProperty<Boolean> HAS_FLAG = new ModelProperty<>();

    /**
     * Stays full until loadAdditional or setSurface replaces it.
     */
    private SculptedSurface surface = SculptedSurface.FULL;
    private boolean hasFlag;
    /**
     * Snapshot of surface and flag for the renderer; it must be rebuilt after every change to
     * either, as setFlag, setSurface and loadAdditional do.
     */
    private ModelData modelData = createModelData();

    public SculptedGroundBlockEntity(BlockPos pos, BlockState state) {
        super(GolfMod.COURSE_GROUND_ENTITY.get(), pos, state);
    }

    public SculptedSurface surface() {
        return surface;
    }

    /** Caps never carry a flag. */
    public boolean hasFlag() {
        // Reports false for caps whatever the field holds.
        return hasFlag && !isCap();
    }

    private ModelData createModelData() {
        return ModelData.builder()
                .with(SURFACE, surface)
                .with(HAS_FLAG, hasFlag)
                .build();
    }

    /**
     * Returns true only when the flag actually changed; caps always refuse. The block update sends
     * the new flag to clients through the update tag.
     */
    public boolean setFlag(boolean flag) {
        if (isCap() || hasFlag == flag) {
            return false;
        }
        hasFlag = flag;
        modelData = createModelData();
        setChanged();
        if (level != null) {
            requestModelDataUpdate();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        return true;
    }

    public SculptedSurface.Sample sample(double localX, double localZ) {
        // Caps subtract 1 because they sit one block above the ground whose surface they copy.
        return new SculptedSurface.Sample(
                surface.heightAt(localX, localZ) - (isCap() ? 1 : 0),
                surface.normalAt(localX, localZ),
                ((SculptedGroundBlock) getBlockState().getBlock()).material());
    }

    /**
     * Returns false, leaving all state untouched, when the surface is unchanged or when its
     * overflow has no room above.
     */
    public boolean setSurface(SculptedSurface next) {
        if (surface.equals(next)) {
            return false;
        }
        if (!canAccommodate(next)) {
            return false;
        }
        var previous = surface;
        surface = next;
        modelData = createModelData();
        setChanged();
        if (level != null) {
            if (!level.isClientSide && !isCap()) {
                // The cap is placed before the light refresh and block update. updateCap calls
                // setSurface on the cap's entity, and because that entity is a cap, it does not
                // call back into updateCap.
                updateCap(next);
            }
            requestModelDataUpdate();
            refreshLight();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            if (!level.isClientSide && !isCap()) {
                // Move entities out of any solid the new surface added.
                liftEntities(previous, next);
            }
        }
        return true;
    }

    private void refreshLight() {
        // Lighting is recomputed on the server only.
        if (level.isClientSide) {
            return;
        }
        var state = getBlockState();
        // FULL_CELL is written back only when it changed; the sky-light source and light engine
        // are then rechecked because light blocking now follows the new state. The & 15 gives
        // chunk-local coordinates, so x = -3 becomes 13.
        var lit = SculptedGroundBlock.stateForSurface(state, surface);
        if (state != lit) {
            level.setBlock(worldPosition, lit, Block.UPDATE_ALL);
        }
        var chunk = level.getChunkAt(worldPosition);
        chunk.getSkyLightSources().update(chunk, worldPosition.getX() & 15, worldPosition.getY(), worldPosition.getZ() & 15);
        level.getLightEngine().checkBlock(worldPosition);
    }

    public boolean isCap() {
        return ((SculptedGroundBlock) getBlockState().getBlock()).isCap();
    }

    public boolean canAccommodate(SculptedSurface next) {
        // With no level yet, for a cap, or for a surface that stays inside its block, the answer
        // is always yes; otherwise the block above must be below build height and hold air or a
        // cap.
        if (level == null || isCap() || !next.hasOverflow()) {
            return true;
        }
        var above = worldPosition.above();
        if (above.getY() >= level.getMaxBuildHeight()) {
            return false;
        }
        var cell = level.getBlockState(above);
        return cell.isAir()
                || (cell.getBlock() instanceof SculptedGroundBlock block && block.isCap());
    }

    private void updateCap(SculptedSurface next) {
        var above = worldPosition.above();
        if (next.hasOverflow()) {
            var cap = GolfMod.courseCap(
                    ((SculptedGroundBlock) getBlockState().getBlock()).material());
            // An existing cap is kept rather than replaced, so its block entity stays in place and
            // only its surface is updated.
            if (!level.getBlockState(above).is(cap)) {
                level.setBlock(above, cap.defaultBlockState(), Block.UPDATE_ALL);
            }
            if (level.getBlockEntity(above)
                    instanceof SculptedGroundBlockEntity upper) {
                upper.setSurface(next);
            }
        } else if (level.getBlockState(above).getBlock() instanceof SculptedGroundBlock block
                && block.isCap()) {
            level.setBlock(above, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Server-side and for ground cells only: the cap is recreated or synced when there is room,
     * and otherwise the overflow is trimmed so the surface fits its own block.
     */
    public void refreshCap() {
        if (level == null || level.isClientSide || isCap()) {
            return;
        }
        if (canAccommodate(surface)) {
            updateCap(surface);
        } else {
            setSurface(surface.trimOverflow());
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            refreshLight();
        }
        if (level != null && !level.isClientSide
                && (isCap() || surface.hasOverflow())) {
            // Caps and overflowing ground cells get a tick one tick later, which lets
            // SculptedGroundBlock.tick resync or remove caps after loading.
            level.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
        }
    }

    private void liftEntities(SculptedSurface previous, SculptedSurface next) {
        // If no corner rose, nothing became solid, so no entity needs lifting.
        if (next.northWest() <= previous.northWest()
                && next.northEast() <= previous.northEast()
                && next.southEast() <= previous.southEast()
                && next.southWest() <= previous.southWest()) {
            return;
        }
        // Raise golf balls that now sit below the new surface onto it.
        for (var ball : level.getEntitiesOfClass(
                GolfBallEntity.class,
                new AABB(worldPosition).expandTowards(0, 1.0D, 0).inflate(0.125D))) {
            var local = next.ballFeetHeight(
                    ball.getX() - worldPosition.getX(),
                    ball.getZ() - worldPosition.getZ(),
                    ball.getBbWidth() / 2.0D);
            double feet = worldPosition.getY() + local;
            // A ball lying below the new feet height while overlapping this block is raised to
            // just above that height. For example, with the block at y 64, a local height of 0.5
            // and the ball at 64.3, the ball moves up 0.20001.
            if (ball.getY() < feet
                    && ball.getBoundingBox().maxY > worldPosition.getY()) {
                ball.teleportRelative(0, feet + 1.0E-5D - ball.getY(), 0);
            }
        }

        // Solid that appears in the new shape but not in the old one, moved to world coordinates.
        var added = Shapes.joinUnoptimized(
                        previous.collisionShape(),
                        next.collisionShape(),
                        BooleanOp.ONLY_SECOND)
                .move(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ());
        if (added.isEmpty()) {
            return;
        }
        for (var entity : level.getEntities(null, added.bounds())) {
            if (entity instanceof GolfBallEntity) {
                continue;
            }
            // Raises the box one block and sweeps it down at most 1 against the added solid;
            // reference is the negative distance moved, so 1 + reference is how far to lift. A
            // block after 0.7 gives a lift of 0.3, and a free full drop gives 0, which means no
            // move.
            double reference = Shapes.collide(Direction.Axis.Y, entity.getBoundingBox().move(0, 1, 0), List.of(added), -1);
            double delta = 1 + reference;
            if (delta > 1.0E-6D) {
                entity.teleportRelative(0, delta, 0);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("SurfaceVersion", 2);
        tag.putIntArray("CornerHeights", surface.toArray());
        // Uses hasFlag(), so a cap always saves false.
        tag.putBoolean("GolfFlag", hasFlag());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        surface = SculptedSurface.fromArray(tag.getIntArray("CornerHeights"));
        // Ignores the stored flag for caps.
        hasFlag = !isCap() && tag.getBoolean("GolfFlag");
        modelData = createModelData();
        if (level != null) {
            refreshLight();
        }
        // Only ground cells schedule a resync tick here.
        if (level != null && !level.isClientSide && !isCap()) {
            level.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
        }
        if (level != null && level.isClientSide) {
            // On the client the update tag arrives through here, so the model is refreshed and the
            // block re-rendered.
            requestModelDataUpdate();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ModelData getModelData() {
        return modelData;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full save data, so clients receive both the corner heights and the flag.
        return saveWithoutMetadata(registries);
    }
}
