/*
 * Shows a list window of five save slots whose labels come from a key-value store, plus an
 * autosave entry with id 1006 in mode 2. Mode 1 enables every slot, mode 2 disables empty ones,
 * and onSelect then either reports a save error or reads and parses the chosen slot's bytes. The
 * store is opened when the window is built and closed in onClosed. Mode and store are static, so
 * every instance shares them.
 */
package unnamed;

import java.io.IOException;

public final class SaveLoadMenu extends ListWindow {
	private static int mode;
	private static String savePrefix = "";
	private static KeyValueStore recordStore = null;

	static {
		new StringBuffer().append("sg_s").append(5).toString();
		new StringBuffer().append("sg_hs").append(5).toString();
		new StringBuffer().append("sg_bt").append(5).toString();
	}

	public SaveLoadMenu(String title, int mode) {
		super(title);
		this.mode = mode;
		openRecordStore();
		ScreenFactory.getRoomSlot(-11);
		DividedColumn layout = ScreenFactory.createColumn();
		// Slot i uses item id i+1000 and the label key "sn" plus that id, so slot 1 reads
		// "sn1001"; an empty label becomes the "_empty" text plus the slot number.
		for (int i = 1; i <= 5; i++) {
			String line;
			if (recordStore == null) {
				line = "";
			} else {
				line = recordStore.getString("sn" + (i + 1000), "");
			}
			boolean enabled = true;
			if (line.length() == 0) {
				line = Localizer.lookup("_empty") + " " + i;
				enabled = this.mode == 1;
			}
			Component image = WindowManager.getWindowFactory().createMenuItem(line, i + 1000, enabled);
			image.setBounds(10, 1, 1, 1);
			layout.addItem(image);
		}
		if (this.mode == 2) {
			Component image = WindowManager.getWindowFactory().createMenuItem("_autosave", 1006, true);
			image.setBounds(10, 1, 1, 1);
			layout.addItem(image);
		}
		createLabeledWindow(layout, title, 131, -11, true);
		relayoutVertical();
	}

	private static void openRecordStore() {
		recordStore = VipListener.createPair(savePrefix, "1.0.0");
	}

	public final void setScreen(TiledImage screen) {
		setZOrder(4491451);
		initState();
		setTransparent(false);
	}

	public static void autoSave() {
		openRecordStore();
		AppShell.getLog().debug("auto saving game with slot id " + 1006);
		recordStore = VipListener.createPair(savePrefix, "1.0.0");
		recordStore.close();
	}

	@Override
	protected final void onClosed() {
		recordStore.close();
	}

	@Override
	public final void onChildEvent(int childId, Component child, Component oldChild) {
		// Child 7 selects the currently selected id; child 8 destroys this window.
		switch (childId) {
			case 7:
				selectItem(getSelectedId());
				return;
			case 8:
				WindowManager.destroyWindow(getId(), true);
				break;
		}
	}

	@Override
	protected final void onSelect(int index) {
		Logger log = AppShell.getLog();
		log.debug(">>>>>>>>>>> pressed item " + index);
		switch (mode) {
			case 1: {
				Table table = TableManager.getCurrentTable();
				if (table != null) {
					String text = "_err";
					String title = "_gamesavederr";
					WindowManager.destroyWindow(131, true);
					WindowManager.destroyWindow(4095, true);
					table.view.showMessage(text, title, -1);
					return;
				}
				log.error("========>>> Can't find table for game saving!!!");
				return;
			}
			case 2: {
				byte[] data;
				// A null result means the slot holds no data, which is only logged.
				if ((data = recordStore.getBytes("sd" + index, (byte[])null)) == null) {
					log = AppShell.getLog();
					log.debug("No saved game in slot " + index);
					return;
				}
				ApplicationInfo restored = new ApplicationInfo();
				try {
					// The window is destroyed only after parsing succeeds; on an IOException it
					// stays open and the error is logged.
					restored.parseFrom(data);
					WindowManager.destroyWindow(131, false);
				} catch (IOException error) {
					log = AppShell.getLog();
					log.error("Error loading game from slot " + index + ": " + error);
					error.printStackTrace();
				}
				return;
			}
		}
		log.error("SavingLoadingMenu(): Wrong window mode: " + mode);
	}
}
