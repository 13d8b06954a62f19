/*
 * Supplies a menu's item sections by index and receives the chosen item's name.
 */
package unnamed;

import java.util.Vector;

public interface MenuModel {
   void notifyItem(String name, Object context);

   int getCount();

   Vector getItems(int section, Object context);
}
