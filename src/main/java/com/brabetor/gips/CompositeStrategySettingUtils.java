/*
 * Builds the XML text of a composite strategy rule setting. Every value comes from a
 * caller-supplied transcoder that maps a CompositeStrategyRuleXmlType field to the value to write.
 * moToXml writes code, name and type on the setting tag, then lets TStrategyRuleTypeType.visit
 * choose which visitor callback adds the rule-specific content for typeId. The visitor and
 * addAttribute share the same tag and the same transcoder.
 */
package com.brabetor.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.function.Function;

import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

public class CompositeStrategySettingUtils {

    public static String moToXml(Integer typeId, Function<Field, Object> transcoder) {
        StringWriter writer = new StringWriter();
        try {
            XmlTag xmlTag = XmlWriter.startTag(writer, "setting");

            addAttribute(xmlTag, CompositeStrategyRuleXmlType.CODE, transcoder);
            addAttribute(xmlTag, CompositeStrategyRuleXmlType.NAME, transcoder);
            addAttribute(xmlTag, CompositeStrategyRuleXmlType.TYPE, transcoder);

            XmlWriterRuleTypeVisitor xmlWriterRuleTypeVisitor = new XmlWriterRuleTypeVisitor(xmlTag, transcoder);

            // The rule-specific content is written after the three common attributes, inside the
            // same setting tag, before it is closed.
            TStrategyRuleTypeType.visit(typeId, xmlWriterRuleTypeVisitor);

            xmlTag.end();

            return writer.toString();
        } catch (Exception e) {
            // Any failure, such as a non-string FILTER value, yields an empty string with nothing
            // logged.
            return "";
        }
    }

    /**
     * Link fields whose transcoded value is null are left out. Every other field is written even
     * when its value is null.
     */
    private static void addAttribute(XmlTag xmlTag, Field field, Function<Field, Object> transcoder) throws IOException {
        if (field instanceof LinkField) {
            Object code = transcoder.apply(field);
            if (code != null) {
                xmlTag.addAttribute(field.getName(), code);
            }
        } else {
            xmlTag.addAttribute(field.getName(), transcoder.apply(field));
        }
    }

    /**
     * Each callback writes into the setting tag given at construction. Its IOException is
     * swallowed locally, so a failure there does not reach moToXml's catch.
     */
    private static class XmlWriterRuleTypeVisitor implements TStrategyRuleTypeType.StrategyRuleVisitor {

        private final XmlTag xmlTag;
        private final Function<Field, Object> transcoder;

        private XmlWriterRuleTypeVisitor(XmlTag xmlTag, Function<Field, java.lang.Object> transcoder) {
            this.xmlTag = xmlTag;
            this.transcoder = transcoder;
        }

        @Override
        public void visitMinimumAccountSize() {
            try {
                // Band values go through addRawAttributes; currency and reference date are
                // typology links, so they are dropped when the transcoder returns null.
                XmlTag ruleTag = xmlTag.createChildTag("minimumAccountSize");

                addRawAttributes(ruleTag, CompositeStrategyRuleXmlType.UPPER_BAND, CompositeStrategyRuleXmlType.UPPER_BAND_PERIOD,
                        CompositeStrategyRuleXmlType.LOWER_BAND, CompositeStrategyRuleXmlType.LOWER_BAND_PERIOD,
                        CompositeStrategyRuleXmlType.EXCLUSION_BAND);
                addTypoAttributes(ruleTag, CompositeStrategyRuleXmlType.CURRENCY, CompositeStrategyRuleXmlType.REFERENCE_DATE);

                ruleTag.end();
            } catch (IOException e) {
                // cannot occur
            }
        }

        @Override
        public void visitSignificantCashFlow() {
            try {
                XmlTag ruleTag = xmlTag.createChildTag("significantCashFlow");
                // The value attribute is written even when the transcoder returns null.
                ruleTag.addAttribute("value", transcoder.apply(CompositeStrategyRuleXmlType.SIGNIFICANT_CASH_FLOW_VALUE));
                ruleTag.end();

            } catch (IOException e) {
                // cannot occur
            }
        }

        @Override
        public void visitCriterion() {
            try {
                // FILTER must transcode to an XML string. It is inserted as a subtree directly
                // under the setting tag, not wrapped in a rule-named child as the other callbacks
                // do.
                xmlTag.addXmlSubtree((String) transcoder.apply(CompositeStrategyRuleXmlType.FILTER));
            } catch (IOException e) {
                // cannot occur
            }
        }

        private void addRawAttributes(XmlTag ruleTag, Field... fields) throws IOException {
            for (Field field : fields) {
                addAttribute(ruleTag, field, transcoder);
            }
        }

        /**
         * Behaves like addRawAttributes; the LinkField parameter type ensures each field here
         * takes the null-skipping branch of addAttribute.
         */
        private void addTypoAttributes(XmlTag ruleTag, LinkField... typoFields) throws IOException {
            for (LinkField typoField : typoFields) {
                addAttribute(ruleTag, typoField, transcoder);
            }
        }
    }
}
