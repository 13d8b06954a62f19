/*
 * Queue entry holding the window GameWindow will show, its id for removeWindowById, and its
 * placement and close-on-hide flag; message dialogs use WindowManager.dialogAnchor.
 */
package unnamed;

final class PendingWindow {
    int windowId;
    int windowPosition;
    boolean closeOnHide;
    ListWindow form;

    public PendingWindow(ListWindow form, int windowPosition, boolean closeOnHide) {
        this.form = form;
        this.windowId = form.getId();
        this.windowPosition = windowPosition;
        this.closeOnHide = closeOnHide;
    }

    public PendingWindow(AutoRepeatPanel form) {
        this(form, WindowManager.dialogAnchor, false);
    }
}
