/*
 * Menu window for ScreenFactory that forwards each selection to the factory's handleMenuAction.
 * Event 8 on the main menu (id 0) opens an exit dialog with id 9, and on any other window it
 * destroys the window; event 2 from that dialog can exit the application.
 */
package unnamed;

final class ScreenListener extends ListWindow {
	private final ScreenFactory factory;
	ScreenListener(ScreenFactory factory) {
		this.factory = factory;
	}
	
	public final void setScreen(TiledImage image) {
	}

	protected final void onSelect(int id) {
		factory.handleMenuAction(id);
	}

	public final void onChildEvent(int code, Component src, Component prev) {
		switch (code) {
		case 2: {
			ListWindow w = (ListWindow) prev;
			if(w.getId()==9){
				// The dialog's options carry ids 0 for "_no" and 1 for "_yes". The app exits when
				// stateIndex is 1, or when stateIndex is 2 and the selected id is 1.
				if(w.stateIndex==1 || (w.stateIndex==2 && w.getSelectedId()==1)){
				AppShell.exit();}
			}
		
			break;
		}			
		case 7:
			selectItem(getSelectedId());

			break;
		case 8:
			int canvasWin = getId();
		switch(canvasWin){
		case 0:
			// confirm leaving the main menu
			WindowManager.createOptionDialog("_exitgamehdr",
				    "_exitgamemsg", new String[] {
				            "_no", "_yes" },
				    new int[] { 0, 1 }, this,
				    2,
				    0,
				    -11,
				    9);						

			break;			
		default:

			WindowManager.destroyWindow(((ListWindow)this).getId(), true);
		}
			break;
		default:
			break;
		}
	}
}
