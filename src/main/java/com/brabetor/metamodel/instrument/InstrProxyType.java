/*
 * Declares the metamodel object type for INSTR_PROXY, whose rows link a source instrument to a
 * proxy instrument from an effect date. Rows are keyed by a surrogate ID, and a separate index
 * covers source, proxy and date. The static block also registers a stringifier that renders a row
 * as "source - proxy - date". Each instrument is resolved only from the supplied object set: first
 * as an Instrument, then as an ATTRInstrument with the same id, falling back to the bare id.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;

public class InstrProxyType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrProxy").setTableName("INSTR_PROXY");
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * ID is the only key column, so the key does not prevent two rows with the same source, proxy
     * and date.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField INSTR_SOURCE_ID = FieldFactory.init(builder,"instrSrcId", "INSTR_SOURCE_ID").setNullAllowed(false).asLink(InstrumentType.INSTANCE);
    public static final LinkField INSTR_PROXY_ID = FieldFactory.init(builder,"proxyId", "INSTR_PROXY_ID").setNullAllowed(false).asLink(InstrumentType.INSTANCE);
    public static final DateField DATE = FieldFactory.init(builder,"date", "PROXY_EFFECT_DATE").setNullAllowed(false).asDate();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        builder.createIndex("IDX_INSTR_PROXY").add(INSTR_SOURCE_ID).add(INSTR_PROXY_ID).add(DATE);

        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {

            // These stringifiers are fetched once, when this class's static block runs. Whatever
            // TypeStringifiers returns for the instrument types at that moment is kept for every
            // later call.
            private final MoFieldStringifier dateStringifier = new MoFieldStringifier(DATE);
            private final MoStringifier instrStringifier = TypeStringifiers.getStringifier(InstrumentType.INSTANCE);
            private final MoStringifier attrStringifier = TypeStringifiers.getStringifier(ATTRInstrumentType.INSTANCE);

            @Override
            public String toString(ManagedObject proxy, ReadOnlyMoSet moSet) {
                // A null row gives an empty string, not a null or an exception.
                if (proxy == null) {
                    return "";
                }
                Integer sourceId = proxy.get(INSTR_SOURCE_ID);
                Integer proxyId = proxy.get(INSTR_PROXY_ID);

                // If source 12 is found as an Instrument and proxy 34 is found nowhere, the result
                // is the instrument's own text, then " - 34 - ", then the formatted date.
                return stringifyInstrument(sourceId, moSet) + " - " + stringifyInstrument(proxyId, moSet) + " - " + dateStringifier.toString(proxy, moSet);
            }

            private String stringifyInstrument(Integer instrId, ReadOnlyMoSet moSet) {
                // A missing id gives an empty segment while the separators remain, so a null
                // source produces " - proxy - date".
                if (instrId == null) {
                    return "";
                }

                // The lookup searches only the given object set and never queries the database, so
                // instruments not loaded into it fall through to the later branches.
                ManagedObject instrument = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrId));
                if (instrument != null) {
                    return instrStringifier.toString(instrument, moSet);
                } else {
                    // An id that is not loaded as an Instrument may still be present as an
                    // ATTRInstrument row with the same ID. If several such rows match, the first
                    // one is used.
                    MoList attrInstruments = moSet.find(ATTRInstrumentType.INSTANCE, ATTRInstrumentType.ID, instrId);
                    if (attrInstruments.isNotEmpty()) {
                        ManagedObject attrInstrument = attrInstruments.getFirstOrNull();
                        if (attrInstrument != null) {
                            return attrStringifier.toString(attrInstrument, moSet);
                        }
                    }

                    // Neither lookup matched, so the raw id is printed as text.
                    return StringUtils.toString(instrId);
                }
            }
        });
    }
}
