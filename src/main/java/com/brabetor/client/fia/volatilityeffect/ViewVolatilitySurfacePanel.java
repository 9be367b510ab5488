/*
 * Shows the volatility surface rows for one data provider, currency and date as a grid with one
 * row per expiry and one column per tenor field. loadData fills the shared moSet with cached
 * typology objects. The combos, the tenor headers and the expiry labels all read from that set.
 * The View, previous and next buttons all call findFirstDateWithData, which queries the stored
 * surface dates around the date combo's value, picks one and moves the combo onto it.
 * displayVolatilitySurfaces then loads the rows for that date, pads out missing expiries and
 * resets the moSet that the table reads. The combos exist only after createLayout, so the id
 * getters cannot be used before construction finishes.
 */
package com.brabetor.client.fia.volatilityeffect;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.fia.volatilityEffect.OpenVolatilityDurationMatrixAction;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.instrument.VolatilitySurfaceType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TExpiryValueLgType;
import com.brabetor.metamodel.typology.TExpiryValueType;
import com.brabetor.metamodel.typology.TTenorValueLgType;
import com.brabetor.metamodel.typology.TTenorValueType;
import com.brabetor.metamodel.typology.internaltypology.TExpiryPointType;
import com.brabetor.metamodel.typology.internaltypology.TTenorPointType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * This class shows all the data of a given volatility surface given a date,
 * currency and data provider in matrix form. In addition it can also serve as
 * previous, next and view navigator for date.
 */
class ViewVolatilitySurfacePanel extends AbstractJMoPanel {

	private final MoAccess moAccess;
	private final boolean isRightReadOnly;

	/**
	 * Shared object set that backs the combos, the table, the row header and the stringifiers; its
	 * volatility surface content is replaced on every display.
	 */
	private MoSet moSet;

	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Shared by the combos, their selection listeners, the table and the duration button, so a
	 * selection made in one reaches the others.
	 */
	private final MoSelectionHandler selectionHandler;

	private JMoComboBox currencyCombo;
	private JMoComboBox dataProviderCombo;

	private GUIDateComboBox dateCombo;

	private JPanel tablePanel;

	private JButton previousDateButton;
	private JButton nextDateButton;

	ViewVolatilitySurfacePanel(MoAccess moAccess, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();

		// Must run before createLayout, because the editor factory and the combos built there take
		// their choices from moSet.
		loadData();

		createLayout();
	}

	@Override
	protected void loadData() {
		// Data providers, currencies and expiry/tenor values come from the cache, while expiry and
		// tenor points come from the types' initial objects; tenor and expiry labels are resolved
		// against this set.
		moSet = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(
						moAccess.getFromCache(new ObjectType[] {
								TDataProviderType.INSTANCE,
								TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
								TExpiryValueType.INSTANCE, TExpiryValueLgType.INSTANCE,
								TTenorValueType.INSTANCE, TTenorValueLgType.INSTANCE }))
				.addAll(TExpiryPointType.INSTANCE.getInitialMos())
				.addAll(TTenorPointType.INSTANCE.getInitialMos()).getMoSet();
	}

	protected void createLayout() {
		this.setLayout(new BorderLayout());
		JButton viewButton = createViewButton();

		// The criteria grid goes on the first row, and the View button sits on a second row
		// anchored to the right.
		JPanel selectionCriteriaPanel = GUIGridPanelBuilder
				.init()
				.add(createSelectionCriteriaPanel())
				.newRow()
				.add(
						GUIGridPanelBuilder.initAnchorRight().add(viewButton)
								.getFilledPanel()).getFilledPanel();
		selectionCriteriaPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("Selection.Criteria")));
		add(selectionCriteriaPanel, BorderLayout.NORTH);

		// Starts empty; displayVolatilitySurfaces fills it with either the table or a no-data
		// label.
		tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("results")));
		tablePanel.setName("results");
		add(tablePanel, BorderLayout.CENTER);
	}

	/**
	 * Builds a fresh table for each display. It starts with a hidden expiry column that is sorted
	 * on and ordered by the raw expiry number, then adds one coloured column per DoubleField of
	 * the surface type, in field order.
	 */
	private JComponent createTablePanel() {
		ExpiryMoStringifier expiryMoStringifier = new ExpiryMoStringifier();
		final JMoTableBuilder tableBuilder = JMoTableBuilder
				.init(VolatilitySurfaceType.INSTANCE, moSet, selectionHandler,
						descriptionHandler, MoStatusProvider.NULL, true)
				.sortOnNextColumn()
				.addColumn(
						descriptionHandler
								.getName(VolatilitySurfaceType.EXPIRY),
						new ExpiryMoStringifier(),
						new ExpiryMoComparableProvider())
				.setCurrentColumnVisibility(false);
		// Read once here, so every tenor header in this table uses the provider selected when the
		// table is built.
		Integer dataProviderId = getDataProviderId();
		for (Field field : VolatilitySurfaceType.INSTANCE
				.getFieldsWithoutKeyFields()) {
			// Only numeric surface fields become tenor columns; key fields were already excluded
			// by getFieldsWithoutKeyFields.
			if (!(field instanceof DoubleField)) {
				continue;
			}
			String tenorLabel = getTenorLabel(dataProviderId, field);
			tableBuilder.addColorColumn(tenorLabel, JLabel.CENTER,
					new TenorValueStringifier((DoubleField) field),
					new TenorValueRendererParameters(field));
		}
		// Sorting is turned off after the columns are added, so rows keep the expiry order set up
		// above.
		tableBuilder.disableSort();
		JMoTable table = tableBuilder.getTable();
		table.setName("volatilitySurfaceTable");
		JMoPopupMenu popupMenu = JMoPopupMenu
				.getDefaultTablePopupMenu(table);
		ExcelSupportBuilder.addExcelSupportToJMo(table, popupMenu, moSet);
		table.setPopupMenu(popupMenu);
		// Header reordering is disabled so the visible column order keeps matching the tenor field
		// order.
		table.getTableHeader().setReorderingAllowed(false);
		JScrollPane scrollPane = new JScrollPane(table);
		// The row header table shows the expiry labels beside the scrolling grid, and its header
		// fills the upper left corner so the two tables line up.
		JTable rowTable = new RowHeaderTable(table, expiryMoStringifier,
				descriptionHandler, moSet);
		scrollPane.setRowHeaderView(rowTable);
		scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,
				rowTable.getTableHeader());
		return scrollPane;
	}

	/**
	 * Looks up the tenor value object for this provider and for the tenor point mapped from the
	 * surface field; with several matches the last one wins. If no match exists, the field's own
	 * description name is used as the header.
	 */
	private String getTenorLabel(Integer dataProviderId, Field field) {
		ManagedObject tenorValueMo = moSet
				.getAll(TTenorValueType.INSTANCE).filter(new AndFilter(
						new MoFieldFilter(
								TTenorValueType.DATA_PROVIDER_ID,
								dataProviderId),
						new MoFieldFilter(TTenorValueType.TENOR_POINT_ID, TTenorPointType
								.getSurfaceTenorPointId((DoubleField) field)))).getLastOrNull();
		String tenorLabel;
		if (tenorValueMo == null) {
			tenorLabel = descriptionHandler.getName(field);
		} else {
			tenorLabel = TypeStringifiers.getStringifier(TTenorValueType.INSTANCE)
					.toString(tenorValueMo, moSet);
		}
		return tenorLabel;
	}

	private JButton createViewButton() {
		final JButton viewButton = new JButton(ATRResource
				.getString("button.View"), IconsResource
				.getImageIcon("preview.icon"));
		viewButton.setName("View");
		// All selection checks happen in view, not in the listener.
		viewButton.addActionListener(e -> view());
		return viewButton;
	}

	/**
	 * Validates the criteria first, so a missing currency, provider or date produces a message
	 * instead of a failed cast or query.
	 */
	void view() {
		if (checkDataAreReady()) {
			findFirstAvailableAndDisplayVolatilitySurfaces(
					dateCombo.getDate(), getDataProviderId(), getCurrencyId());
		}
	}

	/**
	 * initDate is not used for the search; it is passed on only so the title can be coloured when
	 * the date shown differs from the one requested.
	 */
	void findFirstAvailableAndDisplayVolatilitySurfaces(Date initDate, Integer dataProviderId,
			 Integer currencyId) {
		Date firstDateWithData = findFirstDateWithData(PreviousNextView.VIEW, dataProviderId, currencyId);
		displayVolatilitySurfaces(initDate, firstDateWithData);
	}

    /**
     * Handles three outcomes. If no date was found, the list stays null and an inline no-data
     * label appears under a generic title. If a date was found but its query returned no rows, a
     * dialog is shown and the surface type is cleared from moSet. Otherwise the rows are padded to
     * the full expiry range, stored in moSet and the table is shown.
     */
    private void displayVolatilitySurfaces(Date initDate, Date firstDateWithData) {
        tablePanel.removeAll();
		// Built before the data is loaded; the table reads its rows from moSet, which is reset
		// further down.
		JComponent panel = createTablePanel();
        Integer dataProviderId = getDataProviderId();
        Integer currencyId = getCurrencyId();

		try {
			// The matching busyOff sits in finally, so the busy state ends even if the query or
			// the table update throws.
			GUIUtils.busyOn(this);
			List<ManagedObject> volatilitySurfaceMos = null;
            // firstDateWithData may be null
            if(firstDateWithData != null) {
				volatilitySurfaceMos = loadVolatilitySurfaces(firstDateWithData, dataProviderId, currencyId);
			}
			tablePanel.removeAll();
			if(volatilitySurfaceMos == null) {
				updateTitleBorder();
				JLabel jLabel = new JLabel(ATRResource.getString("MessageDialog.Message.NoData"));
				jLabel.setName("noDataPresent");
				tablePanel.add(jLabel, BorderLayout.NORTH);
			}
			else if (volatilitySurfaceMos.isEmpty()) {
				displayNoDataMessage();
				updateTitleBorder(initDate, firstDateWithData);
				// Clears the previous date's rows so the set holds no stale surfaces from an
				// earlier display.
				moSet.reset(VolatilitySurfaceType.INSTANCE, Collections.emptyList());
			} else {
				volatilitySurfaceMos = fillZeroWhenVolatilitySurfaceIsNotInDb(
						volatilitySurfaceMos, dataProviderId, currencyId, firstDateWithData);
				moSet.reset(VolatilitySurfaceType.INSTANCE, volatilitySurfaceMos);
				updateTitleBorder(initDate, firstDateWithData);
				tablePanel.add(panel, BorderLayout.CENTER);
			}
            // Forces a repaint, because components were removed and added after the panel was
            // already shown.
            tablePanel.updateUI();
        } finally {
			GUIUtils.busyOff(this);
		}
    }

    /**
     * Casts the combo selection directly, so a currency must be selected before this is called;
     * the same holds for getDataProviderId.
     */
    private Integer getCurrencyId() {
        return ((ManagedObject)currencyCombo.getSelectedItem()).get(TCurrencyType.ID);
    }

    private Integer getDataProviderId() {
        return ((ManagedObject)dataProviderCombo.getSelectedItem()).get(TDataProviderType.ID);
    }

    /**
     * Loads every surface row that matches the currency, the provider and the exact date as one
     * query through runQueries.
     */
    private List<ManagedObject> loadVolatilitySurfaces(Date firstDateWithData, Integer dataProviderId, Integer currencyId) {
        return moAccess.runQueries(new MoQuery[] { moAccess.startQuery(
                VolatilitySurfaceType.INSTANCE,
                Constraints.and(
                        Constraints.equal(VolatilitySurfaceType.CURRENCY_ID,
                                currencyId),
                        Constraints.equal(VolatilitySurfaceType.DATA_PROVIDER_ID,
                                dataProviderId),
                        Constraints.equal(VolatilitySurfaceType.SURFACE_DATE, firstDateWithData))).selectAll() });
    }

    private void displayNoDataMessage() {
		JOptionPane.showMessageDialog(this, ATRResource
				.getString("MessageDialog.Message.NoData"), null,
				JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * The title turns red when the date shown differs from the date requested. For example, if
     * View is run on D3 and the latest stored date is D1, the title shows D1 in red.
     */
    private void updateTitleBorder(Date initialDate, Date date) {
		TitledBorder border = BorderFactory.createTitledBorder(ATRResource
				.getString("volatility.surface.matrix.at")
                + " " + DateUtils.format(date));
		if (DateUtils.areDifferentDates(initialDate, date)) {
			border.setTitleColor(Color.RED);
		}
		tablePanel.setBorder(border);
	}

	private void updateTitleBorder() {
		TitledBorder border = BorderFactory.createTitledBorder(ATRResource.getString("volatility.surface.matrix"));
		tablePanel.setBorder(border);
	}

	/**
	 * Ensures each expiry from 1 to 10 has a row. For each missing key, a new object carrying only
	 * that key is added. If the database returned expiries 2 and 5, the other eight are created,
	 * giving ten rows. Returned rows with other expiries are kept unchanged.
	 */
	private MoList fillZeroWhenVolatilitySurfaceIsNotInDb(
			List<ManagedObject> volatilitySurfaceMos, Integer dataProviderId,
			Integer currencyId, Date date) {
		MoList allVolatilitySurfaceMos = new MoList();
		allVolatilitySurfaceMos.addAll(volatilitySurfaceMos);
        // max expiry is hard coded to 10
		int expiryMax = 10;
        for(int expiry=1;expiry<expiryMax+1;expiry++) {
            Key newVolatilitySurfaceKey = KeyBuilder.init(VolatilitySurfaceType.INSTANCE)
					.set(VolatilitySurfaceType.EXPIRY, expiry)
					.set(VolatilitySurfaceType.DATA_PROVIDER_ID, dataProviderId)
					.set(VolatilitySurfaceType.CURRENCY_ID, currencyId)
					.set(VolatilitySurfaceType.SURFACE_DATE, date).getKey();
            
			// Existing rows are matched by key, so rows that came from the database are never
			// replaced.
			if (!allVolatilitySurfaceMos.contains(newVolatilitySurfaceKey)) {

				ManagedObject newVolatilitySurfaceMo = ManagedObjectBuilder.init(
						VolatilitySurfaceType.INSTANCE, newVolatilitySurfaceKey)
						.getMo();

				allVolatilitySurfaceMos.add(newVolatilitySurfaceMo);
			}
        }
		return allVolatilitySurfaceMos;
	}

	private JComponent createSelectionCriteriaPanel() {
		// The read-only flag is passed to the editor factory, which builds the combos from moSet.
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet,
				selectionHandler, moAccess.getDescriptionHandler(),
				isRightReadOnly);

		currencyCombo = editorFactory.getSelectionComboBox(TCurrencyType.ID,
				MoFilter.ALL, false, new SelectionChange.Default(TCurrencyType.INSTANCE, selectionHandler));
		currencyCombo.setName("currencyCombo");

		// The provider combo shows the external name and lists only providers that pass the
		// not-source-setting filter.
		dataProviderCombo = editorFactory.getSelectionComboBox(
				TDataProviderType.EXT_NAME, TDataProviderType
						.getNotSourceSettingMoFilter(), false, new SelectionChange.Default(TDataProviderType.INSTANCE, selectionHandler));
		dataProviderCombo.setName("dataProviderCombo");
		
		dateCombo = new GUIDateComboBox(moAccess.getLocale());
		// Starts on the current date.
		dateCombo.setDate(new Date());
		dateCombo.setName("dateCombo");

		// The previous and next buttons start disabled and are re-evaluated each time the
		// selection handler reports a currency or provider choice.
		selectionHandler.addListener(TCurrencyType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				enableOrDisableButtons();
			}
		});
		selectionHandler.addListener(TDataProviderType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				enableOrDisableButtons();
			}
		});

		previousDateButton = createPreviousDateButton();
		nextDateButton = createNextDateButton();
		JPanel datePanel = GUIGridPanelBuilder.init().add(new JLabel("Date")).add(dateCombo).add(previousDateButton).add(nextDateButton).getFilledPanel();
		
		return GUIGridPanelBuilder
			.init(GridBagConstraints.WEST)
			.add(descriptionHandler
							.getName(TDataProviderType.INSTANCE),
					dataProviderCombo)
			.add(createViewVolatilityDurationButton())
			.add(datePanel, new Insets(5,50,5,0))
			.insertGlue()
			.newRow()
			.add(descriptionHandler
					.getName(TCurrencyType.INSTANCE), currencyCombo)
			.getFilledPanel();
	}

	/**
	 * The RequiredInfo callbacks read the date and provider combos when the action runs, so the
	 * duration matrix always uses the current criteria rather than the values present at
	 * construction.
	 */
	private JMoFrameButton createViewVolatilityDurationButton() {
		final OpenVolatilityDurationMatrixAction openVolatilityDurationMatrixAction = new OpenVolatilityDurationMatrixAction(new OpenVolatilityDurationMatrixAction.RequiredInfo() {

			public Date getDate() {
				return dateCombo.getDate();
			}

			public ManagedObject getDataProviderMo() {
				return (ManagedObject)dataProviderCombo.getSelectedItem();
			}
		}, moAccess);

		openVolatilityDurationMatrixAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("menu.volatility.duration.matrices"));
		JMoFrameButton durationButton = new JMoFrameButton(openVolatilityDurationMatrixAction, VolatilitySurfaceType.INSTANCE, selectionHandler);
		// The text is cleared so the button shows only its icon, and the tooltip carries the
		// description instead.
		durationButton.setText("");
		durationButton.setToolTipText(ATRResource.getString("menu.volatility.duration.matrices"));
		durationButton.setName("volatilityDurationMatrixBtn");
		durationButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		durationButton.setMargin(new Insets(0,0,0,0));
		durationButton.setEnabled(true);
		return durationButton;
	}

	/**
	 * Date navigation needs both a currency and a provider recorded by the selection handler. The
	 * date itself is not checked here; a null date makes findFirstDateWithData return null.
	 */
	private void enableOrDisableButtons() {
		ManagedObject lastSelectedCurrencyMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
		ManagedObject lastSelectedDataProviderMo = selectionHandler.getLastSelectedMo(TDataProviderType.INSTANCE);
		boolean enabled = (lastSelectedCurrencyMo != null) && (lastSelectedDataProviderMo != null);
		previousDateButton.setEnabled(enabled);
		nextDateButton.setEnabled(enabled);
	}

	/**
	 * Reports changes held in moSet, which may include the padded surface rows.
	 */
	public boolean isModified() {
		return moSet.containsChanges();
	}

	/**
	 * Nothing is written back, and the commit always reports success.
	 */
	public boolean commit() {
		return true;
	}

	private JButton createPreviousDateButton() {
		return createDateButton(PreviousNextView.PREVIOUS, DateDisplayInfo.PREVIOUS);
	}

	private JButton createNextDateButton() {
		return createDateButton(PreviousNextView.NEXT, DateDisplayInfo.NEXT);
	}

	private JButton createDateButton(PreviousNextView dateNavigator, DateDisplayInfo dateDisplayInfo) {
		ImageIcon imageIcon = dateDisplayInfo.getImageIcon();
        JButton button = new JButton(imageIcon);
		// Stays disabled until enableOrDisableButtons sees both a currency and a provider
		// selected.
		button.setEnabled(false);
		resizeDateButton(button);
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Date foundDate = findFirstDateWithData(dateNavigator, getDataProviderId(),
						getCurrencyId());
				// Both arguments are the found date, so the title is never red after previous or
				// next. A null result leads to the generic no-data view.
				displayVolatilitySurfaces(foundDate, foundDate);
			}
		});
		button.setName(dateDisplayInfo.getButtonName());
		return button;
	}

	/**
	 * Queries the distinct surface dates for the currency and provider that satisfy the
	 * navigator's constraint relative to the combo date, then lets the navigator pick one. Side
	 * effect: a found date is written into dateCombo, so the next press searches from there. When
	 * nothing is found the combo is left unchanged and null is returned.
	 */
	private Date findFirstDateWithData(PreviousNextView dateNavigator, Integer dataProviderId, Integer currencyId) {

		Date dateAtInput = dateCombo.getDate();
		if(dateAtInput == null) {
			return null;
		}
		Set<Date> dateSet = moAccess.startQuery(VolatilitySurfaceType.INSTANCE,
				Constraints.and(Constraints.equal(VolatilitySurfaceType.CURRENCY_ID, currencyId),
						Constraints.equal(VolatilitySurfaceType.DATA_PROVIDER_ID, dataProviderId),
						dateNavigator.getConstraint(dateAtInput))).select(VolatilitySurfaceType.SURFACE_DATE).execute().getUniqueValues(VolatilitySurfaceType.SURFACE_DATE);
		// findDate may remove entries from dateSet, which is only used here.
		Date foundDate = dateNavigator.findDate(dateSet, dateAtInput);
		if(foundDate != null) {
			dateCombo.setDate(foundDate);			
		}
		return foundDate;
	}

	/**
	 * Holds the date search strategies: each one supplies the query constraint and the rule that
	 * picks a date from the results.
	 */
	private interface PreviousNextView {
		Constraint getConstraint(Date date);

		Date findDate(Set<Date> dateSet, Date dateAtInput);

		PreviousNextView NEXT = new PreviousNextView() {

			@Override
			public Constraint getConstraint(Date date) {
				return Constraints.greaterThan(VolatilitySurfaceType.SURFACE_DATE, date);
			}

			@Override
			public Date findDate(Set<Date> dateSet, Date dateAtInput) {
				// The input date is dropped only when another candidate exists. With D1 < D2 < D3
				// and input D1, D1 is removed and D2 is returned; if only D1 came back, D1 itself
				// is returned.
				if (dateSet.size() > 1) {
					dateSet.remove(dateAtInput);
				}
				if (!dateSet.isEmpty()) {
					ArrayList<Date> list = new ArrayList<Date>(dateSet);
					Collections.sort(list);
					// Sorting ascending and taking the first element gives the earliest date after
					// the input.
					return list.get(0);
				} else {
					return null;
				}
			}
		};
		PreviousNextView PREVIOUS = new PreviousNextView() {

			@Override
			public Constraint getConstraint(Date date) {
				return Constraints.lesserThan(VolatilitySurfaceType.SURFACE_DATE, date);
			}

			@Override
			public Date findDate(Set<Date> dateSet, Date dateAtInput) {
				// Same removal rule as NEXT, but the last element of the ascending list is taken,
				// giving the latest date before the input.
				if (dateSet.size() > 1) {
					dateSet.remove(dateAtInput);
				}
				if (!dateSet.isEmpty()) {
					ArrayList<Date> list = new ArrayList<Date>(dateSet);
					Collections.sort(list);
					return list.get(list.size() - 1);
				} else {
					return null;
				}
			}
		};

		/**
		 * Uses the same constraint as PREVIOUS, but never removes the input date, so if the query
		 * returns the input date it can be chosen. The latest returned date is taken.
		 */
		PreviousNextView VIEW = new PreviousNextView() {

			@Override
			public Constraint getConstraint(Date date) {
				return Constraints.lesserThan(VolatilitySurfaceType.SURFACE_DATE, date);
			}

			@Override
			public Date findDate(Set<Date> dateSet, Date dateAtInput) {
				if (!dateSet.isEmpty()) {
					ArrayList<Date> list = new ArrayList<Date>(dateSet);
					Collections.sort(list);
					return list.get(list.size() - 1);
				} else {
					return null;
				}
			}
		};
	}

	/**
	 * Supplies the icon and component name for each date button.
	 */
	private interface DateDisplayInfo {
		ImageIcon getImageIcon();

		String getButtonName();

		DateDisplayInfo NEXT = new DateDisplayInfo() {

			@Override
			public ImageIcon getImageIcon() {
				return IconsResource.getImageIcon("step.forward.icon");
			}

			@Override
			public String getButtonName() {
				return "nextDate";
			}
		};
		DateDisplayInfo PREVIOUS = new DateDisplayInfo() {

			@Override
			public ImageIcon getImageIcon() {
				return IconsResource.getImageIcon("step.back.icon");
			}

			@Override
			public String getButtonName() {
				return "previousDate";
			}
		};
	}

	/**
	 * Setting the minimum, preferred and maximum sizes to the same 40 by 20 keeps the grid layout
	 * from stretching or shrinking the button.
	 */
	private void resizeDateButton(JButton button) {
		int width  = 40;
		int height = 20;
		button.setMinimumSize(new Dimension(width, height));
		button.setPreferredSize(new Dimension(width, height));
		button.setMaximumSize(new Dimension(width, height));	    
	}

	/**
	 * Checks currency, then provider, then date; only the first missing item is reported in its
	 * own dialog before false is returned.
	 */
	boolean checkDataAreReady() {
		final ManagedObject currencyMo = (ManagedObject)this.currencyCombo.getSelectedItem();
        if (currencyMo == null) {
			JOptionPane.showMessageDialog(this, ATRResource
					.getString("NoCurrencySelected"), null,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
        }
        final ManagedObject dataProviderMo = (ManagedObject)this.dataProviderCombo.getSelectedItem();
        if (dataProviderMo == null) {
			JOptionPane.showMessageDialog(this, ATRResource
					.getString("NoDataProviderSelected"), null,
					JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        if(this.dateCombo.getDate() == null) {
			JOptionPane.showMessageDialog(this, ATRResource
					.getString("NoDateSelected"), null,
					JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
	}

	/**
	 * Only fills the criteria widgets. No query or display happens until view or a date button
	 * runs.
	 */
	public void setData(Date date, ManagedObject dataProviderMo, ManagedObject currencyMo) {
		this.dateCombo.setDate(date);
		this.dataProviderCombo.setSelectedItem(dataProviderMo);
		this.currencyCombo.setSelectedItem(currencyMo);
	}

	/**
	 * Sorts rows by the raw expiry integer, so expiry 10 comes after 9 rather than after 1 as a
	 * text sort would place it.
	 */
	private static class ExpiryMoComparableProvider implements MoComparableProvider {
		@Override
		public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet,
				MoDescriptionHandler descriptionHandler) {
			return (Comparable) mo.get((Field) VolatilitySurfaceType.EXPIRY);
		}
	}

	/**
	 * Builds the expiry labels used by the row header. It reads the provider combo at render time,
	 * so the labels follow the current provider selection.
	 */
	private class ExpiryMoStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject volatilitySurfaceMo, ReadOnlyMoSet moSet) {
			Integer expiryId = volatilitySurfaceMo
					.get(VolatilitySurfaceType.EXPIRY);
			Integer dataProviderId = ViewVolatilitySurfacePanel.this.getDataProviderId();
			// Takes the first expiry value for this expiry point and provider. If there is none,
			// the label falls back to the expiry point's external code, found by its single-field
			// key.
			ManagedObject expiryValueMo = moSet.getAll(TExpiryValueType.INSTANCE, new AndFilter(
					new MoFilter[] { new MoFieldFilter(
							TExpiryValueType.EXPIRY_POINT_ID, expiryId),
							new MoFieldFilter(
									TExpiryValueType.DATA_PROVIDER_ID, dataProviderId) })).getFirstOrNull();
			if (expiryValueMo == null) {
				return moSet.findMo(KeyBuilder.createSingle(TExpiryPointType.INSTANCE, expiryId)).get(TExpiryPointType.EXT_CODE);
			} else {
				return TypeStringifiers.getStringifier(TExpiryValueType.INSTANCE)
						.toString(expiryValueMo, moSet);
			}
		}
	}
}
