/*
 * Registers /golf grade confirm <token>, offered only to players who are not spectators, and
 * passes the player and the one-word token to TerrainGraderItem.confirmGrade. The command returns
 * 1 when that call yields CONSUME and 0 otherwise.
 */
package com.priveren.golf.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.priveren.golf.item.TerrainGraderItem;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

/** Registers the terrain grader's confirmation command. */
public final class TerrainGraderCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("golf")
                .then(Commands.literal("grade")
                        .requires(source -> source.getEntity() instanceof ServerPlayer player && !player.isSpectator())
                        .then(Commands.literal("confirm")
                                .then(Commands.argument("token", StringArgumentType.word())
                                        .executes(context -> TerrainGraderItem.confirmGrade(
                                                context.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(context, "token")) == InteractionResult.CONSUME ? 1 : 0)))));
    }

    /**
     * Private constructor; the class only holds the static register method.
     */
    private TerrainGraderCommand() {
    }
}
