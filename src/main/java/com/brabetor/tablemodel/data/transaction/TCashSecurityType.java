/*
 * Defines a system typology object type that is not stored in the database, is keyed by an integer
 * id and is named by its external code. It also creates the type's three fixed members: cash (1),
 * security (2) and cash-security (3). The static block declares the key, the naming field, the
 * stringifier and an id-based comparator, and only then builds the three MoTInternalTypology
 * members on the same builder. getCashStockMo finds one of the type's initial MOs by its external
 * code.
 */
package com.brabetor.tablemodel.data.transaction;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

@SuppressWarnings("nls")
public class TCashSecurityType {

    /**
     * Every field below is declared on this builder. Java's textual order of static initialisation
     * guarantees that the builder exists before FieldFactory.init uses it.
     */
    private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TCashSecurity").setNotInDatabase().setAsTypology().setAsSystem();

    public final static ObjectType INSTANCE = builder.getObjectType();

    public final static IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    public final static StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);

    /**
     * These ids become the ID values of the three members created in the static block.
     */
    private static final int CASH = 1;
    private static final int SECURITY = 2;
    private static final int CASH_SECURITY = 3;

    public final static MoTInternalTypology CASH_MO;
    public final static MoTInternalTypology SECURITY_MO;
    public final static MoTInternalTypology CASH_SECURITY_MO;

    static {
        builder.addKey(ID);
        TypeStringifiers.setNamingField(builder, EXT_CODE);
        TypeStringifiers.registerStringifier(INSTANCE, new MoTInternalTypologyStringifier());
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));

        CASH_MO = new MoTInternalTypology(builder, CASH, "cash");
        SECURITY_MO = new MoTInternalTypology(builder, SECURITY, "security");
        CASH_SECURITY_MO = new MoTInternalTypology(builder, CASH_SECURITY, "cashSecurity");
    }

    /**
     * Returns the initial cash/security MO whose external code equals the given code.
     *
     * @param cashSecurityCode the external code to look for
     * @return the matching MO, or null if none matches
     */
    public static ManagedObject getCashStockMo(String cashSecurityCode) {
        // A linear scan over the initial MOs. If two share the same external code, the first in
        // iteration order is returned.
        for (ManagedObject cashSecurityMo : INSTANCE.getInitialMos()) {
            if (StringUtils.equals(cashSecurityMo.get(EXT_CODE), cashSecurityCode)) {
                return cashSecurityMo;
            }
        }
        return null;
    }

}
