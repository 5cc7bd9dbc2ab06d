package com.dorsadex.mfw.modellegacy.dto;

/**
 * Container description built by the legacy descriptor search; only its meta id is read back.
 */
public class ContainerDTO {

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
    private ContainerDTO[] containers;

    public String getMetaId() {
        return metaId;
    }

    public void setMetaId(String metaId) {
        this.metaId = metaId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setFullClassName(String fullClassName) {
        this.fullClassName = fullClassName;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void setLocation(PointDTO location) {
        this.location = location;
    }

    public void setLocationOnScreen(PointDTO locationOnScreen) {
        this.locationOnScreen = locationOnScreen;
    }

    public void setSize(DimensionDTO size) {
        this.size = size;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setContainers(ContainerDTO[] containers) {
        this.containers = containers;
    }
}
