// Stand-in helper that plays the client: posts the client registration events, renders one recorded frame and opens menu screens.
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientHost {
    // What one frame drew: the HUD strings, the world buffers, and whether a listener replaced the block outline.
    public record Frame(GuiGraphics graphics, MultiBufferSource.BufferSource buffers, boolean highlightCanceled) {}

    private static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> ENTITY_RENDERERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BLOCK_ENTITY_RENDERERS = new HashMap<>();
    private static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static void setup(IEventBus modBus) {
        LAYERS.clear();
        ENTITY_RENDERERS.clear();
        BLOCK_ENTITY_RENDERERS.clear();
        SCREENS.clear();
        ClientModels.LOADERS.clear();
        modBus.post(new RegisterGuiLayersEvent(LAYERS));
        Map<EntityType<?>, EntityRendererProvider<?>> entities = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntities = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entities, blockEntities));
        entities.forEach((type, provider) -> ENTITY_RENDERERS.put(type, provider.create(new EntityRendererProvider.Context())));
        blockEntities.forEach((type, provider) -> BLOCK_ENTITY_RENDERERS.put(type, provider.create(new BlockEntityRendererProvider.Context())));
        modBus.post(new ModelEvent.RegisterGeometryLoaders(ClientModels.LOADERS));
        modBus.post(new RegisterMenuScreensEvent(SCREENS));
    }

    // As the game orders it: the world (level stage, block outline, block entities, entities) relative to the camera, then the HUD and the open screen.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Frame frame(int width, int height, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.getWindow().width = width;
        minecraft.getWindow().height = height;
        MultiBufferSource.BufferSource buffers = (minecraft.renderBuffers = new RenderBuffers()).bufferSource();
        Camera camera = minecraft.getEntityRenderDispatcher().camera;
        Vec3 eye = camera.getPosition();
        // Only the AFTER_PARTICLES stage is posted, with a fresh identity PoseStack; the game
        // posts one event for each stage.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), camera));
        // Cancelling only sets highlightCanceled: this host draws no vanilla outline either way,
        // while the game draws one when the event is not canceled.
        boolean canceled = minecraft.hitResult instanceof BlockHitResult hit
                && NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(camera, hit, new PoseStack(), buffers)).isCanceled();
        if (minecraft.level != null) {
            for (BlockEntity blockEntity : minecraft.level.blockEntities()) {
                BlockEntityRenderer renderer = BLOCK_ENTITY_RENDERERS.get(blockEntity.getType());
                // Besides shouldRender there is no frustum or distance culling, unlike the game's
                // level renderer.
                if (renderer == null || !renderer.shouldRender(blockEntity, eye)) continue;
                PoseStack poses = new PoseStack();
                poses.translate(blockEntity.getBlockPos().getX() - eye.x, blockEntity.getBlockPos().getY() - eye.y, blockEntity.getBlockPos().getZ() - eye.z);
                renderer.render(blockEntity, partialTick, poses, buffers, LevelRenderer.getLightColor(minecraft.level, blockEntity.getBlockPos()), 0xA0000);
            }
            for (Entity entity : minecraft.level.entitiesForRendering()) {
                EntityRenderer renderer = ENTITY_RENDERERS.get(entity.getType());
                // Entities skip the game's shouldRender and frustum check, are always lit at full
                // brightness and get their current yaw, where the game interpolates it from yRotO
                // by partialTick.
                if (renderer == null) continue;
                PoseStack poses = new PoseStack();
                poses.translate(Mth.lerp(partialTick, entity.xo, entity.getX()) - eye.x, Mth.lerp(partialTick, entity.yo, entity.getY()) - eye.y,
                        Mth.lerp(partialTick, entity.zo, entity.getZ()) - eye.z);
                renderer.render(entity, entity.getYRot(), partialTick, poses, buffers, LightTexture.FULL_BRIGHT);
            }
        }
        buffers.endBatch();
        GuiGraphics graphics = new GuiGraphics(width, height);
        LAYERS.values().forEach(layer -> layer.render(graphics, runsNormally -> partialTick));
        if (minecraft.screen != null) {
            // A window of another size re-initialises the screen, as a resize does.
            if (minecraft.screen.width != width || minecraft.screen.height != height) minecraft.screen.init(minecraft, width, height);
            // The mouse is always reported at 0, 0, not at the cursor as in the game.
            minecraft.screen.render(graphics, 0, 0, partialTick);
        }
        return new Frame(graphics, buffers, canceled);
    }

    // The screen registered for the menu's type, made and opened as the client does; null when none is registered.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen openScreen(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        Minecraft minecraft = Minecraft.getInstance();
        MenuScreens.ScreenConstructor factory = SCREENS.get(type);
        if (factory == null) return null;
        if (minecraft.player != null) minecraft.player.containerMenu = menu;
        Screen screen = factory.create(menu, minecraft.player == null ? null : minecraft.player.getInventory(), title);
        minecraft.setScreen(screen);
        return screen;
    }

    private ClientHost() {}
}
