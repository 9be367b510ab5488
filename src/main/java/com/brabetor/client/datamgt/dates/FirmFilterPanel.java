/*
 * Shows a firm filter combo offering SHOW_ALL or FIRM_AT_DATE, next to a month picker that is
 * visible only for FIRM_AT_DATE, and forwards the last selected firm and a date to a
 * caller-supplied callback. Three triggers feed the same refreshTree path: a change of filter
 * choice, a change of month, and a new firm selection reported by the shared selection handler.
 * Each trigger enables or disables both combos and then invokes the callback.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.client.components.firm.FirmFilterChoice;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FirmFilterPanel extends JPanel {

	private final MoPanelContext moPanelContext;
	/**
	 * Called on every refresh, even with no firm selected; the filter and firm listeners pass a
	 * null date whenever the choice is not FIRM_AT_DATE.
	 */
	private final ApplyFirmFilterFunctor applyFirmFilterFunctor;
	private JComboBox firmFilterComboBox;
	private GUIMonthComboBox firmDateComboBox;

	public FirmFilterPanel(MoPanelContext moPanelContext, ApplyFirmFilterFunctor applyFirmFilterFunctor) {
		this.moPanelContext = moPanelContext;
		this.applyFirmFilterFunctor = applyFirmFilterFunctor;

		// Layout must run first, because the listeners registered next dereference both combo
		// fields, and those fields are only assigned in createLayout.
		createLayout();
		initListener();
	}

	private void createLayout() {
		setName("firmFilterPanel");

		// Created before the filter combo because setEnabledFirmFilter, called just after, touches
		// both combos and would fail on a null field.
		firmDateComboBox = new GUIMonthComboBox(moPanelContext.getMoAccess().getLocale());
		firmDateComboBox.setName("firmDateComboBox");
		firmDateComboBox.setVisible(false);

		firmFilterComboBox = createFirmFilterComboBox();
		// Both combos start disabled; only refreshTree re-enables them once a real firm is
		// selected.
		setEnabledFirmFilter(false);

		setLayout(new BorderLayout());

		add(GUIGridPanelBuilder.init().add(firmFilterComboBox, new Insets(2, 5, 2, 0)).add(firmDateComboBox).getFilledPanel(), BorderLayout.CENTER);

		// Width is measured over every model entry rendered with toString, so the combo fits its
		// longest choice.
		Dimension dimension = JMoComboUtils.computeMaxDimension(firmFilterComboBox.getModel(), Stringifier.TO_STRING);
		JComponentUtils.resizeComponent(firmFilterComboBox, dimension);
	}

	private void initListener() {
		firmFilterComboBox.addActionListener(e -> {
			FirmFilterChoice selectedItem = (FirmFilterChoice) firmFilterComboBox.getSelectedItem();
			ManagedObject selectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			boolean isFirmAtDate = FirmFilterChoice.FIRM_AT_DATE == selectedItem;
			// The picker's visibility follows the choice, and the tree is re-filtered at once,
			// with the picker's month for FIRM_AT_DATE and a null date otherwise.
			firmDateComboBox.setVisible(isFirmAtDate);
			if (isFirmAtDate) {
				refreshTree(selectedFirmMo, firmDateComboBox.getDate());
			} else {
				refreshTree(selectedFirmMo, null);
			}
		});
		firmDateComboBox.addActionListener(e -> {
			ManagedObject selectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			refreshTree(selectedFirmMo, firmDateComboBox.getDate());
		});
		// A null firmMo is passed through unchanged; refreshTree then disables both combos.
		moPanelContext.getSelectionHandler().addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) firmMo -> {
			FirmFilterChoice selectedItem = (FirmFilterChoice) firmFilterComboBox.getSelectedItem();
			boolean isFirmAtDate = FirmFilterChoice.FIRM_AT_DATE == selectedItem;
			if (isFirmAtDate) {
				refreshTree(firmMo, firmDateComboBox.getDate());
			} else {
				refreshTree(firmMo, null);
			}
		});
	}

	private JComboBox createFirmFilterComboBox() {
		DefaultComboBoxModel model = new DefaultComboBoxModel<>();
		model.addElement(FirmFilterChoice.SHOW_ALL);
		model.addElement(FirmFilterChoice.FIRM_AT_DATE);
		JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(moPanelContext.getMoSet(), moPanelContext.getSelectionHandler(), moPanelContext.getDescriptionHandler(), moPanelContext.isReadOnly());
		JComboBox firmComboBox = jMoEditorFactory.getJComboBox(model);
		firmComboBox.setName("firmFilterComboBox");
		// SHOW_ALL starts selected, which matches the month picker being hidden at creation.
		firmComboBox.setSelectedItem(FirmFilterChoice.SHOW_ALL);

		return firmComboBox;
	}

	private void refreshTree(ManagedObject selectedFirmMo, Date date) {
		// Example: with no firm selected, or with the entry whose id equals
		// GipsFirmType.ALL_FIRMS, this is false, so both combos are disabled, yet the callback
		// below still runs.
		boolean aFirmHasBeenSelected = selectedFirmMo != null && IntegerUtils.notEquals(GipsFirmType.ALL_FIRMS, selectedFirmMo.get(GipsFirmType.ID));
		setEnabledFirmFilter(aFirmHasBeenSelected);
		applyFirmFilterFunctor.applyFilter(selectedFirmMo, date);
	}

	private void setEnabledFirmFilter(boolean isEnabled) {
		firmDateComboBox.setEnabled(isEnabled);
		firmFilterComboBox.setEnabled(isEnabled);
	}

	/**
	 * Invoked by refreshTree. firmMo can be null, and date is null when no month filter applies.
	 */
	interface ApplyFirmFilterFunctor {
		void applyFilter(ManagedObject firmMo, Date date);
	}

}
