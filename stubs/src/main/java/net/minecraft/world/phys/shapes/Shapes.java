// Stand-in for Minecraft's Shapes: box-list shapes, joins by box intersection/subtraction, and collision.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of()), BLOCK = box(0, 0, 0, 1, 1, 1);
    private Shapes() {}
    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    /**
     * Reversed corners are swapped by AABB here; Minecraft throws IllegalArgumentException when a
     * min exceeds its max.
     */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2))); }
    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) { return joinUnoptimized(a, b, op).optimize(); }

    public static VoxelShape joinUnoptimized(VoxelShape a, VoxelShape b, BooleanOp op) {
        List<AABB> out = new ArrayList<>();
        switch (op) {
            case OR -> { out.addAll(a.boxes); out.addAll(b.boxes); }
            case AND -> { for (AABB p : a.boxes) for (AABB q : b.boxes) add(out, Math.max(p.minX, q.minX), Math.max(p.minY, q.minY), Math.max(p.minZ, q.minZ), Math.min(p.maxX, q.maxX), Math.min(p.maxY, q.maxY), Math.min(p.maxZ, q.maxZ)); }
            case ONLY_SECOND -> {
                out.addAll(b.boxes);
                for (AABB r : a.boxes) {
                    if (!VoxelShape.solid(r)) continue;
                    List<AABB> left = new ArrayList<>();
                    for (AABB q : out) if (!q.intersects(r)) left.add(q); else subtract(q, r, left);
                    out = left;
                }
            }
        }
        return new VoxelShape(out);
    }

    // q minus r as up to six boxes: below and above r, then the x sides and z sides of the slab r spans.
    private static void subtract(AABB q, AABB r, List<AABB> out) {
        double y0 = Math.max(q.minY, r.minY), y1 = Math.min(q.maxY, r.maxY), x0 = Math.max(q.minX, r.minX), x1 = Math.min(q.maxX, r.maxX);
        add(out, q.minX, q.minY, q.minZ, q.maxX, r.minY, q.maxZ);
        add(out, q.minX, r.maxY, q.minZ, q.maxX, q.maxY, q.maxZ);
        add(out, q.minX, y0, q.minZ, r.minX, y1, q.maxZ);
        add(out, r.maxX, y0, q.minZ, q.maxX, y1, q.maxZ);
        add(out, x0, y0, q.minZ, x1, y1, r.minZ);
        add(out, x0, y0, r.maxZ, x1, y1, q.maxZ);
    }

    private static void add(List<AABB> out, double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x2 > x1 && y2 > y1 && z2 > z1) out.add(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static double collide(Direction.Axis axis, AABB box, Iterable<VoxelShape> shapes, double distance) {
        // Minecraft returns 0 once the distance falls below 1e-7; this loop never snaps a small
        // distance to zero.
        for (VoxelShape s : shapes) distance = s.collide(axis, box, distance);
        return distance;
    }
}
