/*
 * Classifies a stream of managed objects into a tree of segment nodes, then lets callers visit,
 * extend or copy the results gathered in that tree. The tree, the segment object and the timeline
 * begin dates come from a tree builder, which runs once in the private constructor; the static
 * init methods only choose the object type, the stop-first-found flag and the details factory.
 * initResultFactory installs the result factory and resets the root's results, and apply then
 * feeds rows in. apply reuses per-entity cached nodes as a fast path and falls back to a full
 * compute from the root. The node tree, the context with its cache, and the single-instrument
 * flags persist across successive apply calls.
 */
package com.brabetor.functionaltools.classification;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessor;
import com.brabetor.functionaltools.classification.filter.details.DetailsFactory;
import com.brabetor.functionaltools.classification.impl.Node;
import com.brabetor.functionaltools.classification.impl.SegmentationEngineContextImpl;
import com.brabetor.functionaltools.classification.impl.SegmentationEngineTreeBuilder;
import com.brabetor.functionaltools.classification.loader.SegmentationLoader;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SegmentationEngine {

    private static final Log log = LogFactory.getLog(SegmentationEngine.class);
    private final SegmentationEngineContextImpl engineContext;
    private final Node rootNode;
    private final Node unassignedChildNode;
    /**
     * Replaced on every apply by the filtered accessor's entity id accessor, or by a
     * null-returning one in checkStructure, and handed to the context each time.
     */
    private Accessor<Integer> entityIdAccessor;
    /**
     * Timeline begin dates collected by the tree builder; getBeginDatesTimeLines returns this list
     * itself.
     */
    private final List<Date> beginDatesTimeLines;
    /**
     * When initFilterMustBeDoneOnce is set, apply runs rootNode.initFilter only while
     * initFilterDone is false; when it is not set, every apply re-runs initFilter.
     */
    private boolean initFilterDone = false;
    private boolean initFilterMustBeDoneOnce = false;

    private SegmentationEngine(SegmentationLoader segmentationLoader,
                               ObjectType objectType,
                               boolean stopFirstFound,
                               TypologyDescriptorManager typologyDescriptorManager,
                               DetailsFactory detailsFactory) {
        // The builder also supplies the unassigned child, which apply checks for null, and the
        // segment object that the context is built around.
        final SegmentationEngineTreeBuilder builder = SegmentationEngineTreeBuilder.init(segmentationLoader, typologyDescriptorManager, detailsFactory, objectType);
        this.rootNode = builder.getRootNode();
        this.unassignedChildNode = builder.getUnassignedChildNode();
        this.engineContext = new SegmentationEngineContextImpl(builder.getSegmentMo(), stopFirstFound, objectType);
        this.beginDatesTimeLines = builder.getBeginDatesTimeLines();
    }

    /**
     * The init methods differ only in object type, the stopFirstFound flag passed to the context,
     * and the details factory. The Check and Gips variants pass false, and only
     * initForInstrumentCheck uses WITH_DETAILS.
     */
    public static SegmentationEngine initForPortfolio(SegmentationLoader segmentationLoader, TypologyDescriptorManager typologyDescriptorManager) {
        return new SegmentationEngine(segmentationLoader, PortfolioType.INSTANCE, true, typologyDescriptorManager, DetailsFactory.WITHOUT_DETAILS);
    }

    public static SegmentationEngine initForShare(SegmentationLoader segmentationLoader, TypologyDescriptorManager typologyDescriptorManager) {
        return new SegmentationEngine(segmentationLoader, PortfolioShareClassType.INSTANCE, true, typologyDescriptorManager, DetailsFactory.WITHOUT_DETAILS);
    }

    public static SegmentationEngine initForShareCheck(SegmentationLoader segmentationLoader, TypologyDescriptorManager typologyDescriptorManager) {
        return new SegmentationEngine(segmentationLoader, PortfolioShareClassType.INSTANCE, false, typologyDescriptorManager, DetailsFactory.WITHOUT_DETAILS);
    }

    public static SegmentationEngine initForGips(SegmentationLoader segmentationLoader, TypologyDescriptorManager typologyDescriptorManager) {
        return new SegmentationEngine(segmentationLoader, PortfolioType.INSTANCE, false, typologyDescriptorManager, DetailsFactory.WITHOUT_DETAILS);
    }

    public static SegmentationEngine initForInstrument(SegmentationLoader segmentationLoader, TypologyDescriptorManager typologyDescriptorManager) {
        return new SegmentationEngine(segmentationLoader, ATTRInstrumentType.INSTANCE, true, typologyDescriptorManager, DetailsFactory.WITHOUT_DETAILS);
    }

    public static SegmentationEngine initForInstrumentCheck(SegmentationLoader segmentationLoader, TypologyDescriptorManager typoDescriptorManager) {
        return new SegmentationEngine(segmentationLoader, ATTRInstrumentType.INSTANCE, false, typoDescriptorManager, DetailsFactory.WITH_DETAILS);
    }

    /**
     * to call when a single instrument is used across several apply methods. The initFilter must be done once.
     */
    public void usedForSingleInstrument() {
        // Clearing initFilterDone makes the next apply run initFilter, after which later apply
        // calls skip it until this method is called again.
        initFilterMustBeDoneOnce = true;
        initFilterDone = false;
    }

    /**
     * Installs the factory before resetting the root's results, and returns this so calls can be
     * chained.
     */
    public <SR extends SegmentationResult> SegmentationEngine initResultFactory(SegmentableDataFactory<SR> segmentableDataFactory) {
        engineContext.setSegmentableDataFactory(segmentableDataFactory);
        rootNode.resetResult();
        return this;
    }

    /**
     * Uses a date accessor that returns null; with a null date, the timeline-bound typology
     * filters accept every row.
     */
    @SuppressWarnings("unused")
    public boolean applyPtf(MoStream moStream, FilteredAccessor filteredAccessor, SegmentedInfo segmentedInfo) {
        return apply(moStream, filteredAccessor, segmentedInfo, () -> null);
    }

    /**
     * Uses one fixed date for every row of the stream.
     */
    public boolean apply(MoStream moStream, FilteredAccessor filteredAccessor, SegmentedInfo segmentedInfo, Date date) {
        return apply(moStream, filteredAccessor, segmentedInfo, () -> date);
    }

    /**
     * Returns true only if the stream yielded at least one row, and closes the stream in every
     * case, even when a node throws. Rows that the root's compute does not place are applied to
     * the unassigned child, or to the root when there is none, and are reported as not segmented.
     */
    public boolean apply(MoStream moStream, FilteredAccessor filteredAccessor, SegmentedInfo segmentedInfo, Accessor<Date> dateAccessor) {
        entityIdAccessor = filteredAccessor.getEntityIdAccessor();
        // Turns off structure-check mode, which checkStructure leaves switched on.
        engineContext.setCheckSegmentationStructure(false);
        engineContext.setEntityIdAccessor(entityIdAccessor);
        // For example, after usedForSingleInstrument the first apply initialises the filters and
        // the second apply reuses them.
        if (!initFilterDone || !initFilterMustBeDoneOnce) {
            rootNode.initFilter(filteredAccessor);
            initFilterDone = true;
        }
        boolean inLoop = false;
        try {
            while (moStream.next()) {
                inLoop = true;
                final Date date = dateAccessor.get();
                final Integer entityId = entityIdAccessor.get();
                // Fast path: a node cached for this entity is used only after stillAccept
                // re-validates it and all of its ancestors for this row's date; a rejection evicts
                // the entry and falls through to a full compute.
                Node previousNode = engineContext.getFromCache(entityId);
                if (previousNode != null && stillAccept(entityId, previousNode, date)) {
                    // we go directly for the moment to build the tree using the previous node
                    previousNode.apply(date, engineContext);
                    segmentedInfo.properlySegmented();
                } else if (!rootNode.compute(date, engineContext, segmentedInfo, entityId)) {
                    if (unassignedChildNode != null) {
                        unassignedChildNode.apply(date, engineContext);
                    } else {
                        rootNode.apply(date, engineContext);
                    }
                    segmentedInfo.notSegmented();
                } else {
                    segmentedInfo.properlySegmented();
                }
            }
        } finally {
            moStream.close();
        }
        return inLoop;
    }

    /**
     * Runs a compute from the root in structure-check mode with no entity: the accessor yields
     * null, null is passed as the id, and SegmentedInfo.NULL discards the reports. The next apply
     * switches the mode off again.
     */
    public void checkStructure(Date date) {
        entityIdAccessor = () -> null;
        engineContext.setCheckSegmentationStructure(true);
        engineContext.setEntityIdAccessor(entityIdAccessor);
        rootNode.compute(date, engineContext, SegmentedInfo.NULL, null);
    }

    /**
     * Checks with a null date, which timeline-bound typology filters treat as acceptable.
     */
    public void checkStructure() {
        checkStructure(null);
    }

    public void processResults(ResultFunctor resultFunctor) {
        rootNode.call(resultFunctor, engineContext);
    }

    /**
     * Delegates to Node.addSegmentationResult with the factory installed by initResultFactory.
     */
    public boolean createAdditionalSegmentationResult(ManagedObject groupMo) {
        return Node.addSegmentationResult(groupMo, rootNode, engineContext.getSegmentableDataFactory());
    }

    /**
     * Unlike getRootResult, this also tolerates a null root.
     */
    public boolean hasRootResult() {
        return rootNode != null && rootNode.getSegmentationResult() != null;
    }

    public SegmentationResult getRootResult() {
        return rootNode.getSegmentationResult();
    }

    //
    // modification de structure segmentée
    //
    public Node copyNodes(BiConsumer<Node, Node> adapter) {
        // The adapter receives pairs of nodes during the deep copy; the engine keeps its own tree.
        return rootNode.deepCopy(adapter);
    }

    public void clearOptimisationMap() {
        // Clears the engine context, which holds the per-entity node cache that apply reads.
        engineContext.clear();
    }

    public ManagedObject getSegmentMo() {
        return engineContext.getSegmentMo();
    }

    public List<Date> getBeginDatesTimeLines() {
        return beginDatesTimeLines;
    }

    /**
     * Walks from the cached node up through its parents and tests each one against the row with
     * SegmentedInfo.NULL, so no typology reports are emitted. Returns true only when every node up
     * to and including the root accepts. A rejection drops only this entity's cache entry.
     * Reaching a parentless node that is not the root means the cached node no longer hangs under
     * this tree, so the whole context is cleared.
     */
    private boolean stillAccept(Integer entityId, Node previousNode, Date date) {
        while (previousNode != null) {
            if (!previousNode.accept(date, engineContext, SegmentedInfo.NULL, entityId)) {
                engineContext.removeCache(entityId);
                return false;
            }
            if (previousNode.getParent() == null && !Objects.equals(previousNode, rootNode)) {
                log.error("Cache out of date fallback from fastpath");
                engineContext.clear();
                return false;
            }
            previousNode = previousNode.getParent();
        }
        return true;
    }

}
