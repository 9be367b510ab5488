/*
 * Builds a tree that summarises impact results for portfolio share classes: a hidden root,
 * portfolios, their share classes, and under each share class its impact results. init first
 * copies the incoming set with the rows of result types 8, 9 and 10 merged per entity. It then
 * adds a root and root-to-portfolio links found by querying each impacted share class, declares
 * the parent-child rules and sorters on that copy, and wraps the resulting hierarchy in the tree
 * model. Label stringifiers and per-type renderers are set on the builder, and getTreePanel
 * finishes the view by hiding the root, adding a popup menu and expanding every node.
 */
package com.brabetor.client.impact.impact.share;

import com.brabetor.client.impact.impact.ImpactWithoutSettingStringifier;
import com.brabetor.client.impact.impact.portfolio.PortfolioItemRenderer;
import com.brabetor.client.impact.impact.portfolio.PtfStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.StringifierSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ShareImpactSummaryTreeBuilder extends JMoTreeBuilder {

    /**
     * Kept here as well as in the superclass so getTreePanel can fire allTreeChanged on it.
     */
    private final DefaultMoTreeModel model;

    protected ShareImpactSummaryTreeBuilder(DefaultMoTreeModel model, MoSet moSet, MoSelectionHandler selectionHandler,
            MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        super(model, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        this.model = model;
    }

    public static ShareImpactSummaryTreeBuilder init(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess) {
        // Every later step works on this copy, so the merged rows, the root and the links are
        // placed in it rather than in the caller's set.
        MoSet localMoSet = createLocalMoSet(moSet);
        DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(initHierarchy(localMoSet, moAccess));
        ShareImpactSummaryTreeBuilder shareImpactSummaryTreeBuilder = new ShareImpactSummaryTreeBuilder(defaultMoTreeModel, localMoSet, selectionHandler,
            moAccess.getDescriptionHandler(), false);
        // Impact rows and portfolios get their own label stringifiers, and portfolios and share
        // classes get their own item renderers; other types keep the builder's defaults.
        shareImpactSummaryTreeBuilder.
            setSpecificLabelStringifier(ImpactResultType.INSTANCE, new ImpactWithoutSettingStringifier(moAccess.getDescriptionHandler(), localMoSet)).
            setSpecificLabelStringifier(PortfolioType.INSTANCE, new PtfStringifier(moAccess.getDescriptionHandler())).
            useObjectTypeRenderer(PortfolioType.INSTANCE, new PortfolioItemRenderer()).
            useObjectTypeRenderer(PortfolioShareClassType.INSTANCE, new ShareItemRenderer());
        return shareImpactSummaryTreeBuilder;
    }

    private static MoSet createLocalMoSet(MoSet moSet) {

        // Total return impacts (result types 8, 9 and 10) are merged into one line per entity and result type,
        // keeping the latest calcul date and the earliest modification date
        OrFilter totalReturnImpactFilter = new OrFilter(
                new MoFilter[] { new MoFieldFilter(ImpactResultType.RESULT_TYPE_ID, Integer.valueOf(8)),
                        new MoFieldFilter(ImpactResultType.RESULT_TYPE_ID, Integer.valueOf(9)),
                        new MoFieldFilter(ImpactResultType.RESULT_TYPE_ID, Integer.valueOf(10)) });
        // The filter splits impact rows in two: rows of any other result type pass through
        // unchanged, rows of result type 8, 9 or 10 go to the merge below.
        MoList otherImpactMos = moSet.getAll(ImpactResultType.INSTANCE, new NotFilter(totalReturnImpactFilter));
        MoList totalReturnImpactMos = moSet.getAll(ImpactResultType.INSTANCE, totalReturnImpactFilter);

        Map<ImpactReducedKeyForTotalReturn, KeyPair<Date, Date>> totalReturnAggregated = new HashMap<ImpactReducedKeyForTotalReturn, KeyPair<Date, Date>>();
        for (ManagedObject totalReturnImpactMo : totalReturnImpactMos) {
            // Rows are grouped only by entity type, entity and result type, so setting fields play
            // no part in the grouping. The three ids are unboxed into int, so each must be set on
            // every row.
            ImpactReducedKeyForTotalReturn impactReducedKey = new ImpactReducedKeyForTotalReturn(
                totalReturnImpactMo.get(ImpactResultType.ENTITY_TYPE_ID),
                totalReturnImpactMo.get(ImpactResultType.ENTITY_ID), totalReturnImpactMo.get(ImpactResultType.RESULT_TYPE_ID));
            Date currentCalculDate = totalReturnImpactMo.get(ImpactResultType.CALCUL_DATE);
            Date currentModificationDate = totalReturnImpactMo.get(ImpactResultType.MODIFICATION_DATE);
            if (!totalReturnAggregated.containsKey(impactReducedKey)) {
                // The pair holds the modification date first and the calcul date second, the order
                // createAggregatedTotalReturnImpactMos reads back.
                KeyPair<Date, Date> impactDates = new KeyPair<Date, Date>(currentModificationDate, currentCalculDate);
                totalReturnAggregated.put(impactReducedKey, impactDates);
            } else {
                KeyPair<Date, Date> existingImpactDates = totalReturnAggregated.get(impactReducedKey);
                Date modificationDate = existingImpactDates.getFirst();
                Date calculDate = existingImpactDates.getSecond();

                // Example: two rows for one key with calcul dates on day 3 and day 5 and
                // modification dates on day 4 and day 2 end as calcul day 5 and modification day
                // 2, whichever row arrives first.
                if (DateUtils.isAfter(currentCalculDate, calculDate)) {
                    calculDate = currentCalculDate;
                }
                if (DateUtils.isBefore(currentModificationDate, modificationDate)) {
                    modificationDate = currentModificationDate;
                }

                // A new pair is stored because the existing one is only read, never updated in
                // place.
                existingImpactDates = new KeyPair<Date, Date>(modificationDate, calculDate);
                totalReturnAggregated.put(impactReducedKey, existingImpactDates);
            }
        }
        // Each key yields exactly one new impact object, so the merged list holds one row per
        // distinct key.
        totalReturnImpactMos = createAggregatedTotalReturnImpactMos(totalReturnAggregated);

        MoList finalImpactResultMos = new MoList(otherImpactMos);
        finalImpactResultMos.addAll(totalReturnImpactMos);
        // The returned set is a fresh one built here; the incoming set is only read by this
        // method.
        return MoSetBuilder.init().addAll(MoSetUtils.getAllMos(moSet, new ObjectType[] { ImpactResultType.INSTANCE })).addAll(finalImpactResultMos).getMoSet();

    }

    private static MoList createAggregatedTotalReturnImpactMos(Map<ImpactReducedKeyForTotalReturn, KeyPair<Date, Date>> totalReturnAggregated) {
        MoList aggregatedTotalReturnImpactMos = new MoList();
        for (ImpactReducedKeyForTotalReturn impactReducedKeyForTotalReturn : totalReturnAggregated.keySet()) {
            KeyPair<Date, Date> impactDates = totalReturnAggregated.get(impactReducedKeyForTotalReturn);
            // The merged object is built from scratch: only the key ids and the two chosen dates
            // carry over, and the setting fields get the fixed values -1 and 2.
            ManagedObject aggregatedImpactMo = ManagedObjectBuilder.init(ImpactResultType.INSTANCE) //
                    .set(ImpactResultType.ENTITY_TYPE_ID, impactReducedKeyForTotalReturn.getEntityTypeId()) //
                    .set(ImpactResultType.ENTITY_ID, impactReducedKeyForTotalReturn.getEntityId()) //
                    .set(ImpactResultType.RESULT_TYPE_ID, impactReducedKeyForTotalReturn.getResultTypeId()) //
                    .set(ImpactResultType.MODIFICATION_DATE, impactDates.getFirst()) //
                    .set(ImpactResultType.CALCUL_DATE, impactDates.getSecond()) //
                    .set(ImpactResultType.SETTING_ID, -1) //
                    .set(ImpactResultType.SETTING_TYPE_ID, 2).getMo();
            aggregatedTotalReturnImpactMos.add(aggregatedImpactMo);
        }
        return aggregatedTotalReturnImpactMos;
    }

    private static HierarchyManager initHierarchy(MoSet moSet, MoAccess moAccess) {
        // Declarations give the links: root to portfolios through association objects, portfolio
        // to share classes on PORTF_ID, and share class to impact rows whose ENTITY_ID equals the
        // share id, kept only when the row's entity type is 11. Sorters order portfolios by name
        // under the root, share classes by name under a portfolio, and impact rows by their label
        // text, case-sensitively, under a share class.
        HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet)
                // *****************************************
                // DECLARATION
                // *****************************************
                .declareHierarchyAssocType(HierarchyRootType.ID, PortfolioType.ID)
                // Portefeuilles
                .declare(PortfolioType.ID, PortfolioShareClassType.PORTF_ID)
                // Classes d'actions
                .declare(PortfolioShareClassType.PORTF_SHARE_ID, ImpactResultType.ENTITY_ID, MoFilter.ALL,
                        mo -> IntegerUtils.equals(Integer.valueOf(11), mo.get(ImpactResultType.ENTITY_TYPE_ID)))
                // *****************************************
                // TRI
                // *****************************************
                .registerSorter(HierarchyRootType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(PortfolioType.NAME))
                .registerSorter(PortfolioType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(PortfolioShareClassType.NAME))
                .registerSorter(PortfolioShareClassType.INSTANCE,
                        StringifierSorter.initNotIgnoringCase(moSet, new ImpactWithoutSettingStringifier(moAccess.getDescriptionHandler(), moSet)));

        // Runs after the declarations and before builder.get, so the root and the
        // root-to-portfolio links are in the set when the hierarchy is read.
        ManagedObject rootMo = createAssociations(moSet, moAccess);

        // *****************************************
        // Récupération de la hiérarchie
        // *****************************************
        return builder.get(rootMo);
    }

    private static ManagedObject createAssociations(MoSet moSet, MoAccess moAccess) {
        // The root is installed as the set's root object; the portfolios hang from it only through
        // the association objects created below.
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        moSet.reset(new ObjectType[] { HierarchyRootType.INSTANCE }, Collections.singletonList(rootMo));

        Set<ManagedObject> moToAdd = new HashSet<ManagedObject>();
        // One query is made per impact row on a share class, fetching only that share's PORTF_ID;
        // several rows for shares of one portfolio each create an association to that same
        // portfolio.
        Collection<ManagedObject> impactResultMos = moSet.getAll(ImpactResultType.INSTANCE, new MoFieldFilter(ImpactResultType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTF_SHARE)));
        for (ManagedObject impactResultMo : impactResultMos) {
            ManagedObject shareMo = moAccess.startQuery(PortfolioShareClassType.INSTANCE,
                Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, impactResultMo.get(ImpactResultType.ENTITY_ID)))
                    .select(PortfolioShareClassType.PORTF_ID).execute().getFirstOrNull();
            moToAdd.add(HierarchyAssocType.createAssociation(shareMo.get(PortfolioShareClassType.PORTF_ID), rootMo));
        }
        // All associations are written into the set in one reset after the loop.
        moSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, moToAdd);
        return rootMo;
    }

    @Override
    public JMoTreePanel getTreePanel() {
        JMoTreePanel treePanel = super.getTreePanel();
        JMoTree moTree = treePanel.getTree();
        // The root is a technical node, so portfolios appear as the top-level entries.
        moTree.setRootVisible(false);

        // A full model refresh is fired on the finished panel, before the popup menu is attached
        // and every node is expanded.
        model.allTreeChanged();

        JMoPopupMenu popupMenu = new JMoPopupMenu();
        JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);

        moTree.setPopupMenu(popupMenu);

        // on déroule tout l'arbre
        treePanel.expandAll();

        return treePanel;
    }

    /**
     * Grouping key for the merged rows: two keys are equal only when entity type, entity and
     * result type all match.
     */
    private static class ImpactReducedKeyForTotalReturn {

        private final int entityTypeId;
        private final int entityId;
        private final int resultTypeId;

        private ImpactReducedKeyForTotalReturn(int entityTypeId, int entityId, int resultTypeId) {
            this.entityTypeId = entityTypeId;
            this.entityId = entityId;
            this.resultTypeId = resultTypeId;
        }

        public int getEntityTypeId() {
            return entityTypeId;
        }

        public int getEntityId() {
            return entityId;
        }

        public int getResultTypeId() {
            return resultTypeId;
        }

        @Override
        public int hashCode() {
            // Sum of the three ids; equal keys always give equal sums, as HashMap requires.
            // Example: keys (11, 5, 8) and (8, 5, 11) both hash to 24, and equals still tells them
            // apart.
            return (entityId + entityTypeId + resultTypeId);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof ImpactReducedKeyForTotalReturn)) {
                return false;
            }
            ImpactReducedKeyForTotalReturn otherImpactReducedKey = (ImpactReducedKeyForTotalReturn) obj;
            return this.getEntityId() == otherImpactReducedKey.getEntityId() && this.getEntityTypeId() == otherImpactReducedKey.getEntityTypeId()
                    && this.getResultTypeId() == otherImpactReducedKey.getResultTypeId();
        }
    }
}
