/*
 * Draws a fixed five-row selection panel; each row shows a name from the owner's roster, and the
 * row at the cursor is highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskSelectScreen extends MenuBase {
	private GuildMenuState owner;

	public TaskSelectScreen(GuildMenuState owner) {
		this.owner = owner;
	}

	/**
	 * All arguments are ignored; the menu is always set to five items on one page, starting at the
	 * first row, with wrap-around.
	 */
	public final void reset(short id, int x, int y, int width, short height, boolean flagA, boolean flagB, boolean flagC) {
		this.originX = 0;
		this.originY = 0;
		this.rowHeight = 20;
		this.firstVisible = this.cursor = 0;
		this.itemCount = this.pageSize = 5;
		this.cellSize = 100;
		this.circular = true;
		this.paged = false;
		this.showArrows = false;
	}

	public final void draw(Graphics graphics) {
		UiAssets.drawBoxAlpha(graphics, 24, 48, 193, 200, 0, 178);
		Painter.drawText(graphics, "请选择职务", 89, 60, 16777215);

		for (int row = 0; row < 5; ++row) {
			if (row == this.cursor) {
				UiAssets.drawBox(graphics, 44, 90 + row * 25, 144, 20, 6311019);
			} else {
				UiAssets.drawBox(graphics, 44, 90 + row * 25, 144, 20, 4338246);
			}

			StringBuffer buffer = new StringBuffer();
			// Row r shows rosterNames[r + 1], so entries 1 to 5 are used and the array needs at
			// least six elements.
			buffer.append(new StringBuffer("【").append(GuildMenuState.playerOf(this.owner).rosterNames[row + 1]).append("】").toString());
			// Anchor 17 is Graphics.HCENTER | TOP, which centres the text at halfWidth; row 2, for
			// example, is drawn at y 142 inside its box at y 140.
			Painter.drawText(graphics, buffer.toString(), GameConfig.halfWidth, 92 + row * 25, 17, 16777215);
		}

	}
}
