/*
 * Paged list for the ranking screen that derives its page count and current page from the owner's
 * row total and scroll offset. For example, 20 rows at 7 per page with offset 14 is page 3 of 3.
 */
package unnamed;

final class ArenaListMenu extends FramedList {
    private ArenaScreen owner;


    public final int getPageCount() {
        return (ArenaScreen.getRankData(this.owner).shortH + this.pageSize - 1) / this.pageSize;
    }


    public final int getPageIndex() {
        return ArenaScreen.getScrollOffset(this.owner) / this.pageSize + 1;
    }

    private ArenaListMenu(final ArenaScreen owner, byte ignored) {
        this.owner = owner;
    }

    ArenaListMenu(ArenaScreen ownerScreen) {
        this(ownerScreen, (byte) 0);
    }
}
