/*
 * Links asset-allocation report components to the report setting last selected in the panel, for a
 * panel whose tree lists components and whose table lists association objects. Each association is
 * stored in the panel context's MoSet under a key built from the selected setting's code and the
 * component's code. Adding, removing and the association check therefore need a setting to be
 * selected; with none, they do nothing or answer false. New associations go after the current
 * highest position, and removals shift later positions down by one. Each batch add or remove ends
 * with a single refresh of the template MoSet view.
 */
package com.brabetor.client.assetallocation.settings;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtree.TreeSelectionShownInTablePanel;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationComponentAssociationXmlType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.misc.FolderType;

class AssetAllocationSettingAssociationFunctor
    implements TreeSelectionShownInTablePanel.TreeSelectionShownInTableFunctor {

  private final MoPanelContext panelContext;

  private final MoFilter searchFilter;

  /**
   * Called once per batch in addMos and removeMos, after all the associations in that batch have
   * been changed.
   */
  private final RefreshFunctor refreshFunctorTemplateMoSet;

  AssetAllocationSettingAssociationFunctor(MoPanelContext panelContext, MoFilter searchFilter,
      RefreshFunctor refreshFunctorTemplateMoSet) {
    this.panelContext = panelContext;
    this.searchFilter = searchFilter;
    this.refreshFunctorTemplateMoSet = refreshFunctorTemplateMoSet;
  }

  @Override
  public void addMos(ManagedObject[] mos) {
    for (ManagedObject mo : mos) {
      addMo(mo);
    }
    refreshFunctorTemplateMoSet.refresh();
  }

  @Override
  public void removeMos(ManagedObject[] mos) {
    for (ManagedObject mo : mos) {
      removeMo(mo);
    }
    refreshFunctorTemplateMoSet.refresh();
  }

  @Override
  public boolean isAssociated(ManagedObject componentMo) {
    Key key = getAssociationKey(componentMo);
    // A null key means no setting is selected, so no component can count as associated.
    if (key == null) {
      return false;
    }
    return panelContext.getMoSet().findMo(key) != null;
  }

  private void addMo(ManagedObject componentMo) {
    Key key = getAssociationKey(componentMo);
    if (key == null) {
      return;
    }
    MoSet moSet = panelContext.getMoSet();

    MoList all = moSet.getAll(AssetAllocationComponentAssociationXmlType.INSTANCE);
    // The maximum is taken over every association in the MoSet, not only those of the selected
    // setting. For example, existing positions 1, 2 and 3 give the new association position 4.
    Integer max = MoUtils.getMax(all, AssetAllocationComponentAssociationXmlType.POSITION);
    int maxExistingOrder = IntegerUtils.getInt(max);

    // An association that already exists is left untouched, so adding a component twice creates no
    // duplicate and does not move its position.
    if (!moSet.contains(key)) {
      moSet.create(key);
      moSet.update(key, AssetAllocationComponentAssociationXmlType.COMPONENT_NAME,
          componentMo.get(AssetAllocationReportComponentSettingType.NAME));

      moSet.update(key, AssetAllocationComponentAssociationXmlType.POSITION, maxExistingOrder + 1);
    }

  }

  private void removeMo(ManagedObject componentMo) {
    Key key = getAssociationKey(componentMo);
    if (key == null) {
      return;
    }
    MoSet moSet = panelContext.getMoSet();

    // shift down the positions of the associations placed after the removed one
    Integer deletedOrder = componentMo.get(AssetAllocationComponentAssociationXmlType.POSITION);
    MoList associationMosToUpdate =
        moSet.getAll(AssetAllocationComponentAssociationXmlType.INSTANCE, new StrictlyGreaterThanFilter(
            AssetAllocationComponentAssociationXmlType.POSITION, deletedOrder));

    // Example: with positions 1 to 4, removing the one at 2 moves 3 to 2 and 4 to 3, which leaves
    // 1 to 3 with no gap.
    for (ManagedObject associationMo : associationMosToUpdate) {
      int updatedOrder = associationMo.get(AssetAllocationComponentAssociationXmlType.POSITION) - 1;
      moSet.update(associationMo.getKey(), AssetAllocationComponentAssociationXmlType.POSITION,
          updatedOrder >= 0 ? updatedOrder : 1);
    }
    moSet.delete(key);
  }

  private Key getAssociationKey(ManagedObject componentMo) {
    ManagedObject settingMo =
        panelContext.getSelectionHandler().getLastSelectedMo(AssetAllocationReportSettingType.INSTANCE);
    if (settingMo == null) {
      return null;
    }

    String componentCode;
    // Tree components carry their code in CODE, while association rows carry it in COMPONENT_CODE.
    // A component and its association row therefore resolve to the same key.
    if (AssetAllocationReportComponentSettingType.INSTANCE.equals(componentMo.getObjectType())) {
      componentCode = componentMo.get(AssetAllocationReportComponentSettingType.CODE);
    } else {
      componentCode = componentMo.get(AssetAllocationComponentAssociationXmlType.COMPONENT_CODE);
    }

    return KeyBuilder
        .init(AssetAllocationComponentAssociationXmlType.INSTANCE)
        .set(AssetAllocationComponentAssociationXmlType.TEMPLATE_CODE,
            settingMo.get(AssetAllocationReportSettingType.CODE))
        .set(AssetAllocationComponentAssociationXmlType.COMPONENT_CODE, componentCode).getKey();
  }

  @Override
  public MoFilter getSourceAdditionalFilter() {

    ManagedObject settingMo =
        panelContext.getSelectionHandler().getLastSelectedMo(AssetAllocationReportSettingType.INSTANCE);
    // With no setting selected, the source tree gets MoFilter.NONE instead of the search filter.
    if (settingMo == null) {
      return MoFilter.NONE;
    }
    return getSearchMoFilter();
  }

  @Override
  public MoFilter getDestinationAdditionalFilter() {
    return getSearchMoFilter();
  }

  @Override
  public void addColumns(JMoTableBuilder tableBuilder) {
    tableBuilder.addColumn(AssetAllocationComponentAssociationXmlType.POSITION)
        .addColumn(AssetAllocationComponentAssociationXmlType.COMPONENT_CODE)
        .addColumn(AssetAllocationComponentAssociationXmlType.COMPONENT_NAME);
  }

  @Override
  public boolean isFolder(ManagedObject mo) {

    return FolderType.INSTANCE.equals(mo.getObjectType());
  }

  private MoFilter getSearchMoFilter() {
    // Folders always pass, so the search never filters out a folder. Every other object is handed
    // to the search filter.
    return (mo) -> {
      if (isFolder(mo))
        return true;
      return searchFilter.accept(mo);
    };
  }
}
