/*
 * Writes an "invalidValues" tag for each InvalidFieldValueData item and nests one "field" tag per
 * offending field inside it. It reuses FieldTagNodeBuilder with an accessor that reads the Field
 * and the actual and expected values from each Content entry. As a result, each field tag carries
 * name, actual and expected attributes. Values that StringUtils.isEmptyString reports as empty are
 * written as the literal text "null".
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.checks.entities.data.InvalidFieldValueData;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

/**
 * Builds the "invalidValues" XML tag for invalid fields.
 */
public class InvalidFieldValueNodeBuilder extends IteratorBasedXmlNodeBuilder {
    protected InvalidFieldValueNodeBuilder(List invalidFieldValues) {
        super("invalidValues", invalidFieldValues);
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        final InvalidFieldValueData invalidValueData =
                (InvalidFieldValueData) this.getNextItem();
        // The child iterates the item's getInvalidFieldValues list, whose elements must be
        // InvalidFieldValueData.Content for the casts in both accessor methods.
        final FieldTagNodeBuilder fieldNode = new FieldTagNodeBuilder(invalidValueData.getInvalidFieldValues(),
                                                                      new FieldTagNodeBuilder.Accessor() {
                                                                          public Field getField(Object item) {
                                                                              InvalidFieldValueData.Content c =
                                                                                      (InvalidFieldValueData.Content)
                                                                                              item;
                                                                              // Returning null here makes FieldTagNodeBuilder skip
                                                                              // the name, actual and expected attributes for that
                                                                              // entry.
                                                                              return c.getField();
                                                                          }
                                                                          public void addAttributes(XmlTag tag, Object item) throws IOException {
                                                                              InvalidFieldValueData.Content c =
                                                                                      (InvalidFieldValueData.Content)
                                                                                              item;
                                                                              // Example: an actual of "" and an expected of "5"
                                                                              // give actual="null" expected="5". A stored value
                                                                              // that is itself the text null produces the same
                                                                              // attribute.
                                                                              tag.addAttribute("actual",
                                                                                                StringUtils
                                                                                                        .isEmptyString(
                                                                                                        c.getActualValue())
                                                                                                        ? "null"
                                                                                                        : c.getActualValue());
                                                                              tag.addAttribute("expected",
                                                                                                StringUtils
                                                                                                        .isEmptyString(
                                                                                                        c.getExpectedValue())
                                                                                                        ? "null"
                                                                                                        : c.getExpectedValue());
                                                                          }
                                                                      });

        // A single field-list child per invalidValues tag; every field of the item goes inside it.
        return new XmlNodeBuilder[] {
                fieldNode,
        };
    }
}
