/*
 * Builds every registry entry of the mod through deferred registers: static field initialisers
 * queue the blocks, items, block entity type, entity type and menu type, and the constructor
 * attaches the five registers to the mod bus. The constructor also adds mod bus listeners for
 * creative tabs and the tracker payload, and game bus listeners for cap breaking, hand swaps with
 * the two terrain tools and the grader command. The ground helper registers each ground block
 * together with a cap block of the same material and records both. The shared course_ground block
 * entity type is later built from that record. Static fields initialise in the order they are
 * written, so CAPS and SCULPTED must stay above the ground fields or ground would hit a null map
 * or list.
 */
package com.priveren.golf;

import com.priveren.golf.block.GolfFlagBlock;
import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.command.TerrainGraderCommand;
import com.priveren.golf.entity.GolfBallEntity;
import com.priveren.golf.inventory.GolfBallTrackerMenu;
import com.priveren.golf.item.GolfBallItem;
import com.priveren.golf.item.GolfBallTrackerItem;
import com.priveren.golf.item.GolfFlagItem;
import com.priveren.golf.item.TerrainGraderItem;
import com.priveren.golf.item.TerrainTrowelItem;
import com.priveren.golf.network.TrackerActionPayload;
import com.priveren.golf.terrain.TerrainMaterial;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the golf course blocks, items, entities and menus, and hooks up the game events they use. */
@Mod(GolfMod.MOD_ID)
public class GolfMod {
    public static final String MOD_ID = "fligcraft_golf";
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, MOD_ID);

    // Each material has one cap block, the upper half of a ground cell whose surface rises above one block.
    private static final Map<TerrainMaterial, DeferredBlock<Block>> CAPS = new EnumMap<>(TerrainMaterial.class);
    /**
     * Filled in registration order while the class initialises, before any supplier runs; the
     * course_ground supplier turns it into its list of valid blocks, so a ground block added any
     * other way would get no block entity.
     */
    private static final List<DeferredBlock<Block>> SCULPTED = new ArrayList<>();
    /**
     * Each ground call registers three entries: for example "fairway" gives the blocks fairway and
     * fairway_cap and the block item fairway. That makes eight sculpted blocks from these four
     * calls.
     */
    public static final DeferredBlock<Block> FAIRWAY_BLOCK = ground("fairway", TerrainMaterial.FAIRWAY);
    public static final DeferredBlock<Block> ROUGH_BLOCK = ground("rough", TerrainMaterial.ROUGH);
    public static final DeferredBlock<Block> PUTTING_GREEN_BLOCK = ground("putting_green", TerrainMaterial.GREEN);
    public static final DeferredBlock<Block> BUNKER_SAND_BLOCK = ground("bunker_sand", TerrainMaterial.SAND);
    /**
     * noOcclusion keeps the thin pole from hiding the faces of neighbouring blocks.
     */
    public static final DeferredBlock<Block> GOLF_FLAG_BLOCK = BLOCKS.register("golf_flag",
            () -> new GolfFlagBlock(BlockBehaviour.Properties.of().noOcclusion()));
    /**
     * The supplier calls GOLF_FLAG_BLOCK.get(), which works because the game registers blocks
     * before items.
     */
    public static final DeferredItem<Item> GOLF_FLAG_ITEM = ITEMS.register("golf_flag",
            () -> new GolfFlagItem(GOLF_FLAG_BLOCK.get(), new Item.Properties()));
    /**
     * The trowel, grader and tracker are single-item stacks; the flag and ball items keep the
     * default stack size.
     */
    public static final DeferredItem<Item> TERRAIN_TROWEL = ITEMS.register("terrain_trowel",
            () -> new TerrainTrowelItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> TERRAIN_GRADER = ITEMS.register("terrain_grader",
            () -> new TerrainGraderItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> GOLF_BALL_ITEM = ITEMS.register("golf_ball",
            () -> new GolfBallItem(new Item.Properties()));
    public static final DeferredItem<Item> GOLF_BALL_TRACKER = ITEMS.register("golf_ball_tracker",
            () -> new GolfBallTrackerItem(new Item.Properties().stacksTo(1)));

    /**
     * One block entity type serves all eight sculpted blocks, ground and cap alike, so a block
     * entity lookup works the same on either kind. build(null) gives the type no data fixer.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SculptedGroundBlockEntity>> COURSE_GROUND_ENTITY =
            BLOCK_ENTITY_TYPES.register("course_ground", () -> BlockEntityType.Builder.of(SculptedGroundBlockEntity::new,
                    SCULPTED.stream().map(DeferredBlock::get).toArray(Block[]::new)).build(null));
    /**
     * An eighth of a block square; GolfBallRenderer sizes its cube from this width, and strike and
     * lie use half of it as the ball's radius.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GolfBallEntity>> GOLF_BALL_ENTITY = ENTITY_TYPES.register("golf_ball",
            () -> EntityType.Builder.<GolfBallEntity>of(GolfBallEntity::new, MobCategory.MISC).sized(0.125F, 0.125F).build("golf_ball"));
    /**
     * IMenuTypeExtension.create uses the constructor that takes a buffer, so the client menu is
     * built from the entries the server writes when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GolfBallTrackerMenu>> GOLF_BALL_TRACKER_MENU =
            MENU_TYPES.register("golf_ball_tracker", () -> IMenuTypeExtension.create(GolfBallTrackerMenu::new));

    /**
     * Every register must be attached to the mod bus here, or its entries are never created and
     * each get() on them fails.
     */
    public GolfMod(IEventBus modBus, ModContainer container) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        ENTITY_TYPES.register(modBus);
        MENU_TYPES.register(modBus);
        modBus.addListener(BuildCreativeModeTabContentsEvent.class, GolfMod::addToCreativeTabs);
        // Network protocol version "1". Tracker actions are only accepted in the client to server
        // direction and go to TrackerActionPayload.handle.
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
                .playToServer(TrackerActionPayload.TYPE, TrackerActionPayload.STREAM_CODEC, TrackerActionPayload::handle));
        // These are game events rather than mod lifecycle events, so they go on
        // NeoForge.EVENT_BUS. The trowel and the grader each get their own hand swap listener.
        NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, SculptedGroundBlock::onCapBreak);
        NeoForge.EVENT_BUS.addListener(LivingSwapItemsEvent.Hands.class, TerrainTrowelItem::onSwapHands);
        NeoForge.EVENT_BUS.addListener(LivingSwapItemsEvent.Hands.class, TerrainGraderItem::onSwapHands);
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> TerrainGraderCommand.register(event.getDispatcher()));
    }

    /** The ground blocks go in the game's building blocks tab, the flag, tools and ball in tools and utilities; caps have no items. */
    private static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Only these two tabs get entries; each other tab leaves this method without changes.
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            List.of(FAIRWAY_BLOCK, ROUGH_BLOCK, PUTTING_GREEN_BLOCK, BUNKER_SAND_BLOCK).forEach(block -> event.accept(block.get()));
        } else if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            List.of(GOLF_FLAG_ITEM, TERRAIN_TROWEL, TERRAIN_GRADER, GOLF_BALL_ITEM, GOLF_BALL_TRACKER).forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * For example id("golf_ball") gives fligcraft_golf:golf_ball.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Only materials that went through ground have a cap in CAPS.
     */
    public static Block courseCap(TerrainMaterial material) {
        return CAPS.get(material).get();
    }

    /** Registers a ground block with its item, and the cap block of its material. */
    private static DeferredBlock<Block> ground(String name, TerrainMaterial material) {
        // Both suppliers capture the same material; the cap is built through the constructor with
        // the extra true argument.
        DeferredBlock<Block> block = BLOCKS.register(name, () -> new SculptedGroundBlock(material, BlockBehaviour.Properties.of()));
        CAPS.put(material, BLOCKS.register(name + "_cap", () -> new SculptedGroundBlock(material, true, BlockBehaviour.Properties.of())));
        SCULPTED.add(block);
        // Adds the cap that was just put in CAPS, so SCULPTED holds each ground block directly
        // followed by its cap.
        SCULPTED.add(CAPS.get(material));
        // Only the ground block gets an item, so caps cannot be placed or picked from the creative
        // tabs.
        ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }
}
