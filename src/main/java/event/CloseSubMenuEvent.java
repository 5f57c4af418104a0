package event;

/**
 * Asks MainActivity to close the sub menu.
 */
public class CloseSubMenuEvent {
}
