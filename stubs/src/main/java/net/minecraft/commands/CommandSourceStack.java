// Stand-in for Minecraft's CommandSourceStack: the entity a command runs for.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    public CommandSourceStack(Entity entity) { this.entity = entity; }
    public Entity getEntity() { return entity; }
    /**
     * Minecraft throws its translated not-a-player error, not this message.
     */
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }
}
