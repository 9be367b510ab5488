/*
 * Swing filter panel that lets the user pick an instrument, an optional data provider and a date
 * range, then loads instrument data for that choice into the shared moSet. createLayout builds the
 * combos and buttons and ties instrument selection to the view button. loadInstrData reads the
 * combos and builds one constraint with getInstrDataConstraint. It runs three queries in a single
 * call and refills moSet with their results. Keys with no loaded row are computed by
 * getAllInstrDataKeys from the hash codes of the loaded rows, and are added to moSet as new
 * objects, one for each instrument, provider and day. clearSelectionFromCriteria empties every
 * criterion, and checkDates validates the date pair.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.datamgt.types.model.util.SelectedDate;
import com.brabetor.metamodel.instrument.AuditInstrDataType;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsOverwriteType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The combos and date fields stay null until initialise runs, so initialise must be called before
 * loadInstrData, checkDates or clearSelectionFromCriteria.
 */
public class InstrDataFilterByInstrumentPanel extends AbstractInstrDataFilterPanel {
    private static final Log LOG = LogFactory.getLog(InstrDataFilterByInstrumentPanel.class);

    /**
     * Passed to both createViewButton and createClearButton, so the two inherited buttons are
     * built for the same filter.
     */
    static final String INSTR_FILTER_NAME = "Instr";
    static final String INSTR_FILTER_PANEL_NAME = "InstrDataFilterByInstrumentPanel";

    /**
     * Read by loadInstrData and checkDates and emptied by clearSelectionFromCriteria; all four are
     * assigned in createLayout.
     */
    GUIDateComboBox fromDateCbo, toDateCbo;
    JMoComboBox dataProviderInstrCombo;
    JMoFilterableCombo instrumentCombo;

    InstrDataFilterByInstrumentPanel(InstrDataKeyFields keyFields, MoSet moSet, MoSelectionHandler selectionHandler,
                                     MoAccess moAccess) {
        super(keyFields, moSet, selectionHandler, moAccess);
        setName(InstrDataFilterByInstrumentPanel.INSTR_FILTER_PANEL_NAME);
    }

    public void initialise(InstrDataFunctor functor) {
        this.createLayout(functor);
    }

    private void createLayout(final InstrDataFunctor functor) {
        // The factory shares this panel's moSet, selectionHandler and descriptionHandler, so a
        // selection made in its combos reaches the listener registered below.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        // Created before the instrument combo so that the selection listener below can capture it.
        final JButton viewButton = createViewButton(functor, INSTR_FILTER_NAME);

        // Instrument:
        instrumentCombo = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(InstrumentType.NAME)
                        .withRenderOptimization(JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
                        .withMoFilter(instrMo -> (int) instrMo.get(InstrumentType.ID) > InstrumentType.ALL_INSTRUMENTS_ID)
        );

        // The view button is enabled only while an instrument is selected; when the selection is
        // cleared, mo becomes null and the button is disabled again.
        selectionHandler.addListener(InstrumentType.INSTANCE,
                (MoSingleSelectionListener) mo -> viewButton.setEnabled(mo != null));

        // Data Provider:
        this.dataProviderInstrCombo = editorFactory.getSelectionComboBox(TDataProviderType.EXT_NAME,
                TDataProviderType.getNotSourceSettingMoFilter(), true, null);
        dataProviderInstrCombo.setName("dataProviderInstrCombo");

        // From and to date
        final Locale fromLocale = moSet.getCurrentLocale();
        // Both date combos use moSet's current locale, so the From and To dates are shown in the
        // same format.
        fromDateCbo = new GUIDateComboBox(fromLocale);
        fromDateCbo.setName("fromDate");

        final Locale toLocale = moSet.getCurrentLocale();
        toDateCbo = new GUIDateComboBox(toLocale);
        toDateCbo.setName("toDate");

        // Layouting:
        final JPanel buttonPanel = GUIGridPanelBuilder.init()
                .add(createClearButton(INSTR_FILTER_NAME))
                .add(viewButton)
                .getPanel();

        // The instrument combo spans three grid cells in the first row, beside the provider combo;
        // From and To share the second row.
        final JPanel instrPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(InstrumentType.INSTANCE), instrumentCombo, 3)
                .add(descriptionHandler.getName(TDataProviderType.INSTANCE), dataProviderInstrCombo)
                .newRow()
                .add(ATRResource.getString("From"), fromDateCbo)
                .add(ATRResource.getString("To"), toDateCbo)
                .getFilledPanel();

        // A fixed preferred and minimum width keeps the instrument combo readable when the grid
        // shrinks.
        instrumentCombo.setPreferredSize(new Dimension(290, 20));
        instrumentCombo.setMinimumSize(new Dimension(290, 20));

        setLayout(new GridBagLayout());
        // The criteria panel spans both columns and takes all extra space; the buttons sit alone
        // in column 1 of the next row, kept to the right at their natural size.
        add(instrPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
    }

    @Override
    protected void clearSelectionFromCriteria() {
        instrumentCombo.clearSelection();
        // Re-enabled here, so a cleared panel always allows a new instrument choice.
        instrumentCombo.setEnabled(true);

        fromDateCbo.setDate(null);
        toDateCbo.setDate(null);

        dataProviderInstrCombo.setSelectedItem(null);

        this.updateUI();
        // reset() runs after the combos are emptied, so the inherited state is cleared last.
        reset();
    }

    /**
     * Creates and returns the list of missing {@link InstrDataKey}
     *
     * @param allExistingInstrDataKeys the hashcode of all existing {@link InstrDataKey}
     * @param selectedInstr            the current selected {@link InstrumentType}
     * @param fromDate                 the FROM financial date received from the GUI
     * @param toDate                   the TO financial date received from the GUI
     * @return the missing keys, empty if no instrument is selected
     */
    private List<InstrDataKey> getAllInstrDataKeys(List allExistingInstrDataKeys, ManagedObject selectedInstr,
                                                   Date fromDate, Date toDate) {
        // With no instrument there is nothing to key on, so no rows are added.
        if (selectedInstr == null) {
            return Collections.emptyList();
        }

        final Integer instrId = selectedInstr.get(InstrumentType.ID);

        // An open start falls back to DateUtils.MIN_DATE, and an open end falls back to now; this
        // mirrors the way loadInstrData can leave toDate null.
        if (fromDate == null) {
            fromDate = DateUtils.MIN_DATE;
        }
        if (toDate == null) {
            toDate = new Date();
        }

        final Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);
        Date date = cal.getTime();
        final List<InstrDataKey> allInstrDataKeys = new ArrayList<>();

        // Steps one day at a time from fromDate for as long as SelectedDate.compare(date, toDate)
        // stays non-negative, reading each new date back from the shared Calendar.
        for (; SelectedDate.compare(date, toDate) >= 0; date = cal.getTime()) {
            // dataProviderIds is filled by initDataProviderIds in loadInstrData, which must run
            // before this method. Example: with two providers, a single day and one existing row,
            // one missing key is returned.
            for (Integer dataProviderId : dataProviderIds) {
                //if no existing {@link InstrumentData} for this date and instr, create the missing {@link InstrumentData}
                if (!allExistingInstrDataKeys.contains(InstrDataKey.generateHashcode(instrId, dataProviderId, date))) {
                    allInstrDataKeys.add(new InstrDataKey(instrId, dataProviderId, date));
                }
            }

            cal.add(Calendar.DATE, 1); // add one day
        }
        return allInstrDataKeys;
    }

    /**
     * - Loads all existing {@link InstrumentData} for the selected date range and data provider
     * - Creates all missing {@link InstrDataKey} for all supported data provider in the selected date range.
     */
    @Override
    void loadInstrData() {
        // The busy cursor is switched off in finally, so it is cleared even when loading fails;
        // any exception is logged and shown to the user.
        try {
            GUIUtils.busyOn(this);
            // Clears inherited state before querying, so an exception part-way through does not
            // leave the previous results mixed with the new ones.
            reset();

            //retrieve the selected values from the GUI
            Date fromDate = fromDateCbo.getDate();
            Date toDate = toDateCbo.getDate();

            // set default dates.
            if (fromDate == null && toDate == null) {
                // With no dates chosen, the range covers today and the seven days before it.
                toDate = new Date();
                fromDate = setDefaultFromDate(toDate);
                // set default fromDate if only toDate is set.
            } else if (fromDate == null) {
                // If only To is set, From is placed seven days earlier. If only From is set,
                // toDate stays null: the query is then bounded below only, and getAllInstrDataKeys
                // uses now as the end.
                fromDate = setDefaultFromDate(toDate);
            }

            final ManagedObject selectedDataProvider = (ManagedObject) dataProviderInstrCombo.getSelectedItem();
            final ManagedObject selectedInstrumentMo = instrumentCombo.getSelectedItem();

            // Must come before getAllInstrDataKeys, which iterates the provider ids set up here.
            initDataProviderIds(selectedDataProvider);

            // The same constraint is reused by all three queries, so the data, audit and overwrite
            // rows cover the same instrument, provider and date range.
            final Constraint instrDataConstraint = getInstrDataConstraint(selectedInstrumentMo,
                    selectedDataProvider, fromDate, toDate);
            // All three queries return their rows in one mixed list, which is filtered by object
            // type below.
            final List<ManagedObject> mos = moAccess.runQueries(
                    //add the query for the selected object type for the currently selected entity:
                    moAccess.startQuery(keyFields.getObjectType(), instrDataConstraint).selectAll(),
                    moAccess.startQuery(AuditInstrDataType.INSTANCE,
                            Constraints.and(
                                    isNull(AuditInstrDataType.INDICATOR_TYPE_ID),
                                    equal(AuditInstrDataType.ENTITY_TYPE_ID, keyFields.getEntityTypeId()),
                                    instrDataConstraint,
                                    equal(AuditInstrDataType.INSTR_ID, keyFields.getInstrument()),
                                    equal(AuditInstrDataType.DATA_PROVIDER_ID, keyFields.getDataProvider()),
                                    equal(AuditInstrDataType.INSTR_DATE, keyFields.getDate())))
                            .select(AuditInstrDataType.INSTR_DATE)
                            .select(AuditInstrDataType.INSTR_ID)
                            .select(AuditInstrDataType.DATA_PROVIDER_ID),
                    moAccess.startQuery(InstrumentIndicatorsOverwriteType.INSTANCE,
                            Constraints.and(
                                    instrDataConstraint,
                                    equal(InstrumentIndicatorsOverwriteType.INSTR_ID,
                                            keyFields.getInstrument()),
                                    equal(InstrumentIndicatorsOverwriteType.DATA_SOURCE_ID,
                                            keyFields.getDataProvider()),
                                    equal(InstrumentIndicatorsOverwriteType.INDICATOR_DATE,
                                            keyFields.getDate())
                            )).selectAll()
            );

            // retrieve all {@link InstrumentData} which already exist into the DB.
            List<Integer> allExistingInstrDataKeys = new ArrayList<>();
            // Only rows of the edited object type count as existing; the audit and overwrite rows
            // in mos are left out.
            List<ManagedObject> filteredMos = MoUtils.filter(mos, keyFields.getObjectType());
            for (ManagedObject instrDataMo : filteredMos) {
                // Each existing row is reduced to InstrDataKey.hashCode, using the same formula as
                // the generateHashcode lookup.
                allExistingInstrDataKeys.add(new InstrDataKey(instrDataMo, keyFields).hashCode());
            }

            //retrieve all missing {@link InstrumentData} based on all existing {@link InstrumentData} keys
            createdMissingInstrDataKeys = getAllInstrDataKeys(allExistingInstrDataKeys, selectedInstrumentMo, fromDate,
                    toDate);

            //add all found {@link ManagedObjects} from the DB to the {@link MoSet}
            moSet.reset(new ObjectType[]{
                    keyFields.getObjectType(),
                    AuditInstrDataType.INSTANCE,
                    InstrumentIndicatorsOverwriteType.INSTANCE
            }, mos);

            //add all missing {@link InstrumentData} into the MoSet
            for (InstrDataKey instrDataKey : createdMissingInstrDataKeys) {
                // Each missing key becomes a new object in moSet, added after the reset so that it
                // joins the freshly loaded rows.
                moSet.create(instrDataKey.convertAsMoKey(keyFields));
            }
        } catch (Exception e) {
            LOG.error(e);
            ExceptionDialog.showException(e);
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    @Override
    boolean checkDates() {
        // Check from and to date.
        Date fromDate = fromDateCbo.getDate();
        Date toDate = toDateCbo.getDate();
        // Each failing check shows its own warning and returns false. Equal From and To dates
        // pass, because only a From date after To is rejected.
        if (fromDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"),
                    ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);

            return false;
        }
        if (toDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownEndDate"),
                    ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);

            return false;
        }
        if (fromDate.after(toDate)) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"),
                    ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);

            return false;
        }
        return true;
    }

    private Date setDefaultFromDate(Date toDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(toDate);
        // Example: a To date of a Friday gives the Friday of the week before.
        cal.add(Calendar.DATE, -7);
        toDate = cal.getTime();
        return toDate;
    }

    /*------------------------------------------------------------------------------------------------------------*
     *-------------------------------------HELPER METHODS --------------------------------------------------------*
     *------------------------------------------------------------------------------------------------------------*/

    /**
     * Creates an additional constraint that will be added to a MO query in order to
     * filter on the selected combobox values.
     */
    private Constraint getInstrDataConstraint(ManagedObject selectedInstrumentMo, ManagedObject selectedDataProvider,
                                              Date fromDate, Date toDate) {
        List<Constraint> constraints = new ArrayList<>();

        // With an instrument but no provider, the query covers every provider that passes the
        // not-source-setting filter, matching the choices offered by the provider combo.
        if (selectedInstrumentMo != null && selectedDataProvider == null) {
            constraints.add(equal(keyFields.getInstrument(), selectedInstrumentMo.get(InstrumentType.ID)));
            constraints.add(in(keyFields.getDataProvider(),
                    moSet.getAll(TDataProviderType.INSTANCE, TDataProviderType.getNotSourceSettingMoFilter())
                            .getUniqueValues(TDataProviderType.ID)));
        } else if (selectedInstrumentMo != null) {
            // With a provider selected, getDataProviderConstraint narrows the query to it,
            // combined with the instrument.
            constraints.add(and(equal(keyFields.getInstrument(), selectedInstrumentMo.get(InstrumentType.ID)),
                    getDataProviderConstraint(selectedDataProvider)));
        }

        // Adds at most one date constraint, choosing the and-pair or the single bound according to
        // which dates are set.
        if (fromDate != null && toDate != null) {
            // Both bounds are inclusive, as built by greaterThan and lesserThan.
            constraints.add(and(greaterThan(keyFields.getDate(), fromDate), lesserThan(keyFields.getDate(), toDate)));
        } else if (fromDate != null) {
            constraints.add(greaterThan(keyFields.getDate(), fromDate));
        } else if (toDate != null) {
            constraints.add(lesserThan(keyFields.getDate(), toDate));
        }

        // loadInstrData always passes a non-null fromDate, so the list holds at least one
        // constraint here. A single constraint is returned as it is.
        if (constraints.size() == 1) {
            return constraints.get(0);
        } else {
            Iterator<Constraint> iterator = constraints.iterator();
            // The first two are joined, and each later one is wrapped around the result. Example:
            // instrument, provider set and dates give and(dates, and(instrument, providers)).
            Constraint c = and(iterator.next(), iterator.next());
            while (iterator.hasNext()) {
                c = and(iterator.next(), c);
            }
            return c;
        }
    }
}
