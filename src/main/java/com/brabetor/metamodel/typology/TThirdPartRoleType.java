/*
 * Defines the third-party role typology: the builder creates the object type, its id, code and
 * name fields and a language instance. It then seeds a "-" row with id -1 and roles with ids 1 to
 * 11, each with English and French labels. Only the client row is kept as a public constant; the
 * other rows stay reachable only through the builder.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TThirdPartRoleType
{
    /**
     * Builder for table T_THIRD_PART_ROLE keyed by column T_ROLE_ID, with the code as the unique
     * key. Its first boolean is true, unlike the other typologies in this package.
     */
    private final static TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TThirdPartRole",
                    "T_THIRD_PART_ROLE", 
                    "T_ROLE_ID", 
                    true, 
                    true,
                    TypologyTypeBuilder.initCodeNameLength(20, 40));

    public final static ObjectType INSTANCE;
    public final static IntegerField ID;
    public final static StringField EXT_CODE;
    public final static StringField EXT_NAME;

    public static final LgObjectType LG_INSTANCE;

    public static final MoTTypoType MO_CLIENT;

    static {
        INSTANCE = builder.getObjectType();
        ID = builder.getIdField();
        EXT_CODE = builder.getExtCodeField();
        EXT_NAME = builder.getExtNameField();

        LG_INSTANCE = builder.createLgInstance();

        // Id 10 is registered before ids -1 to 9, so insertion order does not follow id order. It
        // is the only row kept in a constant.
        MO_CLIENT = builder.addInitialMo(10, "CLI", "Client");
        
        // Placeholder row using the four-argument form. It gets no addLgMo labels below.
        builder.addInitialMo(-1, "-", "-", "-");
        builder.addInitialMo(1, "EG", "Management company");
        builder.addInitialMo(2, "BK", "Bank");
        builder.addInitialMo(3, "DEP", "Custodian");
        builder.addInitialMo(4, "CINV", "Conseiller en investissement");
        builder.addInitialMo(5, "DNOM", "Distributeur et nominé");
        builder.addInitialMo(6, "SFB", "Service financier en belgique");
        builder.addInitialMo(7, "CC", "Commissaire aux comptes");
        builder.addInitialMo(8, "VL", "Valorisateur");
        builder.addInitialMo(9, "AD", "Auditeur");
        builder.addInitialMo(11, "BR", "Broker");

        // Label pairs cover ids 1 to 11 in "en" and "fr". Several English labels differ from the
        // row names above; for example, id 4 is named in French but labelled "Investment
        // consulting" in English.
        builder.addLgMo(1, "en", "Management company");
        builder.addLgMo(1, "fr", "Etablissement de gestion");

        builder.addLgMo(2, "en", "Bank");
        builder.addLgMo(2, "fr", "Banque");

        builder.addLgMo(3, "en", "Custodian");
        builder.addLgMo(3, "fr", "Dépositaire");

        builder.addLgMo(4, "en", "Investment consulting");
        builder.addLgMo(4, "fr", "Conseiller en investissement");

        builder.addLgMo(5, "en", "Distributor and nominaid");
        builder.addLgMo(5, "fr", "Distributeur et nominé");

        builder.addLgMo(6, "en", "Financial services in Belgium");
        builder.addLgMo(6, "fr", "Service financier en Belgique");

        builder.addLgMo(7, "en", "External auditor");
        builder.addLgMo(7, "fr", "Commissaire aux comptes");

        builder.addLgMo(8, "en", "Valorisator");
        builder.addLgMo(8, "fr", "Valorisateur");

        builder.addLgMo(9, "en", "Auditor");
        builder.addLgMo(9, "fr", "Auditeur");

        builder.addLgMo(10, "en", "Client");
        builder.addLgMo(10, "fr", "Client");
        
        builder.addLgMo(11, "en", "Broker");
        builder.addLgMo(11, "fr", "Broker");
    }

}
