/*
 * Holds a key code and an action byte. toString names actions 0–2 as Pressed, Released and
 * Repeated, and throws for other values.
 */
package unnamed;

class KeyAction
{
    int keyCode;
    byte action;

    public String toString()
    {
        String[] str = new String[]{"Pressed", "Released", "Repeated"};
        return new StringBuffer().append("KeyAction(").append(keyCode)
                .append(", ").append(str[action]).append(")").toString();
    }
}
