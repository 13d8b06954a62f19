/*
 * Builds window 12, which has a login field prefilled from the country phone prefix, a country row
 * with a change button, a captcha input, and a captcha image with a refresh button. It follows
 * UserSession country changes through onPropertyChanged. It asks RegistrationService for a captcha
 * when it becomes visible, on refresh and after most status updates. On submit it passes the login
 * and captcha text to requestPasswordReset, with this screen as the status handler. onCaptcha puts
 * each new image on screen and clears the typed answer.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class NewPlaylistScreen extends ListWindow implements CaptchaListener, StatusHandler,
        PropertyListener {
    private DateField2 loginField;
    private LabelItem captchaLabel;
    private SpriteWidget captchaImage;
    private DateField2 captchaInput;
    private MultiLineLabel countryLabel;
    private Button changeButton;

    public NewPlaylistScreen() {
        ScreenFactory.getRoomSlot(-11);
        Panel panel2 = ScreenFactory.createColumn();
        loginField = WindowDescriptor.addLabeledField(panel2, "_logininfo");
        Panel panel3 = new DividedColumn();
        countryLabel = new MultiLineLabel("");
        countryLabel.setAlign(20);
        panel3.addItem(countryLabel);
        changeButton = ScreenFactory.createStyledText("_change", -1, -1);
        changeButton.setAlign(33);
        changeButton.setId(7);
        panel3.addItem(changeButton);
        panel2.addItem(new Button2(panel3));
        // Passing null makes updateCountry use the session country, or a placeholder with an empty
        // phone when there is none.
        updateCountry((Profile) null);
        // Registered here and removed in onClosed; in between, each "country" property change
        // refills the login field.
        UserSession.addListener(this);
        Panel panel4 = new DividedColumn();
        captchaLabel = new MultiLineLabel("_captcha");
        captchaLabel.setAlign(20);
        panel4.addItem(captchaLabel);
        captchaInput = new DateField2("");
        captchaInput.setConstraints(3);
        captchaInput.title = captchaLabel;
        captchaInput.setAlign(33);
        captchaInput.setWidth(160);
        panel4.addItem(captchaInput);
        panel2.addItem(new Button2(panel4));
        Panel panel5 = new DividedColumn();
        captchaImage = new SpriteWidget();
        captchaImage.setAlign(3);
        captchaImage.setWidth(120);
        captchaImage.setHeight(60);
        panel5.addItem(captchaImage);

        Component butt = ScreenFactory.createStyledText("_rfrsh", -1, -1);
        butt.setId(1);
        butt.setAlign(3);
        panel5.addItem(butt);
        panel2.addItem(new Button2(panel5));
        Panel panel6 = panel2;
        // Only the y coordinate changes; x, width and height are read back from the same panel.
        panel2.setBounds(panel2.getX(), UiSettings.getPlatformFlags(), panel6.getBoundsWidth(), panel6.getBoundsHeight());
        this.createLabeledWindow(panel6, "_newpl", 12, -11, true);
    }

    protected final void onSelect(int arg0) {
    }

    /**
     * Ids come from button presses or a child window's stateIndex: 7 (the change button) installs
     * the default items callback, 2 submits, 1 (refresh) asks for a captcha, and 6 does nothing.
     */
    private void handleCommand(int id) {
        switch (id) {
            case 7: {
                RegistrationService.setItemsCallback(RegistrationService.itemsCallbackDefault);
                return;
            }
            case 6: {
                return;
            }
            case 2: {
                submitLogin();
                return;
            }
            case 1: {
                showCaptchaIfNeeded();
                return;
            }
        }
    }

    public final void onChildEvent(int eventType, Component w1, Component w2) {
        super.onChildEvent(eventType, w1, w2);

        switch (eventType) {
            case 2: {
                ListWindow window = (ListWindow) w2;
                handleCommand(window.stateIndex);
                break;
            }

            case 1: {
                handleCommand(w2.getId());
                break;
            }
            case 8: {
                hasFlag(0);
                break;
            }
            case 7: {
                submitLogin();
            }
        }
    }

    private void submitLogin() {
        RegistrationService.requestPasswordReset(loginField.textField.getValue(), captchaInput.textField.getValue(), this);
    }

    private void updateCountry(Profile country) {
        // The assignment inside the condition replaces a null argument with the session country,
        // and the placeholder is used only if that is null too.
        if (country == null && (country = UserSession.getCountry()) == null) {
            country = new Profile("_countrynotdefined", "", "", new Integer(0));
        }

        // The label and field updates run under the render lock, so they do not overlap a frame
        // drawn under the same lock.
        synchronized (FrameManager.getRenderLock()) {
            countryLabel.setLabel("_cntry: " + country.name);
            StringBuffer result = new StringBuffer();

            // keep only the digits of the country phone prefix
            if (country.phone != null) {
                for (int i = 0; i < country.phone.length(); i++) {
                    char ch = country.phone.charAt(i);
                    if (ch >= '0' && ch <= '9') {
                        result.append(ch);
                    }
                }
            }

            String loginName = result.toString();
            boolean focused = loginField.isFocused();

            // A focused field leaves edit mode before its value is replaced and goes back into it
            // afterwards, so the editor stays in step with the new text.
            if (focused) {
                loginField.textField.endEdit();
            }

            loginField.setValue(loginName);

            if (focused) {
                loginField.beginEdit();
            }

            // A missing, negative or zero maxLength becomes 15. For example, -3 is clamped to 0
            // and then set to 15, while 12 stays 12.
            int maxLength = 0;
            if (country.maxLength != null) {
                maxLength = Math.max(0, country.maxLength.intValue());
            }

            if (maxLength == 0) {
                maxLength = 15;
            }

            loginField.setMaxSize(maxLength);
        }
    }

    public final void onCaptcha(Image image, String title) {
        // Calls activateMainMenu, then swaps in the image and any new title and clears the old
        // answer, all under the render lock.
        synchronized (FrameManager.getRenderLock()) {
            WindowManager.activateMainMenu();

            if (title != null) {
                captchaLabel.setLabel(title);
            }

            captchaImage.setImage(image);
            captchaInput.setValue("");
        }
    }

    private void showCaptchaIfNeeded() {
        // An alert with this screen as its listener appears only when setCaptchaCallback returns
        // true.
        if (RegistrationService.setCaptchaCallback(this)) {
            WindowManager.createAlert(AppConfig.sendingSuffix, this);
        }
    }

    public final void onPropertyChanged(String key, Object value) {
        if (key == "country") {
            updateCountry((Profile) value);
        }
    }

    protected final void onClosed() {
        UserSession.removeListener(this);
    }

    protected final void onVisibilityChanged(boolean flag) {
        super.onVisibilityChanged(flag);

        // Each time the screen becomes visible, it asks for a fresh captcha and installs the
        // default item callback.
        if (flag) {
            showCaptchaIfNeeded();
            RegistrationService.setItemCallback(RegistrationService.itemCallbackDefault);
        }
    }

    public final void onStatusUpdate(StatusResponse status) {
        // Codes 2 and 3 keep the current captcha, any other non-null status asks for a new one,
        // and null is ignored.
        if (status != null && status.code != 3 && status.code != 2) {
            showCaptchaIfNeeded();
        }
    }
}
