/*
 * Shows a share class's net value chart, with an optional reference series (a benchmark or a
 * portfolio configuration) whose NAV reference levels come from an operation run through MoAccess.
 * The constructor builds the layout first, because initReference and refreshNavLevelChart read the
 * reference checkbox, the entity type combo and selectedObjectType that createReferencePanel sets
 * up. Two selection handlers split the state: selectionHandler follows the NAV currency and source
 * holding combos and is shared with the chart panel, while referenceSelectionHandler follows the
 * reference object and target currency combos and is the one refreshNavLevelChart reads. Each
 * refresh replaces every NavRefLevelType object in moSet, with an empty list when input is
 * missing.
 */
package com.brabetor.client.datamgt.portfolio.holding.chart;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.ComponentTitledBorder;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.datamgt.operations.portfolio.nav.NavRefLevelOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.NavRefLevelType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NavEvolutionPanel extends JPanel implements ChartPanelHandler
{
    /**
     * Object ids must be greater than this to pass the entity object combo filter, so an id of 0
     * passes and -1 does not.
     */
    private static final int UNDEFINED_ID = -1;

    /**
     * Receives the NavRefLevelType results of each refresh and is also where share classes,
     * default configuration links, entity types and currencies are looked up.
     */
    private final MoSet moSet;

    private final MoDescriptionHandler descriptionHandler;

    private final ChartPanelManager chartPanelManager;

    private final LastSelectedProvider lastSelectedProvider;

    private final MoAccess moAccess;

    /**
     * Tracks selections in the NAV currency and source holding combos and is handed to the chart
     * panel too, so the chart follows them.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * Tracks the reference object and target currency selections that refreshNavLevelChart and
     * getSelectedCurrencyId read.
     */
    private final MoSelectionHandler referenceSelectionHandler;

    private JCheckBox referenceCheckBox;

    private final FilterComponentManager filterComponentManager;

    private JMoComboBox targetCurrencyCombo;

    private JMoFilterableCombo entityObjectTypeCombo;

    /**
     * Single slot holding the object type the reference object combo offers; it starts as
     * TPortfConfigType and is replaced whenever another entity type is chosen.
     */
    private ObjectType[] selectedObjectType;

    private JMoComboBox entityTypeComboBox;

    /**
     * Shows functional errors from the NAV reference level operation and is cleared at the start
     * of every refresh.
     */
    private final AlertLabel operationInvalidDataErrorLabel = new AlertLabel();

    public NavEvolutionPanel(MoSet moSet, MoDescriptionHandler descriptionHandler,
        ChartPanelManager chartPanelManager, LastSelectedProvider lastSelectedProvider,
        MoAccess moAccess)
    {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.chartPanelManager = chartPanelManager;
        this.lastSelectedProvider = lastSelectedProvider;
        this.moAccess = moAccess;

        selectionHandler = new MoSelectionHandler();
        referenceSelectionHandler = new MoSelectionHandler();

        filterComponentManager = new FilterComponentManager(moSet, descriptionHandler, selectionHandler);
        operationInvalidDataErrorLabel.setName("operationInvalidDataErrorLabel");

        // Must run before initReference and refreshNavLevelChart, which use the reference
        // components created here.
        createLayout();

        filterComponentManager.selectCurrencyAndSourceHolding();

        initReference();

        // Loads the levels once on construction; after that only the refresh button reloads them.
        refreshNavLevelChart();
    }

    /**
     * Preselects the reference from the portfolio's default configuration links when one fits the
     * chosen period, and leaves it untouched otherwise. Levels from any earlier run are cleared
     * from moSet first, even when it returns early.
     */
    private void initReference()
    {
        moSet.reset(new ObjectType[]{NavRefLevelType.INSTANCE}, Collections.<ManagedObject> emptyList());

        Integer portfShareId = lastSelectedProvider.getPortfShareId();
        if (portfShareId == null)
        {
            return;
        }
        ManagedObject portfShareMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE,
            portfShareId));
        // Configuration links are keyed by portfolio rather than share class, so the share class's
        // portfolio id is used to find them.
        Integer portfId = portfShareMo.get(PortfolioShareClassType.PORTF_ID);

        List<ManagedObject> configMos = moSet.getAll(
            ATTRLinkAttrPtfBenchType.INSTANCE,
            new AndFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE),
                new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId)));

        ManagedObject validConfigMo = getValidConfigMo(configMos);

        if (validConfigMo == null)
        {
            return;
        }

        // Entity type T_PORTF_CONFIG is the one mapped to the portfolio configuration type in
        // getSelectedEntityTypeId, so the object combo must be rebuilt for it before a
        // configuration is selected in it.
        selectEntityType(TEntityTypeType.T_PORTF_CONFIG);
        entityObjectTypeCombo.setSelectedItem(MoLinkUtils.findTargetMo(validConfigMo,
            ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, moSet));
        ManagedObject currencyMo = MoLinkUtils.findTargetMo(validConfigMo,
            ATTRLinkAttrPtfBenchType.CURRENCY_ID, moSet);
        targetCurrencyCombo.setSelectedItem(currencyMo);
        // doClick toggles the checkbox and fires its action listener, which enables or disables
        // the reference panel's components to match the new state.
        referenceCheckBox.doClick();
    }

    /**
     * Returns the first link, in ascending begin date order, that meets one of the conditions
     * below; the list passed in is sorted in place. Returns null when nothing qualifies, including
     * for an empty list.
     */
    private ManagedObject getValidConfigMo(List<ManagedObject> configMos)
    {
        Collections.sort(configMos, new MoFieldComparator(ATTRLinkAttrPtfBenchType.BEGIN_DATE));

        for (ManagedObject configMo : configMos)
        {
            Date fromDate = lastSelectedProvider.getFromDate();
            Date toDate = lastSelectedProvider.getToDate();
            if (fromDate == null)
            {
                // Without a from date only the end date is tested, so the earliest-beginning link
                // whose end date is at or after the to date, as DateUtils.isAfterOrEquals compares
                // them, wins.
                if (DateUtils.isAfterOrEquals(configMo.get(ATTRLinkAttrPtfBenchType.END_DATE),
                    toDate))
                {
                    return configMo;
                }
                continue;
            }
            // A configuration qualifies if it begins in the period, ends in the period, begins
            // on or before the from date and has no end date, or begins before the from date and
            // ends at or after the to date.
            if (DateUtils.isBetween(configMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE), fromDate,
                toDate))
            {
                return configMo;
            }

            if (DateUtils.isBetween(configMo.get(ATTRLinkAttrPtfBenchType.END_DATE), fromDate,
                toDate))
            {
                return configMo;
            }
            if (DateUtils.compare(configMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE), fromDate) >= 0
                && configMo.get(ATTRLinkAttrPtfBenchType.END_DATE) == null)
            {
                return configMo;
            }
            if (DateUtils.compare(configMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE), fromDate) > 0
                && DateUtils.isAfterOrEquals(configMo.get(ATTRLinkAttrPtfBenchType.END_DATE), toDate))
            {
                return configMo;
            }
        }
        return null;
    }

    /**
     * Passes the name on to the filter component manager as well.
     */
    @Override
    public void setName(String name)
    {
        super.setName(name);
        filterComponentManager.setName(name);
    }

    /**
     * Completion is delegated wholly to the filter component manager.
     */
    @Override
    public void complete()
    {
        filterComponentManager.complete();
    }

    /**
     * Places the criteria across the top, the chart in the centre and the operation error label
     * along the bottom.
     */
    private void createLayout()
    {
        setLayout(new BorderLayout());

        JButton refreshBtn = new JButton(IconsResource.getImageIcon("refresh.icon"));
        refreshBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                refreshNavLevelChart();
            }
        });
        refreshBtn.setName("refresh");
        refreshBtn.setText(ATRResource.getString("button.refresh"));

        Insets insets = new Insets(5, 5, 5, 5);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(createValuationCurrencyAndSourceHoldingPanel(), new GridBagConstraints(0, 0, 1, 1,
            0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(createReferencePanel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
        // Only this cell has a horizontal weight, so it takes the spare width and its
        // right-anchored panel keeps the refresh button at the far right.
        panel.add(GUIGridPanelBuilder.initAnchorRight().add(refreshBtn).getFilledPanel(),
            new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));

        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("criteria")));
        add(panel, BorderLayout.NORTH);
        // The chart is fed from the filter manager's share net value set and the same
        // selectionHandler the currency and source holding combos use.
        add(new ChartShareNetValuePanel(filterComponentManager.getShareNetValuesMoSet(),
            selectionHandler, descriptionHandler, chartPanelManager), BorderLayout.CENTER);
        add(operationInvalidDataErrorLabel, BorderLayout.SOUTH);
    }

    /**
     * Recomputes the NAV reference levels for the last selected share class and period and puts
     * them in moSet. The busy state is switched off in the finally block, so it also ends when a
     * check returns early or the operation throws.
     */
    private void refreshNavLevelChart()
    {
        // Clears the previous error so only this run's failure is shown.
        operationInvalidDataErrorLabel.clear();
        GUIUtils.busyOn(this);
        try
        {
            Integer refEntityId = null;
            // The reference object is read even when the checkbox is off; it is then still passed
            // on, but getSelectedEntityTypeId gives null.
            ManagedObject selectedEntityObjectTypeMo = referenceSelectionHandler
                .getLastSelectedMo(selectedObjectType[0]);

            if (selectedEntityObjectTypeMo != null)
            {
                refEntityId = (Integer) selectedEntityObjectTypeMo.get(selectedObjectType[0]
                    .getIdField());
            }

            // A ticked reference with no chosen object is refused with a warning and leaves no
            // levels in moSet.
            if (referenceCheckBox.isSelected() && refEntityId == null)
            {
                JOptionPane.showMessageDialog(NavEvolutionPanel.this,
                    ATRResource.getString("msg.reference.empty"),
                    ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
                moSet.reset(new ObjectType[]{NavRefLevelType.INSTANCE}, Collections
                    .<ManagedObject> emptyList());
                return;
            }

            Integer portfShareId = lastSelectedProvider.getPortfShareId();
            if (portfShareId == null)
            {
                moSet.reset(new ObjectType[]{NavRefLevelType.INSTANCE}, Collections
                    .<ManagedObject> emptyList());
                return;
            }

            Date fromDate = lastSelectedProvider.getFromDate();
            List<ManagedObject> navRefLevelMos;
            if (fromDate == null)
            {
                // Without a from date no operation runs and the result is empty.
                navRefLevelMos = Collections.emptyList();
            }
            else
            {
                NavRefLevelOperationContext navRefLevelOperationContext = new NavRefLevelOperationContext(
                    portfShareId, fromDate, lastSelectedProvider.getToDate(),
                    lastSelectedProvider.getFrequencyId(), getSelectedCurrencyId(),
                    getSelectedEntityTypeId(), refEntityId, moAccess.getLocale().getLanguage(),
                    new MoOperationErrorCallback());
                moAccess.runOperation(navRefLevelOperationContext);
                navRefLevelMos = navRefLevelOperationContext.getResultMos();
            }
            // Replaces all NavRefLevelType objects with the new result.
            moSet.reset(new ObjectType[]
            { NavRefLevelType.INSTANCE }, navRefLevelMos);
        }
        finally
        {
            GUIUtils.busyOff(NavEvolutionPanel.this);
        }
    }

    /**
     * Reads the target currency from referenceSelectionHandler; the combo allows an empty choice,
     * in which case TCurrencyType.UNDEFINED_CURRENCY is returned.
     */
    private Integer getSelectedCurrencyId()
    {
        Integer currencyId = TCurrencyType.UNDEFINED_CURRENCY;
        ManagedObject currencyMo = referenceSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
        if (currencyMo != null)
        {
            currencyId = currencyMo.get(TCurrencyType.ID);
        }
        return currencyId;
    }

    /**
     * Maps the selected reference object type to its entity type id: benchmark gives BENCHMARK, portfolio
     * configuration gives T_PORTF_CONFIG. Returns null when the reference is off or the type is neither.
     */
    private Integer getSelectedEntityTypeId()
    {
        if (!referenceCheckBox.isSelected())
        {
            return null;
        }
        if (BenchmarkType.INSTANCE.equals(selectedObjectType[0]))
        {
            return TEntityTypeType.BENCHMARK;
        }
        if (TPortfConfigType.INSTANCE.equals(selectedObjectType[0]))
        {
            return TEntityTypeType.T_PORTF_CONFIG;
        }

        return null;
    }

    /**
     * Its editor factory binds the combos to the share net value set and selectionHandler, the
     * same pair the chart panel is given.
     */
    private JPanel createValuationCurrencyAndSourceHoldingPanel()
    {
        JMoEditorFactory editorFactory = new JMoEditorFactory(
            filterComponentManager.getShareNetValuesMoSet(), selectionHandler, descriptionHandler,
            false);
        return GUIGridPanelBuilder
            .init()
            .add(
                descriptionHandler.getName(ShareNetValueType.NAV_CURRENCY_ID),
                filterComponentManager.getOrCreateCurrencyCombo(editorFactory))
            .newRow()
            .add(
                descriptionHandler.getName(ShareNetValueType.SOURCE_HOLDING_ID),
                filterComponentManager.getOrCreateSourceHoldingCombo(editorFactory))
            .getFilledPanel();
    }

    /**
     * Builds the reference criteria: an entity type combo, an object combo for that type and a
     * target currency combo, all tracked by referenceSelectionHandler and enabled only while the
     * reference checkbox is ticked.
     */
    private JPanel createReferencePanel()
    {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, referenceSelectionHandler,
            descriptionHandler, false);
        // Only entity types BENCHMARK and T_PORTF_CONFIG can be chosen as a reference.
        MoFilter entityTypeComboFilter = new MoFilter()
        {
            @Override
            public boolean accept(ManagedObject entityTypeMo)
            {
                Integer entityTypeId = entityTypeMo.get(TEntityTypeType.ID);
                return TEntityTypeType.BENCHMARK == entityTypeId
                    || TEntityTypeType.T_PORTF_CONFIG == entityTypeId;
            }
        };
        selectedObjectType = new ObjectType[1];
        selectedObjectType[0] = TPortfConfigType.INSTANCE;
        final JPanel entityObjectTypeComboPanel = new JPanel(new BorderLayout());
        // Choosing an entity type rebuilds the object combo for the matching object type and swaps
        // it into its holder panel; a null selection keeps the current combo.
        SelectionChange entityTypeComboSelectionChange = new SelectionChange()
        {
            @Override
            public void selected(ManagedObject entityTypeMo)
            {
                if (entityTypeMo == null)
                {
                    return;
                }

                Integer entityTypeId = entityTypeMo.get(TEntityTypeType.ID);
                selectedObjectType[0] = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);

                entityObjectTypeCombo = createEntityObjectTypeComboBox(editorFactory,
                    selectedObjectType[0]);
                entityObjectTypeComboPanel.removeAll();
                entityObjectTypeComboPanel.add(entityObjectTypeCombo, BorderLayout.CENTER);
                // Needed so the layout picks up the combo that was swapped in.
                revalidate();
            }
        };
        entityTypeComboBox = editorFactory.getSelectionComboBox(TEntityTypeType.EXT_NAME,
            entityTypeComboFilter, false, entityTypeComboSelectionChange);

        entityObjectTypeCombo = createEntityObjectTypeComboBox(editorFactory,
            selectedObjectType[0]);
        entityObjectTypeComboPanel.add(entityObjectTypeCombo, BorderLayout.CENTER);

        // Needs entityTypeComboBox to exist, so it must follow its creation.
        selectEntityType(TEntityTypeType.T_PORTF_CONFIG);

        referenceCheckBox = editorFactory.getJCheckBox(ATRResource.getString("reference"));
        final JPanel referencePanel = GUIGridPanelBuilder.init()
            .add(ATRResource.getString("type"), entityTypeComboBox)
            .add(entityObjectTypeComboPanel, new Insets(2, 5, 5, 8)).newRow()
            .add(new JLabel(ATRResource.getString("target.currency")))
            .add(createTargetCurrencyCombo(editorFactory), new Insets(5, 5, 8, 5)).getPanel();
        referencePanel.setName("referencePanel");
        // Sets the starting enabled state from the checkbox; the listener below keeps it in step
        // on each click.
        JComponentUtils.enableAllComponents(referenceCheckBox.isSelected(), referencePanel);
        referenceCheckBox.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                JComponentUtils.enableAllComponents(referenceCheckBox.isSelected(), referencePanel);
            }
        });
        // The checkbox is drawn in the border title instead of being added as a child of
        // referencePanel.
        referencePanel.setBorder(new ComponentTitledBorder(referenceCheckBox, referencePanel,
            BorderFactory.createEtchedBorder()));
        return referencePanel;
    }

    /**
     * Looks up the entity type object by id in moSet and makes it the combo model's selection.
     */
    private void selectEntityType(int entityTypeId)
    {
        entityTypeComboBox.getModel().setSelectedItem(
            moSet.findMo(KeyBuilder.createSingle(TEntityTypeType.INSTANCE, entityTypeId)));
    }

    /**
     * Builds a filterable combo over objects of the given type, each shown by that type's naming
     * field.
     */
    private JMoFilterableCombo createEntityObjectTypeComboBox(JMoEditorFactory editorFactory,
        final ObjectType selectedObjectType)
    {
        MoFilter stringifier = new MoFilter()
        {

            @Override
            public boolean accept(ManagedObject mo)
            {
                if (mo == null)
                {
                    return false;
                }
                Integer ptfConfigId = (Integer) mo.get(selectedObjectType.getIdField());
                // The id must exceed UNDEFINED_ID, so 0 passes and -1 fails.
                boolean isAcceptable = ptfConfigId > UNDEFINED_ID;
                // Portfolio configurations must also appear as PORTF_CONFIG_ID in some
                // ATTRLinkAttrPtfBenchType link in moSet; that id set is rebuilt on every call to
                // accept.
                if (TPortfConfigType.INSTANCE.equals(selectedObjectType))
                {
                    List<ManagedObject> portfConfigMos = moSet
                        .getAll(ATTRLinkAttrPtfBenchType.INSTANCE);
                    Set<Integer> ptfConfigIds = new HashSet<Integer>(MoUtils.getValues(
                        portfConfigMos, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));
                    return isAcceptable && ptfConfigIds.contains(ptfConfigId);
                }
                return isAcceptable;
            }
        };
        JMoFilterableCombo objectTypeCombo = editorFactory
            .getFilterableComboBox(JMoFilterableComboBuilder.initWith((Field) TypeStringifiers.getNamingField(
                selectedObjectType)).withMoFilter(stringifier));
        objectTypeCombo.setName("entityObjectTypeCombo");
        objectTypeCombo.resize();
        return objectTypeCombo;
    }

    /**
     * Null is allowed so the target currency can be left empty, and selections go to
     * referenceSelectionHandler, where getSelectedCurrencyId reads them. The combo is kept in a
     * field for initReference.
     */
    private JMoComboBox createTargetCurrencyCombo(JMoEditorFactory editorFactory)
    {
        targetCurrencyCombo = CurrencyComboBuilder.init(editorFactory).withNullAllowed()
            .withIsoCodeOnlyStringifier().withSelectionChange(referenceSelectionHandler)
            .getSelectionComboBox();
        targetCurrencyCombo.setName("targetCurrency");
        return targetCurrencyCombo;
    }

    /**
     * Routes operation errors: a MessageException goes to the error label as a formatted
     * functional message, anything else to an exception dialog.
     */
    private class MoOperationErrorCallback implements
        com.brabetor.core.operations.MoOperationErrorCallback
    {

        @Override
        public void errorOccured(Throwable throwable)
        {
            // Only one level of cause is unwrapped; a wrapper directly around a MessageException
            // still ends up on the label.
            if (throwable.getCause() != null)
            {
                throwable = throwable.getCause();
            }
            if (throwable instanceof MessageException)
            {
                operationInvalidDataErrorLabel
                    .error(formatMessage(((MessageException) throwable).getFunctionalMessage()));
            }
            else
            {
                GUIDialog.showExceptionDialog(NavEvolutionPanel.this, throwable);
            }

        }

        /**
         * Formats the message parameters against moSet, using its current locale.
         */
        private String formatMessage(Message functionalMessage)
        {
            return functionalMessage.format(ClientSideMessageParamStringifier.get(moSet,
                descriptionHandler, new BrabetorObjectTypeProvider(), moSet.getCurrentLocale()));
        }
    }

}
