package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The rows of one ChannelScreen tab, oldest first, drawn newest first from the top of the list.
 * When the channel is full, adding drops the row at the offset set just before.
 */
public final class Channel {
	private static final int SELECTED_COLOR = 0x3c5a4b;

	private Vector items = new Vector();
	private byte maxItems;
	private int rowsPerPage;
	private byte selected = -1;
	private int dropIndex;
	/** The first visible line, counted from the newest row's first line. */
	private int scroll;

	public Channel(byte maxItems, int rowsPerPage) {
		this.maxItems = maxItems;
		this.rowsPerPage = rowsPerPage;
	}

	public final void add(ChatItem item) {
		// Full means size reached maxItems. The drop index is clamped to the last row, so an
		// offset past the end drops the newest row.
		if (items.size() >= maxItems && items.size() > 0) {
			items.removeElementAt(Math.min(dropIndex, items.size() - 1));
		}
		items.addElement(item);
	}

	public final ChatItem getItem(int index) {
		return (ChatItem) items.elementAt(index);
	}

	public final ChatItem getSelectedItem() {
		return selected >= 0 ? getItem(selected) : null;
	}

	public final byte getSelectedIndex() {
		return selected;
	}

	public final void setSelectedIndex(byte index) {
		selected = index;
	}

	/** The index of the row that the next add drops when the channel is full. */
	public final void setOffset(int index) {
		dropIndex = index;
	}

	public final int size() {
		return items.size();
	}

	/**
	 * Drops the selection unless keepSelection, and with toNewest scrolls back to the newest row.
	 */
	public final void setup(boolean toNewest, boolean keepSelection) {
		if (!keepSelection) {
			selected = -1;
		}
		if (toNewest) {
			scroll = 0;
		}
		clampScroll();
	}

	/** Scrolls so that the selected row stays in view after rows were added or selected. */
	public final void update() {
		// A selection beyond the rows is ignored.
		if (selected >= 0 && selected < items.size()) {
			int start = lineStart(selected);
			int end = start + getItem(selected).getLineCount();
			// Moves the view as little as possible. A row starting above the view pulls it up; a
			// row ending below it pushes it down.
			if (start < scroll) {
				scroll = start;
			} else if (end > scroll + rowsPerPage) {
				scroll = end - rowsPerPage;
			}
		}
		clampScroll();
	}

	public final void reset() {
		items.removeAllElements();
		selected = -1;
		dropIndex = 0;
		scroll = 0;
	}

	public final void draw(Graphics g, int x, int y, int width, int rowHeight) {
		int line = 0;
		for (int i = items.size() - 1; i >= 0; i--) {
			ChatItem item = getItem(i);
			int lines = item.getLineCount();
			// line counts from the newest row's first line. Lines above scroll are skipped, and
			// drawing stops at the first line past the page.
			for (int k = 0; k < lines; k++, line++) {
				int row = line - scroll;
				if (row < 0) {
					continue;
				}
				if (row >= rowsPerPage) {
					return;
				}
				int lineY = y + row * rowHeight;
				if (i == selected) {
					Painter.fillRect(g, x, lineY, width, rowHeight, SELECTED_COLOR);
				}
				item.drawLine(g, k, x, lineY);
			}
		}
	}

	/**
	 * Up and left move to the newer row, down to the older one; right first steps to the next link
	 * of the row.
	 */
	public final void handleKey(int key) {
		if (selected < 0) {
			return;
		}
		// Rows are oldest first, so the newer row is the next index.
		if (key == 3 || key == 0) {
			if (selected < items.size() - 1) {
				select(selected + 1);
			}
		} else if (key == 1) {
			if (selected > 0) {
				select(selected - 1);
			}
		} else if (key == 2) {
			// When the row has no further link, right moves on to the older row.
			if (!getItem(selected).getBehavior().selectNextLink() && selected > 0) {
				select(selected - 1);
			}
		}
	}

	/** True while the newest row, at the top of the list, is selected. */
	public final boolean isAtEnd() {
		// On an empty channel with no selection, both sides are -1 and this is true.
		return selected == items.size() - 1;
	}

	/** The y just below the first line of the selected row, for menus opened on it. */
	public final int measure(int top, int rowHeight) {
		if (selected < 0) {
			return top;
		}
		// For example, lineStart 5, scroll 3 and rowHeight 12 give top + 36.
		return top + (lineStart(selected) - scroll + 1) * rowHeight;
	}

	private void select(int index) {
		// The old row's link selection is cleared before the index changes. update then scrolls
		// the new row into view.
		getItem(selected).getBehavior().clearSelection();
		selected = (byte) index;
		getItem(selected).getBehavior().selectFirstLink();
		update();
	}

	/** The number of lines drawn above a row: those of all newer rows. */
	private int lineStart(int index) {
		int line = 0;
		for (int i = items.size() - 1; i > index; i--) {
			line += getItem(i).getLineCount();
		}
		return line;
	}

	private void clampScroll() {
		// lineStart(-1) sums the lines of every row, which is the total height in lines.
		int total = lineStart(-1);
		// With fewer lines than a page this goes negative, and the next check brings it back to 0,
		// so the order of the two checks matters.
		if (scroll > total - rowsPerPage) {
			scroll = total - rowsPerPage;
		}
		if (scroll < 0) {
			scroll = 0;
		}
	}
}
