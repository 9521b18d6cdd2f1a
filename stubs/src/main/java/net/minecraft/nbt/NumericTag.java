// Stand-in for the game's NBT (Minecraft 1.20.1): byte, short, int, long, float and double tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {
    private final byte type;
    private final Number value;

    NumericTag(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    static NumericTag read(byte type, DataInput in) throws IOException {
        return new NumericTag(type, switch (type) {
            case TAG_BYTE -> in.readByte();
            case TAG_SHORT -> in.readShort();
            case TAG_INT -> in.readInt();
            case TAG_LONG -> in.readLong();
            case TAG_FLOAT -> in.readFloat();
            default -> in.readDouble();
        });
    }

    public Number value() {
        return value;
    }

    @Override
    public byte getId() {
        return type;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (type) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.type == type && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + type;
    }

    @Override
    public String toString() {
        // Prints the bare number; the game adds SNBT suffixes such as 1b, 1s, 5L, 1.0f and 1.0d.
        return value.toString();
    }
}
