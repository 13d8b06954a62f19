package unnamed;

import javax.microedition.midlet.MIDlet;

final class LaunchThread extends Thread {
    private final UrlLauncher owner;

    LaunchThread(UrlLauncher owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            // exit when the platform requires it before handling the request, or when asked to
            if (((MIDlet)AppShell.midlet).platformRequest(owner.uri) || owner.exitAfterLaunch) {
                AppShell.exit();
            }
        } catch (Exception exception) {
        }
    }
}
