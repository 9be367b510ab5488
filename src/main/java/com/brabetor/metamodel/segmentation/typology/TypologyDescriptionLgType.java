/*
 * Defines the metamodel of a table that holds one label per typology description and language, and
 * fills it with fixed rows when the class loads. A single private builder names the object type
 * and its table and declares three columns. It then makes the description link and the language
 * code a composite key and calls createIndexFromPk. The nested row class writes its three values
 * and passes itself back to that same builder. A second static block creates every row. Java runs
 * static field initializers and static blocks in source order, so the type, columns and key are
 * all declared before the first row is built.
 */
package com.brabetor.metamodel.segmentation.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * Only static members are used, and no instance of this outer class is created here; callers reach
 * the type through INSTANCE and its columns through the three public field constants.
 */
public class TypologyDescriptionLgType {

    /**
     * Every later step goes through this one builder: the field definitions, the key and index
     * calls, and the row constructor. A row registered in the constructor therefore lands in the
     * same type whose columns are declared below. Its initializer must stay first, because
     * INSTANCE, each field and both static blocks read it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TypologyDescriptionLg").setTableName("TYPOLOGY_DESCRIPTION_LG");
    /**
     * Taken from the builder right after the type is named and before any column or key is
     * declared. The nested row class passes it to its super constructor, so every seeded row is
     * typed by this object.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * Holds the id of a TypologyDescriptionType row; asLink ties the column to
     * TypologyDescriptionType.INSTANCE. Reading that constant makes Java initialize
     * TypologyDescriptionType before this field is set, which also happens before any getId call
     * in the seed block. The logical name typologyDescriptionId maps to the shorter column
     * TYPOLOGY_DESCR_ID.
     */
    public static final LinkField TYPOLOGY_DESCRIPTION_ID = FieldFactory.init(builder, "typologyDescriptionId", "TYPOLOGY_DESCR_ID").asLink(TypologyDescriptionType.INSTANCE);
    /**
     * Logical name isoCode, column LANGUAGE_ISO_CODE. It is declared non-null and at most 3
     * characters wide. The rows below use en, fr and ws, which are two characters each and so fit
     * that width.
     */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
    /**
     * The label text, non-null and at most 40 characters wide. The longest label seeded below has
     * 39 characters. A new or edited label must stay within the declared width of 40.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(40);
    
    static {
        // The description id and the language code together form the key, so one description can
        // carry one row per language. For example, MO_INSTR_COUNTRY has three rows, with the codes
        // en, fr and ws, and each has a different key.
        builder.addKey(TYPOLOGY_DESCRIPTION_ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        // Called after both addKey calls, so the key already holds the description id and then the
        // language code when the index is requested.
        builder.createIndexFromPk();
    }

    /**
     * A single label row, built as a writable managed object of type INSTANCE. The class is public
     * and static, but its constructor has package access, so only code in this package can create
     * rows. In this file, that constructor is the only code that fills a row and registers it.
     */
    public static class MoTypoLgType extends WritableManagedObject {

        /**
         * Takes the description id as an Integer, then the language code, then the label. The body
         * reads the outer INSTANCE and builder. The seed block that calls it follows all field
         * declarations and the key block, so both are set by then. If that block were moved above
         * the field declarations, it would still compile, because the reads happen in this
         * constructor rather than in an initializer. At run time, however, they would see null.
         */
        MoTypoLgType(Integer typologyDescrId, String isoCode, String name) {
            // Binds the row to this type before any set call, so the three fields written next are
            // columns of the row's own type.
            super(INSTANCE);
            set(LANGUAGE_ISO_CODE, isoCode);
            set(TYPOLOGY_DESCRIPTION_ID, typologyDescrId);
            set(NAME, name);
            // Registered only after all three values are set, so the builder receives a row whose
            // key columns are already filled. Each construction adds exactly one row. Calling the
            // constructor twice with the same id and code would hand the builder two rows with the
            // same key, and no check in this file stops that.
            builder.add(this);
        }

    }

    static {
        // Each new statement's result is discarded, because the constructor has already passed the
        // row to the builder. The rows fall into four groups, each keyed by a prefix of the
        // TypologyDescriptionType constant: MO_INSTR_, MO_PORTF_, MO_SHARE_ and
        // MO_INSTRUMENT_TYPOGEN_. MO_INSTR_CONVENTION_TYPE gets only en and fr rows.
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_CONVENTION_TYPE.getId(), "en", "Convention types");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_CONVENTION_TYPE.getId(), "fr", "Types de convention");
        // The country typology gets three rows, one per language code. The ws row carries a short
        // upper-case value rather than a phrase, and the other ws rows in this group follow the
        // same pattern.
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_COUNTRY.getId(), "en", "Countries");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_COUNTRY.getId(), "fr", "Pays");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_COUNTRY.getId(), "ws", "COUNTRY");
        // MO_INSTR_CURRENCY has no ws row, like MO_INSTR_CONVENTION_TYPE above. From MO_INSTR_TYPE
        // to the end of this group, each typology gets en, fr and ws rows.
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_CURRENCY.getId(), "en", "Portfolio currencies");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_CURRENCY.getId(), "fr", "Devise");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_TYPE.getId(), "en", "Instrument types");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_TYPE.getId(), "fr", "Types d'instruments");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_TYPE.getId(), "ws", "INSTR_TYP");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_MARKET_TYPE.getId(), "en", "Instrument market types");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_MARKET_TYPE.getId(), "fr", "Types de marché d'instrument");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_MARKET_TYPE.getId(), "ws", "INSTR_MARK");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_MARKET_LOCATION.getId(), "en", "Market locations");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_MARKET_LOCATION.getId(), "fr", "Places de marchés");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_MARKET_LOCATION.getId(), "ws", "QUOT_PLACE");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_MPAL_SECTORS.getId(), "en", "MPAL Sectors");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_MPAL_SECTORS.getId(), "fr", "Secteurs MPAL");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_MPAL_SECTORS.getId(), "ws", "MPAL");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_QUOTE_METHOD.getId(), "en", "Quote methods");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_QUOTE_METHOD.getId(), "fr", "Méthodes de cotation");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_QUOTE_METHOD.getId(), "ws", "QUOT_METH");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_QUOTE_TYPE.getId(), "en", "Quote types");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_QUOTE_TYPE.getId(), "fr", "Types de cotation");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_QUOTE_TYPE.getId(), "ws", "QUOT_TYP");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_ISSUER.getId(), "en", "Third parties");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_ISSUER.getId(), "fr", "Tiers");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_ISSUER.getId(), "ws", "THIRD");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_FACE_CURRENCY.getId(), "en", "Face value currencies");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_FACE_CURRENCY.getId(), "fr", "Devises du nominal");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_FACE_CURRENCY.getId(), "ws", "NOM_CUR");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_CATEGORY_TYPE.getId(), "en", "Instrument category");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_CATEGORY_TYPE.getId(), "fr", "Catégorie d'instrument");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_CATEGORY_TYPE.getId(), "ws", "INSTR_CAT");
        // Each of the three ws values in this last stretch of the group fits the 3-character code
        // width only because the code itself is ws. The width limit applies to the language code,
        // not to the label, which here is bounded by the 40-character NAME column.
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_FIXED_INCOME_CATEGORY.getId(), "en", "Fixed Income Category");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_FIXED_INCOME_CATEGORY.getId(), "fr", "Catégory d'obligation");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_FIXED_INCOME_CATEGORY.getId(), "ws", "FI_CAT");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_EMBEDDED_OPTION.getId(), "en", "Embedded Option");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_EMBEDDED_OPTION.getId(), "fr", "Clause optionnelle");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTR_EMBEDDED_OPTION.getId(), "ws", "EMBEDDED");

        // Portfolio typologies get en and fr rows only, with no ws. In the first several pairs, fr
        // comes before en. Swapping the two statements changes only the order of the add calls,
        // not the key values each row carries.
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CURRENCY.getId(), "fr", "Devise");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CURRENCY.getId(), "en", "Currency");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_COUNTRY.getId(), "fr", "Pays");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_COUNTRY.getId(), "en", "Country");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_FREQUENCY.getId(), "fr", "Fréquence");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_FREQUENCY.getId(), "en", "Frequency");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_JURIDICAL_FORM_TYPE.getId(), "fr", "Forme juridique");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_JURIDICAL_FORM_TYPE.getId(), "en", "Juridical Form Type");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_JURIDICAL_TYPE.getId(), "fr", "Type juridique");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_JURIDICAL_TYPE.getId(), "en", "Juridical Type");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_JURIDICAL_RIGHT.getId(), "fr", "Droit juridique");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_JURIDICAL_RIGHT.getId(), "en", "Governing Law");
        // From the valuation day onward, each portfolio pair lists en first and then fr. Both
        // orders appear in this group, so nothing here relies on the language sequence.
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_VALUATION_DAY.getId(), "en", "Valuation Day");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_VALUATION_DAY.getId(), "fr", "Jour de valorisation");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_INSTR_DATA_PROVIDER.getId(), "en", "Instrument Data Source");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_INSTR_DATA_PROVIDER.getId(), "fr", "Source de Cours");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CUR_DATA_PROVIDER.getId(), "en", "Currency Data Source");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CUR_DATA_PROVIDER.getId(), "fr", "Source de Devises");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_COB_CATEGORY_TYPE.getId(), "en", "Regulatory Classification");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_COB_CATEGORY_TYPE.getId(), "fr", "Catégorie Régulateur");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_GUARANTEE_TYPE.getId(), "en", "Guarantee type");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_GUARANTEE_TYPE.getId(), "fr", "Type de garantie");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_FUND_TYPE.getId(), "en", "Fund Type");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_FUND_TYPE.getId(), "fr", "Type de fonds");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MANAGEMENT_TYPE.getId(), "en", "Management Type");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MANAGEMENT_TYPE.getId(), "fr", "Type de gestion");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MANAGEMENT_STYLE.getId(), "en", "Management Style");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MANAGEMENT_STYLE.getId(), "fr", "Style de gestion");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MANAGEMENT_PROCESS.getId(), "en", "Management Process");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MANAGEMENT_PROCESS.getId(), "fr", "Processus de gestion");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MANAGEMENT_FORM.getId(), "en", "Management Form");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MANAGEMENT_FORM.getId(), "fr", "Forme de gestion");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CLIENT_TYPE.getId(), "en", "Client Type");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CLIENT_TYPE.getId(), "fr", "Type de client");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_FUND_ADMINISTRATOR.getId(), "en", "Fund Administrator");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_FUND_ADMINISTRATOR.getId(), "fr", "Valorisateur");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CHIEF_MANAGER.getId(), "en", "Chief Manager");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CHIEF_MANAGER.getId(), "fr", "Gérant principal");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CUSTODIAN.getId(), "en", "Custodian");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CUSTODIAN.getId(), "fr", "Dépositaire");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_AUDITOR.getId(), "en", "Auditor");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_AUDITOR.getId(), "fr", "Auditeur");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MANAGER.getId(), "en", "Manager");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MANAGER.getId(), "fr", "Gestionnaire");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_PRESIDENT.getId(), "en", "President");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_PRESIDENT.getId(), "fr", "Président");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MAIN_MANAGER.getId(), "en", "Fund Manager 1");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_MAIN_MANAGER.getId(), "fr", "1er Gérant du fonds");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_FUND_MANAGER_2.getId(), "en", "Fund Manager 2");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_FUND_MANAGER_2.getId(), "fr", "2ème Gérant du fonds");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_FUND_MANAGER_3.getId(), "en", "Fund Manager 3");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_FUND_MANAGER_3.getId(), "fr", "3éme Gérant du fonds");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_REPORT_ANALYST.getId(), "en", "Report Analyst");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_REPORT_ANALYST.getId(), "fr", "Analyste");
        // Both rows carry the same label text. They remain separate rows because the language code
        // is part of the key: the description id paired with en differs from the same id paired
        // with fr.
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CLIENT.getId(), "en", "Client");
        new MoTypoLgType(TypologyDescriptionType.MO_PORTF_CLIENT.getId(), "fr", "Client");

        // Share typologies get en and fr rows only. The first ten share typologies, from share
        // type to frequency, have their own labels.
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_SHARE_TYPE.getId(), "en", "Share Type");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_SHARE_TYPE.getId(), "fr", "Type de part");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_SHARE_CLASS.getId(), "en", "Share Class");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_SHARE_CLASS.getId(), "fr", "Classe d'action");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_SHARE_CATEGORY.getId(), "en", "Share Category");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_SHARE_CATEGORY.getId(), "fr", "Catégories de part");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_CURRENCY.getId(), "en", "Share Currency");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_CURRENCY.getId(), "fr", "Devise Part");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_DISTR_FREQUENCY.getId(), "en", "Distribution Frequency");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_DISTR_FREQUENCY.getId(), "fr", "Fréquence de distribution");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_GUISE_CATEGORY.getId(), "en", "Guise Category");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_GUISE_CATEGORY.getId(), "fr", "Catégorie Guise");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PREFERRED_SOURCE.getId(), "en", "Preferred Source");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PREFERRED_SOURCE.getId(), "fr", "Source préférée");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_FREQUENCY.getId(), "en", "Frequency");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_FREQUENCY.getId(), "fr", "Fréquence");
        // From MO_SHARE_PORTF_CURRENCY to the end of this group, each label repeats the matching
        // portfolio label from the group above. English puts Portfolio in front and French adds
        // Portefeuille at the end. For example, Custodian and Dépositaire become Portfolio
        // Custodian and Dépositaire Portefeuille. These are separate descriptions with their own
        // ids, so no key collides with a portfolio row.
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CURRENCY.getId(), "en", "Portfolio Currency");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CURRENCY.getId(), "fr", "Devise Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_COUNTRY.getId(), "en", "Portfolio Country");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_COUNTRY.getId(), "fr", "Pays Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_FREQUENCY.getId(), "en", "Portfolio Frequency");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_FREQUENCY.getId(), "fr", "Fréquence Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_JURIDICAL_FORM_TYPE.getId(), "en", "Portfolio Juridical Form Type");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_JURIDICAL_FORM_TYPE.getId(), "fr", "Forme juridique Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_JURIDICAL_TYPE.getId(), "en", "Portfolio Juridical Type");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_JURIDICAL_TYPE.getId(), "fr", "Type juridique Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_JURIDICAL_RIGHT.getId(), "en", "Portfolio Governing Law");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_JURIDICAL_RIGHT.getId(), "fr", "Droit juridique Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_VALUATION_DAY.getId(), "en", "Portfolio Valuation Day");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_VALUATION_DAY.getId(), "fr", "Jour de valorisation Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_INSTR_DATA_PROVIDER.getId(), "en", "Portfolio Instrument Data Source");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_INSTR_DATA_PROVIDER.getId(), "fr", "Source de Cours Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CUR_DATA_PROVIDER.getId(), "en", "Portfolio Currency Data Source");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CUR_DATA_PROVIDER.getId(), "fr", "Source de Devises Portefeuille");
        // The English label here, at 35 characters, is among the longer ones produced by the
        // Portfolio prefix. The French Portefeuille suffix adds 13 characters including the space.
        // Any further prefixed or suffixed label still has to fit the 40-character NAME width.
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_COB_CATEGORY_TYPE.getId(), "en", "Portfolio Regulatory Classification");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_COB_CATEGORY_TYPE.getId(), "fr", "Catégorie Régulateur Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_GUARANTEE_TYPE.getId(), "en", "Portfolio Guarantee type");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_GUARANTEE_TYPE.getId(), "fr", "Type de garantie Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_FUND_TYPE.getId(), "en", "Portfolio Fund Type");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_FUND_TYPE.getId(), "fr", "Type de fonds Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_TYPE.getId(), "en", "Portfolio Management Type");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_TYPE.getId(), "fr", "Type de gestion Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_STYLE.getId(), "en", "Portfolio Management Style");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_STYLE.getId(), "fr", "Style de gestion Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_PROCESS.getId(), "en", "Portfolio Management Process");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_PROCESS.getId(), "fr", "Processus de gestion Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_FORM.getId(), "en", "Portfolio Management Form");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MANAGEMENT_FORM.getId(), "fr", "Forme de gestion Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CLIENT_TYPE.getId(), "en", "Portfolio Client Type");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CLIENT_TYPE.getId(), "fr", "Type de client Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_FUND_ADMINISTRATOR.getId(), "en", "Portfolio Fund Administrator");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_FUND_ADMINISTRATOR.getId(), "fr", "Valorisateur Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CHIEF_MANAGER.getId(), "en", "Portfolio Chief Manager");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CHIEF_MANAGER.getId(), "fr", "Gérant principal Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CUSTODIAN.getId(), "en", "Portfolio Custodian");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CUSTODIAN.getId(), "fr", "Dépositaire Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_AUDITOR.getId(), "en", "Portfolio Auditor");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_AUDITOR.getId(), "fr", "Auditeur Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MANAGER.getId(), "en", "Portfolio Manager");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MANAGER.getId(), "fr", "Gestionnaire Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_PRESIDENT.getId(), "en", "Portfolio President");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_PRESIDENT.getId(), "fr", "Président Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MAIN_MANAGER.getId(), "en", "Portfolio Fund Manager 1");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_MAIN_MANAGER.getId(), "fr", "1er Gérant du fonds Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_FUND_MANAGER_2.getId(), "en", "Portfolio Fund Manager 2");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_FUND_MANAGER_2.getId(), "fr", "2ème Gérant du fonds Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_FUND_MANAGER_3.getId(), "en", "Portfolio Fund Manager 3");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_FUND_MANAGER_3.getId(), "fr", "3éme Gérant du fonds Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_REPORT_ANALYST.getId(), "en", "Portfolio Report Analyst");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_REPORT_ANALYST.getId(), "fr", "Analyste Portefeuille");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CLIENT.getId(), "en", "Portfolio Client");
        new MoTypoLgType(TypologyDescriptionType.MO_SHARE_PORTF_CLIENT.getId(), "fr", "Client Portefeuille");

        // Standard instrument typologies get en and fr rows only. Several labels here come close
        // to the 40-character width. For example, Standard Instr Modified Duration Class on the
        // next few rows has 38 characters. Some French labels shorten words, as in d'instr., and
        // the longest label in the whole seed list, in this group, has 39 characters.
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MATURITY_CLASS_TYPE.getId(), "en", "Standard Instr Maturity Class");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MATURITY_CLASS_TYPE.getId(), "fr", "Classe de maturité d'instr. standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_DURATION_CLASS_TYPE.getId(), "en", "Standard Instr Duration Class");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_DURATION_CLASS_TYPE.getId(), "fr", "Classe de duration d'instr. standard");
        // The English and French labels for this description are 38 and 34 characters long.
        // Lengthening the English one by three characters would exceed the declared NAME width.
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MODIF_DURATION_CLASS_TYPE.getId(), "en", "Standard Instr Modified Duration Class");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MODIF_DURATION_CLASS_TYPE.getId(), "fr", "Classe de sensi. d'instr. standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_SBF_INDUSTRIAL_SECTOR.getId(), "en", "Standard Instr Barclays Sector");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_SBF_INDUSTRIAL_SECTOR.getId(), "fr", "Secteur Barclays d'instrument standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_FTSE_SECTORS.getId(), "en", "Standard Instr ICB Sector");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_FTSE_SECTORS.getId(), "fr", "Secteur ICB d'instrument standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_INDUSTRIAL_SECTORS.getId(), "en", "Standard Instr Industrial Sector");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_INDUSTRIAL_SECTORS.getId(), "fr", "Secteur économique d'instr. standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_STOXX_SECTORS.getId(), "en", "Standard Instr Merrill Lynch Sector");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_STOXX_SECTORS.getId(), "fr", "Secteur Merrill Lynch d'instr. standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MSCI_IND_SECTOR.getId(), "en", "Standard Instr GICS Sector");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MSCI_IND_SECTOR.getId(), "fr", "Secteur MSCI d'instrument standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_SP_RATING.getId(), "en", "Standard Instr S&P Rating");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_SP_RATING.getId(), "fr", "Notation S&P d'instrument standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MOOD_RATING.getId(), "en", "Standard Instr Moodys Rating");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MOOD_RATING.getId(), "fr", "Notation moodys d'instrument standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_FITCH_RATING.getId(), "en", "Standard Instr Fitch Rating");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_FITCH_RATING.getId(), "fr", "Notation Fitch d'instrument standard");
        // The unnumbered UD_RATING carries the label number 5, while UD1_RATING to UD4_RATING
        // below carry 1 to 4. The statement order therefore does not follow the numbers in the
        // labels, and lookups go by description id, not by position.
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_RATING.getId(), "en", "Standard Instr Rating 5");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_RATING.getId(), "fr", "Notation 5 d'instrument standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD1_RATING.getId(), "en", "Standard Instr Rating 1");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD1_RATING.getId(), "fr", "Notation 1 d'instrument standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD2_RATING.getId(), "en", "Standard Instr Rating 2");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD2_RATING.getId(), "fr", "Notation 2 d'instrument standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD3_RATING.getId(), "en", "Standard Instr Rating 3");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD3_RATING.getId(), "fr", "Notation 3 d'instrument standard");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD4_RATING.getId(), "en", "Standard Instr Rating 4");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD4_RATING.getId(), "fr", "Notation 4 d'instrument standard");
        // UD_CLASSIF_01 through UD_CLASSIF_14 each get one en row and one fr row. The number in
        // the label is the constant's two-digit suffix without its leading zero, so _09 gives User
        // Defined Sector 9 and Caractéristique utilisateur 9.
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_01.getId(), "en", "User Defined Sector 1");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_01.getId(), "fr", "Caractéristique utilisateur 1");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_02.getId(), "en", "User Defined Sector 2");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_02.getId(), "fr", "Caractéristique utilisateur 2");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_03.getId(), "en", "User Defined Sector 3");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_03.getId(), "fr", "Caractéristique utilisateur 3");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_04.getId(), "en", "User Defined Sector 4");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_04.getId(), "fr", "Caractéristique utilisateur 4");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_05.getId(), "en", "User Defined Sector 5");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_05.getId(), "fr", "Caractéristique utilisateur 5");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_06.getId(), "en", "User Defined Sector 6");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_06.getId(), "fr", "Caractéristique utilisateur 6");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_07.getId(), "en", "User Defined Sector 7");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_07.getId(), "fr", "Caractéristique utilisateur 7");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_08.getId(), "en", "User Defined Sector 8");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_08.getId(), "fr", "Caractéristique utilisateur 8");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_09.getId(), "en", "User Defined Sector 9");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_09.getId(), "fr", "Caractéristique utilisateur 9");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_10.getId(), "en", "User Defined Sector 10");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_10.getId(), "fr", "Caractéristique utilisateur 10");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_11.getId(), "en", "User Defined Sector 11");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_11.getId(), "fr", "Caractéristique utilisateur 11");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_12.getId(), "en", "User Defined Sector 12");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_12.getId(), "fr", "Caractéristique utilisateur 12");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_13.getId(), "en", "User Defined Sector 13");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_13.getId(), "fr", "Caractéristique utilisateur 13");
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_14.getId(), "en", "User Defined Sector 14");
        // This is the last row in the block. When the block ends, class initialization finishes,
        // and every row above has already been handed to the builder by its constructor.
        new MoTypoLgType(TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_UD_CLASSIF_14.getId(), "fr", "Caractéristique utilisateur 14");
    }
}
