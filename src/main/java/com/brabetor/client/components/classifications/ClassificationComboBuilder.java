/*
 * Builds the classification selector for a process template and picks its form from the template's
 * entity type. create runs a visitor over that type id. Firms, composites, references and indexes
 * get a fixed list of link fields headed by a no-classification entry. Portfolios get a combo over
 * user-defined segments of the portfolio classification segment type, and undefined or generic
 * types get no combo at all. Choices are reported to the ChangeFunctor, which also supplies the
 * type id. The two factory methods differ only in whether a classification mode is given or the
 * all-portfolios mode is used.
 */
package com.brabetor.client.components.classifications;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.combo.ComboItemRenderer;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ClassificationComboBuilder {
	/**
	 * Link fields offered as classification choices for each entity kind; array order is the order
	 * of the entries after the no-classification item.
	 */
	public static final LinkField[] REFERENCE_CLASSIFICATION_FIELDS = new LinkField[] { BenchmarkType.CURRENCY_ID };
	public static final LinkField[] INDEX_CLASSIFICATION_FIELDS = new LinkField[] { 
		CompositeIndexType.CURRENCY_ID, CompositeIndexType.INDEX_CLASS_ID, 
		CompositeIndexType.DATA_PROVIDER_ID, CompositeIndexType.PRODUCER_ID, 
		CompositeIndexType.INDEX_TYPE_ID };
	public static final LinkField[] FIRM_CLASSIFICATION_FIELDS = new LinkField[] { GipsFirmType.CURRENCY_ID };
	public static final LinkField[] GIPS_COMPOSITE_CLASSIFICATION_FIELDS = new LinkField[] { GipsCompositeType.FIRM_ID };

	private final ChangeFunctor functor;
	/**
	 * Only the portfolio combo uses this mode and moAccess, passing both on to its selection
	 * change handler.
	 */
	private final PortfolioClassificationMode portfolioClassificationMode;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	private final boolean rightReadOnly;	
	
	/**
	 * Uses AllPorftoliosClassification as the mode.
	 */
	public static ClassificationComboBuilder init(ChangeFunctor functor, MoSet moSet,
			MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, MoAccess moAccess, boolean rightReadOnly) {

		return new ClassificationComboBuilder(functor, new AllPorftoliosClassification(), moSet, selectionHandler,
				descriptionHandler, moAccess, rightReadOnly);
	}
	
	public static ClassificationComboBuilder init(ChangeFunctor functor, PortfolioClassificationMode portfolioClassificationMode, MoSet moSet,
			MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, MoAccess moAccess, boolean rightReadOnly) {

		return new ClassificationComboBuilder(functor, portfolioClassificationMode, moSet, selectionHandler,
				descriptionHandler, moAccess, rightReadOnly);

	}	

	private ClassificationComboBuilder(ChangeFunctor functor, PortfolioClassificationMode portfolioClassificationMode,
			MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, MoAccess moAccess, boolean rightReadOnly) {
		this.functor = functor;
		this.portfolioClassificationMode = portfolioClassificationMode;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.moAccess = moAccess;
		this.rightReadOnly = rightReadOnly;
	}

	public JComboBox create() {
		return create(null);
	}

	/**
	 * selectedEntityClassification only preselects an entry. With null, the simple combos stay on
	 * no classification and the portfolio combo gets no explicit selection. Returns null when the
	 * template type has no combo (undefined or generic). A new visitor is built on each call, so
	 * each call yields a new combo.
	 */
	public JComboBox create(EntityClassification selectedEntityClassification) {
		ClassificationComboBuilderVisitor visitor = new ClassificationComboBuilderVisitor(moSet, selectionHandler,
				descriptionHandler, functor, portfolioClassificationMode, selectedEntityClassification, moAccess, rightReadOnly);
		TProcessTemplateTypeType.visitType(functor.getTemplateEntityTypeId(), visitor);
		JComboBox comboBox = visitor.comboBox;
		if (comboBox == null) return null;
		// Preferred, minimum and maximum sizes are all set to 160 by 20, so layouts can neither
		// stretch nor shrink the combo.
		comboBox.setPreferredSize(new Dimension(160, 20));
		comboBox.setMinimumSize(new Dimension(160, 20));
		comboBox.setMaximumSize(new Dimension(160, 20));
		return comboBox;
	}

	/**
	 * Link between the combo and its owner: getTemplateEntityTypeId picks the combo kind and is
	 * stored in every classification built, and classificationChanged receives each new choice.
	 */
	public static interface ChangeFunctor {

		Integer getTemplateEntityTypeId();

		void classificationChanged(EntityClassification entityClassification);

		JPanel getParentPanel();
		
	}
	
	private static class ClassificationComboBuilderVisitor implements TProcessTemplateTypeType.TypeVisitor {
		/**
		 * Result of the visit; stays null for types whose visit method sets nothing.
		 */
		public JComboBox comboBox = null;

		private final MoSet moSet;
		private final MoSelectionHandler selectionHandler;
		private final MoDescriptionHandler descriptionHandler;
		private final ChangeFunctor changeFunctor;
		private final PortfolioClassificationMode portfolioClassificationMode;
		private final EntityClassification selectedEntityClassification;
		private final MoAccess moAccess;
		private final boolean rightReadOnly;

		private ClassificationComboBuilderVisitor(MoSet moSet, MoSelectionHandler selectionHandler,
				MoDescriptionHandler descriptionHandler,
				ChangeFunctor changeFunctor,
				PortfolioClassificationMode portfolioClassificationMode,
				EntityClassification selectedEntityClassification, MoAccess moAccess, boolean rightReadOnly) {

			this.moSet = moSet;
			this.selectionHandler = selectionHandler;
			this.descriptionHandler = descriptionHandler;
			this.changeFunctor = changeFunctor;
			this.portfolioClassificationMode = portfolioClassificationMode;
			this.selectedEntityClassification = selectedEntityClassification;
			this.moAccess = moAccess;
			this.rightReadOnly = rightReadOnly;
		}

		/**
		 * No combo for undefined or generic template types, so create then returns null.
		 */
		@Override
		public void visitUndefined() {
		}

		@Override
		public void visitFirm() {
			comboBox = createSimpleClassificationCombo(FIRM_CLASSIFICATION_FIELDS);
		}

		@Override
		public void visitComposite() {
			comboBox = createSimpleClassificationCombo(GIPS_COMPOSITE_CLASSIFICATION_FIELDS);
		}

		@Override
		public void visitReference() {
			comboBox = createSimpleClassificationCombo(REFERENCE_CLASSIFICATION_FIELDS);
		}

		@Override
		public void visitIndex() {
			comboBox = createSimpleClassificationCombo(INDEX_CLASSIFICATION_FIELDS);
		}

		@Override
		public void visitPortfolio() {
			comboBox = createPortfolioClassificationCombo();
		}

		@Override
		public void visitGeneric() {
		}

		/**
		 * Entries are one no-classification item followed by one item per field, each titled with
		 * the name of the field's target type.
		 */
		private JComboBox createSimpleClassificationCombo(LinkField[] fields) {
			JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);

			DefaultComboBoxModel model = new DefaultComboBoxModel();
			ClassificationItem noClassifItem = new ClassificationItem(moSet, descriptionHandler, ATRResource.getString("workflow.no.classification"), null, changeFunctor.getTemplateEntityTypeId());
			model.addElement(noClassifItem);
			ClassificationItem itemToSelect = noClassifItem;
			for (LinkField field : fields) {
				ClassificationItem item = new ClassificationItem(moSet, descriptionHandler, descriptionHandler.getName(field.getTargetType()), field, changeFunctor.getTemplateEntityTypeId());
				// Preselects the item whose field and template type both match the given
				// classification. For example, a classification on CompositeIndexType.CURRENCY_ID
				// for the index template selects the currency entry. Any other classification, or
				// none, keeps the no-classification item.
				if ((selectedEntityClassification instanceof FieldBasedClassification)
						&& (((FieldBasedClassification)selectedEntityClassification).match(field, changeFunctor.getTemplateEntityTypeId()))) {
					itemToSelect = item;
				}
				model.addElement(item);
			}
			
			
			final JComboBox selectionComboBox = editorFactory.getJComboBox(model);
			selectionComboBox.setRenderer(new ComboItemRenderer());
			selectionComboBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Each selection builds a new classification from the chosen item and passes
					// it to the functor.
					ClassificationItem item = (ClassificationItem)selectionComboBox.getSelectedItem();
					EntityClassification entityClassification = item.getClassification();
					changeFunctor.classificationChanged(entityClassification);
				}
			});
			selectionComboBox.setName("classificationCombo");
			// The listener is attached before this call, so with standard JComboBox behaviour the
			// preselection is also reported to classificationChanged.
			selectionComboBox.setSelectedItem(itemToSelect);
			return selectionComboBox;
		}

		private JComboBox createPortfolioClassificationCombo() {
			JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
			SelectionChange selectionFunctor = new PortfolioClassificationSelectionChange(selectionHandler, descriptionHandler, moSet, moAccess, changeFunctor, portfolioClassificationMode);
			// Lists only user-defined segments whose segment type is the portfolio classification
			// type. Selections go through PortfolioClassificationSelectionChange, and the
			// stringifier shows the no-classification text for the empty entry.
			JMoComboBox selectionComboBox = editorFactory.getSelectionComboBox(UdSegmentType.EXT_NAME, new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID),
					true, selectionFunctor, new ClassificationStringifier(descriptionHandler));
			selectionComboBox.setName("classificationCombo");
			if (selectedEntityClassification instanceof PortfolioClassification) {
				ManagedObject udSegmentMo = ((PortfolioClassification)selectedEntityClassification).getUdSegmentMo();
				if (udSegmentMo != null) {
					// Looked up again by key so the combo is given the instance held in moSet; if
					// the segment is not in moSet, the selection is left unchanged.
					ManagedObject udSegmentMoInMoSet = moSet.findMo(udSegmentMo.getKey());
					if (udSegmentMoInMoSet != null) {
						selectionComboBox.setSelectedItem(udSegmentMoInMoSet);
					}
				}
			}
			return selectionComboBox;
		}
	}
	
	/**
	 * A null field marks the no-classification entry.
	 */
	private static class ClassificationItem extends ComboItemRenderer.Item {
		private final MoSet moSet;
		private final MoDescriptionHandler descriptionHandler;
		private final LinkField field;
		private final Integer templateEntityTypeId;
		private ClassificationItem(MoSet moSet, MoDescriptionHandler descriptionHandler, String title, LinkField field, Integer templateEntityTypeId) {
			super(title);
			this.moSet = moSet;
			this.descriptionHandler = descriptionHandler;
			this.field = field;
			this.templateEntityTypeId = templateEntityTypeId;		
		}
		/**
		 * Builds a new classification object on every call rather than keeping one.
		 */
		public EntityClassification getClassification() {
			if (field == null) return new NoClassification(moSet, templateEntityTypeId);
			return new FieldBasedClassification(moSet, descriptionHandler, field, templateEntityTypeId);
		}
	}
	
	private static class ClassificationStringifier implements MoStringifier {
		private final MoStringifier stringifier;

		private ClassificationStringifier(MoDescriptionHandler descriptionHandler) {
			this.stringifier = descriptionHandler.getStringifier(UdSegmentType.INSTANCE);
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// A null mo is the combo's empty choice; it is shown as no classification instead of
			// being passed to the segment stringifier.
			if (mo == null) {
				return ATRResource.getString("workflow.no.classification");
			}
			return stringifier.toString(mo, moSet);
		}
	}
}
