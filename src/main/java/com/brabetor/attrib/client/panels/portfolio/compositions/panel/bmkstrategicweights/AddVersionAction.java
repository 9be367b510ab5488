/*
 * Lets the user add a dated version of the strategic benchmark weights. A dialog asks for a begin
 * date. One aggregated portfolio benchmark definition is then created for every portfolio
 * composition valid at that date, and the composition-date period containing the date is split in
 * two. All changes go into the shared MoSet and are not committed by this class. The action is
 * enabled by MoSet resets that bring in portfolio compositions, while the setEnabled override
 * keeps it disabled under read-only rights.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.bmkstrategicweights;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.bmkstrategicweights.BmkStrategicWeightsPanel.PortfolioCompoDateType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.AggregatedPortfolioBmkDefinitionType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Action to add a version to the portfolio composition
 *
 */
class AddVersionAction extends CustomAbstractAction {

    private static final ImageIcon NEW_ICON = IconsResource.getImageIcon("button-new");

    /**
     * Shared store that this action reads and edits through create and update calls.
     */
    private final MoSet moSet;

    /**
     * Supplies the last selected composition-date row, which is used to seed the dialog date.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Owner of both the date dialog and the error message box.
     */
    private final Component parent;
    private final boolean rightReadOnly;

    AddVersionAction(MoSet moSet, MoSelectionHandler selectionHandler, Component parent, boolean rightReadOnly) {
        super();
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.parent = parent;
        this.rightReadOnly = rightReadOnly;
        
        putValue(Action.NAME, ATRResource.getString("stratWeight.new"));
        putValue(Action.SMALL_ICON, NEW_ICON);
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("stratWeight.new"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("stratWeight.new"));
        
        // Starts disabled until a reset brings portfolio compositions into the MoSet.
        setEnabled(false);
        moSet.addResetChangeListener(PortfolioCompositionType.INSTANCE, new MoResetListener() {
            @Override
            public void moSetReset(Collection<ObjectType> modifiedType) {
                // A reset whose changed types include portfolio compositions enables the action,
                // and a reset touching only other types disables it again.
                for (ObjectType objectType : modifiedType) {
                    if (objectType.equals(PortfolioCompositionType.INSTANCE)) {
                        setEnabled(true);
                        return;
                    }
                }
                setEnabled(false);
            }
        });
}

    @Override
    public void setEnabled(boolean newValue) {
        // Every enable request, including those from the reset listener, is combined with the
        // right, so while rightReadOnly is true the action stays disabled whatever newValue is.
        super.setEnabled(!rightReadOnly && newValue);
    }

    public void actionPerformed() {
        
        
        // The panel is pre-filled from getInitialDate and read back once the modal dialog has
        // closed.
        AddVersionPanel createConfigPanel = new AddVersionPanel(getInitialDate());
        JOptionPane opt = new JOptionPane(createConfigPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

        final JDialog dialog = opt.createDialog(parent, ATRResource.getString("stratWeight.new"));
        opt.selectInitialValue();
        // Blocks here until the user closes the dialog, because JOptionPane.createDialog returns a
        // modal dialog.
        dialog.setVisible(true);

        // JOptionPane.OK_OPTION is 0, so any other outcome, including Cancel or closing the
        // window, ends the action with no changes.
        if (!Integer.valueOf(0).equals(opt.getValue())) {
            return;
        }

        Date date = createConfigPanel.getDate();
        
        // A date is accepted only if at least one composition is valid on it; otherwise the error
        // message shows the dates that would be accepted.
        if (!checkDate(date)) {
            JOptionPane.showMessageDialog(parent, getMessage(moSet), ATRResource.getString("label.Error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (date == null) {
            return;
        }

        // Repeats the checkDate lookup to get the valid compositions themselves.
        MoList compoMos = PtfCompoAndPtfBmkDefUtils.getValidCompo(date, null, moSet);
        if (compoMos.isEmpty()) {
            return;
        }

        // Each composition gives one definition, keyed by the new begin date and its parent and
        // child portfolio ids.
        for (ManagedObject compoMo : compoMos) {

            Key key = KeyBuilder.init(AggregatedPortfolioBmkDefinitionType.INSTANCE)
                    .set(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE, date)
                    .set(AggregatedPortfolioBmkDefinitionType.PARENT_PORTF_ID, compoMo.get(PortfolioCompositionType.PARENT_PTF_ID))
                    .set(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID, compoMo.get(PortfolioCompositionType.CHILD_PTF_ID))
                    .getKey();

            // An existing definition with the same key ends the whole action at once, so later
            // compositions and the period split below are not processed.
            if(moSet.contains(key)) {
                return;
            }

            moSet.create(key);
            // A lone composition gets the full weight 1.0. With several, each carries over the
            // weight of its pair's latest earlier definition, which is null when there is none.
            if (compoMos.size() == 1) {
                moSet.update(key, AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT, 1d);
            } else {
                moSet.update(key, AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT, getPreviousWeight(date, compoMo));
            }

        }

        // Only rows beginning before the date can contain it, and the first whose end is open or
        // after the date is split. Example: a row [1 Jan, 1 Jun) with date 1 Mar becomes [1 Jan, 1
        // Mar) plus a new row [1 Mar, 1 Jun); with no old end, the new row is open-ended too.
        MoList compoDateMos = moSet.getAll(PortfolioCompoDateType.INSTANCE, new LesserThanFilter(PortfolioCompoDateType.BEGIN_DATE, date));
        for (ManagedObject compoDateMo : compoDateMos) {
            Date endDate = compoDateMo.get(PortfolioCompoDateType.END_DATE);
            if (endDate == null || DateUtils.isAfter(endDate, date)) {
                moSet.update(compoDateMo.getKey(), PortfolioCompoDateType.END_DATE, date);
                Key key = KeyBuilder.init(PortfolioCompoDateType.INSTANCE)
                        .set(PortfolioCompoDateType.MASTER_PORTF_ID, compoDateMo.get(PortfolioCompoDateType.MASTER_PORTF_ID))
                        .set(PortfolioCompoDateType.BEGIN_DATE, date)
                        .getKey();
                moSet.create(key);
                if(endDate!=null) {
                    moSet.update(key, PortfolioCompoDateType.END_DATE, endDate);
                }
                // Stops after one split, so only one period is cut at the date.
                break;
            }
        }

    }

    /**
     * Scans the definitions for the composition's parent and child pair in begin-date order and
     * returns the weight of the last one starting before date, or null if none does. Example:
     * definitions on 1 Jan (0.4) and 1 Mar (0.6) with date 1 Feb stop at 1 Mar and return 0.4,
     * while date 1 Apr runs past both and returns 0.6.
     */
    private Double getPreviousWeight(Date date, ManagedObject compoMo) {
        MoList ptfBmkDefMos = moSet.getAll(AggregatedPortfolioBmkDefinitionType.INSTANCE,
                new AndFilter(new MoFilter[]{new MoFieldFilter(AggregatedPortfolioBmkDefinitionType.PARENT_PORTF_ID, compoMo.get(PortfolioCompositionType.PARENT_PTF_ID)),
                        new MoFieldFilter(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID, compoMo.get(PortfolioCompositionType.CHILD_PTF_ID))}));

        Collections.sort(ptfBmkDefMos, new MoFieldComparator(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE));
        ManagedObject previousMo = null;
        for (ManagedObject ptfBmkDefMo : ptfBmkDefMos) {
            if (DateUtils.isAfterOrEquals(ptfBmkDefMo.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE), date)) {
               if (previousMo == null) {
                   return null;
               } else {
                   return previousMo.get(AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT);
               }
            }
            previousMo = ptfBmkDefMo;
        }

        if(previousMo == null) {
            return null;
        }

        return previousMo.get(AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT);
    }

    /**
     * Builds the error text from all composition-date rows. When every row has an end date, the
     * accepted range runs from the earliest begin to the latest end, shown as [ min ; max [. When
     * any row is open-ended, only the minimum is shown.
     */
    private String getMessage(MoSet moSet) {
        MoList moList = moSet.getAll(PortfolioCompoDateType.INSTANCE);
        Date minDate = moList.findMin(PortfolioCompoDateType.BEGIN_DATE);

        
        if(moList.filter(new IsNullFilter(PortfolioCompoDateType.END_DATE)).isEmpty()) {
            Date maxDate = moList.findMax(PortfolioCompoDateType.END_DATE);
            return ATRResource.getString("stratWeight.invalidDate") + " ( [ " + DateUtils.formatLocalised(minDate) + " ; " + DateUtils.formatLocalised(maxDate) + " [ )";
        } else {
            return ATRResource.getString("stratWeight.invalidDate") + " ( Min. : " + DateUtils.formatLocalised(minDate) + " )";
        }
        

    }

    private boolean checkDate(Date date) {

        return PtfCompoAndPtfBmkDefUtils.getValidCompo(date, null, moSet).isNotEmpty();
    }
    
    
     /**
      * Proposes the middle of the selected period, or today when nothing is selected or the period
      * has no end. Example: a row from 1 Jan to 31 Jan is 30 days long, so the result is 15 days
      * later, 16 Jan.
      */
     private Date getInitialDate() {
        ManagedObject selectedMo =selectionHandler.getLastSelectedMo(PortfolioCompoDateType.INSTANCE);
        if (selectedMo == null) {
            return new Date();
        }
        
        Date beginDate = selectedMo.get(PortfolioCompoDateType.BEGIN_DATE); 
        Date endDate = selectedMo.get(PortfolioCompoDateType.END_DATE); 
        
        if (endDate == null) {
            return new Date();
        }
        
        return DateUtils.addDays(beginDate, (DateUtils.daysBetween(beginDate, endDate)/2)); 
        
    }
}
