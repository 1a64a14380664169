package unnamed;

final class SlotRestrictor extends PointerList {

    private SlotRestrictor(GuildNoticeEditor owner, byte unused) {
    }

    SlotRestrictor(GuildNoticeEditor owner) {
        this(owner, (byte) 0);
    }

    // While the list has items: key 3 at the top, key 1 at the bottom, and keys 0 and 2 give result 2
    public final KeyResult handleKey2(int key) {
        if (this.itemCount > 0) {
            if (key == 3 && this.firstVisible == 0) {
                return new KeyResult(2);
            }
            // This holds when the last page is showing, for example with 12 items, a page size of
            // 5 and firstVisible at 7.
            if (key == 1 && this.firstVisible + this.pageSize == this.itemCount) {
                return new KeyResult(2);
            }
            if (key == 0 || key == 2) {
                return new KeyResult(2);
            }
        }
        // An empty list, and any other key, are handled by PointerList.
        return super.handleKey2(key);
    }
}
