// Stand-in for NeoForge's LivingSwapItemsEvent: only what the golf mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LivingSwapItemsEvent extends Event {
    private final LivingEntity entity;
    protected LivingSwapItemsEvent(LivingEntity entity) { this.entity = entity; }
    public LivingEntity getEntity() { return entity; }

    public static class Hands extends LivingSwapItemsEvent implements ICancellableEvent {
        public Hands(LivingEntity entity) { super(entity); }
    }
}
