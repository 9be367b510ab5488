/*
 * Shows the audits of one report generation in a split Swing panel: a sortable audit table with a
 * toolbar on the left, and on the right a read-only summary, a details panel for the selected
 * audit and a delivery card panel. All data lives in one MoSet, filled once from a batch of
 * queries and refreshed in place. Selection runs through the shared MoSelectionHandler. Choosing
 * an audit resets the audit data filter, rebuilds the right side and recomputes which bulk buttons
 * are enabled. Choosing a detail switches the delivery card. The bulk actions check for a
 * concurrent treatment and then either update the MoSet and apply the changes, or launch a batch
 * whose end triggers a refresh.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.LocaleManager;
import com.brabetor.attrib.client.panels.reporting.ListOfReportAuditDataFilter;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.reporting.ReportingBatchWrapper;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.message.MessageSerializer;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoTimestampField;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.Sort;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.reporting.utils.ReportingParamManager;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsStatusLgType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsStatusType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsTypeType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeLgType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.format.TFormatTypeLgType;
import com.brabetor.metamodel.reporting.format.TFormatTypeType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Panel to display the result of a generation
 */
@SuppressWarnings({"AnonymousInnerClassWithTooManyMethods", "AnonymousInnerClass"})
public class GenerationAuditPanel extends AbstractJMoPanel implements MoSelectionListener {
    // Background colour shared by the three bulk-action buttons, setting them apart from the
    // refresh and cancel buttons.
    private static final Color LIGHT_BLUE = new Color(166, 202, 240);
    public static final Color BLUE = new Color(9, 100, 255);
    // Source of every query, of the locale and description handler, of the current user id, and of
    // applyChanges when a cancellation is saved.
    private final MoAccess moAccess;
    // Selection handler supplied by the caller and shared with the table, the editors and the
    // details panel. Audit selections reach moSelected through it, and detail selections reach the
    // delivery card listener.
    private final MoSelectionHandler selectionHandler;
    // The single object set behind the table, the editors and the details panel. It is assigned
    // only in loadData; later reloads replace its content through replaceAll and keep the same
    // instance.
    private MoSet moSet;
    // Id of the generation whose audits are shown, read once from the generation key. It restricts
    // both the audit query and the template queries.
    private final Integer generationId;
    private final MoDescriptionHandler descriptionHandler;
    // Built in getRepAuditListPanel and refreshed after every reload, so the rows follow the
    // current moSet content.
    private JMoTable auditTable;
    // Recreated on every audit selection by createRightPanel and null until the first one.
    // isModified and commit delegate to it.
    private GenerationAuditDetailsPanel auditDetailsPanel;
    private JButton validateAllFormatsButton;
    private JButton launchAllDeliveryButton;
    private JButton retryAllButton;
    // Created at the start of createLayout, before getRepAuditListPanel runs, because every
    // toolbar button is built through it.
    private JMoEditorFactory editorFactory;
    // Built once in createLayout and re-parented into each new composite by createRightPanel.
    private JPanel auditTopPanel;
    private JTextField durationField;
    private JTextField formatCount;
    private JTextField deliveryCount;
    // Private handler used only by the top summary fields, so they show the objects pushed by
    // updateTopPanel and selectTemplateAndGeneration.
    private MoSelectionHandler topAuditPanelSelectionHandler;
    private JPanel rightPanel;
    // The container built for the current audit. It is emptied before being replaced so that the
    // shared top and delivery panels leave their old parent.
    private JPanel compositeRightPanel;
    private JPanel deliveryInfoPanel;
    // Passed unchanged to every new GenerationAuditDetailsPanel.
    private final int limit;
    // Rebuilt on every data load. It answers the history-icon questions and is reset for the
    // chosen audit in moSelected, and the same instance is handed to the details panel.
    private ListOfReportAuditDataFilter auditDataFilter;
    // Audits of this generation from the last load, kept with auditConstraint so that moSelected
    // can hand both to the filter's reset.
    private List<ManagedObject> auditMos;
    private Constraint auditConstraint;
    // Card names used by createDeliveryInfoPanel to add the cards and by ContextualPanelListener
    // to show them.
    private static final String FILESYSTEM = "FILESYSTEM";
    private static final String MAIL = "MAIL";
    private static final String PRINTER = "PRINTER";
    private static final String EMPTY = "EMPTY";
    // The card panel itself, which is also the object stored in deliveryInfoPanel.
    // ContextualPanelListener reads its CardLayout and sets its border.
    private JPanel contextualDeliveryPanel;

    // Order matters. loadData fills moSet, createLayout builds the table and buttons from it, and
    // addListener needs both moSet and the buttons to exist. Without an audit key the first row is
    // selected, which triggers moSelected and builds the right side.
    GenerationAuditPanel(MoAccess moAccess, Key generationKey, Key auditKey, MoSelectionHandler moSelectionHandler) {
        this.moAccess = moAccess;
        // The generation key must be non-null, because only its id is read and the key is not
        // kept.
        this.generationId = generationKey.getValue(RepGenerationType.ID);
        this.selectionHandler = moSelectionHandler;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // Registered before any data is loaded, so the selection made at the end of the
        // constructor already reaches moSelected and builds the right side.
        this.selectionHandler.addListener(RepAuditType.INSTANCE, this);
        // Row limit handed to the details panel. If the reporting parameter is absent there is no
        // limit (Integer.MAX_VALUE).
        this.limit = ReportingParamManager.getReportingParams(moAccess)
                .getIntParameter(ATTRParamType.MO_REPORTING_STANDARD_MAX_NEW_VALUE.getParamName(),
                        Integer.MAX_VALUE);
        loadData();
        createLayout();
        addListener();
        if (auditKey != null) {
            selectAuditMo(auditKey);
        } else {
            selectFirstAuditRow();
        }
    }

    private void addListener() {
        // Any field change on an audit or audit detail in moSet recomputes the three bulk buttons.
        // Status changes made by the details panel therefore update the toolbar at once.
        MoUpdateListener moUpdateListener = (mo, field, value) -> updateButtonStatus();
        moSet.addUpdateChangeListener(RepAuditType.INSTANCE, moUpdateListener);
        moSet.addUpdateChangeListener(RepAuditDetailsType.INSTANCE, moUpdateListener);
        // A second listener, separate from this panel's own moSelected, so that selecting an audit
        // detail also recomputes the buttons, not only selecting an audit.
        MoSelectionListener selectionListener = new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                updateButtonStatus();
            }
        };
        selectionHandler.addListener(RepAuditType.INSTANCE, selectionListener);
        selectionHandler.addListener(RepAuditDetailsType.INSTANCE, selectionListener);
    }

    // Disable all three bulk buttons first, so they stay off when no audit is selected or no
    // detail of the selected audit qualifies.
    private void updateButtonStatus() {
        retryAllButton.setEnabled(false);
        launchAllDeliveryButton.setEnabled(false);
        validateAllFormatsButton.setEnabled(false);
        updateAuditButtons();
    }

    // Each bulk button is enabled only if at least one detail of the selected audit passes the
    // matching status visitor.
    private void updateAuditButtons() {
        ManagedObject auditMo = selectionHandler.getLastSelectedMo(RepAuditType.INSTANCE);
        if (auditMo != null) {
            Integer auditId = auditMo.get(RepAuditType.ID);
            // Each check scans every detail in moSet. For example, an audit with one detail the
            // retry visitor accepts and none the other two accept ends with only the retry button
            // enabled.
            if (!getAuditDetailsIds(auditId, new TAuditDetailsStatusType.RetryVisitor()).isEmpty()) {
                retryAllButton.setEnabled(true);
            }
            if (!getAuditDetailsIds(auditId, new TAuditDetailsStatusType.DeliverVisitor()).isEmpty()) {
                launchAllDeliveryButton.setEnabled(true);
            }
            if (!getAuditDetailsIds(auditId, new TAuditDetailsStatusType.ValidateVisitor()).isEmpty()) {
                validateAllFormatsButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void loadData() {
        // Builds the MoSet in the user's locale from the whole result of getDataFromDatabase,
        // lookup tables and template data included.
        this.moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(getDataFromDatabase()).getMoSet();
    }

    // Replaces the cached objects with a fresh load and reselects the given audit so the selection
    // survives. A null key leaves the selection as the table refresh leaves it.
    void refresh(Key auditKey) {
        List<ManagedObject> dataFromDatabase = getDataFromDatabase();
        // Swaps the content of the existing moSet rather than assigning a new one, so the
        // components already built on it keep pointing at the same set.
        moSet.replaceAll(dataFromDatabase);
        // Redraws the table from the replaced content before the selection is restored.
        auditTable.refresh();
        if (auditKey != null) {
            selectAuditMo(auditKey);
        }
    }

    // Loads the generation, its book documents, the lookup tables, users and the template data
    // needed by the editors. The audits are loaded through the filter, which also keeps the
    // constraint and the list for later reset calls. A new filter is built on every load.
    private List<ManagedObject> getDataFromDatabase() {
        // Every query except the audit one runs in a single runQueries call. The template,
        // template variable and template page queries join through the generation, so only the
        // template of this generation is loaded.
        MoQuery[] queries = new MoQuery[]{
                moAccess.startQuery(RepGenerationType.INSTANCE,
                        Constraints.equal(RepGenerationType.ID, generationId)).selectAll(),
                moAccess.startQuery(RepBookDocumentType.INSTANCE,
                    Constraints.equal(RepBookDocumentType.BOOK_ID,generationId)).selectAll(),
                moAccess.startQuery(TFormatTypeType.INSTANCE).selectAll(),
                moAccess.startQuery(RepFormatType.INSTANCE).selectAll(),
                moAccess.startQuery(TFormatTypeLgType.INSTANCE).selectAll(),
                moAccess.startQuery(TStatusType.INSTANCE).selectAll(),
                moAccess.startQuery(TAuditDetailsStatusType.INSTANCE).selectAll(),
                moAccess.startQuery(TAuditDetailsStatusLgType.INSTANCE).selectAll(),
                moAccess.startQuery(TDeliveryTypeType.INSTANCE).selectAll(),
                moAccess.startQuery(TDeliveryTypeLgType.INSTANCE).selectAll(),
                moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
                moAccess.startQuery(RepTemplateType.INSTANCE,
                        Constraints.and(Constraints.equal(RepTemplateType.ID, RepGenerationType.TEMPLATE_ID),
                                Constraints.equal(RepGenerationType.ID, generationId))).selectAll(),
                moAccess.startQuery(RepTemplateVariableType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(RepTemplateVariableType.TEMPLATE_ID, RepTemplateType.ID),
                                Constraints.equal(RepTemplateType.ID, RepGenerationType.TEMPLATE_ID),
                                Constraints.equal(RepGenerationType.ID, generationId)
                        )).selectAll(),
                moAccess.startQuery(RepTemplatePageType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(RepTemplatePageType.TEMPLATE_ID, RepGenerationType.TEMPLATE_ID),
                                Constraints.equal(RepGenerationType.ID, generationId)
                        )).selectAll(),

        };
        // The returned list is extended with the audits below, so the MoSet receives both groups
        // together.
        List<ManagedObject> list = moAccess.runQueries(queries);
        // A fresh filter per load means the history icons and later resets use the audits of this
        // load, not a previous one.
        auditDataFilter = new ListOfReportAuditDataFilter(moAccess);
        auditConstraint = Constraints.equal(RepAuditType.GENERATION_ID, generationId);
        // Only audits whose generation id equals this generation are fetched, and the same list is
        // kept in auditMos for reset.
        auditMos = auditDataFilter.getAuditMos(auditConstraint);
        list.addAll(auditMos);
        return list;
    }

    protected void createLayout() {
        // The factory shares moSet and the main selection handler, so the toolbar buttons it
        // builds work on the same data as the table.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // A resize weight of 0.1 gives the left audit list a tenth of any extra width and the
        // right side the rest.
        splitPane.setResizeWeight(.1);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        // Left empty here. It is filled only when an audit is selected, through moSelected and
        // createRightPanel.
        rightPanel = new JPanel(new GridBagLayout());
        splitPane.setRightComponent(rightPanel);
        splitPane.setLeftComponent(getRepAuditListPanel());
        this.add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // The top and delivery panels are built once, after the table. createAuditTopPanel needs
        // the generation already in moSet, and createDeliveryInfoPanel registers its selection
        // listener a single time.
        auditTopPanel = createAuditTopPanel();
        deliveryInfoPanel = createDeliveryInfoPanel();
    }

    // setSelectionInterval(0, 0) selects the first row only when the table is not empty.
    private void selectFirstAuditRow() {
        if (auditTable.getRowCount() > 0) {
            auditTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    private Component getRepAuditListPanel() {
        // Colours the start-date column by audit status.
        StatusRenderer statusRenderer = new StatusRenderer();
        // Column order is status button, start date, then history icon. The start date is the
        // default sort column and sorts in descending order, so the newest audit comes first and
        // is the row picked by selectFirstAuditRow.
        JMoTableBuilder tableBuilder =
                JMoTableBuilder.init(RepAuditType.INSTANCE, moSet, selectionHandler,
                        descriptionHandler, MoStatusProvider.NULL, false)
                        .addButtonColumn("", ATRResource.getString("btn.audit"), new AuditStatusIconReportAction())
                        .setCurrentColumnToolTip(new TooltipStringifier())
                        .setCurrentColumnHeaderToolTip(
                                descriptionHandler.getName(RepAuditType.STATUS_ID))
                        .sortOnNextColumn().addColorColumn(RepAuditType.START_DATE, statusRenderer)
                        .setDefaultSorted(Sort.DESCENDING)
                .addIconColumn(ATRResource.getString("Abbreviation.History"), new IconConverter() {
                    @Override
                    public ImageIcon toIcon(ManagedObject repAuditMo) {
                        // Rows without an object get no icon.
                        if (repAuditMo == null) {
                            return null;
                        }
                        // The icon and its text appear only for audits the filter reports as
                        // having history.
                        if (auditDataFilter.hasAuditHistory(repAuditMo.get(RepAuditType.ID))) {
                            return IconsResource.getImageIcon("audit.blue.12");
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public MoStringifier getStringifier() {
                        // Text form of the history column: the localized history label when the
                        // filter reports history, and an empty string otherwise.
                        return (repAuditMo, moSet1) -> {
                            if (auditDataFilter.hasAuditHistory(repAuditMo.get(RepAuditType.ID))) {
                                return ATRResource.getString("reporting.hasHistory");
                            }
                            return "";
                        };
                    }
                })
                        .setCurrentColumnHeaderToolTip(ATRResource.getString("btn.audit"));
        auditTable = tableBuilder.getTable();
        auditTable.setName("repAuditTable");
        // Columns 0 and 2 are the status button column and the history icon column. Resize these
        // indexes if the column order changes.
        TableUtils.resizeIconColumn(auditTable, 0);
        TableUtils.resizeIconColumn(auditTable, 2);

        JPanel panel = new JPanel(new BorderLayout());
        // Toolbar order is refresh, cancel, validate all, deliver all, retry all. The three
        // bulk-button factories also store their buttons in fields, which addListener and
        // updateButtonStatus rely on later.
        JToolBar toolBar = new JToolBar();
        toolBar.add(createRefreshButton());
        toolBar.add(createCancelButton());
        toolBar.add(createValidateAllFormatsButton());
        toolBar.add(createLaunchAllDeliveryButton());
        toolBar.add(createRetryAllButton());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(new JScrollPane(auditTable), BorderLayout.CENTER);
        return panel;
    }

    // The cancel button re-reads data before checking the status so the decision rests on the
    // current database state, not on the cached row. Only status 8 can be cancelled, and it is
    // moved to status 9 with an end date.
    private JButton createCancelButton() {
        ActionListener actionListener = e -> {
            // The refresh keeps the current selection, because refresh() reselects the last
            // selected audit by key.
            refresh();
            ManagedObject auditMo = selectionHandler.getLastSelectedMo(RepAuditType.INSTANCE);
            if (auditMo == null) {
                return;
            }
            Key auditKey = auditMo.getKey();
            Integer auditId = auditKey.getValue(RepAuditType.ID);
            // Integer.valueOf(...).equals returns false for a null status instead of failing, so
            // an audit without a status is refused with the warning.
            if (!Integer.valueOf(TStatusType.STATUS_RUN).equals(auditMo.get(RepAuditType.STATUS_ID))) {
                MessageDialog.showMessageDialog(this, Message.warning("msg.reportGenerator.generationCancelBadStatus").set("ID", auditId));
                return;
            };
            Message message = Message.warning("msg.reportGenerator.generationCancelConfirm").set("ID", auditId);
            // The confirmation text is the warning message formatted with
            // MessageParamStringifier.NULL, with the audit id set as parameter ID.
            int ret = JOptionPane.showConfirmDialog(
                    this,
                    message.format(MessageParamStringifier.NULL),
                    ATRResource.getString("generation.cancel"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // With YES_NO_OPTION, "Yes" returns 0, which equals OK_OPTION, so the comparison
            // holds.
            if (ret == JOptionPane.OK_OPTION) {
                // Refresh and check again after the dialog, because the audit may have left status
                // 8 while the user was deciding.
                refresh();
                auditMo = selectionHandler.getLastSelectedMo(RepAuditType.INSTANCE);
                if (auditMo == null || !Integer.valueOf(TStatusType.STATUS_RUN).equals(auditMo.get(RepAuditType.STATUS_ID))) {
                    MessageDialog.showMessageDialog(this, Message.warning("msg.reportGenerator.generationCancelBadStatus").set("ID", auditId));
                    return;
                };
                // Both updates go through moSet so that applyChanges persists them together with
                // the audit comment.
                moSet.update(auditKey, RepAuditType.STATUS_ID, TStatusType.STATUS_DELETED);
                moSet.update(auditKey, RepAuditType.END_DATE, new Date());
                moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
            }
        };
        // An empty label with an icon and a tooltip, built through the shared factory like the
        // other toolbar buttons.
        JButton cancelBtn = editorFactory.getJButton(JButtonBuilder.init()
                .withLabel("")
                .withIcon(IconsResource.getImageIcon("cancelButton"))
                .withTooltip(ATRResource.getString("generation.cancel"))
                .withActionListener(actionListener));
        cancelBtn.setName("cancelGeneration");
        return cancelBtn;
    }

    private JButton createRefreshButton() {
        ActionListener actionListener = e -> refresh();
        return editorFactory.getJButton(JButtonBuilder.init()
                .withLabel("")
                .withName("refresh")
                .withIcon(IconsResource.getImageIcon("refresh.icon"))
                .withTooltip(ATRResource.getString("batch.BatchPanel.btRefresh"))
                .withActionListener(actionListener));
    }

    private void refresh() {
        // Keeps the selection across the reload by passing the current audit key. With no audit
        // selected it passes null, and nothing is reselected.
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(RepAuditType.INSTANCE);
        if (lastSelectedMo != null) {
            refresh(lastSelectedMo.getKey());
        } else {
            refresh(null);
        }
    }

    // Rebuilds the details panel for the chosen audit. The top and delivery panels are shared and
    // only re-parented, so the old composite is emptied first to detach them from their previous
    // container.
    private void createRightPanel(ManagedObject auditMo) {
        // Given to the details panel so that its own actions reload the data and then recompute
        // the bulk buttons, in that order, because the buttons read the reloaded details.
        RefreshFunctor refreshFunctor = () -> {
            refresh();
            updateButtonStatus();
        };
        // The context carries the same moAccess, moSet and selection handler, so the details panel
        // and this panel see the same objects and selections.
        MoPanelContext panelContext = MoPanelContextBuilder.init(moAccess, moSet).withMoSelectionHandler(selectionHandler).getPanelContext();
        // A new details panel per selected audit, sharing the row limit and the filter that
        // moSelected has just reset for this audit.
        auditDetailsPanel = new GenerationAuditDetailsPanel(generationId, auditMo, refreshFunctor, null, limit, auditDataFilter, panelContext);
        rightPanel.removeAll();
        if (compositeRightPanel != null) {
            compositeRightPanel.removeAll();
        }
        // Three stacked rows: summary, details and delivery card. Only the details row has a
        // vertical weight, so it takes all the extra height.
        compositeRightPanel = new JPanel(new GridBagLayout());
        compositeRightPanel.add(auditTopPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        compositeRightPanel.add(auditDetailsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        compositeRightPanel.add(deliveryInfoPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        rightPanel.add(compositeRightPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public boolean isModified() {
        // With no audit shown there is nothing to save, so the panel reports no changes.
        return auditDetailsPanel != null && auditDetailsPanel.isModified();
    }

    @Override
    public boolean commit() {
        // Succeeds when there is no details panel, and otherwise returns the details panel's own
        // commit result.
        return auditDetailsPanel == null || auditDetailsPanel.commit();
    }

    // A null selection clears the right side. Selecting an audit clears any detail selection,
    // resets the filter for that audit and then rebuilds the right panel and the top fields.
    @Override
    public void moSelected(ManagedObject mo) {
        if (mo == null) {
            // On the shared handler this also clears any template selection made by other
            // listeners of that handler.
            selectionHandler.clearSelection(RepTemplateType.INSTANCE);
            rightPanel.removeAll();
            if (compositeRightPanel != null) {
                compositeRightPanel.removeAll();
            }
            repaint();
            return;
        }

        // Only audit objects rebuild the panel. Other object types reaching this listener are
        // ignored.
        if (mo.getObjectType().equals(RepAuditType.INSTANCE)) {
            selectionHandler.clearSelection(RepAuditDetailsType.INSTANCE);
            // Busy cursor only around the filter reset, which receives the constraint, the cached
            // audits, the selected audit id and moSet.
            GUIUtils.busyOn(this);
            auditDataFilter.reset(auditConstraint, auditMos, mo.get(RepAuditType.ID), moSet);
            GUIUtils.busyOff(this);
            // The right panel is rebuilt before updateTopPanel fills the shared top panel it
            // contains.
            createRightPanel(mo);
            updateTopPanel(mo);
            // Relays out and repaints the panel, since its right side now holds new components.
            updateUI();
        }
    }

    // A multiple selection is handled like no selection, which clears the right side.
    @Override
    public void mosSelected(ManagedObject[] mos) {
        moSelected(null);
    }

    // Clear first so that selecting the same audit again still fires moSelected and rebuilds the
    // panels.
    private void selectAuditMo(Key key) {
        // After a reload the audit may no longer be in moSet. In that case findMo returns null and
        // the current selection stays as it is.
        ManagedObject auditMo = moSet.findMo(key);
        if (auditMo != null) {
            selectionHandler.clearSelection(RepAuditType.INSTANCE);
            selectionHandler.select(auditMo);
        }
    }

    private void updateTopPanel(ManagedObject auditMo) {
        // The plain text fields are set directly. The bound fields follow the selection pushed to
        // topAuditPanelSelectionHandler on the next lines.
        formatCount.setText(getFormatCount(auditMo));
        deliveryCount.setText(getDeliveryCount(auditMo));
        durationField.setText(getDuration(auditMo));
        topAuditPanelSelectionHandler.select(auditMo);
        // Called after the audit is selected, so the name field also receives its template or
        // generation on the same private handler.
        selectTemplateAndGeneration();
    }

    // The top panel uses its own selection handler, so its fields follow updateTopPanel and not
    // clicks in the table. The name shows the generation name for a book and the template name
    // otherwise.
    private JPanel createAuditTopPanel() {
        topAuditPanelSelectionHandler = new MoSelectionHandler();
        // Editors from this factory follow the private top-panel handler, not the table selection.
        JMoEditorFactory factory = new JMoEditorFactory(moSet, topAuditPanelSelectionHandler, moAccess.getDescriptionHandler(), false);
        JMoTimestampField startDate = new JMoTimestampField(RepAuditType.START_DATE, moSet, topAuditPanelSelectionHandler, true, moAccess.getLocale());
        JMoTimestampField endDate = new JMoTimestampField(RepAuditType.END_DATE, moSet, topAuditPanelSelectionHandler, true, moAccess.getLocale());
        durationField = createTextField("durationBox");
        formatCount = createTextField("formatCount");
        deliveryCount = createTextField("deliveryCount");

        JTextField nameTxt;
        String nameLabel;
        // The generation is found among the objects loaded by getDataFromDatabase. It also
        // supplies the name used in the panel title below.
        ManagedObject generationMo = moSet.findMo(KeyBuilder.createSingle(RepGenerationType.INSTANCE, this.generationId));
        if(GenerationPanelUtils.isBook(generationMo)){
            nameTxt = factory.getJMoTextField(RepGenerationType.NAME, moSet,
                    topAuditPanelSelectionHandler, descriptionHandler, true);
            nameLabel = ATRResource.getString("book.name");
        }else{
            nameTxt = factory.getJMoTextField(RepTemplateType.NAME, moSet,
                    topAuditPanelSelectionHandler, descriptionHandler, true);
            nameLabel = descriptionHandler.getName(RepTemplateType.NAME);
        }


        // Rows are name and status, then start and end date, then duration and user, then the
        // format and delivery counts, with glue at the end of the last row.
        JPanel repAuditPanel = GUIGridPanelBuilder.init().
                add(nameLabel, nameTxt).
                add(factory, RepAuditType.STATUS_ID, RepAuditType.STATUS_ID.isNullAllowed(), true).
                newRow().
                add(descriptionHandler.getName(RepAuditType.START_DATE), startDate).
                add(descriptionHandler.getName(RepAuditType.END_DATE), endDate).
                newRow().
                add(ATRResource.getString("ReportGenerator.generationDuration"), durationField).
                add(factory, RepAuditType.USER_ID, RepAuditType.USER_ID.isNullAllowed(), true).
                newRow().
                add(new JLabel(ATRResource.getString("ReportGenerator.formatCount"))).
                add(formatCount).
                add(new JLabel(ATRResource.getString("ReportGenerator.deliveryCount"))).
                add(deliveryCount).
                add((JComponent) Box.createGlue()).
                getPanel();
        // All six fields get the same fixed size of 200 by 20 so that the grid columns line up.
        JComponentUtils.resizeComponent(nameTxt, new Dimension(200, 20));
        JComponentUtils.resizeComponent(deliveryCount, new Dimension(200, 20));
        JComponentUtils.resizeComponent(formatCount, new Dimension(200, 20));
        JComponentUtils.resizeComponent(durationField, new Dimension(200, 20));
        JComponentUtils.resizeComponent(endDate, new Dimension(200, 20));
        JComponentUtils.resizeComponent(startDate, new Dimension(200, 20));
        // The border title is a localized message filled with the generation id and name. It is
        // set once and not updated on later audit selections.
        Message message = Message.info("msg.reportGenerator.generationAuditTitle").set("ID", generationId).
                set("NAME", generationMo.get(RepGenerationType.NAME));
        repAuditPanel.setBorder(BorderFactory.createTitledBorder(message.format(MessageParamStringifier.NULL)));
        return repAuditPanel;
    }

    private JTextField createTextField(String name) {
        JTextField textField = new JTextField();
        textField.setName(name);
        // Disabled fields make the counts and the duration display-only, and their text is set
        // only by updateTopPanel.
        textField.setEnabled(false);
        return textField;
    }

    // A template is pushed to the top fields only when exactly one is loaded. A book also selects
    // its generation so that the generation name field has an object.
    private void selectTemplateAndGeneration() {
        // When the number of loaded templates is not exactly one, no template is selected and the
        // template-name field shows nothing.
        List<ManagedObject> templates = moSet.getAll(RepTemplateType.INSTANCE);
        if (templates.size() == 1) { // only one template
            topAuditPanelSelectionHandler.select(templates.get(0));

        }
        ManagedObject generationMo = moSet.findMo(KeyBuilder.createSingle(RepGenerationType.INSTANCE, this.generationId));
        // For a book, the generation is selected on the private handler so that the
        // RepGenerationType.NAME field created for books has an object.
        if(GenerationPanelUtils.isBook(generationMo)){
            ManagedObject getGenerationMo = moSet.findMo(KeyBuilder.createSingle(RepGenerationType.INSTANCE, this.generationId));
            topAuditPanelSelectionHandler.select(getGenerationMo);
        }
    }

    // Shown as "processed / targeted", for example 3 of 5 gives "3 / 5". A missing count prints
    // "null".
    private String getFormatCount(ManagedObject auditMo) {
        Integer targeted = auditMo.get(RepAuditType.NUMBER_OF_TARGETED_FORMAT);
        Integer produced = auditMo.get(RepAuditType.NUMBER_OF_PROCESSED_FORMAT);
        return produced + " / " + targeted;
    }

    // Same format as the format count, for example 0 processed of 2 targeted gives "0 / 2".
    private String getDeliveryCount(ManagedObject auditMo) {
        Integer targeted = auditMo.get(RepAuditType.NUMBER_OF_TARGETED_DELIVERY);
        Integer produced = auditMo.get(RepAuditType.NUMBER_OF_PROCESSED_DELIVERY);
        return produced + " / " + targeted;
    }

    // Empty while the audit has no end date, for example while it is still running.
    private String getDuration(ManagedObject mo) {
        if (mo == null) {
            return "";
        }
        Date startDate = mo.get(RepAuditType.START_DATE);
        Date enDate = mo.get(RepAuditType.END_DATE);
        if (enDate == null) {
            return "";
        }
        // Both timestamps are copied into plain Date values before being passed to
        // DateUtils.timeFormatedBetween, which produces the text.
        Date infDate = new Date(startDate.getTime());
        Date supDate = new Date(enDate.getTime());
        return DateUtils.timeFormatedBetween(infDate, supDate);
    }


    private JButton createRetryAllButton() {
        // The action supplies the icon and the tooltip. The name is set below so the button can be
        // found by name.
        RetryAllAction retryAllAction = new RetryAllAction();
        retryAllButton = editorFactory.getJButton(JButtonBuilder.init().
                withAbstractAction(retryAllAction));
        retryAllButton.setBackground(LIGHT_BLUE);
        retryAllButton.setName("retryAll");
        // Starts disabled. Only updateAuditButtons turns it on, once the selected audit has a
        // detail that the retry visitor accepts.
        retryAllButton.setEnabled(false);
        return retryAllButton;
    }

    private JButton createValidateAllFormatsButton() {
        // Delegates to validateAllFormats, which checks the selection and any concurrent treatment
        // before acting.
        ActionListener actionListener = e -> validateAllFormats();
        validateAllFormatsButton = editorFactory.getJButton(JButtonBuilder.init()
                .withLabel("")
                .withIcon(IconsResource.getImageIcon("button.ok.icon"))
                .withTooltip(ATRResource.getString("ReportGenerator.validateAllFormats"))
                .withActionListener(actionListener));
        validateAllFormatsButton.setBackground(LIGHT_BLUE);
        validateAllFormatsButton.setName("validateAllFormatsButton");
        // Starts disabled until a detail of the selected audit passes the validate visitor.
        validateAllFormatsButton.setEnabled(false);
        return validateAllFormatsButton;
    }

    private JButton createLaunchAllDeliveryButton() {
        // Delegates to launchAllDelivery, which makes its own selection, concurrency and status
        // checks.
        ActionListener actionListener = e -> launchAllDelivery();
        launchAllDeliveryButton = editorFactory.getJButton(JButtonBuilder.init()
                .withLabel("")
                .withIcon(IconsResource.getImageIcon("delivery"))
                .withTooltip(ATRResource.getString("ReportGenerator.deliverValidatedFormats"))
                .withActionListener(actionListener));
        launchAllDeliveryButton.setBackground(LIGHT_BLUE);
        launchAllDeliveryButton.setName("launchAllDeliveryButton");
        // Starts disabled until a detail of the selected audit passes the deliver visitor.
        launchAllDeliveryButton.setEnabled(false);
        return launchAllDeliveryButton;
    }

    // Refused while another treatment runs on this audit. Tree expansion state is captured before
    // updateUI and restored after, so the user's view is kept.
    private void validateAllFormats() {
        ManagedObject selectedRepAuditMo = selectionHandler.getLastSelectedMo(RepAuditType.INSTANCE);
        if (selectedRepAuditMo == null) {
            return;
        }
        // Returns a message when another treatment blocks this audit and null otherwise. A message
        // is shown and nothing else happens.
        Message message = GenerationPanelUtils.checkConcurrentTreatment(moAccess,
                selectedRepAuditMo.get(RepAuditType.ID));
        if (message != null) {
            MessageDialog.showMessageDialog(this, message);
            return;
        }
        // Validation is limited to the details of the selected audit and leaves out intermediate
        // documents, through getDetailsFilter.
        auditDetailsPanel.validateAllFormats(getDetailsFilter());
        JMoTreeTableState currentState = auditDetailsPanel.getCurrentState();
        auditDetailsPanel.updateUI();
        currentState.restore();
    }

    // Proceeds only if at least one detail has status 3. The batch listener refreshes the panel
    // when this treatment ends.
    private void launchAllDelivery() {
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(RepAuditType.INSTANCE);
        if (lastSelectedMo == null) {
            return;
        }
        Integer auditId = lastSelectedMo.get(RepAuditType.ID);
        Message message = GenerationPanelUtils.checkConcurrentTreatment(moAccess, auditId);
        if (message != null) {
            MessageDialog.showMessageDialog(this, message);
            return;
        }
        if (containsValidatedFormats()) {
            try {
                // This dialog uses the message's toString for its text, with the audit id set as
                // parameter AUDIT_ID.
                int ret = JOptionPane.showConfirmDialog(this,
                        Message.warning("msg.reportGenerator.launchAllDeliveryConfirm")
                                .set("AUDIT_ID", auditId).toString(),
                        ATRResource.getString("ReportGenerator.deliverValidatedFormats"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (ret == JOptionPane.OK_OPTION) {
                    // The launch returns the treatment execution id, which the batch listener uses
                    // to recognise the end of this run.
                    long treatmentExecId = ReportingBatchWrapper.getInstance()
                        .launchAllDeliveries(auditId, moAccess.getUserId());
                addBatchListener(treatmentExecId);
                }
            } catch (Exception exception) {
                // Any exception from the dialog or the launch is passed to the shared error
                // handler with this panel as parent.
                GenerationPanelUtils.processOperationError(exception, this);
            }
        }
    }

    // Refreshes first so the status check uses current data.
    private boolean containsValidatedFormats() {
        refresh();
        // Uses the same filter as validation: details of the selected audit, intermediate
        // documents excluded.
        List<ManagedObject> auditDetails = moSet.getAll(RepAuditDetailsType.INSTANCE, getDetailsFilter());
        // A null result counts as having no validated format.
        if (auditDetails == null) {
            return false;
        }
        for (ManagedObject auditDetailsMo : auditDetails) {
            // The unboxed comparison throws if a detail has no status.
            if (auditDetailsMo.get(RepAuditDetailsType.STATUS_ID) == TAuditDetailsStatusType.FORMAT_VALIDATED_STATUS_ID) {
                return true;
            }
        }
        return false;
    }

    // Matches the details of the audit selected when the filter runs, leaving out intermediate
    // documents.
    private MoFilter getDetailsFilter() {
        return (MoFilter) auditDetailsMo -> {
            // The selection is read each time the filter runs, not when the filter is created. A
            // filter built earlier therefore follows later selection changes.
            ManagedObject auditMo = selectionHandler.getLastSelectedMo(RepAuditType.INSTANCE);
            return auditMo != null &&
                    auditMo.get(RepAuditType.ID).equals(auditDetailsMo.get(RepAuditDetailsType.AUDIT_ID))
                    && !auditDetailsMo.get(RepAuditDetailsType.TYPE).equals(TAuditDetailsTypeType.MO_INTERMEDIATE_DOCUMENT_TYPE.get(TAuditDetailsTypeType.ID));
        };
    }

    // One listener is added per launch. It reacts only to the end of its own treatment id.
    private void addBatchListener(long treatmentExecId) {
        BatchLauncher.getInstance().addBatchListener(new BatchLauncher.BatchListener() {
            @Override
            public void batchTreatmentAsked() {
            }

            @Override
            public void batchTreatmentLaunched(long treatmentExecId) {
            }

            @Override
            public void batchTreatmentRunning(long treatmentExecId) {
            }

            @Override
            public void batchTreatmentEnded(ManagedObject treatmentExecMo) {
                // Compares against the id captured from the launch, not a callback parameter. The
                // parameters of the same name in the other callbacks shadow it but are not used.
                if (treatmentExecId == treatmentExecMo.get(TreatmentExecType.ID)) {
                    // Refreshes with the last selected audit, so after the batch ends the table
                    // and details show the new statuses and the selection is kept.
                    GenerationAuditPanel.this.refresh();
                }
            }
        });
    }

    // Collects the ids of the details that belong to auditId and whose status the visitor accepts.
    // The same visitor is reused for each detail, so getStatus is read right after each visit.
    // Returns an empty list if nothing matches.
    private Collection<Integer> getAuditDetailsIds(Integer auditId, TAuditDetailsStatusType.StatusVisitor visitor) {
        List<Integer> result = new ArrayList<>();
        // Walks every audit detail in moSet. For example, for audit 7 with three details, two of
        // which the visitor accepts, it returns those two detail ids.
        moSet.apply(RepAuditDetailsType.INSTANCE, detailsMo -> {
            ManagedObject mo = detailsMo;
            Integer statusId = mo.get(RepAuditDetailsType.STATUS_ID);
            if (auditId.equals(mo.get(RepAuditDetailsType.AUDIT_ID))) {
                TAuditDetailsStatusType.visit(statusId, visitor);
                if (visitor.getStatus()) {
                    result.add(mo.get(RepAuditDetailsType.ID));
                }
            }
        });
        return result;
    }

    // Card layout with one card per delivery type plus an empty card, switched by
    // ContextualPanelListener.
    private JPanel createDeliveryInfoPanel() {
        CardLayout cardLayout = new CardLayout();
        contextualDeliveryPanel = new JPanel(cardLayout);


        contextualDeliveryPanel.add(getFileSystemPanel(), FILESYSTEM);
        contextualDeliveryPanel.add(getMailPanel(), MAIL);
        contextualDeliveryPanel.add(getPrinterPanel(), PRINTER);
        // Blank card shown at start and whenever no audit detail is selected.
        contextualDeliveryPanel.add(new JPanel(), EMPTY);

        cardLayout.show(contextualDeliveryPanel, EMPTY);

        contextualDeliveryPanel.setBorder(BorderFactory.createEmptyBorder());
        // Registered once on the shared handler. Because the same card panel is reused across
        // audit selections, one listener is enough.
        selectionHandler.addListener(RepAuditDetailsType.INSTANCE, new ContextualPanelListener());
        return contextualDeliveryPanel;
    }

    private Component getFileSystemPanel() {
        // Built on the shared selection handler, so the path editor shows the field of whichever
        // audit detail is selected.
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        JComponent deliveryFileSystemPathText = factory.getEditor(RepAuditDetailsType.DELIVERY_FILESYSTEM_PATH, RepAuditDetailsType.DELIVERY_FILESYSTEM_PATH.isNullAllowed(), true);
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(RepAuditDetailsType.DELIVERY_FILESYSTEM_PATH), deliveryFileSystemPathText).getFilledPanel();


        // A wide field of 700 by 20 for the filesystem path.
        JComponentUtils.resizeComponent(deliveryFileSystemPathText, new Dimension(700, 20));
        return filledPanel;
    }

    private Component getMailPanel() {
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        // The mail content editor is built separately so that its label and its editor can be
        // added as two cells after the address and subject rows.
        JComponent content = factory.getEditor(RepAuditDetailsType.DELIVERY_MAIL_CONTENT, RepAuditDetailsType.DELIVERY_MAIL_CONTENT.isNullAllowed(), true);
        return GUIGridPanelBuilder.init()
                .add(factory, RepAuditDetailsType.DELIVERY_MAIL_ADRESS, RepAuditDetailsType.DELIVERY_MAIL_ADRESS.isNullAllowed(), true).newRow()
                .add(factory, RepAuditDetailsType.DELIVERY_MAIL_SUBJECT, RepAuditDetailsType.DELIVERY_MAIL_SUBJECT.isNullAllowed(), true).newRow()
                .add(factory.getLabel(RepAuditDetailsType.DELIVERY_MAIL_CONTENT)).add(content)
                .getFilledPanel();
    }

    private Component getPrinterPanel() {
        // Naming convention and printer fields, one per row, both bound to the selected audit
        // detail.
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        return GUIGridPanelBuilder.init()
                .add(factory, RepAuditDetailsType.DELIVERY_NAMING_CONVENTION, RepAuditDetailsType.DELIVERY_NAMING_CONVENTION.isNullAllowed(), true).newRow()
                .add(factory, RepAuditDetailsType.DELIVERY_PRINTER, RepAuditDetailsType.DELIVERY_PRINTER.isNullAllowed(), true)
                .getFilledPanel();
    }

    // Drives the status button column: the icon comes from AuditStatusIconProvider, and a click
    // goes to process with the row's audit.
    private class AuditStatusIconReportAction implements ActionConverter {
        final AuditStatusIconProvider auditStatusIconProvider;

        private AuditStatusIconReportAction() {
            auditStatusIconProvider = new AuditStatusIconProvider(descriptionHandler);
        }

        @Override
        public void process(ManagedObject auditMo) {
            // Status 11 opens a dialog with the decoded stored message and the exception. Other
            // statuses do nothing on click.
            if (TStatusType.STATUS_EXEC_ERROR == auditMo.get(RepAuditType.STATUS_ID)) {
                String serializedMsg = auditMo.get(RepAuditType.SERIALIZED_MESSAGE);
                if (serializedMsg != null) {
                    // The stored message is Base64 text, decoded back into a Message before it is
                    // formatted.
                    Message message = MessageSerializer.readBASE64(serializedMsg);
                    // Parameters are rendered with a client-side stringifier built from moSet, the
                    // description handler, the object type provider and the current locale.
                    String stringifiedMessage = message.format(ClientSideMessageParamStringifier
                            .get(moSet, moAccess.getDescriptionHandler(),
                                    BrabetorObjectTypeProvider.get(),
                                    LocaleManager.getInstance().getCurrentLocal()));
                    // The dialog shows the formatted message, the stored exception value, the
                    // status text as title and a stop icon.
                    GUIDialog.showMessageDetailDialog(
                            GenerationAuditPanel.this,
                            stringifiedMessage,
                            auditMo.get(RepAuditType.EXCEPTION_VALUE),
                            descriptionHandler.getStringifier(RepAuditType.STATUS_ID).toString(auditMo, moSet),
                            IconsResource.getImageIcon("stop")
                    );
                }
            }
        }

        @Override
        public boolean hasAction(ManagedObject mo) {
            // The button is present, enabled and visible on every row. Rows that are not in error
            // simply do nothing when clicked.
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
            // No per-cell tooltip here, since the column tooltip comes from TooltipStringifier set
            // on the builder.
            return null;
        }

        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            return auditStatusIconProvider.toIcon(mo);
        }

        @Override
        public MoStringifier getStringifier() {
            // Every row gives the same text for this column, so the text form carries no
            // information about the status.
            return (mo, moSet1) -> "TRUE";
        }
    }

    private class RetryAllAction extends CustomAbstractAction {
        private RetryAllAction() {
            // SMALL_ICON and SHORT_DESCRIPTION are the standard Swing Action keys that a button
            // uses for its icon and tooltip.
            putValue(SMALL_ICON, IconsResource.getImageIcon("retry"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("ReportGenerator.redoAllGeneration"));
        }

        @Override
        public void actionPerformed() {
            // The button is enabled only while an audit is selected, and the action depends on
            // that selection.
            ManagedObject auditMo = selectionHandler.getLastSelectedMo(RepAuditType.INSTANCE);
            Integer auditId = auditMo.get(RepAuditType.ID);
            Message message = GenerationPanelUtils.checkConcurrentTreatment(moAccess, auditId);
            if (message != null) {
                MessageDialog.showMessageDialog(GenerationAuditPanel.this, message);
                return;
            }
            try {
                // Launches the retry as a batch for the current user. The listener refreshes this
                // panel when that batch ends.
                long treatmentExecId = ReportingBatchWrapper.getInstance().launchRetryAll(auditId, moAccess.getUserId());
                addBatchListener(treatmentExecId);
            } catch (Exception exception) {
                GenerationPanelUtils.processOperationError(exception, GenerationAuditPanel.this);
            }
        }
    }

    // Shows the filesystem or mail card by delivery type. Any other delivery type, including none,
    // shows the printer card.
    private class ContextualPanelListener implements MoSingleSelectionListener {
        @Override
        public void moSelected(ManagedObject mo) {
            // The contextual panel is created with a CardLayout in createDeliveryInfoPanel, so the
            // cast holds.
            CardLayout layout = (CardLayout) contextualDeliveryPanel.getLayout();
            if (mo == null) {
                // With no detail selected, the blank card is shown under an empty titled border.
                layout.show(contextualDeliveryPanel, EMPTY);
                contextualDeliveryPanel.setBorder(BorderFactory.createTitledBorder(""));
                GenerationAuditPanel.this.revalidate();
                return;
            }
            // Comparing from the constant side makes a null delivery type fall through to the
            // printer card instead of failing.
            if (TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(mo.get(RepAuditDetailsType.DELIVERY_TYPE_ID))) {
                layout.show(contextualDeliveryPanel, FILESYSTEM);
            } else if (TDeliveryTypeType.DELIVERY_MAIL_ID.equals(mo.get(RepAuditDetailsType.DELIVERY_TYPE_ID))) {
                layout.show(contextualDeliveryPanel, MAIL);
            } else {
                layout.show(contextualDeliveryPanel, PRINTER);
            }
            setDeliveryPanelBorder(contextualDeliveryPanel);
            // Revalidating the whole panel lets the layout adjust to the size of the newly shown
            // card.
            GenerationAuditPanel.this.revalidate();
        }

        private void setDeliveryPanelBorder(JPanel panel) {
            // Called only after a non-null detail was selected, so the last selected detail is
            // that same detail.
            ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(RepAuditDetailsType.INSTANCE);
            // The delivery type id is turned into display text and used in the border title
            // together with the detail id.
            String deliveryType = descriptionHandler.getStringifier(RepAuditDetailsType.DELIVERY_TYPE_ID).toString(lastSelectedMo, moSet);
            Message title = Message.info("msg.reportGenerator.deliveryInfo")
                    .set("ID", lastSelectedMo.get(RepAuditDetailsType.ID))
                    .set("TYPE", deliveryType);
            panel.setBorder(BorderFactory.createTitledBorder(title.format(MessageParamStringifier.NULL)));
        }
    }

    // Tooltip for status ids known to StatusRenderer. Other ids give no tooltip.
    private static class TooltipStringifier implements MoStringifier {
        @Override
        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            // Rows without an object get no tooltip.
            if (mo == null) {
                return null;
            }
            final Integer status = mo.get(RepAuditType.STATUS_ID);
            if (StatusRenderer.ERROR_ID.equals(status)) {
                return ATRResource.getString("error");
            } else if (StatusRenderer.SUCCESS_ID.equals(status)) {
                return ATRResource.getString("yield.report.OK");
            } else if (StatusRenderer.RUNNING_ID.equals(status)) {
                return ATRResource.getString("batch.BatchPanel.Running");
            } else if (StatusRenderer.CANCEL_ID.equals(status)) {
                return ATRResource.getString("Cancel");
            }
            return null;
        }
    }
}
