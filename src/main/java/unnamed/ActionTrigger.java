/*
 * Holds a window id; fire creates that window and shows it with the normal anchor.
 */
package unnamed;

public final class ActionTrigger {
   private int windowId;

   public final void fire() {
      WindowManager.showWindow(WindowManager.createWindow(this.windowId), true, WindowManager.normalAnchor, true);
   }

   public ActionTrigger(int windowId) {
      this.windowId = windowId;
   }
}
