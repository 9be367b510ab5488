/*
 * Shows the classification groups of the selected slot's segment as a checkable tree. A group
 * counts as checked when no exception-group object exists for that group and slot, and unchecking
 * a group creates such an object. The constructor first loads the segment's groups, group language
 * rows and hierarchy links into the shared MoSet. It then builds the tree, which reads those
 * objects from the set. Checking or unchecking a group cascades to all of its descendants. The
 * renderer shows a collapsed group in bold when some group below it is still checked.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.client.utils.classification.UdGroupSorter;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.dialog.AbstractUndecoratedContextDialog;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSlotExceptionGroupType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Dialog for manipulating the classification groups of an asset breakdown setting slot.
 */
class ClassifDialog extends AbstractUndecoratedContextDialog {

  private final MoSet moSet;
  private final MoAccess moAccess;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;
  /**
   * Passed to the tree builder, which uses it for the dialog's read-only mode.
   */
  private final boolean isRightReadOnly;

  ClassifDialog(final Component parent, final MoSet moSet, final MoAccess moAccess,
          final MoSelectionHandler selectionHandler, final MoDescriptionHandler descriptionHandler,
          boolean isRightReadOnly) {
    super(parent);
    this.moSet = moSet;
    this.moAccess = moAccess;
    this.selectionHandler = selectionHandler;
    this.descriptionHandler = descriptionHandler;
    this.isRightReadOnly = isRightReadOnly;
    // loadData must run before createLayoutComponent, because the hierarchy manager and the root
    // lookup read the groups and links that loadData puts into the set.
    loadData();
    setComponent(createLayoutComponent());
  }

  /**
   * Without a selected slot or a slot segment, the set is left as it is.
   */
  private void loadData() {
    ManagedObject slotMo = selectionHandler.getLastSelectedMo(AssetBreakdownSettingSlotType.INSTANCE);
    if (slotMo == null) {
      return;
    }
    Integer segmentId = slotMo.get(AssetBreakdownSettingSlotType.SEGMENT_ID);
    if (segmentId == null) {
      return;
    }

    // The groups already in the set are read before the reset. They are then added to the list
    // passed to reset, so they stay in it alongside the rows just queried.
    MoList udGroupMos = moSet.getAll(UdGroupType.INSTANCE);
    // The three queries run in one runQueries call. The language and hierarchy queries join to
    // UdGroupType through its ID and keep only rows whose group belongs to the slot's segment.
    List<ManagedObject> hierarchyAndGroupMos = moAccess.runQueries(new MoQuery[] {
            moAccess.startQuery(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)).selectAll(),
            moAccess.startQuery(UdGroupLgType.INSTANCE,
            Constraints.and(
                    Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
                    Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)
            )).selectAll(),
            moAccess.startQuery(UdHierarchyType.INSTANCE,
            Constraints.and(
                    Constraints.equal(UdHierarchyType.ANCESTOR_ID, UdGroupType.ID),
                    Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)
            )).selectAll() });
    hierarchyAndGroupMos.addAll(udGroupMos);
    moSet.reset(new ObjectType[] { UdHierarchyType.INSTANCE, UdGroupLgType.INSTANCE, UdGroupType.INSTANCE },
            hierarchyAndGroupMos);
  }

  protected JPanel createLayoutComponent() {
    // Groups are linked parent to child through UdHierarchy rows, from ANCESTOR_ID to GROUP_ID.
    // Children are sorted by UdGroupSorter, and check states come from CheckFunctor.
    final HierarchyManager hierarchyManager = HierarchyManagerBuilder.init(moSet)
            .declare(UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID)
            .registerSorter(UdGroupType.INSTANCE, new UdGroupSorter(moSet))
            .registerChecker(UdGroupType.INSTANCE, new CheckFunctor())
            .get(getRootUdGroup());
    JMoTreePanel treePanel = JMoTreeBuilder.init(new DefaultMoTreeModel(hierarchyManager), moSet, selectionHandler,
            descriptionHandler, isRightReadOnly)
            .useObjectTypeRenderer(UdGroupType.INSTANCE, new UdGroupRenderer())
            .getTreePanel();
    treePanel.setName("treePanel");

    JMoTree moTree = treePanel.getTree();
    // The root group is shown with its own handle, so the whole segment can be collapsed or
    // checked from the top.
    moTree.setRootVisible(true);
    moTree.setShowsRootHandles(true);

    return treePanel;
  }

  /**
   * The root is the group whose single-key value equals the slot's segment id; for example,
   * segment 7 gives the group keyed 7.
   */
  private ManagedObject getRootUdGroup() {
    ManagedObject slotMo = selectionHandler.getLastSelectedMo(AssetBreakdownSettingSlotType.INSTANCE);
    Integer segmentId = slotMo.get(AssetBreakdownSettingSlotType.SEGMENT_ID);
    return moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, segmentId));
  }

  /**
   * Maps the tree's check state onto exception-group objects for the currently selected slot,
   * where the absence of an object means the group is checked.
   */
  private class CheckFunctor implements MoCheckFunctor {

    @Override
    public boolean isChecked(ManagedObject udGroupMo) {
      return moSet.findMo(getExceptionGroupKey(udGroupMo)) == null;
    }

    /**
     * The key is built from the group's ID and the selected slot's SLOT_ID, so the same group can
     * have a different state in each slot.
     */
    private Key getExceptionGroupKey(ManagedObject udGroupMo) {
      ManagedObject slotMo = selectionHandler.getLastSelectedMo(AssetBreakdownSettingSlotType.INSTANCE);
      Integer slotId = slotMo.get(AssetBreakdownSettingSlotType.SLOT_ID);
      return KeyBuilder.init(AssetBreakdownSlotExceptionGroupType.INSTANCE)
              .set(AssetBreakdownSlotExceptionGroupType.UD_GROUP_ID, udGroupMo.get(UdGroupType.ID))
              .set(AssetBreakdownSlotExceptionGroupType.SETTING_SLOT_ID, slotId).getKey();
    }

    @Override
    public boolean isEnable(ManagedObject udGroupMo) {
      return true;
    }

    /**
     * Checking deletes the exception and unchecking creates it, each only when the state actually
     * changes. The same call then runs on every child reached through hierarchy rows. For example,
     * unchecking a group with two leaf children creates three exception objects.
     */
    @Override
    public void setChecked(ManagedObject udGroupMo, boolean isChecked) {
      Key exceptionGroupKey = getExceptionGroupKey(udGroupMo);
      ManagedObject exceptionGroupMo = moSet.findMo(exceptionGroupKey);
      if (isChecked) {
        if (exceptionGroupMo != null) {
          moSet.delete(exceptionGroupKey);
        }
      } else {
        if (exceptionGroupMo == null) {
          moSet.create(exceptionGroupKey);
        }
      }

      MoList hierarchyMos = moSet.find(UdHierarchyType.INSTANCE, UdHierarchyType.ANCESTOR_ID,
              udGroupMo.get(UdGroupType.ID));
      for (ManagedObject hierarchyMo : hierarchyMos) {
        ManagedObject childGroupMo = MoLinkUtils.findTargetMo(hierarchyMo, UdHierarchyType.GROUP_ID, moSet);
        setChecked(childGroupMo, isChecked);
      }
    }

    @Override
    public MoCheckFunctor.CustomRenderer getCustomRenderer() {
      return MoCheckFunctor.CustomRenderer.NULL;
    }
  }

  /**
   * Picks the open or closed group icon from the expanded state, and shows the text in white when
   * the row is selected and in black otherwise.
   */
  private class UdGroupRenderer implements JMoTreeBuilder.ItemRenderer {

    @Override
    public ImageIcon getIcon(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
      if (expanded) {
        return ClassificationIcons.UD_GROUP_OPENED_ICON;
      }
      return ClassificationIcons.UD_GROUP_CLOSED_ICON;
    }

    @Override
    public Font getFont(Font defaultFont, ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
      if (leaf) {
        return defaultFont.deriveFont(Font.PLAIN);
      }
      // Only a collapsed group is bolded, since the checked descendants of an expanded group are
      // already visible.
      if (!expanded && hasChildSelected(moSet, groupMo.get(UdGroupType.ID))) {
        return defaultFont.deriveFont(Font.BOLD);
      }
      return defaultFont.deriveFont(Font.PLAIN);
    }

    @Override
    public Color getTextColor(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
      if (selected) {
        return Color.WHITE;
      }
      return Color.BLACK;
    }
  }

  /**
   * @param groupId id of a {@link com.brabetor.metamodel.segmentation.UdGroupType} mo
   * @return true if any selected group is found below in the hierarchy.
   */
  private boolean hasChildSelected(MoSet moSet, Integer groupId) {
    MoList childrenMos = moSet.find(UdHierarchyType.INSTANCE, UdHierarchyType.ANCESTOR_ID, groupId);
    // A group without children has nothing checked below it.
    if (childrenMos.isEmpty()) {
      return false;
    }
    List<Integer> childrenGroupIds = MoUtils.getValues(childrenMos, UdHierarchyType.GROUP_ID);
    ManagedObject slotMo = selectionHandler.getLastSelectedMo(AssetBreakdownSettingSlotType.INSTANCE);
    MoList childExceptionGroupMos = moSet.getAll(
            AssetBreakdownSlotExceptionGroupType.INSTANCE,
            new AndFilter(new InMoFilter(AssetBreakdownSlotExceptionGroupType.UD_GROUP_ID, childrenGroupIds),
                    new MoFieldFilter(AssetBreakdownSlotExceptionGroupType.SETTING_SLOT_ID, slotMo.get(AssetBreakdownSettingSlotType.SLOT_ID)))
    );
    if (childExceptionGroupMos.size() != childrenGroupIds.size()) {
      // some are selected
      return true;
    }
    // all childs are unselected -> must recursively check for each unselected group
    for (Integer childGroupId : childrenGroupIds) {
      if (hasChildSelected(moSet, childGroupId)) {
        return true;
      }
    }
    return false;
  }
}
