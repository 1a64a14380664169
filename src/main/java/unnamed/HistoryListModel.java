/*
 * Paged list whose page number and page count are computed from the owning history screen's anchor
 * and item total.
 */
package unnamed;

public final class HistoryListModel extends FramedList {
   private HistoryScreen owner;

   public HistoryListModel(HistoryScreen owner) {
      this.owner = owner;
   }

   public final int getPageIndex() {
      return HistoryScreen.getAnchor(this.owner) / this.pageSize + 1;
   }

   public final int getPageCount() {
      // Ceiling division: 11 items at page size 5 give 3 pages.
      return (HistoryScreen.getTotalItems(this.owner) + this.pageSize - 1) / this.pageSize;
   }
}
