// Stand-in for Minecraft's VoxelShape, kept as a list of boxes: only what the golf mod and the host call.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private static final double EPS = 1.0E-7;
    final List<AABB> boxes;
    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
    static boolean solid(AABB b) { return b.maxX > b.minX && b.maxY > b.minY && b.maxZ > b.minZ; }
    static double lo(Direction.Axis a, AABB b) { return a.choose(b.minX, b.minY, b.minZ); }
    static double hi(Direction.Axis a, AABB b) { return a.choose(b.maxX, b.maxY, b.maxZ); }
    public boolean isEmpty() { return boxes.stream().noneMatch(VoxelShape::solid); }
    public VoxelShape optimize() { return new VoxelShape(boxes.stream().filter(VoxelShape::solid).toList()); }
    public VoxelShape move(double x, double y, double z) { return new VoxelShape(boxes.stream().map(b -> b.move(x, y, z)).toList()); }
    public AABB bounds() {
        return boxes.stream().filter(VoxelShape::solid).reduce((a, b) -> new AABB(Math.min(a.minX, b.minX), Math.min(a.minY, b.minY), Math.min(a.minZ, b.minZ),
                Math.max(a.maxX, b.maxX), Math.max(a.maxY, b.maxY), Math.max(a.maxZ, b.maxZ))).orElseThrow(() -> new UnsupportedOperationException("No bounds for empty shape."));
    }

    // How far box may move along axis (signed distance) before touching a box of this shape that overlaps it on the other two axes.
    public double collide(Direction.Axis axis, AABB box, double distance) {
        // A distance smaller than 1e-7 is kept here, unlike Minecraft, which returns 0 for it.
        for (AABB s : boxes) {
            if (!solid(s) || distance == 0) continue;
            boolean beside = false;
            for (Direction.Axis o : Direction.Axis.values())
                beside |= o != axis && (hi(o, s) - lo(o, box) <= EPS || hi(o, box) - lo(o, s) <= EPS);
            if (beside) continue;
            if (distance > 0 && lo(axis, s) >= hi(axis, box) - EPS) distance = Math.min(distance, Math.max(0, lo(axis, s) - hi(axis, box)));
            else if (distance < 0 && hi(axis, s) <= lo(axis, box) + EPS) distance = Math.max(distance, Math.min(0, hi(axis, s) - lo(axis, box)));
        }
        return distance;
    }
}
