/*
 * A check that walks the group hierarchy for the last selected user-defined segment and warns when
 * a group resolves to an existing yield curve while a group still open on the current path
 * (entered but not yet left) also does. process runs the walk at most once per instance, whatever
 * object it is given, and only when a segment is selected. The visitor keeps the open groups that
 * have a curve in a list: enter adds to it and leave removes from it. Each lookup uses a parameter
 * key made of all portfolios, the selected segment and the group id.
 */
package com.brabetor.client.eqafia.params.classifassignment;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class ClassifMoCheck extends AbstractMoCheck {

  interface DataProvider {
    ReadOnlyMoSet getTreeMoSet();

    HierarchyManager getHierarchyManager();
  }

  private final DataProvider dataProvider;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;
  /**
   * Set after the first call even when no segment was selected, so every later call on this
   * instance does nothing.
   */
  private boolean hasRun = false;

  ClassifMoCheck(
      ObjectType targetType,
      DataProvider dataProvider,
      MoSelectionHandler mosSelectionHandler,
      MoDescriptionHandler descriptionHandler
  ) {
    super(targetType);
    this.dataProvider = dataProvider;
    this.selectionHandler = mosSelectionHandler;
    this.descriptionHandler = descriptionHandler;
  }

  public void process(
      ManagedObject mo,
      Date beginDate,
      Date endDate,
      ReadOnlyMoSet moSet,
      QueryBuilderFactory queryBuilderFactory,
      MoReport report
  ) {
    // process is called per object, but one walk covers the whole hierarchy, so the walk is done
    // only once.
    if (hasRun) {
      return;
    }

    HierarchyManager hierarchyManager = dataProvider.getHierarchyManager();
    final ManagedObject udSegmentMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
    // With no segment selected nothing is reported, yet hasRun still becomes true below.
    if (udSegmentMo != null) {
      CheckNodeVisitor visitor = new CheckNodeVisitor(
          report,
          dataProvider.getTreeMoSet(),
          udSegmentMo,
          descriptionHandler
      );
      hierarchyManager.process(visitor);
    }
    hasRun = true;
  }

  private static class CheckNodeVisitor implements HierarchyManager.NodeVisitor {

    /**
     * Groups entered but not yet left whose curve was found, in the order they were entered.
     */
    final List<ManagedObject> groupWithAffectedCurves = new ArrayList<>();

    private final MoReport report;
    private final ReadOnlyMoSet treeMoSet;
    private final KeyBuilder keyBuilder;
    private final MoStringifier groupStringifier;

    private CheckNodeVisitor(
        MoReport report,
        ReadOnlyMoSet readOnlyMoSet,
        ManagedObject udSegmentMo,
        MoDescriptionHandler descriptionHandler
    ) {
      this.report = report;
      this.treeMoSet = readOnlyMoSet;
      // The portfolio part (all portfolios) and the segment part of the key stay the same for the
      // whole walk. enter adds the group id for each node.
      this.keyBuilder = KeyBuilder.init(AttrUdgroupParamType.INSTANCE)
          .set(AttrUdgroupParamType.ATPTF_ID, PortfolioType.ALL_PORTFOLIOS_ID)
          .set(AttrUdgroupParamType.UD_SEGMENT_ID, udSegmentMo.get(UdSegmentType.ID));
      groupStringifier = descriptionHandler.getStringifier(UdGroupType.INSTANCE);
    }

    public void enter(HierarchyManager.Node node) {
      final ManagedObject groupMo = node.getMo();

      final Integer groupId = groupMo.get(UdGroupType.ID);

      Key groupCurveKey = keyBuilder.set(AttrUdgroupParamType.USER_DEFINED_GROUP_ID, groupId)
          .getKey();
      ManagedObject groupCurveMo = treeMoSet.findMo(groupCurveKey);

      // A group is skipped and never added to the list if it has no parameter row, no curve id, or
      // a curve id not found in the tree set. Such a group never counts as an open group with a
      // curve.
      if (groupCurveMo != null) {
        Integer yieldCurveId = groupCurveMo.get(AttrUdgroupParamType.YIELD_CURVE_ID);
        if (yieldCurveId != null) {
          ManagedObject curveMo = treeMoSet.findMo(
              KeyBuilder.createSingle(
                  YieldCurveType.INSTANCE,
                  yieldCurveId
              )
          );
          if (curveMo == null) {
            return;
          }

          // Example: group A contains group B, and both have curves. Entering A, the list is
          // empty, so there is no warning and A is added. Entering B, the list is [A], so a
          // warning with PARENTS "A" and BUCKET "B" is attached to B's parameter row on
          // YIELD_CURVE_ID, and then B is added.
          if (!groupWithAffectedCurves.isEmpty()) {
            Message message = Message.warning("msg.segm.multipleCurveAffectation")
                .set("PARENTS", getStringification(groupWithAffectedCurves))
                .set("BUCKET", groupStringifier.toString(groupMo, treeMoSet));
            report.addMessage(
                groupCurveMo.getKey(), AttrUdgroupParamType.YIELD_CURVE_ID,
                message
            );
          }

          groupWithAffectedCurves.add(groupMo);
        }
      }
    }

    /**
     * Joins the group descriptions with ", " between them and no trailing separator, e.g. "A, C".
     */
    private String getStringification(List<ManagedObject> groupWithAffectedCurves) {
      StringBuilder stringBuffer = new StringBuilder();
      Iterator<ManagedObject> iterator = groupWithAffectedCurves.iterator();
      while (iterator.hasNext()) {
        ManagedObject groupMo = iterator.next();
        stringBuffer.append(groupStringifier.toString(groupMo, treeMoSet));
        if (iterator.hasNext()) {
          stringBuffer.append(", ");
        }
      }
      return stringBuffer.toString();
    }

    /**
     * Nothing is done per node beyond enter and leave.
     */
    public void process(HierarchyManager.Node node) {

    }

    /**
     * Takes the group off the list when its subtree is finished, so siblings are not compared with
     * it. Groups skipped in enter were never added, so for them nothing changes.
     */
    public void leave(HierarchyManager.Node node) {
      final ManagedObject groupMo = node.getMo();
      if (groupWithAffectedCurves.contains(groupMo)) {
        groupWithAffectedCurves.remove(groupMo);
      }
    }
  }
}
