/*
 * Swing action that creates a new report format in a MoSet after asking the user for its name,
 * then selects the new format. actionPerformed takes a fresh id from MoAccess and builds a key
 * from the format type's single key field. It then creates the object in the set, writes the name
 * into it and hands the new object to the selection handler.
 */
package com.brabetor.attrib.client.panels.reporting.format;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.reporting.format.RepFormatType;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action class for the creation of a new Format
 */
class CreateNewFormatAction extends AbstractAction
{
   private final Component parentComponent;
   private final MoSet moSet;
   private final MoAccess moAccess;
   private final MoSelectionHandler selectionHandler;
   private final boolean isRightReadOnly;

   public CreateNewFormatAction(Component parent,
         MoSet moSet,
         MoAccess moAccess,
         MoSelectionHandler selectionHandler, boolean isRightReadOnly)
   {
      parentComponent = parent;
      this.moSet = moSet;
      this.moAccess = moAccess;
      this.selectionHandler = selectionHandler;
      this.isRightReadOnly = isRightReadOnly;
   }

   public void actionPerformed(ActionEvent e)
   {
      String name = askNewNameForNewMailTemplate();

      // A null name ends the action with nothing created or selected.
      if (name != null)
      {
         Integer newId = moAccess.getNextId(RepFormatType.INSTANCE, 1);
         Field result = RepFormatType.INSTANCE.getSingleKey();
         Key key = KeyBuilder.init(RepFormatType.INSTANCE).set(result, newId).getKey();
         ManagedObject newFormat = moSet.create(key);

         moSet.update(key, RepFormatType.NAME, name);

         // forward the selection
         selectionHandler.select(newFormat);
      }
   }

   public void setEnabled(boolean newValue)
   {
      // The requested newValue is ignored. The action is enabled exactly when the right is not
      // read-only, whatever the caller passes.
      super.setEnabled(!isRightReadOnly);
   }

   private String askNewNameForNewMailTemplate()
   {
      // The prompt text is the display name of the format's NAME field. The dialog starts from an
      // empty default and is also given the set, the format type and the NAME field.
      String question = moAccess.getDescriptionHandler().getName(RepFormatType.NAME);

      return MoGuiUtils.askForANewName(parentComponent, question, "", moSet, RepFormatType.INSTANCE, RepFormatType.NAME);
   }
}
