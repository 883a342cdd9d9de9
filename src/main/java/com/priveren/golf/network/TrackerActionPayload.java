/*
 * Carries a client request to act on one tracked ball, optionally deleting it. The codec writes
 * the container id as a VarInt, then the ball UUID and the delete flag, and reads them back in
 * that order. The handler defers its work with enqueueWork. It then forwards to the open
 * GolfBallTrackerMenu's act only when the sender is a server player whose open menu has the same
 * container id.
 */
package com.priveren.golf.network;

import com.priveren.golf.GolfMod;
import com.priveren.golf.inventory.GolfBallTrackerMenu;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: act on a tracked ball, optionally deleting it. Validates that the player has the matching tracker menu open. */
public record TrackerActionPayload(int containerId, UUID ballId, boolean delete) implements CustomPacketPayload {

    public static final Type<TrackerActionPayload> TYPE = new Type<>(GolfMod.id("tracker_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TrackerActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The write order must match the read order in the decoder lambda below, or every
                // later field is misread.
                buf.writeVarInt(p.containerId);
                buf.writeUUID(p.ballId);
                buf.writeBoolean(p.delete);
            },
            buf -> new TrackerActionPayload(buf.readVarInt(), buf.readUUID(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TrackerActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Matching the container id drops a request aimed at a menu the player has since
            // closed or replaced, so a stale packet does nothing.
            if (!(player.containerMenu instanceof GolfBallTrackerMenu menu)
                    || menu.containerId != payload.containerId) return;
            menu.act(player, payload.ballId, payload.delete);
        });
    }
}
