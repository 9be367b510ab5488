/*
 * Builds a Swing panel that shows the current typogen values of an instrument as read-only fields,
 * with one titled section for each typogen class that the filter matches. The constructor loads
 * and sorts the classes, registers refreshTypogens with the shared refresh list, and lays out a
 * toolbar, a data-provider combo and an initially empty center panel. Each provider selection
 * first fills attrInstrumentTypogenResult in initViewIfNeeded, then enables or disables the
 * toolbar action and rebuilds the center. During rebuilds, allTypoById collects the type objects,
 * so a hyperlink click can select its type before the event summary dialog opens.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.instrument.management.characteristics.events.EventSummaryPanelDialog;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JHyperLinkLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentTypogenViewOperationContext;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

class InstrumentByTypogenClassPanel extends JPanel {

	private final MoPanelContext moPanelContext;
	private final JMoEditorFactory editorFactory;
	private final MoStringifier typogenStringifier;
	private final LabelHyperLinkFunctor labelHyperLinkFunctor; 
	/**
	 * Keyed by typogen type ID. It gains entries through putAll on every rebuild and is never
	 * cleared, so types from earlier builds stay reachable from link clicks.
	 */
	private final Map<Integer, ManagedObject> allTypoById = new HashMap<Integer, ManagedObject>();
	/**
	 * Holds the center panel currently shown. It stays null until displayInstrumentTypogens first
	 * runs, and refreshTypogens uses that null as its guard.
	 */
	private JPanel lastTypoPanel;
	private JToolBar toolBar;
	private AbstractAction eventSummaryAction;
	private MoList typoClassMos;
	/**
	 * Holds the records the sections display, and initViewIfNeeded clears and refills it. Nothing
	 * fills it before the first provider selection, so the first build in createLayout has no
	 * sections.
	 */
	private final List<ManagedObject> attrInstrumentTypogenResult = new ArrayList<ManagedObject>();
	private RefreshFunctor refreshFunctor; 

	InstrumentByTypogenClassPanel(MoPanelContext moPanelContext, int typogenClassId, RefreshFunctor.RefreshFunctorList refreshFunctorList) {
		// Selects the classes whose PARENT_CLASS equals the given class ID.
		this(moPanelContext, new MoFieldFilter(TTypogenClassType.PARENT_CLASS, typogenClassId), refreshFunctorList);
	}
	
	InstrumentByTypogenClassPanel(MoPanelContext moPanelContext, MoFilter classFilter, RefreshFunctor.RefreshFunctorList refreshFunctorList) {
		
		// Kept so that each event summary dialog gets the same list and can trigger every
		// registered refresh, this panel's included.
		this.refreshFunctor = refreshFunctorList;
		refreshFunctorList.addRefreshFunctor(this::refreshTypogens);
		this.moPanelContext = moPanelContext;
		this.editorFactory = new JMoEditorFactory(moPanelContext);
		this.typogenStringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);
		setLayout(new BorderLayout());
		// loadData must run before createLayout, because createLayout ends by iterating
		// typoClassMos. The functor must exist before any link label is built.
		loadData(classFilter);
		labelHyperLinkFunctor = createLabelHyperLinkFunctor();
		createLayout();
	}

	private LabelHyperLinkFunctor createLabelHyperLinkFunctor() {
		return new LabelHyperLinkFunctor() {
			@Override
			public boolean requiredHyperLink(Field field) {
				return true;
			}

			@Override
			public boolean isEnabled() {
				// Link labels follow the toolbar action's enabled state, so they are disabled
				// whenever refreshToolBar finds a source-setting provider.
				return eventSummaryAction.isEnabled();
			}

			@Override
			public Color getForegroundColor(Field field) {
				return VERSION_COLOR;
			}

			@Override
			public String getTooltip(Field field) {
				return "";
			}

			@Override
			public void processLinkPressed(Field typoTypeIdField) {
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void processFreeTypoLinkPressed(Field linkField, Integer typogenTypeId) {
				ManagedObject typoTypeMo = allTypoById.get(typogenTypeId);
				moPanelContext.getSelectionHandler().select(typoTypeMo);
				EventSummaryPanelDialog eventSummaryPanelDialog = initEventSummaryDialog();
				eventSummaryPanelDialog.setSelectedCategoryAndDataSource();
				eventSummaryPanelDialog.open();
			}
		};
	}
	
	private void createLayout() {

		JMoCategoryComboBox dataProviderCombo = JMoCategoryComboBoxBuilder.init(TDataProviderType.DATA_PROVIDER_TYPE_ID, false, moPanelContext)
				.withCategoryComparator(TDataProviderTypeType.getCategoryComparator())
				.get();
		dataProviderCombo.resize();
		dataProviderCombo.setName("sourceCombo"); //$NON-NLS-1$
		dataProviderCombo.moSelected(TDataProviderType.MO_UNDEFINED);
		// Runs on each provider selection. It reloads the records first, because refreshToolBar
		// and refreshTypogens both depend on the newly selected provider.
		moPanelContext.getSelectionHandler().addListener(TDataProviderType.INSTANCE, (MoSingleSelectionListener) (listener) -> {
				initViewIfNeeded();
				refreshToolBar();
				refreshTypogens();
		});
		JPanel selectionSourcePanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("instrumentrating.source"), dataProviderCombo) //$NON-NLS-1$
				.getSectionPanel("instrumentrating.source", true); //$NON-NLS-1$	

		// createButtonToolbar sets toolBar and eventSummaryAction here, which the selection
		// listener and the link functor rely on later.
		add(GUIGridPanelBuilder.init().add(createButtonToolbar()).newRow().add(selectionSourcePanel).getFilledPanel(), BorderLayout.NORTH);
		displayInstrumentTypogens();
	}

	/**
	 * A source-setting provider runs an operation keyed by the selected instrument's ID and the
	 * provider ID, and its results are copied in. Any other provider takes MoSet records whose
	 * SOURCE_ID equals the provider ID and whose END_DATE is null. Both branches dereference the
	 * last selected provider, and the first also dereferences the last selected instrument.
	 */
	private void initViewIfNeeded() {
		ManagedObject lastSelectedDataSourceMo = moPanelContext.getSelectionHandler().getLastSelectedMo(TDataProviderType.INSTANCE);
		boolean isADataSourceView = TDataProviderType.isSourceSetting(lastSelectedDataSourceMo);
		Integer sourceID = lastSelectedDataSourceMo.get(TDataProviderType.ID);
		if (isADataSourceView) {
			attrInstrumentTypogenResult.clear();
			ManagedObject selectedAttrInstrumentMo = moPanelContext.getSelectionHandler().getLastSelectedMo(ATTRInstrumentType.INSTANCE);
			InstrumentTypogenViewOperationContext context = new InstrumentTypogenViewOperationContext(selectedAttrInstrumentMo.get(ATTRInstrumentType.ID), sourceID, MoOperationErrorCallback.NULL);
			moPanelContext.getMoAccess().runOperation(context);
			attrInstrumentTypogenResult.addAll(context.getResultMos());
		} else {
			attrInstrumentTypogenResult.clear();
			attrInstrumentTypogenResult.addAll(moPanelContext.getMoSet().getAll(AttrInstrumentTypogenType.INSTANCE, 
					new AndFilter(
							new MoFieldFilter(AttrInstrumentTypogenType.SOURCE_ID, sourceID), 
							new IsNullFilter(AttrInstrumentTypogenType.END_DATE))));
		}
	}
	
	private void refreshToolBar() {
		boolean isADataSourceView = isADataSourceView();
		// The event summary action is available only when the provider is not a source setting.
		eventSummaryAction.setEnabled(!isADataSourceView);
		toolBar.updateUI();
	}
	
	private boolean isADataSourceView() {
		ManagedObject lastSelectedDataSourceMo = moPanelContext.getSelectionHandler().getLastSelectedMo(TDataProviderType.INSTANCE);
		return TDataProviderType.isSourceSetting(lastSelectedDataSourceMo);
	}

	/**
	 * Does nothing before the first display. Removing the old panel first keeps only the rebuilt
	 * one in the container, and updateUI then refreshes the panel.
	 */
	private void refreshTypogens() {
		if (lastTypoPanel != null) {
			remove(lastTypoPanel);
			initViewIfNeeded();
			displayInstrumentTypogens();
			updateUI();
		}
	}

	private void displayInstrumentTypogens() {
		GUIGridPanelBuilder sectionRatingsPanelBuilder = GUIGridPanelBuilder.init();
		fillTypogensSections(sectionRatingsPanelBuilder);
		lastTypoPanel = sectionRatingsPanelBuilder.getFilledPanel();
		add(lastTypoPanel, BorderLayout.CENTER);
	}

	private void loadData(MoFilter moFilter) {
		// Sorting by class ID fixes the order in which the class sections appear.
		typoClassMos = moPanelContext.getMoSet().getAll(TTypogenClassType.INSTANCE, moFilter)
				.sort(MoSorter.initWithField(TTypogenClassType.ID));
	}

    /**
     * For each class, its types are mapped by ID and the records are narrowed to those type IDs,
     * sorted by type ID. A class with no records is skipped. Any other class gets a section titled
     * by the class stringifier, placed on its own row.
     */
    private void fillTypogensSections(GUIGridPanelBuilder sectionRatingsPanelBuilder) {
    	MoSet moSet = moPanelContext.getMoSet();
    	for(ManagedObject ratingClassMo:typoClassMos){
    		MoList ratingTypogenTypes = moSet.find(TTypogenTypeType.INSTANCE, TTypogenTypeType.TYPOGEN_CLASS_ID, ratingClassMo.get(TTypogenClassType.ID));
    		// Collectors.toMap throws IllegalStateException if two types of one class share an ID.
    		@SuppressWarnings({"unchecked","rawtypes"})
			Map<Integer, ManagedObject> classTyposById = (Map)ratingTypogenTypes.stream().collect(Collectors.toMap(
    				ratingTypogenType -> ratingTypogenType.get(TTypogenTypeType.ID), 
    				ratingTypogenType -> ratingTypogenType));
    		allTypoById.putAll(classTyposById);
    		MoList ratingTypogenValues =  MoUtils.filter(attrInstrumentTypogenResult,  new InMoFilter(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, classTyposById.keySet()))
    				.sort(MoSorter.initWithField(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID));
    		if (ratingTypogenValues.isEmpty()){
    			continue;
    		}
    		GUIGridPanelBuilder ratingClassSection = GUIGridPanelBuilder.init();
    		// Pre-incremented when passed on, so the first value gets 1.
    		int i = 0;
    		for(ManagedObject ratingTypogenValue:ratingTypogenValues){
    			addInstrumentTypogen(ratingClassSection, ++i, ratingTypogenValue, classTyposById);
    		}
    		sectionRatingsPanelBuilder.add(ratingClassSection.getFilledPanel(TypeStringifiers.getStringifier(TTypogenClassType.INSTANCE).toString(ratingClassMo, moSet)));	
    		sectionRatingsPanelBuilder.newRow();    		
    	}
	}

    private void addInstrumentTypogen(GUIGridPanelBuilder ratingClassSection, int i, ManagedObject ratingTypogenValue,
			Map<Integer, ManagedObject> classTyposById) {
		Integer typoTypeId = ratingTypogenValue.get(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID);
		ManagedObject typoTypeMo = classTyposById.get(typoTypeId);
		// The type's CHARAC_TYPE_ID picks the characteristic, and the characteristic decides how
		// the value is turned into text.
		TTypogenCharacteristicType.TypogenCharacteristic characteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(typoTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID));
		JTextField textFieldReadOnly = JMoEditorFactory.getJTextFieldReadOnly(typoTypeMo.get(TTypogenTypeType.EXT_CODE));
		textFieldReadOnly.setText(typogenStringValue(characteristic, ratingTypogenValue, typoTypeId));
		ratingClassSection.setMinSizeForTextBox(new Dimension(250,20)).add(createLinkLabel(typoTypeMo)).add(textFieldReadOnly);
		// Fits two label-and-field pairs on each row. With five values, i = 2 and i = 4 start new
		// rows, giving rows of 2, 2 and 1.
		if(i%2==0){
			ratingClassSection.newRow();
		}
	}

	@SuppressWarnings("unchecked")
	private String typogenStringValue(TTypogenCharacteristicType.TypogenCharacteristic characteristic, ManagedObject ratingTypogenValue, Integer typogenId) {
	    return characteristic.getStringifiedValue(ratingTypogenValue, typogenId, moPanelContext.getMoSet(), new OpStringifierProperties(8, '.').withRemoveTrailingZeros());
    }

	private JComponent createLinkLabel(ManagedObject mo) {
		// The label gets the type's ID, which is the same key that allTypoById uses.
		return new JHyperLinkLabel(TTypogenTypeType.ID, typogenStringifier.toString(mo, moPanelContext.getMoSet()), mo.get(TTypogenTypeType.ID), labelHyperLinkFunctor);
	}

	
	private JComponent createButtonToolbar() {
		toolBar = new JToolBar();
		// Each press builds and opens a new dialog.
		eventSummaryAction = new AbstractAction("", IconsResource.getImageIcon("button-edit")) { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			public void actionPerformed(ActionEvent e) {
				initEventSummaryDialog().open();
			}
		};
		eventSummaryAction.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("Instrument.eventSummaryAction.tooltip")); //$NON-NLS-1$
		toolBar.add(eventSummaryAction);
			
		InstrumentManagementToolShortcuts.addInstrumentShortcutToToolBar(toolBar, moPanelContext);
		
		
		return toolBar;
	}
     
	/**
	 * Each call builds a new dialog that shares this panel's context and refresh list.
	 */
	private EventSummaryPanelDialog initEventSummaryDialog() {
		return  new EventSummaryPanelDialog(moPanelContext, refreshFunctor);
	}

}
