package event;

/**
 * Posted after MenuRightFragment.subCategoryList and selectedCategory are set; MainActivity opens the sub menu.
 */
public class CategoryClickEvent {
}
