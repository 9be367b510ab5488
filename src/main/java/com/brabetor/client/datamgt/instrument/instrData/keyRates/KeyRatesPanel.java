/*
 * Configures the shared instrument-data panel for key-rate rows, keyed by instrument id, key-rates
 * date and data provider, and adds two volatility-matrix actions to its menu and toolbar. The
 * parent class calls the overrides here to get labels, the empty-row test, the editable and
 * overwritable field lists, and the extra actions. Both actions are created lazily inside
 * addAnotherMenuItems and kept in fields, so addAnotherToolBarActions depends on that method
 * having run first. Each action reads the last selected key-rate row whenever it needs its date,
 * data provider or currency, so it always follows the current selection.
 */
package com.brabetor.client.datamgt.instrument.instrData.keyRates;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.fia.volatilityEffect.OpenVolatilityDurationMatrixAction;
import com.brabetor.client.datamgt.fia.volatilityEffect.OpenVolatilitySurfacesMatrixAction;
import com.brabetor.client.datamgt.instrument.instrData.AbstractInstrDataPanel;
import com.brabetor.client.datamgt.instrument.instrData.EmptyInstrDataFunctor;
import com.brabetor.client.datamgt.instrument.instrData.InstrDataKeyFields;
import com.brabetor.client.tablemodels.TableModelBuilder;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.tablemodel.data.instruments.KeyRatesTableType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JToolBar;

public class KeyRatesPanel extends AbstractInstrDataPanel {
    public KeyRatesPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler, final TechWrapper techWrapper,
                         final boolean isRightReadOnly) {
        super(new InstrDataKeyFields(KeyRatesType.INSTR_ID, KeyRatesType.KEY_RATES_DATE, KeyRatesType.DATA_PROVIDER_ID,
                        38),
              moAccess, selectionHandler, techWrapper, isRightReadOnly, KeyRatesTableType.INSTANCE);
    }

    @Override
	protected String getTitleBorder() {
		return ATRResource.getString("IN14");
	}

    @Override
    protected String getHideMissingLabel() {
        return ATRResource.getString("KeyRatesPanel.hide.missing");
    }

    @Override
    protected String getHideExistingLabel() {
        return ATRResource.getString("KeyRatesPanel.hide.existing");
    }

    @Override
    protected EmptyInstrDataFunctor getEmptyInstrDataFunctor() {
        // A row counts as empty only when every double-valued field and the workout date are null.
        // Other fields, such as the key columns, are skipped, so a row that has just its key set
        // is still empty. For example, a row with only OAD filled returns false at the first
        // non-null double field. A null object returns false, so it is never treated as an empty
        // row.
        return (final ManagedObject mo) -> {
            if (mo == null) {
                return false;
            }
            for (Field<?> field : KeyRatesType.INSTANCE.getFields()) {
                // Skips every field that is neither a DoubleField nor the workout date.
                if (!DoubleField.class.isInstance(field) && !KeyRatesType.WORKOUT_DATE.equals(field)) {
                    continue;
                }
                if (mo.get(field) != null) {
                    return false;
                }
            }
            return true;
        };
    }

    @Override
    protected void addAnotherMenuItems(final TableModelBuilder builder, final MoSelectionHandler selectionHandler,
            final MoAccess moAccess) {
        // The surfaces action is added before the duration action, which sets their order in the
        // menu.
        addOpenVolatilitySurfacesMatrixAction(builder, selectionHandler, moAccess);
        addOpenVolatilityDurationMatrixAction(builder, selectionHandler, moAccess);
    }

    @Override
    protected void addAnotherToolBarActions(final JToolBar toolBar) {
        // These fields are assigned only in addAnotherMenuItems, so that method must run before
        // this one.
        toolBar.add(surfaceAction);
        toolBar.add(durationAction);
    }

    @Override
    protected int getOverwriteSeparatorIndex() {
        return 4;
    }

    @Override
    protected boolean hasExceptionEditable(final Field modelField, final ManagedObject mo) {
        // The workout date is the only field given this exception, and only when
        // isMixedSourceSelected accepts the row.
        return isMixedSourceSelected(mo) && modelField.equals(KeyRatesTableType.WORKOUT_DATE);
    }

    private OpenVolatilitySurfacesMatrixAction surfaceAction;

    /**
     * Creates the action at most once, so later calls add the same instance and register no second
     * selection listener. The action starts disabled, and the listener enables it only while a
     * key-rate row is selected.
     */
    private void addOpenVolatilitySurfacesMatrixAction(final TableModelBuilder builder,
            final MoSelectionHandler selectionHandler, final MoAccess moAccess) {
        if (surfaceAction == null) {
            surfaceAction = createOpenVolatilitySurfacesMatrixAction(selectionHandler, moAccess);
            surfaceAction.setEnabled(false);
            selectionHandler.addListener(KeyRatesType.INSTANCE,
                    (MoSingleSelectionListener) mo -> surfaceAction.setEnabled(mo != null));
        }
        builder.addMenuItem(surfaceAction);
    }

    private OpenVolatilityDurationMatrixAction durationAction;

    /**
     * Follows the same lazy, single-listener pattern as the surfaces action, but for the duration
     * matrix.
     */
    private void addOpenVolatilityDurationMatrixAction(final TableModelBuilder builder,
            final MoSelectionHandler selectionHandler, final MoAccess moAccess) {
        if (durationAction == null) {
            durationAction = createOpenVolatilityDurationMatrixAction(selectionHandler, moAccess);
            durationAction.setEnabled(false);
            selectionHandler.addListener(KeyRatesType.INSTANCE,
                    (MoSingleSelectionListener) mo -> durationAction.setEnabled(mo != null));
        }
        builder.addMenuItem(durationAction);
    }

    private OpenVolatilitySurfacesMatrixAction createOpenVolatilitySurfacesMatrixAction(
            final MoSelectionHandler selectionHandler, final MoAccess moAccess) {
        // Built once when the action is created from the cached currency and data-provider
        // objects. Later lookups use this snapshot rather than reading the cache again.
        final MoSet localMoSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(new ObjectType[]{TCurrencyType.INSTANCE, TDataProviderType.INSTANCE}))
                .getMoSet();

        return new OpenVolatilitySurfacesMatrixAction(
                new OpenVolatilitySurfacesMatrixAction.RequiredInfo() {
                    @Override
                    public Date getDate() {
                        // Re-reads the selection on every call, so the action uses whichever
                        // key-rate row was selected last, and null when none is.
                        ManagedObject selectedMo = selectionHandler.getLastSelectedMo(KeyRatesType.INSTANCE);
                        return selectedMo == null ? null : selectedMo.get(KeyRatesType.KEY_RATES_DATE);
                    }

                    @Override
                    public ManagedObject getDataProviderMo() {
                        ManagedObject selectedMo = selectionHandler.getLastSelectedMo(KeyRatesType.INSTANCE);
                        return selectedMo == null ? null : getDataProviderMo(selectedMo);
                    }

                    @Override
                    public ManagedObject getCurrencyMo() {
                        ManagedObject selectedMo = selectionHandler.getLastSelectedMo(KeyRatesType.INSTANCE);
                        return selectedMo == null ? null : getCurrencyMo(selectedMo);
                    }

                    // Runs in two steps: first it queries the instrument, selecting only its
                    // currency id, then it looks up that currency in the local set.
                    private ManagedObject getCurrencyMo(final ManagedObject selectedMo) {
                        final Integer instrId = selectedMo.get(KeyRatesType.INSTR_ID);
                        ManagedObject instrMo = moAccess.startQuery(InstrumentType.INSTANCE,
                                                                    Constraints.equal(InstrumentType.ID, instrId))
                                .select(InstrumentType.CURRENCY_ID).execute().getFirstOrNull();

                        Integer currencyId = instrMo.get(InstrumentType.CURRENCY_ID);
                        return localMoSet.getMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
                    }

                    private ManagedObject getDataProviderMo(final ManagedObject selectedMo) {
                        final Integer dataProviderId = selectedMo.get(KeyRatesType.DATA_PROVIDER_ID);
                        final Key key = KeyBuilder.createSingle(TDataProviderType.INSTANCE, dataProviderId);
                        return localMoSet.getMo(key);
                    }
                }, moAccess);
    }

    private OpenVolatilityDurationMatrixAction createOpenVolatilityDurationMatrixAction(
            final MoSelectionHandler selectionHandler, final MoAccess moAccess) {
        // Like the surfaces set, but instrument lookups are delegated to the cached instrument
        // set. This action asks only for the date and the data provider, not for a currency.
        final MoSet localMoSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(new ObjectType[]{TCurrencyType.INSTANCE, TDataProviderType.INSTANCE}))
                .useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))
                .getMoSet();

        return new OpenVolatilityDurationMatrixAction(
                new OpenVolatilityDurationMatrixAction.RequiredInfo() {
                    @Override
                    public Date getDate() {
                        ManagedObject selectedMo = selectionHandler.getLastSelectedMo(KeyRatesType.INSTANCE);
                        return selectedMo == null ? null : selectedMo.get(KeyRatesType.KEY_RATES_DATE);
                    }

                    @Override
                    public ManagedObject getDataProviderMo() {
                        ManagedObject selectedMo = selectionHandler.getLastSelectedMo(KeyRatesType.INSTANCE);
                        return selectedMo == null ? null : getDataProviderMo(selectedMo);
                    }

                    private ManagedObject getDataProviderMo(final ManagedObject selectedMo) {
                        final Integer dataProviderId = selectedMo.get(KeyRatesType.DATA_PROVIDER_ID);
                        final Key key = KeyBuilder.createSingle(TDataProviderType.INSTANCE, dataProviderId);
                        return localMoSet.getMo(key);
                    }
                }, moAccess);
    }

    @Override
    protected List<Field> getEditableFieldsInModel() {
        // The workout date comes first, followed by every overwritable field. So the workout date
        // is editable but not overwritable, and every overwritable field is also editable.
        List<Field> fields = new ArrayList<>();
        fields.add(KeyRatesTableType.WORKOUT_DATE);
        fields.addAll(getOverwrittenFieldsInModel());
        return fields;
    }

    @Override
    protected List<Field> getOverwrittenFieldsInModel() {
        // Builds a new list on each call, so callers may change it freely. The key-rate-duration
        // point lists are appended last, in their own order.
        List<Field> fields = new ArrayList<>();
        fields.add(KeyRatesTableType.YIELD_TO_WORST);
        fields.add(KeyRatesTableType.OAD);
        fields.add(KeyRatesTableType.OAS);
        fields.add(KeyRatesTableType.OAC);
        fields.add(KeyRatesTableType.OASD);
        fields.add(KeyRatesTableType.LOAS);
        fields.add(KeyRatesTableType.LOAC);
        fields.add(KeyRatesTableType.REPO_RATE);
        fields.add(KeyRatesTableType.DAILY_TOTAL_RETURN);
        fields.add(KeyRatesTableType.MTD_TOTAL_RETURN);
        fields.add(KeyRatesTableType.MTD_PRICE_RETURN);
        fields.add(KeyRatesTableType.MORTGAGE_RATE_SPD_RETURN);
        fields.add(KeyRatesTableType.EXCESS_PREPAY_RETURN);
        fields.add(KeyRatesTableType.MTD_PAYDOWN_RETURN);
        fields.add(KeyRatesTableType.INFLATION_RETURN);
        fields.add(KeyRatesTableType.VOLATILITY_RETURN);
        fields.add(KeyRatesTableType.EXP_COUNTRY_RETURN_PUD);
        fields.add(KeyRatesTableType.SECT_QUAL_RETURN_PSUD);
        fields.addAll(KeyRatesTableType.KRD_POINTS);
        fields.addAll(KeyRatesTableType.LKRD_POINTS);
        return fields;
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.INSTRUMENT_CHARACTERISTICS.getModuleName());
    }
}
