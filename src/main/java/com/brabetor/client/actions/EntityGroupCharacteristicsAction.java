/*
 * Builds an action that opens the group management frame for whichever group object was last
 * passed to moSelected. Each constructor sets the same long description and passes the access
 * derived from the GROUPS_SETTINGS right to changeAccess. The constructors differ only in where
 * the small icon comes from.
 */
package com.brabetor.client.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GroupManagementFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public class EntityGroupCharacteristicsAction extends MoOpenFrameAction {
   /**
    * This is set only by moSelected and stays null until then, in which case actionPerformed does
    * nothing.
    */
   private ManagedObject groupMo;
   private final ImageIcon icon;

   public EntityGroupCharacteristicsAction(MoAccess moAccess, Integer entityTypeId) {
      // The icon is looked up from the entity type id rather than supplied by the caller.
      icon = IconRepository.findIcon(entityTypeId);

      putValue(AbstractAction.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.group"));
      putValue(Action.SMALL_ICON, icon);
      changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GROUPS_SETTINGS));
   }

   public EntityGroupCharacteristicsAction(MoAccess moAccess, ImageIcon icon) {
      this.icon = icon;
      putValue(AbstractAction.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.group"));
      putValue(Action.SMALL_ICON, icon);
      changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GROUPS_SETTINGS));
   }

   public EntityGroupCharacteristicsAction(MoAccess moAccess) {
      putValue(AbstractAction.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.group"));
      // No SMALL_ICON value is put for this variant, and the icon field stays null.
      this.icon = null;
      changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GROUPS_SETTINGS));
   }

   @Override
   public void actionPerformed() {
      showGroupIFrame(groupMo);
   }

   public void moSelected(ManagedObject groupMo) {
      this.groupMo = groupMo;
   }

   private void showGroupIFrame(ManagedObject groupMo) {
      if (groupMo == null) {
         return;
      }
      // Builds the frame object from the group's key alone and hands it to FrameManager to open.
      ManagedObject frameMo = GroupManagementFrameType.frameMo(groupMo.getKey());
      FrameManager.open(frameMo);
   }

}
