/*
 * Builds an editing panel for the home and foreign rates of one exchange-rate object. The two
 * currency objects are looked up by the ids on the rate, and a rate editor for each side comes
 * from a JMoEditorFactory tied to a private selection handler. The editors are laid out in a
 * two-row grid labelled with each currency's code text. For each side, whether that side's
 * currency is the moSet's param currency is passed as the third argument to getEditor. Once the
 * panel is built, the rate object is force-selected in the handler.
 */
package com.brabetor.client.datamgt.currency.bycurrency;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeCurrencyUtils;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeRateType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

class CurrencyQuoteEditionDialog extends JPanel
{
    private final JMoEditorFactory editorFactory;
    private final MoSet moSet;
    private final ManagedObject exchangeRateMo;

    CurrencyQuoteEditionDialog(MoSet moSet, MoDescriptionHandler descriptionHandler, ManagedObject exchangeRateMo)
    {
        super(new BorderLayout());
        this.moSet = moSet;
        this.exchangeRateMo = exchangeRateMo;
        final MoSelectionHandler selectionHandler = new MoSelectionHandler();
        // The factory shares the selection handler made just above, which is what ties the editors
        // to the rate object selected at the end of the constructor.
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        add(createRatesPanel(), BorderLayout.CENTER);

        // The selection happens after the rates panel has been added, so both editors already
        // exist when the handler selects the rate object.
        selectionHandler.forceSelect(exchangeRateMo);
    }


    private JPanel createRatesPanel()
    {
        final ManagedObject homeCurrencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, exchangeRateMo.get(ExchangeRateType.HOME_CURRENCY_ID)));
        final ManagedObject foreignCurrencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, exchangeRateMo.get(ExchangeRateType.FOREIGN_CURRENCY_ID)));
        final MoStringifier stringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);

        // The component names "homeRate" and "foreignRate" let each editor be found by name.
        final JComponent homeRateEditor = this.editorFactory.getEditor(ExchangeRateType.HOME_RATE, false, isParamCurrency(ExchangeRateType.HOME_CURRENCY_ID));
        homeRateEditor.setName("homeRate");
        final JComponent foreignRateEditor = this.editorFactory.getEditor(ExchangeRateType.FOREIGN_RATE, false, isParamCurrency(ExchangeRateType.FOREIGN_CURRENCY_ID));
        foreignRateEditor.setName("foreignRate");
        // Home is always the first row and foreign the second, and each is labelled with its
        // currency's code text.
        return GUIGridPanelBuilder.init()
                .add(stringifier.toString(homeCurrencyMo, moSet), homeRateEditor).newRow()
                .add(stringifier.toString(foreignCurrencyMo, moSet), foreignRateEditor)
                .getPanel();
    }

    /**
     * The param currency id is read from the moSet again on each call, then compared with the
     * currency id that the given field holds on the rate object.
     */
    private boolean isParamCurrency(LinkField currencyIdField)
    {
        return Utils.equals(ExchangeCurrencyUtils.getParamCurrencyId(this.moSet), exchangeRateMo.get(currencyIdField));
    }


}
