/*
 * Supplies the portfolio approval-state view of the date-management screen, where each portfolio
 * row shows its locking date, approval-to date, approval status and last modifying user.
 * createMoSet loads portfolios and their reference data in one batch, and createLocalMoSet copies
 * the subset the table reads. The firm and lot listeners, the entity-mode combo and clearSelection
 * all refill the portfolios of that local set from the global one, then clear the table selection
 * and recompute. The rootLine field is shared state: getRootLine returns null until
 * createFilterPanel has run, and after that each classification change replaces it.
 */
package com.brabetor.client.datamgt.dates.adic;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.datamgt.dates.AbstractLinesBuilder;
import com.brabetor.client.datamgt.dates.ChangesVisitor;
import com.brabetor.client.datamgt.dates.DateColumnManager;
import com.brabetor.client.datamgt.dates.DateManagementStrategy;
import com.brabetor.client.datamgt.dates.LockingDateChangeSetDetection;
import com.brabetor.client.datamgt.dates.RefreshTableFunctor;
import com.brabetor.client.datamgt.dates.RootLine;
import com.brabetor.client.datamgt.dates.SelectedEntities;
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
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioValidationStateType;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioApprovalStatusType;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class PortfolioValidationStateStrategy implements DateManagementStrategy {

    /**
     * Access used by the filter widgets and the lot lookup; createMoSet and commit use the
     * MoAccess passed to them instead.
     */
    private final MoAccess moAccess;
    
    /**
     * Root of the table's line tree, assigned only in addChangeBehaviorOnClassification and its
     * classificationChanged callback.
     */
    private RootLine rootLine;

    PortfolioValidationStateStrategy(MoAccess moAccess) {
        this.moAccess = moAccess;
    }
    
    @Override
    public MoSet createMoSet(MoAccess moAccess) {
        // Every query is collected first so that a single runQueries call fetches them all
        // together.
        Collection<MoQuery> moQueries = new ArrayList<>();

        MoQuery portfolioQuery = getPortfolioQuery(moAccess);
        moQueries.add(portfolioQuery);
        moQueries.add(moAccess.startQuery(TechUserType.INSTANCE).selectAll());
        moQueries.add(moAccess.startQuery(TechUserModuleType.INSTANCE).selectAll());
        moQueries.add(moAccess.startQuery(PortfolioValidationStateType.INSTANCE).selectAll());
        // Keeps only user-defined segments whose segment type is portfolio classification, which
        // the classification combo reads from the global set.
        moQueries.add(moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID,
            TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID)).selectAll());
        // Joins each language row to its segment on UD_SEGMENT_ID and applies the same
        // segment-type restriction, so only labels of portfolio-classification segments are
        // loaded.
        moQueries.add(moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints.and(
            Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
            Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID))).selectAll());
        moQueries.add(moAccess.startQuery(GipsFirmType.INSTANCE).selectAll());

        // Loads firm-to-portfolio links that pass the portfolio-in-firm constraint and whose
        // PORTFOLIO_ID is not -500; the firm listener turns these links into portfolio lists.
        moQueries.add(moAccess.startQuery(GipsFirmAssocType.INSTANCE,
            Constraints.and(Constraints.notEqual(GipsFirmAssocType.PORTFOLIO_ID, Integer.valueOf(-500)),
                PortfolioConstraints.getPortfolioInFirmConstraint())).selectAll());

        moQueries.add(moAccess.startQuery(PortfolioLotType.INSTANCE).selectAll());
        // Loads only the parameter row whose ATTR_NAME equals the next-approval-date parameter
        // name.
        moQueries.add(moAccess.startQuery(ATTRParamType.INSTANCE,
            Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_NEXT_APPROVAL_DATE.getParamName())).selectAll());
        // Approval statuses are not queried; they come from the type's initial objects and are
        // merged with the query results.
        return MoSetBuilder.init(moAccess.getLocale())
            .addAll(TPortfolioApprovalStatusType.INSTANCE.getInitialMos())
            .addAll(moAccess.runQueries(moQueries.toArray(new MoQuery[0])))
            .getMoSet();
    }

    @Override
    public MoSet createLocalMoSet(MoSet globalMoSet) {
        // Copies six types; firms, firm links, lots and segments stay only in the global set,
        // where the listeners and the filter widgets read them.
        return MoSetBuilder.init(globalMoSet.getCurrentLocale())
            .addAll(globalMoSet.getAll(PortfolioValidationStateType.INSTANCE))
            .addAll(globalMoSet.getAll(TPortfolioApprovalStatusType.INSTANCE))
            .addAll(globalMoSet.getAll(TechUserType.INSTANCE))
            .addAll(globalMoSet.getAll(TechUserModuleType.INSTANCE))
            .addAll(globalMoSet.getAll(ATTRParamType.INSTANCE))
            .addAll(globalMoSet.getAll(PortfolioType.INSTANCE))
            .getMoSet();
    }

    @Override
    public ObjectType getObjectType() {
        return PortfolioType.INSTANCE;
    }

    @Override
    public AbstractLinesBuilder createDynamicObjectType(MoDescriptionHandler descriptionHandler) {

        // The first two fields are portfolio dates and the last two are validation-state fields,
        // so the lines builder combines both object types on each row.
        return AdicPeriodsControlLinesBuilder.init(descriptionHandler,
                                                   PortfolioType.LOCKING_DATE,
                                                   PortfolioType.APPROVAL_TO_DATE,
                                                   PortfolioValidationStateType.APPROVAL_STATUS,
                                                   PortfolioValidationStateType.LAST_MODIFICATION_USER);
    }

    @Override
    public boolean commit(JPanel panel, MoSet moSet, MoAccess moAccess, ChangesVisitor visitor) {
        // The workflow impact analysis runs first and may stop the commit; in that case nothing is
        // written and the method still returns true.
        boolean continueCommit = LockingDateChangeSetDetection.workflowImpactAnalysis(moSet, moAccess, panel);

        if (continueCommit) {
            // Only on this path does the result depend on the save, being whatever applyChanges
            // returns.
            return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
        }

        return true;
    }

    @Override
    public RootLine getRootLine() {
        return rootLine;
    }

    @Override
    public DateColumnManager getDateColumnManager() {
        // This strategy provides no date column manager, so callers get null.
        return null;
    }

    @Override
    public void defineOpenPtfAction(OpenPortfolioFrameAction openPtfAction, MoAccess moAccess) {
        OpenPortfolioFrameAction.initForStandardPortfolio(openPtfAction, moAccess);
    }

    @Override
    public void clearSelection(MoSet moSet, MoSet localMoSet, MoSelectionHandler selectionHandler, RefreshTableFunctor recomputeFunctor) {
        // Clears the lot selection before refilling the portfolios, so the lot listener does not
        // narrow the list again.
        selectionHandler.clearSelection(PortfolioLotType.INSTANCE);
        // Puts every portfolio from the global set back into the local set, undoing any firm or
        // lot filter, and only then recomputes the table.
        localMoSet.reset(new ObjectType[] {PortfolioType.INSTANCE}, moSet.getAll(PortfolioType.INSTANCE));
        recomputeFunctor.clearSelection();
        recomputeFunctor.recompute();
    }

    @Override
    public void initListeners(MoSet moSet, MoSet localMoSet, MoSelectionHandler selectionHandler,
        RefreshTableFunctor recomputeFunctor) {
        selectionHandler.addListener(GipsFirmType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject firmMo) {
                // A null selection leaves the local set as it is, so deselecting a firm keeps the
                // last filtered list.
                if (firmMo != null) {
                    MoSet moSet = getPortfolioAssociatedToFirm(firmMo);
                    
                    // Only the portfolio type of the local set is replaced, so its statuses, users
                    // and parameters stay.
                    localMoSet.reset(PortfolioType.INSTANCE, moSet.getAll(PortfolioType.INSTANCE));
                    recomputeFunctor.clearSelection();
                    recomputeFunctor.recompute();
                }
            }
            
            private MoSet getPortfolioAssociatedToFirm(ManagedObject firmMo) {
                // The all-firms entry keeps every portfolio of the global set and skips the link
                // lookup.
                if (firmMo == null || GipsFirmType.ALL_FIRMS.equals(firmMo.get(GipsFirmType.ID))) {
                    MoList portfoliosFilteredByFirm = moSet.getAll(PortfolioType.INSTANCE);
                    return MoSetBuilder.init().addAll(portfoliosFilteredByFirm).getMoSet();
                }
                else {
                    MoList portfoliosFilteredByFirm = new MoList();
                    MoList gipsFirmAssocMos = getGipsFirmAssocMos(firmMo, moSet);
                    // For each link of the firm, the portfolio is found in the global set by a
                    // single key built from the link's PORTFOLIO_ID. For example, links to
                    // portfolios 12 and 15 give a list of those two objects.
                    gipsFirmAssocMos.forEachMoRun(gipsFirmAssocMo ->
                        portfoliosFilteredByFirm.add(
                            moSet.findMo(
                                KeyBuilder.createSingle(PortfolioType.INSTANCE, gipsFirmAssocMo.get(GipsFirmAssocType.PORTFOLIO_ID))
                            )
                        )
                    );
                    return MoSetBuilder.init().addAll(portfoliosFilteredByFirm).getMoSet();
                }
            }
            
            private MoList getGipsFirmAssocMos(ManagedObject firmMo, MoSet moSet) {
                // Selects the firm links whose FIRM_ID equals the selected firm's ID.
                return moSet.getAll(GipsFirmAssocType.INSTANCE, new MoFieldFilter(GipsFirmAssocType.FIRM_ID, firmMo.get(GipsFirmType.ID)));
            }


        });
        
        // A lot selection narrows the portfolios to the lot's members; a null selection is
        // ignored, as with firms.
        selectionHandler.addListener(PortfolioLotType.INSTANCE, (MoSingleSelectionListener) portfolioLotMo -> {
            if (portfolioLotMo != null) {
                filterPortfolioByLotThenRefresh(portfolioLotMo, localMoSet, moSet, recomputeFunctor);
            }
        });
    }

    @Override
    public JPanel createFilterPanel(JPanel parentPanel, MoSet localMoSet, MoPanelContext moPanelContext,
            RefreshTableFunctor recomputeFunctor) {
        // The entity combo offers only two modes, firm and portfolio lot.
        EntitySelectionMode[] entitySelectionComboModel = new EntitySelectionMode[] {
            EntitySelectionMode.FIRM,
            EntitySelectionMode.PORTFOLIO_LOT
        };
        
        MoSet moSet = moPanelContext.getMoSet();
        MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
        MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
        
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, moPanelContext.getSelectionHandler(), descriptionHandler, false);
        EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder.init(
            entitySelectionComboModel,
            editorFactory,
            moPanelContext.getSelectionHandler(),
            moAccess,
            parentPanel,
            moPanelContext.getMoSet()
        ).withoutBorder();
        
        JComboBox entitySelectionComboBox = entitiesChoicePanelBuilder.getEntitySelectionComboBox();
            entitySelectionComboBox.setName("entitySelectionComboBox");
            // Any change of mode drops the current firm or lot filter and shows all portfolios
            // again.
            entitySelectionComboBox.addActionListener(e -> {
                clearSelection(moSet, localMoSet, moPanelContext.getSelectionHandler(), recomputeFunctor);
            });

        // This call also resets rootLine to the no-classification root, so building the filter
        // panel always starts the tree unclassified.
        ClassificationComboBuilder.ChangeFunctor changeFunctor = addChangeBehaviorOnClassification(parentPanel, recomputeFunctor);
        ClassificationComboBuilder builder = ClassificationComboBuilder.init(changeFunctor,
                                                                             moPanelContext.getMoSet(),
                                                                             selectionHandler,
                                                                             descriptionHandler,
                                                                             moAccess,
                                                                             false);

        JLabel classificationLabel = new JLabel(ATRResource.getString("Classification"));
        JPanel classificationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        classificationPanel.add(classificationLabel);
            classificationPanel.add(builder.create(), new Insets(5, 10, 5, 5));

        EntitiesChoicePanel entitiesChoicePanel = entitiesChoicePanelBuilder.getPanel();

        // Lays out two rows: the entity choice above and the classification combo below.
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
            .add(entitiesChoicePanel).newRow()
            .add(classificationPanel);
        JPanel filterPanel = guiGridPanelBuilder.getFilledPanel();
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
        return filterPanel;
    }

    @Override
    public void completeToolBar(JToolBar treeTableToolbar, SelectedEntities container, MoSet localMoSet,
        MoPanelContext moPanelContext, RefreshTableFunctor recomputeFunctor) {
        // nothing to do here
    }

    
    private MoQuery getPortfolioQuery(MoAccess moAccess) {
        // Portfolios excluded by the without-GIPS constraint are never loaded, and only name,
        // code, locking date and portfolio type are selected from the rest.
        return moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
            .select(PortfolioType.NAME)
            .select(PortfolioType.CODE)
            .select(PortfolioType.LOCKING_DATE)
            .select(PortfolioType.PORTFOLIO_TYPE);
    }

    /**
     * Refreshes table after restricting the set of portfolios shown to those of the selected lot.
     */
    private void filterPortfolioByLotThenRefresh(ManagedObject portfolioLotMo, MoSet localMoSet, MoSet moSet,
                                                 RefreshTableFunctor recomputeFunctor) {
        // The lot members are resolved before the reset, so the local set is replaced in one step
        // and then recomputed.
        MoSet newMoSet = findAllPortfolioAssociatedToLot(portfolioLotMo, moSet);
        localMoSet.reset(PortfolioType.INSTANCE, newMoSet.getAll(PortfolioType.INSTANCE));
        recomputeFunctor.clearSelection();
        recomputeFunctor.recompute();
    }

    private MoSet findAllPortfolioAssociatedToLot(ManagedObject portfolioLotMo, MoSet moSet) {
        // The lot's ID drives an operation, run here without a date, that resolves the lot to a
        // list of portfolio IDs.
        Integer portfolioLotId = portfolioLotMo.get(PortfolioLotType.ID);
        PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext.resolveNoDate(portfolioLotId);
        moAccess.runOperation(context);

        List<Integer> portfolioIds = context.getPortfolioIds();
        // Keeps only the portfolios of the global set whose ID is in the resolved list. For
        // example, if the lot resolves to [4, 7] and the set holds 4, 5 and 7, the result holds 4
        // and 7; an ID with no loaded portfolio adds nothing.
        MoList portfolioMos = moSet.getAll(PortfolioType.INSTANCE)
            .filter(mo -> portfolioIds.contains(mo.get(PortfolioType.ID)));

        return MoSetBuilder.init().addAll(portfolioMos).getMoSet();
    }

    private ClassificationComboBuilder.ChangeFunctor addChangeBehaviorOnClassification(JPanel parentPanel,
                                                            RefreshTableFunctor recomputeFunctor) {
        // Sets the initial root before the combo exists, so getRootLine is no longer null once the
        // filter panel is built.
        rootLine = new AdicPeriodsControlLinesBuilder.ClassificationRootLine(EntityClassification.NO_CLASSIFICATION);

        return new ClassificationComboBuilder.ChangeFunctor() {
            @Override
            public Integer getTemplateEntityTypeId() {
                // portfolio entity type
                return 3;
            }

            @Override
            public void classificationChanged(EntityClassification classification) {
                // Each chosen classification creates a new root line, which the recompute that
                // follows uses to regroup the portfolio rows.
                PortfolioValidationStateStrategy.this.rootLine = new AdicPeriodsControlLinesBuilder.ClassificationRootLine(classification);
                recomputeFunctor.clearSelection();
                recomputeFunctor.recompute();
            }

            @Override
            public JPanel getParentPanel() {
                // Hands the combo builder the panel that hosts the table.
                return parentPanel;
            }
        };
    }


    
}
