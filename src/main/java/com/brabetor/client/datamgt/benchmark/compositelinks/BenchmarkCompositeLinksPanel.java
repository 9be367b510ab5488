/*
 * Loads the GIPS reference associations of one benchmark, turns each into an in-memory
 * ReferenceAssociation row and shows the rows in a table with a toolbar and a popup menu. The
 * constructor runs loadData before createLayout because the table is built over the rows that
 * loadData puts into moSet. End dates come from a second set holding every association of the same
 * composites, whatever their benchmark. A later link of a composite and slot to any benchmark
 * therefore closes the earlier one. Two actions, shared by the toolbar and the popup menu, work on
 * the selected row.
 */
package com.brabetor.client.datamgt.benchmark.compositelinks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.actions.portfolio.PortfolioActionUtils;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ReferenceAssociationFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldsComparatorBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeLgType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class BenchmarkCompositeLinksPanel extends JPanel {

    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Holds the cached reference types, this benchmark's associations, the linked portfolios'
     * names and the benchmark's name. After loadData it also holds the ReferenceAssociation rows
     * shown in the table.
     */
    private MoSet moSet;
    /**
     * Holds all associations of the composites linked to this benchmark, including those to other
     * benchmarks, and is read only to derive end dates.
     */
    private MoSet compositesAssocsMoSet;
    private final Integer benchId;
    private JMoTable refAssocTable;

    public BenchmarkCompositeLinksPanel(Integer newBenchId, MoAccess moAccess,
            boolean isRightReadOnly) {
        super();
        benchId = newBenchId;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();

        loadData();
        createLayout();
    }

    /**
     * The portfolio query is constrained through the association's COMPOSITE_ID and BENCH_ID, so
     * it returns names only for composites linked to this benchmark. The reference types are read
     * from the cache together with their language rows.
     */
    private void loadData() {
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(
                        moAccess.getFromCache(TConfigReferenceTypeType.INSTANCE,
                                TConfigReferenceTypeLgType.INSTANCE))
                .addAll(moAccess
                        .runQueries(
                                moAccess.startQuery(
                                        GipsReferenceAssocType.INSTANCE,
                                        Constraints.equal(
                                                GipsReferenceAssocType.BENCH_ID,
                                                benchId)).selectAll(),
                                moAccess.startQuery(
                                        PortfolioType.INSTANCE,
                                        Constraints.and(
                                                Constraints.equal(
                                                        GipsReferenceAssocType.COMPOSITE_ID,
                                                        PortfolioType.ID),
                                                Constraints.equal(
                                                        GipsReferenceAssocType.BENCH_ID,
                                                        benchId))).select(
                                        PortfolioType.NAME),
                                moAccess.startQuery(BenchmarkType.INSTANCE,
                                        Constraints.equal(BenchmarkType.BENCH_ID, benchId)).select(
                                        BenchmarkType.BENCH_NAME))).getMoSet();
        // A composite linked to this benchmark in several periods contributes its ID only once.
        Set<Integer> compositeIds = moSet.getAll(GipsReferenceAssocType.INSTANCE).getUniqueValues(
                GipsReferenceAssocType.COMPOSITE_ID);
        // This set is kept apart from moSet so that the view rows come only from this benchmark's
        // associations, while end dates still see associations to other benchmarks.
        compositesAssocsMoSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(moAccess
                        .runQueries(moAccess.startQuery(GipsReferenceAssocType.INSTANCE,
                                Constraints.in(GipsReferenceAssocType.COMPOSITE_ID, compositeIds))
                                .selectAll())).getMoSet();
        // Must run after both sets are filled, since it reads compositesAssocsMoSet and adds the
        // view rows to moSet.
        createCompositeReferenceAssociationMos();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        // The table panel, with its toolbar, fills the whole bordered panel.
        add(createSlotCompositionTable(), BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("assigned.composites")));
    }

    private JPanel createSlotCompositionTable() {
        // The table is assigned to the field before createToolBar runs, because the popup menu,
        // the Excel support and the actions are all bound to it. Rows are sorted by composite by
        // default.
        refAssocTable = JMoTableBuilder
                .init(ReferenceAssociationType.INSTANCE, moSet, selectionHandler,
                        descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addColumn(ReferenceAssociationType.COMPOSITE_ID).setDefaultSorted()
                .addColumn(ReferenceAssociationType.SLOT_ID)
                .addColumn(ReferenceAssociationType.BEGIN_DATE)
                .addColumn(ReferenceAssociationType.END_DATE).getTable();
        refAssocTable.setName("refAssociationTable");

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.NORTH);
        panel.add(new JScrollPane(refAssocTable), BorderLayout.CENTER);
        return panel;
    }

    private JToolBar createToolBar() {

        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(refAssocTable);
        // Excel export reads the same moSet that backs the table.
        ExcelSupportBuilder.addExcelSupportToJMo(refAssocTable, popupMenu, moSet);

        JToolBar toolBar = new JToolBar();

        OpenPortfolioFrameAction moOpenFrameAction = (OpenPortfolioFrameAction) PortfolioActionUtils.createOpenCompositeCharacteristicsFrameAction(
                ReferenceAssociationType.COMPOSITE_ID, selectionHandler,
                moAccess, moSet, this);
        OpenGipsReferenceAssocAction openGipsReferenceAssocAction = new OpenGipsReferenceAssocAction();

        // The same two action instances go into the toolbar and the popup menu, so they share
        // their enabled state.
        toolBar.add(moOpenFrameAction).setName("openCompositeButton");
        toolBar.add(openGipsReferenceAssocAction).setName("openGipsReferenceAssoc");

        popupMenu.addSeparator();
        popupMenu.add(moOpenFrameAction);
        popupMenu.add(openGipsReferenceAssocAction);

        refAssocTable.setPopupMenu(popupMenu);

        return toolBar;
    }

    /**
     * Builds one view row for each association of this benchmark. Rows are ordered by slot
     * (REFERENCE_ID) and then by begin date, so an association of slot 1 beginning in June comes
     * before one of slot 3 beginning in March. Each row copies the IDs and the begin date and
     * derives its end date.
     */
    private void createCompositeReferenceAssociationMos() {
        MoList refAssocMos = moSet.getAll(GipsReferenceAssocType.INSTANCE);
        MoList refAssocMosSorted = refAssocMos.sort(MoSorter.initWithComparator(MoFieldsComparatorBuilder
                .init().compareFields(GipsReferenceAssocType.REFERENCE_ID,
                        GipsReferenceAssocType.BEGIN_DATE).get()));

        MoList viewMos = new MoList();
        for (ManagedObject gipsRefAssocMo : refAssocMosSorted) {
            Integer slotId = gipsRefAssocMo.get(GipsReferenceAssocType.REFERENCE_ID);
            // The association ID becomes the row's key, and the open-association action passes it
            // on to its frame.
            ManagedObject viewMo = ManagedObjectBuilder
                    .init(ReferenceAssociationType.INSTANCE)
                    .set(ReferenceAssociationType.GIPS_REF_ASSOC_ID,
                            gipsRefAssocMo.get(GipsReferenceAssocType.ID))
                    .set(ReferenceAssociationType.SLOT_ID, slotId)
                    .set(ReferenceAssociationType.COMPOSITE_ID,
                            gipsRefAssocMo.get(GipsReferenceAssocType.COMPOSITE_ID))
                    .set(ReferenceAssociationType.BEGIN_DATE,
                            gipsRefAssocMo.get(GipsReferenceAssocType.BEGIN_DATE))
                    .set(ReferenceAssociationType.END_DATE,
                            getReferenceBenchmarkAssociationEndDate(gipsRefAssocMo,
                                    compositesAssocsMoSet.getAll(GipsReferenceAssocType.INSTANCE)))
                    .getMo();
            viewMos.add(viewMo);
        }

        // Places the built rows in moSet under the ReferenceAssociation type, where the table, the
        // Excel export and both actions read them.
        moSet.reset(new ObjectType[]{ReferenceAssociationType.INSTANCE}, viewMos);
    }

    // The end date is the begin date of a later association of the same composite and slot, if any.
    private Date getReferenceBenchmarkAssociationEndDate(ManagedObject benchAssocMo,
            MoList compositeReferenceBenchmarkAssociationMos) {
        // Among associations of the same composite and slot that begin strictly later, the one
        // with the earliest begin date is taken. For example, rows starting in January and June
        // with a later one in March give January an end of March, whatever the list order.
        ManagedObject nextBenchAssocMo = compositeReferenceBenchmarkAssociationMos.filter(
                new AndFilter(
                        new MoFieldFilter(GipsReferenceAssocType.COMPOSITE_ID,
                                benchAssocMo.get(GipsReferenceAssocType.COMPOSITE_ID)),
                        new MoFieldFilter(GipsReferenceAssocType.REFERENCE_ID,
                                benchAssocMo.get(GipsReferenceAssocType.REFERENCE_ID)),
                        new StrictlyGreaterThanFilter(GipsReferenceAssocType.BEGIN_DATE,
                                benchAssocMo.get(GipsReferenceAssocType.BEGIN_DATE))))
                .sort(MoSorter.initWithComparator(MoFieldsComparatorBuilder.init()
                        .compareFields(GipsReferenceAssocType.BEGIN_DATE).get()))
                .getFirstOrNull();
        // With no later association, the end date stays null, which END_DATE allows, and the link
        // counts as still open. Because the filter is strictly greater, an association with the
        // same begin date does not end it.
        return nextBenchAssocMo == null ? null : (Date) nextBenchAssocMo.get(GipsReferenceAssocType.BEGIN_DATE);
    }

    /**
     * Opens the association frame for the selected row. It needs the GIPS composite-association
     * right and is usable only while a row is selected.
     */
    private class OpenGipsReferenceAssocAction extends MoOpenFrameAction {
        private OpenGipsReferenceAssocAction() {
            putValue(SMALL_ICON, IconRepository.GIPS_COMPOSITE_ASSOC_BMK_ICON);
            putValue(NAME, ATRResource.getString("gips.bmk.assoc.title") + "...");
            putValue(LONG_DESCRIPTION, ATRResource.getString("gips.bmk.assoc.title") + "...");
            putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.bmk.assoc.title") + "...");

            changeAccess(AccessFactory
                    .init(moAccess, moAccess.getLocale())
                    .accessible(TechUnitRightType.GIPS_COMPOSITE_ASSOC_BMK));
            // Starts disabled because no row is selected when the panel opens.
            setEnabled(false);

            // Enables the action when a row is selected and disables it when the selection is
            // cleared, then passes the row, or null, on to moSelected.
            selectionHandler.addListener(ReferenceAssociationType.INSTANCE,
                    (MoSingleSelectionListener) assocMo -> {
                        setEnabled(assocMo != null);
                        moSelected(assocMo);
                    });
        }

        /**
         * Assumes a row is selected, and the listener above enables the action only while one is.
         */
        private void showReferenceAssocFrame() {
            ManagedObject referenceAssocMo = selectionHandler
                    .getLastSelectedMo(ReferenceAssociationType.INSTANCE);
            // Looks up the composite's portfolio object in moSet through the row's COMPOSITE_ID
            // link, and loadData loaded those portfolios into moSet.
            ManagedObject compositeMo = MoLinkUtils.findTargetMo(referenceAssocMo,
                    ReferenceAssociationType.COMPOSITE_ID, moSet);
            // The frame object names the association by its stored ID under that composite, and
            // its third argument is left null.
            ManagedObject frameMo = ReferenceAssociationFrameType.frameMo(compositeMo,
                    referenceAssocMo.get(ReferenceAssociationType.GIPS_REF_ASSOC_ID),
                    null);
            FrameManager.open(frameMo);
        }

        @Override
        public void actionPerformed() {
            showReferenceAssocFrame();
        }
    }

}
