/*
 * Builds the Swing panel that creates or edits one benchmark constituent and shows it in a modal
 * OK/Cancel dialog. The constructor copies a filtered subset of the caller's set, plus the
 * constituent, into localMoSet, and reads the constituent back from it. The editors, the entity
 * choice panel and the selection listeners all write into that local copy. When the user presses
 * OK, checkConstituent validates the constituent and the dialog reappears until it passes or is
 * cancelled. getBenchmarkDefinitionGraphicMo then finalises the derived fields, and the handler
 * chosen by the factory method writes the result into the caller's set. The construction order
 * matters: layout needs localMoSet, the initial selections need the widgets built by the layout,
 * and the listeners come after the initial selections.
 */
package com.brabetor.client.datamgt.benchmark.characs.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entitiesloader.EntityChoiceSelectionManager;
import com.brabetor.client.datamgt.benchmark.characs.BenchmarkGraphicDataIdProvider;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.util.IntegerUtils;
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
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.THurdleRateTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;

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

public class BenchmarkConstituentPanel extends JPanel {

    /**
     * Entity kinds offered in the selection combo, in this order. initialiseSelections also uses
     * this array to map a stored ENTITY_TYPE_ID back to a mode.
     */
    private static final EntitySelectionMode[] ENTITY_SELECTION_MODE_COMBO_MODEL = new EntitySelectionMode[] { EntitySelectionMode.INDEX,
            EntitySelectionMode.BENCHMARK, EntitySelectionMode.SHARE };
    /**
     * Preferred panel size while the share options rows are visible; it is 80 pixels taller than
     * MAIN_PANEL_DIMENSION.
     */
    private static final Dimension SHARE_PANEL_DIMENSION = new Dimension(500, 330);
    private static final Dimension MAIN_PANEL_DIMENSION = new Dimension(500, 250);

    /**
     * Holds the instance fetched back from localMoSet by key rather than the constructor argument,
     * so reads see the updates made through localMoSet.update.
     */
    private final ManagedObject graphicBenchmarkDefinitionMo;
    /**
     * The caller's set, used for the duplicate check in creation mode and for the share-source
     * lookups in ShareSourceFilter.
     */
    private final ReadOnlyMoSet moSet;
    /**
     * Working copy bound to the editors; nothing reaches the caller's set until
     * modifiedConstituentHandler runs after a validated OK.
     */
    private final MoSet localMoSet;
    private final MoAccess moAccess;
    /**
     * When true, checkConstituent also rejects a constituent that duplicates an existing one.
     */
    private final boolean isCreationMode;
    private final ModifiedConstituentHandler modifiedConstituentHandler;
    private final String dialogTitle;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    private final int benchId;
    private final AlertLabel alertLabel = new AlertLabel();
    private final EditorFactoryFocusManager focusManager = new EditorFactoryFocusManager();
    /**
     * Starts as the no-op NULL because no dialog exists during construction; showDialog swaps in
     * dialog::pack.
     */
    private ResizePanelFunctor resizePanelFunctor;
    private JPanel shareOptionsPanel;
    private EntitiesChoicePanelBuilder entitiesChoicePanelBuilder;
    private EntityChoiceSelectionManager entityChoiceSelectionManager;

    /**
     * Edits an existing constituent; after a validated OK the handler writes it back into moSet
     * with updateFromMo.
     */
    public static BenchmarkConstituentPanel initForEdition(final ManagedObject graphicBenchmarkDefinitionMo, final int benchId,
            final MoSet moSet, final MoAccess moAccess) {
        return new BenchmarkConstituentPanel(graphicBenchmarkDefinitionMo, benchId, moSet, moAccess, false,
                constituentMo -> MoSetUtils.updateFromMo(moSet, constituentMo), ATRResource.getString("benchmarkCompositionPanel.dialogTitleEdition"));
    }

    /**
     * Builds a fresh constituent for the given period with the provider's next constituent id;
     * after a validated OK the handler adds it to moSet with createFromMo.
     */
    public static BenchmarkConstituentPanel initForCreation(final BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider,
            final int periodId, final int benchId, final MoSet moSet, final MoAccess moAccess) {
        final ManagedObject graphicBenchmarkDefinitionMo = createNewBenchmarkDefinition(benchmarkGraphicDataIdProvider, periodId);
        return new BenchmarkConstituentPanel(graphicBenchmarkDefinitionMo, benchId, moSet, moAccess, true,
                constituentMo -> MoSetUtils.createFromMo(moSet, constituentMo), ATRResource.getString("benchmarkCompositionPanel.dialogTitleCreation"));
    }

    private BenchmarkConstituentPanel(final ManagedObject graphicBenchmarkDefinitionMo, final int benchId, final ReadOnlyMoSet moSet,
            final MoAccess moAccess, final boolean isCreationMode, final ModifiedConstituentHandler modifiedConstituentHandler, final String dialogTitle) {
        this.benchId = benchId;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.isCreationMode = isCreationMode;
        this.modifiedConstituentHandler = modifiedConstituentHandler;
        this.dialogTitle = dialogTitle;
        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        resizePanelFunctor = ResizePanelFunctor.NULL;

        // Builds the local copy first, because the layout's editor factory and choice panel are
        // bound to it.
        localMoSet = initLocalMoSet(moSet, graphicBenchmarkDefinitionMo);
        this.graphicBenchmarkDefinitionMo = localMoSet.getMo(graphicBenchmarkDefinitionMo.getKey());
        createLayout();
        initialiseSelections();
        initListeners();
        // Forces the constituent to be the current selection so that selection-driven editors show
        // its values.
        selectionHandler.forceSelect(this.graphicBenchmarkDefinitionMo);
    }

    public void showDialog(final JComponent parent, final RefreshFunctor refreshFunctor) {
        showDialog(parent, refreshFunctor, null);
    }

    /**
     * JOptionPane.createDialog returns a modal dialog, so each setVisible(true) blocks until the
     * user closes it. fieldToFocus is handed to the focus manager once the window opens.
     */
    public void showDialog(final JComponent parent, final RefreshFunctor refreshFunctor, final Field fieldToFocus) {
        final JOptionPane optionPane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = optionPane.createDialog(parent, dialogTitle);
        dialog.setResizable(false);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(final WindowEvent e) {
                focusManager.focusOnField(fieldToFocus);
            }
        });
        // Lets resizePanel repack the open dialog when a mode change toggles the share options.
        setResizePanelFunctor(dialog::pack);
        boolean isValidated = false;
        // An OK that fails validation shows the dialog again, with the error left in alertLabel.
        // Any other option value, such as Cancel, leaves the loop with isValidated still false.
        while (!isValidated) {
            dialog.setVisible(true);
            dialog.pack();
            if (Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
                isValidated = checkConstituent();
            } else {
                break;
            }
        }
        dialog.dispose();
        // Only a validated OK reaches the handler and the refresh; a cancel discards the local
        // edits.
        if (isValidated) {
            modifiedConstituentHandler.handleConstituent(getBenchmarkDefinitionGraphicMo());
            refreshFunctor.refresh();
        }
    }

    /**
     * Checks the rules in a fixed order, and the first failure writes its message to alertLabel
     * and returns false. An entity id that is null or -1 counts as no entity chosen.
     */
    boolean checkConstituent() {
        alertLabel.clear();
        final Integer entityId = graphicBenchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.ENTITY_ID);
        if (entityId == null || IntegerUtils.equals(entityId, -1)) {
            alertLabel.error(ATRResource.getMessage("benchmarkConstituentPanel.invalidEntity", descriptionHandler.getName(BenchmarkDefinitionGraphicType.ENTITY_ID)));
            return false;
        }
        final Integer entityTypeId = graphicBenchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID);
        final Integer periodId = graphicBenchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.PERIOD_ID);
        // The duplicate check queries the caller's moSet, which does not yet hold the new
        // constituent, so it cannot match itself; edit mode skips the check. Example: if moSet
        // already holds a constituent with the same entity type, entity id 42 and period 3,
        // creating that combination again is refused.
        if (isCreationMode) {
            final boolean constituentAlreadyExists = moSet.hasObjects(BenchmarkDefinitionGraphicType.INSTANCE,
                    new AndFilter(new MoFieldFilter(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID, entityTypeId),
                            new MoFieldFilter(BenchmarkDefinitionGraphicType.ENTITY_ID, entityId),
                            new MoFieldFilter(BenchmarkDefinitionGraphicType.PERIOD_ID, periodId)));
            if (constituentAlreadyExists) {
                final ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
                // The last selected mo of the entity's object type is used only to build the
                // readable name in the error message.
                final ManagedObject entityMo = selectionHandler.getLastSelectedMo(entityObjectType);
                alertLabel.error(ATRResource.getMessage("benchmarkConstituentPanel.entityAlreadyExists",
                        descriptionHandler.getStringifier(entityObjectType).toString(entityMo, moSet), descriptionHandler.getName(entityObjectType)));
                return false;
            }
        }
        // A null weighting is rejected, but the 0.0 default set at creation passes.
        if (graphicBenchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING) == null) {
            alertLabel.error(ATRResource.getString("benchmarkConstituentPanel.weight.not.set"));
            return false;
        }
        // The return type is required only while the share type is selected.
        if (isShareType() && graphicBenchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.SHARE_RETURN_TYPE_ID) == null) {
            alertLabel.error(ATRResource.getString("benchmarkConstituentPanel.return.type.not.set"));
            return false;
        }
        return true;
    }

    /**
     * Clears the two share fields unless the share type is selected. It then copies
     * LOAD_INTERNAL_PERF and its end date onto the constituent, overwriting earlier values. For
     * the bench type they come from the benchmark whose BENCH_ID matches ENTITY_ID. For the share
     * type they come from the portfolio of the share whose PORTF_SHARE_ID matches. Otherwise, or
     * when no match is found in localMoSet, they become false and null.
     */
    ManagedObject getBenchmarkDefinitionGraphicMo() {
        if (!isShareType()) {
            localMoSet.update(graphicBenchmarkDefinitionMo.getKey(), BenchmarkDefinitionGraphicType.SHARE_RETURN_TYPE_ID, null);
            localMoSet.update(graphicBenchmarkDefinitionMo.getKey(), BenchmarkDefinitionGraphicType.SHARE_SOURCE_ID, null);
        }
        boolean loadInternalPerf = false;
        Date loadInternalPerfEndDate = null;
        final Integer entityId = graphicBenchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.ENTITY_ID);
        if (isBenchType()) {
            final ManagedObject benchmarkMo = localMoSet.getAll(BenchmarkType.INSTANCE).filter(BenchmarkType.BENCH_ID, entityId)
                    .getFirstOrNull();
            if (benchmarkMo != null) {
                loadInternalPerf = benchmarkMo.get(BenchmarkType.LOAD_INTERNAL_PERF);
                loadInternalPerfEndDate = benchmarkMo.get(BenchmarkType.LOAD_INTERNAL_PERF_END_DATE);
            }
        } else if (isShareType()) {
            // Example: ENTITY_ID 7 finds the share class with PORTF_SHARE_ID 7, then that share's
            // PORTF_ID selects the portfolio whose flags are copied.
            final ManagedObject shareMo = localMoSet.getAll(PortfolioShareClassType.INSTANCE)
                    .filter(PortfolioShareClassType.PORTF_SHARE_ID, entityId).getFirstOrNull();
            if (shareMo != null) {
                final ManagedObject portfolioMo = localMoSet.getAll(PortfolioType.INSTANCE)
                        .filter(PortfolioType.ID, shareMo.get(PortfolioShareClassType.PORTF_ID))
                        .getFirstOrNull();
                if (portfolioMo != null) {
                    loadInternalPerf = portfolioMo.get(PortfolioType.LOAD_INTERNAL_PERF);
                    loadInternalPerfEndDate = portfolioMo.get(PortfolioType.LOAD_INTERNAL_PERF_END_DATE);
                }
            }
        }
        localMoSet.update(graphicBenchmarkDefinitionMo.getKey(), BenchmarkDefinitionGraphicType.LOAD_INTERNAL_PERF, loadInternalPerf);
        localMoSet.update(graphicBenchmarkDefinitionMo.getKey(), BenchmarkDefinitionGraphicType.LOAD_INTERNAL_PERF_END_DATE, loadInternalPerfEndDate);
        return graphicBenchmarkDefinitionMo;
    }

    private void setResizePanelFunctor(final ResizePanelFunctor resizePanelFunctor) {
        this.resizePanelFunctor = resizePanelFunctor;
    }

    /**
     * Keeps portfolios whose ID is strictly greater than ALL_PORTFOLIOS_ID and whose type is
     * neither GIPS composite nor linked fund. It keeps share classes that are alive and whose
     * portfolio, resolved in the caller's set, passes that same filter. It drops benchmarks whose
     * BENCH_ID equals benchId. It also takes whatever MoSetUtils.getAllMos returns for the four
     * listed types, and adds the constituent itself.
     */
    private MoSet initLocalMoSet(final ReadOnlyMoSet moSet, final ManagedObject graphicBenchmarkDefinitionMo) {
        final MoFilter portfolioFilter = new AndFilter(new StrictlyGreaterThanFilter(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID),
                new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE)),
                new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.LINKED_FUND)));
        final MoFilter shareFilter = shareMo -> {
            final ManagedObject portfolioMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
            return portfolioFilter.accept(portfolioMo);
        };
        return MoSetBuilder.init().addAll(moSet.getAll(PortfolioType.INSTANCE, portfolioFilter))
                .addAll(moSet.getAll(PortfolioShareClassType.INSTANCE,
                        new AndFilter(shareFilter, new MoFieldFilter(PortfolioShareClassType.IS_ALIVE, Boolean.TRUE))))
                .addAll(MoSetUtils.getAllMos(moSet, BenchmarkDefinitionGraphicType.INSTANCE, BenchmarkType.INSTANCE, PortfolioType.INSTANCE,
                        PortfolioShareClassType.INSTANCE))
                .addAll(moSet.getAll(BenchmarkType.INSTANCE, new MoFieldExcludedFilter(BenchmarkType.BENCH_ID, benchId))).add(graphicBenchmarkDefinitionMo)
                .getMoSet();
    }

    /**
     * Sets defaults for every editable field except ENTITY_ID, which is not set here, so
     * checkConstituent refuses the new constituent until an entity is chosen. The entity type
     * starts as INDEX, matching the first mode of the combo.
     */
    private static ManagedObject createNewBenchmarkDefinition(final BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider,
            final Integer periodId) {
        return ManagedObjectBuilder.init(BenchmarkDefinitionGraphicType.INSTANCE)
                .set(BenchmarkDefinitionGraphicType.ID, benchmarkGraphicDataIdProvider.getNextConstituentId())
                .set(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID, TEntityTypeType.INDEX)
                .set(BenchmarkDefinitionGraphicType.PERIOD_ID, periodId)
                .set(BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING, 0.0).set(BenchmarkDefinitionGraphicType.LOCAL_CURRENCY, false)
                .set(BenchmarkDefinitionGraphicType.CUR_DAYS_OFFSET, 0).set(BenchmarkDefinitionGraphicType.DAY_OFFSET, 0)
                .set(BenchmarkDefinitionGraphicType.SHARE_RETURN_TYPE_ID, TTotalReturnNetOrGrossShareValueType.MO_NET_OF_FEES.getId())
                .set(BenchmarkDefinitionGraphicType.LOAD_INTERNAL_PERF, false).set(BenchmarkDefinitionGraphicType.LOAD_INTERNAL_PERF_END_DATE, null)
                .set(BenchmarkDefinitionGraphicType.HURDLE_RATE_TYPE_ID, THurdleRateTypeType.DEFAULT_TYPE_ID).set(BenchmarkDefinitionGraphicType.HURDLE_RATE_PERCENTAGE, null)
                .getMo();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        // The factory is bound to localMoSet and the shared selection handler, so every editor it
        // produces writes into the local copy.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);
        editorFactory.setFocusManager(focusManager);
        entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder
                .init(ENTITY_SELECTION_MODE_COMBO_MODEL, editorFactory, selectionHandler, moAccess, this, localMoSet)
                .withoutShorcuts().withoutBorder();
        final EntitiesChoicePanel entitiesChoicePanel = entitiesChoicePanelBuilder.getPanel();
        entityChoiceSelectionManager = entitiesChoicePanel.getEntityChoiceSelectionManager();
        // The share source choices depend on the currently selected share (see ShareSourceFilter),
        // so the combo is refreshed on each share class selection.
        final JMoComboBox shareSourceComboBox = (JMoComboBox) editorFactory.getEditor(
                BenchmarkDefinitionGraphicType.SHARE_SOURCE_ID, true,
                new ShareSourceFilter());
        selectionHandler.addListener(PortfolioShareClassType.INSTANCE, (MoSingleSelectionListener) shareMo -> shareSourceComboBox.refresh());
        final JLabel shareSourceLabel = editorFactory.getLabel(BenchmarkDefinitionGraphicType.SHARE_SOURCE_ID);
        // Groups the share source and return type editors so they can be shown or hidden together
        // with the share mode.
        shareOptionsPanel = GUIGridPanelBuilder.init()
                .add(shareSourceLabel).add(shareSourceComboBox).newRow()
                .add(editorFactory, BenchmarkDefinitionGraphicType.SHARE_RETURN_TYPE_ID, false).getFilledPanel();
        shareOptionsPanel.setName("shareOptionsPanel");
        final JPanel constituentDataPanel = GUIGridPanelBuilder.init()
                .add(entitiesChoicePanel, 2, new Insets(5, 0, 5, 5)).newRow()
                .add(editorFactory, BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING, false).newRow()
                .add(editorFactory, BenchmarkDefinitionGraphicType.DAY_OFFSET, false).newRow()
                .add(editorFactory, BenchmarkDefinitionGraphicType.LOCAL_CURRENCY, false).newRow()
                .add(editorFactory, BenchmarkDefinitionGraphicType.CUR_DAYS_OFFSET, false).newRow()
                .add(editorFactory, BenchmarkDefinitionGraphicType.HURDLE_RATE_PERCENTAGE).newRow()
                .add(editorFactory, BenchmarkDefinitionGraphicType.HURDLE_RATE_TYPE_ID, false).newRow()
                .add(shareOptionsPanel, 2, new Insets(5, 0, 5, 5)).getFilledPanel();
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("benchmark.constituent")));
        JComponentUtils.resizeAllPanelLabels(this);
        add(constituentDataPanel, BorderLayout.CENTER);
        add(alertLabel, BorderLayout.SOUTH);

        // These mappings let the fieldToFocus passed to showDialog target the entity combo or the
        // mode combo inside the choice panel.
        focusManager.addFocusForField(BenchmarkDefinitionGraphicType.ENTITY_ID, entitiesChoicePanel::setFocusOnEntityCombo);
        focusManager.addFocusForField(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID, () -> entitiesChoicePanelBuilder.getEntitySelectionComboBox().requestFocus());
        // Runs while the functor is still NULL, so this only sets the initial preferred size.
        resizePanel();
    }

    /**
     * Picks the size from the current entity type and then runs the functor, which is a no-op
     * before showDialog and repacks the dialog afterwards.
     */
    private void resizePanel() {
        if (isShareType()) {
            JComponentUtils.resizeComponent(BenchmarkConstituentPanel.this, SHARE_PANEL_DIMENSION);
        } else {
            JComponentUtils.resizeComponent(BenchmarkConstituentPanel.this, MAIN_PANEL_DIMENSION);
        }
        resizePanelFunctor.run();
    }

    private void initListeners() {
        // Each entity kind stores a different id field of the selected mo into ENTITY_ID:
        // PORTF_SHARE_ID for shares, BENCH_ID for benchmarks and ID for composite indexes.
        selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new EntitySelectionListener(PortfolioShareClassType.PORTF_SHARE_ID));
        selectionHandler.addListener(BenchmarkType.INSTANCE, new EntitySelectionListener(BenchmarkType.BENCH_ID));
        selectionHandler.addListener(CompositeIndexType.INSTANCE, new EntitySelectionListener(CompositeIndexType.ID));
        // On a mode change it shows the share options only for SHARE and stores the mode's entity
        // type. It also clears ENTITY_ID so that an id from the previous kind is not kept, and
        // resizes. This listener is registered after initialiseSelections, so the initial mode
        // selection does not clear a loaded ENTITY_ID.
        entitiesChoicePanelBuilder.addListenerOnEntitySelection(entitySelectionMode -> {
            shareOptionsPanel.setVisible(EntitySelectionMode.SHARE == entitySelectionMode);
            localMoSet.update(graphicBenchmarkDefinitionMo.getKey(), BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID, entitySelectionMode.getEntityTypeId());
            localMoSet.update(graphicBenchmarkDefinitionMo.getKey(), BenchmarkDefinitionGraphicType.ENTITY_ID, null);
            resizePanel();
        });
    }

    /**
     * Maps the stored entity type to one of the three modes. When an entity id is present it
     * selects that entity by a key built from the mode's object type; otherwise it only sets the
     * mode combo.
     */
    private void initialiseSelections() {
        final Integer entityTypeId = graphicBenchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID);
        final Integer entityId = graphicBenchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.ENTITY_ID);
        final EntitySelectionMode entitySelectionMode = EntitySelectionModeUtils.getEntitySelectionMode(entityTypeId,
                ENTITY_SELECTION_MODE_COMBO_MODEL);
        if (entityId != null) {
            entityChoiceSelectionManager.select(entitySelectionMode, KeyBuilder.createSingle(entitySelectionMode.getObjectType(), entityId), localMoSet,
                    false);
        } else {
            entitiesChoicePanelBuilder.getEntitySelectionComboBox().setSelectedItem(entitySelectionMode);
        }
        // Sets visibility explicitly, since the mode listener that normally toggles the share
        // options is not registered yet.
        shareOptionsPanel.setVisible(isShareType());
    }

    /**
     * Reads ENTITY_TYPE_ID on each call, so the result follows the value the mode listener writes;
     * it is true only when the id equals 11.
     */
    private boolean isShareType() {
        final Integer entityTypeId = graphicBenchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID);
        return IntegerUtils.equals(Integer.valueOf(11), entityTypeId);
    }

    /**
     * Same as isShareType, but compares the entity type id with 2.
     */
    private boolean isBenchType() {
        final Integer entityTypeId = graphicBenchmarkDefinitionMo.get(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID);
        return IntegerUtils.equals(Integer.valueOf(2), entityTypeId);
    }

    /**
     * Hook run after each resize; NULL does nothing and is used until a dialog exists.
     */
    interface ResizePanelFunctor {
        ResizePanelFunctor NULL = () -> {
        };

        void run();
    }

    /**
     * Copies the id of the selected entity into ENTITY_ID. A null selection is ignored, so a
     * deselection keeps the previous id.
     */
    private class EntitySelectionListener implements MoSingleSelectionListener {
        private final IntegerField idField;

        private EntitySelectionListener(final IntegerField idField) {
            this.idField = idField;
        }

        @Override
        public void moSelected(final ManagedObject mo) {
            if (mo != null) {
                localMoSet.update(graphicBenchmarkDefinitionMo.getKey(), BenchmarkDefinitionGraphicType.ENTITY_ID, mo.get(idField));
            }
        }
    }

    /**
     * Limits the share source combo to source holdings linked to the currently selected share
     * through ShareSourceHolding rows in the caller's set. Example: if share 7 has rows pointing
     * to source holdings 1 and 3, only those two are accepted.
     */
    private class ShareSourceFilter implements MoFilter {

        /**
         * Caches the linked source holding ids per share id for the panel's lifetime, so each
         * share's rows are looked up once and later changes to moSet for that share are not seen.
         */
        private final Map<Integer, Set<Integer>> sourceHoldingIdsByShareId = new HashMap<>();

        @Override
        public boolean accept(final ManagedObject sourceHoldingMo) {
            if (sourceHoldingMo == null) {
                return false;
            }
            final ManagedObject shareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
            // With no share selected yet, every non-null source holding is accepted.
            if (shareMo == null) {
                return true;
            }
            final Integer shareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);

            final Set<Integer> sourceHoldingIdsForShare = sourceHoldingIdsByShareId.computeIfAbsent(shareId, k ->
                    moSet.getAll(ShareSourceHoldingType.INSTANCE, new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID, shareId))
                            .getUniqueValues(ShareSourceHoldingType.SOURCE_HOLDING_ID));
            return sourceHoldingIdsForShare.contains(sourceHoldingMo.get(TSourceHoldingType.ID));
        }

    }
}
