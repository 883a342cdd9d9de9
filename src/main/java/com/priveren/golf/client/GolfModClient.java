/*
 * Client-only entry point, built only on the client distribution. On the mod bus it registers the
 * client config, the sculpted_ground geometry loader, the course ground and ball renderers, two
 * HUD layers and the tracker screen. On the game bus it hooks the block highlight, level stage
 * rendering and client logout events, which fire while playing rather than during start-up.
 */
package com.priveren.golf.client;

import com.priveren.golf.GolfMod;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client start: the client config, the ground model loader, the renderers, the HUD layers, the world previews and the tracker screen. */
@Mod(value = GolfMod.MOD_ID, dist = Dist.CLIENT)
public final class GolfModClient {
    public GolfModClient(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, GolfClientConfig.SPEC);
        // Registered as fligcraft_golf:sculpted_ground, so block models that name this loader are
        // built by SculptedGroundGeometry.
        modBus.addListener(ModelEvent.RegisterGeometryLoaders.class,
                event -> event.register(GolfMod.id("sculpted_ground"), new SculptedGroundGeometry.Loader()));
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> {
            // Because every sculpted block shares COURSE_GROUND_ENTITY, this one renderer covers
            // ground and cap cells alike.
            event.registerBlockEntityRenderer(GolfMod.COURSE_GROUND_ENTITY.get(), CourseFlagRenderer::new);
            event.registerEntityRenderer(GolfMod.GOLF_BALL_ENTITY.get(), GolfBallRenderer::new);
        });
        modBus.addListener(RegisterGuiLayersEvent.class, event -> {
            // Both layers are registered above all others, so they draw over the vanilla HUD.
            event.registerAboveAll(GolfMod.id("terrain_trowel"), new TerrainTrowelOverlay());
            event.registerAboveAll(GolfMod.id("terrain_grader"), new TerrainGraderOverlay());
        });
        modBus.addListener(RegisterMenuScreensEvent.class,
                event -> event.register(GolfMod.GOLF_BALL_TRACKER_MENU.get(), GolfBallTrackerScreen::new));
        // The trowel overlay handles the block outline event, and the grader overlay draws during
        // world rendering and is told when the player logs out.
        NeoForge.EVENT_BUS.addListener(RenderHighlightEvent.Block.class, TerrainTrowelOverlay::highlight);
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, TerrainGraderOverlay::renderWorld);
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, TerrainGraderOverlay::onLogout);
    }
}
