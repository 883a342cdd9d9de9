// Stand-in for Minecraft's LootParams: only the builder the golf mod reads.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public final class LootParams {
    public static class Builder {
        private final Map<LootContextParams.Param<?>, Object> values = new HashMap<>();
        /**
         * The level is dropped here; Minecraft's builder keeps it.
         */
        public Builder(ServerLevel level) {}
        public <T> Builder withParameter(LootContextParams.Param<T> param, T value) { values.put(param, value); return this; }
        @SuppressWarnings("unchecked") public <T> T getOptionalParameter(LootContextParams.Param<T> param) { return (T) values.get(param); }
    }
}
