/*
 * Configures the shared instrument-data panel for quote rows, keyed by instrument id, price date
 * and data provider. It adds no extra menu or toolbar actions. The fields that can be overwritten
 * are the same as the fields that can be edited, and no field is ever editable as an exception. A
 * row counts as empty when its currency, its accrued-interest date and every double-valued field
 * are all null.
 */
package com.brabetor.client.datamgt.instrument.instrData.quotes;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.instrument.instrData.AbstractInstrDataPanel;
import com.brabetor.client.datamgt.instrument.instrData.EmptyInstrDataFunctor;
import com.brabetor.client.datamgt.instrument.instrData.InstrDataKeyFields;
import com.brabetor.client.tablemodels.TableModelBuilder;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.tablemodel.data.instruments.QuoteTableType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;

public class QuotePanel extends AbstractInstrDataPanel {
    public QuotePanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler, final TechWrapper techWrapper,
                      final boolean isRightReadOnly) {
        super(new InstrDataKeyFields(QuoteType.INSTR_ID, QuoteType.PRICE_DATE, QuoteType.DATA_PROVIDER_ID,
                        34),
              moAccess, selectionHandler, techWrapper, isRightReadOnly, QuoteTableType.INSTANCE);
    }

    @Override
	protected String getTitleBorder() {
		return ATRResource.getString("Quotes");
	}

    /**
     * Left empty on purpose, because quotes contribute no toolbar actions of their own.
     */
    @Override
    protected void addAnotherToolBarActions(final JToolBar toolBar) {
        // no another actions
    }

    @Override
    protected int getOverwriteSeparatorIndex() {
        return 2;
    }

    /**
     * Left empty on purpose, because quotes contribute no context-menu items.
     */
    @Override
    protected void addAnotherMenuItems(final TableModelBuilder builder, final MoSelectionHandler selectionHandler,
                                       final MoAccess moAccess) {
        // no another menu items
    }

    @Override
    protected String getHideMissingLabel() {
        return ATRResource.getString("QuotePanel.hide.missing");
    }

    @Override
    protected String getHideExistingLabel() {
        return ATRResource.getString("QuotePanel.hide.existing");
    }

    @Override
    protected EmptyInstrDataFunctor getEmptyInstrDataFunctor() {
        // A null object returns false, so it is never treated as an empty row. Any non-null value
        // in the currency, the accrued-interest date or a double field makes the row non-empty.
        // For example, a row with only a closing price is not empty. Other fields are not checked,
        // so a row holding only its key is empty.
        return (ManagedObject mo) -> {
            if (mo == null) {
                return false;
            }
            if (mo.get(QuoteType.CURRENCY_ID) != null) {
                return false;
            }
            if (mo.get(QuoteType.ACCRUED_INTEREST_DATE) != null) {
                return false;
            }
            // This loop covers every DoubleField of the quote type, not only the ones listed as
            // editable.
            for (Field<?> field : QuoteType.INSTANCE.getFields()) {
                if (DoubleField.class.isInstance(field) && mo.get(field) != null) {
                    return false;
                }
            }
            return true;
        };
    }

    @Override
    protected List<Field> getEditableFieldsInModel() {
        // The list is rebuilt on each call, and its order is the order of the editable columns.
        List<Field> fields = new ArrayList<>();
        fields.add(QuoteTableType.CURRENCY_ID);
        fields.add(QuoteTableType.CLOSING_PRICE);
        fields.add(QuoteTableType.ACCRUED_INTEREST);
        fields.add(QuoteTableType.ACCRUED_INTEREST_DATE);
        fields.add(QuoteTableType.INSTR_YIELD);
        fields.add(QuoteTableType.OPENING_PRICE);
        fields.add(QuoteTableType.ASK_PRICE_QTY);
        fields.add(QuoteTableType.BID_PRICE_QTY);
        fields.add(QuoteTableType.LOWEST_PRICE_QTY);
        fields.add(QuoteTableType.HIGHEST_PRICE_QTY);
        fields.add(QuoteTableType.CLEARINGHOUSE_QTY);
        fields.add(QuoteTableType.MARKET_ID);
        fields.add(QuoteTableType.REVALUATION_STATUS_ID);
        return fields;
    }

    @Override
    protected List<Field> getOverwrittenFieldsInModel() {
        // Returns a new list with the same contents as the editable fields, so every editable
        // quote field can also be overwritten.
        return getEditableFieldsInModel();
    }

    @Override
    protected boolean hasExceptionEditable(final Field modelField, final ManagedObject mo) {
        // Quotes have no exception editable fields, whatever the selected row.
        return false;
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.INSTRUMENT_CHARACTERISTICS.getModuleName());
    }
}
