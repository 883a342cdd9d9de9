// Stand-in for what a player's client asks of the server: use an item, click an entity, swap hands, break a block, click a chat button.
package standin;


import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Play {
    // Right-click on a block: the block's own use first (main hand, unless sneaking with something in hand), then the item's.
    public static InteractionResult useItemOn(Player player, InteractionHand hand, BlockPos pos, Vec3 location, Direction face) {
        Level level = player.level();
        BlockHitResult hit = new BlockHitResult(location, face, pos, false);
        boolean bypass = player.isShiftKeyDown() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!bypass && hand == InteractionHand.MAIN_HAND && !player.isSpectator()) {
            // Only the empty-hand use is tried here, while the game first offers the block the
            // held item.
            InteractionResult result = level.getBlockState(pos).useWithoutItem(level, player, hit);
            if (result != InteractionResult.PASS) return result;
        }
        ItemStack stack = player.getItemInHand(hand);
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }

    // Right-click in the air.
    public static InteractionResult useItem(Player player, InteractionHand hand) {
        return player.getItemInHand(hand).use(player.level(), player, hand).getResult();
    }

    // Left click on the entity under the crosshair: the player attacks it. Returns the entity struck, or null.
    public static Entity attack(Player player) {
        Entity target = crosshair(player);
        if (target != null) player.attack(target);
        return target;
    }

    // Right click on the entity under the crosshair: the player interacts with it, else PASS.
    public static InteractionResult interact(Player player, InteractionHand hand) {
        Entity target = crosshair(player);
        return target == null ? InteractionResult.PASS : player.interactOn(target, hand);
    }

    // Of the pickable entities, not spectators and not the player, the nearest whose box the look ray from the eyes meets within 3 blocks.
    private static Entity crosshair(Player player) {
        Vec3 eyes = player.getEyePosition(), ray = player.getLookAngle().scale(3);
        Entity nearest = null;
        double best = Double.MAX_VALUE;
        // Blocks between the eyes and an entity do not stop the ray here, unlike the game's pick.
        for (Entity entity : player.level().getEntities(player, new AABB(eyes, eyes.add(ray)).inflate(1))) {
            if (!entity.isPickable() || entity.isSpectator()) continue;
            double hit = entry(entity.getBoundingBox(), eyes, ray);
            if (hit < best) { best = hit; nearest = entity; }
        }
        return nearest;
    }

    // The fraction of the ray (0..1) where it enters the box, or MAX_VALUE when it misses: the slab test on each axis.
    private static double entry(AABB box, Vec3 from, Vec3 ray) {
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ}, start = {from.x, from.y, from.z}, step = {ray.x, ray.y, ray.z};
        double near = 0, far = 1;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(step[axis]) < 1e-12) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return Double.MAX_VALUE;
                continue;
            }
            double a = (min[axis] - start[axis]) / step[axis], b = (max[axis] - start[axis]) / step[axis];
            near = Math.max(near, Math.min(a, b));
            far = Math.min(far, Math.max(a, b));
        }
        return near <= far ? near : Double.MAX_VALUE;
    }

    // The swap-hands key: the hands swap only when no listener cancels the event.
    public static boolean swapHands(Player player) {
        if (NeoForge.EVENT_BUS.post(new LivingSwapItemsEvent.Hands(player)).isCanceled()) return false;
        ItemStack main = player.getMainHandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, player.getOffhandItem());
        player.setItemInHand(InteractionHand.OFF_HAND, main);
        return true;
    }

    // Breaking a block: the break event first; the block is removed and its drops spawned only when it is not cancelled.
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        LootParams.Builder loot = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos)).withParameter(LootContextParams.BLOCK_ENTITY, level.getBlockEntity(pos));
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Drops come whatever tool is held and the tool takes no wear, unlike the game.
        if (!player.getAbilities().instabuild) for (ItemStack drop : state.getDrops(loot)) level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
        return true;
    }

    // Clicking a chat button: its RUN_COMMAND text goes to the server's command dispatcher, as the client sends it.
    public static int clickChat(ServerPlayer player, Component message) throws CommandSyntaxException {
        ClickEvent click = findClick(message);
        if (click == null || click.getAction() != ClickEvent.Action.RUN_COMMAND) throw new IllegalArgumentException("No command button in " + message.getString());
        String command = click.getValue().startsWith("/") ? click.getValue().substring(1) : click.getValue();
        return Loader.COMMANDS.execute(command, new CommandSourceStack(player));
    }

    private static ClickEvent findClick(Component component) {
        if (component.getStyle().getClickEvent() != null) return component.getStyle().getClickEvent();
        for (Component sibling : component.getSiblings()) { ClickEvent click = findClick(sibling); if (click != null) return click; }
        return null;
    }
    private Play() {}
}
