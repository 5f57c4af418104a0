package event;

/**
 * Posted after ProductListFragment.category is set; MainActivity shows that category's products.
 */
public class CategoryChangedEvent {
}
