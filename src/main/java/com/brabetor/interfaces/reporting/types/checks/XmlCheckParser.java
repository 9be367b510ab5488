/*
 * Reads XML in the ResultBuilder format and replays it into a CheckResultBuilder: each context
 * element becomes the matching enter call, each error element an add call, and each completion of
 * the context node a leave call. The input is wrapped in a synthetic root element so that it
 * parses as a single document. One anonymous node handles every context level by returning itself,
 * so nesting is tracked only through the builder's enter and leave calls.
 */
package com.brabetor.interfaces.reporting.types.checks;

import com.brabetor.core.message.MessageSerializer;
import com.brabetor.core.util.base64.Base64Helper;

import java.io.StringReader;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class XmlCheckParser {

    public static void parse(String xmlData, final CheckResultBuilder checkResultBuilder) {

        SaxStackParser.parse(new SAXParser(), new DefaultXmlNode() {
            public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
                // The "checks" wrapper triggers no enter call.
                if( "checks".equals(childName) ) {
                    return this;
                } else if( "error".equals(childName) ) {
                    // Errors get their own node because their message arrives later as element
                    // text.
                    return new ErrorNode(checkResultBuilder, xmlAttrs);
                } else if( "template".equals(childName) ) {
                    String id = xmlAttrs.getValue("id");
                    String name = xmlAttrs.getValue("name");
                    // The id must be present and numeric; otherwise Integer.valueOf throws
                    // NumberFormatException.
                    checkResultBuilder.enterTemplate(Integer.valueOf(id), name);
                    return this;
                } else if( "generation".equals(childName) ) {
                    String id = xmlAttrs.getValue("id");
                    String name = xmlAttrs.getValue("name");
                    checkResultBuilder.enterGeneration(Integer.valueOf(id), name);
                    return this;
                } else if( "book".equals(childName) ) {
                    String id = xmlAttrs.getValue("id");
                    String name = xmlAttrs.getValue("name");
                    checkResultBuilder.enterBook(Integer.valueOf(id), name);
                    return this;
                } else if( "format".equals(childName) ) {
                    String id = xmlAttrs.getValue("id");
                    String name = xmlAttrs.getValue("name");
                    checkResultBuilder.enterFormat(Integer.valueOf(id), name);
                    return this;
                } else if( "doc".equals(childName) ) {
                    String id = xmlAttrs.getValue("id");
                    String name = xmlAttrs.getValue("name");
                    String type = xmlAttrs.getValue("type");
                    checkResultBuilder.enterDocument(Integer.valueOf(id), name, type);
                    return this;
                } else if( "delivery".equals(childName) ) {
                    String id = xmlAttrs.getValue("id");
                    String name = xmlAttrs.getValue("name");
                    String type = xmlAttrs.getValue("type");
                    // The doc type stays a string, but the delivery type is parsed as an Integer
                    // to match enterDelivery.
                    checkResultBuilder.enterDelivery(Integer.valueOf(id), Integer.valueOf(type), name);
                    return this;
                }
                // Unknown elements pass through without touching the builder.
                return this;
            }

            @Override
            public void complete() {
                super.complete();
                // Each completion of this node calls leave once, closing the level that the
                // matching enter call opened in the builder.
                checkResultBuilder.leave();
            }
        }, new StringReader("<root>" + xmlData + "</root>"));
    }

    /**
     * Holds the attributes of one error element until its text arrives.
     */
    private static class ErrorNode implements XmlNode {

        private final CheckResultBuilder resultBuilder;
        private final String id;
        private final String name;
        private final String type;
        private final String fixAction;

        private ErrorNode(CheckResultBuilder resultBuilder, Attributes xmlAttrs) {
            this.resultBuilder = resultBuilder;
            // The values are copied now, since a SAX Attributes object is only valid during the
            // start-element callback.
            this.id = xmlAttrs.getValue("id");
            this.name = xmlAttrs.getValue("name");
            this.type = xmlAttrs.getValue("type");
            this.fixAction = xmlAttrs.getValue("fixAction");
        }

        public XmlNode getSubNode(String childName, Attributes xmlAttrs) throws ExceptionHolder {
            // Error elements take no child elements, so none are handled.
            return null;
        }

        public void setValue(String value) throws ExceptionHolder {
            // Decodes the base64 message and fix action written by ResultBuilder.add; the id must
            // be numeric.
            resultBuilder.add(MessageSerializer.readBASE64(value),name,type, Integer.valueOf(id),
                    (FixAction)Base64Helper.readBASE64(fixAction));
        }

        /**
         * This stays empty because an error opens no level in the builder, so no leave is owed
         * here.
         */
        public void complete() throws ExceptionHolder {
        }
    }

}
