package com.brabetor.client.eqafia.params.segmentationparams;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;

import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Interface that define methods to parametrize graphic tool.
 */
public interface SpecificSegmentationParamGraphicTool {

  /**
   * Create plugins.
   * @return list of plugins
   */
  List<SegmentationParamPlugin> createPlugins();

  /**
   * Get additional initial mo.
   * @return additional mo
   */
  MoList getAdditionnalInitialMos();

  /**
   * create additional query.
   * @param moAccess current mo access
   * @return created Query
   */
  MoQuery createAdditionnalQuery(MoAccess moAccess);

  /**
   * Return true if mos have parameters.
   * @param moSet current mo set
   * @return true if mos have parameters
   */
  boolean hasParameters(MoSet moSet);

  /**
   * If one a parameter should be display, activate it.
   * @param moSet current mo set
   */
  void activateAtLeastOneParam(MoSet moSet);

  /**
   * Delete group parameters.
   * @param moSet current mo set
   */
  void eraseGroupParams(MoSet moSet);

  /**
   * Resize table.
   * @param table main table
   * @param table2 second table
   */
  void resizeTable(JMoTreeTable table, JMoTreeTable table2);
  
  /**
   * Enable toolbar elements.
   * @param moSet current mo set
   */
  void enableToolbarElement(MoSet moSet);


  /**
   * Fix the "HideReturns" field of the parent bucket of leaf buckets defined as "HideReturns".
   *
   * @param moSet The set containing all loaded MOs, including the parent bucket to fix
   */
  void fixHideReturnsOnParentBucketForHideReturns(MoSet moSet);

  /**
   * Adds to the panel a special graphical element for setup the "HideReturns" filter
   * on the leaf buckets selected by the filter.
   *
   */
  void createLeafBucketFilterTextFieldForHideReturns(MoSet moSet);

  /**
   * Gets the filter Text component created using {@link #createLeafBucketFilterTextFieldForHideReturns(MoSet)}
   * ans adds it to the toolbar for easy access.
   *
   * @param toolbar The toolbar to add the component to
   */
  void addLeafBucketFilterToToolbarForHideReturns(JToolBar toolbar);

  /**
   * Creates a filter on leaf buckets "HideReturns" filed, based on the text entered
   * in the Text field that can be obtained using {@link #createLeafBucketFilterTextFieldForHideReturns(MoSet)}
   *
   * @param moSet The mo set used to create the filter conditions
   * @return The created filter
   */
  MoFilter createLeafBucketFilterForHideReturns(MoSet moSet);

  /**
   * Clear the content of the leaf filter Text component.
   */
  void clearLeafBucketFilterTextFieldForHideReturns();

  /**
   * Gets the matched filtered leaf buckets Mos, if any.
   *
   * @return The matched filtered leaf buckets Mos, if any.
   */
  Set<ManagedObject> getLeafBucketFilterMosForHideReturns();

  /**
   * Resize the filter text field so to have it has large as possible.
   */
  void resizeLeafBucketFilterTextFieldForHideReturns();
  
  /**
   * Create default panel in bucket calculation mode.
   * @param plugins plugins to append
   * @param dynamicGridPanelBuilder grid panel builder containing params panel
   */
  void createDefaultPanelForBucketCalculationMode(List<SegmentationParamPlugin> plugins, GUIGridPanelBuilder dynamicGridPanelBuilder);
  
  /**
   * Add an action to the toolbar that allow nodes selection on criteria bucket calculation mode.
   * @param currentTree currently displayed tree
   * @param segmentationHierarchyManager current hierarchy manager
   * @param root root component
   * @param toolBar tool bar to update
   * @param selections mo current set
   */
  void addSearchActionToToolbarForBucketCalculationMode(JMoTree currentTree, HierarchyManager segmentationHierarchyManager, JComponent root, JToolBar toolBar, ReadOnlyMoSet selections);
  
  /**
   * Add an action to the popup menu that allow nodes selection on criteria bucket calculation mode.
   * @param currentTree currently displayed tree
   * @param segmentationHierarchyManager current hierarchy manager
   * @param root root component
   * @param popupMenu popupmenu to update
   * @param selections current mo set
   */
  void addSearchActionToMenuForBucketCalculationMode(JMoTree currentTree, HierarchyManager segmentationHierarchyManager, JComponent root, JMoPopupMenu popupMenu, ReadOnlyMoSet selections);

}
