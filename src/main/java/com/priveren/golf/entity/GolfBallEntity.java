/*
 * A golf ball entity that the server moves and the client only follows. Colour, shot count and
 * putt flag are synced data, so the client trail and renderer can read them; the owner UUID lives
 * only on the server and in the save. On each server tick SculptedBallPhysics moves the ball with
 * GRAVITY and GolfSurfacePhysics responses. Every collision segment goes to the ball's
 * GolfCupCapture, and a capture ends in holed. An attack strikes the ball, and using a dye on it
 * recolours it.
 */
package com.priveren.golf.entity;

import com.priveren.golf.GolfMod;
import com.priveren.golf.terrain.GolfSurfacePhysics;
import com.priveren.golf.terrain.SculptedBallPhysics;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A golf ball: moved each server tick by SculptedBallPhysics, struck by a player's attack, holed by its cup capture. */
public class GolfBallEntity extends Entity {
    /** Blocks per tick squared; GolfCupCapture assumes the same value. */
    public static final double GRAVITY = 0.035;
    /** Launch speeds in blocks per tick, before the lie's shot power. */
    public static final double SHOT_SPEED = 1.5;
    /**
     * With a shot power of 1 a putt starts at 0.4 blocks per tick, against 1.5 for a full shot.
     */
    public static final double PUTT_SPEED = 0.4;
    /**
     * Values registered here are sent from server to client whenever entityData.set changes them.
     */
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(GolfBallEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SHOTS = SynchedEntityData.defineId(GolfBallEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> PUTT = SynchedEntityData.defineId(GolfBallEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Each ball keeps its own capture and trail state.
     */
    private final GolfCupCapture capture = new GolfCupCapture();
    private final GolfBallFlightTrail flightTrail = new GolfBallFlightTrail();
    /**
     * Null when the ball was placed without a player; neither saved nor read then, and never
     * matched by the tracker.
     */
    private UUID owner;

    public GolfBallEntity(EntityType<? extends GolfBallEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // A new ball is white, has 0 shots and is not a putt.
        builder.define(COLOR, DyeColor.WHITE.getId()).define(SHOTS, 0).define(PUTT, false);
    }

    public DyeColor getColor() {
        return DyeColor.byId(entityData.get(COLOR));
    }

    public int shots() {
        return entityData.get(SHOTS);
    }

    public boolean putt() {
        return entityData.get(PUTT);
    }

    public UUID owner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public GolfBallFlightTrail flightTrail() {
        return flightTrail;
    }

    @Override
    public void tick() {
        super.tick();
        // The client returns before any physics, so the ball's position comes only from the
        // server; the client only records the trail.
        if (level().isClientSide) {
            flightTrail.update(tickCount, position(), shots(), putt());
            return;
        }
        // The capture sees every collision segment; a holed ball is removed, which ends the move.
        SculptedBallPhysics.move(this, getDeltaMovement(), GRAVITY, GolfSurfacePhysics::response,
                (before, velocity, time) -> {
                    // The isAlive check stops later segments of the same move from holing a ball
                    // that holed already discarded, so the owner gets only one ball back.
                    if (isAlive() && capture.update(this, before, velocity, time)) {
                        holed();
                    }
                });
    }

    /** Tells the owner the shot count, hands the ball back and removes it. */
    private void holed() {
        // getPlayerByUUID only searches this level's players, so an owner who is offline or in
        // another dimension counts as absent and the ball item drops where the ball was.
        Player player = owner == null ? null : level().getPlayerByUUID(owner);
        ItemStack ball = new ItemStack(GolfMod.GOLF_BALL_ITEM.get());
        if (player != null) {
            player.displayClientMessage(Component.translatable("message.fligcraft_golf.ball.holed", shots()), false);
            // If the inventory has no room, the ball is dropped at the player instead.
            if (!player.getInventory().add(ball)) {
                player.drop(ball, false);
            }
        } else {
            level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), ball));
        }
        discard();
    }

    /** The crosshair picks the ball, so players can strike and dye it. */
    @Override
    public boolean isPickable() {
        // Stays pickable until removed.
        return !isRemoved();
    }

    /** A player's attack strikes the ball instead of hurting it. */
    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        if (!level().isClientSide && attacker instanceof Player player) {
            strike(player);
        }
        // Always returns true on both sides, so the normal attack never damages the ball; only the
        // server strikes it.
        return true;
    }

    private void strike(Player player) {
        // Sneaking putts: slower and along the ground, in the flattened look direction.
        boolean putt = player.isShiftKeyDown();
        Vec3 look = player.getLookAngle();
        if (putt) {
            // Looking straight up or down flattens to a zero vector, and normalize leaves it zero,
            // so that putt gives no speed but still counts a shot.
            look = new Vec3(look.x, 0.0, look.z).normalize();
        }
        // The lie scales the base speed: a lie with a shot power of 0.5 would make a putt 0.2 and
        // a full shot 0.75 blocks per tick.
        double speed = (putt ? PUTT_SPEED : SHOT_SPEED) * GolfSurfacePhysics.shotPower(lie());
        setDeltaMovement(look.scale(speed));
        setOnGround(false);
        // The shot count and putt flag are synced, so the client sees which kind of shot started
        // the current flight.
        entityData.set(SHOTS, shots() + 1);
        entityData.set(PUTT, putt);
    }

    /** The block the ball lies on: the sculpted cell under it, else the block below it. */
    private BlockState lie() {
        // If physics finds a sculpted surface under the ball (half its width, 0.1), that surface's
        // source cell decides the lie; otherwise the vanilla block below the ball does.
        SculptedBallPhysics.Contact support = SculptedBallPhysics.support(level(), position(), getBbWidth() / 2.0, 0.1);
        return level().getBlockState(support != null ? support.source() : getBlockPosBelowThatAffectsMyMovement());
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // PASS lets other handling of this hand go ahead when the item is not a dye.
        if (!(stack.getItem() instanceof DyeItem dye)) {
            return InteractionResult.PASS;
        }
        // Only the server changes the colour and uses up the dye, and creative players keep it;
        // both sides return SUCCESS.
        if (!level().isClientSide) {
            entityData.set(COLOR, dye.getDyeColor().getId());
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Color", getColor().getId());
        tag.putInt("Shots", shots());
        tag.putBoolean("Putt", putt());
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as 0 and false, so an old or bare tag gives a white ball with no
        // shots.
        entityData.set(COLOR, tag.getInt("Color"));
        entityData.set(SHOTS, tag.getInt("Shots"));
        entityData.set(PUTT, tag.getBoolean("Putt"));
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
