/*
 * Builds the alive-flag typology type through InternalTypologyTypeBuilder and exposes its object
 * type, its id and ext-code fields, and two value objects with ids 1 and 2. A static block
 * registers a display stringifier and an id-based comparator for the type, and the two value
 * objects are created after that block.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Typology for the alive flag, with a custom display and ordering by id.
 */
public class TAliveType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TAlive", 40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * These are the ids given to the two value objects below.
     */
    private static final int ALIVE = 1;
    private static final int NOT_ALIVE = 2;

    static {
        // Registration runs at class initialisation, so displaying or sorting these objects uses
        // AliveStringifier and orders them by ID.
        TypeStringifiers.registerStringifier(INSTANCE, new AliveStringifier());
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }

    public static final MoTInternalTypology ALIVE_MO = new MoTInternalTypology(builder, ALIVE, "alive");
    public static final MoTInternalTypology NOT_ALIVE_MO = new MoTInternalTypology(builder, NOT_ALIVE, "notAlive");

    public static class AliveStringifier implements MoStringifier {

        /**
         * The labels are fetched once, when AliveStringifier is loaded.
         */
        private final static String ALIVE = ATRResource.getString("transaction.alive");
        private final static String NOT_ALIVE = ATRResource.getString("transaction.notAlive");

        /**
         * A null object reads as not alive, but a null flag reads as alive; any id other than
         * ALIVE is shown as not alive.
         */
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null)
                return NOT_ALIVE;
            Integer aliveFlag = mo.get(ID);
            // The check goes through ALIVE_MO because inside this class the name ALIVE means the
            // label string, which hides the outer int constant.
            if (aliveFlag == null || ALIVE_MO.getId().equals(aliveFlag))
                return ALIVE;
            return NOT_ALIVE;
        }
    }
}
