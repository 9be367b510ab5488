/*
 * A group tree that classifies an entity at a date. compute descends from a node, keeping only
 * nodes whose Filter accepts the entity, and at the deepest accepted node calls apply. apply
 * builds SegmentationResult objects from the root down and links each one as a child of its
 * parent's result. add attaches a child and sets the parent back-link that apply, createNodeResult
 * and getParent depend on. The SegmentationEngineContext supplies result creation, the
 * stop-at-first-match switch, structure-only checking and a per-entity cache of the matched node.
 * call traverses the tree with a ResultFunctor, initFilter and resetResult prepare it for reuse,
 * and deepCopy clones the structure while sharing groups and filters.
 */
package com.brabetor.functionaltools.classification.impl;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;
import com.brabetor.functionaltools.classification.ResultFunctor;
import com.brabetor.functionaltools.classification.ResultNode;
import com.brabetor.functionaltools.classification.SegmentableDataFactory;
import com.brabetor.functionaltools.classification.SegmentationResult;
import com.brabetor.functionaltools.classification.SegmentedInfo;
import com.brabetor.functionaltools.classification.filter.Filter;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessor;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Hierarchical node of group.
 */
public class Node implements ResultNode {

    private final ManagedObject group;
    private final Filter filter;
    /**
     * Built by apply or createNodeResult, or set directly through setResult. It is null before
     * that and after resetResult.
     */
    private SegmentationResult result;
    private Node parent;
    /**
     * Null until the first add; getChildren turns null into an empty list.
     */
    private List<Node> children = null;

    public Node(final ManagedObject group) {
        this.group = group;
        this.filter = Filter.AND_NULL;
    }

    public Node(final ManagedObject group, Filter filter) {
        this.group = group;
        this.filter = filter;
    }

    /**
     * Create a link between the node with groupMo in parameter of node in parameter.
     */
    public static <SR extends SegmentationResult> boolean addSegmentationResult(final ManagedObject groupMo, final Node node, final SegmentableDataFactory<SR> factory) {
        // Depth-first pre-order search by group ID that stops at the first match, so with
        // duplicate IDs only the first node found gets a result.
        if (Utils.equals(node.group.get(UdGroupType.ID), groupMo.get(UdGroupType.ID))) {
            createNodeResult(node, factory);
            return true;
        }

        for (final Node childNode : node.getChildren()) {
            if (addSegmentationResult(groupMo, childNode, factory)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Create a link between the node and its parent node.
     */
    private static <SR extends SegmentationResult> void createNodeResult(final Node node, final SegmentableDataFactory<SR> factory) {
        // Creates a new result with the AND_NULL filter, replacing any result the node already
        // had. The method then climbs so that every ancestor without a result gets one, and each
        // result is linked as a child of the next result up.
        SR result = factory.create(node.group, Filter.AND_NULL);
        node.result = result;
        if (node.parent == null) {
            return;
        }
        // An existing parent result is reused, which ends the climb.
        if (node.parent.result != null) {
            node.parent.result.addChild(result);
            return;
        }

        createNodeResult(node.parent, factory);
        node.parent.result.addChild(result);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <SR extends SegmentationResult> SR getSegmentationResult() {
        // Unchecked cast: the caller picks SR, and a mismatch with the factory's type fails with
        // ClassCastException where the value is used.
        return (SR) this.result;
    }

    @Override
    public String toString() {
        return this.group.get(UdGroupType.EXT_NAME) + " (" + this.group.get(UdGroupType.ID) + ")";
    }

    /**
     * Setting the parent link here lets apply and createNodeResult walk upward.
     */
    void add(final Node child) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }

        this.children.add(child);
        child.parent = this;
    }

    public Node getParent() {
        return this.parent;
    }

    ManagedObject getGroup() {
        return this.group;
    }

    /**
     * In structure-check mode only the filter's validity at the date is tested, and the entity
     * data is ignored.
     */
    public boolean accept(final Date date, final SegmentationEngineContext context, final SegmentedInfo segmentedInfo, final Integer entityId) {
        if(context.checkSegmentationStructure()) {
            return this.filter.isAcceptable(date);
        }

        return this.filter.accept(date, segmentedInfo, entityId);
    }

    private List<Node> getChildren() {
        if (this.children == null) {
            return Collections.emptyList();
        }

        return this.children;
    }

    /**
     * Returns true when this node or a descendant classified the entity. Children that do not
     * exist at the date are treated as absent.
     */
    public boolean compute(final Date date, final SegmentationEngineContext context, final SegmentedInfo segmentedInfo, final Integer entityId) {

        final boolean hasNoChild = this.hasNoChild(date);

        // a node whose children all miss the given date is rejected
        if (hasNoChild && !this.getChildren().isEmpty()){

            // unless it is a detail node
            if (this.filter.getDetailsFilterByTypology() == null) {
                return false;
            }
        }

        if (!this.accept(date, context, segmentedInfo, entityId)) {
            return false;
        }

        // An effective leaf builds results along its whole ancestor chain and is remembered in the
        // context's cache for the entity.
        if (hasNoChild) {
            this.apply(date, context);

            context.storeCurrentNodeInCache(this);

            return true;
        }

        // Without stopFirstFound every child is tried, so an entity can be classified under
        // several siblings; found records whether any of them matched.
        boolean found = false;
        for (final Node child : this.getChildren()) {
            if (child.compute(date, context, segmentedInfo, entityId)) {
                if(context.stopFirstFound()) {
                    return true;
                }
                found = true;
            }
        }

        return found;
    }

    /**
     * Without a date, only the structural child list counts.
     */
    private boolean hasNoChild(final Date date) {
        if (date == null) {
            return this.getChildren().isEmpty();
        }

        // with a date, only children existing at that date count
        if (this.getChildren().isEmpty()) {
            return true;
        }

        for (final Node node : this.getChildren()) {
            if (node.exist(date)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A node exists at a date if any descendant exists or its own filter accepts the date. A
     * parent whose filter rejects the date therefore still counts when one of its children is
     * valid.
     */
    private boolean exist(final Date date) {
        for (final Node node : this.getChildren()) {
            if (node.exist(date)) {
                return true;
            }
        }

        return this.filter.isAcceptable(date);
    }

    /**
     * Recursing to the parent first ensures the parent's result exists before this node links its
     * own result to it. On a depth-2 node, results are created for the root, then the middle node,
     * then this node.
     */
    public void apply(final Date date, final SegmentationEngineContext context) {
        if (this.parent != null) {
            this.parent.apply(date, context);
        }

        if (this.result == null) {
            this.result = context.createResult(this.group, this.filter);
            if (this.parent != null) {
                this.parent.getSegmentationResult().addChild(this.result);
            }
        }

        // Only the effective leaf receives apply(true) and is logged as properly classified;
        // ancestors with existing children at the date receive apply(false).
        final boolean isLeaf = this.hasNoChild(date);
        this.result.apply(isLeaf);

        if(isLeaf){
            context.logProperlyClassified();
        }
    }

    /**
     * Performs the same traversal as the overload below, but reads the segment from the context.
     */
    @SuppressWarnings("unused")
    public void call(final ResultFunctor resultFunctor, final SegmentationEngineContext context) {
        resultFunctor.enter(this, this.group, context.getSegmentMo());
        for (final Node node : this.getChildren()) {
            node.call(resultFunctor, context);
        }

        resultFunctor.leave(this, this.group);
    }

    /**
     * enter runs before the children and leave after them, so a functor can keep track of the
     * current path.
     */
    public void call(final ResultFunctor resultFunctor, final ManagedObject segmentMo) {
        resultFunctor.enter(this, this.group, segmentMo);
        for (final Node node : this.getChildren()) {
            node.call(resultFunctor, segmentMo);
        }

        resultFunctor.leave(this, this.group);
    }

    /**
     * Filters are shared with any deepCopy clones, so resetting them here affects those copies
     * too.
     */
    public void initFilter(final FilteredAccessor filteredAccessor) {
        this.filter.reset(filteredAccessor);
        for (final Node node : this.getChildren()) {
            node.initFilter(filteredAccessor);
        }
    }

    /**
     * Clears results across the whole subtree so the next apply rebuilds them.
     */
    public void resetResult() {
        this.result = null;
        this.getChildren().forEach(Node::resetResult);

    }

    public void setResult(final SegmentationResult result) {
        this.result = result;
    }

    /**
     * The adapter runs on each original and copy pair and may give the copy a result. Group and
     * filter objects are shared, not cloned.
     */
    public Node deepCopy(final BiConsumer<Node,Node> adpater) {
        Node nodeCopy = new Node(group, filter);
        adpater.accept(this, nodeCopy);

        deepCopyChildren(adpater, nodeCopy, this);

        return nodeCopy;
    }

    private void deepCopyChildren(BiConsumer<Node, Node> adapter,  Node parentCopy, Node parent) {
        for (Node child : parent.getChildren()) {
            Node childCopy = new Node(child.group, child.filter);
            // add sets the copy's parent link before the adapter runs, so the adapter sees the
            // copy already attached.
            parentCopy.add(childCopy);
            adapter.accept(child, childCopy);
            // A child result is linked only when the adapter set one, and linking requires the
            // parent copy to hold a result too.
            if(childCopy.result != null) {
                parentCopy.result.addChild(childCopy.result);
            }

            deepCopyChildren(adapter, childCopy, child);
        }
    }

}
