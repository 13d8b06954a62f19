/*
 * Builds an editable game-parameter form from ServiceBundle descriptors and sends the chosen
 * values to the server. buildForm creates a control per descriptor through ParamFormBuilder and
 * records each control's ModelEntry in paramsByControl; descriptors that get no control become
 * fixed entries in quickParams. A bundle with items also gets controls for the related descriptors
 * of one item. Event 9 copies a control's value into its entry, writes it back into the bundles
 * with updateParam and rebuilds the form, so the related rows follow the current selection. Event
 * 7 checks passwords, saves all values and, for action type 2, sends them in the shape chosen by
 * gameMode.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GameCreationScreen extends ListWindow {
	/**
	 * 1, 2 or 3; picks both the caption and which request event 7 sends.
	 */
	private int gameMode;
	/**
	 * Only the value 2 leads to a request on event 7; other values just save.
	 */
	private int actionType;
	private String gameType;
	private String title2;
	/**
	 * Maps each created control to its ModelEntry; a new table is made on each full rebuild.
	 */
	private Hashtable paramsByControl;
	/**
	 * Entries for descriptors that got no control; they are sent unchanged with the edited ones.
	 */
	private Vector quickParams;
	private DividedColumn form;
	/**
	 * Id of the entry edited last, used to restore focus after a rebuild.
	 */
	private String lastEdited;
	/**
	 * Kept so that rebuilds and updateParam work on the same descriptors, whose values they change
	 * in place.
	 */
	private ServiceBundle[] bundles;

	public GameCreationScreen(final ServiceBundle[] bundleList, final int action,
			final int mode) {
		String caption;
		switch (mode) {
		case 2:
			caption = "_updtprof";
			break;

		case 3:
			caption = "_fstgm";
			break;

		default:
			caption = "_gamecreation";
			break;
		}
		title2 = caption;
		title = this.title2;
		gameType = TableManager.selectedGameType;
		gameMode = mode;
		// Saved values are kept only in mode 2; modes 1 and 3 build the form with keepValues
		// false.
		buildForm(bundleList, action, mode == 2);
	}

	public final void setScreen(final TiledImage tiledimage) {
		setZOrder(4491451);
		initState();
		setTransparent(false);
	}

	public final void buildForm(final ServiceBundle[] newBundles,
			final int actionType, final boolean keepValues) {
		bundles = newBundles;
		// Null or empty bundles show a placeholder label and return before the maps and the form
		// are rebuilt.
		if (newBundles == null || newBundles.length == 0) {
			final LabelItem labelitem;
			(labelitem = new LabelItem("NO PARAMETERS!!!")).setAlign(3);
			ScreenFactory.getRoomSlot(-14);
			createLabeledWindow(labelitem, title2, 101, -14, true);
			return;
		}
		// Ends up holding the last related-parameter row, which gets focus after the window is
		// built.
		Component labelitem = null;
		this.actionType = actionType;
		paramsByControl = new Hashtable();
		quickParams = new Vector();
		form = ScreenFactory.createColumn();
		form.setFillWidth(true);
		for (int i = 0; i < newBundles.length; i++) {
			final ServiceDescriptor descriptor;
			// The gametype descriptor's value is replaced with the current gameType, so a rebuild
			// shows the type chosen last.
			if ((descriptor = newBundles[i].descriptor).name.equals("gametype")) {
				AppShell.getLog().info(
						new StringBuffer().append("set Game Type to ").append(
								gameType).toString());
				descriptor.source = new ItemSource(gameType);
			}
			Component component;
			// A null result means the descriptor gets no control; the else branch turns it into a
			// fixed entry.
			if ((component = ParamFormBuilder.createComponent(descriptor,
					paramsByControl, PrefKeys.GAME_PARAMS_KEY, "1.0.0",
					keepValues, null)) != null) {
				component.setAlign(2);
				form.addItem(new Button2(component));
				if (newBundles[i].items.length > 0) {
					// The static lastSelectedIndex, read straight after createComponent, picks
					// which item's related descriptors are added.
					final int j = ParamFormBuilder.lastSelectedIndex;
					AppShell.getLog().info(
							new StringBuffer().append(
									"addind related parameters for selected index ")
									.append(j).toString());
					final ServiceItem item = newBundles[i].items[j];
					// Related controls are created with the parent descriptor's name as last
					// argument and go into the same map.
					for (int k = 0; k < item.descriptors.length; k++) {
						(component = ParamFormBuilder.createComponent(
								item.descriptors[k], paramsByControl,
								PrefKeys.GAME_PARAMS_KEY, "1.0.0", keepValues,
								newBundles[i].descriptor.name)).setAlign(2);
						labelitem = new Button2(component);
						form.addItem(labelitem);
					}

				}
			} else {
				final ServiceDescriptor fixedDescriptor;
				final ModelEntry entry;
				(entry = new ModelEntry()).id = (fixedDescriptor = newBundles[i].descriptor).name;
				entry.kind = fixedDescriptor.version;
				if (fixedDescriptor.level != 0) {
					entry.flags = fixedDescriptor.level;
				}
				entry.dirty = (fixedDescriptor.hidden != null) ? fixedDescriptor.hidden
						.booleanValue()
						: false;
				if (fixedDescriptor.target != null) {
					ParamFormBuilder.valueToText(fixedDescriptor.target,
							fixedDescriptor.version);
				}
				if (fixedDescriptor.extra != null) {
					ParamFormBuilder.valueToText(fixedDescriptor.extra,
							fixedDescriptor.version);
				}
				entry.curValue = fixedDescriptor.source;
				quickParams.addElement(entry);
			}
		}
		// After the rebuild gameType is taken from the gametype control, if there is one, so it
		// matches what the form shows.
		final Enumeration enumeration = paramsByControl.elements();
		while (enumeration.hasMoreElements()) {
			ModelEntry entry;
			if ((entry = (ModelEntry) enumeration.nextElement()) != null
					&& entry.id.equals("gametype")) {
				gameType = entry.curValue.toString();
			}
		}

		ScreenFactory.getRoomSlot(-11);
		createLabeledWindow(form, title2, 101, -11, true);
		Component focused;
		// Focus returns to the control edited last; if it is gone after the rebuild, the whole
		// form is used.
		if ((focused = findControl(lastEdited)) == null) {
			focused = form;
		}
		if (labelitem != null) {
			// Layout is validated before registering focus on the related row, and only when such
			// a row was added.
			validate();
			labelitem.registerFocus();
		}
		FrameManager.canDiscard(focused);
	}

	private Component findControl(final String s) {
		return ParamFormBuilder.findByKey(s, paramsByControl);
	}

	private void setControlValue(final Object obj, final ComboBox combobox) {
		final ModelEntry entry = (ModelEntry) paramsByControl.get(combobox);
		updateParam(entry);
		ParamFormBuilder.selectComboItem(obj, combobox, entry);
	}

	private Object getControlValue(final ComboBox combobox) {
		return ParamFormBuilder.getSelectedValue(combobox,
				(ModelEntry) paramsByControl.get(combobox));
	}

	/**
	 * Event 7 validates, saves and sends; event 8 calls hasFlag(0); event 9 records a changed
	 * value.
	 */
	public final void onChildEvent(final int i, final Component source,
			final Component target) {
		super.onChildEvent(i, source, target);
		switch (i) {
		case 7:
			// An empty password field stops everything before any value is saved or sent.
			if (!passwordsValid()) {
				WindowManager.createOptionDialogShort("_err",
						"_errpassword", null, null, null, -1, -1, -14);
				return;
			}
			ParamFormBuilder
					.saveAllComponents(paramsByControl,
							PrefKeys.GAME_PARAMS_KEY, "1.0.0");
			// The chosen game type is stored globally before the request is built.
			TableManager.selectedGameType = this.gameType;
			switch (this.actionType) {
			case 2:
				switch (this.gameMode) {
				case 1:
					final ApplicationHeader header;
					InviteDialog.sendPlayerRequestAlt(
							new Integer(5), header = buildGameParams());
					break;

				case 2:
					final ApplicationHeader updatedHeader;
					// Mode 2 sends the header for the table currently open, identified by its
					// tableId.
					final Integer tableId = ((Table) TableManager
							.getCurrentTable()).tableInfo.tableId;
					InviteDialog
							.sendPlayerRequestSecond(tableId, updatedHeader = buildGameParams());
					break;

				case 3:
					// Mode 3 sends a flat list of parameters, and its reply goes to a
					// GameCreationListener holding this screen.
					final GameCreationListener gamecreationlistener = new GameCreationListener(
							this);
					final ServerEntry quickEntries[];
					InviteDialog.sendTablesListWithCallback(new Integer(5),
							quickEntries = quickGameParams(),
							gamecreationlistener);
					break;
				}
				break;
			}
			break;

		case 8:
			hasFlag(0);
			break;

		case 9:
			ModelEntry entry;
			// Controls not in the map, such as buttons, are ignored.
			if ((entry = (ModelEntry) paramsByControl.get(target)) != null) {
				lastEdited = entry.id;
				if (target instanceof CheckBox) {
					entry.curValue = new Boolean(((CheckBox) target).isChecked());
				} else if (target instanceof ComboBox) {
					entry.curValue = getControlValue((ComboBox) target);
					if (entry.id.equals("gametype")) {
						gameType = entry.curValue.toString();
					} else if (entry.id.equals("minplayers")) {
						final int count = Integer.parseInt(entry.curValue.toString());
						final Component maxControl;
						if ((maxControl = findControl("maxplayers")) != null
								&& maxControl instanceof ComboBox
								&& count > ((Integer) getControlValue((ComboBox) maxControl))
										.intValue()) {
							setControlValue(entry.curValue, (ComboBox) maxControl);
						}
					} else if (entry.id.equals("maxplayers")) {
						final int count = Integer.parseInt(entry.curValue.toString());
						final Component minControl;
						if ((minControl = findControl("minplayers")) != null
								&& minControl instanceof ComboBox
								&& ((Integer) getControlValue((ComboBox) minControl))
										.intValue() > count) {
							setControlValue(entry.curValue, (ComboBox) minControl);
						}
					}
				} else if (target instanceof DateField2) {
					entry.curValue = ((DateField2) target).textField.getValue();
					System.out.println(
							new StringBuffer().append("Edit changed: ").append(
									((DateField2) target).textField.getValue())
									.toString());
					updateParam(entry);
					return;
				}
				// Other controls update the bundles and rebuild with keepValues true, so dependent
				// rows match the new choice.
				updateParam(entry);
				buildForm(bundles, actionType, true);
			}
			break;
		}
	}

	private ServerEntry[] quickGameParams() {
		final Enumeration enumeration = paramsByControl.elements();
		final ServerEntry[] entries;
		int count = 0;
		// Sized to the controls and the fixed entries; if an entry were null its slot would stay
		// null at the end of the array.
		final ServerEntry[] result = entries = new ServerEntry[paramsByControl.size() + quickParams.size()];
		while (enumeration.hasMoreElements()) {
			ModelEntry entry;
			if ((entry = (ModelEntry) enumeration.nextElement()) != null) {
				// Each control entry is converted to a value row and sent with its kind; the fixed
				// entries follow after all of them.
				final ItemSource value = ParamFormBuilder.toValueRow(entry);
				final ServerEntry param = new ServerEntry(entry.id, value,
						entry.kind);
				entries[count++] = param;
				AppShell.getLog().info(
						new StringBuffer().append("QuickGame: add param: ")
								.append(param.name).toString());
			}
		}
		for (int i = 0; i < quickParams.size(); i++) {
			final ModelEntry fixedEntry = (ModelEntry) quickParams.elementAt(i);
			entries[count++] = new ServerEntry(fixedEntry.id,
					(ItemSource) fixedEntry.curValue, fixedEntry.kind);
		}
		return result;
	}

	/**
	 * Writes an entry's value back into the descriptors. A bundle whose descriptor name equals the
	 * entry id takes the value and the search stops. Otherwise, if the entry's caption names a
	 * bundle, the index of that bundle's current value among its children picks the item, and the
	 * related descriptor with the entry's id in that item takes the value.
	 */
	private void updateParam(final ModelEntry entry) {
		for (int i = 0; i < bundles.length; i++) {
			if (bundles[i].descriptor.name.equals(entry.id)) {
				bundles[i].descriptor.source = ParamFormBuilder.toValueRow(entry);
				return;
			} else if (entry.caption != null
					&& entry.caption.equals(bundles[i].descriptor.name)) {
				final Object obj = ParamFormBuilder.valueToObject(
						bundles[i].descriptor.source,
						bundles[i].descriptor.version);
				int j = -1;
				// j is the position of the option equal to the parent's current value, compared
				// after valueToObject with the parent's version.
				for (int k = 0; k < bundles[i].descriptor.children.length; k++) {
					final ItemSource option = bundles[i].descriptor.children[k];
					if (obj.equals(ParamFormBuilder.valueToObject(option,
							bundles[i].descriptor.version))) {
						j = k;
						break;
					}
				}

				AppShell.getLog().info(
						new StringBuffer().append(
								"Updating related parameters index ").append(j)
								.toString());
				boolean flag = false;
				final ServiceDescriptor related[] = bundles[i].items[j].descriptors;
				// Stops at the first related descriptor with a matching name.
				for (int l = 0; l < related.length && !flag; l++) {
					if (related[l].name.equals(entry.id)) {
						related[l].source = ParamFormBuilder.toValueRow(entry);
						AppShell.getLog()
								.info(
										new StringBuffer()
												.append("Related params ")
												.append(entry.id).append(
														" set value = ").append(
														entry.curValue).toString());
						flag = true;
					}
				}

			}
		}

	}

	protected final void onSelect(final int i) {
	}

	/**
	 * Every text field first ends editing so typed text is committed; then any entry whose id
	 * starts with "password" and has empty text fails the check. Password entries are read as
	 * DateField2 controls.
	 */
	private boolean passwordsValid() {
		for (final Enumeration enumeration = paramsByControl.keys(); enumeration
				.hasMoreElements();) {
			final Object obj;
			if ((obj = enumeration.nextElement()) instanceof DateField2) {
				((DateField2) obj).textField.endEdit();
			}
			if (((ModelEntry) paramsByControl.get(obj)).id
					.startsWith("password")
					&& ((DateField2) obj).textField.getValue().length() <= 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Splits entries by flags into three groups; entries with flags other than 1, 2 or 3 are left
	 * out. Fixed entries are added without the MIN_VALUE filter. The gametype entry is built from
	 * gameType with kind 3, and the groups are passed in the order flags 2, 1, 3.
	 */
	private ApplicationHeader buildGameParams() {
		final Vector gameParams2 = new Vector();
		final Vector gameParams1 = new Vector();
		final Vector gameParams3 = new Vector();
		for (final Enumeration enumeration = paramsByControl.elements(); enumeration
				.hasMoreElements();) {
			final ModelEntry entry;
			if ((entry = (ModelEntry) enumeration.nextElement()) != null) {
				final ItemSource value = ParamFormBuilder.toValueRow(entry);
				// integer parameters left at Integer.MIN_VALUE are not sent
				final boolean flag = entry.kind == 2
						&& value.intVal.intValue() == Integer.MIN_VALUE;
				if (!flag) {
					final ServerEntry param = new ServerEntry(entry.id,
							value, entry.kind);
					switch (entry.flags) {
					case 1:
						gameParams1.addElement(param);
						break;

					case 2:
						gameParams2.addElement(param);
						break;

					case 3:
						gameParams3.addElement(param);
						break;
					}
				}
			}
		}

		for (final Enumeration enumeration2 = quickParams.elements(); enumeration2
				.hasMoreElements();) {
			ModelEntry fixedEntry;
			if ((fixedEntry = (ModelEntry) enumeration2.nextElement()) != null) {
				final ServerEntry fixedParam = new ServerEntry(fixedEntry.id,
						(ItemSource) fixedEntry.curValue, fixedEntry.kind);
				switch (fixedEntry.flags) {
				case 1:
					gameParams1.addElement(fixedParam);
					break;

				case 2:
					gameParams2.addElement(fixedParam);
					break;

				case 3:
					gameParams3.addElement(fixedParam);
					break;
				}
			}
		}

		final ServerEntry gameTypeEntry;
		gameTypeEntry = new ServerEntry("gametype", new ItemSource(gameType),
				3);
		return new ApplicationHeader(gameTypeEntry, toEntryArray(gameParams2),
				toEntryArray(gameParams1), toEntryArray(gameParams3));
	}

	/**
	 * Copies the vector into an array in the same order; an empty vector gives an empty array.
	 */
	private static ServerEntry[] toEntryArray(final Vector vector) {
		final ServerEntry[] entries;
		for (int i = (entries = new ServerEntry[vector.size()]).length - 1; i >= 0; i--) {
			entries[i] = (ServerEntry) vector.elementAt(i);
		}

		return entries;
	}
}
