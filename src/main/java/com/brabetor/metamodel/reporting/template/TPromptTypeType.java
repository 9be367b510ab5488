/*
 * Defines the prompt type typology, an integer-keyed table of named kinds. It holds a fixed set of
 * 24 instances created as constants and a visitor dispatch from an id to a callback. Static
 * initialization runs in textual order. First come the builder, type and fields. Next, a block
 * sets the key, the naming field and the functional key, and registers a deferred hook that
 * attaches the TPromptTypeLgType translations. Last come the MO_ constants, whose constructors
 * need those fields. Callers pass a stored id to visit and implement Visitor to act on each kind.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TPromptTypeType {

    /**
     * Callback set used by visit; every case in its switch calls exactly one of these 22 methods,
     * e.g. UNDEFINED calls visitOther, and adding a method here forces every implementation to add
     * it too.
     */
    public static interface Visitor {
        void visitOther();

        void visitPortfolio();

        void visitProductionDate();

        void visitBeginDate();

        void visitLanguage();

        void visitPeriod();

        void visitConfiguration();

        void visitPortfolioName();

        void visitPeriodName();

        void visitConfigurationName();

        void visitUserId();

        void visitBenchmark();

        void visitBenchmarkName();

        void visitIndex();

        void visitIndexName();

        void visitWFTaskExecId();

        void visitFirm();
        void visitFirmName();
        void visitComposite();
        void visitCompositeName();

        void visitPath();

        void visitCurrency();
    }

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "TPromptType")
                    .setTableName("T_PROMPT_TYPE").setAsTypology().setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Single primary key column, filled from the int constants below when the MO_ instances are
     * built.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false).asInteger();

    /**
     * Also registered as naming field and functional key in the static block; the 24 names given
     * to the MO_ constants are all distinct.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name",
            "NAME").setNullAllowed(false).asString(80);

    /**
     * Stored id values; they are not contiguous, since no constant takes 11 to 16, and they can
     * serve as case labels in visit because they are compile-time constants.
     */
    public static final int UNDEFINED = -1;
    public static final int PORTFOLIO = 1;
    public static final int PRODUCTION_DATE = 2;
    public static final int BEGIN_DATE = 3;
    public static final int LANGUAGE = 4;
    public static final int PERIOD = 5;
    public static final int CONFIG = 6;
    public static final int CONFIG_NAME = 7;
    public static final int PERIOD_NAME = 8;
    public static final int PORTFOLIO_NAME = 9;
    public static final int USER_ID = 10;
    public static final int BENCHMARK = 17;
    public static final int BENCHMARK_NAME = 18;
    public static final int INDEX = 19;
    public static final int INDEX_NAME = 20;
    public static final int WF_TASK_EXEC = 21;
    public static final int GIPS_FIRM = 22;
    public static final int GIPS_FIRM_NAME = 23;
    public static final int GIPS_COMPOSITE = 24;
    public static final int GIPS_COMPOSITE_NAME = 25;
    public static final int CALCULATION_STEP = 26;
    public static final int CALCUL_METHOD = 27;
    public static final int PATH = 28;
    public static final int CURRENCY = 29;

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        TypeStringifiers.setNamingField(builder, NAME);
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
        // Translated names are attached once the language type is available
        builder.postInit(new ObjectType.CompleteInit() {
            @Override
            public void complete() {
                builder.createLg(TPromptTypeLgType.INSTANCE).translateName(TPromptTypeLgType.NAME);
            }
        });
    }

    /**
     * One prompt type row; constructing it is the registration, because the constructor passes the
     * object to builder.add.
     */
    public static class MoTPromptTypeType extends WritableManagedObject {

        public MoTPromptTypeType(Integer id, String name) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);
            builder.add(this);
        }

        public Integer getId() {
            return get(ID);
        }
    }

    /**
     * A null id returns without touching the visitor, and a known id calls its single matching
     * method. Any other value, e.g. 11, reaches default and throws an Error rather than an
     * exception, so catch (Exception) blocks do not stop it.
     */
    public static void visit(Integer promptTypeId, Visitor visitor) {
        // Needed before the switch, since switching on a null Integer unboxes it and throws
        // NullPointerException.
        if (promptTypeId == null) {
            return;
        }
        switch (promptTypeId) {
        // UNDEFINED is -1, the id held by MO_UNDEFINED.
        case UNDEFINED:
            visitor.visitOther();
            // Each case ends in break; dropping one would fall through and also call the next
            // case's visitor method.
            break;
        case PORTFOLIO:
            visitor.visitPortfolio();
            break;
        case PRODUCTION_DATE:
            visitor.visitProductionDate();
            break;
        case BEGIN_DATE:
            visitor.visitBeginDate();
            break;
        case LANGUAGE:
            visitor.visitLanguage();
            break;
        case PERIOD:
            visitor.visitPeriod();
            break;
        case CONFIG:
            visitor.visitConfiguration();
            break;
        case CONFIG_NAME:
            visitor.visitConfigurationName();
            break;
        case PERIOD_NAME:
            visitor.visitPeriodName();
            break;
        case PORTFOLIO_NAME:
            visitor.visitPortfolioName();
            break;
        case USER_ID:
            visitor.visitUserId();
            break;
        case BENCHMARK:
            visitor.visitBenchmark();
            break;
        case BENCHMARK_NAME:
            visitor.visitBenchmarkName();
            break;
        case INDEX:
            visitor.visitIndex();
            break;
        case INDEX_NAME:
            visitor.visitIndexName();
            break;
        case WF_TASK_EXEC:
            visitor.visitWFTaskExecId();
            break;
        case GIPS_FIRM:
            visitor.visitFirm();
            break;
        case GIPS_FIRM_NAME:
            visitor.visitFirmName();
            break;
        case GIPS_COMPOSITE:
            visitor.visitComposite();
            break;
        case GIPS_COMPOSITE_NAME:
            visitor.visitCompositeName();
            break;
        case PATH:
            visitor.visitPath();
            break;
        case CURRENCY:
            visitor.visitCurrency();
            break;
        default:
            throw new Error("Not supported type");
        }
    }

    /**
     * Declared after builder, INSTANCE, ID, NAME and the static block; static initializers run top
     * to bottom, so moving these constants above the fields would run the constructor while those
     * fields are still null.
     */
    public static final MoTPromptTypeType MO_UNDEFINED = new MoTPromptTypeType(
            UNDEFINED, "-");

    /**
     * TPromptTypeLgType reads these constants to link its translations, taking the id from each,
     * e.g. 1 for MO_PORTFOLIO.
     */
    public static final MoTPromptTypeType MO_PORTFOLIO = new MoTPromptTypeType(
            PORTFOLIO, "Portfolio");
    public static final MoTPromptTypeType MO_PORTFOLIO_NAME = new MoTPromptTypeType(
            PORTFOLIO_NAME, "Portfolio (name)");
    public static final MoTPromptTypeType MO_PRODUCTION_DATE = new MoTPromptTypeType(
            PRODUCTION_DATE, "Production Date");
    public static final MoTPromptTypeType MO_BEGIN_DATE = new MoTPromptTypeType(
            BEGIN_DATE, "Begin Date");
    public static final MoTPromptTypeType MO_LANGUAGE = new MoTPromptTypeType(
            LANGUAGE, "Language");
    public static final MoTPromptTypeType MO_PERIOD = new MoTPromptTypeType(
            PERIOD, "Period");
    public static final MoTPromptTypeType MO_PERIOD_NAME = new MoTPromptTypeType(
            PERIOD_NAME, "Period (name)");
    public static final MoTPromptTypeType MO_CONFIG = new MoTPromptTypeType(
            CONFIG, "Configuration");
    public static final MoTPromptTypeType MO_CONFIG_NAME = new MoTPromptTypeType(
            CONFIG_NAME, "Configuration (name)");
    public static final MoTPromptTypeType MO_USER_ID = new MoTPromptTypeType(USER_ID,
            "User id");
    public static final MoTPromptTypeType MO_CALCULATION_STEP = new MoTPromptTypeType(
            CALCULATION_STEP, "Calculation step");
    public static final MoTPromptTypeType MO_CALCUL_METHOD = new MoTPromptTypeType(
            CALCUL_METHOD, "Calculation method");
    public static final MoTPromptTypeType MO_BENCHMARK = new MoTPromptTypeType(
            BENCHMARK, "Benchmark");
    public static final MoTPromptTypeType MO_BENCHMARK_NAME = new MoTPromptTypeType(
            BENCHMARK_NAME, "Benchmark (name)");
    public static final MoTPromptTypeType MO_INDEX = new MoTPromptTypeType(
            INDEX, "Index");
    public static final MoTPromptTypeType MO_INDEX_NAME = new MoTPromptTypeType(
            INDEX_NAME, "Index (name)");
    public static final MoTPromptTypeType MO_WF_TASK_EXEC_ID = new MoTPromptTypeType(
            WF_TASK_EXEC, "Workflow Task Execution Id");
    public static final MoTPromptTypeType MO_FIRM = new MoTPromptTypeType(
            GIPS_FIRM, "Firm");
    public static final MoTPromptTypeType MO_FIRM_NAME = new MoTPromptTypeType(
            GIPS_FIRM_NAME, "Firm (name)");
    public static final MoTPromptTypeType MO_COMPOSITE = new MoTPromptTypeType(
            GIPS_COMPOSITE, "Composite");
    public static final MoTPromptTypeType MO_COMPOSITE_NAME = new MoTPromptTypeType(
            GIPS_COMPOSITE_NAME, "Composite (name)");
    public static final MoTPromptTypeType MO_PATH = new MoTPromptTypeType(
            PATH, "Path");
    public static final MoTPromptTypeType MO_CURRENCY = new MoTPromptTypeType(
            CURRENCY, "Currency");
}
