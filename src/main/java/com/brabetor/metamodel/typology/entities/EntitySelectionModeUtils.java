/*
 * Dispatches an EntitySelectionMode to the matching method of an EntitySelectionModeVisitor and
 * builds per-mode answers on that: the integer id field of the selected entity type and the
 * message to show when nothing is selected. visitEntitySelectionMode holds the one switch;
 * safeVisit turns any failure into InvalidCodeException, while visit passes checked exceptions on.
 * Each helper creates a fresh visitor, visits, then reads the field that visitor set, so visitor
 * state lives for one call only. Two more helpers filter EntityContainer pairs by type id and find
 * the mode for a type id.
 */
package com.brabetor.metamodel.typology.entities;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class EntitySelectionModeUtils {

    /**
     * Rethrows InvalidCodeException unchanged so the null-mode and unknown-mode messages survive,
     * and wraps every other exception, checked or not, in a new InvalidCodeException so callers
     * need no throws clause.
     */
    public static void safeVisit(EntitySelectionMode entitySelectionMode, EntitySelectionModeVisitor entitySelectionModeVisitor) {

        try {
            visitEntitySelectionMode(entitySelectionMode, entitySelectionModeVisitor);
        } catch (InvalidCodeException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidCodeException(e);

        }
    }

    /**
     * Same dispatch without wrapping; the caller must handle the checked Exception that the
     * visitor methods declare.
     */
    public static void visit(EntitySelectionMode entitySelectionMode, EntitySelectionModeVisitor entitySelectionModeVisitor) throws Exception {

        visitEntitySelectionMode(entitySelectionMode, entitySelectionModeVisitor);
    }

    /**
     * Returns null for ALL_PORTFOLIOS, XPERF and EMPTY because their visitor methods leave idField
     * unset; for example SHARE gives PortfolioShareClassType.PORTF_SHARE_ID and BENCHMARK gives
     * BenchmarkType.BENCH_ID.
     */
    public static AbstractField<Integer> getIdField(EntitySelectionMode entitySelectionMode) {

        IdFieldSelectionModeVisitor idFieldSelectionModeVisitor = new IdFieldSelectionModeVisitor();
        safeVisit(entitySelectionMode, idFieldSelectionModeVisitor);
        return idFieldSelectionModeVisitor.getIdField();
    }

    /**
     * Returns an empty string for ALL_PORTFOLIOS, XPERF and EMPTY, whose visitor methods keep the
     * default; any other mode returns the resource text for its externalPerf key, for example
     * BENCHMARK reads externalPerf.noBenchmark.
     */
    public static String getErrorMessageIfNoSelection(EntitySelectionMode entitySelectionMode) {

        ErrorMessageIfNothingSelectedEntityModeVisitor entitySelectionModeVisitor = new ErrorMessageIfNothingSelectedEntityModeVisitor();
        safeVisit(entitySelectionMode, entitySelectionModeVisitor);
        return entitySelectionModeVisitor.getMessage();
    }

    /**
     * Keeps one message that the single visit method run by dispatch may overwrite; getMessage is
     * meant to be read after the visit.
     */
    public static class ErrorMessageIfNothingSelectedEntityModeVisitor implements EntitySelectionModeVisitor {

        /**
         * Default kept when the visited mode sets no message.
         */
        private String message = "";

        @Override
        public void visitAllPortfolios() {

        }

        @Override
        public void visitPortfolio() {

            message = ATRResource.getString("externalPerf.noPortfolio");
        }

        @Override
        public void visitPortfolioLot() {

            message = ATRResource.getString("externalPerf.noPortfolioLot");
        }

        @Override
        public void visitShare() {

            message = ATRResource.getString("externalPerf.noShare");
        }

        @Override
        public void visitSettingGroup() {

            message = ATRResource.getString("externalPerf.noSettingGroup");
        }

        @Override
        public void visitIndex() {

            message = ATRResource.getString("externalPerf.noIndex");
        }

        @Override
        public void visitIndexLot() {

            message = ATRResource.getString("externalPerf.noIndexLot");
        }

        @Override
        public void visitBenchmark() {

            message = ATRResource.getString("externalPerf.noBenchmark");
        }

        @Override
        public void visitBenchmarkLot() {

            message = ATRResource.getString("externalPerf.noBenchmarkLot");
        }

        @Override
        public void visitFirm() throws Exception {

            message = ATRResource.getString("externalPerf.noFirm");
        }

        @Override
        public void visitComposite() throws Exception {

            message = ATRResource.getString("externalPerf.noComposite");
        }

        @Override
        public void visitCompositeLot() throws Exception {
            message = ATRResource.getString("externalPerf.noCompositeLot");
        }

        /**
         * XPERF, like ALL_PORTFOLIOS and EMPTY, leaves the message empty.
         */
        @Override
        public void visitXPerf() {

        }

        @Override
        public void visitThirdParty() throws Exception {
            message = ATRResource.getString("externalPerf.noThirdParty");
        }

        @Override
        public void visitEmpty() throws Exception {
        }

        public String getMessage() {

            return message;
        }
    }

    /**
     * Stores the id field of the visited entity type; the casts to AbstractField<Integer> are
     * unchecked, so the compiler does not verify the field's value type.
     */
    private static class IdFieldSelectionModeVisitor implements EntitySelectionModeVisitor {

        /**
         * Stays null for modes whose visit method assigns nothing.
         */
        AbstractField<Integer> idField = null;

        @Override
        public void visitAllPortfolios() {

        }

        @Override
        public void visitPortfolio() {

            idField = (AbstractField<Integer>) PortfolioType.ID;
        }

        @Override
        public void visitPortfolioLot() {

            idField = (AbstractField<Integer>) PortfolioLotType.ID;
        }

        @Override
        public void visitShare() {

            idField = (AbstractField<Integer>) PortfolioShareClassType.PORTF_SHARE_ID;
        }

        @Override
        public void visitSettingGroup() {

            idField = (AbstractField<Integer>) SettingGroupType.ID;
        }

        @Override
        public void visitIndex() {

            idField = (AbstractField<Integer>) CompositeIndexType.ID;
        }

        @Override
        public void visitIndexLot() {

            idField = (AbstractField<Integer>) IndexLotType.ID;
        }

        @Override
        public void visitBenchmark() {

            idField = (AbstractField<Integer>) BenchmarkType.BENCH_ID;
        }

        @Override
        public void visitBenchmarkLot() {

            idField = (AbstractField<Integer>) BenchmarkLotType.BENCH_LOT_ID;
        }

        @Override
        public void visitFirm() throws Exception {

            idField = (AbstractField<Integer>) GipsFirmType.ID;
        }

        @Override
        public void visitComposite() throws Exception {

            idField = (AbstractField<Integer>) GipsCompositeType.ID;
        }

        @Override
        public void visitCompositeLot() throws Exception {

            idField = (AbstractField<Integer>) CompositeLotType.ID;
        }

        @Override
        public void visitXPerf() {

        }

        @Override
        public void visitThirdParty() throws Exception {

            idField = (AbstractField<Integer>) ThirdPartyType.ID;
        }

        @Override
        public void visitEmpty() throws Exception {

        }

        public AbstractField<Integer> getIdField() {

            return idField;
        }
    }

    /**
     * Has one method per EntitySelectionMode constant; a new constant needs a method here, a case
     * in visitEntitySelectionMode and an implementation in each visitor, or it reaches the default
     * branch and throws.
     */
    public static interface EntitySelectionModeVisitor {

        void visitAllPortfolios() throws Exception;

        void visitPortfolio() throws Exception;

        void visitPortfolioLot() throws Exception;

        void visitShare() throws Exception;

        void visitSettingGroup() throws Exception;

        void visitIndex() throws Exception;

        void visitIndexLot() throws Exception;

        void visitBenchmark() throws Exception;

        void visitBenchmarkLot() throws Exception;

        void visitFirm() throws Exception;

        void visitComposite() throws Exception;

        void visitCompositeLot() throws Exception;

        void visitEmpty() throws Exception;

        /**
         * Unlike every other method here, visitXPerf declares no checked exception, so
         * implementations cannot throw one from it.
         */
        void visitXPerf();

        void visitThirdParty() throws Exception;
    }

    /**
     * Immutable pair of a boxed entity type id and entity id, neither checked for null, read by
     * getFilteredEntityIds.
     */
    public static class EntityContainer {

        private final Integer entityTypeId;
        private final Integer entityId;

        public EntityContainer(Integer entityTypeId, Integer entityId) {

            this.entityTypeId = entityTypeId;
            this.entityId = entityId;
        }

        public Integer getEntityTypeId() {

            return entityTypeId;
        }

        public Integer getEntityId() {

            return entityId;

        }
    }

    /**
     * Collects the entity id of each container whose type id matches through IntegerUtils.equals;
     * the HashSet drops duplicates and an empty collection gives an empty set. Example: containers
     * (1,10), (2,20), (1,10), (1,30) filtered on type 1 give {10, 30}.
     */
    public static Set<Integer> getFilteredEntityIds(Integer entityTypeId, Collection<EntityContainer> entityContainers) {

        Set<Integer> filteredEntityIds = new HashSet<>();
        for (EntityContainer entityContainer : entityContainers) {
            if (IntegerUtils.equals(entityContainer.getEntityTypeId(), entityTypeId)) {
                filteredEntityIds.add(entityContainer.getEntityId());
            }
        }
        return filteredEntityIds;
    }

    /**
     * Returns the first mode in array order whose type id matches, or null if none does; with
     * EntitySelectionMode.values(), id 1 gives ALL_PORTFOLIOS rather than PORTFOLIO because it is
     * declared first, and -1 gives EMPTY.
     */
    public static EntitySelectionMode getEntitySelectionMode(int entityTypeId, EntitySelectionMode[] entitySelectionModes) {

        for (EntitySelectionMode entitySelectionMode : entitySelectionModes) {
            if (entitySelectionMode.getEntityTypeId() == entityTypeId) {
                return entitySelectionMode;

            }
        }
        return null;
    }

    // *********************
    // PRIVATE METHODS
    // *********************

    private static void visitEntitySelectionMode(EntitySelectionMode entitySelectionMode, EntitySelectionModeVisitor entitySelectionModeVisitor)
            throws Exception {

        // Checked before the switch because switching on a null enum throws NullPointerException;
        // this reports it as InvalidCodeException instead, which safeVisit passes on unchanged.
        if (entitySelectionMode == null) {
            throw new InvalidCodeException("Entity Selection Mode is null");
        }
        // Each case calls one visitor method and breaks, so a visitor gets one call per dispatch.
        switch (entitySelectionMode) {
            case ALL_PORTFOLIOS:
                entitySelectionModeVisitor.visitAllPortfolios();
                break;
            case PORTFOLIO:
                entitySelectionModeVisitor.visitPortfolio();
                break;
            case PORTFOLIO_LOT:
                entitySelectionModeVisitor.visitPortfolioLot();
                break;
            case SHARE:
                entitySelectionModeVisitor.visitShare();
                break;
            case SETTING_GROUP:
                entitySelectionModeVisitor.visitSettingGroup();
                break;
            case INDEX:
                entitySelectionModeVisitor.visitIndex();
                break;
            case INDEX_LOT:
                entitySelectionModeVisitor.visitIndexLot();
                break;
            case BENCHMARK:
                entitySelectionModeVisitor.visitBenchmark();
                break;
            case BENCHMARK_LOT:
                entitySelectionModeVisitor.visitBenchmarkLot();
                break;
            case FIRM:
                entitySelectionModeVisitor.visitFirm();
                break;
            case COMPOSITE:
                entitySelectionModeVisitor.visitComposite();
                break;
            case COMPOSITE_LOT:
                entitySelectionModeVisitor.visitCompositeLot();
                break;
            case XPERF:
                entitySelectionModeVisitor.visitXPerf();
                break;
            case THIRD_PARTY:
                entitySelectionModeVisitor.visitThirdParty();
                break;
            case EMPTY:
                entitySelectionModeVisitor.visitEmpty();
                break;
            // Reached only by a constant without a case above; each of the fifteen current
            // constants has one.
            default:
                throw new InvalidCodeException("Invalid Entity Selection Mode");

        }
    }

}
