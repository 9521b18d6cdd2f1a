// Stand-in for the game's NBT (Minecraft 1.20.1): byte, int and long array tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ArrayTag implements Tag {
    private final byte type;
    private final long[] values;

    ArrayTag(byte type, long[] values) {
        this.type = type;
        this.values = values;
    }

    static ArrayTag ofInts(int... ints) {
        return new ArrayTag(TAG_INT_ARRAY, Arrays.stream(ints).asLongStream().toArray());
    }

    int[] asInts() {
        return Arrays.stream(values).mapToInt(v -> (int) v).toArray();
    }

    static ArrayTag read(byte type, DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > 1 << 24) throw new IOException("Bad array length " + n);
        long[] v = new long[n];
        for (int i = 0; i < n; i++) {
            v[i] = type == TAG_BYTE_ARRAY ? in.readByte() : type == TAG_INT_ARRAY ? in.readInt() : in.readLong();
        }
        return new ArrayTag(type, v);
    }

    @Override
    public byte getId() {
        return type;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (long v : values) {
            if (type == TAG_BYTE_ARRAY) out.writeByte((int) v);
            else if (type == TAG_INT_ARRAY) out.writeInt((int) v);
            else out.writeLong(v);
        }
    }

    @Override
    public Tag m_6426_() {
        return new ArrayTag(type, values.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag a && a.type == type && Arrays.equals(a.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values) * 31 + type;
    }

    @Override
    public String toString() {
        // Prints plain values such as [1, 2]; the game prints typed SNBT such as [I;1,2].
        return Arrays.toString(values);
    }
}
