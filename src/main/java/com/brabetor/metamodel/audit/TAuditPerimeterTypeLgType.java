/*
 * Declares the metamodel type for per-language names of audit perimeter types, stored in table
 * T_AUDIT_PERIMETER_TYPE_LG, and fills it with fixed rows when the class is first initialised. A
 * single static ObjectTypeBuilder is shared by the field declarations, the static block and the
 * nested row class. The fields are attached to it first, then the key and index are declared, and
 * then each row constructor sets its three values and adds itself to the same builder. Java runs
 * static initialisers in textual order, so the fields and INSTANCE already exist when the block
 * creates rows.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TAuditPerimeterTypeLgType {
    /**
     * The one builder that every declaration in this class goes through. It is private, so keys
     * and rows can only be attached from inside this class, which includes the nested row class
     * because it shares the enclosing class's private access.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAuditPerimeterTypeLg").setTableName("T_AUDIT_PERIMETER_TYPE_LG");
    /**
     * Read from the builder before any field is attached, and passed as the type of every row
     * object created in the static block.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * First half of the key: a link to TAuditPerimeterTypeType stored in column
     * AUDIT_PERIMETER_TYPE_ID. Reading TAuditPerimeterTypeType.INSTANCE here makes Java initialise
     * that class first if it has not been initialised yet, so the linked type is built before this
     * field.
     */
    public static final LinkField ID = FieldFactory.init(builder,"id","AUDIT_PERIMETER_TYPE_ID").asLink(TAuditPerimeterTypeType.INSTANCE);
    /**
     * Second half of the key, and mandatory. It is sized to 3 characters, while every row below
     * uses a two-letter code, 'en' or 'fr'.
     */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder,"isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);;
    /**
     * Mandatory label of up to 40 characters. The longest labels below, the French ones for ids 62
     * and 68, are exactly 40 characters long, so any longer wording for them would exceed the
     * declared size.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(40);

    static {
        // ID and LANGUAGE_ISO_CODE together form the key. One perimeter id may therefore carry one
        // name per language, but never two names in the same language, so every (id, code) pair
        // created below has to be distinct.
        builder.addKey(ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        // Declared after both key fields have been added, so it is based on the full two-field
        // key.
        builder.createIndexFromPk();

        // Each row is built and registered by its constructor alone, so the objects are not kept
        // in variables. Every id listed gets one 'en' row directly followed by one 'fr' row, 80
        // ids in all. They are written in neither ascending nor grouped order: 100, 300 and 200
        // come early, 66 and 73 sit between 40 and 41, and 75 precedes 70. This is also the order
        // in which they reach builder.add.
        new MoTAuditPerimeterTypeLgType(1,"Composite Associations","en");
        new MoTAuditPerimeterTypeLgType(1,"Associations de composite","fr");
        new MoTAuditPerimeterTypeLgType(3,"Share Associations","en");
        new MoTAuditPerimeterTypeLgType(3,"Associations de part","fr");
        new MoTAuditPerimeterTypeLgType(2,"Portfolio Associations","en");
        new MoTAuditPerimeterTypeLgType(2,"Associations de portefeuille","fr");
        // Ids 100, 200 and 300 carry identical English and French labels and differ only in ID.
        // The key allows this because NAME is not part of it.
        new MoTAuditPerimeterTypeLgType(100,"Fees Associations","en");
        new MoTAuditPerimeterTypeLgType(100,"Associations des frais","fr");
        new MoTAuditPerimeterTypeLgType(300,"Fees Associations","en");
        new MoTAuditPerimeterTypeLgType(300,"Associations des frais","fr");
        new MoTAuditPerimeterTypeLgType(200,"Fees Associations","en");
        new MoTAuditPerimeterTypeLgType(200,"Associations des frais","fr");
        new MoTAuditPerimeterTypeLgType(5,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(5,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(6,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(6,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(7,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(7,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(8,"User Defined Characteristics","en");
        new MoTAuditPerimeterTypeLgType(8,"Caractéristiques génériques","fr");
        new MoTAuditPerimeterTypeLgType(9,"Exceptions","en");
        new MoTAuditPerimeterTypeLgType(9,"Exceptions","fr");
        new MoTAuditPerimeterTypeLgType(10,"Corporate Actions","en");
        new MoTAuditPerimeterTypeLgType(10,"O.S.T","fr");
        new MoTAuditPerimeterTypeLgType(11,"Prices","en");
        new MoTAuditPerimeterTypeLgType(11,"Cotation","fr");
        new MoTAuditPerimeterTypeLgType(12,"Risk Numbers","en");
        new MoTAuditPerimeterTypeLgType(12,"Indicateurs","fr");
        new MoTAuditPerimeterTypeLgType(13,"Extended Risk Numbers","en");
        new MoTAuditPerimeterTypeLgType(13,"Indicateurs étendus","fr");
        new MoTAuditPerimeterTypeLgType(14,"External Indicators","en");
        new MoTAuditPerimeterTypeLgType(14,"Indicateurs externes","fr");
        new MoTAuditPerimeterTypeLgType(15,"Additional Security Codes","en");
        new MoTAuditPerimeterTypeLgType(15,"Codes externes","fr");
        new MoTAuditPerimeterTypeLgType(16,"Cash Flows","en");
        new MoTAuditPerimeterTypeLgType(16,"Echéanciers","fr");
        new MoTAuditPerimeterTypeLgType(17,"Basket Trade","en");
        new MoTAuditPerimeterTypeLgType(17,"Gisements","fr");
        new MoTAuditPerimeterTypeLgType(18,"Proxy","en");
        new MoTAuditPerimeterTypeLgType(18,"Proxy","fr");
        new MoTAuditPerimeterTypeLgType(19,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(19,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(20,"Valuations","en");
        new MoTAuditPerimeterTypeLgType(20,"Valorisations","fr");
        new MoTAuditPerimeterTypeLgType(21,"Compositions","en");
        new MoTAuditPerimeterTypeLgType(21,"Compositions","fr");
        new MoTAuditPerimeterTypeLgType(22,"Peer Group Returns","en");
        new MoTAuditPerimeterTypeLgType(22,"Performances Peer Group","fr");
        new MoTAuditPerimeterTypeLgType(23,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(23,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(230,"User Defined Characteristics","en");
        new MoTAuditPerimeterTypeLgType(230,"Caractéristiques génériques","fr");
        new MoTAuditPerimeterTypeLgType(24,"Composite Associations","en");
        new MoTAuditPerimeterTypeLgType(24,"Association de Composites","fr");
        new MoTAuditPerimeterTypeLgType(240,"Benchmark Associations","en");
        new MoTAuditPerimeterTypeLgType(240,"Association de Benchmark","fr");
        new MoTAuditPerimeterTypeLgType(25,"Configuration","en");
        new MoTAuditPerimeterTypeLgType(25,"Configuration","fr");
        new MoTAuditPerimeterTypeLgType(26,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(26,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(27,"NAV","en");
        new MoTAuditPerimeterTypeLgType(27,"VL","fr");
        new MoTAuditPerimeterTypeLgType(28,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(28,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(29,"User Defined Characteristics","en");
        new MoTAuditPerimeterTypeLgType(29,"Caractéristiques génériques","fr");
        new MoTAuditPerimeterTypeLgType(30,"Characteristics Versions","en");
        new MoTAuditPerimeterTypeLgType(30,"Versions","fr");
        new MoTAuditPerimeterTypeLgType(31,"Aggregated Ptf Associations","en");
        new MoTAuditPerimeterTypeLgType(31,"Constituants","fr");
        new MoTAuditPerimeterTypeLgType(32,"NAV","en");
        new MoTAuditPerimeterTypeLgType(32,"VL","fr");
        new MoTAuditPerimeterTypeLgType(33,"Holdings","en");
        new MoTAuditPerimeterTypeLgType(33,"Positions","fr");
        new MoTAuditPerimeterTypeLgType(34,"Transactions","en");
        new MoTAuditPerimeterTypeLgType(34,"Transactions","fr");
        new MoTAuditPerimeterTypeLgType(35,"Exceptions","en");
        new MoTAuditPerimeterTypeLgType(35,"Exceptions","fr");
        new MoTAuditPerimeterTypeLgType(36,"Configuration","en");
        new MoTAuditPerimeterTypeLgType(36,"Configuration","fr");
        new MoTAuditPerimeterTypeLgType(37,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(37,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(38,"User Defined Characteristics","en");
        new MoTAuditPerimeterTypeLgType(38,"Caractéristiques génériques","fr");
        new MoTAuditPerimeterTypeLgType(39,"Characteristics Versions","en");
        new MoTAuditPerimeterTypeLgType(39,"Versions","fr");
        new MoTAuditPerimeterTypeLgType(40,"Memberships","en");
        new MoTAuditPerimeterTypeLgType(40,"Constituants","fr");
        new MoTAuditPerimeterTypeLgType(66,"Control Threshold","en");
        new MoTAuditPerimeterTypeLgType(66,"Seuils de contrôle","fr");
        new MoTAuditPerimeterTypeLgType(73,"Composite Strategy","en");
        new MoTAuditPerimeterTypeLgType(73,"Stratégie du composite","fr");
        new MoTAuditPerimeterTypeLgType(41,"Disclosures Associations","en");
        new MoTAuditPerimeterTypeLgType(41,"Commentaires associés","fr");
        new MoTAuditPerimeterTypeLgType(410,"Disclosures Associations","en");
        new MoTAuditPerimeterTypeLgType(410,"Commentaires associés","fr");
        new MoTAuditPerimeterTypeLgType(42,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(42,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(43,"Yields","en");
        new MoTAuditPerimeterTypeLgType(43,"Taux","fr");
        new MoTAuditPerimeterTypeLgType(44,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(44,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(45,"AUM","en");
        new MoTAuditPerimeterTypeLgType(45,"AUM","fr");
        new MoTAuditPerimeterTypeLgType(46,"Disclosures Associations","en");
        new MoTAuditPerimeterTypeLgType(46,"Commentaires associés","fr");
        new MoTAuditPerimeterTypeLgType(47,"Settings","en");
        new MoTAuditPerimeterTypeLgType(47,"Paramétrages","fr");
        new MoTAuditPerimeterTypeLgType(48,"Firm Associations","en");
        new MoTAuditPerimeterTypeLgType(48,"Associations des firmes","fr");
        new MoTAuditPerimeterTypeLgType(49,"Cross Holdings","en");
        new MoTAuditPerimeterTypeLgType(49,"Cross Holdings","fr");
        new MoTAuditPerimeterTypeLgType(50,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(50,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(51,"Reporting Tags","en");
        new MoTAuditPerimeterTypeLgType(51,"Tags de reporting","fr");
        new MoTAuditPerimeterTypeLgType(52,"Exchange rates","en");
        new MoTAuditPerimeterTypeLgType(52,"Taux de change","fr");
        new MoTAuditPerimeterTypeLgType(53,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(53,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(54,"Disclosures & Footnotes Associations","en");
        new MoTAuditPerimeterTypeLgType(54,"Associations des commentaires","fr");
        new MoTAuditPerimeterTypeLgType(55,"Reporting Tags","en");
        new MoTAuditPerimeterTypeLgType(55,"Tags de reporting","fr");
        new MoTAuditPerimeterTypeLgType(56,"Reporting Currencies","en");
        new MoTAuditPerimeterTypeLgType(56,"Devises Reporting","fr");
        new MoTAuditPerimeterTypeLgType(57,"Portfolio Returns","en");
        new MoTAuditPerimeterTypeLgType(57,"Performance des portefeuilles","fr");
        new MoTAuditPerimeterTypeLgType(58,"Composite Associations","en");
        new MoTAuditPerimeterTypeLgType(58,"Composites associés","fr");
        new MoTAuditPerimeterTypeLgType(59,"Firm Associations","en");
        new MoTAuditPerimeterTypeLgType(59,"Firmes associées","fr");
        new MoTAuditPerimeterTypeLgType(60,"Back End Loads","en");
        new MoTAuditPerimeterTypeLgType(60,"Frais de Sortie du Fonds","fr");
        new MoTAuditPerimeterTypeLgType(61,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(61,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(62,"Management Comment Associations","en");
        new MoTAuditPerimeterTypeLgType(62,"Associations des commentaires de gestion","fr");
        new MoTAuditPerimeterTypeLgType(63,"Portfolio Languages","en");
        new MoTAuditPerimeterTypeLgType(63,"Langues du portefeuille","fr");
        new MoTAuditPerimeterTypeLgType(64,"Sources","en");
        new MoTAuditPerimeterTypeLgType(64,"Sources","fr");
        new MoTAuditPerimeterTypeLgType(65,"Backfill settings","en");
        new MoTAuditPerimeterTypeLgType(65,"Paramètres de backfill","fr");
        new MoTAuditPerimeterTypeLgType(67,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(67,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(68,"Portfolio Manager Associations","en");
        new MoTAuditPerimeterTypeLgType(68,"Associations des portefeuilles du gérant","fr");
        new MoTAuditPerimeterTypeLgType(69,"Portfolio Life Periods","en");
        new MoTAuditPerimeterTypeLgType(69,"Périodes d'activité du portefeuille","fr");
        // Both rows for id 75 use the same English text, but the id still gets a separate row
        // under each of the two language codes.
        new MoTAuditPerimeterTypeLgType(75,"Portfolio Validation State","en");
        new MoTAuditPerimeterTypeLgType(75,"Portfolio Validation State","fr");
        new MoTAuditPerimeterTypeLgType(70,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(70,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(71,"Characteristics","en");
        new MoTAuditPerimeterTypeLgType(71,"Caractéristiques","fr");
        new MoTAuditPerimeterTypeLgType(72,"Acknowledgements","en");
        new MoTAuditPerimeterTypeLgType(72,"Acquittements","fr");
        new MoTAuditPerimeterTypeLgType(74,"Strategy Rules Associations","en");
        new MoTAuditPerimeterTypeLgType(74,"Association des règles de la stratégie","fr");
    }

    /**
     * One row of the type: a managed object typed as INSTANCE whose constructor fills all three
     * fields and then registers the row with the shared builder.
     */
    static class MoTAuditPerimeterTypeLgType extends WritableManagedObject {
        MoTAuditPerimeterTypeLgType(Integer id, String name, String iso){
            // super(INSTANCE) needs INSTANCE to be set already. This holds because the static
            // block that calls this constructor comes after INSTANCE's initializer.
            super (INSTANCE);
            set(ID, id);
            set(NAME,name);
            set(LANGUAGE_ISO_CODE ,iso);
            // Registration comes last, after ID, NAME and LANGUAGE_ISO_CODE are set, so the
            // builder receives a row whose key fields are already filled.
            builder.add(this);
        }
    }
}
