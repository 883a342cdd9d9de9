package com.priveren.golf;

import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.client.GolfModClient;
import com.priveren.golf.entity.GolfBallEntity;
import com.priveren.golf.terrain.SculptedSurface;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.Loader;
import standin.Play;

/** Test helper: the mod loaded by the stand-in loader, a server level and a player in it. */
public final class Course {
    /**
     * A new level and player for each Course.
     */
    public final ServerLevel level;
    public final ServerPlayer player;

    public Course() {
        Loader.load(GolfMod.class, GolfModClient.class);
        level = new ServerLevel();
        player = new ServerPlayer(level);
        // The player starts above the blocks the tests build at y 63 and 64.
        player.setPos(0.5, 70, 0.5);
        level.addFreshEntity(player);
    }

    /** Places a block the way the game does for a placed block item's block, with its block entity. */
    public void set(BlockPos pos, Block block) {
        // Placed with all update flags, so the block's block entity exists once this returns.
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** A sculpted ground cell with the given surface. */
    public SculptedGroundBlockEntity ground(BlockPos pos, Block block, SculptedSurface surface) {
        set(pos, block);
        // Fails unless the block makes a SculptedGroundBlockEntity.
        SculptedGroundBlockEntity ground = (SculptedGroundBlockEntity) level.getBlockEntity(pos);
        ground.setSurface(surface);
        return ground;
    }

    public SculptedSurface surface(BlockPos pos) {
        return ((SculptedGroundBlockEntity) level.getBlockEntity(pos)).surface();
    }

    public void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** Right-clicks the top face of the block at pos, at the given local x/z. */
    public InteractionResult useOnTop(BlockPos pos, double x, double z) {
        // The hit point lies on the top face, one block above pos.
        return Play.useItemOn(player, InteractionHand.MAIN_HAND, pos, new Vec3(pos.getX() + x, pos.getY() + 1, pos.getZ() + z), Direction.UP);
    }

    /** Fills the cells x0..x1, z0..z1 at height y with the block. */
    public void floor(Block block, int x0, int x1, int y, int z0, int z1) {
        // Both bounds are inclusive.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) set(new BlockPos(x, y, z), block);
    }

    /** Puts a golf ball from the player's main hand on top of the block at pos, at local x/z, and returns it. */
    public GolfBallEntity placeBall(BlockPos pos, double x, double z) {
        return placeBall(player, pos, x, z);
    }

    /** The same, for the given player. */
    public GolfBallEntity placeBall(ServerPlayer by, BlockPos pos, double x, double z) {
        by.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GolfMod.GOLF_BALL_ITEM.get()));
        Play.useItemOn(by, InteractionHand.MAIN_HAND, pos, new Vec3(pos.getX() + x, pos.getY() + 1, pos.getZ() + z), Direction.UP);
        Vec3 at = new Vec3(pos.getX() + x, pos.getY() + 1, pos.getZ() + z);
        // Finds the ball within 0.1 of the hit point. getFirst throws if placement made none.
        return level.getEntitiesOfClass(GolfBallEntity.class, new AABB(at, at).inflate(0.1)).getFirst();
    }

    public String lastMessage() {
        // Throws if the player has had no message yet.
        return player.messages.getLast().text().getString();
    }

    public static Component last(ServerPlayer player) {
        return player.messages.getLast().text();
    }
}
