/*
 * Builds trees in which each report is a root-to-leaf path of typed nodes: entity ids, doubles,
 * dates and fields. Identical prefixes share nodes. When a level holds more children than its node
 * type allows, all of them collapse into one node that stands for the whole group. processLeaves
 * aggregates, then passes every leaf path to a functor. Callers rebuild data from each path by
 * position.
 */
package com.brabetor.checks.entities;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Structure permettant d'agréger en arbre des messages techniques identiques.
 */
public class MessageTree {

  public static RootNode initRoot() {
    return new RootNode();
  }

  /**
   * Noeud de base pour un arbre de données représentant un message technique
   */
  public interface Node {

    /**
     * Each add returns the child that now holds the value, either an existing match or a new node,
     * so calls can be chained to build one path.
     */
    public Node add(Integer entityId);

    public Node add(Double value);

    public Node add(Date date);

    public Node add(Field field);

    public void addInfo(Object info);
  }

  /**
   * Fonction appliquée sur chaque feuille d'un arbre de messages
   */
  public interface Functor {
    public void run(Node[] dn);
  }

  private static abstract class AbstractNode implements Node {
    /**
     * Within the shown callers a level holds nodes of one type, which is why aggregateNode reads
     * the limit from the first child only.
     */
    protected final List children = new ArrayList();
    private Object info;

    public Node add(Date date) {
      return add(new PeriodNode(date));
    }

    public Node add(Integer entityId) {
      return add(new EntityNode(entityId));
    }

    public Node add(Double value) {
      return add(new DoubleNode(value));
    }

    public Node add(Field field) {
      return add(new FieldNode(field));
    }

    public void addInfo(Object info) {
      this.info = info;
    }

    public Object getInfo() {
      return info;
    }

    protected abstract void mergeNode(AbstractNode node);

    protected abstract boolean accept(Node node);

    protected abstract void apply(AbstractNode node);

    protected abstract int maxNodeAllowed();

    /**
     * Example: an entity with 21 distinct date children exceeds the PeriodNode limit of 20. The
     * dates are merged into the first one, which then spans the earliest to the latest date, and
     * all their subtrees are regrouped beneath it.
     */
    protected void aggregateNode() {
      // compression max si trop de fils
      int max = Integer.MAX_VALUE;
      if (!children.isEmpty()) {
        AbstractNode child = (AbstractNode)children.get(0);
        max = child.maxNodeAllowed();
      }
      if (children.size() > max) {
        AbstractNode c = (AbstractNode)children.get(0);
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
          AbstractNode node = (AbstractNode)iterator.next();
          // The loop also visits c itself. For entity, double and field nodes this clears the
          // value, and a null value then accepts any node of that type.
          c.mergeNode(node);
          node.info = null;
          // reversement des enfants
          c.mergeChildren(node);
        }
        children.clear();
        // The list is cleared only after iteration, so the merge loop never modifies the list it
        // walks.
        children.add(c);
      }

      // propagation aggrégation
      for (Iterator iterator = children.iterator(); iterator.hasNext();) {
        AbstractNode child = (AbstractNode)iterator.next();
        child.aggregateNode();
      }
    }

    /**
     * Moves the children of node under this one. Where an equal child already exists, the two
     * subtrees are merged recursively instead of being duplicated.
     */
    private void mergeChildren(AbstractNode node) {
      for (Iterator iterator = node.children.iterator(); iterator.hasNext();) {
        AbstractNode abstractNode = (AbstractNode)iterator.next();
        AbstractNode matched = add(abstractNode);
        if (matched != abstractNode) {
          matched.mergeChildren(abstractNode);
        }
      }
    }

    /**
     * Returns the first existing child that accepts the node, after letting it absorb the node
     * through apply. Only when none accepts is the node appended and returned itself.
     */
    private AbstractNode add(AbstractNode node) {
      for (Iterator iterator = children.iterator(); iterator.hasNext();) {
        AbstractNode abstractNode = (AbstractNode)iterator.next();
        if (abstractNode.accept(node)) {
          abstractNode.apply(node);
          return abstractNode;
        }
      }
      children.add(node);
      return node;
    }

    private void processLeaves(Functor functor, Stack stack) {
      // Leaves are nodes without children. The stack then holds the full path starting from the
      // level under the root, and that array is what the functor receives.
      if (children.isEmpty()) {
        Node[] dn = new Node[stack.size()];
        for (int i = 0; i < dn.length; i++) {
          dn[i] = (Node)stack.get(i);
        }
        functor.run(dn);
      }

      for (Iterator iterator = children.iterator(); iterator.hasNext();) {
        AbstractNode child = (AbstractNode)iterator.next();
        stack.push(child);
        child.processLeaves(functor, stack);
        stack.pop();
      }
    }
  }

  /**
   * Noeud racine
   */
  public static class RootNode extends AbstractNode {
    protected RootNode() {
    }

    /**
     * Only the levels under the root's children are limited, because aggregateNode is called on
     * those children and never on the root. The first level is therefore never collapsed.
     */
    public void aggregate() {
      for (Iterator iterator = children.iterator(); iterator.hasNext();) {
        AbstractNode abstractNode = (AbstractNode)iterator.next();
        abstractNode.aggregateNode();
      }
    }

    public void processLeaves(Functor functor) {
      // on agrège avant de traiter les message
      aggregate();

      Stack stack = new Stack();
      for (Iterator iterator = children.iterator(); iterator.hasNext();) {
        AbstractNode child = (AbstractNode)iterator.next();
        stack.push(child);
        child.processLeaves(functor, stack);
        stack.pop();
      }
    }

    protected void mergeNode(AbstractNode node) {
    }

    /**
     * Rejecting every node keeps a root from being merged into a path.
     */
    protected boolean accept(Node node) {
      return false;
    }

    protected void apply(AbstractNode node) {
    }

    protected int maxNodeAllowed() {
      return Integer.MAX_VALUE;
    }
  }

  public static class EntityNode extends AbstractNode {
    private Integer entityId;

    public EntityNode(Integer entityId) {
      this.entityId = entityId;
    }

    public Integer getEntityId() {
      return entityId;
    }

    protected void mergeNode(AbstractNode node) {
      // After a collapse the id is null, so the node stands for several entities and accept
      // matches any EntityNode.
      this.entityId = null;
    }

    protected boolean accept(Node node) {
      if (!(node instanceof EntityNode)) {
        return false;
      }
      if (this.entityId == null) {
        return true;
      }
      EntityNode entityNode = (EntityNode)node;
      return this.entityId.equals(entityNode.entityId);
    }

    protected void apply(AbstractNode node) {
    }

    protected int maxNodeAllowed() {
      return 50;
    }
  }

  public static class DoubleNode extends AbstractNode {
    private Double value;

    public DoubleNode(Double value) {
      this.value = value;
    }

    public Double getValue() {
      return value;
    }

    protected void mergeNode(AbstractNode node) {
      this.value = null;
    }

    protected boolean accept(Node node) {
      if (!(node instanceof DoubleNode)) {
        return false;
      }
      if (this.value == null) {
        return true;
      }
      DoubleNode doubleNode = (DoubleNode)node;
      return this.value.equals(doubleNode.value);
    }

    protected void apply(AbstractNode node) {
    }

    protected int maxNodeAllowed() {
      return 10;
    }
  }

  public static class PeriodNode extends AbstractNode {
    private Date startDate;
    private Date endDate;

    public PeriodNode(Date date) {
      this.startDate = date;
      this.endDate = date;
    }

    public Date getEndDate() {
      return endDate;
    }

    public Date getStartDate() {
      return startDate;
    }

    /**
     * A single-date node accepts only the same date. Once it spans a range, which happens only
     * after a collapse, it accepts every period and apply widens the range. Example: a range from
     * the 1st to the 20th receiving the 25th becomes the 1st to the 25th.
     */
    protected boolean accept(Node node) {
      if (!(node instanceof PeriodNode)) {
        return false;
      }
      if (!startDate.equals(endDate)) {
        return true;
      }
      PeriodNode periodNode = (PeriodNode)node;
      return periodNode.startDate.equals(this.startDate);
    }

    protected void apply(AbstractNode node) {
      PeriodNode periodNode = (PeriodNode)node;
      if (!startDate.equals(endDate)) {
        startDate = DateUtils.minDate(startDate, periodNode.startDate);
        endDate = DateUtils.maxDate(endDate, periodNode.endDate);
      }
    }

    protected int maxNodeAllowed() {
      return 20;
    }

    /**
     * Unlike the other types, merging keeps real values: the node becomes the smallest range
     * covering both periods.
     */
    protected void mergeNode(AbstractNode node) {
      PeriodNode periodNode = (PeriodNode)node;
      startDate = DateUtils.minDate(startDate, periodNode.startDate);
      endDate = DateUtils.maxDate(endDate, periodNode.endDate);
    }
  }

  public static class FieldNode extends AbstractNode {
    private Field field;

    public FieldNode(Field field) {
      this.field = field;
    }

    public Field getField() {
      return field;
    }

    protected void mergeNode(AbstractNode node) {
      this.field = null;
    }

    protected boolean accept(Node node) {
      if (!(node instanceof FieldNode)) {
        return false;
      }
      if (this.field == null) {
        return true;
      }
      FieldNode fieldNode = (FieldNode)node;
      // Fields match by reference, not by equals.
      return this.field == fieldNode.field;
    }

    protected void apply(AbstractNode node) {
    }

    protected int maxNodeAllowed() {
      return 10;
    }
  }
}
