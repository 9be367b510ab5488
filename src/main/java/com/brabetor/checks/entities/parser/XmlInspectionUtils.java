/*
 * Reads typed values out of SAX attribute sets for the inspection parser. Each getter fetches the
 * named attribute with no default and returns null when it is absent or empty. Otherwise it
 * converts the text with Integer, Long, Double or DateUtils. On a NumberFormatException it logs an
 * error naming the raw text and the attribute, then returns null instead of throwing. getField
 * resolves a column name against an ObjectType in the same way, and getStatus maps a status
 * attribute to a number; the class logger is the only shared state.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

/**
 * Mainly static utils.
 */ /*package*/class XmlInspectionUtils {

    /**
     * Receives every conversion and column lookup failure, since these methods report such errors
     * here rather than passing them to the caller.
     */
    private static final Log log = LogFactory.getLog(XmlInspectionUtils.class);

    /*package*/ static Integer getIntValue(String xmlAttrName, Attributes xmlAttrs) {
        // The null default means an absent attribute and an empty one both take the early return
        // below.
        String val = XmlUtils.getAttrValue(xmlAttrName, xmlAttrs, null);
        if (StringUtils.isEmptyString(val)) {
            return null;
        }
        try {
            // Integer.valueOf rejects text with surrounding spaces and values outside the int
            // range, e.g. "3000000000", so both land in the catch and yield null.
            return Integer.valueOf(val);
        } catch (NumberFormatException e) {
            log.error(Message.error("msg.parsing.integerError")
                              .set("INT", val)
                              .set("ATTRIBUTE", xmlAttrName)
                              .toString());
            return null;
        }
    }

    /*package*/ static Long getLongValue(String xmlAttrName, Attributes xmlAttrs) {
        String val = XmlUtils.getAttrValue(xmlAttrName, xmlAttrs, null);
        if (StringUtils.isEmptyString(val)) {
            return null;
        }
        try {
            // Same flow as getIntValue but with long range, so "3000000000" parses here; a failure
            // is logged under the same integer message key.
            return Long.valueOf(val);
        } catch (NumberFormatException e) {
            log.error(Message.error("msg.parsing.integerError")
                              .set("INT", val)
                              .set("ATTRIBUTE", xmlAttrName)
                              .toString());
            return null;
        }
    }

    /*package*/static Double getDoubleValue(String xmlAttrName, Attributes xmlAttrs) {
        String val = XmlUtils.getAttrValue(xmlAttrName, xmlAttrs, null);
        if (StringUtils.isEmptyString(val)) {
            return null;
        }
        try {
            // new Double accepts forms such as "1.5", "1e3" and "NaN"; text it cannot read falls
            // into the catch below.
            return new Double(val);
        } catch (NumberFormatException e) {
            log.error(Message.error("msg.parsing.doubleError")
                              .set("DOUBLE", val)
                              .set("ATTRIBUTE", xmlAttrName));
            return null;
        }
    }

    /*package*/static Date getDateValue(String xmlAttrName, Attributes xmlAttrs) {
        String val = XmlUtils.getAttrValue(xmlAttrName, xmlAttrs, null);
        if (StringUtils.isEmptyString(val)) {
            return null;
        }
        try {
            // Parses a date only; getDateTimeValue below follows the same steps but calls
            // DateUtils.parseTime.
            return DateUtils.parse(val);
        } catch (NumberFormatException e) {
            log.error(Message.error("msg.parsing.dateError").set("DATE", val)
                              .set("ATTRIBUTE", xmlAttrName));
            return null;
        }
    }

    /*package*/static Date getDateTimeValue(String xmlAttrName, Attributes xmlAttrs) {
        String val = XmlUtils.getAttrValue(xmlAttrName, xmlAttrs, null);
        if (StringUtils.isEmptyString(val)) {
            return null;
        }
        try {
            return DateUtils.parseTime(val);
        } catch (NumberFormatException e) {
            log.error(Message.error("msg.parsing.dateError").set("DATE", val)
                              .set("ATTRIBUTE", xmlAttrName));
            return null;
        }
    }

    /**
     * Resolves the field given thru the attribute named xmlAttrName in xml attributes.
     * If an error occurs when resolving the column, it will output a log message and return null.
     */
    /*package*/ static Field getField(String xmlAttrName, Attributes xmlAttrs, ObjectType objectType) {
        // The attribute holds a column name, which the ObjectType maps to its Field; when the
        // lookup throws InvalidCodeException, the table name goes into the logged message.
        String columnName = XmlUtils.getAttrValue(xmlAttrName, xmlAttrs, null);
        if (StringUtils.isEmptyString(columnName)) {
            return null;
        }
        try {
            return objectType.getFieldForColumn(columnName);
        } catch (InvalidCodeException e) {
            log.error(Message.error("msg.parsing.columnError")
                              .set("COLUMN", columnName).set("TABLE", objectType.getTableName()));
            return null;
        }
    }

    /*package*/static int getStatus(Attributes xmlAttrs) {
        // A missing attribute defaults to "Warning". The comparison is exact and case-sensitive,
        // so "Error" gives 3, while "error", "Warning" or any other text gives 2.
        String detailStatus = XmlUtils.getAttrValue("status", xmlAttrs, "Warning");
        return "Error".equals(detailStatus) ? 3 : 2;
    }
}
