package event;

/**
 * Asks MainActivity to show the products matching keyword.
 */
public class SearchEvent {
    public String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }
}
