/*
 * Assembles an EntitiesChoicePanel through fluent configuration: init creates the combo model of
 * selection modes and a retriever over it, the with... methods record filters, stringifiers,
 * comparators and layout flags, and the first call that needs the panel builds it once from the
 * values recorded so far. Because the panel is cached, options set after getPanel,
 * getEntitySelectionComboBox or getEntitySelectionPanel have been called no longer reach it.
 * Listeners registered before the panel exists are buffered and attached when it is built. The
 * nested ComparableProvider orders portfolios or composites with the all-entities entry first and
 * the rest by description.
 */
package com.brabetor.client.components.entities;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.composite.CompositeCodeNameStringifier;
import com.brabetor.client.components.entities.EntitiesChoicePanel.EntitySelectionModeChangeListener;
import com.brabetor.client.components.entitiesloader.EntitiesLoader.QueriesProvider;
import com.brabetor.client.components.portfolio.PortfolioCodeNameStringifier;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class EntitiesChoicePanelBuilder {
	
	
	public final static int TEMPORARY_SETTING_GROUP_ID = -1000;
	
	private final QueriesProvider queriesProvider;
	private final JMoEditorFactory editorFactory;
	private final MoSelectionHandler selectionHandler;
	private final MoAccess moAccess;
	private final Component parent;
	private final MoSet moSet;
	private final EntitySelectionModeRetriever entitySelectionModeRetriever;
	/**
	 * Passed to both the retriever and the panel; the retriever reads its selected item on each
	 * call.
	 */
	private final DefaultComboBoxModel comboBoxModel;
	/**
	 * Holds listeners added before the panel exists; emptied once they are handed over.
	 */
	private final List<EntitySelectionModeChangeListener> tempEntitySelectionModeListeners;
	private boolean isWithoutBorder;
	private String titleBorderKey = "Selection";
	private boolean withShorcuts = true;
	private boolean displayPortfolioLotAtDate = false;
	private boolean displayOnOneLine = false;
	private MoFilter indexFilter = MoFilter.ALL;
	private MoFilter benchFilter = MoFilter.ALL;
	private MoFilter portfFilter = MoFilter.ALL;
	private MoStringifier codeStringifier = null;
	private MoStringifier nameStringifier = null;
	private MoFilter shareFilter = MoFilter.ALL;
	private EntitiesChoicePanel entityChoicePanel;
	private String entitySelectionComboName;
	private Integer comboMaximumWidth;
	private boolean endOfMonth;
	/**
	 * Both comparable providers stay null unless their with... method is called, and are passed to
	 * the panel as they are.
	 */
	private MoComparableProvider portfolioComparableProvider;
	private MoComparableProvider compositeComparableProvider;
	
	public static EntitiesChoicePanelBuilder init(EntitySelectionMode[] entitySelectionModeComboModel, JMoEditorFactory editorFactory, MoSelectionHandler selectionHandler, MoAccess moAccess, Component parent, MoSet moSet) {
		// Without a queries provider, QueriesProvider.NULL is used.
		return init(entitySelectionModeComboModel, editorFactory, selectionHandler, moAccess, parent, moSet, QueriesProvider.NULL);
	}

	public static EntitiesChoicePanelBuilder init(EntitySelectionMode[] entitySelectionModeComboModel, JMoEditorFactory editorFactory, MoSelectionHandler selectionHandler, MoAccess moAccess, Component parent, MoSet moSet, QueriesProvider queriesProvider) {
		return new EntitiesChoicePanelBuilder(queriesProvider, entitySelectionModeComboModel, editorFactory, selectionHandler, moAccess, parent, moSet);
	}
	
	public EntitiesChoicePanelBuilder withBenchmarkFilter(MoFilter benchFilter) {
		this.benchFilter = benchFilter;
		return this;
	}
	
	public EntitiesChoicePanelBuilder withPortfolioFilter(MoFilter portfFilter) {
		this.portfFilter = portfFilter;
		return this;
	}
	
	public EntitiesChoicePanelBuilder withPortfolioCodeStringifier(MoStringifier codeStringifier) {
		this.codeStringifier = codeStringifier;
		return this;
	}
	
	public EntitiesChoicePanelBuilder withPortfolioNameStringifier(MoStringifier nameStringifier) {
		this.nameStringifier = nameStringifier;
		return this;
	}
	
	//Code - Name
	public EntitiesChoicePanelBuilder withPortfolioCodeNameComparableProvider() {
		// Orders portfolios by the text of PortfolioCodeNameStringifier, with the all-portfolios
		// entry first; see ComparableProvider.
		portfolioComparableProvider = new ComparableProvider(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID, new PortfolioCodeNameStringifier());
		return this;
	}
	
	public EntitiesChoicePanelBuilder withCompositeCodeNameComparableProvider() {
		// Same ordering for composites, with ALL_COMPOSITES as the entry kept first.
		compositeComparableProvider = new ComparableProvider(GipsCompositeType.ID, GipsCompositeType.ALL_COMPOSITES, CompositeCodeNameStringifier.initWithComposite());
		return this;
	}
	
	public EntitiesChoicePanelBuilder withShareFilter(MoFilter shareFilter) {
		this.shareFilter = shareFilter;
		return this;
	}
	
	public EntitiesChoicePanelBuilder withIndexFilter(MoFilter indexFilter) {
		this.indexFilter = indexFilter;
		return this;
	}
	
	public EntitiesChoicePanelBuilder withoutBorder() {
		this.isWithoutBorder = true;
		return this;
	}
	
	public EntitiesChoicePanelBuilder withTitleBorder(String titleBorderKey) {
		this.titleBorderKey = titleBorderKey;
		return this;
	}
	
	public EntitiesChoicePanelBuilder displayOnOneLine() {
		this.displayOnOneLine = true;
		return this;
	}
	
	public EntitiesChoicePanelBuilder withoutShorcuts() {
		this.withShorcuts = false;
		return this;
	}
	
	/**
	 * Turning this on cannot be undone through the builder; the argument only sets endOfMonth.
	 */
	public EntitiesChoicePanelBuilder displayPortfolioLotAtDate(boolean endOfMonth) {
		this.displayPortfolioLotAtDate = true;
		this.endOfMonth = endOfMonth;
		return this;
	}
	
	public EntitiesChoicePanelBuilder withEntitySelectionComboName(String entitySelectionComboName) {
		this.entitySelectionComboName = entitySelectionComboName;
		return this;
	}
	
	public EntitySelectionModeRetriever getEntitySelectionModeRetriever() {
		return entitySelectionModeRetriever;
	}
	
	public JComboBox getEntitySelectionComboBox() {
		return getEntitiesChoicePanel().getEntitySelectionComboBox();
	}
	
	public JPanel getEntitySelectionPanel() {
		return getEntitiesChoicePanel().getEntitySelectionPanel();
	}
	
	/**
	 * Each call runs createWholePanel on the same cached panel with the current displayOnOneLine
	 * flag, and sets a titled border whose text is looked up from titleBorderKey ("Selection" by
	 * default) unless withoutBorder was called.
	 */
	public EntitiesChoicePanel getPanel() {
		EntitiesChoicePanel entitiesChoicePanel = getEntitiesChoicePanel();
		entitiesChoicePanel.createWholePanel(displayOnOneLine);
		if (!isWithoutBorder) {
			entitiesChoicePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString(titleBorderKey)));
		}
		return entitiesChoicePanel;
	}
	
	public EntitiesChoicePanelBuilder withMaximumWith(Integer comboMaximumWidth) {
		this.comboMaximumWidth = comboMaximumWidth;
		return this;
	}
	
	private EntitiesChoicePanel getEntitiesChoicePanel() {
		// Built on first use only; later calls return the same panel whatever builder settings
		// changed since.
		if (entityChoicePanel == null) {
			entityChoicePanel = new EntitiesChoicePanel(comboBoxModel, moSet, moAccess, editorFactory, queriesProvider, selectionHandler, 
					portfFilter, codeStringifier, nameStringifier, portfolioComparableProvider, compositeComparableProvider, 
					shareFilter, benchFilter, indexFilter, 
					parent, 
					withShorcuts, displayPortfolioLotAtDate, endOfMonth, getEntitySelectionComboName(), comboMaximumWidth, entitySelectionModeRetriever);
			// Listeners buffered by addListenerOnEntitySelection are attached in the order they
			// were added, then the buffer is cleared so none is attached twice.
			for (EntitySelectionModeChangeListener entitySelectionModeListener : tempEntitySelectionModeListeners) {
				entityChoicePanel.addListenerOnEntitySelection(entitySelectionModeListener);
			}
			tempEntitySelectionModeListeners.clear();
		}
		return entityChoicePanel;		
	}
	
	private EntitiesChoicePanelBuilder(QueriesProvider queriesProvider, EntitySelectionMode[] entitySelectionComboModel, JMoEditorFactory editorFactory, MoSelectionHandler selectionHandler, MoAccess moAccess, Component parent, MoSet moSet) {
		this.queriesProvider = queriesProvider;
		this.comboBoxModel = new DefaultComboBoxModel(entitySelectionComboModel);
		// Preselects the first mode, so the array must hold at least one element; an empty array
		// throws ArrayIndexOutOfBoundsException here.
		comboBoxModel.setSelectedItem(entitySelectionComboModel[0]);
		this.entitySelectionModeRetriever = new DefaultEntitySelectionModeRetriever(comboBoxModel);
		this.editorFactory = editorFactory;
		this.selectionHandler = selectionHandler;
		this.moAccess = moAccess;
		this.parent = parent;
		this.moSet = moSet;
		tempEntitySelectionModeListeners = new ArrayList<>();
	}
	
	public void addListenerOnEntitySelection(EntitySelectionModeChangeListener entitySelectionModeChangeListener) {
		// Before the panel is built the listener is only queued; getEntitiesChoicePanel attaches
		// it later.
		if (entityChoicePanel == null) {
			tempEntitySelectionModeListeners.add(entitySelectionModeChangeListener);
			return;
		}
		entityChoicePanel.addListenerOnEntitySelection(entitySelectionModeChangeListener);
	}
	
	private String getEntitySelectionComboName() {
		// A missing name falls back to "entitySelectionComboBox", and the fallback is stored so
		// later calls return it too.
		if (entitySelectionComboName == null) {
			entitySelectionComboName = "entitySelectionComboBox";
		}
		return entitySelectionComboName;
	}
	
	private static class DefaultEntitySelectionModeRetriever implements EntitySelectionModeRetriever {
		private final DefaultComboBoxModel comboBoxModel;
		
		private DefaultEntitySelectionModeRetriever(DefaultComboBoxModel comboBoxModel) {
			this.comboBoxModel = comboBoxModel;
		}
		
		@Override
		public EntitySelectionMode getCurrentSelectionMode() {
			// Reads the model on every call, so it follows whatever mode is selected at that
			// moment; the cast relies on the selected item being an EntitySelectionMode.
			return (EntitySelectionMode) comboBoxModel.getSelectedItem();
		}
	}
	
	
	/**
	 * Wraps each object in a MoComparable whose comparator puts the all-entities id ahead of
	 * everything and orders the rest by the stringifier's text, ignoring case.
	 */
	private static class ComparableProvider implements MoComparableProvider {

		private final AbstractField<Integer> entityIdField;
		private final Integer allEntitiesId;
		private final MoStringifier stringifier;
		
		ComparableProvider(AbstractField<Integer> entityIdField, Integer allEntitiesId, MoStringifier stringifier) {
			this.entityIdField = entityIdField;
			this.allEntitiesId = allEntitiesId;
			this.stringifier = stringifier;
		}
		
		@Override
		public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler moDescriptionHandler) {
			Comparator<ManagedObject> moComparator = (mo1, mo2) -> {
				Integer entityId1 = mo1.get(entityIdField);
				// The left side is checked first: if it is the all-entities entry the result is -1
				// without reading the right side's id.
				if (allEntitiesId.equals(entityId1)) {
					return -1;
				}
				Integer entityId2 = mo2.get(entityIdField);
				// Only reached when the left side is not the all-entities entry, so the right side
				// being it sorts the left after it.
				if (allEntitiesId.equals(entityId2)) {
					return 1;
				}
				
				String desc1 = stringifier.toString(mo1, moSet);
				String desc2 = stringifier.toString(mo2, moSet);
				// Example: descriptions "alpha" and "Beta" compare as "alpha" and "beta", giving a
				// negative result, so "alpha" sorts first even though 'B' precedes 'a' in plain
				// String order.
				return desc1.compareToIgnoreCase(desc2);
				
			};
			return new MoComparable(mo, moComparator);
		}
	}
}
