// Stand-in for NeoForge's IPayloadHandler: only what the golf mod calls.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
