/*
 * Turns strategy XML read from a Reader into a series of calls on a ConditionFilterBuilder,
 * without building any filter objects itself. Four node classes follow the nesting strategy, then
 * or, then and, then leaf condition elements, and every other element is skipped with
 * SilentXmlNode. Each and element is framed by createOrCondition when it opens and leaveOr when it
 * completes, with one newAnd call in between for each leaf whose field resolves and whose
 * attributes yield a filter. The builder and EntityTypeProvider are passed down unchanged from
 * parse to every node.
 */
package com.brabetor.gips.strategyfilters.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;
import com.brabetor.functionaltools.util.xmlFilter.OperationVisitor;
import com.brabetor.functionaltools.util.xmlFilter.XmlFilter;
import com.brabetor.functionaltools.util.xmlFilter.accessor.EntityMoProvider;
import com.brabetor.functionaltools.util.xmlFilter.accessor.EntityTypeProvider;
import com.brabetor.functionaltools.util.xmlFilter.accessor.StandardDataAccessorVisitor;
import com.brabetor.functionaltools.util.xmlFilter.accessor.UserDefinedCharacDataIntegerAccessor;
import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;

import java.io.Reader;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML parser from strategy XML to {@link ConditionFilterBuilder} calls.
 */
public class XmlConditionFilterParser {

    /** Build condition-based strategy filter. */
    public interface ConditionFilterBuilder {
        /**
         * Called as an and element is entered, before any of that element's conditions are
         * reported; each call is later matched by one leaveOr.
         */
        void createOrCondition();
        /**
         * Receives a portfolio or share-class field together with the operations and operands that
         * OperationVisitor read from the leaf element's attributes.
         */
        void newAndPtfCondition(Field ptfField, OperandsByOperation operandsByOp);
        /**
         * Receives the integer parsed from the typogenTypeId attribute; no Field is passed because
         * the operations are visited on PortfolioTypogenType.TYPOGEN_VALUE_ID.
         */
        void newAndPtfUserCharacCondition(Integer typogenTypeId, OperandsByOperation operandsByOp);
        /**
         * Reached from benchmarkField elements, where the accessor is built with the
         * benchmark-from-characteristic flag set to false.
         */
        void newAndBmkPtfConfigCondition(Field benchmarkField, OperandsByOperation operandsByOp);
        /**
         * Reached from benchmarkFromCharacField elements, where the accessor is built with that
         * flag set to true.
         */
        void newAndBmkPtfCharacCondition(Field benchmarkField, OperandsByOperation operandsByOp);
        /**
         * Called from ConditionFilterXmlNode.complete, closing the group opened by the matching
         * createOrCondition.
         */
        void leaveOr();
    }

    /**
     * Runs synchronously: the builder gets all its calls before parse returns, in document order.
     * A malformed document stops the callbacks at the point of failure, depending on how
     * SaxStackParser reports errors.
     */
    public static void parse(final Reader xmldata, final ConditionFilterBuilder conditionFilterBuilder, final EntityTypeProvider entityTypeProvider) {
        final SAXParser parser = new SAXParser();
        // Must run before SaxStackParser.parse, since the features only affect parsing that starts
        // after they are set.
        disableExternalEntities(parser);
        SaxStackParser.parse(parser, new ConditionXmlNode(conditionFilterBuilder, entityTypeProvider), xmldata);
    }

    /**
     * Turns off the loading of external general entities, external parameter entities and external
     * DTDs, so the parser reads only the content of the given Reader.
     */
    private static void disableExternalEntities(final SAXParser parser) {
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // feature not supported by this parser: keep its default settings
        }
    }

    /**
     * Root handler: it looks only at the document element, so a document whose root is not
     * strategy produces no builder calls at all.
     */
    private static class ConditionXmlNode extends DefaultXmlNode {
        private final ConditionFilterBuilder conditionFilterBuilder;
        private final EntityTypeProvider entityTypeProvider;

        private ConditionXmlNode(final ConditionFilterBuilder conditionFilterBuilder, final EntityTypeProvider entityTypeProvider) {
            this.conditionFilterBuilder = conditionFilterBuilder;
            this.entityTypeProvider = entityTypeProvider;
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            if ("strategy".equals(childName)) {
                return new OrFilterXmlNode(conditionFilterBuilder, entityTypeProvider);
            }
            // SilentXmlNode also swallows the whole subtree of an ignored element, so nothing
            // inside it reaches the builder.
            return SilentXmlNode.INSTANCE;
        }
    }

    /**
     * Handles the children of strategy. Each or element gets a fresh AndFilterXmlNode, so several
     * or siblings simply add more groups to the same builder.
     */
    private static class OrFilterXmlNode extends DefaultXmlNode {
        private final ConditionFilterBuilder conditionFilterBuilder;
        private final EntityTypeProvider entityTypeProvider;

        private OrFilterXmlNode(final ConditionFilterBuilder conditionFilterBuilder, final EntityTypeProvider entityTypeProvider) {
            this.conditionFilterBuilder = conditionFilterBuilder;
            this.entityTypeProvider = entityTypeProvider;
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            if ("or".equals(childName)) {
                return new AndFilterXmlNode(conditionFilterBuilder, entityTypeProvider);
            }
            return SilentXmlNode.INSTANCE;
        }
    }

    /**
     * Handles the children of an or element. Each and child opens one group on the builder; any
     * other child, including a nested or, is ignored.
     */
    private static class AndFilterXmlNode extends DefaultXmlNode {
        private final ConditionFilterBuilder conditionFilterBuilder;
        private final EntityTypeProvider entityTypeProvider;

        private AndFilterXmlNode(final ConditionFilterBuilder conditionFilterBuilder, final EntityTypeProvider entityTypeProvider) {
            this.conditionFilterBuilder = conditionFilterBuilder;
            this.entityTypeProvider = entityTypeProvider;
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            if ("and".equals(childName)) {
                // The group is opened here, before the child node exists, so conditions found
                // while parsing the and element always arrive after createOrCondition.
                conditionFilterBuilder.createOrCondition();
                return new ConditionFilterXmlNode(conditionFilterBuilder, entityTypeProvider);
            }
            return SilentXmlNode.INSTANCE;
        }
    }

    /**
     * Handles the leaf elements inside one and element. Each leaf becomes at most one newAnd call,
     * and leaves are never descended into, because every branch returns SilentXmlNode.
     */
    private static class ConditionFilterXmlNode extends DefaultXmlNode {
        private final ConditionFilterBuilder conditionFilterBuilder;
        private final EntityTypeProvider entityTypeProvider;

        private ConditionFilterXmlNode(final ConditionFilterBuilder conditionFilterBuilder, final EntityTypeProvider entityTypeProvider) {
            this.conditionFilterBuilder = conditionFilterBuilder;
            this.entityTypeProvider = entityTypeProvider;
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            if ("field".equals(childName)) {
                final String fieldName = xmlAttrs.getValue("name");
                // An empty or missing name skips this branch; the later checks cannot match field,
                // so the element ends up ignored at the final return.
                if (!StringUtils.isEmptyString(fieldName)) {
                    final Field ptfField = entityTypeProvider.findField(fieldName, PortfolioType.INSTANCE);
                    // If findField returns null, buildAndPtfCondition does nothing, so an unknown
                    // field name is dropped without error.
                    buildAndPtfCondition(xmlAttrs, ptfField);
                    return SilentXmlNode.INSTANCE;
                }
            }

            if ("shareField".equals(childName)) {
                final String fieldName = xmlAttrs.getValue("name");
                if (!StringUtils.isEmptyString(fieldName)) {
                    // Share-class fields take the same path as portfolio fields and are reported
                    // through newAndPtfCondition as well.
                    final Field ptfShareField = entityTypeProvider.findField(fieldName, PortfolioShareClassType.INSTANCE);
                    buildAndPtfCondition(xmlAttrs, ptfShareField);
                    return SilentXmlNode.INSTANCE;
                }
            }

            if ("benchmarkField".equals(childName)) {
                // The returned boolean only decides whether this branch returns early. When it is
                // false the element still ends up silent through the fall-through, so both
                // outcomes ignore the subtree.
                if (getBenchmarkSubNode(xmlAttrs, false)) {
                    return SilentXmlNode.INSTANCE;
                }
            }

            if ("benchmarkFromCharacField".equals(childName)) {
                if (getBenchmarkSubNode(xmlAttrs, true)) {
                    return SilentXmlNode.INSTANCE;
                }
            }

            if ("unlimitedId".equals(childName)) {
                // Only a non-null id leads to a condition; otherwise the element is ignored.
                final Integer typogenTypeId = IntegerUtils.getInteger(xmlAttrs.getValue("typogenTypeId"));
                if (typogenTypeId != null) {
                    // The accessor gets null where XmlStrategyParser passes its EntityMoProvider.
                    final XmlDataAccessor dataAccessor = new UserDefinedCharacDataIntegerAccessor(typogenTypeId, null);
                    final OperationVisitor operationVisitor = new OperationVisitor(xmlAttrs, dataAccessor);
                    PortfolioTypogenType.TYPOGEN_VALUE_ID.safeVisitField(operationVisitor);
                    final XmlFilter strategyFilter = operationVisitor.getFilter();
                    // No filter means the attributes gave no operation, and nothing is reported
                    // for this element.
                    if (strategyFilter != null) {
                        final OperandsByOperation operandsByOperation = strategyFilter.getOperandsByOperation();
                        conditionFilterBuilder.newAndPtfUserCharacCondition(typogenTypeId, operandsByOperation);
                    }
                }
            }
            return SilentXmlNode.INSTANCE;
        }

        @Override
        public void complete() {
            // leaveOr runs after the default completion, and only once the and element's children
            // have been processed, so it always follows that group's conditions.
            super.complete();
            conditionFilterBuilder.leaveOr();
        }

        /**
         * Takes two visits of the same field, in order: the first picks an XmlDataAccessor
         * matching the field's type, and the second lets OperationVisitor read the element's
         * attributes using that accessor. Swapping them would build the OperationVisitor without
         * an accessor.
         */
        private void buildAndPtfCondition(Attributes xmlAttrs, Field field) {
            if (field != null) {
                // EntityMoProvider.NULL is used because only the operations and operands are
                // handed on; no filter is evaluated against entities here.
                final StandardDataAccessorVisitor standardDataAccessorVisitor = new StandardDataAccessorVisitor(EntityMoProvider.NULL, entityTypeProvider);
                field.safeVisitField(standardDataAccessorVisitor);
                final XmlDataAccessor dataAccessor = standardDataAccessorVisitor.getAccessor();
                final OperationVisitor operationVisitor = new OperationVisitor(xmlAttrs, dataAccessor);
                field.safeVisitField(operationVisitor);
                final XmlFilter strategyFilter = operationVisitor.getFilter();
                if (strategyFilter != null) {
                    final OperandsByOperation operandsByOperation = strategyFilter.getOperandsByOperation();
                    conditionFilterBuilder.newAndPtfCondition(field, operandsByOperation);
                }
            }
        }

        /**
         * Resolves the name against BenchmarkType and reports a benchmark condition. The flag
         * selects both the accessor mode and which of the two builder methods is called. Returns
         * false only when the name is empty or the field is not found.
         */
        private boolean getBenchmarkSubNode(final Attributes xmlAttrs, boolean isBenchmarkFromPtfCharac) {
            final String fieldName = xmlAttrs.getValue("name");
            if (!StringUtils.isEmptyString(fieldName)) {
                final Field bmkField = entityTypeProvider.findField(fieldName, BenchmarkType.INSTANCE);
                if (bmkField != null) {
                    final StandardDataAccessorVisitor standardDataAccessorVisitor = new StandardDataAccessorVisitor(EntityMoProvider.NULL, entityTypeProvider, isBenchmarkFromPtfCharac);
                    bmkField.safeVisitField(standardDataAccessorVisitor);
                    final XmlDataAccessor dataAccessor = standardDataAccessorVisitor.getAccessor();
                    final OperationVisitor operationVisitor = new OperationVisitor(xmlAttrs, dataAccessor);
                    bmkField.safeVisitField(operationVisitor);
                    final XmlFilter strategyFilter = operationVisitor.getFilter();
                    if (strategyFilter != null) {
                        final OperandsByOperation operandsByOperation = strategyFilter.getOperandsByOperation();
                        if (isBenchmarkFromPtfCharac) {
                            conditionFilterBuilder.newAndBmkPtfCharacCondition(bmkField, operandsByOperation);
                        } else {
                            conditionFilterBuilder.newAndBmkPtfConfigCondition(bmkField, operandsByOperation);
                        }
                    }
                    // Returns true once the field resolves, even when no filter was produced and
                    // nothing was reported.
                    return true;
                }
            }
            return false;
        }
    }
}
