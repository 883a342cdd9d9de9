/*
 * Plans and applies grading of sculpted ground tiles so that their corners follow a height field
 * spanned by anchor corners. plan reads the world only: it builds a GradingArea, takes a target
 * height at each grid vertex, finds the ground tile under each cell (optionally planning fill
 * blocks where there is none), and returns a Plan of corner Edits, Fills and Problems.
 * availableFills removes fill columns the player cannot pay for; apply then checks each edit and
 * fill against the live world again, posts protection events, takes materials and writes the
 * surfaces. undo removes fills and writes edit surfaces in the reverse direction. Heights are
 * absolute sixteenths of a block (tile y * 16 + corner height); a tile corner may sit from 0 to 32
 * above its base.
 */
package com.priveren.golf.terrain;

import com.priveren.golf.GolfMod;
import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class TerrainGrading
{
    /**
     * Largest width or depth of the grading area; plan rejects anything larger with the "size"
     * problem before it reads any tile.
     */
    public static final int MAX_SIDE = 64;

    public enum Mode
    {
        PLANE,
        BLEND
    }

    /**
     * A measured corner: the ground tile at source, one of its corners, and that corner's absolute
     * height in sixteenths, which plan compares with source.y * 16 + surface.height(corner) to
     * detect ground that changed since it was measured.
     */
    public record Anchor(BlockPos source, SculptedSurface.Corner corner, int height)
    {
        /**
         * Vertex coordinate: the source column plus the corner's offset, so tiles that share a
         * corner yield the same vertex.
         */
        public int x()
        {
            return this.source.getX() + this.corner.x;
        }

        public int z()
        {
            return this.source.getZ() + this.corner.z;
        }
    }

    public record Problem(String key, @Nullable BlockPos pos)
    {
        /**
         * The translation argument is the position as "x, y, z", or an empty string when the
         * problem has no position.
         */
        public Component message()
        {
            return Component.translatable(
                "message.fligcraft_golf.grader." + this.key,
                this.pos == null ? "" : this.pos.getX() + ", " + this.pos.getY() + ", " + this.pos.getZ());
        }
    }

    /**
     * One surface change of one tile; state and before are what check expects to find at pos in
     * the live world before after is written.
     */
    public record Edit(BlockPos pos, BlockState state, SculptedSurface before, SculptedSurface after)
    {
        /** The inverse edit, with the block state matching the edited surface. */
        public Edit reversed()
        {
            // The state is derived from after because, once this edit is written, the block
            // carries that state, and check on the inverse edit compares against it.
            return new Edit(this.pos, SculptedGroundBlock.stateForSurface(this.state, this.after), this.after,
                this.before);
        }
    }

    /**
     * A block to place at pos; before is the state checkFill expects there when applying, and
     * state plus surface are what undo expects to find afterwards.
     */
    public record Fill(BlockPos pos, BlockState before, BlockState state, SculptedSurface surface)
    {
        public Fill
        {
            // Normalises state to surface, so rebuilding a Fill with a new surface, as plan does,
            // also updates its state.
            state = SculptedGroundBlock.stateForSurface(state, surface);
        }
    }

    public record Plan(GradingArea area, List<Edit> edits, List<Problem> problems, List<Fill> fills)
    {
        public Plan(GradingArea area, List<Edit> edits, List<Problem> problems)
        {
            this(area, edits, problems, List.of());
        }

        public boolean valid()
        {
            return this.problems.isEmpty();
        }

        /** True when every rejection is local to one tile. */
        public boolean localProblemsOnly()
        {
            // Only range, blocked and missing point at a single tile; any other key, such as
            // changed, unloaded, layers or materials, makes this false.
            return this.problems.stream().allMatch(problem -> problem.key().equals("range")
                || problem.key().equals("blocked") || problem.key().equals("missing"));
        }

        public boolean canApplyPartial()
        {
            // A partial apply needs at least one problem, something left to write, and only
            // tile-local problems.
            return !this.valid() && (!this.edits.isEmpty() || !this.fills.isEmpty()) && this.localProblemsOnly();
        }

        @Nullable
        public Problem problem()
        {
            return this.valid() ? null : this.problems.getFirst();
        }

        public Component message()
        {
            // Expects at least one problem; with several it shows their count together with the
            // first problem's message.
            return this.problems.size() == 1 ? this.problem().message()
                : Component.translatable("message.fligcraft_golf.grader.problems",
                this.problems.size(), this.problem().message());
        }
    }

    /**
     * Snapshot of a ground block entity: its own position, which may differ from the position
     * queried, its state, surface and flag.
     */
    private record Tile(BlockPos pos, BlockState state, SculptedSurface surface, boolean hasFlag)
    {
    }

    @Nullable
    private static Tile tile(Level level, BlockPos pos)
    {
        // The returned position is the entity's, which is why the anchor check compares it with
        // the anchor's source.
        SculptedGroundBlockEntity ground = SculptedGroundBlock.source(level, pos);
        return ground == null ? null : new Tile(ground.getBlockPos(), ground.getBlockState(),
            ground.surface(), ground.hasFlag());
    }

    public static Plan plan(Level level, List<Anchor> anchors, Mode mode)
    {
        return plan(level, anchors, mode, false);
    }

    /** Plans grading and also the tiles needed to fill gaps under the graded surface. */
    public static Plan planWithFills(Level level, List<Anchor> anchors, Mode mode)
    {
        return plan(level, anchors, mode, true);
    }

    /**
     * Early failures return a plan with a single problem via fail; problems found during the tile
     * search are collected instead, so the edits and fills still planned can be applied partially.
     */
    private static Plan plan(Level level, List<Anchor> anchors, Mode mode, boolean fillGaps)
    {
        GradingArea area = GradingArea.create(anchors);
        if (area == null)
        {
            return fail(null, "area", null);
        }

        if (area.width() > MAX_SIDE || area.depth() > MAX_SIDE)
        {
            return fail(null, "size", null);
        }

        List<Vertex> vertices = new ArrayList<>();

        // Vertices are the integer grid points in the area, maxX and maxZ included; each vertex
        // can edit all four cells around it, so all four must lie in loaded chunks.
        for (int vx = area.minX(); vx <= area.maxX(); vx++)
        {
            for (int vz = area.minZ(); vz <= area.maxZ(); vz++)
            {
                if (!area.contains(vx, vz))
                {
                    continue;
                }

                vertices.add(new Vertex(vx, vz, area.height(mode, vx, vz)));

                for (int x = vx - 1; x <= vx; x++)
                {
                    for (int z = vz - 1; z <= vz; z++)
                    {
                        if (!level.hasChunk(x >> 4, z >> 4))
                        {
                            return fail(area, "unloaded", new BlockPos(x, 0, z));
                        }
                    }
                }
            }
        }

        Map<Long, Tile> anchorSources = new HashMap<>();

        for (Anchor anchor : anchors)
        {
            Tile ground = tile(level, anchor.source());
            // Rejects the plan if the anchor's tile moved, vanished or no longer has the recorded
            // corner height.
            if (ground == null || !ground.pos().equals(anchor.source())
                || ground.pos().getY() * 16 + ground.surface().height(anchor.corner()) != anchor.height())
            {
                return fail(area, "changed", anchor.source());
            }

            // Two anchors in one column must name the same tile, otherwise grading could not tell
            // which layer to shape.
            Tile previous = anchorSources.put(column(anchor.source().getX(), anchor.source().getZ()), ground);
            if (previous != null && !previous.pos().equals(ground.pos()))
            {
                return fail(area, "layers", anchor.source());
            }
        }

        // Find the ground tile of every cell inside the area, filling gaps if asked.
        Map<Long, Tile> inside = new LinkedHashMap<>();
        Map<BlockPos, Fill> fills = new LinkedHashMap<>();
        Map<BlockPos, Edit> foundations = new LinkedHashMap<>();
        Map<BlockPos, SculptedSurface> surfaces = new LinkedHashMap<>();
        LinkedHashSet<Problem> problems = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> outsideRange = new LinkedHashSet<>();
        // Cell (x, z) spans x..x+1, so cells stop before maxX/maxZ; a cell is graded only when its
        // centre is in the area, and its target height is sampled there.
        for (int x = area.minX(); x < area.maxX(); x++)
            for (int z = area.minZ(); z < area.maxZ(); z++)
                if (area.contains(x + 0.5, z + 0.5))
                {
                    int average = area.height(mode, x + 0.5, z + 0.5);
                    if (!level.hasChunk(x >> 4, z >> 4))
                        return fail(area, "unloaded", new BlockPos(x, 0, z));
                    // A column's anchored tile takes precedence over searching the column, even if
                    // another layer lies nearer the target height.
                    Tile ground = anchorSources.get(column(x, z));
                    if (ground == null) ground = columnGround(level, x, z, average);
                    if (fillGaps)
                    {
                        // A planned fill column replaces the found ground with its top fill; when
                        // no fill is needed or possible, the found ground stays.
                        Tile repaired = fillTile(level, area, mode, x, z, ground, fills, foundations);
                        if (repaired != null) ground = repaired;
                    }
                    if (ground == null) problems.add(new Problem("missing",
                        new BlockPos(x, Math.floorDiv(average, 16), z)));
                    else inside.put(column(x, z), ground);
                }
        for (Vertex vertex : vertices)
        {
            // Reference tile: a cell tile around the vertex, else a matching anchor's source, else nearby ground.
            Tile reference = null;
            // Reference search order: a graded cell tile around the vertex, then an anchor
            // measured exactly at it, then any ground near the target height in those four
            // columns.
            for (int x = vertex.x - 1; x <= vertex.x && reference == null; x++)
                for (int z = vertex.z - 1; z <= vertex.z && reference == null; z++)
                    reference = inside.get(column(x, z));
            if (reference == null)
                for (Anchor anchor : anchors)
                    if (anchor.x() == vertex.x && anchor.z() == vertex.z)
                    {
                        reference = tile(level, anchor.source());
                        break;
                    }
            if (reference == null)
                for (int x = vertex.x - 1; x <= vertex.x && reference == null; x++)
                    for (int z = vertex.z - 1; z <= vertex.z && reference == null; z++)
                        reference = columnGround(level, x, z, vertex.height);
            if (reference == null)
            {
                problems.add(new Problem("missing", new BlockPos(vertex.x, Math.floorDiv(vertex.height, 16), vertex.z)));
                continue;
            }

            // The reference is one of the four cells around the vertex, so each offset is 0 or 1
            // and picks the corner sitting on the vertex.
            SculptedSurface.Corner referenceCorner = SculptedSurface.Corner.nearest(vertex.x - reference.pos().getX(),
                vertex.z - reference.pos().getZ());
            // The vertex's current absolute height, used to pick the matching layer in
            // neighbouring columns outside the area so the shared corner stays joined.
            int oldHeight = reference.pos().getY() * 16 + reference.surface().height(referenceCorner);

            // A shared corner edits every cell that currently touches it, including tiles already shaped.
            for (int x = vertex.x - 1; x <= vertex.x; x++)
            {
                for (int z = vertex.z - 1; z <= vertex.z; z++)
                {
                    SculptedSurface.Corner corner = SculptedSurface.Corner.nearest(vertex.x - x, vertex.z - z);
                    Tile ground = inside.get(column(x, z));
                    if (ground == null) ground = anchorSources.get(column(x, z));
                    // Cells outside the graded area still share this corner, so the tile whose
                    // corner currently lies nearest oldHeight is edited too.
                    if (ground == null) ground = touchingGround(level, x, z, reference.pos().getY(), corner, oldHeight);
                    if (ground == null) continue;

                    // Corner height relative to the tile base; e.g. target 70 on a tile at y = 4
                    // gives 6, on y = 3 gives 22, and on y = 2 gives 38, which exceeds 32 and is a
                    // range problem.
                    int local = vertex.height - ground.pos().getY() * 16;
                    if (local < 0 || local > 32)
                    {
                        problems.add(new Problem("range", ground.pos()));
                        outsideRange.add(ground.pos());
                    }
                    else
                    {
                        // Corners from successive vertices accumulate on the same planned surface,
                        // starting from the tile's current one.
                        SculptedSurface previous = surfaces.getOrDefault(ground.pos(), ground.surface());
                        surfaces.put(ground.pos(), previous.withCorner(corner, local));
                    }
                }
            }
        }

        // Cap trims from fill planning come first, so they are written before the remaining
        // surface edits.
        List<Edit> edits = new ArrayList<>(foundations.values());
        for (Map.Entry<BlockPos, SculptedSurface> entry : surfaces.entrySet())
        {
            Fill fill = fills.get(entry.getKey());
            Tile ground = fill == null ? tile(level, entry.getKey()) : new Tile(fill.pos(), fill.state(), fill.surface(), false);
            // A tile with any corner out of range is dropped whole, even if its other corners were
            // planned.
            if (outsideRange.contains(entry.getKey())) continue;
            // A surface that cannot fit with what is above it is reported at the block above and
            // not edited.
            if (!TerrainPlacement.canFit(level, entry.getKey(), entry.getValue()))
            {
                problems.add(new Problem("blocked", entry.getKey().above()));
                continue;
            }
            if (fill != null)
            {
                // A planned fill keeps its position and prior state but takes the graded surface;
                // its block state is re-derived by the Fill constructor.
                fills.put(fill.pos(), new Fill(fill.pos(), fill.before(), fill.state(), entry.getValue()));
                continue;
            }
            // Unchanged surfaces produce no edit.
            if (!ground.surface().equals(entry.getValue()))
                edits.add(new Edit(entry.getKey(), ground.state(), ground.surface(), entry.getValue()));
        }
        return new Plan(area, List.copyOf(edits), List.copyOf(problems), List.copyOf(fills.values()));
    }

    /**
     * A grid point of the area with its target absolute height in sixteenths.
     */
    private record Vertex(int x, int z, int height) {}

    /**
     * Plans a column of blocks from the support up to a new top tile whose corners can reach the
     * target heights at this cell; proposals are committed to fills and foundations only once the
     * whole column passes, so a failure leaves both maps untouched.
     */
    @Nullable
    private static Tile fillTile(Level level, GradingArea area, Mode mode, int x, int z, @Nullable Tile existing,
        Map<BlockPos, Fill> fills, Map<BlockPos, Edit> foundations)
    {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (SculptedSurface.Corner corner : SculptedSurface.Corner.values())
            if (area.contains(x + corner.x, z + corner.z))
            {
                int height = area.height(mode, x + corner.x, z + corner.z);
                min = Math.min(min, height);
                max = Math.max(max, height);
            }
        // No fill is needed when no corner is in the area, or when the existing tile's 0 to 32
        // range already covers every target height.
        if (min == Integer.MAX_VALUE || (existing != null && min >= existing.pos().getY() * 16
            && max <= existing.pos().getY() * 16 + 32)) return null;

        // lowestBase is the smallest y with y * 16 + 32 >= max and highestBase the largest with y
        // * 16 <= min; e.g. min 40 and max 60 give 2 and 2, so y = 2, while max 70 raises
        // lowestBase to 3 and no base fits.
        int lowestBase = -Math.floorDiv(-(max - 32), 16);
        int highestBase = Math.floorDiv(min, 16);
        if (lowestBase > highestBase) return null;
        int preferredBase = Math.floorDiv(min - 1, 16);
        if (existing != null) preferredBase = existing.pos().getY() + 1;
        else
        {
            long nearest = Long.MAX_VALUE;
            // Without existing ground, the base follows the layer of the nearest boundary anchor
            // by squared distance; the first anchor found wins ties.
            for (Anchor anchor : area.boundary())
            {
                long dx = anchor.x() - x, dz = anchor.z() - z, distance = dx * dx + dz * dz;
                if (distance < nearest)
                {
                    nearest = distance;
                    preferredBase = anchor.source().getY();
                }
            }
        }
        int y = Math.clamp(preferredBase, lowestBase, highestBase);
        // A fill must stack on top of existing ground, never at or below it, and never over a
        // flagged tile.
        if (existing != null && (y <= existing.pos().getY() || existing.hasFlag())) return null;
        BlockPos top = new BlockPos(x, y, z);
        // The top needs a legal position, room for a cap above when a corner passes 16, and air or
        // a cap block directly above it.
        if (level.isOutsideBuildHeight(top) || (max > y * 16 + 16 && level.isOutsideBuildHeight(top.above()))
            || (!level.getBlockState(top.above()).isAir() && !(level.getBlockState(top.above())
            .getBlock() instanceof SculptedGroundBlock block && block.isCap()))) return null;

        int bottomY = existing == null ? y : existing.pos().getY() + 1;
        // Looks at most 8 blocks down for support; the column starts just above the supporting
        // block or its tile, or stays a single block when nothing is found.
        if (existing == null) for (int depth = 1; depth <= 8; depth++)
        {
            BlockPos support = top.below(depth);
            if (level.isOutsideBuildHeight(support)) break;
            if (!level.getBlockState(support).isAir())
            {
                Tile owner = tile(level, support);
                if (owner != null && owner.hasFlag()) return null;
                bottomY = owner == null ? support.getY() + 1 : owner.pos().getY() + 1;
                break;
            }
        }
        // Columns are limited to 8 blocks; e.g. top 10 over support top 2 gives bottomY 3 and a
        // 7-block gap, which is kept.
        if (y - bottomY >= 8) return null;
        Map<BlockPos, Fill> proposed = new LinkedHashMap<>();
        Map<BlockPos, Edit> trims = new LinkedHashMap<>();
        for (int by = bottomY; by <= y; by++)
        {
            BlockPos pos = new BlockPos(x, by, z);
            BlockState before = level.getBlockState(pos);
            if (level.isOutsideBuildHeight(pos)) return null;
            if (!before.isAir())
            {
                // An occupied spot may only be a cap whose owner overflows into it; the owner gets
                // a trim edit that removes the overflow so the fill can take its place.
                if (!(before.getBlock() instanceof SculptedGroundBlock block) || !block.isCap()) return null;
                Tile owner = tile(level, pos);
                if (owner == null || owner.hasFlag() || !owner.surface().hasOverflow()) return null;
                trims.put(owner.pos(), new Edit(owner.pos(), owner.state(), owner.surface(),
                    owner.surface().trimOverflow()));
            }
            Tile below = tile(level, pos.below());
            if (below != null && below.hasFlag()) return null;
            BlockState state = fillingMaterial(level, pos, proposed);
            // Only the top block is shaped to fit its surroundings; blocks below it are full.
            SculptedSurface surface = by == y ? TerrainPlacement.fit(level, pos) : SculptedSurface.FULL;
            proposed.put(pos, new Fill(pos, before, state, surface));
        }
        fills.putAll(proposed);
        foundations.putAll(trims);
        Fill fill = fills.get(top);
        return new Tile(top, fill.state(), fill.surface(), false);
    }

    /** Takes the material below, proposed or existing, else the most common one among the neighbours. */
    private static BlockState fillingMaterial(Level level, BlockPos pos, Map<BlockPos, Fill> proposed)
    {
        Fill belowFill = proposed.get(pos.below());
        if (belowFill != null) return belowFill.state();
        Tile below = tile(level, pos.below());
        if (below != null) return below.state();
        // With nothing below, each of the eight horizontal neighbours counts the first tile found
        // at the same level, then one lower, then one higher.
        SculptedGroundBlock[] choices = {
            (SculptedGroundBlock) GolfMod.PUTTING_GREEN_BLOCK.get(), (SculptedGroundBlock) GolfMod.FAIRWAY_BLOCK.get(),
            (SculptedGroundBlock) GolfMod.ROUGH_BLOCK.get(), (SculptedGroundBlock) GolfMod.BUNKER_SAND_BLOCK.get()};
        int[] counts = new int[choices.length];
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
        {
            // Addition binds tighter than the shift, so this tests the neighbour's chunk;
            // neighbours in unloaded chunks are skipped.
            if (dx == 0 && dz == 0 || !level.hasChunk(pos.getX() + dx >> 4, pos.getZ() + dz >> 4)) continue;
            Tile neighbor = null;
            for (int dy : new int[]{0, -1, 1})
            {
                neighbor = tile(level, pos.offset(dx, dy, dz));
                if (neighbor != null) break;
            }
            if (neighbor == null) continue;
            for (int i = 0; i < choices.length; i++) if (neighbor.state().is(choices[i])) counts[i]++;
        }
        int selected = 0;
        // Strict comparison keeps the earlier choice on ties, so with no neighbouring tiles the
        // first choice is used.
        for (int i = 1; i < counts.length; i++) if (counts[i] > counts[selected]) selected = i;
        return choices[selected].defaultBlockState();
    }

    /** Finds the uncovered tile in the column whose centre height is closest to the given height. */
    @Nullable
    private static Tile columnGround(Level level, int x, int z, int height)
    {
        // Searches layers y - 2 to y + 1 around the target; e.g. height 70 gives y = 4 and checks
        // layers 2 to 5.
        int y = Math.floorDiv(height, 16);
        Tile best = null;
        double distance = Double.MAX_VALUE;
        for (int offset = -2; offset <= 1; offset++)
        {
            BlockPos pos = new BlockPos(x, y + offset, z);
            if (level.isOutsideBuildHeight(pos)) continue;
            Tile ground = tile(level, pos);
            // A tile covered by a sculpted block that is not a cap is buried and skipped.
            if (ground == null || (level.getBlockState(ground.pos().above())
                .getBlock() instanceof SculptedGroundBlock above && !above.isCap())) continue;
            // heightAt gives a fraction of a block, so the tile's centre height is converted to
            // sixteenths to compare with the target; ties keep the lower layer found first.
            double top = ground.pos().getY() * 16 + ground.surface().heightAt(0.5, 0.5) * 16.0;
            if (Math.abs(top - height) < distance)
            {
                best = ground;
                distance = Math.abs(top - height);
            }
        }
        return best;
    }

    /** Finds the uncovered tile near layer y whose corner height is closest to the old height. */
    @Nullable
    private static Tile touchingGround(Level level, int x, int z, int y, SculptedSurface.Corner corner, int oldHeight)
    {
        Tile best = null;
        int distance = Integer.MAX_VALUE;
        // Tries layers y, y + 1, y - 1 in that order; ties keep the earlier one.
        for (int offset : new int[]{0, 1, -1})
        {
            Tile ground = tile(level, new BlockPos(x, y + offset, z));
            if (ground != null && (!(level.getBlockState(ground.pos().above())
                .getBlock() instanceof SculptedGroundBlock above) || above.isCap()))
            {
                int delta = Math.abs(ground.pos().getY() * 16 + ground.surface().height(corner) - oldHeight);
                if (delta < distance)
                {
                    best = ground;
                    distance = delta;
                }
            }
        }
        return best;
    }

    @Nullable
    public static Problem apply(ServerLevel level, Player player, ItemStack tool, List<Edit> edits)
    {
        return apply(level, player, tool, edits, List.of());
    }

    /** Drops fill columns the player lacks materials for, together with the edits in those columns. */
    public static Plan availableFills(Player player, Plan plan)
    {
        // Creative players pay nothing; a plan without fills has nothing to pay.
        if (player.getAbilities().instabuild || plan.fills().isEmpty()) return plan;
        HashMap<Item, Integer> available = new HashMap<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
        {
            ItemStack stack = player.getInventory().getItem(i);
            // Totals the inventory per item across all slots.
            available.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
        LinkedHashMap<Long, List<Fill>> columns = new LinkedHashMap<>();
        for (Fill fill : plan.fills()) columns.computeIfAbsent(column(fill.pos().getX(), fill.pos().getZ()),
            key -> new ArrayList<>()).add(fill);
        LinkedHashSet<Long> rejected = new LinkedHashSet<>();
        ArrayList<Problem> problems = new ArrayList<>(plan.problems());
        for (Map.Entry<Long, List<Fill>> entry : columns.entrySet())
        {
            HashMap<Item, Integer> needed = new HashMap<>();
            for (Fill fill : entry.getValue()) needed.merge(fill.state().getBlock().asItem(), 1, Integer::sum);
            // Columns are paid whole, in plan order, from one shared budget, so an earlier column
            // can leave too little for a later one.
            if (needed.entrySet().stream().anyMatch(cost -> available.getOrDefault(cost.getKey(), 0) < cost.getValue()))
            {
                rejected.add(entry.getKey());
                // The problem points at the column's last fill, which plan adds at the top of the
                // column.
                problems.add(new Problem("materials", entry.getValue().getLast().pos()));
                continue;
            }
            needed.forEach((item, count) -> available.merge(item, -count, Integer::sum));
        }
        // Edits in rejected columns are dropped as well, since they shape the same ground as the
        // dropped fills.
        return new Plan(plan.area(), plan.edits().stream().filter(edit -> !rejected.contains(column(edit.pos().getX(),
            edit.pos().getZ()))).toList(), List.copyOf(problems), plan.fills().stream().filter(fill -> !rejected.contains(
            column(fill.pos().getX(), fill.pos().getZ()))).toList());
    }

    @Nullable
    public static Problem apply(ServerLevel level, Player player, ItemStack tool, List<Edit> edits, List<Fill> fills)
    {
        // Collects every position that will change, including the cap above a tile whose old or
        // new surface overflows.
        LinkedHashSet<BlockPos> positions = new LinkedHashSet<>();
        for (Edit edit : edits)
        {
            Problem problem = check(level, edit);
            if (problem != null) return problem;
            positions.add(edit.pos());
            if (edit.before().hasOverflow() || edit.after().hasOverflow()) positions.add(edit.pos().above());
        }
        for (Fill fill : fills)
        {
            Problem problem = checkFill(level, fill, false);
            if (problem != null) return problem;
            positions.add(fill.pos());
            if (fill.surface().hasOverflow()) positions.add(fill.pos().above());
        }
        for (BlockPos pos : positions)
        {
            if (!level.mayInteract(player, pos) || !player.mayUseItemAt(pos, Direction.UP, tool))
                return new Problem("protected", pos);
            // A canceled placement event from another handler marks the position protected.
            if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(BlockSnapshot.create(
                    level.dimension(), level, pos), level.getBlockState(pos.below()), player)).isCanceled())
                return new Problem("protected", pos);
        }
        // Every edit and fill is checked again after the events are posted, so handlers that
        // changed the world are caught before anything is written.
        for (Edit edit : edits)
        {
            Problem problem = check(level, edit);
            if (problem != null) return problem;
        }
        for (Fill fill : fills)
        {
            Problem problem = checkFill(level, fill, false);
            if (problem != null) return problem;
        }
        if (!player.getAbilities().instabuild)
        {
            Plan affordable = availableFills(player, new Plan(null, edits, List.of(), fills));
            // The whole fill list must be affordable; a missing column aborts the apply instead of
            // shrinking it, and when fills is empty the sizes match, so getFirst is never reached.
            if (affordable.fills().size() != fills.size())
                return new Problem("materials", fills.getFirst().pos());
            // Takes one item per fill block.
            for (Fill fill : fills) consume(player, fill.state().getBlock().asItem());
        }
        for (Edit edit : edits) SculptedGroundBlock.source(level, edit.pos()).setSurface(edit.after());
        for (Fill fill : fills)
        {
            level.setBlock(fill.pos(), fill.state(), Block.UPDATE_ALL);
            ((SculptedGroundBlockEntity) level.getBlockEntity(fill.pos())).setSurface(fill.surface());
        }
        return null;
    }

    private static void consume(Player player, Item item)
    {
        // Removes a single item from the first matching non-empty slot.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
        {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item) && !stack.isEmpty())
            {
                stack.shrink(1);
                return;
            }
        }
    }

    @Nullable
    private static Problem checkFill(ServerLevel level, Fill fill, boolean undo)
    {
        if (!level.hasChunk(fill.pos().getX() >> 4, fill.pos().getZ() >> 4))
            return new Problem("unloaded", fill.pos());
        if (!undo)
        {
            // When applying, the spot must still hold the recorded prior state and must not sit on
            // a flagged tile.
            if (!level.getBlockState(fill.pos()).equals(fill.before()))
                return new Problem("changed", fill.pos());
            SculptedGroundBlockEntity below = SculptedGroundBlock.source(level, fill.pos().below());
            if (below != null && below.hasFlag()) return new Problem("changed", below.getBlockPos());
            return TerrainPlacement.canFit(level, fill.pos(), fill.surface())
                ? null : new Problem("blocked", fill.pos().above());
        }
        // When undoing, the spot must still hold exactly the placed tile, unflagged, and any
        // overflow cap above must match its surface.
        SculptedGroundBlockEntity ground = SculptedGroundBlock.source(level, fill.pos());
        if (ground == null || !ground.getBlockPos().equals(fill.pos())
            || !ground.getBlockState().equals(fill.state()) || !ground.surface().equals(fill.surface())
            || ground.hasFlag()) return new Problem("changed", fill.pos());
        if (fill.surface().hasOverflow())
        {
            BlockEntity cap = level.getBlockEntity(fill.pos().above());
            if (!(cap instanceof SculptedGroundBlockEntity upper) || !upper.isCap()
                || !upper.surface().equals(fill.surface()))
                return new Problem("changed", fill.pos().above());
        }
        return null;
    }

    @Nullable
    public static Problem undo(ServerLevel level, Player player, ItemStack tool, List<Edit> edits, List<Fill> fills)
    {
        // Without fills an undo is a plain apply of the given edits.
        if (fills.isEmpty()) return apply(level, player, tool, edits);
        Set<BlockPos> removed = fills.stream().map(Fill::pos).collect(Collectors.toSet());
        LinkedHashSet<BlockPos> positions = new LinkedHashSet<>();
        for (Fill fill : fills)
        {
            Problem problem = checkFill(level, fill, true);
            if (problem != null) return problem;
            positions.add(fill.pos());
            if (fill.surface().hasOverflow()) positions.add(fill.pos().above());
        }
        for (Edit edit : edits)
        {
            Problem problem = check(level, edit, removed);
            if (problem != null) return problem;
            positions.add(edit.pos());
            if (edit.before().hasOverflow() || edit.after().hasOverflow()) positions.add(edit.pos().above());
        }
        for (BlockPos pos : positions)
        {
            // Positions to be removed must also pass a break event; the short-circuit posts it
            // only for those positions.
            if (!level.mayInteract(player, pos) || !player.mayUseItemAt(pos, Direction.UP, tool)
                || NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(BlockSnapshot.create(
                    level.dimension(), level, pos), level.getBlockState(pos.below()), player)).isCanceled()
                || removed.contains(pos) && NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(
                    level, pos, level.getBlockState(pos), player)).isCanceled()) return new Problem("protected", pos);
        }
        for (Fill fill : fills)
        {
            Problem problem = checkFill(level, fill, true);
            if (problem != null) return problem;
        }
        for (Edit edit : edits)
        {
            Problem problem = check(level, edit, removed);
            if (problem != null) return problem;
        }
        // Fills are removed in reverse order, so each column comes down from the top.
        for (Fill fill : fills.reversed()) level.setBlock(fill.pos(), Blocks.AIR.defaultBlockState(),
            Block.UPDATE_ALL);
        for (Edit edit : edits) SculptedGroundBlock.source(level, edit.pos()).setSurface(edit.after());
        for (Fill fill : fills) if (fill.before().isAir()) level.setBlock(fill.pos(), fill.before(),
            Block.UPDATE_ALL);
        return null;
    }

    @Nullable
    private static Problem check(ServerLevel level, Edit edit)
    {
        return check(level, edit, Set.of());
    }

    @Nullable
    private static Problem check(ServerLevel level, Edit edit, Set<BlockPos> removed)
    {
        if (!level.hasChunk(edit.pos().getX() >> 4, edit.pos().getZ() >> 4))
        {
            return new Problem("unloaded", edit.pos());
        }

        SculptedGroundBlockEntity ground = SculptedGroundBlock.source(level, edit.pos());
        // The tile must still be at its own position with the recorded state and surface;
        // otherwise the edit is stale.
        if (ground == null || !ground.getBlockPos().equals(edit.pos())
            || !ground.getBlockState().equals(edit.state()) || !ground.surface().equals(edit.before()))
        {
            return new Problem("changed", edit.pos());
        }

        // An edit that would push into the block above is still allowed when that block is one of
        // the fills being removed.
        return ground.canAccommodate(edit.after()) || removed.contains(edit.pos().above())
            ? null : new Problem("blocked", edit.pos().above());
    }

    private static Plan fail(@Nullable GradingArea area, String key, @Nullable BlockPos pos)
    {
        return new Plan(area, List.of(), List.of(new Problem(key, pos)));
    }

    private static long column(int x, int z)
    {
        // Packs x into the high 32 bits and z, as unsigned, into the low 32, so each column has a
        // distinct key; e.g. x = 1, z = -1 gives 0x1FFFFFFFF.
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    private TerrainGrading()
    {
    }
}
