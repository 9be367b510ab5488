/*
 * Base for one wizard step panel. It holds the shared JMoWizardContext, names its neighbouring
 * steps and which buttons show, and reports whether moving on is allowed through the
 * WizardNavigation the wizard attaches.
 */
package com.brabetor.gui.mo.wizard;

import com.brabetor.gui.mo.panel.AbstractJMoPanel;

import javax.swing.JComponent;

public abstract class AbstractJMoWizardInternalPanel extends AbstractJMoPanel {
    
    private final JMoWizardContext context;

    /**
     * Defaults to the no-op navigation, so calls made before the wizard attaches itself are
     * ignored.
     */
    private WizardNavigation navigation = WizardNavigation.NULL;

    protected AbstractJMoWizardInternalPanel(final JMoWizardContext context) {
        this.context = context;
        // This runs inside the base constructor, before any subclass field initializer or
        // constructor body.
        loadData();
    }
    
    public AbstractJMoWizardInternalPanel previous(){
        return null;
    }

    public abstract WizardStep getStep();
    
    public abstract AbstractJMoWizardInternalPanel next() throws DoNotChangeStepException;
    
    public abstract void end();
    
    public abstract boolean checkData();
    
    public abstract boolean isNextVisible();
    
    public abstract boolean isEndVisible();

    public boolean isPreviousVisible()
    {
        return false;
    }

    public JMoWizardContext getContext() {
        return context;
    }
    
    public void setNavigationListener(final WizardNavigation navigation)
    {
        this.navigation = navigation;
    }

    public WizardNavigation getNavigation()
    {
        return navigation;
    }
    
    public abstract void requestNavigationInfo();

    public JComponent getPanel()
    {
        return this;
    }

}
