/*
 * Reads persisted UI settings. isWindowAnimated returns a slide duration of 700, or 0 when the
 * setting is off. isTactileFeedback returns a flag. Both settings default to off.
 */
package unnamed;

public final class UiSettings
{
    public static int isWindowAnimated()
    {
        FrameManager.getPersistStorage();

        return (Boolean) SettingsStore.get2("animatewindows", Boolean.FALSE) ?
                700 : 0;
    }

    public static boolean isTactileFeedback()
    {
        FrameManager.getPersistStorage();

        return (Boolean) SettingsStore.get2("tactilefb", Boolean.FALSE);
    }

    public static int getPlatformFlags()
    {
        return TextField.computeCellSize();
    }
}
