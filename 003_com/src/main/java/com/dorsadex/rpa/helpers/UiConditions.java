package com.dorsadex.rpa.helpers;

import com.dorsadex.rpa.helpers.conditions.AndUiCondition;
import com.dorsadex.rpa.helpers.conditions.ExpectsAttribute;
import com.dorsadex.rpa.helpers.conditions.ExpectsValue;
import com.dorsadex.rpa.helpers.conditions.HasAttribute;
import com.dorsadex.rpa.helpers.conditions.HasCssClass;
import com.dorsadex.rpa.helpers.conditions.IsDisabled;
import com.dorsadex.rpa.helpers.conditions.IsDisplayed;
import com.dorsadex.rpa.helpers.conditions.IsEnabled;
import com.dorsadex.rpa.helpers.conditions.IsExists;
import com.dorsadex.rpa.helpers.conditions.IsFocused;
import com.dorsadex.rpa.helpers.conditions.IsHidden;
import com.dorsadex.rpa.helpers.conditions.IsSelected;
import com.dorsadex.rpa.helpers.conditions.MatchRegexp;
import com.dorsadex.rpa.helpers.conditions.NotUiCondition;
import com.dorsadex.rpa.helpers.conditions.OrUiCondition;
import com.dorsadex.rpa.helpers.conditions.TextCaseInSensitive;
import com.dorsadex.rpa.helpers.conditions.TextCaseSensitive;
import com.dorsadex.rpa.helpers.conditions.UiCondition;
import com.dorsadex.rpa.helpers.conditions.Wrapper;

/**
 * Factory for named conditions. The first constructor argument is a label. Several members build
 * the same check under different labels.
 */
@SuppressWarnings("unused")
public class UiConditions {

    private UiConditions() {
    }

    /**
     * The constants are single shared instances created at class load.
     */
    public static final UiCondition ENABLED = new IsEnabled("enabled");
    public static final UiCondition DISABLED = new IsDisabled("disabled");
    public static final UiCondition VISIBLE = new IsDisplayed("visible");
    public static final UiCondition EXIST = new IsExists("exist");
    /**
     * Same check as EXIST; only the label differs.
     */
    public static final UiCondition PRESENT = new IsExists("present");

    /**
     * HIDDEN, DISAPPEAR and DISAPPEARS are all IsHidden with the same flag and differ only in
     * their labels.
     */
    public static final UiCondition HIDDEN = new IsHidden("hidden", true);
    /**
     * APPEAR and APPEARS are the same check as VISIBLE under other labels.
     */
    public static final UiCondition APPEAR = new IsDisplayed("appear");
    public static final UiCondition APPEARS = new IsDisplayed("appears");
    public static final UiCondition DISAPPEARS = new IsHidden("disappears", true);
    public static final UiCondition DISAPPEAR = new IsHidden("disappear", true);
    /**
     * The second argument is the attribute name, as in attribute(String). So this checks that a
     * "readonly" attribute is present, not what value it has.
     */
    public static final UiCondition READONLY = new HasAttribute("readonly", "readonly");
    public static final UiCondition FOCUSED = new IsFocused("focused");
    public static final UiCondition SELECTED = new IsSelected("selected");

    /**
     * Checks that an element is empty: empty "value" attribute and empty text.
     */
    public static final UiCondition EMPTY_ELEMENT = and("empty", value(""), text(""));

    /**
     * Returns a condition that an element has the specified attribute and value.
     *
     * @param attributeName the attribute name.
     * @param attributeValue the attribute value.
     * @return a condition named "has attribute".
     */
    public static UiCondition hasAttribute(String attributeName, String attributeValue) {
        // Builds the same check as attribute(String, String); only the label differs.
        return new ExpectsAttribute("has attribute", attributeName, attributeValue);
    }

    /**
     * Returns a condition enforcing that an element has the specified attribute.
     *
     * @param attributeName the attribute name.
     * @return a condition named "attribute".
     */
    public static UiCondition attribute(String attributeName) {
        // Checks only that the attribute is present, whatever its value.
        return new HasAttribute("attribute", attributeName);
    }

    /**
     * Returns a condition enforcing that an element has the specified attribute
     * with the specified value.
     *
     * @param attributeName the attribute name.
     * @param expectedAttributeValue the attribute value.
     * @return a condition named "attribute".
     */
    public static UiCondition attribute(String attributeName, String expectedAttributeValue) {
        return new ExpectsAttribute("attribute", attributeName, expectedAttributeValue);
    }

    /**
     * Returns a condition enforcing that an element's value contains the specified string.
     *
     * @param expectedPartOfValue the string that should be present in the value.
     * @return a condition named "part of value".
     */
    public static UiCondition partialValue(String expectedPartOfValue) {
        // Uses ExpectsValue for a partial match, while value(String) uses ExpectsAttribute on the
        // "value" attribute for an exact match.
        return new ExpectsValue("part of value", expectedPartOfValue);
    }

    public static UiCondition hasPartialValue(String expectedPartOfValue) {
        // Same check as partialValue, labelled "has part of value".
        return new ExpectsValue("has part of value", expectedPartOfValue);
    }

    /**
     * Returns a condition enforcing that the element's "value" attribute
     * equals the specified value.
     *
     * @param expectedValue the attribute value.
     * @return a condition named "value".
     */
    public static UiCondition value(String expectedValue) {
        // The label and the attribute name are both "value". The first argument names the
        // condition; the second names the attribute.
        return new ExpectsAttribute("value", "value", expectedValue);
    }

    /**
     * Same check as value(String), labelled "has value".
     */
    public static UiCondition hasValue(String expectedValue) {
        return new ExpectsAttribute("has value", "value", expectedValue);
    }

    /**
     * Returns a condition enforcing that the element's "name" attribute
     * equals the specified value.
     *
     * @param name the attribute value.
     * @return a condition named "name".
     */
    public static UiCondition name(String name) {
        return new ExpectsAttribute("name", "name", name);
    }

    /**
     * Compares the "type" attribute with the given value.
     */
    public static UiCondition type(String type) {
        return new ExpectsAttribute("type", "type", type);
    }

    /**
     * Returns a condition enforcing that the element's "id" attribute
     * equals the specified value.
     *
     * @param id the attribute value.
     * @return a condition named "id".
     */
    public static UiCondition id(String id) {
        return new ExpectsAttribute("id", "id", id);
    }

    /**
     * Returns a case sensitive condition on an element's text.
     *
     * @param text the expected text, case sensitive.
     * @return a condition named "has text".
     */
    public static UiCondition hasText(String text) {
        // Same check as text(String); only the label differs.
        return new TextCaseSensitive("has text", text);
    }

    /**
     * Returns a case sensitive condition on an element's text.
     *
     * @param text the expected text, case sensitive.
     * @return a condition named "text".
     */
    public static UiCondition text(String text) {
        return new TextCaseSensitive("text", text);
    }

    /**
     * Returns a case insensitive condition on an element's text.
     *
     * @param text the expected text.
     * @return a condition named "case insensitive text".
     */
    public static UiCondition textCaseInSensitive(String text) {
        // Unlike text and hasText, letter case is ignored when comparing.
        return new TextCaseInSensitive("case insensitive text", text);
    }

    /**
     * Returns a condition enforcing that an element's text matches the specified regular expression.
     *
     * @param regex the regular expression that should match the text.
     * @return a non-null condition.
     */

    public static UiCondition matchRegexp(String regex) {
        return new MatchRegexp("match regexp", regex);
    }

    /**
     * Returns a condition enforcing that an element has the specified CSS class.
     *
     * @param cssClass the name of the CSS class.
     * @return a condition named "has css class".
     */
    public static UiCondition hasClass(String cssClass) {
        return new HasCssClass("has css class", cssClass);
    }

    /**
     * Returns a condition enforcing that an element has the specified CSS class.
     *
     * @param cssClass the name of the CSS class.
     * @return a condition named "css class".
     */
    public static UiCondition cssClass(String cssClass) {
        return new HasCssClass("css class", cssClass);
    }

    /**
     * Returns a condition that satisfies only if the specified condition is not satisfied.
     *
     * @param condition a specified element condition.
     * @return the negated condition.
     */
    public static UiCondition not(UiCondition condition) {
        // Takes no name argument, unlike and and or.
        return new NotUiCondition(condition);
    }

    /**
     * Returns a condition that requires all of the specified conditions.
     *
     * @param name a name that will describe the operation.
     * @param conditions a sequence of specified conditions.
     * @return the combined condition with the given name.
     */
    public static UiCondition and(String name, UiCondition... conditions) {
        // When no conditions are given, the varargs array is empty, not null.
        return new AndUiCondition(name, conditions);
    }

    /**
     * Returns a condition that requires any of the specified conditions.
     *
     * @param name a name that will describe the operation.
     * @param conditions a sequence of specified conditions.
     * @return the combined condition with the given name.
     */
    public static UiCondition or(String name, UiCondition... conditions) {
        // Like and, an empty argument list yields an empty array.
        return new OrUiCondition(name, conditions);
    }

    /**
     * Wraps the specified condition.
     *
     * @param delegate a specified condition.
     * @return the condition wrapped under the name "be".
     */
    public static UiCondition be(UiCondition delegate) {
        // be and have differ only in the label passed to Wrapper.wrap. The wrapped delegate is the
        // condition that is checked.
        return Wrapper.wrap("be", delegate);
    }

    /**
     * Wraps the specified condition.
     *
     * @param delegate a specified condition.
     * @return the condition wrapped under the name "have".
     */
    public static UiCondition have(UiCondition delegate) {
        return Wrapper.wrap("have", delegate);
    }
}
