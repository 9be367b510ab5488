/*
 * Marks missing cash flows for an instrument: opening the element adds one MissingCashFlowsData to
 * the detail, and no attributes are read.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.MissingCashFlowsData;

import org.saxstack.parser.DefaultXmlNode;

public class MissingCashFlowsXmlNode extends DefaultXmlNode {


    public MissingCashFlowsXmlNode(EntityInspectionDetail detail) {
        detail.addInspectionData(new MissingCashFlowsData());
    }
}
