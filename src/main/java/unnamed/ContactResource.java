/*
 * Tracks a contact's presence as a set of lower-cased resource names, plus a separate online flag.
 * updateResource reports only transitions between having no available resource and having some.
 * setOnline reacts to changes in the online flag, and the service listener is told about changes
 * through notifyChanged.
 */
package unnamed;

public final class ContactResource {
    int availabilityCode;
    final String resourceName;
    boolean online;
    /**
     * Holds the lower-cased names of the contact's available resources; the contact is available
     * while it is non-empty.
     */
    private ObjectList availableResources = new ObjectList((byte) 0);

    public ContactResource(String jid) {
        resourceName = jid;
    }


    /**
     * Does nothing when the service has no listener.
     */
    final void notifyChanged(boolean blink) {
        if (ImService.instance.listener != null)
            ImService.instance.listener.updateEntry(this, blink);
    }

    /**
     * Returns true only when availability flips. For example, adding the first resource turns
     * false into true and returns true, while adding a second one returns false. Removing a
     * resource that is not listed logs a warning and changes nothing.
     */
    final boolean updateResource(boolean available, String resource) {
        resource = ImService.getLowerCaseResource(resource).toLowerCase();
        boolean avail = isAvailable();
        if (available) {
            if (!availableResources.contains(resource))
                availableResources.addElement(resource);
        } else {
            if (!availableResources.removeElement(resource)) {
                AppShell.getLog().warn("Resource " + GraphicsUtil.quote(resource) + " is stood unavailable, but it wasn't in available resources list");
            }
        }
        return avail != isAvailable();
    }

    public final boolean isAvailable() {
        return !availableResources.isEmpty();
    }

    /**
     * Only acts on a real change. Going online creates a roster entry and shows an authorization
     * request for the jid. Every change notifies without blinking.
     */
    final void setOnline(boolean avail) {
        if ((online != avail)) {
            online = avail;
            if (online) {
                ImService.getBareJid(resourceName);
                ImService.createFakeRosterEntry(resourceName);
                ImService.showAuthRequest(resourceName);
            }
            notifyChanged(false);
        }
    }
}
