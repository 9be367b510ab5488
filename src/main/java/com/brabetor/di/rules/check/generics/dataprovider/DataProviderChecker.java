package com.brabetor.di.rules.check.generics.dataprovider;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * Handle Source/DataProvider consistency error filtering the data provider depending on the Source configuration.
 */
public abstract class DataProviderChecker implements CheckRule.SimpleMoChecker {
    /**
     * Loaded lazily on the first check that finds a data provider link, then reused for every
     * later object, so providers created afterwards are not seen.
     */
    private MoList dataProviderCache;
    private final Predicate<Field> filterPredicate;

    /**
     * By default, check that the source of the checked object is a dataprovider for which the dataProviderType in the cache complies with the abstract method 'isDataProviderForbidden'.
     */
    public DataProviderChecker() {
        // By default any link field is a candidate; the first one targeting the data provider type
        // is used.
        this(field -> field instanceof LinkField);
    }

    /**
     * Check that the source of the checked object is a dataprovider for which the dataProviderType in the cache complies with the abstract method 'isDataProviderForbidden'.
     *
     * @param filterPredicate The predicate to filter the fields to consider when check (usually the source field or any field)
     */
    public DataProviderChecker(Predicate<Field> filterPredicate) {
        this.filterPredicate = filterPredicate;
    }

    @Override
    public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext) {

        // The predicate runs before the cast, so it must only accept LinkField instances or the
        // cast will throw.
        Optional<LinkField> dataProviderField = checkedMo.getObjectType().getFields().stream()
                .filter(filterPredicate)
                .map(field -> (LinkField) field)
                .filter(field -> field.getTargetType().equals(TDataProviderType.INSTANCE))
                .findFirst();

        // Objects without a data provider link always pass.
        if (dataProviderField.isPresent()) {
            if (dataProviderCache == null) {
                dataProviderCache = rulesContext.getDb().getQueryBuilder(TDataProviderType.INSTANCE)
                        .select(TDataProviderType.DATA_PROVIDER_TYPE_ID)
                        .select(TDataProviderType.ID)
                        .getQuery().executeAsMoList();
            }
            MoList dataProviders = dataProviderCache.filter(new MoFieldFilter(TDataProviderType.ID, checkedMo.get(dataProviderField.get())));
            // An id that is not in the cache, including a null link, passes rather than failing.
            if (dataProviders.isNotEmpty() && isDataProviderForbidden(dataProviders.get(0))) {
                rulesContext.getFollowupHandler().addMessage(null, getMessageForForbiddeDataProvider(), null);
                return FunctionalError.FATAL;
            }

        }
        return FunctionalError.NONE;
    }

    protected abstract boolean isDataProviderForbidden(ManagedObject dataProvider);

    protected abstract Message getMessageForForbiddeDataProvider();

}
