/*
 * Names which fields of an instrument data object type hold the instrument, the date and the data
 * provider, plus an entity type id. This lets the same panel code query, key and create objects of
 * different types. The object type itself is taken from the data provider field.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;

public class InstrDataKeyFields {
    private final LinkField instrument;
    private final DateField date;
    private final LinkField dataProvider;
    private final int entityTypeId;

    public InstrDataKeyFields(LinkField instrument, DateField date, LinkField dataProvider, int entityTypeId) {
        this.entityTypeId = entityTypeId;
        this.instrument = instrument;
        this.date = date;
        this.dataProvider = dataProvider;
    }

    public InstrDataKeyFields(LinkField instrument, DateField date, LinkField dataProvider) {
        // The three-argument form fixes entityTypeId at 68.
        this(instrument, date, dataProvider, 68);
    }

    /**
     * Derived from the data provider field, so the three fields are expected to belong to one
     * object type.
     */
    public ObjectType getObjectType() {
        return dataProvider.getObjectType();
    }

    public LinkField getDataProvider() {
        return dataProvider;
    }

    public DateField getDate() {
        return date;
    }

    public LinkField getInstrument() {
        return instrument;
    }

    /**
     * Compared with AuditInstrDataType.ENTITY_TYPE_ID in the audit query built by loadInstrData.
     */
    public int getEntityTypeId() {
        return entityTypeId;
    }
}
