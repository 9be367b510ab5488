/*
 * A Swing panel where the user picks a calculation date, a period, a begin date and a calculation
 * step for a risk treatment. The constructor builds every widget through createLayout, so the
 * widget fields are set only once construction ends. Picking a period or changing the calculation
 * date runs updateStartDate. That method derives the begin date from the calculation date and the
 * period's day count. The treatment id (28 ex post, 414 multi factor) and the simulation flag
 * decide which widgets are enabled or visible. Callers read the choices back through getters, and
 * the id getters return 0 when nothing is selected.
 */
package com.brabetor.client.risk;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.exante.RiskExAnteAndExPostStepFrequencyFilter;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.interfaces.risk.utils.SelectionDateUtils;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RiskDateSelectionPanel extends JPanel {
    
    private static final Log LOG = LogFactory.getLog(RiskDateSelectionPanel.class);
    
	/**
	 * Starts disabled; it is enabled by updateStartDate only for the ad hoc period, or by
	 * setVisibleBeginDate(true).
	 */
	private GUIDateComboBox beginDateComboBox;
	
	/**
	 * Defaults to today, and its action listener recomputes the begin date from the selected
	 * period.
	 */
	private GUIDateComboBox calculDateComboBox;
	
	private JMoComboBox calculationStepCombo;
	
	private JMoComboBox periodCombo;
	
	private JMoEditorFactory editorFactory;

	private JLabel beginDateLabel;

	private JLabel periodLabel;

	private JLabel calculationStepLabel;

	private final MoAccess moAccess;
	
	private final MoSelectionHandler selectionHandler;
	
    private final MoSet moSet;
    
    /**
     * isRiskExPost calls intValue on this, so it must not be null.
     */
    private final Integer riskTreatmentId;
    
    /**
     * When true, the period and step combos are enabled and the begin date is shown, as for ex
     * post.
     */
    private final boolean isRiskExAnteSimulation;

	/**
	 * The fields must be assigned before createLayout, because the combo factories read moSet,
	 * selectionHandler, moAccess and the treatment id.
	 */
	public RiskDateSelectionPanel(MoAccess moAccess,MoSelectionHandler selectionHandler, MoSet moSet, Integer riskTreatmentId, boolean isRiskExAnteSimulation){
		super(new BorderLayout());
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		this.moSet=moSet;
		this.riskTreatmentId = riskTreatmentId;
		this.isRiskExAnteSimulation=isRiskExAnteSimulation;
        createLayout();
	}
	
	/**
	 * Uses the non-simulation mode.
	 */
	public RiskDateSelectionPanel(MoAccess moAccess,MoSelectionHandler selectionHandler, MoSet moSet, Integer riskTreatmentId){
		this(moAccess, selectionHandler, moSet, riskTreatmentId, false);
	}
	
	/**
	 * Returns 0 when no step is selected; otherwise it returns the selected record's ID attribute,
	 * unboxed to int.
	 */
	public int getCalculationFrequencyStepId() {
	    ManagedObject stepMo = (ManagedObject) calculationStepCombo.getSelectedItem();
	    if(stepMo == null) {
	        return 0;
	    }
        return stepMo.get(TFrequencyType.ID);
	}
	
    public int getPeriodId() {
        ManagedObject periodMo = (ManagedObject) periodCombo.getSelectedItem();
        if(periodMo == null) {
            return 0;
        }
        return periodMo.get(TFrequencyType.ID);
    }
    
    public Date getBeginDate() {
        return beginDateComboBox.getDate();
    }
    public void setBeginDate(Date beginDate) {
        beginDateComboBox.setDate(beginDate);
    }

    public Date getCalculDate() {
        return calculDateComboBox.getDate();
    }
    public void setCalculDate(Date calculDate) {
    	calculDateComboBox.setDate(calculDate);
    }

    public GUIDateComboBox getCalculDateComboBox() {
		return calculDateComboBox;
	}

	public GUIDateComboBox getBeginDateComboBox() {
		return beginDateComboBox;
	}

	public ManagedObject getSelectedStepMo() {
        return (ManagedObject) calculationStepCombo.getSelectedItem();
    }

    /**
     * Sets visibility first, then selects the period found in moSet by its id. Example: an ex ante
     * treatment, not a simulation, with periodId 117: the period combo is disabled, but the begin
     * date is shown because the period is ad hoc. A null periodId hides the begin date and clears
     * the period.
     */
    public void selectPeriodAndCalculationStep(Integer periodId, Integer calculationStepId, boolean isVisiblePeriodAndCalculationStep) {
        setVisiblePeriodAndCalculationStep(isVisiblePeriodAndCalculationStep);

        boolean isAdHoc = false;

        if(periodId != null) {
            periodCombo.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE,periodId)));
            // The period can be edited only for ex post or simulation; otherwise it stays fixed to
            // the given id.
            periodCombo.setEnabled(isRiskExPost() || isRiskExAnteSimulation);
            isAdHoc = isAdHocPeriod(periodId);
            beginDateComboBox.setVisible(isRiskExPost() || isAdHoc || isRiskExAnteSimulation);
            beginDateLabel.setVisible(isRiskExPost() || isAdHoc || isRiskExAnteSimulation);
        }else{
            setVisibleBeginDate(false);
            periodCombo.clearSelection();
        }
        // A null step id clears the step selection instead of keeping the previous one.
        if(calculationStepId != null){
            calculationStepCombo.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, calculationStepId)));
            calculationStepCombo.repaint();
        }else{
            calculationStepCombo.clearSelection();
        }
    }

	/**
	 * For the multi factor treatment, the step label and combo stay hidden whatever isVisible is.
	 */
	public void setVisiblePeriodAndCalculationStep(boolean isVisible) {
		periodLabel.setVisible(isVisible);
        periodCombo.setVisible(isVisible);
        if(isRiskExAnteMultiFactor()) {
            calculationStepLabel.setVisible(false);
            calculationStepCombo.setVisible(false);
        } else {
        	calculationStepLabel.setVisible(isVisible);
            calculationStepCombo.setVisible(isVisible);
        }
	}

	/**
	 * Visibility and enabled state move together, so a shown begin date here is always editable.
	 */
	public void setVisibleBeginDate(boolean isVisible) {
		beginDateComboBox.setVisible(isVisible);
        beginDateComboBox.setEnabled(isVisible);
        beginDateLabel.setVisible(isVisible);
	}

	/**
	 * Leaves the calculation date and widget visibility unchanged.
	 */
	public void clear() {
		periodCombo.clearSelection();
        calculationStepCombo.clearSelection();
        beginDateComboBox.setDate(null);
	}

    private void createLayout() {
    	setName("RiskDateSelectionPanel");
		setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("PeriodSelection")));

		// Must run before the create*Combo calls below, which use this factory.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				moAccess.getDescriptionHandler(), false);

		beginDateLabel = new JLabel(
				ATRResource.getString("BeginDate"));

		periodLabel = new JLabel(
				ATRResource.getString("Period"));

		calculationStepLabel = new JLabel(
				ATRResource.getString("calculation.step"));

		// Each create* call also stores its widget in a field. The order of adds sets the grid:
		// the first row holds the calculation date, period and begin date, and the second row
		// holds the step.
		JPanel leftPanel = GUIGridPanelBuilder
				.init()
				.add(new JLabel(ATRResource.getString("risk.calculDate")))
				.add(createEndDateCombo())
				.add(periodLabel)
				.add(createPeriodCombo())
				.add(beginDateLabel)
				.add(createBeginDateCombo())
				.insertGlue()
				.newRow()
				.add(calculationStepLabel)
				.add(createCalculationStepCombo())
				.getFilledPanel();

		add(leftPanel, BorderLayout.CENTER);
    }

    private JMoComboBox createCalculationStepCombo() {
		calculationStepCombo = editorFactory.getSelectionComboBox(
			TFrequencyType.EXT_NAME, 
			getStepFrequencyFilter(), 
			false, 
			SelectionChange.NULL);

		calculationStepCombo.setPreferredSize(calculationStepCombo.adjustSize());
		calculationStepCombo.setName("stepCombo");
		// The step can be changed only for ex post or simulation.
		calculationStepCombo.setEnabled(isRiskExPost() || isRiskExAnteSimulation);
		return calculationStepCombo;
	}
    
    /**
     * The same step filter is used for every treatment.
     */
    private MoFilter getStepFrequencyFilter() {
    	return new RiskExAnteAndExPostStepFrequencyFilter(); 
    }
	
    private GUIDateComboBox createBeginDateCombo() {
		beginDateComboBox = new GUIDateComboBox();
		resizeComponent(beginDateComboBox, new Dimension(80, 20));
		beginDateComboBox.setName("beginDate");
		beginDateComboBox.setEnabled(false);
		return beginDateComboBox;
	}
	
	private void resizeComponent(GUIDateComboBox component, Dimension dim) {
		component.setPreferredSize(dim);
		component.setMinimumSize(dim);
	}

	private JMoComboBox createPeriodCombo() {
		periodCombo = editorFactory.getSelectionComboBox(
			TFrequencyType.EXT_NAME, 
			getPeriodFilter(), 
			false, 
			new PeriodSelectionChange());
			periodCombo.setPreferredSize(periodCombo.adjustSize());
			periodCombo.setName("periodCombo");
			periodCombo.setEnabled(isRiskExPost() || isRiskExAnteSimulation);
			
			
			return periodCombo;
	}
	
	/**
	 * Ex post lists attribution periods and keeps the ad hoc one; other treatments use the ex ante
	 * period filter, also created with false.
	 */
	private MoFilter getPeriodFilter(){
		if(isRiskExPost()){
			return new PeriodFilter(false);
		}else{
			return new TFrequencyType.RiskExAntePeriodFilter(false);
		}
	}

	private GUIDateComboBox createEndDateCombo() {
		calculDateComboBox = new GUIDateComboBox();
		resizeComponent(calculDateComboBox, new Dimension(80, 20));
		calculDateComboBox.setDate(new Date());
		calculDateComboBox.setName("endDate");
		calculDateComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the current period selection, so nothing happens while no period is chosen.
				updateStartDate((ManagedObject) periodCombo.getSelectedItem());
			}
		});
		return calculDateComboBox;
	}

	// 28 is the risk ex post treatment id
	private boolean isRiskExPost() {
        return 28 == riskTreatmentId.intValue();
    }
    
    // 414 is the risk ex ante multi factor treatment id
    private boolean isRiskExAnteMultiFactor() {
        // Uses equals instead of unboxing, so a null treatment id just gives false here.
        return Integer.valueOf(414).equals(riskTreatmentId);
    }

    // 117 is the ad hoc period id
    private boolean isAdHocPeriod(Integer periodId) {
        return 117 == periodId.intValue();
    }
    
    /**
     * Callback given to the period combo, so each period choice recomputes the begin date.
     */
    private class PeriodSelectionChange implements SelectionChange{
		public void selected(ManagedObject periodMo) {
			updateStartDate(periodMo);
		}
	}

    /**
     * Returns early when there is no period or no calculation date. Otherwise it converts the
     * calculation date to milliseconds and passes it, with the period's DAYS_NUMBER, to
     * SelectionDateUtils. It strips the time from the result and stores it as the begin date. Any
     * exception is logged and swallowed, leaving the previous begin date in place.
     */
    private void updateStartDate(ManagedObject periodMo){
    	if(periodMo == null){
    		return;
    	}
    	
    	Integer daysNumber = periodMo.get(TFrequencyType.DAYS_NUMBER);
    	try {
    		Date calculDate = calculDateComboBox.getDate();

    		if(calculDate==null){
    			return;
    		}

    		Date date = new Date(SelectionDateUtils.getDateFromPeriod(calculDate.getTime(), daysNumber));
    		beginDateComboBox.setDate(DateUtils.removeTimeFromDate(date));
    		// Only the ad hoc period (id 117) lets the user edit the derived begin date.
    		boolean isStartDateModifiable = periodMo.get(TFrequencyType.ID).equals(117);
    		beginDateComboBox.setEnabled(isStartDateModifiable);

    	} catch (Exception e) {
    		LOG.error(e);
    	}
    }
	
}
