/*
 * Builds the settings panel shared by the risk multifactor check tasks: a radio choice between a
 * specific portfolio configuration and the default one, plus an optional numeric threshold. The
 * constructor resolves the configuration and threshold prompt keys from the task's parameter. It
 * then copies the threshold into a one-row local moSet so that the standard editor factory can
 * edit it. Edits flow back through listeners: the combo and the default radio write the
 * configuration prompt, and updates of the local row write the threshold prompt as text.
 */
package com.brabetor.client.checks.risk;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.ConfigComboMoFilter;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class RiskMultifactorCheckPanelBuilder {
	private final ManagedObject taskMo;
	private final MoAccess moAccess;
	private final MoSet moSet;
	private final boolean withThreshold;
	private final MoSelectionHandler selectionHandler;
	private final boolean rightReadOnly;

	/**
	 * Keys of the prompt rows in moSet that persist the configuration id and the threshold; both
	 * are assigned in loadData.
	 */
	private Key configPromptKey;
	private Key thresholdPromptKey;

	/**
	 * Created at the start of create(); createConfigPanel and createConfigCombo read it, so they
	 * must run after that assignment.
	 */
	private JMoEditorFactory editorFactory;

	/**
	 * Key of the single threshold row in localMoSet, which create() selects at the end.
	 */
	private Key key;

	/**
	 * Holds only the ThresholdType row, so the threshold editor never writes moSet directly; its
	 * update listener copies changes back.
	 */
	private MoSet localMoSet;

	/**
	 * In-memory object type for the threshold editor row: ID takes the task parameter id and
	 * THRESHOLD the edited number.
	 */
	public static class ThresholdType {

		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Threshold").setTableName("THRESHOLD");

		public static final ObjectType INSTANCE = builder.getObjectType();

		public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

		public static final DoubleField THRESHOLD = FieldFactory.init(builder, "threshold", "THRESHOLD").asDouble();

	}

	/**
	 * withThreshold only decides whether the threshold editor is added; loading happens in the
	 * constructor either way.
	 */
	public static JPanel create(final ManagedObject taskMo, final MoSet moSet, final MoAccess moAccess, boolean rightReadOnly, boolean withThreshold) {
		RiskMultifactorCheckPanelBuilder builder = new RiskMultifactorCheckPanelBuilder(taskMo, moAccess, moSet, rightReadOnly, withThreshold);
		return builder.create();
	}

	private RiskMultifactorCheckPanelBuilder(final ManagedObject taskMo, final MoAccess moAccess, final MoSet moSet, boolean rightReadOnly, boolean withThreshold) {
		super();
		this.taskMo = taskMo;
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.withThreshold = withThreshold;
		this.selectionHandler = new MoSelectionHandler();
		this.rightReadOnly = rightReadOnly;

		// Loading in the constructor ensures that localMoSet, key and both prompt keys exist
		// before create() uses them.
		loadData();
	}

	private JPanel create() {
		// Must come before createConfigPanel, which builds its radio panel and combo from
		// editorFactory.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);

		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().//
				add(createConfigPanel(), 2).newRow();

		if (withThreshold) {
			// A separate factory bound to localMoSet, so this editor changes the local threshold
			// row rather than moSet.
			JMoEditorFactory localEditorFactory = new JMoEditorFactory(localMoSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);
			builder.add(localEditorFactory, ThresholdType.THRESHOLD);
		}

		JPanel panel = builder.getFilledPanel();

		selectionHandler.forceSelect(taskMo);
		// The threshold row is selected even when withThreshold is false, since loadData always
		// fills localMoSet.
		selectionHandler.forceSelect(localMoSet.getMo(key));

		return panel;
	}

	private JPanel createConfigPanel() {
		GUIGridRadioButtonPanelBuilder panelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);

		final JComboBox configCombo = createConfigCombo();

		// The first radio uses RadioSelection.NULL, so choosing it writes nothing until the combo
		// fires; the second radio clears the prompt.
		panelBuilder.enableDisableAllSubComponents().addRadioButton(ATRResource.getString("configuration"), configCombo, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL) //
				.newRow().addRadioButton(ATRResource.getString("configuration.assignment.defaultConfiguration"), new GUIGridRadioButtonPanelBuilder.RadioSelection() {
					@Override
					public void select(boolean isSelected) {
						if (isSelected) {
							// A null prompt value stands for the default configuration, which is
							// why the selection == 1 case below is taken when no id is stored.
							moSet.update(configPromptKey, WFTaskPromptType.VALUE, null);
						}
					}
				});

		ManagedObject configPromptMo = moSet.getMo(configPromptKey);
		// Selection indexes follow the order in which the radios were added: 0 for the
		// configuration combo, 1 for the default. For example, a stored "12" gives configId 12,
		// radio 0 and a combo lookup of configuration 12; a value that converts to null selects
		// radio 1.
		Integer configId = IntegerUtils.getInteger(configPromptMo.get(WFTaskPromptType.VALUE));

		int selection = 0;
		if (configId == null) {
			selection = 1;
		} else {
			// findMo can return null when that configuration is not in moSet, and the combo's
			// listener ignores a null selection.
			ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
			configCombo.setSelectedItem(configMo);
		}

		return panelBuilder.getPanel(selection);
	}

	private JComboBox createConfigCombo() {
		ConfigComboMoFilter configComboFilter = new ConfigComboMoFilter();
		final JMoComboBox configCbo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configComboFilter, false, SelectionChange.NULL,
				new MoStringifier() {
					@Override
					public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
						if (mo == null) {// the renderer may be called with a null input
							return "";
						}

						// The type's stringifier is fetched from the description handler on every
						// render.
						MoStringifier stringifier = moAccess.getDescriptionHandler().getStringifier(TPortfConfigType.INSTANCE);

						// Only ALL_CONFIG_MO gets the all-configs resource label; every other
						// configuration uses the standard stringifier.
						if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) {
							return stringifier.toString(mo, moSet);
						}

						return ATRResource.getString("ResultImpactDialog.allConfigs");
					}
				});

		configCbo.setName("configCombo");

		configCbo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final ManagedObject portfConfigMo = (ManagedObject) configCbo.getSelectedItem();
				// The id is stored as a string because prompt values are strings; without a
				// selection, e.g. a stored configuration that is not loaded, the prompt is kept.
				if (portfConfigMo != null) {
					moSet.update(configPromptKey, WFTaskPromptType.VALUE, portfConfigMo.get(TPortfConfigType.ID).toString());
				}
			}
		});

		return configCbo;
	}

	private void loadData() {
		// Starts empty, in the same locale as moSet.
		localMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();

		// The parameter row is read from moSet without a null check, so it must already be loaded
		// there.
		ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(WFTaskParamType.INSTANCE, taskMo.get(WFTaskType.TASK_PARAM_ID)));

		Integer taskParamId = paramMo.get(WFTaskParamType.ID);

		configPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 1, moSet);
		thresholdPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 3, moSet);

		// The stored text is converted with 0.0 passed as the default, so for example "2.5"
		// becomes 2.5 and a missing value becomes 0.0.
		ManagedObject thresholdMo = ManagedObjectBuilder.init(ThresholdType.INSTANCE).set(ThresholdType.ID, taskParamId) //
				.set(ThresholdType.THRESHOLD, DoubleUtils.getDouble(moSet.getMo(thresholdPromptKey).get(WFTaskPromptType.VALUE), 0.0)) //
				.getMo();
		// Kept so that create() can force-select this row.
		key = thresholdMo.getKey();

		localMoSet.reset(new ObjectType[] { ThresholdType.INSTANCE }, Collections.singletonList(thresholdMo));

		localMoSet.addUpdateChangeListener(ThresholdType.INSTANCE, new MoUpdateListener() {
			@Override
			public void moUpdated(final ManagedObject mo, final Field field, final Object value) {
				// Each update of the local row writes its THRESHOLD back to the threshold prompt
				// as text; for example, 1.5 is stored as "1.5".
				moSet.update(thresholdPromptKey, WFTaskPromptType.VALUE, mo.get(ThresholdType.THRESHOLD).toString());
			}
		});
	}
}
