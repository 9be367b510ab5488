/*
 * Swing panel for editing one composite's dated links between reference slots and benchmarks.
 * loadData gathers the composite's GipsReferenceAssoc rows, their benchmarks, the portfolio name
 * and the cached slot configuration into one shared MoSet, then derives the view association
 * objects that the screen edits. The left table lists slots and the right table shows the view
 * associations of the selected slot; below them sits the description panel, and a locking alert
 * sits at the bottom. Listeners from registerListener copy every creation, mapped field update and
 * deletion of a view object onto the matching GipsReferenceAssoc object in the same MoSet. Add,
 * edit and delete keep a slot's periods chained by moving the neighbours' begin and end dates, and
 * commit applies the whole MoSet through an impact dialog.
 */
package com.brabetor.client.composites.gips.referenceassociation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.dialogs.InputDialog;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.panels.description.EntityDescriptionLgPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeLgType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.misc.EntityDescriptionLgType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Comparator;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * The constructor must run loadData, createLayout and registerListener in that order. The tables
 * bind to moSet, and the slot listener refreshes refAssocTable, so each step needs the one before
 * it.
 */
public class ReferenceAssociationPanel extends AbstractJMoPanel {

    /**
     * Tells the association dialog whether it is replacing an existing association or creating
     * one. Only EDIT pre-fills the form and accepts an unchanged begin date without the duplicate
     * check.
     */
    private enum ScreenMode {
        EDIT, CREATION;

        public boolean isEdit() {
            return this == EDIT;
        }
    }

    private final MoAccess moAccess;
    /**
     * When true, the tables are built read-only and the add, edit and delete actions stay disabled
     * whatever is selected.
     */
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;

    /**
     * Single working set shared by the tables, listeners, dialogs and commit. It holds both the
     * view associations and the GipsReferenceAssoc rows they mirror, and only loadData assigns it.
     */
    private MoSet moSet;
    /**
     * Scopes the loading queries, is stamped on each newly created GipsReferenceAssoc row, and
     * selects the locking date checked against begin dates.
     */
    private final Integer compositeId;

    private JMoTable refAssocTable;
    private JMoTable slotTable;

    /**
     * Ids are drawn against GipsReferenceAssocType but used as keys of new view associations.
     * select also builds view keys from a gips association id, so the two types share one id
     * space.
     */
    private final NextIdProvider nextIdProvider;
    /**
     * Warns at the bottom of the panel when the selected association's begin date falls under the
     * composite's locking date.
     */
    private final AlertLabel lockingDateLabel = new AlertLabel();
    private final DataLockingManager dataLockingManager;

    ReferenceAssociationPanel(Integer compositeId, MoAccess moAccess, boolean isRightReadOnly) {
        this.compositeId = compositeId;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;

        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(moAccess);

        // Fills moSet first, because both tables and the description panel are created on it.
        loadData();
        createLayout();
        // Registered after createLayout because the slot listener calls refAssocTable.refresh, and
        // that table only exists once the layout is built.
        registerListener();
        // Selecting the first slot fires the slot listeners, so the association table is filtered
        // and the Add button is enabled from the start.
        TableUtils.selectFirstLine(slotTable);

        // Assigned after the first selection. It is only read in processNewAssociation, which
        // cannot run before the constructor returns.
        nextIdProvider = NextIdUtils.getNextIdProvider(1, GipsReferenceAssocType.INSTANCE, moAccess);
    }

    @Override
    protected void loadData() {
        // Runs three queries in one call: the composite's associations, the benchmarks they
        // reference (joined on BENCH_ID and limited to this composite), and the portfolio's name.
        // Slot types and their language labels come from the cache rather than the database.
        moSet = MoSetBuilder.init(moAccess.getLocale())
            .addAll(moAccess.runQueries(
                    moAccess.startQuery(GipsReferenceAssocType.INSTANCE, Constraints.equal(GipsReferenceAssocType.COMPOSITE_ID, compositeId)).selectAll(),
                    moAccess.startQuery(BenchmarkType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(BenchmarkType.BENCH_ID, GipsReferenceAssocType.BENCH_ID),
                                Constraints.equal(GipsReferenceAssocType.COMPOSITE_ID, compositeId))).selectAll(),
                    moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, compositeId)).select(PortfolioType.NAME)))
            .addAll(moAccess.getFromCache(TConfigReferenceTypeType.INSTANCE, TConfigReferenceTypeLgType.INSTANCE))
            .getMoSet();

        // The ViewReferenceAssociationType objects that the tables, actions and listeners work on
        // are expected in moSet after this call.
        ReferenceAssociationUtils.createViewReferenceAssociationMos(moSet);
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());

        // Slots go on the left, with the divider at 150 pixels. The association table and its
        // toolbar go on the right.
        JSplitPane referenceAssociationPanel =
            GUISplitPanelBuilder.initHorizontal()
                .setDividerLocation(150)
                .setLeft(createSlotPanel())
                .setRight(createSlotCompositionTable())
            .getSplitPane();
        referenceAssociationPanel.setName("refAssocPanel");
        referenceAssociationPanel.setBorder(
            BorderFactory.createTitledBorder(
                ATRResource.getMessage("gips.referenceAssociation.panel.title")));

        EntityDescriptionLgPanel descriptionLgPanel = new ReferenceEntityDescriptionLgPanel();

        // The slot and association split sits on top, with the divider at 200 pixels, and the
        // description panel for the selected association sits below.
        JSplitPane mainPanel =
            GUISplitPanelBuilder.initVertical()
                .setDividerLocation(200)
                .setTop(referenceAssociationPanel)
                .setBottom(descriptionLgPanel)
            .getSplitPane();
        mainPanel.setName("mainPanel");

        add(mainPanel, BorderLayout.CENTER);
        add(lockingDateLabel, BorderLayout.SOUTH);
    }

    /**
     * True after any pending create, update or delete in moSet, whether on view objects, gips rows
     * or description rows.
     */
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * The default-slot warning is only informative: the impact dialog opens whether or not the
     * warning was shown. The returned value is whatever showDialog reports. The lambda passed to
     * the dialog performs moAccess.applyChanges on the whole moSet.
     */
    public boolean commit() {

        checkAssociationsDefaultSlot();

        return ResultImpactTriggerDialog.init(moAccess, this,
                () -> moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, ViewReferenceAssociationType.INSTANCE),
                IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
            .withImpactEntitiesRetriever(new ReferenceAssocImpactEntitiesRetriever(compositeId, moSet))
            .showDialog(false);
    }

    /**
     * Used to navigate to a given association or slot. An association id takes precedence over a
     * slot id, and when both are null nothing changes.
     */
    public void select(Integer gipsReferenceAssocId, Integer referenceSlotId) {
        if (gipsReferenceAssocId != null) {
            ManagedObject referenceAssocMo = moSet.findMo(KeyBuilder.createSingle(ViewReferenceAssociationType.INSTANCE, gipsReferenceAssocId));
            ManagedObject slotMo = MoLinkUtils.findTargetMo(referenceAssocMo, ViewReferenceAssociationType.SLOT_ID, moSet);
            // The owning slot is selected before the association. The slot listener refreshes the
            // filtered table, so the association row is visible when it is selected.
            selectionHandler.select(slotMo);
            selectionHandler.select(referenceAssocMo);
        } else if (referenceSlotId != null) {
            ManagedObject slotMo = moSet.findMo(KeyBuilder.createSingle(TConfigReferenceTypeType.INSTANCE, referenceSlotId));
            selectionHandler.select(slotMo);
        }
    }

    private void registerListener() {
        // A slot change re-runs the association table's filter, so the table shows only the new
        // slot's periods.
        selectionHandler.addListener(TConfigReferenceTypeType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject slotMo) {
                refAssocTable.refresh();
            }
        });

        // A deleted view object takes its GipsReferenceAssoc row with it. The gips key is built
        // from the view's GIPS_REF_ASSOC_ID, not from the view key.
        moSet.addDeletionChangeListener(ViewReferenceAssociationType.INSTANCE, viewRefAssocMoKey -> {
            ManagedObject viewMo = moSet.findMo(viewRefAssocMoKey);
            Key gipsRefAssocKey = KeyBuilder.createSingle(GipsReferenceAssocType.INSTANCE, viewMo.get(ViewReferenceAssociationType.GIPS_REF_ASSOC_ID));
            moSet.delete(gipsRefAssocKey);
        });

        // Each view field change is forwarded to the gips row. Fields with no gips counterpart are
        // dropped in updateGipsRefAssocMoField.
        moSet.addUpdateChangeListener(ViewReferenceAssociationType.INSTANCE, (viewRefAssocMo, field, value) -> {
            updateGipsRefAssocMoField(field, value, viewRefAssocMo.get(ViewReferenceAssociationType.GIPS_REF_ASSOC_ID));
        });

        // Creates the matching gips row and stamps it with compositeId. createAssociation then
        // sets SLOT_ID, BENCH_ID and the dates on the view object, and those updates reach this
        // row through the update listener.
        moSet.addCreationChangeListener(ViewReferenceAssociationType.INSTANCE, viewRefAssocMo -> {
            Key gipsRefAssocKey = KeyBuilder.createSingle(GipsReferenceAssocType.INSTANCE,
                viewRefAssocMo.get(ViewReferenceAssociationType.GIPS_REF_ASSOC_ID));
            moSet.create(gipsRefAssocKey);
            moSet.update(gipsRefAssocKey, GipsReferenceAssocType.COMPOSITE_ID, compositeId);
        });

        // Re-evaluates the locking warning on every association selection, asking for the
        // composite's current locking date each time. A null selection simply clears the label.
        selectionHandler.addListener(ViewReferenceAssociationType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject viewRefAssocMo) {
                if (viewRefAssocMo == null) {
                    lockingDateLabel.clear();
                    return;
                }

                EntityLockingDate compositeEntityLockingDate = dataLockingManager.getCompositeEntityLockingDate(compositeId);
                if (compositeEntityLockingDate.isLocked(viewRefAssocMo.get(ViewReferenceAssociationType.BEGIN_DATE))) {

                    String message;

                    // A firm locking date and a composite-level locking date use different message
                    // keys. Both messages show the same formatted date.
                    if (compositeEntityLockingDate.isFirm()) {
                        message = ATRResource.getMessage("ref.before.firm.locking.date", DateUtils.formatLocalised(compositeEntityLockingDate.getDate()));
                    } else {
                        message = ATRResource.getMessage("ref.before.composite.locking.date", DateUtils.formatLocalised(compositeEntityLockingDate.getDate()));
                    }

                    lockingDateLabel.warning(message, IconsResource.getImageIcon("closed"));

                } else {
                    lockingDateLabel.clear();
                }
            }
        });
    }

    /**
     * getGipsMappingField returns null for fields that exist only on the view, so such changes
     * stay on the view object and never reach the gips row.
     */
    private void updateGipsRefAssocMoField(Field field, Object value, Integer gipsRefAssocId) {
        Key gipsRefAssocKey = KeyBuilder.createSingle(GipsReferenceAssocType.INSTANCE, gipsRefAssocId);
        Field gipsRefAssocFieldMapped = ViewReferenceAssociationType.getGipsMappingField(field);

        if (gipsRefAssocFieldMapped != null) {
            moSet.update(gipsRefAssocKey, gipsRefAssocFieldMapped, value);
        }
    }

    /**
     * The component names set here identify the buttons. The strut separates the edit actions from
     * the benchmark navigation button.
     */
    private JToolBar createToolBar() {

        JToolBar toolBar = new JToolBar();

        toolBar.add(new AddAction()).setName("addButton");
        toolBar.add(new EditAction()).setName("editButton");
        toolBar.add(new DeleteAction()).setName("deleteButton");

        toolBar.add(Box.createHorizontalStrut(10));

        toolBar.add(createViewBmkButton()).setName("viewBenchmarkBtn");

        return toolBar;
    }

    /**
     * The button starts disabled and is enabled only when the selected association has a benchmark
     * id other than ALL_BENCHMARKS_ID. For example, a row with BENCH_ID null or ALL_BENCHMARKS_ID
     * leaves it greyed out, because there is no single benchmark frame to open.
     */
    private MoOpenFrameAction createViewBmkButton() {

        MoOpenFrameAction openBenchmarkFrameAction = getOpenBenchmarkFrameAction();
        openBenchmarkFrameAction.setEnabled(false);

        selectionHandler.addListener(ViewReferenceAssociationType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject viewMo) {
                if (viewMo == null) {
                    openBenchmarkFrameAction.setEnabled(false);
                } else {
                    Integer benchId = viewMo.get(ViewReferenceAssociationType.BENCH_ID);
                    if (benchId == null || BenchmarkType.ALL_BENCHMARKS_ID.equals(benchId)) {
                        openBenchmarkFrameAction.setEnabled(false);
                    } else {
                        openBenchmarkFrameAction.setEnabled(true);
                    }
                }
            }
        });
        return openBenchmarkFrameAction;
    }

    /**
     * getEntityMo reads the last selected view association without a null check. It relies on
     * createViewBmkButton keeping the action disabled while no benchmark-bearing association is
     * selected.
     */
    private MoOpenFrameAction getOpenBenchmarkFrameAction() {
        EntityProvider entityProvider =  new EntityProvider() {
            public ManagedObject getEntityMo() {
                ManagedObject selectedViewMo = selectionHandler.getLastSelectedMo(ViewReferenceAssociationType.INSTANCE);
                return moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE,
                        selectedViewMo.get(ViewReferenceAssociationType.BENCH_ID)));
            }

            public ObjectType getObjectType() {
                return BenchmarkType.INSTANCE;
            }
        };

        return OpenFrameActionCreatorRepository.getOpenFrameAction(entityProvider, selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
    }

    /**
     * Removes a period and closes the gap in its slot's chain. Neighbours are found by exact date
     * equality: previous is the row whose END_DATE equals this begin, next is the row whose
     * BEGIN_DATE equals this end. Example: A [Jan,Apr), B [Apr,Jul), C [Jul,open). Deleting B
     * stretches A's end to Jul. Deleting C leaves B open-ended. Deleting A changes nothing else,
     * so B still starts in Apr.
     */
    private void deleteAssociation(ManagedObject viewRefAssocMo) {
        if (viewRefAssocMo == null) {
            return;
        }

        Date beginDate = viewRefAssocMo.get(ViewReferenceAssociationType.BEGIN_DATE);
        Date endDate = viewRefAssocMo.get(ViewReferenceAssociationType.END_DATE);

        MoList refAssocMos =
            moSet.getAll(ViewReferenceAssociationType.INSTANCE, new MoFieldFilter(ViewReferenceAssociationType.SLOT_ID, viewRefAssocMo.get(ViewReferenceAssociationType.SLOT_ID)));

        ManagedObject previousMo = refAssocMos.findMo(ViewReferenceAssociationType.END_DATE, beginDate);
        ManagedObject nextMo = refAssocMos.findMo(ViewReferenceAssociationType.BEGIN_DATE, endDate);

        // The neighbours are updated before the delete, while this row's dates are still in moSet.
        // The delete itself then removes the gips row through the deletion listener.
        updatePreviousAssoc(previousMo, nextMo);
        updateNextAssoc(previousMo, nextMo);

        moSet.delete(viewRefAssocMo.getKey());
    }

    /**
     * Deletes every language's description row of this association, matched by entity type
     * COMPOSITE_BMK_ASSOC and the gips association id. DeleteAction calls it before
     * deleteAssociation, while the view object is still in place.
     */
    private void deleteAssociationDescriptions(ManagedObject viewRefAssocMo) {
        if (viewRefAssocMo == null) {
            return;
        }
        // 74 is the entity type id of reference associations in the description tables
        MoList entityDescriptionLgMos = moSet.getAll(EntityDescriptionLgType.INSTANCE,
            new AndFilter(
                new MoFieldFilter(EntityDescriptionLgType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE_BMK_ASSOC),
                new MoFieldFilter(EntityDescriptionLgType.ENTITY_ID, viewRefAssocMo.get(ViewReferenceAssociationType.GIPS_REF_ASSOC_ID))));
        for (ManagedObject entityDescriptionLgMo : entityDescriptionLgMos) {
            moSet.delete(entityDescriptionLgMo.getKey());
        }
    }

    /**
     * Runs only when the deleted period had neighbours on both sides. The next period's begin is
     * set to whatever end the previous period now carries.
     */
    private void updateNextAssoc(ManagedObject previousViewMo, ManagedObject nextViewMo) {
        if (nextViewMo != null && previousViewMo != null) {
            moSet.update(nextViewMo.getKey(), ViewReferenceAssociationType.BEGIN_DATE,
                    previousViewMo.get(ViewReferenceAssociationType.END_DATE));
        }
    }

    /**
     * With a following period, the previous one is extended to that period's begin. Without one,
     * it becomes open-ended with a null END_DATE.
     */
    private void updatePreviousAssoc(ManagedObject previousViewMo, ManagedObject nextViewMo) {
        if (previousViewMo != null) {
            if (nextViewMo != null) {
                moSet.update(previousViewMo.getKey(), ViewReferenceAssociationType.END_DATE,
                    nextViewMo.get(ViewReferenceAssociationType.BEGIN_DATE));
            } else {
                moSet.update(previousViewMo.getKey(), ViewReferenceAssociationType.END_DATE, null);
            }
        }
    }

    /**
     * Cancelling the dialog leaves moSet untouched. A new id is drawn from nextIdProvider only
     * after the dialog is confirmed.
     */
    private void processNewAssociation() {

        AssocDialogFunctor inputDialogFunctor =
            new AssocDialogFunctor(ScreenMode.CREATION, null);

        InputDialog inputDialog = InputDialog.init(this, inputDialogFunctor);
        if (!inputDialog.show()) {
            return;
        }

        createAssociation(inputDialogFunctor, KeyBuilder.createSingle(ViewReferenceAssociationType.INSTANCE, nextIdProvider.nextId()));
    }

    /**
     * Inserts a period into the selected slot's chain. The end date is computed and the earlier
     * period is trimmed before the new row exists, so the new row is never one of its own
     * neighbours. Example: A [Jan,Jul), B [Jul,open), new begin Apr. computeEndDate picks B,
     * giving end Jul, and A is cut to [Jan,Apr). The new row is [Apr,Jul). Nothing happens if no
     * slot is selected.
     */
    private void createAssociation(AssocDialogFunctor inputDialogFunctor, Key viewRefAssocKey) {

        ManagedObject slotMo = selectionHandler.getLastSelectedMo(TConfigReferenceTypeType.INSTANCE);
        if (slotMo == null) {
            return;
        }

        Integer slotId = slotMo.get(TConfigReferenceTypeType.ID);
        Date newBeginDate = inputDialogFunctor.getBeginDate();
        Date computedEndDate = computeEndDate(slotId, newBeginDate);
        updateEndDateOfPrevious(slotId, newBeginDate);

        ManagedObject newViewMo = moSet.create(viewRefAssocKey);
        moSet.update(viewRefAssocKey, ViewReferenceAssociationType.SLOT_ID, slotId);
        moSet.update(viewRefAssocKey, ViewReferenceAssociationType.BENCH_ID, inputDialogFunctor.getBenchId());
        moSet.update(viewRefAssocKey, ViewReferenceAssociationType.BEGIN_DATE, newBeginDate);
        moSet.update(viewRefAssocKey, ViewReferenceAssociationType.END_DATE, computedEndDate);

        // Forcing the selection highlights the new row and re-runs the selection listeners, which
        // update the locking label and the enabled state of the buttons.
        selectionHandler.forceSelect(newViewMo);
    }

    /**
     * An edit deletes the old period, which merges its neighbours, and re-inserts it at the new
     * begin date under the same view key. The GIPS_REF_ASSOC_ID is kept, and the description rows,
     * which are not deleted here, stay attached to it.
     */
    private void processEditAssociation(ManagedObject viewRefAssocMo) {
        if (viewRefAssocMo == null) {
            return;
        }

        AssocDialogFunctor inputDialogFunctor =
            new AssocDialogFunctor(ScreenMode.EDIT, viewRefAssocMo);

        InputDialog inputDialog = InputDialog.init(this, inputDialogFunctor);
        if (!inputDialog.show()) {
            return;
        }

        deleteAssociation(viewRefAssocMo);
        createAssociation(inputDialogFunctor, viewRefAssocMo.getKey());
    }

    /**
     * Takes the row in the slot with the latest begin date strictly before newBeginDate and ends
     * it at newBeginDate. When no earlier row exists, the new period becomes the first one and
     * nothing is changed.
     */
    private void updateEndDateOfPrevious(Integer slotId, Date newBeginDate) {
        MoList compositerefAssocMos = moSet.getAll(ViewReferenceAssociationType.INSTANCE, new AndFilter(
            new MoFieldFilter(ViewReferenceAssociationType.SLOT_ID, slotId),
            new StrictlyLesserThanFilter(ViewReferenceAssociationType.BEGIN_DATE, newBeginDate)));

        if (compositerefAssocMos.isNotEmpty()) {
            MoList compositerefAssocMosSorted = compositerefAssocMos.sort(MoSorter.initWithField(ViewReferenceAssociationType.BEGIN_DATE).withSortingType(SortingType.DESCENDING));
            ManagedObject previousMo = compositerefAssocMosSorted.getFirstOrNull();
            moSet.update(previousMo.getKey(), ViewReferenceAssociationType.END_DATE, newBeginDate);
        }
    }

    /**
     * Returns the begin date of the earliest row in the slot that starts after beginDate, so the
     * new period runs up to it. Null means no later period exists, and the new one stays
     * open-ended.
     */
    private Date computeEndDate(Integer slotId, Date beginDate) {
        MoList compositerefAssocMos = moSet.getAll(ViewReferenceAssociationType.INSTANCE, new AndFilter(
            new MoFieldFilter(ViewReferenceAssociationType.SLOT_ID, slotId),
            new GreaterThanFilter(ViewReferenceAssociationType.BEGIN_DATE, beginDate)));

        if (compositerefAssocMos.isEmpty()) {
            return null;
        }

        MoList compositerefAssocMosSorted =  compositerefAssocMos.sort(MoSorter.initWithField(ViewReferenceAssociationType.BEGIN_DATE));
        ManagedObject compositerefAssocMo = compositerefAssocMosSorted.getFirstOrNull();
        return compositerefAssocMo.get(ViewReferenceAssociationType.BEGIN_DATE);
    }

    /**
     * One coloured column shows each slot by its stringified name, with SlotStyle greying out
     * slots that have no association.
     */
    private JScrollPane createSlotPanel() {
        slotTable =
            JMoTableBuilder.init(TConfigReferenceTypeType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addColorColumn(
                    descriptionHandler.getName(TConfigReferenceTypeType.INSTANCE),
                    TypeStringifiers.getStringifier(TConfigReferenceTypeType.INSTANCE),
                    configRefMo -> new SlotStyle(configRefMo))
            .getTable();
        slotTable.setName("slotsTable");
        return new JScrollPane(slotTable);
    }

    private JPanel createSlotCompositionTable() {

        BenchMoStringifierForReferenceAssoc stringifierForReferenceAssoc = new BenchMoStringifierForReferenceAssoc(null);
        String labelBenchName = descriptionHandler.getName(ViewReferenceAssociationType.BENCH_ID);

        // Rows are hidden when no slot is selected, and only rows whose SLOT_ID equals the
        // selected slot's ID are shown. The slot selection listener calls refresh so this filter
        // runs again.
        MoFilter refAssocFilter = viewMo -> {
            ManagedObject slotMo = selectionHandler.getLastSelectedMo(TConfigReferenceTypeType.INSTANCE);
            if (viewMo == null || (slotMo == null)) {
                return false;
            }

            Integer selectedSlotId = slotMo.get(TConfigReferenceTypeType.ID);
            Integer filteredSlotId = viewMo.get(ViewReferenceAssociationType.SLOT_ID);

            // Assumes the selected slot's ID is never null. A row with a null SLOT_ID is simply
            // filtered out.
            return selectedSlotId.equals(filteredSlotId);
        };

        refAssocTable =
                JMoTableBuilder.init(ViewReferenceAssociationType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                    .addColumn(labelBenchName, stringifierForReferenceAssoc)
                    .addColumn(ViewReferenceAssociationType.BEGIN_DATE).setDefaultSorted()
                    .addColumn(ViewReferenceAssociationType.END_DATE).setFilter(refAssocFilter)
                .getTable();

        // Indexes 1 and 2 are the begin and end date columns, in the order the builder adds them.
        // Reordering the columns means updating these indexes.
        TableUtils.resizeDateColumn(refAssocTable, 1);
        TableUtils.resizeDateColumn(refAssocTable, 2);

        refAssocTable.setName("refAssociationTable");

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.NORTH);
        panel.add(new JScrollPane(refAssocTable), BorderLayout.CENTER);
        return panel;
    }

    // Warns the user when the default slot has no association
    private void checkAssociationsDefaultSlot() {
        // Checks the gips rows, not the view objects, for a REFERENCE_ID equal to the default
        // slot's id. The modal dialog blocks until closed and is disposed right after, and the
        // caller continues either way.
        MoList associationMosOfDefaultSlot = moSet.getAll(GipsReferenceAssocType.INSTANCE,
            new MoFieldFilter(GipsReferenceAssocType.REFERENCE_ID, TConfigReferenceTypeType.DEFAULT_CONFIG_REFERENCE.getId()));

        if (associationMosOfDefaultSlot.isEmpty()) {
            JOptionPane optionPane = new JOptionPane(
                ATRResource.getMessage("gips.warning.empty.association.default.slot",
                    ReferenceAssociationUtils.stringifySlot(TConfigReferenceTypeType.DEFAULT_CONFIG_REFERENCE, moSet)),
                JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
            JDialog dialog = optionPane.createDialog(optionPane, ATRResource.getString("warning"));
            dialog.setVisible(true);
            dialog.dispose();
        }
    }

    /**
     * Colours are recomputed on every render by querying moSet, so a slot turns grey or black as
     * soon as its last association is deleted or its first one is added.
     */
    private class SlotStyle implements Style {

        private final ManagedObject configRefMo;

        private SlotStyle(ManagedObject configRefMo) {
            this.configRefMo = configRefMo;
        }

        @Override
        public Color getForegroundColor(boolean isSelected) {
            MoList refAssocMos = moSet.getAll(ViewReferenceAssociationType.INSTANCE,
                new MoFieldFilter(ViewReferenceAssociationType.SLOT_ID, configRefMo.get(TConfigReferenceTypeType.ID)));

            // Grey wins over selection: a selected slot with no associations is still drawn grey,
            // not white.
            if (refAssocMos.isEmpty()) {
                return Color.GRAY;
            }

            if (isSelected) {
                return Color.WHITE;
            }

            return Color.BLACK;
        }

        @Override
        public Color getBackgroundColor() {
            return null;
        }

        @Override
        public int getFontStyle() {
            return Font.PLAIN;
        }

        @Override
        public Color getSelectedBackgroundColor() {
            return null;
        }

        @Override
        public Border getCellSelectionBorder() {
            return null;
        }

        @Override
        public boolean isFullyFilled() {
            return true;
        }
    }

    /**
     * Enabled only while a slot is selected and the user has write rights. processNewAssociation
     * and getSelectedSlotId depend on a slot being selected.
     */
    private class AddAction extends CustomAbstractAction {

        private AddAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
            putValue(LONG_DESCRIPTION, ATRResource.getString("gips.referenceAssociation.new.button.tooltip") + "...");
            putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.referenceAssociation.new.button.tooltip") + "...");

            setEnabled(false);

            selectionHandler.addListener(TConfigReferenceTypeType.INSTANCE, new MoSingleSelectionListener() {

                @Override
                public void moSelected(ManagedObject configReferenceTypeMo) {
                    AddAction.this.setEnabled(configReferenceTypeMo != null && !isRightReadOnly);
                }
            });
        }

        @Override
        public void actionPerformed() {
            processNewAssociation();
        }
    }

    /**
     * Enabled only for a selected association whose begin date is not locked for the composite,
     * and never in read-only mode. The lock is checked when the selection changes, not when the
     * button is clicked.
     */
    private class EditAction extends CustomAbstractAction {

        private EditAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("button-edit"));
            putValue(LONG_DESCRIPTION, ATRResource.getString("gips.referenceAssociation.edit.button.tooltip") + "...");
            putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.referenceAssociation.edit.button.tooltip") + "...");

            setEnabled(false);

            selectionHandler.addListener(ViewReferenceAssociationType.INSTANCE, new MoSingleSelectionListener() {

                @Override
                public void moSelected(ManagedObject viewRefAssocMo) {
                    if (viewRefAssocMo == null || isRightReadOnly) {
                        setEnabled(false);
                        return;
                    }

                    Date assocBeginDate = viewRefAssocMo.get(ViewReferenceAssociationType.BEGIN_DATE);
                    setEnabled(!dataLockingManager.getCompositeEntityLockingDate(compositeId).isLocked(assocBeginDate));
                }
            });

        }
        @Override
        public void actionPerformed() {

            // This row is the one the enabled-state check approved, and it is also the row the
            // form pre-fills from.
            ManagedObject viewRefAssocMo = selectionHandler.getLastSelectedMo(ViewReferenceAssociationType.INSTANCE);

            processEditAssociation(viewRefAssocMo);
        }
    }

    /**
     * Uses the same enabling rule as EditAction, so a period whose begin date is locked can be
     * neither edited nor deleted.
     */
    private class DeleteAction extends CustomAbstractAction {

        private DeleteAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
            putValue(LONG_DESCRIPTION, ATRResource.getString("gips.referenceAssociation.delete.button.tooltip"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.referenceAssociation.delete.button.tooltip"));

            setEnabled(false);

            selectionHandler.addListener(ViewReferenceAssociationType.INSTANCE, new MoSingleSelectionListener() {

                @Override
                public void moSelected(ManagedObject viewRefAssocMo) {
                    if (viewRefAssocMo == null || isRightReadOnly) {
                        setEnabled(false);
                        return;
                    }

                    Date assocBeginDate = viewRefAssocMo.get(ViewReferenceAssociationType.BEGIN_DATE);
                    setEnabled(!dataLockingManager.getCompositeEntityLockingDate(compositeId).isLocked(assocBeginDate));
                }
            });
        }

        @Override
        public void actionPerformed() {

            ManagedObject viewRefAssocMo = selectionHandler.getLastSelectedMo(ViewReferenceAssociationType.INSTANCE);

            // Descriptions are removed first, while the view object's GIPS_REF_ASSOC_ID can still
            // be read. deleteAssociation then re-chains the neighbours and removes the view and
            // gips rows.
            deleteAssociationDescriptions(viewRefAssocMo);
            deleteAssociation(viewRefAssocMo);
        }
    }

    /**
     * Bridges InputDialog and ReferenceAssociationFormPanel. The form is built in createPanel, and
     * inputsAreValid, getBenchId and getBeginDate all read it, so they rely on createPanel having
     * run. oldRefAssocMo is null in CREATION mode and only read in EDIT mode.
     */
    private class AssocDialogFunctor implements InputDialog.Functor {

        private ReferenceAssociationFormPanel referenceAssociationFormPanel;
        private final ScreenMode screenMode;
        private final ManagedObject oldRefAssocMo;

        private AssocDialogFunctor(ScreenMode screenMode, ManagedObject oldRefAssocMo) {
            this.screenMode = screenMode;
            this.oldRefAssocMo = oldRefAssocMo;
        }

        @Override
        public JPanel createPanel() {
            referenceAssociationFormPanel = new ReferenceAssociationFormPanel(screenMode);
            return referenceAssociationFormPanel;
        }

        /**
         * Both titles name the currently selected slot. Only the message key differs between
         * modes.
         */
        @Override
        public String getDialogTitle() {
            ManagedObject slotMo = selectionHandler.getLastSelectedMo(TConfigReferenceTypeType.INSTANCE);

            if (screenMode.isEdit()) {
                return ATRResource.getMessage("gips.referenceAssociation.edit.title",
                        ReferenceAssociationUtils.stringifySlot(slotMo, moSet));
            } else {
                return ATRResource.getMessage("gips.referenceAssociation.new.title",
                        ReferenceAssociationUtils.stringifySlot(slotMo, moSet));
            }
        }

        /**
         * Keeps begin dates unique within a slot, which the exact-date neighbour lookup in
         * deleteAssociation relies on. In EDIT mode an unchanged begin date passes straight away,
         * because the only row with that date is the one being replaced. Otherwise any row of the
         * slot with the same begin date raises a modal error dialog and returns false.
         */
        @Override
        public boolean inputsAreValid() {

            Integer selectedSlotId = getSelectedSlotId();
            Date newBeginDate = referenceAssociationFormPanel.getBeginDate();

            if (screenMode.isEdit()) {
                Date oldBeginDate = oldRefAssocMo.get(ViewReferenceAssociationType.BEGIN_DATE);
                if (DateUtils.equals(oldBeginDate, newBeginDate)) {
                    return true;
                }
            }

            MoList viewMos = moSet.getAll(ViewReferenceAssociationType.INSTANCE, new AndFilter(
                    new MoFieldFilter(ViewReferenceAssociationType.SLOT_ID, selectedSlotId),
                    new MoFieldFilter(ViewReferenceAssociationType.BEGIN_DATE, newBeginDate)));

            if (viewMos.isNotEmpty()) {

                // Only the first clashing row is reported. Its benchmark may be absent, for
                // example when the row has no BENCH_ID.
                ManagedObject benchMo = MoLinkUtils.findTargetMo(viewMos.getFirstOrNull(), ViewReferenceAssociationType.BENCH_ID, moSet);

                String message = getErrorMessageWhenBeginDateAlreadyUsed(newBeginDate, benchMo);
                JOptionPane optionPane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
                JDialog dialog = optionPane.createDialog(optionPane, ATRResource.getString("error"));
                dialog.setVisible(true);
                dialog.dispose();
                return false;
            }

            return true;
        }

        /**
         * Rows without a linked benchmark get a message with the date alone. Otherwise the message
         * also names the benchmark that already holds that date.
         */
        private String getErrorMessageWhenBeginDateAlreadyUsed(Date newBeginDate, ManagedObject benchMo) {
            String message;
            if (benchMo == null) {
                message = ATRResource.getMessage("gips.assoc.error.beginDate.equalsOnEmptyAssoc", DateUtils.formatLocalised(newBeginDate));
            } else {
                message = ATRResource.getMessage("gips.assoc.error.beginDate.equals",
                        DateUtils.formatLocalised(newBeginDate), benchMo.get(BenchmarkType.BENCH_NAME));
            }

            return message;
        }

        /**
         * Dereferences the selected slot without a null check. AddAction and the association
         * filter only allow the dialog to open while a slot is selected.
         */
        private Integer getSelectedSlotId() {
            ManagedObject slotMo = selectionHandler.getLastSelectedMo(TConfigReferenceTypeType.INSTANCE);
            return slotMo.get(TConfigReferenceTypeType.ID);
        }

        private Integer getBenchId() {
            return referenceAssociationFormPanel.getBenchId();
        }

        private Date getBeginDate() {
            return referenceAssociationFormPanel.getBeginDate();
        }
    }

    /**
     * The constructor loads benchmarks, then builds the combos, then pre-fills them.
     * initialiseSelection writes into combos that only exist after createLayout.
     */
    private class ReferenceAssociationFormPanel extends JPanel {

        private JMoFilterableCombo benchCombo;
        private GUIMonthComboBox beginDateCombo;
        private static final boolean FORCE_CONSTRAINT_TO_ALL_COMPONENTS = true;

        private final ScreenMode screenMode;

        private ReferenceAssociationFormPanel(ScreenMode screenMode) {
            this.screenMode = screenMode;
            loadData();
            createLayout();

            initialiseSelection();
        }

        /**
         * Only EDIT mode pre-fills the form, using the current association selection. If the
         * benchmark is not found in moSet, the combo keeps its default while the begin date is
         * still set.
         */
        private void initialiseSelection() {
            if (screenMode.isEdit()) {

                ManagedObject selectedRefAssocMo = selectionHandler.getLastSelectedMo(ViewReferenceAssociationType.INSTANCE);
                if (selectedRefAssocMo != null) {

                    Key benchKey = KeyBuilder.createSingle(BenchmarkType.INSTANCE, selectedRefAssocMo.get(ViewReferenceAssociationType.BENCH_ID));
                    ManagedObject benchMo = moSet.findMo(benchKey);
                    if (benchMo != null) {

                        benchCombo.setSelectedItem(benchMo);
                        // The benchmark is also selected through the shared selection handler, in
                        // addition to the combo.
                        selectionHandler.select(benchMo);
                    }
                    beginDateCombo.setDate(selectedRefAssocMo.get(ViewReferenceAssociationType.BEGIN_DATE));
                }
            }
        }

        private void loadData() {
            // Loads benchmarks into the shared moSet before the combo is built on it, so the combo
            // lists them and the association table can resolve their names.
            new BenchmarkLoader(moSet, moAccess).smartLoad();
        }

        private void createLayout() {
            setLayout(new BorderLayout());

            JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

            beginDateCombo = new GUIMonthComboBox(moAccess.getLocale());
            // The begin date may not be null, because every period in a slot's chain needs a begin
            // date for the neighbour lookups and the date filters.
            beginDateCombo.setNullable(false);
            beginDateCombo.setName("beginDateCombo");

            // Name and code are shown through the reference-association stringifier, ordering
            // comes from BenchComparableProvider, and the combo's shortcut is turned off.
            benchCombo = BenchmarkComboBoxBuilder.init(editorFactory)
                    .withNameStringifier(new BenchMoStringifierForReferenceAssoc(BenchmarkType.BENCH_NAME))
                    .withCodeStringifier(new BenchMoStringifierForReferenceAssoc(BenchmarkType.BENCH_CODE))
                    .withComparableProvider(new BenchComparableProvider())
                    .withoutShortcut().get();

            JPanel dialogPanel = GUIGridPanelBuilder.init(2, FORCE_CONSTRAINT_TO_ALL_COMPONENTS)
                    .newRow(4)
                    .add(ATRResource.getString("Label.BeginDate"), beginDateCombo)
                    .newRow()
                    .add(descriptionHandler.getName(ViewReferenceAssociationType.BENCH_ID), benchCombo)
            .getPanel();

            dialogPanel.setBorder(BorderFactory.createEtchedBorder());

            add(dialogPanel, BorderLayout.CENTER);

            AlertLabel lockingDateAlertLabel = new AlertLabel();
            add(lockingDateAlertLabel, BorderLayout.SOUTH);

            // Whenever the chosen month is locked for the composite, the form shows the matching
            // firm or composite warning and moves the date back to the locking date.
            beginDateCombo.addActionListener(e -> {
                EntityLockingDate compositeEntityLockingDate = dataLockingManager.getCompositeEntityLockingDate(compositeId);

                if (compositeEntityLockingDate.isLocked(beginDateCombo.getDate())) {

                    Date lockingDate = compositeEntityLockingDate.getDate();

                    String message;
                    if (compositeEntityLockingDate.isFirm()) {
                        message = ATRResource.getMessage("ref.before.firm.locking.date", DateUtils.formatLocalised(lockingDate));
                    } else {
                        message = ATRResource.getMessage("ref.before.composite.locking.date", DateUtils.formatLocalised(lockingDate));
                    }

                    lockingDateAlertLabel.warning(message, IconsResource.getImageIcon("closed"));

                    beginDateCombo.setDate(lockingDate);
                }
            });

            // Keeps the preferred width but fixes the height at 80 pixels.
            JComponentUtils.resizeComponent(this, new Dimension(DoubleUtils.getInt(getPreferredSize().getWidth()), 80));
        }

        /**
         * Returns null when no benchmark is chosen, which creates an association without a
         * BENCH_ID. Such a row is reported with the empty-association message if its date is later
         * reused.
         */
        private Integer getBenchId() {
            ManagedObject benchMo = benchCombo.getSelectedItem();
            if (benchMo == null) {
                return null;
            }
            return benchMo.get(BenchmarkType.BENCH_ID);
        }

        private Date getBeginDate() {
            return beginDateCombo.getDate();
        }
    }

    /**
     * Orders the benchmark combo so the all-benchmarks entry comes first and the others follow by
     * the name ReferenceAssociationUtils.getBenchName gives them, compared with Utils.compare.
     */
    private static class BenchComparableProvider implements MoComparableProvider {

        @Override
        public Comparable get(ManagedObject benchMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {

            Comparator<ManagedObject> moComparator = (mo1, mo2) -> {

                Integer benchId1 = mo1.get(BenchmarkType.BENCH_ID);
                Integer benchId2 = mo2.get(BenchmarkType.BENCH_ID);

                if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchId1)) {
                    return -1;
                } else if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchId2)) {
                    return 1;
                }

                String benchName1 = ReferenceAssociationUtils.getBenchName(mo1, null, moSet);
                String benchName2 = ReferenceAssociationUtils.getBenchName(mo2, null, moSet);
                return Utils.compare(benchName1, benchName2);
            };
            return new MoComparable(benchMo, moComparator);
        }
    }

    /**
     * The description panel is bound to entity type 74, the same type deleteAssociationDescriptions uses to
     * remove description rows. Keep the two values equal.
     */
    private class ReferenceEntityDescriptionLgPanel extends EntityDescriptionLgPanel {
        /**
         * Hands over the outer panel's moSet, moAccess, selection handler and read-only flag, so
         * the description panel follows the same association selection as the tables.
         */
        private ReferenceEntityDescriptionLgPanel() {
            super(74, ViewReferenceAssociationType.INSTANCE, ReferenceAssociationPanel.this.moSet, ReferenceAssociationPanel.this.moAccess, ReferenceAssociationPanel.this.selectionHandler, ReferenceAssociationPanel.this.isRightReadOnly);
        }

        /**
         * Pre-selects the description in the composite's default language. Languages come from
         * localMoSet, filtered by the association's COMPOSITE_ID and IS_DEFAULT. If several match,
         * the first is used, and if none match nothing is selected.
         */
        @Override
        protected void selectDefaultLg(ManagedObject mo) {
            Integer entityId = mo.get(ViewReferenceAssociationType.GIPS_REF_ASSOC_ID);

            MoList lgMos = localMoSet.getAll(PortfolioLanguageType.INSTANCE, new AndFilter(
                    new MoFieldFilter(PortfolioLanguageType.PORTF_ID, mo.get(ViewReferenceAssociationType.COMPOSITE_ID)),
                    new MoFieldFilter(PortfolioLanguageType.IS_DEFAULT, true)));
            if (lgMos.isEmpty()) {
                return;
            }

            String defaultIsoCode = lgMos.get(0).get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
            // The description key combines the gips association id, the panel's entityTypeId and
            // the default ISO code. A missing row leaves the selection unchanged.
            ManagedObject defaultEntityDescLgMo = moSet.findMo(
                    KeyBuilder.init(EntityDescriptionLgType.INSTANCE)
                            .set(EntityDescriptionLgType.ENTITY_ID, entityId)
                            .set(EntityDescriptionLgType.ENTITY_TYPE_ID, entityTypeId)
                            .set(EntityDescriptionLgType.LANGUAGE_ISO_CODE, defaultIsoCode)
                            .getKey());
            if (defaultEntityDescLgMo == null) {
                return;
            }

            selectionHandler.forceSelect(defaultEntityDescLgMo);
        }
    }
}
