/*
 * Modal dialog showing the audit history of the filtered instruments of one yield curve. The
 * constructor builds the inner panel, which loads all the data it needs into an object set and
 * then builds a table from that set. The constructor then sets the title, places and sizes the
 * panel, packs the window and centres it on the caller. When audit comments are enabled, loading
 * and layout both add comment data: the load step fetches the comment associations and comments,
 * and the layout adds a column that resolves each audit row's comment from the set. The panel is
 * read-only: it never reports changes and never commits.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.functions.rate.AuditYieldCurveFilteredInstrType;
import com.brabetor.metamodel.functions.rate.YieldCurveFilteredInstrType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechUserType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

public class FilteredInstrAuditDialog extends ATRDialog {

    public FilteredInstrAuditDialog(ManagedObject curveMo, Component parentPanel, MoAccess moAccess) {
        // Uses the root window of the calling component as owner and passes an empty title, which
        // is replaced once the panel exists.
        super((Frame) SwingUtilities.getRoot(parentPanel), "", true, 2);

        // Data is queried here, in the panel constructor, before the dialog is shown.
        FilteredInstrAuditPanel panel = new FilteredInstrAuditPanel(curveMo, moAccess);

        // The title joins the localized audit label with the display name of the
        // filtered-instrument type.
        this.setTitle(createTitle(moAccess));

        this.complete(panel, parentPanel);
    }

    private void complete(FilteredInstrAuditPanel panel, Component parentPanel) {
        this.setName(FilteredInstrAuditDialog.class.getName());
        this.getMainContainer().add(panel, BorderLayout.CENTER);

        // The preferred size is set before pack so that pack sizes the window from it.
        panel.setPreferredSize(new Dimension(1000, 300));

        this.repaint();
        this.pack();
        this.setResizable(true);

        // Centring happens after pack, once the final size is known.
        setLocationRelativeTo(parentPanel);
    }

    private String createTitle(MoAccess moAccess) {
        MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
        return ATRResource.getString("AuditTable.label") + " - " +
                descriptionHandler.getName(YieldCurveFilteredInstrType.INSTANCE);
    }

    /**
     * Reports cancelled whatever the user does.
     */
    @Override
    public boolean isCancelled() {
        return true;
    }

    private static class FilteredInstrAuditPanel extends AbstractJMoPanel {

        private final ManagedObject curveMo;
        private final MoAccess moAccess;
        /**
         * Filled by loadData and read by createLayout. The comment stringifier receives its own
         * set as a parameter, which shadows this field.
         */
        private MoSet moSet;

        private FilteredInstrAuditPanel(ManagedObject curveMo, MoAccess moAccess) {
            this.curveMo = curveMo;
            this.moAccess = moAccess;
            // loadData must run before createLayout, because the table builder reads moSet.
            loadData();

            this.setLayout(new BorderLayout());
            createLayout();
        }

        protected void createLayout() {
            JMoTableBuilder builder = JMoTableBuilder.init(
                    AuditYieldCurveFilteredInstrType.INSTANCE,
                    moSet,
                    new MoSelectionHandler(),
                    moAccess.getDescriptionHandler(),
                    MoStatusProvider.NULL,
                    true
            );

            // sortOnNextColumn is called right before MODIF_DATE is added, so moving that call
            // changes which column it applies to.
            builder
                    .addColumn((Field) AuditYieldCurveFilteredInstrType.INSTR_ID)
                    .addColumn((Field) AuditYieldCurveFilteredInstrType.OLD_VALUE)
                    .addColumn((Field) AuditYieldCurveFilteredInstrType.NEW_VALUE)
                    .sortOnNextColumn()
                    .addColumn((Field) AuditYieldCurveFilteredInstrType.MODIF_DATE)
                    .addColumn((Field) AuditYieldCurveFilteredInstrType.TECH_USER_ID);

            // Uses the same condition as loadData, so the comment column exists only when the
            // comment objects were loaded.
            if (moAccess.isWithAuditComment()) {
                builder.addColumn(
                        ATRResource.getString("columnName.Comment"),
                        (MoStringifier) (auditMo, moSet) -> {
                            Object auditId = auditMo.get((Field) AuditYieldCurveFilteredInstrType.ID);
                            // Finds the comment associations for this audit row. The audit type 5
                            // must match the value used in loadData's comment queries.
                            MoList auditAssocMos = moSet.getAll(
                                    AuditCommentAssocType.INSTANCE,
                                    new AndFilter(
                                            new MoFieldFilter(
                                                    (Field) AuditCommentAssocType.AUDIT_ID,
                                                    auditId
                                            ),
                                            new MoFieldFilter(
                                                    (Field) AuditCommentAssocType.AUDIT_TYPE_ID,
                                                    5
                                            )
                                    )
                            );

                            if (auditAssocMos.isNotEmpty()) {
                                // If several associations match, only the first one's comment is
                                // shown.
                                Integer commentId = (Integer) auditAssocMos.get(0).get((Field) AuditCommentAssocType.COMMENT_ID);

                                ManagedObject commentMo = moSet.findMo(
                                        KeyBuilder.createSingle(AuditCommentType.INSTANCE, commentId)
                                );

                                if (commentId != null) {
                                    return (String) commentMo.get((Field) AuditCommentType.COMMENT);
                                }
                            }

                            // Rows with no matching association, or with a null comment ID, show
                            // an empty cell.
                            return "";
                        }
                );
            }

            JMoTable table = builder.getTable();

            // Column indexes follow the addColumn order: 0 is INSTR_ID (200 wide), 1 is OLD_VALUE
            // and 2 is NEW_VALUE (100 each).
            TableColumnModel columnModel = table.getColumnModel();
            columnModel.getColumn(0).setPreferredWidth(200);
            columnModel.getColumn(1).setPreferredWidth(100);
            columnModel.getColumn(2).setPreferredWidth(100);

            add(new JScrollPane(table));
        }

        @Override
        protected void loadData() {
            // Selects every audit row of this curve, restricted by the curve's ID.
            MoQuery auditQuery = moAccess.startQuery(
                    AuditYieldCurveFilteredInstrType.INSTANCE,
                    Constraints.equal(
                            (Field) AuditYieldCurveFilteredInstrType.CURVE_ID,
                            (Integer) curveMo.get((Field) YieldCurveType.ID)
                    )
            ).selectAll();

            // Loads the ID and name of each instrument referenced by this curve's audit rows,
            // joining INSTR_ID to the instrument ID. Both queries run in one runQueries call.
            MoQuery instrQuery = moAccess.startQuery(
                    InstrumentType.INSTANCE,
                    Constraints.and(
                            Constraints.equal(
                                    (Field) AuditYieldCurveFilteredInstrType.INSTR_ID,
                                    (Field) InstrumentType.ID
                            ),
                            Constraints.equal(
                                    (Field) AuditYieldCurveFilteredInstrType.CURVE_ID,
                                    (Integer) curveMo.get((Field) YieldCurveType.ID)
                            )
                    )
            )
                    .select((Field) InstrumentType.ID)
                    .select((Field) InstrumentType.NAME);

            MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());

            builder
                    .addAll(moAccess.runQueries(auditQuery, instrQuery))
                    .addAll(moAccess.getFromCache(TechUserType.INSTANCE));

            if (moAccess.isWithAuditComment()) {
                // Loads the comment associations, then the comments, both reached through this
                // curve's audit rows and instruments with audit type 5.
                builder.addAll(
                        moAccess.runQueries(
                                moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                                        Constraints.and(
                                                Constraints.equal(
                                                        (Field) AuditCommentAssocType.AUDIT_ID,
                                                        (Field) AuditYieldCurveFilteredInstrType.ID
                                                ),
                                                Constraints.equal(
                                                        (Field) AuditYieldCurveFilteredInstrType.INSTR_ID,
                                                        (Field) InstrumentType.ID
                                                ),
                                                Constraints.equal(
                                                        (Field) AuditYieldCurveFilteredInstrType.CURVE_ID,
                                                        (Integer) curveMo.get((Field) YieldCurveType.ID)
                                                ),
                                                Constraints.equal(
                                                        (Field) AuditCommentAssocType.AUDIT_TYPE_ID,
                                                        5)
                                        )
                                ).selectAll(),
                                moAccess.startQuery(AuditCommentType.INSTANCE,
                                        Constraints.and(
                                                Constraints.equal(
                                                        (Field) AuditCommentType.COMMENT_ID,
                                                        (Field) AuditCommentAssocType.COMMENT_ID
                                                ),
                                                Constraints.equal(
                                                        (Field) AuditCommentAssocType.AUDIT_ID,
                                                        (Field) AuditYieldCurveFilteredInstrType.ID
                                                ),
                                                Constraints.equal(
                                                        (Field) AuditYieldCurveFilteredInstrType.INSTR_ID,
                                                        (Field) InstrumentType.ID
                                                ),
                                                Constraints.equal(
                                                        (Field) AuditYieldCurveFilteredInstrType.CURVE_ID,
                                                        (Integer) curveMo.get((Field) YieldCurveType.ID)
                                                ),
                                                Constraints.equal(
                                                        (Field) AuditCommentAssocType.AUDIT_TYPE_ID,
                                                        5)
                                        )
                                ).selectAll()
                        )
                );
            }

            // Replaces the whole set each time loadData runs.
            moSet = builder.getMoSet();
        }

        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public boolean commit() {
            return false;
        }
    }

}
