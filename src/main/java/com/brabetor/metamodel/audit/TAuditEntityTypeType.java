/*
 * Defines the metamodel object type for audit entity types, a system typology on table
 * T_AUDIT_ENTITY_TYPE, and seeds its fixed rows as managed objects. Each row holds an integer id,
 * a code, a name and a soft link to an audit entity category. Constructing a TAuditEntityTypeMo
 * fills these fields and adds the row to the shared static builder. The integer constants are both
 * row ids and the switch labels in visit, which hands an id to exactly one Visitor method.
 * getObjectTypeFromEntityType uses that dispatch to map an id to the ObjectType of the audited
 * entity.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyType;

/**
 * Static initializers run in source order, so the builder, INSTANCE and the field constants are
 * set before any row object below is built; moving a row constant above them would make its
 * constructor see a null builder or fields.
 */
public class TAuditEntityTypeType {

    /**
     * Shared by the field definitions, the key setup and every TAuditEntityTypeMo constructor,
     * which registers its row here.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAuditEntityType").setTableName("T_AUDIT_ENTITY_TYPE").setAsTypology()
                                                                                              .setAsSystem();
    /**
     * Passed to each row's superclass constructor and to the functional key registration, so it
     * must be assigned before either runs.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Declared non-null because it is the primary key added in the static block below; row ids
     * come from the int constants further down.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    /**
     * Holds the row code returned by TAuditEntityTypeMo.getCode, and also serves as the functional
     * key, so each code is expected to identify one row.
     */
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);
    public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(80);
    /**
     * Soft link to the category typology; rows pass the id of one of its MO_ constants, which
     * loads that class when the first row is built.
     */
    public static final LinkField CATEGORY_TYPE_ID = FieldFactory.init(builder, "categoryTypeId", "CATEGORY_TYPE_ID")
                                                                 .asSoftLink(TAuditEntityCategoryTypeType.INSTANCE);

    static {
        // The primary key must exist before createIndexFromPk, which derives its index from it.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Name and code fields are registered separately: EXT_NAME is used for naming and EXT_CODE
        // for the code.
        TypeStringifiers.setNamingField(builder, EXT_NAME);
        TypeStringifiers.setCodeField(builder, EXT_CODE);
        // Registers EXT_CODE alone as the functional key, so rows can be matched by code rather
        // than by numeric id.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{EXT_CODE});

        // Deferred to postInit, so the translation type TAuditEntityTypeLgType is resolved only
        // after the builder setup finishes, and the NAME field of that type supplies translated
        // names.
        builder.postInit(() -> builder.createLg(TAuditEntityTypeLgType.INSTANCE).translateName(TAuditEntityTypeLgType.NAME));
    }

    // GENERATION STOPS -- IMPORTANT: DO NOT MODIFY THIS COMMENT LINE

    public static final int UNDEFINED = -1;

    /**
     * These compile-time constants are the row ids and the case labels in visit; a duplicated
     * value would stop the switch from compiling. UNDEFINED above has no case there, so visit
     * throws for -1.
     */
    public static final int PORTFOLIO = 1;
    public static final int BENCHMARK = 2;
    public static final int INSTRUMENT = 3;
    public static final int INDEX = 4;
    public static final int FEE = 69;

    public static final int PORTF_SHARE = 11;

    public static final int T_CURRENCY = 19;
    public static final int CLASSIFICATION = 42;
    public static final int YIELD_CURVE = 48;
    public static final int DISCLOSURES_FOOTNOTES = 21;
    
    public static final int FIRM = 58;
    public static final int COMPOSITE = 60;
    public static final int DISCLOSURE = 65;  
    /**
     * Unlike its neighbours this id is a three-digit value, and it is not derived from DISCLOSURE.
     */
    public static final int MANAGEMENT_COMMENT = 650;
    public static final int COMPOSITE_GROUP = 73;

    /**
     * The _LOT constants are the group types; visit sends them to the matching visit...Group
     * method, for example 13 to visitPortfolioGroup.
     */
    public static final int INDEX_LOT = 52;
    public static final int YIELD_CURVE_LOT = 49;
    public static final int PORTFOLIO_LOT = 13;
    public static final int BENCHMARK_LOT = 15;
    public static final int PORTFOLIO_MANAGER = 94;
    public static final int INSTRUMENT_CHECK_RULE = 106;
    public static final int INSTRUMENT_CHECK_TEMPLATE = 107;
    public static final int COMPOSITE_STRATEGY_RULE = 110;

    /**
     * Each row is built with (id, display name, code, category id), in that order, although the
     * constructor's parameter list reads (id, name, code, categoryTypeId).
     */
    public static final TAuditEntityTypeMo MO_PORTFOLIO = new TAuditEntityTypeMo(PORTFOLIO, "Portfolio", "PORTFOLIO", TAuditEntityCategoryTypeType.MO_FUNDS.getId());
    public static final TAuditEntityTypeMo MO_PORTF_SHARE = new TAuditEntityTypeMo(PORTF_SHARE, "Portfolio Share", "PORTF_SHARE", TAuditEntityCategoryTypeType.MO_FUNDS.getId());
    public static final TAuditEntityTypeMo MO_BENCHMARK = new TAuditEntityTypeMo(BENCHMARK, "Benchmark", "BENCHMARK", TAuditEntityCategoryTypeType.MO_BENCHMARKS.getId());
    public static final TAuditEntityTypeMo MO_INDEX = new TAuditEntityTypeMo(INDEX, "Index", "INDEX", TAuditEntityCategoryTypeType.MO_BENCHMARKS.getId());
    public static final TAuditEntityTypeMo MO_INSTRUMENT = new TAuditEntityTypeMo(INSTRUMENT, "instrument", "INSTRUMENT", TAuditEntityCategoryTypeType.MO_OTHERS.getId());
    public static final TAuditEntityTypeMo MO_FEE = new TAuditEntityTypeMo(FEE, "Fee", "FEE", TAuditEntityCategoryTypeType.MO_OTHERS.getId());
    public static final TAuditEntityTypeMo MO_T_CURRENCY = new TAuditEntityTypeMo(T_CURRENCY, "Currency", "CURRENCY", TAuditEntityCategoryTypeType.MO_OTHERS.getId());
    public static final TAuditEntityTypeMo MO_CLASSIFICATION = new TAuditEntityTypeMo(CLASSIFICATION, "Classification", "CLASSIFICATION", TAuditEntityCategoryTypeType.MO_OTHERS.getId());
    public static final TAuditEntityTypeMo MO_YIELD_CURVE = new TAuditEntityTypeMo(YIELD_CURVE, "Yield Curve", "YIELD_CURVE", TAuditEntityCategoryTypeType.MO_OTHERS.getId());
    /**
     * The code stored for this row is "DISCLOSURE_FOOTNOTES", so lookups by functional key must
     * use that string and not the constant's name.
     */
    public static final TAuditEntityTypeMo MO_DISCLOSURES_FOOTNOTES = new TAuditEntityTypeMo(DISCLOSURES_FOOTNOTES, "Disclosures Footnotes", "DISCLOSURE_FOOTNOTES", TAuditEntityCategoryTypeType.MO_OTHERS.getId());

    public static final TAuditEntityTypeMo MO_FIRM = new TAuditEntityTypeMo(FIRM, "Firm", "FIRM", TAuditEntityCategoryTypeType.MO_COMPOSITE.getId());
    public static final TAuditEntityTypeMo MO_COMPOSITE = new TAuditEntityTypeMo(COMPOSITE, "Composite", "COMPOSITE", TAuditEntityCategoryTypeType.MO_COMPOSITE.getId());
    public static final TAuditEntityTypeMo MO_DISCLOSURE = new TAuditEntityTypeMo(DISCLOSURE, "Disclosure", "DISCLOSURE", TAuditEntityCategoryTypeType.MO_COMPOSITE.getId());

    public static final TAuditEntityTypeMo MO_MANAGEMENT_COMMENT = new TAuditEntityTypeMo(MANAGEMENT_COMMENT, "Management Comment", "MANAGEMENT_COMMENT", TAuditEntityCategoryTypeType.MO_OTHERS.getId());

    /**
     * The row id is COMPOSITE_GROUP (73) while its code is "COMPOSITE_LOT"; visit maps 73 to
     * visitCompositeGroup.
     */
    public static final TAuditEntityTypeMo MO_COMPOSITE_LOT = new TAuditEntityTypeMo(COMPOSITE_GROUP, "Composite Group", "COMPOSITE_LOT", TAuditEntityCategoryTypeType.MO_COMPOSITE.getId());
    public static final TAuditEntityTypeMo MO_INDEX_LOT = new TAuditEntityTypeMo(INDEX_LOT, "Index Group", "INDEX_LOT", TAuditEntityCategoryTypeType.MO_BENCHMARKS.getId());
    public static final TAuditEntityTypeMo MO_YIELD_CURVE_LOT = new TAuditEntityTypeMo(YIELD_CURVE_LOT, "Yield Curve Group", "YIELD_CURVE_LOT", TAuditEntityCategoryTypeType.MO_OTHERS.getId());
    public static final TAuditEntityTypeMo MO_PORTFOLIO_LOT = new TAuditEntityTypeMo(PORTFOLIO_LOT, "Portfolio Group", "PORTFOLIO_LOT", TAuditEntityCategoryTypeType.MO_FUNDS.getId());
    public static final TAuditEntityTypeMo MO_BENCHMARK_LOT = new TAuditEntityTypeMo(BENCHMARK_LOT, "Benchmark Group", "BENCHMARK_LOT", TAuditEntityCategoryTypeType.MO_BENCHMARKS.getId());
    public static final TAuditEntityTypeMo MO_PORTFOLIO_MANAGER = new TAuditEntityTypeMo(PORTFOLIO_MANAGER, "Portfolio Manager", "PORTFOLIO_MANAGER", TAuditEntityCategoryTypeType.MO_OTHERS.getId());

    static {
        // registered with the builder only, no constant kept
        new TAuditEntityTypeMo(INSTRUMENT_CHECK_RULE, "Instrument Check Rule", "INSTRUMENT_CHECK_RULE", TAuditEntityCategoryTypeType.MO_OTHERS.getId());
        new TAuditEntityTypeMo(INSTRUMENT_CHECK_TEMPLATE, "Instrument Check Template", "INSTRUMENT_CHECK_TEMPLATE", TAuditEntityCategoryTypeType.MO_OTHERS.getId());
        // Of the three rows built here, this is the only one placed under the composite category;
        // the two instrument check rows go under others.
        new TAuditEntityTypeMo(COMPOSITE_STRATEGY_RULE, "Composite Strategy Rule", "COMPOSITE_STRATEGY_RULE", TAuditEntityCategoryTypeType.MO_COMPOSITE.getId());
    }

    // GENERATION RESUMES -- IMPORTANT: DO NOT MODIFY THIS COMMENT LINE

    public static class TAuditEntityTypeMo extends WritableManagedObject {

        /**
         * Writes all four fields and then adds itself to the builder, so creating an instance is
         * what registers a row. Every instance belongs to INSTANCE.
         */
        public TAuditEntityTypeMo(int id, String name, String code, Integer categoryTypeId) {
            super(INSTANCE);
            set(ID, id);
            set(EXT_CODE, code);
            set(EXT_NAME, name);
            set(CATEGORY_TYPE_ID, categoryTypeId);
            // Runs last, so the builder only ever receives a row that is already fully populated.
            builder.add(this);
        }

        /**
         * Reads the code back from EXT_CODE rather than from a separate field, so it always
         * matches the functional key.
         */
        @Override
        public String getCode() {
            return get(EXT_CODE);
        }
    }

    /**
     * Has one callback per id handled by visit. Adding a new entity type needs a constant, a case
     * in visit, a method here and an implementation in every visitor, ConvertToObjectTypeVisitor
     * included.
     */
    public interface Visitor {

        void visitDisclosure();

        void visitComposite();
        
        void visitCompositeGroup();

        void visitFirm();

        void visitPortfolio();

        void visitPortfolioGroup();

        void visitBenchmark();

        void visitBenchmarkGroup();

        void visitDisclosuresFootnotes();

        void visitInstrument();

        void visitTCurrency();

        void visitYieldCurve();

        void visitYieldCurveGroup();

        void visitClassification();

        void visitIndex();

        void visitIndexGroup();

        void visitFee();

        void visitPortfShare();

        void visitManagementComment();

        void visitPortfolioManager();

        void visitInstrumentCheckRule();

        void visitInstrumentCheckTemplate();

        void visitCompositeStrategyRule();
    }

    /**
     * Calls exactly one Visitor method for a known id and returns nothing. Any result has to be
     * collected by the visitor itself.
     */
    public static void visit(Integer auditEntityTypeId, Visitor visitor) {
        // The check comes first because switching on a null Integer would fail when it is unboxed;
        // callers get InvalidCodeException instead.
        if (auditEntityTypeId == null) {
            throw new InvalidCodeException("Audit Entity Type Id is null");
        }

        switch (auditEntityTypeId) {
            case PORTFOLIO:
                visitor.visitPortfolio();
                break;
            case BENCHMARK:
                visitor.visitBenchmark();
                break;
            case DISCLOSURES_FOOTNOTES:
                visitor.visitDisclosuresFootnotes();
                break;
            case INSTRUMENT:
                visitor.visitInstrument();
                break;
            case T_CURRENCY:
                visitor.visitTCurrency();
                break;
            case YIELD_CURVE:
                visitor.visitYieldCurve();
                break;
            case YIELD_CURVE_LOT:
                visitor.visitYieldCurveGroup();
                break;
            case CLASSIFICATION:
                visitor.visitClassification();
                break;
            case INDEX:
                visitor.visitIndex();
                break;
            case INDEX_LOT:
                visitor.visitIndexGroup();
                break;
            case FEE:
                visitor.visitFee();
                break;
            case PORTF_SHARE:
                visitor.visitPortfShare();
                break;
            case MANAGEMENT_COMMENT:
                visitor.visitManagementComment();
                break;
            case PORTFOLIO_LOT:
                visitor.visitPortfolioGroup();
                break;
            case BENCHMARK_LOT:
                visitor.visitBenchmarkGroup();
                break;
            case FIRM:
                visitor.visitFirm();
                break;
            case COMPOSITE_GROUP:
                visitor.visitCompositeGroup();
                break;
            case COMPOSITE:
                visitor.visitComposite();
                break;
            case DISCLOSURE:
                visitor.visitDisclosure();
                break;
            case PORTFOLIO_MANAGER:
                visitor.visitPortfolioManager();
                break;
            case INSTRUMENT_CHECK_RULE:
                visitor.visitInstrumentCheckRule();
                break;
            case INSTRUMENT_CHECK_TEMPLATE:
                visitor.visitInstrumentCheckTemplate();
                break;
            case COMPOSITE_STRATEGY_RULE:
                visitor.visitCompositeStrategyRule();
                break;
            // Ids without a case, UNDEFINED included, are rejected here rather than silently
            // ignored.
            default:
                throw new InvalidCodeException("Audit Entity type id = " + auditEntityTypeId + " is not managed");
        }
    }

    /**
     * Returns the ObjectType of the audited entity. For example, 1 gives PortfolioType.INSTANCE
     * and 42 gives UdSegmentType.INSTANCE. It returns null for group, disclosure, disclosures
     * footnote and management comment ids, and throws InvalidCodeException for null or unknown
     * ids.
     */
    public static ObjectType getObjectTypeFromEntityType(final Integer entityTypeId) {
        final ConvertToObjectTypeVisitor visitor = new ConvertToObjectTypeVisitor();
        TAuditEntityTypeType.visit(entityTypeId, visitor);
        return visitor.getObjectType();
    }

    /**
     * Holds its result in a field because the Visitor methods return void; a fresh instance is
     * used per lookup, so results never carry over between calls.
     */
    private static class ConvertToObjectTypeVisitor implements Visitor {

        /**
         * Stays null when the visited method is one of the do-nothing cases, and that null is what
         * the caller receives.
         */
        private ObjectType objectType = null;

        ObjectType getObjectType() {
            return this.objectType;
        }

        @Override
        public void visitPortfolio() {
            this.objectType = PortfolioType.INSTANCE;
        }

        /**
         * There is no object type for group ids, so objectType is left null.
         */
        @Override
        public void visitPortfolioGroup() {
            // do nothing
        }

        @Override
        public void visitBenchmark() {
            this.objectType = BenchmarkType.INSTANCE;
        }

        @Override
        public void visitBenchmarkGroup() {
            // do nothing
        }

        @Override
        public void visitDisclosuresFootnotes() {
            // do nothing
        }

        @Override
        public void visitInstrument() {
            this.objectType = InstrumentType.INSTANCE;
        }

        @Override
        public void visitIndex() {
            this.objectType = CompositeIndexType.INSTANCE;
        }

        @Override
        public void visitIndexGroup() {
            // do nothing
        }

        @Override
        public void visitTCurrency() {
            this.objectType = TCurrencyType.INSTANCE;
        }

        @Override
        public void visitPortfShare() {
            this.objectType = PortfolioShareClassType.INSTANCE;
        }

        @Override
        public void visitManagementComment() {
            // do nothing
        }


        /**
         * Classification ids map to the segment type rather than to a type named after
         * classification.
         */
        @Override
        public void visitClassification() {
            this.objectType = UdSegmentType.INSTANCE;

        }

        @Override
        public void visitYieldCurve() {
            this.objectType = YieldCurveType.INSTANCE;
        }

        @Override
        public void visitYieldCurveGroup() {
            // do nothing
        }

        @Override
        public void visitFirm() {
            this.objectType = GipsFirmType.INSTANCE;
        }

        @Override
        public void visitDisclosure() {
            // do nothing
        }

        @Override
        public void visitComposite() {
            this.objectType = GipsCompositeType.INSTANCE;
        }

        @Override
        public void visitCompositeGroup() {
            // do nothing
        }
        
        @Override
        public void visitFee() {
            this.objectType = FeeType.INSTANCE;
        }

        @Override
        public void visitPortfolioManager() {
            this.objectType = PortfolioManagerType.INSTANCE;
        }
        
        @Override
        public void visitInstrumentCheckRule() {
            this.objectType = InstrumentCheckRuleType.INSTANCE;
        }
        
        @Override
        public void visitInstrumentCheckTemplate() {
            this.objectType = InstrumentCheckTemplateType.INSTANCE;
        }
        
        @Override
        public void visitCompositeStrategyRule() {
            this.objectType = CompositeStrategyRuleType.INSTANCE;
        }        
    }    
}
