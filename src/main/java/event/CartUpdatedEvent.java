package event;

/**
 * Posted after the server cart changed; MainActivity refreshes the cart badge.
 */
public class CartUpdatedEvent {
}
