/*
 * Lets the user choose a report document for the template picked earlier in the wizard. loadData
 * asks the wizard's DocumentProvider for the documents of the template's type and indexes them by
 * category name. createLayout then builds a category combo and a table over a local Documents
 * object type, and each combo choice replaces the document MOs in the shared MoSet with the
 * matching ones. Selecting a row writes the document's birtPath into the template's EXT_NAME,
 * which step 3 reads, and enables Next. next() empties the document MOs from the MoSet before step
 * 3 is created.
 */
package com.brabetor.attrib.client.panels.reporting.template.wizard;

import com.brabetor.attrib.client.panels.reporting.template.DocumentProvider;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.wizard.AbstractJMoWizardInternalPanel;
import com.brabetor.gui.mo.wizard.JMoWizardContext;
import com.brabetor.gui.mo.wizard.WizardStep;
import com.brabetor.interfaces.reporting.types.TemplateInformation;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.reporting.template.RepTemplateType;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Step 2 of the template creation wizard: the user picks a document, filtered
 * by category, whose details are read in step 3.
 */
public class TemplateWizardStep2 extends AbstractJMoWizardInternalPanel implements MoSelectionListener {
	/**
	 * Built at runtime by getDocumentObjectType; its MOs live in the shared MoSet only while this
	 * step is shown, and updateData removes them.
	 */
	private ObjectType documentType;
	/**
	 * These fields of documentType are all assigned in getDocumentObjectType; the table columns
	 * and getFiltredMos read them, so they must be set before either runs.
	 */
	private StringField documentNameField;
	private StringField ownerField;
	private StringField commentField;
	private StringField keywordField;
	private StringField subjectField;
	private StringField documentBirtPathField;
	private DateField createDateField;
	/**
	 * Stays null until a row is chosen; fireChanges allows Next only when it is non-null.
	 */
	private String lastDocumentName;
	
	/**
	 * Combo entries in first-seen order across documents, with EMPTY_CATEGORY_NAME appended last
	 * by loadData.
	 */
	private List<String> templateCategoryNames;
	/**
	 * Maps each category name to the documents that list it; documents without a category go under
	 * EMPTY_CATEGORY_NAME, and a document with several categories sits in several lists.
	 */
	private Map<String, List<TemplateInformation>> docByCategoryName;
	/**
	 * Raw list from DocumentProvider.getDocuments; every element is cast to TemplateInformation
	 * wherever it is read.
	 */
	private List documents;
	/**
	 * Serves both as the combo label and as the map key for uncategorised documents.
	 */
	public final static String EMPTY_CATEGORY_NAME = ATRResource.getString("reporting.no.category");

	private static final Log log = LogFactory.getLog(TemplateWizardStep2.class);
	
	/**
	 * createLayout reads documentType and templateCategoryNames, so both must already have been
	 * filled by loadData when it runs.
	 */
	private TemplateWizardStep2(final JMoWizardContext context) {
		super(context);
		createLayout();
	}

	@Override
	public AbstractJMoWizardInternalPanel next() {
		// Clearing first keeps the temporary document MOs, whose ids restart at 0 on every filter,
		// out of the MoSet that step 3 works on.
		updateData();
		return TemplateWizardStep3.STEP_3.create(getContext());
	}

	/**
	 * Removes the document MOs from the MoSet before leaving this step.
	 */
	private void updateData() {
		// An empty list for documentType means no document rows are left when step 3 is built.
		getContext().getMoSet().reset(new ObjectType[] {documentType}, Collections.emptyList());
	}
	
	@Override
	public void end() {
		// feature not available
	}

	@Override
	public boolean checkData() {
		// No extra check is needed: fireChanges already allows Next only once a document is
		// selected.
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
		// Recomputes from lastDocumentName whether Next is allowed.
		fireChanges();
	}

	@Override
	public WizardStep getStep() {
		return STEP_2;
	}
	
	/**
	 * Each create call builds a new panel from the context, so the step's fields start empty on
	 * every visit.
	 */
	public static final WizardStep STEP_2 = new WizardStep() {
		@Override
		public String getStepName() {
			return GUIResource.getGuiString("template.wizard.documentSelection");
		}

		@Override
		public AbstractJMoWizardInternalPanel create(final JMoWizardContext context) {
			return new TemplateWizardStep2(context);
	}		
	};	
	
	@Override
	protected void createLayout() {
		// Subscribing to documentType selections routes table row clicks to moSelected and
		// mosSelected.
		getContext().getSelectionHandler().addListener(documentType, this);

		JMoTable table = createTable();
		
		final JComboBox categoryCombo = new JComboBox(templateCategoryNames.toArray());
		categoryCombo.setName("step2CategoriesCB");
		categoryCombo.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String categoryName = (String) categoryCombo.getSelectedItem();
				// getFiltredMos numbers keys from 0 again, and reset replaces the previous
				// category's rows, so the reused keys do not collide.
				getContext().getMoSet().reset(new ObjectType[] {documentType}, getFiltredMos(categoryName));			
			}
		});
			
		// JComboBox fires an action event on setSelectedIndex even when item 0 is already shown,
		// so this call runs the listener and loads the first category; otherwise it would not run
		// until the user picks one.
		if (!templateCategoryNames.isEmpty()) {
			categoryCombo.setSelectedIndex(0);
		}
 
		// Label and combo share row 0; the table spans both columns in row 1 and, with weights 1
		// and BOTH fill, takes all the extra space.
		add(new JLabel(ATRResource.getString("reporting.template.category")), new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(categoryCombo, new GridBagConstraints(1, 0, 1, 1, 0d, 0d, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(new JScrollPane(table), new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Builds a new MO for every document that acceptCategory places in categoryName, keyed 0, 1,
	 * 2… in list order. Example: documents A (X), B (Y) and C (X) filtered on X give A key 0 and C
	 * key 1; B is skipped and uses no id.
	 */
	private List<ManagedObject> getFiltredMos(String categoryName) {
		int id = 0;
		List<ManagedObject> mos = new ArrayList<ManagedObject>();
		
		for (Object document : documents) {
			TemplateInformation templateInformation = (TemplateInformation) document;
			
			if (acceptCategory(categoryName, templateInformation)) {
				Key key = KeyBuilder.createSingle(documentType, id);
				ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(documentType, key);
				ManagedObject mo = managedObjectBuilder
						.set(documentNameField, templateInformation.getName())
						.set(documentBirtPathField, templateInformation.getBirtPath())
						.set(ownerField, templateInformation.getOwner())
						.set(createDateField, templateInformation.getCreationDate())
						.set(keywordField, templateInformation.getKeyWord())
						.set(commentField, templateInformation.getComments())
						.set(subjectField, templateInformation.getSubject())
						.getMo();
				
				mos.add(mo);
				// id grows only for accepted documents, so the keys stay dense.
				id++;
			}
		}
		return mos;
	}

	/**
	 * An unknown category yields false for every document and thus an empty table; this includes
	 * EMPTY_CATEGORY_NAME when every document has a category.
	 */
	private boolean acceptCategory(String categoryName, TemplateInformation templateInformation) {
		if (templateInformation == null) return false;
		
		List<TemplateInformation> docs = docByCategoryName.get(categoryName);
		
		if (docs == null) {
			return false;
		}
		
		for (Object doc : docs) {
			TemplateInformation tInfo = (TemplateInformation) doc;
			// Membership is decided by name equality against the category's list, not by object
			// identity.
			if (tInfo.getName().equals(templateInformation.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the table of document.
	 */
	private JMoTable createTable() {
		// The table reads documentType rows from the shared MoSet and reports clicks through the
		// selection handler that createLayout subscribed to.
		final JMoTableBuilder moTableBuilder = JMoTableBuilder.init(documentType, getContext().getMoSet(), getContext().getSelectionHandler(), getContext().getDescriptionHandler(), MoStatusProvider.NULL, false);
		// Each text column uses a stringifier that returns the raw String field; the creation date
		// column passes createDateField directly.
		moTableBuilder.sortOnNextColumn()
					.addColumn(GUIResource.getGuiString("template.wizard.documentName"), 
										new MoStringifier() {
												public String toString(ManagedObject mo, final ReadOnlyMoSet moSet) {
													return mo.get(documentNameField);
												};
										}
					)
					.addColumn(ATRResource.getString("reporting.Owner"),
										new MoStringifier() {
													public String toString(ManagedObject mo, final ReadOnlyMoSet moSet) {
														return mo.get(ownerField);
													};
										}
					)
					.addColumn(ATRResource.getString("reporting.creation.date"), createDateField)
					.addColumn(ATRResource.getString("reporting.template.keyword"),
										new MoStringifier() {
												public String toString(ManagedObject mo, final ReadOnlyMoSet moSet) {
													return mo.get(keywordField);
												};
										}
					)	
					.addColumn(ATRResource.getString("reporting.template.subject"),
							new MoStringifier() {
									public String toString(ManagedObject mo, final ReadOnlyMoSet moSet) {
										return mo.get(subjectField);
									};
							}
					)
					.addColumn(ATRResource.getString("reporting.template.comment"),
							new MoStringifier() {
									public String toString(ManagedObject mo, final ReadOnlyMoSet moSet) {
										return mo.get(commentField);
									};
							}
					);

		moTableBuilder.setScrollable(true);
		final JMoTable table = moTableBuilder.getTable();
		// Column 0 holds the document name.
		table.getColumnModel().getColumn(0).setMinWidth(150);
		
		return table;
	}
	
	/**
	 * Helper method that builds field descriptions for this class MOs.
	 */
	private void getDocumentObjectType() {
		// busyOff sits in finally so the busy state is cleared even if building the type throws.
		try {
			GUIUtils.busyOn(this);
			ObjectTypeBuilder builder = new ObjectTypeBuilder("Documents");
			// Integer key that getFiltredMos fills with its running id.
			Field keyField = FieldFactory.init(builder, "id", "id").asInteger();
			builder.setTableName("TOTO");
			builder.addKey(keyField);
			// name and birtPath are both capped at the EXT_NAME length because moSelected copies
			// birtPath into the template's EXT_NAME.
			documentNameField = FieldFactory.init(builder, "name", "name").asString(RepTemplateType.EXT_NAME.getMaxLength());
			documentBirtPathField = FieldFactory.init(builder, "birtPath", "birtPath").asString(RepTemplateType.EXT_NAME.getMaxLength());
			ownerField = FieldFactory.init(builder, "owner", "owner").asString(255);
			createDateField = FieldFactory.init(builder, "creationDate", "creationDate").asDate();
			keywordField = FieldFactory.init(builder, "keyword", "keyword").asString(255);
			subjectField = FieldFactory.init(builder, "subject", "subject").asText();
			commentField = FieldFactory.init(builder, "comment", "comment").asText();	
			documentType = builder.getObjectType();
		} finally {
			GUIUtils.busyOff(this);
		}
	}


	/**
	 * Must run before createLayout, since it builds documentType and the category index that the
	 * layout reads. The template type comes from the template MO last selected in the wizard.
	 */
	protected void loadData() {
		getDocumentObjectType();
		
		ManagedObject templateMo = getContext().getSelectionHandler().getLastSelectedMo(RepTemplateType.INSTANCE);
		Integer templateTypeId = templateMo.get(RepTemplateType.TEMPLATE_TYPE_ID);
		DocumentProvider documentProvider = ((TemplateWizardContext) getContext()).getDocumentProvider();
		try {
			// If this throws, docByCategoryName and templateCategoryNames are not reassigned, and
			// the error is shown and logged in the catch below.
			documents = documentProvider.getDocuments(templateTypeId);
			docByCategoryName = new HashMap<String, List<TemplateInformation>>();
			templateCategoryNames = new ArrayList<String>();
			for (Object document : documents) {
				TemplateInformation templateInformation = (TemplateInformation) document;
				List<String> categoryNames = templateInformation.getCategoryNames();
				populateCategoryNames(categoryNames, templateInformation);
			}
			// Added after the loop, so the no-category entry is the last combo item and is present
			// even when every document has a category.
			templateCategoryNames.add(EMPTY_CATEGORY_NAME);
		} catch (Exception e) {
			MessageParamStringifier messageParamStringifier = ClientSideMessageParamStringifier.get(getContext().getMoSet(), getContext().getDescriptionHandler(), BrabetorObjectTypeProvider.get(), getContext().getMoAccess().getLocale());
			// TYPE carries the template type id so the message names the type whose documents
			// could not be read.
			Message message = Message.error("msg.reportGenerator.unableToRetrieveDocuments").set("TYPE", templateTypeId);
			MessageDialog.showMessageDialog(this, message.format(messageParamStringifier));
			log.error(message.toString(), e);		
		}
	}


	/**
	 * Example: categories [X, Y] put the document into both lists and add X and Y to the combo if
	 * they are new; an empty list files it under EMPTY_CATEGORY_NAME, which loadData adds to the
	 * combo itself.
	 */
	private void populateCategoryNames(List<String> categoryNames, TemplateInformation templateInformation) {
		if (categoryNames.isEmpty()) {
			List<TemplateInformation> list;
			if (docByCategoryName.containsKey(EMPTY_CATEGORY_NAME)) {
				list = docByCategoryName.get(EMPTY_CATEGORY_NAME);
			} else {
				list = new ArrayList<TemplateInformation>();
				docByCategoryName.put(EMPTY_CATEGORY_NAME, list);
			}
			list.add(templateInformation);
		} else {
			for (String categoryName : categoryNames) {
				if (!templateCategoryNames.contains(categoryName)) {
					templateCategoryNames.add(categoryName);
				}
				List<TemplateInformation> list;
				if (docByCategoryName.containsKey(categoryName)) {
					list = docByCategoryName.get(categoryName);
				} else {
					list = new ArrayList<TemplateInformation>();
					docByCategoryName.put(categoryName, list);
				}
				list.add(templateInformation);
			}
		}
	}
	

	public boolean isModified() {
		return false;
	}

	public boolean commit() {
		return false;
	}
	
	private void fireChanges() {
		// Next becomes allowed once a selected row has yielded a non-null name.
		getNavigation().setNextAllowed(lastDocumentName != null);
	}	

	@Override
	
	public void moSelected(ManagedObject documentMo) {
		// when a document is selected, remember its name so that the next step is allowed
		if (documentMo != null) {
			lastDocumentName = documentMo.get(documentNameField);
			// and store its path as ext_name of the current template; step 3 reads it to load the document details.
			ManagedObject templateMo = getContext().getSelectionHandler().getLastSelectedMo(RepTemplateType.INSTANCE);
			getContext().getMoSet().update(templateMo.getKey(), RepTemplateType.EXT_NAME, getTemplateExtName(documentMo));
			fireChanges();
		}
	}

	private String getTemplateExtName(ManagedObject documentMo) {
		// The BIRT path, not the display name, is what step 3 later passes to getDetails as the
		// document name.
		return documentMo.get(documentBirtPathField);
	}

	@Override
	public void mosSelected(ManagedObject[] mos) {
		// multiple MO are not accepted here
		moSelected(null);
	}
	
}
