/*
 * Defines the T_ATTR_STATUT status table and seeds it with fixed rows, each pairing a status id
 * with a display name. The static block adds the key and the naming field, assigns the named id
 * constants, and then creates one row per status. The constants are blank finals, and Java
 * requires them to be assigned before the rows that read them.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TAttrStatutType
{

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAttrStatut").setTableName("T_ATTR_STATUT");
    public static final ObjectType INSTANCE = builder.getObjectType();
    
    /**
     * This is the only key field, so every seeded id must be distinct.
     */
    public static final IntegerField AT_STATUT_ID = FieldFactory.init(builder, "id", "AT_STATUT_ID").setNullAllowed(false).asInteger();
    public static final StringField AT_STATUT_NAME = FieldFactory.init(builder, "atStatutName", "AT_STATUT_NAME").asString(20);
    

    public static final Integer ENABLED;
    public static final Integer DISABLED;
    
    public static final Integer INTEGRATED;
    public static final Integer NOT_INTEGRATED;
    public static final Integer SIMULATED;

    public static final Integer GENERATED;

    static
    {
        builder.addKey(AT_STATUT_ID);
        builder.createIndexFromPk();
        // Marks the name column as the value the stringifiers show for a row.
        TypeStringifiers.setNamingField(builder, AT_STATUT_NAME);

        ENABLED = 1;
        DISABLED = 2;
        INTEGRATED = 3;
        NOT_INTEGRATED = 4;
        SIMULATED = 5;
        GENERATED = 6;

        // Placeholder row with id -1, shown as "-", with no named constant.
        new MoTAttrStatutType(-1, "-");
        new MoTAttrStatutType(ENABLED, "actif");
        new MoTAttrStatutType(DISABLED, "inactif");
        new MoTAttrStatutType(INTEGRATED, "Integré");
        new MoTAttrStatutType(NOT_INTEGRATED, "Non intégré");
        new MoTAttrStatutType(SIMULATED, "Simulation de cash");
        new MoTAttrStatutType(GENERATED, "Généré");
        
        // États supplémentaires sans constante nommée
        new MoTAttrStatutType(7,"En attente");
        new MoTAttrStatutType(8,"En cours");
        new MoTAttrStatutType(9,"Supprimé");
        new MoTAttrStatutType(10,"Exécuté");
        new MoTAttrStatutType(11,"En erreur");
    }

    static class MoTAttrStatutType extends WritableManagedObject
    {

        /**
         * Each instance hands itself to the builder, so constructing it is enough to seed the row.
         */
        MoTAttrStatutType (Integer atStatutId,String atStatutName)
        {
            super (INSTANCE);
            set(AT_STATUT_ID, atStatutId);
            set(AT_STATUT_NAME, atStatutName);
            builder.add (this);
        }
    }

}
