/*
 * Loads composite strategy rules from the database and turns each rule's stored XML into a flat
 * rule-XML managed object. The rule queries go through loadRules, which appends one converted
 * object per loaded rule. toXmlMo copies the basic rule columns into a builder and then parses the
 * XML text with a SAX parser that has external entities and external DTD loading turned off. A
 * nested node class writes parsed values into that shared builder. loadAssocs reads the
 * composite's rule associations, optionally limited to those in force at a given date.
 */
package com.brabetor.functionaltools.compositestrategy;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.xml.XmlCopy;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;

import java.io.Reader;
import java.io.StringReader;
import java.util.Date;

import org.apache.xerces.parsers.SAXParser;
import org.jetbrains.annotations.NotNull;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CompositeStrategyRuleLoaderServiceImpl implements CompositeStrategyRuleLoaderService {

    private final Db db;

    public CompositeStrategyRuleLoaderServiceImpl(Db db) {
        this.db = db;
    }

    @Override
    public MoList loadAllRules() {
        // No filtering: every rule row is loaded and converted.
        return loadRules(Constraint.NULL_CONSTRAINT);
    }

    @Override
    public MoList loadAssociatedRules(Integer compositeId) {
        // The first equality joins the rule table to the association table; the second keeps rules
        // linked to this composite.
        return loadRules(
                Constraints.and(
                        Constraints.equal((Field) CompositeStrategyRuleType.ID, (Field) CompositeStrategyAssocType.RULE_ID),
                        Constraints.equal((Field) CompositeStrategyAssocType.COMPOSITE_ID, compositeId)
                )
        );
    }

    @Override
    public MoList loadAssocs(Integer compositeId, Date endDate) {
        // A null endDate keeps every association of the composite, whatever its period.
        Constraint dateConstraints = Constraint.NULL_CONSTRAINT;
        if (endDate != null) {
            dateConstraints = getPeriodConstraint(endDate);
        }
        return db.getQueryBuilder(
                CompositeStrategyAssocType.INSTANCE,
                Constraints.and(
                        Constraints.equal((Field) CompositeStrategyAssocType.COMPOSITE_ID, compositeId),
                        dateConstraints
                )
        )
        .selectAll()
        .getQuery()
        .executeAsMoList();
    }

    @Override
    public ManagedObject convert(ManagedObject ruleMo) {
        return toXmlMo(ruleMo);
    }

    /**
     * An association matches when each bound present lies on the right side of endDate: start
     * strictly before it and end compared with greaterThan; a missing bound counts as open.
     * Example: start set before endDate and end null passes the fourth branch, while start equal
     * to endDate fails every branch.
     */
    private Constraint getPeriodConstraint(Date endDate) {
        Constraint startDateAndEndDateAreNullConstraint = Constraints.and(
                Constraints.isNull((Field) CompositeStrategyAssocType.START_DATE),
                Constraints.isNull((Field) CompositeStrategyAssocType.END_DATE)
        );
        Constraint startDateEndDateAreNotNullConstraint = Constraints.and(new Constraint[]{
                Constraints.isNotNull((Field) CompositeStrategyAssocType.START_DATE),
                Constraints.isNotNull((Field) CompositeStrategyAssocType.END_DATE),
                Constraints.strictlyLesserThan((Field) CompositeStrategyAssocType.START_DATE, endDate),
                Constraints.greaterThan((Field) CompositeStrategyAssocType.END_DATE, endDate)
        });
        Constraint startDateIsNullEndDateIsNotNullConstraint = Constraints.and(new Constraint[]{
                Constraints.isNull((Field) CompositeStrategyAssocType.START_DATE),
                Constraints.isNotNull((Field) CompositeStrategyAssocType.END_DATE),
                Constraints.greaterThan((Field) CompositeStrategyAssocType.END_DATE, endDate)
        });
        Constraint startDateIsNotNullEndDateIsNullConstraint = Constraints.and(new Constraint[]{
                Constraints.isNotNull((Field) CompositeStrategyAssocType.START_DATE),
                Constraints.isNull((Field) CompositeStrategyAssocType.END_DATE),
                Constraints.strictlyLesserThan((Field) CompositeStrategyAssocType.START_DATE, endDate)
        });
        // The four branches cover each null or non-null pairing of start and end, so exactly one
        // applies to any row.
        return Constraints.or(new Constraint[]{
                    startDateAndEndDateAreNullConstraint,
                    startDateEndDateAreNotNullConstraint,
                    startDateIsNullEndDateIsNotNullConstraint,
                    startDateIsNotNullEndDateIsNullConstraint
        });
    }

    @NotNull
    private MoList loadRules(Constraint constraint) {
        MoList ruleMos = db.getQueryBuilder(CompositeStrategyRuleType.INSTANCE, constraint)
                .selectAll()
                .getQuery()
                .executeAsMoList();
        // The result starts from the query result and then receives one converted rule-XML object
        // per loaded rule.
        MoList allRuleMos = new MoList(ruleMos);
        for (ManagedObject ruleMo : ruleMos) {
            allRuleMos.add(toXmlMo(ruleMo));
        }
        return allRuleMos;
    }

    private ManagedObject toXmlMo(ManagedObject ruleMo) {
        // Basic columns are copied first; the XML parse then fills the remaining fields of the
        // same builder.
        ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(CompositeStrategyRuleXmlType.INSTANCE)
                .set((Field) CompositeStrategyRuleXmlType.ID, (Integer) ruleMo.get((Field) CompositeStrategyRuleType.ID))
                .set((Field) CompositeStrategyRuleXmlType.CODE, (String) ruleMo.get((Field) CompositeStrategyRuleType.CODE))
                .set((Field) CompositeStrategyRuleXmlType.NAME, (String) ruleMo.get((Field) CompositeStrategyRuleType.NAME))
                .set((Field) CompositeStrategyRuleXmlType.TYPE, (Integer) ruleMo.get((Field) CompositeStrategyRuleType.TYPE_ID));
        // The node and the parse share moBuilder, so the object is read from the builder only
        // after parsing ends.
        CompositeStrategyRuleXmlNode rootNode = new CompositeStrategyRuleXmlNode(moBuilder, db);
        Reader reader = new StringReader((String) ruleMo.get((Field) CompositeStrategyRuleType.XML));
        SaxStackParser.parse(createParser(), rootNode, reader);
        return rootNode.moBuilder.getMo();
    }

    // Parser that does not resolve external entities or external DTDs
    private static SAXParser createParser() {
        SAXParser parser = new SAXParser();
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // Turns the checked SAX exception into an unchecked one, so a parser without these
            // features fails at once.
            throw new IllegalStateException(e);
        }
        return parser;
    }

    /**
     * Root handler for the rule XML; it holds the builder that every nested handler writes into,
     * and the database used for code lookups.
     */
    private static class CompositeStrategyRuleXmlNode extends DefaultXmlNode {

        private final ManagedObjectBuilder moBuilder;
        private final Db db;

        private CompositeStrategyRuleXmlNode(ManagedObjectBuilder moBuilder, Db db) {
            this.moBuilder = moBuilder;
            this.db = db;
        }

        @Override
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
            // Each child of this node gets its own anonymous handler, whose children are
            // dispatched by element name below.
            return new DefaultXmlNode() {
                private XmlCopy xmlCopy;

                @Override
                public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
                    // The band, period and currency attributes are read under the names of the
                    // matching rule-XML fields.
                    if ("minimumAccountSize".equals(childName)) {
                        moBuilder.set((Field) CompositeStrategyRuleXmlType.UPPER_BAND, DoubleUtils.getDouble(xmlAttrs.getValue(CompositeStrategyRuleXmlType.UPPER_BAND.getName())));
                        moBuilder.set((Field) CompositeStrategyRuleXmlType.UPPER_BAND_PERIOD, IntegerUtils.getInteger(xmlAttrs.getValue(CompositeStrategyRuleXmlType.UPPER_BAND_PERIOD.getName())));
                        moBuilder.set((Field) CompositeStrategyRuleXmlType.LOWER_BAND, DoubleUtils.getDouble(xmlAttrs.getValue(CompositeStrategyRuleXmlType.LOWER_BAND.getName())));
                        moBuilder.set((Field) CompositeStrategyRuleXmlType.LOWER_BAND_PERIOD, IntegerUtils.getInteger(xmlAttrs.getValue(CompositeStrategyRuleXmlType.LOWER_BAND_PERIOD.getName())));
                        moBuilder.set((Field) CompositeStrategyRuleXmlType.EXCLUSION_BAND, DoubleUtils.getDouble(xmlAttrs.getValue(CompositeStrategyRuleXmlType.EXCLUSION_BAND.getName())));
                        String codeCurrency = xmlAttrs.getValue(CompositeStrategyRuleXmlType.CURRENCY.getName());
                        // Currency is looked up only for a non-empty code, and a code that finds
                        // nothing leaves the field unset.
                        if (StringUtils.isNotEmpty(codeCurrency)) {
                            ManagedObject currencyMo = getTypologyFromCode(codeCurrency, TCurrencyType.INSTANCE);
                            if (currencyMo != null) {
                                moBuilder.set(CompositeStrategyRuleXmlType.CURRENCY, currencyMo);
                            }
                        }
                        // No matching reference date row means the field falls back to
                        // BEGIN_OF_PERIOD_ID.
                        ManagedObject refDateMo = getTypologyFromCode(xmlAttrs.getValue(CompositeStrategyRuleXmlType.REFERENCE_DATE.getName()), TMasRefDateType.INSTANCE);
                        if (refDateMo != null) {
                            moBuilder.set(CompositeStrategyRuleXmlType.REFERENCE_DATE, refDateMo);
                        } else {
                            moBuilder.set(CompositeStrategyRuleXmlType.REFERENCE_DATE, TMasRefDateType.BEGIN_OF_PERIOD_ID);
                        }
                        // These elements are read from their attributes alone, so any content
                        // inside them is ignored.
                        return SilentXmlNode.INSTANCE;
                    } else if ("significantCashFlow".equals(childName)) {
                        // The cash flow threshold is read from the attribute named value.
                        moBuilder.set((Field) CompositeStrategyRuleXmlType.SIGNIFICANT_CASH_FLOW_VALUE, DoubleUtils.getDouble(xmlAttrs.getValue("value")));
                        return SilentXmlNode.INSTANCE;
                    } else if ("strategy".equals(childName)) {
                        // The strategy subtree is copied verbatim instead of parsed, so its markup
                        // is kept as text.
                        xmlCopy = new XmlCopy("strategy", xmlAttrs);
                        return xmlCopy.getNode();
                    } else {
                        // Unknown elements are skipped along with their content.
                        return SilentXmlNode.INSTANCE;
                    }
                }

                @Override
                public void complete() {
                    // complete runs after this handler's children, so a copied strategy is stored
                    // in FILTER only once it has been fully read.
                    if (xmlCopy != null) {
                        moBuilder.set((Field) CompositeStrategyRuleXmlType.FILTER, xmlCopy.getXml());
                    }
                }
            };
        }

        private ManagedObject getTypologyFromCode(String code, ObjectType objectType) {
            // Only typology types can be resolved from a code; any other type yields null.
            if (!objectType.isTypology()) {
                return null;
            }
            // Typologies kept outside the database are searched among their initial objects by the
            // type's code field.
            if (objectType.isNotInDatabase()) {
                MoList mos = objectType.getInitialMos();
                StringField codeField = TypeStringifiers.getCodeField(objectType);
                return mos.findMo((Field) codeField, code);
            } else {
                // Stored typologies are fetched with a single-row query on the code field.
                return db
                        .getQueryBuilder(
                                objectType,
                                Constraints.equal((Field) TypeStringifiers.getCodeField(objectType), code))
                        .selectAll()
                        .getQuery()
                        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            }
        }
    }
}
