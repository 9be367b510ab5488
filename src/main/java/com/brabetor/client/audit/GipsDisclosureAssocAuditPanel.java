/*
 * Shows a table of comment association audit rows, limited to the rows of the given association
 * objects. When audit comments are enabled, it adds a column with the comment attached to each
 * audit row. The constructor first loads audit comment associations and comments matching the
 * caller's constraint into moSet, then builds the table over moSet. The comment column reads back
 * from that same moSet, so loading has to come before the table is built.
 */
package com.brabetor.client.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.comments.CommentAssocAuditType;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.functions.audit.AuditUtils;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

public class GipsDisclosureAssocAuditPanel extends JPanel {

    private final MoAccess moAccess;

    private final MoSet moSet;

    /**
     * Narrows the comment association audit rows whose comments are loaded; it is combined with
     * the join to the comment association table.
     */
    private final Constraint auditConstraint;

    private final MoSelectionHandler selectionHandler;

    /**
     * Only audit rows whose comment association id is one of these objects' IDs are shown.
     */
    private final MoList assocMos;

    /**
     * Header and stringifier of the column that describes the audited entity of each row.
     */
    private final String entityLabel;

    private final MoStringifier entityStringifier;

    public GipsDisclosureAssocAuditPanel(MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, MoList assocMos, String entityLabel, MoStringifier entityStringifier, Constraint auditConstraint) {
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.auditConstraint = auditConstraint;
        // Runs once moAccess, moSet and auditConstraint are set, since loadData reads only these
        // three; the remaining fields are set before createLayout, which needs them.
        loadData();
        this.selectionHandler = selectionHandler;
        this.assocMos = assocMos;
        this.entityLabel = entityLabel;
        this.entityStringifier = entityStringifier;
        createLayout();
    }

    private void loadData() {
        // Without audit comments nothing is loaded here and moSet is left as the caller passed it.
        if (moAccess.isWithAuditComment()) {
            // Both comment types are reset from the two queries, run together. The constraint ties
            // each comment association audit row to its comment association through
            // COMMENT_ASSOC_ID and adds the caller's restriction. The audit info used is that of
            // the comment association type.
            moSet.reset(new ObjectType[] { AuditCommentAssocType.INSTANCE, AuditCommentType.INSTANCE },
                    moAccess.runQueries(getAuditCommentQueries(
                            Constraints.and(
                                    Constraints.equal(CommentAssocAuditType.COMMENT_ASSOC_ID,
                                            CommentAssocType.ID),
                                    auditConstraint),
                            AuditUtils.getAuditInfo(
                                    CommentAssocType.INSTANCE))));
        }
    }

    /**
     * Both queries share the audit id and audit type id of auditInfo and the given constraint. The
     * second query also joins comments to their associations by COMMENT_ID, so it returns comments
     * linked to association rows of the kind the first query finds.
     */
    private MoQuery[] getAuditCommentQueries(Constraint constraint, AuditInfo auditInfo) {
        MoQuery auditCommentAssocMoQuery = moAccess
                .startQuery(AuditCommentAssocType.INSTANCE, Constraints.and(
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        constraint,
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                .selectAll();
        MoQuery auditCommentMoQuery = moAccess
                .startQuery(AuditCommentType.INSTANCE, Constraints.and(
                        Constraints.equal(AuditCommentType.COMMENT_ID,
                                AuditCommentAssocType.COMMENT_ID),
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        constraint,
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                .selectAll();
        // Returned in the same order as the type array in loadData: associations first, then
        // comments.
        return new MoQuery[] { auditCommentAssocMoQuery, auditCommentMoQuery };
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        add(createAuditTablePanel(), BorderLayout.CENTER);
    }

    private JComponent createAuditTablePanel() {
        JMoTableBuilder builder = JMoTableBuilder.init(CommentAssocAuditType.INSTANCE, moSet, selectionHandler,
                moAccess.getDescriptionHandler(), MoStatusProvider.NULL, false);
        // Columns in order: audit id, the entity text, field name, old and new values,
        // modification date, and user. Modification date is the sort column, because
        // sortOnNextColumn marks the column added right after it.
        builder.addColumn(CommentAssocAuditType.ID)
                .addColumn(entityLabel, entityStringifier)
                .addColumn(CommentAssocAuditType.FIELD_NAME).addColumn(CommentAssocAuditType.OLD_VALUE)
                .addColumn(CommentAssocAuditType.NEW_VALUE)
                .sortOnNextColumn()
                .addColumn(CommentAssocAuditType.MODIF_DATE)
                .addColumn(CommentAssocAuditType.TECH_USER_ID)
                .setFilter(createFilter());

        // The comment column is added after the filter, so it comes last, and only when comments
        // were loaded.
        if (moAccess.isWithAuditComment()) {
            builder.addColumn(ATRResource.getString("columnName.Comment"), new MoStringifier() {
                @Override
                public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
                    // Looks for this row's link to a comment among the association rows loaded by
                    // loadData, matching on audit id and the audit type id below. Only the first
                    // match is used, and an empty string is returned when there is none.
                    Object auditId = auditMo.get(CommentAssocAuditType.ID);
                    // 8 is the audit type id of the comment association audit rows
                    MoList auditAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE,
                            new AndFilter(
                                    new MoFieldFilter(AuditCommentAssocType.AUDIT_ID, auditId),
                                    new MoFieldFilter(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(8))));
                    if (auditAssocMos.isNotEmpty()) {
                        Integer commentId = auditAssocMos.get(0)
                                .get(AuditCommentAssocType.COMMENT_ID);
                        ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(AuditCommentType.INSTANCE, commentId));
                        if (commentId != null) {
                            return commentMo.get(AuditCommentType.COMMENT);
                        }
                    }
                    return "";
                }
            });
        }
        JMoTable auditTable = builder.getTable();
        // Column 0 is the audit id column, held between 50 and 60 pixels wide.
        TableColumn column = auditTable.getColumnModel().getColumn(0);
        column.setMinWidth(50);
        column.setMaxWidth(60);
        auditTable.setName("auditTable");

        return new JScrollPane(auditTable);

    }

    private MoFilter createFilter() {
        // Collects the IDs of assocMos; for example, objects with IDs 3 and 7 keep only audit rows
        // whose COMMENT_ASSOC_ID is 3 or 7.
        List<Integer> assocIds = MoUtils.getValues(assocMos, CommentAssocType.ID);
        return new InMoFilter(CommentAssocAuditType.COMMENT_ASSOC_ID, assocIds);
    }

}
