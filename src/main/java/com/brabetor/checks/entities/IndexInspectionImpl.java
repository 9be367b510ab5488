/*
 * Collects missing-quote and missing-composition reports for indexes into two message trees. The
 * trees merge repeated reports as they arrive. complete walks each tree's leaves and turns every
 * path into quote or composition data on the detail for that index and category. The order of the
 * values added in each tree is the same order the leaf functors read back by position.
 */
package com.brabetor.checks.entities;

import com.brabetor.checks.entities.data.IdxwInspectionData;
import com.brabetor.checks.entities.data.QuoteInspectionData;
import com.brabetor.core.metamodel.Field;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

/**
 * Gère les messages techniques associés à un index (ou profil)
 */
public class IndexInspectionImpl extends AbstractInspectionImpl implements IndexInspection {

  private final MissingQuoteStates missingQuoteStates = new MissingQuoteStates();
  private final MissingCompoStates missingCompoStates = new MissingCompoStates();

  public IndexInspectionImpl(TechnicalMessageHandler messageHandler) {
    super(messageHandler);
  }

  @Override
  public void complete() {
    // The base class completes first, then the two trees add their aggregated data to the details.
    super.complete();
    missingQuoteStates.complete(this);
    missingCompoStates.complete(this);
  }

  public void missingQuote(Integer indexId, Field field, Date date, Integer category) {
    // The arguments are reordered to index, category, date, field to match the tree path the
    // functor decodes.
    missingQuoteStates.missingQuote(category, indexId, date, field);
  }

  public void missingCompo(Integer indexId, Field field, Date date, Integer instrId, Integer category) {
    missingCompoStates.missingCompo(category, indexId, date, instrId, field);
  }

  // type d'entité index
  int getEntityTypeId() {
    return 4;
  }

  static class MissingQuoteStates {
    private final MessageTree.RootNode rootNode = MessageTree.initRoot();

    void missingQuote(Integer category, Integer indexId, Date date, Field field) {
      // Path root, index, category, date, field. Matching nodes at each level are reused, so
      // repeating a report for the same date and field adds nothing new.
      rootNode.add(indexId).add(category).add(date).add(field);
      // Aggregation runs after every add, so a level is collapsed as soon as it exceeds its node
      // limit.
      rootNode.aggregate();
    }

    void complete(final AbstractInspectionImpl inspection) {
      rootNode.processLeaves(new MessageTree.Functor() {
        public void run(MessageTree.Node[] dn) {
          // dn holds the path from the first level below the root down to the leaf: index,
          // category, period, field. A category or field that was collapsed by aggregation comes
          // back as null here.
          Integer indexId = ((MessageTree.EntityNode)dn[0]).getEntityId();
          Integer category = ((MessageTree.EntityNode)dn[1]).getEntityId();

          EntityInspectionDetail detail = inspection.getOrCreateDetail(indexId, category);
          // After aggregation a period node may span several dates, so the quote data covers the
          // range from its earliest to its latest date.
          Date beginDate = ((MessageTree.PeriodNode)dn[2]).getStartDate();
          Date endDate = ((MessageTree.PeriodNode)dn[2]).getEndDate();

          QuoteInspectionData ref = new QuoteInspectionData(beginDate, endDate);

          // The new object only serves as a lookup key; data already on the detail for the same
          // key is reused and the field is added to it.
          QuoteInspectionData inspectionData = (QuoteInspectionData)detail.getOrCreateInspectionData(ref);
          Field field = ((MessageTree.FieldNode)dn[3]).getField();
          inspectionData.addField(field);
        }
      });
    }
  }

  static class MissingCompoStates {
    private final MessageTree.RootNode rootNode = MessageTree.initRoot();

    void missingCompo(Integer category, Integer indexId, Date date, Integer instrId, Field field) {
      // Same layout as missing quotes, with the instrument id inserted between the date and the
      // field, so the field sits at position 4 of the leaf path.
      rootNode.add(indexId).add(category).add(date).add(instrId).add(field);
      rootNode.aggregate();
    }

    void complete(final AbstractInspectionImpl inspection) {
      rootNode.processLeaves(new MessageTree.Functor() {
        public void run(MessageTree.Node[] dn) {
          Integer indexId = ((MessageTree.EntityNode)dn[0]).getEntityId();
          Integer category = ((MessageTree.EntityNode)dn[1]).getEntityId();
          EntityInspectionDetail detail = inspection.getOrCreateDetail(indexId, category);
          Date beginDate = ((MessageTree.PeriodNode)dn[2]).getStartDate();
          Date endDate = ((MessageTree.PeriodNode)dn[2]).getEndDate();
          Integer instrId = ((MessageTree.EntityNode)dn[3]).getEntityId();

          IdxwInspectionData ref = new IdxwInspectionData(beginDate, endDate, instrId);

          IdxwInspectionData inspectionData = (IdxwInspectionData)detail.getOrCreateInspectionData(ref);
          Field field = ((MessageTree.FieldNode)dn[4]).getField();
          inspectionData.addField(field);
        }
      });
    }
  }
}
