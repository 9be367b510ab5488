/*
 * Supplies the portfolio behaviour of the date management screen, which shows each portfolio's
 * locking date and approval-to-date. It loads portfolios, portfolio classifications, firms,
 * firm-portfolio associations and portfolio lots in one batch of queries. It builds the filter
 * panel, then narrows a local set of portfolios when a firm or lot is chosen. Every filter resets
 * localMoSet to a subset of the full set's portfolios and then calls clearSelection and recompute
 * on the refresh functor. createFilterPanel must run before initListeners, because it assigns the
 * date combo that initListeners attaches a listener to, and it also creates the first rootLine.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class PortfolioDateManagementStrategy implements DateManagementStrategy {

    /**
     * Used by runOperation in findAllPortfolioAssociatedToLot and by the filter panel builders;
     * createMoSet and commit use their own moAccess parameter, which shadows this field.
     */
    protected final MoAccess moAccess;
    /**
     * Starts false and is only read by createFilterPanel, where it is passed to
     * displayPortfolioLotAtDate, so a change must happen before the panel is built to have effect.
     */
    boolean isGips;
    /**
     * Null until createFilterPanel runs addChangeBehaviorOnClassification; replaced with a new
     * ClassificationRootLine on each classification change, so getRootLine returns null before the
     * panel exists.
     */
    private RootLine rootLine;
    /**
     * Assigned from the entities choice panel in createFilterPanel; initListeners dereferences it,
     * so calling initListeners first throws a NullPointerException.
     */
    private DateComponent portfolioGroupAtDateComboBox;

    PortfolioDateManagementStrategy(MoAccess moAccess) {
        this.moAccess = moAccess;
        this.isGips = false;
    }

    /**
     * Runs every query in a single runQueries call and merges all results into one MoSet built
     * with the access locale, so the firm and lot filters can work in memory without further
     * queries.
     */
    @Override
    public MoSet createMoSet(MoAccess moAccess) {

        Collection<MoQuery> moQueries = new ArrayList<>();

        // Portfolios
        MoQuery portfolioQuery = getPortfolioQuery(moAccess);
        moQueries.add(portfolioQuery);

        // Portfolio classifications
        moQueries.add(moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID)).selectAll());
        // Fetches the UdSegmentLg rows of portfolio classification segments; the UD_SEGMENT_ID =
        // UdSegmentType.ID condition joins each row to its segment so the segment type constraint
        // can apply.
        moQueries.add(moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints.and(
                Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
                Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID))
        ).selectAll());

        // Firm and access to portfolio
        moQueries.add(moAccess.startQuery(GipsFirmType.INSTANCE).selectAll());
        // Associations whose PORTFOLIO_ID is -500 are left out, and the PortfolioConstraints
        // condition further restricts which associations are loaded.
        moQueries.add(
                moAccess
                        .startQuery(GipsFirmAssocType.INSTANCE, Constraints.and(
                                Constraints.notEqual(GipsFirmAssocType.PORTFOLIO_ID, Integer.valueOf(-500)),
                                PortfolioConstraints.getPortfolioInFirmConstraint()))
                        .selectAll()
        );

        // Portfolio lot
        moQueries.add(moAccess.startQuery(PortfolioLotType.INSTANCE).selectAll());


        return MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(moQueries.toArray(new MoQuery[moQueries.size()]))).getMoSet();
    }

    /**
     * The local set holds only the portfolios and is what the listeners and clearSelection later
     * reset to a filtered or full list.
     */
    @Override
    public MoSet createLocalMoSet(MoSet moSet) {
        return MoSetBuilder.init(moSet.getCurrentLocale())
                .addAll(moSet.getAll(PortfolioType.INSTANCE))
                .getMoSet();
    }

    @Override
    public ObjectType getObjectType() {
        return PortfolioType.INSTANCE;
    }

    @Override
    public AbstractLinesBuilder createDynamicObjectType(MoDescriptionHandler descriptionHandler) {
        // Builds the lines with two date columns: the locking date and the approval-to-date of
        // each portfolio.
        return PeriodsControlLinesBuilder.init(descriptionHandler, PortfolioType.LOCKING_DATE, PortfolioType.APPROVAL_TO_DATE);
    }

    /**
     * When the workflow impact analysis says not to continue, nothing is applied and the method
     * still returns true; otherwise it returns the result of applyChanges with the default audit
     * comment.
     */
    @Override
    public boolean commit(JPanel panel, MoSet moSet, MoAccess moAccess, ChangesVisitor visitor) {
        boolean continueCommit = LockingDateChangeSetDetection.workflowImpactAnalysis(moSet, moAccess, panel);
        if (continueCommit) {
            return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
        }
        return true;
    }

    @Override
    public RootLine getRootLine() {
        return rootLine;
    }

    /**
     * Creates a new manager on each call, pairing each date field with its resource keys and icon
     * name.
     */
    @Override
    public DateColumnManager getDateColumnManager() {
        return new DateColumnManager(
                new DateColumnManager.DateColumn(PortfolioType.LOCKING_DATE, "ptf.locked", "ptf.lock", "closed"),
                new DateColumnManager.DateColumn(PortfolioType.APPROVAL_TO_DATE, "ptf.approved", "ptf.approve", "icon.activate")
        );
    }

    @Override
    public void defineOpenPtfAction(OpenPortfolioFrameAction openPtfAction, MoAccess moAccess) {
        OpenPortfolioFrameAction.initForStandardPortfolio(openPtfAction, moAccess);
    }

    /**
     * Drops the firm and lot selections, puts every loaded portfolio back into the local set, then
     * clears the table selection and recomputes; the reset must come first so the recompute sees
     * the full list.
     */
    @Override
    public void clearSelection(MoSet moSet, MoSet localMoSet, MoSelectionHandler selectionHandler, RefreshTableFunctor recomputeFunctor) {
        selectionHandler.clearSelection(GipsFirmType.INSTANCE);
        selectionHandler.clearSelection(PortfolioLotType.INSTANCE);
        localMoSet.reset(new ObjectType[]{PortfolioType.INSTANCE}, moSet.getAll(PortfolioType.INSTANCE));
        recomputeFunctor.clearSelection();
        recomputeFunctor.recompute();
    }

    @Override
    public void initListeners(MoSet moSet, MoSet localMoSet, MoSelectionHandler selectionHandler, RefreshTableFunctor recomputeFunctor) {

        // A null selection is ignored, so deselecting a firm keeps the current filtered list until
        // clearSelection runs.
        selectionHandler.addListener(GipsFirmType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject firmMo) {
                if (firmMo != null) {
                    MoSet moSet = getPortfolioAssociatedToFirm(firmMo);
                    localMoSet.reset(PortfolioType.INSTANCE, moSet.getAll(PortfolioType.INSTANCE));
                    recomputeFunctor.clearSelection();
                    recomputeFunctor.recompute();
                }
            }

            private MoSet getPortfolioAssociatedToFirm(ManagedObject firmMo) {
                MoList portfoliosFilteredByFirm;
                // A firm whose id equals ALL_FIRMS means no filtering, and every loaded portfolio
                // is kept; any other firm keeps only the portfolios named by its association rows.
                if (firmMo != null && !GipsFirmType.ALL_FIRMS.equals(firmMo.get(GipsFirmType.ID))) {
                    MoList filteredPortfolios = new MoList();
                    MoList gipsFirmAssocMos = getGipsFirmAssocMos(firmMo, moSet);
                    // The moSet here is the outer method parameter captured by the anonymous
                    // class; each association's PORTFOLIO_ID becomes a portfolio key looked up in
                    // that set. For example, a firm with associations to portfolios 7 and 9 yields
                    // a list of those two portfolio objects.
                    gipsFirmAssocMos.forEachMoRun(gipsFirmAssocMo -> filteredPortfolios.add(moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE,
                            gipsFirmAssocMo.get(GipsFirmAssocType.PORTFOLIO_ID)))));
                    portfoliosFilteredByFirm = filteredPortfolios;
                }
                else {
                    portfoliosFilteredByFirm = moSet.getAll(PortfolioType.INSTANCE);
                }
                // Wraps the list in a fresh MoSet only so the caller can read it back with getAll;
                // no locale is given here.
                return MoSetBuilder.init().addAll(portfoliosFilteredByFirm).getMoSet();
            }

            private MoList getGipsFirmAssocMos(ManagedObject firmMo, MoSet moSet) {
                return moSet.getAll(GipsFirmAssocType.INSTANCE, new MoFieldFilter(GipsFirmAssocType.FIRM_ID, firmMo.get(GipsFirmType.ID)));
            }

        });

        // Selecting a lot filters by its composition with no date; a null selection is ignored.
        selectionHandler.addListener(PortfolioLotType.INSTANCE, (MoSingleSelectionListener) portfolioLotMo -> {
            if (portfolioLotMo != null) {
                filterPortfolioByLotThenRefresh(portfolioLotMo,null, localMoSet, moSet, recomputeFunctor);
            }
        });

        // Changing the date reapplies the filter of the last selected lot at the chosen date; with
        // no lot selected the change has no effect.
        portfolioGroupAtDateComboBox.addActionListener(e -> {
            Date date = portfolioGroupAtDateComboBox.getDate();
            ManagedObject portfolioLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
            if (portfolioLotMo != null) {
                filterPortfolioByLotThenRefresh(portfolioLotMo, date, localMoSet, moSet, recomputeFunctor);
            }
        });

    }

    /**
     * Besides returning the panel, this assigns rootLine and portfolioGroupAtDateComboBox, which
     * getRootLine and initListeners depend on.
     */
    @Override
    public JPanel createFilterPanel(JPanel parentPanel, MoSet localMoSet, MoPanelContext moPanelContext,
            RefreshTableFunctor recomputeFunctor) {
        // Only firm and portfolio lot selection modes are offered in the chooser.
        EntitySelectionMode[] entitySelectionComboModel =
                {EntitySelectionMode.FIRM,
                        EntitySelectionMode.PORTFOLIO_LOT};

        MoSet moSet = moPanelContext.getMoSet();
        MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
        MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, moPanelContext.getSelectionHandler(), descriptionHandler, false);

        // building panel of selection of firm or portfolio lot
        EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder
                .init(entitySelectionComboModel, editorFactory, moPanelContext.getSelectionHandler(), moAccess, parentPanel, moPanelContext.getMoSet())
                .displayPortfolioLotAtDate(isGips)
                .withoutBorder();
        JComboBox<EntitySelectionMode> entitySelectionComboBox = entitiesChoicePanelBuilder.getEntitySelectionComboBox();
        entitySelectionComboBox.setName("entitySelectionComboBox");
        // Switching between firm and lot mode clears both selections and restores the full
        // portfolio list, so a filter from the previous mode does not linger.
        entitySelectionComboBox.addActionListener(e -> clearSelection(moSet, localMoSet, moPanelContext.getSelectionHandler(), recomputeFunctor));

        // building panel of selection of classification
        ClassificationComboBuilder.ChangeFunctor changeFunctor = addChangeBehaviorOnClassification(parentPanel, recomputeFunctor);
        ClassificationComboBuilder builder = ClassificationComboBuilder.init(changeFunctor, moPanelContext.getMoSet(), selectionHandler, descriptionHandler,
                moAccess, false);
        JLabel classificationLabel = new JLabel(ATRResource.getString("Classification"));
        JPanel classificationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        classificationPanel.add(classificationLabel);
        classificationPanel.add(builder.create(), new Insets(5, 10, 5, 5));
        EntitiesChoicePanel entitiesChoicePanel = entitiesChoicePanelBuilder.getPanel();
        // Must be read here, before initListeners attaches the date listener to this component.
        portfolioGroupAtDateComboBox = entitiesChoicePanel.getPortfolioGroupAtDateComboBox();

        // Lays out the firm or lot chooser on the first row and the classification chooser on the
        // row below it.
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init().add(entitiesChoicePanel).newRow().add(classificationPanel);
        JPanel filterPanel = guiGridPanelBuilder.getFilledPanel();
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
        return filterPanel;
    }

    @Override
    public void completeToolBar(JToolBar treeTableToolbar, SelectedEntities container, MoSet localMoSet, MoPanelContext moPanelContext,
            RefreshTableFunctor recomputeFunctor) {
        // no detail behavior for portfolios
    }

    /**
     * Loads only the name, code, both dates and portfolio type, under the getWithoutGipsConstraint
     * condition; package-visible so it can be reused or overridden within the package.
     */
    MoQuery getPortfolioQuery(MoAccess moAccess) {
        return moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                .select(PortfolioType.NAME)
                .select(PortfolioType.CODE)
                .select(PortfolioType.APPROVAL_TO_DATE)
                .select(PortfolioType.LOCKING_DATE)
                .select(PortfolioType.PORTFOLIO_TYPE);
    }


    /**
     * Follows the same order as the firm listener: reset the local portfolios, clear the table
     * selection, then recompute.
     */
    private void filterPortfolioByLotThenRefresh(ManagedObject portfolioLotMo, Date date, MoSet localMoSet, MoSet moSet,
            RefreshTableFunctor recomputeFunctor) {
        MoSet newMoSet = findAllPortfolioAssociatedToLot(portfolioLotMo, moSet, date);
        localMoSet.reset(PortfolioType.INSTANCE, newMoSet.getAll(PortfolioType.INSTANCE));
        recomputeFunctor.clearSelection();
        recomputeFunctor.recompute();
    }

    /**
     * A null date resolves the lot composition without a date, any other date resolves it at that
     * date; runOperation fills the context, whose portfolio ids then select portfolios from moSet.
     * For example, ids [12, 40] against loaded portfolios 12, 15 and 40 keep 12 and 40; ids not
     * present in moSet are dropped.
     */
    private MoSet findAllPortfolioAssociatedToLot(ManagedObject portfolioLotMo, MoSet moSet, Date date) {
        Integer portfolioLotId = portfolioLotMo.get(PortfolioLotType.ID);
        PortfolioLotCompositionOperationContext context;

        if (date == null) {
            context = PortfolioLotCompositionOperationContext.resolveNoDate(portfolioLotId);
        } else {
            context = PortfolioLotCompositionOperationContext.resolveAtDate(portfolioLotId, date);
        }

        moAccess.runOperation(context);
        List<Integer> portfolioIds = context.getPortfolioIds();
        MoList portfolioMos = moSet.getAll(PortfolioType.INSTANCE).filter(mo -> portfolioIds.contains(mo.get(PortfolioType.ID)));

        return MoSetBuilder.init().addAll(portfolioMos).getMoSet();
    }

    /**
     * Starts the root line at no classification and returns a functor that replaces it whenever
     * the classification combo changes.
     */
    private ClassificationComboBuilder.ChangeFunctor addChangeBehaviorOnClassification(JPanel parentPanel, RefreshTableFunctor recomputeFunctor) {
        rootLine = new PeriodsControlLinesBuilder.ClassificationRootLine(EntityClassification.NO_CLASSIFICATION);

        return new ClassificationComboBuilder.ChangeFunctor() {

            public Integer getTemplateEntityTypeId() {
                return 3;
            }

            // The root line is replaced before recompute so that the rebuilt table uses the new
            // classification.
            public void classificationChanged(EntityClassification classification) {
                // Function used to recompute the list
                rootLine = new PeriodsControlLinesBuilder.ClassificationRootLine(classification);
                recomputeFunctor.clearSelection();
                recomputeFunctor.recompute();
            }

            public JPanel getParentPanel() {
                return parentPanel;
            }
        };
    }

}
