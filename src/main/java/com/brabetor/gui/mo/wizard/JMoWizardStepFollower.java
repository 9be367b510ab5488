/*
 * Wraps a wizard in a split pane and lists its step names on the left, one label per supported
 * step in array order. It registers itself as the wizard's WizardAction. On each next notification
 * it sets the label whose text equals the step name in bold and all others in plain; previous
 * notifications change nothing. The wizard reports steps only to an action already registered, so
 * this should be built before the wizard's start, or the first step is not marked.
 */
package com.brabetor.gui.mo.wizard;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class JMoWizardStepFollower extends JPanel {

	private List steps = new ArrayList();
	private final AbstractJMoWizard wizard;
	private JPanel stepsPanel;
	
	public static final Font BOLD_FONT = new Font("Dialog", Font.BOLD, 12);
	public static final Font STANDARD_FONT = new Font("Dialog", Font.PLAIN, 10);
	
    public JMoWizardStepFollower(final AbstractJMoWizard wizard) {
        super(new BorderLayout());
        this.wizard = wizard;
        // This order fixes the label order that actualStep relies on.
        this.steps = Arrays.asList(wizard.getSupportedSteps());
        createStepsPanel();
        createLayout();
        this.wizard.registerNextAction(new AbstractJMoWizard.WizardAction() {

			public void next(final WizardStep actualStep) {
				actualStep(actualStep.getStepName());
			}

			public void previous(final WizardStep actualStep) {
			}
        	
        });
    }

    private void createLayout() {
        
        final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);      
        // 0.4 gives the step list 40% of any extra width, and the divider starts 200 pixels from
        // the left.
        split.setResizeWeight(0.4);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        split.add(wizard, JSplitPane.RIGHT);
        split.add(stepsPanel, JSplitPane.LEFT);
        split.setDividerLocation(200);
        add(split);
        
        setPreferredSize(wizard.getPreferredSize());
    }
    
    private void createStepsPanel()
    {
    	// Labels go in first, in step order, at rows 0 to n-1, so component i is the label of step
    	// i. The glue added last at row n takes the leftover height and pushes the labels to the
    	// top.
    	stepsPanel = new JPanel(new GridBagLayout());
    	
    	int rank = 0;
    	final Iterator it = steps.iterator();
    	while (it.hasNext()) {
			final WizardStep step = (WizardStep) it.next();
			final String stepName = step.getStepName();
			final JLabel stepLabel = new JLabel(stepName);
			stepLabel.setName(stepName);
			stepLabel.setFont(STANDARD_FONT);
			stepsPanel.add(stepLabel, new GridBagConstraints(0, rank, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
			rank++;
		}
    	
    	stepsPanel.add(Box.createGlue(), new GridBagConstraints(0, rank, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
    	
    }

    public void actualStep(final String stepName)
    {
    	// Only the first steps.size() components are visited, which skips the trailing glue. For
    	// steps A, B, C and stepName B, label 1 turns bold and labels 0 and 2 plain; a name that
    	// matches no label leaves every label plain.
    	for (int i = 0; i < steps.size(); i++)
    	{
    		final JLabel actualStepLabel = (JLabel) stepsPanel.getComponent(i);
    		if (actualStepLabel.getText().equals(stepName))
    		{
    			actualStepLabel.setFont(BOLD_FONT);
    		} else {
    			actualStepLabel.setFont(STANDARD_FONT);
    		}
    	}
    	stepsPanel.revalidate();
    }

}
