/*
 * Handles the reply to the application update request. deliver unwraps field 2 of the envelope and
 * decodes the update type, title text, URL and version. It then forces an update, offers one, or
 * hands control to registration. Dialogs go through UpdateService.showInfoDialog, whose flag later
 * tells the dialog handler whether dismissal continues to registration.
 */
package unnamed;

public final class UpdateResponseHandler implements NetOperation {

    private UpdateService owner;
    public OperationMap transport;

    public UpdateResponseHandler(OperationMap fc, UpdateService event)
    {
        owner = event;
        transport = fc;
    }

    public final void deliver(byte bytes[])
        throws ParseFailure
    {
        ProtoReader inputStream;
        for(int i = (inputStream = ProtoReader.create(bytes)).readTag(); i != 0; i = inputStream.readTag())
        {
            int j = i >>> 3;
            // Only field 2 carries the body. Each occurrence is handled in full, so two bodies
            // would trigger two decisions.
            if(j == 2)
            {
                byte body[] = inputStream.readBytes();
                ProtoReader bodyStream;
                int k = (bodyStream = ProtoReader.create(body)).readTag();
                int updateType = 0;
                boolean gotUpdateType = false;
                String text = null;
                String updateURL = null;
                String updateVersion = null;
                for(; k != 0; k = bodyStream.readTag()) {
                    int l = k >>> 3;
                    if(l == 1) {
                        updateType = bodyStream.readVarInteger();
                        gotUpdateType = true;
                    } else
                    if(l == 2)
                        text = bodyStream.readString();
                    else
                    if(l == 3)
                        updateURL = bodyStream.readString();
                    else
                    if(l == 4)
                        updateVersion = bodyStream.readString();
                    else
                    if(l == 5)
                        bodyStream.readString();
                    else
                        bodyStream.skipField(k);
                }

                // The type is required. Title, URL and version may stay null and are passed on
                // unchanged.
                if(!gotUpdateType)
                    throw ParseFailure.create();
                UpdateService updateService = owner;
                String newVersion = updateVersion;
                String newURL = updateURL;
                String updateTitle = text;
                int m = updateType;
                WindowManager.activateMainMenu();
                AppShell.getLog().debug(">>>UpdateManager.applicationUpdateResponse()");
                boolean flag = false;
                // Type 2 is a critical update: the connection is dropped, and the dialog is shown
                // with FALSE so that closing it does not lead to registration.
                if(m == 2)
                {
                    AppShell.getLog().debug(">>>UpdateManager.applicationUpdateResponse() critical update");
                    WindowManager.activateMainMenu();
                    NetworkManager.disconnect(true);
                    AppShell.getLog().debug(">>>UpdateManager.applicationUpdateResponse() showing update dialog");
                    updateService.showInfoDialog(updateTitle, newURL, Boolean.FALSE);
                } else
                if(m == 1)
                {
                    AppShell.getLog().debug(">>>UpdateManager.applicationUpdateResponse() regular update");
                    String oldUpdateVersion;
                    // A type 1 reply is skipped, like an up-to-date one, when a version is already
                    // stored and compareVersions(stored, received) is zero or less. Otherwise the
                    // received version and URL are saved before the dialog opens.
                    if((oldUpdateVersion = SettingsStore2.getUpdateVersion()).length() != 0 && Utils.compareVersions(oldUpdateVersion, newVersion) <= 0)
                    {
                        flag = true;
                    } else
                    {
                        SettingsStore2.setUpdateVersion(newVersion);
                        SettingsStore2.setUpdateURL(newURL);
                        AppShell.getLog().debug(">>>UpdateManager.applicationUpdateResponse() asking user for update");
                        updateService.showInfoDialog(updateTitle, newURL, Boolean.TRUE);
                    }
                } else
                {
                    // Any type other than 1 or 2 clears the stored version, so the next type 1
                    // reply always shows its dialog.
                    AppShell.getLog().debug("Received application is up to date - logging in");
                    SettingsStore2.setUpdateVersion("");
                    flag = true;
                }
                // flag is set only for an up-to-date reply or a skipped regular update. It passes
                // control to RegistrationService and returns to the main menu.
                if(flag)
                {
                    AppShell.getLog().debug(">>>UpdateManager.applicationUpdateResponse() giving the management to Registration service: RegistrationService.register()");
                    RegistrationService.register();
                    WindowManager.activateMainMenu();
                }
            } else
            {
                inputStream.skipField(i);
            }
        }

    }
}
