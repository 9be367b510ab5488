/*
 * Builds the wizard's parameter form, which shows the firm's details, a from/to month range and a
 * launch scope of all composites, one composite lot or one composite. A card panel swaps in the
 * picker that matches the chosen scope. The run button calls the given callback while the panel
 * shows a busy state. Both month combos check the firm's locking date and reset to it with a
 * warning when a locked month is picked. Callers preset the scope with selectFirm or
 * selectOneComposite and read back the dates and the composite ids through the package methods.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.Callback;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class ParameterPanel extends JPanel {

	private final MoPanelContext panelContext;
	private final ManagedObject firmMo;
	/**
	 * Shared by both date listeners; it decides which months are locked for this firm.
	 */
	private final EntityLockingDate firmEntityLockingDate;
	/**
	 * Shared warning label where either date listener reports a locked month.
	 */
	private final AlertLabel lockingDateLabel;

	private GUIMonthComboBox toDateComboBox;
	private GUIMonthComboBox fromDateComboBox;
	private JComboBox typeOfLaunchCombo;

	/**
	 * Card names EMPTY, GROUP and ONE must match both the cards added in createSelectionPanel and
	 * the names shown by the launch-type listener.
	 */
	private final CardLayout detailedCardLayout = new CardLayout();
	private final JPanel detailedPanel = new JPanel(detailedCardLayout);
	private static final String EMPTY = "EMPTY";
	private static final String GROUP = "GROUP";
	private static final String ONE = "ONE";

	private JMoFilterableCombo compositeComboBox;

	private final Callback runCallback;
	private JButton runButton;

	/**
	 * createLayout must run first because it creates the combos. The from date then starts at the
	 * earliest last auto-update date among the firm's composites, or null if none has one.
	 */
	ParameterPanel(MoPanelContext panelContext, ManagedObject firmMo,
			EntityLockingDate firmEntityLockingDate, AlertLabel lockingDateLabel,
			Callback runCallback) {
		this.panelContext = panelContext;
		this.firmMo = firmMo;
		this.runCallback = runCallback;
		this.firmEntityLockingDate = firmEntityLockingDate;
		this.lockingDateLabel = lockingDateLabel;
		createLayout();
		fromDateComboBox.setDate(getLastAutoUpdateDate());
	}

	private void createLayout() {
		JMoEditorFactory factory = new JMoEditorFactory(panelContext);

		toDateComboBox = new GUIMonthComboBox(panelContext.getMoSet().getCurrentLocale());
		// The to date defaults to the last day of the current month.
		toDateComboBox.setDate(DateUtils.getLastDayOfMonth(new Date()));
		toDateComboBox.setName("wizardToDate");
		toDateComboBox.addActionListener(
				new DateLockingActionListener(toDateComboBox, lockingDateLabel, firmEntityLockingDate));
		fromDateComboBox = new GUIMonthComboBox(panelContext.getMoSet().getCurrentLocale());
		fromDateComboBox.setName("wizardFromDate");
		fromDateComboBox.addActionListener(
				new DateLockingActionListener(fromDateComboBox, lockingDateLabel, firmEntityLockingDate));

		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
				.add(panelContext.getDescriptionHandler().getName(GipsFirmType.INSTANCE),
						factory.getJMoLabel(GipsFirmType.NAME))
				.add(panelContext.getDescriptionHandler().getName(GipsFirmType.TYPE_ID),
						factory.getJMoLabel(GipsFirmType.TYPE_ID));

		// The segment row appears only for classification firms.
		if (TGipsFirmTypeType.isClassificationFirm(firmMo)) {
			builder.add(panelContext.getDescriptionHandler().getName(GipsFirmType.UD_SEGMENT_ID),
					factory.getJMoLabel(GipsFirmType.UD_SEGMENT_ID));
		}

		JPanel selectionPanel = createSelectionPanel(factory);
		// A new JComboBox selects its first item, ALL, and the listener is added after that, so
		// the initial card comes from the card layout, which shows the first card added (EMPTY).
		typeOfLaunchCombo = new JComboBox<>(
				new Object[] { TypeOfLaunch.ALL, TypeOfLaunch.GROUP, TypeOfLaunch.ONE });
		typeOfLaunchCombo.setName("typeOfLaunch");
		typeOfLaunchCombo.addActionListener(e -> {
			TypeOfLaunch item = (TypeOfLaunch) typeOfLaunchCombo.getSelectedItem();
			if (item == TypeOfLaunch.ONE) {
				detailedCardLayout.show(detailedPanel, ONE);
			}
			else if (item == TypeOfLaunch.GROUP) {
				detailedCardLayout.show(detailedPanel, GROUP);
			}
			else {
				detailedCardLayout.show(detailedPanel, EMPTY);
			}
		});

		JPanel btnPanel = GUIGridPanelBuilder.initAnchorRight()
				.add(createRunButton(factory, runCallback)).getFilledPanel();

		// Month range, then a blank row, then the scope combo and its matching picker, each
		// spanning two cells, then the run button on the right.
		JPanel panel = builder.newRow().add(ATRResource.getString("From"), fromDateComboBox)
				.add(ATRResource.getString("To"), toDateComboBox).insertBlank()
				.add(typeOfLaunchCombo, 2).add(selectionPanel, 2).add(btnPanel).getFilledPanel();
		panel.setName("summaryPanel");
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.hierarchy.wizard.params")));

		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	private JButton createRunButton(JMoEditorFactory factory, Callback functor) {
		// The callback runs on the event thread, and busyOff sits in finally so the busy state is
		// cleared even if the callback throws.
		runButton = factory.getJButton(JButtonBuilder.init().withActionListener(e -> {
			try {
				GUIUtils.busyOn(ParameterPanel.this);
				functor.run();
			} finally {
				GUIUtils.busyOff(ParameterPanel.this);
			}
			}).withLabel(ATRResource.getString("button.Execute"))
				.withIcon(IconsResource.getImageIcon("execute-icon-btn")));
		return runButton;
	}

	private JPanel createSelectionPanel(JMoEditorFactory editorFactory) {

		// Offers only portfolios that match a standard composite of this firm; see
		// OnlyStandardCompositeOfTheFirmFilter.
		compositeComboBox = PortfolioComboBoxBuilder.init(editorFactory)
				.withMoFilter(new OnlyStandardCompositeOfTheFirmFilter(panelContext.getMoSet(), firmMo))
				.get();

		// Not kept in a field: getAllCompositeIdsToAnalyse reads the chosen lot from the context's
		// selection handler, not from this combo.
		JMoFilterableCombo compositeGroupComboBox = editorFactory
				.getFilterableComboBox(JMoFilterableComboBuilder.initWith(CompositeLotType.NAME)
						.withName("compositeLotComboBox"));

		// Added first so it is the card shown at start, matching the ALL default.
		detailedPanel.add(EMPTY, new JPanel());
		detailedPanel.add(GROUP,
				GUIGridPanelBuilder.init().add(compositeGroupComboBox).getFilledPanel());
		detailedPanel.add(ONE, GUIGridPanelBuilder.init().add(compositeComboBox).getFilledPanel());

		// Both pickers get the same fixed size, 300 by 20.
		Dimension dim = new Dimension(300, 20);
		JComponentUtils.resizeComponent(compositeGroupComboBox, dim);
		JComponentUtils.resizeComponent(compositeComboBox, dim);

		return detailedPanel;
	}

	/**
	 * Forces the whole-firm scope and disables the combo so the user cannot narrow it.
	 */
	void selectFirm() {
		typeOfLaunchCombo.setSelectedItem(TypeOfLaunch.ALL);
		typeOfLaunchCombo.setEnabled(false);
	}

	/**
	 * The composite's ID is used as a portfolio key, so this depends on a composite and its
	 * portfolio sharing the same id. Setting ONE fires the combo listener, which shows the ONE
	 * card. If the portfolio is not in the set, the scope is still ONE but no composite is
	 * preselected.
	 */
	void selectOneComposite(Key compositeKey) {
		Key key = KeyBuilder.createSingle(PortfolioType.INSTANCE,
				compositeKey.getValue(GipsCompositeType.ID));
		ManagedObject ptfMo = panelContext.getMoSet().findMo(key);
		typeOfLaunchCombo.setSelectedItem(TypeOfLaunch.ONE);
		if (ptfMo != null) {
			compositeComboBox.setSelectedItem(ptfMo);
		}
	}

	/**
	 * Example: for the firm's composites with last auto-update dates of 31 March, 31 January and
	 * null, the null one is filtered out and 31 January is returned.
	 */
	private Date getLastAutoUpdateDate() {
		List<ManagedObject> compositeMos = panelContext.getMoSet().getAll(GipsCompositeType.INSTANCE,
				new MoFieldFilter(GipsCompositeType.FIRM_ID, firmMo.get(GipsFirmType.ID)));
		MoList filteredCompositeMos = MoUtils.filter(compositeMos,
				new IsNotNullFilter(GipsCompositeType.LAST_AUTO_UPDATE_DATE));
		List<Date> dates = MoUtils.getValues(filteredCompositeMos,
				GipsCompositeType.LAST_AUTO_UPDATE_DATE);
		if (dates.isEmpty()) {
			return null;
		}
		return Collections.min(dates);
	}

	Date getFromDate() {
		return fromDateComboBox.getDate();
	}

	Date getToDate() {
		return toDateComboBox.getDate();
	}

	/**
	 * Restores the end-of-current-month default only when the to date has been cleared.
	 */
	void initToDate() {
		if (toDateComboBox.getDate() == null) {
			toDateComboBox.setDate(DateUtils.getLastDayOfMonth(new Date()));
		}
	}

	/**
	 * ALL returns an empty list, while null means the ONE or GROUP scope has nothing usable
	 * selected, so callers must tell the two apart. ONE returns the single portfolio id from the
	 * selection handler. GROUP returns the composite ids of the lot's members.
	 */
	Collection<Integer> getAllCompositeIdsToAnalyse() {

		TypeOfLaunch type = (TypeOfLaunch) typeOfLaunchCombo.getSelectedItem();

		if (type == TypeOfLaunch.ALL) {
			return Collections.emptyList();
		}

		if (type == TypeOfLaunch.ONE) {

			ManagedObject portfMo = panelContext.getSelectionHandler()
					.getLastSelectedMo(PortfolioType.INSTANCE);

			if (portfMo == null) {
				return null;
			}
			return Collections.singletonList(portfMo.get(PortfolioType.ID));
		}

		if (type == TypeOfLaunch.GROUP) {

			ManagedObject lotMo = panelContext.getSelectionHandler()
					.getLastSelectedMo(CompositeLotType.INSTANCE);

			if (lotMo == null) {
				return null;
			}

			MoList compoMos = panelContext.getMoSet().getAll(CompositeLotCompoType.INSTANCE,
					new MoFieldFilter(CompositeLotCompoType.COMPOSITE_LOT_ID, lotMo.get(CompositeLotType.ID)));
			// Ids of every composite in the chosen lot; a lot with no members gives null, as
			// nothing is selected.
			Collection<Integer> compositeIds = compoMos.getValues(CompositeLotCompoType.COMPOSITE_ID);
			if (compositeIds.isEmpty()) {
				return null;
			}
			return compositeIds;
		}

		// Reached only when the combo has no selected item.
		return null;
	}

	void enableButton(boolean enable) {
		runButton.setEnabled(enable);
	}

	boolean isLaunchedOnOneComposite() {
		return typeOfLaunchCombo.getSelectedItem() == TypeOfLaunch.ONE;
	}

	/**
	 * toString returns the localized label, which is what the combo displays for each choice.
	 */
	private enum TypeOfLaunch {

		ALL(ATRResource.getString("gips.wizard.launchOnAll")),
		GROUP(ATRResource.getString("gips.wizard.launchOnGroup")),
		ONE(ATRResource.getString("gips.wizard.launchOnOne"));

		private final String name;

		TypeOfLaunch(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static class OnlyStandardCompositeOfTheFirmFilter implements MoFilter {

		private final MoSet moSet;
		private final ManagedObject firmMo;

		private OnlyStandardCompositeOfTheFirmFilter(MoSet moSet, ManagedObject firmMo) {
			this.moSet = moSet;
			this.firmMo = firmMo;
		}

		/**
		 * Accepts a portfolio only when a composite with the same id exists, belongs to this firm,
		 * is not administrative and has no pooled fund type. A portfolio with no matching
		 * composite is rejected.
		 */
		@Override
		public boolean accept(ManagedObject portfMo) {
			ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE,
					portfMo.get(PortfolioType.ID)));
			if (compositeMo == null) {
				return false;
			}

			return Utils.equals(compositeMo.get(GipsCompositeType.FIRM_ID), firmMo.get(GipsFirmType.ID))
					&& !compositeMo.get(GipsCompositeType.IS_ADMINISTRATIVE)
					&& compositeMo.get(GipsCompositeType.POOLED_FUND_TYPE) == null;
		}
	}

	/**
	 * One listener per month combo. When the chosen month is locked for the firm, it shows the
	 * locking date in the warning label and moves the combo back to that date.
	 */
	private static class DateLockingActionListener implements ActionListener {

		private final GUIMonthComboBox dateComboBox;
		private final AlertLabel lockingDateLabel;
		private final EntityLockingDate firmEntityLockingDate;

		private DateLockingActionListener(final GUIMonthComboBox dateComboBox,
				final AlertLabel lockingDateLabel, final EntityLockingDate firmEntityLockingDate) {
			super();
			this.dateComboBox = dateComboBox;
			this.firmEntityLockingDate = firmEntityLockingDate;
			this.lockingDateLabel = lockingDateLabel;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			if (firmEntityLockingDate.isLocked(dateComboBox.getDate())) {
				final Date lockingDate = firmEntityLockingDate.getDate();
				lockingDateLabel.warning(
						ATRResource.getMessage("unable.change.composition.before.firm.locking.date",
								DateUtils.formatLocalised(lockingDate)),
						IconsResource.getImageIcon("closed"));
				dateComboBox.setDate(lockingDate);
			}
		}

	}

}
