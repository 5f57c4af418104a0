package event;

/**
 * Asks MainActivity to close the search panel.
 */
public class CloseSearchEvent {
}
