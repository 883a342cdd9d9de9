/*
 * Shows the tracker menu's entry list and turns clicks into TrackerActionPayload messages to the
 * server. init adds a go and a delete button for each entry. render draws one text line per entry
 * at the same row spacing. The entries come from the menu and never change while it is open, so
 * the list only refreshes when the tracker is opened again.
 */
package com.priveren.golf.client;

import com.priveren.golf.inventory.GolfBallTrackerMenu;
import com.priveren.golf.network.TrackerActionPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/** One line per tracked ball, with buttons that go to it or delete it. */
public class GolfBallTrackerScreen extends AbstractContainerScreen<GolfBallTrackerMenu> {
    private static final int LINE_HEIGHT = 18;

    public GolfBallTrackerScreen(GolfBallTrackerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Buttons start 20 pixels below the top and text starts at 24, so each line of text sits
        // inside its 16 pixel buttons. Row n is at topPos + 20 + 18n.
        int y = topPos + 20;
        for (var entry : menu.entries()) {
            addRenderableWidget(Button.builder(Component.translatable("screen.fligcraft_golf.tracker.go"),
                    button -> send(entry, false)).bounds(leftPos + 104, y, 32, 16).build());
            addRenderableWidget(Button.builder(Component.translatable("screen.fligcraft_golf.tracker.delete"),
                    button -> send(entry, true)).bounds(leftPos + 138, y, 32, 16).build());
            y += LINE_HEIGHT;
        }
    }

    private void send(GolfBallTrackerMenu.Entry entry, boolean delete) {
        // The payload carries the menu's container id, the ball's UUID and whether to delete it;
        // go sends false.
        PacketDistributor.sendToServer(new TrackerActionPayload(menu.containerId, entry.ballId(), delete));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render runs first so the entry text is drawn on top of what it draws.
        super.render(graphics, mouseX, mouseY, partialTick);
        int y = topPos + 24;
        for (var entry : menu.entries()) {
            graphics.drawString(font, Component.translatable("screen.fligcraft_golf.tracker.entry",
                    entry.pos().getX(), entry.pos().getY(), entry.pos().getZ(), entry.shots()), leftPos + 8, y, 0x404040, false);
            y += LINE_HEIGHT;
        }
    }

    /**
     * Left empty, so no background texture is drawn behind the list.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
