package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Receives the captcha image that registration and password recovery ask for, with its caption.
 */
public interface CaptchaListener {
    void onCaptcha(Image image, String title);
}
