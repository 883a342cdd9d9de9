/*
 * Sweeps a sphere along a motion vector against one triangle and reports the earliest contact as a
 * fraction of that motion. sweep tests the front face, then each edge as a cylinder and each
 * vertex as a sphere, keeping the earliest hit. move translates the vertices without recomputing
 * the normal.
 */
package com.priveren.golf.terrain;

import net.minecraft.world.phys.Vec3;

public record TerrainTriangle(Vec3 a, Vec3 b, Vec3 c, Vec3 normal, boolean top) {
    private static final double EPSILON = 1e-8;
    public record Hit(double time, Vec3 normal, boolean top) {}
    public TerrainTriangle(Vec3 a, Vec3 b, Vec3 c, boolean top) {
        this(a, b, c, b.subtract(a).cross(c.subtract(a)).normalize(), top);
    }
    public TerrainTriangle move(Vec3 delta) { return new TerrainTriangle(a.add(delta), b.add(delta), c.add(delta), normal, top); }
    public Hit sweep(Vec3 center, Vec3 motion, double radius) {
        // Rejects a normal that is not unit length, such as one from collinear vertices.
        if (normal.lengthSqr() < .5) return null;
        Hit best = null;
        // gap is the distance from the sphere's surface to the plane, and a negative speed means
        // the sphere is moving toward the front. With gap 0.5 and speed -1, the face is reached at
        // time 0.5, while a slight overlap clamps the time to 0.
        double speed = motion.dot(normal), gap = center.subtract(a).dot(normal) - radius;
        if (speed < -EPSILON && gap >= -.0001) {
            double time = Math.max(0, gap / -speed);
            Vec3 hit = center.add(motion.scale(time)).subtract(normal.scale(radius));
            if (time <= 1 && contains(hit)) best = new Hit(time, normal, top);
        }
        Vec3[] vertices = {a, b, c};
        for (int i = 0; i < 3; i++) {
            Vec3 origin = vertices[i], edge = vertices[(i + 1) % 3].subtract(origin);
            double edgeSq = edge.lengthSqr();
            if (edgeSq > EPSILON) {
                Vec3 base = center.subtract(origin);
                // Removing the along-edge parts leaves only the perpendicular offset and motion,
                // so the root is the first touch of the infinite cylinder around the edge.
                // fraction then keeps only contacts within the segment.
                Vec3 closestBase = base.subtract(edge.scale(base.dot(edge) / edgeSq));
                Vec3 closestMotion = motion.subtract(edge.scale(motion.dot(edge) / edgeSq));
                double time = firstRoot(closestMotion.lengthSqr(), 2 * closestBase.dot(closestMotion),
                        closestBase.lengthSqr() - radius * radius);
                if (time >= 0 && time <= 1) {
                    Vec3 hit = center.add(motion.scale(time));
                    double fraction = hit.subtract(origin).dot(edge) / edgeSq;
                    if (fraction >= 0 && fraction <= 1)
                        best = nearer(best, edgeHit(time, hit.subtract(origin.add(edge.scale(fraction))).normalize(), motion));
                }
            }
            Vec3 capsuleBase = center.subtract(origin);
            double time = firstRoot(motion.lengthSqr(), 2 * capsuleBase.dot(motion),
                    capsuleBase.lengthSqr() - radius * radius);
            if (time >= 0 && time <= 1)
                best = nearer(best, edgeHit(time, center.add(motion.scale(time)).subtract(origin).normalize(), motion));
        }
        return best;
    }
    private Hit edgeHit(double time, Vec3 outward, Vec3 motion) {
        // Only contacts on the front side that the motion is closing on count; anything else
        // returns null.
        return outward.dot(normal) >= -EPSILON && motion.dot(outward) < -EPSILON ? new Hit(time, outward, top) : null;
    }
    private static Hit nearer(Hit current, Hit candidate) {
        // A candidate must be earlier by more than EPSILON, so at equal times the face hit found
        // first is kept.
        return candidate != null && (current == null || candidate.time < current.time - EPSILON) ? candidate : current;
    }
    private static double firstRoot(double a, double b, double c) {
        // Returns -1 when there is no motion toward the edge or point, or when the sphere already
        // overlaps by more than 0.0001.
        if (a < EPSILON || c < -.0001) return -1;
        double discriminant = b * b - 4 * a * c;
        if (discriminant < -EPSILON) return -1;
        return (-b - Math.sqrt(Math.max(0, discriminant))) / (2 * a); // outer surface first
    }
    private boolean contains(Vec3 hit) {
        return b.subtract(a).cross(hit.subtract(a)).dot(normal) >= -EPSILON
            && c.subtract(b).cross(hit.subtract(b)).dot(normal) >= -EPSILON
            && a.subtract(c).cross(hit.subtract(c)).dot(normal) >= -EPSILON;
    }
}
