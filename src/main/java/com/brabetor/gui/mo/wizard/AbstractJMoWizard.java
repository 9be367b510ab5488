/*
 * Hosts a step-by-step wizard that shows one internal panel at a time above a row of finish, back,
 * next and cancel buttons. init rebuilds the whole view for a given panel. The next and back
 * buttons ask the current panel for a neighbouring panel and call init again with it. The current
 * panel turns the buttons on and off through the WizardNavigation methods, and an optional
 * WizardAction is told of each step change. Finish and cancel both call the subclass's dispose and
 * then the DisposeCallback, passing false for finish and true for cancel.
 */
package com.brabetor.gui.mo.wizard;

import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class AbstractJMoWizard extends JPanel implements WizardNavigation {
    
    /**
     * Panel of the step now shown; it is replaced on each init and read by every button listener.
     */
    private AbstractJMoWizardInternalPanel currentPanel;
    private JPanel mainPanel;
    private JButton nextButton, previousButton, endButton, cancelButton;
    /**
     * Only one listener is held, so registering another replaces the earlier one.
     */
    private WizardAction nextWizardAction;
    protected final MoAccess moAccess;
    protected final MoSelectionHandler selectionHandler;
    /**
     * Starts as a no-op, so finish and cancel can call it without a null check.
     */
    private DisposeCallback disposeCallback = DisposeCallback.NULl;

    public AbstractJMoWizard(final MoAccess moAccess, final MoSelectionHandler selectionHandler, final Dimension dimension) {
        super(new BorderLayout());
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        setSize(dimension);
        setPreferredSize(dimension);
        setMinimumSize(dimension);
    }

    public void init(final AbstractJMoWizardInternalPanel newCurrentPanel){

        // Each init adds a new mainPanel, so the old one must go first or the steps would pile up
        // side by side; the buttons are also recreated below with fresh listeners.
        removeAll();
        mainPanel = new JPanel(new GridBagLayout());
        currentPanel = newCurrentPanel;
        currentPanel.setName("wizardPanel");
        createNextButton();
        createPreviousButton();
        createEndButton();
        createCancelButton();

        createLayout();

        newCurrentPanel.setNavigationListener(this);

        if (nextWizardAction != null) {
            nextWizardAction.next(currentPanel.getStep());
        }
        // This comes after the buttons exist and the listener is set, so the panel's replies
        // through setNextAllowed and the like reach real buttons; before the first init those
        // button fields are still null.
        newCurrentPanel.requestNavigationInfo();
        mainPanel.revalidate();
    }
    
    public void setNextAllowed(final boolean nextIsAllowed)
    {
        nextButton.setEnabled(nextIsAllowed);
    }

    public void setPreviousAllowed(final boolean previousIsAllowed)
    {
        previousButton.setEnabled(previousIsAllowed);
    }
    
    public void setEndAllowed(final boolean endIsAllowed)
    {
        endButton.setEnabled(endIsAllowed);
    }
    
    public MoSelectionHandler getSelectionHandler() {
        return selectionHandler;
    }
    
    private void createLayout() {
        final JComponent panel = currentPanel.getPanel();
        panel.setBorder(BorderFactory.createTitledBorder(currentPanel.getStep().getStepName()));
        panel.setMinimumSize(new Dimension(500, 350));
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.initAnchorRight().add(endButton).add(previousButton).add(nextButton).add(cancelButton);
        final JPanel btnPanel = builder.getPanel();

        // The step panel takes row 0 across five columns and grows with the window (weights
        // 1.0/1.0); the button row sits in row 1 with weighty 0, so it keeps its height.
        mainPanel.add(panel, new GridBagConstraints(0, 0, 5, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5,5,5,5), 0, 0));
        mainPanel.add(btnPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5,5,5,5), 0, 0));

        // Visibility is fixed here from the panel, while the enabled state is left to the panel's
        // later navigation calls.
        endButton.setVisible(currentPanel.isEndVisible());
        previousButton.setVisible(currentPanel.isPreviousVisible());
        
        nextButton.setVisible(currentPanel.isNextVisible());
        add(mainPanel);
    }

    protected abstract void dispose();
    
    public AbstractJMoWizardInternalPanel getWizardPanel() {
        return currentPanel;
    }
    
    private void createNextButton() {

        nextButton = new JButton();
        nextButton.setName("nextButton");

        // A DoNotChangeStepException keeps the current step and shows its message in an error
        // dialog; any other exception is ignored and the view stays as it was.
        nextButton.addActionListener(e -> {
            try {
                final AbstractJMoWizardInternalPanel nextPanel = currentPanel.next();
                init(nextPanel);
                if (nextWizardAction != null) {
                    nextWizardAction.next(nextPanel.getStep());
                }
            } catch (DoNotChangeStepException doNotChangeException) {
                JOptionPane.showMessageDialog(this, doNotChangeException.getBrabetorMessage().format(MessageParamStringifier.NULL), GUIResource.getGuiString("error"), JOptionPane.ERROR_MESSAGE);
            } catch (Exception ex) {
                /* Mach nix. Panel ist schon zu Ende! */
            }
        });

        nextButton.setText(GUIResource.getGuiString("button.text.next") + " >>");
        nextButton. setSize(60, 20);

    }
    
    private void createPreviousButton() {

        previousButton = new JButton();
        previousButton.setName("previousButton");

        // Mirrors the next button, but a refused step shows no message here.
        previousButton.addActionListener(e -> {
            try {               
                final AbstractJMoWizardInternalPanel previousPanel = currentPanel.previous();
                init(previousPanel);
                if (nextWizardAction != null) {
                    nextWizardAction.previous(previousPanel.getStep());
                }
            } catch (Exception ex) {
                /* Mach nix. Panel ist schon zu Ende! */
            }

        });

        previousButton.setText("<< " + GUIResource.getGuiString("button.text.back"));
        previousButton.setSize(60, 20);
    }
    
    private void createEndButton() {

        endButton = new JButton(GUIResource.getGuiString("button.text.finish"), IconsResource.getImageIcon("button.ok.icon"));
        endButton.setName("endButton");

        endButton.addActionListener(e -> {
            
            // Finishing runs only when checkData accepts the input; on false nothing happens and
            // the wizard stays open.
            if (currentPanel.checkData()) {
                currentPanel.end();
                AbstractJMoWizard.this.dispose();
                disposeCallback.disposeCalled(false);
            }
        });

        endButton.setSize(60, 20);

    }

    private void createCancelButton() {

        cancelButton = new JButton(GUIResource.getGuiString("button.text.cancel"), IconsResource.getImageIcon("cancelButton"));
        cancelButton.setName("cancelButton");

        // Cancel skips both checkData and end: it closes the wizard and reports isCanceled as
        // true.
        cancelButton.addActionListener(e -> {
            AbstractJMoWizard.this.dispose();
            disposeCallback.disposeCalled(true);
        });

        cancelButton.setSize(60, 20);
    } 


    public void registerNextAction(WizardAction wizardAction) {
        this.nextWizardAction = wizardAction;
    }

    public void setDisposeCallback(final DisposeCallback disposeCallback)
    {
        this.disposeCallback = disposeCallback;
    }
    
    public interface WizardAction {

        void next(WizardStep actualStep);

        void previous(WizardStep actualStep);
    }

    /**
     * JMoWizardStepFollower lists the steps in the order of this array, and start begins with its
     * first entry.
     */
    public abstract WizardStep[] getSupportedSteps();

    public void start(){
        // Builds the first supported step from the subclass's context; an empty step array makes
        // the lookup at index 0 throw.
        init(getSupportedSteps()[0].create(getContext()));
    }

    public abstract JMoWizardContext getContext();
}
