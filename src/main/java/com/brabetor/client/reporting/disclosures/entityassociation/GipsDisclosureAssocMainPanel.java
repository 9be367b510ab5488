/*
 * Hosts two tabbed editors of disclosure associations, one organised by composite and one by
 * disclosure. Both share one MoAccess and one DataLockingManager. Switching tabs offers to commit
 * the tab being left and then refreshes the other, which keeps the two views in step. isModified
 * and commit combine both editors, and the select methods bring the matching tab forward before
 * passing the selection on.
 */
package com.brabetor.client.reporting.disclosures.entityassociation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.reporting.disclosures.entityassociation.bycomposite.ByCompositeAssociationPanel;
import com.brabetor.client.reporting.disclosures.entityassociation.bydisclosure.ByDisclosureAssociationPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GipsDisclosureAssocMainPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private ByCompositeAssociationPanel byCompositeAssociationPanel;
    private ByDisclosureAssociationPanel byDisclosureAssociationPanel;
    /**
     * Tab positions follow the order of the add calls in createLayout; reordering the tabs means
     * changing these constants too.
     */
    private final static int BY_COMPOSITE_PANEL_INDEX = 0;
    private final static int BY_DISCLOSURE_PANEL_INDEX = 1;
    private JTabbedPane tabbedPane;
    private final DataLockingManager dataLockingManager;

    public GipsDisclosureAssocMainPanel(MoAccess moAccess, boolean isRightReadOnly) {
	this.moAccess = moAccess;
	this.isRightReadOnly = isRightReadOnly;
	// Created before createLayout because both sub-panels receive this manager in their
	// constructors.
	dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(moAccess);
	// loadData is empty here, so all content comes from the panels built in createLayout.
	loadData();
	createLayout();
    }

    protected void createLayout() {
	setLayout(new BorderLayout());

	byCompositeAssociationPanel = new ByCompositeAssociationPanel(moAccess, dataLockingManager,
		isRightReadOnly);
	byDisclosureAssociationPanel = new ByDisclosureAssociationPanel(moAccess, dataLockingManager, isRightReadOnly);

	JTabbedPane jTabbedPane = GuiTabbedPanelBuilder//
		.initHorizontal()//
		.add(ATRResource.getString("by.composite"), byCompositeAssociationPanel)//
		.add(ATRResource.getString("by.disclosure"), byDisclosureAssociationPanel)//
		.getPanel();
	jTabbedPane.setName("tabbedPane");

	this.tabbedPane = jTabbedPane;
	// The listener runs after the selection has changed, so getSelectedIndex in the handler gives
	// the tab being entered, not the one being left.
	tabbedPane.addChangeListener(new ChangeListener() {
	    @Override
	    public void stateChanged(ChangeEvent e) {
		saveAndReloadWhenTabChange();

	    }
	});

	add(jTabbedPane, BorderLayout.CENTER);
    }

    // Offers to save the pending changes of the tab being left and refreshes the tab being shown
    private void saveAndReloadWhenTabChange() {
	int index = tabbedPane.getSelectedIndex();
	if (BY_DISCLOSURE_PANEL_INDEX == index) {
	    // Entering the disclosure tab means the composite tab was left, so only the composite
	    // tab's pending changes are offered for saving.
	    if (byCompositeAssociationPanel.isModified()) {
		int choice = JOptionPane.showConfirmDialog(GipsDisclosureAssocMainPanel.this,
			ATRResource.getString("answer.message.doYouWantToSaveModif"),
			ATRResource.getString("answer.message.title"),
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Answering No keeps the composite changes pending and skips the reload of the disclosure
		// tab.
		if (choice == JOptionPane.YES_OPTION) {
		    // 1 : commit
		    byCompositeAssociationPanel.commit();
		    byDisclosureAssociationPanel.reloadData();
		}
	    }
	} else if (BY_COMPOSITE_PANEL_INDEX == index) {
	    if (byDisclosureAssociationPanel.isModified()) {
		int choice = JOptionPane.showConfirmDialog(GipsDisclosureAssocMainPanel.this,
			ATRResource.getString("answer.message.doYouWantToSaveModif"),
			ATRResource.getString("answer.message.title"),
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (choice == JOptionPane.YES_OPTION) {
		    // 1 : commit
		    byDisclosureAssociationPanel.commit();
		    // After disclosure-side changes are committed, the composite tab refreshes through
		    // initSelection rather than reloadData.
		    byCompositeAssociationPanel.initSelection();
		}

	    }
	}
    }

    @Override
    protected void loadData() {
    }

    @Override
    public boolean isModified() {
	// True when either tab holds unsaved changes.
	return byCompositeAssociationPanel.isModified() || byDisclosureAssociationPanel.isModified();
    }

    @Override
    public boolean commit() {
	// The && stops at the first false result: if the composite commit fails, the disclosure commit
	// is not attempted.
	return byCompositeAssociationPanel.commit() && byDisclosureAssociationPanel.commit();
    }

    public void selectComposite(Integer compositeId) {
	// Setting the index fires the change listener when the tab actually changes, so the save
	// prompt may appear before the composite is selected.
	tabbedPane.setSelectedIndex(BY_COMPOSITE_PANEL_INDEX);
	byCompositeAssociationPanel.selectComposite(compositeId);

    }

    public void selectFirm(Integer firmId) {
	tabbedPane.setSelectedIndex(BY_COMPOSITE_PANEL_INDEX);
	byCompositeAssociationPanel.selectFirm(firmId);
    }

    public void selectComment(Integer commentId) {
	// A null id leaves the current tab in place, but null is still passed on to the disclosure
	// panel.
	if (commentId != null) {
	    tabbedPane.setSelectedIndex(BY_DISCLOSURE_PANEL_INDEX);
	}
	byDisclosureAssociationPanel.selectComment(commentId);

    }
}
