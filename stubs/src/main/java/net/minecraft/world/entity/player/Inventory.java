// Stand-in for Minecraft's Inventory: 36 main slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    /**
     * There are no armor slots, so the offhand is slot 36 and the size is 37. Minecraft's
     * inventory has 41 slots, with the offhand at 40.
     */
    public static final int MAIN_SIZE = 36, OFFHAND_SLOT = 36;
    public final Player player;
    private final ItemStack[] slots = new ItemStack[MAIN_SIZE + 1];
    public int selected;
    public Inventory(Player player) { this.player = player; Arrays.fill(slots, ItemStack.EMPTY); }
    public int getContainerSize() { return slots.length; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }
    public ItemStack getSelected() { return slots[selected]; }

    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            ItemStack held = slots[i];
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            if (slots[i].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                slots[i] = stack.copyWithCount(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    public void tick() {
        for (int i = 0; i < slots.length; i++) if (!slots[i].isEmpty()) slots[i].getItem().inventoryTick(slots[i], player.level(), player, i, i == selected);
    }
}
