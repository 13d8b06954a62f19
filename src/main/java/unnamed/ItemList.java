/*
 * Indexed container of components: count, get by index and append.
 */
package unnamed;

public interface ItemList
{
    int getItemCount();

    Component getItem(int i);

    void addItem(Component item);
}
