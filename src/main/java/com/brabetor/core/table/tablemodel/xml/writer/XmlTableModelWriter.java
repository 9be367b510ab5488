/*
 * Serializes a TableModel into an XML string with a modelInstance root carrying the model name and
 * one column element per column. write opens the root on a StringWriter, createColumnsTag writes
 * the columns, and writeI18N adds localized names to groups and columns. Each run of consecutive
 * columns with the same non-empty group name is nested in one group element. Tags must be ended in
 * nesting order, so createColumnsTag tracks the open group tag in parentTag and closes it before a
 * different group or an ungrouped column starts.
 */
package com.brabetor.core.table.tablemodel.xml.writer;

import com.brabetor.core.table.tablemodel.TableModel;
import com.brabetor.core.util.StringUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

import static com.brabetor.core.util.StringUtils.isEmptyString;
import static java.lang.Boolean.valueOf;

/**
 * Write a table model to XML.
 */
public class XmlTableModelWriter {

    /**
     * Write the table model.
     *
     * @param tableModel the table model
     * @return the string
     */
    public static String write(final TableModel tableModel) {
        // Any IOException from the tag writer makes write return an empty string, so callers get
        // no exception and no partial document.
        try {
            final StringWriter stringWriter = new StringWriter();
            final XmlTag xmlTag = createRootTag(stringWriter, tableModel);
            createColumnsTag(xmlTag, tableModel);
            // The root is ended only after createColumnsTag has closed any group still open, which
            // keeps the nesting balanced.
            xmlTag.end();

            return stringWriter.toString();
        } catch (IOException ioe) {
            return "";
        }
    }

    private static void createColumnsTag(final XmlTag xmlTag, final TableModel tableModel) throws IOException {
        final List<TableModel.Column> columns = tableModel.getColumns();
        // lastGroupName holds the group of the previous column, and null means ungrouped;
        // parentTag is where the next column goes, either the root or the open group tag.
        String lastGroupName = null;
        XmlTag parentTag = xmlTag;
        for (TableModel.Column column: columns) {
            final String groupName = column.getGroupName();
            // A group tag opens only on a non-empty name that differs from the previous column's,
            // so groups A, A, B, "", A give group A with two columns, group B with one, one column
            // under the root, then a second, separate group A.
            if (!isEmptyString(groupName) && !StringUtils.equals(lastGroupName, groupName)) {
                // This is a reference check: parentTag differs from the root only while a group
                // tag is open.
                if (parentTag != xmlTag) {
                    parentTag.end(); // close previous grouping tag
                }
                // Groups are always children of the root and never nest inside each other.
                final XmlTag groupTag = xmlTag.createChildTag("group");
                groupTag.addAttribute("name", groupName);
                lastGroupName = groupName;
                parentTag = groupTag;

                // The i18n child is written only if the model knows a Group for this name;
                // otherwise the group element has just its name attribute.
                final TableModel.Group group = tableModel.getGroup(groupName);
                if (group != null) {
                    // add grouping i18n
                    writeI18N(groupTag, group.getLocalizedNames());
                }
            } else if (isEmptyString(groupName)) {
                // no grouping
                if (parentTag != xmlTag) {
                    parentTag.end(); // close previous grouping tag
                }
                // Resetting lastGroupName means a later column with the previous group name opens
                // a fresh group tag instead of reusing the closed one.
                parentTag = xmlTag;
                lastGroupName = null;
            }
            // writing the column
            final XmlTag childTag = parentTag.createChildTag("column");
            childTag.addAttribute("field", column.getName());
            // Booleans are written as the strings "true" or "false".
            childTag.addAttribute("isVisible", valueOf(column.isVisible()).toString());
            childTag.addAttribute("isExportable", valueOf(column.isExportable()).toString());
            // precision, export and order are written on every column, while the attributes below
            // are optional.
            childTag.addAttribute("precision", column.getPrecision());
            childTag.addAttribute("export", column.getExportPrecision());
            childTag.addAttribute("order", column.getOrder());
            // formulaType is written only together with a non-empty formula.
            if (!isEmptyString(column.getFormula())) {
                childTag.addAttribute("formula", column.getFormula());
                childTag.addAttribute("formulaType", column.getFormulaType());
            }
            // isNumeric is emitted only when false, so a missing attribute marks a numeric column.
            if (!column.isNumeric()) {
                childTag.addAttribute("isNumeric", column.isNumeric());
            }
            if (!isEmptyString(column.getUserName())) {
                childTag.addAttribute("userName", column.getUserName());
            }
            if (!isEmptyString(column.getSource())) {
                childTag.addAttribute("source", column.getSource());
            }
            if (!isEmptyString(column.getTypogenTypeId())) {
                childTag.addAttribute("typogenType", column.getTypogenTypeId());
            }
            if (!column.getLocalizedUserNames().isEmpty()) {
                writeI18N(childTag, column.getLocalizedUserNames());
            }
            // The column must be ended before the next createChildTag call, or the next column
            // would nest inside it.
            childTag.end();
        }
        // This closes the group that was still open after the last column.
        if (!parentTag.equals(xmlTag)) {
            parentTag.end(); // close previous grouping tag
        }
    }

    private static XmlTag createRootTag(final StringWriter stringWriter, final TableModel tableModel) throws IOException {
        final String rootTag = "modelInstance";
        final XmlTag xmlTag = XmlWriter.startTag(stringWriter, rootTag);
        xmlTag.addAttribute("modelName", tableModel.getModelName());
        return xmlTag;
    }

    private static void writeI18N(final XmlTag xmlTag, final Map<String, String> localizedNames) throws IOException {
        final XmlTag childTag = xmlTag.createChildTag("i18n");
        // Each language key becomes one attribute of a single i18n element, and a null name is
        // written as an empty string so the attribute is still present.
        for (String lang: localizedNames.keySet()) {
            String localizedName = localizedNames.get(lang);
            if (localizedName == null) {
                localizedName = "";
            }
            childTag.addAttribute(lang, localizedName);
        }
        childTag.end();
    }

}
