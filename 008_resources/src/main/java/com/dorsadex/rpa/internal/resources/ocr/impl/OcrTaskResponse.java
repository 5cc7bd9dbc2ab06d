/*
 * JAXB binding for the OCR service's XML reply, a root response element with one task child.
 * toString marshals the object back into a response XML fragment with no declaration.
 */
package com.dorsadex.rpa.internal.resources.ocr.impl;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "response")
public class OcrTaskResponse {
    private OcrTask task;

    public OcrTaskResponse() {
    }

    public OcrTaskResponse(OcrTask task) {
        this.task = task;
    }

    @XmlElement(name = "task")
    public OcrTask getTask() {
        return task;
    }

    public void setTask(OcrTask task) {
        this.task = task;
    }

    @Override
    public String toString() {
        return OcrClientUtils.toXmlFragment(this, "response");
    }
}
