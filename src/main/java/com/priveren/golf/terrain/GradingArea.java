/*
 * Builds and queries a grading region from exactly four anchors at distinct x,z positions. create
 * sorts them, builds their convex hull with a monotone chain and rejects duplicate, too-small or
 * collinear sets. The private constructor then caches the bounding box, centroid, mean height and
 * a least-squares plane slope. height answers from that plane in PLANE mode and otherwise blends
 * anchor heights over the hull, while contains tests a point against the hull edges. An anchor
 * left off the hull becomes the interior point around which blend triangulates.
 */
package com.priveren.golf.terrain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Validated anchor area, keeping the anchors in construction order and their convex hull as the boundary. */
public final class GradingArea {

    /**
     * This is the tolerance for cross products and distances, so a point within it of an edge or
     * vertex counts as lying on it.
     */
    private static final double EPSILON = 1.0e-8;

    private final List<TerrainGrading.Anchor> anchors;
    private final List<TerrainGrading.Anchor> boundary;
    /**
     * Holds the first anchor not on the hull, or null when all four are on it. Collinear points
     * stay on the hull, so this anchor lies strictly inside.
     */
    private final TerrainGrading.Anchor interior;
    private final int minX;
    private final int minZ;
    private final int maxX;
    private final int maxZ;
    private final double centerX;
    private final double centerZ;
    private final double meanHeight;
    private final double slopeX;
    private final double slopeZ;

    private GradingArea(List<TerrainGrading.Anchor> anchors, List<TerrainGrading.Anchor> boundary) {
        this.anchors = List.copyOf(anchors);
        this.boundary = List.copyOf(boundary);
        this.interior = anchors.stream().filter(anchor -> !boundary.contains(anchor)).findFirst().orElse(null);
        this.minX = anchors.stream().mapToInt(TerrainGrading.Anchor::x).min().orElseThrow();
        this.maxX = anchors.stream().mapToInt(TerrainGrading.Anchor::x).max().orElseThrow();
        this.minZ = anchors.stream().mapToInt(TerrainGrading.Anchor::z).min().orElseThrow();
        this.maxZ = anchors.stream().mapToInt(TerrainGrading.Anchor::z).max().orElseThrow();
        this.centerX = anchors.stream().mapToDouble(TerrainGrading.Anchor::x).average().orElseThrow();
        this.centerZ = anchors.stream().mapToDouble(TerrainGrading.Anchor::z).average().orElseThrow();
        this.meanHeight = anchors.stream().mapToDouble(TerrainGrading.Anchor::height).average().orElseThrow();

        // These sums accumulate centered second moments for the normal equations of a
        // least-squares plane through the anchor heights.
        double xx = 0.0;
        double xz = 0.0;
        double zz = 0.0;
        double xh = 0.0;
        double zh = 0.0;
        for (TerrainGrading.Anchor anchor : anchors) {
            double x = anchor.x() - centerX;
            double z = anchor.z() - centerZ;
            double h = anchor.height() - meanHeight;
            xx += x * x;
            xz += x * z;
            zz += z * z;
            xh += x * h;
            zh += z * h;
        }
        // The value is zero only when the centered (x,z) vectors are proportional, which means the
        // anchors are collinear, and create rejects that case. For corners (0,0),(2,0),(0,2),(2,2)
        // with heights 0,2,0,2: xx=zz=4 and xz=0, giving 16, with xh=4 and zh=0, so slopeX=1 and
        // slopeZ=0.
        double determinant = xx * zz - xz * xz;
        this.slopeX = (xh * zz - zh * xz) / determinant;
        this.slopeZ = (zh * xx - xh * xz) / determinant;
    }

    public static GradingArea create(List<TerrainGrading.Anchor> anchors) {
        if (anchors.size() != 4) return null;
        // Sorting by x then z puts duplicate positions next to each other for the loop below and
        // gives the monotone chain its sweep order.
        List<TerrainGrading.Anchor> sorted = anchors.stream()
                .sorted(Comparator.comparingInt(TerrainGrading.Anchor::x).thenComparingInt(TerrainGrading.Anchor::z))
                .toList();
        for (int i = 1; i < sorted.size(); i++) {
            if (sorted.get(i).x() == sorted.get(i - 1).x() && sorted.get(i).z() == sorted.get(i - 1).z()) return null;
        }

        List<TerrainGrading.Anchor> lower = new ArrayList<>();
        List<TerrainGrading.Anchor> upper = new ArrayList<>();
        for (TerrainGrading.Anchor anchor : sorted) addHullPoint(lower, anchor);
        for (int i = sorted.size() - 1; i >= 0; i--) addHullPoint(upper, sorted.get(i));
        // Each chain ends where the other begins, so the last entry of each is dropped to avoid
        // repeating a corner.
        lower.removeLast();
        upper.removeLast();
        lower.addAll(upper);
        if (lower.size() < 3) return null;

        // Because collinear points are kept, four points on one line yield six hull entries and
        // pass the size check. This test catches them instead.
        if (lower.stream().allMatch(anchor -> Math.abs(cross(sorted.getFirst(), sorted.getLast(), anchor.x(), anchor.z())) < EPSILON)) {
            return null;
        }
        return new GradingArea(anchors, lower);
    }

    private static void addHullPoint(List<TerrainGrading.Anchor> hull, TerrainGrading.Anchor point) {
        // Only strict right turns are removed, so collinear points remain. For the square above,
        // the boundary comes out as (0,0),(2,0),(2,2),(0,2), with every inside point having a
        // non-negative cross product against each edge.
        while (hull.size() >= 2 && cross(hull.get(hull.size() - 2), hull.getLast(), point.x(), point.z()) < 0.0) {
            hull.removeLast();
        }
        hull.add(point);
    }

    public int minX() { return minX; }
    public int maxX() { return maxX; }
    public int minZ() { return minZ; }
    public int maxZ() { return maxZ; }
    /**
     * This is a coordinate span rather than a block count, so anchors at x 0 and 2 give a width of
     * 2.
     */
    public int width() { return maxX - minX; }
    public int depth() { return maxZ - minZ; }
    public List<TerrainGrading.Anchor> boundary() { return boundary; }

    public boolean contains(double x, double z) {
        for (int i = 0; i < boundary.size(); i++) {
            // A point more than EPSILON to the right of any edge is outside, while points on an
            // edge count as inside. For example, (1,1) gives 2 against edge (0,0)→(2,0).
            if (cross(boundary.get(i), boundary.get((i + 1) % boundary.size()), x, z) < -EPSILON) return false;
        }
        return true;
    }

    public int height(TerrainGrading.Mode mode, double x, double z) {
        double value = mode == TerrainGrading.Mode.PLANE
                ? meanHeight + slopeX * (x - centerX) + slopeZ * (z - centerZ)
                : blend(x, z);
        return (int) Math.round(value);
    }

    /**
     * Returns the largest absolute change between an anchor's height and the graded height at its
     * position. In the square example, PLANE reproduces every anchor, so the result is 0.
     */
    public int maxAnchorAdjustment(TerrainGrading.Mode mode) {
        return anchors.stream()
                .mapToInt(anchor -> Math.abs(height(mode, anchor.x(), anchor.z()) - anchor.height()))
                .max()
                .orElseThrow();
    }

    /** Mean value coordinates over the boundary polygon. When one anchor lies inside the hull, the fan
     *  of triangles around it is interpolated barycentrically first. */
    private double blend(double x, double z) {
        // Each hull edge forms a triangle with the interior anchor, and the first triangle holding
        // the point supplies barycentric weights. Points outside every triangle fall through to
        // mean value coordinates.
        if (interior != null) {
            for (int i = 0; i < boundary.size(); i++) {
                TerrainGrading.Anchor a = boundary.get(i);
                TerrainGrading.Anchor b = boundary.get((i + 1) % boundary.size());
                // This is twice the signed triangle area. It is positive because the interior
                // anchor lies strictly left of each edge.
                double total = cross(a, b, interior.x(), interior.z());
                double wa = cross(b, interior, x, z) / total;
                double wb = cross(interior, a, x, z) / total;
                double wi = cross(a, b, x, z) / total;
                if (wa >= -EPSILON && wb >= -EPSILON && wi >= -EPSILON) {
                    return wa * a.height() + wb * b.height() + wi * interior.height();
                }
            }
        }
        int count = boundary.size();
        double[] distances = new double[count];
        double[] tangents = new double[count];
        for (int i = 0; i < count; i++) {
            TerrainGrading.Anchor a = boundary.get(i);
            TerrainGrading.Anchor b = boundary.get((i + 1) % count);
            double ax = a.x() - x;
            double az = a.z() - z;
            double bx = b.x() - x;
            double bz = b.z() - z;
            double da = Math.hypot(ax, az);
            double db = Math.hypot(bx, bz);
            // A point on a vertex returns that vertex's height directly, which avoids dividing by
            // a zero distance below.
            if (da < EPSILON) return a.height();
            if (db < EPSILON) return b.height();
            // A point on the segment between a and b is interpolated linearly by distance, so the
            // midpoint gets the mean of the two heights.
            if (Math.abs(ax * bz - az * bx) < EPSILON && ax * bx + az * bz <= 0.0) {
                return (a.height() * db + b.height() * da) / (da + db);
            }
            distances[i] = da;
            // Stores the tangent of half the signed angle that edge a→b subtends at the point.
            tangents[i] = Math.tan(Math.atan2(ax * bz - az * bx, ax * bx + az * bz) / 2.0);
        }

        double sum = 0.0;
        double weighted = 0.0;
        for (int i = 0; i < count; i++) {
            // Each vertex weight is the sum of the half-angle tangents of its two adjacent edges,
            // divided by the vertex's distance from the point.
            double weight = (tangents[(i + count - 1) % count] + tangents[i]) / distances[i];
            sum += weight;
            weighted += weight * boundary.get(i).height();
        }
        return weighted / sum;
    }

    private static double cross(TerrainGrading.Anchor a, TerrainGrading.Anchor b, double x, double z) {
        // This is the z-component of (b−a)×(p−a), positive when p is left of a→b. Widening to
        // double before subtracting keeps the int coordinates from overflowing.
        return ((double) b.x() - a.x()) * (z - a.z()) - ((double) b.z() - a.z()) * (x - a.x());
    }
}
