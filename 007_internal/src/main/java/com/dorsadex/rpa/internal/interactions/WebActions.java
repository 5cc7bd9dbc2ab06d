/*
 * Builds W3C action chains for a driver, extending Selenium's Actions with overrides that return
 * WebActions so every chained call keeps this type. Every interaction, whether from the inherited
 * methods or from the extra forms here, goes through tick, which passes it to Selenium and mirrors
 * it into recordedSequences keyed by input source. The mirror keeps all sequences the same length
 * in ticks by padding idle sources with zero pauses, so getSequences shows the chain as it stands.
 * build hands the chain to Selenium and empties the mirror and its tick count, so each chain is
 * recorded from scratch.
 */
package com.dorsadex.rpa.internal.interactions;

import com.dorsadex.rpa.internal.api.interactions.WFActions;

import java.time.Duration;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Action;
import org.openqa.selenium.interactions.InputSource;
import org.openqa.selenium.interactions.Interaction;
import org.openqa.selenium.interactions.Pause;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.interactions.WheelInput;

/**
 * W3C user actions on a driver. Selenium's Actions builds the chain; this class adds the multi-click,
 * offset, wheel-button, location and step-scroll forms, and keeps the recorded sequences readable until
 * the chain is built.
 */
public class WebActions extends org.openqa.selenium.interactions.Actions implements WFActions {

  /**
   * Wheel distance of one scroll step, in CSS pixels.
   */
  public static final int SCROLL_STEP = 100;

  /**
   * Used only by moveToLocation and the scroll steps here; the inherited Selenium methods are not
   * given it.
   */
  private final Duration actionDuration;
  /**
   * Mirror of the chain per input source; LinkedHashMap keeps the order in which sources first
   * acted, which is the order getSequences returns.
   */
  private final Map<InputSource, Sequence> recordedSequences = new LinkedHashMap<>();
  /**
   * Ticks added since the last build; a source seen for the first time is padded with this many
   * pauses.
   */
  private int recordedTicks;

  public WebActions(WebDriver driver, Duration actionDuration) {
    super(driver);
    this.actionDuration = actionDuration;
  }

  /**
   * Each override below calls the Selenium method and returns this as WebActions, so inherited and
   * added calls chain in any order.
   */
  @Override
  public WebActions keyDown(CharSequence key) {
    super.keyDown(key);
    return this;
  }

  @Override
  public WebActions keyDown(WebElement target, CharSequence key) {
    super.keyDown(target, key);
    return this;
  }

  @Override
  public WebActions keyUp(CharSequence key) {
    super.keyUp(key);
    return this;
  }

  @Override
  public WebActions keyUp(WebElement target, CharSequence key) {
    super.keyUp(target, key);
    return this;
  }

  @Override
  public WebActions sendKeys(CharSequence... keys) {
    super.sendKeys(keys);
    return this;
  }

  @Override
  public WebActions sendKeys(WebElement target, CharSequence... keys) {
    super.sendKeys(target, keys);
    return this;
  }

  @Override
  public WebActions clickAndHold(WebElement target) {
    super.clickAndHold(target);
    return this;
  }

  @Override
  public WebActions clickAndHold() {
    super.clickAndHold();
    return this;
  }

  @Override
  public WebActions release(WebElement target) {
    super.release(target);
    return this;
  }

  @Override
  public WebActions release() {
    super.release();
    return this;
  }

  @Override
  public WebActions scrollToElement(WebElement element) {
    super.scrollToElement(element);
    return this;
  }

  @Override
  public WebActions scrollByAmount(int deltaX, int deltaY) {
    super.scrollByAmount(deltaX, deltaY);
    return this;
  }

  @Override
  public WebActions scrollFromOrigin(WheelInput.ScrollOrigin scrollOrigin, int deltaX, int deltaY) {
    super.scrollFromOrigin(scrollOrigin, deltaX, deltaY);
    return this;
  }

  @Override
  public WebActions click(WebElement target) {
    super.click(target);
    return this;
  }

  @Override
  public WebActions click() {
    super.click();
    return this;
  }

  @Override
  public WebActions doubleClick(WebElement target) {
    super.doubleClick(target);
    return this;
  }

  @Override
  public WebActions doubleClick() {
    super.doubleClick();
    return this;
  }

  @Override
  public WebActions moveToElement(WebElement target) {
    super.moveToElement(target);
    return this;
  }

  @Override
  public WebActions moveToElement(WebElement target, int xOffset, int yOffset) {
    super.moveToElement(target, xOffset, yOffset);
    return this;
  }

  @Override
  public WebActions moveByOffset(int xOffset, int yOffset) {
    super.moveByOffset(xOffset, yOffset);
    return this;
  }

  @Override
  public WebActions contextClick(WebElement target) {
    super.contextClick(target);
    return this;
  }

  @Override
  public WebActions contextClick() {
    super.contextClick();
    return this;
  }

  @Override
  public WebActions dragAndDrop(WebElement source, WebElement target) {
    super.dragAndDrop(source, target);
    return this;
  }

  @Override
  public WebActions dragAndDropBy(WebElement source, int xOffset, int yOffset) {
    super.dragAndDropBy(source, xOffset, yOffset);
    return this;
  }

  @Override
  public WebActions pause(long pause) {
    super.pause(pause);
    return this;
  }

  @Override
  public WebActions pause(Duration duration) {
    super.pause(duration);
    return this;
  }

  @Override
  public WebActions setActiveKeyboard(String name) {
    super.setActiveKeyboard(name);
    return this;
  }

  @Override
  public WebActions setActivePointer(PointerInput.Kind kind, String name) {
    super.setActivePointer(kind, name);
    return this;
  }

  @Override
  public WebActions setActiveWheel(String name) {
    super.setActiveWheel(name);
    return this;
  }

  /**
   * Each click is a left-button down and up on the active pointer, two ticks, with no pause
   * between clicks; click(3) adds six ticks, and zero or a negative count adds none.
   */
  @Override
  public WebActions click(int clicks) {
    for (int i = 0; i < clicks; i++) {
      clickButton(PointerInput.MouseButton.LEFT);
    }
    return this;
  }

  @Override
  public WebActions click(WebElement target, int clicks) {
    // The move comes first, so the clicks land wherever that move left the pointer.
    return moveToElement(target).click(clicks);
  }

  @Override
  public WebActions click(WebElement target, int xOffset, int yOffset) {
    // The offsets go to Selenium's moveToElement with offsets; the click is Selenium's single
    // click.
    return moveToElement(target, xOffset, yOffset).click();
  }

  @Override
  public WebActions click(WebElement target, int xOffset, int yOffset, int clicks) {
    return moveToElement(target, xOffset, yOffset).click(clicks);
  }

  @Override
  public WebActions doubleClick(WebElement target, int xOffset, int yOffset) {
    return moveToElement(target, xOffset, yOffset).doubleClick();
  }

  @Override
  public WebActions tripleClick() {
    // Three left clicks, six ticks.
    return click(3);
  }

  @Override
  public WebActions tripleClick(WebElement target) {
    return click(target, 3);
  }

  @Override
  public WebActions tripleClick(WebElement target, int xOffset, int yOffset) {
    return click(target, xOffset, yOffset, 3);
  }

  @Override
  public WebActions contextClick(WebElement target, int xOffset, int yOffset) {
    return moveToElement(target, xOffset, yOffset).contextClick();
  }

  @Override
  public WebActions wheelClick(WebElement target) {
    // Same as the offset form with both offsets 0.
    return wheelClick(target, 0, 0);
  }

  @Override
  public WebActions wheelClick(WebElement target, int xOffset, int yOffset) {
    // The move comes first so the middle button is pressed over the element; down and up then add
    // two more ticks.
    moveToElement(target, xOffset, yOffset);
    return clickButton(PointerInput.MouseButton.MIDDLE);
  }

  @Override
  public WebActions scrollDown(int times) {
    // scrollDown(3) adds three ticks of 100 pixels each, 300 in total.
    return scrollSteps(times, SCROLL_STEP);
  }

  @Override
  public WebActions scrollUp(int times) {
    // The negative delta scrolls up; scrollUp(2) adds two ticks of -100.
    return scrollSteps(times, -SCROLL_STEP);
  }

  /**
   * Moves the pointer to a point of the viewport over the action duration.
   */
  @Override
  public WebActions moveToLocation(int xCoordinate, int yCoordinate) {
    // The coordinates are absolute within the viewport, not relative to the pointer's current
    // position.
    return tick(getActivePointer().createPointerMove(actionDuration, PointerInput.Origin.viewport(),
        xCoordinate, yCoordinate));
  }

  /**
   * Every W3C interaction of the chain passes here; the sequences are recorded per input source as
   * Selenium's Actions records them, each source padded with a pause for the ticks it has no part in.
   */
  @Override
  public WebActions tick(Interaction... actions) {
    // Selenium's own chain is updated first; the mirror below follows the same interactions.
    super.tick(actions);
    // Sources that act in this tick; two interactions from one source both go into its sequence.
    Set<InputSource> seen = new HashSet<>();
    for (Interaction action : actions) {
      seen.add(action.getSource());
      recordedSequence(action.getSource()).addAction(action);
    }
    // Only sources already in the map are padded, and sources that joined in this tick were marked
    // seen above. With a pointer and a keyboard recorded, a tick holding only a pointer move gives
    // the keyboard one zero pause.
    for (InputSource source : List.copyOf(recordedSequences.keySet())) {
      if (!seen.contains(source)) {
        recordedSequences.get(source).addAction(new Pause(source, Duration.ZERO));
      }
    }
    // Counted after padding, so a source joining in the next tick gets one pause for each
    // completed tick.
    recordedTicks++;
    return this;
  }

  @Override
  public Duration getActionDuration() {
    return actionDuration;
  }

  /**
   * The sequences recorded since the chain was last built.
   */
  @Override
  public Collection<Sequence> getSequences() {
    // A snapshot list: later ticks do not change which sequences it holds, though the Sequence
    // objects in it are the same ones further ticks extend.
    return List.copyOf(recordedSequences.values());
  }

  @Override
  public Action build() {
    // Reset so getSequences is empty and a source in the next chain gets no padding for this
    // chain's ticks.
    recordedSequences.clear();
    recordedTicks = 0;
    return super.build();
  }

  /**
   * Returns the live sequence for the source, creating and storing it on first use.
   */
  private Sequence recordedSequence(InputSource source) {
    Sequence sequence = recordedSequences.get(source);
    if (sequence == null) {
      // A source that joins late starts with a pause for each earlier tick.
      sequence = new Sequence(source, recordedTicks);
      recordedSequences.put(source, sequence);
    }
    return sequence;
  }

  /**
   * Press and release on the active pointer, as two separate ticks.
   */
  private WebActions clickButton(PointerInput.MouseButton button) {
    tick(getActivePointer().createPointerDown(button.asArg()));
    return tick(getActivePointer().createPointerUp(button.asArg()));
  }

  /**
   * Each step is one scroll tick from the viewport origin at 0,0 with only a vertical delta; times
   * of zero or less adds nothing.
   */
  private WebActions scrollSteps(int times, int deltaY) {
    for (int i = 0; i < times; i++) {
      tick(getActiveWheel().createScroll(0, 0, 0, deltaY, actionDuration, WheelInput.ScrollOrigin.fromViewport()));
    }
    return this;
  }
}
