/*
 * Reports an expiry value whose pair of expiry point and data provider is shared by another expiry
 * value in the set. process filters all expiry values on both identifiers and builds display names
 * for the provider and the point through the stringifier registered for each type. It adds an
 * error on the expiry point field when more than one record matches. No state is kept between
 * calls, so reset has nothing to clear.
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
import com.brabetor.metamodel.typology.TExpiryValueType;
import com.brabetor.metamodel.typology.internaltypology.TExpiryPointType;

import java.util.Date;

/**
 * Verifie que l'expiry point est unique par rapport au data provider
 */
public class ExpiryValueCheck implements MoCheck {

    @Override
    public ObjectType getTargetType() {
        return TExpiryValueType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    @Override
    public void process(ManagedObject tExpiryValueMo, Date beginDate, Date endDate,
        ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
        MoReport report) {
        Integer expiryPointId = tExpiryValueMo.get(TExpiryValueType.EXPIRY_POINT_ID);
        Integer dataProviderId = tExpiryValueMo.get(TExpiryValueType.DATA_PROVIDER_ID);

        // Both field filters must match, and each identifier is handed to its filter exactly as
        // read from the record, null included.
        MoList existingExpiryValueMos = moSet.getAll(TExpiryValueType.INSTANCE, new AndFilter(
            new MoFieldFilter(TExpiryValueType.EXPIRY_POINT_ID, expiryPointId),
            new MoFieldFilter(TExpiryValueType.DATA_PROVIDER_ID, dataProviderId)));

        // Each record is fetched by a single-field key on its own type before the count is known,
        // so both names are ready for the message.
        String dataProviderName = TypeStringifiers.getStringifier(TDataProviderType.INSTANCE)
            .toString(moSet.findMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, dataProviderId)), moSet);
        String expiryPointName = TypeStringifiers.getStringifier(TExpiryPointType.INSTANCE)
            .toString(moSet.findMo(KeyBuilder.createSingle(TExpiryPointType.INSTANCE, expiryPointId)), moSet);
        // The count includes the checked value when it is in the set, so two records with point 4
        // and provider 2 give a size of 2, and each one is flagged when visited.
        if (existingExpiryValueMos.size() > 1) {
            report.addMessage(tExpiryValueMo.getKey(), TExpiryValueType.EXPIRY_POINT_ID,
                Message.error("msg.expiry.labels.already.exists").set("EXPIRY", expiryPointName)
                    .set("DATA_PROVIDER", dataProviderName));
        }
    }

    @Override
    public void reset() {
    }
}
