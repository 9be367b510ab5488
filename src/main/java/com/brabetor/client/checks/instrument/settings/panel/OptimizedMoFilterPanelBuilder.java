/*
 * Builds the MoSet that backs a filter panel from four sources in turn: typology objects taken
 * from the MoAccess cache, objects returned by queries for the other linked types, every
 * ThirdParty, CompositeIndex and Benchmark object of the MoSet given at construction, and the
 * inner-type initial objects. The linked types come from a LinkedTypesProvider fed with all fields
 * reachable from the inherited firstLevelMenuItems. Subclasses call getMoSetBuilder when creating
 * their panel.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.gui.mo.filter.MoFilterPanelBuilder;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.ThirdPartyType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The optimized mo filter panel builder allow rule specific MoFilter
 */
abstract class OptimizedMoFilterPanelBuilder extends MoFilterPanelBuilder {

    /**
     * Supplies the ThirdParty, CompositeIndex and Benchmark objects that getMoSetBuilder adds
     * directly.
     */
    private final MoSet moSet;

    OptimizedMoFilterPanelBuilder(final XmlFilterChange filterChange,
                                  final MoAccess moAccess,
                                  final boolean rightReadOnly,
                                  final MoSet moSet) {
        super(filterChange, moAccess, rightReadOnly);
        this.moSet = moSet;
    }

    @Override
    protected MoSetBuilder getMoSetBuilder(final MoAccess moAccess,
                                           final ObjectTypesRepository databaseRepository,
                                           final Map<ObjectType, List<? extends Field>> fieldsToLoad) {

        final List<Field> fields = new ArrayList<>();
        // retrieveAllFields fills the list from the menu tree, so the provider only sees fields
        // the panel can offer.
        retrieveAllFields(fields, firstLevelMenuItems);
        final LinkedTypesProvider provider = LinkedTypesProvider.initialise(fields).with(fieldsToLoad).process(databaseRepository);

        // The three types passed to getOtherTypeQueries are the same three whose objects are then
        // added from the held moSet; the builder's locale comes from moAccess.
        return MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(provider.getTypoTypes()))
                .addAll(moAccess.runQueries(
                        provider.getOtherTypeQueries(
                                moAccess,
                                new HashSet<>(Arrays.asList(new ObjectType[]{
                                        ThirdPartyType.INSTANCE,
                                        CompositeIndexType.INSTANCE,
                                        BenchmarkType.INSTANCE
                                })))
                ))
                .addAll(moSet.getAll(ThirdPartyType.INSTANCE))
                .addAll(moSet.getAll(CompositeIndexType.INSTANCE))
                .addAll(moSet.getAll(BenchmarkType.INSTANCE))
                .addAll(provider.getInnerTypeInitialMos());
    }

}
