package unnamed;

final class SlotRestrictor extends PointerList {

    private SlotRestrictor(ListScreen owner, byte unused) {
    }

    SlotRestrictor(ListScreen owner) {
        this(owner, (byte) 0);
    }

    // While the list has items: key 3 at the top, key 1 at the bottom, and keys 0 and 2 give result 2
    public final KeyResult onKey(int key) {
        if (this.itemCount > 0) {
            if (key == 3 && this.firstVisible == 0) {
                return new KeyResult(2);
            }
            if (key == 1 && this.firstVisible + this.pageSize == this.itemCount) {
                return new KeyResult(2);
            }
            if (key == 0 || key == 2) {
                return new KeyResult(2);
            }
        }
        return super.onKey(key);
    }
}
