/*
 * Fluent builder for SelectionPanel. init captures the selection handler, MoSet and MoAccess. The
 * optional withoutAllPortfolios and withDialog calls change settings and may come in any order,
 * but they only take effect if made before createPanel, which picks the SelectionPanel factory.
 */
package com.brabetor.client.risk.utils;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;

public class SelectionPanelBuilder {
   private final MoSelectionHandler selectionHandler;
   private final MoSet moSet;
   private final MoAccess moAccess;
   private boolean withoutAllPortfolios;
   /**
    * Stays null unless withDialog is called, and is forwarded unchanged to whichever factory
    * createPanel uses.
    */
   private InfoDialogFunctor infoDialogFunctor;

   public static SelectionPanelBuilder init(MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
      return  new SelectionPanelBuilder(selectionHandler, moSet, moAccess);
   }

   private SelectionPanelBuilder(MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
      this.selectionHandler = selectionHandler;
      this.moSet = moSet;
      this.moAccess = moAccess;
      this.withoutAllPortfolios = false;
   }

   public SelectionPanelBuilder withoutAllPortfolios() {
      withoutAllPortfolios = true;
      return this;
   }

   public SelectionPanelBuilder withDialog(InfoDialogFunctor infoDialogFunctor) {
      this.infoDialogFunctor = infoDialogFunctor;
      return this;
   }

   /**
    * Uses initWithoutAllPortfolios only when withoutAllPortfolios was called; otherwise the
    * default all-portfolios variant is built.
    */
   public SelectionPanel createPanel() {
      if ( withoutAllPortfolios ) {
         return SelectionPanel.initWithoutAllPortfolios(infoDialogFunctor, selectionHandler, moSet, moAccess);
      } else {
         return SelectionPanel.initWithAllPortfolios(infoDialogFunctor, selectionHandler, moSet, moAccess);
      }
   }
}
