/*
 * Provides a Swing panel, shown in an OK/Cancel dialog, for creating or editing one constituent
 * row of a linked fund, and static routines that keep the fund's constituent rows consistent
 * afterwards. The panel edits a local working set that holds the candidate entities and the
 * constituent itself, so the caller's set is changed only when the dialog is confirmed and
 * checkConstituent passes. The handler chosen by the factory method then writes the row into the
 * caller's set. It recomputes every end date from the next begin date and merges neighbouring rows
 * that share an entity. Rows of the type that isXPerfType tests carry their own begin and end, and
 * their range is cut out of the rows they overlap before they are inserted.
 */
package com.brabetor.attrib.client.panels.portfolio.linkedFund;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entitiesloader.EntityChoiceSelectionManager;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.EditorFactoryFocusManager;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.LinkedFundCompoType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EntityConstituentPanel extends JPanel {

    /**
     * Entity kinds offered by the selection combo, in display order; also used to map a stored
     * entity type id back to a mode in initialiseSelections.
     */
    private static final EntitySelectionMode[] ENTITY_SELECTION_MODE_COMBO_MODEL = {
            EntitySelectionMode.INDEX,  EntitySelectionMode.BENCHMARK, EntitySelectionMode.SHARE, EntitySelectionMode.XPERF };

    /**
     * Fixed panel sizes chosen by resizePanel: the share layout shows the extra source-holding
     * row, and the XPERF layout shows the extra end-date row.
     */
    private static final Dimension SHARE_PANEL_DIMENSION = new Dimension(515, 190);
    private static final Dimension XPERF_PANEL_DIMENSION = new Dimension(515, 155);
    private static final Dimension MAIN_PANEL_DIMENSION = new Dimension(515, 140);

    /**
     * The constituent as held in localMoSet, not the caller's object, so editor changes land here
     * and reach the caller's set only through modifiedConstituentHandler.
     */
    private final ManagedObject linkedFundCompoMo;

    /**
     * The caller's set, read for validation and share source holdings; the panel itself never
     * writes to it.
     */
    private final ReadOnlyMoSet moSet;

    /**
     * Working copy built by initLocalMoSet; every editor and listener of the panel updates this
     * set.
     */
    private final MoSet localMoSet;

    private final MoAccess moAccess;

    /**
     * Decides how a confirmed constituent is applied to the caller's set: insert for creation, or
     * replace for edition.
     */
    private final ModifiedConstituentHandler modifiedConstituentHandler;

    private final String dialogTitle;

    private final MoDescriptionHandler descriptionHandler;

    private final MoSelectionHandler selectionHandler;

    private final AlertLabel alertLabel = new AlertLabel();

    private final EditorFactoryFocusManager focusManager = new EditorFactoryFocusManager();

    /**
     * Starts as the no-op NULL functor because resizePanel already runs during construction,
     * before any dialog exists; showDialog swaps in the dialog's pack.
     */
    private ResizePanelFunctor resizePanelFunctor;

    private EntitiesChoicePanelBuilder entitiesChoicePanelBuilder;

    private EntityChoiceSelectionManager entityChoiceSelectionManager;

    private JMoComboBox shareSourceComboBox;

    private JLabel shareSourceLabel;

    private JPanel constituentDataPanel;

    private GUIDateComboBox beginDateComboBox;

    private GUIDateComboBox endDateComboBox;

    private JLabel endDateLabel;

    public static EntityConstituentPanel initForEdition(ManagedObject linkedFundCompoMo, MoSet moSet, MoAccess moAccess) {
        // The dialog hands over the local object, so its field values are copied into a detached
        // object before the caller's row with the same key is deleted and replaced.
        return new EntityConstituentPanel(linkedFundCompoMo, moSet, moAccess, new ModifiedConstituentHandler() {
            @Override
            public void handleConstituent(ManagedObject constituentMo) {
                ManagedObjectBuilder builder = ManagedObjectBuilder.init(constituentMo.getObjectType());
                for (Field field : constituentMo.getObjectType().getFields()) {
                    builder.set(field, constituentMo.get(field));
                }
                ManagedObject editedConstituentMo = builder.getMo();
                // A copy, since the set's own object reads nothing once deleted.
                ManagedObject originalConstituentMo = ManagedObjectBuilder.init(moSet.getMo(constituentMo.getKey())).getMo();
                moSet.delete(constituentMo.getKey());
                // The copy keeps the original ID, so the inserted row reuses the deleted row's
                // key; insertNewConstituent may insert nothing, which the lookup below detects.
                insertNewConstituent(moSet, moAccess, editedConstituentMo);
                if (moSet.findMo(editedConstituentMo.getKey()) == null) {
                    MoSetUtils.createFromMo(moSet, originalConstituentMo);
                }
                // End dates are rebuilt before merging, so that merged rows take chained end
                // dates.
                updateConstituentsEndDate(moSet, editedConstituentMo.get(LinkedFundCompoType.LINKED_FUND_ID));
                aggregateConstituents(moSet, editedConstituentMo.get(LinkedFundCompoType.LINKED_FUND_ID));
            }
        }, ATRResource.getString("linkedFund.constituentEdition"));
    }

    public static EntityConstituentPanel initForCreation(Integer linkedFundId, MoSet moSet, MoAccess moAccess) {
        // Gives the new row a fresh ID from moAccess and the default entity type 4, which
        // initialiseSelections turns into the initial selection mode.
        ManagedObject linkedFundCompoMo = createNewLinkedFundCompoMo(linkedFundId, moAccess);
        return new EntityConstituentPanel(linkedFundCompoMo, moSet, moAccess, new ModifiedConstituentHandler() {
            @Override
            public void handleConstituent(ManagedObject constituentMo) {
                insertNewConstituent(moSet, moAccess, constituentMo);
                updateConstituentsEndDate(moSet, constituentMo.get(LinkedFundCompoType.LINKED_FUND_ID));
                aggregateConstituents(moSet, constituentMo.get(LinkedFundCompoType.LINKED_FUND_ID));
            }
        }, ATRResource.getString("linkedFund.constituentCreation"));
    }

    /**
     * Removing a row can leave two rows of the same entity next to each other. For example, rows A
     * from January, B from April and A from July become, after B is deleted and end dates are
     * rebuilt, A January–July and A July–open. aggregateConstituents then merges these into one A
     * from January, left open.
     */
    public static void deleteConstituent(ManagedObject linkedFundCompoMo, MoSet moSet) {
        Integer linkedFundId = linkedFundCompoMo.get(LinkedFundCompoType.LINKED_FUND_ID);
        moSet.delete(linkedFundCompoMo.getKey());
        updateConstituentsEndDate(moSet, linkedFundId);
        aggregateConstituents(moSet, linkedFundId);
    }

    /**
     * Order matters: the layout must exist before initialiseSelections touches the combos, and
     * listeners are added after it, so the initial selection does not trigger the mode listener
     * that resets ENTITY_ID.
     */
    private EntityConstituentPanel(ManagedObject linkedFundCompoMo, ReadOnlyMoSet moSet, MoAccess moAccess, ModifiedConstituentHandler modifiedConstituentHandler, String dialogTitle) {
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.modifiedConstituentHandler = modifiedConstituentHandler;
        this.dialogTitle = dialogTitle;
        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        resizePanelFunctor = ResizePanelFunctor.NULL;
        localMoSet = initLocalMoSet(moSet, linkedFundCompoMo);
        this.linkedFundCompoMo = localMoSet.getMo(linkedFundCompoMo.getKey());
        createLayout();
        initialiseSelections();
        initListeners();
        // Publishes the local constituent as the current selection to the editors bound to
        // selectionHandler, so they show its values.
        selectionHandler.forceSelect(this.linkedFundCompoMo);
    }

    public void showDialog(JComponent parent, RefreshFunctor refreshFunctor) {
        showDialog(parent, refreshFunctor, null);
    }

    public void showDialog(JComponent parent, RefreshFunctor refreshFunctor, Field fieldToFocus) {
        // The message type -1 is JOptionPane.PLAIN_MESSAGE, so no icon is shown; the panel itself
        // is the message.
        JOptionPane optionPane = new JOptionPane(this, -1, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = optionPane.createDialog(parent, dialogTitle);
        dialog.setResizable(false);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                focusManager.focusOnField(fieldToFocus);
            }
        });
        // From now on, selection-mode changes re-pack the dialog after resizing the panel.
        setResizePanelFunctor(dialog::pack);

        boolean isValidated = false;
        // The modal dialog is shown again each time OK is pressed but validation fails, so the
        // user can correct the input while the alert label shows the error. Cancel or closing the
        // window leaves the loop with isValidated false, and the caller's set is then left
        // untouched.
        while (!isValidated) {
            dialog.setVisible(true);
            // Re-packs after the dialog closes so the next showing fits the alert text just set.
            dialog.pack();
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
                break;
            }
            isValidated = checkConstituent();
        }
        dialog.dispose();
        if (isValidated) {
            modifiedConstituentHandler.handleConstituent(getLinkedFundCompoMo());
            refreshFunctor.refresh();
        }
    }

    /**
     * Returns false and shows a message in the alert label on the first failed rule, clearing any
     * earlier message first. Rows of type 96 need a begin and an end with begin strictly before
     * end; any other type needs an entity id that is neither null nor -1. Every row needs a begin
     * date. It also fails when the caller's set already has a constituent of the same fund
     * starting on the same date with a different key and a different entity. An edited row matches
     * itself by key, and so it passes.
     */
    boolean checkConstituent() {
        alertLabel.clear();
        Integer entityId = linkedFundCompoMo.get(LinkedFundCompoType.ENTITY_ID);
        Integer entityTypeId = linkedFundCompoMo.get(LinkedFundCompoType.ENTITY_TYPE_ID);
        if (!IntegerUtils.equals(96, entityTypeId)) {
            if (entityId == null || IntegerUtils.equals(entityId, -1)) {
                alertLabel.error(ATRResource.getMessage("benchmarkConstituentPanel.invalidEntity",
                        descriptionHandler.getName(LinkedFundCompoType.ENTITY_ID)));
                return false;
            }
        } else {
            Date xPerfBeginDate =  linkedFundCompoMo.get(LinkedFundCompoType.BEGIN_DATE);
            Date xPerfEndDate = linkedFundCompoMo.get(LinkedFundCompoType.END_DATE);
            if (xPerfBeginDate == null || xPerfEndDate == null) {
                alertLabel.error(ATRResource.getMessage("linkedFund.xperf.no.date"));
                return false;
            }
            if (DateUtils.isAfter(xPerfBeginDate, xPerfEndDate) || DateUtils.equals(xPerfBeginDate, xPerfEndDate)) {
                alertLabel.error(ATRResource.getMessage("end.date.greater.that.begin.date"));
                return false;
            }
        }

        Date beginDate = linkedFundCompoMo.get(LinkedFundCompoType.BEGIN_DATE);
        if (beginDate == null) {
            alertLabel.error(ATRResource.getMessage("linkedFund.no.begindate"));
            return false;
        }
        // Only the first row returned for this fund and begin date is checked against the
        // constituent.
        MoList constituentMos = moSet.getAll(LinkedFundCompoType.INSTANCE, new AndFilter(
                new MoFieldFilter(LinkedFundCompoType.LINKED_FUND_ID,
                        linkedFundCompoMo.get(LinkedFundCompoType.LINKED_FUND_ID)),
                new MoFieldFilter(LinkedFundCompoType.BEGIN_DATE,
                        linkedFundCompoMo.get(LinkedFundCompoType.BEGIN_DATE))));
        if (constituentMos.isNotEmpty()) {
            ManagedObject crossedConstituentMo = constituentMos.getFirstOrNull();
            if (!sameEntity(crossedConstituentMo, linkedFundCompoMo)
                    && !crossedConstituentMo.getKey().equals(linkedFundCompoMo.getKey())) {
                alertLabel.error(ATRResource.getMessage("linkedFund.period.invalid"));
                return false;
            }
        }

        return true;
    }

    /**
     * A source holding only makes sense for the share type, so it is cleared before saving when
     * another type is selected. This drops a value picked earlier in share mode.
     */
    private ManagedObject getLinkedFundCompoMo() {
        if (!isShareType()) {
            localMoSet.update(linkedFundCompoMo.getKey(), LinkedFundCompoType.SOURCE_HOLDING_ID, null);
        }
        return linkedFundCompoMo;
    }

    private void setResizePanelFunctor(ResizePanelFunctor resizePanelFunctor) {
        this.resizePanelFunctor = resizePanelFunctor;
    }

    /**
     * Builds the working set from the caller's set: portfolios with an id strictly above
     * ALL_PORTFOLIOS_ID whose PORTFOLIO_TYPE is neither 2 nor 3, the share classes whose portfolio
     * passes that same test, and all benchmarks, composite indexes and source-holding rows. The
     * constituent being edited is added last.
     */
    private MoSet initLocalMoSet(ReadOnlyMoSet moSet, ManagedObject linkedFundCompoMo) {
        MoFilter PORTFOLIO_FILTER = new AndFilter(
                new StrictlyGreaterThanFilter(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID),
                new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, 2)),
                new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, 3))
        );

        MoFilter SHARE_FILTER =  new MoFilter() {
            @Override
            public boolean accept(ManagedObject shareMo) {
                // A share is judged by the portfolio its PORTF_ID points to, looked up in the
                // caller's set.
                ManagedObject portfolioMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
                return PORTFOLIO_FILTER.accept(portfolioMo);
            }
        };

        return MoSetBuilder.init()
                .addAll(moSet.getAll(PortfolioType.INSTANCE, PORTFOLIO_FILTER))
                .addAll(moSet.getAll(PortfolioShareClassType.INSTANCE, SHARE_FILTER))
                .addAll(moSet.getAll(BenchmarkType.INSTANCE))
                .addAll(moSet.getAll(CompositeIndexType.INSTANCE))
                .addAll(moSet.getAll(ShareSourceHoldingType.INSTANCE))
                .addAll(moSet.getAll(TSourceHoldingType.INSTANCE))
                .addAll(moSet.getAll(TSourceHoldingLgType.INSTANCE))
                .add(linkedFundCompoMo).getMoSet();
    }

    private static ManagedObject createNewLinkedFundCompoMo(Integer linkedFundId, MoAccess moAccess) {
        return ManagedObjectBuilder.init(LinkedFundCompoType.INSTANCE)
                .set(LinkedFundCompoType.ID, moAccess.getNextId(LinkedFundCompoType.INSTANCE))
                .set(LinkedFundCompoType.LINKED_FUND_ID, linkedFundId)
                .set(LinkedFundCompoType.ENTITY_TYPE_ID, 4)
                .getMo();
    }

    private void createLayout() {
        this.setLayout(new BorderLayout());
        // Editors built by this factory read and write localMoSet and follow selectionHandler.
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);
        editorFactory.setFocusManager(focusManager);

        entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder.init(ENTITY_SELECTION_MODE_COMBO_MODEL, editorFactory,
                        selectionHandler, moAccess, this, localMoSet).withoutShorcuts().withoutBorder();
        EntitiesChoicePanel entitiesChoicePanel = entitiesChoicePanelBuilder.getPanel();
        entityChoiceSelectionManager = entitiesChoicePanel.getEntityChoiceSelectionManager();

        // The source-holding choices are narrowed by ShareSourceFilter to those linked to the
        // selected share; the row stays hidden until share mode is shown.
        shareSourceComboBox = (JMoComboBox) editorFactory.getEditor(LinkedFundCompoType.SOURCE_HOLDING_ID, false, new ShareSourceFilter());
        shareSourceComboBox.setVisible(false);
        shareSourceLabel = editorFactory.getLabel(LinkedFundCompoType.SOURCE_HOLDING_ID);
        shareSourceLabel.setVisible(false);
        beginDateComboBox = (GUIDateComboBox) editorFactory.getEditor(LinkedFundCompoType.BEGIN_DATE);
        endDateComboBox = (GUIDateComboBox) editorFactory.getEditor(LinkedFundCompoType.END_DATE);
        endDateComboBox.setVisible(false);
        endDateLabel = new JLabel(descriptionHandler.getName(LinkedFundCompoType.END_DATE));
        endDateLabel.setVisible(false);
        constituentDataPanel = GUIGridPanelBuilder.init().add(entitiesChoicePanel, 2, new Insets(5, 0, 5, 5)).newRow()
                .add(shareSourceLabel).add(shareSourceComboBox, new Insets(2, 10, 0, 0)).newRow()
                .add(new JLabel(descriptionHandler.getName(LinkedFundCompoType.BEGIN_DATE))).add(beginDateComboBox, new Insets(2, 10, 0, 0)).newRow()
                .add(endDateLabel).add(endDateComboBox, new Insets(2, 10, 0, 0))
                .getFilledPanel();
        this.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("benchmark.constituent")));
        this.add(constituentDataPanel, BorderLayout.CENTER);
        this.add(alertLabel, BorderLayout.SOUTH);

        // Maps each field to the component that should get focus, so showDialog can focus the
        // field it was given once the window opens.
        focusManager.addFocusForField(LinkedFundCompoType.ENTITY_ID, entitiesChoicePanel::setFocusOnEntityCombo);
        focusManager.addFocusForField(LinkedFundCompoType.ENTITY_TYPE_ID, new JMoEditorFactory.FocusFunctor() {
            @Override
            public void focusOnField() {
                entitiesChoicePanelBuilder.getEntitySelectionComboBox().requestFocus();
            }
        });
        focusManager.addFocusForField(LinkedFundCompoType.BEGIN_DATE, new JMoEditorFactory.FocusFunctor() {
            @Override
            public void focusOnField() {
                beginDateComboBox.getDateText().requestFocus();
            }
        });
        focusManager.addFocusForField(LinkedFundCompoType.END_DATE, new JMoEditorFactory.FocusFunctor() {
            @Override
            public void focusOnField() {
                endDateComboBox.getDateText().requestFocus();
            }
        });
    }

    /**
     * Chooses the fixed size from the current entity type, re-fits label widths in the data grid,
     * and then lets the dialog (if any) re-pack.
     */
    private void resizePanel() {
        if (isShareType()) {
            JComponentUtils.resizeComponent(this, SHARE_PANEL_DIMENSION);
        } else if (isXPerfType()) {
            JComponentUtils.resizeComponent(this, XPERF_PANEL_DIMENSION);
        } else {
            JComponentUtils.resizeComponent(this, MAIN_PANEL_DIMENSION);
        }
        JComponentUtils.resizeAllPanelLabels(constituentDataPanel);
        resizePanelFunctor.run();
    }

    private void initListeners() {
        // Selecting a share, benchmark or composite index writes that object's id field into the
        // constituent's ENTITY_ID.
        selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new EntitySelectionListener(PortfolioShareClassType.PORTF_SHARE_ID));
        selectionHandler.addListener(BenchmarkType.INSTANCE, new EntitySelectionListener(BenchmarkType.BENCH_ID));
        selectionHandler.addListener(CompositeIndexType.INSTANCE, new EntitySelectionListener(CompositeIndexType.ID));
        // A new share selection changes which source holdings ShareSourceFilter accepts, so the
        // combo is refreshed to re-apply it.
        selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject shareMo) {
                shareSourceComboBox.refresh();
            }
        });

        entitiesChoicePanelBuilder.addListenerOnEntitySelection(new EntitiesChoicePanel.EntitySelectionModeChangeListener() {
            @Override
            public void entitySelectionModeChanged(EntitySelectionMode entitySelectionMode) {
                // Switching mode shows the source-holding row only for SHARE and the end-date row
                // only for XPERF.
                shareSourceComboBox.setVisible(EntitySelectionMode.SHARE == entitySelectionMode);
                shareSourceLabel.setVisible(EntitySelectionMode.SHARE == entitySelectionMode);
                endDateComboBox.setVisible(EntitySelectionMode.XPERF == entitySelectionMode);
                endDateLabel.setVisible(EntitySelectionMode.XPERF == entitySelectionMode);
                localMoSet.update(linkedFundCompoMo.getKey(), LinkedFundCompoType.ENTITY_TYPE_ID, entitySelectionMode.getEntityTypeId());
                // The previous entity never carries over to a new mode: ENTITY_ID becomes null, or
                // -1 when the new type id is 96, and checkConstituent skips the entity check for
                // that type id.
                Integer entityId = null;
                if (IntegerUtils.equals(96, entitySelectionMode.getEntityTypeId())) {
                    entityId = -1;
                }
                localMoSet.update(linkedFundCompoMo.getKey(), LinkedFundCompoType.ENTITY_ID, entityId);
                resizePanel();
            }
        });
    }

    /**
     * When the stored row already names an entity, that entity is selected in the chooser, unless
     * the mode is XPERF. Otherwise only the mode combo is set. Visibility and size are then set
     * directly, because the mode listener is not yet registered.
     */
    private void initialiseSelections() {
        Integer entityTypeId = linkedFundCompoMo.get(LinkedFundCompoType.ENTITY_TYPE_ID);
        Integer entityId = linkedFundCompoMo.get(LinkedFundCompoType.ENTITY_ID);
        EntitySelectionMode entitySelectionMode = EntitySelectionModeUtils.getEntitySelectionMode(entityTypeId,
                ENTITY_SELECTION_MODE_COMBO_MODEL);
        if (entityId != null && entitySelectionMode != EntitySelectionMode.XPERF) {
            entityChoiceSelectionManager.select(entitySelectionMode,
                    KeyBuilder.createSingle(entitySelectionMode.getObjectType(), entityId), localMoSet, false);
        } else {
            entitiesChoicePanelBuilder.getEntitySelectionComboBox().setSelectedItem(entitySelectionMode);
        }
        shareSourceComboBox.refresh();
        shareSourceComboBox.setVisible(isShareType());
        shareSourceLabel.setVisible(isShareType());
        endDateComboBox.setVisible(isXPerfType());
        endDateLabel.setVisible(isXPerfType());
        resizePanel();
    }

    private boolean isShareType() {
        Integer entityTypeId = linkedFundCompoMo.get(LinkedFundCompoType.ENTITY_TYPE_ID);
        return IntegerUtils.equals(11, entityTypeId);
    }

    private boolean isXPerfType() {
        Integer entityTypeId = linkedFundCompoMo.get(LinkedFundCompoType.ENTITY_TYPE_ID);
        return IntegerUtils.equals(96, entityTypeId);
    }

    /**
     * Merges consecutive rows of the same entity once the fund's rows are sorted by begin date.
     * The earlier row takes the smaller begin and the larger end, and the later row is deleted.
     * For example, A January–March, A March–June, B June–open become A January–June and B
     * June–open. If either end date is null, the merged end is null, which keeps the row
     * open-ended.
     */
    private static void aggregateConstituents(MoSet moSet, Integer linkedFundId) {
        MoList constituentMos = moSet.getAll(LinkedFundCompoType.INSTANCE,
                new MoFieldFilter(LinkedFundCompoType.LINKED_FUND_ID, linkedFundId))
                .sort(MoSorter.initWithField(LinkedFundCompoType.BEGIN_DATE).withSortingType(SortingType.ASCENDING));
        if (constituentMos.isNotEmpty()) {
            ManagedObject previousConstituentMo = constituentMos.get(0);
            for (int i = 1; i < constituentMos.size(); i++) {
                ManagedObject actualConstituentMo = constituentMos.get(i);
                if (sameEntity(previousConstituentMo, actualConstituentMo)) {
                    Date bDate = getMinDate(previousConstituentMo.get(LinkedFundCompoType.BEGIN_DATE),
                            actualConstituentMo.get(LinkedFundCompoType.BEGIN_DATE));
                    Date eDate = getMaxDate(previousConstituentMo.get(LinkedFundCompoType.END_DATE),
                            actualConstituentMo.get(LinkedFundCompoType.END_DATE));
                    moSet.update(previousConstituentMo.getKey(), LinkedFundCompoType.BEGIN_DATE, bDate);
                    moSet.update(previousConstituentMo.getKey(), LinkedFundCompoType.END_DATE, eDate);
                    moSet.delete(actualConstituentMo.getKey());
                    // Re-reads the merged row from the set, so the next comparison uses its
                    // current dates.
                    previousConstituentMo = moSet.findMo(previousConstituentMo.getKey());
                } else {
                    previousConstituentMo = actualConstituentMo;
                }
            }
        }
    }

    /**
     * A row of type 96 cuts its range out of the fund's existing rows before it is added. Rows of
     * any other type are simply added.
     */
    private static void insertNewConstituent(MoSet moSet, MoAccess moAccess, ManagedObject constituentMo) {
        Integer constituentEntityTypeId = constituentMo.get(LinkedFundCompoType.ENTITY_TYPE_ID);
        if (IntegerUtils.equals(96, constituentEntityTypeId)) {
            ManagedObject firstConstituentMo = moSet.getAll(LinkedFundCompoType.INSTANCE,
                    new MoFieldFilter(LinkedFundCompoType.LINKED_FUND_ID, constituentMo.get(LinkedFundCompoType.LINKED_FUND_ID)))
                    .sort(MoSorter.initWithField(LinkedFundCompoType.BEGIN_DATE).withSortingType(SortingType.ASCENDING))
                    .getFirstOrNull();
            // If the earliest existing constituent starts after the XPERF end, nothing is
            // inserted: a new XPERF row is dropped silently, and an edit puts the original back.
            if (firstConstituentMo != null && DateUtils.isAfter(firstConstituentMo.get(LinkedFundCompoType.BEGIN_DATE),
                    constituentMo.get(LinkedFundCompoType.END_DATE))) {
                return;
            }
            // Deletion has to happen before the row is created, because the new row's own range
            // would match the deletion filter and the row would be removed at once.
            deleteAllConstituentsExistInTheRangeOfXPerf(moSet, constituentMo);
            updateAllConstituentsCrossTheRangeOfXPerf(moSet, moAccess, constituentMo);
            MoSetUtils.createFromMo(moSet, constituentMo);
        } else {
            MoSetUtils.createFromMo(moSet, constituentMo);
        }
    }

    /**
     * Sorted newest first, each row's end becomes the begin of the next later row, and the latest
     * row is left open. For example, begins January, April and July give January–April, April–July
     * and July–open. Any end date stored earlier is overwritten.
     */
    private static void updateConstituentsEndDate(MoSet moSet, Integer linkedFundId) {
        MoList constituentMos = moSet.getAll(LinkedFundCompoType.INSTANCE,
                new MoFieldFilter(LinkedFundCompoType.LINKED_FUND_ID, linkedFundId))
                .sort(MoSorter.initWithField(LinkedFundCompoType.BEGIN_DATE).withSortingType(SortingType.DESCENDING));
        Date previsouBeginDate = null;
        for (ManagedObject contituentMo : constituentMos) {
            moSet.update(contituentMo.getKey(), LinkedFundCompoType.END_DATE, previsouBeginDate);
            previsouBeginDate = contituentMo.get(LinkedFundCompoType.BEGIN_DATE);
        }
    }

    /**
     * Adjusts rows that overlap the XPERF range from XB to XE; only the first row each filter
     * returns is changed. A row beginning before XB and ending after it gets its end set to XB. A
     * row beginning strictly between XB and XE and ending after XE, or open, gets its begin set to
     * XE. A row spanning the whole range is split.
     */
    private static void updateAllConstituentsCrossTheRangeOfXPerf(MoSet moSet, MoAccess moAccess, ManagedObject xPerfMo) {
        MoList constituentMos = moSet.getAll(LinkedFundCompoType.INSTANCE,
                new MoFieldFilter(LinkedFundCompoType.LINKED_FUND_ID, xPerfMo.get(LinkedFundCompoType.LINKED_FUND_ID)))
                .sort(MoSorter.initWithField(LinkedFundCompoType.BEGIN_DATE).withSortingType(SortingType.ASCENDING));

        ManagedObject constituentCrossingDownXPerf = constituentMos.filter(new AndFilter(
                new StrictlyLesserThanFilter(LinkedFundCompoType.BEGIN_DATE, xPerfMo.get(LinkedFundCompoType.BEGIN_DATE)),
                new IsNotNullFilter(LinkedFundCompoType.END_DATE),
                new StrictlyGreaterThanFilter(LinkedFundCompoType.END_DATE, xPerfMo.get(LinkedFundCompoType.BEGIN_DATE))))
                .getFirstOrNull();

        ManagedObject constituentCrossingUpXPerf = constituentMos.filter(new AndFilter(
                new StrictlyLesserThanFilter(LinkedFundCompoType.BEGIN_DATE, xPerfMo.get(LinkedFundCompoType.END_DATE)),
                new StrictlyGreaterThanFilter(LinkedFundCompoType.BEGIN_DATE, xPerfMo.get(LinkedFundCompoType.BEGIN_DATE)),
                new OrFilter(
                        new IsNullFilter(LinkedFundCompoType.END_DATE),
                        new StrictlyGreaterThanFilter(LinkedFundCompoType.END_DATE, xPerfMo.get(LinkedFundCompoType.END_DATE)))))
                .getFirstOrNull();

        ManagedObject constituentSplittedByXPerf = constituentMos.filter(new AndFilter(
                new StrictlyLesserThanFilter(LinkedFundCompoType.BEGIN_DATE, xPerfMo.get(LinkedFundCompoType.BEGIN_DATE)),
                new OrFilter(
                        new IsNullFilter(LinkedFundCompoType.END_DATE),
                        new StrictlyGreaterThanFilter(LinkedFundCompoType.END_DATE, xPerfMo.get(LinkedFundCompoType.END_DATE)))))
                .getFirstOrNull();

        if (constituentCrossingDownXPerf != null) {
            moSet.update(constituentCrossingDownXPerf.getKey(), LinkedFundCompoType.END_DATE, xPerfMo.get(LinkedFundCompoType.BEGIN_DATE));
        }
        if (constituentCrossingUpXPerf != null) {
            moSet.update(constituentCrossingUpXPerf.getKey(), LinkedFundCompoType.BEGIN_DATE, xPerfMo.get(LinkedFundCompoType.END_DATE));
        }
        // For example, a row January–December with XPERF March–June becomes January–March, and a
        // copy with a new ID covers June–December. An open row gives an open copy.
        if (constituentSplittedByXPerf != null) {
            Date oldEndDate = constituentSplittedByXPerf.get(LinkedFundCompoType.END_DATE);
            moSet.update(constituentSplittedByXPerf.getKey(), LinkedFundCompoType.END_DATE, xPerfMo.get(LinkedFundCompoType.BEGIN_DATE));

            // The copy gets a fresh ID from moAccess; every other field is copied from the split
            // row.
            Key constituentUpperSplitKey = KeyBuilder.createSingle(LinkedFundCompoType.INSTANCE, moAccess.getNextId(LinkedFundCompoType.INSTANCE));
            moSet.create(constituentUpperSplitKey);
            for (Field field : LinkedFundCompoType.INSTANCE.getFields()) {
                if (LinkedFundCompoType.ID.equals(field)) {
                    continue;
                }
                moSet.update(constituentUpperSplitKey, field, constituentSplittedByXPerf.get(field));
            }
            moSet.update(constituentUpperSplitKey, LinkedFundCompoType.BEGIN_DATE, xPerfMo.get(LinkedFundCompoType.END_DATE));
            moSet.update(constituentUpperSplitKey, LinkedFundCompoType.END_DATE, oldEndDate);
        }
    }

    /**
     * Removes the fund's closed rows that fall entirely inside the XPERF range, from its begin to
     * its end. Open-ended rows are left for updateAllConstituentsCrossTheRangeOfXPerf.
     */
    private static void deleteAllConstituentsExistInTheRangeOfXPerf(MoSet moSet, ManagedObject xPerfMo) {
        MoList constituentMos = moSet.getAll(LinkedFundCompoType.INSTANCE, new MoFieldFilter(LinkedFundCompoType.LINKED_FUND_ID,
                xPerfMo.get(LinkedFundCompoType.LINKED_FUND_ID)));

        MoList filtredConstituentMos = constituentMos.filter(new AndFilter(
                new GreaterThanFilter(LinkedFundCompoType.BEGIN_DATE, xPerfMo.get(LinkedFundCompoType.BEGIN_DATE)),
                new IsNotNullFilter(LinkedFundCompoType.END_DATE),
                new LesserThanFilter(LinkedFundCompoType.END_DATE, xPerfMo.get(LinkedFundCompoType.END_DATE))));

        for (ManagedObject filtredConstituentMo : filtredConstituentMos) {
            moSet.delete(filtredConstituentMo.getKey());
        }
    }

    /**
     * Returns null when either date is null, so a merge involving an open-ended row stays
     * open-ended.
     */
    private static Date getMaxDate(Date date, Date date1) {
        if (date != null && date1 != null) {
            return DateUtils.maxDate(date, date1);
        } else {
            return null;
        }

    }

    /**
     * Returns null unless both dates are present.
     */
    private static Date getMinDate(Date date, Date date1) {
        if (date != null && date1 != null) {
            return DateUtils.minDate(date, date1);
        } else {
            return null;
        }
    }


    /**
     * Two rows hold the same entity when both their entity type ids and their entity ids match.
     */
    private static boolean sameEntity(ManagedObject previousConstituentMo, ManagedObject constituentMo) {
        Integer previousEntityTypeId = previousConstituentMo.get(LinkedFundCompoType.ENTITY_TYPE_ID);
        Integer previousEntityId = previousConstituentMo.get(LinkedFundCompoType.ENTITY_ID);
        Integer entityTypeId = constituentMo.get(LinkedFundCompoType.ENTITY_TYPE_ID);
        Integer entityId = constituentMo.get(LinkedFundCompoType.ENTITY_ID);
        return IntegerUtils.equals(previousEntityTypeId, entityTypeId) && IntegerUtils.equals(previousEntityId, entityId);
    }

    /**
     * Called once, after the dialog is confirmed and validated, with the local constituent.
     */
    private interface ModifiedConstituentHandler {
        void handleConstituent(ManagedObject constituentMo);
    }

    private interface ResizePanelFunctor {

        /**
         * Default that does nothing, used until showDialog installs the dialog's pack.
         */
        ResizePanelFunctor NULL = new ResizePanelFunctor() {
            @Override
            public void run() {}
        };

        void run();
    }

    /**
     * One instance is registered per object type; idField names the field holding that type's id.
     */
    private class EntitySelectionListener implements MoSingleSelectionListener {
        private final IntegerField idField;

        private EntitySelectionListener(IntegerField idField) {
            this.idField = idField;
        }

        @Override
        public void moSelected(ManagedObject mo) {
            // A null selection leaves the stored ENTITY_ID unchanged.
            if (mo != null) {
                localMoSet.update(linkedFundCompoMo.getKey(), LinkedFundCompoType.ENTITY_ID, mo.get(idField));
            }
        }
    }

    /**
     * Accepts every source holding while no share is selected. Otherwise it accepts only those
     * whose ID appears in the caller's share-to-source-holding rows for the selected share.
     */
    private class ShareSourceFilter implements MoFilter {
        /**
         * Per-share cache, filled lazily and never cleared, so each share's rows are read once for
         * the life of this filter.
         */
        private final Map<Integer, Set<Integer>> sourceHoldingIdsByShareId = new HashMap<Integer, Set<Integer>>();

        @Override
        public boolean accept(ManagedObject sourceHoldingMo) {
            if (sourceHoldingMo == null) {
                return false;
            }
            ManagedObject shareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
            if (shareMo == null) {
                return true;
            }
            Integer shareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
            Set<Integer> sourceHoldingIdsForShare = sourceHoldingIdsByShareId.computeIfAbsent(shareId,
                    k -> moSet.getAll(ShareSourceHoldingType.INSTANCE, new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID, shareId))
                    .getUniqueValues(ShareSourceHoldingType.SOURCE_HOLDING_ID));
            return sourceHoldingIdsForShare.contains(sourceHoldingMo.get(TSourceHoldingType.ID));
        }
    }
}
