/*
 * Shows one cumulated instrument-holding row for a date chosen in a date combo box. Either the
 * cumul button or setSelectedDate triggers setCumulPosition. It reads every holding for that date
 * from the read-only set and sums valuation, quantity and NAV into one new object with a derived
 * percent of NAV. That object is put into the panel's own MoSet and force-selected, so the labels
 * bound through the shared selection handler show its fields.
 */
package com.brabetor.client.datamgt.portfolio.holding.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.aggregator.DoubleAggregator;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.instruments.InstrumentHoldingType;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;

class InstrumentHoldingsCumulPanel extends JPanel {

    /**
     * Assigned in createLayout, not the constructor; the apply button and setSelectedDate both
     * read it, so both depend on createLayout having run.
     */
    private GUIDateComboBox dateCombo;
    private final MoSelectionHandler selectionHandler;
    /**
     * Seeded with all currency and currency-lg objects from the read-only set; holding objects are
     * added later by setCumulPosition.
     */
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final ReadOnlyMoSet readOnlyMoSet;

    /**
     * Constructs an <code>InstrumentHoldingsCumulPanel</code>.
     * @param moAccess the {@link MoAccess}
     * @param readOnlyMoSet the {@link ReadOnlyMoSet}
     */
    InstrumentHoldingsCumulPanel(MoAccess moAccess, ReadOnlyMoSet readOnlyMoSet) {
        this.readOnlyMoSet = readOnlyMoSet;
        // Copies the currency objects into a set owned by this panel, so the editors can resolve
        // them without writing to the shared read-only set.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(readOnlyMoSet.getAll(TCurrencyType.INSTANCE))
                .addAll(readOnlyMoSet.getAll(TCurrencyLgType.INSTANCE)).getMoSet();
        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        // Runs last because the editor factory built there needs moSet, selectionHandler and
        // descriptionHandler to be set already.
        createLayout();
    }

    private void createLayout() {
        // The labels created from this factory follow selectionHandler, so they show whatever
        // object setCumulPosition later force-selects.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, true);

        dateCombo = new GUIDateComboBox();
        dateCombo.setName("dateCombo");

        JPanel panel = GUIGridPanelBuilder.init().add(ATRResource.getString("Date"), dateCombo).add(createApplyButton()).newRow()
                .add(descriptionHandler.getName(InstrumentHoldingType.VALUATION_IN_INSTR_CUR),
                        editorFactory.getJMoLabel(InstrumentHoldingType.VALUATION_IN_INSTR_CUR))
                .newRow().add(descriptionHandler.getName(InstrumentHoldingType.QUANTITY),
                        editorFactory.getJMoLabel(InstrumentHoldingType.QUANTITY))
                .newRow().add(descriptionHandler.getName(InstrumentHoldingType.NAV),
                        editorFactory.getJMoLabel(InstrumentHoldingType.NAV))
                .newRow().add(descriptionHandler.getName(InstrumentHoldingType.INSTR_CURRENCY_ID),
                        editorFactory.getJMoLabel(InstrumentHoldingType.INSTR_CURRENCY_ID))
                .newRow().add(descriptionHandler.getName(InstrumentHoldingType.PERCENT_NAV),
                        editorFactory.getJMoLabel(InstrumentHoldingType.PERCENT_NAV))
                .newRow().getFilledPanel();

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    private JButton createApplyButton() {
        JButton btApply = new JButton(ATRResource.getString("cumul"), IconsResource.getImageIcon("cumul"));
        btApply.addActionListener(e -> {
            Date date = dateCombo.getDate();
            setCumulPosition(date);
        });
        return btApply;
    }

    /**
     * Set the selected date.
     * @param date the date
     */
    public void setSelectedDate(Date date) {
        // A null date is ignored, leaving the combo and the current cumulation unchanged.
        if (date != null) {
            dateCombo.setDate(date);
            setCumulPosition(date);
        }
    }

    private void setCumulPosition(Date date) {

        // Only holdings whose DATE equals the given date are summed, across all portfolios and
        // instruments.
        MoList instrumentHoldingMos = readOnlyMoSet.getAll(InstrumentHoldingType.INSTANCE,
                new MoFieldFilter(InstrumentHoldingType.DATE, date));

        // The dialog does not return early; the cumulated object is still built from the empty
        // list and shown.
        if (instrumentHoldingMos.isEmpty()) {
            MessageDialog.showNoDataDialog(this);
        }

        ManagedObject cumulatedMo = createCumulatedMo(date, instrumentHoldingMos);

        // Replaces the holding objects in the panel set with the single cumulated one, so repeated
        // clicks do not pile up rows.
        moSet.reset(new ObjectType[] { InstrumentHoldingType.INSTANCE }, Collections.singletonList(cumulatedMo));
        selectionHandler.forceSelect(cumulatedMo);
    }

    private ManagedObject createCumulatedMo(Date date, MoList instrumentHoldingMos) {
        // Portfolio and instrument keys are null because the row spans every portfolio and
        // instrument for the date.
        Key key = KeyBuilder.init(InstrumentHoldingType.INSTANCE).set(InstrumentHoldingType.DATE, date)
                .set(InstrumentHoldingType.PORTF_ID, null).set(InstrumentHoldingType.INSTR_ID, null).getKey();

        ManagedObjectBuilder cumulatedMoBuilder = ManagedObjectBuilder.init(InstrumentHoldingType.INSTANCE, key);

        DoubleAggregator valueInInstrCurAggregator = new DoubleAggregator();
        DoubleAggregator quantityAggregator = new DoubleAggregator();
        DoubleAggregator navAggregator = new DoubleAggregator();
        // Sums NAV times CROSS_CURRENCY per holding and serves as the denominator of PERCENT_NAV.
        DoubleAggregator aggregator = new DoubleAggregator();
        for (ManagedObject instrumentHoldingMo : instrumentHoldingMos) {
            // Overwritten on each pass, so the last holding's currency is kept; holdings in EUR
            // then USD leave USD.
            cumulatedMoBuilder.set(InstrumentHoldingType.INSTR_CURRENCY_ID, instrumentHoldingMo.get(InstrumentHoldingType.INSTR_CURRENCY_ID));

            valueInInstrCurAggregator.add(instrumentHoldingMo.get(InstrumentHoldingType.VALUATION_IN_INSTR_CUR));
            quantityAggregator.add(instrumentHoldingMo.get(InstrumentHoldingType.QUANTITY));
            navAggregator.add(instrumentHoldingMo.get(InstrumentHoldingType.NAV));
            aggregator.add(DoubleUtils.multiply(instrumentHoldingMo.get(InstrumentHoldingType.NAV), instrumentHoldingMo.get(InstrumentHoldingType.CROSS_CURRENCY)));
        }

        return cumulatedMoBuilder.set(InstrumentHoldingType.VALUATION_IN_INSTR_CUR, valueInInstrCurAggregator.getValue())
                .set(InstrumentHoldingType.QUANTITY, quantityAggregator.getValue())
                .set(InstrumentHoldingType.NAV, navAggregator.getValue())
                .set(InstrumentHoldingType.PERCENT_NAV, DoubleUtils.divide(valueInInstrCurAggregator.getValue(), aggregator.getValue())).getMo();
    }
}
