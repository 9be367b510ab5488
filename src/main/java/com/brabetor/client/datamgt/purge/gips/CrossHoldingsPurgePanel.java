/*
 * Builds the cross-holdings purge form and launches the purge from it. The constructor loads GIPS
 * composites, their portfolio codes and names, and GIPS firms into moSet, then lays out an entity
 * chooser (composite or firm), a date range and a delete-all check box. The owning dialog can then
 * preset the chosen entity and the dates through initialiseSelection, which relies on the chooser
 * that createLayout creates. At launch, checkAllEntitiesAreSelected stops the purge when nothing
 * is selected. launchPurge reads the entity and dates and opens an impact dialog whose callback
 * starts the batch purge.
 */
package com.brabetor.client.datamgt.purge.gips;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entitiesloader.EntityChoiceSelectionManager;
import com.brabetor.client.components.entitiesloader.QueriesProviderDefaultImpl;
import com.brabetor.client.components.entitiesloader.QuerySelectionModeVisitorForCrossHoldings;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impact.LaunchDoubleCountingImpactRetriever;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel for launching the purge
 *
 */
public class CrossHoldingsPurgePanel extends AbstractPurgePanel {

    public CrossHoldingsPurgePanel(final MoAccess moAccess) {
        super(false, moAccess.useReadOnlyFiltering(GipsCompositeType.INSTANCE));
        // loadData must run before createLayout because createEntitiesPanel hands moSet to the
        // chooser builder, and initialiseSelection selects within that same set.
        loadData();
        createLayout();
    }

    @Override
    protected void loadData() {
        // Three queries run in one call and are merged into a single set built with the user's
        // locale. The first gets ids of live GIPS composites by joining them to portfolios on ID
        // and requiring the GIPS composite portfolio type. The second gets portfolio codes and
        // names under the GIPS composite constraint. The third gets the id, code and name of GIPS
        // firms.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(
                moAccess.startQuery(GipsCompositeType.INSTANCE,
                        Constraints.and(Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
                                Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
                                Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE))).select(GipsCompositeType.ID),
                moAccess.startQuery(PortfolioType.INSTANCE,
                        PortfolioConstraints.getGipsCompositeConstraint(false)).select(PortfolioType.CODE)
                        .select(PortfolioType.NAME),
                moAccess.startQuery(GipsFirmType.INSTANCE)
                        .select(GipsFirmType.ID)
                        .select(GipsFirmType.CODE)
                        .select(GipsFirmType.NAME))).getMoSet();
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        add(createPanel(), BorderLayout.CENTER);
    }

    /**
     * Method invoked by the dialog before displaying it.
     *
     * @param entitySelectionMode {@link EntitySelectionMode} for the current selection
     * @param selectedMoKey       {@link Key} of the selected firm
     * @param fromDate            {@link Date} of the purge
     * @param toDate              {@link Date} of the purge
     */
    public void initialiseSelection(
            final EntitySelectionMode entitySelectionMode,
            final Key selectedMoKey,
            final Date fromDate,
            final Date toDate) {
        // Preselection needs both the mode and the key; if either is null the chooser keeps its
        // own default, while the dates below are still applied.
        if (entitySelectionMode != null && selectedMoKey != null) {
            entityChoiceSelectionManager.select(entitySelectionMode, selectedMoKey, moSet, true);
        }
        beginDateComboBox.setDate(fromDate);
        endDateComboBox.setDate(toDate);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected boolean checkAllEntitiesAreSelected() {
        // Fails the check, after telling the user, when the mode now shown in the chooser has no
        // selected object.
        final EntitySelectionMode entitySelectionMode = entitySelectionModeRetriever.getCurrentSelectionMode();
        return !noEntitySelection(entitySelectionMode);
    }

    @Override
    protected boolean checkOther() {
        //no specific check!
        return true;
    }

    @Override
    protected void launchPurge() throws Exception {
        // Entity and dates are captured into finals here, so the purge callback and the impact
        // retriever both use the values shown at launch time.
        final EntitySelectionMode entitySelectionMode = entitySelectionModeRetriever.getCurrentSelectionMode();
        final int entityTypeId = entitySelectionMode.getEntityTypeId();
        // The id comes back as an Integer and is unboxed to int for the batch call and the impact
        // retriever.
        final int entityId = getEntityId(entitySelectionMode);
        final Date beginDate = getBeginDate();
        final Date endDate = getEndDate();

        // Nothing is purged directly here. The impact dialog gets a callback that runs the batch
        // purge and reports success with true, plus a retriever that looks up double-counting
        // impacts over the same entity and period.
        final ResultImpactTriggerDialog resultImpactDialog = ResultImpactTriggerDialog
                .init(moAccess,
                        this,
                        () -> {
                            // deleteAllResults() and the user id are read only when the callback
                            // runs, unlike the entity and dates captured above.
                            PurgeBatchWrapper.getInstance().launchPurgeCrossHoldings(
                                    entityTypeId,
                                    entityId,
                                    beginDate,
                                    endDate,
                                    deleteAllResults(),
                                    moAccess.getUserId());
                            return true;
                        },
                        IATriggerDialogType.Mode.TREATMENT_CHANGES)
                .withImpactRetriever(
                        new LaunchDoubleCountingImpactRetriever(entityTypeId, entityId, beginDate, endDate));
        resultImpactDialog.showDialog(false);
    }

    /**
     * These three fields are assigned while createLayout builds the form and stay null until then.
     */
    private JCheckBox deleteAllResultsCheckBox;
    private EntitySelectionModeRetriever entitySelectionModeRetriever;
    private EntityChoiceSelectionManager entityChoiceSelectionManager;

    private JPanel createPanel() {
        deleteAllResultsCheckBox = new JCheckBox(ATRResource.getString("deleteAllCrossHoldings"));
        deleteAllResultsCheckBox.setName("deleteAllCrossHoldings");
        final JPanel datesPanel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("purge.between"), createDatesPanel(true))
                .getFilledPanel();
        datesPanel.setBorder(
                BorderFactory.createTitledBorder(ATRResource.getString("purge.performance.end.date")));

        // Stacks the entity chooser, the titled date panel and the delete-all check box in three
        // rows.
        return GUIGridPanelBuilder.init().add(createEntitiesPanel()).newRow().add(datesPanel).newRow()
                .add(deleteAllResultsCheckBox).getFilledPanel();
    }

    /**
     * Method to create Panel for entity selection.
     *
     * @return {@link JPanel} the panel for entity selection
     */
    private JPanel createEntitiesPanel() {
        // The chooser offers only the composite and firm modes, in this order.
        final EntitySelectionMode[] comboModel = new EntitySelectionMode[] {
                EntitySelectionMode.COMPOSITE, EntitySelectionMode.FIRM
        };

        // The builder receives the panel's moSet and a query provider that uses the cross-holdings
        // selection visitor. It returns the mode retriever and the selection manager that
        // launchPurge and initialiseSelection use later.
        final EntitiesChoicePanelBuilder panelBuilder = EntitiesChoicePanelBuilder.init(
                comboModel,
                editorFactory,
                selectionHandler,
                moAccess,
                this,
                moSet,
                new QueriesProviderDefaultImpl(moAccess, new QuerySelectionModeVisitorForCrossHoldings(moAccess)));

        entitySelectionModeRetriever = panelBuilder.getEntitySelectionModeRetriever();
        final EntitiesChoicePanel panel = panelBuilder.getPanel();
        entityChoiceSelectionManager = panel.getEntityChoiceSelectionManager();

        return panel;
    }

    private boolean noEntitySelection(final EntitySelectionMode entitySelectionMode) {
        // Looks up the last object selected for the mode's object type. If there is none, it shows
        // the mode's no-selection message, switches the busy state off and returns true so the
        // caller rejects the launch.
        if (selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType()) == null) {
            final String errorMessageIfNoSelection = EntitySelectionModeUtils.getErrorMessageIfNoSelection(entitySelectionMode);
            JOptionPane.showMessageDialog(this, errorMessageIfNoSelection);
            GUIUtils.busyOff(this);
            return true;
        }
        return false;
    }

    private Integer getEntityId(final EntitySelectionMode entitySelectionMode) {
        // Requires a selected object for the mode. The id is read with the id field that
        // EntitySelectionModeUtils maps to that mode.
        final AbstractField<Integer> idField = EntitySelectionModeUtils.getIdField(entitySelectionMode);
        return selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType()).get(idField);
    }

    private boolean deleteAllResults() {
        // The null guard makes this return false if it is called before createPanel has built the
        // check box.
        return (deleteAllResultsCheckBox != null && deleteAllResultsCheckBox.isSelected());
    }

}
