/*
 * Drives the update check at startup. Once the service list arrives, it either sends an update
 * request through the shared response handler or goes straight to registration. It also handles
 * the info dialog that UpdateResponseHandler opens. onStart must run before onAvailableServices,
 * because the request goes out through the handler onStart creates.
 */
package unnamed;

public final class UpdateService implements ChildEventListener, StateListener, ServiceListener {

    /**
     * The handler is static, so a second instance's onStart replaces it and onStop on either
     * instance clears it for both.
     */
    private static UpdateResponseHandler responseHandler;

    public static UpdateService instance;

    public final void onStart() {
        responseHandler = new UpdateResponseHandler(NetworkManager.getOperations(), this);
        NetworkManager.registerOperation(6, responseHandler);
    }

    public final void onStop() {
        NetworkManager.removeOperation(responseHandler);
        responseHandler = null;
    }

    public final void onPause() {}

    public final void onChildEvent(int type, Component sender, Component source)
    {
        // Only type 2 events from the dialog built in showInfoDialog, identified by id 100099, are
        // handled here.
        if(type == 2 && source.getId() == 100099)
        {
            Object obj[] = (Object[])((AutoRepeatPanel)source).userData;
            // stateIndex 3 opens obj[0], the URL passed as the dialog message. Otherwise obj[1]
            // picks registration for a regular update or the main menu for a critical one.
            // loginRequest is cleared on every path.
            if(((ListWindow)source).stateIndex == 3)
            {
                WindowManager.activateMainMenu();
                AppShell.showPlatformRequest((String)obj[0], true);
            } else
            if(((Boolean)obj[1]).booleanValue())
            {
                RegistrationService.register();
            } else
            {
                WindowManager.activateMainMenu();
            }
            AuthManager.loginRequest = null;
        }
    }

    public final void showInfoDialog(String title, String message, Boolean showUpdateURL)
    {
        // The dialog text is the title, a blank line, the message and a newline, with no option
        // labels. userData keeps the message and flag for onChildEvent.
        ListWindow dialog = WindowManager.createOptionDialog("_info", (new StringBuffer()).append(title).append("\n\n").append(message).append('\n').toString(), new String[0], new int[0], this, 3, 0, -10, 100099);
        dialog.userData = (new Object[] {
                message, showUpdateURL
        });
    }

    public final void onStatusChangedPlaceholder(){}

    public final void onServiceUnavailable(int serviceId){}

    public final void onServiceAvailable(int serviceId){}

    public final void onAvailableServices(int services[])
    {
        AppShell.getLog().debug(">>>UpdateManager.availableServicesList()");
        boolean isUpdateServiceAvaliable = false;
        for(int i = 0; i < services.length; i++)
            if(services[i] == 6)
            {
                isUpdateServiceAvaliable = true;
                break;
            }

        AppShell.getLog().debug((new StringBuffer()).append(">>>UpdateManager.availableServicesList() isUpdateServiceAvailable=").append(isUpdateServiceAvaliable).toString());
        if(isUpdateServiceAvaliable)
        {
            AppShell.getLog().debug(">>>UpdateManager.availableServicesList() requesting the updates from the server");
            WindowManager.createAlert(AppConfig.sendingSuffix, null);
            UpdateResponseHandler handler = responseHandler;
            String gameName = AppConfig.gameName;
            String version = AppShell.getVersion();
            String locale = UserSession.getLocale();
            // request: game name, version and optional locale, wrapped in field 1
            ProtoWriter request = ProtoWriter.create();
            request.writeStringField(1, gameName);
            request.writeStringField(2, version);
            if(locale != null)
                request.writeStringField(3, locale);
            byte requestBytes[] = request.toByteArray();
            // The request goes out as field 1 of an envelope. The reply arrives through
            // UpdateResponseHandler.deliver, which reads its body from field 2.
            ProtoWriter envelope = ProtoWriter.create();
            envelope.writeRawBytesField(1, requestBytes);
            handler.transport.send(handler, envelope.toByteArray());
        } else
        {
            AppShell.getLog().debug(">>>UpdateManager.availableServicesList() giving the management to registration service");
            RegistrationService.register();
        }
    }
}
