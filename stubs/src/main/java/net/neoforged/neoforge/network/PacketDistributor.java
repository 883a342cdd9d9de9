// Stand-in for NeoForge's PacketDistributor: only what the golf mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PacketDistributor {
    /**
     * Extra payloads are ignored here, unlike NeoForge, which sends every one.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... others) { standin.Network.sendToServer(payload); }
    private PacketDistributor() {}
}
