// Stand-in for Minecraft's Level: blocks, block entities and entities held in maps, with the game's update order.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    protected record ScheduledTick(BlockPos pos, Block block, long due) {}
    protected final List<ScheduledTick> ticks = new ArrayList<>();
    public record Sound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    public final List<Sound> sounds = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final LevelChunk chunk = new LevelChunk();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    protected long gameTime;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) { this.isClientSide = isClientSide; this.dimension = dimension; }

    public ResourceKey<Level> dimension() { return dimension; }
    public HolderLookup.Provider registryAccess() { return HolderLookup.Provider.EMPTY; }
    public long getGameTime() { return gameTime; }
    /**
     * Both limits are fixed for every dimension; in Minecraft they come from the dimension type.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }
    /**
     * Every chunk counts as loaded until unloadChunk marks it.
     */
    @Override public boolean hasChunk(int chunkX, int chunkZ) { return !unloadedChunks.contains(((long) chunkX << 32) ^ (chunkZ & 0xffffffffL)); }
    public void unloadChunk(int chunkX, int chunkZ) { unloadedChunks.add(((long) chunkX << 32) ^ (chunkZ & 0xffffffffL)); }
    /**
     * One shared chunk comes back for every position; Minecraft returns the chunk holding pos.
     */
    public LevelChunk getChunkAt(BlockPos pos) { return chunk; }
    public LevelLightEngine getLightEngine() { return lightEngine; }
    public void scheduleTick(BlockPos pos, Block block, int delay) { ticks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay)); }
    public boolean mayInteract(Player player, BlockPos pos) { return true; }
    /**
     * Every face gets full light here; Minecraft's client shades the sides and bottom darker.
     */
    public float getShade(Direction direction, boolean shade) { return 1.0F; }
    public void sendBlockUpdated(BlockPos pos, BlockState before, BlockState after, int flags) {}
    /**
     * Sounds are only recorded in the sounds list, not played.
     */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { sounds.add(new Sound(pos, sound, source, volume, pitch)); }

    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public Collection<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }
    public void removeBlockEntity(BlockPos pos) { blockEntities.remove(pos); }

    /**
     * Unlike Minecraft, no onPlace call and no neighbour-changed updates happen; only shape
     * updates reach the six neighbours.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        old.onRemove(this, pos, state, false);
        if (getBlockState(pos) != state) return true;
        BlockEntity existing = getBlockEntity(pos);
        if (existing != null) existing.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) { created.setLevel(this); blockEntities.put(pos, created); created.onLoad(); }
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(direction.getOpposite(), getBlockState(pos), this, neighborPos, pos);
                if (updated != neighbor) setBlock(neighborPos, updated, flags);
            }
        }
        return true;
    }
    /**
     * Always places air and ignores moving; Minecraft places the position's fluid block and adds a
     * flag when moving.
     */
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }

    /**
     * Always true; an entity whose UUID is already held replaces the old one, which Minecraft
     * refuses.
     */
    public boolean addFreshEntity(Entity entity) { entities.put(entity.getUUID(), entity); return true; }
    public void removeEntity(Entity entity) { entities.remove(entity.getUUID()); }
    public Entity getEntity(UUID id) { return entities.get(id); }
    public Player getPlayerByUUID(UUID id) { return entities.get(id) instanceof Player player ? player : null; }
    public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities.values()); }
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities.values()); }
    public List<Entity> getEntities(Entity except, AABB box) { return entities.values().stream().filter(e -> e != except && e.getBoundingBox().intersects(box)).toList(); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return entities.values().stream().filter(e -> type.isInstance(e) && e.getBoundingBox().intersects(box)).map(type::cast).toList(); }

    public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        CollisionContext context = CollisionContext.of(entity);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX - 1, box.minY - 1, box.minZ - 1), BlockPos.containing(box.maxX + 1, box.maxY + 1, box.maxZ + 1))) {
            BlockState state = getBlockState(pos);
            if (!state.isAir()) shapes.add(state.getCollisionShape(this, pos, context).move(pos.getX(), pos.getY(), pos.getZ()));
        }
        return shapes;
    }
}
