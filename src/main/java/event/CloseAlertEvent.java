package event;

/**
 * Asks ProductDetailActivity to dismiss its zoom dialog.
 */
public class CloseAlertEvent {
}
