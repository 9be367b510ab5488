/*
 * Shows a month picker, a preview button and a table of portfolios for the composite last selected
 * in the shared selection handler. Clicking the button gathers that composite's strategy rule
 * associations and rule XML objects from the shared set. It converts each rule into a rule object
 * carrying XML settings and runs a matching-memberships operation through the panel context's
 * access object. It then swaps in a new local set of matching portfolios and rebuilds the table
 * and the period and error label. The table, label and combo box fields are created in
 * createLayout, which the constructor runs.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gips.CompositeStrategySettingUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.composites.operations.gips.strategy.MatchingMembershipsOperationContext;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.portfolio.PortfolioComposition;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

/**
 * Read-only preview of the portfolios a composite's strategy rules would match at a chosen month;
 * it never reports changes or commits.
 */
public class PreviewPanel extends AbstractJMoPanel {

    /**
     * Supplies the selection handler, the shared object set (source of rules and link targets),
     * the access object that runs operations and gives the locale, and the description handler
     * used by the table.
     */
    private final MoPanelContext panelContext;
    /**
     * Replaced by each preview run; the result table is built from it.
     */
    private MoSet localMoSet;

    /**
     * Assigned while the layout is built and read later by the button listener and by
     * updateDetail.
     */
    private GUIMonthComboBox previewDateComboBox;
    private JPanel detailsTablePanel;
    private AlertLabel datesInfoLabel;

    public PreviewPanel(MoPanelContext panelContext) {
        this.panelContext = panelContext;
        // Must be set before createLayout, because createResultTable binds the first table to this
        // set; with the two lines swapped, the table would be built over null.
        this.localMoSet = MoSetBuilder.init().getMoSet();
        createLayout();
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());
        // The launch panel is built first, so the combo box exists before any preview can run.
        add(createLaunchConfigurationPanel(), BorderLayout.NORTH);
        add(createResultPanel(), BorderLayout.CENTER);
    }

    @NotNull
    private JPanel createLaunchConfigurationPanel() {
        final JButton previewButton = new JButton(ATRResource.getString("btn.preview"));
        previewButton.setIcon(IconsResource.getImageIcon("preview.icon"));
        previewButton.setName("previewButton");
        // Enabled only by the combo box listener below, once a date is chosen.
        previewButton.setEnabled(false);
        // Does nothing when no composite is selected. Rules are taken from the shared set, limited
        // to those associated with the composite.
        previewButton.addActionListener(e -> {
            // Read on every click, before the selection check, and passed unchanged to the
            // operation.
            PortfolioComposition portfolioComposition = PortfolioCompositionType.INSTANCE.getAdditionalData(PortfolioComposition.ID);
            ManagedObject compositeMo = panelContext.getSelectionHandler().getLastSelectedMo(PortfolioType.INSTANCE);
            if (compositeMo != null) {
                // The composite's ID selects both the associations and, through them, the rules.
                final Integer compositeId = compositeMo.get(PortfolioType.ID);

                // Associations whose composite ID equals the selected one; their rule IDs are
                // collapsed to unique values before they filter the rule XML objects.
                MoList ruleAssocMos = panelContext.getMoSet().getAll(CompositeStrategyAssocType.INSTANCE, new MoFieldFilter(CompositeStrategyAssocType.COMPOSITE_ID, compositeId));
                MoList ruleXmlMos = panelContext.getMoSet().getAll(CompositeStrategyRuleXmlType.INSTANCE, new InMoFilter(CompositeStrategyRuleXmlType.ID, ruleAssocMos.getUniqueValues(CompositeStrategyAssocType.RULE_ID)));

                MoList ruleMos = new MoList();
                for (ManagedObject ruleXmlMo : ruleXmlMos) {
                    // Each rule XML object is converted to a rule object carrying its settings as
                    // XML, the form the operation takes.
                    ruleMos.add(toMo(ruleXmlMo));
                }
                // Errors are not reported through the callback; they come back as messages on the
                // context, which updateDetail reads.
                final MatchingMembershipsOperationContext context = new MatchingMembershipsOperationContext(compositeId, previewDateComboBox.getDate(), ruleMos, ruleAssocMos, MoOperationErrorCallback.NULL, portfolioComposition);
                // The matching portfolios and messages are read from the context right after this
                // call returns.
                panelContext.getMoAccess().runOperation(context);
                // A fresh set replaces the previous result rather than merging into it.
                localMoSet = MoSetBuilder.init().addAll(context.getMatchingAvailablePtfMos()).getMoSet();
                updateDetail(context.getMessages());
            }

        });

        JPanel previewPanel = GUIGridPanelBuilder.initAnchorRight().add(previewButton).getPanel();
        // Uses the locale of the panel context's access object to show month names.
        previewDateComboBox = new GUIMonthComboBox(panelContext.getMoAccess().getLocale());
        previewDateComboBox.setName("previewDateComboBox");
        // Preview stays disabled while no date is chosen.
        previewDateComboBox.addActionListener(e -> previewButton.setEnabled(previewDateComboBox.getDate() != null));
        // Default date is the last day of the month before today, which also fires the listener
        // and enables the button.
        previewDateComboBox.setDate(DateUtils.getLastDayOfPreviousMonth(new Date()));
        // The date combo box gets a localised caption, and the button row sits below it, anchored
        // right.
        return GUIGridPanelBuilder.init().add(ATRResource.getString("Date"), previewDateComboBox).add(previewPanel).getPanel();
    }

    /**
     * The new rule key reuses the rule XML object's ID, so each rule keeps its identity in the
     * operation. The XML object's TYPE value becomes the rule's TYPE_ID.
     */
    private ManagedObject toMo(ManagedObject ruleXmlMo) {
        final String xml = moToXml(ruleXmlMo);
        final Key key = KeyBuilder.createSingle(CompositeStrategyRuleType.INSTANCE, ruleXmlMo.get(CompositeStrategyRuleXmlType.ID));

        return ManagedObjectBuilder.init(key).set(CompositeStrategyRuleType.CODE, ruleXmlMo.get(CompositeStrategyRuleXmlType.CODE))
                .set(CompositeStrategyRuleType.NAME, ruleXmlMo.get(CompositeStrategyRuleXmlType.NAME))
                .set(CompositeStrategyRuleType.TYPE_ID, ruleXmlMo.get(CompositeStrategyRuleXmlType.TYPE))
                .set(CompositeStrategyRuleType.XML, xml).getMo();
    }

    private String moToXml(ManagedObject ruleXmlMo) {
        final Integer typeId = ruleXmlMo.get(CompositeStrategyRuleXmlType.TYPE);

        // The type ID tells the setting utilities which rule settings to write, and the transcoder
        // supplies the value of each field.
        return CompositeStrategySettingUtils.moToXml(typeId, getTranscoder(ruleXmlMo));
    }

    @NotNull
    private Function<Field, Object> getTranscoder(ManagedObject ruleXmlMo) {
        // Link fields are resolved against the shared set and stored as the target's code value,
        // or its naming value when its type has no code field. If no target is found, the value is
        // null. Any other field returns the rule XML object's own value unchanged.
        return field -> {
            Object value = null;
            if (field instanceof LinkField) {
                ManagedObject mo = MoLinkUtils.findTargetMo(ruleXmlMo, (LinkField) field, panelContext.getMoSet());
                if (mo != null) {
                    StringField codeField = TypeStringifiers.getCodeField(mo.getObjectType());
                    if (codeField == null) {
                        codeField = TypeStringifiers.getNamingField(mo.getObjectType());
                    }
                    value = mo.get(codeField);
                }
            } else {
                value = ruleXmlMo.get(field);
            }
            return value;
        };
    }

    /**
     * The label and the table share one panel, with the label at the bottom. updateDetail rebuilds
     * this same layout.
     */
    private JPanel createResultPanel() {
        datesInfoLabel = new AlertLabel();
        datesInfoLabel.setName("datesInfoLabel");
        detailsTablePanel = new JPanel(new BorderLayout());
        detailsTablePanel.add(createResultTable(), BorderLayout.CENTER);
        detailsTablePanel.add(datesInfoLabel, BorderLayout.SOUTH);

        return detailsTablePanel;
    }

    /**
     * Called after each run with the operation's messages, which must not be null because isEmpty
     * is called on them.
     */
    private void updateDetail(List<Message> messages) {
        // The period shown runs from the end of the month before the chosen date to the chosen
        // date.
        datesInfoLabel.warning(ATRResource.getMessage("compositeStrategyManagement.preview.strategy.on.period",
                new Object[]{DateUtils.formatLocalised(DateUtils.getLastDayOfPreviousMonth(previewDateComboBox.getDate())),
                DateUtils.formatLocalised(previewDateComboBox.getDate())}));
        // The period warning is always set first; any error messages are then written to the same
        // label after it.
        if (!messages.isEmpty()) {
            // Only error-level messages are shown; each one is passed to the label's error method
            // in turn.
            messages.stream()
                    .filter(message -> message.getLevel().equals(Message.ERROR))
                    .forEach(message -> datesInfoLabel.error(message.toString()));
        }
        // The table is rebuilt, not refreshed, because it is bound to the local set that was just
        // replaced.
        detailsTablePanel.removeAll();
        // removeAll also took off the label, so it is added back together with the new table.
        detailsTablePanel.add(createResultTable(), BorderLayout.CENTER);
        detailsTablePanel.add(datesInfoLabel, BorderLayout.SOUTH);
        // Without revalidate, the replaced children would not be laid out again.
        revalidate();
    }

    private Component createResultTable() {
        // A private selection handler keeps table clicks from changing the frame's selection.
        final JMoTable detailsTable = JMoTableBuilder.init(PortfolioType.INSTANCE, localMoSet, new MoSelectionHandler(), panelContext.getDescriptionHandler(), MoStatusProvider.NULL, false)
                .addColumn(PortfolioType.CODE)
                .addColumn(PortfolioType.NAME)
                .setSelectionMultiple(true).setDefaultSorted()
                .getTable();
        detailsTable.setName("resultTable");
        // The default table popup is extended with spreadsheet export, which is given the shared
        // set rather than the local result set.
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, menu, panelContext.getMoSet());
        detailsTable.setPopupMenu(menu);

        return new JScrollPane(detailsTable);
    }

    @Override
    public boolean isModified() {
        // Always false, whatever has been previewed.
        return false;
    }

    @Override
    public boolean commit() {
        // Returns false without doing any work; no state here is saved.
        return false;
    }
}
