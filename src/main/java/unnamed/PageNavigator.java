/*
 * Reports paging for its trade scene. The 1-based page index is getPrevValue divided by getMode
 * plus one, and the page count is getMaxValue divided by getMode rounded up; for example, a max of
 * 25 with mode 10 gives 3 pages.
 */
package unnamed;

final class PageNavigator extends FramedList {

    PageNavigator(TradeScene tradeScene) {
        this.owner = tradeScene;
    }

    public final int getPageIndex() {
        return TradeScene.getPrevValue(owner) / TradeScene.getMode(owner) + 1;
    }

    public final int getPageCount() {
        return (TradeScene.getMaxValue(owner) + TradeScene.getMode(owner) - 1) / TradeScene.getMode(owner);
    }

    private TradeScene owner;
}
