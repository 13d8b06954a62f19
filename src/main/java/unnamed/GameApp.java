package unnamed;

/**
 * The program's screen factory: the game menus of GameMenuBase, with a Durak table as the view
 * of every game.
 */
public final class GameApp extends GameMenuBase {

	public GameApp() {
		// Layout is set up once, before any table view is built.
		TableLayout.init();
	}

	/** Registers the table (TableManager.createTable builds it below), then its window 4096 + id. */
	public Table createView(final ServiceRef ref, final ApplicationInfo appInfo) {
		// Looked up before createTable, so the previous table's window can be dropped afterwards.
		final Table old = ref == null || ref.tableId == null ? null : TableManager.getTableByTableId(ref.tableId.intValue());
		final Table table = TableManager.createTable(AppShell.getLog(), ref, appInfo);
		if (table == null)
			return null;
		// The old window is destroyed only once the new table exists; a failed create leaves it in
		// place.
		if (old != null && old.view != null)
			WindowManager.destroyWindow(old.view.getId(), false);
		// The screen object is not kept; the next line reaches it through table.view.
		new GameScreen((DurakTable) table);
		// Window id is 4096 + table id, e.g. table 7 gets window 4103.
		table.view.setId(4096 + table.tableId);
		WindowManager.addWindow(table.view, table.view.getEventHandler());
		return table;
	}

	/**
	 * A snapshot that cannot be read gives no view; the failure is logged.
	 */
	public Table createView(final Logger context, final ServiceRef ref, final ApplicationInfo appInfo) {
		try {
			return new DurakTable(ref, context, appInfo);
		} catch (final ParseFailure e) {
			context.error("Can't create the game view: " + e.toString());
			return null;
		}
	}

	public ListWindow createScreen(final int screenId) {
		// Screen 800 shows the current table's properties. Every other id goes to the base class.
		if (screenId == 800)
			return new GameInfoScreen("_gameprops", TableManager.getCurrentTable());
		return super.createScreen(screenId);
	}
}
