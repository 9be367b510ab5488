/*
 * Flags a tenor value when another tenor value in the set has the same tenor point and data
 * provider. process selects every tenor value matching both identifiers and resolves readable
 * names for the provider and the tenor point for use in the message. When more than one record
 * matches, it adds an error on the tenor point field of the checked value. Nothing is remembered
 * between calls.
 */
package com.brabetor.client.datamgt.typology.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TTenorValueType;
import com.brabetor.metamodel.typology.internaltypology.TTenorPointType;

import java.util.Date;

/**
 * Verifie que le point de tenor est unique par rapport au data provider
 */
public class TenorValueCheck implements MoCheck {

    @Override
    public ObjectType getTargetType() {
        return TTenorValueType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    @Override
    public void process(ManagedObject tTenorValueMo, Date beginDate, Date endDate,
        ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
        MoReport report) {
        Integer tenorPointId = tTenorValueMo.get(TTenorValueType.TENOR_POINT_ID);
        Integer dataProviderId = tTenorValueMo.get(TTenorValueType.DATA_PROVIDER_ID);

        // The AND filter keeps only records equal on both fields; a null identifier is passed to
        // its filter unchanged.
        MoList existingTenorValueMos = moSet.getAll(TTenorValueType.INSTANCE, new AndFilter(
            new MoFieldFilter(TTenorValueType.TENOR_POINT_ID, tenorPointId),
            new MoFieldFilter(TTenorValueType.DATA_PROVIDER_ID, dataProviderId)));

        // Names are built before the duplicate test, from records found by a single-field key on
        // the provider and tenor point types.
        String dataProviderName = TypeStringifiers.getStringifier(TDataProviderType.INSTANCE)
            .toString(moSet.findMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, dataProviderId)), moSet);
        String tenorPointName = TypeStringifiers.getStringifier(TTenorPointType.INSTANCE)
            .toString(moSet.findMo(KeyBuilder.createSingle(TTenorPointType.INSTANCE, tenorPointId)), moSet);
        // The checked value counts toward the size when it is in the set, so one duplicate pair
        // gives 2 and each member is flagged on its own visit.
        if (existingTenorValueMos.size() > 1) {
            report.addMessage(tTenorValueMo.getKey(), TTenorValueType.TENOR_POINT_ID,
                Message.error("msg.tenor.labels.already.exists").set("TENOR", tenorPointName)
                    .set("DATA_PROVIDER", dataProviderName));
        }
    }

    @Override
    public void reset() {
    }
}
