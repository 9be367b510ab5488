/*
 * Builds a horizontal split with a classification detail panel on the left and a card-switched
 * properties area on the right, and switches cards in response to selection events. Selection
 * listeners on four object types refresh copy/cut actions in the detail panel and show the
 * matching properties card, or the empty card when the selection is cleared. A deletion listener
 * on typology groups returns the properties area to the empty card. reloadDataAndTreeUI recomputes
 * the read-only state for each segment and, when it changes, rebuilds every child panel and
 * adjusts the outer tab pane and vertical divider before reloading data.
 */
package com.brabetor.client.classification.mo.panels;

import com.brabetor.client.classification.mo.ClassificationInternalModel;
import com.brabetor.client.classification.mo.actions.ConflictManager;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Classification edition panel:
 * syntactic creation and editions of classifications and groups
 * 
 */
public class ClassificationEditionPanel extends JPanel {

	/**
	 * Card keys for the properties area; each is passed to CardLayout as the constraint and also
	 * set as the component name of the card it selects.
	 */
	public final static String UD_GROUP_PROPERTIES = "UD_GROUP_PROPERTIES";

	public final static String TYPO_GROUP_PROPERTIES = "TYPO_GROUP_PROPERTIES";

	public final static String DYNAMIC_INDICATOR_GROUP_PROPERTIES = "DYNAMIC_INDICATOR_GROUP_PROPERTIES";

	public final static String EMPTY_PANEL = "EMPTY_PANEL";

	private final MoSet moSet;

	private final MoAccess moAccess;

	private final MoSelectionHandler selectionHandler;

	/**
	 * Effective read-only flag: the constructor value, turned to true in reloadDataAndTreeUI when
	 * the segment is external; child panels read it only when createLayout builds them.
	 */
	private boolean isRightReadOnly;

	private final PanelClipboard panelClipboard;

	private final ConflictManager conflictManager;

	private final CardLayout propertiesCardLayout = new CardLayout();

	private final JPanel propertiesPanel = new JPanel(propertiesCardLayout);

	private final ClassificationInternalModel internalModel;

	/**
	 * Read-only flag given at construction; an external segment can only add read-only on top of
	 * it, never lift it.
	 */
	private final boolean initialIsRightReadOnly;

	private ClassificationDetailMoPanel classificationDetailPanel;

	private TypoGroupPropertiesPanel typoGroupPropertiesPanel;

	private UdGroupPropertiesPanel udGroupPropertiesPanel;

	private DynamicIndicatorPropertiesPanel dynamicIndicatorPropertiesPanel;

	/**
	 * Read-only state the current child panels were built with; it starts false, so a panel
	 * constructed read-only is rebuilt on the first reload even though createLayout already used
	 * true.
	 */
	private boolean lastIsRightReadOnly = false;

	private MoDeletionListener deletionChangeListener;

	/**
	 * Divider position saved before the selection side is collapsed and restored when the state
	 * turns editable again; it is 0 until the first switch to read-only.
	 */
	private int lastDividerLocation;

	public ClassificationEditionPanel(MoSet moSet,
			MoAccess moAccess, MoSelectionHandler selectionHandler,
			boolean isRightReadOnly, PanelClipboard panelClipboard,
			ConflictManager conflictManager, ClassificationInternalModel internalModel) {
		super(new BorderLayout());
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		this.isRightReadOnly = isRightReadOnly;
		this.initialIsRightReadOnly = isRightReadOnly;
		this.panelClipboard = panelClipboard;
		this.conflictManager = conflictManager;
		this.internalModel = internalModel;

		initialize(moSet);
		// registerListeners runs once, while rebuilds call only initialize; the listener lambdas
		// read the panel fields at event time, so they reach the rebuilt panels.
		registerListeners();
	}

	private void initialize(MoSet moSet) {
		createLayout();

		// Any deletion of a typology group clears the properties area by showing the empty card,
		// whatever the deleted key is.
		deletionChangeListener = moKey -> propertiesCardLayout.show(
				propertiesPanel, EMPTY_PANEL);
		moSet.addDeletionChangeListener(TypologyGroupType.INSTANCE,
				deletionChangeListener);
	}

	public void refreshTreePanel() {
		classificationDetailPanel.refreshTreePanel();
	}

	public void updatTree(Key udGroupMoKey) {
		classificationDetailPanel.updateTree(udGroupMoKey);
	}

	/**
	 * Updates the orders of the tree nodes.
	 */
	public void updateOrders() {
		classificationDetailPanel.updateOrders();
	}

	public void reloadDataAndTreeUI(ManagedObject udSegmentMo,
			JSplitPane verticalSplitPane,
			ClassificationTabsSelectionPanel tabSelectionPanel) {
		boolean isExternal = UdSegmentType.isExternal(udSegmentMo);
		// Example: a panel constructed editable (false) and given an external segment becomes
		// true; one constructed read-only stays true for every segment.
		this.isRightReadOnly = initialIsRightReadOnly || isExternal;
		// Rebuilding happens only when the effective state differs from the one the current panels
		// were built with, so repeated reloads of similar segments keep the same panels.
		if (lastIsRightReadOnly != isRightReadOnly) {
			// rebuild the panels so that the new read-only state is applied
			moSet.removeChangeListener(TypologyGroupType.INSTANCE,
					deletionChangeListener);
			this.removeAll();
			// propertiesPanel is a final field reused across rebuilds, so its old cards are
			// removed before createLayout adds new ones under the same keys.
			propertiesPanel.removeAll();
			initialize(moSet); // refresh all JPanel
			// The insertion tabs are hidden while read-only, since nothing may be inserted then.
			tabSelectionPanel.getTabbedPane().setVisible(!isRightReadOnly);
			if (isRightReadOnly) {
				// hide the selection panels totally
				lastDividerLocation = verticalSplitPane.getDividerLocation();
				verticalSplitPane.setDividerLocation(0);
			} else {
				// show previous divider location
				verticalSplitPane.setDividerLocation(lastDividerLocation);
			}
			lastIsRightReadOnly = isRightReadOnly;
		}
		// Runs on every call, rebuilt or not; after a rebuild these fields point at the freshly
		// built panels.
		classificationDetailPanel.reloadDataAndTreeUI(udSegmentMo);

		typoGroupPropertiesPanel.setSegmentation(udSegmentMo);
	}

	public void reset() {
		udGroupPropertiesPanel.reset();
		typoGroupPropertiesPanel.reset();
	}

	/**
	 * Creates all child panels with the current isRightReadOnly value; the dynamic indicator panel
	 * is the only one built without a read-only flag.
	 */
	private void createLayout() {
		classificationDetailPanel = new ClassificationDetailMoPanel(moSet,
				moAccess, selectionHandler, panelClipboard, conflictManager,
				internalModel, isRightReadOnly);
		udGroupPropertiesPanel = new UdGroupPropertiesPanel(moSet, moAccess,
				selectionHandler, isRightReadOnly);
		udGroupPropertiesPanel.setName(UD_GROUP_PROPERTIES);
		typoGroupPropertiesPanel = new TypoGroupPropertiesPanel(moSet, moAccess,
				selectionHandler, isRightReadOnly);
		typoGroupPropertiesPanel.setName(TYPO_GROUP_PROPERTIES);
		dynamicIndicatorPropertiesPanel = new DynamicIndicatorPropertiesPanel(
				moSet, moAccess, selectionHandler);
		dynamicIndicatorPropertiesPanel.setName(DYNAMIC_INDICATOR_GROUP_PROPERTIES);

		JPanel emptyPanel = new JPanel();
		emptyPanel.setName(EMPTY_PANEL);
		// CardLayout shows the first component added, so the empty card is what appears until a
		// selection arrives.
		propertiesPanel.add(emptyPanel, EMPTY_PANEL);
		propertiesPanel.add(udGroupPropertiesPanel, UD_GROUP_PROPERTIES);
		propertiesPanel.add(typoGroupPropertiesPanel, TYPO_GROUP_PROPERTIES);
		propertiesPanel.add(dynamicIndicatorPropertiesPanel, DYNAMIC_INDICATOR_GROUP_PROPERTIES);

		udGroupPropertiesPanel.setVisible(false);

		// A resize weight of 0.5 splits extra width evenly between the sides; the divider starts
		// 380 pixels from the left.
		JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
				.setLeft(classificationDetailPanel)
				.setRight(new JScrollPane(propertiesPanel))
				.setResizeWeight(0.5).setDividerLocation(380).getSplitPane();
		add(splitPane, BorderLayout.CENTER);
	}

	private void registerListeners() {
		// Each single-selection listener first refreshes the tree's copy/cut action for the
		// selected object, then updates the matching properties panel before showing its card, or
		// shows the empty card when the selection is cleared.
		selectionHandler.addListener(UdGroupType.INSTANCE,
				(MoSingleSelectionListener) udGroupMo -> {
					updateActions(udGroupMo);
					if (udGroupMo != null) {
						udGroupPropertiesPanel.update();
						propertiesCardLayout.show(propertiesPanel,
								UD_GROUP_PROPERTIES);
					} else {
						propertiesCardLayout.show(propertiesPanel, EMPTY_PANEL);
					}
				});
		// Typology descriptions only refresh actions and leave the card unchanged; for a
		// multi-selection only the first element is used, and an empty array yields null, which
		// updateActions ignores.
		selectionHandler.addListener(TypologyDescriptionType.INSTANCE,
				new MoSelectionListener() {
					@Override
					public void moSelected(ManagedObject typoDescMo) {
						updateActions(typoDescMo);
					}

					@Override
					public void mosSelected(ManagedObject[] typoDescMos) {
						ManagedObject typoDescMo = null;
						if (typoDescMos.length > 0) {
							typoDescMo = typoDescMos[0];
						}
						updateActions(typoDescMo);
					}
				});
		selectionHandler.addListener(UdGroupAssocTypoDescrType.INSTANCE,
				(MoSingleSelectionListener) udGroupAssocTypoDescrMo -> {
					updateActions(udGroupAssocTypoDescrMo);
					if (udGroupAssocTypoDescrMo != null) {
						dynamicIndicatorPropertiesPanel.update();
						propertiesCardLayout.show(propertiesPanel, DYNAMIC_INDICATOR_GROUP_PROPERTIES);
					} else {
						propertiesCardLayout.show(propertiesPanel, EMPTY_PANEL);
					}
				});
		selectionHandler.addListener(TypologyGroupType.INSTANCE,
				(MoSingleSelectionListener) typoGroupMo -> {
					updateActions(typoGroupMo);
					if (typoGroupMo != null) {
						typoGroupPropertiesPanel.update();
						propertiesCardLayout.show(propertiesPanel,
								TYPO_GROUP_PROPERTIES);
					} else {
						propertiesCardLayout.show(propertiesPanel, EMPTY_PANEL);
					}
				});
	}

	private void updateActions(ManagedObject mo) {
		// Null selections are ignored, so clearing a selection never reaches the detail panel's
		// action update.
		if (mo == null) {
			return;
		}
		classificationDetailPanel.updateCopyCutTreeAction(mo);
	}

	public void removeTreeFocusListeners() {
		classificationDetailPanel.removeTreeFocusListeners();
	}
}
