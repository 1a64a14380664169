package unnamed;

/**
 * Predicate used by Settings.filterSlots to pick equipped items.
 */
public interface Renderable {
    /**
     * Returns true if the item passes this filter.
     */
    boolean accepts(Item2 item);
}
