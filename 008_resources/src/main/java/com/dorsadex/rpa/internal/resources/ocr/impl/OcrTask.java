/*
 * JAXB bean for the task element: each getter annotated with XmlAttribute maps its property to an
 * attribute of that name, and toString renders the task back as a task fragment.
 */
package com.dorsadex.rpa.internal.resources.ocr.impl;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * The task element of an OCR response: {@code <task id="..." status="..." resultUrl="..."/>}.
 * status holds one of the OcrStatus strings; resultUrl is absolute and set once the task is
 * Completed.
 */
public class OcrTask {
    private String id;
    private String status;
    private String resultUrl;

    /**
     * JAXB creates the bean through this no-argument constructor before it sets the attributes.
     */
    public OcrTask() {
    }

    @XmlAttribute
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlAttribute
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @XmlAttribute
    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    @Override
    public String toString() {
        // Serialization is left to OcrClientUtils under the element name task.
        return OcrClientUtils.toXmlFragment(this, "task");
    }
}
