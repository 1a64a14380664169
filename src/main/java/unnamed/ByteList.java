/*
 * Every call goes straight to one Vector, so its rules apply: get and removeAt throw
 * ArrayIndexOutOfBoundsException outside 0 to size()-1, and removing an item shifts the later ones
 * down an index.
 */
package unnamed;

import java.util.Vector;

/**
 * A growable list of objects, read by index; callers cast what get returns.
 */
public final class ByteList {
    private final Vector items;

    public ByteList() {
        this.items = new Vector();
    }

    /**
     * When full, the Vector grows by increment slots; an increment of zero or less makes it double
     * instead.
     */
    public ByteList(int initialCapacity, int increment) {
        this.items = new Vector(initialCapacity, increment);
    }

    public final void add(Object item) {
        this.items.addElement(item);
    }

    public final Object get(int index) {
        return this.items.elementAt(index);
    }

    public final int size() {
        return this.items.size();
    }

    public final void removeAt(int index) {
        this.items.removeElementAt(index);
    }

    public final boolean remove(Object item) {
        return this.items.removeElement(item);
    }

    public final void clear() {
        this.items.removeAllElements();
    }
}
