/*
 * Base SAX handler: start tags named error set a flag and keep their code and description
 * attributes, and all other start tags go to the subclass's process. Callers check hasError and
 * the getters after parsing.
 */
package com.brabetor.di.sources.factories.rimes;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

abstract class AbstractHandler extends DefaultHandler {
    private boolean hasError;
    private String errorCode;
    private String errorDesc;

    /**
     * The flag is never reset, and a later error tag overwrites the stored code and description.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("error".equals(qName)) {
            hasError = true;
            errorCode = attributes.getValue("code");
            errorDesc = attributes.getValue("description");
        } else {
            process(qName, attributes);
        }
    }

    abstract void process(String qName, Attributes attributes);

    public boolean hasError() {
        return hasError;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
