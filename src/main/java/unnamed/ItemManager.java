package unnamed;

public final class ItemManager extends ItemBag {
    private static ItemManager instance;

    public static ItemManager getInstance() {
        return instance;
    }

    public static void createInstance(short cap) {
        instance = new ItemManager(cap);
    }

    /**
     * Copies the first count entries into a new instance of the new capacity; entries beyond that
     * capacity depend on ItemBag.add. createInstance must have run first.
     */
    public static void resize(short newCap) {
        ItemManager old = instance;
        ItemManager newInstance = new ItemManager(newCap);
        for (int i = 0; i < old.count; i++) {
            newInstance.add(old.get(i));
        }
        instance = newInstance;
    }

    private ItemManager(short capacity) {
        super(capacity);
    }
}
