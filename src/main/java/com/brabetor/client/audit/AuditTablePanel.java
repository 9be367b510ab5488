/*
 * Builds a Swing panel listing the audit rows of one audited entity type from a shared MoSet, with
 * a date field and a refresh button above the table. Callers create it through init or
 * initWithEntityStringifier, may register per-field stringifiers with withStringifier, then call
 * complete, which fills the set with TechUser objects from the MoAccess cache, lays out the filter
 * row above a scrolling table and refreshes it. The table filter matches the entity type id and
 * rereads the date component on every run. When the MoAccess reports audit comments enabled, a
 * last column resolves a comment through association objects in the set.
 */
package com.brabetor.client.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.gui.DateTimeComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
 * Table of audit rows for one audited entity type, filtered by a minimum modification date, with
 * optional stringifiers for the entity and value columns.
 */
public class AuditTablePanel extends JPanel {
    /**
     * Passed as the last argument of JMoTableBuilder.init, so every table built here gets the same
     * false flag.
     */
    private static final boolean IS_NO_READ_ONLY = false;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    /**
     * Table and date component stay null until complete runs createLayout; the refresh listener
     * and the row filter dereference them, so neither may run earlier.
     */
    private JMoTable table;
    private DateTimeComponent dateFilterCombo;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;
    /**
     * Used three ways: to look up the AuditInfo, as the value the entity type id filter must
     * match, and as the suffix of the table's component name.
     */
    private final int auditedEntityTypeId;
    private final MoStringifier entityMoStringifier;
    private final AuditInfo auditInfo;
    /**
     * Consulted only while the field name, old value and new value columns are built, so entries
     * added after complete have no effect.
     */
    private final HashMap<Field, MoStringifier> moStringifierByField;

    /**
     * Builds the panel without components; complete must still be called before it is shown.
     */
    public static AuditTablePanel init(MoAccess moAccess, MoSet moSet, int auditedEntityTypeId) {
        return new AuditTablePanel(moAccess, moSet, auditedEntityTypeId);
    }

    public static AuditTablePanel initWithEntityStringifier(MoAccess moAccess, MoSet moSet, int auditedEntityTypeId,
            MoStringifier entityMoStringifier) {
        return new AuditTablePanel(moAccess, moSet, auditedEntityTypeId, entityMoStringifier);
    }

    /**
     * Passing null as the entity stringifier makes the entity column show the raw entity id field.
     */
    private AuditTablePanel(MoAccess moAccess, MoSet moSet, int auditedEntityTypeId) {
        this(moAccess, moSet, auditedEntityTypeId, null);
    }

    /**
     * Keeps the MoAccess description handler for column and label names; no Swing component is
     * created here.
     */
    private AuditTablePanel(MoAccess moAccess, MoSet moSet, int auditedEntityTypeId,
            MoStringifier entityMoStringifier) {
        this.moAccess = moAccess;
        this.auditedEntityTypeId = auditedEntityTypeId;
        this.entityMoStringifier = entityMoStringifier;
        // The AuditInfo is looked up from the entity type id, so an id without audit data yields
        // null here and later field access fails.
        this.auditInfo = TEntityTypeType.getObjectTypeFromEntityType(auditedEntityTypeId)
                                        .getAdditionalData(AuditInfo.ID);
        this.selectionHandler = new MoSelectionHandler();
        this.moSet = moSet;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.moStringifierByField = new HashMap<>();
    }

    /**
     * Stringifiers from withStringifier must be registered before this call, since the columns are
     * built in createLayout.
     */
    public AuditTablePanel complete() {
        loadData();
        createLayout();
        table.refresh();
        updateUI();
        return this;
    }

    private void loadData() {
        List<ManagedObject> techUserMos = moAccess.getFromCache(TechUserType.INSTANCE);
        // Only the TechUser rows are replaced; the audit rows already in the set are kept.
        moSet.reset(new ObjectType[] {TechUserType.INSTANCE}, techUserMos);
    }

    private void createLayout() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("AuditTable.label")));
        // The filter row at grid row 0 has zero weight and keeps its natural size, while the table
        // at row 1 with weight 1.0 and BOTH fill takes all extra space.
        add(createFilterPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(createTablePanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    private Component createFilterPanel() {
        // createLayout builds this filter panel before the table panel, so this field is set
        // before the table filter can read it.
        this.dateFilterCombo = new DateTimeComponent();
        dateFilterCombo.setName("dateFilterCombo");
        JButton refreshButton = createRefreshButton();
        JPanel filterPanel = new JPanel();
        // The label shows the descriptive name of the modification date field.
        filterPanel.add(new JLabel(descriptionHandler.getName(auditInfo.getModifDate())));
        filterPanel.add(dateFilterCombo);
        filterPanel.add(refreshButton);
        JComponentUtils.resizeButton(refreshButton);
        return filterPanel;
    }

    private JButton createRefreshButton() {
        JButton refreshBtn = new JButton(IconsResource.getImageIcon("refresh.icon"));
        refreshBtn.setName("refreshBtn");
        refreshBtn.setToolTipText(ATRResource.getString("batch.BatchPanel.btRefresh"));
        refreshBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Refresh reapplies the table filter, so a newly chosen date takes effect only on
                // click.
                table.refresh();
            }
        });
        return refreshBtn;
    }

    private JComponent createTablePanel() {
        // Rows are objects of the audit id field's object type, taken from the shared moSet.
        JMoTableBuilder builder = JMoTableBuilder.init(auditInfo.getAuditId().getObjectType(), moSet, selectionHandler,
                descriptionHandler, MoStatusProvider.NULL, IS_NO_READ_ONLY);
        // A row must pass both parts: its entity type id field equals auditedEntityTypeId, and its
        // modification date passes the date check below. For example, a row modified one second
        // before the chosen time is hidden, while one modified at exactly that time is shown.
        MoFilter tableFilter = new AndFilter(new MoFieldFilter(auditInfo.getEntityTypeIdField(), auditedEntityTypeId),
                new MoFilter() {
                    @Override
                    public boolean accept(ManagedObject auditMo) {
                        Date minDate = dateFilterCombo.getDate();
                        if (minDate == null) {
                            return true;
                        }
                        Date modifDate = auditMo.get(auditInfo.getModifDate());
                        // A row passes when its modification date is on or after the chosen date;
                        // an empty date shows all rows.
                        return minDate.compareTo(modifDate) <= 0;
                    }
                });
        // Column order is audit id, entity, field name, old value, new value, modification date,
        // user id, then the optional comment; index 0 is the audit id column narrowed further
        // down.
        builder.addColumn(auditInfo.getAuditId());
        if (entityMoStringifier != null) {
            builder.addColumn(descriptionHandler.getName(auditInfo.getEntityIdField()), entityMoStringifier);
        } else {
            builder.addColumn(auditInfo.getEntityIdField());
        }
        addColumn(builder, auditInfo.getFieldName());
        addColumn(builder, auditInfo.getOldValue());
        addColumn(builder, auditInfo.getNewValue());
        // sortOnNextColumn marks the modification date column as the sort column, and setFilter
        // attaches the combined filter to the table.
        builder.sortOnNextColumn().addColumn(auditInfo.getModifDate()).addColumn(auditInfo.getTechUserId())
                .setFilter(tableFilter);
        // Added after setFilter, so the comment column always comes last.
        if (moAccess.isWithAuditComment()) {
            builder.addColumn(ATRResource.getString("columnName.Comment"), new MoStringifier() {
                @Override
                public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
                    // Associations are matched on this row's audit id and also on this AuditInfo's
                    // audit type id, so only associations of this audit type are counted.
                    Object auditId = auditMo.get(auditInfo.getAuditId());
                    MoList auditAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE,
                                new AndFilter(
                                    new MoFieldFilter(AuditCommentAssocType.AUDIT_ID, auditId),
                                    new MoFieldFilter(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())

                                ));
                    // Only the first association is used, so an audit row with several comments
                    // shows just one.
                    if (auditAssocMos.isNotEmpty()) {
                        Integer commentId = auditAssocMos.get(0).get(AuditCommentAssocType.COMMENT_ID);
                        // The comment is found by a single-part key built from the comment type
                        // and commentId; the null check below covers both an association without
                        // an id and an id with no comment in the set.
                        ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(AuditCommentType.INSTANCE, commentId));
                        if (commentId != null && commentMo != null) {
                            return commentMo.get(AuditCommentType.COMMENT);
                        }

                    }
                    // An empty cell is shown when no association exists or its comment cannot be
                    // resolved.
                    return "";
                }
            });
        }
        table = builder.getTable();
        // The name carries the entity type id, so an id of 42 gives "table_42".
        table.setName("table_" + auditedEntityTypeId);
        // First column holds the audit id and is kept narrow, between 50 and 60 pixels.
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setMinWidth(50);
        column.setMaxWidth(60);
        return new JScrollPane(table);
    }

    /**
     * Used only for the three StringField columns: field name, old value and new value.
     */
    private void addColumn(JMoTableBuilder builder, StringField fieldValue) {
        // Fields with a registered stringifier are shown through it under the field's descriptive
        // name; others use the default rendering.
        if (moStringifierByField.get(fieldValue) == null) {
            builder.addColumn(fieldValue);
        } else {
            builder.addColumn(descriptionHandler.getName(fieldValue), moStringifierByField.get(fieldValue));
        }
    }

    /**
     * A second call for the same field replaces the earlier stringifier; returns this for chaining
     * before complete.
     */
    public AuditTablePanel withStringifier(Field field, MoStringifier fieldValueMoStringifier) {
        moStringifierByField.put(field, fieldValueMoStringifier);
        return this;
    }
}
