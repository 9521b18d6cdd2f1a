// Stand-in for the game's NBT (Minecraft 1.20.1): a list of tags of one element type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    static ListTag read(DataInput in, int depth) throws IOException {
        ListTag tag = new ListTag();
        byte type = in.readByte();
        int n = in.readInt();
        if (n < 0) throw new IOException("Bad list length " + n);
        tag.type = type;
        for (int i = 0; i < n; i++) {
            tag.list.add(Tag.read(type, in, depth + 1));
        }
        return tag;
    }

    public int m_7264_() {
        return type;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    private void check(Tag t) {
        if (t.getId() == TAG_END) throw new UnsupportedOperationException("Can't add end tag");
        if (type == TAG_END || list.isEmpty()) type = t.getId();
        else if (type != t.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
    }

    @Override
    public void add(int index, Tag t) {
        check(t);
        list.add(index, t);
    }

    @Override
    public Tag set(int index, Tag t) {
        check(t);
        return list.set(index, t);
    }

    @Override
    public Tag remove(int index) {
        // The element type stays after the last element goes, so m_7264_ still reports it; the
        // game resets an emptied list's type to 0.
        return list.remove(index);
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        copy.type = type;
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && l.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }
}
