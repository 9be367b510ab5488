/*
 * Second wizard step, where the user sets the expert variables of the generation that the wizard
 * has already created. On construction it looks up that generation's expert input object, builds
 * an ExpertVariablePanel over it and feeds it the query columns held in the
 * GenerationWizardContext, so the context must be a GenerationWizardContext. The step stores
 * nothing itself: Next is always allowed and leads to the output selection step, and End stays
 * hidden.
 */
package com.brabetor.attrib.client.panels.reporting.generation.wizard;

import com.brabetor.attrib.client.panels.reporting.generation.ExpertVariablePanel;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.wizard.AbstractJMoWizardInternalPanel;
import com.brabetor.gui.mo.wizard.JMoWizardContext;
import com.brabetor.gui.mo.wizard.WizardStep;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.RepExpertInputType;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GenerationWizardStep2 extends AbstractJMoWizardInternalPanel {

    private GenerationWizardStep2(JMoWizardContext context) {
        super(context);
        createLayout();
    }

    @Override
    public AbstractJMoWizardInternalPanel next() {
        // Builds a fresh step 3 over the same context, so the output selection sees every
        // selection made so far.
        return GenerationWizardStep3.STEP_3.create(getContext());
    }

    @Override
    public void end() {
        // NOTHING
    }

    @Override
    public boolean checkData() {
        return true;
    }

    @Override
    public boolean isNextVisible() {
        return true;
    }

    @Override
    public boolean isEndVisible() {
        return false;
    }

    @Override
    public void requestNavigationInfo() {
        fireChanges();
    }

    @Override
    public WizardStep getStep() {
        return STEP_2;
    }

    /**
     * Descriptor the wizard uses for the step title and to create the panel; create runs the whole
     * layout build through the constructor.
     */
    public final static WizardStep STEP_2 = new WizardStep() {

        @Override
        public String getStepName() {
            return GUIResource.getGuiString("generation.wizard.variableSelection");
        }

        @Override
        public AbstractJMoWizardInternalPanel create(JMoWizardContext context) {
            return new GenerationWizardStep2(context);
        }
    };

    protected void createLayout() {
        MoSelectionHandler selectionHandler = getContext().getSelectionHandler();

        // The cast fails with ClassCastException if the wizard was started with any other kind of
        // context.
        Key generationKey = ((GenerationWizardContext) getContext()).getCreatedGenerationKey();

        // find and initialize the RepExpertInput mo
        MoList list = getContext().getMoSet().find(
                RepExpertInputType.INSTANCE,
                RepExpertInputType.GENERATION_ID,
                generationKey.getValue(RepGenerationType.ID));
        // A generation without an expert input row is treated as a programming error rather than a
        // user error; if several rows match, only the first is used.
        if (list.isEmpty()) {
            throw new InvalidCodeException("Cannot find RepExpertInput");
        }
        ManagedObject repExpertInputMo = list.getFirstOrNull();

        LOVHelper lovHelper = LOVHelper.initForGeneration(getContext().getMoAccess(), getContext().getMoSet(), generationKey);

        // get the reporting generation mo
        ManagedObject genrationMo = getContext().getSelectionHandler().getLastSelectedMo(RepGenerationType.INSTANCE);

        // create the expert variable panel
        ExpertVariablePanel expertVariablePanel =
                new ExpertVariablePanel(genrationMo, repExpertInputMo, lovHelper,
                        selectionHandler, getContext().getMoSet(), getContext().getMoAccess(), MoStatusProvider.NULL, false, this);
        add(expertVariablePanel.createLayout(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // now we can initialize the ExpertVariablePanel with the query, thus create the objects fitting into the panel
        expertVariablePanel.setQueryAndGetColumns(((GenerationWizardContext) getContext()).getQueryColumns());
    }

    @Override
    protected void loadData() {
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        // Returns false because this step writes nothing of its own; isModified likewise reports
        // no pending changes.
        return false;
    }

    private void fireChanges() {
        // Unconditional, since no input on this step gates the move to step 3; checkData also
        // always passes.
        getNavigation().setNextAllowed(true);
    }
}
