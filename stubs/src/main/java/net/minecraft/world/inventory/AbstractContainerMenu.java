// Stand-in for Minecraft's AbstractContainerMenu: only what the golf mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }
    /**
     * A null type is returned here; Minecraft throws UnsupportedOperationException instead.
     */
    public MenuType<?> getType() { return menuType; }
    public abstract ItemStack quickMoveStack(Player player, int slot);
    public abstract boolean stillValid(Player player);
}
