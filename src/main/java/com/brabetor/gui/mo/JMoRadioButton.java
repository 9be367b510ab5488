/*
 * Radio button that runs a MoFunctor on the currently selected managed object when clicked,
 * enabled only while exactly one object is selected. Its checked state can be saved and restored
 * as a user preference keyed by screen code and component name, when restoring is enabled
 * globally.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.RestoreSaveFunctor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JRadioButton;

/**
 * RadioButton component calling a functor on the selected object
 */
public class JMoRadioButton extends JRadioButton implements MoSelectionListener, RestoreSaveFunctor {
   private ManagedObject selectedMo;

   public JMoRadioButton(String label, MoFunctor functor) {
      setName(label);
      setAction(new AbstractAction(label) {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Reads selectedMo at click time, so the functor gets whatever object is selected
            // then.
            functor.accept(selectedMo);
         }
      });
      setEnabled(false);
   }

   @Override
   public void moSelected(ManagedObject mo) {
      setEnabled(mo != null);
      this.selectedMo = mo;
   }

   @Override
   public void mosSelected(ManagedObject[] mos) {
      // A multiple selection disables the button and drops the stored object.
      moSelected(null);
   }
   
   @Override
   public void restoreComponentPreferences(String screenCode) {
      if (UserPreferencesManager.isRestoreComponentEnabled()) {
         String prefValue = UserPreferencesManager.getComponentValue(screenCode, getName());
         // Any value other than "true" in any letter case, including a missing one, unchecks the
         // button.
         setSelected("true".equalsIgnoreCase(prefValue));
      }
   }

   @Override
   public void saveComponentPreferences(String screenCode) {
      if (UserPreferencesManager.isRestoreComponentEnabled()) {
         // Stored as the text "true" or "false", which the restore method parses back.
         UserPreferencesManager.setComponentValue(screenCode, getName(), "" + isSelected());
      }
   }

   @Override
   public void addRestoreFunctor(RestoreSaveFunctor restoreFunctor) {
   }
}
