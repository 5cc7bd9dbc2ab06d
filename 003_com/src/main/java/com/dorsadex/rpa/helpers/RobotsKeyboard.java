package com.dorsadex.rpa.helpers;

import com.dorsadex.rpa.helpers.utils.ApiUtils;

import org.openqa.selenium.interactions.Keyboard;

/**
 * Wraps a Selenium Keyboard. pressKey and releaseKey first check the driver type; sendKeys does
 * not.
 */
public class RobotsKeyboard implements Keyboard {

    private final Keyboard keyboard;

    public RobotsKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void sendKeys(CharSequence... charSequences) {
        keyboard.sendKeys(charSequences);
    }

    /**
     * Sends the sequence of keystrokes built from the given value.
     *
     * @param text parameter of any type, converted to a string array before sending
     */
    public void sendKeys(Object text) {
        // The cast works because a String[] can be viewed as a CharSequence[] through Java array
        // covariance.
        keyboard.sendKeys((CharSequence[]) ApiUtils.toStringArray(text));
    }

    @Override
    public void pressKey(CharSequence keyToPress) {
        ApiUtils.checkDesktopOrUniversalDriver();
        keyboard.pressKey(keyToPress);
    }

    @Override
    public void releaseKey(CharSequence keyToRelease) {
        ApiUtils.checkDesktopOrUniversalDriver();
        keyboard.releaseKey(keyToRelease);
    }
}
