/*
 * Writes one "param" tag per key/value pair of a message, with the key and the value as
 * attributes. The pairs are copied out of the message up front through its processValues callback,
 * so the tags follow the order in which the message reports them.
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.checks.entities.data.MessageInspectionData;
import com.brabetor.core.util.KeyPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

/**
 * Builds the param tag
 */
public class MessageParamNodeBuilder extends IteratorBasedXmlNodeBuilder {

    public MessageParamNodeBuilder(MessageInspectionData message) {
        super("param", getParams(message));
    }

    private static Collection getParams(MessageInspectionData message) {
        final List<KeyPair<String, String>> params = new ArrayList<KeyPair<String, String>>();
        // The anonymous Functor appends to the final local list, which it must capture; a message
        // that reports no values yields an empty list.
        message.processValues(new MessageInspectionData.Functor() {
            public void process(String key, String value) {
                params.add(new KeyPair<String, String>(key, value));
            }
        });
        return params;
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        // Unchecked cast; the items are always KeyPair objects because getParams built the list.
        KeyPair<String, String> keyPair = (KeyPair<String, String>) getNextItem();
        String key = keyPair.getFirst();
        tag.addAttribute("key", key);
        String value = keyPair.getSecond();
        tag.addAttribute("value", value);
        return new XmlNodeBuilder[0];
    }
}
