/*
 * Reshapes sculpted ground blocks by moving corner heights, measured in sixteenths of a block from
 * 0 to 32, on the server. The tool's mode and step live in the stack's custom data and are cycled
 * with the swap-hands key instead of swapping items. A right click picks the nearest corner and a
 * raised or lowered target height, then hands off to edit. Edit asks plan for a list of per-block
 * edits and drops those that change nothing. It then checks room, protection and place events,
 * re-validates world snapshots, and only then applies every surface together.
 */
package com.priveren.golf.item;

import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.terrain.SculptedSurface;
import com.priveren.golf.terrain.TerrainEditSnapshot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class TerrainTrowelItem extends Item {

    /**
     * Keys inside the stack's custom data tag; a missing key reads as 0.
     */
    private static final String MODE_TAG = "TerrainTrowelMode";
    private static final String STEP_TAG = "TerrainTrowelStep";

    /**
     * The ordinal is what gets stored, so reordering these constants changes the mode of existing
     * stacks.
     */
    public enum Mode {
        JOINED,
        CORNER,
        LEVEL;

        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * One planned change: the block entity to update, the full surface it will receive, and the
     * corner of that block being moved.
     */
    public record Edit(SculptedGroundBlockEntity ground, SculptedSurface surface, SculptedSurface.Corner corner) {
    }

    /**
     * outsideRange is set when a joined block would need a local height outside 0 to 32, which
     * rejects the whole plan.
     */
    public record Plan(List<Edit> edits, boolean outsideRange) {
    }

    public TerrainTrowelItem(Properties properties) {
        super(properties);
    }

    /**
     * floorMod maps any stored integer onto a mode, e.g. 4 gives 1 (CORNER) and -1 gives 2
     * (LEVEL); a stack with no tag is JOINED.
     */
    public static Mode mode(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return Mode.values()[Math.floorMod(data.copyTag().getInt(MODE_TAG), Mode.values().length)];
    }

    /**
     * Only 2, 4 and 8 are accepted; anything else, including a missing tag, yields a step of 1.
     */
    public static int step(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return switch (data.copyTag().getInt(STEP_TAG)) {
            case 2 -> 2;
            case 4 -> 4;
            case 8 -> 8;
            default -> 1;
        };
    }

    /**
     * The main hand takes precedence, and a grader in the main hand hides an offhand trowel by
     * returning an empty stack.
     */
    public static ItemStack heldTool(Player player) {
        if (player == null) {
            return ItemStack.EMPTY;
        }
        if (player.getMainHandItem().getItem() instanceof TerrainTrowelItem) {
            return player.getMainHandItem();
        }
        if (player.getMainHandItem().getItem() instanceof TerrainGraderItem) {
            return ItemStack.EMPTY;
        }
        if (player.getOffhandItem().getItem() instanceof TerrainTrowelItem) {
            return player.getOffhandItem();
        }
        return ItemStack.EMPTY;
    }

    /**
     * Cancelling the event keeps the items in place, so the key press only changes settings.
     * Sneaking cycles the mode; otherwise the step doubles.
     */
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide || player.isSpectator()) {
            return;
        }
        ItemStack stack = heldTool(player);
        if (stack.isEmpty()) {
            return;
        }

        event.setCanceled(true);
        if (player.isShiftKeyDown()) {
            Mode next = Mode.values()[(mode(stack).ordinal() + 1) % Mode.values().length];
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(MODE_TAG, next.ordinal()));
        } else {
            // Cycles 1, 2, 4, 8 and back to 1.
            int next = step(stack) == 8 ? 1 : step(stack) * 2;
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(STEP_TAG, next));
        }
        // Mode and step are read again after the update, so the message shows the new values.
        player.displayClientMessage(Component.translatable(
                "message.fligcraft_golf.trowel.settings", modeName(mode(stack)), step(stack)), true);
    }

    /**
     * For example, a corner at 30 raised by step 4 gives 34, clamped to 32; a corner at 2 lowered
     * by step 8 clamps to 0.
     */
    public static int targetHeight(ItemStack stack, SculptedSurface surface, SculptedSurface.Corner corner, boolean raise) {
        return Mth.clamp(surface.height(corner) + (raise ? step(stack) : -step(stack)), 0, 32);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The resolved entity may sit at a different position from the clicked one, so later code
        // takes its position from the entity.
        SculptedGroundBlockEntity ground = SculptedGroundBlock.source(context.getLevel(), context.getClickedPos());
        if (ground == null) {
            return InteractionResult.PASS;
        }
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.FAIL;
        }
        // The client reports success without editing; the server performs the change.
        if (context.getLevel().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        BlockPos pos = ground.getBlockPos();
        // The click point relative to the block origin selects the closest corner.
        SculptedSurface.Corner corner = SculptedSurface.Corner.nearest(context.getClickLocation().x - pos.getX(),
                context.getClickLocation().z - pos.getZ());
        // Sneaking lowers the corner; otherwise it is raised.
        int target = targetHeight(context.getItemInHand(), ground.surface(), corner, !player.isShiftKeyDown());
        return edit((ServerLevel) context.getLevel(), player, context.getItemInHand(), pos,
                context.getClickedFace(), corner, target);
    }

    public static InteractionResult edit(ServerLevel level, Player player, ItemStack stack, BlockPos pos,
                                         Direction clickedFace, SculptedSurface.Corner corner, int height) {
        if (player.isSpectator()) {
            return InteractionResult.FAIL;
        }
        // An unloaded chunk is passed through rather than treated as a failure.
        if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
            return InteractionResult.PASS;
        }
        SculptedGroundBlockEntity source = SculptedGroundBlock.source(level, pos);
        if (source == null) {
            return InteractionResult.PASS;
        }
        // The height is clamped again because this method is public and can receive any value.
        pos = source.getBlockPos();
        height = Mth.clamp(height, 0, 32);

        Plan plan = plan(level, stack, pos, corner, height);
        if (plan.outsideRange()) {
            player.displayClientMessage(Component.translatable("message.fligcraft_golf.trowel.height_range"), true);
            return InteractionResult.FAIL;
        }

        List<Edit> edits = new ArrayList<>(plan.edits());
        // Edits whose new surface equals the current one are dropped; if none remain, the target
        // is reported as already reached.
        edits.removeIf(edit -> edit.ground().surface().equals(edit.surface()));
        if (edits.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.fligcraft_golf.trowel.bound", height), true);
            return InteractionResult.CONSUME;
        }

        // The set removes duplicate positions. The snapshots list stays index-aligned with edits
        // for the recheck below.
        Set<BlockPos> positions = new LinkedHashSet<>();
        List<TerrainEditSnapshot> snapshots = new ArrayList<>();
        for (Edit edit : edits) {
            snapshots.add(TerrainEditSnapshot.capture(level, edit.ground().getBlockPos()));
            // Each snapshot is taken before its room check, so every edit that passes has a
            // matching snapshot.
            if (!edit.ground().canAccommodate(edit.surface())) {
                player.displayClientMessage(Component.translatable("message.fligcraft_golf.trowel.above_blocked"), true);
                return InteractionResult.FAIL;
            }
            positions.add(edit.ground().getBlockPos());
            // When either the old or the new surface overflows, the block above is also
            // permission-checked.
            if (edit.surface().hasOverflow() || edit.ground().surface().hasOverflow()) {
                positions.add(edit.ground().getBlockPos().above());
            }
        }
        // Any position failing interaction, item-use or the posted place event aborts the whole
        // edit before anything changes.
        for (BlockPos target : positions) {
            if (!level.mayInteract(player, target) || !player.mayUseItemAt(target, clickedFace, stack)
                    || NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(
                    BlockSnapshot.create(level.dimension(), level, target),
                    level.getBlockState(target.below()), player)).isCanceled()) {
                player.displayClientMessage(Component.translatable("message.fligcraft_golf.trowel.protected"), true);
                return InteractionResult.FAIL;
            }
        }
        // Posting events runs other handlers, so every snapshot and room check is repeated just
        // before applying.
        for (int i = 0; i < edits.size(); i++) {
            if (!snapshots.get(i).matches(level) || !edits.get(i).ground().canAccommodate(edits.get(i).surface())) {
                player.displayClientMessage(Component.translatable("message.fligcraft_golf.terrain.changed"), true);
                return InteractionResult.FAIL;
            }
        }

        // Surfaces are written only after all checks pass, so either every edit lands or none
        // does.
        for (Edit edit : edits) {
            edit.ground().setSurface(edit.surface());
        }
        level.playSound(null, pos, SoundEvents.GRAVEL_PLACE, SoundSource.BLOCKS, 0.65F, 1.2F);
        player.displayClientMessage(Component.translatable("message.fligcraft_golf.trowel.edited",
                Component.translatable("corner.fligcraft_golf." + corner.key()), height, edits.size()), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Returns an empty plan when no ground resolves at pos. JOINED may produce up to four edits;
     * the other modes produce one.
     */
    public static Plan plan(Level level, ItemStack stack, BlockPos pos, SculptedSurface.Corner corner, int height) {
        SculptedGroundBlockEntity source = SculptedGroundBlock.source(level, pos);
        if (source == null) {
            return new Plan(List.of(), false);
        }
        pos = source.getBlockPos();
        Mode mode = mode(stack);
        List<Edit> edits = new ArrayList<>();
        if (mode == Mode.JOINED) {
            // The clicked vertex in world block coordinates; the columns sharing it are worldX-1
            // to worldX by worldZ-1 to worldZ.
            int worldX = pos.getX() + corner.x;
            int worldZ = pos.getZ() + corner.z;
            // Snapshot the clicked vertex so each neighbor resolves against original terrain.
            int clickedWorldHeight = pos.getY() * 16 + source.surface().height(corner);
            // World-space target in sixteenths, so blocks on other layers can convert it to their
            // own local height.
            int targetWorldHeight = pos.getY() * 16 + height;
            for (int x = worldX - 1; x <= worldX; x++) {
                for (int z = worldZ - 1; z <= worldZ; z++) {
                    if (!level.hasChunk(x >> 4, z >> 4)) {
                        continue;
                    }
                    // Each column receives the vertex's offset from its own origin, which selects
                    // its corner touching the shared vertex.
                    SculptedSurface.Corner neighborCorner = SculptedSurface.Corner.nearest(worldX - x, worldZ - z);
                    // The source's own column reuses the source; other columns search nearby
                    // layers.
                    SculptedGroundBlockEntity ground = x == pos.getX() && z == pos.getZ() ? source
                            : neighbor(level, x, pos.getY(), z, neighborCorner, clickedWorldHeight);
                    if (ground == null) {
                        continue;
                    }
                    // For example, target world height 64*16+30=1054 gives 14 for a block at y 65,
                    // but 46 for one at y 63, which rejects the plan.
                    int localHeight = targetWorldHeight - ground.getBlockPos().getY() * 16;
                    if (localHeight < 0 || localHeight > 32) {
                        return new Plan(List.of(), true);
                    }
                    edits.add(new Edit(ground, ground.surface().withCorner(neighborCorner, localHeight), neighborCorner));
                }
            }
        } else {
            // LEVEL replaces the whole surface with a flat one at the height, while CORNER moves
            // only the clicked corner.
            edits.add(new Edit(source, mode == Mode.LEVEL
                    ? SculptedSurface.flat(height)
                    : source.surface().withCorner(corner, height), corner));
        }
        // The copy makes the returned list immutable.
        return new Plan(List.copyOf(edits), false);
    }

    /**
     * Returns null when no layer qualifies.
     */
    private static SculptedGroundBlockEntity neighbor(Level level, int x, int y, int z,
                                                      SculptedSurface.Corner corner, int clickedWorldHeight) {
        // Tries the same layer first, then one above, then one below, and returns the first match.
        for (int offset : new int[]{0, 1, -1}) {
            SculptedGroundBlockEntity ground = SculptedGroundBlock.source(level, new BlockPos(x, y + offset, z));
            if (ground == null) {
                continue;
            }
            BlockPos above = ground.getBlockPos().above();
            // A block covered by sculpted ground that is not a cap is skipped, so only the top of
            // a stack is joined.
            if (level.getBlockState(above).getBlock() instanceof SculptedGroundBlock block && !block.isCap()) {
                continue;
            }
            // Same layer always joins; other layers only if the vertex is within a quarter block.
            int worldHeight = ground.getBlockPos().getY() * 16 + ground.surface().height(corner);
            if (ground.getBlockPos().getY() == y || Math.abs(worldHeight - clickedWorldHeight) <= 4) {
                return ground;
            }
        }
        return null;
    }

    /**
     * Builds the translation key from the mode's lowercase name.
     */
    public static Component modeName(Mode mode) {
        return Component.translatable("mode.fligcraft_golf.trowel." + mode.key());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("message.fligcraft_golf.trowel.mode", modeName(mode(stack)))
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("message.fligcraft_golf.trowel.step", step(stack))
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.fligcraft_golf.trowel.edit").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.fligcraft_golf.trowel.step").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.fligcraft_golf.trowel.mode").withStyle(ChatFormatting.GRAY));
    }
}
