/*
 * Loads the data the new-template wizard needs into one MoSet and wraps it in a
 * TemplateWizardContext that all three steps share. The constructor builds that context straight
 * after the superclass setup, so it exists before the dialog starts the wizard. select can then
 * put a category into the shared selection handler, and step 1 reads it to preset its category
 * combo. getCreatedTemplateMoKey hands back the key held in the context, and the dialog treats
 * null as cancelled.
 */
package com.brabetor.attrib.client.panels.reporting.template.wizard;

import com.brabetor.attrib.client.panels.reporting.template.DocumentProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.wizard.AbstractJMoWizard;
import com.brabetor.gui.mo.wizard.JMoWizardContext;
import com.brabetor.gui.mo.wizard.WizardStep;
import com.brabetor.metamodel.gips.ReportingTagType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TDateFormatType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryLgType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeLgType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;

import java.awt.Dimension;

/**
 * The wizard to create a new report template.
 */
class TemplateWizard extends AbstractJMoWizard {
	private TemplateWizardContext wizardContext;
	private MoSet moSet;

	/**
	 * Instantiates a new TemplateWizard.
	 *
	 * @param moAccess        moAccess
	 * @param selectionHandler selectionHandler
	 * @param dimension       dimension
	 * @param documentProvider documentProvider
	 */
	TemplateWizard(MoAccess moAccess, MoSelectionHandler selectionHandler, Dimension dimension, DocumentProvider documentProvider) {
		super(moAccess, selectionHandler, dimension);
		loadData(documentProvider);
	}

	/**
	 * Called first in the constructor.
	 */
	private void loadData(DocumentProvider documentProvider) {
		// Lookup types (template types, categories with their Lg variants, date formats) come from
		// the client cache, while parameters, field types, templates, lists of values, reporting
		// tags and queries are fetched with fresh select-all queries; both results merge into a
		// single MoSet.
		moSet = MoSetBuilder.init(this.moAccess.getLocale())
				// cache query
				.addAll(this.moAccess.getFromCache(new ObjectType[]{
						TTemplateTypeType.INSTANCE, TTemplateTypeLgType.INSTANCE, TTemplateCategoryType.INSTANCE,
						TTemplateCategoryLgType.INSTANCE, TDateFormatType.INSTANCE}))
				// reload query
				.addAll(this.moAccess.runQueries(new MoQuery[]{
						this.moAccess.startQuery(ATTRParamType.INSTANCE).selectAll(),
						this.moAccess.startQuery(TFieldTypeType.INSTANCE).selectAll(),
						this.moAccess.startQuery(RepTemplateType.INSTANCE).selectAll(),
						this.moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll(),
						this.moAccess.startQuery(ReportingTagType.INSTANCE).selectAll(),
						this.moAccess.startQuery(RepQueryType.INSTANCE).selectAll()})).getMoSet();
		// Built after moSet is filled, because the context wraps that MoSet together with the
		// selection handler the superclass set up.
		wizardContext = new TemplateWizardContext(moSet, getSelectionHandler(), this.moAccess, documentProvider);
	}

	@Override
	protected void dispose() {
		// note intentionally left blank
	}

	@Override
	public WizardStep[] getSupportedSteps() {
		// Array order is the step order.
		return new WizardStep[]{TemplateWizardStep1.STEP_1, TemplateWizardStep2.STEP_2, TemplateWizardStep3.STEP_3};
	}

	@Override
	public JMoWizardContext getContext() {
		return wizardContext;
	}

	public Key getCreatedTemplateMoKey() {
		// Null until a template key is stored in the context; step 1 resets it to null when it is
		// created.
		return wizardContext.getTemplateMokey();
	}

	/**
	 * selects the last category
	 *
	 * @param lastCategoryId id of the last selected category
	 */
	public void select(Integer lastCategoryId) {
		// A null id means no category is preselected and the handler is left untouched.
		if (lastCategoryId != null) {
			// Looks the category up in the MoSet built by loadData, using a single-field key made
			// from the id.
			ManagedObject categoryMo = moSet.findMo(KeyBuilder.createSingle(TTemplateCategoryType.INSTANCE, lastCategoryId));
			// Step 1 reads the last selected category from this handler to preset its category
			// combo.
			selectionHandler.select(categoryMo);
		}
	}

}
