/*
 * Defines TechRole, the system type for table TECH_ROLE keyed by an integer ID, and seeds it with
 * a fixed list of roles. The first static block builds the fields and registers NAME as the naming
 * field. The private id constants follow it. The second static block then creates one
 * MoTechRoleType per constant, and each role adds itself to the shared builder. Every seeded role
 * belongs to module B_ONE and has an empty description.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TechRoleType {

    private static final ObjectTypeBuilder builder;
    public static final ObjectType INSTANCE;

    public static final IntegerField ID;
    public static final StringField NAME;
    public static final StringField DESC;
    public static final LinkField TECH_BRABETOR_MODULE_ID;
    public static final StringField CODE;

    static {
        builder = new ObjectTypeBuilder("TechRole").setTableName("TECH_ROLE").setAsSystem();
        INSTANCE = builder.getObjectType();

        ID = FieldFactory.init(builder, "id", "TECH_ROLE_ID").setNullAllowed(false).asInteger();
        // NAME may be null and is capped at 80 characters; DESC is capped at 255.
        NAME = FieldFactory.init(builder, "techRoleName", "TECH_ROLE_NAME").asString(80);
        DESC = FieldFactory.init(builder, "techRoleDesc", "TECH_ROLE_DESC").asString(255);
        TECH_BRABETOR_MODULE_ID = FieldFactory.init(builder, "techBrabetorModuleId", "TECH_BRABETOR_MODULE_ID").asLink(TechBrabetorModuleType.INSTANCE);
        // CODE is mandatory and limited to 20 characters. EXTPERF_INDICRESCONS below uses exactly
        // 20, so a seeded code cannot grow any longer.
        CODE = FieldFactory.init(builder, "techRoleCode", "TECH_ROLE_CODE").setNullAllowed(false).asString(20);

        // ID alone is the key, so codes need not be unique: RUN_EQ_ATTRIBUTION_ID and RUN_FIA_ID
        // both use INTPERF_ATTRIB_EXEC, and RESULTS_EQ_ATTRIBUTION_RO_ID and RESULTS_FIA_ID share
        // INTPERF_ATRRESCONS.
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
    }

    // Initial Mos
    static class MoTechRoleType extends WritableManagedObject {

        /**
         * Only the id, name and code vary per role. The module is fixed to B_ONE and DESC to an
         * empty string. Both the class and its constructor are package-private, so roles can only
         * be made from this package.
         */
        MoTechRoleType(Integer techRoleId, String techRoleName, String techRoleCode) {
            super(INSTANCE);

            set(ID, techRoleId);
            set(TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE);
            set(NAME, techRoleName);
            set(CODE, techRoleCode);
            set(DESC, "");

            // Adding to the shared builder is what records the role for the type. A role built
            // before builder is assigned would fail at this call.
            builder.add(this);
        }
    }

    /**
     * These are boxed Integer fields, not compile-time constants, so Java assigns them in textual
     * order. They must stay above the second static block, which would otherwise pass null ids to
     * the constructor.
     */
    private static final Integer FULL_ACCESS_ID = 300001;
    private static final Integer RUN_EQ_ATTRIBUTION_ID = 300002;
    private static final Integer RESULTS_EQ_ATTRIBUTION_RO_ID = 300003;
    private static final Integer STATISTICS_AND_BENCH_VALUATION_ID = 300005;
    private static final Integer STATISTICS_RO_ID = 300006;
    private static final Integer STATISTICS_RW_ID = 300007;
    private static final Integer RUN_INFOCENTRE_ID = 300008;
    private static final Integer CHECK_INFOCENTRE_ID = 300009;
    private static final Integer NON_INFOCENTRE_PROCESSES_ID = 300010;
    private static final Integer DATA_RW_ID = 300012;
    private static final Integer MO_DATA_RO_ID = 300013;
    private static final Integer OUTPUT_DEFINITION_ID = 300014;
    private static final Integer MENU_ADMINISTRATION_ID = 300015;
    private static final Integer GROUP_DEFINITION_ID = 300019;
    private static final Integer FIA_PARAM_RO_ID = 300020;
    private static final Integer FIA_PARAM_RW_ID = 300021;
    private static final Integer CHECK_DATA_ID = 300100;
    private static final Integer INTERNAL_PERF_ID = 300151;
    private static final Integer MENU_SETTINGS_ID = 300210;
    private static final Integer RISK_EX_ANTE_ID = 300600;
    private static final Integer RISK_EX_POST_ID = 300602;
    private static final Integer RESULTS_RISK_EX_ANTE_ID = 300604;
    private static final Integer RESULTS_RISK_EX_POST_ID = 300606;
    /**
     * The ids are not contiguous; they fall in groups such as 3000xx, 3010xx and 3100xx, and each
     * value is used by one role only.
     */
    private static final Integer USER_MANAGEMENT_ID = 301001;
    private static final Integer SQL_CLIENT_ID = 301002;
    private static final Integer DATA_INTEGRITY_ID = 301003;
    private static final Integer PRE_CALCULS_ID = 302000;
    private static final Integer RUN_FIA_ID = 302003;
    private static final Integer RESULTS_FIA_ID = 302004;
    private static final Integer MENU_REPORTING_ID = 310001;
    private static final Integer WORKFLOW_ID = 310010;

    static {
        // Thirty-one roles are created, one per id constant above, each with a display name and a
        // code. Names are written in either French or English, and the key depends on neither.
        new MoTechRoleType(FULL_ACCESS_ID, "Accès complet", "FULL ACCESS");
        new MoTechRoleType(RUN_EQ_ATTRIBUTION_ID, "Exécution attribution action", "INTPERF_ATTRIB_EXEC");
        new MoTechRoleType(RESULTS_EQ_ATTRIBUTION_RO_ID, "Equities Attribution Results (Read Only)", "INTPERF_ATRRESCONS");
        new MoTechRoleType(STATISTICS_AND_BENCH_VALUATION_ID, "Statistics and Bench Valuation Access", "EXTPERF_INDICTREAT");
        new MoTechRoleType(STATISTICS_RO_ID, "Statistics Access (Read Only)", "EXTPERF_INDICRESCONS");
        new MoTechRoleType(STATISTICS_RW_ID, "Statistics Access (Write)", "EXTPERF_INDICRESMOD");
        new MoTechRoleType(RUN_INFOCENTRE_ID, "Infocenter (Execution)", "INTEGR_INFOTREAT");
        new MoTechRoleType(CHECK_INFOCENTRE_ID, "Infocenter (Checking)", "INTEGR_INFOFOLLOW");
        new MoTechRoleType(NON_INFOCENTRE_PROCESSES_ID, "Non Infocenter Processes Checking", "INTEGR_NOTINFOTREAT");
        new MoTechRoleType(DATA_RW_ID, "Données financières (écriture)", "MANAG_MODIF");
        new MoTechRoleType(MO_DATA_RO_ID, "Données financières (lecture)", "MANAG_CONSULT");
        new MoTechRoleType(OUTPUT_DEFINITION_ID, "Output Definition", "CONFIG_ARRAYMODIF");
        new MoTechRoleType(MENU_ADMINISTRATION_ID, "Menu administration", "ADMIN_ACCOUNTPROF");
        new MoTechRoleType(GROUP_DEFINITION_ID, "Group Definition", "GROUP_CONFIG");
        new MoTechRoleType(FIA_PARAM_RO_ID, "Paramétrage produits de taux (lecture)", "FIXED_INCOME_ACCESS");
        new MoTechRoleType(FIA_PARAM_RW_ID, "Paramétrage produits de taux (écriture)", "FIXED_INCOME_MODIFY");
        new MoTechRoleType(CHECK_DATA_ID, "Contrôle des données", "DATA_CONTROL");
        new MoTechRoleType(INTERNAL_PERF_ID, "Performance Interne", "PERF_INTERNE");
        // Codes are free text and may equal the display name, as here and for MENU_REPORTING_ID;
        // DATA_INTEGRITY_ID also uses a lower-case code.
        new MoTechRoleType(MENU_SETTINGS_ID, "Menu Paramétrage", "Menu Paramétrage");
        new MoTechRoleType(RISK_EX_ANTE_ID, "Risque Ex-Ante", "RISK_EX_ANTE");
        new MoTechRoleType(RISK_EX_POST_ID, "Risque Ex-Post", "RISK_EX_POST");
        new MoTechRoleType(RESULTS_RISK_EX_ANTE_ID, "Résultats Risque Ex-Ante", "RES_RISK_EXANT");
        new MoTechRoleType(RESULTS_RISK_EX_POST_ID, "Résultats Risque Ex-Post", "RES_RISKEXPOST_MOD");
        new MoTechRoleType(USER_MANAGEMENT_ID, "Habilitation des utilisateurs", "AUTHENTIF_HABIL");
        new MoTechRoleType(SQL_CLIENT_ID, "SQL (Client sql/Traitement compl.)", "SQL");
        new MoTechRoleType(DATA_INTEGRITY_ID, "Intégrité des données", "Data integrity");
        new MoTechRoleType(PRE_CALCULS_ID, "Pré-calculs", "PRE_CALCUL");
        // This role and RESULTS_FIA_ID reuse codes of the equity attribution roles, which the
        // ID-only key allows.
        new MoTechRoleType(RUN_FIA_ID, "Exécution attribution taux", "INTPERF_ATTRIB_EXEC");
        new MoTechRoleType(RESULTS_FIA_ID, "Résultats attribution taux", "INTPERF_ATRRESCONS");
        new MoTechRoleType(MENU_REPORTING_ID, "Reporting Menu", "Reporting Menu");
        // WORKFLOW_ID is the last and highest id, 310010, so a new role needs a value not already
        // listed above.
        new MoTechRoleType(WORKFLOW_ID, "Workflow", "WORKFLOW");
    }


}
