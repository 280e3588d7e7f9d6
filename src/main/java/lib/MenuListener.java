/*
 * Callback for a menu choice, given the item's index and text.
 */
package lib;

public interface MenuListener {
    void menuAction(int item, String text);
}
