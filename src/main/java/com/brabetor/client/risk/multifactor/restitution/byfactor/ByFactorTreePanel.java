/*
 * Renders by-factor multi-factor risk results from a shared MoSet as a tree table with a charts
 * tab. refreshResultsView picks the root total, root factor and child factor results, links them
 * with association objects in the set, then rebuilds the whole content. The floor and precision
 * managers and the table-model listener are created once and survive rebuilds. Floor and precision
 * changes only repaint, while choosing another table model stores its id and rebuilds. An audit
 * launcher, enabled by a launch right, opens a frame for the loaded results.
 */
package com.brabetor.client.risk.multifactor.restitution.byfactor;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RiskExAnteMultiFactorAuditLauncherFrameType;
import com.brabetor.client.risk.multifactor.restitution.FloorManager;
import com.brabetor.client.risk.multifactor.restitution.NegatifRenderer;
import com.brabetor.client.risk.multifactor.restitution.RiskMultiFactorGraphPanel;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.precision.PrecisionManager;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetabbed.TreeTabbedPane;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.results.riskmultifactor.RiskMultiFactorResultByFactorStringifier;
import com.brabetor.metamodel.results.riskmultifactor.RiskMultiFactorResultsByFactorUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.risk.multifactor.RiskMultiFactorByFactorTableType;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

class ByFactorTreePanel extends JPanel {

    /**
     * Table model instance in use; it starts as the default instance from techWrapper and is
     * replaced by the listener when the user picks another model.
     */
    private Integer modelId;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    /**
     * Not final because helper methods set it in the constructor; the same instance is reused on
     * every rebuild, so the current floor carries over.
     */
    private FloorManager floorManager;
    private PrecisionManager precisionManager;
    private final MoAccess moAccess;
    private final TechWrapper techWrapper;
    private TableModelChangesListener tableModelChangesListener;
    private final MoDescriptionHandler descriptionHandler;

    ByFactorTreePanel(MoSet moSet, MoAccess moAccess, TechWrapper techWrapper) {
        super(new BorderLayout());
        this.moAccess = moAccess;
        this.techWrapper = techWrapper;
        modelId = techWrapper.getDefaultTableModelInstance(RiskMultiFactorByFactorTableType.INSTANCE);
        descriptionHandler = moAccess.getDescriptionHandler();
        this.moSet = moSet;
        selectionHandler = new MoSelectionHandler();
        // The managers and listener must exist before any rebuild, because rebuildPanel reads all
        // three.
        createFloorManager();
        createPrecisionManager();
        createTableModelChangesListener();
    }

    private void createPrecisionManager() {
        // Precision changes call refreshTable, a repaint, not a full rebuild.
        precisionManager = new PrecisionManager(this::refreshTable);
    }

    private void createFloorManager() {
        floorManager = new FloorManager(this::refreshTable);
    }

    /**
     * Called by ByFactorPanel after results are loaded. The root total may be null when no results
     * were loaded; the factor lists are then typically empty too.
     */
    void refreshResultsView() {
        ManagedObject rootResultTotalMo = moSet.getAll(RiskMultiFactorResultType.INSTANCE,
                RiskMultiFactorResultsByFactorUtils.getRootTotalFilter()).getFirstOrNull();
        List<ManagedObject> rootFactorResultMos =
                moSet.getAll(RiskMultiFactorResultType.INSTANCE,
                        RiskMultiFactorResultsByFactorUtils.getRootFactorFilter());
        List<ManagedObject> childFactorResultMos =
                moSet.getAll(RiskMultiFactorResultType.INSTANCE,
                        RiskMultiFactorResultsByFactorUtils.getChildFactorFilter(moSet));
        // Link the root and child factor results into the hierarchy
        RiskMultiFactorResultsByFactorUtils.createAssocMos(
                rootFactorResultMos, childFactorResultMos, rootResultTotalMo, moSet);

        // The root is passed on so refreshPanel need not repeat the lookup.
        refreshPanel(rootResultTotalMo);
    }

    private void refreshPanel(ManagedObject rootResultTotalMo) {
        // A null root comes from the listener after a model change; it is looked up again with the
        // same root-total filter.
        if (rootResultTotalMo == null) {
            rootResultTotalMo = moSet.getAll(RiskMultiFactorResultType.INSTANCE,
                    RiskMultiFactorResultsByFactorUtils.getRootTotalFilter()).getFirstOrNull();
        }
        // Old content is removed even when no root exists, so empty results leave the panel blank.
        // revalidate and repaint are needed after changing Swing children.
        removeAll();
        if (rootResultTotalMo != null) {
            rebuildPanel(rootResultTotalMo);
        }
        revalidate();
        repaint();
    }

    /**
     * Repaints in place without rebuilding, so the tree, hierarchy and selection stay as they are.
     */
    private void refreshTable() {
        updateUI();
        revalidate();
        repaint();
    }

    private void rebuildPanel(ManagedObject rootResultMo) {

        // The hierarchy is derived from the root and the associations created in
        // refreshResultsView, so that step must come first.
        HierarchyManager hierarchyManager = RiskMultiFactorResultsByFactorUtils
                .createHierarchyManagerForByFactor(rootResultMo, moSet);

        // One stringifier is shared by the tree's node names and the graph panel, so both label
        // factors alike.
        RiskMultiFactorResultByFactorStringifier riskMultiFactorResultByFactorStringifier =
                new RiskMultiFactorResultByFactorStringifier();

        // Floor and precision are read once here, so the built tree uses the values current at
        // rebuild time. Both negative-aware columns use a renderer keyed on the matching result
        // attribute.
        TreeTabbedPane treeTabbedPane = TableModelBuilderFactory.initTree(RiskMultiFactorByFactorTableType.INSTANCE,
                techWrapper, modelId, moSet, hierarchyManager, selectionHandler,
                tableModelChangesListener, moAccess)
                .overrideFirstColumnName(ATRResource.getString("factor"))
                .setNodeNameField(riskMultiFactorResultByFactorStringifier)
                .setFloor(floorManager.getFloor())
                .setPrecision(precisionManager.getPrecision())
                .setColumnRenderer(RiskMultiFactorByFactorTableType.CONTRIB_TE,
                        new NegatifRenderer(RiskMultiFactorResultType.CONTRIB_TE))
                .setColumnRenderer(RiskMultiFactorByFactorTableType.RISK_STRUCTURE,
                        new NegatifRenderer(RiskMultiFactorResultType.RISK_STRUCTURE))
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                .getTreeTabbedPaneBuilder()
                .addTab(createGraphPanel(hierarchyManager, riskMultiFactorResultByFactorStringifier),
                        ATRResource.getString("charts"),
                        ATRResource.getString("view.charts"),
                        IconsResource.getImageIcon("charts"))
                .addLeftActions(createOpenAuditAction())
                .get();

        // Order: floor label, floor box, apply button, then glue that pushes the precision buttons
        // to the far end; the setName values identify the buttons.
        final JToolBar tableToolbar = treeTabbedPane.getRightTableToolbar();
        tableToolbar.add(new JLabel(ATRResource.getString("stringifier.floor")));
        tableToolbar.addSeparator();
        tableToolbar.add(floorManager.getFloorTextBox());
        tableToolbar.addSeparator();
        tableToolbar.add(floorManager.getApplyFloorAction()).setName("applyFloor");
        tableToolbar.add(Box.createGlue());
        tableToolbar.add(precisionManager.getMorePrecisionAction()).setName("morePrecision");
        tableToolbar.add(precisionManager.getLessPrecisionAction()).setName("lessPrecision");

        // Starts the selection handler, which is also given to the graph panel, on the root total
        // row.
        treeTabbedPane.getLeftTable().select(rootResultMo.getKey());

        add(treeTabbedPane, BorderLayout.CENTER);
    }

    /**
     * The graph panel shares the set, hierarchy, stringifier and selection handler with the tree.
     * Its filter provider uses the same hierarchy to tell root factors from child factors.
     */
    private RiskMultiFactorGraphPanel createGraphPanel(HierarchyManager hierarchyManager, RiskMultiFactorResultByFactorStringifier riskMultiFactorResultByFactorStringifier) {
        return new RiskMultiFactorGraphPanel(
                selectionHandler,
                descriptionHandler,
                moSet, hierarchyManager, riskMultiFactorResultByFactorStringifier,
                new ByFactorFilterComboModelProvider(hierarchyManager, descriptionHandler),
                moAccess.getLocale());
    }

    private MoOpenFrameAction createOpenAuditAction() {
        return new OpenAuditAction();
    }

    /**
     * The listener reads modelId when asked, so it always reports the current model. A new
     * selection, whatever its table type, triggers a full rebuild with a null root.
     */
    private void createTableModelChangesListener() {
        tableModelChangesListener = new TableModelChangesListener() {
            @Override
            public Integer getCurrentModelId() {
                return modelId;
            }

            @Override
            public void newModelSelected(ObjectType tableType, Integer newModelId) {
                modelId = newModelId;
                refreshPanel(null);
            }
        };
    }

    /**
     * Toolbar action that opens the ex-ante multi-factor audit launcher; access depends on the
     * launch right set in its constructor.
     */
    private class OpenAuditAction extends MoOpenFrameAction {

        private OpenAuditAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("audit.exante.multifactor.risk"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("RiskTreatmentFrame.risk.multiFactorExAnte.audit"));
            putValue(LONG_DESCRIPTION, ATRResource.getString("RiskTreatmentFrame.risk.multiFactorExAnte.audit"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                    .accessible(TechUnitRightType.LAUNCH_RISK_EX_ANTE_MULTI_FACTOR));
        }

        @Override
        public void actionPerformed() {
            // Values come from whichever result is first in the set, not from the selected row.
            ManagedObject selectedResultMo = moSet.getAll(RiskMultiFactorResultType.INSTANCE).getFirstOrNull();
            Integer portfId = selectedResultMo.get(RiskMultiFactorResultType.PORTF_ID);
            Integer configId = selectedResultMo.get(RiskMultiFactorResultType.PORTF_CONFIG_ID);
            Date calculDate = selectedResultMo.get(RiskMultiFactorResultType.CALCUL_DATE);
            Date beginDate = selectedResultMo.get(RiskMultiFactorResultType.BEGIN_DATE);
            FrameManager.open(RiskExAnteMultiFactorAuditLauncherFrameType.frameMo(portfId, configId, null, calculDate, beginDate));
        }
    }
}
