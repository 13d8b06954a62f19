/*
 * Preferences panel with three sound-effect checkboxes and, for variant 1, a four-step volume
 * selector. Setting keys carry the variant number as prefix, so variants keep separate values:
 * variant 1 uses "1fxmove" while variant 2 uses "2fxmove"; the volume key "fxsndvollvl" exists
 * only for variant 1. readSettings gives defaults, applySettings puts a map into the controls and
 * readValue reads a control back by key. The constructor builds every control before loadSettings,
 * as applySettings uses them.
 */
package unnamed;

import java.util.Hashtable;

public final class SoundEffectsPanel extends PreferencesScreen {
	private int variant;
	private CheckBox fxMoveBox;
	private CheckBox fxMsgBox;
	private CheckBox fxEventBox;
	private ComboBox volumeSlider;

	public SoundEffectsPanel(final int variant) {
		this.variant = variant;
		SoundEffectsPanel soundeffectspanel = this;
		final Panel panel1 = ScreenFactory.createColumn();
		soundeffectspanel.fxMoveBox = PreferencesScreen.createLabel("_fxmove");
		soundeffectspanel.fxMsgBox = PreferencesScreen.createLabel("_fxmsg");
		soundeffectspanel.fxEventBox = PreferencesScreen
				.createLabel("_fxevent");
		// Only variant 1 gets the volume selector; elsewhere volumeSlider stays null and each
		// method checks the variant before using it.
		if (soundeffectspanel.variant == 1) {
			final ComboBox thisComboBox = ScreenFactory
					.createButtonBar(new String[] { "_voloff", "_volmin",
							"_volmed", "_volhi" });
			final Component component = thisComboBox;
			thisComboBox.setWidth(160);
			component.setAlign(3);
			soundeffectspanel.volumeSlider = (ComboBox) component;
			panel1.addItem(new Button2(new Component[] {
					ScreenFactory.createLabel("_vollvltext:"),
					soundeffectspanel.volumeSlider }));
		}
		PreferencesScreen.addRow(panel1, soundeffectspanel.fxMoveBox);
		PreferencesScreen.addRow(panel1, soundeffectspanel.fxMsgBox);
		PreferencesScreen.addRow(panel1, soundeffectspanel.fxEventBox);
		soundeffectspanel = this;
		// Variants other than 1 and 2 get the caption "???".
		String s = "???";
		switch (soundeffectspanel.variant) {
		case 1:
			s = "_snd";
			break;

		case 2:
			s = "_vbr";
			break;

		default:
			break;
		}
		createLabeledWindow(panel1, s, 301, -21, true);
		loadSettings();
		relayoutVertical();
	}

	public final void onChildEvent(final int i, final Component source,
			final Component target) {
		super.onChildEvent(i, source, target);
		// A volume change takes effect at once, and a sound is played as a sample unless the first
		// step (index 0) is chosen.
		if (i == 9 && target == volumeSlider) {
			final int volume;
			SoundSettings.setSoundVolume(
					volume = ((ComboBox) target).selectedIndex, false);
			if (volume != 0) {
				SoundControl.playWithPriority(2);
			}
		}
	}

	protected final void onClosed() {
		// Only when stateIndex is 0 is the volume set again from SoundSettings.getSoundVolume().
		if (stateIndex == 0) {
			SoundSettings.setSoundVolume(SoundSettings.getSoundVolume(), false);
		}
	}

	/**
	 * Each key read here must be in the map, since the Boolean and Integer values are cast and
	 * unboxed directly.
	 */
	protected final void applySettings(final Hashtable hashtable) {
		fxMoveBox
				.setChecked(((Boolean) hashtable.get(new StringBuffer().append(
						variant).append("fxmove").toString())).booleanValue());
		fxMsgBox
				.setChecked(((Boolean) hashtable.get(new StringBuffer().append(
						variant).append("fxmsg").toString())).booleanValue());
		fxEventBox.setChecked(((Boolean) hashtable.get(new StringBuffer()
				.append(variant).append("fxevent").toString())).booleanValue());
		if (variant == 1) {
			volumeSlider.setSelectedIndex(((Integer) hashtable
					.get("fxsndvollvl")).intValue());
		}
	}

	protected final void saveSettings(final Hashtable hashtable) {
		// empty function body, nothing to save here
	}

	/**
	 * Defaults: all three effects on, and for variant 1 the current volume from SoundSettings.
	 */
	protected final Hashtable readSettings() {
		final Hashtable hashtable;
		(hashtable = new Hashtable()).put(new StringBuffer()
				.append(variant).append("fxmove").toString(), Boolean.TRUE);
		hashtable.put(new StringBuffer().append(variant).append("fxmsg")
				.toString(), Boolean.TRUE);
		hashtable.put(new StringBuffer().append(variant).append("fxevent")
				.toString(), Boolean.TRUE);
		if (variant == 1) {
			hashtable.put("fxsndvollvl", new Integer(SoundSettings
					.getSoundVolume()));
		}
		return hashtable;
	}

	/**
	 * Returns null for keys this panel does not own; the volume key is answered only for variant
	 * 1.
	 */
	protected final Object readValue(final String s) {
		if (s.equals(new StringBuffer().append(variant).append("fxmove")
				.toString())) {
			return PreferencesScreen.toBoolean(fxMoveBox.isChecked());
		}
		if (s.equals(new StringBuffer().append(variant).append("fxmsg")
				.toString())) {
			return PreferencesScreen.toBoolean(fxMsgBox.isChecked());
		}
		if (s.equals(new StringBuffer().append(variant).append("fxevent")
				.toString())) {
			return PreferencesScreen.toBoolean(fxEventBox.isChecked());
		}
		if (variant == 1 && s.equals("fxsndvollvl")) {
			return new Integer(volumeSlider.selectedIndex);
		}
		return null;
	}
}
