/*
 * Shows a table of instruments flagged for the excluded security check, each with its internal
 * code, name, and current ISIN and SEDOL codes. loadData runs two queries in one batch into a new
 * MoSet: the flagged instruments, and their external codes that are valid now.
 * createGraphicalInstrumentMos then merges these into one row per instrument of a local display
 * type, and the table reads those rows. One selection handler is shared by the table, a toolbar
 * button and a popup menu entry. Both controls run an open-instrument action, which is enabled
 * only while a row is selected.
 */
package com.brabetor.client.checks.excludedsecurities;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;

import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class ExcludedSecuritiesPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    /**
     * Not final, because loadData replaces it with the MoSet built from the query results.
     */
    private MoSet moSet;
    private final MoSelectionHandler moSelectionHandler;

    /**
     * The order matters: createLayout builds the table on the MoSet that loadData fills.
     */
    public ExcludedSecuritiesPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        moSelectionHandler = new MoSelectionHandler();
        loadData();
        createLayout();
    }

    protected void loadData() {
        // One timestamp is used for the whole validity filter, so every code is judged against the
        // same moment.
        Date date = new Date();
        // The second query keeps codes of ISIN or SEDOL type that belong to flagged instruments
        // and whose BEGIN_DATE is strictly before now, and whose END_DATE is either null or
        // strictly after now. For example, a code starting yesterday with no end date is kept,
        // while one ending an hour ago is dropped.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(
                moAccess.startQuery(InstrumentType.INSTANCE, and(equal(InstrumentType.EXCLUDED_SECURITY_CHECK, true)))
                        .select(InstrumentType.NAME).select(InstrumentType.INTERNAL_CODE).select(InstrumentType.INSTR_ISIN_CODE),
                moAccess.startQuery(InstrExternalCodeType.INSTANCE, and(
                        or(
                                and(isNull(InstrExternalCodeType.END_DATE), lesserThan(InstrExternalCodeType.BEGIN_DATE, date)),
                                and(greaterThan(InstrExternalCodeType.END_DATE, date), lesserThan(InstrExternalCodeType.BEGIN_DATE, date))),
                        equal(InstrExternalCodeType.INSTR_ID, InstrumentType.ID),
                        equal(InstrumentType.EXCLUDED_SECURITY_CHECK, true),
                        in(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, Arrays.asList(TExternalCodeTypeType.ISIN, TExternalCodeTypeType.SEDOL))))
                        .select(InstrExternalCodeType.EXTERNAL_CODE)
                        .select(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID)
                        .select(InstrExternalCodeType.INSTR_ID)
        )).getMoSet();
        // The display rows are built from the loaded MoSet, so this must run after the queries.
        createGraphicalInstrMos();
    }

    private void createGraphicalInstrMos() {
        MoList instrMos = moSet.getAll(InstrumentType.INSTANCE);
        MoList externalCodeMos = moSet.getAll(InstrExternalCodeType.INSTANCE);
        MoList graphicalMos = new MoList();
        // Makes one row for each flagged instrument, even one with no current ISIN or SEDOL code,
        // in which case those cells stay empty.
        for (ManagedObject instrMo : instrMos) {
            ManagedObjectBuilder builder = ManagedObjectBuilder.init(GraphicalInstrumentType.INSTANCE)
                    .set(GraphicalInstrumentType.ID, instrMo.<Integer>get(InstrumentType.ID))
                    .set(GraphicalInstrumentType.CODE, instrMo.<String>get(InstrumentType.INTERNAL_CODE))
                    .set(GraphicalInstrumentType.NAME, instrMo.<String>get(InstrumentType.NAME));

            // Matches codes to the instrument in memory by INSTR_ID, then splits them by code
            // type.
            MoList instrExternalCodeMos = MoUtils.filter(externalCodeMos, new MoFieldFilter(InstrExternalCodeType.INSTR_ID, instrMo.<Integer>get(InstrumentType.ID)));
            MoList isinCodeMos = MoUtils.filter(instrExternalCodeMos, new MoFieldFilter(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, TExternalCodeTypeType.ISIN));
            MoList sedolCodeMos = MoUtils.filter(instrExternalCodeMos, new MoFieldFilter(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, TExternalCodeTypeType.SEDOL));
            if (isinCodeMos.isNotEmpty()) {
                // When several current codes of one type exist, only the first in the list is
                // shown.
                builder.set(GraphicalInstrumentType.ISIN_CODE, isinCodeMos.getFirstOrNull().<String>get(InstrExternalCodeType.EXTERNAL_CODE));
            }
            if (sedolCodeMos.isNotEmpty()) {
                builder.set(GraphicalInstrumentType.SEDOL_CODE, sedolCodeMos.getFirstOrNull().<String>get(InstrExternalCodeType.EXTERNAL_CODE));
            }
            graphicalMos.add(builder.getMo());
        }
        // Stores the display rows in the same MoSet, so the table built on that MoSet and this
        // type finds them.
        moSet.reset(new ObjectType[]{GraphicalInstrumentType.INSTANCE}, graphicalMos);
    }

    protected void createLayout() {
        // The table is sorted by name by default and shares the selection handler that the
        // action's provider and listener read.
        JMoTable excludedInstrumentsTable = JMoTableBuilder.init(GraphicalInstrumentType.INSTANCE, moSet, moSelectionHandler, moAccess.getDescriptionHandler(), MoStatusProvider.NULL, true)
                .addColumn(GraphicalInstrumentType.NAME).setDefaultSorted()
                .addColumn(GraphicalInstrumentType.CODE)
                .addColumn(GraphicalInstrumentType.ISIN_CODE)
                .addColumn(GraphicalInstrumentType.SEDOL_CODE)
                .getTable();

        // One action object is used for both the toolbar and the popup, so its enabled state is
        // the same in both.
        OpenInstrumentAction openSecurityAction = createOpenSecurityAction();

        createPopUpMenu(excludedInstrumentsTable, openSecurityAction);

        JPanel topPanel = GUIGridPanelBuilder.init()
                .add(createToolBar(openSecurityAction), new Insets(5, 5, 0, 5))
                .insertGlue()
                .getPanel();

        JPanel excludedInstrumentsPanel = GUIGridPanelBuilder.init()
                .add(new JScrollPane(excludedInstrumentsTable), new Insets(0, 5, 5, 5))
                .getFilledPanel();

        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(excludedInstrumentsPanel, BorderLayout.CENTER);
    }

    private void createPopUpMenu(JMoTable excludedInstrumentsTable, OpenInstrumentAction openSecurityAction) {
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(excludedInstrumentsTable);
        menu.add(openSecurityAction);
        excludedInstrumentsTable.setPopupMenu(menu);
    }

    private JToolBar createToolBar(OpenInstrumentAction openSecurityAction) {
        JToolBar toolBar = new JToolBar();
        toolBar.add(openSecurityAction);
        return toolBar;
    }

    private OpenInstrumentAction createOpenSecurityAction() {
        final OpenInstrumentAction openInstrumentAction = new OpenInstrumentAction(moAccess, new OpenInstrumentAction.InstrumentPropertiesProvider() {
            @Override
            public Integer getInstrId() {
                // With no selected row this returns null instead of an id.
                ManagedObject excludedInstrumentMo = moSelectionHandler.getLastSelectedMo(GraphicalInstrumentType.INSTANCE);
                if (excludedInstrumentMo == null) {
                    return null;
                }
                // This is the real instrument id, because the display row's ID was copied from
                // InstrumentType.ID.
                return excludedInstrumentMo.<Integer>get(GraphicalInstrumentType.ID);
            }
        });

        // Enables the action while a row is selected and disables it when the selection is
        // cleared.
        moSelectionHandler.addListener(GraphicalInstrumentType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                openInstrumentAction.setEnabled(mo != null);
            }
        });
        // Starts disabled, since no row is selected when the panel opens.
        openInstrumentAction.setEnabled(false);
        return openInstrumentAction;
    }

    /**
     * The panel only displays data, so it never has changes to save.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    /**
     * A display-only object type built in memory for the table. Its fields are filled from
     * instruments and their external codes, and it is never queried.
     */
    private static class GraphicalInstrumentType {
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GraphicalExcludedInstrument");
        private static final ObjectType INSTANCE = builder.getObjectType();
        private static final IntegerField ID = FieldFactory.init(builder, "id", "INSTR_ID").setNullAllowed(false).asInteger();
        private static final StringField NAME = FieldFactory.init(builder, "name", "INSTR_NAME").setNullAllowed(false).asString(80);
        private static final StringField CODE = FieldFactory.init(builder, "internalCode", "INSTR_INTERNAL_CODE").asString(80);
        private static final StringField ISIN_CODE = FieldFactory.init(builder, "isinCode", "ISIN_CODE").asString(80);
        private static final StringField SEDOL_CODE = FieldFactory.init(builder, "sedolCode", "SEDOL_CODE").asString(80);

        static {
            // ID is the key, so each instrument id gives one distinct row.
            builder.addKey(ID);
        }
    }
}
