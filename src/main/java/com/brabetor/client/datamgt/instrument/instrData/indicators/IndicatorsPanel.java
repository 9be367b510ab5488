/*
 * A Swing panel for instrument indicator rows keyed by instrument, calculation date and data
 * provider. It plugs this table's specifics into the shared instrument data panel. It supplies the
 * border title and the hide-existing and hide-missing labels from resources. It also gives the
 * empty-row test, the editable and overwritable columns, and no extra toolbar actions or menu
 * items.
 */
package com.brabetor.client.datamgt.instrument.instrData.indicators;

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
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.tablemodel.data.instruments.InstrumentIndicatorsTableType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;

public class IndicatorsPanel extends AbstractInstrDataPanel {

    public IndicatorsPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, TechWrapper techWrapper, boolean isRightReadOnly) {
        super(new InstrDataKeyFields(InstrumentIndicatorsType.INSTR_ID, InstrumentIndicatorsType.CALCUL_DATE, InstrumentIndicatorsType.DATA_PROVIDER_ID, 35), moAccess, selectionHandler, techWrapper, isRightReadOnly, InstrumentIndicatorsTableType.INSTANCE);
    }

    @Override
    protected String getTitleBorder() {
        return ATRResource.getString("InstrumentIndicators");
    }

    @Override
    protected void addAnotherToolBarActions(JToolBar toolBar) {

    }

    @Override
    protected int getOverwriteSeparatorIndex() {
        return 2;
    }

    @Override
    protected void addAnotherMenuItems(TableModelBuilder builder, MoSelectionHandler selectionHandler, MoAccess moAccess) {

    }

    @Override
    protected String getHideExistingLabel() {
        // Reuses the RiskNumbers resource keys for the hide labels.
        return ATRResource.getString("RiskNumbers.hide.existing");
    }

    @Override
    protected String getHideMissingLabel() {
        return ATRResource.getString("RiskNumbers.hide.missing");
    }

    @Override
    protected EmptyInstrDataFunctor getEmptyInstrDataFunctor() {
        // A row is empty only when no double field of the indicator type has a value. A row with
        // just its key and valuation mode set counts as empty, while one with any duration filled
        // does not. A null row is reported as not empty.
        return mo -> {
            if (mo == null) {
                return false;
            }
            // Walks the fields of the indicator type itself, not the table type, and skips all
            // non-double fields such as the key.
            for (Field field : InstrumentIndicatorsType.INSTANCE.getFields()) {
                if (DoubleField.class.isInstance(field) && mo.get(field) != null) {
                    return false;
                }
            }
            return true;
        };
    }

    @Override
    protected List<Field> getEditableFieldsInModel() {
        // Editable columns are valuation mode plus every overwritable column, so a column added to
        // the list below also becomes editable.
        ArrayList<Field> fields = new ArrayList<>();
        fields.add(InstrumentIndicatorsTableType.VALUATION_MODE);
        fields.addAll(getOverwrittenFieldsInModel());
        return fields;
    }

    @Override
    protected List<Field> getOverwrittenFieldsInModel() {
        // Built afresh on each call, so callers may change the returned list freely.
        ArrayList<Field> fields = new ArrayList<>();
        fields.add(InstrumentIndicatorsTableType.YIELD_TO_MATURITY);
        fields.add(InstrumentIndicatorsTableType.MC_DURATION);
        fields.add(InstrumentIndicatorsTableType.MODIF_DURATION);
        fields.add(InstrumentIndicatorsTableType.CONVEXITY);
        fields.add(InstrumentIndicatorsTableType.SPREAD);
        fields.add(InstrumentIndicatorsTableType.SPREAD_ROLL);
        fields.add(InstrumentIndicatorsTableType.SPREAD_MODIF_DURATION);
        fields.add(InstrumentIndicatorsTableType.MATURITY);
        fields.add(InstrumentIndicatorsTableType.BASIS_POINT_VALUE);
        fields.add(InstrumentIndicatorsTableType.DELTA);
        fields.add(InstrumentIndicatorsTableType.GAMMA);
        fields.add(InstrumentIndicatorsTableType.VEGA);
        fields.add(InstrumentIndicatorsTableType.THETA);
        fields.add(InstrumentIndicatorsTableType.RHO);
        fields.add(InstrumentIndicatorsTableType.PER);
        return fields;
    }

    @Override
    protected boolean hasExceptionEditable(Field modelField, ManagedObject mo) {
        // No row makes an exception to the editable columns.
        return false;
    }

    public HelpContextIDProvider getHelpIDProvider() {
        // Help for this panel points at the instrument characteristics module.
        return new ScreenBasedHelpContext(HelpModule.INSTRUMENT_CHARACTERISTICS.getModuleName());
    }
}
