/*
 * Builds an editable set of generic typology types, values, classes, their translation rows,
 * typology descriptions and module languages, plus built-in table and field indicator objects, and
 * shows them as a tree on the left of a split pane with an edition panel on the right. The right
 * panel and the enabled state of the creation and deletion buttons follow the tree selection
 * through the shared selection handler. Listeners on the set cascade deletions from a type to its
 * translation rows and values, from a value to its value translations, and repaint tree nodes when
 * names change. A status handler runs four checks; commit refreshes it, refuses on errors, shows
 * warnings, then applies the changes and reloads the cache's typologies for the changed types. The
 * constructor must load the set before building the status handler and layout, and build the
 * layout before the listeners, whose callbacks reach the tree and hierarchy manager.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.Cache;
import com.brabetor.client.datamgt.typology.typogenvalues.checks.MinMaxValueCheck;
import com.brabetor.client.datamgt.typology.typogenvalues.checks.TypeTranslationsCheck;
import com.brabetor.client.datamgt.typology.typogenvalues.checks.TypogenClassUnicityCheck;
import com.brabetor.client.datamgt.typology.typogenvalues.checks.ValueTranslationsCheck;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Panel that display typologies from BONE client side.
 */
public class FreeTypologiesPanel extends AbstractJMoPanel {

    /**
     * Placeholder shown on the right when the selection is cleared or is neither a typogen type
     * nor a typogen class; the same instance is reused each time.
     */
    private final JPanel emptyPanel = new JPanel();

    private final MoAccess moAccess;

    /**
     * Passed to the tree builder, the editor factory and every edition panel, so one flag controls
     * whether this screen can edit.
     */
    private final boolean rightReadOnly;
    /**
     * Working copy of every object shown on the screen; not final because loadData assigns it, and
     * the status handler, tree, buttons and edition panels all receive the instance current when
     * they are built.
     */
    private MoSet moSet;
    /**
     * Shared by the tree, the edition panels and the buttons; listeners registered per object type
     * in initListeners react to each selection.
     */
    private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
    private final MoSetStatusHandler statusHandler;
    /**
     * Built in createTreeTypogen; refreshTree resets it and fireTreeNodeChange reports single node
     * changes through it.
     */
    private HierarchyManager hierarchyManager;
    private JMoTree tree;
    private JSplitPane mainSplit;
    /**
     * Enabled or disabled by TreeSingleSelectionListener each time a node is selected.
     */
    private JButton newGroupButton, newTypoButton, newFreeIndicatorActionButton, deleteTypogenClassBtn;
    /**
     * Remembers the type id of the last selected typogen type, so deleting values removes only the
     * translations of that type.
     */
    private TypoValueDeletionListener typoValueDeletionListener;
    /**
     * Taken from the most recently built TypogenTypeEditionPanel; it stays null until a typogen
     * type is first selected, which is why its users test for null.
     */
    private JCheckBox segmentableChk;
    /**
     * Fixed set of class ids filled in loadData and handed to the new group button; a set, so
     * calling loadData again adds no duplicates.
     */
    private final Set<Integer> typogenClassParentIdAuthorized = new HashSet<>();

    /**
     * Asked to reload typologies after a successful commit.
     */
    private final Cache bOneContextCache;

    public FreeTypologiesPanel(final MoAccess moAccess, final boolean isRightReadOnly, final Cache bOneContextCache) {
        this.moAccess = moAccess;
        this.rightReadOnly = isRightReadOnly;
        this.bOneContextCache = bOneContextCache;

        // Must run first: the status handler and the tree below both read moSet.
        loadData();

        // Only types, values and classes are watched; translation rows and indicator objects are
        // not part of the status.
        statusHandler = new MoSetStatusHandler(moSet, new ObjectType[] { TTypogenTypeType.INSTANCE, TTypogenValueType.INSTANCE, TTypogenClassType.INSTANCE },
            false, moAccess.getDescriptionHandler());
        statusHandler.addCheck(new MinMaxValueCheck());
        statusHandler.addCheck(new TypeTranslationsCheck());
        statusHandler.addCheck(new ValueTranslationsCheck());
        statusHandler.addCheck(new TypogenClassUnicityCheck(TTypogenClassType.INSTANCE,
                moAccess.getDescriptionHandler()));
        // Computes the initial status once so messages are available before the user edits
        // anything.
        statusHandler.safeRefresh();

        createLayout();
        // Registered after the layout because these listeners call fireTreeNodeChange and
        // refreshTree, which need tree and hierarchyManager.
        initListeners();
    }

    @Override
    public boolean isModified() {
        // Unsaved work is detected from the set itself, so any create, update or delete, including
        // cascaded ones, counts.
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Nothing is applied when checkData finds errors; warnings alone let the commit continue.
        if (checkData()) {
            // Compute modified types.
            final ObjectType[] changedTypes = moSet.getChangedTypes();
            // The changed types are read before applyChanges, so the callback reloads a fixed list
            // rather than asking the set again; the result of applyChanges becomes the result of
            // commit.
            return moAccess.applyChanges(moSet, () -> bOneContextCache.loadTypologies(changedTypes));
        }
        // Commit refused because the checks reported errors; the set keeps its changes.
        return false;
    }

    @Override
    protected void loadData() {
        // Combines the initial characteristic objects, three lists read from the cache, the
        // typogen type id of each typology description, and every column of the module language
        // rows restricted to the B_ONE module.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(TTypogenCharacteristicType.INSTANCE.getInitialMos())
                .addAll(TypogenTypologiesUtils.getFromCacheForTypologiesPanel(moAccess))
                .addAll(TypogenTypologiesUtils.getFromCacheTypogenTypeForTypologiesPanel(moAccess))
                .addAll(TypogenTypologiesUtils.getFromCacheTypogenClassForTypologiesPanel(moAccess))
                .addAll(moAccess.runQueries(
                            moAccess.startQuery(TypologyDescriptionType.INSTANCE).select(TypologyDescriptionType.TYPOGEN_TYPE_ID),
                            moAccess.startQuery(TechModuleLangType.INSTANCE,
                                    Constraints.equal(TechModuleLangType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE)).selectAll()))
                .getMoSet();

        // Create explicit indicator MOs for indicator category in tree.
        final List<ManagedObject> mosForIndicatorTypeCategory = createMosForIndicatorTypeCategory();
        // Replaces whatever the set holds for the two indicator display types with the freshly
        // built list, so a reload rebuilds them instead of adding copies.
        moSet.reset(new ObjectType[] { TableIndicatorType.INSTANCE, FieldIndicatorType.INSTANCE }, mosForIndicatorTypeCategory);

        // Authorized typogen class parent ids.
        typogenClassParentIdAuthorized.add(-3);
        typogenClassParentIdAuthorized.add(-31);
        typogenClassParentIdAuthorized.add(1);
        typogenClassParentIdAuthorized.add(-2);
        typogenClassParentIdAuthorized.add(-21);
        typogenClassParentIdAuthorized.add(-22);
        typogenClassParentIdAuthorized.add(-4);
        typogenClassParentIdAuthorized.add(-41);
        typogenClassParentIdAuthorized.add(-42);
        typogenClassParentIdAuthorized.add(-5);
    }

    /**
     * Builds four table nodes with ids 1 to 4 and a map from each table name to its id, then one
     * field node per indicator type whose TABLE_ID is found by the table name of that type's
     * indicator object type; for example an indicator type backed by QuoteType gets TABLE_ID 2. A
     * table name outside the four gives a null TABLE_ID because the map lookup returns null.
     */
    private List<ManagedObject> createMosForIndicatorTypeCategory() {
        final MoList indicatorTypeMos = moSet.getAll(TIndicatorTypeType.INSTANCE);
        final List<ManagedObject> graphicalMos = new ArrayList<>();
        // Gives each field node the display text of its indicator type.
        final MoStringifier indicatorTypeStringifier = TypeStringifiers.getStringifier(TIndicatorTypeType.INSTANCE);

        // Table of InstrFreeIndicators.
        final int INSTR_FREE_INDICATOR_INDEX = 1;
        final MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
        graphicalMos.add(ManagedObjectBuilder.init(TableIndicatorType.INSTANCE)
                .set(TableIndicatorType.ID, INSTR_FREE_INDICATOR_INDEX)
                .set(TableIndicatorType.NAME, descriptionHandler.getName(InstrFreeIndicatorsType.INSTANCE)).getMo());
        // Keyed by table name so each indicator type can be attached to its table without
        // comparing object types.
        final HashMap<String, Integer> indicatorTableIndex = new HashMap<>();
        indicatorTableIndex.put(InstrFreeIndicatorsType.INSTANCE.getTableName(), INSTR_FREE_INDICATOR_INDEX);
        // Table of QuoteType
        final int QUOTE_INDICATOR_INDEX = 2;
        graphicalMos.add(ManagedObjectBuilder.init(TableIndicatorType.INSTANCE)
                .set(TableIndicatorType.ID, QUOTE_INDICATOR_INDEX)
                .set(TableIndicatorType.NAME, descriptionHandler.getName(QuoteType.INSTANCE)).getMo());
        indicatorTableIndex.put(QuoteType.INSTANCE.getTableName(), QUOTE_INDICATOR_INDEX);
        // Table of KeyRates.
        final int KEY_RATES_INDEX = 3;
        graphicalMos.add(ManagedObjectBuilder.init(TableIndicatorType.INSTANCE)
                .set(TableIndicatorType.ID, KEY_RATES_INDEX)
                .set(TableIndicatorType.NAME, descriptionHandler.getName(KeyRatesType.INSTANCE)).getMo());
        indicatorTableIndex.put(KeyRatesType.INSTANCE.getTableName(), KEY_RATES_INDEX);
        // Table of InstrumentIndicators.
        final int INSTRUMENT_INDICATOR_INDEX = 4;
        graphicalMos.add(ManagedObjectBuilder.init(TableIndicatorType.INSTANCE).set(TableIndicatorType.ID, INSTRUMENT_INDICATOR_INDEX)
                .set(TableIndicatorType.NAME, descriptionHandler.getName(InstrumentIndicatorsType.INSTANCE)).getMo());
        indicatorTableIndex.put(InstrumentIndicatorsType.INSTANCE.getTableName(), INSTRUMENT_INDICATOR_INDEX);

        // Add a field indicator per indicator type.
        for (final ManagedObject indicatorTypeMo : indicatorTypeMos) {
            graphicalMos.add(ManagedObjectBuilder.init(FieldIndicatorType.INSTANCE)
                    .set(FieldIndicatorType.TABLE_ID,
                            indicatorTableIndex.get(TIndicatorTypeType.getIndicatorObjectType(indicatorTypeMo).getTableName()))
                    .set(FieldIndicatorType.INDICATOR_TYPE_ID, indicatorTypeMo.get(TIndicatorTypeType.ID))
                    .set(FieldIndicatorType.NAME, indicatorTypeStringifier.toString(indicatorTypeMo, moSet))
                    .getMo());
        }

        // Table nodes come first, followed by field nodes in the order of indicatorTypeMos.
        return graphicalMos;
    }

    /**
     * The tree must be built before the split is shown because createTreeTypogen also sets tree,
     * hierarchyManager and all action buttons.
     */
    protected void createLayout() {
        mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        mainSplit.setName("mainSplitPane");
        // A weight of 0.1 gives the tree one tenth of any extra width and the edition panel the
        // rest.
        mainSplit.setResizeWeight(0.1d);
        mainSplit.setOneTouchExpandable(true);
        mainSplit.setContinuousLayout(true);
        mainSplit.add(createTreeTypogen(), JSplitPane.LEFT);
        // Placeholder only; moSelected replaces the right component on every selection.
        mainSplit.add(emptyPanel, JSplitPane.RIGHT);

        setLayout(new BorderLayout());
        add(mainSplit, BorderLayout.CENTER);
    }

    /**
     * Check data before commit.
     *
     * @return true if no error messages have been set.
     */
    private boolean checkData() {
        // Re-runs every check on the current state, since the cached status may predate the latest
        // edits.
        statusHandler.refresh();
        // No message at all lets the commit proceed without any dialog.
        if (!statusHandler.hasMessages()) {
            return true;
        }

        // If the status handler has error, cancel commit operation.
        final List<ReportMessage> errorByMessages = statusHandler.getMessageByLevel(Message.ERROR);
        // Any error blocks the commit; the dialog lists only the error messages.
        if (!errorByMessages.isEmpty()) {
            JMoStatusTableDialog.init(moSet, errorByMessages, moAccess.getDescriptionHandler(), this).get().showDialog();

            return false;
        }

        // Display warning messages.
        JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this)
                .withTitle(ATRResource.getString("warning")).get().showDialog();

        return true;
    }

    /**
     * Three instances are registered, one per selectable object type, and each builds its own
     * TypoClassEditionPanel on the set current at construction.
     */
    private class TreeSingleSelectionListener implements MoSingleSelectionListener {

        private final TypoClassEditionPanel typoClassEditionPanel;
        /**
         * Same object as the enclosing panel, passed on to each TypogenTypeEditionPanel.
         */
        private final FreeTypologiesPanel freeTypologiesPanel;

        TreeSingleSelectionListener(final FreeTypologiesPanel freeTypologiesPanel) {
            this.freeTypologiesPanel = freeTypologiesPanel;
            this.typoClassEditionPanel = new TypoClassEditionPanel(moSet, moAccess.getDescriptionHandler(), rightReadOnly);
        }

        @Override
        public void moSelected(final ManagedObject mo) {

            // Saved first because removing and adding the right component and revalidating would
            // otherwise move the divider; it is restored after the new panel is in place.
            final int dividerLocation = FreeTypologiesPanel.this.mainSplit.getDividerLocation();
            ((Container) FreeTypologiesPanel.this.mainSplit.getRightComponent()).removeAll();
            // Stays the placeholder when the selection is cleared.
            JComponent panel = emptyPanel;
            // If a mo has been found
            if (mo != null) {
                // Button states are computed only for a real selection; on a cleared selection
                // only the free indicator button is disabled and the other buttons keep their last
                // state.
                updateNewGroupButton(mo);
                updateNewTypoButton(mo);
                updateNewFreeIndicatorTypoButton(mo);
                updateDeleteButton(mo);
                panel = updatePanel(mo);
            } else {
                // With nothing selected there is no class to add a free indicator to.
                FreeTypologiesPanel.this.newFreeIndicatorActionButton.setEnabled(false);
            }
            // Update panel
            FreeTypologiesPanel.this.mainSplit.add(panel, JSplitPane.RIGHT);
            FreeTypologiesPanel.this.mainSplit.revalidate();
            FreeTypologiesPanel.this.mainSplit.setDividerLocation(dividerLocation);
        }

        /**
         * Typogen types get a new TypogenTypeEditionPanel on each selection, while classes reuse
         * typoClassEditionPanel; any other object yields the placeholder.
         */
        private JPanel updatePanel(final ManagedObject mo) {
            JPanel panel = emptyPanel;
            if (FreeTypoUtils.isTypogenMo(mo)) {
                if (TTypogenTypeType.isFreeIndicator(mo)) {
                    // For a free indicator type, the field node whose single-value key is the
                    // linked indicator type id is force-selected so the indicator list shows the
                    // current link.
                    final ManagedObject indicatorTypeMo = MoLinkUtils.findTargetMo(mo, TTypogenTypeType.INDICATOR_TYPE_ID, moSet);
                    selectionHandler
                            .forceSelect(moSet.findMo(KeyBuilder.createSingle(FieldIndicatorType.INSTANCE, indicatorTypeMo.get(TIndicatorTypeType.ID))));
                }

                final TypogenTypeEditionPanel typogenTypeEditionPanel = new TypogenTypeEditionPanel(freeTypologiesPanel, statusHandler,
                        MoPanelContextBuilder.init(moAccess, moSet).withReadOnly(rightReadOnly).withMoSelectionHandler(selectionHandler).getPanelContext());
                panel = typogenTypeEditionPanel.createTypogenTypeValueEditionPanel(mo);
                // Replaced with the checkbox of the panel just built, so the segmentable logic and
                // createTypologyDescriptionMo act on the visible box.
                segmentableChk = typogenTypeEditionPanel.getSegmentableChk();
            } else if (FreeTypoUtils.isTypogenClassMo(mo)) {
                panel = typoClassEditionPanel.createTypoClassEditionPanel(mo);
            }

            return panel;
        }

        /**
         * Types can be deleted unless they are initial objects, and classes unless they are
         * initial or the main characteristic; for entity type nodes the enabled state is left as
         * it was.
         */
        private void updateDeleteButton(final ManagedObject mo) {
            // Update deletion button.
            deleteTypogenClassBtn.setToolTipText(ATRResource.getString("freeTypologiesPanel.delete"));
            if (FreeTypoUtils.isTypogenMo(mo)) {
                final boolean isInitialMo = FreeTypoUtils.isTypeInitialMo(mo);
                if (!isInitialMo) {
                    deleteTypogenClassBtn.setToolTipText(ATRResource.getString("freeTypologiesPanel.delete"));
                }
                deleteTypogenClassBtn.setEnabled(!isInitialMo);
                // Records the selected type so that deleting its values also removes the value
                // translations that carry this type id.
                typoValueDeletionListener.setTypoTypeId(mo.get(TTypogenTypeType.ID));
            } else if (FreeTypoUtils.isTypogenClassMo(mo)) {
                deleteTypogenClassBtn.setEnabled(!FreeTypoUtils.isClassTypeInitialMo(mo) && !FreeTypoUtils.isMainCharac(mo));
                deleteTypogenClassBtn.setToolTipText(ATRResource.getString("freeTypologiesPanel.delete"));
            }
        }

        /**
         * Free indicators can be added only under an instrument sub class that is not the main
         * characteristic.
         */
        private void updateNewFreeIndicatorTypoButton(final ManagedObject mo) {
            newFreeIndicatorActionButton
                    .setEnabled((FreeTypoUtils.isTypogenSubClassAndInstrumentEntity(mo) && !FreeTypoUtils.isMainCharac(mo)));
        }

        /**
         * Allowed on a non-instrument class or an instrument sub class, never on the aggregated
         * portfolio class or the main characteristic.
         */
        private void updateNewTypoButton(final ManagedObject mo) {
            newTypoButton.setEnabled(((FreeTypoUtils.isTypogenClassAndNotInstrumentEntity(mo)) || FreeTypoUtils.isTypogenSubClassAndInstrumentEntity(mo))
                    && !FreeTypoUtils.isAggregatedPtfClass(mo) && !FreeTypoUtils.isMainCharac(mo));
        }

        /**
         * Disabled first so any object that is neither a class nor an entity type leaves the
         * button off.
         */
        private void updateNewGroupButton(final ManagedObject mo) {
            newGroupButton.setEnabled(false);
            if (FreeTypoUtils.isTypogenClassMo(mo)) {
                // On a class, groups can be created only under a top-level instrument class other
                // than the main characteristic.
                newGroupButton
                        .setEnabled(FreeTypoUtils.isInstrumentTypoClass(mo) && !FreeTypoUtils.isMainCharac(mo) && !FreeTypoUtils.isSubClass(mo));
            } else if (FreeTypoUtils.isEntityTypeMo(mo)) {
                // On an entity type, groups are allowed except for the shared category and
                // instrument types.
                newGroupButton.setEnabled(!isShareOrInstrumentType(mo));
            }
        }

        private boolean isShareOrInstrumentType(final ManagedObject mo) {
            // Compares from the constant side, so a null ID on the object yields false rather than
            // an exception.
            return TEntityTypeType.MO_SHARED_CATEGORY.getId().equals(mo.get(TEntityTypeType.ID))
                    || TEntityTypeType.MO_INSTRUMENT.getId().equals(mo.get(TEntityTypeType.ID));
        }
    }

    private void initListeners() {

        // Separate instances per type, so each has its own class edition panel.
        selectionHandler.addListener(TEntityTypeType.INSTANCE, new TreeSingleSelectionListener(this));
        selectionHandler.addListener(TTypogenTypeType.INSTANCE, new TreeSingleSelectionListener(this));
        selectionHandler.addListener(TTypogenClassType.INSTANCE, new TreeSingleSelectionListener(this));

        // Add listeners in order to update tree nodes when renaming class.
        moSet.addUpdateChangeListener(TTypogenClassType.INSTANCE, new UpdateTreeListener(TTypogenClassType.NAME_EN, TTypogenClassType.NAME_FR, TTypogenClassType.CODE));
        // Add listeners in order to update tree nodes when renaming typogen.
        moSet.addUpdateChangeListener(TTypogenTypeType.INSTANCE, new UpdateTreeListener(TTypogenTypeType.EXT_NAME));

        // Add listeners in order to update tree nodes when rename typo_lg MO
        moSet.addUpdateChangeListener(TTypogenTypeLgType.INSTANCE, new UpdateTreeListener(TTypogenTypeLgType.NAME));

        // Add listeners in order to update tree nodes when creating typo_lg MO
        moSet.addCreationChangeListener(TTypogenTypeLgType.INSTANCE, mo -> fireTreeNodeChange(mo.getKey()));

        // Deleting a translation row also changes the displayed label.
        moSet.addPostDeletionChangeListener(TTypogenTypeLgType.INSTANCE, this::fireTreeNodeChange);

        // Kept in a field so updateDeleteButton can tell it which type is selected.
        typoValueDeletionListener = new TypoValueDeletionListener();
        // Add listeners in order to delete value translations when deleting typogen value.
        moSet.addDeletionChangeListener(TTypogenValueType.INSTANCE, typoValueDeletionListener);

        // Cascade for deleted types: translation rows whose ID equals the type id go first, then
        // every value of the type; each value deletion in turn reaches typoValueDeletionListener.
        moSet.addDeletionChangeListener(TTypogenTypeType.INSTANCE, new MoDeletionListener() {

            private void deleteTypeValues(final Integer typeId) {
                final MoList valueMos = moSet.find(TTypogenValueType.INSTANCE, TTypogenValueType.TYPOGEN_TYPE_ID, typeId);
                for (final ManagedObject valueMo : valueMos) {
                    moSet.delete(valueMo.getKey());
                }
            }

            private void deleteTypeLgs(final Integer typeId) {
                final MoList typeLgs = moSet.find(TTypogenTypeLgType.INSTANCE, TTypogenTypeLgType.ID, typeId);
                for (final ManagedObject typeLg : typeLgs) {
                    moSet.delete(typeLg.getKey());
                }
            }

            @Override
            public void moDeleted(final Key moKey) {
                // The deleted object is gone from the set, so its id is read from the key.
                final Integer typeId = moKey.getValue(TTypogenTypeType.ID);
                deleteTypeLgs(typeId);
                deleteTypeValues(typeId);
            }
        });

        //When TypogenType is selected, segmentable checkbox is update depending of class type.
        selectionHandler.addListener(TTypogenTypeType.INSTANCE, (MoSingleSelectionListener) typogenTypeMo -> {
            // Both tests are needed: the listener can fire with a cleared selection, and before
            // any type panel has supplied a checkbox.
            if ((typogenTypeMo != null) && (segmentableChk != null)) {
                // Free indicators and initial types are always segmentable, so the box is forced
                // on and locked.
                if (TTypogenTypeType.isFreeIndicator(typogenTypeMo) || TTypogenTypeType.INSTANCE.getInitialMos().contains(typogenTypeMo)) {
                    segmentableChk.setEnabled(false);
                    segmentableChk.setSelected(true);
                } else {
                    // Other types can be toggled when classifiable, and the box shows whether a
                    // typology description exists; for example a type with no description row
                    // appears unchecked.
                    segmentableChk.setEnabled(FreeTypoUtils.isClassifiable(typogenTypeMo));
                    final MoList typoDescrMos = getTypoDescrMos();
                    segmentableChk.setSelected(typoDescrMos.isNotEmpty());
                }
            }
        });
        // Selecting a field node links the last selected typogen type to that node's indicator
        // type; for example choosing the field node for indicator type 12 sets the type's
        // INDICATOR_TYPE_ID to 12.
        selectionHandler.addListener(FieldIndicatorType.INSTANCE, (MoSingleSelectionListener) fieldMo -> {
            if (fieldMo != null) {
                final Integer indicatorTypeId = fieldMo.get(FieldIndicatorType.INDICATOR_TYPE_ID);
                final ManagedObject typogenTypeMo = selectionHandler.getLastSelectedMo(TTypogenTypeType.INSTANCE);
                moSet.update(typogenTypeMo.getKey(), TTypogenTypeType.INDICATOR_TYPE_ID, indicatorTypeId);
            }
        });
    }

    private MoList getTypoDescrMos() {
        final ManagedObject typogenTypeMo = selectionHandler.getLastSelectedMo(TTypogenTypeType.INSTANCE);
        // An empty list lets callers treat "no type selected" like "no description".
        if (typogenTypeMo == null) {
            // If typogenTypeMo is null. You can not have TypologyDescriptionType.
            return MoList.empty();
        }
        return moSet.find(TypologyDescriptionType.INSTANCE, TypologyDescriptionType.TYPOGEN_TYPE_ID, typogenTypeMo.get(TTypogenTypeType.ID));
    }

    /**
     * Repaints the node of an updated object only when the updated field is one of those given at
     * construction, so unrelated edits do not refresh the tree.
     */
    private class UpdateTreeListener implements MoUpdateListener {

        private final Collection<Field> fields;

        private UpdateTreeListener(final Field... fields) {
            // A fixed-size view of the arguments; contains compares fields with equals.
            this.fields = Arrays.asList(fields);
        }

        @Override
        public void moUpdated(final ManagedObject mo, final Field field, final Object value) {
            if (fields.contains(field)) {
                fireTreeNodeChange(mo.getKey());
            }
        }

    }

    /**
     * Removes value translation rows whose type id equals the stored typoTypeId and whose value id
     * equals the deleted value's id, so translations of the same value id under another type are
     * kept.
     */
    class TypoValueDeletionListener implements MoDeletionListener {
        private Integer typoTypeId;

        @Override
        public void moDeleted(final Key moKey) {
            final Integer typoValueId = moKey.getValue(TTypogenValueType.ID);
            // The matching rows are gathered into a list first and deleted afterwards, so the set
            // is not modified while it is being filtered.
            final List<ManagedObject> typoValueLgs = moSet.getAll(TTypogenValueLgType.INSTANCE, typoValueLgMo -> {
                // Null entries are skipped instead of being read.
                if (typoValueLgMo == null) {
                    return false;
                }
                return Utils.equals(typoTypeId, typoValueLgMo.get(TTypogenValueLgType.TYPOGEN_TYPE_ID))
                        && Utils.equals(typoValueLgMo.get(TTypogenValueLgType.TYPOGEN_VALUE_ID), typoValueId);
            });
            for (final ManagedObject typoValueLg : typoValueLgs) {
                moSet.delete(typoValueLg.getKey());
            }
        }

        /**
         * Called from updateDeleteButton each time a typogen type is selected.
         */
        void setTypoTypeId(final Integer typoTypeId) {
            this.typoTypeId = typoTypeId;
        }

    }

    /* Method of UI creation */

    /**
     * Create free typologies tree panel.
     *
     * @return the typogen tree panel
     */
    private JMoTreePanel createTreeTypogen() {

        // Kept in a field so refreshTree and fireTreeNodeChange can reset it or report node
        // changes.
        hierarchyManager = new FreeTypoHierarchyManager(moSet).createHierarchyManager();
        // One renderer instance is shared by entity type, class and type nodes.
        final UserDefineCharacRenderer renderer = new UserDefineCharacRenderer(moSet);

        final JMoTreePanel treePanel = JMoTreeBuilder.init(new DefaultMoTreeModel(hierarchyManager), moSet, selectionHandler,
                moAccess.getDescriptionHandler(), rightReadOnly)
                .setAsDraggable(new DragAction() {
                    // Dragging needs no preparation; validation happens in rejectDrag and
                    // rejectDrop.
                    @Override
                    public void onDragGesture(final List<ManagedObject> mosToTransfer) {
                        /* Empty */
                    }

                    @Override
                    public boolean rejectDrag(final List<ManagedObject> mosToTransfert) {
                        // Only INSTRUMENT typologies outside class MAIN_CHARAC_ID can be dragged.
                        for (final ManagedObject moToTransfert : mosToTransfert) {
                            // Only typogen types whose entity type is INSTRUMENT and whose class is
                            // not MAIN_CHARAC_ID can be dragged; entity type and class nodes always reject.
                            if (moToTransfert.getObjectType().equals(TEntityTypeType.INSTANCE) ||
                                    moToTransfert.getObjectType().equals(TTypogenClassType.INSTANCE) ||
                                    !moToTransfert.get(TTypogenTypeType.ENTITY_TYPE_ID).equals(TEntityTypeType.INSTRUMENT) ||
                                    moToTransfert.get(TTypogenTypeType.TYPOGEN_CLASS_ID).equals(TTypogenClassType.MAIN_CHARAC_ID)) {
                                return true;
                            }
                        }
                        // Reached only when every dragged object passed the test, so an empty list
                        // is also accepted here and left to rejectDrop.
                        return false;
                    }
                })
                .setAsDroppable(new DropAction() {
                    @Override
                    public void onDrop(final List<ManagedObject> mosToTransfert, final ManagedObject moNullableOnFocus, final boolean isSameComponent) {
                        // Drops from another component, on no target, or on the main
                        // characteristic class are ignored without changing anything.
                        if ((moNullableOnFocus == null) || !isSameComponent || FreeTypoUtils.isMainCharac(moNullableOnFocus)) {
                            return;
                        }
                        for (final ManagedObject moToTransfert : mosToTransfert) {
                            // Only the class link changes; rejectDrop has already required the
                            // same entity type, so the type stays under its entity.
                            moSet.update(moToTransfert.getKey(), TTypogenTypeType.TYPOGEN_CLASS_ID, moNullableOnFocus.get(TTypogenClassType.ID));
                        }
                        // The hierarchy is rebuilt because moved types change parents in the tree.
                        refreshTree();
                    }

                    @Override
                    public boolean rejectDrop(final List<ManagedObject> mosToTransfert, final ManagedObject moNullableOnFocus) {
                        // The target must be a class: entity type and typogen type nodes, a
                        // missing target or an empty drag are refused.
                        if (mosToTransfert.isEmpty() || (moNullableOnFocus == null) || moNullableOnFocus.getObjectType().equals(TEntityTypeType.INSTANCE)
                                || moNullableOnFocus.getObjectType().equals(TTypogenTypeType.INSTANCE)) {
                            return true;
                        }
                        for (final ManagedObject moToTransfert : mosToTransfert) {
                            final Integer typogenClassIdToTransfer = moToTransfert.get(TTypogenTypeType.TYPOGEN_CLASS_ID);
                            final Integer entityTypeId = moToTransfert.get(TTypogenTypeType.ENTITY_TYPE_ID);
                            // The dragged type's current class is looked up by its class id
                            // together with the entity type id, since both form the class key.
                            final ManagedObject typogenClassMoToTransfer = moSet.findMo(KeyBuilder.init(TTypogenClassType.INSTANCE)
                                    .set(TTypogenClassType.ID, typogenClassIdToTransfer).set(TTypogenClassType.ENTITY_TYPE_ID, entityTypeId).getKey());
                            // A type may move only between classes of its own entity type that
                            // share the same parent class; for example a type in a class whose
                            // parent is 5 can drop on another class whose parent is 5, not on one
                            // whose parent is 7.
                            if (!entityTypeId.equals(moNullableOnFocus.get(TTypogenClassType.ENTITY_TYPE_ID)) ||
                                    !IntegerUtils.equals(
                                            typogenClassMoToTransfer.get(TTypogenClassType.PARENT_CLASS),
                                            moNullableOnFocus.get(TTypogenClassType.PARENT_CLASS))) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .useObjectTypeRenderer(TEntityTypeType.INSTANCE, renderer)
                .useObjectTypeRenderer(TTypogenClassType.INSTANCE, renderer)
                .useObjectTypeRenderer(TTypogenTypeType.INSTANCE, renderer)
                .setAsMultipleSelection().getTreePanel();

        // Hides the root node so its children are shown as the top level.
        treePanel.getTree().setRootVisible(false);
        tree = treePanel.getTree();
        // Must follow the assignment of tree, which it uses.
        expandEntityTypeMos();
        // Also needs tree, which the creation buttons receive.
        addActions(treePanel);
        treePanel.setName("treePanel");
        return treePanel;
    }

    private void expandEntityTypeMos() {
        // Expands the entity type nodes selected by a filter on the typogen type's entity-type
        // link, so they open on first display.
        final List<ManagedObject> mos = moSet.getAll(TEntityTypeType.INSTANCE, LinkFieldFilters.get(TTypogenTypeType.ENTITY_TYPE_ID));
        tree.expandPaths(mos);
    }

    private void addActions(final JMoTreePanel treePanel) {
        // One editor factory is shared by the creation, deletion and move buttons.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);
        final FreeTypologiesCreationButtons creationButtons =
                new FreeTypologiesCreationButtons(this, moSet, tree, editorFactory, selectionHandler, moAccess);
        // Adds buttons for free typologies creation.
        newGroupButton = creationButtons.createNewGroupButton(typogenClassParentIdAuthorized);
        newTypoButton = creationButtons.createNewTypoButton();
        newFreeIndicatorActionButton = creationButtons.createNewFreeIndicatorActionButton(segmentableChk);
        // The numbers are the positions of the buttons in the tree panel's toolbar, from 2 to 7.
        treePanel.addButton(newGroupButton, 2);
        treePanel.addButton(newTypoButton, 3);
        treePanel.addButton(newFreeIndicatorActionButton, 4);

        // Add button for free typology deletion.
        deleteTypogenClassBtn = new FreeTypologiesDeletionButton(this, editorFactory, moSet, moAccess, selectionHandler).createDeleteActionButton();
        treePanel.addButton(deleteTypogenClassBtn, 5);

        // Add buttons for typological class movement.
        final FreeTypologiesMoveButtons moveButtons = new FreeTypologiesMoveButtons(this, editorFactory, selectionHandler, moSet);
        treePanel.addButton(moveButtons.createMoveUpActionButton(), 6);
        treePanel.addButton(moveButtons.createMoveDownActionButton(), 7);

        // Search field.
        treePanel.addFilterTextWithFields(TTypogenTypeType.EXT_NAME);
    }

    /**
     * Acts as a toggle for the last selected type: with no description row it creates one that
     * points at the typogen type table, its name column and its id column; with a row it deletes
     * the first one if the deletion check allows it, and otherwise warns and re-checks the box.
     */
    void createTypologyDescriptionMo() {
        final ManagedObject typogenTypeMo = selectionHandler.getLastSelectedMo(TTypogenTypeType.INSTANCE);
        if (typogenTypeMo == null) {
            // If typogenTypeMo is null. You can not have TypologyDescriptionType.
            return;
        }
        final MoList typoDescrMos =
                moSet.find(TypologyDescriptionType.INSTANCE, TypologyDescriptionType.TYPOGEN_TYPE_ID, typogenTypeMo.get(TTypogenTypeType.ID));

        if (typoDescrMos.isEmpty()) {
            // A fresh id comes from moAccess, and the row is then created and filled field by
            // field in the set.
            final Integer typoDescrId = moAccess.getNextId(TypologyDescriptionType.INSTANCE);
            final Key typoDescrKey = KeyBuilder.createSingle(TypologyDescriptionType.INSTANCE, typoDescrId);
            moSet.create(typoDescrKey);
            moSet.update(typoDescrKey, TypologyDescriptionType.TYPOGEN_TYPE_ID, typogenTypeMo.get(TTypogenTypeType.ID));
            moSet.update(typoDescrKey, TypologyDescriptionType.TYPOLOGY_TABLE_NAME, TTypogenTypeType.INSTANCE.getTableName());
            moSet.update(typoDescrKey, TypologyDescriptionType.TYPOLOGY_DESCR_COLUMN_NAME, TTypogenTypeType.EXT_NAME.getColumnName());
            moSet.update(typoDescrKey, TypologyDescriptionType.TYPOLOGY_ID_COLUMN_NAME, TTypogenTypeType.ID.getColumnName());
        } else {
            // Only the first description is considered, even if several match the type id.
            final ManagedObject typoDescrMo = typoDescrMos.getFirst();
            final Key typoDescrKey = typoDescrMo.getKey();
            if (isTypoDescriptionDeletable(typoDescrKey)) {
                moSet.delete(typoDescrKey);
            } else {
                JOptionPane.showMessageDialog(this, ATRResource.getString("msg.free.typo.can.not.change.isSegmentable"),
                        GUIResource.getGuiString("moGuiUtils.WarningType"), JOptionPane.WARNING_MESSAGE);
                // The description was kept, so the box is set back to checked to match the data.
                segmentableChk.setSelected(true);
            }

        }
    }

    /**
     * Allows to know if a typoDescrMo can be deleted.
     *
     * @param typoDescrKey the key of the typology description
     * @return true if can be deleted; false otherwise.
     */
    boolean isTypoDescriptionDeletable(final Key typoDescrKey) {
        // Runs a check-deletion operation for this single key, reporting problems through an error
        // dialog owned by this panel.
        final CheckDeletionOperationContext operationContext = CheckDeletionOperationContext
                .init(TypologyDescriptionType.INSTANCE, moAccess.getDescriptionHandler(), BrabetorTypesRepository.get(), new MoOperationErrorCallbackDialog(this))
                .addKey(typoDescrKey);

        moAccess.runOperation(operationContext);

        // The operation's result status tells whether the description may be deleted.
        return operationContext.getResultStatus();

    }

    /**
     * Refresh tree and preserve the expanded node.
     */
    void refreshTree() {
        // The expansion state is captured before the reset and restored afterwards, so rebuilding
        // the hierarchy does not collapse the user's open nodes.
        final JMoTreeState currentState = tree.getCurrentState();
        hierarchyManager.reset();
        currentState.restore();
        tree.revalidate();
    }

    public void selecTypogenTypeMo(final ManagedObject typogenTypeMo) {
        // Both the tree and the selection handler are updated so the highlighted node and the
        // right panel match.
        tree.selectNode(typogenTypeMo);
        selectionHandler.forceSelect(typogenTypeMo);
    }

    /**
     * Fired a node change event.
     *
     * @param key the mo key.
     */
    private void fireTreeNodeChange(final Key key) {
        // Only the node with this key is reported as changed; updateUI then repaints the tree so
        // the new label appears.
        hierarchyManager.nodeChanged(key, false);
        tree.updateUI();
    }

    /**
     * Returns the help module and page associated to this screen.
     *
     * @return the help module id and page.
     */
    public HelpContextIDProvider getHelpIDProvider() {
        // Help for this screen comes from the instrument characteristics module.
        return new ScreenBasedHelpContext(HelpModule.INSTRUMENT_CHARACTERISTICS.getModuleName());
    }

}
