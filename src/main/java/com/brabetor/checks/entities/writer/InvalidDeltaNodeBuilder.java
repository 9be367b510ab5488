/*
 * Writes one "invalid" tag per ThresholdInspectionData item. The delta is formatted by DoubleUtils
 * and the two dates by DateUtils, and the tag has no children.
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.checks.entities.data.ThresholdInspectionData;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;

import java.io.IOException;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

public class InvalidDeltaNodeBuilder extends IteratorBasedXmlNodeBuilder {
    public InvalidDeltaNodeBuilder(List thresholds) {
        super("invalid", thresholds);
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        // Items in the list must be ThresholdInspectionData, or this cast throws
        // ClassCastException.
        ThresholdInspectionData tc = (ThresholdInspectionData) this.getNextItem();
        tag.addAttribute("delta", DoubleUtils.toString(tc.getDelta()));
        tag.addAttribute("date1", DateUtils.format(tc.getDate1()));
        tag.addAttribute("date2", DateUtils.format(tc.getDate2()));

        return new XmlNodeBuilder[0];
    }
}
