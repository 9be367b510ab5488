/*
 * A Swing action that toggles the current user's favorite among all instances sharing the selected
 * instance's model name. It builds the favorite key for the selected instance, collects the ids of
 * its siblings, deletes every favorite this user has on any of them, and recreates the favorite
 * for the selection unless it was among the deleted rows. The result is at most one favorite per
 * user and model name. Enablement follows the same non-system rule as removal.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.misc.EntityFavoriteType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.util.Set;

import javax.swing.Action;

class SetUserFavoriteTableModelInstanceAction extends MoAction {
  private final MoSelectionHandler moSelectionHandler;
  private final MoSet moSet;
  private final MoAccess moAccess;
  private final TableModelInstancePanel tableModelInstancePanel;

  SetUserFavoriteTableModelInstanceAction(TableModelInstancePanel tableModelInstancePanel,
      MoSelectionHandler moSelectionHandler, MoSet moSet, Access access, MoAccess moAccess) {
    super(TableModelInstanceType.INSTANCE, moSelectionHandler, access);

    this.tableModelInstancePanel = tableModelInstancePanel;
    this.moSelectionHandler = moSelectionHandler;
    this.moSet = moSet;
    this.moAccess = moAccess;

    putValue(Action.NAME, ATRResource.getString("default"));
    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.followup.ampere"));
    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("favorite.add"));
    putValue(Action.LONG_DESCRIPTION, ATRResource.getString("favorite.add"));

    moSelectionHandler.addListener(TableModelInstanceType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(ManagedObject mo) {
        setEnabled(mo != null && !Boolean.TRUE.equals(mo.get(TableModelInstanceType.IS_SYSTEM)));
      }
    });
    setEnabled(false);
  }

  @Override
  public void actionPerformed() {
    ManagedObject instanceMo = moSelectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);

    // The key combines user, entity type and entity id, and the toggle below relies on comparing
    // it with the keys of existing favorite rows.
    Key favoriteKeyToAdd = KeyBuilder.init(EntityFavoriteType.INSTANCE)
        .set(EntityFavoriteType.USER_ID, moAccess.getUserId())
        .set(EntityFavoriteType.ENTITY_TYPE_ID, TEntityTypeType.TABLE_MODEL)
        .set(EntityFavoriteType.ENTITY_ID, instanceMo.get(TableModelInstanceType.ID))
        .getKey();

    // The set includes the selected instance's own id, since that instance shares its own model
    // name; getUniqueValues collapses any duplicate ids.
    Set<Integer> tableModelInstanceIds = getAllSameTableModelInstanceIds(instanceMo);

    // For example, if instances 1, 2 and 3 share a model name and the user's favorite is 2,
    // clicking 3 deletes favorite 2 and creates favorite 3. Clicking 2 instead deletes it and
    // creates nothing.
    MoList allBrotherInstanceMos = moSet.getAll(EntityFavoriteType.INSTANCE, new AndFilter(new MoFilter[] {
        new MoFieldFilter(EntityFavoriteType.USER_ID, moAccess.getUserId()),
        new MoFieldFilter(EntityFavoriteType.ENTITY_TYPE_ID, TEntityTypeType.TABLE_MODEL),
        new InMoFilter(EntityFavoriteType.ENTITY_ID, tableModelInstanceIds) }));

    // Clicking an instance that is already the favorite removes it without setting a new one
    boolean setFavorite = true;
    for (ManagedObject favoriteMoToDelete : allBrotherInstanceMos) {
      moSet.delete(favoriteMoToDelete.getKey());
      if (favoriteKeyToAdd.equals(favoriteMoToDelete.getKey())) {
        setFavorite = false;
      }
    }

    // No favorite is created when the selected instance was already the favorite, which turns a
    // repeated click into an unset.
    if (setFavorite) {
      moSet.create(favoriteKeyToAdd);
    }

    tableModelInstancePanel.refreshTree();
  }

  private Set<Integer> getAllSameTableModelInstanceIds(ManagedObject createdInstanceMo) {
    String rootType = createdInstanceMo.get(TableModelInstanceType.MODEL_NAME);
    return moSet.getAll(TableModelInstanceType.INSTANCE, mo -> StringUtils.equals(rootType, mo.get(TableModelInstanceType.MODEL_NAME)))
        .getUniqueValues(TableModelInstanceType.ID);
  }

  @Override
  protected boolean specificallyEnabled() {
    ManagedObject mo = selectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);
    return mo != null && !Boolean.TRUE.equals(mo.get(TableModelInstanceType.IS_SYSTEM));
  }
}
