/*
 * Value object for one instrument data identity, made of an instrument id, a data provider id and
 * a date. It is built either from explicit ids or by reading the three keyFields from a loaded
 * object. equals and hashCode use all three values. generateHashcode repeats the hashCode formula,
 * so callers can test raw ids against stored hash codes without building a key. convertAsMoKey
 * turns a key into a Key used to create the missing object.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;

import java.util.Date;

/**
 * A holder of the instrument, data provider and date keys of an instrument data.
 */
class InstrDataKey {
    private final Date date;
    private final Integer instrId;
    private final Integer dataProviderId;

    InstrDataKey(Integer instrId, Integer dataProviderId, Date date) {
        this.dataProviderId = dataProviderId;
        this.date = date;
        this.instrId = instrId;
    }

    InstrDataKey(ManagedObject instrDataMo, InstrDataKeyFields keyFields) {
        this.dataProviderId = instrDataMo.get(keyFields.getDataProvider());
        this.date = instrDataMo.get(keyFields.getDate());
        this.instrId = instrDataMo.get(keyFields.getInstrument());
    }

    Integer getDataProviderId() {
        return dataProviderId;
    }

    Date getDate() {
        return date;
    }

    Integer getInstrId() {
        return instrId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        InstrDataKey instrDataKey = (InstrDataKey) o;

        if (!dataProviderId.equals(instrDataKey.dataProviderId))
            return false;

        if (!date.equals(instrDataKey.date))
            return false;

        if (!instrId.equals(instrDataKey.instrId))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Integer hash codes are the values themselves. Example: a date hash of 1, instrument 2
        // and provider 3 give 1*29+2=31, then 31*29+3=902.
        int result = date.hashCode();
        result = 29 * result + instrId.hashCode();
        result = 29 * result + dataProviderId.hashCode();
        return result;
    }


    /**
     * Builds a Key of keyFields' object type with the date, provider and instrument fields set
     * from this key.
     */
    public Key convertAsMoKey(InstrDataKeyFields keyFields) {
        return KeyBuilder.init(keyFields.getObjectType())
                .set(keyFields.getDate(), this.getDate())
                .set(keyFields.getDataProvider(), this.getDataProviderId())
                .set(keyFields.getInstrument(), this.getInstrId())
                .getKey();
    }

    /**
     * Must produce the same value as hashCode for the same three values, because loadInstrData
     * stores hashCode results and getAllInstrDataKeys looks them up with this method.
     */
    public static Integer generateHashcode(Integer instrId, Integer dataProviderId, Date date) {
        // code identique
        int result = date.hashCode();
        result = 29 * result + instrId.hashCode();
        result = 29 * result + dataProviderId.hashCode();
        return result;
    }

}
