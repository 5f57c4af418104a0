package event;

/**
 * Asks MainActivity to show the main menu.
 */
public class ShowMenuEvent {
}
