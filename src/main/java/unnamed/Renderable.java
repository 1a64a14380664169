package unnamed;

/**
 * Item predicate: Settings.filterSlots and ItemBag.filter keep the items it accepts.
 */
public interface Renderable {
    /**
     * Returns true if the item passes this filter.
     */
    boolean accepts(Item2 item);
}
