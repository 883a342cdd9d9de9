/*
 * Advances a golf ball by one tick, colliding it as a sphere against the triangle faces of
 * sculpted ground blocks and leaving all other blocks to the entity's own collision. move first
 * asks sources whether any sculpted block lies on the path. If none does, a single moveOrdinary
 * call applies gravity, wall bounces and flat-ground rolling. Otherwise the tick is split into
 * substeps, and each substep sweeps the sphere against faces, moves the entity up to the first hit
 * through moveOrdinary, then bounces, slides or rolls. After each substep, support probes just
 * below the feet to snap the ball onto the surface and to decide whether it is rolling or resting.
 */
package com.priveren.golf.terrain;

import com.priveren.golf.GolfMod;
import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.entity.GolfBallEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class SculptedBallPhysics {
	/**
	 * Distance the ball is pushed out along a contact normal after each hit; it is also the
	 * tolerance below which an approach along the standing normal still counts as not moving away.
	 */
	private static final double EPSILON = 1.0E-5;
	/**
	 * Speed into a surface, along its normal, above which a contact bounces instead of sliding; it
	 * is also the largest outward speed at which the ball may still settle onto support.
	 */
	private static final double BOUNCE_SPEED = 0.05;
	/**
	 * Slope, as horizontal over vertical normal component, at which groundBounce stops flattening
	 * the normal; a slope of 0.5 is about 26.6 degrees.
	 */
	private static final double FULL_BOUNCE_SLOPE = 0.5;
	/**
	 * Tangential speed at or below which canRest may hold the ball still.
	 */
	private static final double STATIC_STOP_SPEED = 0.04;

	private SculptedBallPhysics() {
	}

	/**
	 * One collision triangle in world space, with the block it came from; flag marks flag pole
	 * faces, which bounce with fixed values instead of the material's.
	 */
	private record Face(TerrainTriangle triangle, TerrainMaterial material, BlockPos source, boolean flag) {
	}

	/**
	 * time is the share of the requested movement travelled before touching, so start + movement *
	 * time is the contact position; top tells whether the face is a terrain top.
	 */
	public record Contact(double time, Vec3 normal, boolean top, TerrainMaterial material, BlockPos source, boolean flag) {
	}

	/**
	 * retention is a per-tick tangential factor applied as retention^dt and resistance a linear
	 * speed loss per tick; restitution and impactRetention scale the normal and tangential parts
	 * of a bounce.
	 */
	public record Response(
		double retention,
		double restitution,
		double resistance,
		double impactRetention
	) {
		/**
		 * Reuses retention for impacts when no separate impact value is given.
		 */
		public Response(double retention, double restitution, double resistance) {
			this(retention, restitution, resistance, retention);
		}
	}

	public record Result(boolean touchedGround, boolean bounced) {
	}

	@FunctionalInterface
	public interface MoveObserver {
		/**
		 * Receives movement after every collision segment, before any resulting bounce changes
		 * the next approach velocity.
		 */
		void afterMove(Vec3 before, Vec3 requestedVelocity, double deltaTime);
	}

	/**
	 * blocked means the entity moved a different distance than requested; grounded and bounced
	 * never both hold, because a bounce clears grounded.
	 */
	private record OrdinaryMove(Vec3 velocity, boolean blocked, boolean grounded, boolean bounced) {
	}

	/**
	 * Uses the firstOnly search, so it stops at the first sculpted block found along the path.
	 */
	public static boolean hasTerrainOnPath(Level level, Vec3 feet, Vec3 movement, double radius) {
		return !sources(level, feet, movement, radius, true).isEmpty();
	}

	/**
	 * Starts 0.004 above the feet so a ball already touching the surface still finds it; the sweep
	 * is lookBelow + 0.004 long, so contact time t puts the surface at feet + 0.004 - (lookBelow +
	 * 0.004) * t.
	 */
	public static Contact support(Level level, Vec3 feet, double radius, double lookBelow) {
		Vec3 start = feet.add(0.0, 0.004, 0.0);
		Vec3 movement = new Vec3(0.0, -lookBelow - 0.004, 0.0);
		return sweep(level, start, movement, radius, true);
	}

	/**
	 * Finds the first approaching intersection between the moving sphere and terrain.
	 *
	 * In topsOnly mode only top triangles with an upward-facing hit normal count.
	 */
	public static Contact sweep(Level level, Vec3 feet, Vec3 movement, double radius, boolean topsOnly) {
		// TerrainTriangle.sweep works on the sphere centre, one radius above the feet.
		Vec3 center = feet.add(0.0, radius, 0.0);
		Contact best = null;
		for (Face face : faces(level, feet, movement, radius)) {
			if (topsOnly && !face.triangle.top()) {
				continue;
			}
			TerrainTriangle.Hit hit = face.triangle.sweep(center, movement, radius);
			// In topsOnly mode, hits whose normal has y at or below 0.1 are dropped, so steep and
			// downward-facing contacts do not count as support.
			if (hit == null || (topsOnly && hit.normal().y <= 0.1)) {
				continue;
			}
			// A later face replaces the current best only if it is earlier by more than 1e-8, so
			// near ties keep the face listed first.
			if (best == null || hit.time() < best.time - 1.0E-8) {
				best = new Contact(hit.time(), hit.normal(), hit.top(), face.material, face.source, face.flag);
			}
		}
		return best;
	}

	/**
	 * Keeps the tangential part scaled by tangentRetention and turns the normal part around scaled
	 * by bounce; velocity (0.3, -1, 0) on normal (0, 1, 0) with retention 0.8 and bounce 0.5 gives
	 * (0.24, 0.5, 0).
	 */
	public static Vec3 reflect(Vec3 velocity, Vec3 normal, double tangentRetention, double bounce) {
		double inward = velocity.dot(normal);
		Vec3 tangent = tangent(velocity, normal).scale(tangentRetention);
		return tangent.subtract(normal.scale(inward * bounce));
	}

	public static Vec3 tangent(Vec3 velocity, Vec3 normal) {
		return velocity.subtract(normal.scale(velocity.dot(normal)));
	}

	/**
	 * Reflects off a normal whose horizontal part is scaled by the slope: gentle slopes bounce
	 * nearly straight up, slopes at or beyond FULL_BOUNCE_SLOPE use the full surface normal.
	 */
	private static Vec3 groundBounce(Vec3 velocity, Vec3 normal, TerrainMaterial material) {
		// Example: a normal with slope 0.25 gives used 0.5, which halves its horizontal part and
		// aims the bounce between straight up and the true normal.
		double slope = normal.horizontalDistance() / normal.y;
		double used = Mth.clamp(slope / FULL_BOUNCE_SLOPE, 0.0, 1.0);
		Vec3 impactNormal = new Vec3(
			normal.x * used,
			normal.y,
			normal.z * used
		).normalize();
		Vec3 bounced = reflect(
			velocity,
			impactNormal,
			material.impactRetention(),
			material.restitution()
		);

		// Never allow the bounce to carry the ball back into terrain.
		return bounced.dot(normal) < 0.0 ? tangent(bounced, normal) : bounced;
	}

	public static Vec3 roll(Vec3 velocity, Vec3 normal, Response response, double deltaTime) {
		// Retention is raised to the power deltaTime so that n substeps of 1/n decay like one full
		// tick; retention 0.81 with dt 0.5 scales by 0.9 twice.
		Vec3 along = tangent(velocity, normal).scale(Math.pow(response.retention, deltaTime));
		double speed = along.length();
		// Resistance then removes speed linearly; if it would remove all of it, or the speed is
		// under 1e-6, the ball stops instead of reversing.
		double reduced = response.resistance * deltaTime;
		return speed <= Math.max(reduced, 1.0E-6) ? Vec3.ZERO : along.scale((speed - reduced) / speed);
	}

	private static Response response(TerrainMaterial material) {
		return new Response(material.rollingRetention(), material.restitution(), material.rollingResistance(), material.impactRetention());
	}

	/** True when the ball is slow enough and static friction holds it against the slope. */
	private static boolean canRest(Vec3 velocity, Vec3 normal, TerrainMaterial material, double gravity) {
		if (tangent(velocity, normal).lengthSqr() > STATIC_STOP_SPEED * STATIC_STOP_SPEED) {
			return false;
		}
		// On a slope at angle θ the weight gives a downhill part g·sinθ and a normal part g·cosθ,
		// so the test passes when tanθ <= staticFriction; friction 0.5 holds the ball up to about
		// 26.6 degrees.
		Vec3 weight = new Vec3(0.0, -gravity, 0.0);
		double downhillForce = tangent(weight, normal).length();
		double normalForce = Math.max(0.0, -weight.dot(normal));
		return downhillForce <= material.staticFriction() * normalForce + 1.0E-9;
	}

	public static Result move(
		GolfBallEntity ball,
		Vec3 velocity,
		double gravity,
		Function<BlockState, Response> ordinaryResponse,
		MoveObserver moveObserver
	) {
		Level level = ball.level();
		double radius = ball.getBbWidth() / 2.0;
		// The probe includes one tick of gravity, so a ball about to drop onto sculpted terrain
		// takes the substepped path.
		if (!hasTerrainOnPath(level, ball.position(), velocity.add(0.0, -gravity, 0.0), radius)) {
			Vec3 beforeOrdinary = ball.position();
			Vec3 ordinaryVelocity = velocity.add(0.0, -gravity, 0.0);
			// With no sculpted terrain on the path, the whole tick is one vanilla move, and the
			// ball's current on-ground state decides between rolling and bouncing.
			OrdinaryMove ordinary = moveOrdinary(ball, ordinaryVelocity, 1.0, ordinaryResponse, ball.onGround());
			ball.setOnGround(ordinary.grounded);
			ball.setDeltaMovement(ordinary.velocity);
			moveObserver.afterMove(beforeOrdinary, ordinaryVelocity, 1.0);
			return new Result(ordinary.grounded || ordinary.bounced, ordinary.bounced);
		}

		// Substeps of at most 0.18 blocks of travel each.
		int steps = Mth.clamp((int)Math.ceil((velocity.length() + gravity) / 0.18), 1, 512);
		// Example: speed 0.5 and gravity 0.08 give ceil(0.58 / 0.18) = 4 substeps of dt 0.25.
		double dt = 1.0 / steps;
		boolean touched = false;
		boolean bounced = false;
		Contact standing = support(level, ball.position(), radius, 0.008);
		// Rolling starts only with support within 0.008 below and no motion away from it, and only
		// if the entity is already on ground or its speed along the normal is under 0.02.
		boolean rolling = standing != null
			&& velocity.dot(standing.normal) <= EPSILON
			&& (ball.onGround() || Math.abs(velocity.dot(standing.normal)) < 0.02);

		for (int step = 0; step < steps && ball.isAlive(); step++) {
			// Gravity is added before projecting onto the surface, so its downhill part speeds the
			// ball up and the part into the surface is dropped, unless canRest freezes the ball.
			if (rolling && standing != null) {
				velocity = canRest(velocity, standing.normal, standing.material, gravity)
					? Vec3.ZERO
					: roll(velocity.add(0.0, -gravity * dt, 0.0), standing.normal, response(standing.material), dt);
				touched = true;
			} else {
				velocity = velocity.add(0.0, -gravity * dt, 0.0);
			}

			double remaining = dt;
			boolean ordinaryGround = false;
			// Up to eight collision segments per substep: each moves to the first hit, responds to
			// it, and spends the rest of the substep with the new velocity.
			for (int impact = 0; impact < 8 && remaining > 1.0E-7 && ball.isAlive(); impact++) {
				Vec3 movement = velocity.scale(remaining);
				Contact contact = sweep(level, ball.position(), movement, radius, false);
				double fraction = contact == null ? 1.0 : contact.time;
				Vec3 end = ball.position().add(movement.scale(fraction));
				// If the segment would end in an unloaded chunk, the ball is stopped and the
				// substep ends without moving.
				if (!level.hasChunk(Mth.floor(end.x) >> 4, Mth.floor(end.z) >> 4)) {
					velocity = Vec3.ZERO;
					remaining = 0.0;
					break;
				}

				Vec3 beforeSegment = ball.position();
				Vec3 segmentVelocity = velocity;
				double segmentTime = remaining * fraction;
				// The vanilla move covers exactly the time to the first terrain hit, so ordinary
				// block collision still applies along the way.
				OrdinaryMove segment = moveOrdinary(ball, velocity, segmentTime, ordinaryResponse, rolling);
				velocity = segment.velocity;
				ball.setDeltaMovement(velocity);
				moveObserver.afterMove(beforeSegment, segmentVelocity, segmentTime);
				// Once the ball is no longer alive, no contact response is applied.
				if (!ball.isAlive()) {
					break;
				}
				ordinaryGround |= segment.grounded;
				touched |= segment.grounded || segment.bounced;
				bounced |= segment.bounced;
				// remaining becomes the unspent part of this substep; for example, 0.25 with a hit
				// at fraction 0.4 leaves 0.15.
				remaining *= 1.0 - fraction;
				// When vanilla collision cut the move short, the sculpted contact is ignored and
				// the loop sweeps again from the new position; with fraction 0, remaining would
				// not shrink, so the loop stops instead.
				if (segment.blocked) {
					rolling = segment.grounded;
					if (fraction == 0.0) {
						break;
					}
					continue;
				}
				if (contact == null) {
					break;
				}

				double inward = velocity.dot(contact.normal);
				// Only top faces with a clearly upward normal count as ground; side, bottom and
				// flag pole faces are treated as walls.
				boolean groundContact = contact.top && contact.normal.y > 0.1;
				touched |= groundContact;
				// A rolling ball just slides along ground contacts; otherwise contacts faster than
				// BOUNCE_SPEED bounce and slower ones slide, and a slide counts as rolling only on
				// ground.
				if (!rolling || !groundContact) {
					if (inward < -BOUNCE_SPEED) {
						// Flag pole faces keep the full tangential speed and return 0.15 of the
						// normal speed; ground uses groundBounce, and other faces use the
						// material's values.
						velocity = groundContact && !contact.flag
							? groundBounce(velocity, contact.normal, contact.material)
							: reflect(
								velocity,
								contact.normal,
								contact.flag ? 1.0 : contact.material.impactRetention(),
								contact.flag ? 0.15 : contact.material.restitution()
							);
						rolling = false;
						bounced = true;
					} else {
						velocity = tangent(velocity, contact.normal);
						rolling = groundContact;
					}
				} else {
					velocity = tangent(velocity, contact.normal);
				}
				// Pushing out by EPSILON keeps the next sweep from starting in contact with the
				// same face.
				ball.setPos(ball.position().add(contact.normal.scale(EPSILON)));
				ball.setOnGround(rolling);
			}

			// lookBelow is the probe length plus support's 0.004 start offset, so the height below
			// is the feet height at contact; rolling with time 0.5 lowers the feet by 0.018.
			double lookBelow = rolling ? 0.044 : 0.012;
			standing = support(level, ball.position(), radius, rolling ? 0.04 : 0.008);
			// Settling happens only when the ball leaves the surface no faster than BOUNCE_SPEED;
			// faster departures stay airborne.
			if (standing != null && velocity.dot(standing.normal) <= BOUNCE_SPEED) {
				// Settle the feet onto the supporting surface found just below.
				double height = ball.getY() + 0.004 - lookBelow * standing.time;
				ball.setPos(ball.getX(), height + EPSILON, ball.getZ());
				velocity = tangent(velocity, standing.normal);
				if (canRest(velocity, standing.normal, standing.material, gravity)) {
					velocity = Vec3.ZERO;
				}
				rolling = true;
				touched = true;
			} else {
				// Without sculpted support, the ball rolls only if vanilla ground contact happened
				// this substep and it is not rising.
				rolling = ordinaryGround && velocity.y <= 0.0;
			}
			ball.setOnGround(rolling);
			ball.setDeltaMovement(velocity);
		}
		ball.setDeltaMovement(velocity);
		return new Result(touched, bounced);
	}

	private static OrdinaryMove moveOrdinary(
		GolfBallEntity ball,
		Vec3 velocity,
		double time,
		Function<BlockState, Response> response,
		boolean rolling
	) {
		Vec3 before = ball.position();
		Vec3 intended = velocity.scale(time);
		ball.setDeltaMovement(velocity);
		ball.move(MoverType.SELF, intended);
		Vec3 actual = ball.position().subtract(before);
		// blocked is true when the actual displacement differs from the request by more than 1e-6
		// blocks.
		boolean blocked = actual.distanceToSqr(intended) > 1.0E-12;
		BlockPos pos = ball.blockPosition();
		boolean flag = ball.level().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)
			&& ball.level().getBlockState(pos).is(GolfMod.GOLF_FLAG_BLOCK.get());
		double wallRetention = flag ? 0.15 : 0.6;
		// An axis hits a wall when it asked for more than 0.001 of travel and got less than half;
		// that component is reversed and scaled by 0.6, or by 0.15 when the ball ends inside a
		// flag block.
		if (Math.abs(intended.x) > 1.0E-3 && Math.abs(actual.x) < Math.abs(intended.x) * 0.5) {
			velocity = new Vec3(-velocity.x * wallRetention, velocity.y, velocity.z);
		}
		if (Math.abs(intended.z) > 1.0E-3 && Math.abs(actual.z) < Math.abs(intended.z) * 0.5) {
			velocity = new Vec3(velocity.x, velocity.y, -velocity.z * wallRetention);
		}
		// Grounded means a downward move stopped higher than requested.
		boolean grounded = intended.y < 0.0 && actual.y > intended.y + 1.0E-7;
		boolean bounced = false;
		if (grounded) {
			BlockPos below = ball.getBlockPosBelowThatAffectsMyMovement();
			Response material = response.apply(ball.level().getBlockState(below));
			// Rolling or slow landings roll on a flat normal, and the whole velocity is zeroed
			// once horizontal speed drops below 0.01; faster falls bounce and are not grounded.
			if (rolling || !(velocity.y < -BOUNCE_SPEED)) {
				velocity = roll(velocity, new Vec3(0.0, 1.0, 0.0), material, time);
				if (velocity.horizontalDistanceSqr() < 1.0E-4) {
					velocity = Vec3.ZERO;
				}
			} else {
				velocity = reflect(velocity, new Vec3(0.0, 1.0, 0.0), material.impactRetention, material.restitution);
				bounced = true;
				grounded = false;
			}
		}
		return new OrdinaryMove(velocity, blocked, grounded, bounced);
	}

	/**
	 * Positions without a SculptedGroundBlockEntity add nothing; the others add their triangles
	 * moved to world space, plus pole faces when flagged.
	 */
	private static List<Face> faces(Level level, Vec3 feet, Vec3 movement, double radius) {
		List<Face> result = new ArrayList<>();
		for (BlockPos pos : sources(level, feet, movement, radius, false)) {
			if (!(level.getBlockEntity(pos) instanceof SculptedGroundBlockEntity ground)) {
				continue;
			}
			TerrainMaterial material = ((SculptedGroundBlock)ground.getBlockState().getBlock()).material();
			Vec3 origin = Vec3.atLowerCornerOf(pos);
			for (TerrainTriangle triangle : ground.surface().triangles()) {
				result.add(new Face(triangle.move(origin), material, pos, false));
			}
			if (ground.hasFlag()) {
				poleFaces(result, origin, ground.surface().heightAt(0.5, 0.5), material, pos);
			}
		}
		return result;
	}

	/** A square collision pole for the flag, from 0.75 to 2 blocks above the terrain centre, with a top cap. */
	private static void poleFaces(
		List<Face> faces,
		Vec3 origin,
		double height,
		TerrainMaterial material,
		BlockPos source
	) {
		// The corners span 7.5/16 to 8.5/16, a square 1/16 block wide at the block centre; height
		// is the surface height there, so the pole stands on the sculpted terrain.
		double low = 7.5 / 16.0;
		double high = 8.5 / 16.0;
		Vec3 nw = origin.add(low, height, low);
		Vec3 ne = origin.add(high, height, low);
		Vec3 se = origin.add(high, height, high);
		Vec3 sw = origin.add(low, height, high);
		Vec3[] corners = {nw, ne, se, sw};
		for (int i = 0; i < corners.length; i++) {
			Vec3 a = corners[i];
			Vec3 b = corners[(i + 1) % corners.length];
			poleFace(faces, a.add(0, 0.75, 0), a.add(0, 2, 0), b.add(0, 2, 0), b.add(0, 0.75, 0), material, source);
		}
		poleFace(faces, nw.add(0, 2, 0), sw.add(0, 2, 0), se.add(0, 2, 0), ne.add(0, 2, 0), material, source);
	}

	private static void poleFace(
		List<Face> faces,
		Vec3 a,
		Vec3 b,
		Vec3 c,
		Vec3 d,
		TerrainMaterial material,
		BlockPos source
	) {
		// Splits the quad a-b-c-d along a-c into two non-top triangles marked as flag faces.
		faces.add(new Face(new TerrainTriangle(a, b, c, false), material, source, true));
		faces.add(new Face(new TerrainTriangle(a, c, d, false), material, source, true));
	}

	private static List<BlockPos> sources(Level level, Vec3 feet, Vec3 movement, double radius, boolean firstOnly) {
		// Samples the path at steps + 1 evenly spaced points, no more than half a block apart;
		// movement (1.2, -0.3, 0) gives 3 steps and points at 0, 1/3, 2/3 and 1.
		int steps = Math.max(1, (int)Math.ceil(Math.max(Math.max(Math.abs(movement.x), Math.abs(movement.y)), Math.abs(movement.z)) * 2.0));
		Set<BlockPos> checked = new HashSet<>();
		List<BlockPos> found = new ArrayList<>();
		for (int i = 0; i <= steps; i++) {
			Vec3 point = feet.add(movement.scale((double)i / steps));
			for (int x = Mth.floor(point.x - radius); x <= Mth.floor(point.x + radius); x++) {
				for (int z = Mth.floor(point.z - radius); z <= Mth.floor(point.z + radius); z++) {
					if (!level.hasChunk(x >> 4, z >> 4)) {
						continue;
					}
					// Reaches 4 blocks plus the radius below the point, which covers a surface up
					// to two blocks tall with a pole reaching two more above it, and two radii
					// above.
					for (int y = Math.max(level.getMinBuildHeight(), Mth.floor(point.y - 2.0 - 2.0 - radius));
						 y <= Math.min(level.getMaxBuildHeight() - 1, Mth.floor(point.y + 2.0 * radius));
						 y++) {
						BlockPos pos = new BlockPos(x, y, z);
						if (checked.contains(pos)) {
							continue;
						}
						if (level.getBlockState(pos).getBlock() instanceof SculptedGroundBlock ground && !ground.isCap()) {
							// Too far below this sample point; left unchecked so a later point may still pick it up.
							if (point.y - radius > y + 2.0
								&& (!(level.getBlockEntity(pos) instanceof SculptedGroundBlockEntity flagged) || !flagged.hasFlag())) {
								continue;
							}
							found.add(pos);
							// firstOnly returns the single first hit, which is all
							// hasTerrainOnPath needs.
							if (firstOnly) {
								return found;
							}
						}
						// Apart from blocks skipped as too far below, each scanned position is
						// marked, so later sample points do not test it again.
						checked.add(pos);
					}
				}
			}
		}
		return found;
	}
}
