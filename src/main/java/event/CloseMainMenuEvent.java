package event;

/**
 * Asks MainActivity to close the main menu.
 */
public class CloseMainMenuEvent {
}
