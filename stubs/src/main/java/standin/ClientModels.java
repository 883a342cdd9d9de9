// Stand-in helper: the model manager, reading a block's blockstate and model JSON from the classpath and baking it.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.pipeline.QuadBakingVertexConsumer;

public final class ClientModels {
    // Filled by ModelEvent.RegisterGeometryLoaders in ClientHost.setup.
    public static final Map<ResourceLocation, IGeometryLoader<?>> LOADERS = new HashMap<>();
    private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.parse("textures/atlas/blocks.png");
    private static final Function<Material, TextureAtlasSprite> SPRITES = material -> new TextureAtlasSprite(material.texture());
    private static final JsonDeserializationContext GSON = new JsonDeserializationContext() {
        @Override public <T> T deserialize(JsonElement json, Type type) { return new Gson().fromJson(json, type); }
    };
    // Corner picks (0 = from, 1 = to) for x, y, z of each face's four corners, counter-clockwise seen from outside.
    private static final Map<String, String> FACES = Map.of("down", "001000100101", "up", "010011111110", "north", "110100000010",
            "south", "011001101111", "west", "010000001011", "east", "111101100110");

    // The variant "" (or the first) of the block's blockstate file; null when the block has none.
    public static BakedModel bake(BlockState state) {
        ResourceLocation block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        JsonObject blockstate = read(block, "blockstates");
        if (blockstate == null) return null;
        JsonObject variants = blockstate.getAsJsonObject("variants");
        // Only the "" variant is used, or else the first listed, and only the first entry of a
        // weighted array; its x, y and uvlock settings are not applied as the game's blockstate
        // loading does.
        JsonElement variant = variants.has("") ? variants.get("") : variants.entrySet().iterator().next().getValue();
        if (variant.isJsonArray()) variant = variant.getAsJsonArray().get(0);
        return model(ResourceLocation.parse(variant.getAsJsonObject().get("model").getAsString()));
    }

    private static BakedModel model(ResourceLocation id) {
        JsonObject json = json(id);
        if (json == null) return null;
        JsonObject textures = json.has("textures") ? json.getAsJsonObject("textures") : new JsonObject();
        // "#name" follows the textures map; an unknown name gives missingno.
        Function<String, Material> materials = reference -> {
            String texture = reference;
            while (texture.startsWith("#")) texture = textures.has(texture.substring(1)) ? textures.get(texture.substring(1)).getAsString() : "missingno";
            return new Material(BLOCK_ATLAS, ResourceLocation.parse(texture));
        };
        if (json.has("loader")) {
            IGeometryLoader<?> loader = LOADERS.get(ResourceLocation.parse(json.get("loader").getAsString()));
            if (loader == null) throw new IllegalStateException("No geometry loader " + json.get("loader") + " registered");
            IGeometryBakingContext context = new IGeometryBakingContext() {
                @Override public Material getMaterial(String name) { return materials.apply("#" + name); }
                @Override public ItemTransforms getTransforms() { return ItemTransforms.NO_TRANSFORMS; }
            };
            // The baker given to the loader ignores the model state it is asked for and bakes the
            // plain model at that id; transforms are always NO_TRANSFORMS whatever the JSON's
            // display block says.
            return loader.read(json, GSON).bake(context, (location, modelState, sprites) -> model(location), SPRITES, BlockModelRotation.X0_Y0, ItemOverrides.EMPTY);
        }
        List<BakedQuad> quads = new ArrayList<>();
        if (json.has("elements")) for (JsonElement element : json.getAsJsonArray("elements")) {
            JsonObject box = element.getAsJsonObject();
            float[][] corners = {floats(box, "from"), floats(box, "to")};
            for (var face : box.getAsJsonObject("faces").entrySet()) {
                Direction direction = Direction.valueOf(face.getKey().toUpperCase(Locale.ROOT));
                String picks = FACES.get(face.getKey());
                var quad = new QuadBakingVertexConsumer();
                quad.setDirection(direction);
                quad.setShade(true);
                quad.setSprite(SPRITES.apply(materials.apply(face.getValue().getAsJsonObject().get("texture").getAsString())));
                // Face uv, cullface, rotation, tintindex and shade keys are not read: u and v stay
                // 0, shade is always true and every quad lands in the unculled list, where the
                // game maps the sprite area and files culled faces by side.
                for (int i = 0; i < 12; i += 3) {
                    quad.addVertex(corners[picks.charAt(i) - '0'][0] / 16, corners[picks.charAt(i + 1) - '0'][1] / 16, corners[picks.charAt(i + 2) - '0'][2] / 16)
                            .setColor(255, 255, 255, 255)
                            .setNormal(direction.getNormal().getX(), direction.getNormal().getY(), direction.getNormal().getZ());
                }
                quads.add(quad.bakeQuad());
            }
        }
        return new Plain(List.copyOf(quads), SPRITES.apply(materials.apply("#particle")));
    }

    // A model's JSON with its parent's (when the parent is on the classpath) underneath: textures merge, other keys override.
    private static JsonObject json(ResourceLocation id) {
        JsonObject json = read(id, "models");
        if (json == null || !json.has("parent")) return json;
        JsonObject merged = json(ResourceLocation.parse(json.get("parent").getAsString()));
        if (merged == null) return json;
        JsonObject textures = merged.has("textures") ? merged.getAsJsonObject("textures") : new JsonObject();
        json.entrySet().forEach(entry -> merged.add(entry.getKey(), entry.getValue()));
        if (json.has("textures")) json.getAsJsonObject("textures").entrySet().forEach(entry -> textures.add(entry.getKey(), entry.getValue()));
        merged.add("textures", textures);
        return merged;
    }

    private static JsonObject read(ResourceLocation id, String folder) {
        String path = "assets/" + id.getNamespace() + "/" + folder + "/" + id.getPath() + ".json";
        try (InputStream in = ClientModels.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static float[] floats(JsonObject json, String key) {
        var array = json.getAsJsonArray(key);
        return new float[] {array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    // A plain model: every face for the unculled side.
    private record Plain(List<BakedQuad> quads, TextureAtlasSprite particle) implements BakedModel {
        @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) { return side == null ? quads : List.of(); }
        /**
         * Always true, where the game takes this from the model's ambientocclusion key.
         */
        @Override public boolean useAmbientOcclusion() { return true; }
        @Override public boolean isGui3d() { return true; }
        @Override public boolean usesBlockLight() { return true; }
        @Override public boolean isCustomRenderer() { return false; }
        @Override public TextureAtlasSprite getParticleIcon() { return particle; }
        @Override public ItemTransforms getTransforms() { return ItemTransforms.NO_TRANSFORMS; }
        @Override public ItemOverrides getOverrides() { return ItemOverrides.EMPTY; }
    }

    private ClientModels() {}
}
