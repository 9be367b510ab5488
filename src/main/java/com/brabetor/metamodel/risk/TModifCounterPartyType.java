/*
 * Declares the modification counterparty typology, a system typology kept out of the database
 * whose two records, CASH (1) and RE_WEIGHT (2), are built in code. A static block sets the key,
 * an ID-based comparator and the naming and code fields, and registers a post-init step that
 * attaches the TModifCounterPartyLgType translation table. Each MoModifCounterPartyType adds
 * itself to the builder, so records are created after the fields they set.
 */
package com.brabetor.metamodel.risk;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TModifCounterPartyType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TModifCounterParty").setNotInDatabase().setAsTypology().setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
    public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);

    static {
        builder.addKey(ID);
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
        TypeStringifiers.setNamingField(builder, EXT_NAME);
        TypeStringifiers.setCodeField(builder, EXT_CODE);

        // TModifCounterPartyLgType, whose ID links back to INSTANCE, is referenced only when
        // complete() runs, not while this class is statically initializing.
        builder.postInit(new ObjectType.CompleteInit() {

            @Override
            public void complete() {
                builder.createLg(TModifCounterPartyLgType.INSTANCE).translateName(TModifCounterPartyLgType.NAME);

            }
        });
    }

    public static class MoModifCounterPartyType extends WritableManagedObject {

        public MoModifCounterPartyType(int id, String extCode, String extName) {
            super(INSTANCE);
            set(ID, id);
            set(EXT_CODE, extCode);
            set(EXT_NAME, extName);
            builder.add(this);
        }

        public Integer getId() {
            return get(ID);
        }
    }

    static final int CASH = 1;
    /**
     * AtrskScenarioType uses this record's id as the default of its counterparty field.
     */
    public static final MoModifCounterPartyType MO_CASH = new MoModifCounterPartyType(CASH, "CASH", "Cash");

    static final int RE_WEIGHT = 2;

    static {
        new MoModifCounterPartyType(RE_WEIGHT, "RE_WEIGHT", "Re-Weight");
    }
}
