/*
 * Builds the Swing parameter panel for a calendar generation workflow task. It binds five prompt
 * records of that task in the shared MoSet to panel widgets. At construction it resolves one
 * prompt key per parameter, numbered 1 to 5, from the task's TASK_PARAM_ID. It then reads the
 * current prompt values to set up the panel. Each widget gets a callback that writes the user's
 * choice back into the same prompt record as a string, so the panel and the MoSet stay in step.
 */
package com.brabetor.client.datamgt.workflow;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Built through the static create method only, since the constructor is private; each instance
 * serves a single panel.
 */
class CalendarGenerationPanelBuilder {

    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoPanelContext panelContext;

    /**
     * Filled by loadData while the object is being built; getPanel and the callbacks depend on
     * them being non-null.
     */
    private Key calendarPromptKey;
    private Key remakeCalculationKey;
    private Key acceptGapKey;
    private Key beginDateKey;
    private Key endDateKey;

    public static CalendarGenerationParameterPanel create(final ManagedObject taskMo,
                                                                                                final MoPanelContext panelContext) {
        final CalendarGenerationPanelBuilder builder = new CalendarGenerationPanelBuilder(taskMo, panelContext);
        return builder.getPanel();
    }

    private CalendarGenerationPanelBuilder(final ManagedObject taskMo, final MoPanelContext panelContext) {
        this.taskMo = taskMo;
        this.moSet = panelContext.getMoSet();
        this.panelContext = panelContext;
        // Must run before getPanel, because getPanel and every callback use the keys resolved
        // here.
        this.loadData();
    }

    private void loadData() {
        final Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // Prompt numbers 1 to 5 are also used by CalendarGenerationPanelProvider.checkOnCommit,
        // which looks up numbers 4 and 5 for the dates, so renumbering here must be matched there.
        this.calendarPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 2,
                                                                                                                         moSet);
        this.remakeCalculationKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 6,
                                                                                                                         moSet);
        this.acceptGapKey = PanelParameterUtils.createPromptKey(taskParamId, 3, 6, moSet);
        this.beginDateKey = PanelParameterUtils.createPromptKey(taskParamId, 4, 7, moSet);
        this.endDateKey = PanelParameterUtils.createPromptKey(taskParamId, 5, 7, moSet);
    }

    private CalendarGenerationParameterPanel getPanel() {
        // The stored prompt text is turned into an Integer for the calendar selector; the callback
        // later writes it back as text.
        final Integer calendarId = IntegerUtils.getInteger(PanelParameterUtils.findPromptValue(this.calendarPromptKey, moSet));
        // Both boolean prompts are read with true passed as the second argument.
        final boolean isRemakeCalculation = PanelParameterUtils.getBooleanPromptValue(this.remakeCalculationKey, true, moSet);
        final boolean isAcceptGap = PanelParameterUtils.getBooleanPromptValue(this.acceptGapKey, true, moSet);
        // Dates are kept as text in the prompt records and parsed here; checkOnCommit parses them
        // the same way.
        final Date beginDate = DateUtils.parse(PanelParameterUtils.findPromptValue(this.beginDateKey, moSet));
        final Date endDate = DateUtils.parse(PanelParameterUtils.findPromptValue(this.endDateKey, moSet));

        // Each value is paired with the callback bound to its own key, so a change in one widget
        // updates only its own prompt record.
        return new CalendarGenerationParameterPanel(calendarId, getOnSelectionFunctor(calendarPromptKey), isRemakeCalculation,
                                                                                                getOnSelectionFunctor(remakeCalculationKey), isAcceptGap, getOnSelectionFunctor(acceptGapKey), beginDate,
                                                                                                getOnSelectionFunctor(beginDateKey), endDate, getOnSelectionFunctor(endDateKey), panelContext);
    }

    @NotNull
    private CalendarGenerationParameterPanel.OnSelectionFunctor getOnSelectionFunctor(final Key key) {
        // A null selection is stored as an empty string; otherwise the value's string form is
        // stored, so Integer 42 is saved as "42" and Boolean true as "true".
        return value -> moSet.update(key, WFTaskPromptType.VALUE, value == null ? "" : "" + value);
    }
}
