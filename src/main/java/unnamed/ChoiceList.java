/*
 * Shows a scrolling list inside a PopupFrame and leaves the content to painters set by its owner.
 * open must run before draw or handleKey2 because it creates the frame and sets up MenuBase. draw
 * paints an optional caption row, row backgrounds, the cursor highlight and each item through the
 * item renderer, then calls paintContent for the separator and the scroll or page indicators.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ChoiceList extends MenuBase {
	private PopupFrame popupFrame;
	private boolean hasFrame;
	private ArrowIndicator arrows;

	private ChoiceList(ActivityScreen owner, byte tag) {
		this.arrows = new ArrowIndicator();
	}

	public final void open(short count, int itemHeight, boolean looping, boolean framed, boolean pageMode) {
		this.popupFrame = new PopupFrame();
		// Rows per page are (boxHeight - 42) / itemHeight. For example, a box height of 242 with
		// 20-pixel rows gives 10 rows.
		this.setup(count, this.popupFrame.boxX, this.popupFrame.boxY + 20, itemHeight, (this.popupFrame.boxHeight - 42) / itemHeight, true, false, false);
		// With hasFrame false and no selection painter, draw skips both background loops.
		this.hasFrame = false;
	}

	/**
	 * When the list has items, keys 0 and 2, and key 1 on the last item of a circular list, return
	 * code 2 instead of reaching MenuBase.
	 */
	public final KeyResult handleKey2(int key) {
		if(this.itemCount > 0) {
			if(key == 1 && this.circular && this.cursor == this.itemCount - 1) {
				return new KeyResult(2);
			}

			if(key == 0 || key == 2) {
				return new KeyResult(2);
			}
		}

		return super.handleKey2(key);
	}

	public final void draw(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int left = this.popupFrame.boxX + 10;
		int width = this.popupFrame.boxWidth - 20;
		int boxHeight = this.rowHeight - 4;
		int rowY;
		if(this.decorPainter != null && this.itemCount > 0) {
			// The caption sits one row above the first item, centered for a 13-pixel-tall caption
			// within the row box.
			rowY = this.originY - this.rowHeight + 2;
			this.decorPainter.paintDecor(g, left + 5, rowY + (boxHeight - 13) / 2);
		}

		if(this.selectionPainter != null) {
			for(int row = 0; row < this.pageSize & row + this.firstVisible < this.itemCount; ++row) {
				rowY = this.originY + row * this.rowHeight + 2;
				this.selectionPainter.paintSelection(g, left + 5, rowY + 1, row == this.cursor - this.firstVisible);
			}
		} else if(this.hasFrame) {
			for(int row = 0; row < this.pageSize & row + this.firstVisible < this.itemCount; ++row) {
				int frameY = this.originY + row * this.rowHeight + 2;
				g.setColor(11049389);
				g.fillRect(left + 1, frameY, width - 2, boxHeight);
				g.fillRect(left, frameY + 1, width, boxHeight - 2);
				g.setColor(0);
				g.fillRect(left + 2, frameY + 1, width - 4, boxHeight - 2);
				g.fillRect(left + 1, frameY + 2, width - 2, boxHeight - 4);
			}
		}

		if(this.itemCount > 0) {
			for(int item = this.firstVisible; item < this.firstVisible + this.pageSize && item < this.itemCount; ++item) {
				int itemY = this.originY + (item - this.firstVisible) * this.rowHeight + 2;
				if(item == this.cursor) {
					// The cursor row gets a tiled rectangle as wide as the rows plus 12 pixels,
					// drawn before the renderer paints text over it.
					ScreenPainter.fillTiledRect(g, this.popupFrame.boxX + 4, itemY - 2, width + 12, this.rowHeight, 0, 191);
				}

				g.setColor(16777215);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				if(this.itemRenderer != null) {
					this.itemRenderer.paintItem(g, item, left - 5, itemY + 1);
				}
			}

			if(this.iconPainter != null) {
				int iconY = this.originY + (this.cursor - this.firstVisible) * this.rowHeight + 2;
				this.iconPainter.paintIcon(g, left + 5, iconY + 1);
			}
		}

		if(this.itemCount > 0) {
			int arrowX = GameConfig.screenWidth / 2 - 3;
			// The indicators sit 10 pixels below the last row slot, even when the page is not
			// full.
			int arrowY = this.originY + this.pageSize * this.rowHeight + 10;
			this.paintContent(g, arrowX, arrowY);
		}
	}

	/**
	 * Draws a one-pixel separator 6 above y. In paged mode it shows page numbers with side arrows,
	 * otherwise a down arrow while rows remain below the page and the cursor is not last, and an
	 * up arrow above the list.
	 */
	public final void paintContent(Graphics g, int x, int y) {
		if(this.itemCount > 0) {
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.setColor(1645849);
			g.fillRect(28, y - 6, GameConfig.screenWidth - 56, 1);
			if(this.paged) {
				ScreenPainter.drawStackedNumbers(g, 0, this.getPageIndex(), this.getPageCount(), x, y);
				this.arrows.drawSideArrows(g, x - 5 - 10, y + 4, x + 20);
			} else {
				if(this.pageSize + this.firstVisible < this.itemCount && this.cursor + 1 < this.itemCount) {
					this.arrows.drawDownArrow(g, x - 5, y + 4);
				} else if(this.cursor + 1 < this.itemCount && this.firstVisible + this.pageSize < this.itemCount) {
					this.arrows.drawDownArrow(g, x - 5, y + 4);
				}

				if(this.cursor + this.firstVisible >= this.pageSize) {
					this.arrows.drawUpArrow(g, x - 5, y - this.pageSize * this.rowHeight - 22);
				} else if(this.firstVisible > 0) {
					this.arrows.drawUpArrow(g, x - 5, y - this.pageSize * this.rowHeight - 22);
				}

			}
		}
	}

	/**
	 * The public constructor passes tag 0.
	 */
	ChoiceList(ActivityScreen owner) {
		this(owner, (byte)0);
	}
}
