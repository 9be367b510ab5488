/*
 * Builds the wizard that creates a report generation object. Construction gathers every object the
 * wizard needs into one MoSet and wraps it in a GenerationWizardContext, which the steps and the
 * owning dialog read through getContext. loadData takes the query-type and query-type-language
 * objects from the cache and runs one select-all query each for generations, templates, template
 * variables, queries, formats, the four delivery kinds, field types and list-of-value entries.
 * getSupportedSteps returns the three steps in the order the wizard offers them.
 */
package com.brabetor.attrib.client.panels.reporting.generation.wizard;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.wizard.AbstractJMoWizard;
import com.brabetor.gui.mo.wizard.JMoWizardContext;
import com.brabetor.gui.mo.wizard.WizardStep;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.input.TRepQueryTypeLgType;
import com.brabetor.metamodel.reporting.input.TRepQueryTypeType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.awt.Dimension;

/**
 * Wizard that allows users to enter all required information in order to create an object of the type
 * {@link RepGenerationType}.
 */
public class GenerationWizard extends AbstractJMoWizard {

    // attributes
    /** Context that holds all data of the wizard. */
    private GenerationWizardContext generationWizardContext;

    /**
     * Size and selection handler go to the superclass. loadData runs only after that call, because
     * Java requires super first and loadData reads the inherited moAccess field.
     */
    public GenerationWizard(MoAccess moAccess, MoSelectionHandler selectionHandler, Dimension dimension) {
        super(moAccess, selectionHandler, dimension);
        // The context field is filled here. Until this line returns, getContext yields null, for
        // example if it is called from inside the superclass constructor.
        loadData();
    }

    /**
     * Method to load all information needed in this wizard. MOs of types {@link TRepQueryTypeType} and
     * {@link TRepQueryTypeLgType} are taken from cache; all other needed MOs are loaded by running queries.
     */
    private void loadData() {
        // Cached and queried results are merged into a single set built for the access locale. The
        // cached types cost no query, while every other type is loaded in full with no filter.
        MoSet moSet = MoSetBuilder.init(moAccess.getLocale())
                                  .addAll(moAccess.getFromCache(new ObjectType[] { TRepQueryTypeType.INSTANCE, TRepQueryTypeLgType.INSTANCE }))
                                  .addAll(moAccess.runQueries(new MoQuery[] { moAccess.startQuery(RepGenerationType.INSTANCE).selectAll(),
                                                              moAccess.startQuery(RepTemplateType.INSTANCE).selectAll(),
                                                              moAccess.startQuery(RepTemplateVariableType.INSTANCE).selectAll(),
                                                              moAccess.startQuery(RepQueryType.INSTANCE).selectAll(),
                                                              moAccess.startQuery(RepFormatType.INSTANCE).selectAll(),
                                                              moAccess.startQuery(RepDeliveryFileSystemType.INSTANCE).selectAll(),
                                                              moAccess.startQuery(RepDeliveryBPortalType.INSTANCE).selectAll(),
                                                              moAccess.startQuery(RepDeliveryMailType.INSTANCE).selectAll(),
                                                              moAccess.startQuery(RepDeliveryPrinterType.INSTANCE).selectAll(),
                                                              moAccess.startQuery(TFieldTypeType.INSTANCE).selectAll(),
                                                              moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll() }))
                                  .getMoSet();
        // The context gets the same selection handler the wizard was built with. A template
        // already selected by the caller, such as the dialog's last template, is therefore visible
        // to the steps.
        generationWizardContext = new GenerationWizardContext(moSet, getSelectionHandler(), moAccess);
    }

    /** {@inheritDoc} */
    protected void dispose() {
    }

    /** {@inheritDoc} */
    public JMoWizardContext getContext() {
        // Callers cast this to GenerationWizardContext to read or reset the created generation
        // key.
        return generationWizardContext;
    }

    /** {@inheritDoc} */
    public WizardStep[] getSupportedSteps() {
        // The order of this array is the order in which the steps run.
        return new WizardStep[] { GenerationWizardStep1.STEP_1, GenerationWizardStep2.STEP_2, GenerationWizardStep3.STEP_3 };
    }

}
