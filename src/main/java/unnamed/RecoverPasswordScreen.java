/*
 * Builds window 18 for password recovery, with a login field prefilled from SettingsStore2, a
 * captcha image with a refresh button, and a captcha input. A captcha is requested as soon as the
 * screen is built, and again on refresh or after a failed status. Confirm sends the login and
 * captcha text to RegistrationService.recoverPassword, and onStatusUpdate passes 1 to hasFlag when
 * the answer has code 1. onCaptcha shows each new image and clears the typed answer.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RecoverPasswordScreen extends ListWindow implements CaptchaListener, StatusHandler {
    private DateField2 loginField;
    private DateField2 captchaInput;
    private SpriteWidget captchaImage;
    private LabelItem captchaLabel;

    public RecoverPasswordScreen() {
        Panel panel = ScreenFactory.createColumn();
        panel.setFillWidth(true);
        panel.addItem(new MultiLineLabel("_logininfo"));

        Panel panel2 = new DividedColumn();
        LabelItem label2 = new LabelItem("_loginlabel:");
        label2.setAlign(20);
        panel2.addItem(label2);

        // Starts with the last saved login, which LoginScreen's recovery option stores just before
        // it opens window 18. Input is capped at 15 characters.
        loginField = new DateField2(SettingsStore2.getLogin());
        loginField.setMaxSize(15);
        loginField.setConstraints(3);
        loginField.setTitle("_logintitle");
        loginField.setAlign(33);
        loginField.setWidth(160);
        panel2.addItem(loginField);
        panel.addItem(new Button2(panel2));

        Panel panel3 = new DividedColumn();
        captchaImage = new SpriteWidget();
        captchaImage.setAlign(3);
        captchaImage.setWidth(120);
        captchaImage.setHeight(60);
        panel3.addItem(captchaImage);

        Component butt = ScreenFactory.createStyledText("_rfrsh", -1, -1);
        butt.setId(1);
        butt.setAlign(3);
        panel3.addItem(butt);
        panel.addItem(new Button2(panel3));

        Panel panel4 = new DividedColumn();
        // Starts with no text; onCaptcha fills it when a captcha arrives with a title.
        captchaLabel = new MultiLineLabel();
        captchaLabel.setAlign(20);
        panel4.addItem(captchaLabel);
        captchaInput = new DateField2("");
        captchaInput.setConstraints(3);
        captchaInput.title = captchaLabel;
        captchaInput.setAlign(33);
        captchaInput.setWidth(160);
        panel4.addItem(captchaInput);
        panel.addItem(new Button2(panel4));

        ScreenFactory.getRoomSlot(-11);
        setBounds(getX(), UiSettings.getPlatformFlags(), getBoundsWidth(), getBoundsHeight());

        this.createLabeledWindow(panel, "_recoverscrlabel", 18, -11, true);
        // The first captcha is requested while the screen is built, so the user does not have to
        // press refresh.
        showCaptchaIfNeeded();
    }

    protected final void onSelect(int arg0) {
    }

    public final void onCaptcha(Image image, String text) {
        WindowManager.activateMainMenu();
        // A null title keeps the current label, while the image and the cleared answer are always
        // applied.
        if (text != null) {
            captchaLabel.setLabel(text);
        }

        captchaImage.setImage(image);
        captchaInput.setValue("");
    }

    private void showCaptchaIfNeeded() {
        if (RegistrationService.setCaptchaCallback(this)) {
            WindowManager.createAlert(AppConfig.sendingSuffix, this);
        }
    }

    public final void onChildEvent(int eventType, Component w1, Component w2) {
        switch (eventType) {
            case 8: {
                hasFlag(0);
                break;
            }

            // Type 7 asks for a new password for the login, answered in onStatusUpdate.
            case 7: {
                RegistrationService.recoverPassword(loginField.textField.getValue(), captchaInput.textField.getValue(), this);
                return;
            }

            // Only the refresh button (id 1) acts. Any other id falls through to default and
            // returns.
            case 1: {
                switch (w2.getId()) {
                    case 1: {
                        showCaptchaIfNeeded();
                        return;
                    }
                }
            }

            default: {
                return;
            }
        }
    }

    /**
     * Code 1 (a new password was sent) closes the screen; codes 2 and 3 keep the captcha, any
     * other code loads a new one.
     */
    public final void onStatusUpdate(StatusResponse status) {
        if (status != null) {
            if (status.code == 1) {
                hasFlag(1);
            } else if (status.code != 3 && status.code != 2) {
                showCaptchaIfNeeded();
            }
        }
    }
}
