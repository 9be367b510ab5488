/*
 * A Swing panel that shows one fee's main characteristics and its version description, kept in
 * step through a shared selection handler. The constructor stores its inputs, builds the layout,
 * registers a fee-version listener, then force-selects the current fee. When a version is
 * selected, the listener reselects the fee and, for fee types that are not scales, selects the
 * version's FeeScale row, creating one if there is none, so the rate editor has an object to edit.
 * All editors come from one JMoEditorFactory built in createLayout over the same moSet and
 * handler, and edits are written straight into that moSet.
 */
package com.brabetor.client.datamgt.fees.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.panels.description.EntityDescriptionLgPanel;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class FeeCharacteristicsDetailsPanel extends AbstractJMoPanel {

	private final Key currentFeeKey;

	private final MoSet moSet;
	private final MoAccess moAccess;
	private final boolean isRightReadOnly;

	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Not final because it is created in createLayout; createMainCharacsPanel reads it, so it must
	 * be built first.
	 */
	private JMoEditorFactory editorFactory;

	private final MoSelectionHandler mainSelectionHandler;

	FeeCharacteristicsDetailsPanel(Key currentFeeKey, final MoSelectionHandler selectionHandler, final MoSet moSet,
			MoAccess moAccess, boolean isRightReadOnly) {
		this.currentFeeKey = currentFeeKey;
		this.mainSelectionHandler = selectionHandler;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.isRightReadOnly = isRightReadOnly;
		loadData();
		createLayout();
		addListener(currentFeeKey);
		// The fee is selected last, once the editors and the version listener are registered with
		// the same selection handler.
		selectionHandler.forceSelect(moSet.findMo(currentFeeKey));
	}

	private void addListener(final Key currentFeeKey) {
		mainSelectionHandler.addListener(FeeVersionType.INSTANCE, (MoSingleSelectionListener) (versionMo -> {
			if (versionMo == null) {
				// With no version selected, the fee selection is cleared as well.
				mainSelectionHandler.clearSelection(FeeType.INSTANCE);
			} else {
				ManagedObject currentFeeMo = moSet.findMo(currentFeeKey);
				// Reselects the fee so the fee-level fields (type, code, office) still show the
				// current fee next to the new version.
				mainSelectionHandler.forceSelect(currentFeeMo);
				// Scale fees get a currency combo instead of a rate editor, so only other fee
				// types need a FeeScale row selected.
				boolean neededSelectTer = !TFeeTypeType.isFeeScale(currentFeeMo);
				if (neededSelectTer) {
					selectTerMo(versionMo);
				}
			}
		}));
	}

	private void selectTerMo(final ManagedObject versionMo) {
		Integer feeVersionId = versionMo.get(FeeVersionType.ID);
		// Only the FeeScale rows whose FEE_VERSION_ID matches the selected version; if there are
		// several, the first one is used.
		List<ManagedObject> terMos = moSet.getAll(FeeScaleType.INSTANCE,
				new MoFieldFilter(FeeScaleType.FEE_VERSION_ID, feeVersionId));
		if (terMos.isEmpty()) {
			// no ter for this version, we must create it
			Integer feeId = mainSelectionHandler.getLastSelectedMo(FeeType.INSTANCE).get(FeeType.ID);
			createTER(feeId, feeVersionId);
		} else {
			mainSelectionHandler.forceSelect(terMos.get(0));
		}
	}

	private void createTER(Integer feeId, Integer feeVersionId) {
		// The new row gets the next id from moAccess, is linked to the fee and the version, and is
		// then selected so the rate editor binds to it.
		Key terKey = KeyBuilder.createSingle(FeeScaleType.INSTANCE, moAccess.getNextId(FeeScaleType.INSTANCE));
		ManagedObject terMo = moSet.create(terKey);
		moSet.update(terKey, FeeScaleType.FEE_ID, feeId);
		moSet.update(terKey, FeeScaleType.FEE_VERSION_ID, feeVersionId);
		mainSelectionHandler.forceSelect(terMo);
	}

	protected void createLayout() {
		editorFactory = new JMoEditorFactory(moSet, mainSelectionHandler, descriptionHandler, isRightReadOnly);
		setLayout(new BorderLayout());
		// Two stacked rows: the characteristics grid on top and the version description panel
		// below it.
		add(GUIGridPanelBuilder.init().add(createMainCharacsPanel()).newRow().add(createDescriptionPanel())
				.getFilledPanel(), BorderLayout.CENTER);
	}

	private JComponent createDescriptionPanel() {
		EntityDescriptionLgPanel panel = new EntityDescriptionLgPanel(70, FeeVersionType.INSTANCE, moSet, moAccess,
				mainSelectionHandler, isRightReadOnly);
		// A fixed preferred and minimum size of 200x230 keeps the description panel from
		// collapsing inside the grid.
		panel.setPreferredSize(new Dimension(200, 230));
		panel.setMinimumSize(new Dimension(200, 230));
		return panel;
	}

	private JPanel createMainCharacsPanel() {
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		JComponent codeEditor = getCodeEditor();

		// First row: version name (editable) and fee type (read-only label); second row: code and
		// office, each with its label taken from the description handler.
		builder.add(new JLabel(descriptionHandler.getName(FeeVersionType.NAME)))
				.add(editorFactory.getEditor(FeeVersionType.NAME)).add(new JLabel(descriptionHandler.getName(FeeType.TYPE_ID)))
				.add(editorFactory.getJMoLabel(FeeType.TYPE_ID)).newRow().add(new JLabel(descriptionHandler.getName(FeeType.CODE)))
				.add(codeEditor).add(new JLabel(descriptionHandler.getName(FeeType.OFFICE_ID)))
				.add(editorFactory.getEditor(FeeType.OFFICE_ID)).newRow();

		if (TFeeTypeType.isFeeScale(moSet.findMo(currentFeeKey))) {
			// Currency is shown by ISO code only, and the combo allows an empty value.
			JMoComboBox ccyCombo = CurrencyComboBuilder.init(editorFactory).withSelectionChange(FeeType.CURRENCY_ID,
					mainSelectionHandler, moSet).withIsoCodeOnlyStringifier().withNullAllowed().getSelectionComboBox();
			builder.add(new JLabel(descriptionHandler.getName(FeeType.CURRENCY_ID))).add(ccyCombo);
		} else {
			JComponent rateEditor = editorFactory.getEditor(FeeScaleType.RATE);
			builder.add(new JLabel(descriptionHandler.getName(FeeScaleType.RATE))).add(rateEditor);
			// The rate editor is narrowed to 40x20 after it is added.
			JComponentUtils.resizeComponent(rateEditor, new Dimension(40, 20));
		}

		JPanel mainCharacsPanel = builder.getFilledPanel();
		mainCharacsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("mainCharac.label")));
		mainCharacsPanel.setName("detailsCharacsPanel");

		// The code editor is resized only after the panel is filled, to 200x20.
		JComponentUtils.resizeComponent(codeEditor, new Dimension(200, 20));

		return mainCharacsPanel;
	}

	private JComponent getCodeEditor() {
		// The code can be edited only while the fee is new; an existing fee shows it as a
		// read-only label.
		if (moSet.isNew(this.currentFeeKey)) {
			return editorFactory.getEditor(FeeType.CODE);
		} else {
			return editorFactory.getJMoLabel(FeeType.CODE);
		}
	}

	@Override
	protected void loadData() {
	}

	@Override
	public boolean isModified() {
		// Always false: edits go straight into the shared moSet, so this panel keeps no pending
		// state of its own.
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

}
