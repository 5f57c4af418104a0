package event;

/**
 * Asks MainActivity to close the sub menu and the main menu.
 */
public class CloseAllMenuEvent {
}
