/*
 * Turns risk ex-post indicators into a Swing tree for one segment. getExPostIndicators fetches the
 * indicators from the remote service. loadIndics loads the segment, its groups, their labels and
 * their hierarchy rows into one MoSet. It makes a RiskNode per indicator, nests group nodes by
 * ancestor and hangs instrument nodes under their group's node. loadIndics also records the
 * segment's unassigned group id, so getUnassignedGroupId stays null until loadIndics has run.
 */
package com.brabetor.client.risk.expost;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.risk.RiskLoader;
import com.brabetor.client.risk.model.RiskNode;
import com.brabetor.client.utils.classification.UdGroupComparable;
import com.brabetor.client.utils.params.InstrumentPresentation;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.risk.ws.RiskExPostService;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.model.attr.ATRSKExPostIndic;
import com.brabetor.model.segmentation.Segmented;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The default risk exposure indicator loader
 */
class RiskIndicatorLoader implements RiskLoader {

  private static final Log log = LogFactory.getLog(RiskIndicatorLoader.class);

  private final RiskExPostService riskExPostService;
  private final MoAccess moAccess;
  /**
   * Written by each loadIndics call and read by getUnassignedGroupId.
   */
  private Integer unassignedGroupId;

  RiskIndicatorLoader(MoAccess moAccess) {
    this.moAccess = moAccess;
    this.riskExPostService = ServiceProxyFactory.getProxyInstance(RiskExPostService.class);
  }

  /**
   * @param ptfId    portfolio id
   * @param configId risk configuration id
   * @param periodId expost base period id
   * @param endDate  expost base period end date
   * @return list of risk expost indicators
   */
  @Override
  public List<Segmented> getExPostIndicators(Integer ptfId, Integer configId, Integer periodId, Date endDate) {
    try {
      List<ATRSKExPostIndic> riskExPostIndic =
          riskExPostService.getRiskExPostIndic(ptfId, configId, periodId, endDate);
      return new ArrayList<Segmented>(riskExPostIndic);
    } catch (BsmSystemException | BsmApplicationException e) {
      ExceptionDialog.showException(e);
      return Collections.emptyList();
    }
  }

  /**
   * Builds the tree of risk expost indicators for a segment
   *
   * @param segmentId  the segment id
   * @param indicators the indicators to place in the tree
   * @return the root node, or null if no indicator belongs to the segment itself
   */
  @Override
  public DefaultMutableTreeNode loadIndics(Integer segmentId, List<Segmented> indicators) {
    // The first batch reads the segment row, its language rows and its groups. The second reads
    // group labels in the locale's language only. The third reads hierarchy rows whose ancestor is
    // one of the segment's groups. Instruments come from the cached set rather than a query.
    MoSet moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(
        moAccess.runQueries(
            moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.ID, segmentId)).selectAll(),
            moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, segmentId)).selectAll(),
            moAccess.startQuery(UdGroupType.INSTANCE,
                Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)).selectAll())).
        addAll(
            moAccess.runQueries(
                moAccess.startQuery(UdGroupLgType.INSTANCE, Constraints.and(
                    Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
                    Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
                    Constraints.equal(UdGroupLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())
                )).selectAll())
        ).addAll(
        moAccess.runQueries(
            moAccess.startQuery(UdHierarchyType.INSTANCE,
                Constraints.and(
                    Constraints.equal(UdHierarchyType.ANCESTOR_ID, UdGroupType.ID),
                    Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)
                )).selectAll())
    ).useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE)).getMoSet();
    // Reads the unassigned group id from the segment row loaded just above.
    unassignedGroupId = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, segmentId)).get(UdSegmentType.UNASSIGNED_GROUP_ID);
    Map<Integer, RiskNode> riskNodeByUdGroupId = new HashMap<>();
    // Instrument leaves are grouped by group id and attached only after every group node is
    // linked.
    Map<Integer, List<RiskNode>> leafs = new HashMap<>();
    DefaultMutableTreeNode root = null;
    MoStringifier udGroupStringigier = TypeStringifiers.
        getStringifier(UdGroupType.INSTANCE);
    MoStringifier instrumentMoStringifier =
        InstrumentPresentation.createInstrumentMoStringifier(moSet);
    for (Segmented indicator : indicators) {
      ManagedObject udGroupMo = moSet.findMo(KeyBuilder.
          createSingle(UdGroupType.INSTANCE, indicator.getUserDefinedGroupId()));
      // A group missing from the MoSet leaves its group-level node with an empty label.
      String name = "";
      if (udGroupMo != null) {
        name = udGroupStringigier.toString(udGroupMo, moSet);
      }
      RiskNode node = new RiskNode(indicator);
      // An indicator with an instrument becomes a leaf. If the instrument is not found, no label
      // is set and RiskNode.toString falls back to the indicator itself.
      if (indicator.getInstrId() != null) {
        List<RiskNode> l = leafs.get(indicator.getUserDefinedGroupId());
        if (l == null) {
          l = new ArrayList<>();
          leafs.put(indicator.getUserDefinedGroupId(), l);
        }
        ManagedObject instrMo = moSet.findMo(KeyBuilder.
            createSingle(InstrumentType.INSTANCE, indicator.getInstrId()));
        if (instrMo != null) {
          name = instrumentMoStringifier.toString(instrMo, moSet);
          node.setLabel(name);
        }
        l.add(node);
      } else {
        riskNodeByUdGroupId.put(indicator.getUserDefinedGroupId(), node);
        node.setLabel(name);
      }
      // The root is the indicator whose group id equals the segment id; if several match, the last
      // one wins, and if none match the method returns null.
      if (segmentId.equals(indicator.getUserDefinedGroupId())) {
        root = node;
      }
    }
    MoList udGroups = moSet.getAll(UdGroupType.INSTANCE);
    // order the groups before linking each group node to its ancestor
    Collections.sort(udGroups, new Comparator<ManagedObject>() {
      @Override
      public int compare(ManagedObject groupMo1, ManagedObject groupMo2) {
        Comparable comparable1 = UdGroupComparable.createComparable(groupMo1, moSet);
        Comparable comparable2 = UdGroupComparable.createComparable(groupMo2, moSet);
        return Utils.compare(comparable1, comparable2);
      }
    });
    for (ManagedObject udGroupMo : udGroups) {
      Integer groupId = udGroupMo.get(UdGroupType.ID);
      MoList hierarchyMos = moSet.find(UdHierarchyType.INSTANCE, UdHierarchyType.GROUP_ID, groupId);
      if (hierarchyMos.isNotEmpty()) {
        // Only the first hierarchy row of a group is used as its parent link.
        ManagedObject hierarchyMo = hierarchyMos.getFirstOrNull();
        Integer parentId = hierarchyMo.get(UdHierarchyType.ANCESTOR_ID);
        RiskNode node = riskNodeByUdGroupId.get(groupId);
        if (node != null) {
          RiskNode parentNode = riskNodeByUdGroupId.get(parentId);
          if (parentNode != null) {
            parentNode.add(node);
          } else {
            // A group whose ancestor has no indicator node goes directly under the root, or is
            // left out if there is no root.
            if (root != null) {
              root.add(node);
            }
          }
        } else {
          // Reached when a group has a hierarchy row but no group-level indicator.
          log.warn(groupId + " Group not found");
        }
      }
    }
    // Example: leaves for group 8 are added under group 8's node, wherever that node ended up.
    // Leaves whose group has no group-level indicator are dropped.
    for (Integer parentId : leafs.keySet()) {
      RiskNode parentNode = riskNodeByUdGroupId.get(parentId);
      List<RiskNode> l = leafs.get(parentId);
      if (parentNode != null) {
        for (RiskNode node : l) {
          parentNode.add(node);
        }
      }
    }
    return root;
  }

  @Override
  public Integer getUnassignedGroupId() {
    return unassignedGroupId;
  }
}
