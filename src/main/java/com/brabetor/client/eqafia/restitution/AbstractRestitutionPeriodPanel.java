package com.brabetor.client.eqafia.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.period.PeriodUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.misc.DTimeType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TValuationPointType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This class displays a header and two tables. The top table displays the
 * sub-periods between the begin date and the calculation date.
 * The bottom table displays the elementary periods matching the period
 * selected in the top table.
 */
public abstract class AbstractRestitutionPeriodPanel extends AbstractJMoPanel {
	protected final MoDescriptionHandler descriptionHandler;
	protected final MoAccess moAccess;

	/** The common type for both tables */
	protected final ObjectType objectType;
	protected final AttrResult attrResult;

	private final Integer portfId;
	protected final Date calculDate;
	protected final Integer frequencyId;
	private final Integer configId;
	protected final Integer segmentId;

	/** The begin date of the period. */
	private final Date beginDate;
	/** The end date of the period. */
	private final Date endDate;
	/**
	 * The common set of MO. It must contain at least one result type MO and the
	 * MOs param required to display the data (frequency, segment, valuation,
	 * ...)
	 */
	protected MoSet moSet;

	/**
	 * The selection handler for the top table
	 */
	private final MoSelectionHandler topSelectionHandler = new MoSelectionHandler();
	/**
	 * The selection handler for the bottom table
	 */
	private final MoSelectionHandler bottomSelectionHandler = new MoSelectionHandler();

	/**
	 * Panels containing the tables
	 */
	private final JPanel topTablePanel = new JPanel(new GridBagLayout());
	private final JPanel bottomTablePanel = new JPanel(new GridBagLayout());
	private final TitledBorder bottomTitleBorder = BorderFactory.createTitledBorder("");

	private JMoTable bottomTable;

	/**
	 * The functor called to show details
	 */
	private MoFunctor topDetailFunctor;
	private MoFunctor bottomDetailFunctor;

	/**
	 * Returns the currency ISO code of the config MO, using the currency with
	 * valuation point if it is set, the currency otherwise.
	 *
	 * @param configMo
	 *            the configuration MO, may be null.
	 * @param moSet
	 *            the moSet used to associate the MO with the correct valuation
	 *            currency
	 * @return the currency of the config or null if the config MO is null.
	 */
	public static String getCurrencyIsoCode(final ManagedObject configMo, final MoSet moSet) {
		if (configMo == null) {
			return null;
		}
		// The valuation point currency is preferred when it is set. Otherwise the plain currency
		// field is used.
		final Integer currencyWithValuationPoint = configMo.get(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID);
		final MoStringifier currencyStringifier;
		if (currencyWithValuationPoint != null) {
			currencyStringifier = FieldStringifiers.getStringifier(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID);
		} else {
			currencyStringifier = FieldStringifiers.getStringifier(ATTRLinkAttrPtfBenchType.CURRENCY_ID);
		}
		return currencyStringifier.toString(configMo, moSet);
	}

	/** Creates a detail functor depending on the actual element of the panel. */
	protected abstract MoFunctor createDetailsFunctor();

	/**
	 * Creates a new table.
	 *
	 * @param selectionHandler
	 *            the selection handler to use
	 * @param yearFilter
	 *            the filter of the rows to display
	 * @param topTable
	 *            indicates if the table is the top one
	 * @return the new created table
	 */
	protected abstract JMoTable createTable(MoFilter yearFilter, boolean topTable, MoSelectionHandler selectionHandler);

	protected abstract Constraint getAdditionalBucketConstraints();

	/**
	 * Creates specific components for the panel header.
	 *
	 * @param panelBuilder
	 *            the builder used to add components to be able to add and
	 *            organize new component.
	 * @param resultMo
	 *            the result MO displayed in the header
	 */
	protected abstract void createAdditionalHeaderContent(GUIGridPanelBuilder panelBuilder, ManagedObject resultMo);

	/**
	 * Loads all result MOs need to display the table.
	 *
	 * @param fullPeriodConstraint
	 *            the constraint on the full period
	 * @param by3MonthApproximationConstraint
	 *            the constraint on the elementary periods
	 * @param defaultPeriodConstraint
	 *            the constraint on the default chained periods
	 * @return the result mos to display
	 */
	protected abstract Collection<ManagedObject> loadResultMos(Constraint fullPeriodConstraint, Constraint by3MonthApproximationConstraint,
			final Constraint defaultPeriodConstraint);

	protected AbstractRestitutionPeriodPanel(final ManagedObject resultMo, final Integer classifId, final ObjectType objectType, final MoAccess moAccess) {
		this.attrResult = objectType.getAdditionalData(AttrResult.ID);
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.moAccess = moAccess;
		this.objectType = objectType;
		this.portfId = resultMo.get(attrResult.getPortfolioField());
		this.frequencyId = resultMo.get(attrResult.getFrequencyField());
		// configId stays null when the result type has no configuration field. That null then
		// skips the config query, the config header fields and the config constraint.
		this.configId = attrResult.getConfigurationField() != null ? resultMo.get(attrResult.getConfigurationField()) : null;
		this.beginDate = resultMo.get(attrResult.getBeginDateField());
		this.endDate = resultMo.get(attrResult.getEndDateField());
		this.calculDate = resultMo.get(attrResult.getCalculDateField());
		// Result types without a segment field take the segment from classifId instead.
		this.segmentId = attrResult.getUdSegmentField() == null ? classifId : resultMo.get(attrResult.getUdSegmentField());
	}

	protected void createLayout() {
		// createHeaderPanel reads moSet, so loadData must have run before createLayout.
		add(createHeaderPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// Each functor must exist before its table is built, because addMouseListener captures the
		// current field value. A null captured here would stay null.
		topDetailFunctor = createDetailsFunctor();
		createTopTable();

		bottomDetailFunctor = createDetailsFunctor();
		createBottomTable();

		final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(createTopPanel());
		splitPane.setBottomComponent(createBottomPanel());
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(200);

		add(splitPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// This listener must be registered after createBottomTable, because it dereferences
		// bottomTable on each selection.
		topSelectionHandler.addListener(objectType, new MoSingleSelectionListener() {
			public void moSelected(final ManagedObject resultMo) {
				// Refreshing first makes the bottom rows follow the new top selection before the
				// title is updated.
				bottomTable.refresh();

				if (resultMo == null) {
					bottomTitleBorder.setTitle("");
				} else {
					String title = Message.info("msg.restitution.fromTo").set("FROM", resultMo.get(attrResult.getBeginDateField())).set("TO", resultMo.get(attrResult.getEndDateField()))
							.format(MessageParamStringifier.NULL);

					bottomTitleBorder.setTitle(title + getCurrencyTitleForBorder());
				}

				revalidate();
				repaint();
			}
		});
	}

	/**
	 * Loads all data required by a restitution panel.
	 */
	protected void loadData() {
		// The valuation point currencies are loaded before the cache is read, so
		// getCurrencyIsoCode can resolve them.
		moAccess.loadCurrenciesWithValuationPoint();
		// The cached typology MOs and the query results are merged into one set, which the
		// stringifiers use to resolve ids to display text.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(new ObjectType[] { TFrequencyLgType.INSTANCE, TFrequencyType.INSTANCE, TPortfConfigLgType.INSTANCE, TPortfConfigType.INSTANCE,
						TCurrencyLgType.INSTANCE, TCurrencyType.INSTANCE, TechUserType.INSTANCE, TValuationPointType.INSTANCE })).addAll(moAccess.runQueries(getMoQuery())).getMoSet();

		reloadResultMos();
	}

	private MoQuery[] getMoQuery() {
		List<MoQuery> queries = new ArrayList<MoQuery>();

		queries.add(moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfId)).select(PortfolioType.NAME).select(PortfolioType.APPROVAL_TO_DATE));

		queries.add(moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.ID, segmentId)).selectAll());
		queries.add(moAccess.startQuery(UdSegmentLgType.INSTANCE,
				Constraints.and(Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()), Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, segmentId)))
				.selectAll());

		queries.add(moAccess.startQuery(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.ID, segmentId)).selectAll());
		// The group language rows are joined to UdGroupType on the group id, and filtered by
		// segmentId and the locale language.
		queries.add(moAccess.startQuery(UdGroupLgType.INSTANCE,
				Constraints.and(Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID), Constraints.equal(UdGroupType.ID, segmentId),
						Constraints.equal(UdGroupLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()))).selectAll());

		// The portfolio/configuration link is only queried when a configuration exists. Otherwise
		// the currency in the border titles is left out.
		if (configId != null) {
			queries.add(moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
					Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId), Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId))).selectAll());
		}

		return queries.toArray(new MoQuery[queries.size()]);
	}

	/**
	 * This panel is read-only, so it never reports changes.
	 */
	public boolean isModified() {
		return false;
	}

	/**
	 * There is nothing to save, so commit always reports false.
	 */
	public boolean commit() {
		return false;
	}

	/**
	 * Reloads all result MOs and the instruments they reference.
	 */
	protected void reloadResultMos() {
		// The result MOs must be loaded before the instruments, because the instrument ids are
		// collected from them.
		final Collection<ManagedObject> resultMos = loadResultMos(getFullPeriodConstraint(), getElementaryPeriodConstraint(), getDefaultChainedPeriodConstraint());
		// reset replaces the previous MOs of the type, so stale results do not linger in the
		// shared set after a reload.
		moSet.reset(new ObjectType[] { objectType }, resultMos);

		MoList instrumentMos = loadInstrumentData(resultMos);
		moSet.reset(new ObjectType[] { ATTRInstrRefType.INSTANCE }, instrumentMos);
	}

	private MoList loadInstrumentData(final Collection<ManagedObject> resultMos) {
		Set<Integer> instrumentIds = new MoList(resultMos).getUniqueValues(attrResult.getInstrumentField());
		// Returning early avoids issuing an IN query with an empty id set.
		if (instrumentIds.isEmpty()) {
			return MoList.empty();
		}

		return moAccess.startQuery(ATTRInstrRefType.INSTANCE, Constraints.in(ATTRInstrRefType.ID, instrumentIds)).select(ATTRInstrRefType.NAME).select(ATTRInstrRefType.CODE)
				.select(ATTRInstrRefType.EXTERNAL_CODE_1).select(ATTRInstrRefType.EXTERNAL_CODE_2).select(ATTRInstrRefType.EXTERNAL_CODE_3).execute();
	}

	/**
	 * Creates the top table.
	 */
	protected void createTopTable() {
		// Rebuilding clears the old table first so that repeated calls do not stack scroll panes
		// in the same panel.
		topTablePanel.removeAll();

		// The filter computes its accepted rows once, here, from the MOs already in moSet. Rows
		// loaded later by reloadResultMos are not seen until this method runs again, so loadData
		// must have run before it.
		final TopFilter filter = new TopFilter(beginDate, calculDate, new PeriodFunctor());

		JMoTable table = createTable(filter, true, topSelectionHandler);
		table.setName("TOP_TABLE");
		addMouseListener(table, topDetailFunctor, topSelectionHandler);
		topTablePanel.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		// Clearing the selection leaves the bottom table empty until a top row is chosen.
		topSelectionHandler.clearSelection(attrResult.getObjectType());
	}

	/**
	 * Creates the bottom table.
	 */
	protected void createBottomTable() {
		bottomTablePanel.removeAll();

		// The dates are read from the top selection each time the filter runs, not captured here.
		// A top selection change only needs bottomTable.refresh() to re-filter.
		final ElementaryPeriodMoFilter filter = new ElementaryPeriodMoFilter(attrResult, new ElementaryPeriodMoFilter.DateProvider() {
			public Date getStartDate() {
				ManagedObject currentTopMo = topSelectionHandler.getLastSelectedMo(objectType);
				return currentTopMo == null ? null : (Date) currentTopMo.get(attrResult.getBeginDateField());
			}

			public Date getEndDate() {
				ManagedObject currentTopMo = topSelectionHandler.getLastSelectedMo(objectType);
				return currentTopMo == null ? null : (Date) currentTopMo.get(attrResult.getEndDateField());
			}
		});

		JMoTable table = createTable(filter, false, bottomSelectionHandler);
		this.bottomTable = table;
		table.setName("BOTTOM_TABLE");
		addMouseListener(table, bottomDetailFunctor, bottomSelectionHandler);
		bottomTablePanel.add(new JScrollPane(table),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
	}

	protected void setMinimumPrefferedSize(final JComponent classifPathField, final int size) {
		final Dimension fixedDimension = new Dimension(size, 20);
		classifPathField.setMinimumSize(fixedDimension);
		classifPathField.setPreferredSize(fixedDimension);
	}

	private String getCurrencyTitleForBorder() {
		// Only the first link row is used. An empty set, or a config with no resolvable currency,
		// gives no suffix.
		final List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE);
		if (configMos.isEmpty()) {
			return "";
		}
		String currencyIsoCode = getCurrencyIsoCode(configMos.get(0), moSet);
		if (currencyIsoCode == null) {
			return "";
		}
		return " - " + currencyIsoCode;
	}

	private Constraint getFullPeriodConstraint() {
		return Constraints.and(getPortfolioConstraint(), Constraints.equal(attrResult.getFrequencyField(), frequencyId), Constraints.equal(attrResult.getCalculDateField(), calculDate),
				getAdditionalBucketConstraints());
	}

	private Constraint getElementaryPeriodConstraint() {
		// Elementary periods are the results with frequency id -3 strictly inside the panel's
		// begin and end dates. They are not restricted to the calculation date.
		return Constraints.and(getPeriodConstraint(), Constraints.equal(attrResult.getFrequencyField(), Integer.valueOf(-3)));
	}

	private Constraint getDefaultChainedPeriodConstraint() {
		// Default chained periods use frequency id 101, and are limited to calculation dates that
		// are the last day of a month through a join on DTimeType.
		return Constraints.and(getPeriodConstraint(),
				Constraints.equal(attrResult.getFrequencyField(), Integer.valueOf(101)),
				Constraints.equal(attrResult.getCalculDateField(), DTimeType.ID),
				Constraints.equal(DTimeType.LAST_DAY_IN_MONTH_YN, true));
	}

	private Constraint getPeriodConstraint() {
		// The comparisons are strict, so results starting exactly on beginDate or ending exactly
		// on endDate are excluded.
		return Constraints.and(getPortfolioConstraint(),
				Constraints.greaterThan(attrResult.getBeginDateField(), beginDate), Constraints.lesserThan(attrResult.getEndDateField(), endDate), getAdditionalBucketConstraints());
	}

	private Constraint getPortfolioConstraint() {
		// Without a configuration field, results are matched by portfolio only, and configId is
		// not used.
		if (attrResult.getConfigurationField() == null) {
			return Constraints.equal(attrResult.getPortfolioField(), portfId);
		} else {
			return Constraints.and(Constraints.equal(attrResult.getPortfolioField(), portfId), Constraints.equal(attrResult.getConfigurationField(), configId));
		}
	}

	/**
	 * Creates the header panel.
	 *
	 * @return The header panel
	 */
	private JPanel createHeaderPanel() {
		// The header shows the first result for the panel's frequency and calculation date. With
		// none, an empty panel is returned and no header fields are built.
		final List<ManagedObject> resultMos = moSet.getAll(attrResult.getObjectType(),
				new AndFilter(new MoFieldFilter(attrResult.getFrequencyField(), frequencyId), new MoFieldFilter(attrResult.getCalculDateField(), calculDate)));

		if (resultMos.isEmpty()) {
			return new JPanel();
		}

		final ManagedObject resultMo = resultMos.get(0);
		final GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();

		final JTextField portfolioTextField = JMoEditorFactory.getJTextFieldReadOnly("HEADER_PTF");
		final MoStringifier ptfStringifier = descriptionHandler.getStringifier(attrResult.getPortfolioField());
		portfolioTextField.setText(ptfStringifier.toString(resultMo, moSet));
		panelBuilder.add(descriptionHandler.getName(attrResult.getPortfolioField()), portfolioTextField);

		addConfigurationFields(panelBuilder);

		final JTextField periodTextField = JMoEditorFactory.getJTextFieldReadOnly("HEADER_PERIOD");
		final MoStringifier periodStringifier = descriptionHandler.getStringifier(attrResult.getFrequencyField());
		// Without a configuration row, period and calculation date each start a new row. With one,
		// they share the row that follows the config field.
		if (configId == null) {
			panelBuilder.newRow();
		}
		periodTextField.setText(periodStringifier.toString(resultMo, moSet));
		panelBuilder.add(descriptionHandler.getName(attrResult.getFrequencyField()), periodTextField);

		final JTextField calculDateTextField = JMoEditorFactory.getJTextFieldReadOnly("HEADER_DATE");
		calculDateTextField.setText(DateUtils.format(calculDate));
		if (configId == null) {
			panelBuilder.newRow();
		}
		panelBuilder.add(ATRResource.getString("calculDate"), calculDateTextField).newRow();
		setMinimumPrefferedSize(calculDateTextField, 200);

		createAdditionalHeaderContent(panelBuilder, resultMo);

		JComponentUtils.resizeComponent(portfolioTextField, new Dimension(300, 20));
		JComponentUtils.resizeComponent(periodTextField, new Dimension(300, 20));

		return panelBuilder.getFilledPanel();
	}

	private void addConfigurationFields(final GUIGridPanelBuilder panelBuilder) {
		if (configId == null) {
			return;
		}

		// If the config link row was not loaded, no config field is shown, and the header layout
		// still ends its row as usual.
		final List<ManagedObject> ptfConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId));
		if (ptfConfigMos.isEmpty()) {
			return;
		}
		final ManagedObject ptfConfigMo = ptfConfigMos.get(0);

		final JTextField configTextField = JMoEditorFactory.getJTextFieldReadOnly("HEADER_CONFIG");
		final MoStringifier configStringifier = descriptionHandler.getStringifier(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
		configTextField.setText(configStringifier.toString(ptfConfigMo, moSet));
		panelBuilder.add(descriptionHandler.getName(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID), configTextField);
		setMinimumPrefferedSize(configTextField, 200);
		panelBuilder.newRow();
	}

	/**
	 * Creates the top panel. This panel contains the top table and
	 * the top detail button
	 *
	 * @return the top panel
	 */
	private JPanel createTopPanel() {
		final JMoButton detailsButton = new JMoButton(ATRResource.getString("Restitution.btPoches") + "...", objectType, topSelectionHandler, topDetailFunctor);

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setName("TOP_PANEL");
		panel.add(topTablePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(GUIGridPanelBuilder.initAnchorRight().add(detailsButton).getPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));

		String title = Message.info("msg.restitution.fromTo").set("FROM", beginDate).set("TO", endDate).format(MessageParamStringifier.NULL);
		panel.setBorder(BorderFactory.createTitledBorder(title + getCurrencyTitleForBorder()));

		return panel;
	}

	/**
	 * Creates the bottom panel. This panel contains the bottom table and
	 * the bottom detail button
	 *
	 * @return the bottom panel
	 */
	private JPanel createBottomPanel() {

		final JMoButton detailsButton = new JMoButton(ATRResource.getString("Restitution.btPoches") + "...", objectType, bottomSelectionHandler, bottomDetailFunctor);

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setName("BOTTOM_PANEL");
		panel.add(bottomTablePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(GUIGridPanelBuilder.initAnchorRight().add(detailsButton).getPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		panel.setBorder(bottomTitleBorder);

		return panel;
	}

	private void addMouseListener(final JMoTable table, final MoFunctor detailFunctor, final MoSelectionHandler selectionHandler) {
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double click opens the details, for the last MO selected in the same
				// table.
				if (e.getClickCount() == 2) {
					detailFunctor.accept(selectionHandler.getLastSelectedMo(objectType));
				}
			}
		});
	}

	/**
	 * The period functor.
	 */
	private class PeriodFunctor implements PeriodUtils.PeriodFunctor {
		/**
		 * List of effect used
		 */
		private final List<ManagedObject> effectsPeriodList = new ArrayList<ManagedObject>();
		private final List<ManagedObject> chainedEffectsList = new ArrayList<ManagedObject>();

		private boolean isBiggestMonthly = false;

		public void enterFullMonthPeriod(Date startDate, Date endDate) {
		}

		/**
		 * Process the incomplete period.
		 * From already loaded result, extracts the effects contained in this
		 * period.
		 */
		public void enterIncompletePeriod(final Date startDate, final Date endDate) {
			final ElementaryPeriodMoFilter.DateProvider dateProvider = new ElementaryPeriodMoFilter.DateProvider() {
				public Date getStartDate() {
					return startDate;
				}

				public Date getEndDate() {
					return endDate;
				}
			};
			// Only MOs already in moSet are searched; no query is issued here.
			final List<ManagedObject> effectMos = moSet.getAll(objectType, new ElementaryPeriodMoFilter(attrResult, dateProvider));
			effectsPeriodList.addAll(effectMos);
		}

		boolean isBiggestMonthly() {
			return isBiggestMonthly;
		}

		public void enterBiggestMonthlyPeriod(Date startDate, Date endDate) {
			isBiggestMonthly = true;

			// Every frequency 101 result in moSet is added, regardless of the dates passed in.
			final MoList effectMos = moSet.find(objectType, attrResult.getFrequencyField(), 101);
			effectsPeriodList.addAll(effectMos);
		}

		List getEffectsPeriodList() {
			return effectsPeriodList;
		}

		/**
		 * Each call appends to chainedEffectsList again, so a second call would return duplicates.
		 * The constructor of TopFilter calls it at most once.
		 */
		List getChainedEffectsList() {
			MoFilter filterChainedPeriod = new MoFilter() {
				public boolean accept(ManagedObject mo) {
					return Utils.equals(mo.get(attrResult.getCalculDateField()), calculDate)
							&& Utils.equals(mo.get(attrResult.getPortfolioField()), portfId)
							&& Utils.equals(mo.get(attrResult.getFrequencyField()), frequencyId);
				}
			};
			List<ManagedObject> effectMos = moSet.getAll(objectType, filterChainedPeriod);
			chainedEffectsList.addAll(effectMos);
			return chainedEffectsList;
		}
	}

	/**
	 * The top table filter. Contains the top periods calculated from the begin
	 * date and the calculation date.
	 */
	private static class TopFilter implements MoFilter {
		private final List topPeriods;

		private TopFilter(final Date beginDate, final Date calculDate, final PeriodFunctor periodFunctor) {
			// PeriodUtils.safeSplit calls back into the functor while it splits the range. Whether
			// enterBiggestMonthlyPeriod was reached decides below which list is used.
			PeriodUtils.safeSplit(beginDate, calculDate, periodFunctor);

			// If no biggest monthly period was found, the top rows are the results matching the
			// panel's calculation date, portfolio and frequency. Otherwise they are the
			// incomplete-period effects plus every frequency 101 result.
			if (!periodFunctor.isBiggestMonthly()) {
				this.topPeriods = periodFunctor.getChainedEffectsList();
			} else {
				this.topPeriods = periodFunctor.getEffectsPeriodList();
			}
		}

		public boolean accept(final ManagedObject mo) {
			// This is a membership test on the list built in the constructor, so it depends on how
			// ManagedObject implements equals.
			return topPeriods.contains(mo);
		}
	}

	/**
	 * A filter that accepts the MOs of the elementary frequency whose dates
	 * are compatible with the given start date and end date.
	 */
	private static class ElementaryPeriodMoFilter implements MoFilter {
		private final AttrResult attrResult;
		private final DateProvider dateProvider;

		ElementaryPeriodMoFilter(final AttrResult attrResult, final DateProvider dateProvider) {
			this.attrResult = attrResult;
			this.dateProvider = dateProvider;
		}

		public boolean accept(ManagedObject resultMo) {
			final Date startDate = dateProvider.getStartDate();
			final Date endDate = dateProvider.getEndDate();

			// A result is accepted only when its period begins on or after the start date, ends
			// on or before the end date, and has frequency id -3. For example, with a start of 1
			// March and an end of 31 March, a -3 row from 1 March to 31 March passes, but a row
			// from 28 February does not. With either date null, nothing is accepted, so the bottom
			// table is empty while nothing is selected at the top.
			return startDate != null && endDate != null
					&& DateUtils.compare(resultMo.get(attrResult.getBeginDateField()), startDate) <= 0
					&& DateUtils.compare(resultMo.get(attrResult.getEndDateField()), endDate) >= 0
					&& Integer.valueOf(-3).equals(resultMo.get(attrResult.getFrequencyField()));
		}

		interface DateProvider {
			Date getStartDate();

			Date getEndDate();
		}
	}
}
