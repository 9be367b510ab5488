/*
 * Builds the audit view for one node of the comments tree, which is either a category or a
 * comment. The constructor picks the object types, the entity id and a pair of audit entity type
 * ids from the node. loadData then fetches in one batch the audit rows for the entity, the audit
 * rows for its language rows, all tech users and, when audit comments are enabled, the linked
 * audit comments. createLayout reads that set and adds a tab with the generic audit panel when
 * entity audit rows exist, and a tab with a table of language audit rows when those exist.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.DefaultAuditPanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLgType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.TableColumn;

public class CommentariesLgAuditPanel extends JPanel {
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final ObjectType objectType;
    private final ObjectType lgObjectType;
    private final Key key;
    private final Integer entityId;
    /**
     * Type id used to filter AuditType rows, while lgEntityTypeId filters AuditLgType rows. Both
     * are fixed by the branch the constructor takes.
     */
    private final int entityTypeId;
    private final int lgEntityTypeId;

    public CommentariesLgAuditPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, ManagedObject commentNodeMo) {
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        // Category nodes audit the category and its language rows with type ids 64 and 62. Any
        // other node is treated as a comment, using its comment id with 65 and 63.
        if (CommentNodeType.isCategory(commentNodeMo)) {
            objectType = CommentCategoryType.INSTANCE;
            lgObjectType = CommentCategoryLgType.INSTANCE;
            entityId = commentNodeMo.get(CommentNodeType.CATEGORY_ID);
            entityTypeId = 64;
            lgEntityTypeId = 62;
            // Key of the audited entity, handed to the generic audit panel in createLayout.
            key = KeyBuilder.createSingle(CommentCategoryType.INSTANCE, entityId);
        } else {
            objectType = CommentType.INSTANCE;
            lgObjectType = CommentLgType.INSTANCE;
            entityId = commentNodeMo.get(CommentNodeType.COMMENT_ID);
            entityTypeId = 65;
            lgEntityTypeId = 63;
            key = KeyBuilder.createSingle(CommentType.INSTANCE, entityId);
        }

        // Order matters: createLayout decides which tabs to add from the loaded set, so loadData
        // must run first.
        moSet = loadData();
        createLayout();
    }

    private MoSet loadData() {
        // Both constraints match the same entityId; only the type id differs between entity audit
        // rows and language audit rows.
        Constraint auditLgConstraint = Constraints.and(
                Constraints.equal(AuditLgType.ENTITY_TYPE_ID, lgEntityTypeId),
                Constraints.equal(AuditLgType.ENTITY_ID, entityId));
        Constraint auditConstraint = Constraints.and(
                Constraints.equal(AuditType.ENTITY_TYPE_ID, entityTypeId),
                Constraints.equal(AuditType.ENTITY_ID, entityId));

        List<MoQuery> queries = new ArrayList<MoQuery>();
        // When audit comments are enabled, their queries are added first. They reuse the same two
        // constraints, each paired with the audit info of the comment or comment-language type.
        if (moAccess.isWithAuditComment()) {
            queries.addAll(getAuditCommentQueries(auditConstraint, AuditUtils.getAuditInfo(CommentType.INSTANCE)));
            queries.addAll(getAuditCommentQueries(auditLgConstraint, AuditUtils.getAuditInfo(CommentLgType.INSTANCE)));
        }

        queries.add(moAccess.startQuery(AuditType.INSTANCE, auditConstraint).selectAll());
        queries.add(moAccess.startQuery(AuditLgType.INSTANCE, auditLgConstraint).selectAll());
        // All tech users are loaded with no constraint, into the same set the language audit table
        // is built on.
        queries.add(moAccess.startQuery(TechUserType.INSTANCE).selectAll());

        // All queries run in one call, and their results are merged into a single MoSet in the
        // access locale. If no audit rows come back, both tabs are left out and the tabbed pane is
        // empty.
        List<ManagedObject> mos = moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));
        return MoSetBuilder.init(moAccess.getLocale()).addAll(mos).getMoSet();
    }

    private List<MoQuery> getAuditCommentQueries(Constraint constraint, AuditInfo auditInfo) {
        List<MoQuery> queries = new ArrayList<MoQuery>();
        // Returns two queries for one audit info. The first selects associations whose audit id
        // and audit type id match. The second selects audit comments joined to those associations
        // by comment id. Both are also restricted by the given audit constraint.
        queries.add(moAccess.startQuery(
                AuditCommentAssocType.INSTANCE,
                Constraints.and(constraint,
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                .selectAll());
        queries.add(moAccess.startQuery(
                AuditCommentType.INSTANCE,
                Constraints.and(constraint,
                        Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                .selectAll());
        return queries;
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();

        // A tab is added only when the set holds rows of its type. Tab titles come from the
        // description handler's name for the entity type and the language type.
        if (hasAudit()) {
            builder.add(moAccess.getDescriptionHandler().getName(objectType),
                    IconsResource.getImageIcon("audit.blue.16"),
                    DefaultAuditPanel.Builder.initWithKey(moAccess, selectionHandler, key).get()
            );
        }

        if (hasLgAudit()) {
            builder.add(moAccess.getDescriptionHandler().getName(lgObjectType),
                    IconsResource.getImageIcon("audit.orange.16"),
                    createLgAuditTablePanel()
            );
        }

        JTabbedPane tabbedPane = builder.getPanel();
        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.setName("tabbedPane");
    }

    /**
     * Builds a table of language audit rows read from the loaded set. sortOnNextColumn is called
     * just before MODIF_DATE is added.
     */
    private JComponent createLgAuditTablePanel() {
        JMoTableBuilder builder = JMoTableBuilder.init(
                AuditLgType.INSTANCE, moSet, selectionHandler,
                moAccess.getDescriptionHandler(), MoStatusProvider.NULL, false
        );
        builder.addColumn(AuditLgType.ID)
                .addColumn(AuditLgType.FIELD_NAME)
                .addColumn(AuditLgType.OLD_VALUE)
                .addColumn(AuditLgType.NEW_VALUE)
                .sortOnNextColumn()
                .addColumn(AuditLgType.MODIF_DATE)
                .addColumn(AuditLgType.TECH_USER_ID);

        if (moAccess.isWithAuditComment()) {
            // This column exists only with audit comments. For each row it finds the associations
            // with this audit id and audit type id 7, takes the comment id of the first one and
            // shows that audit comment's text; otherwise it shows an empty string. Example: row 5
            // with an association (5, 7, comment 9) shows the COMMENT field of audit comment 9.
            builder.addColumn(ATRResource.getString("columnName.Comment"), new MoStringifier() {
                @Override
                public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
                    Object auditId = auditMo.get(AuditLgType.ID);
                    MoList auditAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE, new AndFilter(new MoFilter[]{
                            new MoFieldFilter(AuditCommentAssocType.AUDIT_ID, auditId),
                            new MoFieldFilter(AuditCommentAssocType.AUDIT_TYPE_ID, 7)
                    }));
                    if (auditAssocMos.isNotEmpty()) {
                        // When several associations match, only the first is used.
                        Integer commentId = auditAssocMos.get(0).get(AuditCommentAssocType.COMMENT_ID);
                        ManagedObject commentMo = moSet.findMo(
                                KeyBuilder.createSingle(AuditCommentType.INSTANCE, commentId));
                        if (commentId != null) {
                            return commentMo.get(AuditCommentType.COMMENT);
                        }
                    }
                    return "";
                }
            });
        }
        JMoTable lgAuditTable = builder.getTable();
        // Column 0 is the ID column, the first one added, and is kept between 50 and 60 pixels
        // wide.
        TableColumn column = lgAuditTable.getColumnModel().getColumn(0);
        column.setMinWidth(50);
        column.setMaxWidth(60);
        lgAuditTable.setName("lgAuditTable");
        return new JScrollPane(lgAuditTable);
    }

    private boolean hasLgAudit() {
        return moSet.hasObjects(AuditLgType.INSTANCE);
    }

    private boolean hasAudit() {
        return moSet.hasObjects(AuditType.INSTANCE);
    }
}
