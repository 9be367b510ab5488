/*
 * Defines a fixed lookup of delivered-report metadata codes as thirteen integer constants. The
 * type is built with setNotInDatabase instead of a table name, and each constant is also
 * registered with the builder as an object carrying its id, an upper-case code and a display name.
 * ALL_META_CODES lists the same ids in order, and visit turns one id into a call on the matching
 * Visitor method. Static initialisation runs top to bottom, so the fields and the key exist before
 * the second static block creates the objects.
 */
package com.brabetor.metamodel.reporting.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.Arrays;
import java.util.List;

public class RepDeliveredReportMetadataTypeType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepDeliveredReportMetadataType")
            .setNotInDatabase();

    /**
     * Object type accessor
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * id field
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "SOURCE_TYPE_ID")
            .setNullAllowed(false).asInteger();

    /**
     * extCode field
     */
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE")
            .asString(20);

    /**
     * extName field
     */
    public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME")
            .asString(40);

    static {
        // ID is the only key, and EXT_NAME, such as "Portfolio Id", is the text shown for each
        // code.
        builder.addKey(ID);

        TypeStringifiers.setNamingField(builder, EXT_NAME);
    }

    /**
     * These ids, 1 to 13 with no gaps, are what RepDeliveredReportMetadataType stores as
     * METADATA_ID. Each one appears once in ALL_META_CODES, once in the registration block and
     * once in visit, so adding a code means changing all three places and the Visitor interface.
     */
    public static final int PORTFOLIO_ID = 1;
    public static final int BENCHMARK_ID = 2;
    public static final int INDEX_ID = 3;
    public static final int FIRM_ID = 4;
    public static final int COMPOSITE_ID = 5;
    public static final int PRODUCTION_DATE = 6;
    public static final int BEGIN_DATE = 7;
    public static final int PERIOD_ID = 8;
    public static final int GENERATION_DATE = 9;
    public static final int CONFIG_ID = 10;
    public static final int USER_ID = 11;
    public static final int LANGUAGE = 12;
    public static final int CURRENCY = 13;

    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<Integer> ALL_META_CODES =
            Arrays.asList(PORTFOLIO_ID, BENCHMARK_ID, INDEX_ID, FIRM_ID, COMPOSITE_ID, PRODUCTION_DATE, BEGIN_DATE, PERIOD_ID,
                    GENERATION_DATE, CONFIG_ID, USER_ID, LANGUAGE, CURRENCY);

    /**
     * Each constructed object registers itself with the shared builder, and the package-private
     * constructor keeps new codes inside this package.
     */
    public static class MoRepDeliveredReportMetadataTypeType extends WritableManagedObject {

        MoRepDeliveredReportMetadataTypeType(Integer id, String extCode, String extName) {
            super(INSTANCE);

            set(ID, id);
            set(EXT_CODE, extCode);
            set(EXT_NAME, extName);
            // Registration comes last so that the object is added with all three fields already
            // set.
            builder.add(this);
        }
    }

    static {
        // This block runs after the field initialisers and the first static block, because ID,
        // EXT_CODE and EXT_NAME must already be assigned when set is called.
        new MoRepDeliveredReportMetadataTypeType(PORTFOLIO_ID, "PORTFOLIO_ID", "Portfolio Id");
        new MoRepDeliveredReportMetadataTypeType(BENCHMARK_ID, "BENCHMARK_ID", "Benchmark Id");
        new MoRepDeliveredReportMetadataTypeType(INDEX_ID, "INDEX_ID", "Index Id");
        new MoRepDeliveredReportMetadataTypeType(FIRM_ID, "FIRM_ID", "Firm Id");
        new MoRepDeliveredReportMetadataTypeType(COMPOSITE_ID, "COMPOSITE_ID", "Composite Id");
        new MoRepDeliveredReportMetadataTypeType(PRODUCTION_DATE, "PRODUCTION_DATE", "Production Date");
        new MoRepDeliveredReportMetadataTypeType(BEGIN_DATE, "BEGIN_DATE", "Begin Date");
        new MoRepDeliveredReportMetadataTypeType(PERIOD_ID, "PERIOD_ID", "Period Id");
        new MoRepDeliveredReportMetadataTypeType(GENERATION_DATE, "GENERATION_DATE", "Generation Date");
        new MoRepDeliveredReportMetadataTypeType(CONFIG_ID, "CONFIG_ID", "Config Id");
        new MoRepDeliveredReportMetadataTypeType(USER_ID, "USER_ID", "User Id");
        new MoRepDeliveredReportMetadataTypeType(LANGUAGE, "LANGUAGE", "Language");
        new MoRepDeliveredReportMetadataTypeType(CURRENCY, "CURRENCY", "Currency");
    }

    /**
     * For example, visit(8, v) calls only v.visitPeriodId(). Null returns without a call, and an
     * id outside 1 to 13, such as 14, matches no case and also calls nothing.
     */
    public static void visit(Integer repDeliveredReportMetadataTypeId, Visitor visitor) {
        // This check is needed before the switch, which unboxes the Integer and would throw
        // NullPointerException on null.
        if (repDeliveredReportMetadataTypeId == null){
            return;
        }

        switch (repDeliveredReportMetadataTypeId) {
            case PORTFOLIO_ID:
                visitor.visitPortfolioId();
                break;
            case BENCHMARK_ID:
                visitor.visitBenchmarkId();
                break;
            case INDEX_ID:
                visitor.visitIndexId();
                break;
            case FIRM_ID:
                visitor.visitFirmId();
                break;
            case COMPOSITE_ID:
                visitor.visitCompositeId();
                break;
            case PRODUCTION_DATE:
                visitor.visitProductionDate();
                break;
            case BEGIN_DATE:
                visitor.visitBeginDate();
                break;
            case PERIOD_ID:
                visitor.visitPeriodId();
                break;
            case GENERATION_DATE:
                visitor.visitGenerationDate();
                break;
            case CONFIG_ID:
                visitor.visitConfigId();
                break;
            case USER_ID:
                visitor.visitUserId();
                break;
            case LANGUAGE:
                visitor.visitLanguage();
                break;
            case CURRENCY:
                visitor.visitCurrency();
                break;
        }
    }

    /**
     * There is one method per code, so an implementation must handle all thirteen, and visit calls
     * at most one of them per call.
     */
    public interface Visitor {

        void visitPortfolioId();
        void visitBenchmarkId();
        void visitIndexId();
        void visitFirmId();
        void visitCompositeId();
        void visitProductionDate();
        void visitBeginDate();
        void visitPeriodId();
        void visitGenerationDate();
        void visitConfigId();
        void visitUserId();
        void visitLanguage();
        void visitCurrency();
    }
}
