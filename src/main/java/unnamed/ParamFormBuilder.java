/*
 * Builds form widgets for parameters described by ServiceDescriptor and saves their values back.
 * createComponent turns one descriptor into a button bar, text field or checkbox, seeds it from
 * the settings store or the descriptor's default, and registers the widget in the caller's table
 * against a ModelEntry holding id, data type and current value. The other helpers read and set
 * choices, find widgets by id and write the whole table to the store. Data types 1 to 4 use the
 * long, int, string and boolean fields of ItemSource.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ParamFormBuilder {
	/**
	 * Match index chosen by the most recent button bar built in createComponent.
	 */
	public static int lastSelectedIndex;

	/**
	 * Returns null for locked descriptors and unknown data types. For types 1 to 3, priority 1
	 * builds a button bar used as a combo box and priority 2 a text field, each inside a column
	 * under an optional description label; type 4 builds a checkbox.
	 */
	public final static Component createComponent(ServiceDescriptor item,
			Hashtable table, String s, String settingsGroup, boolean isCard,
			String caption) {
		Component comp = null;

		final ModelEntry m = new ModelEntry();
		m.id = item.name;
		m.kind = item.version;
		m.caption = caption;

		if (item.level != 0) {
			m.flags = item.level;
		}

		if (item.locked != null && item.locked.booleanValue()) {
			return null;
		}

		boolean enabled = item.enabled != null ? item.enabled
				.booleanValue() : true;

		final boolean hide = item.hidden != null ? item.hidden
				.booleanValue() : false;

		m.dirty = hide;

		switch (item.version) {

			case

				1:
			case
				2:
			case
				3:
				comp = new DividedColumn();

				Component comp2 = null;
				LabelItem desc = null;
				if (item.priority == 1) {
					String[] values;
					// Labels come from tags when present, otherwise from the text of each option
					// value.
					if (item.tags != null && item.tags.length > 0) {
						values = item.tags;
					} else {
						values = new String[item.children.length];
						for (int i = 0; i < item.children.length; i++) {
							values[i] = ParamFormBuilder.valueToText(
									item.children[i], item.version);
						}
					}

					for (int i = 0; i < item.children.length; i++)

						m.listeners.addElement(item.children[i]);

					// With tags, the entry keeps them so getSelectedValue can map the shown label
					// back to an option; tags need at least as many entries as options.
					if (item.tags != null && item.tags.length > 0) {
						m.children = new Vector();
						for (int i = 0; i < item.children.length; i++)
							m.children.addElement(item.tags[i]);
					}
					comp2 = ScreenFactory.createButtonBar(values);
					comp2.setAlign(33);
					comp2.setWidth(160);
					String curVal = loadParamValue(item, hide, s, settingsGroup,
							isCard);
					int matchInd = -1;

					// Matching is by option value text, not by label: the stored value is tried
					// first, then the descriptor default, and index 0 is used when neither
					// matches.
					for (int i = 0; i < item.children.length; i++) {
						if (ParamFormBuilder.valueToText(item.children[i],
								item.version).equals(curVal)) {
							matchInd = i;
							break;
						}
					}
					if (matchInd == -1) {
						String defParamValue = ParamFormBuilder.valueToText(
								item.source, item.version);
						for (int i = 0; i < item.children.length; i++) {
							if (ParamFormBuilder.valueToText(item.children[i],
									item.version).equals(defParamValue)) {
								matchInd = i;
								break;
							}
						}
					}
					if (matchInd == -1) {
						AppShell.getLog().error(
								"Couldn't determine infex from default value = "
										+ ParamFormBuilder.valueToText(item.source,
												item.version) + " key = "
										+ item.name + " dataType = "
										+ item.version);
						AppShell.getLog().debug("valuesSet = ");
						for (int i = 0; i < item.children.length; i++) {
							AppShell.getLog().debug(
									ParamFormBuilder.valueToText(item.children[i],
											item.version) + "\n");
						}
						matchInd = 0;
					}
					((ComboBox) comp2).setSelectedIndex(matchInd);

					ParamFormBuilder.lastSelectedIndex = matchInd;

					// For type 2 the matched option's Integer becomes the value, for type 1 its
					// Long, otherwise its String.
					if (item.version == 2)

						m.curValue = ((ItemSource) m.listeners.elementAt(matchInd)).intVal;

					else if (item.version == 1)

						m.curValue = ((ItemSource) m.listeners.elementAt(matchInd)).longVal;
					else

						m.curValue = ((ItemSource) m.listeners.elementAt(matchInd)).stringVal;

					if (item.description != null) {
						desc = ScreenFactory.createLabel(item.description);

						desc.setAlign(20);

						((DividedColumn) comp).addItem(desc);

					}

					((DividedColumn) comp).addItem(comp2);

				} else if (item.priority == 2) {

					if (item.description != null) {

						desc = ScreenFactory.createLabel(item.description);


						desc.setAlign(20);

						((DividedColumn) comp).addItem(desc);

					}

					String curParamValue = loadParamValue(item, hide, s, settingsGroup,
							isCard);


					// Integer.MIN_VALUE is the marker toValueRow writes for an empty int, so it is
					// shown as an empty field.
					if (item.version == 2 && Integer.parseInt(curParamValue) == Integer.MIN_VALUE)

						curParamValue = "";


					comp2 = new DateField2(curParamValue);
					((DateField2) comp2).title = desc;

					m.curValue = ((DateField2) comp2).textField.getValue();

					comp2.setAlign(33);

					comp2.setWidth(160);


					if (item.version == 2 || item.version == 1) {
						((DateField2) comp2).setConstraints(2);
					}


					if (m.id.startsWith("password")) { // NON-NLS

						((DateField2) comp2)

								.setConstraints(65536);

					}

					((DividedColumn) comp).addItem(comp2);


					String rangeStr = "";
					if (item.target != null)
						rangeStr = ParamFormBuilder
								.valueToText(item.target, item.version);
					String placeHolder = "";
					if (item.extra != null)
						placeHolder = ParamFormBuilder.valueToText(
								item.extra, item.version);
				}
				// Writes the current value back into the descriptor as its new default, so later
				// loads fall back to it.
				item.source = ParamFormBuilder.toValueRow(m);
				table.put(comp2, m);
				break;
			case
				4:
				CheckBox checkBox = new CheckBox(
						item.description);


				((Component) (checkBox)).setAlign(6);

				boolean defValue = false;


				// Only a hidden item outside card mode reads the stored boolean; otherwise the
				// descriptor default is shown.
				if (hide && !isCard)


					defValue = SettingsStore2.getBoolean(s,
							settingsGroup, item.name, item.source.boolVal,
							true);
				else
					defValue = item.source.boolVal
							.booleanValue();
				((CheckBox) (checkBox)).setChecked(defValue);
				m.curValue = new Boolean(defValue);
				item.source = ParamFormBuilder.toValueRow(m);
				table.put(checkBox, m);
				((Component) (checkBox)).setFocusable(true);

				comp = checkBox;


				checkBox.setFill(true);

				break;
			default:
				AppShell.getLog().error(
						"Unknown params data type: " + item.version);
		}
		if (comp != null)

			comp.setEnabled(enabled);

		return comp;
	}

	/**
	 * Hidden items outside card mode read the stored value, falling back to the descriptor
	 * default; otherwise the default's text is returned. Types other than 1 to 3 on the stored
	 * path give an empty string.
	 */
	private static String loadParamValue(ServiceDescriptor item, boolean hide,
			String s, String settingsGroup, boolean isCard) {
		String curParamValue = "";
		if (hide && !isCard) {
			switch (item.version) {
			case 1:
				curParamValue = String.valueOf(SettingsStore2.getLong(s,
								settingsGroup, item.name,
								item.source.longVal.longValue()));
				AppShell.getLog().debug("load long: " + curParamValue); // NON-NLS
				break;
			case 2:
				curParamValue = String.valueOf(SettingsStore2.getInt(s,
								settingsGroup, item.name,
								item.source.intVal.intValue()));

				AppShell.getLog().debug("load int: " + curParamValue); // NON-NLS
				break;
			case 3:
				curParamValue = SettingsStore2.getString(s,
						settingsGroup, item.name, item.source.stringVal);
				AppShell.getLog().debug("load String: " + curParamValue); // NON-NLS
				break;
			}
		} else {
			curParamValue = ParamFormBuilder.valueToText(item.source,
					item.version);
		}
		return curParamValue;
	}

	/**
	 * Types other than 1 to 3, including 4, give an "Unhandled dataType" message instead of a
	 * value.
	 */
	public static String valueToText(ItemSource aItem, int dataType) {
		String result = "Unhandled dataType: " + dataType;
		switch (dataType) {
		case 1:
			result = aItem.longVal.toString();
			break;
		case 2:
			result = aItem.intVal.toString();
			break;
		case 3:
			result = aItem.stringVal.toString();
			break;
		}
		return result;
	}

	/**
	 * Same selection as valueToText but returns the boxed value itself, so selectComboItem can
	 * compare it with equals.
	 */
	public static Object valueToObject(ItemSource aItem, int dataType) {
		Object result = "Unhandled dataType: " + dataType;
		switch (dataType) {
		case 1:
			result = aItem.longVal;
			break;
		case 2:
			result = aItem.intVal;
			break;
		case 3:
			result = aItem.stringVal;
			break;
		}
		return result;
	}

	/**
	 * Finds the selected label among the tags, or among the option texts when there are none, and
	 * returns the option value at that index; null when nothing is selected or nothing matches.
	 * For tags Low and High over Integer options 1 and 2, selecting High gives Integer 2.
	 */
	public final static Object getSelectedValue(ComboBox comboBox, ModelEntry m) {
		Vector values;
		if (m.children != null) {

			values = m.children;
		} else {
			values = new Vector();
			for (int i = 0; i < m.listeners.size(); i++)

				values.addElement(ParamFormBuilder.valueToText(
						(ItemSource) m.listeners.elementAt(i), m.kind));
		}
		LabelItem item;

		String curOptionDescription = (item = comboBox.getSelectedItem()) != null ? item.label : null;
		for (int i = 0; i < values.size(); i++) {
			if (values.elementAt(i).toString().equals(
					curOptionDescription)) {
				return ParamFormBuilder.valueToObject(
						(ItemSource) m.listeners.elementAt(i), m.kind);
			}

		}
		return null;
	}

	/**
	 * Linear scan for a widget whose entry has the given id; with duplicate ids whichever the
	 * enumeration reaches first wins, and null means no match.
	 */
	public final static Component findByKey(String id, Hashtable components) {
		final Enumeration keys = components.keys();
		while (keys.hasMoreElements()) {
			Component comp = (Component) keys.nextElement();
			ModelEntry m;
			if ((m = (ModelEntry) components.get(comp)) != null
					&& m.id.equals(id)) {
				return comp;
			}
		}
		return null;
	}

	/**
	 * Selects the first option whose typed value equals value; value must not be null, and with no
	 * match or a null entry the selection is unchanged.
	 */
	public final static void selectComboItem(Object value, ComboBox comboBox,
			ModelEntry m) {
		AppShell.getLog().debug("setComboBoxValue(" + value + ")");
		if (m != null) {
			for (int i = 0; i < m.listeners.size(); i++) {
				if (value.equals(valueToObject((ItemSource) m.listeners.elementAt(i),
						m.kind))) {
					comboBox.setSelectedIndex(i);
					break;
				}
			}
		}
	}

	/**
	 * Collects id to current value for every registered widget and writes them in one call; text
	 * fields end editing before their entry is read. Duplicate ids keep the value enumerated last.
	 */
	public final static void saveAllComponents(Hashtable table, String s,
			String settingsGroup) {
		AppShell.getLog().debug("Save ALL components to: " + s);
		final Hashtable vals = new Hashtable(table.size());
		Enumeration keys = table.keys();
		ModelEntry modelEntry = null;

		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (key instanceof DateField2) {

				((DateField2) key).textField.endEdit();

			}
			modelEntry = (ModelEntry) table.get(key);
			vals.put(modelEntry.id, modelEntry.curValue);
		}
		// The flag comes from whichever entry was enumerated last, or is true for an empty table.
		SettingsStore2.setAll(s, settingsGroup, vals,
				modelEntry != null ? modelEntry.dirty : true);
	}

	/**
	 * Parses the current value into the ItemSource field for its type; for type 2 "" gives
	 * Integer.MIN_VALUE and "42" gives 42. Any other type returns a new ItemSource with no field
	 * assigned here.
	 */
	public final static ItemSource toValueRow(ModelEntry aModelEntry) {
		ItemSource itemSource = new ItemSource();
		String valString;
		int val;
		switch (aModelEntry.kind) {

		case 1:
			itemSource.longVal = new Long(Long.parseLong(aModelEntry.curValue
					.toString()));
			break;
		case 2:
			valString = aModelEntry.curValue.toString();
			val = Integer.MIN_VALUE;
			if (valString.length() > 0) {
				val = Integer.parseInt(valString);
			}
			itemSource.intVal = new Integer(val);
			break;
		case 3:
			itemSource.stringVal = (String) aModelEntry.curValue;
			break;
		case 4:
			itemSource.boolVal = (Boolean) aModelEntry.curValue;
			break;
		}
		return itemSource;
	}
}
