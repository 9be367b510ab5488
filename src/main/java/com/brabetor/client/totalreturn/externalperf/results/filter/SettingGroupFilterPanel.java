/*
 * Filters total-return results by one chosen entity. The user first picks a selection mode (none,
 * benchmark, index or share) and then an object of that kind in an EntitiesChoicePanel, and accept
 * keeps only results of the matching entity type that the inherited acceptFor helpers approve. The
 * choice panel is built once in the constructor, and its combos offer only entities whose ids are
 * in the inherited result id sets. Selection listeners on the shared handler, and on the panel's
 * separate portfolio-with-share handler, call the results refresh functor; a mode change also
 * reloads the entity combo for the new mode's object type first. For each result, accept hands the
 * per-mode decision to a new EntityFilterVisitor.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

/**
 * Filters results according to the entity selected in the panel
 * (benchmark, index, share).
 * <p>
 * {@link EntitySelectionModeRetriever}
 * </p>
 */
class SettingGroupFilterPanel extends MoFilterPanel{


    /**
     * Mode chooser. clear resets it to EMPTY, and setPanelEnabled switches it on or off together
     * with the choice panel.
     */
    private final JComboBox entitySelectionComboBox;
    private final EntitiesChoicePanel entitiesChoicePanel;
    /**
     * Supplies the current mode read by accept, refresh and isFilterEnabled.
     */
    private final EntitySelectionModeRetriever entitySelectionModeRetriever;

    SettingGroupFilterPanel(MoSet moSet, MoAccess moAccess,
            RefreshFunctor resultsRefreshFunctor) {
        super(moSet, moAccess, resultsRefreshFunctor);



        // These four modes are the only ones the visitor handles without throwing. Any other mode
        // offered here would reach a visit method that raises InvalidCodeException.
        EntitySelectionMode[] selectionModes = new EntitySelectionMode[]{
                EntitySelectionMode.EMPTY,
                EntitySelectionMode.BENCHMARK,
                EntitySelectionMode.INDEX,
                EntitySelectionMode.SHARE};

        // create entity selection panel
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, this.selectionHandler, this.descriptionHandler, false);

        // The builder is configured fluently and then read for the three components kept in the
        // fields. Each filter checks the candidate's id against one of the inherited result id
        // sets, so only entities that appear in the results are offered.
        EntitiesChoicePanelBuilder entitiesChoicePanelBuilder =
            EntitiesChoicePanelBuilder.init(selectionModes, editorFactory, selectionHandler, moAccess, this, moSet)
            .withEntitySelectionComboName("entitySelectionComboForSettingGroup")
            .withMaximumWith(400)
            .withoutShorcuts()
            .withBenchmarkFilter(benchMo -> {
                Integer benchId = (Integer) benchMo.get((Field) BenchmarkType.BENCH_ID);
                return resultBenchmarkIds.contains(benchId);
            })
            .withIndexFilter(indexMo -> {
                Integer indexId = (Integer) indexMo.get((Field) CompositeIndexType.ID);
                return resultIndexIds.contains(indexId);
            })
            .withPortfolioFilter(portfMo -> {
                Integer portfId = (Integer) portfMo.get((Field) PortfolioType.ID);
                return resultPortfIds.contains(portfId);
            })
            .withShareFilter(shareMo -> {
                Integer shareId = (Integer) shareMo.get((Field) PortfolioShareClassType.PORTF_SHARE_ID);
                return resultShareIds.contains(shareId);
            })
            .withoutBorder();

        this.entitySelectionComboBox =  entitiesChoicePanelBuilder.getEntitySelectionComboBox();
        this.entitiesChoicePanel = entitiesChoicePanelBuilder.getPanel();
        this.entitySelectionModeRetriever = entitiesChoicePanelBuilder.getEntitySelectionModeRetriever();


        add(this.entitiesChoicePanel,BorderLayout.CENTER);

        // refresh on entity mo selection and entity mo type selection change
        MoSingleSelectionListener listener =  new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject shareMo) {
                resultsRefreshFunctor.refresh();
            }


        };


        this.selectionHandler.addListener(CompositeIndexType.INSTANCE, listener);
        this.selectionHandler.addListener(BenchmarkType.INSTANCE, listener);
        this.selectionHandler.addListener(PortfolioShareClassType.INSTANCE, listener);
        this.selectionHandler.addListener(PortfolioType.INSTANCE, listener);
        // The portfolio picked alongside a share is held in the choice panel's own selection
        // handler, not in this.selectionHandler, so it needs a listener of its own.
        this.entitiesChoicePanel.getPortfWithShareSelectionHandler().addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject shareMo) {
                resultsRefreshFunctor.refresh();
            }});

        // On a mode change, the entity combo is reloaded for the new mode's type before the
        // results are refreshed, so the combo's choices already match the mode.
        entitiesChoicePanelBuilder.addListenerOnEntitySelection(entitySelectionMode -> {
            refresh();
            resultsRefreshFunctor.refresh();
        });


    }



    @Override
    public boolean accept(ManagedObject resultMo) {

        // For example, with mode BENCHMARK, visitBenchmark runs and only results whose entity type
        // id equals TEntityTypeType.BENCHMARK can be accepted; with EMPTY, every result passes.
        EntitySelectionMode selectionMode = entitySelectionModeRetriever.getCurrentSelectionMode();

        EntityFilterVisitor entityFilterVisitor = new EntityFilterVisitor(resultMo);

        EntitySelectionModeUtils.safeVisit(selectionMode, entityFilterVisitor);

        return entityFilterVisitor.isAccepted();



    }

    /**
     * Single-use visitor. It is built per result, reads that result's entity type id once, and
     * records the outcome in isAccepted, which stays false unless a visit method sets it.
     */
    private class EntityFilterVisitor implements EntitySelectionModeUtils.EntitySelectionModeVisitor{

        private boolean isAccepted;
        private final Integer entityTypeId;
        private final ManagedObject resultMo;

        private EntityFilterVisitor(ManagedObject resultMo) {
            this.resultMo = resultMo;
            this.entityTypeId = (Integer) resultMo.get((Field) TotalReturnResultsTableType.ENTITY_TYPE_ID);
        }

        boolean isAccepted() {
            return isAccepted;
        }




        /**
         * Modes other than EMPTY, BENCHMARK, INDEX and SHARE are not offered by this panel, so
         * these visits raise InvalidCodeException instead of deciding.
         */
        public void visitAllPortfolios() throws Exception {
            throw new InvalidCodeException("shouldn't be here !");
        }

        public void visitBenchmark() throws Exception {
            // A result for another kind of entity is rejected outright; only a matching type goes
            // on to the inherited per-entity check on BENCH_ID.
            if (entityTypeId.equals(TEntityTypeType.BENCHMARK)){
                isAccepted = acceptForEntityMo(resultMo, BenchmarkType.INSTANCE, BenchmarkType.BENCH_ID, TEntityTypeType.BENCHMARK);
            }else{
                isAccepted = false;
            }
        }

        public void visitBenchmarkLot() throws Exception {
            throw new InvalidCodeException("shouldn't be here !");
        }

        public void visitComposite() throws Exception {
            throw new InvalidCodeException("shouldn't be here !");
        }

        public void visitCompositeLot() throws Exception {
            throw new InvalidCodeException("shouldn't be here !");
        }

        /**
         * With no entity chosen, every result is kept.
         */
        public void visitEmpty() throws Exception {
            isAccepted = true;
        }

        public void visitFirm() throws Exception {
            throw new InvalidCodeException("shouldn't be here !");
        }

        public void visitIndex() throws Exception {
            if (entityTypeId.equals(TEntityTypeType.INDEX)){
                isAccepted = acceptForEntityMo(resultMo, CompositeIndexType.INSTANCE, CompositeIndexType.ID, TEntityTypeType.INDEX);
            }else{
                isAccepted = false;
            }
        }

        public void visitIndexLot() throws Exception {
            throw new InvalidCodeException("shouldn't be here !");
        }

        public void visitPortfolio() throws Exception {
            throw new InvalidCodeException("shouldn't be here !");
        }

        public void visitPortfolioLot() throws Exception {
            throw new InvalidCodeException("shouldn't be here !");
        }

        public void visitSettingGroup() throws Exception {
            throw new InvalidCodeException("shouldn't be here !");
        }

        public void visitShare() throws Exception {
            if (entityTypeId.equals(TEntityTypeType.PORTF_SHARE)){
                // Share matching uses two selections: the portfolio from the choice panel's
                // portfolio-with-share handler, and the share class from this panel's handler.
                isAccepted = acceptForShareMo(resultMo, entitiesChoicePanel.getPortfWithShareSelectionHandler().getLastSelectedMo(PortfolioType.INSTANCE), selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE));
            }else{
                isAccepted = false;
            }
        }

        public void visitThirdParty() throws Exception {
            throw new InvalidCodeException("shouldn't be here !");
        }

        public void visitXPerf() {
            throw new InvalidCodeException("shouldn't be here !");
        }
    }


    @Override
    protected void refresh() {
        // The object type of the current mode tells the choice panel which combo to reload.
        ObjectType selectedItemObjectType = entitySelectionModeRetriever.getCurrentSelectionMode().getObjectType();
        this.entitiesChoicePanel.refreshComboBox(selectedItemObjectType);
    }

    @Override
    protected void clear() {
        // The mode goes back to EMPTY, under which visitEmpty accepts every result, and the entity
        // combos are emptied.
        this.entitySelectionComboBox.setSelectedItem(EntitySelectionMode.EMPTY);
        this.entitiesChoicePanel.clearComboBoxes();
    }

    @Override
    protected void setPanelEnabled(boolean enabled) {
        entitySelectionComboBox.setEnabled(enabled);
        entitiesChoicePanel.setEnabled(enabled);

    }

    @Override
    protected boolean isFilterEnabled() {
        // The filter is active only when a mode exists and is not EMPTY; a null mode counts as no
        // filter.
        return entitySelectionModeRetriever.getCurrentSelectionMode() != null &&
        entitySelectionModeRetriever.getCurrentSelectionMode() != EntitySelectionMode.EMPTY;
    }

}
