/*
 * Creates DynamicTypologyRepository instances around a free-indicator accessor that is fixed when
 * the builder is created. init uses DynamicFreeIndicatorTypologyAccessorImpl; initOptimized uses
 * the optimized-manager variant fed with the given indicator managers. Both constructors first
 * build a FreeTypoBoundClassManager from the free-indicator typo values and every instrument type.
 * Each get() call returns a new repository, but all of them share that one free-indicator
 * accessor.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.classification.services.TypogenForFreeIndicatorManager;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.functionaltools.instrument.IndicatorManagerFactory;
import com.brabetor.metamodel.segmentation.bound.FreeTypoBoundClassManager;
import com.brabetor.metamodel.segmentation.bound.FreeTypoBoundsClassManagerBuilder;
import com.brabetor.metamodel.typology.TInstrumentTypeType;

public class DynamicTypologyRepositoryBuilder {

    /**
     * Only read while the constructor builds the free bound class manager.
     */
    private final TypogenForFreeIndicatorManager typogenForFreeIndicatorManager;
    private final DynamicFreeIndicatorTypologyAccessorImpl dynamicFreeIndicatorTypologyAccessor;
    private final ManagerProvider managerProvider;
    private final ServicesRepository servicesRepository;

    public static DynamicTypologyRepositoryBuilder init(ManagerProvider managerProvider, ServicesRepository servicesRepository) {
        return new DynamicTypologyRepositoryBuilder(managerProvider, servicesRepository);
    }

    public static DynamicTypologyRepositoryBuilder initOptimized(IndicatorManagerFactory.IndicatorManagers indicatorManagers, ManagerProvider managerProvider,
                                                                 ServicesRepository servicesRepository) {
        return new DynamicTypologyRepositoryBuilder(indicatorManagers, managerProvider, servicesRepository);
    }

    /**
     * Every call builds a new repository, which rebuilds its maturity and duration managers from
     * the typology manager, while reusing the single free-indicator accessor held here.
     */
    public DynamicTypologyRepository get() {
        return new DynamicTypologyRepository(dynamicFreeIndicatorTypologyAccessor, managerProvider, servicesRepository);
    }

    private DynamicTypologyRepositoryBuilder(ManagerProvider managerProvider, ServicesRepository servicesRepository) {
        this.managerProvider = managerProvider;
        this.servicesRepository = servicesRepository;
        // Must be assigned before getFreeTypoBoundClassManager runs, because that method reads
        // this field.
        typogenForFreeIndicatorManager = servicesRepository.get(TypogenForFreeIndicatorManager.class);
        FreeTypoBoundClassManager freeTypoBoundClassManager = getFreeTypoBoundClassManager();
        dynamicFreeIndicatorTypologyAccessor = new DynamicFreeIndicatorTypologyAccessorImpl(freeTypoBoundClassManager, managerProvider,
                servicesRepository);
    }

    private DynamicTypologyRepositoryBuilder(IndicatorManagerFactory.IndicatorManagers indicatorManagers, ManagerProvider managerProvider,
                                             ServicesRepository servicesRepository) {
        this.managerProvider = managerProvider;
        this.servicesRepository = servicesRepository;
        typogenForFreeIndicatorManager = servicesRepository.get(TypogenForFreeIndicatorManager.class);
        // The optimized accessor is stored in a DynamicFreeIndicatorTypologyAccessorImpl field, so
        // it is a subtype that repositories use in place of the plain implementation.
        dynamicFreeIndicatorTypologyAccessor = new DynamicFreeIndicatorTypologyAcccessorUsingOptimizedManager(getFreeTypoBoundClassManager(),
                indicatorManagers, managerProvider, servicesRepository);
    }

    /**
     * Looks up TypologyManager on each call and registers every instrument type with its system
     * instrument type id on top of the free-indicator typo values.
     */
    private FreeTypoBoundClassManager getFreeTypoBoundClassManager() {
        TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);
        FreeTypoBoundsClassManagerBuilder typoBoundsClassManagerBuilder = FreeTypoBoundsClassManagerBuilder.init(
                typogenForFreeIndicatorManager.getTypoValueBoundedMos());
        for (ManagedObject instrType : typologyManager.getAll(TInstrumentTypeType.INSTANCE)) {
            typoBoundsClassManagerBuilder.addInstrumentType(instrType.get(TInstrumentTypeType.ID),
                    instrType.get(TInstrumentTypeType.SYS_INSTR_TYPE_ID));
        }
        return typoBoundsClassManagerBuilder.createFreeTypoBoundClassManager();
    }

}
