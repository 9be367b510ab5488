/*
 * Defines the GIPS check typology as a two-level table. Category rows (ids 10, 20 and 30) have no
 * parent, and each check row links to its category, an entity type and a treatment definition, and
 * also carries two period flags. The rows are built through one shared builder, in declaration
 * order, by public MO_ fields and then by a static block. Two visitor interfaces, with visit and
 * visitCategory, route an int id to a callback. findTreatmentDefId reads a row's treatment link,
 * and the custom stringifier shows a check row as the text of its linked treatment.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class TGipsCheckDataTypeType {

    /**
     * The builder is given a custom stringifier, so the text shown for every row of this type
     * comes from GipsCheckDataTypeStringifier.
     */
    public static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TGipsCheckDataType", 40, new GipsCheckDataTypeStringifier());
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    /**
     * This field links back to this same type: a check row points to the category row with the
     * matching id (check 11 points to 10). It stays null only on the category rows, and the
     * stringifier relies on that.
     */
    public static final LinkField CATEGORY_ID = FieldFactory.init(builder, "categoryId", "CATEGORY_ID").setNullAllowed(true).asLink(INSTANCE);
    /**
     * ENTITY_TYPE rejects null, which is why the category rows set -1 here instead of leaving it
     * empty.
     */
    public static final LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").setNullAllowed(false).asLink(TEntityTypeType.INSTANCE);
    public static final LinkField TREATMENT_ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID").setNullAllowed(true).asLink(TreatmentDefinitionType.INSTANCE);
    /**
     * Rows built with the six-argument constructor get false for this flag and for
     * INCLUDE_BEGIN_DATE.
     */
    public static final BooleanField USE_PERIOD = FieldFactory.init(builder, "usePeriod", "USE_PERIOD").setNullAllowed(false).asBoolean();
    public static final BooleanField INCLUDE_BEGIN_DATE = FieldFactory.init(builder, "includeBeginDate", "INCLUDE_BEGIN_DATE").setNullAllowed(false).asBoolean();

    // Missing data checks
    public static final int CATEGORY_MISSING_DATA_CHECKS = 10;
    /**
     * A check id shares its tens digit with its category: the checks here are 11 to 16 under
     * category 10, the administration checks are in the twenties and the returns consistency
     * checks are in the thirties.
     */
    public static final int MISSING_PORTFOLIO_RETURNS = 11;
    public static final int MISSING_PORTFOLIO_MARKET_VALUES = 12;
    public static final int MISSING_BENCHMARK_RETURNS = 13;
    public static final int MISSING_COMPOSITE_BENCHMARK_VALUATIONS = 14;
    public static final int MISSING_FX_RATES = 15;
    public static final int MISSING_RISK_FREE_RATES = 16;

    // Administration checks
    public static final int CATEGORY_ADMINISTRATION_CHECKS = 20;
    public static final int COMPOSITE_MEMBERSHIPS_CHANGES = 21;
    public static final int MIN_MAX_ACCOUNT_SIZE = 22;
    public static final int COMPOSITE_WITHOUT_BENCHMARK = 23;
    public static final int PORTFOLIOS_ASSOCIATIONS_TO_COMPOSITE = 24;
    public static final int PORTFOLIOS_NOT_ASSIGNED_TO_FIRM = 25;
    public static final int PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW = 26;
    public static final int COMPOSITES_WITHOUT_PORTFOLIO = 27;

    // Returns consistency checks
    public static final int CATEGORY_RETURNS_CONSISTENCY_CHECKS = 30;
    public static final int DISPERSION_BETWEEN_COMPOSITE_BENCHMARK = 31;
    public static final int DISPERSION_BETWEEN_COMPOSITE_CONSTITUENTS = 32;
    public static final int DISPERSION_BETWEEN_BENCHMARK_CONSTITUENTS = 33;
    public static final int DISPERSION_FOR_SPREAD_OF_RETURN = 34;

    /**
     * visit() calls exactly one of these methods. visitUnknown receives the original Integer
     * unchanged.
     */
    public interface GipsCheckDataTypeVisitor {
        void visitMissingPortfolioReturns();
        void visitMissingPortfolioMarketValues();
        void visitMissingBenchmarkReturns();
        void visitMissingCompositeBenchmarkValuations();
        void visitMissingFxRates();
        void visitMissingRiskFreeRates();
        void visitMinMaxAccountSize();
        void visitCompositeWithoutBenchmark();
        void visitPortfoliosAssociationsToComposite();
        void visitPortfoliosNotAssignedToFirm();
        void visitPortfoliosWithSignificantCashFlow();
        void visitCompositesWithoutPortfolio();
        void visitDispersionBetweenCompositeBenchmark();
        void visitDispersionBetweenCompositeConstituents();
        void visitDispersionBetweenBenchmarkConstituents();
        void visitDispersionForSpreadOfReturn();
        void visitUnknown(Integer value);
    }

    /**
     * visitCategory() calls exactly one of these methods. It expects a category id such as 10, not
     * a check id.
     */
    public interface GipsCheckDataTypeCategoryVisitor {
        void visitMissingData();
        void visitAdministration();
        void visitReturnsConsistency();
        void visitUnknown(Integer value);
    }

    /**
     * Missing data checks
     */
    public static final GipsCheckDataTypeMo MO_MISSING_PORTFOLIO_RETURNS = new GipsCheckDataTypeMo(builder, CATEGORY_MISSING_DATA_CHECKS, MISSING_PORTFOLIO_RETURNS, "missingPortfolioReturns", 1, 410);
    /**
     * The arguments are category, id, external code, entity type and treatment id. This shorter
     * form leaves both period flags false.
     */
    public static final GipsCheckDataTypeMo MO_MISSING_PORTFOLIO_MARKET_VALUES = new GipsCheckDataTypeMo(builder, CATEGORY_MISSING_DATA_CHECKS, MISSING_PORTFOLIO_MARKET_VALUES, "missingPortfolioMarketValues", 1, 409);
    public static final GipsCheckDataTypeMo MO_MISSING_BENCHMARK_RETURNS = new GipsCheckDataTypeMo(builder, CATEGORY_MISSING_DATA_CHECKS, MISSING_BENCHMARK_RETURNS, "missingBenchmarkReturns", 1, 411);
    /**
     * The eight-argument form gives usePeriod false and includeBeginDate true; the three
     * missing-data rows declared from here on use this form.
     */
    public static final GipsCheckDataTypeMo MO_MISSING_COMPOSITE_BENCHMARK_VALUATIONS = new GipsCheckDataTypeMo(builder, CATEGORY_MISSING_DATA_CHECKS, MISSING_COMPOSITE_BENCHMARK_VALUATIONS, "missingCompositeBenchmarkValuations", 60, 489, false, true);
    public static final GipsCheckDataTypeMo MO_MISSING_FX_RATES = new GipsCheckDataTypeMo(builder, CATEGORY_MISSING_DATA_CHECKS, MISSING_FX_RATES, "missingFxRates", 19, 490, false, true);
    public static final GipsCheckDataTypeMo MO_MISSING_RISK_FREE_RATES = new GipsCheckDataTypeMo(builder, CATEGORY_MISSING_DATA_CHECKS, MISSING_RISK_FREE_RATES, "missingRiskFreeRates", 19, 491, false, true);

    /**
     * Administration checks
     */
    public static final GipsCheckDataTypeMo MO_MIN_MAX_ACCOUNT_SIZE = new GipsCheckDataTypeMo(builder, CATEGORY_ADMINISTRATION_CHECKS, MIN_MAX_ACCOUNT_SIZE, "minMaxAccountSize", 60, 364);
    /**
     * The administration rows that pass explicit flags use usePeriod true and includeBeginDate
     * false, which is the reverse of the missing-data rows above.
     */
    public static final GipsCheckDataTypeMo MO_COMPOSITE_WITHOUT_BENCHMARK = new GipsCheckDataTypeMo(builder, CATEGORY_ADMINISTRATION_CHECKS, COMPOSITE_WITHOUT_BENCHMARK, "compositeWithoutBenchmarkAssigned", 60, 365, true, false);
    public static final GipsCheckDataTypeMo MO_PORTFOLIOS_ASSOCIATIONS_TO_COMPOSITE = new GipsCheckDataTypeMo(builder, CATEGORY_ADMINISTRATION_CHECKS, PORTFOLIOS_ASSOCIATIONS_TO_COMPOSITE, "portfoliosAssociationsToComposite", 1, 327, true, false);
    public static final GipsCheckDataTypeMo MO_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM = new GipsCheckDataTypeMo(builder, CATEGORY_ADMINISTRATION_CHECKS, PORTFOLIOS_NOT_ASSIGNED_TO_FIRM, "portfoliosNotAssignedToFirm", 1, 492, true, false);
    public static final GipsCheckDataTypeMo MO_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW = new GipsCheckDataTypeMo(builder, CATEGORY_ADMINISTRATION_CHECKS, PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW, "portfoliosWithSignificantCashFlow", 60, 493);
    public static final GipsCheckDataTypeMo MO_COMPOSITES_WITHOUT_PORTFOLIO = new GipsCheckDataTypeMo(builder, CATEGORY_ADMINISTRATION_CHECKS, COMPOSITES_WITHOUT_PORTFOLIO, "compositesWithoutPortfolio", 60, 494, true, false);

    /**
     * Categories and returns consistency checks
     */
    static {
        // The category rows have no parent, entity type -1 and no treatment, so findTreatmentDefId
        // returns null for them. Since this block follows the MO_ fields, these rows reach the
        // builder after the twelve missing-data and administration checks.
        new GipsCheckDataTypeMo(builder, null, CATEGORY_MISSING_DATA_CHECKS, "missingDataChecks", -1, null);
        new GipsCheckDataTypeMo(builder, null, CATEGORY_ADMINISTRATION_CHECKS, "administrationChecks", -1, null);
        new GipsCheckDataTypeMo(builder, null, CATEGORY_RETURNS_CONSISTENCY_CHECKS, "dispersionChecks", -1, null);
        // The four returns consistency checks exist only as builder rows with no field, so look
        // them up through INSTANCE by ID.
        new GipsCheckDataTypeMo(builder, CATEGORY_RETURNS_CONSISTENCY_CHECKS, DISPERSION_BETWEEN_COMPOSITE_BENCHMARK, "dispersionCompositeBenchmark", 60, 362);
        new GipsCheckDataTypeMo(builder, CATEGORY_RETURNS_CONSISTENCY_CHECKS, DISPERSION_BETWEEN_COMPOSITE_CONSTITUENTS, "dispersionCompositePortfolios", 60, 360);
        new GipsCheckDataTypeMo(builder, CATEGORY_RETURNS_CONSISTENCY_CHECKS, DISPERSION_BETWEEN_BENCHMARK_CONSTITUENTS, "dispersionBenchmarkPortfolios", 60, 361);
        new GipsCheckDataTypeMo(builder, CATEGORY_RETURNS_CONSISTENCY_CHECKS, DISPERSION_FOR_SPREAD_OF_RETURN, "dispersionForSpreadOfReturn", 60, 363);
    }

    /**
     * Row class for this typology. Both constructors are private, so every row is built inside
     * this class.
     */
    public static class GipsCheckDataTypeMo extends WritableManagedObject {

        /**
         * Creation with usePeriod and includeBeginDate set to false
         */
        private GipsCheckDataTypeMo(InternalTypologyTypeBuilder builder, Integer categoryId, int id, String extCode, int entityType, Integer treatmentId){
            // Delegates with usePeriod and includeBeginDate both false.
            this(builder, categoryId, id, extCode, entityType, treatmentId, false, false);
        }

        /**
         * Creation with explicit period settings
         */
        private GipsCheckDataTypeMo(InternalTypologyTypeBuilder builder, Integer categoryId, int id, String extCode, int entityType, Integer treatmentId, boolean usePeriod, Object includeBeginDate){
            // All fields are set first, and the row is passed to builder.add only at the end, so
            // the builder never holds a partly filled row.
            super(builder.getObjectType());
            set(CATEGORY_ID, categoryId);
            set(ID, id);
            set(EXT_CODE, extCode);
            set(ENTITY_TYPE, entityType);
            set(TREATMENT_ID, treatmentId);
            set(USE_PERIOD, usePeriod);
            set(INCLUDE_BEGIN_DATE, includeBeginDate);

            builder.add(this);
        }

        /**
         * Returns the row's ID value, which is the check or category id constant it was built
         * with.
         */
        public Integer getId() {
            return get(ID);
        }
    }

    public static void visit(Integer value, GipsCheckDataTypeVisitor visitor) {
        // Switches on the int form of value. Category ids (10, 20, 30) have no case here, so they
        // fall through to visitUnknown along with any unmatched value.
        switch (IntegerUtils.getInt(value)) {
            case MISSING_PORTFOLIO_RETURNS: visitor.visitMissingPortfolioReturns();break;
            case MISSING_PORTFOLIO_MARKET_VALUES: visitor.visitMissingPortfolioMarketValues();break;
            case MISSING_BENCHMARK_RETURNS: visitor.visitMissingBenchmarkReturns();break;
            case MISSING_COMPOSITE_BENCHMARK_VALUATIONS: visitor.visitMissingCompositeBenchmarkValuations();break;
            case MISSING_FX_RATES: visitor.visitMissingFxRates();break;
            case MISSING_RISK_FREE_RATES: visitor.visitMissingRiskFreeRates();break;
            case MIN_MAX_ACCOUNT_SIZE: visitor.visitMinMaxAccountSize();break;
            case COMPOSITE_WITHOUT_BENCHMARK: visitor.visitCompositeWithoutBenchmark();break;
            case PORTFOLIOS_ASSOCIATIONS_TO_COMPOSITE: visitor.visitPortfoliosAssociationsToComposite();break;
            case PORTFOLIOS_NOT_ASSIGNED_TO_FIRM: visitor.visitPortfoliosNotAssignedToFirm();break;
            case PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW: visitor.visitPortfoliosWithSignificantCashFlow();break;
            case COMPOSITES_WITHOUT_PORTFOLIO: visitor.visitCompositesWithoutPortfolio();break;
            case DISPERSION_BETWEEN_COMPOSITE_BENCHMARK: visitor.visitDispersionBetweenCompositeBenchmark();break;
            case DISPERSION_BETWEEN_COMPOSITE_CONSTITUENTS: visitor.visitDispersionBetweenCompositeConstituents();break;
            case DISPERSION_BETWEEN_BENCHMARK_CONSTITUENTS: visitor.visitDispersionBetweenBenchmarkConstituents();break;
            case DISPERSION_FOR_SPREAD_OF_RETURN: visitor.visitDispersionForSpreadOfReturn();break;
            default: visitor.visitUnknown(value);
        }
    }

    public static void visitCategory(Integer value, GipsCheckDataTypeCategoryVisitor visitor) {
        // A check id such as 11 has no case here and goes to visitUnknown, so pass a row's
        // CATEGORY_ID, not its ID.
        switch (IntegerUtils.getInt(value)) {
            case CATEGORY_MISSING_DATA_CHECKS: visitor.visitMissingData();break;
            case CATEGORY_ADMINISTRATION_CHECKS: visitor.visitAdministration();break;
            case CATEGORY_RETURNS_CONSISTENCY_CHECKS: visitor.visitReturnsConsistency();break;
            default: visitor.visitUnknown(value);
        }
    }

    /**
     * Looks up the row with this ID among the type's initial rows and returns its treatment link.
     * For example, 15 gives 490 and 30 gives null.
     */
    public static Integer findTreatmentDefId(int value) {
        ManagedObject mo = INSTANCE.getInitialMos().findMo(ID, value);
        return mo.get(TREATMENT_ID);
    }

    /**
     * Chooses the displayed text by row kind. A row with no category (a category row) gets the
     * inherited typology text. A check row instead resolves its TREATMENT_ID target in the given
     * moSet and returns the text from the treatment type's registered stringifier, so
     * MO_MISSING_FX_RATES is shown as treatment 490.
     */
    private static class GipsCheckDataTypeStringifier extends MoTInternalTypologyStringifier {
        @Override
        public String toString(ManagedObject gipsCheckDataTypeMo, ReadOnlyMoSet moSet) {
            if (gipsCheckDataTypeMo.get(CATEGORY_ID) == null) {
                return super.toString(gipsCheckDataTypeMo, moSet);
            } else {
                ManagedObject treatmentMo = MoLinkUtils.findTargetMo(gipsCheckDataTypeMo, TREATMENT_ID, moSet);
                MoStringifier treatmentStringifier = TypeStringifiers.getStringifier(TreatmentDefinitionType.INSTANCE);
                return treatmentStringifier.toString(treatmentMo, moSet);
            }
        }
    }
}
