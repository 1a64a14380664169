package unnamed;

/**
 * Keeps the sum of item categories in total; total is only updated by compact, not when
 * entries change.
 */
public final class InfoBar extends ItemBag {
    private static InfoBar instance;
    private static short slotCount;
    private int total;

    public static InfoBar getInstance() {
        return instance;
    }

    public static void init(short capacity) {
        slotCount = capacity;
        instance = new InfoBar(slotCount);
    }

    private InfoBar(short capacity) {
        super(capacity);
    }

    public final void compact() {
        total = 0;
        for (int i = 0; i < size(); i++) {
            Item2 item = get(i);
            // Category is added as the weight; a byte per item, summed into an int.
            byte weight = item.data.getCategory();
            total += weight;
        }
    }

    public final int getCount() {
        return total;
    }
}
