// Stand-in for Minecraft's EntityDataAccessor: a key for one synced value.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {}
