/*
 * Check box that shows and edits one boolean field of the managed object currently selected for
 * the field's type. Selection events set the current object; update and reset events from the
 * MoSet refresh it; a user click writes the checked state back through moSet.update. Saving and
 * restoring preferences do nothing for this component.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.RestoreSaveFunctor;
import com.brabetor.gui.mo.panel.RestoreSaveHierarchyListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.util.Collection;

import javax.swing.JCheckBox;

public class JMoCheckBox extends JCheckBox implements MoSelectionListener, MoUpdateListener, MoResetListener, AbstractMoComponent,
      RestoreSaveFunctor {
   private final BooleanField field;
   private final MoSet moSet;
   private ManagedObject currentMo;
   private final boolean isGraphicalReadOnly;

   public JMoCheckBox(BooleanField field, MoSet moSet, MoSelectionHandler selectionHandler,
         MoDescriptionHandler descriptionHandler) {
      this(field, moSet, selectionHandler, descriptionHandler, false);
   }

   public JMoCheckBox(BooleanField field, MoSet moSet, MoSelectionHandler selectionHandler, 
         MoDescriptionHandler descriptionHandler, boolean isGraphicalReadOnly) {
      // The text comes from the description handler and the component name from the field's full
      // name.
      super(descriptionHandler.getName(field));
      setName(MoGuiUtils.getFieldFullName(field));
      this.field = field;
      this.moSet = moSet;
      this.isGraphicalReadOnly = isGraphicalReadOnly;
      // Stays disabled until an object is selected.
      setEnabled(false);
      selectionHandler.addListener(field.getObjectType(), this);
      moSet.addUpdateChangeListener(field.getObjectType(), this);
      moSet.addResetChangeListener(field.getObjectType(), this);
      
      // Each click writes the new checked state to the MoSet; with no current object nothing is
      // written.
      addActionListener(e -> updateCurrentMo());
      
      addHierarchyListener(new RestoreSaveHierarchyListener(this));
   }

   @Override
   public void moSelected(ManagedObject mo) {
      currentMo = mo;
      // A graphically read-only box stays disabled even while an object is selected.
      setEnabled(isGraphicalReadOnly ? false : (currentMo != null));
      updateStatus();
   }

   @Override
   public void mosSelected(ManagedObject[] mos) {
      // A multiple selection is treated as no selection, so the box is disabled and unchecked.
      moSelected(null);
   }

   private void updateStatus() {
      setSelected((currentMo == null) ? false : getCurrentFieldValue());
   }

   @Override
   public void moUpdated(ManagedObject mo, Field field, Object value) {
      // Reacts only when this field changed on the object matching the current one per
      // MoUtils.equals, then keeps the new instance so later reads and writes use it.
      if (field.equals(this.field) && MoUtils.equals(mo, currentMo)) {
         this.currentMo = mo;
         updateStatus();
      }
   }

   @Override
   public void moSetReset(Collection modifiedTypes) {
      // After a reset the current object is looked up again by key, and whatever findMo returns
      // becomes the selection.
      moSelected(findAgain(currentMo, moSet));
   }

   private ManagedObject findAgain(ManagedObject mo, MoSet moSet) {
      return (mo != null) ? moSet.findMo(mo.getKey()) : null;
   }

   public boolean getCurrentFieldValue() {
      if (currentMo == null) {
         return false;
      }
      Boolean value = currentMo.get(field);
      // A null field value shows as unchecked.
      return (value != null) && value;
   }
   
   private void updateCurrentMo() {
      if (currentMo == null) {
         return;
      }
      Boolean displayedValue = isSelected();
      moSet.update(currentMo.getKey(), field, displayedValue);
   }

   @Override
   public void restoreComponentPreferences(String screenCode) {
      // Components are never restored
   }

   @Override
   public void saveComponentPreferences(String screenCode) {
      // Components are never saved
   }
   
   @Override
   public void addRestoreFunctor(RestoreSaveFunctor restoreFunctor) {
   }
}
