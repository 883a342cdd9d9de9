/*
 * Stores a sculpted block's four corner heights and derives from them the interpolated height and
 * normal, the triangles swept by the ball, and coarse voxel collision shapes. The top is split
 * along the north-west to south-east diagonal, and heightAt, normalAt and buildTriangles all use
 * that same split, so sampled heights match the swept surface. Triangles and shapes are kept in
 * bounded caches keyed by the record, so equal surfaces share them. Heights above one block are
 * handled by collisionSlice, which clips the shape to the block or shifts the overflow into a cap
 * block.
 */
package com.priveren.golf.terrain;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Four independent corner heights in sixteenths of a block, from 0 up to two blocks.
 * Heights above one block overflow into the block above.
 */
public record SculptedSurface(int northWest, int northEast, int southEast, int southWest) {
	public static final int BLOCK_HEIGHT = 16;
	public static final int MAX_HEIGHT = 32;
	public static final SculptedSurface FULL = new SculptedSurface(BLOCK_HEIGHT, BLOCK_HEIGHT, BLOCK_HEIGHT, BLOCK_HEIGHT);
	/**
	 * Cells per axis, giving a 2 by 2 grid of collision boxes.
	 */
	private static final int COLLISION_STEPS = 2;
	/**
	 * Keyed on record equality, so surfaces with the same four heights reuse one shape; at most
	 * 512 are kept.
	 */
	private static final LoadingCache<SculptedSurface, VoxelShape> COLLISIONS = CacheBuilder.newBuilder()
		.maximumSize(512)
		.build(new CacheLoader<>() {
			@Override
			public VoxelShape load(SculptedSurface surface) {
				return surface.buildCollision();
			}
		});

	public enum Corner {
		NORTH_WEST(0, 0),
		NORTH_EAST(1, 0),
		SOUTH_EAST(1, 1),
		SOUTH_WEST(0, 1);

		public final int x;
		public final int z;

		Corner(int x, int z) {
			this.x = x;
			this.z = z;
		}

		public String key() {
			return name().toLowerCase(Locale.ROOT);
		}

		/**
		 * Returns the corner of the quadrant holding (x, z); a value of exactly 0.5 goes to the
		 * east or south side.
		 */
		public static Corner nearest(double x, double z) {
			return z < 0.5 ? (x < 0.5 ? NORTH_WEST : NORTH_EAST)
				: (x < 0.5 ? SOUTH_WEST : SOUTH_EAST);
		}
	}

	public record Sample(double height, Vec3 normal, TerrainMaterial material) {
	}

	/**
	 * Clamping here gives every surface, including those from withCorner and fromArray, heights
	 * from 0 to 32.
	 */
	public SculptedSurface {
		northWest = Mth.clamp(northWest, 0, MAX_HEIGHT);
		northEast = Mth.clamp(northEast, 0, MAX_HEIGHT);
		southEast = Mth.clamp(southEast, 0, MAX_HEIGHT);
		southWest = Mth.clamp(southWest, 0, MAX_HEIGHT);
	}

	/**
	 * An array of any length other than 4 falls back to FULL; the order matches toArray.
	 */
	public static SculptedSurface fromArray(int[] heights) {
		return heights.length == 4
			? new SculptedSurface(heights[0], heights[1], heights[2], heights[3])
			: FULL;
	}

	public int[] toArray() {
		return new int[]{northWest, northEast, southEast, southWest};
	}

	public int height(Corner corner) {
		return switch (corner) {
			case NORTH_WEST -> northWest;
			case NORTH_EAST -> northEast;
			case SOUTH_EAST -> southEast;
			case SOUTH_WEST -> southWest;
		};
	}

	public SculptedSurface withCorner(Corner corner, int height) {
		return new SculptedSurface(
			corner == Corner.NORTH_WEST ? height : northWest,
			corner == Corner.NORTH_EAST ? height : northEast,
			corner == Corner.SOUTH_EAST ? height : southEast,
			corner == Corner.SOUTH_WEST ? height : southWest
		);
	}

	public static SculptedSurface flat(int height) {
		return new SculptedSurface(height, height, height, height);
	}

	/** x/z are local coordinates in [0, 1]; the result is block-local Y in [0, 2]. */
	public double heightAt(double x, double z) {
		x = Mth.clamp(x, 0.0, 1.0);
		z = Mth.clamp(z, 0.0, 1.0);
		// Linear interpolation in the triangle holding the point, NW-NE-SE when x >= z and
		// NW-SE-SW otherwise; heights 0, 16, 16, 0 at (0.75, 0.25) give (0·0.25 + 16·0.5 +
		// 16·0.25) / 16 = 0.75.
		return (x >= z
			? northWest * (1.0 - x) + northEast * (x - z) + southEast * z
			: northWest * (1.0 - z) + southEast * x + southWest * (z - x)) / BLOCK_HEIGHT;
	}

	/** Normal of the surface triangle that contains (x, z). */
	public Vec3 normalAt(double x, double z) {
		// dx and dz are the height changes in sixteenths per block across the same triangle
		// heightAt uses; unlike heightAt, the inputs are not clamped.
		double dx = x >= z
			? (northEast - northWest)
			: (southEast - southWest);
		double dz = x >= z
			? (southEast - northEast)
			: (southWest - northWest);
		// A rise of 16 along x gives (-1, 1, 0) before normalising.
		return new Vec3(-dx / BLOCK_HEIGHT, 1.0, -dz / BLOCK_HEIGHT).normalize();
	}

	public boolean isFlat() {
		return northWest == northEast && northWest == southEast && northWest == southWest;
	}

	public boolean isEmpty() {
		return isFlat() && northWest == 0;
	}

	public boolean hasOverflow() {
		return northWest > BLOCK_HEIGHT || northEast > BLOCK_HEIGHT
			|| southEast > BLOCK_HEIGHT || southWest > BLOCK_HEIGHT;
	}

	public SculptedSurface trimOverflow() {
		return new SculptedSurface(
			Math.min(BLOCK_HEIGHT, northWest),
			Math.min(BLOCK_HEIGHT, northEast),
			Math.min(BLOCK_HEIGHT, southEast),
			Math.min(BLOCK_HEIGHT, southWest)
		);
	}

	public VoxelShape collisionShape() {
		return COLLISIONS.getUnchecked(this);
	}

	/** Collision clipped to one block space; the cap part is the overflow shifted down by one block. */
	public VoxelShape collisionSlice(boolean cap) {
		// Without overflow the full shape fits inside the block, so the cap gets nothing; with
		// overflow, a flat height of 24 gives 0 to 1 in the lower slice and 0 to 0.5 in the cap.
		return hasOverflow() ? SLICES.getUnchecked(new Slice(this, cap)) : cap ? Shapes.empty() : collisionShape();
	}

	public List<TerrainTriangle> triangles() {
		return TRIANGLES.getUnchecked(this);
	}

	/**
	 * Coordinates are block-local, in blocks.
	 */
	private List<TerrainTriangle> buildTriangles() {
		Vec3 nw = new Vec3(0.0, northWest / (double)BLOCK_HEIGHT, 0.0);
		Vec3 ne = new Vec3(1.0, northEast / (double)BLOCK_HEIGHT, 0.0);
		Vec3 se = new Vec3(1.0, southEast / (double)BLOCK_HEIGHT, 1.0);
		Vec3 sw = new Vec3(0.0, southWest / (double)BLOCK_HEIGHT, 1.0);
		List<TerrainTriangle> result = new ArrayList<>(12);
		result.add(new TerrainTriangle(nw, sw, se, true));
		result.add(new TerrainTriangle(nw, se, ne, true));
		// An empty surface keeps only the two top triangles at height 0, with no walls or bottom.
		if (!isEmpty()) {
			Vec3[] corners = {nw, ne, se, sw};
			// Each edge of the corner ring nw, ne, se, sw becomes a wall from y 0 up to the corner
			// heights, split into two triangles.
			for (int i = 0; i < corners.length; i++) {
				Vec3 a = corners[i];
				Vec3 b = corners[(i + 1) % corners.length];
				Vec3 bottomA = new Vec3(a.x, 0.0, a.z);
				Vec3 bottomB = new Vec3(b.x, 0.0, b.z);
				result.add(new TerrainTriangle(bottomA, a, b, false));
				result.add(new TerrainTriangle(bottomA, b, bottomB, false));
			}
			result.add(new TerrainTriangle(Vec3.ZERO, new Vec3(1, 0, 0), new Vec3(1, 0, 1), false));
			result.add(new TerrainTriangle(Vec3.ZERO, new Vec3(1, 0, 1), new Vec3(0, 0, 1), false));
		}
		return List.copyOf(result);
	}

	/**
	 * Block-local height of the feet of a ball with the given radius resting on the top triangles
	 * at (x, z), found by sweeping the ball down from two blocks up.
	 */
	public double ballFeetHeight(double x, double z, double radius) {
		// The feet start at 2, the highest possible surface, and sweep down 3 blocks, so hit time
		// t gives feet height 2 - 3t (t 0.5 gives 0.5); with no hit the result is -1.
		Vec3 center = new Vec3(x, 2.0 + radius, z);
		Vec3 down = new Vec3(0, -3.0, 0);
		double earliest = 1.0;
		for (TerrainTriangle triangle : triangles()) {
			if (!triangle.top()) {
				continue;
			}
			TerrainTriangle.Hit hit = triangle.sweep(center, down, radius);
			if (hit != null) {
				earliest = Math.min(earliest, hit.time());
			}
		}
		return 2.0 - 3.0 * earliest;
	}

	/** Coarse collision: a grid of boxes, each as tall as the highest surface corner of its cell. */
	private VoxelShape buildCollision() {
		// Each cell's box takes the highest corner of that cell; within a cell the surface is
		// linear between points that include those corners, so the box never lies below the
		// triangles.
		if (isEmpty()) {
			return Shapes.empty();
		}
		if (isFlat()) {
			// A flat surface above 16 gives a box taller than one block, which collisionSlice clips.
			return Shapes.box(0, 0, 0, 1, northWest / (double)BLOCK_HEIGHT, 1);
		}
		VoxelShape shape = Shapes.empty();
		for (int x = 0; x < COLLISION_STEPS; x++) {
			for (int z = 0; z < COLLISION_STEPS; z++) {
				double x0 = x / (double)COLLISION_STEPS;
				double x1 = (x + 1) / (double)COLLISION_STEPS;
				double z0 = z / (double)COLLISION_STEPS;
				double z1 = (z + 1) / (double)COLLISION_STEPS;
				double height = Math.max(
					Math.max(heightAt(x0, z0), heightAt(x0, z1)),
					Math.max(heightAt(x1, z0), heightAt(x1, z1))
				);
				// Cells whose corners are all at 0 add no box.
				if (height > 0.0) {
					shape = Shapes.joinUnoptimized(shape, Shapes.box(x0, 0, z0, x1, height, z1), BooleanOp.OR);
				}
			}
		}
		return shape.optimize();
	}

	private record Slice(SculptedSurface surface, boolean cap) {
	}

	/**
	 * Keyed by surface and cap flag, so the lower and cap slices of one surface are cached
	 * separately.
	 */
	private static final LoadingCache<Slice, VoxelShape> SLICES = CacheBuilder.newBuilder()
		.maximumSize(1024)
		.build(new CacheLoader<>() {
			@Override
			public VoxelShape load(Slice slice) {
				return Shapes.join(
					slice.surface.collisionShape().move(0, slice.cap ? -1.0 : 0, 0),
					Shapes.block(),
					BooleanOp.AND
				);
			}
		});
	/**
	 * Holds the immutable list from buildTriangles for up to 512 distinct surfaces.
	 */
	private static final LoadingCache<SculptedSurface, List<TerrainTriangle>> TRIANGLES = CacheBuilder.newBuilder()
		.maximumSize(512)
		.build(new CacheLoader<>() {
			@Override
			public List<TerrainTriangle> load(SculptedSurface surface) {
				return surface.buildTriangles();
			}
		});
}
