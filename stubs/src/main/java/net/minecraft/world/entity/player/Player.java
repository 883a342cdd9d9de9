// Stand-in for Minecraft's Player: hands, inventory, abilities and the messages it is shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player extends LivingEntity {
    public record Message(Component text, boolean actionBar) {}
    public final List<Message> messages = new ArrayList<>();
    public AbstractContainerMenu containerMenu;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected boolean spectator;

    public Player(Level level) { super(EntityType.PLAYER, level); }
    public Vec3 getEyePosition() { return position().add(0, 1.62, 0); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    @Override public boolean isSpectator() { return spectator; }
    @Override public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.OFFHAND_SLOT); }
    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) { inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.OFFHAND_SLOT, stack); }
    public void displayClientMessage(Component message, boolean actionBar) { messages.add(new Message(message, actionBar)); }
    /**
     * Ignores position, face and stack, so adventure-mode can_place_on never allows use, unlike
     * Minecraft.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return abilities.mayBuild; }
    /**
     * Ignores randomly and gives the item no motion or pickup delay. An empty stack is still
     * dropped, where Minecraft returns null.
     */
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack.copy());
        stack.setCount(0);
        level().addFreshEntity(item);
        return item;
    }
    /**
     * Deals no damage; it only gives the target its skipAttackInteraction call and ignores the
     * result.
     */
    public void attack(Entity target) { target.skipAttackInteraction(this); }
    public InteractionResult interactOn(Entity target, InteractionHand hand) { return target.interact(this, hand); }
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) { return level().isClientSide ? OptionalInt.empty() : standin.Network.openMenu((ServerPlayer) this, provider, extraData); }
    public void closeContainer() { containerMenu = null; }
    @Override public void tick() { super.tick(); inventory.tick(); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
