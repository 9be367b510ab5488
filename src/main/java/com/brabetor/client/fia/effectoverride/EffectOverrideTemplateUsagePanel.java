/*
 * Swing panel that lists which portfolio and configuration pairs use a chosen effect override
 * template. The constructor loads every template plus the cached portfolio configuration typology
 * into one MoSet. It then builds a template combo with a View button above a result table, and
 * both the combo and the table read from that same set. Running a search, from the button or from
 * viewTemplateUsage, queries the link rows and portfolios for the template and resets those two
 * types in the set, which refreshes the table. The panel edits nothing, so isModified and commit
 * both return false.
 */
package com.brabetor.client.fia.effectoverride;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.NavigationToolBar;
import com.brabetor.client.actions.portfolio.PortfolioConfigurationsAction;
import com.brabetor.client.components.portfolio.ConfigComparator;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class EffectOverrideTemplateUsagePanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Holds the templates and the configuration typology from loadData, and after each search also
     * the portfolios and link rows of the chosen template.
     */
    private MoSet moSet;
    private JMoEditorFactory editorFactory;
    /**
     * Assigned in createFilterPanel, so it is null until createLayout has run.
     */
    private JMoFilterableCombo templateCombo;

    public EffectOverrideTemplateUsagePanel(final MoAccess moAccess) {
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();

        // The order matters: createLayout builds the editor factory and the table over moSet, so
        // loadData must fill it first.
        loadData();
        createLayout();
    }

    /**
     * Runs a select-all query for every template and adds the cached configuration rows with their
     * language rows, so the combo can offer all templates and the table can show configuration
     * names.
     */
    private static MoSet createMoSet(final MoAccess moAccess) {
        return MoSetBuilder.init(moAccess.getLocale())//
                .addAll(moAccess.runQueries(//
                        moAccess.startQuery(EffectOverrideTemplateType.INSTANCE)//
                                .selectAll()))//
                .addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))//
                .getMoSet();
    }

    /**
     * The panel is read-only, so it never reports unsaved changes.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * There is never anything to save, so this writes nothing and reports no commit.
     */
    public boolean commit() {
        return false;
    }

    @Override
    protected void loadData() {
        moSet = createMoSet(moAccess);
    }

    protected void createLayout() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        setLayout(new BorderLayout());
        add(createFilterPanel(), BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);
    }

    /**
     * If the id matches a loaded template, it selects that template and runs the search. Otherwise
     * it clears the combo and empties the portfolio and link rows, so no result from an earlier
     * search stays in the table.
     */
    void viewTemplateUsage(final Integer templateId) {
        final ManagedObject templateMo = moSet.findMo(KeyBuilder.createSingle(EffectOverrideTemplateType.INSTANCE, templateId));

        if (templateMo != null) {
            templateCombo.setSelectedItem(templateMo);
            loadResultAndRefreshView();
        } else {
            templateCombo.clearSelection();
            moSet.reset(new ObjectType[] { PortfolioType.INSTANCE }, Collections.<ManagedObject> emptyList());
            moSet.reset(new ObjectType[] { ATTRLinkAttrPtfBenchType.INSTANCE }, Collections.<ManagedObject> emptyList());
        }
    }

    private JPanel createFilterPanel() {
        final JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(EffectOverrideTemplateType.NAME);
        templateCombo = editorFactory.getFilterableComboBox(builder);
        templateCombo.setName("templateComboBox");
        final JPanel filterPanel = GUIGridPanelBuilder.init()//
                .add(descriptionHandler.getName(EffectOverrideTemplateType.INSTANCE), templateCombo).newRow()//
                .add(GUIGridPanelBuilder.initAnchorRight()//
                        .add(createViewButton())//
                        .getPanel(), 3).getFilledPanel();

        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("SearchCriteria")));
        templateCombo.setPreferredSize(new Dimension(200, 20));
        return filterPanel;
    }

    private JPanel createTablePanel() {

        // Shows the link rows held in moSet with the portfolio id, configuration id and effect
        // override flag columns; the rows only appear after loadResultAndRefreshView resets them.
        final JMoTable resultTable = JMoTableBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
                true)//
                .addColumn(ATTRLinkAttrPtfBenchType.ATPTF_ID)//
                .addColumn(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)//
                .addColumn(ATTRLinkAttrPtfBenchType.WITH_EFFECT_OVERRIDE).getTable();
        resultTable.setName("resultTable");

        final JToolBar jToolBar = new JToolBar();
        List<Field> fields = new ArrayList<>();
        fields.add(ATTRLinkAttrPtfBenchType.ATPTF_ID);
        // The navigation toolbar is given only the ATPTF_ID field and shares the table's selection
        // handler, so it works from the portfolio of the selected row.
        NavigationToolBar.addToToolBar(fields, selectionHandler, moAccess, moSet, jToolBar, this);
        // The button is tied to the link type and the shared selection handler, so it acts on the
        // row chosen in the result table.
        final JMoFrameButton configButton = new JMoFrameButton(new PortfolioConfigurationsAction(moAccess, this, true), ATTRLinkAttrPtfBenchType.INSTANCE,
                selectionHandler);
        configButton.setName("configurationShortcut");
        jToolBar.add(configButton);

        final JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(new JScrollPane(resultTable), BorderLayout.CENTER);
        jPanel.add(jToolBar, BorderLayout.NORTH);
        jPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("effectOverrideTemplateUsage.usage")));
        return jPanel;
    }

    private JButton createViewButton() {
        final JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewButton.addActionListener(e -> loadResultAndRefreshView());
        return viewButton;
    }

    /**
     * When no template is selected it only shows an information dialog and leaves the current
     * results as they are. Otherwise both queries run before either reset, and portfolios are
     * reset before the link rows the table displays.
     */
    private void loadResultAndRefreshView() {
        final ManagedObject selectedItem = templateCombo.getSelectedItem();
        if (selectedItem == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("effectOverrideTemplateUsage.msg.noTemplateSelected"),
                    ATRResource.getString("effectOverrideTemplateUsage.msg.validateSelection"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            final Integer tempalteId = selectedItem.get(EffectOverrideTemplateType.ID);
            final MoList aggregatedConfigMos = retriveAggregatedConfig(tempalteId);
            final MoList portfolioMos = retrivePortfolios(tempalteId);

            moSet.reset(new ObjectType[] { PortfolioType.INSTANCE }, portfolioMos);
            moSet.reset(new ObjectType[] { ATTRLinkAttrPtfBenchType.INSTANCE }, aggregatedConfigMos);
        }
    }

    /**
     * Loads every link row for the template, sorts it with ConfigComparator, and then drops
     * repeated portfolio and configuration pairs.
     */
    private MoList retriveAggregatedConfig(final Integer tempalteId) {
        final MoList databaseConfigResultMos = moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
                Constraints.equal(ATTRLinkAttrPtfBenchType.TEMPLATE_ID, tempalteId)).selectAll().execute();

        databaseConfigResultMos.sort(new ConfigComparator());

        // Both start as null, and equals(null) is false, so the first row is always kept.
        Integer lastPtfId = null;
        Integer lastConfigId = null;

        final MoList aggregatedConfigResultMos = new MoList();

        // keep only the first row of each consecutive portfolio / configuration pair
        for (final ManagedObject databaseConfigResultMo : databaseConfigResultMos) {
            final Integer ptfId = databaseConfigResultMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
            final Integer portfConfigId = databaseConfigResultMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);

            // Only adjacent repeats collapse, so the sort must put equal pairs next to each other.
            // Example: sorted pairs (1,10), (1,10), (1,11), (2,10) give (1,10), (1,11), (2,10).
            if (!(ptfId.equals(lastPtfId) && portfConfigId.equals(lastConfigId))) {
                lastPtfId = ptfId;
                lastConfigId = portfConfigId;
                aggregatedConfigResultMos.add(databaseConfigResultMo);
            }
        }

        return aggregatedConfigResultMos;
    }

    /**
     * The second condition compares the link row's portfolio id with PortfolioType.ID, which joins
     * the two types. The result is the portfolios that have at least one link row for this
     * template.
     */
    private MoList retrivePortfolios(final Integer tempalteId) {
        return moAccess.startQuery(PortfolioType.INSTANCE,
                Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.TEMPLATE_ID, tempalteId),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID))).selectAll().execute();
    }
}
