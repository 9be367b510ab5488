/*
 * Builds the Swing pieces of a mass-update screen for instrument classification exceptions: an
 * instrument filter, a perimeter chooser with its fund-in-fund checkbox, a date selector, an
 * instrument table, an exceptions table and the search and add buttons. Every builder takes its
 * selection handler, object access and object set from the one MoPanelContext given at
 * construction, and the perimeter chooser and checkbox share a single editor factory. The caller
 * wires the pieces together. The fund-in-fund checkbox must exist before createPerimeterPanel so
 * the perimeter listener can drive it. The add-exception button must be built before the
 * instrument table, which reuses its action as a menu item.
 */
package com.brabetor.client.datamgt.instrument.management.exception;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.InstrumentShortcut;
import com.brabetor.client.audit.AuditActionConverter;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.instrument.filterPanel.InstrumentFilterPanel;
import com.brabetor.client.datamgt.instrument.management.exception.components.TypologyValueCellEditorProvider;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.ActionInfo;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.editor.CellEditorProvider;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Package-private and bound to one screen: the parent component and panel context given here are
 * reused by every builder method below.
 */
class MassUpdateComponantFactory {

    /**
     * Handed to the perimeter builder and to the remove-action builder; it is not used elsewhere
     * in this class.
     */
    private final Component parent;
    private final MoPanelContext panelContext;

    /**
     * Perimeter choices in the order the combo shows them; EMPTY is displayed as the full-scope
     * label and THIRD_PARTY as the client label by the renderer installed in createPerimeterPanel.
     */
    private static final EntitySelectionMode[] ENTITY_SELECTION_COMBO_MODEL =
            new EntitySelectionMode[]{EntitySelectionMode.EMPTY,
                    EntitySelectionMode.THIRD_PARTY,
                    EntitySelectionMode.PORTFOLIO,
                    EntitySelectionMode.PORTFOLIO_LOT};

    /**
     * Built once from the panel context and shared by the perimeter panel and the fund-in-fund
     * checkbox, so both editors work against the same context.
     */
    private final JMoEditorFactory editorFactory;


    MassUpdateComponantFactory(Component parent, MoPanelContext panelContext) {
        this.parent = parent;
        this.panelContext = panelContext;
        this.editorFactory = new JMoEditorFactory(panelContext);
    }

    AlertLabel createLabelCount() {
        final AlertLabel label = new AlertLabel(5, 3);
        label.setInfoBackgroundColor(Color.WHITE);
        return label;
    }


    /**
     * Builds the filter on the check template's FILTER field in standard mode, offering the
     * main-characteristics choice, then adds a titled border from the resource bundle.
     */
    InstrumentFilterPanel createInstrumentFilterPanel() {
        final InstrumentFilterPanel instrumentFilterPanel = InstrumentFilterPanel.initAndCreateLayout(
                InstrumentCheckTemplateXmlType.FILTER,
                panelContext.getSelectionHandler(),
                panelContext.getMoAccess(),
                panelContext.getMoSet(),
                MoFilterPanel.Type.STANDARD,
                InstrumentFilterPanel.FilterChoice.MAIN_CHARAC,
                SourceProvider.NULL);

        instrumentFilterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("IN22.instruments.filter")));
        return instrumentFilterPanel;
    }

    /**
     * Create a panel of components allowing the user to restrict the perimeter on which the instrument search will be applied
     *
     * @param isReadOnly           true if the component is read only
     * @param withShortcuts        true if perimeter panel is built with short cut for the objectManagedObject
     * @param fundInfundCheckbox   the check box component separate to activate mass update on fund in fund
     * @return the created perimeter panel
     */
    EntitiesChoicePanel createPerimeterPanel(final boolean isReadOnly, final boolean withShortcuts,
                                             final JMoCheckBox fundInfundCheckbox) {
        // The builder is set to one line without a border; shortcuts are stripped only when
        // withShortcuts is false.
        final EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder
                .init(ENTITY_SELECTION_COMBO_MODEL,
                        editorFactory,
                        panelContext.getSelectionHandler(),
                        panelContext.getMoAccess(),
                        parent,
                        panelContext.getMoSet()
                )
                .displayOnOneLine()
                .withoutBorder();
        if (!withShortcuts) {
            entitiesChoicePanelBuilder.withoutShorcuts();
        }
        // Modes are compared by entity type id rather than identity. Choosing full scope disables
        // the fund-in-fund checkbox and also unticks it, so no stale selection survives. Any other
        // mode enables it only if neither the isReadOnly argument nor the shared context is
        // read-only. For example, isReadOnly false with a read-only context leaves the box
        // disabled.
        entitiesChoicePanelBuilder.addListenerOnEntitySelection(entitySelectionMode -> {
            if (EntitySelectionMode.EMPTY.getEntityTypeId() == entitySelectionMode.getEntityTypeId()) {
                fundInfundCheckbox.setEnabled(false);
                fundInfundCheckbox.setSelected(false);
            } else
                fundInfundCheckbox.setEnabled(!isReadOnly && !panelContext.isReadOnly());
        });
        final EntitiesChoicePanel panel = entitiesChoicePanelBuilder.getPanel();
        // The combo's existing renderer is wrapped rather than replaced. Only the text changes,
        // for EMPTY and THIRD_PARTY, while every other mode shows its toString and keeps the
        // original look.
        final JComboBox entitySelectionComboBox = panel.getEntitySelectionComboBox();
        final ListCellRenderer renderer = entitySelectionComboBox.getRenderer();
        entitySelectionComboBox.setRenderer((list, value, index, isSelected, cellHasFocus) -> {
            String valueToDisplay = value.toString();
            if (EntitySelectionMode.EMPTY == value) {
                valueToDisplay = ATRResource.getString("IN22.perimeter.fullScope");
            } else if (EntitySelectionMode.THIRD_PARTY == value) {
                valueToDisplay = ATRResource.getString("IN22.perimeter.client");
            }
            return renderer.getListCellRendererComponent(list, valueToDisplay, index, isSelected, cellHasFocus);
        });
        // Only the isReadOnly argument is applied here; the context's read-only state affects the
        // checkbox alone, through the listener above.
        panel.setEnabled(!isReadOnly);
        return panel;
    }

    /**
     * The checkbox is bound to the template's ACTIVATE_FUND_IN_FUND field; createPerimeterPanel
     * then enables, disables and clears it as the perimeter changes.
     */
    JMoCheckBox createFundinFundCheckBox() {
        return editorFactory.getJMoCheckBox(InstrumentCheckTemplateXmlType.ACTIVATE_FUND_IN_FUND);
    }

    GUIDateComboBox createDateComboBox(ActionListener actionListener) {
        // Defaults to the current date and time at creation; the caller's listener is attached
        // after this initial value is set.
        final GUIDateComboBox dateComboBox = new GUIDateComboBox();
        dateComboBox.setDate(new Date());
        dateComboBox.setName("dateComboBox");
        dateComboBox.addActionListener(actionListener);
        return dateComboBox;
    }

    JComponent createDateSelectionPanel(GUIDateComboBox dateComboBox) {
        // A single labelled row in a grid panel, wrapped in a titled border.
        final JPanel dateSelectionPanel = GUIGridPanelBuilder.init().add(ATRResource.getString("Date"), dateComboBox).getFilledPanel();
        dateSelectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("IN22.dateSelection")));
        return dateSelectionPanel;
    }

    /**
     * Lays out a toolbar (open-instrument action, separator, add-exception button) above the
     * instrument table. The same two actions become context-menu items 0 and 1. The button's
     * action is cast to CustomAbstractAction, which holds for a button from
     * createAddExceptionButton; any other action type would fail the cast. The table uses the
     * instrument table type with the caller's model id and change listener, and allows
     * multi-selection, Excel import/export and filtering on every column.
     */
    @NotNull
    JPanel createInstrumentTablePanel(JButton addExceptionButton,
                                      Integer currentModelId,
                                      TableModelChangesListener tableModelChangesListener) {
        final JPanel instrumentTablePanel = new JPanel(new BorderLayout());
        final JToolBar toolBar = new JToolBar();
        // A new open-instrument action is created on each call; it starts disabled and follows the
        // selection handler.
        CustomAbstractAction openInstrumentAction = createOpenInstrumentAction();
        toolBar.add(openInstrumentAction);
        toolBar.addSeparator();
        toolBar.add(addExceptionButton);
        instrumentTablePanel.add(toolBar, BorderLayout.NORTH);

        final JMoTablePanel moTable = TableModelBuilderFactory
                .initTable(ATTRInstrumentTableType.INSTANCE, TechWrapper.getInstance(),
                        currentModelId, tableModelChangesListener, panelContext.getSelectionHandler(),
                        panelContext.getMoSet(), panelContext.getMoAccess())
                .enableMultiSelection()
                .addMenuItem(0, openInstrumentAction)
                .addMenuItem(1, (CustomAbstractAction) addExceptionButton.getAction())
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                .withAllColumnFilterable()
                .getJMoTablePanel();

        instrumentTablePanel.add(moTable, BorderLayout.CENTER);

        return instrumentTablePanel;
    }

    /**
     * Builds the editable table of classification overrides with a delete toolbar. Column 0 is an
     * audit button. Next come portfolio code and name and instrument code and name, all derived
     * through links; rows are sorted by portfolio code by default. After these come the editable
     * typology description, value, begin date and end date. The given status handler receives the
     * table's edit state, and edited rows are shown differently.
     */
    @NotNull
    JPanel createExceptionsTablePanel(MoSetStatusHandler statusHandler) {
        final MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();

        final JPanel exceptionTablePanel = new JPanel(new BorderLayout());

        // One remove action, allowing several rows to be deleted at once, is shared by the toolbar
        // button and context-menu item 0.
        final RemoveActionBuilder.RemoveAction removeAction = RemoveActionBuilder
                .init(PtfClassificationOverrideType.INSTANCE, panelContext, parent)
                .withMultipleDeletions()
                .getRemoveAction();

        // The value column is edited through this provider rather than a default editor, so the
        // editor can depend on the row's typology.
        final CellEditorProvider typologyCellEditorProvider = new TypologyValueCellEditorProvider(panelContext);

        // The portfolio columns follow the override's PORTF_ID link and format the linked
        // portfolio's code or naming field. The instrument columns below do the same through
        // INSTR_ID matched against the instrument ID.
        final MoLinkStringifier ptfCodeStringifier = new MoLinkStringifier(PtfClassificationOverrideType.PORTF_ID,
                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(PortfolioType.INSTANCE)));

        final MoLinkStringifier ptfNameStringifier = new MoLinkStringifier(PtfClassificationOverrideType.PORTF_ID,
                descriptionHandler.getStringifier(TypeStringifiers.getNamingField(PortfolioType.INSTANCE)));

        final MoStringifier instrumentCodeStringifier = descriptionHandler.getStringifier(PtfClassificationOverrideType.INSTR_ID,
                ATTRInstrumentType.ID,
                TypeStringifiers.getCodeField(ATTRInstrumentType.INSTANCE));

        final MoStringifier instrumentNameStringifier = descriptionHandler.getStringifier(PtfClassificationOverrideType.INSTR_ID,
                ATTRInstrumentType.ID,
                TypeStringifiers.getNamingField(ATTRInstrumentType.INSTANCE));

        // The panel is created before the table so the audit converter can use it as its parent
        // component.
        final JMoTable moTable = JMoTableBuilder.init(
                PtfClassificationOverrideType.INSTANCE,
                panelContext,
                statusHandler)
                .addButtonColumn(
                        ATRResource.getString("Abbreviation.History"),
                        ATRResource.getString("btn.audit"),
                        new ExceptionAuditActionConverter(panelContext, exceptionTablePanel))
                .addColumn(ATRResource.getString("IN22.portfolio.code"), ptfCodeStringifier).setCurrentColumnFilterable().setDefaultSorted()
                .addColumn(ATRResource.getString("IN22.portfolio.name"), ptfNameStringifier).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("IN22.instrument.code"), instrumentCodeStringifier).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("IN22.instrument.name"), instrumentNameStringifier).setCurrentColumnFilterable()
                .addEditableColumn(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID).setCurrentColumnFilterable()
                .addEditableColumn(ATRResource.getString("value"), PtfClassificationOverrideType.TYPOLOGY_ID,
                        typologyCellEditorProvider).setCurrentColumnAlign(2)
                .addEditableColumn(PtfClassificationOverrideType.BEGIN_DATE).setCurrentColumnFilterable()
                .addEditableColumn(PtfClassificationOverrideType.END_DATE).setCurrentColumnFilterable()
                .differentiateEditedObject()
                .withNumberRows()
                .setSelectionMultiple(true)
                .addMenuItem(0, removeAction)
                .getTable();

        // Column 0 holds the audit button added first in the builder, so it is shrunk to icon
        // width.
        TableUtils.resizeIconColumn(moTable, 0);

        final JToolBar toolBar = new JToolBar();
        // The name is set on the JButton the toolbar creates for the action, not on the action.
        toolBar.add(removeAction).setName("deleteExceptionButton");

        exceptionTablePanel.add(toolBar, BorderLayout.NORTH);
        exceptionTablePanel.add(new JScrollPane(moTable), BorderLayout.CENTER);

        return exceptionTablePanel;
    }

    /**
     * Each click runs the caller's runnable directly on the event thread.
     */
    JButton createSearchButton(final Runnable searchRunnable) {
        final AbstractAction searchAction = new AbstractAction(ATRResource.getString("instrument.filter.search")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                searchRunnable.run();
            }
        };

        final JButton searchButton = new JButton(searchAction);
        searchButton.setName("instrument.filter.search");
        return searchButton;
    }

    /**
     * The button is returned disabled and stays so until the caller enables it.
     */
    JButton createAddExceptionButton(final Runnable addExceptionOnClickRunnable) {
        final ActionInfo actionInfo = ActionInfoBuilder.init()
                .withLabel(ATRResource.getString("portfolio.classification.override.add"))
                .withIcon(IconsResource.getImageIcon("button-new"))
                .get();

        // Built as a CustomAbstractAction so createInstrumentTablePanel can cast the button's
        // action and reuse it as a menu item.
        final AbstractAction addExceptionAction = new CustomAbstractAction(actionInfo) {
            @Override
            public void actionPerformed() {
                addExceptionOnClickRunnable.run();
            }
        };

        final JButton addExceptionButton = new JButton(addExceptionAction);
        addExceptionButton.setEnabled(false);
        addExceptionButton.setName("portfolio.classification.override.add");
        return addExceptionButton;
    }

    /**
     * The shortcut's enabled state follows the context's selection handler, and it starts disabled
     * until that handler updates it.
     */
    private CustomAbstractAction createOpenInstrumentAction() {
        final InstrumentShortcut instrumentShortcut = new InstrumentShortcut(panelContext.getMoAccess());
        instrumentShortcut.setEnabledListener(panelContext.getSelectionHandler());
        instrumentShortcut.setEnabled(false);
        return instrumentShortcut;
    }

    /**
     * Gives each override row a history button that is shown for every non-null row.
     */
    private static class ExceptionAuditActionConverter extends AuditActionConverter {

        ExceptionAuditActionConverter(MoPanelContext panelContext, JPanel parent) {
            super(panelContext.getMoAccess(), panelContext.getSelectionHandler(), panelContext.getMoSet(), parent);
        }

        @Override
        public boolean hasAudit(ManagedObject overrideMo) {
            if (overrideMo == null) {
                return false;
            }
            final MoFieldFilter filter = new MoFieldFilter(AuditType.ENTITY_ID, overrideMo.get(PtfClassificationOverrideType.ID));
            return !moSet.getAll(AuditType.INSTANCE, filter).isEmpty();
        }

        @Override
        public boolean isVisible(ManagedObject overrideMo) {
            return overrideMo != null;
        }
    }

}
