/*
 * Streams check results into an XML string whose root element is "checks". The enter methods open
 * a nested context element and make it current, leave closes it again, and add writes a complete
 * "error" element under whatever is current. Write failures are logged rather than thrown, so
 * callers still get a result. get() closes the current tag and wraps the text written so far in
 * ReportingCheckResults; XmlCheckParser reads this format back.
 */
package com.brabetor.interfaces.reporting.types.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageSerializer;
import com.brabetor.core.util.base64.Base64Helper;
import com.brabetor.interfaces.reporting.types.ReportingCheckResults;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

public class ResultBuilder implements CheckResultBuilder {

    private static final Log log = LogFactory.getLog(ResultBuilder.class);

    /**
     * The innermost open element: enter moves it down one level and leave moves it back up.
     */
    private XmlTag currentTag;

    private final StringWriter stringWriter = new StringWriter();

    public ResultBuilder() {
        try {
            // The "checks" root is opened here, so every later write nests inside it.
            currentTag = XmlWriter.startTag(stringWriter, "checks");
        } catch(IOException ex) {
            log.error("Exception occured while writing check results", ex);
        }
    }

    public ReportingCheckResults get() {
        try {
            // Only the current tag is closed, so every enter must be matched by a leave first;
            // otherwise the innermost context is closed instead of "checks". Call this once, after
            // all writes.
            currentTag.end();
        } catch(IOException ex) {
            log.error("Exception occured while writing check results", ex);
        }
        return new ReportingCheckResults(stringWriter.toString());
    }

    public void add(Message error, String name, String type, Integer entityId) {
        // Without a fix action no fixAction attribute is written.
        add(error, name, type, entityId, null);
    }

    public void add(Message error, String name, String type, Integer entityId, FixAction fixAction) {
        try {
            XmlTag childTag = currentTag.createChildTag("error");
            childTag.addAttribute("name", name);
            childTag.addAttribute("type", type);
            childTag.addAttribute("id", entityId);
            if( fixAction != null ) {
                // The fix action is serialized to base64 so it fits in an attribute;
                // XmlCheckParser decodes it back into a FixAction.
                childTag.addAttribute("fixAction", Base64Helper.writeBASE64(fixAction));
            }
            // The message becomes the element's text content, also base64-encoded.
            childTag.addValue(MessageSerializer.writeBASE64(error));
            // Ending the child right away leaves currentTag unchanged, so an error never opens a
            // level and needs no leave.
            childTag.end();
        } catch(IOException ex) {
            log.error("Exception occured while writing check results", ex);
        }
    }

    public void enterTemplate(Integer templateId, String name) {
        enter("template", templateId, name);
    }

    public void enterGeneration(Integer generationId, String name) {
        enter("generation", generationId, name);
    }

    public void enterBook(Integer bookId, String name) {
        enter("book", bookId, name);
    }

    public void enterDocument(Integer docId, String name, String type) {
        enter("doc", docId, name);
        try {
            // This runs right after enter, while currentTag is the new doc element, so the type
            // lands on it.
            currentTag.addAttribute("type", type);
        } catch(IOException ex) {
            log.error("Exception occured while writing check results", ex);
        }
    }

    public void enterFormat(Integer formatId, String name) {
        enter("format", formatId, name);
    }

    public void enterDelivery(Integer deliveryId, Integer deliveryTypeId, String name) {
        XmlTag xmlTag = enter("delivery", deliveryId, name);
        try {
            // The delivery type is written as a number; the parser turns it back with
            // Integer.valueOf.
            xmlTag.addAttribute("type", deliveryTypeId);
        } catch(IOException ex) {
            log.error("Exception occured while writing check results", ex);
        }
    }

    public void leave() {
        try {
            // end() hands back the enclosing tag, which becomes current again.
            currentTag = currentTag.end();
        } catch(IOException ex) {
            log.error("Exception occured while writing check results", ex);
        }
    }

    /**
     * All enter methods share this: it opens a child of the current tag, makes it current and
     * returns it, and the caller owes one later leave.
     */
    private XmlTag enter(String tagName, Integer id, String name) {
        try {
            currentTag = currentTag.createChildTag(tagName);
            currentTag.addAttribute("id", id);
            currentTag.addAttribute("name", name);
        } catch(IOException ex) {
            log.error("Exception occured while writing check results", ex);
        }
        return currentTag;
    }

}
