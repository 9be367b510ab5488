/*
 * Builds flat lists of CompositeAndSettingType rows that form a tree: a firm-wide root row, then
 * one row per composite, then that composite's setting rows. The composites come from a firm, from
 * a composite group plus the ancestors of its members, or from a single composite ID; they are
 * read from the shared ReadOnlyMoSet. Each setting row is one combination of a return setting from
 * CompositeReturnSettingService, a reference slot and a currency. SettingListBuilder produces
 * these combinations and gives them negative IDs from one IdCreator per call. A SelectedProvider
 * strategy decides whether each composite row is flagged as selected.
 */
package com.brabetor.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.ids.IdCreator;
import com.brabetor.metamodel.gips.GipsCompositeCurrencyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompositeAndSettingProvider {

    /**
     * Source of every composite, portfolio, group membership, currency and reference association
     * read here.
     */
    private final ReadOnlyMoSet moSet;

    /**
     * Supplies the return settings per composite ID; it may stay null when built from a null
     * repository.
     */
    private CompositeReturnSettingService settingService;

    public CompositeAndSettingProvider(ReadOnlyMoSet moSet,
                                       CompositeReturnSettingService settingService) {
        super();
        this.moSet = moSet;
        this.settingService = settingService;
    }

    /**
     * With a null repository the setting service stays null, so recomputeSettingsForComposite then
     * returns an empty list.
     */
    public CompositeAndSettingProvider(ReadOnlyMoSet moSet,
                                       ServicesRepository servicesRepository) {
        super();
        this.moSet = moSet;
        if (servicesRepository != null) {
            this.settingService = servicesRepository.get(CompositeReturnSettingService.class);
        }
    }

    /**
     * Takes a Composite ID and return the list of setting Mos (CompositeAndSettingType) of this composite
     */
    public List<ManagedObject> recomputeSettingsForComposite(Integer compositeId) {

        List<ManagedObject> compositeAndSettingMos = new ArrayList<ManagedObject>();

        // A fresh IdCreator on every call means the negative setting IDs restart with each
        // recomputation.
        IdCreator idCreator = new IdCreator();

        ManagedObject compositeMo = moSet.getAll(GipsCompositeType.INSTANCE, new MoFieldFilter(GipsCompositeType.ID, compositeId)).getFirstOrNull();

        // An unknown composite ID or a missing service yields an empty list rather than an
        // exception; no composite-level row or root is added here.
        if (compositeMo != null && settingService != null) {
            List<CompositeReturnSetting> compositeReturnSettings = settingService.getSettings(compositeId);
            compositeAndSettingMos.addAll(
                    getSettingsMosUnderCompositeLevel(compositeMo, compositeReturnSettings, idCreator));

        }

        return compositeAndSettingMos;
    }

    /**
     * Takes a FirmId and return a list of CompositeAndSettingType Mos containing
     * <ul>
     * <li>A CompositeAndSetting root object, with id = -1000000000, with the firm id
     * <li>for each composite of the firm, a composite Mos, with id = CompositeId
     * <li>Then, for each CompositeMo, the settings
     * </ul>
     */
    public MoList recomputeHierarchyFromFirm(Integer firmId) {
        MoList compositeMos = getCompositeMosFromFirm(firmId);

        // Firm composites are never flagged as selected, since FirmSelectedProvider always answers
        // false.
        MoList moList = computeHierarchy(compositeMos, new FirmSelectedProvider());

        // A firm without composites still gets its root row, so callers always receive at least
        // one row.
        if (moList.isEmpty()) {
            moList.add(createSettingRootMo(firmId));
        }
        return moList;

    }

    /**
     * Takes a GroupId and return a list of CompositeAndSettingType Mos containing
     * <ul>
     * <li>A CompositeAndSetting root object, with id = -1000000000, with the firm id
     * <li>for each composite of the group, an composite Mos, with id = CompositeId
     * <li>Then, for each compositeMo, the settings
     * </ul>
     */
    public MoList recomputeHierarchyFromCompositesGroup(Integer compositeGroupId) {
        MoList compositeMos = getCompositeMosFromGroup(compositeGroupId);

        // Only composites that are direct members of the group are flagged selected; ancestors
        // pulled in as parents are not, unless they are members too.
        SelectedProvider selectedProvider = new CompositeGroupSelectedProvider(compositeGroupId, moSet);
        // Unlike the firm variant, an empty group returns an empty list with no root row.
        return computeHierarchy(compositeMos, selectedProvider);
    }

    private MoList computeHierarchy(MoList compositeMos,
                                    SelectedProvider selectedProvider) {

        // The firm ID for the whole hierarchy is taken from the first composite, which is the
        // lowest ID after sorting.
        ManagedObject firstCompositeMo = compositeMos.getFirstOrNull();
        if (firstCompositeMo == null) {
            return MoList.empty();
        }
        Integer firmId = firstCompositeMo.get(GipsCompositeType.FIRM_ID);

        MoList compositeAndSettingMos = new MoList();

        // The root row goes first, so every later composite row can name it as its parent.
        compositeAndSettingMos.add(createSettingRootMo(firmId));

        IdCreator idCreator = new IdCreator();

        for (ManagedObject compositeMo : compositeMos) {

            // Each composite row is followed immediately by its own setting rows, so a composite
            // and its settings stay next to each other in the list.
            compositeAndSettingMos.add(getSettingMoAtCompositeLevel(compositeMo, firmId, selectedProvider));
            List<CompositeReturnSetting> compositeReturnSettings = settingService.getSettings(compositeMo.get(GipsCompositeType.ID));

            // The same IdCreator is shared by all composites, so the setting ID sequence runs on
            // across composites instead of restarting for each one.
            compositeAndSettingMos.addAll(getSettingsMosUnderCompositeLevel(compositeMo, compositeReturnSettings, idCreator));

        }
        return compositeAndSettingMos;
    }

    private MoList getCompositeMosFromFirm(Integer firmId) {
        MoList compositeMos = moSet.getAll(GipsCompositeType.INSTANCE, new MoFieldFilter(GipsCompositeType.FIRM_ID, firmId));
        compositeMos.sort(new MoFieldComparator(GipsCompositeType.ID));
        return compositeMos;
    }

    private MoList getCompositeMosFromGroup(Integer groupId) {
        MoList compoMos = moSet.getAll(CompositeLotCompoType.INSTANCE, new MoFieldFilter(CompositeLotCompoType.COMPOSITE_LOT_ID, groupId));

        MoList compositeMosInGroup = new MoList();
        // Memberships that point to a composite missing from the set are skipped silently.
        for (ManagedObject compoMo : compoMos) {
            ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compoMo.get(CompositeLotCompoType.COMPOSITE_ID)));
            if (compositeMo != null) {
                compositeMosInGroup.add(compositeMo);
            }
        }
        // Ancestors are added so the tree stays connected up to a top-level composite, even when
        // only a child belongs to the group.
        MoList parentMos = getParents(compositeMosInGroup);

        MoList compositeMosToAnalyse = removeDuplicatedCompositeMos(compositeMosInGroup, parentMos);
        // Sorting after the set-based merge restores a stable ID order, because the HashSet loses
        // the original order.
        compositeMosToAnalyse.sort(new MoFieldComparator(GipsCompositeType.ID));
        return compositeMosToAnalyse;
    }

    private MoList removeDuplicatedCompositeMos(MoList compositeMosInGroup, MoList parentMos
    ) {
        // Duplicates are removed by ManagedObject equality, so a composite that is both a member
        // and another member's ancestor appears once.
        Set<ManagedObject> distinctCompositeMos = new HashSet<ManagedObject>(compositeMosInGroup);
        distinctCompositeMos.addAll(parentMos);
        return new MoList(distinctCompositeMos);
    }

    private MoList getParents(MoList compositeMos) {
        MoList parentMos = new MoList();
        for (ManagedObject compositeMo : compositeMos) {
            addAllParentMos(compositeMo, parentMos);
        }

        return parentMos;
    }

    /**
     * Walks up the parent chain one link per recursive call, and stops at a null parent ID or a
     * parent missing from the set.
     */
    private void addAllParentMos(ManagedObject compositeMo, MoList parentMos) {
        Integer parentId = compositeMo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
        if (parentId == null) {
            return;
        }
        ManagedObject parentMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, parentId));
        // The key check stops the walk at a parent already collected, which ends the recursion if
        // a chain loops and avoids climbing the same ancestors twice for siblings.
        if (parentMo != null && !parentMos.contains(parentMo.getKey())) {
            parentMos.add(parentMo);
            addAllParentMos(parentMo, parentMos);
        }

    }

    /**
     * The root uses COMPOSITE_ID -1 and ID -1000000000; the same ID is the parent of every
     * top-level composite row.
     */
    private ManagedObject createSettingRootMo(Integer firmId) {
        return ManagedObjectBuilder.init(CompositeAndSettingType.INSTANCE)
                .set(CompositeAndSettingType.IS_SETTING, false)
                .set(CompositeAndSettingType.CURRENCY_ID, (Integer) null)
                .set(CompositeAndSettingType.COMPOSITE_ID, -1)
                .set(CompositeAndSettingType.FIRM_ID, firmId)
                .set(CompositeAndSettingType.ID, -1000000000)
                .getMo();
    }


    /**
     * The row's ID equals the composite ID, and this is the value that setting rows and child
     * composites use as PARENT_ID.
     */
    private ManagedObject getSettingMoAtCompositeLevel(ManagedObject compositeMo, Integer firmId, SelectedProvider selectedProvider) {
        Integer compositeId = compositeMo.get(GipsCompositeType.ID);

        return ManagedObjectBuilder.init(CompositeAndSettingType.INSTANCE)
                .set(CompositeAndSettingType.ID, compositeId)
                .set(CompositeAndSettingType.PARENT_ID, getParentCompositeId(compositeMo))
                .set(CompositeAndSettingType.COMPOSITE_ID, compositeId)
                .set(CompositeAndSettingType.COMPOSITE_END_DATE, compositeMo.get(GipsCompositeType.END_DATE))
                .set(CompositeAndSettingType.FIRM_ID, firmId)
                .set(CompositeAndSettingType.CREATION_DATE, compositeMo.get(GipsCompositeType.START_DATE))
                .set(CompositeAndSettingType.IS_SETTING, false)
                .set(CompositeAndSettingType.IS_SELECTED, selectedProvider.isSelected(compositeMo))
                .getMo();
    }


    private Integer getParentCompositeId(ManagedObject compositeMo) {
        Integer parentCompositeId = compositeMo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
        if (parentCompositeId == null) {
            // Composites without a parent hang directly under the root row built by
            // createSettingRootMo.
            return -1000000000;
        } else {
            return parentCompositeId;
        }
    }

    private List<ManagedObject> getSettingsMosUnderCompositeLevel(ManagedObject compositeMo,
                                                                  List<CompositeReturnSetting> compositeReturnSetting,
                                                                  IdCreator idCreator) {

        // The composite's portfolio is found through the link on the composite ID; the code reads
        // its currencies without checking for null.
        ManagedObject portfolioMo = MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.ID, moSet);

        Integer compositeCurrencyId = portfolioMo.get(PortfolioType.CURRENCY_VALUATION_POINT_ID);
        // Falls back from the valuation point currency to the portfolio currency when the former
        // is unset or is the undefined currency.
        if (compositeCurrencyId == null || TCurrencyType.UNDEFINED_CURRENCY.equals(compositeCurrencyId)) {
            compositeCurrencyId = portfolioMo.get(PortfolioType.CURRENCY_ID);
        }
        Integer compositeId = compositeMo.get(GipsCompositeType.ID);

        MoList settingCurrencyAssocMos = moSet.getAll(GipsCompositeCurrencyAssocType.INSTANCE,
                new MoFieldFilter(GipsCompositeCurrencyAssocType.COMPOSITE_ID, compositeId));

        // When no stored association has the composite's own currency, an in-memory association is
        // added for it. This guarantees that currency a setting row, and the list is non-empty
        // after this step.
        if (!settingCurrencyAssocMos
                .contains(new MoFieldFilter(GipsCompositeCurrencyAssocType.CURRENCY_ID, compositeCurrencyId))) {
            settingCurrencyAssocMos.add(ManagedObjectBuilder.init(GipsCompositeCurrencyAssocType.INSTANCE)
                    .set(GipsCompositeCurrencyAssocType.COMPOSITE_ID, compositeId)
                    .set(GipsCompositeCurrencyAssocType.CURRENCY_ID, compositeCurrencyId)
                    .getMo());
        }

        if (settingCurrencyAssocMos.isEmpty()) {
            return Collections.emptyList();
        }
        // Sorting by currency ID makes the lowest currency the one written onto the original
        // builders; the higher currencies go onto duplicates.
        settingCurrencyAssocMos.sort(new MoFieldComparator(GipsCompositeCurrencyAssocType.CURRENCY_ID));

        Integer firmId = compositeMo.get(GipsCompositeType.FIRM_ID);
        SettingListBuilder settingListBuilder = SettingListBuilder.initialise(compositeId, compositeMo.get(GipsCompositeType.START_DATE), firmId);

        // Call order matters: the return-type step creates the builders, and the reference and
        // currency steps only multiply existing ones. For example, 2 return settings, 3 slots and
        // 2 currencies give 2, then 6, then 12 rows.
        List<ManagedObject> settingMosForComposite = settingListBuilder
                .createSettingsBuilderWithReturnType(compositeReturnSetting)
                .createSettingsBuilderWithReferenceType(getReferenceSlotsForComposite(compositeMo))
                .createSettingsBuilderWithCurrency(settingCurrencyAssocMos)
                .complete(idCreator);

        return new ArrayList<ManagedObject>(settingMosForComposite);
    }

    private List<Integer> getReferenceSlotsForComposite(ManagedObject compositeMo) {

        List<ManagedObject> assocMos = moSet.getAll(GipsReferenceAssocType.INSTANCE,
                new MoFieldFilter(GipsReferenceAssocType.COMPOSITE_ID, compositeMo.get(GipsCompositeType.ID)));

        if (assocMos.isEmpty()) {
            // A composite with no reference associations still gets one row per setting, on
            // default slot 1.
            return Collections.singletonList(1);
        } else {
            // Repeated reference IDs collapse into one slot, and the slots are sorted ascending,
            // so the first original builder gets the lowest slot.
            Set<Integer> slotIds = MoUtils.getDistinctValues(assocMos, GipsReferenceAssocType.REFERENCE_ID);
            List<Integer> arrayList = new ArrayList<Integer>(slotIds);
            Collections.sort(arrayList);
            return arrayList;
        }
    }

    /**
     * Builder to create the setting Mos of a composite, one per return setting, reference slot and currency
     */
    private static class SettingListBuilder {

        /**
         * Grows as the steps run. Each step after the first sets a field on the existing builders
         * and appends copies for the extra values.
         */
        private final List<ManagedObjectBuilder> compositeAndSettingMoBuilders = new ArrayList<ManagedObjectBuilder>();

        /**
         * Template holding the fields shared by every setting row of one composite;
         * CompositeReturnSetting.getSettingMoBuilders derives the per-setting builders from it.
         */
        private final ManagedObjectBuilder builder;

        /**
         * Create the builder for the settings of a composite
         */
        public static SettingListBuilder initialise(Integer compositeId, Date creationDate, Integer firmId) {
            return new SettingListBuilder(compositeId, creationDate, firmId);
        }

        private SettingListBuilder(Integer compositeId, Date creationDate, Integer firmId) {
            // PARENT_ID is the composite ID, so each setting row sits under its composite row.
            // Gross-up and net-down default to false, and IS_SETTING separates these rows from the
            // root and composite rows.
            builder = ManagedObjectBuilder.init(CompositeAndSettingType.INSTANCE)
                    .set(CompositeAndSettingType.PARENT_ID, compositeId)
                    .set(CompositeAndSettingType.COMPOSITE_ID, compositeId)
                    .set(CompositeAndSettingType.FIRM_ID, firmId)
                    .set(CompositeAndSettingType.CREATION_DATE, creationDate)
                    .set(CompositeAndSettingType.GROSS_UP, false)
                    .set(CompositeAndSettingType.NET_DOWN, false)
                    .set(CompositeAndSettingType.IS_SETTING, true);
        }

        /**
         * An empty slot list leaves the builders without a slot and adds no copies.
         */
        private SettingListBuilder createSettingsBuilderWithReferenceType(List<Integer> slotIds) {
            List<ManagedObjectBuilder> duplicatedBuilders = new ArrayList<ManagedObjectBuilder>();

            for (ManagedObjectBuilder compositeSettingMoBuilder : compositeAndSettingMoBuilders) {

                boolean first = true;
                for (Integer slotId : slotIds) {
                    // The first value is written onto the existing builder itself, so each builder
                    // is reused once instead of left as a row with no value.
                    if (first) {
                        compositeSettingMoBuilder.set(CompositeAndSettingType.REFERENCE_SLOT_ID, slotId);
                    } else {
                        // The copy is made from the builder's current state, so it keeps the
                        // fields set by earlier steps and differs only in the slot.
                        ManagedObjectBuilder duplicatedBuilder = compositeSettingMoBuilder.duplicate();
                        duplicatedBuilder.set(CompositeAndSettingType.REFERENCE_SLOT_ID, slotId);
                        duplicatedBuilders.add(duplicatedBuilder);
                    }
                    first = false;
                }
            }
            // Copies are held apart until the loop ends; adding them during iteration would modify
            // the list being traversed and would expand them again.
            compositeAndSettingMoBuilders.addAll(duplicatedBuilders);

            return this;
        }

        private SettingListBuilder createSettingsBuilderWithReturnType(List<CompositeReturnSetting> compositeReturnSetting) {
            compositeAndSettingMoBuilders.addAll(
                    CompositeReturnSetting.getSettingMoBuilders(builder, compositeReturnSetting));

            return this;
        }

        private SettingListBuilder createSettingsBuilderWithCurrency(final MoList settingCurrencyAssocMos) {
            // With no currencies the builders keep whatever currency the template or setting gave
            // them.
            if (settingCurrencyAssocMos.isEmpty()) {
                return this;
            }
            List<ManagedObjectBuilder> duplicatedBuilders = new ArrayList<ManagedObjectBuilder>();
            for (ManagedObjectBuilder compositeSettingMoBuilder : compositeAndSettingMoBuilders) {

                boolean first = true;

                for (ManagedObject settingCurrencyMo : settingCurrencyAssocMos) {
                    if (first) {
                        compositeSettingMoBuilder.set(CompositeAndSettingType.CURRENCY_ID,
                                settingCurrencyMo.get(GipsCompositeCurrencyAssocType.CURRENCY_ID));
                    } else {
                        // A copy made here keeps the reference slot already set, so each slot gets
                        // every currency.
                        ManagedObjectBuilder duplicatedBuilder = compositeSettingMoBuilder.duplicate();
                        duplicatedBuilder.set(CompositeAndSettingType.CURRENCY_ID,
                                settingCurrencyMo.get(GipsCompositeCurrencyAssocType.CURRENCY_ID));
                        duplicatedBuilders.add(duplicatedBuilder);
                    }
                    first = false;
                }
            }
            // Appended after the loop for the same reason as in the reference step: the list must
            // not change while it is being iterated.
            compositeAndSettingMoBuilders.addAll(duplicatedBuilders);

            return this;
        }

        List<ManagedObject> complete(IdCreator idCreator) {
            List<ManagedObject> compositeAndSettingMos = new ArrayList<ManagedObject>();
            for (ManagedObjectBuilder compositeSettingMoBuilder : compositeAndSettingMoBuilders) {
                // IDs are the negated next values of the shared IdCreator, and they are assigned
                // only here, after all copies exist, so duplicated builders never share an ID.
                compositeSettingMoBuilder.set(CompositeAndSettingType.ID, -idCreator.nextId());
                compositeAndSettingMos.add(compositeSettingMoBuilder.getMo());
            }

            return compositeAndSettingMos;
        }

    }

    private interface SelectedProvider {
        boolean isSelected(ManagedObject compositeMo);
    }

    private static class FirmSelectedProvider implements SelectedProvider {
        @Override
        public boolean isSelected(ManagedObject compositeMo) {
            // Firm hierarchies have no selection context, so no composite is ever marked selected.
            return false;
        }

    }

    private static class CompositeGroupSelectedProvider implements SelectedProvider {
        private final Integer compositeGroupId;

        private final ReadOnlyMoSet moSet;

        private CompositeGroupSelectedProvider(Integer compositeGroupId, ReadOnlyMoSet moSet) {
            super();
            this.compositeGroupId = compositeGroupId;
            this.moSet = moSet;
        }

        @Override
        public boolean isSelected(ManagedObject compositeMo) {
            // True only when a CompositeLotCompo with this group ID and composite ID exists in the
            // set, meaning the composite is a direct member of the group.
            return moSet.contains(KeyBuilder.init(CompositeLotCompoType.INSTANCE)
                    .set(CompositeLotCompoType.COMPOSITE_LOT_ID, compositeGroupId)
                    .set(CompositeLotCompoType.COMPOSITE_ID, compositeMo.get(GipsCompositeType.ID))
                    .getKey());
        }
    }
}
