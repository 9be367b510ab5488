/*
 * Creates a new portfolio share class in the shared object set and makes it the current selection.
 * The constructor keeps the set, the access object used to allocate ids, the selection handler and
 * the owning portfolio, and gives the action an icon and a tooltip. On each run, actionPerformed
 * builds a key from a newly allocated id and creates the object. It then fills the name, the
 * portfolio link and placeholder values for currency, classification and share type, and selects
 * the object.
 */
package com.brabetor.attrib.client.panels.portfolio.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.resources.IconsResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateShareAction extends AbstractAction {

  private final MoSet moSet;

  private final MoAccess moAccess;

  private final MoSelectionHandler selectionHandler;

  private final ManagedObject portfolio;

  public CreateShareAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler,
      ManagedObject portfolio) {
    super();
    this.moSet = moSet;
    this.moAccess = moAccess;
    this.selectionHandler = selectionHandler;
    this.portfolio = portfolio;
    // Only an icon and a short description are set here; the action gets no NAME value.
    putValue(SMALL_ICON, IconsResource.getImageIcon("new.share"));
    putValue(SHORT_DESCRIPTION, ATRResource.getString("button.New"));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // key
    Key shareKey =
        KeyBuilder
            .init(PortfolioShareClassType.INSTANCE)
            .set(PortfolioShareClassType.PORTF_SHARE_ID,
                moAccess.getNextId(PortfolioShareClassType.INSTANCE, 1)).getKey();
    // The key holds one field, the share id from moAccess.getNextId for the share class type with
    // argument 1. The object must be created under that key before the updates below can address
    // it.
    moSet.create(shareKey);
    // Every field is written through the set by key rather than on a held object reference, so all
    // changes go through moSet.
    moSet.update(shareKey, PortfolioShareClassType.NAME, "newShareName");
    // portfolio
    moSet.update(shareKey, PortfolioShareClassType.PORTF_ID, portfolio.get(PortfolioType.ID));
    // default currency
    moSet.update(shareKey, PortfolioShareClassType.CURRENCY_ID, TCurrencyType.UNDEFINED_CURRENCY);
    // The valuation-point currency gets the same undefined placeholder as the share currency.
    // Classification uses TShareClassType.UNDEFINED, and share type is given the literal -1.
    moSet.update(shareKey, PortfolioShareClassType.CURRENCY_VALUATION_POINT_ID,
        TCurrencyType.UNDEFINED_CURRENCY);
    // default classification
    moSet.update(shareKey, PortfolioShareClassType.SHARE_CLASS_ID, TShareClassType.UNDEFINED);
    // default share type
    moSet.update(shareKey, PortfolioShareClassType.SHARE_TYPE_ID, -1);
    // The object is read back from the set by its key and selected, so the handler's latest
    // selection becomes the new share.
    selectionHandler.select(moSet.getMo(shareKey));
  }

}
