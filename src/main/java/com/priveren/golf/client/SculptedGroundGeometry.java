/*
 * Turns a terrain surface description into baked quads, one block-high slab at a time. The loader
 * picks slab 0 or the cap slab 1. For slab 0 only, bake pulls the golf_flag model's quads, keeps
 * those rising above its base, and passes them with the surface and hole sprites to Model. Model
 * builds meshes lazily per surface and caches them: getQuads returns the terrain mesh for the
 * surface in the block's model data, and flagQuads returns the pole lifted onto the ground plus a
 * cup disc, which CourseFlagRenderer draws separately. Each polygon is clipped to its slab's
 * height range and shifted down into block space.
 */
package com.priveren.golf.client;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.terrain.SculptedSurface;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;
import net.neoforged.neoforge.client.model.pipeline.QuadBakingVertexConsumer;

/**
 * Terrain model whose top is shaped by the heights of its four corners. Cell 0 renders the
 * lower block together with the flag and cup; cell 1 renders the part rising above it.
 */
public class SculptedGroundGeometry implements IUnbakedGeometry<SculptedGroundGeometry> {
    /**
     * Selects the slab to draw: 0 covers heights 0 to 1, and 1 covers 1 to 2 and is drawn shifted
     * down one block.
     */
    private final int cell;

    public SculptedGroundGeometry() {
        this(0);
    }

    public SculptedGroundGeometry(int cell) {
        this.cell = cell;
    }

    public static class Loader implements IGeometryLoader<SculptedGroundGeometry> {
        @Override
        public SculptedGroundGeometry read(JsonObject json, JsonDeserializationContext context) {
            return new SculptedGroundGeometry(
                    json.has("cap") && json.get("cap").getAsBoolean() ? 1 : 0
            );
        }
    }

    @Override
    public BakedModel bake(
            IGeometryBakingContext context,
            ModelBaker baker,
            Function<Material, TextureAtlasSprite> spriteGetter,
            ModelState modelState,
            ItemOverrides overrides
    ) {
        List<BakedQuad> flag = new ArrayList<>();
        if (cell == 0) {
            BakedModel flagModel = baker.bake(
                    ResourceLocation.fromNamespaceAndPath("fligcraft_golf", "block/golf_flag"),
                    BlockModelRotation.X0_Y0,
                    spriteGetter
            );
            if (flagModel != null) {
                // Collects the unculled quads and each face's culled quads, each call with a fresh
                // fixed-seed random so the result is repeatable.
                flag.addAll(flagModel.getQuads(null, null, RandomSource.create(0L)));
                for (var direction : Direction.values()) {
                    flag.addAll(flagModel.getQuads(null, direction, RandomSource.create(0L)));
                }
                // Drops each quad whose four corners all sit at or below y 0.02 and keeps anything
                // that reaches higher. A base plate at floor level is removed, while a pole side
                // rising from 0 is kept.
                flag.removeIf(quad -> {
                    for (int vertex = 0; vertex < 4; vertex++) {
                        int offset = vertex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
                        if (Float.intBitsToFloat(quad.getVertices()[offset + 1]) > 0.02F) {
                            return false;
                        }
                    }
                    return true;
                });
            }
        }
        return new Model(
                spriteGetter.apply(context.getMaterial("surface")),
                context.getTransforms(),
                overrides,
                cell,
                List.copyOf(flag),
                cell == 0 ? spriteGetter.apply(context.getMaterial("hole")) : null
        );
    }

    public static class Model implements BakedModel {
        private final TextureAtlasSprite sprite;
        private final ItemTransforms transforms;
        private final ItemOverrides overrides;
        private final int cell;
        private final List<BakedQuad> pole;
        private final TextureAtlasSprite hole;
        /**
         * Terrain meshes are keyed by surface, so equal surfaces share one list, built on first
         * request. At most 256 are held before entries are evicted.
         */
        private final LoadingCache<SculptedSurface, List<BakedQuad>> meshes = CacheBuilder.newBuilder()
                .maximumSize(256L)
                .build(new CacheLoader<>() {
                    @Override
                    public List<BakedQuad> load(SculptedSurface surface) {
                        return mesh(surface);
                    }
                });
        private final LoadingCache<SculptedSurface, List<BakedQuad>> flags = CacheBuilder.newBuilder()
                .maximumSize(256L)
                .build(new CacheLoader<>() {
                    @Override
                    public List<BakedQuad> load(SculptedSurface surface) {
                        return flagMesh(surface);
                    }
                });

        public Model(TextureAtlasSprite sprite, ItemTransforms transforms, ItemOverrides overrides) {
            this(sprite, transforms, overrides, 0);
        }

        public Model(TextureAtlasSprite sprite, ItemTransforms transforms, ItemOverrides overrides, int cell) {
            // Without a flag the pole list is empty and the hole falls back to the surface sprite.
            this(sprite, transforms, overrides, cell, List.of(), sprite);
        }

        public Model(
                TextureAtlasSprite sprite,
                ItemTransforms transforms,
                ItemOverrides overrides,
                int cell,
                List<BakedQuad> pole,
                TextureAtlasSprite hole
        ) {
            this.sprite = sprite;
            this.transforms = transforms;
            this.overrides = overrides;
            this.cell = cell;
            this.pole = pole;
            this.hole = hole;
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
            return getQuads(state, side, random, ModelData.EMPTY, null);
        }

        @Override
        public List<BakedQuad> getQuads(
                BlockState state,
                Direction side,
                RandomSource random,
                ModelData data,
                RenderType renderType
        ) {
            // All quads come out on the unculled pass, so no face is dropped because of a
            // neighbouring block.
            if (side != null) {
                return List.of();
            }
            var surface = data.get(SculptedGroundBlockEntity.SURFACE);
            // Block data without a surface renders the FULL shape.
            surface = surface == null ? SculptedSurface.FULL : surface;
            return meshes.getUnchecked(surface);
        }

        public List<BakedQuad> flagQuads(SculptedSurface surface) {
            return cell == 0 ? flags.getUnchecked(surface) : List.of();
        }

        private List<BakedQuad> flagMesh(SculptedSurface surface) {
            List<BakedQuad> quads = new ArrayList<>();
            double groundY = surface.heightAt(0.5D, 0.5D);
            for (var quad : pole) {
                // Copies the vertex array so the shared pole quads keep their own heights, then
                // raises only y by the ground height at the centre. For example, a vertex at 0.1
                // on ground 0.5 moves to 0.6.
                var vertices = quad.getVertices().clone();
                for (int vertex = 0; vertex < 4; vertex++) {
                    int offset = vertex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION + 1;
                    vertices[offset] = Float.floatToRawIntBits(
                            (float) (Float.intBitsToFloat(vertices[offset]) + groundY)
                    );
                }
                quads.add(new BakedQuad(
                        vertices,
                        quad.getTintIndex(),
                        quad.getDirection(),
                        quad.getSprite(),
                        quad.isShade(),
                        quad.hasAmbientOcclusion()
                ));
            }
            // The cup is a disc of 16 wedges of 22.5 degrees each, lifted 0.002 above the terrain
            // so it is not drawn in the plane of the top face. Each wedge is a triangle passed as
            // a quad with its start corner repeated, and its normal comes from the surface at the
            // wedge's centroid.
            Vec3 center = new Vec3(0.5D, groundY + 0.002D, 0.5D);
            for (int edge = 0; edge < 16; edge++) {
                double first = edge * Math.PI / 8.0D;
                double second = (edge + 1) * Math.PI / 8.0D;
                Vec3 start = cupEdge(surface, first);
                Vec3 end = cupEdge(surface, second);
                Vec3 normal = surface.normalAt(
                        (center.x + start.x + end.x) / 3.0D,
                        (center.z + start.z + end.z) / 3.0D
                );
                quads.add(quad(
                        hole,
                        Direction.UP,
                        normal,
                        true,
                        center,
                        end,
                        start,
                        start
                ));
            }
            return List.copyOf(quads);
        }

        private static Vec3 cupEdge(SculptedSurface surface, double angle) {
            // Returns a point on the cup rim at a radius of 2.5/16 block that follows the surface
            // height; angle 0 gives x 0.65625, z 0.5.
            double x = 0.5D + Math.cos(angle) * 2.5D / 16.0D;
            double z = 0.5D + Math.sin(angle) * 2.5D / 16.0D;
            return new Vec3(x, surface.heightAt(x, z) + 0.002D, z);
        }

        private Vec3 top(SculptedSurface surface, SculptedSurface.Corner corner) {
            // Corner heights are in sixteenths, so 8 is half a block and 24 reaches into the cap
            // slab.
            return new Vec3(corner.x, surface.height(corner) / 16.0D, corner.z);
        }

        private List<BakedQuad> mesh(SculptedSurface surface) {
            List<BakedQuad> quads = new ArrayList<>();
            Vec3 nw = top(surface, SculptedSurface.Corner.NORTH_WEST);
            Vec3 ne = top(surface, SculptedSurface.Corner.NORTH_EAST);
            Vec3 se = top(surface, SculptedSurface.Corner.SOUTH_EAST);
            Vec3 sw = top(surface, SculptedSurface.Corner.SOUTH_WEST);

            // Split the top along the north-west to south-east diagonal.
            polygon(quads, Direction.UP, surface.normalAt(0.25D, 0.75D), true, List.of(nw, sw, se));
            polygon(quads, Direction.UP, surface.normalAt(0.75D, 0.25D), true, List.of(nw, se, ne));

            // An empty surface gets only its top, which polygon lifts off y 0, and no walls or
            // floor.
            if (surface.isEmpty()) {
                return List.copyOf(quads);
            }

            side(quads, Direction.NORTH, nw, ne);
            side(quads, Direction.EAST, ne, se);
            side(quads, Direction.SOUTH, se, sw);
            side(quads, Direction.WEST, sw, nw);
            // Only the lower cell gets a bottom face.
            if (cell == 0) {
                quads.add(quad(
                        Direction.DOWN,
                        new Vec3(0.0D, -1.0D, 0.0D),
                        true,
                        new Vec3(0.0D, 0.0D, 0.0D),
                        new Vec3(1.0D, 0.0D, 0.0D),
                        new Vec3(1.0D, 0.0D, 1.0D),
                        new Vec3(0.0D, 0.0D, 1.0D)
                ));
            }

            return List.copyOf(quads);
        }

        private void side(List<BakedQuad> quads, Direction direction, Vec3 start, Vec3 end) {
            // An edge at or below 1/1024 at both ends makes no wall.
            if (start.y <= 1.0D / 1024.0D && end.y <= 1.0D / 1024.0D) {
                return;
            }
            // The wall runs from the edge's foot at y 0 up to its two top corners, and its normal
            // is the face direction.
            polygon(
                    quads,
                    direction,
                    Vec3.atLowerCornerOf(direction.getNormal()),
                    false,
                    List.of(
                            new Vec3(start.x, 0.0D, start.z),
                            start,
                            end,
                            new Vec3(end.x, 0.0D, end.z)
                    )
            );
        }

        private void polygon(
                List<BakedQuad> quads,
                Direction direction,
                Vec3 normal,
                boolean horizontal,
                List<Vec3> corners
        ) {
            // A flat top at y 0 is raised by 1/1024 so it does not lie in the plane of the bottom
            // face.
            if (direction == Direction.UP && corners.stream().allMatch(corner -> corner.y == 0.0D)) {
                corners = corners.stream()
                        .map(corner -> corner.add(0.0D, 1.0D / 1024.0D, 0.0D))
                        .toList();
            }

            // The upper cell only renders surfaces that rise above one block.
            if (cell == 1 && corners.stream().noneMatch(corner -> corner.y > 1.0000001D)) {
                return;
            }

            // Clips to y >= cell and then to y <= cell + 1. Example: in the cap, a triangle with
            // corners at 0.5, 1.5 and 1.5 is cut at y 1 into four corners, then moved down to span
            // 0 to 0.5.
            var clipped = clip(corners, cell, true);
            clipped = clip(clipped, cell + 1, false);
            // Fewer than three corners means the polygon lies outside the slab or has collapsed.
            if (clipped.size() < 3) {
                return;
            }

            clipped = clipped.stream().map(corner -> corner.add(0.0D, -cell, 0.0D)).toList();
            // Four corners make one quad. Any other count is fanned from the first corner into
            // triangles, each sent as a quad with its last corner repeated.
            if (clipped.size() == 4) {
                quads.add(quad(direction, normal, horizontal, clipped.toArray(Vec3[]::new)));
            } else {
                for (int index = 1; index < clipped.size() - 1; index++) {
                    quads.add(quad(
                            direction,
                            normal,
                            horizontal,
                            clipped.getFirst(),
                            clipped.get(index),
                            clipped.get(index + 1),
                            clipped.get(index + 1)
                    ));
                }
            }
        }

        /**
         * Clips a closed polygon against one horizontal plane, keeping the side above or below it.
         * Each corner inside is kept, and each edge that crosses the plane adds its crossing
         * point. A crossing needs the two ends on different sides, so next.y - current.y is never
         * zero there.
         */
        private static List<Vec3> clip(List<Vec3> corners, double y, boolean keepUpper) {
            List<Vec3> clipped = new ArrayList<>();
            for (int index = 0; index < corners.size(); index++) {
                Vec3 current = corners.get(index);
                Vec3 next = corners.get((index + 1) % corners.size());
                boolean currentInside = keepUpper ? current.y >= y : current.y <= y;
                boolean nextInside = keepUpper ? next.y >= y : next.y <= y;
                if (currentInside) {
                    clipped.add(current);
                }
                if (currentInside != nextInside) {
                    clipped.add(current.lerp(next, (y - current.y) / (next.y - current.y)));
                }
            }

            // Drops corners within 1e-8 of the previous one, and a last corner that repeats the
            // first, so points on the plane are not counted twice.
            List<Vec3> unique = new ArrayList<>();
            for (var corner : clipped) {
                if (unique.isEmpty() || unique.getLast().distanceToSqr(corner) > 1.0E-16D) {
                    unique.add(corner);
                }
            }
            if (unique.size() > 1 && unique.getFirst().distanceToSqr(unique.getLast()) <= 1.0E-16D) {
                unique.removeLast();
            }
            return unique;
        }

        private BakedQuad quad(Direction direction, Vec3 normal, boolean horizontal, Vec3... corners) {
            return quad(sprite, direction, normal, horizontal, corners);
        }

        private BakedQuad quad(
                TextureAtlasSprite texture,
                Direction direction,
                Vec3 normal,
                boolean horizontal,
                Vec3... corners
        ) {
            // Callers pass four corners, repeating one for triangles.
            var quad = new QuadBakingVertexConsumer();
            quad.setSprite(texture);
            quad.setDirection(direction);
            quad.setShade(true);
            quad.setHasAmbientOcclusion(false);
            for (int index = 0; index < corners.length; index++) {
                var corner = corners[index];
                // Tops and the cup project the texture straight down from x and z. Walls use the
                // coordinate along the face and 1 - y, so the texture's top meets y 1. Example: a
                // north wall corner at x 0.25, y 0.75 maps to u 0.25, v 0.25.
                float u = horizontal
                        ? (float) corner.x
                        : direction.getAxis() == Direction.Axis.X ? (float) corner.z : (float) corner.x;
                float v = horizontal ? (float) corner.z : (float) (1.0D - corner.y);
                quad.addVertex((float) corner.x, (float) corner.y, (float) corner.z)
                        .setColor(255, 255, 255, 255)
                        .setUv(texture.getU(u), texture.getV(v))
                        .setUv2(0, 0)
                        .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
            }
            return quad.bakeQuad();
        }

        /**
         * Ambient occlusion is off here, matching the flag that quad sets on every baked quad.
         */
        @Override
        public boolean useAmbientOcclusion() {
            return false;
        }

        @Override
        public boolean isGui3d() {
            return true;
        }

        @Override
        public boolean usesBlockLight() {
            return true;
        }

        @Override
        public boolean isCustomRenderer() {
            return false;
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            return sprite;
        }

        @Override
        public ItemTransforms getTransforms() {
            return transforms;
        }

        @Override
        public ItemOverrides getOverrides() {
            return overrides;
        }
    }
}
