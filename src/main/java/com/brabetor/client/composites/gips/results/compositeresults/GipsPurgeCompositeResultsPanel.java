/*
 * Builds the form for purging GIPS results of one firm, one composite or one composite group, over
 * a date range and with optional flags. loadData fills one shared moSet with firms, live GIPS
 * composites, their portfolios and composite groups, and the combos read from it. Picking a combo
 * writes to the shared selectionHandler, and the id getters read the last selected object back
 * from it. Three radio buttons choose the entity kind; each listener enables only its own combo
 * and clears every selection. launchPurge turns the radio choice and checkboxes into one call on
 * the functor supplied by the owning frame.
 */
package com.brabetor.client.composites.gips.results.compositeresults;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.composite.CompositeComboBoxBuilder;
import com.brabetor.client.components.composite.CompositeGroupComboBoxBuilder;
import com.brabetor.client.components.composite.CompositeGroupPanel;
import com.brabetor.client.components.composite.CompositePanel;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class GipsPurgeCompositeResultsPanel extends AbstractPurgePanel {

	private JMoFilterableCombo firmCombo;
	private JMoFilterableCombo compositeCombo;
	private JMoFilterableCombo compositeGroupCombo;
	private JCheckBox elementaryCheckBox;
	private JCheckBox childrenCheckBoxForComposite;
	private JCheckBox childrenCheckBoxForCompositeGroup;
	private final Functor functor;
	private JRadioButton compositeRadioButton;
	private JRadioButton firmRadioButton;
	private JRadioButton compositeGroupRadioButton;
	private JCheckBox deleteAllResultsCheckBox;

	public GipsPurgeCompositeResultsPanel(MoAccess moAccess, Functor functor) {
		// The superclass gets moAccess with read-only filtering applied to firms and composites,
		// and this same filtered access is what loadData queries through later.
		super(false, moAccess.useReadOnlyFiltering(GipsFirmType.INSTANCE, GipsCompositeType.INSTANCE));
		this.functor = functor;
		// The functor is assigned before createLayout runs, and every widget field is first
		// created inside createLayout.
		createLayout();
	}

	public void initialiseSelection(Integer firmId, Integer compositeId, Date beginDate, Date endDate) {
		// Acts only when exactly one id is given: a firm id alone selects the firm, a composite id
		// alone selects the composite, and when both or neither are given nothing changes.
		if (firmId != null && compositeId == null) {
			initialiseFirmSelection(firmId, beginDate, endDate);
		} else if (firmId == null && compositeId != null) {
			initialiseCompositeSelection(compositeId, beginDate, endDate);
		}
	}

	private void initialiseFirmSelection(Integer firmId, Date beginDate, Date endDate) {
		firmRadioButton.setSelected(true);
		// The firm is looked up in the loaded moSet; an id that is not there leaves the combo and
		// selection untouched, but the radio choice and dates are still applied.
		ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
		if (firmMo != null) {
			firmCombo.setSelectedItem(firmMo);
			selectionHandler.select(firmMo);
		}
		if (beginDate != null) {
			beginDateComboBox.setDate(beginDate);
		}
		// The end date is always written, even when it is null, whereas a null begin date keeps
		// the current value.
		endDateComboBox.setDate(endDate);
	}

	private void initialiseCompositeSelection(Integer compositeId, Date beginDate, Date endDate) {
		compositeRadioButton.setSelected(true);
		ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
		if (compositeMo != null) {
			compositeCombo.setSelectedItem(compositeMo);
			selectionHandler.select(compositeMo);
		}
		// Opening on a single composite unticks the children box, so by default only that
		// composite is purged.
		childrenCheckBoxForComposite.setSelected(false);
		if (beginDate == null) {
			// With no begin date the range collapses to the end date alone; for example, a begin
			// of null and an end of 31 March gives the range 31 March to 31 March.
			beginDate = endDate;
		}
		beginDateComboBox.setDate(beginDate);
		endDateComboBox.setDate(endDate);
	}

	/** {@inheritDoc} */
	@Override
	protected void launchPurge() throws Exception {
		int entityTypeId;
		Integer entityId;
		boolean withChildren;
		// A firm purge always includes children, while a composite or group takes it from its own
		// checkbox. The group branch is the fallback, used whenever neither the firm nor the
		// composite button is selected.
		if (firmRadioButton.isSelected()) {
			entityTypeId = TEntityTypeType.FIRM;
			entityId = getFirmId();
			withChildren = true;
		} else if (compositeRadioButton.isSelected()) {
			entityTypeId = TEntityTypeType.COMPOSITE;
			entityId = getCompositeId();
			withChildren = childrenCheckBoxForComposite.isSelected();
		} else {
			entityTypeId = TEntityTypeType.COMPOSITE_GROUP;
			entityId = getCompositeGroupId();
			withChildren = childrenCheckBoxForCompositeGroup.isSelected();
		}
		try {
			GUIUtils.busyOn(this);
			// The nullable entity id is unboxed to int for the functor, so it needs to have been
			// checked as non-null by this point.
			functor.launch(entityId, entityTypeId, getBeginDate(), getEndDate(), 
				elementaryCheckBox.isSelected(), withChildren, deleteAllResultsCheckBox.isSelected());
			GUIUtils.busyOff(this);
		} catch (Exception ex) {
			// The busy state is turned off on both paths, so a failing launch does not leave the
			// panel in the busy state; the error is shown in a dialog instead of being thrown.
			GUIUtils.busyOff(this);
			ExceptionDialog.showException(ex);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void createLayout() {
		setLayout(new BorderLayout());
		// Rows from top to bottom are the entity selector, the date panel, the "only elementary"
		// box and the "delete all" box.
		GUIGridPanelBuilder panelBuilder =
			GUIGridPanelBuilder.init()
				.add(createSelectionPanel())
				.newRow()
				.add(createPerformanceEndDatePanel(true))
				.newRow()
				.add(createElementaryCheckBox())
				.newRow()
				.add(createDeleteAllCheckBox());
		add(panelBuilder.getFilledPanel(), BorderLayout.NORTH);
	}

	private JPanel createSelectionPanel() {
		// The firm combo leaves out the firm whose id is GipsFirmType.ALL_FIRMS, so that entry can
		// never be purged from here.
		GipsFirmPanel firmPanel =
			GipsFirmComboBoxBuilder.init(editorFactory)
				.withMoFilter(new NotInMoFilter(GipsFirmType.ID, GipsFirmType.ALL_FIRMS))
				.withName("firmCombo")
				.get(moAccess, moSet, selectionHandler);
		firmCombo = firmPanel.getCombo();
		CompositePanel compositePanel =				
			CompositeComboBoxBuilder.init(editorFactory)			
				.get(moAccess, selectionHandler, moSet);
		compositeCombo = compositePanel.getCombo();
		compositeCombo.setName("compositeCombo");
		CompositeGroupPanel gipsCompositeGroupPanel =
			CompositeGroupComboBoxBuilder.init(editorFactory)				
				.get(moAccess, selectionHandler);
		compositeGroupCombo = gipsCompositeGroupPanel.getCombo();
		compositeGroupCombo.setName("compositeGroupCombo");
		// Buttons get indices 0, 1 and 2 in the order added (firm, composite, group), and the
		// getRadioButton calls below rely on that order. The listeners use the radio fields that
		// are assigned after the builder, which works because they only run after a button is
		// clicked.
		GUIGridRadioButtonPanelBuilder builder =
			GUIGridRadioButtonPanelBuilder.init(editorFactory)
				.addRadioButton(descriptionHandler.getName(GipsFirmType.INSTANCE), firmPanel, isSelected -> {
					// Switching to firm enables only the firm combo, and the children checkboxes
					// are disabled because neither the composite nor the group button is selected.
					updateChildrenCheckBoxState();
					compositeGroupCombo.clearSelection();
					compositeGroupCombo.setEnabled(false);
					firmCombo.setEnabled(true);
					compositeCombo.clearSelection();
					compositeCombo.setEnabled(false);					
					clearComboSelection();
				})
				.newRow()
				.addRadioButton(
					descriptionHandler.getName(GipsCompositeType.INSTANCE),
					compositePanel,
					createChildrenCheckBoxForComposite(),
					isSelected -> {
						updateChildrenCheckBoxState();
						compositeGroupCombo.clearSelection();
						compositeGroupCombo.setEnabled(false);
						firmCombo.setEnabled(false);
						compositeCombo.clearSelection();
						compositeCombo.setEnabled(true);												
						clearComboSelection();
					})
				.newRow()
				.addRadioButton(
					descriptionHandler.getName(CompositeLotType.INSTANCE),
					gipsCompositeGroupPanel,
					createChildrenCheckBoxForCompositeGroup(),
					isSelected -> {
						updateChildrenCheckBoxState();
						 compositeGroupCombo.clearSelection();
						 compositeGroupCombo.setEnabled(true);	
						 firmCombo.setEnabled(false);
						 compositeCombo.clearSelection();
						 compositeCombo.setEnabled(false);						 					 
						 clearComboSelection();					 
					});
		firmRadioButton = builder.getRadioButton(0);
		compositeRadioButton = builder.getRadioButton(1);
		compositeGroupRadioButton = builder.getRadioButton(2);
		JPanel selectionPanel = builder.getPanel();
		// All three combos get the same 250x20 size so the rows line up.
		JComponentUtils.resizeComponent(firmCombo, new Dimension(250, 20));
		JComponentUtils.resizeComponent(compositeCombo, new Dimension(250, 20));
		JComponentUtils.resizeComponent(compositeGroupCombo, new Dimension(250, 20));
		selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.entity")));
		return selectionPanel;
	}

	private void updateChildrenCheckBoxState() {
		// Each children checkbox is enabled only while its own radio button is selected; the firm
		// choice always forces children on, so it has no checkbox.
		childrenCheckBoxForComposite.setEnabled(compositeRadioButton.isSelected());
		childrenCheckBoxForCompositeGroup.setEnabled(compositeGroupRadioButton.isSelected());
	}

	private void clearComboSelection() {
		firmCombo.setSelectedItem(null);
		compositeCombo.setSelectedItem(null);
		compositeGroupCombo.setSelectedItem(null);
		// Besides clearing the three combos, the composite group selection is removed from the
		// handler explicitly, so a group chosen earlier does not remain in the handler after
		// switching kinds.
		selectionHandler.clearSelection(CompositeLotType.INSTANCE);	
	}
	
	/** {@inheritDoc} */
	@Override
	protected void loadData() {
		// All four queries run in one call and their results go into one moSet that the combos and
		// findMo lookups share. Composites are limited to live portfolios of the GIPS composite
		// type. Portfolio codes and names come from a separate portfolio query, and groups are
		// CompositeLotType rows.
		moSet = MoSetBuilder
			.init(moAccess.getLocale())
			.addAll(
				moAccess
					.runQueries(
						moAccess
							.startQuery(GipsFirmType.INSTANCE)
							.select(GipsFirmType.ID)
							.select(GipsFirmType.NAME),
						moAccess
							.startQuery(
								GipsCompositeType.INSTANCE,
								Constraints.and(
									Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
									Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
									Constraints.equal(PortfolioType.IS_ALIVE, true)))
							.select(GipsCompositeType.ID),
						moAccess
							.startQuery(
								PortfolioType.INSTANCE, PortfolioConstraints.getGipsCompositeConstraint(false))
							.select(PortfolioType.CODE)
							.select(PortfolioType.NAME),
						moAccess
							.startQuery(CompositeLotType.INSTANCE)
							.select(CompositeLotType.ID)
							.select(CompositeLotType.NAME)))
			.getMoSet();
	}

	/** {@inheritDoc} */
	@Override
	protected String getTitle() {
		return ATRResource.getString("gips.purge.results.title");
	}

	/** {@inheritDoc} */
	@Override
	protected boolean checkAllEntitiesAreSelected() {
		// Only the entity of the selected kind is checked; the first one missing shows its message
		// and returns false, so at most one dialog appears.
		if (firmRadioButton.isSelected() && getFirmId() == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("msg.firm.empty"));
			return false;
		}
		if (compositeRadioButton.isSelected() && getCompositeId() == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("msg.gips.composite.empty"));
			return false;
		}
		if (compositeGroupRadioButton.isSelected() && getCompositeGroupId() == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("msg.gips.compositeGroup.empty"));
			return false;
		}
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	protected boolean checkOther() {
		return true;
	}
	
	/**
	 * Create a checkbox "delete only elementary data".
	 *
	 * @return A panel containing the checkbox, already built.
	 */
	private JComponent createElementaryCheckBox() {
		elementaryCheckBox = new JCheckBox(ATRResource.getString("purge.onlyElementary"));
		// Ticked by default, so only elementary data is purged unless the user clears the box.
		elementaryCheckBox.setSelected(true);
		elementaryCheckBox.setName("elementaryCheckBox");
		return GUIGridPanelBuilder.init().add(elementaryCheckBox, new Insets(5, 5, 5, 5)).getFilledPanel();
	}

	/**
	 * Create a checkbox "delete all indicators".
	 *
	 * @return A panel containing the checkbox, already built.
	 */
	private JComponent createDeleteAllCheckBox() {
		// Left unticked, so "delete all" has to be chosen explicitly.
		deleteAllResultsCheckBox = new JCheckBox(ATRResource.getString("deleteAll.gips.indicators"));
		deleteAllResultsCheckBox.setName("deleteAll");
		return GUIGridPanelBuilder.init().add(deleteAllResultsCheckBox, new Insets(5, 5, 5, 5)).getFilledPanel();
	}

	/**
	 * Create a checkbox "delete all children".
	 *
	 * @return A panel containing the checkbox, already built.
	 */
	private JComponent createChildrenCheckBoxForComposite() {
		childrenCheckBoxForComposite = new JCheckBox(ATRResource.getString("purge.withChildren"));
		// Ticked at creation; it is only read when the composite button is selected, and opening
		// on a preselected composite unticks it.
		childrenCheckBoxForComposite.setSelected(true);
		childrenCheckBoxForComposite.setName("childrenCheckBoxForComposite");
		return GUIGridPanelBuilder.init().add(childrenCheckBoxForComposite, new Insets(5, 5, 5, 5)).getFilledPanel();
	}

	/**
	 * Create a checkbox "delete all children".
	 *
	 * @return A panel containing the checkbox, already built.
	 */
	private JComponent createChildrenCheckBoxForCompositeGroup() {
		childrenCheckBoxForCompositeGroup = new JCheckBox(ATRResource.getString("purge.withChildren"));
		// Ticked at creation and read only when the group button is selected.
		childrenCheckBoxForCompositeGroup.setSelected(true);
		childrenCheckBoxForCompositeGroup.setName("childrenCheckBoxForCompositeGroup");
		return GUIGridPanelBuilder.init().add(childrenCheckBoxForCompositeGroup, new Insets(5, 5, 5, 5)).getFilledPanel();
	}
	
	private Integer getFirmId() {
		// Reads the handler's last selected firm rather than the combo, so a firm chosen through
		// the handler counts even if the combo shows something else; returns null when none is
		// selected.
		ManagedObject selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
		if (selectedFirmMo == null) {
			return null;
		}
		return selectedFirmMo.get(GipsFirmType.ID);
	}

	private Integer getCompositeId() {
		// Same pattern for composites: null when the handler has no composite selected.
		ManagedObject selectedCompositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
		if (selectedCompositeMo == null) {
			return null;
		}
		return selectedCompositeMo.get(GipsCompositeType.ID);
	}

	private Integer getCompositeGroupId() {
		// Groups are held under CompositeLotType, the same type that clearComboSelection clears
		// explicitly.
		ManagedObject selectedCompositeGroupMo = selectionHandler.getLastSelectedMo(CompositeLotType.INSTANCE);
		if (selectedCompositeGroupMo == null) {
			return null;
		}
		return selectedCompositeGroupMo.get(CompositeLotType.ID);
	}

	/**
	 * Implemented by the frame; receives the id and type of the entity plus the date range and the
	 * three flags exactly as launchPurge builds them.
	 */
	static interface Functor {
		void launch(int entityId, int entityTypeId, Date beginDate, Date endDate, boolean onlyElementary,
				boolean withChildren, boolean deleteAll) throws Exception;
	}

}
