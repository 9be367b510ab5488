/*
 * Supplies the object reached by following a link field from the last selected object of the
 * field's source type. The target is resolved in the given MoSet on each call. Nothing is cached,
 * so the result follows the current selection.
 */
package com.brabetor.client.actions;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;

public class LinkFieldEntityProvider implements EntityProvider {
   private final LinkField linkField;
   private final MoSet moSet;
   private final MoSelectionHandler selectionHandler;

   public LinkFieldEntityProvider(final MoSelectionHandler selectionHandler, final LinkField linkField, final MoSet moSet) {
      this.selectionHandler = selectionHandler;
      this.linkField = linkField;
      this.moSet = moSet;
   }

   @Override
   public ManagedObject getEntityMo() {

      final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(linkField.getObjectType());
      return MoLinkUtils.findTargetMo(lastSelectedMo, linkField, moSet);
   }

   /**
    * Reports the link's target type, which matches what getEntityMo returns, while
    * getSourceObjectType gives the other end of the link.
    */
   @Override
   public ObjectType getObjectType() {
      return linkField.getTargetType();
   }

   public ObjectType getSourceObjectType() {
      return this.linkField.getObjectType();
   }

   public LinkField getLinkField() {
      return this.linkField;
   }

}
