/*
 * Shows the outcome of one ex-ante simulation in two tabs, operation messages and a risk results
 * breakdown. The constructor builds both tabs once and keeps the messages container and the
 * breakdown panel in fields. refreshBottomPanel then fills them from one simulation's messages and
 * result objects. It relies on those fields, so it can only work after construction has finished.
 * A fresh instance is created for each completed run, so one refresh per panel is the usual path.
 */
package com.brabetor.client.risk.exante.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.OperationFollowUpPanel;
import com.brabetor.client.risk.exante.restitution.RiskExAnteBreakdownTreePanel;
import com.brabetor.client.risk.exante.restitution.RiskExAnteFieldCategoryFilter;
import com.brabetor.client.risk.exante.restitution.RiskExAnteResultsManager;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.metamodel.portfolio.CalcOptionCategory;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Result panel
 */
public class RiskExAnteSimulationResultPanel extends JPanel {

    /**
     * Holds only the current follow-up panel. It is created empty by createMessagePanel and its
     * content is replaced on each refresh.
     */
    private JPanel messagesPanel;
    /**
     * Created once during layout and refreshed in place, so the results tab component itself is
     * never swapped.
     */
    private RiskExAnteBreakdownTreePanel breakdownPanel;
    private final TechWrapper techWrapper;
    private final MoAccess moAccess;


    /**
     * createLayout runs last, after both collaborators are stored, because createResultsPanel
     * hands moAccess and techWrapper to the breakdown panel.
     */
    public RiskExAnteSimulationResultPanel(MoAccess moAccess, TechWrapper techWrapper) {
        super(new BorderLayout());
        this.techWrapper = techWrapper;
        this.moAccess = moAccess;
        createLayout();
    }

    /**
     * portfMo and portfConfigMo must be non-null, because their ids are read directly. The caller
     * guarantees this through checkDataReady.
     */
    protected void refreshBottomPanel(ManagedObject portfMo, ManagedObject portfConfigMo, Date calculDate, List<Message> messages, List<ManagedObject> resultMos, int periodId, int calculationStepId, List<ManagedObject> attrInstrRefMos) {
        // The follow-up panel receives the messages together with a loader. The loader supplies
        // the objects it needs to describe linked values.
        OperationFollowUpPanel riskExAnteSimulationFollowUpPanel = new OperationFollowUpPanel(moAccess, messages, new OperationFollowUpPanel.Loader() {
                            public void loadData(MoSetBuilder moSetBuilder, MoAccess moAccess) {
                                // The follow-up panel's loader pulls the initial objects of every
                                // risk field that is a link, plus the data provider and
                                // configuration typologies, so linked values can be described.
                                for (Field field : CalcOptionCategory.getRiskFields()) {
                                    if (field instanceof LinkField) {
                                        moSetBuilder.addAll(((LinkField) field).getTargetType().getInitialMos());
                                    }
                                }
                                moSetBuilder.addAll(moAccess.getFromCache(new ObjectType[]{TDataProviderType.INSTANCE, TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE}));
                            }
                        }, true);
        // The messages tab keeps only the latest follow-up panel.
        messagesPanel.removeAll();
        messagesPanel.add(riskExAnteSimulationFollowUpPanel, BorderLayout.CENTER);
        // Both ids are read once and used twice: to build the simulation results manager and to
        // tell the breakdown panel which configuration the results belong to.
        Integer configId = portfConfigMo.get(TPortfConfigType.ID);
        Integer portfId = portfMo.get(PortfolioType.ID);
        // Results are wrapped for simulation mode and filtered to fields tagged RESULTS. The last
        // argument is passed as null.
        breakdownPanel.refreshResults(portfMo, RiskExAnteResultsManager.initForSimulation(resultMos, moAccess, portfId, configId, calculDate, attrInstrRefMos),
                configId,
                calculDate,
                periodId,
                calculationStepId,
                new RiskExAnteFieldCategoryFilter(Tag.RESULTS, true),
                null);
    }

    /**
     * Builds the tabs in a fixed order. Messages is added first, so JTabbedPane selects it by
     * default when the panel appears.
     */
    private void createLayout() {
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add("Messages", createMessagePanel());
        tabbedPane.add(ATRResource.getString("Restitution"), createResultsPanel());
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Stores the breakdown panel in a field before returning it, so refreshBottomPanel can reach
     * the same instance that sits in the tab.
     */
    private Component createResultsPanel() {
        breakdownPanel = new RiskExAnteBreakdownTreePanel(moAccess, true, techWrapper);
        return breakdownPanel;
    }


    /**
     * The container uses BorderLayout so the follow-up panel added at CENTER fills the whole tab.
     */
    private Component createMessagePanel() {
        messagesPanel = new JPanel(new BorderLayout());
        return messagesPanel;
    }



}
