/*
 * Draws TeamScreen's setting rows as boxes stacked down from the owner's start y: four rows for
 * level code 1, two for code 2 and one otherwise. Each row's text is handed to the item renderer,
 * and the y after the last row goes back to the owner as its tip position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TeamSlotList extends MenuBase {
  private TeamScreen owner;

  public TeamSlotList(TeamScreen owner) {
    this.owner = owner;
    super.setup(4, 0, 0, FontMetrics.lineHeight + 12, 4, true, false, false);
  }

  public final void draw(Graphics g) {
    g.setClip(0, 0, GameConfig.screenWidth,
        GameConfig.screenHeight);
    int y = TeamScreen.getMemberCount(this.owner);
    short visibleCount;
    switch (this.owner.teamConfig.levels[TeamScreen
        .getTypeIndex(this.owner)]) {
      case 1:
        visibleCount = this.itemCount;
        break;
      case 2:
        visibleCount = 2;
        break;
      default:
        visibleCount = 1;
    }

    for (int i = 0; i < visibleCount; ++i) {
      // E.g. lineHeight 16 gives rowHeight 28, a 24-pixel box, and text drawn 4 pixels down inside
      // it.
      UiAssets.drawBox(g, 15, y, GameConfig.screenWidth - 30,
          this.rowHeight - 4, 0);
      g.setColor(0xFFFFFF);
      g.setClip(0, 0, GameConfig.screenWidth,
          GameConfig.screenHeight);
      if (this.itemRenderer != null) {
        this.itemRenderer.paintItem(
            g,
            i,
            20,
            y + (this.rowHeight - 4 - FontMetrics.lineHeight)
            / 2);
      }

      y += this.rowHeight;
    }

    TeamScreen.setTipY(this.owner, y);
  }
}
