/*
 * Builds a popup of combo boxes and a numeric field for optional total-return settings, and
 * exposes the choices through an OtherSettingsParamRetriever. The constructor looks up four
 * default entries in the MoSet and builds the panel once. The first actionPerformed force-selects
 * the defaults and refreshes the combos; later calls reopen the same panel with the earlier
 * choices intact. Backfill and B-to-A each get their own selection handler, because both combos
 * show TYesNoType and the handlers are read per type. The retriever reads the handlers when it is
 * called, returning null for defaults or when the entity mode is neither share nor portfolio.
 */
package com.brabetor.client.totalreturn.externalperf.launch.simulation.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Open a popup with other settings
 */
public class OpenOtherSettingsPopupAction extends CustomAbstractAction {

	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	private final MoSelectionHandler backfillSelectionHandler;
	private final MoSelectionHandler b2ASelectionHandler;
	private final JPanel popupPanel;
	private final Component parent;
	private final EntitySelectionModeRetriever entitySelectionModeRetriever;
	private final ManagedObject sourceHoldingDefaultMo;
	private final ManagedObject valuationTypeDefaultMo;
	private final ManagedObject navPriceAssocDefaultMo;
	private final ManagedObject navTypeDefaultMo;
	private JMoComboBox holdingSourceComboBox;
	private JMoComboBox valuationTypeComboBox;
	private JMoComboBox navPriceAssocComboBox;
	private JMoComboBox navPerShareComboBox;
	/**
	 * Set on the first actionPerformed so that initDefaultValues runs once; reopening the popup
	 * must not reset what the user chose.
	 */
	private boolean alreadyInvoked;
	private JMoComboBox useBackfillComboBox;
	private JMoComboBox useB2AComboBox;
	private JMoComboBox serieTypeComboBox;
	private GUINumericField rateInputBox;

	public OpenOtherSettingsPopupAction(final MoSet moSet,
			final MoDescriptionHandler descriptionHandler, final Component parent,
			final EntitySelectionModeRetriever entitySelectionModeRetriever) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.parent = parent;
		this.entitySelectionModeRetriever = entitySelectionModeRetriever;
		this.alreadyInvoked = false;
		this.selectionHandler = new MoSelectionHandler();
		this.b2ASelectionHandler = new MoSelectionHandler();
		this.backfillSelectionHandler = new MoSelectionHandler();
		// The source holding, valuation type and NAV price association getters return null when
		// the selection equals their default. The NAV type getter instead returns the default's
		// own ID.
		this.sourceHoldingDefaultMo = moSet.findMo(KeyBuilder.createSingle(TSourceHoldingType.INSTANCE, -1000));
		this.navPriceAssocDefaultMo = moSet.findMo(KeyBuilder.createSingle(TNavPriceAssocType.INSTANCE, -1000));
		this.navTypeDefaultMo = moSet.findMo(KeyBuilder.createSingle(TNavTypeType.INSTANCE, -1));
		this.valuationTypeDefaultMo =moSet.findMo(KeyBuilder.createSingle(TPerfSettingValuationTypeType.INSTANCE, 1));
		
		putValue(Action.NAME, ATRResource.getString("totalReturnAndStatistics.simulation.change.default.value"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("totalReturnAndStatistics.simulation.change.default.value"));
		
		// Must come last, because createPopupLayout reads moSet, descriptionHandler and all three
		// selection handlers, which are assigned above.
		this.popupPanel = createPopupLayout();

	}

	/**
	 * Every editor comes from one factory bound to the main selectionHandler. Each combo still
	 * reports into the handler named in its own SelectionChange, which is how the two Yes/No
	 * combos are kept apart.
	 */
	public JPanel createPopupLayout() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		
		holdingSourceComboBox = editorFactory.getSelectionComboBox((Field) TSourceHoldingType.ID,
				MoFilter.ALL, false,
				new SelectionChange.Default(TSourceHoldingType.INSTANCE, selectionHandler),
				descriptionHandler.getStringifier(TSourceHoldingType.INSTANCE),
				createCustomMoComparableProvider(TSourceHoldingType.INSTANCE,
						TSourceHoldingType.ID));
		

		valuationTypeComboBox = editorFactory.getSelectionComboBox((Field) TPerfSettingValuationTypeType.ID,
				MoFilter.ALL, false,
				new SelectionChange.Default(TPerfSettingValuationTypeType.INSTANCE, selectionHandler),
				descriptionHandler.getStringifier(TPerfSettingValuationTypeType.INSTANCE),
				createCustomMoComparableProvider(TPerfSettingValuationTypeType.INSTANCE,
						TPerfSettingValuationTypeType.ID));
		
		navPriceAssocComboBox = editorFactory.getSelectionComboBox((Field) TNavPriceAssocType.ID,
				MoFilter.ALL, false,
				new SelectionChange.Default(TNavPriceAssocType.INSTANCE, selectionHandler),
				descriptionHandler.getStringifier(TNavPriceAssocType.INSTANCE),
				createCustomMoComparableProvider(TNavPriceAssocType.INSTANCE,
						TNavPriceAssocType.ID));
		
		// Unlike the three combos above, this one uses the factory's default stringifier and
		// ordering.
		navPerShareComboBox = editorFactory.getSelectionComboBox((Field) TNavTypeType.ID,
				MoFilter.ALL, false,
				new SelectionChange.Default(TNavTypeType.INSTANCE, selectionHandler));
		
		// The name is set from the TotalReturnSettingType field, because TYesNoType.ID alone would
		// give the two Yes/No combos the same identity.
		useBackfillComboBox = editorFactory.getSelectionComboBox((Field) TYesNoType.ID,
				MoFilter.ALL, false,
				new SelectionChange.Default(TYesNoType.INSTANCE, backfillSelectionHandler));
		useBackfillComboBox.setName(MoGuiUtils.getFieldFullName((Field) TotalReturnSettingType.USE_BACKFILL));
		
		useB2AComboBox = editorFactory.getSelectionComboBox((Field) TYesNoType.ID,
				MoFilter.ALL, false,
				new SelectionChange.Default(TYesNoType.INSTANCE, b2ASelectionHandler));
		useB2AComboBox.setName(MoGuiUtils.getFieldFullName((Field) TotalReturnSettingType.USE_B_TO_A));
		
		serieTypeComboBox = editorFactory.getSelectionComboBox((Field) TPopulationSerieType.ID,
				MoFilter.ALL, true,
				new SelectionChange.Default(TPopulationSerieType.INSTANCE, selectionHandler),
				descriptionHandler.getStringifier(TPopulationSerieType.INSTANCE));

		rateInputBox = editorFactory.getGUINumericField(10);
		rateInputBox.setName(MoGuiUtils.getFieldFullName((Field) FeeScaleType.RATE));
		// Only accept input that keeps the text a parseable number
		rateInputBox.setDocument(new PlainDocument() {
			@Override
			public void insertString(int i, final String newString,
					final AttributeSet attributeset)
					throws BadLocationException {
				// A null insert is ignored and leaves the text unchanged.
				if (newString == null) {
					return;
				}
				// Rebuilds the text as it would read after the insert. "0" is appended before
				// parsing so that unfinished input still passes: "1." gives "1.0" and "-" gives
				// "-0", both accepted, while "12a" gives "12a0" and the insert is dropped.
				final String oldString = getText(0, getLength());
				final String updatedString = oldString.substring(0, i) + newString + oldString.substring(i);
				if (DoubleUtils.parseDouble(updatedString + "0") != null) {
					super.insertString(i, newString, attributeset);
				}
			}
		});
		
		// Row order sets what the user sees. Labels come from the TotalReturnSettingType and
		// CalcOptionType field names, except the last row, which uses a localized percent label.
		return GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName((Field) TotalReturnSettingType.SOURCE_HOLDING_ID), holdingSourceComboBox).newRow()
				.add(descriptionHandler.getName((Field) TotalReturnSettingType.VALUATION_TYPE_ID), valuationTypeComboBox).newRow()
				.add(descriptionHandler.getName((Field) TotalReturnSettingType.NAV_PRICE_ASSOC_ID), navPriceAssocComboBox).newRow()
				.add(descriptionHandler.getName((Field) TotalReturnSettingType.NAV_TYPE_ID), navPerShareComboBox).newRow()
				.add(descriptionHandler.getName((Field) TotalReturnSettingType.USE_BACKFILL), useBackfillComboBox).newRow()
				.add(descriptionHandler.getName((Field) TotalReturnSettingType.USE_B_TO_A), useB2AComboBox).newRow()
				.add(descriptionHandler.getName((Field) CalcOptionType.STATISTICS_POPULATION_SERIE), serieTypeComboBox).newRow()
				.add(ATRResource.getString("ter.percent"), rateInputBox)
				.getFilledPanel();
	}
	
	// The -1000 default entries are compared by their id field, the others by the type's comparable provider
	private MoComparableProvider createCustomMoComparableProvider(
			final ObjectType objectType, final IntegerField idField) {
		return new MoComparableProvider() {
			
			@Override
			public Comparable get(
					ManagedObject mo,
					ReadOnlyMoSet moSet,
					MoDescriptionHandler descriptionHandler) {
				// A null mo, or one with any other id, takes the type's normal provider. In that
				// branch descriptionHandler is the parameter, not the field.
				if (mo != null && IntegerUtils.equals((Integer) mo.get((Field) idField), Integer.valueOf(-1000))) {
					return OpenOtherSettingsPopupAction.this.descriptionHandler.getComparableProvider(
								new MoFieldStringifier((Field) idField))
							.get(mo, moSet, OpenOtherSettingsPopupAction.this.descriptionHandler);
				}
				return OpenOtherSettingsPopupAction.this.descriptionHandler
						.getComparableProvider(objectType)
						.get(mo, moSet, descriptionHandler);
			}
		};
	}

	@Override
	public void actionPerformed() {
		if (!alreadyInvoked) {
			initDefaultValues();
			alreadyInvoked = true;
		}
		// The option pane's pressed button is never read, so the combo selections apply however
		// the dialog closes. setVisible blocks because createDialog returns a modal dialog;
		// dispose then releases the window, but popupPanel is kept for the next opening.
		JOptionPane optionPane = new JOptionPane(popupPanel);
		JDialog dialog = optionPane.createDialog(parent, ATRResource.getString("other.settings"));
		dialog.setResizable(true);
		dialog.pack();
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * The selections must be forced before the refresh calls, so that each combo shows the value
	 * its handler now holds.
	 */
	void initDefaultValues() {
		selectionHandler.forceSelect(sourceHoldingDefaultMo);
		selectionHandler.forceSelect(valuationTypeDefaultMo);
		selectionHandler.forceSelect(navPriceAssocDefaultMo);
		selectionHandler.forceSelect(navTypeDefaultMo);
		// MO_NO is also forced into the main handler, besides the two Yes/No handlers.
		selectionHandler.forceSelect(TYesNoType.MO_NO);
		backfillSelectionHandler.forceSelect(TYesNoType.MO_NO);
		b2ASelectionHandler.forceSelect(TYesNoType.MO_NO);
		// A freshly built, empty TPopulationSerieType mo becomes the initial serie selection, so
		// getSerieTypeId returns that mo's ID field value until the user picks another entry.
		selectionHandler.forceSelect(ManagedObjectBuilder.init(TPopulationSerieType.INSTANCE).getMo());
		
		JMoComboUtils.refreshAndResizeCombo(TSourceHoldingType.INSTANCE, holdingSourceComboBox, selectionHandler);
		JMoComboUtils.refreshAndResizeCombo(TPerfSettingValuationTypeType.INSTANCE, valuationTypeComboBox, selectionHandler);
		JMoComboUtils.refreshAndResizeCombo(TNavPriceAssocType.INSTANCE, navPriceAssocComboBox, selectionHandler);
		JMoComboUtils.refreshAndResizeCombo(TNavTypeType.INSTANCE, navPerShareComboBox, selectionHandler);
		JMoComboUtils.refreshAndResizeCombo(TYesNoType.INSTANCE, useBackfillComboBox, backfillSelectionHandler);
		JMoComboUtils.refreshAndResizeCombo(TYesNoType.INSTANCE, useB2AComboBox, b2ASelectionHandler);
		JMoComboUtils.refreshAndResizeCombo(TPopulationSerieType.INSTANCE, serieTypeComboBox, selectionHandler);
	}

	/**
	 * Each call returns a new retriever with no copied state. Every getter reads the handlers and
	 * text field at the moment it is called.
	 */
	public OtherSettingsParamRetriever getOtherSettingsParamRetriever() {
		return new OtherSettingsParamRetriever() {
			@Override
			public Integer getSourceHoldingId() {
				// For example, with the current mode neither SHARE nor PORTFOLIO, this returns
				// null whatever the combo shows.
				if (isNotShareBased()) {
					return null;
				}
				// If nothing is selected, the default is used; the default then maps to null. For
				// example, picking the entry with ID 3 returns 3, and picking the default returns
				// null.
				ManagedObject sourceHoldingMo = selectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE);
				if (sourceHoldingMo == null) {
					sourceHoldingMo = sourceHoldingDefaultMo;
				}
				if (MoUtils.equals(sourceHoldingDefaultMo, sourceHoldingMo)) {
					return null;
				}
				return (Integer) sourceHoldingMo.get((Field) TSourceHoldingType.ID);
			}

			@Override
			public Integer getValuationTypeId() {
				if (isNotShareBased()) {
					return null;
				}
				ManagedObject valuationTypeMo = selectionHandler.getLastSelectedMo(TPerfSettingValuationTypeType.INSTANCE);
				if (valuationTypeMo == null) {
					valuationTypeMo = valuationTypeDefaultMo;
				}
				if (MoUtils.equals(valuationTypeDefaultMo, valuationTypeMo)) {
					return null;
				}
				return (Integer) valuationTypeMo.get((Field) TPerfSettingValuationTypeType.ID);
			}

			@Override
			public Integer getNavTypeId() {
				if (isNotShareBased()) {
					return null; 
				}
				ManagedObject navTypeMo = selectionHandler.getLastSelectedMo(TNavTypeType.INSTANCE);
				if (navTypeMo == null) {
					navTypeMo = navTypeDefaultMo;
				}
				// No comparison with the default here, so the default's ID is returned, never
				// null, once the mode is share or portfolio.
				return (Integer) navTypeMo.get((Field) TNavTypeType.ID);
			}

			@Override
			public Integer getNavPriceAssocId() {
				if (isNotShareBased()) {
					return null; 
				}
				ManagedObject navPriceAssocMo = selectionHandler.getLastSelectedMo(TNavPriceAssocType.INSTANCE);
				if (navPriceAssocMo == null) {
					navPriceAssocMo = navPriceAssocDefaultMo;
				}
				if (MoUtils.equals(navPriceAssocDefaultMo, navPriceAssocMo)) {
					return null;
				}
				return (Integer) navPriceAssocMo.get((Field) TNavPriceAssocType.ID);
			}

			@Override
			public Boolean getUseBackfill() {
				if (isNotShareBased()) {
					return null;
				}
				// The backfill handler is read, not the main one. No selection counts as NO, so
				// this gives false rather than null.
				return fromYesNoToBoolean(backfillSelectionHandler);
			}

			@Override
			public Boolean getUseB2A() {
				if (isNotShareBased()) {
					return null;
				}
				return fromYesNoToBoolean(b2ASelectionHandler);
			}

			@Override
			public Integer getSerieTypeId() {
				// Unlike the other getters, this one is not gated by the entity selection mode.
				final ManagedObject populationSerieMo = selectionHandler.getLastSelectedMo(TPopulationSerieType.INSTANCE);
				if (populationSerieMo == null) {
					return null;
				} else {
					return (Integer) populationSerieMo.get((Field) TPopulationSerieType.ID);
				}
			}
			
			@Override
			public Double getTotalExpenseRatio() {
				// The field holds a percentage: "1.5" gives 0.015. When parseDouble yields null,
				// null is returned.
				Double ter = DoubleUtils.parseDouble(rateInputBox.getText());
				if (ter != null) {
					ter = ter/100d;
				}
				return ter;
			}
			
			private Boolean fromYesNoToBoolean(final MoSelectionHandler selectionHandler) {
				ManagedObject yesNoMo = selectionHandler.getLastSelectedMo(TYesNoType.INSTANCE);
				if (yesNoMo == null) {
					yesNoMo = TYesNoType.MO_NO;
				}
				// Any selection other than MO_YES gives false.
				return TYesNoType.MO_YES.equals(yesNoMo);
			}
		};
	}

	/**
	 * Compares by reference against both constants, so a null mode also counts as not share based.
	 */
	private boolean isNotShareBased() {
		return EntitySelectionMode.SHARE != entitySelectionModeRetriever.getCurrentSelectionMode()
				&& EntitySelectionMode.PORTFOLIO != entitySelectionModeRetriever.getCurrentSelectionMode();
	}
	
	public static interface OtherSettingsParamRetriever {
		/**
		 * 
		 * @return the initial source holding id, or null if the corresponding
		 *         default value should be used
		 */
		Integer getSourceHoldingId();

		/**
		 * 
		 * @return the valuation type id ({@link TPerfSettingValuationTypeType}), or null if the corresponding default value should be used
		 */
		Integer getValuationTypeId();

		/**
		 * 
		 * @return the id of the type of NAV per share ({@link TNavTypeType}), or null if the selection is neither share nor portfolio based
		 */
		Integer getNavTypeId();

		/**
		 * 
		 * @return the id of the cash flow price/NAV association
		 *         ({@link TNavPriceAssocType}), or null if the corresponding
		 *         default value should be used
		 */
		Integer getNavPriceAssocId();

		/**
		 * 
		 * @return The use backfill value, or null if the corresponding
		 *         default value should be used
		 */
		Boolean getUseBackfill();

		/**
		 * 
		 * @return The use B to A value, or null if the corresponding default
		 *         value should be used
		 */
		Boolean getUseB2A();

		/**
		 * 
		 * @return the population serie type ({@link TPopulationSerieType}) id, or null if none is selected
		 */
		Integer getSerieTypeId();
		
		/**
		 * 
		 * @return the total expense ratio, already divided by 100 or null if no TER
		 */
		Double getTotalExpenseRatio();
	}

}
