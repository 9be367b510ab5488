/*
 * Builds a registry of dynamic typology accessors keyed by the string each accessor returns from
 * getColumnName(), and resolves which one applies to a typology description id or field. The
 * constructor gets TypologyManager and TypogenForFreeIndicatorManager from the services
 * repository. It registers, in order, the maturity and duration accessors (each wrapped in a
 * FutureDynamicTypologyAccessorDecorator), the free-indicator accessor it is given, and six shared
 * accessors. Because registration overwrites equal keys, a later accessor with the same column
 * name replaces an earlier one. findDynamicAlgo checks the free-indicator case first, then the
 * field's column name, then the id as a string.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.classification.services.TypogenForFreeIndicatorManager;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.metamodel.segmentation.bound.TypoBoundClassManager;
import com.brabetor.metamodel.segmentation.bound.TypoBoundsClassManagerBuilder;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DynamicTypologyRepository {

    /**
     * Keys are column-name strings. For the maturity accessor the key is a typology description id
     * in decimal form, which is what lets findDynamicAlgo match it through typoDescrId.toString().
     */
    private final Map<String, DynamicTypologyAccessor> mapOfDynamicTypologyFactoryByTypo = new HashMap<>();
    private final TypogenForFreeIndicatorManager typogenForFreeIndicatorManager;
    private final DynamicFreeIndicatorTypologyAccessorImpl dynamicFreeIndicatorTypologyFactory;

    /**
     * Package-private; DynamicTypologyRepositoryBuilder.get() creates instances. Each construction
     * queries the typology manager again to build fresh bound class managers for maturity and
     * duration.
     */
    DynamicTypologyRepository(DynamicFreeIndicatorTypologyAccessorImpl dynamicFreeIndicatorTypologyFactory, ManagerProvider managerProvider,
                              ServicesRepository servicesRepository) {
        TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);
        typogenForFreeIndicatorManager = servicesRepository.get(TypogenForFreeIndicatorManager.class);
        this.dynamicFreeIndicatorTypologyFactory = dynamicFreeIndicatorTypologyFactory;
        addDynamicTypologyFactory(createMaturityDynamicTypologyFactory(managerProvider, typologyManager));
        addDynamicTypologyFactory(createDurationDynamicTypologyFactory(servicesRepository, managerProvider, typologyManager));
        addDynamicTypologyFactory(dynamicFreeIndicatorTypologyFactory);
        // Each shared accessor is keyed by its own typology description id, so all six sit beside
        // the other accessors unless one of those ids collides with an existing column name.
        addSharedDynamicTypologyFactories();
    }

    private void addSharedDynamicTypologyFactories() {
        addDynamicTypologyFactory(new SharedDynamicTypologyAccessor(TypologyDescriptionType.MO_INSTR_SHARED_1.getId()));
        addDynamicTypologyFactory(new SharedDynamicTypologyAccessor(TypologyDescriptionType.MO_INSTR_SHARED_2.getId()));
        addDynamicTypologyFactory(new SharedDynamicTypologyAccessor(TypologyDescriptionType.MO_INSTR_SHARED_3.getId()));
        addDynamicTypologyFactory(new SharedDynamicTypologyAccessor(TypologyDescriptionType.MO_INSTR_SHARED_4.getId()));
        addDynamicTypologyFactory(new SharedDynamicTypologyAccessor(TypologyDescriptionType.MO_INSTR_SHARED_5.getId()));
        addDynamicTypologyFactory(new SharedDynamicTypologyAccessor(TypologyDescriptionType.MO_INSTR_SHARED_CURRENCY.getId()));
    }

    /**
     * HashMap.values() is a live view in no defined order, so callers see one entry per distinct
     * column name.
     */
    Collection<DynamicTypologyAccessor> getDynamicTypologyFactories() {
        return mapOfDynamicTypologyFactoryByTypo.values();
    }

    /**
     * Lookup precedence: a free-indicator typo description wins even when the field matches
     * another accessor, then the field's column name, then the id. For example, typoDescrId 42
     * with a null field resolves through the key "42". The result is null when nothing matches.
     */
    public DynamicTypologyAccessor findDynamicAlgo(Integer typoDescrId, Field field) {
        if (typogenForFreeIndicatorManager.isFreeIndicatorTypoDescr(typoDescrId)) {
            return dynamicFreeIndicatorTypologyFactory;
        } else if (field != null && mapOfDynamicTypologyFactoryByTypo.containsKey(field.getColumnName())) {
            return mapOfDynamicTypologyFactoryByTypo.get(field.getColumnName());
        } else if (typoDescrId != null && mapOfDynamicTypologyFactoryByTypo.containsKey(typoDescrId.toString())) {
            return mapOfDynamicTypologyFactoryByTypo.get(typoDescrId.toString());
        }
        return null;
    }

    public DynamicFreeIndicatorTypologyAccessorImpl getDynamicFreeIndicatorTypologyFactory() {
        return dynamicFreeIndicatorTypologyFactory;
    }

    /**
     * The decorator and the wrapped duration accessor share one bound class manager, so both use
     * the same instrument-type data when deciding whether an instrument is a future.
     */
    private DynamicTypologyAccessor createDurationDynamicTypologyFactory(ServicesRepository servicesRepository, ManagerProvider managerProvider,
                                                                         TypologyManager typologyManager) {
        final TypoBoundClassManager typoBoundedClassManager = buildTypoBoundsClassManager(TTypogenTypeType.INSTRUMENT_DURATION_CLASS_TYPE.getId(), typologyManager);
        final DurationDynamicTypologyAccessor dynamicTypologyFactory = new DurationDynamicTypologyAccessor(managerProvider, typoBoundedClassManager, servicesRepository);
        return new FutureDynamicTypologyAccessorDecorator(
                dynamicTypologyFactory,
                managerProvider.getFutureManager(),
                typoBoundedClassManager);
    }

    /**
     * Map.put replaces any accessor already registered under the same column name, so the last
     * registration for a key wins.
     */
    private void addDynamicTypologyFactory(DynamicTypologyAccessor typologyFactory) {
        mapOfDynamicTypologyFactoryByTypo.put(typologyFactory.getColumnName(), typologyFactory);
    }

    private FutureDynamicTypologyAccessorDecorator createMaturityDynamicTypologyFactory(ManagerProvider managerProvider, TypologyManager typologyManager) {
        final TypoBoundClassManager classManager = buildTypoBoundsClassManager(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId(), typologyManager);
        return new FutureDynamicTypologyAccessorDecorator(
                new MaturityClassTypeAccessor(classManager, managerProvider.getInstrumentManager()),
                managerProvider.getFutureManager(),
                classManager);
    }

    /**
     * Reads ID, MIN_VALUE and MAX_VALUE from every typogen value of the given typogen type. It
     * then registers every instrument type with its system instrument type id before creating the
     * manager.
     */
    private TypoBoundClassManager buildTypoBoundsClassManager(Integer typogenType, TypologyManager typologyManager) {
        TypoBoundsClassManagerBuilder typoBoundsClassManagerBuilder = TypoBoundsClassManagerBuilder.init(TTypogenValueType.ID,
                TTypogenValueType.MIN_VALUE, TTypogenValueType.MAX_VALUE);

        MoList typoBoundedMos = typologyManager.getAllTypogenValues(typogenType);
        typoBoundsClassManagerBuilder.addAll(typoBoundedMos);

        for (ManagedObject instrType : getInstrumentTypes(typologyManager)) {
            typoBoundsClassManagerBuilder.addInstrumentType(instrType.get(TInstrumentTypeType.ID), instrType.get(TInstrumentTypeType.SYS_INSTR_TYPE_ID));
        }
        return typoBoundsClassManagerBuilder.createTypoBoundClassManager();
    }

    private MoList getInstrumentTypes(TypologyManager typologyManager) {
        return typologyManager.getAll(TInstrumentTypeType.INSTANCE);
    }

}
