/*
 * Declares a chain of input steps for keyboard, pointer and wheel devices. Every step method
 * returns WFActions so calls can be chained one after another. build yields a single Action and
 * perform runs the chain, while getSequences returns the Sequence objects collected so far. The
 * setActive methods pick a device by name, pointers also by kind, and the matching getters return
 * the device in use. Overloads of one step differ only in whether a target element, x and y
 * offsets, or a click count are given.
 */
package com.dorsadex.rpa.internal.api.interactions;

import java.time.Duration;
import java.util.Collection;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Action;
import org.openqa.selenium.interactions.Interaction;
import org.openqa.selenium.interactions.KeyInput;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.interactions.WheelInput;

/**
 * A chain of user actions (keys, pointer, wheel) that is built call by call and then performed.
 */
public interface WFActions {

    WFActions keyDown(CharSequence key);

    WFActions keyDown(WebElement target, CharSequence key);

    WFActions keyUp(CharSequence key);

    WFActions keyUp(WebElement target, CharSequence key);

    WFActions sendKeys(CharSequence... keys);

    WFActions sendKeys(WebElement target, CharSequence... keys);

    WFActions clickAndHold(WebElement target);

    WFActions clickAndHold();

    WFActions release(WebElement target);

    WFActions release();

    WFActions scrollToElement(WebElement element);

    WFActions scrollByAmount(int deltaX, int deltaY);

    WFActions scrollFromOrigin(WheelInput.ScrollOrigin scrollOrigin, int deltaX, int deltaY);

    WFActions scrollDown(int times);

    WFActions scrollUp(int times);

    WFActions click(WebElement target);

    WFActions click();

    WFActions click(WebElement target, int clicks);

    WFActions click(WebElement target, int xOffset, int yOffset);

    WFActions click(WebElement target, int xOffset, int yOffset, int clicks);

    WFActions click(int clicks);

    WFActions doubleClick();

    WFActions doubleClick(WebElement target);

    WFActions doubleClick(WebElement target, int xOffset, int yOffset);

    WFActions tripleClick();

    WFActions tripleClick(WebElement target);

    WFActions tripleClick(WebElement target, int xOffset, int yOffset);

    WFActions tick(Interaction... actions);

    WFActions moveToElement(WebElement target);

    WFActions moveToElement(WebElement target, int xOffset, int yOffset);

    WFActions moveByOffset(int xOffset, int yOffset);

    WFActions moveToLocation(int xCoordinate, int yCoordinate);

    WFActions contextClick();

    WFActions contextClick(WebElement target);

    WFActions contextClick(WebElement target, int xOffset, int yOffset);

    WFActions wheelClick(WebElement target);

    WFActions wheelClick(WebElement target, int xOffset, int yOffset);

    WFActions dragAndDrop(WebElement source, WebElement target);

    WFActions dragAndDropBy(WebElement source, int xOffset, int yOffset);

    WFActions pause(long pause);

    WFActions pause(Duration duration);

    WFActions setActiveKeyboard(String name);

    KeyInput getActiveKeyboard();

    WFActions setActivePointer(PointerInput.Kind kind, String name);

    PointerInput getActivePointer();

    WFActions setActiveWheel(String name);

    WheelInput getActiveWheel();

    Duration getActionDuration();

    Action build();

    void perform();

    Collection<Sequence> getSequences();
}
