/*
 * Shows the audit rows of one audited type in a table, under a row with a minimum-date picker and
 * a refresh button. Builder looks up the AuditInfo for the type through AuditUtils. Its get() then
 * creates an AuditMoSetLoader, loads either the audited entity's rows or a parent's rows, merges
 * them with an optional extra set and passes the result to the private constructor. The
 * constructor builds the filter row and then the table, and refreshes the table once. The table
 * filter reads the date picker and onlyCreationsAndDeletions on each call, so later changes show
 * only after a refresh.
 */
package com.brabetor.client.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.DateTimeComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
 * Panel with a minimum-date filter, a refresh button and a table of audit rows for one audited
 * type. It is created only through Builder.
 */
public class DefaultAuditPanel extends JPanel {

    /**
     * Supplies the description handler and the audit-comment switch, and is passed to the
     * stringifier of the field-name column.
     */
    private final MoAccess moAccess;

    private final MoSelectionHandler selectionHandler;

    /**
     * The merged set from Builder; it gives the table rows and also serves the comment lookups.
     */
    private final MoSet moSet;

    /**
     * The audited type; it is used only by the field-name column's stringifier.
     */
    private final ObjectType objectType;

    /**
     * Gives every field that the columns, the label and the filter read.
     */
    private final AuditInfo auditInfo;

    /**
     * Assigned in createTablePanel and null until createLayout runs.
     */
    private JMoTable table;

    /**
     * Assigned in createFilterPanel, which createLayout calls before createTablePanel, so it
     * exists before the filter can run.
     */
    private DateTimeComponent dateFilterCombo;

    /**
     * Row type of the table: the type that owns the audit id field.
     */
    private final ObjectType auditType;

    private final MoDescriptionHandler descriptionHandler;
    private static final boolean IS_NO_READ_ONLY = false;

    /**
     * When true, the filter keeps only rows whose field-name value is empty.
     */
    private boolean onlyCreationsAndDeletions = false;

    /**
     * When false, the Field column is left out, so each later column moves one place left; column
     * 0 is still the audit id.
     */
    private boolean withAuditedFieldName = true;

    private DefaultAuditPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, ObjectType auditType, ObjectType objectType, AuditInfo auditInfo, MoSet moSet,
            boolean onlyCreationsAndDeletions, boolean withAuditedFieldName) {
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.auditType = auditType;
        this.objectType = objectType;
        this.auditInfo = auditInfo;
        this.moSet = moSet;
        this.withAuditedFieldName = withAuditedFieldName;
        // Must be set before createLayout, because both createFilterPanel and createTablePanel
        // read it.
        descriptionHandler = moAccess.getDescriptionHandler();
        this.onlyCreationsAndDeletions = onlyCreationsAndDeletions;

        // createLayout() must run first, because it creates the table that refresh() uses.
        createLayout();
        table.refresh();
        updateUI();

    }

    private void createLayout() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("AuditTable.label")));

        // Filter row on top with low vertical weight. The table below takes all extra space.
        add(createFilterPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(createTablePanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    private Component createFilterPanel() {
        // The date chosen here is read on each filter call. Only the refresh button reapplies it.
        dateFilterCombo = new DateTimeComponent();
        dateFilterCombo.setName("dateFilterCombo");

        JButton refreshButton = createRefreshButton();

        JPanel filterPanel = new JPanel();

        // The label shows the display name of the modification-date field, which is the field the
        // date filter compares against.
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
                // Reruns the table filter so that a new date in dateFilterCombo takes effect.
                table.refresh();
            }
        });
        return refreshBtn;
    }

    private JComponent createTablePanel() {
        // Rows shown are auditType objects from moSet; the final flag is IS_NO_READ_ONLY.
        JMoTableBuilder builder = JMoTableBuilder.init(auditType, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, IS_NO_READ_ONLY);

        MoFilter tableFilter = new MoFilter() {

            @Override
            public boolean accept(ManagedObject auditMo) {
                // Starts as true, so when the option is off this test lets every row through.
                boolean acceptCreatedAndDeleted = true;
                if (onlyCreationsAndDeletions) {
                    // Rows without a field name are taken as creations or deletions. Field edits
                    // always name a field.
                    acceptCreatedAndDeleted = StringUtils.isEmptyString(auditMo.get(auditInfo.getFieldName()));
                }

                // A null date means no lower limit; with onlyCreationsAndDeletions off, every row
                // is then kept.
                Date minDate = dateFilterCombo.getDate();
                if (minDate == null) {
                    return acceptCreatedAndDeleted;
                }

                // Example: with minDate at 10:00, a row at 09:59 gives compareTo > 0 and is
                // dropped, while a row at 10:00 gives 0 and is kept.
                Date modifDate = auditMo.get(auditInfo.getModifDate());
                // The comparison is inclusive, so a row stamped exactly at minDate is kept.
                return minDate.compareTo(modifDate) <= 0 && acceptCreatedAndDeleted;
            }
        };

        // The audit id is always column 0. Its width is narrowed below.
        builder.addColumn(auditInfo.getAuditId());

        // When enabled, the Field column goes between the id column and the old value.
        if (withAuditedFieldName) {
            builder.addColumn(ATRResource.getString("Field"),
                    new AuditFieldNameMoStringifier(moSet, moAccess, objectType, auditInfo.getFieldName()));
        }
        // sortOnNextColumn comes just before the modification-date column, so that column carries
        // the sort. The filter is attached here, and the comment column below is still added after
        // it.
        builder.addColumn(auditInfo.getOldValue())
                .addColumn(auditInfo.getNewValue())
                .sortOnNextColumn()
                .addColumn(auditInfo.getModifDate())
                .addColumn(auditInfo.getTechUserId())
                .setFilter(tableFilter);

        // The comment column is added only when audit comments are on, and it is then the last
        // column.
        if (moAccess.isWithAuditComment()) {
            builder.addColumn(ATRResource.getString("columnName.Comment"), new MoStringifier() {
                @Override
                public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
                    // Lookup chain: audit id, then the association rows that match both that id
                    // and this type's audit type id, then the first row's comment id, then that
                    // comment object's text.
                    Object auditId = auditMo.get(auditInfo.getAuditId());
                    ObjectType auditCommentAssocType = auditInfo.getAuditCommentAssocInfo().getCommentIdField()
                            .getObjectType();
                    MoList auditAssocMos = moSet.getAll(auditCommentAssocType,
                            new AndFilter(
                                    new MoFieldFilter(auditInfo.getAuditCommentAssocInfo().getAuditIdField(), auditId),
                                    new MoFieldFilter(auditInfo.getAuditCommentAssocInfo().getAuditTypeIdField(),
                                            auditInfo.getAuditTypeId())));
                    // Only the first association is used. The cell is "" when there is no
                    // association, or when the comment id or the comment object is missing.
                    if (auditAssocMos.isNotEmpty()) {
                        Integer commentId = auditAssocMos.get(0)
                                .get(auditInfo.getAuditCommentAssocInfo().getCommentIdField());
                        ManagedObject commentMo = moSet
                                .findMo(KeyBuilder.createSingle(auditInfo.getAuditCommentInfo().getIdField()
                                        .getObjectType(), commentId));
                        if (commentId != null && commentMo != null) {
                            return commentMo
                                    .get(auditInfo.getAuditCommentInfo().getCommentField());
                        }
                    }
                    return "";
                }
            });
        }
        // Assigned before the constructor's refresh and before any refresh button click, both of
        // which dereference it.
        table = builder.getTable();
        // Pins column 0 (the audit id) to 50 to 60 pixels.
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setMinWidth(50);
        column.setMaxWidth(60);

        return new JScrollPane(table);
    }

    /**
     * Collects options, then get() loads the audit data and builds the panel. Option setters must
     * be called before get().
     */
    public static class Builder {
        private final MoAccess moAccess;
        private final MoSelectionHandler selectionHandler;
        /**
         * Stays Key.NULL for builders made by initWithObjectType.
         */
        private Key key = Key.NULL;
        private final ObjectType auditType;
        private final ObjectType objectType;
        private final Integer parentEntityTypeId;
        private final Integer parentEntityId;
        /**
         * Created only in get(), and getDefaultMoSet runs after that inside the same call.
         */
        private AuditMoSetLoader auditMoSetLoader;
        private final AuditInfo auditInfo;
        /**
         * Null unless setMappingConstraint is called; it is passed to the loader as it is.
         */
        private Constraint mappingConstraint;
        private boolean onlyCreationsAndDeletions = false;
        private boolean withAuditedFieldName = true;
        /**
         * Null unless withMoSet is called; it is passed to mergeMoSet either way.
         */
        private MoSet localMoSet;

        public static Builder initWithKey(MoAccess moAccess, MoSelectionHandler selectionHandler, Key key) {
            // The key's own type is taken as the audited type whose AuditInfo is looked up.
            ObjectType objectType = key.getObjectType();
            AuditInfo auditInfo = AuditUtils.getAuditInfo(objectType);
            if (auditInfo == null) {
                // The type must have audit info, or no audit table can be built.
                throw new InvalidCodeException("No AuditInfo for " + objectType.getName());
            }
            // Audit rows have the type that owns the audit id field.
            ObjectType auditType = auditInfo.getAuditId().getObjectType();
            // With a key there are no parent ids, so get() loads the data for the audited entity.
            return new Builder(moAccess, selectionHandler, key, auditInfo, auditType, objectType, null, null);
        }

        /**
         * A non-null parentEntityId makes get() call loadParentData. With a null one it calls
         * loadAuditedEntityData, here with Key.NULL.
         */
        public static Builder initWithObjectType(MoAccess moAccess, MoSelectionHandler selectionHandler, ObjectType objectType, Integer parentEntityTypeId, Integer parentEntityId) {
            AuditInfo auditInfo = AuditUtils.getAuditInfo(objectType);
            if (auditInfo == null) {
                // Same rule as initWithKey: a type without AuditInfo cannot be audited.
                throw new InvalidCodeException("No AuditInfo for " + objectType.getName());
            }
            ObjectType auditType = auditInfo.getAuditId().getObjectType();
            return new Builder(moAccess, selectionHandler, Key.NULL, auditInfo, auditType, objectType, parentEntityTypeId, parentEntityId);
        }

        private Builder(MoAccess moAccess, MoSelectionHandler selectionHandler, Key key, AuditInfo auditInfo, ObjectType auditType, ObjectType objectType,
                Integer parentEntityTypeId, Integer parentEntityId) {
            this.moAccess = moAccess;
            this.selectionHandler = selectionHandler;
            this.key = key;
            this.auditInfo = auditInfo;
            this.auditType = auditType;
            this.objectType = objectType;
            this.parentEntityTypeId = parentEntityTypeId;
            this.parentEntityId = parentEntityId;

        }

        /**
         * Read only in get(), so a call made after get() does not change a panel that is already
         * built.
         */
        public Builder setMappingConstraint(Constraint mappingConstraint) {
            this.mappingConstraint = mappingConstraint;
            return this;
        }

        /**
         * Makes the panel's filter keep only rows that have an empty field name.
         */
        public Builder withOnlyCreationsAndDeletions() {
            this.onlyCreationsAndDeletions = true;
            return this;
        }

        /**
         * Drops the Field column from the table.
         */
        public Builder withoutDisplayAuditedFieldName() {
            this.withAuditedFieldName = false;
            return this;
        }

        /**
         * Rows in this set are merged with the loaded audit data.
         */
        public Builder withMoSet(MoSet localMoSet) {
            this.localMoSet = localMoSet;
            return this;
        }

        public DefaultAuditPanel get() {
            // The loader is created here, so the mapping constraint set earlier is the one used.
            auditMoSetLoader = new AuditMoSetLoader(key, auditInfo, auditType, objectType, parentEntityId, parentEntityTypeId, moAccess);
            auditMoSetLoader.setMappingConstraint(mappingConstraint);
            // Each call builds a new loader, loads the data again and returns a new panel.
            return new DefaultAuditPanel(moAccess, selectionHandler, auditType, objectType, auditInfo, getMergedMoSet(), onlyCreationsAndDeletions, withAuditedFieldName);
        }

        private MoSet getMergedMoSet() {
            // Merges the loaded audit data with any set given through withMoSet().
            return MoSetUtils.mergeMoSet(getDefaultMoSet(), localMoSet);
        }

        private MoSet getDefaultMoSet() {
            // A parent id selects loading by parent. Otherwise audit rows are loaded for the key.
            if (parentEntityId == null) {
                // Uses the key given at init, or Key.NULL when the builder came from
                // initWithObjectType without a parent id.
                return auditMoSetLoader.loadAuditedEntityData();
            } else {
                return auditMoSetLoader.loadParentData();
            }
        }
    }

}
