/*
 * Computes page numbers for a framed list whose offsets belong to a RelationScreen2, dividing that
 * screen's page offset and maximum offset by the inherited pageSize.
 */
package unnamed;

/**
 * 分页列表模型，按来源的偏移量计算当前页码和总页数。
 */
final class PagedListModel extends FramedList {
    private RelationScreen2 source;

    protected final int getAvailableHeight() {
        return 211 - FontMetrics.lineHeight;
    }

    public final int getPageIndex() {
        // 1-based, so offset 10 with pageSize 5 gives page 3.
        return RelationScreen2.getPageOffset(source) / pageSize + 1;
    }

    public final int getPageCount() {
        byte perPage = pageSize;
        // Rounds up, so a maximum offset of 11 over pageSize 5 gives 3 pages, and 0 gives 0.
        int pages = RelationScreen2.getMaxOffset(source) / perPage;
        if (RelationScreen2.getMaxOffset(source) % perPage != 0) {
            pages++;
        }
        return pages;
    }

    private PagedListModel(RelationScreen2 source, byte flag) {
        this.source = source;
    }

    PagedListModel(RelationScreen2 source) {
        this(source, (byte) 0);
    }
}
