/*
 * List window tied to a date field; child events reach the base class first. Action 7 saves a
 * non-empty text-field value as the local player name and then calls hasFlag(1). Action 8 only
 * calls hasFlag(0).
 */
package unnamed;

final class ActionHandler extends ListWindow
{
    private final DateField2 actionSource;

    ActionHandler(String menuTitle, DateField2 actionSource2)
    {
        super(288, menuTitle);
        actionSource = actionSource2;
    }

    public final void onChildEvent(int action, Component target, Component source)
    {
        super.onChildEvent(action, target, source);
        switch(action)
        {
        case 7:
            String s;
            // An empty value skips the save but still reaches hasFlag(1) below.
            if((s = ((DateField2)actionSource).textField.getValue()).length() > 0)
                SettingsStore2.setLocPlayerName(s);
            hasFlag(1);
            return;

        case 8:
            hasFlag(0);
            return;
        }
    }

    protected final void onSelect(int itemIndex){}
}
