// Stand-in for NeoForge's ModConfig: only what the golf mod calls.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
