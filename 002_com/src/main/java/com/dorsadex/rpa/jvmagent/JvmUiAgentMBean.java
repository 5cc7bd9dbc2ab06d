package com.dorsadex.rpa.jvmagent;

import com.dorsadex.mfw.model.ReturnType;
import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.WindowDTO;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagent.logging.LogLevelChangeable;
import com.dorsadex.rpa.jvmagent.logging.LogsKeeper;

import java.util.List;

/** JMX MBean of Agent to provide access to the Java application UI. */
public interface JvmUiAgentMBean extends LogsKeeper, LogLevelChangeable {

    /** MBean name for registration in the {@link javax.management.MBeanServer}. */
    public static final String MBEAN_NAME = "com.dorsadex.rpa.jvmagent:type=JvmUiAgentMBean";

    /**
     * Request prefix for the heartbeat method.
     */
    public static final String HEARTBEAT_REQUEST_MSG = "ping";

    /**
     * Response postfix for the heartbeat method.
     */
    public static final String HEARTBEAT_RESPONSE_POSTFIX = "pong";

    /**
     * Response message for the heartbeat method: the request prefix followed by the response postfix.
     */
    public static final String HEARTBEAT_RESPONSE_MSG = HEARTBEAT_REQUEST_MSG + " " + HEARTBEAT_RESPONSE_POSTFIX;

    /**
     * The pass-through method to verify connection with the agent.
     *
     * @param msg any message.
     * @return the response formed as a combination of the request and the {@link #HEARTBEAT_RESPONSE_POSTFIX}.
     */
    String heartbeat(String msg);

    /**
     * Verifies if element with the corresponding metaId exist in UI.
     *
     * @param hwnd window handle.
     * @param metaId metaId of the component.
     * @return true if the component exists and false otherwise.
     */
    boolean isElementExists(long hwnd, String metaId);

    /**
     * Returns component's text.
     * 
     * @param hwnd window handle.
     * @param metaId metaId of the component.
     * @return text if the component is exists and null otherwise.
     */
    String getElementText(long hwnd, String metaId);

    /**
     * Verifies if component is displayed.
     * 
     * @param hwnd window handle
     * @param metaId metaId of the component.
     * @return true if the component is displayed and false otherwise.
     */
    boolean isElementDisplayed(long hwnd, String metaId);

    /**
     * Verifies if component is enabled.
     *
     * @param hwnd window handle.
     * @param metaId metaId if the component.
     * @return true if the component is enabled and false otherwise.
     */
    boolean isElementEnabled(long hwnd, String metaId);

    /**
     * Verifies if component is selected.
     * 
     * @param hwnd window handle
     * @param metaId metaId of the component.
     * @return true if the component is selected and false otherwise.
     */
    boolean isElementSelected(long hwnd, String metaId);

    /**
     * Returns attribute's value.
     * 
     * @param hwnd window handle.
     * @param metaId metaId of the component.
     * @return the result of attribute's getter method if the component is exists and null otherwise.
     */
    String getElementAttribute(long hwnd, String metaId, String attributeName, ReturnType returnType);

    /**
     * Returns component's class name.
     *
     * @param hwnd window handle.
     * @param metaId metaId of the component.
     * @return full class name.
     */
    String getElementClassName(long hwnd, String metaId);

    /**
     * Sets text to a component.
     * 
     * @param hwnd window handle
     * @param metaId metaId of the component.
     * @param text text.
     * @return true is the component exist and method invoked successfully and false otherwise
     */
    boolean setText(long hwnd, String metaId, String text);

    /**
     * Returns component's size.
     *
     * @param hwnd window handle
     * @param metaId metaId of the component.
     * @return {@link DimensionDTO} if the component is exists and null otherwise.
     */
    DimensionDTO getElementSize(long hwnd, String metaId);

    /**
     * Returns relative position of the component.
     *
     * @param hwnd window handle
     * @param metaId metaId of the component.
     * @return position relative to the parent.
     */
    PointDTO getElementPos(long hwnd, String metaId);

    /**
     * Returns absolute position of the component.
     * 
     * @param hwnd window handle
     * @param metaId metaId of the component.
     * @return position on screen if the component is visible on the screen.
     */
    PointDTO getElementPosOnScreen(long hwnd, String metaId);

    /**
     * Requests invoke component's method {@code requestFocus}.
     *
     * @param hwnd window handle
     * @param metaId metaId of the component.
     * @return true if component was requested to focus.
     */
    boolean requestFocus(long hwnd, String metaId);

    /**
     * Returns detailed information about the window.
     *
     * @param hwnd window handle.
     * @param includeChildren flag to specify if children should be included.
     */
    WindowDTO getWindow(long hwnd, boolean includeChildren);

    /**
     * Returns information about focused component.
     *
     * @param hwnd window handle.
     */
    ComponentDTO getFocusedElement(long hwnd);

    /**
     * Returns information about component within the specified coordinates.
     *
     * @param hwnd window handle.
     * @param x X coordinate.
     * @param y Y coordinate.
     */
    ComponentDTO getElementByPoint(long hwnd, int x, int y);

    /**
     * Verifies if component exists in UI using XPath meta id.
     * 
     * @param hwnd window handle.
     * @param meta represents XPath meta ID.
     * @return the first component matching the specified meta ID.
     */
    ComponentDTO findElementByMeta(long hwnd, String meta);

    /**
     * Verifies if component exists in UI using XPath meta id, with or without its children.
     *
     * @param hwnd window handle.
     * @param meta represents XPath meta ID.
     * @param includeChildren flag to specify if children should be included.
     * @return the first component matching the specified meta ID.
     */
    ComponentDTO findElementByMeta(long hwnd, String meta, boolean includeChildren);

    /**
     * Verifies if component exists in UI using legacy descriptor.
     *
     * @param hwnd window handle.
     * @param descriptor legacy descriptor object.
     * @return found meta IDs.
     */
    public String findElementLegacy(final long hwnd, final Descriptor descriptor);

    /**
     * Verifies if component exists in UI using legacy descriptor, with or without its children.
     *
     * @param hwnd window handle.
     * @param descriptor legacy descriptor object.
     * @return found meta IDs.
     */
    public String findElementLegacy(final long hwnd, final Descriptor descriptor, final boolean includeChildren);

    /**
     * Verifies if component exists in UI using legacy descriptor.
     *
     * @param hwnd window handle.
     * @param descriptor legacy descriptor object.
     * @return found meta IDs.
     */
    public List<String> findElementsLegacy(final long hwnd, final Descriptor descriptor);

    /**
     * Verifies if component exists in UI using legacy descriptor, with or without its children.
     *
     * @param hwnd window handle.
     * @param descriptor legacy descriptor object.
     * @return found meta IDs.
     */
    public List<String> findElementsLegacy(final long hwnd, final Descriptor descriptor, final boolean includeChildren);
}
