/*
 * A Swing panel for picking a date filter: no filter, one date, or a from/to period. A combo box
 * switches a CardLayout to the card for the selected choice. The date inputs are day or month
 * pickers depending on monthComponent, built with the locale from moAccess. Callers read the
 * current filter through visit, which passes the selected choice and its dates to a
 * DateFiltersVisitor. Optional callbacks run whenever a date or the choice changes. The
 * onlyDateChoice variant leaves out both the NONE option and its empty card.
 */
package com.brabetor.client.panels.datefilters;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.Date;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateFiltersPanel extends JPanel {

	private final CardLayout cardLayout = new CardLayout();
	private final JPanel cardLayoutPanel = new JPanel(cardLayout);
	private DateComponent selectedToDate;
	private DateComponent selectedFromDate;
	private DateComponent selectedAtDate;
	/**
	 * Assigned inside createChoiceCombo and again from its return value in createLayout.
	 */
	private JComboBox choiceCombo;
	private final boolean monthComponent;
	private final MoAccess moAccess;
	private final boolean isRightReadOnly;

	/**
	 * No-op defaults let the listeners fire safely before any callback is registered.
	 */
	private OnSelectionFunctor onSelectionDateFunctor = OnSelectionFunctor.NULL;
	private OnSelectionFunctor onSelectionChoiceFunctor = OnSelectionFunctor.NULL;

	/**
	 * The combo shows each constant through toString, the translated text with a leading space,
	 * while getKey gives the card name.
	 */
	public enum Choice {
		FILTER_ON_A_PERIOD(" " + ATRResource.getString("Portfolio.filter.onPeriod")),
		FILTER_AT_ONE_DATE(" " + ATRResource.getString("Portfolio.filter.atDate")),
		NONE(" " + ATRResource.getString("infos.all"));

		private final String translation;

		Choice(String translation) {
			this.translation = translation;
		}

		/**
		 * Enum's own toString returns the constant name, for example "NONE", because this enum
		 * overrides toString with the translation.
		 */
		public String getKey() {
			return super.toString();
		}

		@Override
		public String toString() {
			return translation;
		}
	}

	public interface OnSelectionFunctor {
		OnSelectionFunctor NULL = () -> {};
		void process();
	}

	public static DateFiltersPanel init(boolean monthComponent, Choice defaultChoice, MoAccess moAccess, boolean isRightReadOnly) {
		return new DateFiltersPanel("", monthComponent, defaultChoice, false, moAccess, isRightReadOnly);
	}

	/**
	 * Same as init but without the NONE choice, taking the access object and read-only flag from
	 * the context.
	 */
	public static DateFiltersPanel initWithOnlyDateChoice(boolean monthComponent, Choice defaultChoice, MoPanelContext context) {
		return new DateFiltersPanel("", monthComponent, defaultChoice, true, context.getMoAccess(), context.isReadOnly());
	}

	public static DateFiltersPanel initWithLabel(String label, boolean monthComponent, Choice defaultChoice, MoAccess moAccess, boolean readOnly) {
		return new DateFiltersPanel(label, monthComponent, defaultChoice, false, moAccess, readOnly);
	}

	/**
	 * The fields must be set before createLayout, because building the date components and the
	 * combo reads moAccess, monthComponent and isRightReadOnly.
	 */
	private DateFiltersPanel(String label, boolean monthComponent, Choice defaultChoice, boolean onlyDateChoice,
			MoAccess moAccess, boolean isRightReadOnly) {
		this.monthComponent = monthComponent;
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		createLayout(label, defaultChoice, onlyDateChoice);
	}

	/**
	 * Clears all three dates, including those on hidden cards, then selects defaultChoice, and the
	 * combo's action listener switches the card.
	 */
	public void reset(Choice defaultChoice) {
		selectedToDate.setDate(null);
		selectedFromDate.setDate(null);
		selectedAtDate.setDate(null);
		choiceCombo.setSelectedItem(defaultChoice);
	}

	public void setAtDate(Date date) {
		// Resetting first clears any period dates and selects the at-date card before the date is
		// set.
		reset(Choice.FILTER_AT_ONE_DATE);
		selectedAtDate.setDate(date);
	}

	public void setOnSelectionDateFunctor(OnSelectionFunctor onSelectionDateFunctor) {
		this.onSelectionDateFunctor = onSelectionDateFunctor;
	}

	public void setOnSelectionChoiceFunctor(OnSelectionFunctor onSelectionChoiceFunctor) {
		this.onSelectionChoiceFunctor = onSelectionChoiceFunctor;
	}

	/**
	 * Passes whatever the components return, so dates the user never picked reach the visitor as
	 * given by getDate.
	 */
	public void visit(DateFiltersVisitor visitor) {
		Choice choice = (Choice) choiceCombo.getSelectedItem();
		switch (choice) {
			case FILTER_AT_ONE_DATE:
				visitor.visitAtDate(selectedAtDate.getDate());
				break;
			case FILTER_ON_A_PERIOD:
				visitor.visitOnAPeriod(selectedFromDate.getDate(), selectedToDate.getDate());
				break;
			case NONE:
				visitor.visitNone();
				break;
		}
	}

	/**
	 * Despite its name, filterOnAPeriod is the initially selected choice. The cards are added
	 * under their getKey names before the combo exists, so that its listener can show them.
	 */
	private void createLayout(String label, Choice filterOnAPeriod, boolean onlyDateChoice) {
		setLayout(new BorderLayout());
		if (!onlyDateChoice) {
			cardLayoutPanel.add(new JPanel(), Choice.NONE.getKey());
		}
		cardLayoutPanel.add(createFilterOnPeriodPanel(), Choice.FILTER_ON_A_PERIOD.getKey());
		cardLayoutPanel.add(createFilterAtDatePanel(), Choice.FILTER_AT_ONE_DATE.getKey());

		choiceCombo = createChoiceCombo(onlyDateChoice);
		// Runs after the listener is attached, so the initial selection also shows the matching
		// card and runs the choice callback.
		choiceCombo.setSelectedItem(filterOnAPeriod);

		add(GUIGridPanelBuilder.init().add(label, choiceCombo).add(cardLayoutPanel).getFilledPanel(),
				BorderLayout.CENTER);
		JComboUtils.resize(choiceCombo);
	}

	private JComboBox createChoiceCombo(boolean onlyDateChoice) {
		DefaultComboBoxModel<Choice> model = new DefaultComboBoxModel<>();
		if (!onlyDateChoice) {
			model.addElement(Choice.NONE);
		}
		model.addElement(Choice.FILTER_AT_ONE_DATE);
		model.addElement(Choice.FILTER_ON_A_PERIOD);
		// The factory gets an empty MoSet and a new selection handler; only the description
		// handler and read-only flag come from this panel.
		JMoEditorFactory editorFactory = new JMoEditorFactory(MoSetBuilder.init().getMoSet(), new MoSelectionHandler(), moAccess.getDescriptionHandler(), isRightReadOnly);

		choiceCombo = editorFactory.getJComboBox(model);
		choiceCombo.setName("choiceCombo");
		// Shows the card keyed by the selected choice first, then runs the choice callback.
		choiceCombo.addActionListener(e -> {
			Choice choice = (Choice) choiceCombo.getSelectedItem();
			cardLayout.show(cardLayoutPanel, choice.getKey());
			onSelectionChoiceFunctor.process();
		});
		return choiceCombo;
	}

	private JPanel createFilterOnPeriodPanel() {
		// The from and to components must exist before the grid builder reads the fields below.
		createFromDateComponent();
		createToDateComponent();
		JPanel panel = GUIGridPanelBuilder.init()
				.add(new JLabel(ATRResource.getString("Portfolio.from.date")))
				.add(selectedFromDate)
				.add(new JLabel(ATRResource.getString("Portfolio.to.date")))
				.add(selectedToDate)
				.getFilledPanel();
		panel.setName("onPeriodPanel");
		return panel;
	}

	private JPanel createFilterAtDatePanel() {
		createAtDateComponent();
		JPanel panel = GUIGridPanelBuilder.init()
		.add(selectedAtDate)
		.getFilledPanel();
		panel.setName("atDatePanel");
		return panel;
	}

	private void createAtDateComponent() {
		// monthComponent selects a month picker over a day picker; the same rule applies to the
		// from and to components.
		if (!monthComponent) {
			Locale locale = moAccess.getLocale();
			selectedAtDate = new GUIDateComboBox(locale);
		} else {
			selectedAtDate = new GUIMonthComboBox(moAccess.getLocale());
		}
		selectedAtDate.setName("atDate");
		registerDateActionListener(selectedAtDate);

	}

	private void createFromDateComponent() {
		if (!monthComponent) {
			Locale locale = moAccess.getLocale();
			selectedFromDate = new GUIDateComboBox(locale);
		} else {
			selectedFromDate = new GUIMonthComboBox(moAccess.getLocale());
		}
		selectedFromDate.setName("fromDate");
		registerDateActionListener(selectedFromDate);
	}

	private void createToDateComponent() {
		if (!monthComponent) {
			Locale locale = moAccess.getLocale();
			selectedToDate = new GUIDateComboBox(locale);
		} else {
			selectedToDate = new GUIMonthComboBox(moAccess.getLocale());
		}
		selectedToDate.setName("toDate");
		registerDateActionListener(selectedToDate);
	}

	private void registerDateActionListener(DateComponent dateComboBox) {
		// The lambda reads the field when the event fires, so a callback set later through the
		// setter still takes effect.
		dateComboBox.addActionListener(e -> onSelectionDateFunctor.process());
	}
}
