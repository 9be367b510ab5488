/*
 * Builds the Swing panel for a missing FX rates workflow task, where the user picks one currency
 * lot and one calendar. The private constructor runs loadData first, which finds the two prompt
 * rows of the task's parameter and loads the choices into the shared MoSet. create() then makes
 * two filterable combos, each preset from its prompt's stored id. A listener on the builder's own
 * selection handler writes every later pick back into the prompt's VALUE field as text. The prompt
 * rows hold the only state, and MissingFxRatesPanelProvider.checkOnCommit later reads them by
 * prompt id.
 */
package com.brabetor.client.checks.currency;

import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.typology.TCalendarTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class MissingFxRatesPanelBuilder {

    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final boolean isRightReadOnly;
    /**
     * Set once in loadData, before create() reads them. Prompt 1 holds the currency lot id and
     * prompt 2 the calendar id, the same ids checkOnCommit filters on.
     */
    private Key currencyLotPromptKey;
    private Key calendarPromptKey;

    /**
     * Single entry point. Each call builds a fresh builder, so every panel gets its own selection
     * handler and listeners while sharing the caller's MoSet.
     */
    public static JPanel create(ManagedObject taskMo, final MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        return new MissingFxRatesPanelBuilder(taskMo, moSet, moAccess, isRightReadOnly).create();
    }

    /**
     * Both combos come from one editor factory on the same MoSet and selection handler, so a pick
     * in either combo reaches the listener that createParameterComboBox registered for that object
     * type.
     */
    private JPanel create() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
        JMoFilterableCombo currencyLotComboBox = createParameterComboBox(CurrencyLotType.INSTANCE, CurrencyLotType.ID, CurrencyLotType.NAME, currencyLotPromptKey, editorFactory);
        JMoFilterableCombo calendarComboBox = createParameterComboBox(CalendarType.INSTANCE, CalendarType.ID, CalendarType.CALENDAR_NAME, calendarPromptKey, editorFactory);

        JPanel panel = GUIGridPanelBuilder.init()
                .add(new JLabel(moAccess.getDescriptionHandler().getName(CurrencyLotType.INSTANCE)))
                .add(currencyLotComboBox).newRow()
                .add(new JLabel(moAccess.getDescriptionHandler().getName(CalendarType.INSTANCE)))
                .add(calendarComboBox)
                .getFilledPanel();
        // Runs last, after both combos and their listeners are registered on this handler.
        selectionHandler.forceSelect(taskMo);
        return panel;
    }

    @NotNull
    private JMoFilterableCombo createParameterComboBox(ObjectType objectType, IntegerField idField, StringField nameField, final Key promptKey, JMoEditorFactory editorFactory) {
        JMoFilterableCombo comboBox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(nameField));
        ManagedObject promptMo = moSet.getMo(promptKey);
        String promptValue = promptMo.get(WFTaskPromptType.VALUE);
        // A null VALUE means nothing has been chosen yet, so the combo starts empty. A stored
        // value that isn't a whole number makes Integer.parseInt throw.
        if (promptValue != null) {
            comboBox.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(objectType, Integer.parseInt(promptValue))));
        } else {
            comboBox.clearSelection();
        }
        // Listens by object type, not by combo, so each of the two calls attaches to a different
        // type and they don't interfere.
        selectionHandler.addListener(objectType, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                if (mo != null) {
                    // The cast makes the call use String.valueOf(Object) for the generic get
                    // result. The id is stored as text because VALUE is a String field.
                    moSet.update(promptKey, WFTaskPromptType.VALUE, String.valueOf((Object) mo.get(idField)));
                } else {
                    // A cleared combo writes null, which checkOnCommit reports as an unset prompt.
                    moSet.update(promptKey, WFTaskPromptType.VALUE, null);
                }
            }
        });
        return comboBox;
    }

    private MissingFxRatesPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.isRightReadOnly = isRightReadOnly;
        loadData();
    }

    private void loadData() {
        // The task's parameter id ties the task to its prompt rows.
        Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        currencyLotPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 2, moSet);
        calendarPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 2, moSet);

        // Only NAME is selected because the combo shows only the name. reset replaces any currency
        // lots already in the MoSet.
        MoList currencyLotMos = moAccess.startQuery(CurrencyLotType.INSTANCE).select(CurrencyLotType.NAME).execute();
        moSet.reset(CurrencyLotType.INSTANCE, currencyLotMos);

        // Joins to the calendar typology and keeps only calendars whose type has HOLIDAYS_DAYS
        // false. Only the name is selected for display.
        MoList calendarMos = moAccess.startQuery(CalendarType.INSTANCE,
                Constraints.and(Constraints.equal(CalendarType.CALENDAR_TYPE_ID, TCalendarTypeType.CALENDAR_TYPE_ID),
                        Constraints.equal(TCalendarTypeType.HOLIDAYS_DAYS, false)))
                .select(CalendarType.CALENDAR_NAME).execute();
        moSet.reset(CalendarType.INSTANCE, calendarMos);
    }

}
