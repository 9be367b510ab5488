/*
 * Filter that reads the entity last selected for the link field's object type and follows that
 * entity's link to its currency. It accepts a candidate currency only when that currency has a
 * valuation point and the candidate is the undefined currency or a sibling of it. The selection is
 * read again on every accept call, so results follow the current selection.
 */
package com.brabetor.client.datamgt.currency;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TCurrencyType;

/**
 * 
 * Ne garde que les devises sœurs de la devise de l'entité sélectionnée, si celle-ci a un point de valorisation.
 * 
 */
public class CurrencyValuationPointMoFilter implements MoFilter
{

    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final LinkField linkField;

    public CurrencyValuationPointMoFilter(MoSelectionHandler selectionHandler, final MoSet moSet, LinkField linkField)
    {
	this.selectionHandler = selectionHandler;
	this.moSet = moSet;
	this.linkField = linkField;

    }

    @Override
    public boolean accept(ManagedObject currencyMo)
    {
	// With no entity selected yet, every currency is rejected.
	final ManagedObject entityMo = selectionHandler.getLastSelectedMo(linkField.getObjectType());
	if (entityMo == null) {
	    return false;
	}
	final ManagedObject entityCurrencyMo = MoLinkUtils.findTargetMo(entityMo, linkField, moSet);
	
	if (!TCurrencyType.hasValuationPoint(entityCurrencyMo, moSet)) {
	    return false;
	}
	
	// The undefined currency passes as soon as the entity's currency has a valuation point, with
	// no sibling check.
	if (TCurrencyType.UNDEFINED_CURRENCY.equals(currencyMo.get(TCurrencyType.ID))) {
		return true ;
	}
	return TCurrencyType.areSiblings(entityCurrencyMo, currencyMo) ;
    }
}
