/*
 * Shows the treatment results recorded for each execution in a paged Swing table, with a details
 * pane, severity and date filters, and a filter on message keys. Results are collected per
 * execution id, split into error, warning and info lists, and then cut into pages of at most
 * PAGE_SIZE entries. Each page is turned into a query constraint, and the result and detail
 * objects it matches are loaded into the shared MoSet. The caller must supply the MoSet through
 * loadData and register the current execution through addResults before createResultSplitPanel
 * builds the table, because building the table already loads a page. Checkbox, date-box and
 * toolbar actions all go back through refreshPage or loadMessagesForPage.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.processes.utils.ColumnFunctor;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.message.MessageSerializer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.resources.MessageResource;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.Sort;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.tech.operations.treatments.ExecInformation;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.functions.treatment.TreatmentDetailType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;
import com.brabetor.metamodel.typology.TMsgType;
import com.brabetor.metamodel.typology.TMsgTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.table.TableColumnModel;

/**
 * Owns the paging state, the table and the filter components for one results view; the page shown
 * is always that of the execution id returned by execIdProvider at the time of the call.
 */
public class FollowUpResultsPanelManager {

    /**
     * Number of accepted results per page; PageBuilder closes a page when it reaches this count,
     * and the page label shows it.
     */
    public static final int PAGE_SIZE = 100;
    /**
     * Collected results keyed by execution id; the page methods look up the current id here and
     * dereference the lookup without a null check, so that id must have been registered by
     * addResults.
     */
    private final Map<Long, Results> resultMosByExecId = new HashMap<>();
    private final FilterComponents filter;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
    private final MoDescriptionHandler descriptionHandler;
    private final ColumnFunctor columnFunctor;
    /**
     * Treatment definition ids; getFilterPanel reads only the first element to decide whether the
     * date range boxes are shown.
     */
    private final Integer[] treatmentDefIds;
    private final ExecIdProvider execIdProvider;

    private FirstPageAction firstPageAction;
    private PreviousPageAction previousPageAction;
    private NextPageAction nextPageAction;
    private LastPageAction lastPageAction;
    /**
     * Zero-based index into the current Results' page list; the label shows it plus one.
     */
    private int displayedPage;
    private JLabel pageNumber;
    private JMoTable resultTable;
    /**
     * Shared object set holding the current page's result and detail objects; loadMessagesForPage
     * replaces its contents with each page load.
     */
    private MoSet moSet;
    private JSplitPane resultSplitPanel;
    /**
     * Cache of translated message text keyed by result ID, so decoding a serialized message
     * happens once per row while a page is displayed; it is emptied on every page load.
     */
    private final Map<Long, String> alreadyTranslatedMsg = new HashMap<>();

    private final static ImageIcon ERROR_ICON = IconsResource.getImageIcon("error.icon16");
    private final static ImageIcon WARNING_ICON = IconsResource.getImageIcon("warning.icon");
    private final static ImageIcon INFO_ICON = IconsResource.getImageIcon("server.information.icon");

    private CustomAbstractAction clearFilterByMessageAction;
    private CustomAbstractAction filterButton;

    /**
     * Registers the selection listener that rebuilds the details pane, and creates the filter
     * components, which seed their own object set from the message type cache.
     */
    FollowUpResultsPanelManager(MoAccess moAccess, MoDescriptionHandler descriptionHandler, ColumnFunctor columnFunctor, Integer[] treatmentDefIds, ExecIdProvider execIdProvider) {
        this.moAccess = moAccess;
        this.descriptionHandler = descriptionHandler;
        this.columnFunctor = columnFunctor;
        this.treatmentDefIds = treatmentDefIds;
        this.execIdProvider = execIdProvider;
        selectionHandler.addListener(TreatmentResultType.INSTANCE, new CalculErrorPanelMoSingleSelectionListener());
        filter = new FilterComponents(moAccess);
    }

    /**
     * Empties the message-key rows and the three severity lists of every execution, but keeps the
     * Results entries and their already computed pages until the next computePages.
     */
    public void clear() {
        filter.clearMsgKeys();
        for (Results results : resultMosByExecId.values()) {
            results.resultMosError.clear();
            results.resultMosInfos.clear();
            results.resultMosWarning.clear();
        }
    }

    /**
     * Adds a panel showing the details of the selected result
     */
    void addDetailsPanel() {

        // Nothing to do before createResultSplitPanel has built the split pane; the selection
        // listener can fire earlier.
        if (resultSplitPanel == null) {
            return;
        }

        JPanel detailsPanel = new JPanel(new BorderLayout());
        // With no selected result the pane stays empty, which still replaces the old bottom
        // component.
        ManagedObject resultMo = selectionHandler.getLastSelectedMo(TreatmentResultType.INSTANCE);

        if (resultMo != null) {
            String serializedMessage = resultMo.get(TreatmentResultType.SERIALIZED_MSG);
            String resultException1 = resultMo.get(TreatmentResultType.RESULT_EXCEPTION_1);
            String resultException2 = resultMo.get(TreatmentResultType.RESULT_EXCEPTION_2);
            StringBuilder buffer = new StringBuilder();
            if (serializedMessage != null) {
                Message message = MessageSerializer.readBASE64(serializedMessage);
                // Message parameters are rendered against the shared moSet, so linked objects of
                // the current page can be described.
                MessageParamStringifier messageParamStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(), moAccess.getLocale());
                buffer.append(message.format(messageParamStringifier));
            }
            // Each exception text is appended after a blank line, after the formatted message; a
            // result with neither message nor exceptions gives an empty text area.
            buffer.append(resultException1 != null ? "\n\n" + resultException1 : "");
            buffer.append(resultException2 != null ? "\n\n" + resultException2 : "");
            JTextArea jTextArea = new JTextArea(buffer.toString());
            jTextArea.setName("detailsTxt");
            jTextArea.setEditable(false);
            detailsPanel.add(new JScrollPane(jTextArea), "Center");
        }
        // Adding with the "bottom" constraint replaces whatever component the split pane held at
        // the bottom, and the divider is reset to 450 on every selection.
        resultSplitPanel.add(detailsPanel, "bottom");
        resultSplitPanel.setDividerLocation(450);
        resultSplitPanel.setMinimumSize(new Dimension(100, 500));

    }

    /**
     * Creates the panel holding the results table and the filters
     */
    private JPanel createResultsTablePanel(boolean usedInTabs) {
        // The filter panel is built first because it creates the checkboxes and date boxes that
        // the table's page computation and toolbar read.
        JPanel resultsPanel = new JPanel(new BorderLayout());
        resultsPanel.add(getFilterPanel(), BorderLayout.SOUTH);
        resultsPanel.add(createResultsTable(usedInTabs), BorderLayout.CENTER);
        return resultsPanel;
    }

    private JPanel createResultsTable(boolean usedInTabs) {
        // The first column is the message type icon, sorted by result ID by default, with the
        // severity word as tooltip; the second shows the translated message coloured by
        // ColorParameters.
        JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(TreatmentResultType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
                .addIconColumn("", new MessageIconConverter(moSet, descriptionHandler, TreatmentResultType.MESSAGE_ID))
                .setCurrentColumnComparableProvider(new MoComparableProviderImpl(TreatmentResultType.ID)).setDefaultSorted().setCurrentColumnToolTip(new MessageStringifier())
                .addColorColumn(descriptionHandler.getName(TreatmentResultType.RESULT_VALUE), (mo, set) -> {
                    // Looks up the per-page cache by result ID before translating; the cache lives
                    // only until the next page load.
                    Long id = mo.get(TreatmentResultType.ID);
                    if (alreadyTranslatedMsg.containsKey(id)) {
                        return alreadyTranslatedMsg.get(id);
                    }
                    String s = translate(mo, set);
                    alreadyTranslatedMsg.put(id, s);
                    return s;
                }, new ColorParameters());
        // The column functor appends the remaining, caller-specific columns after the icon and
        // message columns.
        columnFunctor.complete(jMoTableBuilder);
        resultTable = jMoTableBuilder.getTable();
        // Column 0 is the icon column; column 1, the message, keeps a free width, and every column
        // from index 2 on is pinned at 80 pixels.
        TableUtils.resizeIconColumn(resultTable, 0);
        TableColumnModel columnModel = resultTable.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(80);
        columnModel.getColumn(0).setMaxWidth(250);
        for (int i = 2; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setMaxWidth(80);
            columnModel.getColumn(i).setMinWidth(80);
        }
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new JScrollPane(resultTable), BorderLayout.CENTER);
        tablePanel.add(createToolBarPage(), BorderLayout.NORTH);
        // Inside tabs the tab title already labels the panel, so the titled border is added only
        // when the table stands alone.
        if (!usedInTabs) {
            tablePanel.setBorder(BorderFactory.createTitledBorder("Details"));
        }

        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(resultTable);
        ExcelSupportBuilder.addExcelSupportToJMo(resultTable, menu, moSet);
        resultTable.setPopupMenu(menu);
        // Starts on the first page and loads it at once, which requires loadData and addResults
        // for the current execution to have run.
        displayedPage = 0;
        loadMessagesForPage();
        return tablePanel;
    }

    /**
     * Returns the decoded, localised message when a serialized message exists, otherwise the raw
     * RESULT_VALUE; the set passed by the table is used for parameter rendering.
     */
    private String translate(ManagedObject resultMo, ReadOnlyMoSet moSet) {
        String serializedMessage = resultMo.get(TreatmentResultType.SERIALIZED_MSG);
        StringBuilder buffer = new StringBuilder();
        if (serializedMessage != null) {
            Message message = MessageSerializer.readBASE64(serializedMessage);
            MessageParamStringifier messageParamStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(), moAccess.getLocale());
            buffer.append(message.format(messageParamStringifier));
        } else {
            buffer.append(resultMo.get(TreatmentResultType.RESULT_VALUE));
        }
        return buffer.toString();
    }

    /**
     * Builds the page navigation buttons, the page label and the two message-key filter buttons;
     * the buttons get component names that other code can find them by.
     */
    private Component createToolBarPage() {
        JToolBar pagesToolbar = new JToolBar();

        firstPageAction = new FirstPageAction();
        JButton firstBtn = pagesToolbar.add(firstPageAction);
        firstBtn.setName("first");

        previousPageAction = new PreviousPageAction();
        JButton previousBtn = pagesToolbar.add(previousPageAction);
        previousBtn.setName("previous");

        pageNumber = new JLabel();
        pagesToolbar.add(pageNumber);

        nextPageAction = new NextPageAction();
        JButton nextBtn = pagesToolbar.add(nextPageAction);
        nextBtn.setName("next");

        lastPageAction = new LastPageAction();
        JButton lastBtn = pagesToolbar.add(lastPageAction);
        lastBtn.setName("last");

        pagesToolbar.addSeparator();
        filterButton = new FilterByMessageKeyAction(filter);
        JButton addFilterBtn = pagesToolbar.add(filterButton);
        addFilterBtn.setName("addFilter");

        // The key filter is only available once at least one result with a non-empty message key
        // has been seen; otherwise a tooltip explains why the button is disabled.
        filterButton.setEnabled(filter.hasMessageKeyToFilterOn());
        if (!filter.hasMessageKeyToFilterOn()) {
            addFilterBtn.setToolTipText(ATRResource.getString("followup.filter.not.available"));
        }

        clearFilterByMessageAction = new ClearFilterByMessageAction();
        JButton removeFilterBtn = pagesToolbar.add(clearFilterByMessageAction);
        removeFilterBtn.setName("clearFilter");

        // Clearing starts disabled because no key is filtered yet; the filter dialog enables it
        // when it leaves some key unselected.
        clearFilterByMessageAction.setEnabled(false);

        return pagesToolbar;
    }

    /**
     * Disables every navigation control first, then re-enables only what the current page allows.
     * Example with 3 pages: on page index 0, first and previous stay off; on index 2, next and
     * last stay off; a single page leaves all four off.
     */
    private void changeToolbar() {
        Long execId = execIdProvider.getCurrentExecId();
        Results results = resultMosByExecId.get(execId);
        firstPageAction.setEnabled(false);
        previousPageAction.setEnabled(false);
        nextPageAction.setEnabled(false);
        lastPageAction.setEnabled(false);
        pageNumber.setVisible(false);

        // With no pages the label is hidden as well, since its text would describe a stale page.
        if (!results.hasPage()) {
            return;
        }
        firstPageAction.setEnabled(true);
        previousPageAction.setEnabled(true);
        nextPageAction.setEnabled(true);
        lastPageAction.setEnabled(true);
        pageNumber.setVisible(true);

        if (displayedPage == 0) {
            firstPageAction.setEnabled(false);
            previousPageAction.setEnabled(false);
        }
        if (displayedPage == results.getPageCount() - 1) {
            nextPageAction.setEnabled(false);
            lastPageAction.setEnabled(false);
        }
    }

    /**
     * Repaints the rows of the already loaded set; before the table exists there is nothing to
     * refresh.
     */
    private void filterResultsTable() {
        if (resultTable != null) {
            resultTable.refresh();
        }
    }

    /**
     * Returns displayedPage + 1 capped at the page count; for example with 5 pages and index 2 it
     * returns 3.
     */
    private int getNextPage(Results results) {
        int pageCount = results.getPageCount();
        pageCount = Math.min(pageCount, displayedPage + 1);
        return pageCount;
    }

    /**
     * Returns displayedPage - 1 floored at -1; for example index 3 gives 2. changeToolbar disables
     * the previous action on index 0.
     */
    private int getPreviousPage() {
        int page = -1;
        page = Math.max(page, (displayedPage - 1));
        return page;
    }

    /**
     * Loads the rows of displayedPage for the current execution into moSet and refreshes the
     * toolbar state.
     */
    private void loadMessagesForPage() {
        Long execId = execIdProvider.getCurrentExecId();
        Results results = resultMosByExecId.get(execId);
        // The translation cache is keyed by result ID and only meant for the rows of one page, so
        // it is dropped before new rows arrive.
        alreadyTranslatedMsg.clear();
        // When filters leave no page the set is emptied and the method returns before the label
        // and toolbar are touched; callers such as refreshPage update the toolbar themselves.
        if (!results.hasPage()) {
            moSet.reset(new ObjectType[]{TreatmentResultType.INSTANCE}, Collections.emptyList());
            return;
        }

        // The label shows a one-based page number; for example index 0 out of 4 pages gives NUMBER
        // 1 and MAX 4, with PAGE_SIZE as MSG.
        Message message = Message.info("msg.followup.page").set("MSG", PAGE_SIZE).set("NUMBER", displayedPage + 1).set("MAX", results.getPageCount());
        pageNumber.setText(" " + message.toString() + " ");

        // Two queries run together: the result rows of this execution that match the page
        // constraint, and the detail rows joined to those results by TREATMENT_RESULT_ID under the
        // same constraint.
        List<ManagedObject> resultsMos = moAccess.runQueries(
                moAccess.startQuery(TreatmentResultType.INSTANCE, Constraints.and(Constraints.equal(TreatmentResultType.EXEC_ID, execId), results.getPageConstraint(displayedPage))).selectAll(),
                moAccess.startQuery(TreatmentDetailType.INSTANCE, Constraints.and(Constraints.equal(TreatmentResultType.EXEC_ID, execId), Constraints.equal(TreatmentResultType.ID,
                        TreatmentDetailType.TREATMENT_RESULT_ID), results.getPageConstraint(displayedPage))).selectAll());
        // Both types are reset together so ColorParameters can find the details of each displayed
        // result in the same set.
        moSet.reset(new ObjectType[]{TreatmentResultType.INSTANCE, TreatmentDetailType.INSTANCE}, resultsMos);
        changeToolbar();
    }

    /**
     * Creates the filters panels
     */
    private JPanel getFilterPanel() {

        // Every checkbox toggle recomputes the pages; Swing fires the item listener only when the
        // selected state actually changes.
        ItemListener itemListener = e -> refreshPage();
        filter.createErrorCheckBox(itemListener);
        filter.createWarningCheckBox(itemListener);
        filter.createInfoCheckBox(itemListener);

        ActionListener actionListener = e -> refreshPage();
        // The date boxes are always created, so getBeginDate and getEndDate read their values
        // whether or not the boxes are placed in the panel.
        filter.createDateComboBoxes(moAccess.getLocale(), actionListener);

        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
                .add(filter.getViewErrorChk())
                .add(filter.getViewWarningChk())
                .add(filter.getViewInfoChk());

        // The date range controls are added only when the first treatment definition id is one of
        // these two values.
        if (treatmentDefIds != null && ((29 == treatmentDefIds[0] || 30 == treatmentDefIds[0]))) {
            guiGridPanelBuilder
                    .add(new JLabel(ATRResource.getString("purge.between")))
                    .add(filter.getBeginDateBox())
                    .add(new JLabel(ATRResource.getString("purge.and")), 1, new Insets(0, 5, 0, 0))
                    .add(filter.getEndDateBox()).getFilledPanel();
        }
        return guiGridPanelBuilder.getFilledPanel();

    }

    /**
     * Recomputes pages from the current filters and clamps the page index into the new range.
     * Example: index 7 with 3 pages becomes 2; with no pages, max(0, min(7, -1)) gives 0.
     */
    void refreshPage() {
        Long execId = execIdProvider.getCurrentExecId();
        Results results = resultMosByExecId.get(execId);
        results.computePages();
        displayedPage = Math.max(0, Math.min(displayedPage, results.getPageCount() - 1));
        loadMessagesForPage();
        // Called again here because loadMessagesForPage returns early without touching the toolbar
        // when there is no page.
        changeToolbar();
        filterResultsTable();
    }

    /**
     * Preselects the error checkbox when the execution reported errors, else the warning checkbox
     * when it reported warnings; the change fires the item listener and so refreshes the page.
     */
    void checkWarningAndErrors(Long execId) {
        Results resultMos = resultMosByExecId.get(execId);
        if (resultMos.hasError()) {
            filter.getViewErrorChk().setSelected(true);
        } else if (resultMos.hasWarning()) {
            filter.getViewWarningChk().setSelected(true);
        }
    }

    /**
     * Needs the table, so it must run after createResultSplitPanel; the functor receives the last
     * selected result, which may be null.
     */
    public void addActionOnResultTable(OnDoubleClickFunctor functor) {
        resultTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    functor.process(selectionHandler.getLastSelectedMo(TreatmentResultType.INSTANCE));
                }
            }
        });
    }

    /**
     * Relies on the ExecInformation passed to addTreatmentInfo, not on the collected result lists;
     * it is false before any info arrives.
     */
    boolean hasError(Long execId) {
        Results resultMos = resultMosByExecId.get(execId);
        return resultMos.hasError();
    }

    boolean hasWarning(Long execId) {
        Results resultMos = resultMosByExecId.get(execId);
        return resultMos.hasWarning();
    }

    /**
     * Builds the split pane with the results table on top and the details of the current selection
     * below; the order matters because addDetailsPanel returns while resultSplitPanel is null.
     */
    public JSplitPane createResultSplitPanel(boolean usedInTabs) {
        resultSplitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        resultSplitPanel.setResizeWeight(0.5);
        resultSplitPanel.setOneTouchExpandable(true);
        resultSplitPanel.setContinuousLayout(true);

        resultSplitPanel.add(createResultsTablePanel(usedInTabs), JSplitPane.TOP);
        addDetailsPanel();
        return resultSplitPanel;
    }

    /**
     * Registers an empty result holder for the execution, replacing any holder and collected
     * results already stored under that id.
     */
    void addResults(Set<Integer> errorMessageIds, Set<Integer> warningMessageIds, Long execId) {
        Results result = new Results(errorMessageIds, warningMessageIds, filter);
        resultMosByExecId.put(execId, result);

    }

    /**
     * Ignored for executions that addResults has not registered.
     */
    public void addTreatmentInfo(ExecInformation info) {
        Results result = resultMosByExecId.get(info.getExecId());
        if (result != null) {
            result.add(info);
        }
    }

    /**
     * Adds a result to its execution's severity list and counts its message key for the filter
     * dialog.
     */
    void addTreatmentResult(Long execId, ManagedObject resultMo) {
        Results result = resultMosByExecId.get(execId);
        // The message key is counted even when the execution is not registered, because the filter
        // is shared by all executions.
        filter.addMsgKey(resultMo);
        if (result != null) {
            result.add(resultMo);
        }

    }

    /**
     * Must be called before the table is built; the same set is shared with the table, the icon
     * converter and the details pane.
     */
    void loadData(MoSet moSet) {
        this.moSet = moSet;
    }

    /**
     * Empties the current bottom component's children; addDetailsPanel then puts a new panel in
     * its place.
     */
    public void removeAllFromBottomPanel() {
        if (resultSplitPanel != null && resultSplitPanel.getBottomComponent() != null) {
            ((Container) resultSplitPanel.getBottomComponent()).removeAll();
        }
    }

    /**
     * Jumps to index 0 and reloads; loadMessagesForPage updates the buttons afterwards.
     */
    private class FirstPageAction extends CustomAbstractAction {
        private final ImageIcon icon = IconsResource.getImageIcon("rewind.icon");

        private FirstPageAction() {
            this.putValue(AbstractAction.NAME, GUIResource.getGuiString("action.firstPage.name"));
            this.putValue(AbstractAction.SMALL_ICON, icon);
            this.putValue(AbstractAction.SHORT_DESCRIPTION, GUIResource.getGuiString("action.firstPage.shortDescription"));
        }

        public void actionPerformed() {
            displayedPage = 0;
            loadMessagesForPage();
        }
    }

    /**
     * Jumps to the last page of the current execution and reloads.
     */
    private class LastPageAction extends CustomAbstractAction {
        private final ImageIcon icon = IconsResource.getImageIcon("fast.forward.icon");

        private LastPageAction() {
            this.putValue(AbstractAction.NAME, GUIResource.getGuiString("action.lastPage.name"));
            this.putValue(AbstractAction.SMALL_ICON, icon);
            this.putValue(AbstractAction.SHORT_DESCRIPTION, GUIResource.getGuiString("action.lastPage.shortDescription"));
        }

        public void actionPerformed() {
            Long execId = execIdProvider.getCurrentExecId();
            Results results = resultMosByExecId.get(execId);
            int numberOfPage = results.getPageCount();
            // Page count minus one is the last zero-based index, for example 4 pages give index 3.
            displayedPage = numberOfPage - 1;
            loadMessagesForPage();
        }
    }

    /**
     * Steps one page back; the action is disabled on the first page by changeToolbar.
     */
    private class PreviousPageAction extends CustomAbstractAction {

        private final ImageIcon icon = IconsResource.getImageIcon("step.back.icon");

        private PreviousPageAction() {
            this.putValue(AbstractAction.NAME, GUIResource.getGuiString("action.previousPage.name"));
            this.putValue(AbstractAction.SMALL_ICON, icon);
            this.putValue(AbstractAction.SHORT_DESCRIPTION, GUIResource.getGuiString("action.previousPage.shortDescription"));
        }

        public void actionPerformed() {
            // A result of -1 only occurs from index 0, where the fallback assigns displayedPage -
            // 1.
            int page = getPreviousPage();
            if (page == -1) {
                page = displayedPage - 1;
            }
            displayedPage = page;
            loadMessagesForPage();
        }
    }

    /**
     * Steps one page forward; changeToolbar disables the action on the last page.
     */
    private class NextPageAction extends CustomAbstractAction {
        private final ImageIcon icon = IconsResource.getImageIcon("step.forward.icon");

        private NextPageAction() {
            this.putValue(AbstractAction.NAME, GUIResource.getGuiString("action.nextPage.name"));
            this.putValue(AbstractAction.SMALL_ICON, icon);
            this.putValue(AbstractAction.SHORT_DESCRIPTION, GUIResource.getGuiString("action.nextPage.shortDescription"));
        }

        public void actionPerformed() {
            Long execId = execIdProvider.getCurrentExecId();
            Results results = resultMosByExecId.get(execId);
            // The capped value equals the page count only when already on the last page, where the
            // fallback assigns displayedPage + 1.
            int page = getNextPage(results);
            if (page == results.getPageCount()) {
                page = displayedPage + 1;
            }
            displayedPage = page;
            loadMessagesForPage();
        }
    }

    public interface OnDoubleClickFunctor {
        void process(ManagedObject resultMo);
    }

    /**
     * Opens a modal dialog listing every seen message key with a checkbox, an icon, its translated
     * text and its count.
     */
    private class FilterByMessageKeyAction extends CustomAbstractAction {
        private final ImageIcon icon = IconsResource.getImageIcon("filter.on");
        private final FilterComponents filter;

        private FilterByMessageKeyAction(FilterComponents filter) {
            this.filter = filter;
            this.putValue(AbstractAction.NAME, ATRResource.getString("Filter"));
            this.putValue(AbstractAction.SMALL_ICON, icon);
            this.putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("Filter"));
        }

        public void actionPerformed() {

            // The containment column writes SHOW into the filter's set as the user toggles rows,
            // so the chosen keys persist even if the dialog is cancelled; only OK recomputes the
            // pages.
            JPanel messageKeyTable = filter.getMessageKeyTable(descriptionHandler);
            messageKeyTable.setName("messageKeyByTable");

            JOptionPane optionPane = new JOptionPane(messageKeyTable,

                    JOptionPane.PLAIN_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION);

            JDialog dialog = optionPane.createDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame(), "");
            dialog.setTitle(ATRResource.getString("filterMessages.title"));
            dialog.setSize((int) (dialog.getWidth() * 1.5), dialog.getHeight());
            dialog.setResizable(true);
            dialog.setVisible(true);

            // Turning on all three severities fires refreshPage for each checkbox that changes;
            // the explicit refreshPage covers the case where all were already on.
            if (Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
                filter.getViewInfoChk().setSelected(true);
                filter.getViewErrorChk().setSelected(true);
                filter.getViewWarningChk().setSelected(true);
                refreshPage();
            }

            // Reads the flag that the containment column and select-all button maintain: any
            // unselected key enables clearing.
            clearFilterByMessageAction.setEnabled(!filter.acceptAllMsgKeys);

        }
    }

    /**
     * Reselects every message key, recomputes the pages and disables itself until a key is
     * filtered again.
     */
    private class ClearFilterByMessageAction extends CustomAbstractAction {
        private final ImageIcon icon = IconsResource.getImageIcon("filter.disable");

        private ClearFilterByMessageAction() {
            this.putValue(AbstractAction.NAME, ATRResource.getString("clearFilter"));
            this.putValue(AbstractAction.SMALL_ICON, icon);
            this.putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("clearFilter"));
        }

        public void actionPerformed() {
            filter.setAllMessagesSelected(true);
            refreshPage();
            setEnabled(false);
        }
    }

    /**
     * Groups accepted results into pages of PAGE_SIZE, skipping those outside the date range;
     * computePages fetches the page with get as soon as isFullPage is true.
     */
    static class PageBuilder {

        private final Date beginDate;
        private final Date endDate;
        private final boolean acceptAllMsgKeys;
        private Page current = null;
        /**
         * Results added to the open page; reset by get.
         */
        private int count = 0;

        PageBuilder(Date beginDate, Date endDate, boolean acceptAllMsgKeys) {
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.acceptAllMsgKeys = acceptAllMsgKeys;
        }

        /**
         * Results outside the date range are dropped before they count toward the page size.
         */
        void error(ManagedObject errorMo) {
            if (!isDateAllowed(errorMo)) {
                return;
            }
            createPageIfNeeded();
            current.addError(errorMo);
            count++;
        }

        void warning(ManagedObject warningMo) {
            if (!isDateAllowed(warningMo)) {
                return;
            }
            createPageIfNeeded();
            current.addWarning(warningMo);
            count++;
        }

        void info(ManagedObject infoMo) {
            if (!isDateAllowed(infoMo)) {
                return;
            }
            createPageIfNeeded();
            current.addInfo(infoMo);
            count++;
        }

        /**
         * Equality works because computePages takes the page right after each addition that
         * reaches PAGE_SIZE, so the count never passes it.
         */
        boolean isFullPage() {

            return count == PAGE_SIZE;
        }

        /**
         * Hands over the open page and starts afresh; it returns null when nothing was added since
         * the previous call.
         */
        Page get() {
            Page tmp = current;
            current = null;
            count = 0;
            return tmp;
        }

        private void createPageIfNeeded() {
            if (current == null) {
                current = new Page(beginDate, endDate, acceptAllMsgKeys);
            }
        }

        /**
         * A null bound skips its check; otherwise the result's start date is compared with
         * beginDate and its end date with endDate through DateUtils.compare.
         */
        private boolean isDateAllowed(ManagedObject resultMo) {

            Date treatmentStartDate = resultMo.get(TreatmentResultType.TREAT_START_DATE);
            if (beginDate != null && DateUtils.compare(treatmentStartDate, beginDate) > 0) {
                return false;
            }

            Date treatmentEndDate = resultMo.get(TreatmentResultType.TREAT_END_DATE);
            return endDate == null || DateUtils.compare(treatmentEndDate, endDate) >= 0;
        }
    }

    /**
     * Holds the severity checkboxes, the date boxes and the message-key rows; a single instance is
     * shared by the manager and every Results, so its state applies to all executions.
     */
    static class FilterComponents {
        private JCheckBox viewErrorChk;
        private JCheckBox viewWarningChk;
        private JCheckBox viewInfoChk;
        private GUIDateComboBox beginDateBox;
        private GUIDateComboBox endDateBox;
        private final MoSet localMoSet;
        /**
         * True while every message key is selected; when true, neither acceptsMsgKey nor Page adds
         * any key condition.
         */
        private boolean acceptAllMsgKeys = true;

        FilterComponents(MoAccess moAccess) {
            // The set is seeded with the cached message types so the key table's icon converter
            // can resolve MESSAGE_ID links inside this local set.
            localMoSet = MoSetBuilder.init().addAll(moAccess.getFromCache(TMsgType.INSTANCE)).getMoSet();
        }

        Date getBeginDate() {
            return beginDateBox == null ? null : beginDateBox.getDate();
        }

        Date getEndDate() {
            return endDateBox == null ? null : endDateBox.getDate();
        }

        boolean isInfosRequired() {
            return viewInfoChk != null && viewInfoChk.isSelected();
        }

        boolean isWarningsRequired() {
            return viewWarningChk != null && viewWarningChk.isSelected();
        }

        boolean isErrorsRequired() {
            return viewErrorChk != null && viewErrorChk.isSelected();
        }

        void createErrorCheckBox(ItemListener itemListener) {
            viewErrorChk = (new JCheckBox(ATRResource.getString("CalculErrorPanel.Label.Errors")));
            viewErrorChk.addItemListener(itemListener);
            viewErrorChk.setName("viewErrorChk");
        }

        void createWarningCheckBox(ItemListener itemListener) {
            viewWarningChk = (new JCheckBox(ATRResource.getString("CalculErrorPanel.Label.Warnings")));
            viewWarningChk.addItemListener(itemListener);
            viewWarningChk.setName("viewWarningChk");
        }

        void createInfoCheckBox(ItemListener itemListener) {
            viewInfoChk = (new JCheckBox(ATRResource.getString("CalculErrorPanel.Label.Infos")));
            viewInfoChk.addItemListener(itemListener);
            viewInfoChk.setName("viewInfoChk");
        }

        void createDateComboBoxes(Locale locale, ActionListener actionListener) {
            beginDateBox = new GUIDateComboBox(locale);
            beginDateBox.setName("StartDate");
            beginDateBox.addActionListener(actionListener);
            endDateBox = new GUIDateComboBox(locale);
            endDateBox.setName("EndDate");
            endDateBox.addActionListener(actionListener);
        }

        GUIDateComboBox getBeginDateBox() {
            return beginDateBox;
        }

        GUIDateComboBox getEndDateBox() {
            return endDateBox;
        }

        JCheckBox getViewErrorChk() {
            return viewErrorChk;
        }

        JCheckBox getViewInfoChk() {
            return viewInfoChk;
        }

        JCheckBox getViewWarningChk() {
            return viewWarningChk;
        }

        /**
         * Builds the key selection table over the local set; its containment column edits SHOW
         * directly and keeps acceptAllMsgKeys in step.
         */
        JPanel getMessageKeyTable(MoDescriptionHandler descriptionHandler) {
            MoContainer container = new MoContainer() {
                @Override
                public boolean isDisplayed(ManagedObject mo) {
                    return true;
                }

                @Override
                public boolean isEnabled(ManagedObject mo) {
                    return true;
                }

                @Override
                public boolean contains(ManagedObject mo) {
                    // A row counts as ticked when its SHOW field is true.
                    return Boolean.TRUE.equals(mo.get(MessageKeyType.SHOW));
                }

                @Override
                public void add(ManagedObject mo) {
                    // After ticking a row, all keys are accepted again only if no row with SHOW
                    // false remains.
                    localMoSet.update(mo.getKey(), MessageKeyType.SHOW, true);
                    acceptAllMsgKeys = !localMoSet.hasObjects(MessageKeyType.INSTANCE, MessageKeyType.SHOW, false);
                }

                @Override
                public void remove(ManagedObject mo) {
                    localMoSet.update(mo.getKey(), MessageKeyType.SHOW, false);
                    // Unticking any row means some key is now filtered out.
                    acceptAllMsgKeys = false;
                }

                @Override
                public List<ManagedObject> getMos() {
                    return localMoSet.find(MessageKeyType.INSTANCE, MessageKeyType.SHOW, true);
                }
            };
            // Columns are the tick box, the message type icon, the translated text and the count,
            // sorted descending by default; indexes 0, 1 and 3 are sized just below.
            JMoTable table = JMoTableBuilder.init(MessageKeyType.INSTANCE, localMoSet, new MoSelectionHandler(), descriptionHandler, MoStatusProvider.NULL, false)
                    .addContainmentColumn("", container)
                    .addIconColumn("", new MessageIconConverter(localMoSet, descriptionHandler, MessageKeyType.MESSAGE_ID))
                    .addColumn(ATRResource.getString("audit.messages"), MessageKeyType.MSG_TRANSLATED)
                    .addColumn(ATRResource.getString("total"), MessageKeyType.COUNT).setDefaultSorted(Sort.DESCENDING).getTable();
            TableUtils.resizeIconColumn(table, 0);
            TableUtils.resizeIconColumn(table, 1);
            // Column 3 is the count column.
            TableUtils.fixSizeColumn(table, 3, 50);
            JToolBar jToolBar = new JToolBar();
            JButton selectAllButton = jToolBar.add(new SetAllSelectedAction(acceptAllMsgKeys));
            selectAllButton.setName("selectUnselectAll");
            JScrollPane scrollPane = new JScrollPane(table);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(jToolBar, BorderLayout.NORTH);
            panel.add(scrollPane, BorderLayout.CENTER);
            return panel;
        }

        /**
         * Counts results per message key and message id; results with an empty key are not
         * counted.
         */
        void addMsgKey(ManagedObject resultMo) {
            String msgKey = resultMo.get(TreatmentResultType.MSG_KEY);
            if (StringUtils.isEmptyString(msgKey)) {
                return;
            }

            // A row is identified by the pair of key and message id, so the same key with two
            // message ids gives two rows.
            Key moKey = KeyBuilder.init(MessageKeyType.INSTANCE)
                    .set(MessageKeyType.MSG_KEY, resultMo.get(TreatmentResultType.MSG_KEY))
                    .set(MessageKeyType.MESSAGE_ID, resultMo.get(TreatmentResultType.MESSAGE_ID))
                    .getKey();
            // The first occurrence creates the row with count 0, shown, and the key's translated
            // text, so the increment below is the same for every occurrence. Example: three
            // results with one key and id give one row with count 3.
            if (localMoSet.findMo(moKey) == null) {
                localMoSet.create(moKey);
                localMoSet.update(moKey, MessageKeyType.COUNT, 0);
                localMoSet.update(moKey, MessageKeyType.SHOW, true);
                localMoSet.update(moKey, MessageKeyType.MSG_TRANSLATED, MessageResource.getString(msgKey));
            }
            int count = (int) localMoSet.getMo(moKey).get(MessageKeyType.COUNT);
            localMoSet.update(moKey, MessageKeyType.COUNT, count + 1);
        }

        /**
         * Drops every key row and accepts all keys again.
         */
        void clearMsgKeys() {
            acceptAllMsgKeys = true;
            localMoSet.reset(MessageKeyType.INSTANCE, Collections.emptyList());
        }

        /**
         * Sets SHOW on every row and the matching acceptAll flag; passing false filters out every
         * keyed result.
         */
        void setAllMessagesSelected(boolean isSelected) {
            acceptAllMsgKeys = isSelected;
            for (ManagedObject msgKeymo : localMoSet.getAll(MessageKeyType.INSTANCE)) {
                localMoSet.update(msgKeymo.getKey(), MessageKeyType.SHOW, isSelected);
            }
        }

        boolean hasMessageKeyToFilterOn() {
            return localMoSet.hasObjects(MessageKeyType.INSTANCE);
        }

        /**
         * Decides whether a result with this key and message id passes the key filter.
         */
        boolean acceptsMsgKey(String msgKey, Integer messageId) {
            if (acceptAllMsgKeys) {
                return true;
            }
            // Results without a key can't be chosen in the dialog, so the key filter always lets
            // them through.
            if (StringUtils.isEmptyString(msgKey)) {
                return true;
            }

            // Passes only when a row with this message id, this key and SHOW true exists.
            return localMoSet.hasObjects(MessageKeyType.INSTANCE,
                    new AndFilter(
                            new MoFieldFilter(MessageKeyType.MESSAGE_ID, messageId),
                            new MoFieldFilter(MessageKeyType.MSG_KEY, msgKey),
                            new MoFieldFilter(MessageKeyType.SHOW, true)));

        }

        /**
         * Ticks all three severity checkboxes, each change firing its listener.
         */
        void selectAllViewCheckBoxes() {
            setSelectAllViewCheckBoxes(true);
        }

        private void setSelectAllViewCheckBoxes(boolean setSelected) {
            viewInfoChk.setSelected(setSelected);
            viewWarningChk.setSelected(setSelected);
            viewErrorChk.setSelected(setSelected);
        }

        /**
         * Read by computePages when it creates the PageBuilder, so each Page records whether key
         * conditions apply.
         */
        public boolean acceptAllMsgKeys() {
            return acceptAllMsgKeys;
        }

        /**
         * Toolbar toggle in the key dialog that ticks or unticks every row.
         */
        private class SetAllSelectedAction extends CustomAbstractAction {
            private boolean isAllSelected;

            /**
             * Starts from the current acceptAll state: when all are selected the label offers to
             * unselect all.
             */
            private SetAllSelectedAction(boolean isAllSelected) {
                super(ActionInfoBuilder.init()
                        .withIcon(isAllSelected ? IconsResource.getImageIcon("selectAll") : IconsResource.getImageIcon("unselectAll"))
                        .withLabel(isAllSelected ? ATRResource.getString("unselectAll") : ATRResource.getString("selectAll"))
                        .get());
                this.isAllSelected = isAllSelected;
            }

            @Override
            public void actionPerformed() {
                // Flips the state, applies it to every row and swaps the icon and label; the same
                // label fills the name and both descriptions.
                isAllSelected = !isAllSelected;
                setAllMessagesSelected(isAllSelected);
                this.putValue(Action.LARGE_ICON_KEY, getIcon(isAllSelected));
                this.putValue(Action.SMALL_ICON, getIcon(isAllSelected));
                this.putValue(Action.NAME, getLabel(isAllSelected));
                this.putValue(Action.SHORT_DESCRIPTION, getLabel(isAllSelected));
                this.putValue(Action.LONG_DESCRIPTION, getLabel(isAllSelected));
            }

            private ImageIcon getIcon(boolean allSelected) {
                return allSelected ? IconsResource.getImageIcon("selectAll") : IconsResource.getImageIcon("unselectAll");
            }

            private String getLabel(boolean allSelected) {
                return allSelected ? ATRResource.getString("unselectAll") : ATRResource.getString("selectAll");
            }

        }

    }

    /**
     * Results of one execution, split by severity, with the pages last computed from them and the
     * last ExecInformation received.
     */
    static class Results {

        private ExecInformation info;
        private final List<ManagedObject> resultMosError = new ArrayList<>();
        private final List<ManagedObject> resultMosWarning = new ArrayList<>();
        private final List<ManagedObject> resultMosInfos = new ArrayList<>();
        private final List<Page> pages = new ArrayList<>();
        private final Set<Integer> errorMessageIds;
        private final Set<Integer> warningMessageIds;
        private final FilterComponents filter;

        Results(Set<Integer> errorMessageIds, Set<Integer> warningMessageIds, FilterComponents filter) {
            this.warningMessageIds = warningMessageIds;
            this.errorMessageIds = errorMessageIds;
            this.filter = filter;
        }

        /**
         * Error ids are checked first, so a result matching both the error and warning sets is
         * treated as an error; anything matching neither is an info.
         */
        void add(ManagedObject resultMo) {
            if (FollowUpUtils.hasSeverityLevel(resultMo, errorMessageIds)) {
                resultMosError.add(resultMo);
            } else if (FollowUpUtils.hasSeverityLevel(resultMo, warningMessageIds)) {
                resultMosWarning.add(resultMo);
            } else {
                resultMosInfos.add(resultMo);
            }
        }

        /**
         * Rebuilds the page list from scratch with the current filter settings; pages must be
         * recomputed after results or filters change.
         */
        void computePages() {
            pages.clear();
            // The builder takes the date range and acceptAll flag once, so every page of this
            // computation shares them.
            PageBuilder pageBuilder = new PageBuilder(filter.getBeginDate(), filter.getEndDate(), filter.acceptAllMsgKeys());
            // Errors are paged first, then warnings, then infos through one builder, so a page can
            // mix severities. Example: 150 errors and 80 warnings with infos unticked give three
            // pages: 100 errors; 50 errors and 50 warnings; 30 warnings.
            if (filter.isErrorsRequired()) {
                for (ManagedObject errorMo : resultMosError) {
                    if (filter.acceptsMsgKey(errorMo.get(TreatmentResultType.MSG_KEY), errorMo.get(TreatmentResultType.MESSAGE_ID))) {
                        pageBuilder.error(errorMo);
                        // Takes a page as soon as it holds PAGE_SIZE results, which resets the
                        // builder's count.
                        if (pageBuilder.isFullPage()) {
                            pages.add(pageBuilder.get());
                        }
                    }
                }
            }
            if (filter.isWarningsRequired()) {
                for (ManagedObject errorMo : resultMosWarning) {
                    if (filter.acceptsMsgKey(errorMo.get(TreatmentResultType.MSG_KEY), errorMo.get(TreatmentResultType.MESSAGE_ID))) {
                        pageBuilder.warning(errorMo);
                        if (pageBuilder.isFullPage()) {
                            pages.add(pageBuilder.get());
                        }
                    }
                }
            }
            if (filter.isInfosRequired()) {
                for (ManagedObject errorMo : resultMosInfos) {
                    if (filter.acceptsMsgKey(errorMo.get(TreatmentResultType.MSG_KEY), errorMo.get(TreatmentResultType.MESSAGE_ID))) {
                        pageBuilder.info(errorMo);
                        if (pageBuilder.isFullPage()) {
                            pages.add(pageBuilder.get());
                        }
                    }
                }
            }
            // Collects the last partial page; it is null when nothing was accepted or the total
            // was an exact multiple of PAGE_SIZE.
            Page page = pageBuilder.get();
            if (page != null) {
                pages.add(page);
            }

        }

        int getPageCount() {
            return pages.size();
        }

        boolean hasPage() {
            return !pages.isEmpty();
        }

        /**
         * Index i must be within the computed pages; the severity id sets let the page tell error,
         * warning and info rows apart in the query.
         */
        private Constraint getPageConstraint(int i) {
            Page page = pages.get(i);
            return page.getConstraint(errorMessageIds, warningMessageIds);
        }

        /**
         * Keeps only the latest execution information; hasError and hasWarning read it.
         */
        public void add(ExecInformation info) {
            this.info = info;
        }

        public boolean hasError() {
            return info != null && info.isHasError();
        }

        public boolean hasWarning() {
            return info != null && info.isHasWarning();
        }
    }

    /**
     * Describes one page as ID bounds and message keys per severity, so that the page's rows can
     * be fetched with one query constraint.
     */
    static class Page {
        private final Date beginDate;
        private final Date endDate;
        private final boolean acceptAllMsgKeys;
        private boolean pageHasError = false;
        private boolean pageHasWarning = false;
        private boolean pageHasInfo = false;
        /**
         * First and last IDs follow the order in which results were added, not numeric order.
         */
        private Long firstResultIdError;
        private Long lastResultIdError;
        private Long firstResultIdWarning;
        private Long lastResultIWarning;
        private Long firstResultIdInfos;
        private Long lastResultIdInfos;
        /**
         * Distinct message keys per severity on this page; a result without a key adds null to the
         * set.
         */
        private final Set<String> filteredMsgKeysError = new HashSet<>();
        private final Set<String> filteredMsgKeysWarning = new HashSet<>();
        private final Set<String> filteredMsgKeysInfo = new HashSet<>();

        Page(Date beginDate, Date endDate, boolean acceptAllMsgKeys) {
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.acceptAllMsgKeys = acceptAllMsgKeys;
        }

        /**
         * Records the first ID once, moves the last ID with every addition and remembers the key.
         */
        void addError(ManagedObject errorMo) {
            Long id = errorMo.get(TreatmentResultType.ID);
            filteredMsgKeysError.add(errorMo.get(TreatmentResultType.MSG_KEY));
            if (firstResultIdError == null) {
                firstResultIdError = id;
            }
            lastResultIdError = id;
            pageHasError = true;
        }

        void addWarning(ManagedObject warningMo) {
            Long id = warningMo.get(TreatmentResultType.ID);
            filteredMsgKeysWarning.add(warningMo.get(TreatmentResultType.MSG_KEY));
            if (firstResultIdWarning == null) {
                firstResultIdWarning = id;
            }
            lastResultIWarning = id;
            pageHasWarning = true;
        }

        void addInfo(ManagedObject infoMo) {
            Long id = infoMo.get(TreatmentResultType.ID);
            filteredMsgKeysInfo.add(infoMo.get(TreatmentResultType.MSG_KEY));
            if (firstResultIdInfos == null) {
                firstResultIdInfos = id;
            }
            lastResultIdInfos = id;
            pageHasInfo = true;
        }

        /**
         * Builds an OR of one clause per severity present on the page, each limited by message
         * ids, the ID bounds and the key condition, then ANDs on the date bounds.
         */
        Constraint getConstraint(Set<Integer> errorIds, Set<Integer> warningIds) {

            // Info rows are recognised by a message id that is in neither the error nor the
            // warning set.
            Set<Integer> notInfoIds = new HashSet<>();
            notInfoIds.addAll(errorIds);
            notInfoIds.addAll(warningIds);
            Constraint constraint = null;
            // The constraint starts as null; each later severity is ORed onto whatever was built
            // so far.
            if (pageHasError) {
                constraint = Constraints.and(Constraints.in(TreatmentResultType.MESSAGE_ID, errorIds),
                        Constraints.greaterThan(new ValueOperand(firstResultIdError, TreatmentResultType.ID)),
                        Constraints.lesserThan(new ValueOperand(lastResultIdError, TreatmentResultType.ID)), getMsgKeyConstraint(filteredMsgKeysError));
            }
            if (pageHasWarning) {
                constraint = Constraints.or(constraint,
                        Constraints.and(Constraints.in(TreatmentResultType.MESSAGE_ID, warningIds),
                                Constraints.greaterThan(new ValueOperand(firstResultIdWarning, TreatmentResultType.ID)),
                                Constraints.lesserThan(new ValueOperand(lastResultIWarning, TreatmentResultType.ID)), getMsgKeyConstraint(filteredMsgKeysWarning)));
            }
            // Infos use notIn over the combined ids because they have no id set of their own.
            if (pageHasInfo) {
                constraint = Constraints.or(constraint,
                        Constraints.and(Constraints.notIn(TreatmentResultType.MESSAGE_ID, notInfoIds),
                                Constraints.greaterThan(new ValueOperand(firstResultIdInfos, TreatmentResultType.ID)),
                                Constraints.lesserThan(new ValueOperand(lastResultIdInfos, TreatmentResultType.ID)), getMsgKeyConstraint(filteredMsgKeysInfo)));
            }
            // The dates narrow the whole OR, so they apply to every severity alike.
            if (beginDate != null) {
                constraint = Constraints.and(constraint, Constraints.greaterThan(TreatmentResultType.TREAT_START_DATE, beginDate));
            }
            if (endDate != null) {
                constraint = Constraints.and(constraint, Constraints.lesserThan(TreatmentResultType.TREAT_END_DATE, endDate));
            }
            return constraint;
        }

        /**
         * When some keys are filtered out, matches rows whose key is null or equals a key seen on
         * this page. Example: keys {"A", "B"} give MSG_KEY is null OR = "A" OR = "B".
         */
        private Constraint getMsgKeyConstraint(Set<String> filteredMsgKeys) {
            List<Constraint> msgKeyConstraints = new ArrayList<>();
            // No key condition is built when every key is accepted or the page has no keys, so an
            // empty list reaches Constraints.or.
            if (!filteredMsgKeys.isEmpty() && !acceptAllMsgKeys) {
                msgKeyConstraints.add(Constraints.isNull(TreatmentResultType.MSG_KEY));
                for (String filteredMsgKey : filteredMsgKeys) {
                    msgKeyConstraints.add(Constraints.equal(TreatmentResultType.MSG_KEY, filteredMsgKey));
                }
            }
            return Constraints.or(msgKeyConstraints);
        }
    }

    /**
     * Supplies the execution whose results the paging, toolbar and refresh methods work on.
     */
    interface ExecIdProvider {
        Long getCurrentExecId();
    }

    /**
     * Rebuilds the details pane whenever a result row is selected.
     */
    private class CalculErrorPanelMoSingleSelectionListener implements MoSingleSelectionListener {
        @Override
        public void moSelected(ManagedObject resultMo) {
            // shows the details of the selected result in the bottom panel
            removeAllFromBottomPanel();
            addDetailsPanel();
        }
    }

    /**
     * Styles the message column: bold blue text for results that have detail rows in the current
     * set, white text when selected.
     */
    private class ColorParameters implements RendererParameters {
        @Override
        public Style getStyle(ManagedObject mo) {

            // Detail rows are present only for the loaded page, which is why loadMessagesForPage
            // loads them with the results.
            boolean hasDetail = moSet.hasObjects(TreatmentDetailType.INSTANCE, TreatmentDetailType.TREATMENT_RESULT_ID, mo.get(TreatmentResultType.ID));
            return new Style() {
                public Color getForegroundColor(boolean selected) {
                    if (selected) {
                        return Color.WHITE;
                    }
                    return hasDetail ? Color.BLUE : null;
                }

                public Color getBackgroundColor() {
                    return null;
                }

                public int getFontStyle() {
                    return hasDetail ? Font.BOLD : Font.PLAIN;
                }

                public Color getSelectedBackgroundColor() {
                    return null;
                }

                public Border getCellSelectionBorder() {
                    return null;
                }

                public boolean isFullyFilled() {
                    return false;
                }
            };
        }
    }

    /**
     * Row type of the key filter's local set: one row per key and message id pair with its
     * translated text, count and shown flag.
     */
    private static class MessageKeyType {
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("MessageKey").setTableName("MESSAGE_KEY"); //$NON-NLS$
        public static final ObjectType INSTANCE = builder.getObjectType();
        public static final StringField MSG_KEY = FieldFactory.init(builder, "msgKey", "MSG_KEY").asString(255);
        public static final LinkField MESSAGE_ID = FieldFactory.init(builder, "messageId", "MSG_ID").setNullAllowed(true).asLink(TMsgType.INSTANCE);
        public static final StringField MSG_TRANSLATED = FieldFactory.init(builder, "msgTranslated", "MSG_TRANSLATED").asText();
        public static final IntegerField COUNT = FieldFactory.init(builder, "count", "COUNT").asInteger();
        public static final BooleanField SHOW = FieldFactory.init(builder, "show", "SHOW").asBoolean();

        static {
            // MSG_KEY and MESSAGE_ID together form the key that addMsgKey builds to find or create
            // a row.
            builder.addKey(MSG_KEY);
            builder.addKey(MESSAGE_ID);
        }

    }

    /**
     * Maps a row's linked message type to an icon; it serves both the results table and the key
     * table through the given set and link field.
     */
    private static class MessageIconConverter implements IconConverter {
        private final MoSet moSet;
        private final MoDescriptionHandler descriptionHandler;
        private final LinkField messageIdField;

        private MessageIconConverter(MoSet moSet, MoDescriptionHandler descriptionHandler, LinkField messageIdField) {
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
            this.messageIdField = messageIdField;
        }

        @Override
        public ImageIcon toIcon(ManagedObject treatmentResultMo) {
            if (treatmentResultMo == null) {
                return null;
            }
            // The linked message must be in the given set; otherwise, or without a type, no icon
            // is shown.
            ManagedObject msgMo = MoLinkUtils.findTargetMo(treatmentResultMo, messageIdField, moSet);
            if (msgMo == null) {
                return null;
            }
            Integer messageTypeId = msgMo.get(TMsgType.MESSAGE_TYPE_ID);
            if (messageTypeId == null) {
                return null;
            }
            // Type ids 1, 2 and 3 select the error, warning and info icons; any other value shows
            // no icon.
            if (messageTypeId.equals(1)) {
                return ERROR_ICON;
            }
            if (messageTypeId.equals(2)) {
                return WARNING_ICON;
            }
            if (messageTypeId.equals(3)) {
                return INFO_ICON;
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            return descriptionHandler.getStringifier(messageIdField);
        }
    }

    /**
     * Gives the icon column's tooltip by following the result's message to its message type object
     * and comparing that type's id with the error, warning and info constants.
     */
    private static class MessageStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject treatmentResultMo, ReadOnlyMoSet moSet) {
            if (treatmentResultMo != null) {
                ManagedObject msgMo = MoLinkUtils.findTargetMo(treatmentResultMo, TreatmentResultType.MESSAGE_ID, moSet);
                if (msgMo != null) {
                    // Unlike the icon converter, this follows the MESSAGE_TYPE_ID link to the type
                    // object, so that object must also be in the set; otherwise the tooltip is
                    // empty.
                    ManagedObject msgTypeTypeMo = MoLinkUtils.findTargetMo(msgMo, TMsgType.MESSAGE_TYPE_ID, moSet);
                    if (msgTypeTypeMo != null) {
                        Integer msgTypeId = msgTypeTypeMo.get(TMsgTypeType.ID);
                        if (TMsgTypeType.ERROR_MSG_TYPE_ID == msgTypeId.intValue()) {
                            return "Error";
                        }
                        if (TMsgTypeType.WARNING_MSG_TYPE_ID == msgTypeId.intValue()) {
                            return "Warning";
                        }
                        if (TMsgTypeType.INFO_MSG_TYPE_ID == msgTypeId.intValue()) {
                            return "Information";
                        }
                    }
                }
            }
            return "";
        }
    }
}
