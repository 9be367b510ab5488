/*
 * Hosts three selection panels in a tab pane, typologies, groupings and classifications in that
 * order, all sharing the main selection handler, read-only flag and clipboard. A typology
 * description selection loads its values into the category panel, each description in turn for a
 * multi-selection. A segment type selection jumps back to the first tab and enables the other two
 * according to the type id. The remaining methods forward refresh and selected-segment updates to
 * the child panels.
 */
package com.brabetor.client.classification.mo.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Syntactical selection panel in a tab pane for typologies and classifications.
 * 
 */
public class ClassificationTabsSelectionPanel extends JPanel {

	/**
	 * Titles are looked up once when the class loads; the typology title also identifies the
	 * active tab in refreshAndRestoreSelectedValuesSelection.
	 */
	private static final String CATEGORY_PANEL_TITLE = ATRResource.getString("typologies.label");

	private static final String GROUPING_PANEL_TITLE = ATRResource.getString("regroupements.title");

	private static final String CLASSIFICATION_PANEL_TITLE = ATRResource.getString("Classifications");

	private final MoSet moSet;
	private final MoAccess moAccess;
	private final MoSelectionHandler mainSelectionHandler;
	/**
	 * Fixed at construction; the child panels here are built once and never rebuilt for a new
	 * read-only state.
	 */
	private final boolean isRightReadOnly;
	private final PanelClipboard panelClipboard;

	private CategorySelectionPanel categorySelectionPanel;
	private ClassificationSelectionPanel classificationSelectionPanel;
	private GroupSelectionPanel groupSelectionPanel;
	private JTabbedPane tabbedPane;

	public ClassificationTabsSelectionPanel(MoSet moSet, MoAccess moAccess,
			MoSelectionHandler mainSelectionHandler, boolean isRightReadOnly, PanelClipboard panelClipboard) {
		super(new BorderLayout());

		this.moSet = moSet;
		this.moAccess = moAccess;
		this.mainSelectionHandler = mainSelectionHandler;
		this.isRightReadOnly = isRightReadOnly;
		this.panelClipboard = panelClipboard;

		createLayout();

		mainSelectionHandler.addListener(TypologyDescriptionType.INSTANCE, new MoSelectionListener() {
			@Override
			public void moSelected(ManagedObject typoDescMo) {
				categorySelectionPanel.loadTypoValues(typoDescMo);
			}

			@Override
			public void mosSelected(ManagedObject[] typoDescMos) {
				// Descriptions are loaded in array order; an empty array loads nothing.
				for (ManagedObject typoDescMo : typoDescMos) {
					categorySelectionPanel.loadTypoValues(typoDescMo);
				}
			}
		});
	}

	public void refreshPanel() {
		// Typology values are cleared before the category panel itself refreshes, then the other
		// two panels follow.
		categorySelectionPanel.clearTypoValuesPanel();
		categorySelectionPanel.refreshPanel();
		classificationSelectionPanel.refreshPanel();
		groupSelectionPanel.refreshPanel();
	}

	public void refreshAndRestoreSelectedValuesSelection() {
		String titleAt =
				tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
		// Selection is restored only while the typology tab is active, matched by its localized
		// title.
		if (CATEGORY_PANEL_TITLE.equals(titleAt)) {
			categorySelectionPanel.refreshAndRestoreTypoValuesSelection();
		}
	}

	public void clearTypoValues() {
		categorySelectionPanel.clearTypoValuesPanel();
	}

	public void setSelectedClassification(ManagedObject udSegmentMo) {
		// Only the classification and grouping panels receive the segment; the classification
		// panel's table filter hides it.
		classificationSelectionPanel.setSelectedSegmentMo(udSegmentMo);
		groupSelectionPanel.setSelectedSegmentMo(udSegmentMo);
	}

	public JTabbedPane getTabbedPane() {
		// Used by the edition panel to hide the tabs while its segment is read-only.
		return tabbedPane;
	}

	private void createLayout() {
		categorySelectionPanel = new CategorySelectionPanel(moSet, moAccess,
				mainSelectionHandler, isRightReadOnly, panelClipboard);

		classificationSelectionPanel = new ClassificationSelectionPanel(moSet,
				moAccess, mainSelectionHandler, isRightReadOnly, panelClipboard);

		groupSelectionPanel = new GroupSelectionPanel(moSet, moAccess,
				mainSelectionHandler, isRightReadOnly, panelClipboard);

		tabbedPane = new JTabbedPane();
		tabbedPane.setTabPlacement(JTabbedPane.TOP);

		tabbedPane.setName("tabGroup");
		// Tab order fixes the indices the segment type listener uses: 0 typologies, 1 groupings, 2
		// classifications.
		tabbedPane.addTab(CATEGORY_PANEL_TITLE, ClassificationIcons.TYPOLOGY_ICON,
				categorySelectionPanel);
		tabbedPane.addTab(GROUPING_PANEL_TITLE, ClassificationIcons.GROUP_CLASSIFICATION_ICON,
				groupSelectionPanel);
		tabbedPane.addTab(CLASSIFICATION_PANEL_TITLE, ClassificationIcons.ClASSIFICATION_ICON,
				classificationSelectionPanel);

		tabbedPane.setBorder(BorderFactory
				.createTitledBorder(ATRResource.getString("elements.toInsert")));

		mainSelectionHandler.addListener(TSegmentTypeType.INSTANCE,
				(MoSingleSelectionListener) segmentTypeMo -> {
					Integer segmentTypeId = segmentTypeMo.get(TSegmentTypeType.ID);

					// Example: an instrument classification type enables tabs 1 and 2; a portfolio
					// or share classification type enables only tab 2; any other id disables both,
					// leaving only the typology tab usable.
					tabbedPane.setSelectedIndex(0);
					tabbedPane.setEnabledAt(1,
							TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID
									.equals(segmentTypeId));
					tabbedPane
							.setEnabledAt(2, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(segmentTypeId) ||
									TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(segmentTypeId) || TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(segmentTypeId));
				});

		add(tabbedPane, BorderLayout.CENTER);
	}
}
