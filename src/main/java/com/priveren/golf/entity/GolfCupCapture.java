/*
 * Each update scans flag blocks and flagged sculpted ground in a box around the ball's path for
 * the step. A slow ball resting near a cup at ground height is captured at once. Otherwise, for
 * each cup it finds the fraction of the step's movement spent within RADIUS of the cup's centre
 * and within HEIGHT_TOLERANCE of the ground, and keeps the cup with the longest such time.
 * activeCup and timeOverCup carry that time across consecutive calls while the ball stays over the
 * same cup, and capture happens once the total reaches the fall time for the ball's radius.
 */
package com.priveren.golf.entity;

import com.priveren.golf.GolfMod;
import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.terrain.SculptedSurface;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Tracks how long a ball stays over a cup and decides when it drops in. */
final class GolfCupCapture {
    /**
     * Horizontal capture radius, in blocks, measured from the centre of the cup block.
     */
    private static final double RADIUS = 0.2;
    /**
     * Squared speed per tick, so speeds up to 0.04 blocks per tick count as stopped.
     */
    private static final double STOPPED_SPEED_SQR = 0.0016;
    private static final double HEIGHT_TOLERANCE = 0.15;
    /**
     * Used only to turn the ball's radius into a fall time.
     */
    private static final double GRAVITY = 0.035;

    /**
     * Cup being timed across calls and the time accumulated over it; clear resets both.
     */
    private BlockPos activeCup;
    private double timeOverCup;

    /**
     * key is the flag or ground block whose centre is the cup; ground and surface are null for a
     * flag block with no sculpted ground below it. stoppedRadius is 1 for a flag block and 0.5 for
     * flagged ground.
     */
    private record Cup(
            BlockPos key,
            BlockPos ground,
            SculptedSurface surface,
            double stoppedRadius) {
        double feetHeight(Vec3 point, double radius) {
            // Without a surface the ground is taken as the flat Y of the key block; otherwise the
            // surface height is sampled at the block-local position.
            return surface == null
                    ? key.getY()
                    : ground.getY() + surface.ballFeetHeight(
                            point.x - ground.getX(), point.z - ground.getZ(), radius);
        }

        double distanceSqr(Vec3 point) {
            double dx = point.x - key.getX() - 0.5;
            double dz = point.z - key.getZ() - 0.5;
            return dx * dx + dz * dz;
        }
    }

    private record Interval(double enter, double exit) {
    }

    /** @return true when the ball is captured by a flag block or sculpted-ground cup */
    boolean update(
            GolfBallEntity ball,
            Vec3 previous,
            Vec3 approachVelocity,
            double elapsedTicks) {
        Vec3 current = ball.position();
        Vec3 movement = current.subtract(previous);
        double radius = ball.getBbWidth() / 2;
        double speedSqr =
                Math.max(approachVelocity.lengthSqr(), ball.getDeltaMovement().lengthSqr());
        // Covers the path's extent plus one block horizontally, from two blocks below to one block
        // above.
        BlockPos min = BlockPos.containing(
                Math.min(previous.x, current.x) - 1,
                Math.min(previous.y, current.y) - 2,
                Math.min(previous.z, current.z) - 1);
        BlockPos max = BlockPos.containing(
                Math.max(previous.x, current.x) + 1,
                Math.max(previous.y, current.y) + 1,
                Math.max(previous.z, current.z) + 1);
        Cup selected = null;
        Interval selectedInterval = null;
        double longestTime = -1;

        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            // Positions in unloaded chunks are skipped, so the scan reads only loaded chunks.
            if (!ball.level().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
                continue;
            }
            Cup cup;
            if (ball.level().getBlockState(pos).is(GolfMod.GOLF_FLAG_BLOCK.get())) {
                // For a flag block, the ground height comes from sculpted ground directly beneath
                // it.
                SculptedGroundBlockEntity sculpted =
                        SculptedGroundBlock.source(ball.level(), pos.below());
                cup = new Cup(
                        pos.immutable(),
                        sculpted == null ? null : sculpted.getBlockPos(),
                        sculpted == null ? null : sculpted.surface(),
                        1);
            } else if (ball.level().getBlockEntity(pos) instanceof SculptedGroundBlockEntity ground
                    && ground.hasFlag()) {
                cup = new Cup(pos.immutable(), ground.getBlockPos(), ground.surface(), 0.5);
            } else {
                continue;
            }

            // With stoppedRadius 1, a flag block captures a stopped ball anywhere within one block
            // of its centre; the 1e-9 absorbs rounding on the boundary.
            if (speedSqr <= STOPPED_SPEED_SQR
                    && cup.distanceSqr(current) <= cup.stoppedRadius * cup.stoppedRadius + 1e-9
                    && Math.abs(current.y - cup.feetHeight(current, radius)) <= HEIGHT_TOLERANCE) {
                return true;
            }

            Interval interval = overCup(cup, previous, movement, radius);
            if (interval == null) {
                continue;
            }
            // Converts the interval fraction into ticks: over the cup from 0.25 to 1 of a 1-tick
            // step gives 0.75.
            double time = (interval.exit - interval.enter) * elapsedTicks;
            if (time > longestTime) {
                selected = cup;
                selectedInterval = interval;
                longestTime = time;
            }
        }

        if (selected == null) {
            clear();
            return false;
        }

        // Accumulated time restarts when the cup changes or the ball entered partway through this
        // step, so only unbroken time over one cup counts.
        if (!selected.key.equals(activeCup) || selectedInterval.enter > 1e-7) {
            timeOverCup = 0;
        }
        activeCup = selected.key;
        timeOverCup += longestTime;
        // captured once the ball has stayed over the cup long enough to fall by its own radius
        boolean captured = timeOverCup >= Math.sqrt(2 * radius / GRAVITY);
        // When the ball leaves the cup before the step ends the state is cleared for the next
        // call, but this step's capture result is still returned.
        if (selectedInterval.exit < 1 - 1e-7) {
            clear();
        }
        return captured;
    }

    /**
     * Solves |p + t·m|² = RADIUS² for the step fraction t, with p the start offset from the cup
     * centre and m the horizontal movement, clamped to [0, 1]. A step with no horizontal movement
     * counts whole when the ball starts inside the radius.
     */
    private static Interval overCup(
            Cup cup, Vec3 previous, Vec3 movement, double radius) {
        double px = previous.x - cup.key.getX() - 0.5, pz = previous.z - cup.key.getZ() - 0.5;
        double a = movement.horizontalDistanceSqr();
        double enter = 0, exit = 1;
        if (a < 1e-16) {
            if (px * px + pz * pz > RADIUS * RADIUS + 1e-9) {
                return null;
            }
        } else {
            double b = px * movement.x + pz * movement.z;
            double discriminant = b * b - a * (px * px + pz * pz - RADIUS * RADIUS);
            if (discriminant < 0) {
                return null;
            }
            double root = Math.sqrt(discriminant);
            enter = Math.max(0, (-b - root) / a);
            exit = Math.min(1, (-b + root) / a);
            if (exit < enter) {
                return null;
            }
        }

        // Height above the ground is treated as linear across the horizontal interval and clipped
        // to where it stays within HEIGHT_TOLERANCE: starting 0.3 above with a change of -0.6
        // keeps the sub-range 0.25 to 0.75.
        Vec3 start = previous.add(movement.scale(enter));
        Vec3 end = previous.add(movement.scale(exit));
        double left = start.y - cup.feetHeight(start, radius);
        double change = end.y - cup.feetHeight(end, radius) - left;
        if (Math.abs(change) < 1e-12) {
            return Math.abs(left) <= HEIGHT_TOLERANCE ? new Interval(enter, exit) : null;
        }
        double first = (-HEIGHT_TOLERANCE - left) / change;
        double second = (HEIGHT_TOLERANCE - left) / change;
        double clippedStart = Math.max(0, Math.min(first, second));
        double clippedEnd = Math.min(1, Math.max(first, second));
        if (clippedEnd < clippedStart) {
            return null;
        }
        // Maps the clipped sub-range back into fractions of the whole step.
        return new Interval(
                enter + (exit - enter) * clippedStart, enter + (exit - enter) * clippedEnd);
    }

    private void clear() {
        activeCup = null;
        timeOverCup = 0;
    }
}
