/*
 * Purge form for stored GIPS AUM results. The user picks one firm, a date range and whether to
 * delete all results, and launchPurge hands these to the injected functor. loadData fills moSet
 * with every firm, and the firm combo and selection handler read from that set. getGipsFirmId
 * takes the firm from the selection handler's last selected firm, so the purge runs only after
 * checkAllEntitiesAreSelected has found one.
 */
package com.brabetor.client.composites.gips.results.firmresults;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GipsPurgeAUMPanel extends AbstractPurgePanel {

	private final GipsAUMFunctor purgeFunctor;
	private GipsFirmPanel firmCombo;
	private JCheckBox deleteAllResultsCheckBox;

	public GipsPurgeAUMPanel(MoAccess moAccess, GipsAUMFunctor purgeFunctor) {
		super(false, moAccess.useReadOnlyFiltering(new ObjectType[] { GipsFirmType.INSTANCE }));
		this.purgeFunctor = purgeFunctor;
		// createLayout runs only after the functor has been stored, so every field is set when the
		// layout is built.
		createLayout();
	}

	@Override
	protected boolean checkAllEntitiesAreSelected() {
		// With no firm selected, the purge stops here with a message, because launchPurge needs a
		// firm id.
		if (getGipsFirmId() == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("msg.firm.empty"));
			return false;
		}
		return true;
	}

	@Override
	protected boolean checkOther() {
		return true;
	}

	@Override
	protected void launchPurge() throws Exception {
		// The force flag is passed as null because a purge does no recomputation. The checkbox
		// state goes into the last argument, which the purge functor forwards.
		purgeFunctor.process(getGipsFirmId(), getBeginDate(), getEndDate(), GipsAUMFunctor.NO_REMAKE_CALCULATION, deleteAllResults());
	}

	@Override
	protected void createLayout() {

		this.setLayout(new BorderLayout());

		deleteAllResultsCheckBox = new JCheckBox(ATRResource.getString("deleteAllAUM"));
		deleteAllResultsCheckBox.setName("deleteAllAUM");
		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init()
		        .add(createFirmPanel(), 2)
				.newRow().add(createPerformanceEndDatePanel(true))
				.newRow().add(deleteAllResultsCheckBox);
		add(panelBuilder.getFilledPanel(), BorderLayout.NORTH);
	}

	private boolean deleteAllResults() {
		// The null check covers a call made before createLayout has built the checkbox; in that
		// case the result is false.
		return deleteAllResultsCheckBox!=null && deleteAllResultsCheckBox.isSelected();
	}

	@SuppressWarnings("boxing")
	private JPanel createFirmPanel() {
		// The all-firms entry is filtered out, so every purge targets a single firm.
		firmCombo = GipsFirmComboBoxBuilder.init(editorFactory)
		        .withMoFilter(new NotInMoFilter(GipsFirmType.ID, GipsFirmType.ALL_FIRMS))
		        .withName("firmCombo")
	            .get(
	                moAccess,  moSet, selectionHandler);
		JPanel firmPanel = GUIGridPanelBuilder.init()
			.add(new JLabel(descriptionHandler.getName(GipsFirmType.INSTANCE)))
			.add(firmCombo).getFilledPanel();
		firmPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.entity")));

		JComponentUtils.resizeComponent(firmCombo, new Dimension(200, 22));
		return firmPanel;
	}

	@Override
	protected void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(
		    moAccess.startQuery(GipsFirmType.INSTANCE).selectAll().execute())
		    .getMoSet();
	}

	@Override
    protected String getTitle() {
	    return ATRResource.getString("gips.purge.AUM.title");
    }

	private Integer getGipsFirmId() {
		ManagedObject selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
		if (selectedFirmMo == null) {
			return null;
		} else {
			return selectedFirmMo.get(GipsFirmType.ID);
		}
	}

	public void selectFirmMo(ManagedObject firmMo, Date fromDate, Date toDate) {
		// A null firm changes nothing, not even the dates.
		if (firmMo != null) {
			// The combo may be absent, but the selection handler is updated either way, and that
			// is what getGipsFirmId reads.
			if (firmCombo.getFirmSelectionCombo() != null) {
				firmCombo.getFirmSelectionCombo().setSelectedItem(firmMo);
			}
			selectionHandler.select(firmMo);
			// A missing start date collapses the range to one day: a null start with end D becomes
			// D to D.
			if (fromDate == null) {
				fromDate = toDate;
			}
			beginDateComboBox.setDate(fromDate);
			endDateComboBox.setDate(toDate);
		}
	}

}
