/*
 * Static helpers for currency screens. One builds the valuation-point combo: it preselects the
 * default valuation point, shows that point in bold, follows selections made elsewhere through the
 * selection handler, sizes itself to its longest label and stays hidden when no default exists.
 * Others read the default valuation point or the id of the last selected one, or build a
 * filterable currency combo that lists ISO codes. checkCurrency shows a warning when no currency
 * carries the chosen valuation point.
 */
package com.brabetor.client.datamgt.currency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.DefaultMoComboRenderer;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;

public class CurrenciesPanelUtils
{

    /**
     * Construit la combo des points de valorisation
     */
    public static JMoComboBox createValuationPointCombo(MoSelectionHandler selectionHandler, String comboName, MoDescriptionHandler descriptionHandler, final MoSet moSet)
    {
	final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

	// The model lists every valuation point in moSet (MoFilter.ALL) and forwards each selection to
	// selectionHandler under TValuationPointType.
	final AbstractMoComboModel model = new MoSelectionComboModel(TValuationPointType.INSTANCE, moSet, MoFilter.ALL, descriptionHandler,
		new SelectionChange.Default(TValuationPointType.INSTANCE, selectionHandler), false);

	// The default is selected in the model before the combo is built, so the combo opens on it.
	// With no default the model keeps no selection.
	final ManagedObject defaultValuationPointMo = getDefaultValuationPointMo(moSet);

	if (defaultValuationPointMo != null) {
	    model.setSelectedItem(defaultValuationPointMo);
	}
	final JMoComboBox valuationPointCombo = editorFactory.getJMoComboBox(TValuationPointType.ID, model);
	// Wraps the combo's existing renderer model in a subclass, so the normal MO rendering stays
	// and only the font changes.
	valuationPointCombo.setRenderer(new DefaultMoComboRenderer(((DefaultMoComboRenderer) valuationPointCombo.getRenderer()).getModel(), moSet) {

	    @Override
	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	    {
		final JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		final ManagedObject valuationPointMo = (ManagedObject) value;

		if (valuationPointMo == null) {
		    return component;
		} else if (Boolean.TRUE.equals(valuationPointMo.get(TValuationPointType.IS_DEFAULT))) {
		    component.setFont(component.getFont().deriveFont(Font.BOLD));
		}

		return component;
	    }
	});

	// Keeps the combo in step when another component selects a valuation point. A null selection
	// is ignored, so clearing the selection elsewhere does not blank the combo.
	selectionHandler.addListener(TValuationPointType.INSTANCE, new MoSingleSelectionListener() {

	    public void moSelected(final ManagedObject valuationPointMo)
	    {
		if (valuationPointMo != null) {
		    valuationPointCombo.setSelectedItem(valuationPointMo);
		}
	    }
	});
	valuationPointCombo.setName(comboName);

	valuationPointCombo.refresh();

	// With no default valuation point the combo is still built and returned, but it is invisible.
	valuationPointCombo.setVisible(defaultValuationPointMo != null);

	// The width comes from the longest label that the model's stringifier produces;
	// getNonLocalizedPattern gives null because only toString is used to measure.
	JComponentUtils.resizeComponent(valuationPointCombo, JMoComboUtils.computeMaxDimension(valuationPointCombo, new Stringifier() {

	    public String toString(Object object)
	    {
		return model.getStringifier().toString((ManagedObject) object, moSet);
	    }

	    public String getNonLocalizedPattern()
	    {
		return null;
	    }
	}));

	return valuationPointCombo;
    }

    public static ManagedObject getDefaultValuationPointMo(final MoSet moSet)
    {
	// Returns the first valuation point whose IS_DEFAULT is true, or null if there is none; if
	// several are flagged, the one getAll returns first wins.
	return moSet.getAll(TValuationPointType.INSTANCE, new MoFieldFilter(TValuationPointType.IS_DEFAULT, true)).getFirstOrNull();
    }

    public static Integer getValuationPointId(MoSelectionHandler selectionHandler)
    {
	// Returns null when no valuation point has been selected yet.
	ManagedObject valuationPointMo = selectionHandler.getLastSelectedMo(TValuationPointType.INSTANCE);
	if (valuationPointMo == null)
	{
	    return null;
	} else
	{
	    return valuationPointMo.get(TValuationPointType.ID);
	}

    }

    /**
     * Création de la combo box des devises
     */
    public static JMoFilterableCombo createCurrencyCombo(MoSelectionHandler currencySelectionHandler, String comboName, MoDescriptionHandler descriptionHandler, final MoSet moSet)
    {
	final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, currencySelectionHandler, descriptionHandler, false);
	// Entries pass MainCurrencyMoFilter.onlyMainCurrenciesWithoutDefaultMo. They are shown through
	// CurrencyIsoCodeStringifier, while tooltips and sort order come from descriptionHandler for
	// TCurrencyType.
	return editorFactory.getFilterableComboBox( //
		JMoFilterableComboBuilder.initWith(TCurrencyType.ID)//
		    .withMoFilter(MainCurrencyMoFilter.onlyMainCurrenciesWithoutDefaultMo(moSet))//
		    .withStringifier(new CurrencyIsoCodeStringifier())//
		    .withTooltipStringifier(descriptionHandler.getTooltipStringifier(TCurrencyType.INSTANCE))//
		    .withMoComparableProvider(descriptionHandler.getComparableProvider(TCurrencyType.INSTANCE))//
		    .withName(comboName));
    }

    /**
     * Affiche un avertissement si aucune devise ne porte le point de valorisation ; renvoie true dans ce cas.
     */
    public static boolean checkCurrency(String currencyIsoCode, Integer currencyId, Integer valuationPointId, final MoSet moSet, MoDescriptionHandler descriptionHandler,
	    final Container parent)
    {
	// A null currencyId means no currency carries the valuation point. The valuation point is
	// looked up by id only to name it in the warning, and true tells the caller to stop. A
	// non-null currencyId returns false at once, with no dialog and no lookup.
	if (currencyId == null) {

	    ManagedObject valuationPointMo = moSet.findMo(KeyBuilder.createSingle(TValuationPointType.INSTANCE, valuationPointId));
	    String valuationPoint = descriptionHandler.getStringifier(TValuationPointType.INSTANCE).toString(valuationPointMo, moSet);
	    MessageDialog.showMessageWarningDialog(parent, ATRResource.getString("MessageDialog.Message.CritereIncompleted"),
		    ATRResource.getMessage("currency.not.have.valuationPoint", currencyIsoCode, valuationPoint));
	    return true;
	}
	return false;
    }
}
