package unnamed;

/**
 * A plain text window, such as About; the right softkey closes it.
 */
public final class TableWindow extends ListWindow {

	protected final void onSelect(int id) {
	}

	/**
	 * Event 8, the right softkey, destroys this window; other events are ignored.
	 */
	public final void onChildEvent(int event, Component source, Component target) {
		if (event == 8)
			WindowManager.destroyWindow(getId(), true);
	}
}
