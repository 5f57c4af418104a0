/*
 * Joins the tap and long-press callbacks into one type for spans.
 */
package app.richtext.span;

public interface ClickListeners extends ClickCallback, LongClickCallback {

}
