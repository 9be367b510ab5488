/*
 * Shows a filterable table of report generation audits and opens the audit frame for the selected
 * one. The constructor loads users, statuses and generations into one shared MoSet and builds the
 * UI, but templates, audits, pending-validation counts and the history filter are fetched only by
 * the refresh button, through reloadMos. The server-side filter comes from getAuditConstraint,
 * which reads the status and date combos. The table then hides rows through accept, which applies
 * the email and last-minute-change filters on the client. The audit button and the table share one
 * MoSelectionHandler, so the button acts on the audit selected in the table.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.panels.reporting.ListOfReportAuditDataFilter;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GenerationAuditFrameType;
import com.brabetor.client.utils.comparable.SimpleDateMoComparableProvider;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsStatusType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.TGenerationTypeType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Implements MoFilter so that getTable can register this panel as the row filter of the audit
 * table.
 */
public class GlobalAuditPanel extends AbstractJMoPanel implements MoFilter {

    //model

    private MoSet moSet;

    private final MoAccess moAccess;

    private final MoSelectionHandler moSelectionHandler;

    private final ImageIcon generationIcon;

    private final ImageIcon refresh;

    //ui

    private GUIDateComboBox startCombo;
    private GUIDateComboBox endCombo;
    private JMoTable table;
    private JComboBox emailsComboBox;
    private JMoComboBox statusComboBox;
    /**
     * Pseudo status entries of the status combo. The combo listener and getAuditConstraint compare
     * the selection to them by reference, so the checks rely on the combo handing back the
     * instances held in the temporary set.
     */
    private ManagedObject highligths;
    private ManagedObject no_filter;

    /**
     * Maps an audit id to the number of its audit details in the format-produced status. It is
     * refilled on each refresh and read by the PendingValidation column.
     */
    private final Map<Integer, Integer> toBeValidatedByAuditId = new HashMap<Integer, Integer>();

    //history
    private ListOfReportAuditDataFilter historyDataFilter;

    //ui
    private JCheckBox lastMinuteChangeCheckBox;

    /**
     * loadData must run before createLayout, because the email combo and the table are built from
     * the MoSet it fills.
     */
    public GlobalAuditPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        moSelectionHandler = new MoSelectionHandler();
        generationIcon = IconsResource.getImageIcon("action.followup");
        refresh = IconsResource.getImageIcon("refresh.icon");
        loadData();
        createLayout();
    }

    protected void createLayout() {
        setLayout(new GridBagLayout());
        createComponents();
    }

    @Override
    protected void loadData() {
        List<ManagedObject> mos = getMosFromServer();
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(mos).getMoSet();
    }

    /**
     * Refetches everything for the current filter. Users, statuses and generations are replaced
     * unfiltered, templates and audits are reset from a query restricted by the audit constraint,
     * and then the per-audit counts and the history filter are rebuilt. getAuditConstraint is
     * called several times here; when it writes a default date window into the combos, the later
     * calls read that same window back.
     */
    private void reloadMos() {
        List<ManagedObject> mosFromServer = getMosFromServer();
        moSet.replaceAll(mosFromServer);
        mosFromServer = getAuditsMosFromServer();
        moSet.reset(new ObjectType[] {RepTemplateType.INSTANCE,RepAuditType.INSTANCE}, mosFromServer);
        //count audit details with status 2 per audit
        Constraint auditConstraint = getAuditConstraint();
        // The details are joined to their audit by matching AUDIT_ID to the audit ID, restricted
        // by the same audit constraint, and grouped by AUDIT_ID. Each group key therefore holds
        // the audit id at index 0, with the detail count as the value.
        AggregateQuery.AggregateValue<Integer>[] count = moAccess.getCount(RepAuditDetailsType.INSTANCE,Constraints.and(Constraints.equal(RepAuditDetailsType.AUDIT_ID,RepAuditType.ID),
                Constraints.equal(RepAuditDetailsType.STATUS_ID,TAuditDetailsStatusType.FORMAT_PRODUCED_STATUS_ID)
                ,auditConstraint),new Field[]{RepAuditDetailsType.AUDIT_ID});
        // Clearing before refilling means an audit that no longer has details in that status gets
        // no entry, so its column shows nothing rather than a stale count.
        toBeValidatedByAuditId.clear();
        for(AggregateQuery.AggregateValue<Integer>aggregatedValue:count){
            toBeValidatedByAuditId.put((Integer)aggregatedValue.getGroupKey().getKey(0),aggregatedValue.getValue());
        }
        // A new history filter is built for the same constraint on each refresh; accept and
        // HistoryIconConverter both read it.
        historyDataFilter = new ListOfReportAuditDataFilter(moAccess);
        historyDataFilter.findAuditHistoryMos(getAuditConstraint());
    }

    /**
     * Unfiltered reference data (users, statuses, generations) is fetched in a single runQueries
     * call. The email combo and the generation lookups depend on it.
     */
    private List<ManagedObject> getMosFromServer() {
        return moAccess.runQueries(
                moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
                moAccess.startQuery(TStatusType.INSTANCE).selectAll(),
                moAccess.startQuery(RepGenerationType.INSTANCE).selectAll()
        );
    }

    /**
     * Templates are fetched in full, while audits are limited to the constraint built from the
     * filter panel.
     */
    private List<ManagedObject> getAuditsMosFromServer() {
        Constraint auditConstraint = getAuditConstraint();
        return moAccess.runQueries(
                moAccess.startQuery(RepTemplateType.INSTANCE).selectAll(),
                moAccess.startQuery(RepAuditType.INSTANCE, auditConstraint).selectAll());
    }

    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Nothing is written back from this panel; commit always reports false.
     */
    @Override
    public boolean commit() {
        return false;
    }

    /**
     * The filter panel spans the top row across three columns, and the scrolled table takes rows
     * one to five and gets all the extra space. The audit button sits alone at the bottom right.
     */
    private void createComponents(){
        add(createFilterPanel(),new GridBagConstraints(0, 0, 3, 1, 0.1, 0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
        add(new JScrollPane(getTable()),new GridBagConstraints(0, 1, 3, 5, 0.1, 0.1,GridBagConstraints.NORTHWEST , GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
        final JPanel buttonsPan = new JPanel(new GridBagLayout());
        buttonsPan.add(createAuditButton(),new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1,GridBagConstraints.NORTHEAST , GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        add(buttonsPan,new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,GridBagConstraints.NORTHEAST , GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
    }

    /**
     * The email combo is created before the status combo because the status combo's listener
     * touches the email combo and both date combos.
     */
    private JComponent createFilterPanel() {
        startCombo = new GUIDateComboBox();
        startCombo.setName("start");
        endCombo = new GUIDateComboBox();
        endCombo.setName("end");
        final JComboBox emailsSelectionComboBox = getEmailsSelectionComboBox();
        final JMoComboBox statusComboBox = getStatusComboBox();
        // The local statusComboBox shadows the field of the same name; the field itself is
        // assigned inside getStatusComboBox.
        final JPanel filterPanel =    GUIGridPanelBuilder.init()
                .add(new JLabel(moAccess.getDescriptionHandler().getName(RepAuditDetailsType.STATUS_ID))).add(statusComboBox).newRow()
                .add(new JLabel(moAccess.getDescriptionHandler().getName(RepAuditType.START_DATE))).add(startCombo)
                .add(new JLabel(moAccess.getDescriptionHandler().getName(RepAuditType.END_DATE))).add(endCombo).newRow()
                .add(new JLabel(moAccess.getDescriptionHandler().getName(RepGenerationType.VALIDATION_EMAILS))).add(emailsSelectionComboBox)
                .insertBlank().add(createHistoryCheckBox())
                .add(GUIGridPanelBuilder.initAnchorRight().add(createRefreshButton()).getPanel()).newRow()
                .getFilledPanel();
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Filter")));
        return filterPanel;
    }

    /**
     * No listener is attached, so ticking the box only matters when accept next runs over the
     * rows.
     */
    private JCheckBox createHistoryCheckBox() {
        lastMinuteChangeCheckBox = new JCheckBox(ATRResource.getString("ReportGenerator.onlyLastMinuteChange"));
        lastMinuteChangeCheckBox.setName("lastMinuteChangeCheckBox");
        return lastMinuteChangeCheckBox;
    }

    private  JMoComboBox getStatusComboBox() {
        List<ManagedObject> status = new ArrayList<ManagedObject>();
        status.add(TStatusType.MO_RUNNING);
        status.add(TStatusType.MO_EXIT_ON_ERROR);
        status.add(TStatusType.MO_EXECUTED_SUCCESSFULLY);
        MoSet tmpMoSet = MoSetBuilder.createFromList(status);
        // pseudo statuses for the "highlight" and "no filter" entries
        Key key1 = KeyBuilder.createSingle(TStatusType.INSTANCE, -1000);
        Key key2 = KeyBuilder.createSingle(TStatusType.INSTANCE, -1001);
        // The two pseudo keys are created in the temporary set next to the three real statuses,
        // and only their display names are filled in.
        tmpMoSet.create(key1);
        tmpMoSet.create(key2);
        tmpMoSet.update(key1, TStatusType.EXT_NAME, ATRResource.getString("ReportGenerator.highlight"));
        tmpMoSet.update(key2, TStatusType.EXT_NAME, ATRResource.getString("ReportGenerator.noFilter"));
        tmpMoSet.rebase();
        highligths = tmpMoSet.getMo(key1);
        no_filter = tmpMoSet.getMo(key2);

        JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(tmpMoSet, moSelectionHandler, moAccess.getDescriptionHandler(), false);
        // A null selection is ignored. The "no filter" entry and the real statuses both re-enable
        // the other filters.
        JMoComboBox selectionComboBox = jMoEditorFactory.getSelectionComboBox(TStatusType.EXT_NAME, MoFilter.ALL, false,mo ->
        {
            if(mo == null)
            {
                return;
            }
            if(mo == no_filter)
            {
                emailsComboBox.setEnabled(true);
                startCombo.setEnabled(true);
                endCombo.setEnabled(true);
            }
            else if(mo == highligths)
            {
                // Clearing the email selection to null makes accept pass any email, and clearing
                // the dates matches the highlight constraint, which ignores dates.
                emailsComboBox.setSelectedItem(null);
                startCombo.setDate(null);
                endCombo.setDate(null);
                emailsComboBox.setEnabled(false);
                startCombo.setEnabled(false);
                endCombo.setEnabled(false);
            }
            else
            {
                emailsComboBox.setEnabled(true);
                startCombo.setEnabled(true);
                endCombo.setEnabled(true);
            }
        });
        statusComboBox = selectionComboBox;
        statusComboBox.setPreferredSize(new Dimension(250, 20));
        statusComboBox.setMinimumSize(new Dimension(250, 20));
        // Highlight is the initial selection, so the first refresh uses the highlight constraint.
        statusComboBox.setSelectedItem(highligths);
        statusComboBox.setName("status");
        return selectionComboBox;
    }

    /**
     * Builds the email choices once from the generations loaded at construction; a later refresh
     * does not rebuild this list.
     */
    private JComboBox getEmailsSelectionComboBox() {
        List<String> emails = new ArrayList<String>();
        List<ManagedObject>all = moSet.getAll(RepGenerationType.INSTANCE);
        for(ManagedObject generationMo:all){
            String email = generationMo.get(RepGenerationType.VALIDATION_EMAILS);
            if (!StringUtils.isEmptyString(email)) {
                emails.add(email);
            }
        }
        Collections.sort(emails);
        // The leading null entry stands for "any email": accept treats a null selection as
        // matching every generation.
        emails.add(0, null);
        emailsComboBox=new JComboBox(emails.toArray(new String[emails.size()]));
        emailsComboBox.setPreferredSize(new Dimension(250, 20));
        emailsComboBox.setMinimumSize(new Dimension(250, 20));
        emailsComboBox.setName("emails");
        return emailsComboBox;
    }

    /**
     * Guards against a call made before getTable has created the table.
     */
    private void refreshTable()
    {
        if (table != null) {
            table.refresh();
        }
    }

    private JMoButton createAuditButton() {
        // Resolves the generation of the last selected audit through GENERATION_ID. It then opens
        // the audit frame with the audit right extracted from that generation.
        final JMoButton auditButton = new JMoButton(ATRResource.getString("Audit")+"...", generationIcon, RepAuditType.INSTANCE, moSelectionHandler, mo -> {
            final ManagedObject auditMo = moSelectionHandler.getLastSelectedMo(RepAuditType.INSTANCE);
            final ManagedObject generationMo = MoLinkUtils.findTargetMo(auditMo, RepAuditType.GENERATION_ID, moSet);
            FrameManager.open(GenerationAuditFrameType.frameMo(generationMo, auditMo, GenerationPanelUtils.extractAuditRight(generationMo)));

        });
        // The button is enabled for an audit only when the user holds the audit right that matches
        // its generation, as decided by isAccessible.
        auditButton.setUpdateFunctor(auditMo -> {
            final ManagedObject generationMo = MoLinkUtils.findTargetMo(auditMo, RepAuditType.GENERATION_ID, moSet);
            return isAccessible(generationMo);
        });
        auditButton.setName("auditBtn");
        return auditButton;
    }

    private boolean isAccessible(ManagedObject generationMo) {
        // Picks one of four rights from two tests: whether the generation is a book and whether
        // its data input is the SQL query type. For example, a book fed by an SQL query needs
        // AUDIT_BOOK_EXPERT, and a non-book generation without SQL input needs
        // AUDIT_GENERATION_STANDARD.
        boolean isExpert = TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID).equals(generationMo.get(RepGenerationType.DATA_INPUT_TYPE_ID));
        if(TGenerationTypeType.BOOK_TYPE_ID == generationMo.get(RepGenerationType.TYPE)){
            if(isExpert){
                return moAccess.isAccessible(TechUnitRightType.AUDIT_BOOK_EXPERT);
            } else {
                return moAccess.isAccessible(TechUnitRightType.AUDIT_BOOK_STANDARD);
            }
        } else {
            if(isExpert){
                return moAccess.isAccessible(TechUnitRightType.AUDIT_GENERATION_EXPERT);
            } else {
                return moAccess.isAccessible(TechUnitRightType.AUDIT_GENERATION_STANDARD);
            }
        }
    }


    private JButton createRefreshButton() {
        final JButton button = new JButton(ATRResource.getString("batch.BatchPanel.btRefresh"));
        button.setIcon(refresh);
        button.setName("refresh");
        // The MoSet is reloaded before the table is refreshed, so the table redraws from the new
        // rows and counts.
        button.addActionListener(e -> {
            reloadMos();
            refreshTable();
        });
        return button;
    }

    private JMoTable getTable() {
        final StatusRenderer renderer = new StatusRenderer();
        // The first two columns are icon columns with empty headers, showing audit status and
        // history. The table is sorted by start date by default. Text columns either compute
        // values from the audit (duration, counts) or follow the audit-to-generation links. The
        // panel itself is set as the row filter.
        final JMoTableBuilder moTableBuilder = JMoTableBuilder.init(RepAuditType.INSTANCE, moSet, moSelectionHandler, moAccess.getDescriptionHandler(), MoStatusProvider.NULL, false)
                .addIconColumn("", new AuditStatusIconProvider(moAccess.getDescriptionHandler())).setCurrentColumnHeaderToolTip(ATRResource.getString("btn.audit"))
                .addIconColumn("", new HistoryIconConverter()).setCurrentColumnHeaderToolTip(ATRResource.getString("title.History")) // icon columns have no header text
                .addColorColumn(RepAuditType.GENERATION_ID, renderer)
                .addColorColumn(RepAuditType.START_DATE, renderer).setCurrentColumnComparableProvider(new SimpleDateMoComparableProvider(RepAuditType.START_DATE, false)).setDefaultSorted()
                .addColorColumn(RepAuditType.END_DATE, renderer)
                .addColumn(ATRResource.getString("ReportGenerator.generationDuration"), (mo, set) -> getDuration(mo))
                .addColumn(ATRResource.getString("ReportGenerator.formatCount"), (mo, set) -> getFormatCount(mo))
                .addColumn(ATRResource.getString("ReportGenerator.pendingValidation"), new PendingValidation())
                .addColumn(ATRResource.getString("ReportGenerator.deliveryCount"), (mo, set) -> getDeliveryCount(mo))
                .addColumn(moAccess.getDescriptionHandler().getName(RepTemplateType.NAME), new MoStringifier() {
                    @Override
                    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                        // Follows two links, from the audit to its generation and then to that
                        // generation's template, before stringifying the template.
                        ManagedObject generationMo = MoLinkUtils.findTargetMo(mo,RepAuditType.GENERATION_ID, moSet);
                        ManagedObject templateMo = MoLinkUtils.findTargetMo(generationMo,RepGenerationType.TEMPLATE_ID,moSet);
                        return moAccess.getDescriptionHandler().getStringifier(RepTemplateType.INSTANCE).toString(templateMo,moSet);
                    }
                })
                .addColumn(moAccess.getDescriptionHandler().getName(RepGenerationType.VALIDATION_EMAILS),new MoStringifier() {
                    @Override
                    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                        ManagedObject generationMo = MoLinkUtils.findTargetMo(mo, RepAuditType.GENERATION_ID, moSet);
                        return moAccess.getDescriptionHandler().getStringifier(RepGenerationType.VALIDATION_EMAILS).toString(generationMo,moSet);
                    }
                })
                .addColumn(RepAuditType.USER_ID).setFilter(this);
        table = moTableBuilder.getTable();
        table.setRowHeight(24);
        table.setName("auditGlobal");
        // Columns 0 and 1 are the two icon columns added first in the builder.
        TableUtils.resizeIconColumn(table, 0);
        TableUtils.resizeIconColumn(table, 1);
        return table;
    }

    /**
     * Shows processed over targeted, for example 3 processed of 5 targeted gives "3 / 5". An audit
     * with no targeted count shows an empty cell.
     */
    private String getFormatCount(ManagedObject auditMo)
    {
        final Integer targeted = auditMo.get(RepAuditType.NUMBER_OF_TARGETED_FORMAT);
        final Integer produced = auditMo.get(RepAuditType.NUMBER_OF_PROCESSED_FORMAT);
        if (targeted == null)
        {
            return "";
        }
        return produced + " / " + targeted;
    }

    private String getDeliveryCount(ManagedObject auditMo)
    {
        final Integer targeted = auditMo.get(RepAuditType.NUMBER_OF_TARGETED_DELIVERY);
        final Integer produced = auditMo.get(RepAuditType.NUMBER_OF_PROCESSED_DELIVERY);
        if (targeted == null)
        {
            return "";
        }
        return produced + " / " + targeted;
    }

    /**
     * Builds the server-side audit filter from the status combo and the two date combos. Highlight
     * mode ignores the dates. A real status filters on that status, optionally bounded by dates.
     * The "no filter" entry uses only the dates, and falls back to the last seven days when both
     * are empty.
     */
    private Constraint getAuditConstraint() {
        Date startDate = startCombo.getDate();
        Date endDate = endCombo.getDate();
        final ManagedObject typeMo = (ManagedObject) statusComboBox.getSelectedItem();

        Date today = DateUtils.removeTimeFromDate(new Date());
        Date tomorrow = DateUtils.addDays(today, 1);

        // greaterThan on today's midnight together with strictlyLesserThan on tomorrow's midnight
        // keeps only end dates falling within the current day.
        if (typeMo == highligths) {
            //statuses 11 and 8, plus status 10 ended today
            return Constraints.or(Constraints.equal(RepAuditType.STATUS_ID, 11),
                                  Constraints.equal(RepAuditType.STATUS_ID, 8),
                                  Constraints.and(Constraints.equal(RepAuditType.STATUS_ID, 10),
                                                  Constraints.greaterThan(RepAuditType.END_DATE, today),
                                                  Constraints.strictlyLesserThan(RepAuditType.END_DATE, tomorrow)));
        }
        Constraint constraint = null;
        // Any selection other than the two pseudo entries is a real status, so its ID is used
        // directly as the STATUS_ID filter.
        if (typeMo != no_filter)
        {
            constraint = Constraints.equal(RepAuditType.STATUS_ID, typeMo.get(TStatusType.ID));
        }
        else if (startDate == null && endDate == null)
        {
            // The default window is written back into the combos so the user sees it, and so later
            // calls in the same refresh read the same dates.
            endDate = new Date();
            startDate = DateUtils.addDays(endDate, -7);
            startCombo.setDate(startDate);
            endCombo.setDate(endDate);
        }
        if (startDate != null)
        {
            // Both date bounds apply to START_DATE, so the window selects audits by when they
            // started, not by when they ended.
            constraint = Constraints.and(constraint, Constraints.greaterThan(RepAuditType.START_DATE, startDate));
        }
        if (endDate != null)
        {
            // Moving to the next day and removing the time includes the whole end day. An end of
            // day D at any hour becomes midnight at the start of D+1, and start dates strictly
            // before that pass.
            endDate = DateUtils.removeTimeFromDate(DateUtils.addDays(endDate, 1));
            constraint = Constraints.and(constraint, Constraints.strictlyLesserThan(RepAuditType.START_DATE, endDate));
        }
        return constraint;
    }

    /**
     * Audits that have not ended yet show an empty duration. Otherwise the formatted time between
     * start and end is shown.
     */
    private String getDuration(ManagedObject mo)
    {
        if (mo == null)
        {
            return "";
        }
        Date startDate = mo.get(RepAuditType.START_DATE);
        Date enDate = mo.get(RepAuditType.END_DATE);
        if(enDate == null){return "";}
        final Date infDate = new Date(startDate.getTime());
        final Date supDate = new Date(enDate.getTime());
        return DateUtils.timeFormatedBetween(infDate, supDate);
    }

    /**
     * Shows the count of details in the format-produced status for the audit. It gives null, not
     * "0", for audits missing from the map, meaning none were counted.
     */
    private class PendingValidation implements MoStringifier
    {
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet)
        {
            Integer count = toBeValidatedByAuditId.get(mo.get(RepAuditType.ID));
            if (count == null)
            {
                return null;
            }
            return Integer.toString(count);
        }
    }

    /**
     * Client-side row filter run by the table. With the checkbox ticked, an audit passes only if
     * the history filter reports history for it. Separately, the generation's validation emails
     * must equal the selected entry exactly, unless the selection is null.
     */
    @Override
    public boolean accept(ManagedObject auditMo) {
        boolean accepted = true;
        if (lastMinuteChangeCheckBox.isSelected()) {
            accepted = historyDataFilter.hasAuditHistory(auditMo.get(RepAuditType.ID));
        }
        final ManagedObject generationMo = MoLinkUtils.findTargetMo(auditMo, RepAuditType.GENERATION_ID, moSet);
        String emails = (String)emailsComboBox.getSelectedItem();
        // StringUtils.equals compares the whole VALIDATION_EMAILS value, so only generations whose
        // stored string equals the chosen entry match.
        boolean goodEmail = emails == null || StringUtils.equals(emails,generationMo.get(RepGenerationType.VALIDATION_EMAILS));
        return  goodEmail && accepted;
    }

    /**
     * Supplies the history icon column. It shows a blue audit icon when the current history filter
     * reports history for the audit, and no icon otherwise.
     */
    private class HistoryIconConverter implements IconConverter {

        public ImageIcon toIcon(ManagedObject repAuditMo) {
            if (repAuditMo == null) {
                return null;
            }
            if (historyDataFilter.hasAuditHistory(repAuditMo.get(RepAuditType.ID))) {
                return IconsResource.getImageIcon("audit.blue.12");
            }
            return null;
        }

        /**
         * Gives the same history test as text, which can back sorting or tooltips. It returns an
         * empty string when the audit has no history.
         */
        public MoStringifier getStringifier() {
            return (repAuditMo, set) -> {
                if (historyDataFilter.hasAuditHistory(repAuditMo.get(RepAuditType.ID))) {
                    return ATRResource.getString("reporting.hasHistory");
                } else {
                    return "";
                }
            };
        }

    }
}
