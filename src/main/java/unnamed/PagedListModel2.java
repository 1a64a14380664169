/*
 * Computes the page number and page count of a list from the owning GuildScreen2's state, offset
 * and count. State 4 defers to FramedList, and unlisted states give page 0.
 */
package unnamed;

public final class PagedListModel2 extends FramedList {
	private GuildScreen2 owner;

	public PagedListModel2(final GuildScreen2 owner) {
		this.owner = owner;
	}

	public final int getPageIndex() {
		if (GuildScreen2.getState(owner) == 0) {
			// In state 0 a page holds pageSize - 1 entries, so offset 18 with pageSize 10 gives 18
			// / 9 + 1 = 3.
			return GuildScreen2.getOffset(owner) / (this.pageSize - 1) + 1;
		}
		if (GuildScreen2.getState(owner) == 5 || GuildScreen2.getState(owner) == 1) {
			return GuildScreen2.getOffset(owner) / this.pageSize + 1;
		}
		if (GuildScreen2.getState(owner) == 2 || GuildScreen2.getState(owner) == 3) {
			return this.itemCount / this.pageSize + 1;
		}
		if (GuildScreen2.getState(owner) == 4) {
			return super.getPageIndex();
		}
		return 0;
	}

	public final int getPageCount() {
		int count = this.pageSize;
		if (GuildScreen2.getState(owner) == 0) {
			--count;
		} else if (GuildScreen2.getState(owner) == 4) {
			return super.getPageCount();
		}
		// Rounds up: a count of 25 with 9 per page gives 2 full pages plus 1. A count of 0 gives 0
		// pages.
		int pages = GuildScreen2.getCount(owner) / count;
		if (GuildScreen2.getCount(owner) % count != 0) {
			++pages;
		}
		return pages;
	}
}
