/*
 * Builds a Swing panel for purging one treatment definition, chosen from standard processes or
 * from user-defined processes, over a date range or with a keep-history option, and then launches
 * the purge batch. Treatment definitions and their locale labels load into moSet, two combos
 * filtered from that set feed the inherited selectionHandler, and the selected radio button
 * decides which filter checkOther applies and which code field launchPurge sends. In GIPS-only
 * mode the standard combo accepts a definition by scanning treatment functors instead of by type
 * id. createLayout relies on the inherited editorFactory, selectionHandler and moSet, and it
 * assigns the combo and radio fields that the later checks and the purge read.
 */
package com.brabetor.client.datamgt.purge;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefMoStringifier;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.repository.BrabetorTreatmentsTypeRepository;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Purges information for one treatment definition, chosen from either standard processes or
 * user-defined processes.
 */
public class PurgeTreatmentInfoPanel extends AbstractPurgePanel {
	/**
	 * Assigned during createLayout and kept as a field because initialiseTreatmentDefinition and
	 * the first radio listener read it; the user-defined combo stays a local of
	 * getRadioGroupPanel.
	 */
	private JComboBox bOneTreatmentCombo;
	/**
	 * This button and the next are taken from the radio builder by index once the group is built;
	 * every check and the code choice read their selected state.
	 */
	private JRadioButton processRadioBtn;
	private JRadioButton userDefinedProcessRadioBtn;

	public PurgeTreatmentInfoPanel(boolean isGipsAlone, MoAccess moAccess) {
		super(isGipsAlone, moAccess);
		// loadData already ran in the super constructor; this second call rebuilds moSet, but
		// editorFactory keeps the first set.
		loadData();
		createLayout();
	}

	public void initialiseTreatmentDefinition(Integer treatmentDefId) {
		// Returns no selection change when the combo is disabled.
		ManagedObject treatement = moSet.getMo(KeyBuilder.createSingle(
				TreatmentDefinitionType.INSTANCE, treatmentDefId));
		// Only the standard-process combo is preset here; the user-defined combo is never changed
		// by this method.
		if (bOneTreatmentCombo.isEnabled()) {
			bOneTreatmentCombo.setSelectedItem(treatement);
		}
	}

	@Override
	protected String getTitle() {
		return ATRResource.getString("purge.treatment.info.title");
	}

	/**
	 * This panel runs no per-entity selection check; the chosen definition is validated in
	 * checkOther instead.
	 */
	@Override
	protected boolean checkAllEntitiesAreSelected() {
		return true;
	}

	@Override
	protected boolean checkOther() {
		// The last selected definition must match the filter of the chosen radio button; a null
		// selection fails both filters.
		ManagedObject treatmentDefMo = selectionHandler
				.getLastSelectedMo(TreatmentDefinitionType.INSTANCE);
		if (processRadioBtn.isSelected()
				&& !createTreamentDefFilter().accept(treatmentDefMo)) {
			JOptionPane.showMessageDialog(this,
					ATRResource.getString("PurgeTreatmentInfo.noTreatment.msg"),
					getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// Uses the same additional treatment type ids as the user-defined combo, so an entry from
		// that combo passes unless its id is deprecated.
		if (userDefinedProcessRadioBtn.isSelected()
				&& !createTreatmentDefFilter(
						TTreatmentTypeType.getAdditionnalTreatmentTypeIds())
						.accept(treatmentDefMo)) {
			JOptionPane
					.showMessageDialog(
							this,
							ATRResource
									.getString("PurgeTreatmentInfo.noUserDefinedProcesses.msg"),
							getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	protected void launchPurge() throws Exception {
		ManagedObject treatmentDef = selectionHandler
				.getLastSelectedMo(TreatmentDefinitionType.INSTANCE);
		// Standard processes are sent by CODE, user-defined ones by TECH_CODE.
		String code = getTreatmentCode(treatmentDef);
		// The boolean after the code is true for user-defined processes, matching the field
		// getTreatmentCode read; the dates come from the inherited date combo boxes.
		PurgeBatchWrapper.getInstance().launchPurgeTreatmentInfo(code,
				userDefinedProcessRadioBtn.isSelected(), getBeginDate(),
				getEndDate(), moAccess.getUserId());
	}

	@Override
	protected void loadData() {
		// Loads all treatment definitions plus their labels for the locale language only.
		moSet = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(new MoQuery[] {
						moAccess.startQuery(
								TreatmentDefinitionType.INSTANCE).selectAll(),
						moAccess.startQuery(
								TreatmentDefinitionLgType.INSTANCE, Constraints
										.equal((Field) TreatmentDefinitionLgType.LANGUAGE_ISO_CODE,
												moAccess.getLocale()
														.getLanguage()))
								.selectAll() })).getMoSet();
	}

	protected void createLayout() {
		// The radio group spans 4 grid cells on the first row and the date panel spans 2 on the
		// next; building the radio group here assigns the combo and radio fields.
		JPanel panel = GUIGridPanelBuilder.init()
				.add(getRadioGroupPanel(), 4).newRow()
				.add(createDatePanel(), 2).getFilledPanel();
		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
	}

	private JPanel getRadioGroupPanel() {
		createTreatmentDefFilteredCombo();
		// The user-defined combo shows NAME and always uses the plain type filter, even in
		// GIPS-only mode, with no custom stringifier or sort order.
		JComboBox additionnalTreatmentCombo = getFilteredCombo(TTreatmentTypeType
				.getAdditionnalTreatmentTypeIds());
		additionnalTreatmentCombo.setName("additionnalTreatmentCombo");
		GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder
				.init(editorFactory);

		// Selecting a radio button re-selects the combo's current item, so the selection handler
		// follows the active choice.
		JPanel panel = builder.addRadioButton(ATRResource
				.getString("bOneProcesses"), bOneTreatmentCombo,
				isSelected -> {
					if (isSelected) {
						ManagedObject processMo = (ManagedObject) bOneTreatmentCombo
								.getSelectedItem();
						if (processMo != null) {
							selectionHandler.select(processMo);
						}
					}
				})
				.newRow()
				.addRadioButton(
						ATRResource.getString("userDefinedProcesses"),
						additionnalTreatmentCombo, isSelected -> {
							if (isSelected) {
								ManagedObject processMo = (ManagedObject) additionnalTreatmentCombo
										.getSelectedItem();
								if (processMo != null) {
									selectionHandler.select(processMo);
								}
							}
						}).getPanel(0);

		// Indices follow the order of the addRadioButton calls above: 0 is standard processes and
		// 1 is user-defined processes.
		processRadioBtn = builder.getRadioButton(0);
		processRadioBtn.setName("processRadioBtn");
		userDefinedProcessRadioBtn = builder.getRadioButton(1);
		userDefinedProcessRadioBtn.setName("userDefinedProcessRadioBtn");

		panel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("ApplyTo")));

		// Both combos get the same fixed size of 300 by 20 pixels, so the two radio rows line up.
		JComponentUtils.resizeComponent(additionnalTreatmentCombo,
				new Dimension(300, 20));
		JComponentUtils.resizeComponent(bOneTreatmentCombo, new Dimension(300,
				20));
		return panel;
	}

	private String getTreatmentCode(ManagedObject treatmentDef) {
		// Any state other than the standard button being selected, including neither button
		// selected, reads TECH_CODE.
		if (processRadioBtn.isSelected()) {
			return treatmentDef
					.get(TreatmentDefinitionType.CODE);
		} else {
			return treatmentDef
					.get(TreatmentDefinitionType.TECH_CODE);
		}
	}

	private void createTreatmentDefFilteredCombo() {
		MoStringifier moStringifier = new TreatmentDefMoStringifier(
				BrabetorTreatmentsTypeRepository.get());
		// The combo is keyed on ID, rendered through the treatment stringifier, and ordered by a
		// TreatmentComparable made for each entry; the factory lambda ignores its moSet and
		// handler arguments.
		bOneTreatmentCombo = editorFactory.getSelectionComboBox(
				TreatmentDefinitionType.ID, createTreamentDefFilter(), false,
				new SelectionChange.Default(TreatmentDefinitionType.INSTANCE,
						selectionHandler), moStringifier,
				(mo, moSet, handler) -> new TreatmentComparable(mo, moStringifier));
		bOneTreatmentCombo.setName("bOneTreatmentCombo");
	}

	/**
	 * Each call walks the whole treatment type repository, and in GIPS-only mode it runs once for
	 * each definition the filter tests.
	 */
	private boolean isAcceptable(ManagedObject treatmentDefMo) {
		// Looks the definition up among the repository's treatment functors; a definition without
		// a functor is rejected.
		ObjectTypesRepository objectTypesRepository = BrabetorTreatmentsTypeRepository
				.get();
		for (ObjectType objectType : objectTypesRepository) {
			TreatmentFunctor treatmentFunctor = TreatmentsUtils
					.getFunctor(objectType);
			if (treatmentFunctor == null) {
				continue;
			}
			TreatmentDefinitionInstances.MoTreatmentDefinitionType mo = treatmentFunctor.getTreatmentDef();
			// For example, a functor whose definition has id 12 matches a treatmentDefMo with id
			// 12, and that definition is accepted only if the functor is not hidden for GIPS.
			if (mo.get(TreatmentDefinitionType.ID).equals(
					treatmentDefMo.get(TreatmentDefinitionType.ID))) {
				// The first functor with a matching id decides, through its hidden-for-GIPS flag.
				return !treatmentFunctor.shouldBeHiddenForBOneGips(true);
			}
		}
		return false;
	}

	private MoFilter createTreamentDefFilter() {
		// The type id list is fetched on both branches, but only the non-GIPS branch uses it.
		List<Integer> bOneTreatmentTypeIds = TTreatmentTypeType
				.getBOneTreatmentTypeIds();

		// GIPS-only mode filters through the functors; otherwise the filter is by treatment type
		// id.
		if (isGipsAlone) {
			return new MoFilter() {
				public boolean accept(ManagedObject mo) {
					// The null check runs before isAcceptable, which reads the definition's ID
					// without checking for null.
					return mo != null && isAcceptable(mo);
				}
			};
		} else {
			return createTreatmentDefFilter(bOneTreatmentTypeIds);
		}
	}

	private JComboBox getFilteredCombo(List types) {
		return editorFactory.getSelectionComboBox(
				TreatmentDefinitionType.NAME, createTreatmentDefFilter(types),
				false, new SelectionChange.Default(
						TreatmentDefinitionType.INSTANCE, selectionHandler));
	}

	/**
	 * Rejects null, deprecated definitions and types not in the given list.
	 */
	private MoFilter createTreatmentDefFilter(final List types) {
		// For example, with types holding 3 and 5, a definition of type 3 passes unless its id is
		// in the deprecated list, while one of type 4 fails whatever its id.
		return new MoFilter() {
			public boolean accept(ManagedObject mo) {
				if (mo == null) {
					return false;
				}
				Integer type = mo
						.get(TreatmentDefinitionType.TYPE);
				return !TreatmentDefinitionType
						.getDeprecatedAttribTreatmentDefIds().contains(
								mo.get(TreatmentDefinitionType.ID))
						&& types.contains(type);
			}
		};
	}

	/**
	 * An inner class rather than a static one, so compareTo can read the panel's current moSet
	 * when it renders both entries.
	 */
	private class TreatmentComparable implements Comparable {
		private final ManagedObject mo;
		private final MoStringifier stringifier;

		private TreatmentComparable(ManagedObject mo,
				MoStringifier stringifier) {
			this.stringifier = stringifier;
			this.mo = mo;
		}

		@Override
		public int compareTo(Object thatObject) {
			// Comparing against any object that is not a TreatmentComparable throws
			// ClassCastException here.
			TreatmentComparable that = (TreatmentComparable) thatObject;
			// the treatment definition with id -100 is always sorted first
			if (mo.get(TreatmentDefinitionType.ID)
					.intValue() == -100) {
				return -1;
			}
			if (that.mo.get(TreatmentDefinitionType.ID)
					.intValue() == -100) {
				return 1;
			}
			// Others sort by displayed text. Two entries both with id -100 each return -1, so that
			// pair is not ordered consistently.
			return StringUtils.compare(stringifier.toString(mo, moSet), stringifier
					.toString(that.mo, moSet));
		}
	}

	private JPanel createDatePanel() {
		// Plain date boxes, no month-only variant, for this panel.
		createDatesComboBox(false);
		// beginDateComboBox and endDateComboBox are the fields createDatesComboBox has just
		// filled, so that call has to stay ahead of this one.
		JPanel datePanel = GUIGridPanelBuilder.init().add(beginDateComboBox)
				.add(new JLabel(ATRResource.getString("fia.purge.endDate")))
				.add(endDateComboBox).getFilledPanel();
		JPanel keepHistoricPanel = createKeepHistoryPanel();

		GUIGridRadioButtonPanelBuilder radioBtnBuilder = GUIGridRadioButtonPanelBuilder
				.init(editorFactory);
		// Both options pass RadioSelection.NULL, so choosing between the date range and
		// keep-history runs no selection callback here; the builder then goes to
		// initialiseRadioButtons in the superclass.
		JPanel performanceEndDate = radioBtnBuilder
				.addRadioButton(ATRResource.getString("fia.purge.beginDate"),
						datePanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).newRow()
				.addRadioButton(ATRResource.getString("purge.keep.history"),
						keepHistoricPanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL)
				.enableDisableAllSubComponents().getPanel(0);
		initialiseRadioButtons(radioBtnBuilder);
		// The titled border frames the date-range and keep-history choices as one group, separate
		// from the process choice above.
		performanceEndDate.setBorder(BorderFactory
				.createTitledBorder(ATRResource
						.getString("purge.performance.end.date")));
		return performanceEndDate;
	}
}
