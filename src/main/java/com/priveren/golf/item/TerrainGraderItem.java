/*
 * An item that lets a player pick up to four ground corners and reshape the sculpted ground
 * between them. The anchors, mode and dimension are stored in the stack's custom data. Clicking a
 * sculpted block records or re-captures a corner, and clicking with four anchors set runs a plan
 * through TerrainGrading. If the plan fails only for local reasons, the player gets a chat button
 * holding a one-time token, and confirmGrade applies the partial repair after checking that
 * nothing has changed. Each player's most recent successful grade is kept in memory as a single
 * undo step, and undoing it can refund the fill blocks.
 */
package com.priveren.golf.item;

import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.terrain.SculptedSurface;
import com.priveren.golf.terrain.TerrainGrading;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;

public class TerrainGraderItem extends Item {
    /**
     * Keys inside the stack's custom data tag, read and written only through data() and
     * CustomData.update.
     */
    private static final String MODE_TAG = "TerrainGraderMode", POINTS_TAG="TerrainGraderPoints", DIMENSION_TAG="TerrainGraderDimension", SELECTION_TAG="TerrainGraderSelection";
    /**
     * One undo step: the edits already reversed, the fills that were placed, and whether fill
     * items should be returned, decided when the grade was applied.
     */
    private record Undo(String dimension, List<TerrainGrading.Edit> edits, List<TerrainGrading.Fill> fills, boolean refund) {}
    /**
     * Keyed weakly by Player, so an entry lasts only while the Player object is still referenced;
     * a new grade replaces the old step.
     */
    private static final Map<Player, Undo> UNDOS=new WeakHashMap<>();
    /**
     * A pending partial grade, with the exact stack instance, anchors, mode and both plans it was
     * offered for, so confirmGrade can reject it if any of these changed.
     */
    private record Confirmation(String token, ItemStack tool, String dimension, List<TerrainGrading.Anchor> anchors, TerrainGrading.Mode mode, TerrainGrading.Plan plan, TerrainGrading.Plan repairs) {}
    private static final Map<Player, Confirmation> CONFIRMATIONS=new WeakHashMap<>();
    public TerrainGraderItem(Properties properties){super(properties);}

    /**
     * A missing tag reads as 0, giving the first mode, and floorMod wraps any stored value into
     * range, so a bad value never throws.
     */
    public static TerrainGrading.Mode mode(ItemStack stack){return TerrainGrading.Mode.values()[Math.floorMod(data(stack).getInt(MODE_TAG),TerrainGrading.Mode.values().length)];}
    public static Component modeName(TerrainGrading.Mode mode){return Component.translatable("mode.fligcraft_golf.grader."+mode.name().toLowerCase(Locale.ROOT));}
    // Each anchor is stored as five ints: x, y, z, corner ordinal, height in sixteenths.
    public static List<TerrainGrading.Anchor> anchors(ItemStack stack){
        // More than 20 ints would mean more than four anchors; a malformed array is treated as no
        // selection rather than partly decoded.
        int[] values=data(stack).getIntArray(POINTS_TAG); if(values.length%5!=0||values.length>20)return List.of();
        List<TerrainGrading.Anchor> points=new ArrayList<>();
        for(int i=0;i<values.length;i+=5){
            // One bad corner ordinal discards the whole list.
            if(values[i+3]<0||values[i+3]>=SculptedSurface.Corner.values().length)return List.of();
            points.add(new TerrainGrading.Anchor(new BlockPos(values[i],values[i+1],values[i+2]),SculptedSurface.Corner.values()[values[i+3]],values[i+4]));
        }
        return List.copyOf(points);
    }
    public static boolean sameDimension(ItemStack stack, Level level){
        // An empty selection counts as matching any dimension, so the first click can happen
        // anywhere.
        return anchors(stack).isEmpty()||data(stack).getString(DIMENSION_TAG).equals(level.dimension().location().toString());
    }

    /**
     * The main hand wins; if it holds a trowel, a grader in the off hand is ignored and the result
     * is empty.
     */
    public static ItemStack heldTool(Player player){
        if(player==null)return ItemStack.EMPTY;
        if(player.getMainHandItem().getItem() instanceof TerrainGraderItem)return player.getMainHandItem();
        if(player.getMainHandItem().getItem() instanceof TerrainTrowelItem)return ItemStack.EMPTY;
        return player.getOffhandItem().getItem() instanceof TerrainGraderItem?player.getOffhandItem():ItemStack.EMPTY;
    }
    /**
     * Also removes the selection id, so the next selection gets a new one from savePoints or
     * inventoryTick.
     */
    public static void clear(ItemStack stack){CustomData.update(DataComponents.CUSTOM_DATA,stack,tag->{tag.remove(POINTS_TAG);tag.remove(DIMENSION_TAG);tag.remove(SELECTION_TAG);});}
    public static UUID selectionId(ItemStack stack){CompoundTag tag=data(stack);return tag.hasUUID(SELECTION_TAG)?tag.getUUID(SELECTION_TAG):null;}
    /**
     * On the server only, gives a stored selection that lacks an id a fresh random UUID.
     */
    @Override public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected){
        if(!level.isClientSide&&!anchors(stack).isEmpty()&&selectionId(stack)==null)CustomData.update(DataComponents.CUSTOM_DATA,stack,tag->tag.putUUID(SELECTION_TAG,UUID.randomUUID()));
    }
    public static void onSwapHands(LivingSwapItemsEvent.Hands event){
        if(!(event.getEntity() instanceof Player player)||player.level().isClientSide||player.isSpectator())return;
        // The hand swap is cancelled whenever a grader is held, and any pending confirmation is
        // dropped because the selection or mode is about to change.
        ItemStack stack=heldTool(player);if(stack.isEmpty())return;event.setCanceled(true);CONFIRMATIONS.remove(player);
        if(player.isShiftKeyDown()){
            // Cycles to the next mode by ordinal and wraps from the last mode back to the first.
            TerrainGrading.Mode next=TerrainGrading.Mode.values()[(mode(stack).ordinal()+1)%TerrainGrading.Mode.values().length];
            CustomData.update(DataComponents.CUSTOM_DATA,stack,tag->tag.putInt(MODE_TAG,next.ordinal()));
            player.displayClientMessage(Component.translatable("message.fligcraft_golf.grader.settings",modeName(next),anchors(stack).size()),true);
            showPlan(player,stack);
        }else{clear(stack);player.displayClientMessage(Component.translatable("message.fligcraft_golf.grader.cleared"),true);}
    }

    @Override public InteractionResult useOn(UseOnContext context){
        // The client only reports success; all state changes happen on the server branch below.
        Player player=context.getPlayer();if(player==null||player.isSpectator())return InteractionResult.FAIL;if(context.getLevel().isClientSide)return InteractionResult.SUCCESS;ItemStack stack=context.getItemInHand();
        if(player.isShiftKeyDown())return undo((ServerLevel)context.getLevel(),player,stack);
        SculptedGroundBlockEntity ground=SculptedGroundBlock.source(context.getLevel(),context.getClickedPos());
        // With four anchors, clicking grades unless the click re-captures an anchor whose ground height has changed.
        if(anchors(stack).size()==4&&!(ground!=null&&anchors(stack).stream().anyMatch(anchor->{
            SculptedSurface.Corner corner=SculptedSurface.Corner.nearest(context.getClickLocation().x-ground.getBlockPos().getX(),context.getClickLocation().z-ground.getBlockPos().getZ());
            // A match needs the same world x and z and a different stored height; re-clicking an
            // unchanged corner still grades.
            return anchor.x()==ground.getBlockPos().getX()+corner.x&&anchor.z()==ground.getBlockPos().getZ()+corner.z&&anchor.height()!=ground.getBlockPos().getY()*16+ground.surface().height(corner);
        })))return grade((ServerLevel)context.getLevel(),player,stack);
        // Reached only when no grade ran, so a click on ordinary ground never changes the
        // selection.
        if(ground==null){player.displayClientMessage(Component.translatable("message.fligcraft_golf.grader.aim"),true);return InteractionResult.CONSUME;}
        if(!sameDimension(stack,context.getLevel()))return problem(player,"dimension",null);
        BlockPos pos=ground.getBlockPos();SculptedSurface.Corner corner=SculptedSurface.Corner.nearest(context.getClickLocation().x-pos.getX(),context.getClickLocation().z-pos.getZ());
        // Height is kept in sixteenths of a block, for example block y 64 with a corner height of
        // 5 gives 1029, shown to the player as 64.3125.
        TerrainGrading.Anchor point=new TerrainGrading.Anchor(pos,corner,pos.getY()*16+ground.surface().height(corner));
        List<TerrainGrading.Anchor> points=new ArrayList<>(anchors(stack));int existing=-1;
        // Anchors are matched by x and z only, so a corner column holds at most one anchor
        // whatever its y.
        for(int i=0;i<points.size();i++) if(points.get(i).x()==point.x()&&points.get(i).z()==point.z()){existing=i;break;}
        // A new column after four anchors is ignored; the four-anchor case reaches here only
        // through a re-capture, which replaces an existing entry.
        if(existing>=0)points.set(existing,point);else if(points.size()<4)points.add(point);
        savePoints(stack,context.getLevel(),points);CONFIRMATIONS.remove(player);player.displayClientMessage(Component.translatable("message.fligcraft_golf.grader.selected",points.size(),point.x(),point.height()/16D,point.z()),true);showPlan(player,stack);return InteractionResult.CONSUME;
    }
    /**
     * Use on air: a sneaking click undoes, any other click grades.
     */
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand){
        ItemStack stack=player.getItemInHand(hand);if(player.isSpectator())return InteractionResultHolder.fail(stack);if(level.isClientSide)return InteractionResultHolder.success(stack);
        InteractionResult result=player.isShiftKeyDown()?undo((ServerLevel)level,player,stack):grade((ServerLevel)level,player,stack);return new InteractionResultHolder<>(result,stack);
    }
    /**
     * A valid plan is applied straight away with no fills and nothing skipped; an invalid one may
     * instead offer a confirmation through showFailure.
     */
    public static InteractionResult grade(ServerLevel level, Player player, ItemStack stack){
        CONFIRMATIONS.remove(player);
        if(player.isSpectator())return InteractionResult.FAIL;
        if(!sameDimension(stack,level))return problem(player,"dimension",null);
        TerrainGrading.Plan plan=TerrainGrading.plan(level,anchors(stack),mode(stack));
        if(!plan.valid()){showFailure(player,stack,plan);return InteractionResult.FAIL;}
        return applyPlan(level,player,stack,plan.edits(),List.of(),0);
    }
    public static InteractionResult confirmGrade(ServerPlayer player, String token){
        Confirmation confirmation=CONFIRMATIONS.get(player);
        // The token is removed before any other check, so each confirmation can be used at most
        // once.
        if(confirmation==null||!confirmation.token().equals(token))return problem(player,"confirmation_expired",null);CONFIRMATIONS.remove(player);ItemStack stack=heldTool(player);ServerLevel level=player.serverLevel();
        // The held stack must be the very instance the offer was made for, compared by reference,
        // and its anchors and mode must be unchanged.
        if(player.isSpectator()||stack!=confirmation.tool()||!level.dimension().location().toString().equals(confirmation.dimension())||!sameDimension(stack,level)||!anchors(stack).equals(confirmation.anchors())||mode(stack)!=confirmation.mode())return problem(player,"confirmation_expired",null);
        TerrainGrading.Plan current=TerrainGrading.plan(level,anchors(stack),mode(stack)),repairs=TerrainGrading.planWithFills(level,anchors(stack),mode(stack));
        // Both plans are rebuilt and compared with the stored ones; if the world changed
        // meanwhile, the player sees the new plan and must confirm again.
        if(!current.edits().equals(confirmation.plan().edits())||!current.problems().equals(confirmation.plan().problems())||!repairs.edits().equals(confirmation.repairs().edits())||!repairs.fills().equals(confirmation.repairs().fills())||!repairs.problems().equals(confirmation.repairs().problems())){problem(player,"confirmation_changed",null);showPlan(player,stack);return InteractionResult.FAIL;}
        if(!current.localProblemsOnly())return problem(player,"confirmation_expired",null);
        // Narrows the repair plan for this player; its remaining problems are counted as skipped
        // in the success message.
        TerrainGrading.Plan available=TerrainGrading.availableFills(player,repairs);
        if(available.edits().isEmpty()&&available.fills().isEmpty()){player.displayClientMessage(available.problem().message(),false);return InteractionResult.FAIL;}
        return applyPlan(level,player,stack,available.edits(),available.fills(),available.problems().size());
    }
    private static InteractionResult applyPlan(ServerLevel level, Player player, ItemStack stack, List<TerrainGrading.Edit> edits, List<TerrainGrading.Fill> fills, int skipped){
        // Nothing to change is reported but still consumes the click rather than failing.
        if(edits.isEmpty()&&fills.isEmpty()){player.displayClientMessage(Component.translatable("message.fligcraft_golf.grader.unchanged"),true);return InteractionResult.CONSUME;}
        // A non-null Problem means the apply failed; the selection and any earlier undo are left
        // as they were.
        TerrainGrading.Problem problem=TerrainGrading.apply(level,player,stack,edits,fills);if(problem!=null){player.displayClientMessage(problem.message(),false);return InteractionResult.FAIL;}
        // Creative players get no refund. The selection is cleared only after a successful apply.
        UNDOS.put(player,new Undo(level.dimension().location().toString(),edits.stream().map(TerrainGrading.Edit::reversed).toList(),fills,!player.getAbilities().instabuild));CONFIRMATIONS.remove(player);clear(stack);
        // The earlier empty check ensures one of the two lists has a first element to place the
        // sound at.
        level.playSound(null,edits.isEmpty()?fills.getFirst().pos():edits.getFirst().pos(),SoundEvents.GRAVEL_PLACE,SoundSource.BLOCKS,0.65F,1.1F);
        // Fills select the fills message; otherwise any skipped count selects the partial message.
        player.displayClientMessage(Component.translatable("message.fligcraft_golf.grader."+(!fills.isEmpty()?"applied_fills":skipped==0?"applied":"applied_partial"),edits.size(),skipped,fills.size()),false);return InteractionResult.CONSUME;
    }
    public static InteractionResult undo(ServerLevel level, Player player, ItemStack stack){
        CONFIRMATIONS.remove(player);
        if(player.isSpectator())return InteractionResult.FAIL;
        // Only the latest grade can be undone, and only in the dimension where it was applied.
        Undo undo=UNDOS.get(player);if(undo==null)return problem(player,"no_undo",null);if(!undo.dimension().equals(level.dimension().location().toString()))return problem(player,"undo_dimension",null);
        TerrainGrading.Problem problem=TerrainGrading.undo(level,player,stack,undo.edits(),undo.fills());if(problem!=null){player.displayClientMessage(problem.message(),false);return InteractionResult.FAIL;}
        // The step is dropped only after a successful undo, so a failed undo can be tried again.
        UNDOS.remove(player);
        if(undo.refund()){
            LinkedHashMap<Item,Integer> refunds=new LinkedHashMap<>();
            for(TerrainGrading.Fill fill:undo.fills())refunds.merge(fill.state().getBlock().asItem(),1,Integer::sum);
            // Items go back in stacks no larger than the item's default maximum, for example 70
            // dirt fills with a maximum of 64 return 64 and then 6. Whatever does not fit in the
            // inventory is dropped at the player.
            refunds.forEach((item,count)->{while(count>0){ItemStack returned=new ItemStack(item,Math.min(count,item.getDefaultMaxStackSize()));count-=returned.getCount();if(!player.getInventory().add(returned))player.drop(returned,false);}});
        }
        player.displayClientMessage(Component.translatable("message.fligcraft_golf.grader.undone",undo.edits().size()+undo.fills().size()),false);return InteractionResult.CONSUME;
    }
    private static void showPlan(Player player, ItemStack stack){
        // A preview is shown only with exactly four anchors in the current dimension.
        CONFIRMATIONS.remove(player);if(anchors(stack).size()!=4||!sameDimension(stack,player.level()))return;
        TerrainGrading.Plan plan=TerrainGrading.plan(player.level(),anchors(stack),mode(stack));
        if(!plan.valid())showFailure(player,stack,plan);else player.displayClientMessage(Component.translatable("message.fligcraft_golf.grader.preview",plan.area().width(),plan.area().depth(),plan.edits().size(),plan.area().maxAnchorAdjustment(mode(stack))),false);
    }
    private static void showFailure(Player player, ItemStack stack, TerrainGrading.Plan plan){
        // Repairs are planned only when every problem is local; otherwise the failed plan itself
        // is reused and no button is offered.
        MutableComponent message=plan.message().copy();TerrainGrading.Plan repairs=plan.localProblemsOnly()?TerrainGrading.planWithFills(player.level(),anchors(stack),mode(stack)):plan;
        // The button appears only when the repair plan would actually change something.
        if(plan.localProblemsOnly()&&(!repairs.edits().isEmpty()||!repairs.fills().isEmpty())){
            // A random token links the chat button to this stored offer, and confirmGrade compares
            // it against the stored token.
            String token=UUID.randomUUID().toString();CONFIRMATIONS.put(player,new Confirmation(token,stack,player.level().dimension().location().toString(),anchors(stack),mode(stack),plan,repairs));
            // The hover text shows the repair's edit, fill and problem counts before the player
            // clicks.
            MutableComponent button=Component.translatable("message.fligcraft_golf.grader.confirm_partial").withStyle(ChatFormatting.GOLD,ChatFormatting.BOLD).withStyle(style->style.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,"/golf grade confirm "+token)).withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,Component.translatable("message.fligcraft_golf.grader.confirm_partial_hover",repairs.edits().size(),repairs.fills().size(),repairs.problems().size()))));
            message.append("\n").append(button);
        }
        player.displayClientMessage(message,false);
    }
    /**
     * Always returns FAIL, so callers can return its result directly.
     */
    private static InteractionResult problem(Player player, String key, BlockPos pos){player.displayClientMessage(new TerrainGrading.Problem(key,pos).message(),false);return InteractionResult.FAIL;}
    /**
     * Returns a copy of the tag, so reads never change the stack; every write goes through
     * CustomData.update.
     */
    private static CompoundTag data(ItemStack stack){return stack.getOrDefault(DataComponents.CUSTOM_DATA,CustomData.EMPTY).copyTag();}
    private static void savePoints(ItemStack stack, Level level, List<TerrainGrading.Anchor> points){
        int[] values=new int[points.size()*5];
        // Writes the same five-int layout that anchors() reads back.
        for(int i=0;i<points.size();i++){TerrainGrading.Anchor point=points.get(i);values[i*5]=point.source().getX();values[i*5+1]=point.source().getY();values[i*5+2]=point.source().getZ();values[i*5+3]=point.corner().ordinal();values[i*5+4]=point.height();}
        CustomData.update(DataComponents.CUSTOM_DATA,stack,tag->{
            tag.putIntArray(POINTS_TAG,values);tag.putString(DIMENSION_TAG,level.dimension().location().toString());
            // Keeps an existing selection id, so re-capturing corners does not change the
            // selection's identity.
            if(!tag.hasUUID(SELECTION_TAG))tag.putUUID(SELECTION_TAG,UUID.randomUUID());
        });
    }
    /**
     * Shows the current mode and anchor count, then five fixed usage lines.
     */
    @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag){
        tooltip.add(Component.translatable("message.fligcraft_golf.grader.settings",modeName(mode(stack)),anchors(stack).size()).withStyle(ChatFormatting.GOLD));
        for(String key:new String[]{"select","apply","undo","clear","mode"})tooltip.add(Component.translatable("tooltip.fligcraft_golf.grader."+key).withStyle(ChatFormatting.GRAY));
    }
}
