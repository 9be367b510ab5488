/*
 * Shows a Swing form that asks for the begin date of a new benchmark definition period, checks
 * that date, and then adds the period to the moSet. create() runs showDialog first. showDialog
 * reopens the OK/Cancel dialog until the date is accepted, and only then sets isOk. createIfOk
 * then places the date against the existing periods, sorted by begin date: before all of them,
 * after all of them, or inside one, in which case the user chooses whether to delete or keep the
 * later periods. createNewDefinition adds the period, can copy the previous period's graphic
 * definitions, and selects the new period.
 */
package com.brabetor.client.datamgt.benchmark.characs.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.characs.BenchmarkGraphicDataIdProvider;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.BenchmarkDefinitionDescriptionLgType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CreationPeriodPanel extends JPanel {

    private final BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider;
    private final MoSet moSet;
    private final ManagedObject benchMo;
    private final GUIDateComboBox beginDateComboBox = new GUIDateComboBox();
    /**
     * Added to the layout only when periods already exist. Otherwise it stays unselected, so
     * isCopyLastDefinition returns false.
     */
    private final JCheckBox copyLastCheckBox = new JCheckBox(ATRResource.getString("BenchmarkCompositionPanel.Label.CopyLastCompo"));
    private final AlertLabel alertLabel = new AlertLabel();
    private final MoSelectionHandler selectionHandler;
    private final JComponent parent;
    /**
     * Set only after showDialog accepts a date. While it is false, createIfOk returns at once, so
     * a cancelled dialog leaves the moSet unchanged.
     */
    private boolean isOk = false;

    public static CreationPeriodPanel init(ManagedObject benchMo, BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider, MoSet moSet, MoSelectionHandler selectionHandler, JComponent parent) {
        return new CreationPeriodPanel(benchMo, benchmarkGraphicDataIdProvider, moSet, selectionHandler, parent);
    }

    private CreationPeriodPanel(ManagedObject benchMo, BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider, MoSet moSet, MoSelectionHandler selectionHandler, JComponent parent) {
        super(new BorderLayout());
        this.benchmarkGraphicDataIdProvider = benchmarkGraphicDataIdProvider;
        this.moSet = moSet;
        this.benchMo = benchMo;
        this.selectionHandler = selectionHandler;
        this.parent = parent;
        createLayout(moSet);
    }

    /**
     * The order is required: createIfOk reads the date still held in the combo box and depends on
     * isOk, which showDialog sets.
     */
    public void create() {
        showDialog();
        createIfOk();
    }

    private void createLayout(MoSet moSet) {
        beginDateComboBox.setName("validityPeriodDateComboBox");

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("BenchmarkCompositionPanel.Label.NewPeriod"), beginDateComboBox);

        // The copy option appears only when at least one period exists, since copying needs a
        // previous period to copy from.
        if (moSet.getAll(BenchmarkDefinitionPeriodType.INSTANCE).isNotEmpty()) {
            builder.newRow().add(copyLastCheckBox);
        }

        add(builder.getFilledPanel(), BorderLayout.CENTER);
        add(alertLabel, BorderLayout.SOUTH);
    }

    private Date getBeginDate() {
        return beginDateComboBox.getDate();
    }

    private boolean isCopyLastDefinition() {
        return copyLastCheckBox.isSelected();
    }

    private void displayError(JDialog dialog, String message) {
        alertLabel.error(message);
        // Repacking resizes the dialog so the newly set alert text fits.
        dialog.pack();
    }

    private void showDialog() {
        final Set<Date> allExistingDates = getAllExistingDates();
        boolean dateIsValid = false;
        // The same pane and dialog are shown again on each pass of the loop, so the entered date
        // and the last error stay visible between attempts.
        final JOptionPane optionPane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = optionPane.createDialog(parent, ATRResource.getString("BenchmarkCompositionPanel.Title.NewPeriod"));

        while (!dateIsValid) {
            dialog.setVisible(true);
            // The value is Integer OK_OPTION only when OK was pressed. Cancel or closing the
            // window gives another value, so the dialog is disposed and isOk stays false.
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
                dialog.dispose();
                return;
            }
            final Date enteredBeginDate = getBeginDate();

            if (enteredBeginDate == null) {
                displayError(dialog, ATRResource.getString("configuration.assignment.date.mustBeSet"));
            } else if (allExistingDates.contains(enteredBeginDate)) {
                displayError(dialog, ATRResource.getString("date.already.exists"));
            } else {
                // Each bound applies only when the benchmark has it set; a null closing or
                // creation date skips that check.
                final Date closingDate = benchMo.get(BenchmarkType.CLOSING_DATE);
                final Date creationDate = benchMo.get(BenchmarkType.BENCH_CREATION_DATE);
                if (closingDate != null && DateUtils.isAfter(enteredBeginDate, closingDate)) {
                    displayError(dialog, ATRResource.getString("date.is.after.closing.date"));
                } else if (creationDate != null && DateUtils.isBefore(enteredBeginDate, creationDate)) {
                    displayError(dialog, ATRResource.getString("date.is.before.creation.date"));
                } else {
                    dateIsValid = true;
                }
            }
        }

        dialog.dispose();
        isOk = true;
    }

    private void createIfOk() {
        if (!isOk) {
            return;
        }

        final Date enteredBeginDate = getBeginDate();
        Date endDate = null;
        // The before-all and after-all checks and the choice of following periods all depend on
        // this list being ordered by begin date.
        final MoList sortedAllPeriodMos = moSet.getAll(BenchmarkDefinitionPeriodType.INSTANCE).sort(MoSorter.initWithField(BenchmarkDefinitionPeriodType.BEGIN_DATE));
        ManagedObject previousPeriodMo = null;

        if (sortedAllPeriodMos.isNotEmpty()) {
            if (dateIsBeforeAllPeriods(enteredBeginDate, sortedAllPeriodMos)) {
                // The new period ends where the first existing one begins, and there is no
                // previous period, so nothing is copied. For example, with periods beginning on
                // days 10 and 20, entering day 5 gives a period from 5 to 10.
                endDate = sortedAllPeriodMos.getFirstOrNull().get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
            } else if (dateIsAfterAllPeriods(enteredBeginDate, sortedAllPeriodMos)) {
                final ManagedObject lastPeriodMo = sortedAllPeriodMos.getLastOrNull();
                // The last period is closed at the new date and the new period stays open-ended,
                // since endDate is still null. The closed period becomes the source for copying.
                moSet.update(lastPeriodMo.getKey(), BenchmarkDefinitionPeriodType.END_DATE, enteredBeginDate);
                previousPeriodMo = lastPeriodMo;
            } else {
                // Yes deletes the following periods, No keeps them, Cancel aborts the creation
                final int returnValue = JOptionPane.showConfirmDialog(parent, ATRResource.getMessage("MessageDialog.DeletePeriodAfter", DateUtils.format(enteredBeginDate)),
                        ATRResource.getString("msg.dialog.confirmation.title"), JOptionPane.YES_NO_CANCEL_OPTION);

                final ArrayList<ManagedObject> afterPeriodMos = new ArrayList<ManagedObject>();
                // Fills afterPeriodMos with the periods that begin after the date, in sorted
                // order, and returns the period that contains the date. That period is both cut
                // and used as the copy source.
                final ManagedObject inPeriodBenchmarkDefinitionPeriodMo = getPeriodMo(enteredBeginDate, sortedAllPeriodMos, afterPeriodMos);
                previousPeriodMo = inPeriodBenchmarkDefinitionPeriodMo;

                // Yes: the containing period is cut at the new date and all later periods, with
                // their graphic definitions and descriptions, are removed, so the new period stays
                // open-ended.
                if (JOptionPane.YES_OPTION == returnValue) {
                    moSet.update(inPeriodBenchmarkDefinitionPeriodMo.getKey(), BenchmarkDefinitionPeriodType.END_DATE, enteredBeginDate);
                    deletePeriodMos(afterPeriodMos);
                } else if (JOptionPane.NO_OPTION == returnValue) {
                    // The containing period is cut as with Yes, but the later periods stay. The
                    // new period ends where the next one begins. For example, with periods at days
                    // 10, 20 and 30, entering 15 ends period 10 at 15 and creates 15 to 20, while
                    // 20 and 30 are kept.
                    moSet.update(inPeriodBenchmarkDefinitionPeriodMo.getKey(), BenchmarkDefinitionPeriodType.END_DATE, enteredBeginDate);
                    if (!afterPeriodMos.isEmpty()) {
                        endDate = afterPeriodMos.get(0).get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
                    }
                } else {
                    // Cancel or closing the confirmation returns before any update, since the
                    // question is asked before the moSet is touched.
                    return;
                }
            }
        }

        // When no periods exist, the new period gets a null end date, making it open-ended, and
        // has no previous period to copy from.
        createNewDefinition(enteredBeginDate, endDate, isCopyLastDefinition(), previousPeriodMo);
    }

    /**
     * Collects every begin date and every set end date. An open-ended period has a null end date,
     * which is skipped.
     */
    private Set<Date> getAllExistingDates() {
        final MoList periodMos = moSet.getAll(BenchmarkDefinitionPeriodType.INSTANCE);
        final Set<Date> allDates = new HashSet<Date>();
        for (ManagedObject periodMo : periodMos) {
            allDates.add(periodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE));
            Date endDate = periodMo.get(BenchmarkDefinitionPeriodType.END_DATE);
            if (endDate != null) {
                allDates.add(endDate);
            }
        }
        return allDates;
    }

    private boolean dateIsAfterAllPeriods(Date enteredBeginDate, MoList sortedAllPeriodMos) {
        // Reads the last entry of the sorted list. The check is strict, and equality cannot occur
        // because boundary dates were rejected in the dialog.
        final Date lastBeginDate = sortedAllPeriodMos.get(sortedAllPeriodMos.size() - 1).get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
        return DateUtils.isAfter(enteredBeginDate, lastBeginDate);
    }

    private boolean dateIsBeforeAllPeriods(Date enteredBeginDate, MoList sortedAllPeriodMos) {
        // Reads the first entry of the sorted list. The comparison is strict, like the after-all
        // check.
        final Date firstBeginDate = sortedAllPeriodMos.get(0).get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
        return DateUtils.isBefore(enteredBeginDate, firstBeginDate);
    }

    private void deletePeriodMos(ArrayList<ManagedObject> afterPeriodMos) {
        for (ManagedObject afterPeriodMo : afterPeriodMos) {
            // Graphic definitions are linked to a period by its ID and are deleted first. The
            // period itself is deleted last.
            final MoList benchDefGraphicMos = moSet.find(BenchmarkDefinitionGraphicType.INSTANCE,
                    BenchmarkDefinitionGraphicType.PERIOD_ID, afterPeriodMo.get(BenchmarkDefinitionPeriodType.ID));
            benchDefGraphicMos.forEachMoRun(benchDefGraphicMo -> moSet.delete(benchDefGraphicMo.getKey()));
            // Descriptions are tied to the period by its begin date, not by its id.
            moSet.find(BenchmarkDefinitionDescriptionLgType.INSTANCE, BenchmarkDefinitionDescriptionLgType.BEGIN_DATE,
                    afterPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE)).forEachMoRun(descriptionLgMo -> moSet.delete(descriptionLgMo.getKey()));
            moSet.delete(afterPeriodMo.getKey());
        }
    }

    /**
     * Each period beginning after the date goes into afterPeriodMos. Otherwise the period is
     * returned if the date falls before its end. For example, for periods 10–20 and 20–30 and a
     * date of 15, it returns 10–20 and collects 20–30. When no period matches, it returns null.
     */
    private ManagedObject getPeriodMo(Date enteredBeginDate, MoList sortedAllPeriodMos, List<ManagedObject> afterPeriodMos) {
        ManagedObject inPeriodMo = null;
        for (ManagedObject periodMo : sortedAllPeriodMos) {
            final Date beginDate = periodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
            if (DateUtils.isBefore(enteredBeginDate, beginDate)) {
                afterPeriodMos.add(periodMo);
            } else {
                final Date endDate = periodMo.get(BenchmarkDefinitionPeriodType.END_DATE);
                if (DateUtils.isBefore(enteredBeginDate, endDate)) {
                    inPeriodMo = periodMo;
                }
            }
        }
        return inPeriodMo;
    }

    private void createNewDefinition(Date enteredBeginDate, Date endDate, boolean copyLastDefinition, ManagedObject previousPeriodMo) {
        // Each created object takes a fresh ID from the provider: one for the period and one per
        // copied definition.
        final int newPeriodId = benchmarkGraphicDataIdProvider.getNextDefinitionPeriodId();
        final Key key = KeyBuilder.createSingle(BenchmarkDefinitionPeriodType.INSTANCE, newPeriodId);
        moSet.create(key);
        moSet.update(key, BenchmarkDefinitionPeriodType.BEGIN_DATE, enteredBeginDate);
        // endDate may be null, which leaves the new period open-ended.
        moSet.update(key, BenchmarkDefinitionPeriodType.END_DATE, endDate);

        if (copyLastDefinition && previousPeriodMo != null) {
            final MoList previousDefinitionMos = moSet.find(BenchmarkDefinitionGraphicType.INSTANCE,
                    BenchmarkDefinitionGraphicType.PERIOD_ID, previousPeriodMo.get(BenchmarkDefinitionPeriodType.ID));
            for (ManagedObject previousDefinitionMo : previousDefinitionMos) {
                final Key definitionKey = KeyBuilder.createSingle(BenchmarkDefinitionGraphicType.INSTANCE,
                        benchmarkGraphicDataIdProvider.getNextConstituentId());
                moSet.create(definitionKey);
                // Copies all non-key field values from the old definition onto a new object that
                // has its own constituent ID.
                for (Field field : BenchmarkDefinitionGraphicType.INSTANCE.getFieldsWithoutKeyFields()) {
                    moSet.update(definitionKey, field, previousDefinitionMo.get(field));
                }
                // Set after the field loop, so that the copy belongs to the new period and not the
                // one it was copied from.
                moSet.update(definitionKey, BenchmarkDefinitionGraphicType.PERIOD_ID, newPeriodId);
            }
        }
        // Selecting the new period makes it the current object in the view.
        selectionHandler.forceSelect(moSet.findMo(key));
    }


}
