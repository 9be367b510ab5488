/*
 * Builds the Swing panel where the user chooses the periods for a launch. A mode combo switches a
 * CardLayout between three cards: an empty card for setting-group-based periods (added only when
 * hasShareGroup is true), a period-lot combo with a characteristics button, and a button that
 * opens a dialog for picking custom periods. When withKeys gets both prompt keys, each choice is
 * copied into two workflow prompt objects in the MoSet, and setting one clears the other. The
 * exposed PeriodParamRetriever turns the current mode into a sorted array of period ids. Call
 * withoutBorder before getPanel, because getPanel reads the flag when it assembles the outer
 * panel.
 */
package com.brabetor.client.totalreturn.externalperf.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.EntityGroupCharacteristicsAction;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.periods.PeriodCheckPanel;
import com.brabetor.client.components.periods.PeriodCheckPanelBuilder;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.ArrayUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.portfolio.SettingPeriodCompoType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.utils.CalculPeriodFilter;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PeriodsChoicePanelBuilder {

	/**
	 * Used only to get the description handler passed to the custom-periods check panel and to
	 * build the characteristics action.
	 */
	private final MoAccess moAccess;
	private final MoSet moSet;

	private final MoSelectionHandler selectionHandler;
	/**
	 * Used as the custom-periods container when no prompt keys are set; may be null.
	 */
	private final ManagedObject temporaryShareGroupMo;

	private final JLabel periodSelectionLabel;
	private final JComboBox periodSelectionModeComboBox;

	private final JLabel periodLotLabel;
	private final JMoFilterableCombo periodLotComboBox;
	private final JMoFrameButton viewPeriodGroupCharacteristicsButton;

	private final JButton customPeriodsButton;

	private final JPanel periodSelectionPanel;
	private final EntitySelectionModeRetriever entitySelectionModeRetriever;
	private final JMoFilterableCombo entityComboBox;
	/**
	 * Passed unchanged to every PeriodCheckPanelBuilder call so the dialog lists only the periods
	 * this filter allows.
	 */
	private final CalculPeriodFilter calculPeriodFilter;

	private final PeriodParamRetriever periodParamRetriever;

	/**
	 * Start point for finding the owning Frame of the custom-periods dialog; setParent can replace
	 * it after construction.
	 */
	private Component parent;

	/**
	 * Stays null unless withKeys received two non-null keys; while it is null, the custom-periods
	 * button never uses the prompt-backed container.
	 */
	private Key customPeriodsPromptKey;

	private Key promptLotKey;

	private boolean withoutBorder = false;

	/**
	 * Static factory that only forwards to the private constructor; the optional steps withKeys
	 * and withoutBorder are chained on the result.
	 */
	public static PeriodsChoicePanelBuilder init(MoAccess moAccess, MoSet moSet,
												 MoSelectionHandler selectionHandler, ManagedObject temporaryShareGroupMo,
												 Component parent, JMoEditorFactory editorFactory,
												 EntitySelectionModeRetriever entitySelectionModeRetriever,
												 JMoFilterableCombo entityComboBox,
												 boolean hasShareGroup, CalculPeriodFilter calculPeriodFilter,
												 Integer defaultPeriodGroupId) {
		return new PeriodsChoicePanelBuilder(moAccess, moSet, selectionHandler, temporaryShareGroupMo, parent,
				editorFactory, entitySelectionModeRetriever, entityComboBox, hasShareGroup, calculPeriodFilter, defaultPeriodGroupId);
	}

	private PeriodsChoicePanelBuilder(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler,
									  ManagedObject temporaryShareGroupMo, Component parent, JMoEditorFactory editorFactory,
									  EntitySelectionModeRetriever entitySelectionModeRetriever, JMoFilterableCombo entityComboBox,
									  boolean hasShareGroup, CalculPeriodFilter calculPeriodFilter, Integer defaultPeriodGroupId) {
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.temporaryShareGroupMo = temporaryShareGroupMo;
		this.parent = parent;
		this.entitySelectionModeRetriever = entitySelectionModeRetriever;
		this.entityComboBox = entityComboBox;
		this.calculPeriodFilter = calculPeriodFilter;

		periodLotComboBox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
				.initWith(PeriodLotType.NAME)
				.withName("periodLotComboBox"));
		viewPeriodGroupCharacteristicsButton = createViewPeriodGroupCharacteristicsButton();
		// With a default id, the lot is looked up in the MoSet and preselected, and the
		// characteristics button is enabled only when that lookup finds a lot.
		if (defaultPeriodGroupId != null) {
			final ManagedObject defaultPeriodGroupMo = moSet.findMo(KeyBuilder
					.createSingle(PeriodLotType.INSTANCE, defaultPeriodGroupId));
			periodLotComboBox.setSelectedItem(defaultPeriodGroupMo);
			viewPeriodGroupCharacteristicsButton.setEnabled(defaultPeriodGroupMo != null);
		}

		periodSelectionLabel = new JLabel(ATRResource.getString("selection.mode.of.periods"));
		periodSelectionLabel.setName("periodSelectionLabel");

		periodLotLabel = new JLabel(ATRResource.getString("group.periods"));
		periodLotLabel.setName("periodLotLabel");
		final Object[] options;
		// DefaultComboBoxModel selects its first element, so the starting mode is
		// SETTING_GROUP_BASED when hasShareGroup is true and GROUP_OF_PERIODS otherwise. This
		// matches the first card that CardLayout shows.
		if (hasShareGroup) {
			options = new Object[]{PeriodSelectionMode.SETTING_GROUP_BASED,
					PeriodSelectionMode.GROUP_OF_PERIODS,
					PeriodSelectionMode.CUSTOM_PERIODS};
		} else {
			options = new Object[]{PeriodSelectionMode.GROUP_OF_PERIODS,
					PeriodSelectionMode.CUSTOM_PERIODS};
		}
		periodSelectionModeComboBox = editorFactory.getJComboBox(new DefaultComboBoxModel(options));
		periodSelectionModeComboBox.setName("periodSelectionModeComboBox");
		periodSelectionModeComboBox.setRenderer(new PeriodShareGroupBasedCellRenderer());

		customPeriodsButton = editorFactory.getJButton(JButtonBuilder.init().withLabel(ATRResource.getString("set.custom.periods") + "..."));

		final CardLayout cardLayout;
		cardLayout = new CardLayout();
		periodSelectionPanel = new JPanel(cardLayout);
		// Card names are the enum constant names, so the listener below can show a card with
		// selectedItem.name(); the setting-group card is an empty panel because that mode needs no
		// further input.
		if (hasShareGroup) {
			periodSelectionPanel.add(PeriodSelectionMode.SETTING_GROUP_BASED.name(), new JPanel());
		}
		periodSelectionPanel.add(PeriodSelectionMode.GROUP_OF_PERIODS.name(), createGroupOfPeriodSelectionPanel());
		periodSelectionPanel.add(PeriodSelectionMode.CUSTOM_PERIODS.name(), createCustomsPeriodSelectionPanel());

		// The card comes from the item that ChoicePanelUtils.getEnabledSelectionItem returns for
		// this combo and the entity selection state, not straight from getSelectedItem.
		periodSelectionModeComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final ChoicePanelUtils.SelectionMode selectedItem = ChoicePanelUtils
						.getEnabledSelectionItem(periodSelectionModeComboBox, entitySelectionModeRetriever, entityComboBox);
				cardLayout.show(periodSelectionPanel, selectedItem.name());
			}
		});

		periodParamRetriever = new DefaultPeriodParamRetriever();
	}

	public PeriodsChoicePanelBuilder withKeys(Key customPeriodsPromptKey, final Key promptLotKey) {
		// Does nothing unless both keys are non-null; getMo is then called on both keys, so both
		// prompt objects must already be in the MoSet.
		if (customPeriodsPromptKey != null && promptLotKey != null) {
			this.customPeriodsPromptKey = customPeriodsPromptKey;
			this.promptLotKey = promptLotKey;

			// The custom prompt is restored before the lot prompt, so if both hold values the mode
			// ends as GROUP_OF_PERIODS. These calls run before the prompt-syncing listeners below
			// are registered on the mode combo, so restoring the mode does not clear the prompts.
			ManagedObject promptMo = moSet.getMo(customPeriodsPromptKey);
			String promptValue = promptMo.get(WFTaskPromptType.VALUE);
			if (promptValue != null) {
				initialisePeriodsCustomWithPromptKey();
			}

			promptMo = moSet.getMo(promptLotKey);
			promptValue = promptMo.get(WFTaskPromptType.VALUE);
			if (promptValue != null) {
				initialisePeriodLotWithPromptKey();
			}

			// Keeps the prompts in step with the selected lot: a selected lot writes its id as a
			// string into the lot prompt and clears the custom prompt; a deselection clears both.
			selectionHandler.addListener(PeriodLotType.INSTANCE, new MoSelectionListener() {
				public void moSelected(ManagedObject mo) {
					if (mo != null) {
						moSet.update(promptLotKey, WFTaskPromptType.VALUE, mo.get(PeriodLotType.ID).toString());
						moSet.update(customPeriodsPromptKey, WFTaskPromptType.VALUE, null);
					} else {
						moSet.update(promptLotKey, WFTaskPromptType.VALUE, null);
						moSet.update(customPeriodsPromptKey, WFTaskPromptType.VALUE, null);
					}
				}

				public void mosSelected(ManagedObject[] mos) {
				}
			});

			// Choosing the setting-group-based mode clears both prompts, so neither a lot nor a
			// custom list is stored for that mode.
			periodSelectionModeComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (PeriodSelectionMode.SETTING_GROUP_BASED == periodSelectionModeComboBox.getSelectedItem()) {
						moSet.update(promptLotKey, WFTaskPromptType.VALUE, null);
						moSet.update(customPeriodsPromptKey, WFTaskPromptType.VALUE, null);
					}
				}
			});
		}
		return this;
	}

	/**
	 * Only sets a flag; a panel already returned by getPanel keeps its border.
	 */
	public PeriodsChoicePanelBuilder withoutBorder() {
		withoutBorder = true;
		return this;
	}

	private void initialisePeriodsCustomWithPromptKey() {
		periodSelectionModeComboBox.setSelectedItem(PeriodSelectionMode.CUSTOM_PERIODS);
	}

	/**
	 * Parses the lot prompt with IntegerUtils, looks up the lot and selects it, then switches the
	 * mode to GROUP_OF_PERIODS, which fires the card listener so the lot card is shown.
	 */
	private void initialisePeriodLotWithPromptKey() {
		ManagedObject promptLotMo = moSet.getMo(promptLotKey);
		String prompt = promptLotMo.get(WFTaskPromptType.VALUE);

		Integer lotId = IntegerUtils.getInteger(prompt);
		ManagedObject lotMo = moSet.findMo(KeyBuilder.createSingle(PeriodLotType.INSTANCE, lotId));
		periodLotComboBox.setSelectedItem(lotMo);
		periodSelectionModeComboBox.setSelectedItem(PeriodSelectionMode.GROUP_OF_PERIODS);
	}

	/**
	 * Builds a new outer panel on every call but reuses the same child components; because a Swing
	 * component has only one parent, a second call takes them out of the first panel.
	 */
	public JPanel getPanel() {
		return createPeriodsChoicePanel();
	}

	public JComboBox getPeriodSelectionModeComboBox() {
		return periodSelectionModeComboBox;
	}

	public JMoFilterableCombo getPeriodLotComboBox() {
		return periodLotComboBox;
	}

	public JMoFrameButton getViewPeriodGroupCharacteristicsButton() {
		return viewPeriodGroupCharacteristicsButton;
	}

	public JButton getCustomPeriodsButton() {
		return customPeriodsButton;
	}

	public PeriodParamRetriever getPeriodParamRetriever() {
		return periodParamRetriever;
	}

	public void setParent(Component parent) {
		this.parent = parent;
	}

	/**
	 * The label and the mode combo share the first row, and the card panel sits on its own row
	 * below them.
	 */
	private JPanel createPeriodsChoicePanel() {
		periodSelectionLabel.setName("periodSelectionLabel");
		final JPanel periodChoicePanel = GUIGridPanelBuilder.init()
				.add(periodSelectionLabel, new Insets(0, 10, 0, 0))
				.add(periodSelectionModeComboBox, 1)
				.newRow()
				.add(periodSelectionPanel, 2)
				.getFilledPanel();
		if (!withoutBorder) {
			periodChoicePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));
		}
		return periodChoicePanel;
	}

	private JPanel createCustomsPeriodSelectionPanel() {
		final JPanel selectionPanel = new JPanel(new BorderLayout());
		customPeriodsButton.setName("customPeriodsButton");
		// Each click builds a new check panel. The container is prompt-backed when keys are set,
		// otherwise the temporary share-group object, otherwise a new in-memory list. In that last
		// case, choices are lost when the dialog is opened again.
		customPeriodsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final PeriodCheckPanel panel;
				if (customPeriodsPromptKey != null) {
					panel = PeriodCheckPanelBuilder.initForLaunchTR(moSet,
							moAccess.getDescriptionHandler(), selectionHandler,
							new PeriodsMoContainerForPrompt(moSet, customPeriodsPromptKey, promptLotKey),
							calculPeriodFilter, false).get();
				} else if (temporaryShareGroupMo != null) {
					panel = PeriodCheckPanelBuilder.initForLaunchTR(moSet,
							moAccess.getDescriptionHandler(), selectionHandler,
							temporaryShareGroupMo,
							calculPeriodFilter, false).get();
				} else {
					panel = PeriodCheckPanelBuilder.initForLaunchTR(moSet,
							moAccess.getDescriptionHandler(), selectionHandler,
							new PeriodsMoContainerSimple(),
							calculPeriodFilter, false).get();
				}
				// The cast requires the built PeriodCheckPanel to be a JPanel.
				createCustomPeriodsDialog((JPanel) panel, ATRResource.getString("periods"));
			}
		});
		selectionPanel.add(customPeriodsButton, BorderLayout.WEST);
		return selectionPanel;
	}

	private void createCustomPeriodsDialog(final JPanel jPanel, final String title) {
		// The owner is the nearest Frame above parent; when parent has no Frame ancestor,
		// getAncestorOfClass yields null.
		final ATRDialog dialog = new ATRDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent),
				title,
				true,
				2);
		dialog.getMainContainer().add(jPanel);
		// Minimum and preferred sizes are both 400 by 400, so pack produces a dialog at least that
		// large before it is centred and shown.
		dialog.setMinimumSize(new Dimension(400, 400));
		dialog.setPreferredSize(new Dimension(400, 400));
		dialog.pack();
		dialog.centerFrame();
		dialog.setVisible(true);
	}

	private JPanel createGroupOfPeriodSelectionPanel() {
		final JPanel selectionPanel;
		selectionPanel = GUIGridPanelBuilder.init().add(periodLotLabel).add(periodLotComboBox).add(viewPeriodGroupCharacteristicsButton, new Insets(0, 5, 0, 5))
				.getFilledPanel();
		selectionPanel.setName("groupOfPeriodSelectionPanel");

		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(selectionPanel, BorderLayout.WEST);
		return panel;
	}

	/**
	 * The button shows only the period-lot icon, with its text cleared, and starts disabled; the
	 * constructor enables it only when a default lot was found.
	 */
	private JMoFrameButton createViewPeriodGroupCharacteristicsButton() {
		final EntityGroupCharacteristicsAction viewPeriodGroupAction = new EntityGroupCharacteristicsAction(moAccess, IconsResource.getImageIcon("Icon.period.lots"));
		final JMoFrameButton viewPeriodGroupBtn = new JMoFrameButton(viewPeriodGroupAction, PeriodLotType.INSTANCE, selectionHandler);
		viewPeriodGroupBtn.setName("viewPeriodGroupBtn");
		viewPeriodGroupBtn.setText("");
		viewPeriodGroupBtn.setSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		viewPeriodGroupBtn.setEnabled(false);
		return viewPeriodGroupBtn;
	}

	/**
	 * toString returns the localized label, which the combo displays, while name() is used as the
	 * card key, so the two stay independent.
	 */
	public enum PeriodSelectionMode implements ChoicePanelUtils.SelectionMode {

		SETTING_GROUP_BASED(ATRResource.getString("settingGroup.based.periods")),
		GROUP_OF_PERIODS(ATRResource.getString("group.periods")),
		CUSTOM_PERIODS(ATRResource.getString("custom.periods"));

		private final String translation;

		PeriodSelectionMode(String translation) {
			this.translation = translation;
		}

		@Override
		public String toString() {
			return translation;
		}

		@Override
		public boolean isSettingGroupBased() {
			return SETTING_GROUP_BASED == this;
		}
	}

	/**
	 * Greys out only the SETTING_GROUP_BASED entry. The entry is enabled when the entity retriever
	 * (if any) reports SETTING_GROUP mode and the entity combo (if any) has a selection. For
	 * example, with no retriever and a selected entity, the entry stays enabled.
	 */
	private class PeriodShareGroupBasedCellRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			final boolean isEntityShareGroup = PeriodSelectionMode.SETTING_GROUP_BASED == value;
			final JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			boolean enabled = true;
			if (entitySelectionModeRetriever != null) {
				enabled = EntitySelectionMode.SETTING_GROUP == entitySelectionModeRetriever.getCurrentSelectionMode();
			}
			if (entityComboBox != null) {
				enabled &= entityComboBox.getSelectedItem() != null;
			}
			comp.setEnabled(!isEntityShareGroup || enabled);
			// Returns the renderer itself, which the super call has already configured as the cell
			// component.
			return this;
		}
	}

	/**
	 * MoContainer associant les "PeriodMo" a WFTaskPromptType.VALUE via TFrequencyType.ID
	 */
	private static class PeriodsMoContainerForPrompt implements MoContainer {

		/**
		 * Holds no period state of its own; every call re-reads and rewrites the custom prompt
		 * string in the MoSet, so the dialog and the prompt cannot drift apart.
		 */
		private final Key customPeriodsPromptKey;
		private final Key promptLotKey;
		private final MoSet moSet;

		private PeriodsMoContainerForPrompt(MoSet moSet, Key customPeriodsPromptKey, Key promptLotKey) {
			this.moSet = moSet;
			this.customPeriodsPromptKey = customPeriodsPromptKey;
			this.promptLotKey = promptLotKey;
		}

		@Override
		public boolean isDisplayed(ManagedObject mo) {
			return true;
		}

		/**
		 * Parses the prompt into a set on each call and matches on the TFrequencyType.ID value of
		 * the given object.
		 */
		@Override
		public boolean contains(ManagedObject mo) {
			final Set<Integer> periodIds = getPeriodIdsSetFromPrompt();
			return periodIds.contains(mo.get(TFrequencyType.ID));
		}

		/**
		 * A read-modify-write on the prompt string; adding an id already present leaves the set
		 * unchanged, but the prompt is still rewritten.
		 */
		@Override
		public void add(ManagedObject periodMo) {
			final Set<Integer> periodIds = getPeriodIdsSetFromPrompt();
			periodIds.add(periodMo.get(TFrequencyType.ID));
			updateMoSetWithPromptValue(periodIds);
		}

		@Override
		public void remove(ManagedObject periodMo) {
			final Set<Integer> periodIds = getPeriodIdsSetFromPrompt();
			periodIds.remove(periodMo.get(TFrequencyType.ID));
			updateMoSetWithPromptValue(periodIds);
		}

		/**
		 * Returns an empty list, so callers learn membership only through contains.
		 */
		@Override
		public List<ManagedObject> getMos() {
			return Collections.emptyList();
		}

		@Override
		public boolean isEnabled(ManagedObject mo) {
			return true;
		}

		private Set<Integer> getPeriodIdsSetFromPrompt() {
			// The prompt string is parsed by TreatmentsUtils.getIntegerList into a mutable HashSet
			// so that add and remove can change it.
			final String periodIdsString = moSet.getMo(customPeriodsPromptKey).get(WFTaskPromptType.VALUE);
			return new HashSet<Integer>(TreatmentsUtils.getIntegerList(periodIdsString));
		}

		private void updateMoSetWithPromptValue(Set<Integer> periodIds) {
			final String promptValue;
			if (!periodIds.isEmpty()) {
				// A TreeSet sorts the ids before formatting, so the stored string is ascending
				// whatever the click order; for example, ids 5 and 2 plus an added 3 are formatted
				// from 2, 3, 5.
				promptValue = TreatmentsUtils.getFormatedArray(new TreeSet<Integer>(periodIds));
			} else {
				// An empty selection stores null rather than an empty list string.
				promptValue = null;
			}
			moSet.update(customPeriodsPromptKey, WFTaskPromptType.VALUE, promptValue);
			// Every custom change also clears the lot prompt, so at most one of the two prompts
			// holds a value after each update.
			moSet.update(promptLotKey, WFTaskPromptType.VALUE, null);
		}
	}

	private static class PeriodsMoContainerSimple implements MoContainer {

		/**
		 * Lives only as long as one dialog opening, because the button handler creates a new
		 * container on each click.
		 */
		private final MoList moList = new MoList();

		@Override
		public boolean isDisplayed(ManagedObject mo) {
			return true;
		}

		@Override
		public boolean contains(ManagedObject mo) {
			return moList.contains(mo);
		}

		@Override
		public void add(ManagedObject periodMo) {
			moList.add(periodMo);
		}

		@Override
		public void remove(ManagedObject periodMo) {
			moList.remove(periodMo);
		}

		@Override
		public List<ManagedObject> getMos() {
			return moList;
		}

		@Override
		public boolean isEnabled(ManagedObject mo) {
			return true;
		}
	}

	/**
	 * Lets the launcher read the chosen period ids without knowing which mode produced them.
	 */
	public interface PeriodParamRetriever {

		int[] getPeriods();

	}

	private class DefaultPeriodParamRetriever implements PeriodParamRetriever {

		@Override
		public int[] getPeriods() {
			// The cast holds because the mode combo model holds only PeriodSelectionMode
			// constants.
			final PeriodSelectionMode selectedPeriodMode = (PeriodSelectionMode) periodSelectionModeComboBox.getSelectedItem();
			List<Integer> periodIdList = new ArrayList<Integer>();
			if (PeriodSelectionMode.CUSTOM_PERIODS == selectedPeriodMode) {
				// In custom mode, ids come from the SettingPeriodCompoType objects whose
				// SETTING_GROUP_ID equals -1000, not from the prompt or from the in-memory
				// container.
				final MoList sharePeriodCompoMos = moSet.getAll(SettingPeriodCompoType.INSTANCE,
						new MoFieldFilter(SettingPeriodCompoType.SETTING_GROUP_ID, -1000));
				periodIdList = MoUtils.getValues(sharePeriodCompoMos, SettingPeriodCompoType.PERIOD_ID);
				if (periodIdList.isEmpty()) {
					// Missing input raises a CheckException carrying a localized message.
					throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("externalPerf.noCustomPeriod"));
				}
			} else if (PeriodSelectionMode.GROUP_OF_PERIODS == selectedPeriodMode) {
				// In lot mode, a missing lot and a lot with no compositions each raise a different
				// CheckException.
				final ManagedObject periodLotMo = periodLotComboBox.getSelectedItem();
				if (periodLotMo == null) {
					throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("externalPerf.noGroupOfPeriods"));
				}
				final MoList periodLotCompoMos = moSet.getAll(PeriodLotCompoType.INSTANCE,
						new MoFieldFilter(PeriodLotCompoType.PERIOD_LOT_ID, periodLotMo.get(PeriodLotType.ID)));
				periodIdList = MoUtils.getValues(periodLotCompoMos, PeriodLotCompoType.PERIOD_ID);
				if (periodIdList.isEmpty()) {
					throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("externalPerf.emptyGroupOfPeriods"));
				}
			} // ELSE : PeriodSelectionMode.SETTING_GROUP_BASED
			// Sorts the ids ascending before converting to primitives; for example, 7, 3, 5
			// becomes 3, 5, 7. In setting-group-based mode the list stays empty and an empty array
			// is returned.
			if (!periodIdList.isEmpty()) {
				Collections.sort(periodIdList);
				return ArrayUtils.toPrimitive(periodIdList);
			}
			return new int[0];
		}
	}
}
