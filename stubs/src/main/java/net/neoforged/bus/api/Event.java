// Stand-in for NeoForge's Event: only what the golf mod calls.
package net.neoforged.bus.api;

public abstract class Event {
    boolean isCanceled;
}
