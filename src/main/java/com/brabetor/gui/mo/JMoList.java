/*
 * Swing list of the managed objects of one type, backed by MoListModel and drawn by
 * MoListCellRenderer, created only through Builder. The builder fills any unset stringifier,
 * tooltip stringifier or comparable provider from the description handler. Changes to the list
 * selection are forwarded to the MoSelectionHandler: an empty selection clears that type, one row
 * selects a single object and several rows select an array. refresh and applyFilter reload the
 * model contents, then clear the selection and redraw.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoListModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionUpdater;
import com.brabetor.gui.mo.utils.MoListCellRenderer;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * List component, tied to an objectType and a {@link MoStringifier}.
 * <p>Can be instancied using the builder pattern.
 */
public class JMoList extends JList implements SelectionUpdater {
   private final ObjectType objectType;
   private final MoSelectionHandler selectionHandler;
   private final MoListModel model;
   private final MoStringifier stringifier;
   private final boolean multipleSelection;
   
   /**
    * Holds the four required values from init plus optional settings; get resolves defaults and
    * constructs the list.
    */
   public static class Builder {
      private final ObjectType type;
      private final MoSet moSet;
      private final MoDescriptionHandler descriptionHandler;
      private final MoSelectionHandler selectionHandler;
      /**
       * Without withFilter every object of the type is listed.
       */
      private MoFilter filter = MoFilter.ALL;
      private boolean multipleSelection = false;
      private MoStringifier stringifier;
      private MoStringifier tooltipStringifier;
      private MoComparableProvider comparableProvider;
      
      private Builder(
            ObjectType type,
            MoSet moSet,
            MoDescriptionHandler descriptionHandler,
            MoSelectionHandler selectionHandler) {
         this.type = type;
         this.moSet = moSet;
         this.descriptionHandler = descriptionHandler;
         this.selectionHandler = selectionHandler;
      }
      
      public Builder withStringifier(MoStringifier stringifier) {
         this.stringifier = stringifier;
         return this;
      }
      
      public Builder withTooltipStringifier(MoStringifier tooltipStringifier) {
         this.tooltipStringifier = tooltipStringifier;
         return this;
      }
      
      public Builder withComparableProvider(MoComparableProvider comparableProvider) {
         this.comparableProvider = comparableProvider;
         return this;
      }
      
      public Builder withFilter(MoFilter filter) {
         this.filter = filter;
         return this;
      }
      
      /**
       * Switches the built list to multiple-interval selection; otherwise it allows a single row.
       */
      public void withMultipleSelection() {
         this.multipleSelection = true;
      }
      
      public JMoList get() {
         // Defaults are resolved only here, so values set with the with-methods always take
         // priority.
         if (stringifier == null) {
            stringifier = descriptionHandler.getStringifier(type);
         }
         // The tooltip falls back first to the description handler's tooltip stringifier, then to
         // the display stringifier; with nothing set and no tooltip stringifier for the type, both
         // come from getStringifier(type).
         if (tooltipStringifier == null) {
            tooltipStringifier = descriptionHandler.getTooltipStringifier(type);
            if (tooltipStringifier == null) {
               tooltipStringifier = stringifier;
            }
         }
         if (comparableProvider == null) {
            comparableProvider = descriptionHandler.getComparableProvider(type);
         }
         return new JMoList(type, moSet, descriptionHandler, selectionHandler,
               filter, stringifier, tooltipStringifier, comparableProvider, multipleSelection);
      }
   }

    public static Builder init(
          ObjectType type,
          MoSet moSet,
          MoDescriptionHandler descriptionHandler,
          MoSelectionHandler selectionHandler) {
       return new Builder(type, moSet, descriptionHandler, selectionHandler);
    }

   private JMoList(ObjectType type, MoSet moSet, MoDescriptionHandler descriptionHandler,
         MoSelectionHandler selectionHandler, MoFilter filter, MoStringifier stringifier, MoStringifier tooltipStringifier,
         MoComparableProvider comparableProvider, boolean multipleSelection) {
      this.stringifier = stringifier;
      this.multipleSelection = multipleSelection;
      setName(type.getName());
      this.objectType = type;
      this.selectionHandler = selectionHandler;
      // The model receives this list as its SelectionUpdater along with the selection handler.
      model = new MoListModel(moSet, type, comparableProvider, filter, selectionHandler, this, descriptionHandler);
      setModel(model);
      setCellRenderer(new MoListCellRenderer(model, stringifier, tooltipStringifier, moSet));
      // Runs after the model is assigned because the selection listener reads rows from model.
      registerSelectionHandler();
   }

   public void selectFirstItem() {
      if (model.getSize() > 0) {
         ManagedObject mo = (ManagedObject) model.getElementAt(0);
         // Uses forceSelect on the first row; an empty list leaves the selection untouched.
         selectionHandler.forceSelect(mo);
      }
   }

   private void registerSelectionHandler() {
      ListSelectionModel selectionModel = getSelectionModel();
      if (multipleSelection) {
         selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      } else {
         selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      }
      selectionModel.addListSelectionListener(e -> {
            // Intermediate events while the user is still dragging are skipped; only the settled
            // selection is forwarded.
            if (e.getValueIsAdjusting())
               return;
            int[] selectedIndices = getSelectedIndices();
            if (selectedIndices.length == 0) {
               selectionHandler.clearSelection(objectType);
            } else {
               ManagedObject[] selectedMos = new ManagedObject[selectedIndices.length];
               for (int i = 0; i < selectedIndices.length; i++) {
                  int selectedIndice = selectedIndices[i];
                  // Selected indices are mapped back to objects through the model: indices 0 and 2
                  // give an array of those two rows.
                  selectedMos[i] = (ManagedObject) model.getElementAt(selectedIndice);
               }
               if (selectedMos.length == 1) {
                  selectionHandler.select(selectedMos[0]);
               } else {
                  // While the handler processes the array, selection changes made to this list
                  // arrive flagged as adjusting and are skipped at the top of this listener.
                  getSelectionModel().setValueIsAdjusting(true);
                  selectionHandler.select(selectedMos);
                  getSelectionModel().setValueIsAdjusting(false);
               }
            }
         });
   }

   public void refresh() {
      model.update();
      // If rows were selected, clearing fires the listener, which also clears the handler's
      // selection for this type.
      clearSelection();
      updateUI();
   }

   public void applyFilter() {
      model.applyFilter();
      // Same sequence as refresh, but the model re-applies its filter instead of reloading.
      clearSelection();
      updateUI();
   }

   public MoStringifier getStringifier() {
      return stringifier;
   }
}
