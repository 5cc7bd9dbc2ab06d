/*
 * Implements the WFActions input API by forwarding every call to a single delegate obtained once
 * from ActionsFactory for the given driver and action duration. No other state is kept, so input
 * sources, queued sequences and built actions all live in that delegate. Builder methods return
 * whatever the delegate returns, and this wrapper does not substitute itself, so chained calls
 * continue on that returned object. Queuing calls come first in a chain, and build or perform come
 * last.
 */
package com.dorsadex.rpa.internal.interactions;

import com.dorsadex.rpa.internal.api.interactions.WFActions;
import com.dorsadex.rpa.internal.interactions.factory.ActionsFactory;

import java.time.Duration;
import java.util.Collection;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Action;
import org.openqa.selenium.interactions.Interaction;
import org.openqa.selenium.interactions.KeyInput;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.interactions.WheelInput;

public class Actions implements WFActions {

    /**
     * Resolved once in the constructor and never replaced, so the driver and duration chosen there
     * apply to every later call.
     */
    private final WFActions proxyActions;

    public Actions(WebDriver driver) {
        // Defaults the action duration to 250 milliseconds.
        this(driver, Duration.ofMillis(250));
    }

    public Actions(WebDriver driver, Duration duration) {
        // The factory chooses the concrete implementation from the driver and duration; this class
        // inspects neither.
        proxyActions = ActionsFactory.getActions(driver, duration);
    }

    /**
     * Exposes the delegate so callers can use it directly; calls made on it and calls made through
     * this wrapper act on the same object and the same queued steps.
     */
    public WFActions getProxyActions() {
        return proxyActions;
    }

    @Override
    public WFActions keyDown(CharSequence key) {
        // Each keyboard overload passes its arguments straight through; the forms without an
        // element leave targeting entirely to the delegate.
        return getProxyActions().keyDown(key);
    }

    @Override
    public WFActions keyDown(WebElement target, CharSequence key) {
        return getProxyActions().keyDown(target, key);
    }

    @Override
    public WFActions keyUp(CharSequence key) {
        return getProxyActions().keyUp(key);
    }

    @Override
    public WFActions keyUp(WebElement target, CharSequence key) {
        return getProxyActions().keyUp(target, key);
    }

    @Override
    public WFActions sendKeys(CharSequence... keys) {
        // The varargs array is handed over as is, so a null or empty keys array reaches the
        // delegate unchanged.
        return getProxyActions().sendKeys(keys);
    }

    @Override
    public WFActions sendKeys(WebElement target, CharSequence... keys) {
        return getProxyActions().sendKeys(target, keys);
    }

    @Override
    public WFActions clickAndHold(WebElement target) {
        // Press and release pairs are forwarded separately, so a hold started here stays open
        // until release is called on the same chain.
        return getProxyActions().clickAndHold(target);
    }

    @Override
    public WFActions clickAndHold() {
        return getProxyActions().clickAndHold();
    }

    @Override
    public WFActions release(WebElement target) {
        return getProxyActions().release(target);
    }

    @Override
    public WFActions release() {
        return getProxyActions().release();
    }

    @Override
    public WFActions scrollToElement(WebElement element) {
        return getProxyActions().scrollToElement(element);
    }

    @Override
    public WFActions scrollByAmount(int deltaX, int deltaY) {
        // Scroll deltas are forwarded as given, with their signs untouched, so direction is
        // decided wholly by the caller's values.
        return getProxyActions().scrollByAmount(deltaX, deltaY);
    }

    @Override
    public WFActions scrollFromOrigin(WheelInput.ScrollOrigin scrollOrigin, int deltaX, int deltaY) {
        return getProxyActions().scrollFromOrigin(scrollOrigin, deltaX, deltaY);
    }

    @Override
    public WFActions scrollDown(int times) {
        // scrollDown and scrollUp take a repeat count; the distance of each step is left to the
        // delegate.
        return getProxyActions().scrollDown(times);
    }

    @Override
    public WFActions scrollUp(int times) {
        return getProxyActions().scrollUp(times);
    }

    @Override
    public WFActions click(WebElement target) {
        // The click overloads differ only in what they forward: a target, offsets from it and a
        // click count. Each maps one-to-one to the delegate overload with the same parameters.
        return getProxyActions().click(target);
    }

    @Override
    public WFActions click() {
        return getProxyActions().click();
    }

    @Override
    public WFActions click(WebElement target, int clicks) {
        return getProxyActions().click(target, clicks);
    }

    @Override
    public WFActions click(WebElement target, int xOffset, int yOffset) {
        return getProxyActions().click(target, xOffset, yOffset);
    }

    @Override
    public WFActions click(WebElement target, int xOffset, int yOffset, int clicks) {
        return getProxyActions().click(target, xOffset, yOffset, clicks);
    }

    @Override
    public WFActions click(int clicks) {
        return getProxyActions().click(clicks);
    }

    @Override
    public WFActions doubleClick() {
        return getProxyActions().doubleClick();
    }

    @Override
    public WFActions doubleClick(WebElement target) {
        return getProxyActions().doubleClick(target);
    }

    @Override
    public WFActions doubleClick(WebElement target, int xOffset, int yOffset) {
        return getProxyActions().doubleClick(target, xOffset, yOffset);
    }

    @Override
    public WFActions tripleClick() {
        return getProxyActions().tripleClick();
    }

    @Override
    public WFActions tripleClick(WebElement target) {
        return getProxyActions().tripleClick(target);
    }

    @Override
    public WFActions tripleClick(WebElement target, int xOffset, int yOffset) {
        return getProxyActions().tripleClick(target, xOffset, yOffset);
    }

    @Override
    public WFActions tick(Interaction... actions) {
        // tick forwards raw interactions, letting a caller combine steps from several input
        // sources in a single tick.
        return getProxyActions().tick(actions);
    }

    @Override
    public WFActions moveToElement(WebElement target) {
        // Move calls are forwarded unchanged, with no bounds check on offsets or coordinates here.
        return getProxyActions().moveToElement(target);
    }

    @Override
    public WFActions moveToElement(WebElement target, int xOffset, int yOffset) {
        return getProxyActions().moveToElement(target, xOffset, yOffset);
    }

    @Override
    public WFActions moveByOffset(int xOffset, int yOffset) {
        return getProxyActions().moveByOffset(xOffset, yOffset);
    }

    @Override
    public WFActions moveToLocation(int xCoordinate, int yCoordinate) {
        return getProxyActions().moveToLocation(xCoordinate, yCoordinate);
    }

    @Override
    public WFActions contextClick() {
        return getProxyActions().contextClick();
    }

    @Override
    public WFActions contextClick(WebElement target) {
        return getProxyActions().contextClick(target);
    }

    @Override
    public WFActions contextClick(WebElement target, int xOffset, int yOffset) {
        return getProxyActions().contextClick(target, xOffset, yOffset);
    }

    @Override
    public WFActions wheelClick(WebElement target) {
        return getProxyActions().wheelClick(target);
    }

    @Override
    public WFActions wheelClick(WebElement target, int xOffset, int yOffset) {
        return getProxyActions().wheelClick(target, xOffset, yOffset);
    }

    @Override
    public WFActions dragAndDrop(WebElement source, WebElement target) {
        return getProxyActions().dragAndDrop(source, target);
    }

    @Override
    public WFActions dragAndDropBy(WebElement source, int xOffset, int yOffset) {
        return getProxyActions().dragAndDropBy(source, xOffset, yOffset);
    }

    @Override
    public WFActions pause(long pause) {
        // Both pause forms forward their value without conversion; the long form reaches the
        // delegate's own long overload.
        return getProxyActions().pause(pause);
    }

    @Override
    public WFActions pause(Duration duration) {
        return getProxyActions().pause(duration);
    }

    @Override
    public WFActions setActiveKeyboard(String name) {
        // The setters switch the named input source inside the delegate, and the getters read back
        // what it holds, so a name set here is also visible through getProxyActions.
        return getProxyActions().setActiveKeyboard(name);
    }

    @Override
    public KeyInput getActiveKeyboard() {
        return getProxyActions().getActiveKeyboard();
    }

    @Override
    public WFActions setActivePointer(PointerInput.Kind kind, String name) {
        return getProxyActions().setActivePointer(kind, name);
    }

    @Override
    public PointerInput getActivePointer() {
        return getProxyActions().getActivePointer();
    }

    @Override
    public WFActions setActiveWheel(String name) {
        return getProxyActions().setActiveWheel(name);
    }

    @Override
    public WheelInput getActiveWheel() {
        return getProxyActions().getActiveWheel();
    }

    @Override
    public Duration getActionDuration() {
        // Reads the duration from the delegate rather than keeping the constructor argument in
        // this class.
        return getProxyActions().getActionDuration();
    }

    @Override
    public Action build() {
        // Hands back the delegate's Action as is; this wrapper adds no caching of built actions.
        return getProxyActions().build();
    }


    @Override
    public void perform() {
        // Returns nothing, so it ends a chain; execution is left wholly to the delegate.
        getProxyActions().perform();
    }

    @Override
    public Collection<Sequence> getSequences() {
        // Returns the delegate's collection directly, with no copy made here.
        return getProxyActions().getSequences();
    }
}
