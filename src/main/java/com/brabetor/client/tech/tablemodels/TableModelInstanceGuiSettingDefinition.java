/*
 * Plugs table model instances into the GUI settings. It loads the non-system instances and all
 * TableModelInstanceLgType rows, then builds hierarchy data: a root node for each table model type
 * in the repository, the associations between those roots and the loaded instances, and links from
 * fatherId to the roots that have at least one instance. declareHierarchy is delegated to
 * TableModelInstancePanel.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.client.settings.GuiSettingDefinition;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;
import com.brabetor.tablemodel.TableModelInstanceLgType;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.util.List;
import java.util.Set;

public class TableModelInstanceGuiSettingDefinition implements GuiSettingDefinition {

  @Override
  public MoQuery[] getLoadQueries(MoAccess moAccess) {
    // Because of the IS_SYSTEM filter, system instances are never loaded here and so never appear
    // in the setting hierarchy.
    return new MoQuery[] {
        moAccess.startQuery(TableModelInstanceType.INSTANCE, Constraints.equal(TableModelInstanceType.IS_SYSTEM, false)).selectAll(),
        moAccess.startQuery(TableModelInstanceLgType.INSTANCE).selectAll() };
  }

  @Override
  public boolean createHierarchyData(Integer fatherId, ReadOnlyMoSet moSet, NextIdProvider idProvider, MoSetBuilder moSetBuilder,
      MoDescriptionHandler descriptionHandler) {
    // Root nodes are created for every repository type, even for types that have no instance.
    List<ManagedObject> tableModelRootMos = TableModelInstancePanel.createTableRootNodes(BrabetorTableModelTypeRepository.get(), descriptionHandler);
    moSetBuilder.addAll(tableModelRootMos);

    MoList settingMos = moSet.getAll(TableModelInstanceType.INSTANCE);

    List<ManagedObject> tableModelAssocMos = TableModelInstancePanel.getTableModelAssocMos(tableModelRootMos, settingMos);
    moSetBuilder.addAll(tableModelAssocMos);

    Set<String> allModelName = settingMos.getUniqueValues(TableModelInstanceType.MODEL_NAME);

    for (ManagedObject tableModelRootMo : tableModelRootMos) {
      // For example, with roots "A" and "B" but instances only for "A", only "A" is associated
      // with fatherId.
      if (!allModelName.contains(tableModelRootMo.get(TableModelInstancePanel.TableModelRootType.NAME))) {
        continue;
      }

      ManagedObject association = HierarchyAssocType.createAssociation(fatherId, tableModelRootMo.get(TableModelInstancePanel.TableModelRootType.ID));
      moSetBuilder.add(association);
    }

    // The roots and associations are added to the builder even when no instance was loaded, but in
    // that case the method returns false.
    return settingMos.isNotEmpty();
  }

  @Override
  public void declareHierarchy(HierarchyManagerBuilder hierarchyManagerBuilder, ObjectType father, Field fatherField,
      MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
    TableModelInstancePanel.declareHierarchy(hierarchyManagerBuilder, father, fatherField, descriptionHandler, moSet);
  }

  @Override
  public ObjectType[] getObjectTypes() {
    return new ObjectType[] { TableModelInstanceType.INSTANCE };
  }
}
