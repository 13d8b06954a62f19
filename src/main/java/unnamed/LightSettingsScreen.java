/*
 * A settings window with one backlight checkbox stored under the key "light". readSettings always
 * supplies FALSE for it, readValue reports the checkbox state, and saveSettings stops the
 * BacklightTimer when the value is false.
 */
package unnamed;

import java.util.Hashtable;

public final class LightSettingsScreen extends PreferencesScreen {
  private CheckBox lightCheckBox;

  public LightSettingsScreen() {
    DividedColumn column = ScreenFactory.createColumn();
    lightCheckBox = createLabel("_lght");
    addRow(column, lightCheckBox);
    createLabeledWindow(column, "_lght", 350, -21, true);
    loadSettings();
    relayoutVertical();
  }

  @Override
  protected final void applySettings(Hashtable uiState) {
    // The map must hold a Boolean under "light"; a missing value throws NullPointerException on
    // unboxing.
    lightCheckBox.setChecked(((Boolean) uiState.get("light")).booleanValue());
  }

  @Override
  protected final Hashtable readSettings() {
    Hashtable settings = new Hashtable();
    settings.put("light", Boolean.FALSE);
    return settings;
  }

  @Override
  protected final Object readValue(String key) {
    if (key.equals("light"))
      return toBoolean(lightCheckBox.isChecked());
    return null;
  }

  @Override
  protected final void saveSettings(Hashtable settings) {
    // When the value is true, this only obtains the timer instance.
    if ((Boolean) settings.get("light") == true)
      BacklightTimer.getInstance();
    else
      BacklightTimer.getInstance().stop();
  }
}
