/*
 * Holds a serializable container snapshot as plain mutable properties with no logic of its own. A
 * tree is formed by calling setContainers on the parent and setParent on each child. Nothing here
 * keeps the two sides in step, so whoever builds the tree must set both.
 */
package com.dorsadex.mfw.model.dto;

import java.io.Serializable;

/**
 * Snapshot of an AWT/Swing container as seen by the JVM UI agent; sent to JMX clients.
 * Children and parent refer to each other.
 */
public class ContainerDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One shared zero-length array for a container without children. An empty array has no element
     * to change, so sharing it across snapshots is harmless.
     */
    public static final ContainerDTO[] EMPTY_CONTAINERS_ARRAY = new ContainerDTO[0];

    private String metaId;
    private String name;
    private String title;
    private String className;
    private String fullClassName;
    private String tooltip;
    private PointDTO location;
    private PointDTO locationOnScreen;
    private DimensionDTO size;
    private boolean visible;
    private int zIndex;
    /**
     * The getter and setter pass this array through as it is, without copying, so an element
     * changed through getContainers changes this snapshot too.
     */
    private ContainerDTO[] containers;
    /**
     * Parent and children refer to each other, forming cycles. Default Java serialization writes
     * each object once and restores the links, but code that follows both directions recursively
     * must stop itself from looping.
     */
    private ContainerDTO parent;

    public String getMetaId() {
        return metaId;
    }

    public void setMetaId(String metaId) {
        this.metaId = metaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getFullClassName() {
        return fullClassName;
    }

    public void setFullClassName(String fullClassName) {
        this.fullClassName = fullClassName;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public PointDTO getLocation() {
        return location;
    }

    public void setLocation(PointDTO location) {
        this.location = location;
    }

    public PointDTO getLocationOnScreen() {
        return locationOnScreen;
    }

    public void setLocationOnScreen(PointDTO locationOnScreen) {
        this.locationOnScreen = locationOnScreen;
    }

    public DimensionDTO getSize() {
        return size;
    }

    public void setSize(DimensionDTO size) {
        this.size = size;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public ContainerDTO[] getContainers() {
        return containers;
    }

    public void setContainers(ContainerDTO[] containers) {
        this.containers = containers;
    }

    public ContainerDTO getParent() {
        return parent;
    }

    public void setParent(ContainerDTO parent) {
        this.parent = parent;
    }
}
