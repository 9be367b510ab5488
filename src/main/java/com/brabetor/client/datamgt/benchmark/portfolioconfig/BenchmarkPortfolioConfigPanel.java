/*
 * Shows the links between one benchmark and its portfolios in a filterable, multi-select table,
 * with configuration and begin and end dates, and offers actions to open a portfolio or a
 * configuration assignment. The constructor loads all data into one MoSet first, and only then
 * builds the table, toolbar and popup menu on it. One MoSelectionHandler is shared by the table
 * and both actions, so selecting a link row is what the actions act on.
 */
package com.brabetor.client.datamgt.benchmark.portfolioconfig;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ConfigurationAssignementFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Panel to display links between benchmark and portfolio configuration
 */
class BenchmarkPortfolioConfigPanel extends JPanel
{
    /**
     * Id of the benchmark whose link rows and portfolios are queried.
     */
    private final Integer benchId;
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Filled once by loadData, then shared by the table, the Excel export and the open-portfolio
     * action.
     */
    private MoSet moSet;

    /**
     * Panel to display benchmark/portfolio configuration links
     *
     * @param benchId         benchmark id
     * @param moAccess        MoAccess
     * @param isRightReadOnly read only
     */
    BenchmarkPortfolioConfigPanel(final Integer benchId, final MoAccess moAccess, final boolean isRightReadOnly)
    {
        this.benchId = benchId;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();

        // Order matters: createLayout hands moSet to the table builder and the actions, so the set
        // must be loaded first.
        loadData();
        createLayout();
    }

    private void loadData()
    {
        // Combines three sources into one set: cached configuration types and their language rows,
        // names of portfolios joined to this benchmark through the link's ATPTF_ID, and every
        // column of this benchmark's link rows. Both queries go through a single runQueries call.
        final MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(new ObjectType[]{TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE}))
                .addAll(moAccess.runQueries(new MoQuery[]{
                        moAccess.startQuery(PortfolioType.INSTANCE,
                                Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.BENCH_ID, benchId),
                                        Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID)))
                                .select(PortfolioType.NAME),
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.equal(ATTRLinkAttrPtfBenchType.BENCH_ID, benchId)).selectAll()}));

        moSet = moSetBuilder.getMoSet();
    }

    private void createLayout()
    {
        setLayout(new BorderLayout());
        // The table is built on link rows only; the other objects in moSet sit beside them in the
        // same set. External filtering and multiple selection are on, and MoStatusProvider.NULL
        // adds no status checks.
        final JMoTablePanel panel = JMoTableBuilder.init(
                ATTRLinkAttrPtfBenchType.INSTANCE,
                moSet,
                selectionHandler, descriptionHandler,
                MoStatusProvider.NULL,
                isRightReadOnly
        ).addColumn(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                .addColumn(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                .addColumn(ATRResource.getString("beginDate"), ATTRLinkAttrPtfBenchType.BEGIN_DATE)
                .addColumn(ATRResource.getString("endDate"), ATTRLinkAttrPtfBenchType.END_DATE)
                .setExternallyFilterable(true)
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        final JMoTable configTable =  panel.getTable();
        // The default popup is created first so the Excel entries can be added to it; the two open
        // actions are appended after a separator before it is set on the table.
        final JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(configTable);
        ExcelSupportBuilder.addExcelSupportToJMo(configTable, popupMenu, moSet);

        final MoOpenFrameAction openPortfAction = createOpenPortfAction();
        final OpenConfigurationAction openConfigurationAction = new OpenConfigurationAction(moAccess);
        // The toolbar belongs to the table panel but is re-added to this panel's NORTH region,
        // which in Swing removes it from its former parent, leaving the table panel alone in
        // CENTER.
        final JToolBar toolBar = panel.getToolBar();
        toolBar.addSeparator();
        toolBar.add(openPortfAction).setName("openPortfAction");
        toolBar.add(openConfigurationAction).setName("openConfigurationAction");

        popupMenu.addSeparator();
        popupMenu.add(openPortfAction);
        popupMenu.add(openConfigurationAction);
        configTable.setPopupMenu(popupMenu);
        add(toolBar, BorderLayout.NORTH);
        add(panel, BorderLayout.CENTER);

        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("BmkPtfLinkPanel.Title.PtfLinks")));
    }

    private MoOpenFrameAction createOpenPortfAction()
    {
        // The repository builds the action from the link attribute ATPTF_ID, the shared selection
        // handler and moSet; the anonymous provider only supplies its label, tooltip, icon and the
        // portfolio-data right it needs.
        final MoOpenFrameAction openPortfAction = OpenFrameActionCreatorRepository.getOpenFrameAction(ATTRLinkAttrPtfBenchType.ATPTF_ID,
                selectionHandler, moAccess, moSet, this,
                new ActionPropertiesProvider()
                {
                    @Override
                    public String getName()
                    {
                        return ATRResource.getStringWithEllipse("view.portfolio");
                    }

                    @Override
                    public String getDescription()
                    {
                        return ATRResource.getStringWithEllipse("view.portfolio");
                    }

                    @Override
                    public Icon getIcon()
                    {
                        return IconRepository.STANDARD_PORTFOLIO_ICON;
                    }

                    @Override
                    public ManagedObject getUnitRight()
                    {
                        return TechUnitRightType.PORTFOLIO_DATA;
                    }
                });

        // The action starts disabled before it is placed on the toolbar and in the popup.
        openPortfAction.setEnabled(false);
        return openPortfAction;
    }

    /**
     * Opens the configuration assignment frame for the selected link row, keyed by its portfolio
     * id, configuration id and begin date. It tracks the selection through its own listener on the
     * shared handler.
     */
    class OpenConfigurationAction extends MoOpenFrameAction
    {
        /**
         * Last link row handed over by the selection listener, or null when nothing is selected.
         */
        private ManagedObject linkPortfolioMo;

        OpenConfigurationAction(final MoAccess moAccess)
        {
            putValue(Action.NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Configs"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfConfig"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("portfolio.configuration"));
            // Ties the action to the portfolio-configuration right for the current user and
            // locale.
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_CONFIG));
            setEnabled(false);
            // Inside the lambda, this is the OpenConfigurationAction, so each selection change
            // both toggles the enabled state and stores the row; the lambda parameter only shadows
            // the field's name.
            selectionHandler.addListener(ATTRLinkAttrPtfBenchType.INSTANCE, (MoSingleSelectionListener) linkPortfolioMo -> {
                setEnabled(linkPortfolioMo != null);
                this.moSelected(linkPortfolioMo);
            });
        }

        @Override
        public void actionPerformed()
        {
            // Guards against a call with no stored link row, in which case nothing opens.
            if (linkPortfolioMo == null)
            {
                return;
            }
            // Example: a link row with portfolio id 12 and configuration id 3 yields a frame
            // object for 12, 3 and that row's begin date, which FrameManager then opens.
            final ManagedObject frameMo = ConfigurationAssignementFrameType.frameMo(linkPortfolioMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID), linkPortfolioMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID), linkPortfolioMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
            FrameManager.open(frameMo);
        }

        @Override
        public void moSelected(final ManagedObject linkPortfolioMo)
        {
            this.linkPortfolioMo = linkPortfolioMo;
        }
    }
}
