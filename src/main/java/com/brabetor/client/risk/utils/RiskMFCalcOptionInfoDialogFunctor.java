/*
 * Frame-manager callback that opens the multi-factor calculation-option info dialog. showDialog
 * reads the option values, the selected portfolio and the MoAccess stored on the dialog object
 * under RiskMFCalculOptionInfoDialogType keys, builds the dialog from them and shows it over the
 * given parent. Opening it as a frame is not supported: openFrame always throws.
 */
package com.brabetor.client.risk.utils;

import com.brabetor.client.framemanager.OpenFrameFunctor;
import com.brabetor.client.framemanager.types.RiskMFCalculOptionInfoDialogType;
import com.brabetor.client.risk.multifactor.RiskMultiFactorCalculationOptionInfoDialog;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.gui.GUIApplication;

import java.awt.Component;

public class RiskMFCalcOptionInfoDialogFunctor implements OpenFrameFunctor {
   /**
    * Single shared instance; the private constructor keeps other code from creating more.
    */
   public static final OpenFrameFunctor INSTANCE = new RiskMFCalcOptionInfoDialogFunctor();

   private RiskMFCalcOptionInfoDialogFunctor() {
   }

   public ObjectType getType() {
      return RiskMFCalculOptionInfoDialogType.INSTANCE;
   }

   public String getInitQualifier() {
      return "";
   }
   
   @Override
   public void openFrame( ManagedObject frameMo, GUIApplication guiApplication ) {
      throw new InvalidCodeException("Should not be there");      
   }

   @Override
   public void showDialog(ManagedObject dialogMo, Component parentPanel) {
      // These keys must match the ones used when the dialog object was filled, since each value is
      // passed straight to the dialog constructor.
      MoList calcOptionValueMos = dialogMo.get( RiskMFCalculOptionInfoDialogType.CALC_OPTION_VALUES );
      ManagedObject selectedPortfMo = dialogMo.get( RiskMFCalculOptionInfoDialogType.PORTF_MO );
      MoAccess moAccess = dialogMo.get( RiskMFCalculOptionInfoDialogType.MO_ACCESS );
      RiskMultiFactorCalculationOptionInfoDialog infoDialog = new RiskMultiFactorCalculationOptionInfoDialog( calcOptionValueMos, selectedPortfMo, moAccess );
      infoDialog.show(parentPanel);
   }   
}
