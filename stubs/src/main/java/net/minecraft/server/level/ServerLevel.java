// Stand-in for Minecraft's ServerLevel: a level with scheduled block ticks and an entity tick.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    public ServerLevel() { this(OVERWORLD); }
    public ServerLevel(ResourceKey<Level> dimension) { super(false, dimension); }

    /**
     * Only due block ticks and entities run here, where Minecraft also runs random ticks, fluid
     * ticks and weather.
     */
    public void tick() {
        gameTime++;
        List<ScheduledTick> due = ticks.stream().filter(t -> t.due() <= gameTime).toList();
        ticks.removeAll(due);
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) state.tick(this, tick.pos(), random);
        }
        for (Entity entity : List.copyOf(entities.values())) if (entity.isAlive()) entity.tick();
    }
}
