/*
 * A single-method callback that is handed a Vector; what the elements are depends on the caller.
 */
package unnamed;

import java.util.Vector;

public interface VectorCallback {
  void accept(Vector v);
}
