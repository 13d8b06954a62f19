/*
 * Callbacks for selection, press, drag and focus events on a component, with coordinates.
 */
package unnamed;

public interface ItemEventListener
{
    void onItemSelected(Component component, int x, int y, boolean selected);

    void onItemPressed(Component component, int x, int y);

    void onItemDragged(Component component, int x, int y, int state);

    void onItemFocused(Component component);
}
