/*
 * Declares the per-language label table for prompt types. It seeds that table with a French and an
 * English label for each of the 24 prompt type instances in TPromptTypeType, which makes 48 rows.
 * Static fields run top to bottom: first the shared builder, the type and the fields, then the
 * static block. That block sets the two-part key and creates the rows. Each row constructor copies
 * its prompt type's integer id into the link and hands itself to the same builder. For this to
 * work, builder and INSTANCE must exist before any row is made.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TPromptTypeLgType {

    /**
     * Shared by every field and by every seeded row below; being private, new rows reach it only
     * through the nested constructor.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "TPromptTypeLg").setTableName("T_PROMPT_TYPE_LG");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * First key part, a link to TPromptTypeType filled with the prompt type's ID value (for
     * MO_PORTFOLIO, 1); reading TPromptTypeType.INSTANCE here makes the JVM initialize that class
     * first unless it is already initializing on this thread, so its MO_ constants normally exist
     * before the static block reads them.
     */
    public static final LinkField ID = FieldFactory.init(builder, "id",
            "ID").asLink(TPromptTypeType.INSTANCE);

    /**
     * Translated label of at most 80 characters; the longest seeded value, the French workflow
     * task label, is 35.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name",
            "NAME").setNullAllowed(false).asString(80);

    /**
     * Second key part; three characters hold the two-letter codes "fr" and "en" used by every
     * seeded row.
     */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(
            builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

    static {
        // The key is the pair (ID, LANGUAGE_ISO_CODE), giving one row per prompt type per
        // language; in the list below each such pair appears exactly once.
        builder.addKey(ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.createIndexFromPk();
        // Each prompt type gets one "fr" and one "en" row; the order within a pair varies (MO_PATH
        // and MO_CURRENCY list English first).
        new MoTPromptTypeLgType(TPromptTypeType.MO_UNDEFINED, "-", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_UNDEFINED, "-", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PORTFOLIO, "Portefeuille", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PORTFOLIO, "Portfolio", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PORTFOLIO_NAME, "Portefeuille (nom)", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PORTFOLIO_NAME, "Portfolio (name)", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PRODUCTION_DATE, "Date de production", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PRODUCTION_DATE, "Production date", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_BEGIN_DATE, "Date de début", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_BEGIN_DATE, "Begin date", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_LANGUAGE, "Langue", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_LANGUAGE, "Language", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PERIOD, "Période", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PERIOD, "Period", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PERIOD_NAME, "Période (nom)", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PERIOD_NAME, "Period (name)", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_CONFIG, "Configuration", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_CONFIG, "Configuration", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_CONFIG_NAME, "Configuration (nom)", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_CONFIG_NAME, "Configuration (name)", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_USER_ID, "Id utilisateur", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_USER_ID, "User id", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_WF_TASK_EXEC_ID, "Identifiant de la tâche de workflow", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_WF_TASK_EXEC_ID, "Workflow Task Execution Id", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_BENCHMARK, "Benchmark", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_BENCHMARK, "Benchmark", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_INDEX, "Indice", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_INDEX, "Index", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_BENCHMARK_NAME, "Benchmark (nom)", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_BENCHMARK_NAME, "Benchmark (name)", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_INDEX_NAME, "Indice (nom)", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_INDEX_NAME, "Index (name)", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_FIRM, "Firme", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_FIRM, "Firm", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_FIRM_NAME, "Firme (nom)", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_FIRM_NAME, "Firm (name)", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_COMPOSITE, "Composite", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_COMPOSITE, "Composite", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_COMPOSITE_NAME, "Composite (nom)", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_COMPOSITE_NAME, "Composite (name)", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_CALCULATION_STEP, "Pas de calcul", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_CALCULATION_STEP, "Calculation Step", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_CALCUL_METHOD, "Méthode de calcul", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_CALCUL_METHOD, "Calculation Method", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PATH, "Path", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_PATH, "Chemin", "fr");
        new MoTPromptTypeLgType(TPromptTypeType.MO_CURRENCY, "Currency", "en");
        new MoTPromptTypeLgType(TPromptTypeType.MO_CURRENCY, "Devise", "fr");
    }

    /**
     * One seeded translation row; the objects created above are not kept in variables because the
     * constructor itself passes each one to builder.add.
     */
    static class MoTPromptTypeLgType extends WritableManagedObject {
        public MoTPromptTypeLgType(TPromptTypeType.MoTPromptTypeType mo, String name, String isoCode) {
            // Binds the row to INSTANCE, which is already set here only because its declaration
            // precedes the static block that calls this constructor.
            super(INSTANCE);
            set(ID, mo.get(TPromptTypeType.ID));
            set(NAME, name);
            set(LANGUAGE_ISO_CODE, isoCode);
            builder.add(this);
        }
    }
}
