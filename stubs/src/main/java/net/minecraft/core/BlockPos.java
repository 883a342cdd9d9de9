// Stand-in for Minecraft's BlockPos: only what the golf mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public static BlockPos containing(double x, double y, double z) { return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }
    public static BlockPos containing(Vec3 v) { return containing(v.x, v.y, v.z); }
    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos relative(Direction d) { return offset(d.getStepX(), d.getStepY(), d.getStepZ()); }
    public BlockPos above() { return above(1); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below() { return below(1); }
    public BlockPos below(int n) { return offset(0, -n, 0); }
    public BlockPos north() { return offset(0, 0, -1); }
    public BlockPos south() { return offset(0, 0, 1); }
    public BlockPos west() { return offset(-1, 0, 0); }
    public BlockPos east() { return offset(1, 0, 0); }
    public BlockPos immutable() { return this; }

    // Hands out one MutableBlockPos moved along x, then y, then z; callers keep a position via immutable().
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        long w = Math.abs(a.x - b.x) + 1L, h = Math.abs(a.y - b.y) + 1L, n = w * h * (Math.abs(a.z - b.z) + 1L);
        return () -> new Iterator<>() {
            final MutableBlockPos p = new MutableBlockPos();
            long i;
            public boolean hasNext() { return i < n; }
            public BlockPos next() {
                if (i >= n) throw new NoSuchElementException();
                long k = i++;
                p.x = x0 + (int) (k % w); p.y = y0 + (int) (k / w % h); p.z = z0 + (int) (k / w / h);
                return p;
            }
        };
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos set(double x, double y, double z) { this.x = Mth.floor(x); this.y = Mth.floor(y); this.z = Mth.floor(z); return this; }
        @Override public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
