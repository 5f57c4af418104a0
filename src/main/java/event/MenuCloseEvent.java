package event;

/**
 * Tells MainActivity a menu has closed.
 */
public class MenuCloseEvent {
}
