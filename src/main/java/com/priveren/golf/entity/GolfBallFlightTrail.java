/*
 * update is fed one position per tick together with the shot number and a putt flag. It restarts
 * the trail for a new shot, a putt, shot 0, the first call or a jump of more than 16 blocks.
 * Samples older than LIFETIME_TICKS are dropped, and opacity fades out over the same span after
 * the last movement.
 */
package com.priveren.golf.entity;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Recent flight positions of one golf ball, used to draw a fading trail. */
public final class GolfBallFlightTrail {
    public record Sample(int tick, Vec3 position) {
    }

    public static final int LIFETIME_TICKS = 20;

    private final ArrayDeque<Sample> samples = new ArrayDeque<>();
    private Vec3 previous;
    private int shot;
    private int lastMovementTick = Integer.MIN_VALUE;

    public void update(int tick, Vec3 position, int currentShot, boolean putt) {
        // 256.0 is a squared distance, so a jump of more than 16 blocks in one update starts a new
        // trail.
        if (shot != currentShot
                || putt
                || currentShot == 0
                || previous == null
                || previous.distanceToSqr(position) > 256.0) {
            samples.clear();
            lastMovementTick = Integer.MIN_VALUE;
            shot = currentShot;
            previous = position;
            return;
        }

        // At tick 100 this drops every sample from tick 80 or earlier.
        while (!samples.isEmpty() && samples.getFirst().tick() <= tick - LIFETIME_TICKS) {
            samples.removeFirst();
        }

        if (previous.distanceToSqr(position) > 1e-4) {
            if (samples.isEmpty()) {
                // Seeds an empty trail with the previous position one tick back, so the first
                // segment starts where the ball began moving.
                samples.addLast(new Sample(tick - 1, previous));
            }
            samples.addLast(new Sample(tick, position));
            lastMovementTick = tick;
        }
        previous = position;
    }

    public List<Sample> samples() {
        return List.copyOf(samples);
    }

    /**
     * tick is a float, so the division is fractional: 10 ticks after the last movement gives 0.5,
     * and 20 or more gives 0.
     */
    public float opacity(float tick) {
        return lastMovementTick == Integer.MIN_VALUE
                ? 0
                : Math.clamp(1 - (tick - lastMovementTick) / LIFETIME_TICKS, 0f, 1f);
    }
}
