/*
 * Gives golf terrain a shape taken from a corner-height surface held in a block entity. A cap
 * variant sits one block up and holds the part of a surface that rises past its ground cell. Most
 * behavior goes through source, which resolves a cap to the non-cap block below and returns that
 * block's entity, so picking, breaking, flag removal and ticks all act on the owning ground cell.
 * Collision and outline shapes are slices of the stored surface, and golf balls get no block
 * collision. FULL_CELL records whether the surface fills the block, so light blocking can be read
 * from the state alone.
 */
package com.priveren.golf.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.priveren.golf.GolfMod;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.entity.GolfBallEntity;
import com.priveren.golf.terrain.SculptedSurface;
import com.priveren.golf.terrain.TerrainMaterial;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Ground cell whose surface is defined by the corner heights stored in its
 * block entity. A cap block sits above a ground cell whose surface overflows
 * into the next block.
 */
public class SculptedGroundBlock extends BaseEntityBlock {
    /**
     * True when all four corners reach the top of this block's span; getLightBlock reads it, and
     * stateForSurface recomputes it each time lighting is refreshed.
     */
    public static final BooleanProperty FULL_CELL = BooleanProperty.create("full_cell");
    /**
     * Serializes the block type as its material, an optional cap flag that defaults to false, and
     * the standard block properties; codec() returns it.
     */
    public static final MapCodec<SculptedGroundBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    TerrainMaterial.CODEC.fieldOf("material").forGetter(SculptedGroundBlock::material),
                    Codec.BOOL.optionalFieldOf("cap", false).forGetter(SculptedGroundBlock::isCap),
                    propertiesCodec())
            .apply(instance,
                    (material, cap, properties) -> new SculptedGroundBlock(
                            material, cap, properties)));
    // Thin outline so a fully lowered ground cell can still be targeted.
    private static final VoxelShape ZERO_SELECTION = Shapes.box(0, 0, 0, 1, 1 / 64D, 1);

    private final TerrainMaterial material;
    private final boolean cap;

    /** Creates a non-cap ground block. */
    public SculptedGroundBlock(TerrainMaterial material, BlockBehaviour.Properties properties) {
        this(material, false, properties);
    }

    public SculptedGroundBlock(TerrainMaterial material, boolean cap,
            BlockBehaviour.Properties properties) {
        super(properties);
        this.material = material;
        this.cap = cap;
        // A ground cell starts out marked full and a cap starts out not full, until
        // stateForSurface replaces the value from a real surface.
        this.registerDefaultState(
                this.stateDefinition.any().setValue(FULL_CELL, !cap));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FULL_CELL);
    }

    public TerrainMaterial material() {
        return material;
    }

    public boolean isCap() {
        return cap;
    }

    /** Marks the cell as full when all four corners reach the top of this block. */
    public static BlockState stateForSurface(BlockState state, SculptedSurface surface) {
        // The cast throws ClassCastException if the state belongs to any other block.
        var block = (SculptedGroundBlock) state.getBlock();
        // Thickness is counted at 16 units per block, so a ground cell needs every corner at 16 or
        // more, while a cap, whose span covers two blocks, needs every corner at 32 or more; for
        // example, a cap with corners 32, 32, 32, 31 is not full.
        int thickness = (block.isCap() ? 2 : 1) * 16;
        boolean full = surface.northWest() >= thickness
                && surface.northEast() >= thickness
                && surface.southEast() >= thickness
                && surface.southWest() >= thickness;
        return state.setValue(FULL_CELL, full);
    }

    @Override
    public ItemStack getCloneItemStack(
            BlockState state, HitResult target, LevelReader level, BlockPos position, Player player) {
        // Picking a cap yields the item of the ground block that owns it.
        var source = source(level, position);
        // When no owning ground cell resolves, such as for an orphaned cap, the pick yields an
        // empty stack.
        return source == null ? ItemStack.EMPTY : new ItemStack(source.getBlockState().getBlock());
    }

    /**
     * Break listener for caps: the break is cancelled if the player may not interact at the owning
     * ground position, or if a BreakEvent posted for that ground is cancelled, so protection on
     * the ground also covers its cap. Non-caps, non-Level accessors and caps with no owner are
     * left alone.
     */
    public static void onCapBreak(BlockEvent.BreakEvent event) {
        if (!(event.getState().getBlock() instanceof SculptedGroundBlock block)
                || !block.isCap()
                || !(event.getLevel() instanceof Level level)) {
            return;
        }
        var source = source(level, event.getPos().below());
        if (source != null && (!level.mayInteract(event.getPlayer(), source.getBlockPos())
                || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(
                        level, source.getBlockPos(), source.getBlockState(),
                        event.getPlayer()))
                        .isCanceled())) {
            event.setCanceled(true);
        }
    }

    /** Returns the ground block entity owning this cell, looking below for caps. */
    public static SculptedGroundBlockEntity source(BlockGetter level, BlockPos pos) {
        // Steps down at most once, and the result is null unless the resolved cell is a non-cap
        // SculptedGroundBlock with a SculptedGroundBlockEntity; a cap stacked on another cap
        // therefore yields null.
        BlockState cell = level.getBlockState(pos);
        if (cell.getBlock() instanceof SculptedGroundBlock block && block.isCap()) {
            pos = pos.below();
        }
        BlockState source = level.getBlockState(pos);
        return source.getBlock() instanceof SculptedGroundBlock block
                && !block.isCap()
                && level.getBlockEntity(pos) instanceof SculptedGroundBlockEntity ground
                        ? ground
                        : null;
    }

    /** The surface stored at this position, or a full cell if there is none. */
    public static SculptedSurface surface(BlockGetter level, BlockPos pos) {
        // Reads the entity at this position, not the owner's; a cap's entity holds the surface the
        // ground cell copied into it, so the cap flag decides which slice callers take.
        return level.getBlockEntity(pos) instanceof SculptedGroundBlockEntity ground
                ? ground.surface()
                : SculptedSurface.FULL;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Caps get a block entity too, which holds their copy of the ground's surface.
        return new SculptedGroundBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Resolves through source, so clicking a cap takes the flag from the ground below it.
        var ground = source(level, pos);
        if (ground == null
                || !ground.hasFlag()
                || !player.isShiftKeyDown()
                || !player.getMainHandItem().isEmpty()) {
            // Only sneaking with an empty main hand on a flagged cell reaches the code below;
            // anything else passes to other handlers.
            return InteractionResult.PASS;
        }
        if (player.isSpectator()) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide) {
            // The client reports success without changing anything; the server does the actual
            // removal.
            return InteractionResult.SUCCESS;
        }
        // Taking the flag requires the same permissions as breaking the ground block.
        if (!level.mayInteract(player, ground.getBlockPos())
                || !player.mayUseItemAt(ground.getBlockPos(), hit.getDirection(), ItemStack.EMPTY)
                || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(
                        level, ground.getBlockPos(), ground.getBlockState(), player))
                        .isCanceled()) {
            return InteractionResult.FAIL;
        }
        // Resolves the owner again after the event post and requires the same entity;
        // setFlag(false) returns false once the flag is already cleared, so a repeated click gives
        // no second item.
        if (source(level, pos) != ground || !ground.setFlag(false)) {
            return InteractionResult.FAIL;
        }
        var stack = new ItemStack(GolfMod.GOLF_FLAG_ITEM.get());
        // If the inventory has no room, the flag is dropped at the player instead.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        var drops = new ArrayList<>(super.getDrops(state, params));
        // Only ground cells add a flag item, and only when the block entity passed in the loot
        // context holds a flag.
        if (!cap
                && params.getOptionalParameter(LootContextParams.BLOCK_ENTITY)
                        instanceof SculptedGroundBlockEntity ground
                && ground.hasFlag()) {
            drops.add(new ItemStack(GolfMod.GOLF_FLAG_ITEM.get()));
        }
        return drops;
    }

    @Override
    protected VoxelShape getCollisionShape(
            BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Golf balls get no block collision here; other entities collide with
        // this cell's slice of the surface.
        if (context instanceof EntityCollisionContext entity
                && entity.getEntity() instanceof GolfBallEntity) {
            return Shapes.empty();
        }
        // The same stored surface is sliced differently depending on whether this block is a cap.
        return surface(level, pos).collisionSlice(cap);
    }

    @Override
    protected VoxelShape getShape(
            BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        var shape = surface(level, pos).collisionSlice(cap);
        // Only ground cells fall back to the thin outline; an empty cap keeps an empty outline.
        return shape.isEmpty() && !cap ? ZERO_SELECTION : shape;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A cap without an overflowing ground block below turns into air.
        if (cap && direction == Direction.DOWN) {
            var ground = source(level, pos);
            // Fires on updates from the block below: the cap survives only while source finds a
            // ground cell whose surface still overflows.
            if (ground == null || !ground.surface().hasOverflow()) {
                return Blocks.AIR.defaultBlockState();
            }
        }
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    protected void onRemove(
            BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Runs only when the block actually changes to a different block, and only on the server.
        if (!state.is(next.getBlock()) && !level.isClientSide) {
            if (cap) {
                var ground = source(level, pos.below());
                if (ground != null && ground.surface().hasOverflow()
                        && !(next.getBlock() instanceof SculptedGroundBlock other && other.isCap())) {
                    // A removed cap leaves the ground's surface cut back to fit its own block; a cap
                    // swapped for another cap keeps it.
                    ground.setSurface(ground.surface().trimOverflow());
                }
            } else if (level.getBlockState(pos.above()).getBlock() instanceof SculptedGroundBlock above
                    && above.isCap()) {
                // A removed ground cell takes its cap with it.
                level.removeBlock(pos.above(), false);
            }
        }
        super.onRemove(state, level, pos, next, moving);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Resyncs the cap with its ground block; orphaned caps are removed.
        var ground = source(level, pos);
        // For a cap, ground is the owner below, so the resync runs on the owner; a ground cell
        // syncs its own cap.
        if (ground != null) {
            ground.refreshCap();
        } else if (cap) {
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Empty occlusion so neighboring faces are never culled against the sculpted surface.
        return Shapes.empty();
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        // With the empty occlusion shape, this makes the block cast no directional light
        // occlusion; light is blocked only through getLightBlock.
        return true;
    }

    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        // Only fully filled cells block light.
        return state.getValue(FULL_CELL) ? 15 : 0;
    }
}
