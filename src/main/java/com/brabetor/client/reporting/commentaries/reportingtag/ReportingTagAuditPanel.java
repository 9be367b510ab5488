/*
 * Shows the audit history of one reporting tag. The constructor queries audit rows for the tag and
 * for its associations, loads them into the shared MoSet, and adds audit comments when the access
 * layer has them enabled. It then adds one tab for each kind of audit that returned rows. The
 * steps must run in order: the two flags read the freshly reset set, and the layout reads the
 * flags.
 */
package com.brabetor.client.reporting.commentaries.reportingtag;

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
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.gips.ReportingTagAssocAuditType;
import com.brabetor.metamodel.gips.ReportingTagAssocType;
import com.brabetor.metamodel.gips.ReportingTagType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.TableColumn;

class ReportingTagAuditPanel extends JPanel {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final Key selectedTagKey;
    private final boolean hasAuditOnReportingTag;
    private final boolean hasAuditOnAssocs;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    ReportingTagAuditPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, Key selectedTagKey) {
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectedTagKey = selectedTagKey;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = selectionHandler;
        // Loading must come before the flags are computed, because both flags only count rows
        // already in the set.
        loadAudits();
        hasAuditOnAssocs = hasAuditOnAssocs();
        hasAuditOnReportingTag = hasAuditOnReportingTag();
        createLayout();
    }

    private void loadAudits() {
        // The tag id comes from the key passed in; every query and the table filter use it.
        Integer selectedTagId = selectedTagKey.getValue(ReportingTagType.ID);
        // Both queries run in one runQueries call. The first selects AuditType rows with
        // ENTITY_TYPE_ID 66 and ENTITY_ID equal to the tag id. The second selects association
        // audit rows whose REPORTING_TAG_ID equals the tag id.
        List<ManagedObject> auditMos = moAccess.runQueries(new MoQuery[] {
                moAccess.startQuery(AuditType.INSTANCE, Constraints.and(Constraints.equal(AuditType.ENTITY_TYPE_ID,
                        66), Constraints.equal(AuditType.ENTITY_ID, selectedTagId))).selectAll(),
                moAccess.startQuery(ReportingTagAssocAuditType.INSTANCE,
                        Constraints.equal(ReportingTagAssocAuditType.REPORTING_TAG_ID, selectedTagId)).selectAll() });

        // Resets both audit types in the set at once with the combined query result.
        moSet.reset(new ObjectType[] { AuditType.INSTANCE, ReportingTagAssocAuditType.INSTANCE }, auditMos);

        // Comment rows are loaded only when audit comments are enabled. The comment column is
        // added under the same condition, so it never reads data that was not loaded.
        if (moAccess.isWithAuditComment()) {
            moSet.reset(new ObjectType[] { AuditCommentAssocType.INSTANCE, AuditCommentType.INSTANCE },
                    loadAuditCommentAssoc(selectedTagId));
        }
    }

    private boolean hasAuditOnAssocs() {
        // A tab is shown only when at least one association audit row was loaded.
        return moSet.getAll(ReportingTagAssocAuditType.INSTANCE).isNotEmpty();
    }

    private boolean hasAuditOnReportingTag() {
        return moSet.getAll(AuditType.INSTANCE).isNotEmpty();
    }

    private List<ManagedObject> loadAuditCommentAssoc(Integer selectedTagId) {
        // The first query returns AuditCommentAssoc rows with AUDIT_TYPE_ID 11 whose AUDIT_ID
        // joins an AuditType row for the reporting-tag entity type and this tag id. The second
        // query returns the AuditComment rows linked to those same associations through
        // COMMENT_ID.
        return moAccess.runQueries(new MoQuery[] {
                moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                        Constraints.and(new Constraint[] { Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, 11),
                                Constraints.equal(AuditCommentAssocType.AUDIT_ID, AuditType.ID),
                                Constraints.equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.REPORTING_TAG),
                                Constraints.equal(AuditType.ENTITY_ID, selectedTagId) })).selectAll(),
                moAccess.startQuery(AuditCommentType.INSTANCE,
                        Constraints.and(new Constraint[] {
                                Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                                Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, 11),
                                Constraints.equal(AuditCommentAssocType.AUDIT_ID, AuditType.ID),
                                Constraints.equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.REPORTING_TAG),
                                Constraints.equal(AuditType.ENTITY_ID, selectedTagId) })).selectAll() });
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        // Tabs are added only for flags that are true, so with no audit data at all the tabbed
        // pane is empty.
        GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();
        if (hasAuditOnReportingTag) {
            // The tag's own history tab reuses DefaultAuditPanel, built from the tag key.
            builder.add(descriptionHandler.getName(ReportingTagType.INSTANCE), IconsResource
                    .getImageIcon("audit.blue.16"), DefaultAuditPanel.Builder.initWithKey(moAccess,
                    selectionHandler, selectedTagKey).get());
        }
        if (hasAuditOnAssocs) {
            builder.add(descriptionHandler.getName(ReportingTagAssocType.INSTANCE), IconsResource
                    .getImageIcon("audit.orange.16"), createAuditTablePanel());
        }
        JTabbedPane tabbedPane = builder.getPanel();
        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.setName("tabbedPane");
    }

    private JComponent createAuditTablePanel() {
        // Columns are ID, field name, old value, new value, modification date and user.
        // sortOnNextColumn is called just before MODIF_DATE is added.
        JMoTableBuilder builder = JMoTableBuilder.init(ReportingTagAssocAuditType.INSTANCE, moSet, selectionHandler,
                descriptionHandler, MoStatusProvider.NULL, false).addColumn(ReportingTagAssocAuditType.ID).addColumn(
                ReportingTagAssocAuditType.FIELD_NAME).addColumn(ReportingTagAssocAuditType.OLD_VALUE).addColumn(
                ReportingTagAssocAuditType.NEW_VALUE).sortOnNextColumn().addColumn(
                ReportingTagAssocAuditType.MODIF_DATE).addColumn(ReportingTagAssocAuditType.TECH_USER_ID);
        if (moAccess.isWithAuditComment()) {
            // For each audit row, this column looks up comment associations that match the row's
            // ID with AUDIT_TYPE_ID 11. It then reads the linked AuditComment by single key and
            // shows its COMMENT text. With no association it shows an empty string.
            builder.addColumn(ATRResource.getString("columnName.Comment"), new MoStringifier() {
                @Override
                public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
                    Object auditId = auditMo.get(ReportingTagAssocAuditType.ID);
                    MoList auditAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE,
                            new AndFilter(new MoFilter[] { new MoFieldFilter(AuditCommentAssocType.AUDIT_ID, auditId),
                                    new MoFieldFilter(AuditCommentAssocType.AUDIT_TYPE_ID, 11) }));
                    if (auditAssocMos.isNotEmpty()) {
                        // When several associations match, only the first one's comment is shown.
                        Integer commentId = auditAssocMos.get(0).get(AuditCommentAssocType.COMMENT_ID);
                        ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(AuditCommentType.INSTANCE,
                                commentId));
                        if (commentId != null) {
                            return commentMo.get(AuditCommentType.COMMENT);
                        }
                    }
                    return "";
                }
            });
        }
        // The table shows only rows whose REPORTING_TAG_ID equals the selected tag's id.
        builder.setFilter(new MoFieldFilter(ReportingTagAssocAuditType.REPORTING_TAG_ID, selectedTagKey
                .getValue(ReportingTagType.ID)));

        JMoTable auditTable = builder.getTable();

        // The first column holds the audit ID and is kept between 50 and 60 pixels wide.
        TableColumn column = auditTable.getColumnModel().getColumn(0);
        column.setMinWidth(50);
        column.setMaxWidth(60);
        auditTable.setName("assocAuditTable");

        return new JScrollPane(auditTable);
    }
}
