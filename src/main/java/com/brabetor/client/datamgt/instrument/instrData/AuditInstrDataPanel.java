/*
 * Builds a Swing panel listing the audit rows recorded for one instrument-data record, identified
 * by the date, instrument and data provider read from its key. The constructor first loads
 * everything into one MoSet: cached objects of linked types, all tech users, the matching audit
 * rows and, when audit comments are enabled, their comment associations and comments. Only then
 * does it build the table over that set. The table's comment column resolves comments from this
 * same set, so loading must finish before the layout is built.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.instrument.AuditInstrDataType;
import com.brabetor.metamodel.tech.TechUserType;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
 * Panel displaying a table of audit instrument data mo, as instrument data audit table.
 *
 */
class AuditInstrDataPanel extends JPanel {

    private final MoSelectionHandler selectionHandler;

    /**
     * Filled once by loadData and handed to the table builder; this class does not reload it
     * afterwards.
     */
    private MoSet moSet;

    private final MoAccess moAccess;

    AuditInstrDataPanel(MoAccess moAccess, Key instrDataKey, InstrDataKeyFields keyFields) {
        this.moAccess = moAccess;
        selectionHandler = new MoSelectionHandler();
        // loadData must run before createLayout because createTablePanel passes moSet to the table
        // builder, and with the order swapped it would still be null.
        loadData(moAccess, instrDataKey, keyFields);
        createLayout(moAccess.getDescriptionHandler());
    }

    private void loadData(MoAccess moAccess, Key instrDataKey, InstrDataKeyFields keyFields) {
        // Key values are read through the keyFields accessors, so the same panel works for
        // whichever instrument-data type keyFields describes.
        Date date = instrDataKey.getValue(keyFields.getDate());
        Integer instrId = instrDataKey.getValue(keyFields.getInstrument());
        Integer dataProviderId = instrDataKey.getValue(keyFields.getDataProvider());

        // Gathers the object types linked to the key's object type, and their cached objects are
        // added to the set next to the queried rows.
        ObjectType[] types = LinkedTypesProvider.initialise(new ObjectType[] {keyFields.getObjectType()})
                .process(BrabetorTypesRepository.get())
                .getTypoTypes();

        // Tech users and matching audit rows are fetched together in one runQueries call, and
        // their results are merged into the set along with the cached objects.
        MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(types))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
                        moAccess.startQuery(AuditInstrDataType.INSTANCE, getAuditConstraint(keyFields, date, instrId, dataProviderId)).selectAll()));

        // Uses the same flag as the comment column in createTablePanel, so comment rows are loaded
        // only when that column exists to show them.
        if (moAccess.isWithAuditComment()) {
            builder.addAll(loadAuditCommentAssoc(keyFields, date, instrId, dataProviderId));
        }
        this.moSet = builder.getMoSet();

    }

    /**
     * Keeps only audit rows with an ID above 0 whose date, instrument, entity type and data
     * provider all equal this record's values. The comment-association query reuses this
     * constraint so that its rows are limited to the same audit rows.
     */
    private Constraint getAuditConstraint(InstrDataKeyFields keyFields, Date date, Integer instrId, Integer dataProviderId) {

        return Constraints.and(
                Constraints.greaterThan(new ValueOperand(0, AuditInstrDataType.ID)),
                Constraints.equal(AuditInstrDataType.INSTR_DATE, date),
                Constraints.equal(AuditInstrDataType.INSTR_ID, instrId),
                Constraints.equal(AuditInstrDataType.ENTITY_TYPE_ID, keyFields.getEntityTypeId()),
                Constraints.equal(AuditInstrDataType.DATA_PROVIDER_ID, dataProviderId)
        );
    }

    /**
     * Runs two queries in one call. Associations of audit type 9 are joined to the matching audit
     * rows via AUDIT_ID = ID. Comments are joined through the association's COMMENT_ID.
     */
    private List<ManagedObject> loadAuditCommentAssoc(InstrDataKeyFields keyFields, Date date, Integer instrId, Integer dataProviderId) {
        return moAccess.runQueries(
                moAccess.startQuery(AuditCommentAssocType.INSTANCE, Constraints.and(
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, 9),
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, AuditInstrDataType.ID),
                        getAuditConstraint(keyFields, date, instrId, dataProviderId)
                )).selectAll(),
                moAccess.startQuery(AuditCommentType.INSTANCE, Constraints.and(
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, 9),
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, AuditInstrDataType.ID),
                        Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, 9)
                )).selectAll()
        );
    }

    private void createLayout(MoDescriptionHandler descriptionHandler) {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("AuditTable.label")));
        add(createTablePanel(descriptionHandler), BorderLayout.CENTER);
    }

    private JComponent createTablePanel(MoDescriptionHandler descriptionHandler) {
        // sortOnNextColumn is placed just before MODIF_DATE, the column added immediately after
        // it. The table has no status provider (MoStatusProvider.NULL).
        JMoTableBuilder builder = JMoTableBuilder.init(AuditInstrDataType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
                .addColumn(AuditInstrDataType.ID)
                .addColumn(AuditInstrDataType.INDICATOR_TYPE_ID)
                .addColumn(AuditInstrDataType.FIELD_NAME)
                .addColumn(AuditInstrDataType.OLD_VALUE)
                .addColumn(AuditInstrDataType.NEW_VALUE)
                .sortOnNextColumn()
                .addColumn(AuditInstrDataType.MODIF_DATE)
                .addColumn(AuditInstrDataType.TECH_USER_ID);

        if (moAccess.isWithAuditComment()) {
            // For each audit row, finds associations of type 9 whose AUDIT_ID equals the row's ID,
            // takes the first one, and looks up its comment by key in the set. The cell is an
            // empty string when no association exists.
            builder.addColumn(ATRResource.getString("columnName.Comment"), (auditMo, moSet) -> {
                Object auditId = auditMo.get(AuditInstrDataType.ID);
                MoList auditAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE, new AndFilter(
                        new MoFieldFilter(AuditCommentAssocType.AUDIT_ID, auditId),
                        new MoFieldFilter(AuditCommentAssocType.AUDIT_TYPE_ID, 9)
                ));
                if (auditAssocMos.isNotEmpty()) {
                    Integer commentId = auditAssocMos.get(0).get(AuditCommentAssocType.COMMENT_ID);
                    ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(AuditCommentType.INSTANCE, commentId));
                    if (commentId != null) {
                        return commentMo.get(AuditCommentType.COMMENT);
                    }
                }
                return "";
            });
        }

        JMoTable portfolioTable = builder.getTable();
        // Column 0 is the ID column, the first one added. Its width is held between 50 and 60
        // pixels.
        final TableColumn column = portfolioTable.getColumnModel().getColumn(0);
        column.setMinWidth(50);
        column.setMaxWidth(60);
        return new JScrollPane(portfolioTable);
    }

}
