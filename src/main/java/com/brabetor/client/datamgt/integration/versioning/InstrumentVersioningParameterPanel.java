/*
 * Builds the scope and source sections of the instrument generation launcher. It reports choices
 * in two ways: through getters read on demand, and by pushing each change to caller-supplied
 * callbacks. Scope is held as one ScopeChoice in the state field, and every change goes through
 * stateUpdater, which also notifies the creation-only and scope-modified callbacks. The
 * constructor needs a fixed order: mixed sources must be loaded before the layout builds the combo
 * from them, and stateUpdater must be assigned before initState calls it. The primary checkbox and
 * mixed source combo are the live source of truth for the source getters.
 */
package com.brabetor.client.datamgt.integration.versioning;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.collections.ArrayUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoMultiSelectionComboBox;
import com.brabetor.gui.mo.combo.JMoMultiSelectionComboBoxBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;

/**
 * Section relative to the choice of parameters of the instrument generation launcher
 */
public class InstrumentVersioningParameterPanel extends JPanel {
	/**
	 * The creation-only and scope-modified callbacks are not stored as fields; only stateUpdater
	 * captures them.
	 */
	private final OnSelectionFunctor onSelectionPrimarySourcesFunctor;
	private final OnSelectionFunctor onSelectionAllMixedSourcesFunctor;
	private final OnSelectionFunctor onSelectionMixedSourceIdsFunctor;
	private final MoAccess moAccess;
	private MoSet moSet;
	private JCheckBox primarySourcesCheckbox;
	private JMoMultiSelectionComboBox mixedSourcesComboBox;
	/**
	 * Current scope, replaced on each radio click; read by isCreationOnly and isScopeModifiedOnly.
	 */
	private ScopeChoice state;
	/**
	 * Single path for scope changes, so callbacks and state stay in step.
	 */
	private final Consumer<ScopeChoice> stateUpdater;

	public InstrumentVersioningParameterPanel(
			boolean isCreationOnly,
			OnSelectionFunctor onSelectionCreationOnlyFunctor,
			boolean isScopeModifiedOnly,
			OnSelectionFunctor onSelectionScopeModifiedOnlyFunctor,
			boolean processPrimarySources,
			OnSelectionFunctor onSelectionPrimarySourcesFunctor,
			boolean processAllMixedSources,
			OnSelectionFunctor onSelectionAllMixedSourcesFunctor,
			String mixedSourceIds,
			OnSelectionFunctor onSelectionMixedSourceIdsFunctor,
			MoAccess moAccess
	)
	{
		super(new BorderLayout());

		this.onSelectionPrimarySourcesFunctor = onSelectionPrimarySourcesFunctor;
		this.onSelectionAllMixedSourcesFunctor = onSelectionAllMixedSourcesFunctor;
		this.onSelectionMixedSourceIdsFunctor = onSelectionMixedSourceIdsFunctor;
		this.moAccess = moAccess;

		// Must run before createLayout, because building and pre-selecting the mixed source combo
		// reads moSet.
		loadMixedSources();

		// Notifies both callbacks with the choice's flags, then stores the choice.
		stateUpdater = scopeChoice -> {
			onSelectionCreationOnlyFunctor.select(scopeChoice.isOnlyNew());
			onSelectionScopeModifiedOnlyFunctor.select(scopeChoice.isScopeModify());
			state = scopeChoice;
		};
		// Must follow the stateUpdater assignment: initState calls it, and the final field would
		// still be null before this point.
		initState(isCreationOnly, isScopeModifiedOnly);

		createLayout(isCreationOnly, isScopeModifiedOnly, processPrimarySources, processAllMixedSources, mixedSourceIds);
	}

	/**
	 * NULL ignores whatever value it gets; it is used where a caller has no interest in a
	 * selection.
	 */
	public interface OnSelectionFunctor<T> {
        
		OnSelectionFunctor NULL = value -> {
			// do nothing
		};
        
		void select(T value);
	}

	/**
	 * Maps each scope to the two flags sent to the launcher: MODIFY gives (true, false), ONLY_NEW
	 * gives (true, true) and ALL_INSTRUMENT gives (false, false). No choice has onlyNew set
	 * without scopeModify.
	 */
	public enum ScopeChoice {
		MODIFY(true, false), ONLY_NEW(true, true), ALL_INSTRUMENT(false, false);

		private final boolean scopeModify;
		private final boolean onlyNew;

		ScopeChoice(boolean scopeModify, boolean onlyNew) {
			this.scopeModify = scopeModify;
			this.onlyNew = onlyNew;
		}

		public boolean isScopeModify() {
			return scopeModify;
		}

		public boolean isOnlyNew() {
			return onlyNew;
		}
	}

	/**
	 * Creation-only counts only together with scope-modified. For example, (creationOnly true,
	 * scopeModified false) gives ALL_INSTRUMENT. The callbacks are then notified with the
	 * resulting flags.
	 */
	private void initState(boolean isCreationOnly, boolean isScopeModifiedOnly) {
		if (isScopeModifiedOnly) {
			if (isCreationOnly) {
				state = ScopeChoice.ONLY_NEW;
			} else {
				state = ScopeChoice.MODIFY;
			}
		} else {
			state = ScopeChoice.ALL_INSTRUMENT;
		}
		stateUpdater.accept(state);
	}

	private void loadMixedSources() {
		// Loads every data provider whose type id equals the mixed source type, with all columns.
		moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess
				.startQuery(TDataProviderType.INSTANCE, Constraints.equal(TDataProviderType.DATA_PROVIDER_TYPE_ID,
						TDataProviderTypeType.DataProviderType.MO_MIXED_SOURCE.getId()))
				.selectAll().execute()).getMoSet();
	}

	private void createLayout(boolean isCreationOnly, boolean isScopeModifiedOnly, boolean processPrimarySources, boolean processAllMixedSources, String mixedSourceIds) {
		add(createScopePanel(isScopeModifiedOnly, isCreationOnly), BorderLayout.NORTH);
		add(createSourcePanel(processPrimarySources, processAllMixedSources, mixedSourceIds), BorderLayout.CENTER);
	}

	private JPanel createScopePanel(boolean isScopeModifiedOnly, boolean isCreationOnly) {
		// Each button's initial selection is computed from the same two flags that initState used.
		JRadioButton scopeModifiedRadioButton = createRadioButton("instrument.generation.launch.scope.modified", "scopeModifiedRadioButton",
				ScopeChoice.MODIFY,
				isScopeModifiedOnly && !isCreationOnly);
		JRadioButton scopeOnlyNewInstrumentRadioButton = createRadioButton("instrument.generation.launch.scope.newonly", "scopeOnlyNewInstrumentRadioButton",
				ScopeChoice.ONLY_NEW,
				isScopeModifiedOnly && isCreationOnly);
		JRadioButton scopeAllInstrumentRadioButton = createRadioButton("instrument.generation.launch.scope.allinstruments", "scopeAllInstrumentRadioButton",
				ScopeChoice.ALL_INSTRUMENT,
				!isScopeModifiedOnly && !isCreationOnly);
		// Grouping makes the three buttons mutually exclusive; the group is not kept in a field.
		createButtonGroup(scopeModifiedRadioButton, scopeOnlyNewInstrumentRadioButton, scopeAllInstrumentRadioButton);

		JPanel scopePanel = GUIGridPanelBuilder.init()
				.add(scopeModifiedRadioButton)
				.newRow()
				.add(scopeOnlyNewInstrumentRadioButton)
				.newRow()
				.add(scopeAllInstrumentRadioButton)
				.getFilledPanel(ATRResource.getString("instrument.generation.launch.scope"));
		scopePanel.setName("scopePanel");
		return scopePanel;
	}

	// PanelSources
	private JPanel createSourcePanel(boolean processPrimarySources, boolean processAllMixedSources, String mixedSourceIds) {
		// These fields back the source getters, so the getters work only after this method has run
		// during construction.
		primarySourcesCheckbox = createPrimarySourcesCheckBox(processPrimarySources);

		mixedSourcesComboBox = createMixedSourcesComboBox(processAllMixedSources, mixedSourceIds);
		final JPanel sourcePanel = GUIGridPanelBuilder.init()
				.add(new JLabel(ATRResource.getString("primarySources")))
				.add(primarySourcesCheckbox)
				.newRow()
				.add(new JLabel(ATRResource.getString("mixedSources")))
				.add(mixedSourcesComboBox, new Insets(0, 30, 0, 0))
				.resizeAllComboBox()
				.getFilledPanel(ATRResource.getString("instrument.generation.launch.source"));
		sourcePanel.setName("sourcePanel");
		return sourcePanel;
	}

	private JCheckBox createPrimarySourcesCheckBox(boolean processPrimarySources) {
		final JCheckBox checkBox = new JCheckBox();
		checkBox.setSelected(processPrimarySources);
		checkBox.setName("primarySourcesCheckbox");
		checkBox.addActionListener(e -> onSelectionPrimarySourcesFunctor.select(checkBox.isSelected()));
		// Swing's setSelected fires no action event, so the initial value is pushed to the
		// callback explicitly here.
		onSelectionPrimarySourcesFunctor.select(processPrimarySources);
		return checkBox;
	}

	private JMoMultiSelectionComboBox createMixedSourcesComboBox(boolean processAllMixedSources, String mixedSourceIds) {
		// The combo gets its own new selection handler, separate from any other panel, and uses
		// the custom listener below for every change.
		JMoMultiSelectionComboBox comboBox = JMoMultiSelectionComboBoxBuilder
				.init(TDataProviderType.INSTANCE, moSet, new MoSelectionHandler(), moAccess.getDescriptionHandler()).setCustomActionListener(getMixedSourceComboBoxActionListener()).get();
		comboBox.setName("mixedSourcesComboBox");
		initialiseMixedSourcesComboBox(processAllMixedSources, mixedSourceIds, comboBox);
		// Pushes the initial values; the ids go out as the raw string passed in, not as re-read
		// from the combo.
		onSelectionAllMixedSourcesFunctor.select(processAllMixedSources);
		onSelectionMixedSourceIdsFunctor.select(mixedSourceIds);
		return comboBox;
	}

	@NotNull
	private ActionListener getMixedSourceComboBoxActionListener() {
		// On each combo change, reports whether every item is selected. It also reports the set of
		// selected ids, so duplicates collapse before they are formatted by TreatmentsUtils.
		return e -> {
			final JMoMultiSelectionComboBox jMoMultiSelectionComboBox = (JMoMultiSelectionComboBox) e.getSource();
			if (jMoMultiSelectionComboBox.areAllItemsSelected()) {
				onSelectionAllMixedSourcesFunctor.select(true);
			} else {
				onSelectionAllMixedSourcesFunctor.select(false);
			}
			Set<Integer> selectedMixedSourceIds = jMoMultiSelectionComboBox.getSelectedMos().getUniqueValues(TDataProviderType.ID);
			onSelectionMixedSourceIdsFunctor.select(TreatmentsUtils.getFormatedArray(ArrayUtils.toPrimitive(selectedMixedSourceIds)));
		};
	}

	private void initialiseMixedSourcesComboBox(boolean processAllMixedSources, String mixedSourceIds, JMoMultiSelectionComboBox comboBox) {
		// With no mixed sources the combo is disabled and left empty, so getMixedSourceIds then
		// returns an empty array.
		final MoList allMixedSources = moSet.getAll(TDataProviderType.INSTANCE, TDataProviderType.getMixedSourcesMoFilter());
		if (allMixedSources.isEmpty()) {
			comboBox.setEnabled(false);
			return;
		}
		if (processAllMixedSources) {
			comboBox.selectAll();
		} else {
			// The id string is parsed into integers; ids with no matching provider in moSet are
			// skipped without error.
			for (Integer mixedSourceId : TreatmentsUtils.getIntegerList(mixedSourceIds)) {
				final ManagedObject mixedSourceMo = moSet.findMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, mixedSourceId));
				if (mixedSourceMo != null) {
					comboBox.setSelectedMo(mixedSourceMo);
				}
			}
		}
	}

	private JRadioButton createRadioButton(String labelKey, String name, ScopeChoice choice, boolean isSelected) {
		final JRadioButton radioButton = new JRadioButton(ATRResource.getString(labelKey));
		radioButton.setName(name);
		// The listener only reacts when its button becomes selected, and it is attached before
		// setSelected, which itself fires no action event.
		radioButton.addActionListener(e -> {
			if (radioButton.isSelected()) {
				stateUpdater.accept(choice);
			}
		});
		radioButton.setSelected(isSelected);
		return radioButton;
	}

	private void createButtonGroup(JRadioButton... radioButton) {
		final ButtonGroup buttonGroup = new ButtonGroup();
		Arrays.stream(radioButton).forEach(buttonGroup::add);
	}

	// Getters
	boolean isCreationOnly() {
		return state.isOnlyNew();
	}

	boolean isScopeModifiedOnly() {
		return state.isScopeModify();
	}

	public boolean processPrimarySource() {
		return primarySourcesCheckbox.isSelected();
	}

	public boolean processAllMixedSources() {
		// Read live from the combo, independently of what was last pushed to the callbacks.
		return mixedSourcesComboBox.areAllItemsSelected();
	}

	public int[] getMixedSourceIds() {
		// Distinct ids of the currently selected providers; empty when nothing is selected.
		return ArrayUtils.toPrimitive(mixedSourcesComboBox.getSelectedMos().getUniqueValues(TDataProviderType.ID));
	}

}
