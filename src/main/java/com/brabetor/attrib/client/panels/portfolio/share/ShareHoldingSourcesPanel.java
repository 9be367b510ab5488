/*
 * Provides a Swing panel that lists and edits the source-holding rows of the portfolio share last
 * picked in the shared selection handler. A card layout switches between an editable card and two
 * notice-only cards, chosen from the owning portfolio's type and share NAV valuation type. The
 * editable card holds a preferred-source combo above a toolbar and a table filtered to the
 * selected share. Share selection and MoSet change listeners re-pick the card, enable or disable
 * editing and refresh the combo. The new and delete buttons write straight to the shared MoSet.
 * When a portfolio's share NAV valuation type is set to 0, the panel asks for confirmation and
 * then removes the source rows of all that portfolio's shares.
 */
package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.attrib.client.panels.portfolio.PortfolioUtils;
import com.brabetor.attrib.client.panels.portfolio.actions.OpenCurrencySchemaActionListener;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.typologies.OpenTypologyActionBuilder;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.components.currencies.CurrencyEditorProvider;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TShareNavValuationType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

/**
 * The table, combo, panel and new-button fields are filled in createLayout and read by the
 * listeners, so createLayout must run before registerListeners.
 */
public class ShareHoldingSourcesPanel extends JPanel {

    /**
     * These three names are the card keys; cardPanel.add and cardLayout.show must use the same
     * strings, or show falls through without switching.
     */
    private static final String NOT_SYNTHETIC_NAV = "NOT_SYNTHETIC_NAV";
    private static final String SYNTHETIC_NAV = "SYNTHETIC_NAV";
    private static final String LINKED_FUND = "LINKED_FUND";
    private final JMoEditorFactory editorFactory;
    /**
     * Access-rights read-only flag; the editor factory's read-only functor and the table builder
     * both use it.
     */
    private final boolean isRightReadOnly;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private JMoTable sourcesTable;
    private JPanel preferedSourcePanel;
    private JButton newShareHoldingSourceButton;
    private JMoComboBox preferredSourceCombo;
    /**
     * Holds the three cards NOT_SYNTHETIC_NAV, SYNTHETIC_NAV and LINKED_FUND, and only one is
     * visible at a time.
     */
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);

    /**
     * Column visibility groups: the calendar column is tagged with group 1 and the loaded-until
     * column with group 2, and showPanel shows exactly one of the two.
     */
    private static final Integer NONE_PSHARE_GROUP_ID = 1;
    private static final Integer PSHARE_GROUP_ID = 2;

    ShareHoldingSourcesPanel(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean readOnly, MoAccess moAccess) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.isRightReadOnly = readOnly;
        this.moAccess = moAccess;

        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        // Editors turn read-only when a share is selected and its IS_ALIVE is not TRUE; a null
        // IS_ALIVE counts as not alive. Otherwise the rights flag decides. Example: rights allow
        // editing and the selected share has IS_ALIVE false, so the functor returns true.
        editorFactory.setReadOnlyFunctor(() -> {
            ManagedObject selectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
            if (selectedShareMo != null && !Boolean.TRUE.equals(selectedShareMo.get(PortfolioShareClassType.IS_ALIVE))) {
                return true;
            }

            return isRightReadOnly;
        });

        // Listeners dereference the components built here, so layout comes first.
        createLayout();

        registerListeners();
    }

    private void createLayout() {
        var isMainCurrencyCellEditorProvider = new DefaultCellEditorProvider(ShareSourceHoldingType.IS_MAIN_CURRENCY);
        // The main-currency checkbox of a row is read-only when the row's share has the
        // MO_PORTFOLIO_SHARE share type. The share is resolved through the row's PORTF_SHARE_ID
        // link.
        isMainCurrencyCellEditorProvider.setReadOnlyProvider((shareSourceHoldingMo) -> {
            ManagedObject shareMo = MoLinkUtils.findTargetMo(shareSourceHoldingMo, ShareSourceHoldingType.PORTF_SHARE_ID, moSet);
            return TPShareType.MO_PORTFOLIO_SHARE.getId().equals(shareMo.get(PortfolioShareClassType.P_SHARE_TYPE_ID));
        });
        createSourcesTable(isMainCurrencyCellEditorProvider);
        sourcesTable.setName("shareHoldingSourcesTable");
        // Column 0 is the audit button column, the first one added in createSourcesTable.
        TableUtils.resizeIconColumn(sourcesTable, 0);
        TableUtils.resizeColumns(sourcesTable, 100);

        // The new button must exist before createToolBar adds it to the toolbar.
        createNewShareHoldingSourceButton();
        JButton deleteShareHoldingSourceButton = createDeleteShareHoldingSourceButton();

        JToolBar toolbar = createToolBar(deleteShareHoldingSourceButton);

        // Create the table panel containing the toolbar and the table
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(toolbar, BorderLayout.NORTH);
        tablePanel.add(new JScrollPane(sourcesTable), BorderLayout.CENTER);

        // Now create the prefered source panel
        preferedSourcePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        preferedSourcePanel.add(new JLabel(descriptionHandler.getName(PortfolioShareClassType.PREFERRED_SOURCE_ID)));
        preferedSourcePanel.add(createPreferredSourceCombo());
        preferedSourcePanel.setName("preferedSourcePanel");

        // Create the main NOT_SYNTHETIC_NAV panel containing the 2 other panels
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(preferedSourcePanel, BorderLayout.NORTH);
        mainPanel.add(tablePanel, BorderLayout.CENTER);

        // Add the NOT_SYNTHETIC_NAV, SYNTHETIC_NAV and LINKED_FUND cards
        cardPanel.add(mainPanel, NOT_SYNTHETIC_NAV);
        // Both notice cards show a message that includes the display name of the undefined source
        // holding.
        cardPanel.add(createUnableToCreateSourcePanel(ATRResource.getMessage("syntheticNav.source.label", getUndefinedSourceName())), SYNTHETIC_NAV);
        cardPanel.add(createUnableToCreateSourcePanel(ATRResource.getMessage("linkedFund.source.label", getUndefinedSourceName())), LINKED_FUND);

        cardPanel.setName("sourceCardPanel");

        // Add the cardPanel panel
        setLayout(new BorderLayout());
        add(cardPanel, BorderLayout.CENTER);
    }

    /**
     * Deletes the row selected in the shared selection handler. The combo is refreshed afterwards
     * because its options depend on which source ids the share's rows still use. The button starts
     * disabled.
     */
    @NotNull
    private JButton createDeleteShareHoldingSourceButton() {
        JButton deleteShareHoldingSourceButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(ShareSourceHoldingType.INSTANCE)
                .withSelectionHandler(selectionHandler)
                .withActionFunctor((shareSourceHoldingMo) -> {
                    moSet.delete(shareSourceHoldingMo.getKey());
                    preferredSourceCombo.refresh();
                })
                .withIcon(IconsResource.getImageIcon("button-delete"))
                .withName("deleteShareHoldingSourceButton")
                .withTooltip(ATRResource.getString("delete.share.source.holding")));
        deleteShareHoldingSourceButton.setEnabled(false);
        return deleteShareHoldingSourceButton;
    }

    private void createSourcesTable(DefaultCellEditorProvider isMainCurrencyCellEditorProvider) {
        // Rows are limited by the filter below, and differentiateEditedObject is applied to the
        // rows. SOURCE_HOLDING_ID is the default sort column.
        sourcesTable = JMoTableBuilder
                .init(ShareSourceHoldingType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addVisibilityGroup(NONE_PSHARE_GROUP_ID)
                .addVisibilityGroup(PSHARE_GROUP_ID)
                .addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), new AuditActionConverter(this, moAccess, moSet))
                .addEditableColumn(ShareSourceHoldingType.SOURCE_HOLDING_ID).setDefaultSorted()
                .addEditableColumn(ShareSourceHoldingType.IS_MAIN_CURRENCY, isMainCurrencyCellEditorProvider)
                .addEditableColumn(ShareSourceHoldingType.CURRENCY_ID, new CurrencyEditorProvider(isRightReadOnly, ShareSourceHoldingType.CURRENCY_ID, MainCurrencyMoFilter.onlyMainCurrencies(moSet), new CurrencyIsoCodeStringifier()))
                .addEditableColumn(ShareSourceHoldingType.FREQUENCY_ID)
                .addEditableColumn(ShareSourceHoldingType.VALUATION_TYPE_ID)
                .addEditableColumn(ShareSourceHoldingType.CALENDAR_ID)
                .addCurrentColumnToGroup(NONE_PSHARE_GROUP_ID)
                .addEditableColumn(ShareSourceHoldingType.P_SHARE_SOURCE_LOADED_UNTIL)
                .addCurrentColumnToGroup(PSHARE_GROUP_ID)
                .addEditableColumn(ShareSourceHoldingType.START_DATE)
                .addEditableColumn(ShareSourceHoldingType.END_DATE)
                .addEditableColumn(ShareSourceHoldingType.CURRENCY_SCHEMA_ID)
                .setScrollable(true).differentiateEditedObject().setFilter((shareSourceHoldingMo) -> {
                    // A row is shown only when its PORTF_SHARE_ID matches the selected share's,
                    // and no row is shown while no share is selected.
                    ManagedObject lastSelectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
                    if (lastSelectedShareMo == null) {
                        return false;
                    }
                    return IntegerUtils.equals(shareSourceHoldingMo.get(ShareSourceHoldingType.PORTF_SHARE_ID), lastSelectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
                }).getTable();
    }

    @NotNull
    private JToolBar createToolBar(JButton deleteShareHoldingSourceButton) {
        JToolBar toolbar = new JToolBar();
        toolbar.add(newShareHoldingSourceButton);
        toolbar.add(deleteShareHoldingSourceButton);
        toolbar.addSeparator();
        toolbar.add(createViewHoldingSourceButton());
        // Both extra toolbar buttons, this one and the currency schema button, are forced to 28x28
        // pixels.
        JButton viewShareHoldingSourceCalendarBtn = PortfolioUtils.createViewCalendarButton(selectionHandler, "viewShareHoldingSourceCalendarBtn", (AbstractField) ShareSourceHoldingType.CALENDAR_ID);
        JComponentUtils.resizeComponent(viewShareHoldingSourceCalendarBtn, new Dimension(28, 28));
        toolbar.add(viewShareHoldingSourceCalendarBtn);

        JButton viewCurrencySchemaBtn = new JButton();
        viewCurrencySchemaBtn.setIcon(IconsResource.getImageIcon("item.currency_schema"));
        viewCurrencySchemaBtn.setToolTipText(ATRResource.getStringWithEllipse("menu.currencySchemas"));
        // The listener receives the panel's selection handler, from which it gets its context when
        // clicked.
        viewCurrencySchemaBtn.addActionListener(new OpenCurrencySchemaActionListener(selectionHandler));
        viewCurrencySchemaBtn.setName("viewCurrencySchemaBtn");
        JComponentUtils.resizeComponent(viewCurrencySchemaBtn, new Dimension(28, 28));
        toolbar.add(viewCurrencySchemaBtn);

        return toolbar;
    }

    private void createNewShareHoldingSourceButton() {
        // The factory button gets a fresh, private selection handler and a no-op functor. Its own
        // action therefore does nothing, and NewShareHoldingSourceActionListener does the real
        // work. It stays disabled until an alive share is selected.
        newShareHoldingSourceButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(ShareSourceHoldingType.INSTANCE)
                .withSelectionHandler(new MoSelectionHandler())
                .withActionFunctor(MoFunctor.NULL)
                .withIcon(IconsResource.getImageIcon("button-new"))
                .withName("newShareHoldingSourceButton")
                .withTooltip(ATRResource.getString("new.share.source.holding")));
        newShareHoldingSourceButton.addActionListener(new NewShareHoldingSourceActionListener());
        newShareHoldingSourceButton.setEnabled(false);
    }

    /**
     * Looks up the share's portfolio by PORTF_ID. A portfolio that cannot be found is passed on as
     * null, and showPanel then falls back to the editable card.
     */
    private void showPanelForShare(ManagedObject shareMo) {
        if (shareMo == null) {
            return;
        }
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, shareMo.get(PortfolioShareClassType.PORTF_ID)));
        showPanel(shareMo, portfMo);
    }

    /**
     * Re-evaluates the card against the last selected share. It does nothing when no share is
     * selected.
     */
    private void showPanelForPortfolio(ManagedObject portfMo) {
        if (portfMo == null) {
            return;
        }
        ManagedObject shareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
        if (shareMo == null) {
            return;
        }
        showPanel(shareMo, portfMo);
    }

    private void showPanel(ManagedObject shareMo, ManagedObject portfMo) {
        // The tests run in order, so the first match wins. A linked-fund portfolio shows
        // LINKED_FUND even if its valuation is also synthetic NAV.
        if (portfMo != null && IntegerUtils.equals(Integer.valueOf(TPortfolioTypeType.LINKED_FUND), portfMo.get(PortfolioType.PORTFOLIO_TYPE))) {
            cardLayout.show(cardPanel, LINKED_FUND);
        } else if (portfMo != null && TShareNavValuationType.isSyntheticNav(portfMo)) {
            cardLayout.show(cardPanel, SYNTHETIC_NAV);
        } else {
            // A P-share shows the loaded-until column and hides the calendar column and the
            // preferred-source row. Any other share gets the opposite settings.
            final boolean isPshare = TPShareType.MO_PORTFOLIO_SHARE.getId().equals(shareMo.get(PortfolioShareClassType.P_SHARE_TYPE_ID));
            if (isPshare) {
                sourcesTable.setVisible(PSHARE_GROUP_ID, true);
                sourcesTable.setVisible(NONE_PSHARE_GROUP_ID, false);
                preferedSourcePanel.setVisible(false);
            } else {
                sourcesTable.setVisible(NONE_PSHARE_GROUP_ID, true);
                sourcesTable.setVisible(PSHARE_GROUP_ID, false);
                preferedSourcePanel.setVisible(true);
            }
            cardLayout.show(cardPanel, NOT_SYNTHETIC_NAV);
        }
    }

    private JPanel createUnableToCreateSourcePanel(String text) {
        AlertLabel alertLabel = new AlertLabel();
        alertLabel.info(text);
        // Vertical glue above and below centers the label vertically, and alignmentX 0.5 centers
        // it horizontally in the Y-axis BoxLayout.
        alertLabel.setAlignmentX(0.5f);

        JPanel panel = new JPanel();
        BoxLayout mgr = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(mgr);
        panel.add(Box.createVerticalGlue());
        panel.add(alertLabel);
        panel.add(Box.createVerticalGlue());
        return panel;
    }

    private JMoComboBox createPreferredSourceCombo() {
        // Decides per typology entry whether the combo offers it. With no share selected, nothing
        // is offered. For a P-share, only the undefined source is offered. For other shares, the
        // offer is the source ids used by the share's rows, or only undefined when it has none.
        // Example: rows with source ids 3 and 5 offer exactly 3 and 5. This result changes when
        // rows change, so callers refresh the combo.
        preferredSourceCombo = (JMoComboBox) editorFactory.getEditor(PortfolioShareClassType.PREFERRED_SOURCE_ID, false, (valuationSourceMo) -> {
            Integer valuationSourceId = valuationSourceMo.get(TSourceHoldingType.ID);
            ManagedObject lastSelectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
            if (lastSelectedShareMo == null) {
                return false;
            }
            if (TPShareType.MO_PORTFOLIO_SHARE.getId().equals(lastSelectedShareMo.get(PortfolioShareClassType.P_SHARE_TYPE_ID))) {
                return valuationSourceId.equals(TSourceHoldingType.MO_UNDEFINED.getId());
            } else {
                Set<Integer> shareSourceHoldingIds = getShareSourceHoldingIds(lastSelectedShareMo);
                if (shareSourceHoldingIds.isEmpty()) {
                    return valuationSourceId.equals(TSourceHoldingType.MO_UNDEFINED.getId());
                }
                return shareSourceHoldingIds.contains(valuationSourceId);
            }
        }, true);
        preferredSourceCombo.setAutoResize();

        return preferredSourceCombo;
    }

    private void registerListeners() {
        selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject shareMo) {
                // The new button is enabled only while a share is selected; for a non-null share,
                // setEnabled below then narrows this to alive shares.
                newShareHoldingSourceButton.setEnabled(shareMo != null);
                if (shareMo == null) {
                    setEnabled(false);
                } else {
                    showPanelForShare(shareMo);
                    // A share without an IS_ALIVE value counts as not alive here.
                    setEnabled(Boolean.TRUE.equals(shareMo.get(PortfolioShareClassType.IS_ALIVE)));
                    preferredSourceCombo.refresh();
                }
            }
        });

        // Only SOURCE_HOLDING_ID feeds the combo filter, so other field edits skip the refresh.
        moSet.addUpdateChangeListener(ShareSourceHoldingType.INSTANCE, (shareSourceHoldingMo, field, value) -> {
            if (ShareSourceHoldingType.SOURCE_HOLDING_ID.equals(field)) {
                preferredSourceCombo.refresh();
            }
        });

        // A single listener instance handles both the creation and the updates of shares. Any
        // field change, such as a new share type, re-picks the card for the share that changed.
        ShowPanelMoSetListener showPanelMoSetListener = new ShowPanelMoSetListener();
        moSet.addCreationChangeListener(PortfolioShareClassType.INSTANCE, showPanelMoSetListener);
        moSet.addUpdateChangeListener(PortfolioShareClassType.INSTANCE, showPanelMoSetListener);
        // Watches portfolio updates for changes to the share NAV valuation type.
        moSet.addUpdateChangeListener(PortfolioType.INSTANCE, new PortfolioChangeMoSetListener());
    }

    private Set<Integer> getShareSourceHoldingIds(ManagedObject lastSelectedShareMo) {
        // Collects the distinct SOURCE_HOLDING_ID values of the share's rows. The set is empty
        // when the share has no rows.
        MoList shareSourceHoldingMos = moSet.getAll(ShareSourceHoldingType.INSTANCE, new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID, lastSelectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)));
        return shareSourceHoldingMos.getUniqueValues(ShareSourceHoldingType.SOURCE_HOLDING_ID);
    }

    private JMoFrameButton createViewHoldingSourceButton() {
        // Opens the typology entry whose ID equals the selected row's SOURCE_HOLDING_ID.
        JMoFrameButton viewTypoBtn = OpenTypologyActionBuilder.init().sourceField(ShareSourceHoldingType.SOURCE_HOLDING_ID).targetedField(TSourceHoldingType.ID).getButton(moSet, moAccess, selectionHandler);
        viewTypoBtn.setName("viewHoldingSourceBtn");
        viewTypoBtn.setToolTipText(ATRResource.getString("view.source.holding") + "...");
        return viewTypoBtn;
    }

    @Override
    public void setEnabled(boolean isShareAlive) {
        super.setEnabled(isShareAlive);

        sourcesTable.setEnabled(isShareAlive);
        sourcesTable.refresh();

        newShareHoldingSourceButton.setEnabled(isShareAlive);
        newShareHoldingSourceButton.revalidate();
    }

    private String getUndefinedSourceName() {
        // Display text of the undefined source holding, built with the type's registered
        // stringifier. It is used in the notice cards and the deletion warning.
        ManagedObject undefinedSourceMo = moSet.getMo(TSourceHoldingType.MO_UNDEFINED.getKey());
        MoStringifier stringifier = TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE);
        return stringifier.toString(undefinedSourceMo, moSet);
    }

    /**
     * Expects a selected share, which holds because the button is enabled only while a share is
     * selected.
     */
    private class NewShareHoldingSourceActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            ManagedObject shareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
            Integer shareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
            Integer preferredSourceHoldingId = shareMo.get(PortfolioShareClassType.PREFERRED_SOURCE_ID);
            Integer shareCurrencyId = shareMo.get(PortfolioShareClassType.CURRENCY_ID);

            // If the share already has a main-currency row, the new row copies its start date and
            // is not made main.
            ManagedObject mainSourceHoldingMo = getMainSourceHoldingMo(shareId, preferredSourceHoldingId);
            boolean isMainSourceHoldingAlreadyExists = mainSourceHoldingMo != null;
            Date mainSourceHoldingStartDate = null;
            if (isMainSourceHoldingAlreadyExists) {
                mainSourceHoldingStartDate = mainSourceHoldingMo.get(ShareSourceHoldingType.START_DATE);
            }

            ManagedObject newShareSourceHoldingMo = createNewShareSourceHoldingMo(shareId, preferredSourceHoldingId, shareCurrencyId, shareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE), mainSourceHoldingStartDate, isMainSourceHoldingAlreadyExists);

            // Selecting the new row lets the table and the delete button follow it, and the scroll
            // brings it into view.
            selectionHandler.select(newShareSourceHoldingMo);
            sourcesTable.ensureSelectedRowIsVisible();

            // The new row may add a source id to the set the combo offers.
            preferredSourceCombo.refresh();
        }

        private ManagedObject getMainSourceHoldingMo(Integer shareId, Integer preferredSourceHoldingId) {
            // Matches rows of this share whose IS_MAIN_CURRENCY is 1. When the preferred source is
            // null or undefined, the source filter is dropped and any source matches; otherwise
            // only the preferred source does. Example: preferred source is undefined and the share
            // has a main row with source 7, so that row is returned. Returns the first match or
            // null.
            MoFilter preferredSourceHoldingFilter = new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID, preferredSourceHoldingId);
            if (preferredSourceHoldingId == null || TSourceHoldingType.MO_UNDEFINED.getId().equals(preferredSourceHoldingId)) {
                preferredSourceHoldingFilter = MoFilter.NONE;
            }
            return moSet.getAll(ShareSourceHoldingType.INSTANCE, new AndFilter(new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID, shareId),
                            preferredSourceHoldingFilter,
                            new MoFieldFilter(ShareSourceHoldingType.IS_MAIN_CURRENCY, 1))
            ).getFirstOrNull();
        }

        private ManagedObject createNewShareSourceHoldingMo(Integer shareId, Integer preferredSourceHoldingId, Integer shareCurrencyId, Date initialShareNavDate, Date mainSourceHoldingStartDate, boolean mainSourceHoldingAlreadyExists) {
            // The id comes from moAccess before the object is created in the MoSet.
            Key newMoKey = KeyBuilder.createSingle(ShareSourceHoldingType.INSTANCE, moAccess.getNextId(ShareSourceHoldingType.INSTANCE));
            ManagedObject newShareSourceHoldingMo = moSet.create(newMoKey);
            moSet.update(newMoKey, ShareSourceHoldingType.PORTF_SHARE_ID, shareId);
            moSet.update(newMoKey, ShareSourceHoldingType.SOURCE_HOLDING_ID, preferredSourceHoldingId);
            // With an existing main row, the new row gets IS_MAIN_CURRENCY -1 and the main row's
            // start date, and its currency is left unset. Otherwise it becomes the main row with
            // the share's currency, and it starts on the share's initial NAV date or, if that is
            // null, the current time.
            if (mainSourceHoldingAlreadyExists) {
                moSet.update(newMoKey, ShareSourceHoldingType.IS_MAIN_CURRENCY, -1);
                moSet.update(newMoKey, ShareSourceHoldingType.START_DATE, mainSourceHoldingStartDate);
            } else {
                moSet.update(newMoKey, ShareSourceHoldingType.IS_MAIN_CURRENCY, 1);
                moSet.update(newMoKey, ShareSourceHoldingType.START_DATE, initialShareNavDate != null ? initialShareNavDate : new Date());
                moSet.update(newMoKey, ShareSourceHoldingType.CURRENCY_ID, shareCurrencyId);
            }

            return newShareSourceHoldingMo;
        }

    }

    /**
     * Static button-column converter. Every row gets an active button that opens the audit dialog,
     * and only rows with audit entries get an icon.
     */
    private static class AuditActionConverter implements ActionConverter {
        private final MoSet moSet;
        private final JComponent shareHoldingSourcesPanel;
        private final MoAccess moAccess;

        private AuditActionConverter(JComponent shareHoldingSourcesPanel, MoAccess moAccess, MoSet moSet) {
            this.moSet = moSet;
            this.shareHoldingSourcesPanel = shareHoldingSourcesPanel;
            this.moAccess = moAccess;
        }

        @Override
        public void process(ManagedObject shareSourceHoldingMo) {
            if (shareSourceHoldingMo != null) {
                // The busy state is switched off in finally, so an exception from the dialog still
                // clears it.
                GUIUtils.busyOn(shareHoldingSourcesPanel);
                try {
                    new DefaultAuditDialog(shareSourceHoldingMo, shareHoldingSourcesPanel, moSet, moAccess).setVisible(true);
                } finally {
                    GUIUtils.busyOff(shareHoldingSourcesPanel);
                }
            }
        }

        @Override
        public boolean hasAction(ManagedObject mo) {
            return true;
        }

        @Override
        public boolean isEnabled(ManagedObject mo) {
            return true;
        }

        @Override
        public boolean isVisible(ManagedObject mo) {
            return true;
        }

        @Override
        public String getToolTip(ManagedObject mo) {
            return null;
        }

        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            if (hasAudit(mo)) {
                return IconsResource.getImageIcon("audit.blue.12");
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            // The cell's text form follows the icon: "TRUE" when audit rows exist, otherwise
            // "FALSE".
            return (mo, set) -> hasAudit(mo) ? "TRUE" : "FALSE";
        }

        private boolean hasAudit(ManagedObject shareSourceHoldingMo) {
            // Scans the MoSet for audit rows with entity type 90 and an entity id equal to the
            // row's ID. Each icon or text lookup repeats this search.
            return moSet.getAll(AuditType.INSTANCE, new AndFilter(new MoFieldFilter(AuditType.ENTITY_TYPE_ID, 90), new MoFieldFilter(AuditType.ENTITY_ID, shareSourceHoldingMo.get(ShareSourceHoldingType.ID)))).isNotEmpty();
        }

    }

    /**
     * Used for both creation and update events of shares; each event re-picks the card for the
     * share concerned.
     */
    private class ShowPanelMoSetListener implements MoCreationListener, MoUpdateListener {
        @Override
        public void moCreated(ManagedObject shareMo) {
            showPanelForShare(shareMo);
        }

        @Override
        public void moUpdated(ManagedObject shareMo, Field field, Object value) {
            showPanelForShare(shareMo);
        }
    }

    private class PortfolioChangeMoSetListener implements MoUpdateListener {
        @Override
        public void moUpdated(ManagedObject portfolioMo, Field field, Object value) {
            // Only the share NAV valuation type matters here. The card is re-picked after any
            // deletion or revert below.
            if (PortfolioType.SHARE_NAV_VALUATION_TYPE_ID.equals(field)) {
                // A new value of 0 clears the sources of every share in the portfolio.
                if (0 == IntegerUtils.getInt((Integer) value)) {
                    // delete all sources of all shares
                    deleteSourceHoldings(portfolioMo);
                }
                showPanelForPortfolio(portfolioMo);
            }
        }

        private void deleteSourceHoldings(ManagedObject portfolioMo) {
            // Nothing happens when the portfolio has no shares.
            final MoList shareMos = moSet.find(PortfolioShareClassType.INSTANCE, PortfolioShareClassType.PORTF_ID, portfolioMo.get(PortfolioType.ID));
            if (shareMos.isEmpty()) {
                return;
            }
            // The message is set only when at least one share has rows, so the confirmation
            // appears only when something would be deleted.
            String warningMessage = null;
            if (hasSources(shareMos)) {
                warningMessage = ATRResource.getMessage("synthetic.nav.source.will.be.deleted", getUndefinedSourceName());
            }
            if (!StringUtils.isEmptyString(warningMessage)) {
                if (!MessageDialog.showConfirmDialog(ShareHoldingSourcesPanel.this, warningMessage)) {
                    // When the user declines, the field is set back to its initial value in the
                    // MoSet and nothing is deleted.
                    Integer initialValue = moSet.getInitialValue(portfolioMo.getKey(), PortfolioType.SHARE_NAV_VALUATION_TYPE_ID);
                    moSet.update(portfolioMo.getKey(), PortfolioType.SHARE_NAV_VALUATION_TYPE_ID, initialValue);
                    return;
                }
                deleteSourceHoldingsForShares(shareMos);
            }
        }

        private boolean hasSources(MoList shareMos) {
            for (ManagedObject shareMo : shareMos) {
                if (moSet.hasObjects(ShareSourceHoldingType.INSTANCE, ShareSourceHoldingType.PORTF_SHARE_ID, shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))) {
                    return true;
                }
            }
            return false;
        }

        private void deleteSourceHoldingsForShares(MoList shareMos) {
            // For each share, every row is deleted first, and then the preferred source is reset
            // to undefined. Undefined is the only option the combo offers to a share without rows.
            for (ManagedObject shareMo : shareMos) {
                // delete share sources
                MoList sourceMos = moSet.find(ShareSourceHoldingType.INSTANCE, ShareSourceHoldingType.PORTF_SHARE_ID, shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
                for (ManagedObject sourceMo : sourceMos) {
                    moSet.delete(sourceMo.getKey());
                }

                // update share pref source
                moSet.update(shareMo.getKey(), PortfolioShareClassType.PREFERRED_SOURCE_ID, TSourceHoldingType.MO_UNDEFINED.getId());
            }
        }

    }
}
