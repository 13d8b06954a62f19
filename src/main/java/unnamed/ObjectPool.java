/*
 * Pool of instances of one class. acquire hands back the most recently released object, or creates
 * a new one by reflection when the free list is empty; release returns objects to that list. All
 * three methods synchronize on the pool, so calls from different threads do not interleave on the
 * free list.
 */
package unnamed;

public final class ObjectPool {
    private final Class objectClass;

    private ObjectList freeObjects;

    public ObjectPool(Class objectClass, byte dummy) {
        this(objectClass);
    }

    private ObjectPool(Class objectClass) {
        this.objectClass = objectClass;
    }

    public final synchronized Object acquire() {
        if (freeObjects != null && !freeObjects.isEmpty()) {
            int index = freeObjects.size() - 1;
            Object obj = freeObjects.elementAt(index);
            freeObjects.removeElementAt(index);
            return obj;
        } else {
            // Needs an accessible no-argument constructor. On failure the stack trace is printed,
            // a message is logged and null is returned, so callers must handle null.
            try {
                return objectClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            FrameManager.getLogger().log("Can't allocate new object of class: " + objectClass);
            return null;
        }
    }

    public final synchronized void release(Object obj) {
        if (objectClass.isInstance(obj)) {
            if (freeObjects == null) {
                freeObjects = new ObjectList((byte) 0);
            }

            // Objects of another class, null included, are ignored. The list holds at most 100
            // entries, and an object that is already free is not added twice.
            if (freeObjects.size() < 100 && !freeObjects.contains(obj)) {
                freeObjects.addElement(obj);
            }

        }
    }

    public final synchronized void releaseAll(ObjectList objects) {
        if (objects != null && !objects.isEmpty()) {
            for (int i = 0; i < objects.size(); ++i) {
                release(objects.elementAt(i));
            }

            // Empties the caller's list afterwards, including entries that were not pooled.
            objects.removeAllElements();
        }
    }
}
