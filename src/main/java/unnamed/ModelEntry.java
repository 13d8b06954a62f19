/*
 * A plain mutable record for one model value: id, caption, kind, flags, the current value, a dirty
 * mark, a Vector of listeners and a Vector of children that starts null. toString shows only the
 * id and the value.
 */
package unnamed;

import java.util.Vector;

// ---------------------------------------------------------------------------
// Model Entry
// ---------------------------------------------------------------------------
public final class ModelEntry {
    public String caption;
    public String id;
    public int kind;
    public int flags;
    public boolean dirty;
    public Object curValue;
    public Vector listeners = new Vector();
    public Vector children = null;
    public final String toString() {
        return new StringBuffer().append("model: id = ").append(id).append(" curValue = ").append(curValue).toString();
    }
}
