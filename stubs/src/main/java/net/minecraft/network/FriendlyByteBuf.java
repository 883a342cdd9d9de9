// Stand-in for Minecraft's FriendlyByteBuf: a growable byte array with a read index.
package net.minecraft.network;

import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[32];
    private int writeIndex, readIndex;

    private FriendlyByteBuf put(int b) { if (writeIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2); bytes[writeIndex++] = (byte) b; return this; }
    private int take() { if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("No bytes left to read"); return bytes[readIndex++] & 0xFF; }

    public FriendlyByteBuf writeVarInt(int value) { while ((value & ~0x7F) != 0) { put(value & 0x7F | 0x80); value >>>= 7; } return put(value); }
    public int readVarInt() {
        int value = 0, b;
        for (int shift = 0; ; shift += 7) {
            if (shift > 28) throw new IllegalStateException("VarInt too big");
            value |= ((b = take()) & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }
    public FriendlyByteBuf writeLong(long value) { for (int s = 56; s >= 0; s -= 8) put((int) (value >>> s)); return this; }
    public long readLong() { long v = 0; for (int i = 0; i < 8; i++) v = v << 8 | take(); return v; }
    public FriendlyByteBuf writeBoolean(boolean value) { return put(value ? 1 : 0); }
    public boolean readBoolean() { return take() != 0; }
    public FriendlyByteBuf writeUUID(UUID id) { return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()); }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
}
