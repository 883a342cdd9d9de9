// Stand-in for Minecraft's CompoundTag: a map of named values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();
    public void putInt(String key, int value) { values.put(key, value); }
    /**
     * Only a stored int counts here; Minecraft's getInt also converts other numbers, such as a
     * stored double.
     */
    public int getInt(String key) { return values.get(key) instanceof Integer i ? i : 0; }
    public void putDouble(String key, double value) { values.put(key, value); }
    public double getDouble(String key) { return values.get(key) instanceof Double d ? d : 0; }
    public void putIntArray(String key, int[] value) { values.put(key, value.clone()); }
    public int[] getIntArray(String key) { return values.get(key) instanceof int[] a ? a.clone() : new int[0]; }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    /**
     * Minecraft reads any nonzero byte as true; here only a stored true counts.
     */
    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean b && b; }
    public void putString(String key, String value) { values.put(key, value); }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    public void putUUID(String key, UUID value) { values.put(key, value); }
    public UUID getUUID(String key) { return (UUID) values.get(key); }
    public boolean hasUUID(String key) { return values.get(key) instanceof UUID; }
    public boolean contains(String key) { return values.containsKey(key); }
    public void remove(String key) { values.remove(key); }
    public CompoundTag copy() { CompoundTag copy = new CompoundTag(); values.forEach((k, v) -> copy.values.put(k, v instanceof int[] a ? a.clone() : v)); return copy; }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { StringBuilder s = new StringBuilder("{"); values.forEach((k, v) -> s.append(k).append('=').append(v instanceof int[] a ? java.util.Arrays.toString(a) : v).append(';')); return s + "}"; }
}
