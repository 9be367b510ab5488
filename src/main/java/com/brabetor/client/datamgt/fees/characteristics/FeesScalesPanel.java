/*
 * A panel that lists the scale bands of the selected fee version in an editable table, with
 * buttons to add and delete bands. The table filter reads the last selected version from the
 * shared selection handler, and a version listener refreshes the table and selects its first line
 * whenever the version changes. A new band is linked to the selected fee and version and starts
 * where the last existing band ends, or at 0. After a deletion, the remaining bands' minimums are
 * realigned to the preceding band's maximum. All changes go straight into the shared moSet.
 */
package com.brabetor.client.datamgt.fees.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.fees.FeeUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class FeesScalesPanel extends AbstractJMoPanel {

	private final MoSet moSet;
	private final MoAccess moAccess;
	private final boolean isReadOnly;

	private final MoSelectionHandler mainSelectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	private JMoEditorFactory editorFactory;

	/**
	 * Built in createFeesScalesTable during createLayout, which runs before addListener, so the
	 * listener never sees it unset.
	 */
	private JMoTable scalesTable;

	public FeesScalesPanel(final MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isReadOnly) {
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.isReadOnly = isReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.mainSelectionHandler = selectionHandler;
		loadData();
		createLayout();
		addListener();
	}

	private void addListener() {
		mainSelectionHandler.addListener(FeeVersionType.INSTANCE, (MoSingleSelectionListener) (versionMo -> {
			// The refresh re-runs FeeScalesMoFilter against the newly selected version, so only
			// that version's bands remain, and the first one is selected.
			scalesTable.refresh();
			TableUtils.selectFirstLine(scalesTable);
		}));
	}

	protected void createLayout() {
		editorFactory = new JMoEditorFactory(moSet, mainSelectionHandler, descriptionHandler, isReadOnly);
		setLayout(new BorderLayout());
		add(createToolBar(), BorderLayout.NORTH);
		add(new JScrollPane(createFeesScalesTable()), BorderLayout.CENTER);
	}

	private JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.add(createNewScalesButton());
		toolBar.add(createDeleteScalesButton());
		return toolBar;
	}

	private JMoTable createFeesScalesTable() {
		// Rows are limited to the selected version by FeeScalesMoFilter, and the rate and band
		// columns are editable unless the panel is read-only.
		scalesTable = JMoTableBuilder.init(FeeScaleType.INSTANCE, moSet, mainSelectionHandler, descriptionHandler,
				MoStatusProvider.NULL, isReadOnly)
				.addEditableColumn(FeeScaleType.RATE)
				.addEditableColumn(FeeScaleType.BAND_MIN)
				.setDefaultSorted()
				.addEditableColumn(FeeScaleType.BAND_MAX)
				.setFilter(new FeeScalesMoFilter())
				.getTable();
		scalesTable.setName("scalesTable");
		return scalesTable;
	}

	private JButton createNewScalesButton() {
		JMoButton createScalesBtn = editorFactory
				.getJMoButton(JMoButtonBuilder.initWithObjectType(FeeVersionType.INSTANCE)
						.withSelectionHandler(mainSelectionHandler)
						.withActionFunctor(versionMo -> {
							ManagedObject currentFeeMo = mainSelectionHandler.getLastSelectedMo(FeeType.INSTANCE);
							ManagedObject currentFeeVersionMo = mainSelectionHandler.getLastSelectedMo(FeeVersionType.INSTANCE);
							Integer feeVersionId = currentFeeVersionMo.get(FeeVersionType.ID);
							// Read before the new row is created, so getLast is the last existing
							// band.
							LinkedList<ManagedObject> existingFeeScaleMos = FeeUtils.getSortedFeeScaleMos(feeVersionId, moSet);
							Key newFeeScaleKey = KeyBuilder.createSingle(FeeScaleType.INSTANCE,
									moAccess.getNextId(FeeScaleType.INSTANCE));
							ManagedObject newFeeScaleMo = moSet.create(newFeeScaleKey);
							moSet.update(newFeeScaleKey, FeeScaleType.FEE_ID, currentFeeMo.get(FeeType.ID));
							moSet.update(newFeeScaleKey, FeeScaleType.FEE_VERSION_ID, feeVersionId);

							// The first band starts at 0; otherwise, if the last band in the
							// sorted list has BAND_MAX 500, the new band gets BAND_MIN 500.
							// BAND_MAX is left unset.
							if (existingFeeScaleMos.isEmpty()) {
								moSet.update(newFeeScaleKey, FeeScaleType.BAND_MIN, (double) 0);
							} else {
								// BAND MIN must be the previous BAND MAX
								ManagedObject feeScaleMo = existingFeeScaleMos.getLast();
								moSet.update(newFeeScaleKey, FeeScaleType.BAND_MIN, feeScaleMo.get(FeeScaleType.BAND_MAX));
							}
							// select the new line
							mainSelectionHandler.forceSelect(newFeeScaleMo);
							// Refreshes after the selection so the new row appears in the filtered
							// table.
							scalesTable.refresh();
						})
						.withIcon(IconsResource.getImageIcon("button-new"))
						.withLabel("")
						.withName("createScaleButton"));
		createScalesBtn.setHorizontalAlignment(SwingConstants.LEFT);
		return createScalesBtn;
	}

	private JButton createDeleteScalesButton() {
		JButton deleteScalesBtn = editorFactory
				.getJMoButton(JMoButtonBuilder.initWithObjectType(FeeScaleType.INSTANCE)
						.withSelectionHandler(mainSelectionHandler)
						.withActionFunctor(new MoFunctor() {
							@Override
							public void accept(ManagedObject feeScaleMo) {
								// The confirmation text names the band using the scale
								// stringifier.
								MoStringifier scaleStringifier = descriptionHandler.getStringifier(FeeScaleType.INSTANCE);
								String message = ATRResource.getMessage("fees.scale.delete.message",
										scaleStringifier.toString(feeScaleMo, moSet));
								int ret = JOptionPane.showConfirmDialog(FeesScalesPanel.this, message,
										ATRResource.getString("Dialog.deletion"), JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);
								if (ret == JOptionPane.YES_OPTION) {
									// The version id is read before the delete, while the object
									// is still in the set.
									Integer versionId = feeScaleMo.get(FeeScaleType.FEE_VERSION_ID);
									moSet.delete(feeScaleMo.getKey());
									checkBandsAndUpdateWhenNecessary(versionId);
								}
							}

							// Example: bands 0-100, 100-200 and 200-300 with the middle one
							// deleted leave 0-100 and 200-300; the loop sets the second band's
							// BAND_MIN to 100, giving 100-300. The first band's minimum is never
							// changed.
							private void checkBandsAndUpdateWhenNecessary(Integer feeVersionId) {
								List<ManagedObject> feeScaleMos = FeeUtils.getSortedFeeScaleMos(feeVersionId, moSet);
								Double previousBandMax = null;
								for (ManagedObject feeScaleMo : feeScaleMos) {
									Double currentBandMax = feeScaleMo.get(FeeScaleType.BAND_MAX);
									if (previousBandMax != null) {
										// each band starts at the previous band's max
										moSet.update(feeScaleMo.getKey(), FeeScaleType.BAND_MIN, previousBandMax);
									}
									previousBandMax = currentBandMax;
								}
							}
						})
						.withIcon(IconsResource.getImageIcon("button-delete"))
						.withLabel("")
						.withName("deleteScaleButton"));
		deleteScalesBtn.setHorizontalAlignment(SwingConstants.LEFT);
		return deleteScalesBtn;
	}

	@Override
	protected void loadData() {
	}

	private class FeeScalesMoFilter implements MoFilter {
		@Override
		public boolean accept(ManagedObject scalesMo) {
			ManagedObject currentVersionMo = mainSelectionHandler.getLastSelectedMo(FeeVersionType.INSTANCE);
			// With no version selected, no rows pass the filter and the table is empty.
			if (scalesMo == null || currentVersionMo == null) {
				return false;
			}
			return scalesMo.get(FeeScaleType.FEE_VERSION_ID).equals(currentVersionMo.get(FeeVersionType.ID));
		}
	}

	@Override
	public boolean isModified() {
		// Always false: band edits are written directly into the shared moSet.
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

}
