/*
 * Swing action that opens a modal OK/Cancel dialog for a new period setting and creates it in the
 * parent MoSet once the input passes validation. The dialog panel edits a temporary object with id
 * 0 kept in its own creationMoSet. That set copies the parent's period settings and day types, and
 * listeners keep the temporary object in step with edits. actionPerformed reopens the dialog until
 * the user cancels or isOk accepts the input. It then reserves a new id from MoAccess and copies
 * name, code and end-of-week day onto the new object.
 */
package com.brabetor.client.datamgt.period.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.period.PeriodManagementPanel;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.typology.internaltypology.TDayType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AddPeriodSettingAction extends MoAction {

	private static final ImageIcon NEW_PERIOD_SETTING_ICON = IconsResource.getImageIcon("add");
	private final PeriodManagementPanel periodManagementPanel;
	private final MoSet parentMoSet;
	private final MoAccess moAccess;

	public AddPeriodSettingAction(PeriodManagementPanel periodManagementPanel, MoSet parentMoSet, MoAccess moAccess, MoSelectionHandler selectionHandler,
			boolean isRightReadOnly) {
		super(PeriodSettingType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.periodManagementPanel = periodManagementPanel;
		this.parentMoSet = parentMoSet;
		this.moAccess = moAccess;
		String label = ATRResource.getString("period.setting.create");
		putValue(Action.SHORT_DESCRIPTION, label);
		putValue(Action.LONG_DESCRIPTION, label);
		putValue(Action.NAME, label);
		putValue(Action.SMALL_ICON, NEW_PERIOD_SETTING_ICON);
	}

	/**
	 * Unlike the duplicate and remove actions, creating a setting does not depend on any period
	 * setting being selected.
	 */
	protected boolean specificallyEnabled() {
		return true;
	}

	@Override
	public void actionPerformed() {
		AddPeriodSettingPanel addPeriodSettingPanel = new AddPeriodSettingPanel(parentMoSet, moAccess.getDescriptionHandler());
		JOptionPane opt = new JOptionPane(addPeriodSettingPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = opt.createDialog(periodManagementPanel, ATRResource.getString("period.setting.create"));

		// selectInitialValue gives focus to the option pane's initial value before the dialog is
		// first shown.
		opt.selectInitialValue();

		// setVisible blocks until the modal dialog closes. The same panel is shown again after a
		// failed check, so the entered values and the alert text stay in place for the user to
		// correct.
		while (true) {
			dialog.pack();
			dialog.setVisible(true);

			// Only a press on OK yields OK_OPTION. Cancel or closing the window leaves another
			// value, and both end the action without creating anything.
			if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
				dialog.dispose();
				return;
			}

			if (addPeriodSettingPanel.isOk()) {
				break;
			}
		}

		dialog.dispose();

		// The id is reserved only after validation succeeds, so a cancelled dialog never uses one
		// up.
		Integer id = moAccess.getNextId(PeriodSettingType.INSTANCE, 1);

		Key key = KeyBuilder.createSingle(PeriodSettingType.INSTANCE, id);
		// Create period setting
		parentMoSet.create(key);
		parentMoSet.update(key, PeriodSettingType.EXT_NAME, addPeriodSettingPanel.getPeriodSettingName());
		parentMoSet.update(key, PeriodSettingType.EXT_CODE, addPeriodSettingPanel.getPeriodSettingCode());
		Integer periodSettingEndOfWeek = addPeriodSettingPanel.getPeriodSettingEndOfWeek();
		// The temporary object starts with day 5. If an edit has cleared that day, the new setting
		// falls back to the same value.
		if (periodSettingEndOfWeek == null) {
			// Default end-of-week day id
			parentMoSet.update(key, PeriodSettingType.END_OF_WEEK_DAY, 5);
		} else {
			parentMoSet.update(key, PeriodSettingType.END_OF_WEEK_DAY, periodSettingEndOfWeek);
		}

	}

	/**
	 * Dialog content that edits a temporary period setting instead of the parent set, so nothing
	 * reaches parentMoSet until actionPerformed copies the values across.
	 */
	private static class AddPeriodSettingPanel extends JPanel {

		private final MoSelectionHandler selectionHandler;
		private final MoDescriptionHandler descriptionHandler;
		private final MoSet parentMoSet;
		private final MoSet creationMoSet;
		/**
		 * Key of the temporary object with id 0. The getters and isOk read through it, so they
		 * report what the editors currently hold.
		 */
		private final Key fakeKey;
		// Value boxes
		private JComponent periodSettingName;
		private JComponent periodSettingCode;
		private JComponent periodSettingEndOfWeek;

		private final AlertLabel alertLabel = new AlertLabel();

		private AddPeriodSettingPanel(MoSet parentMoSet, MoDescriptionHandler descriptionHandler) {
			super(new BorderLayout());
			this.parentMoSet = parentMoSet;
			this.descriptionHandler = descriptionHandler;

			this.selectionHandler = new MoSelectionHandler();

			// The temporary object starts with end-of-week day 5, the same fallback that
			// actionPerformed uses.
			ManagedObject fakeMo = ManagedObjectBuilder.init(PeriodSettingType.INSTANCE).set(PeriodSettingType.ID, 0)
					.set(PeriodSettingType.END_OF_WEEK_DAY, 5).getMo();
			fakeKey = fakeMo.getKey();

			// The new set uses the parent's locale and holds the existing period settings and day
			// types, so the editors built over it can resolve them. The temporary object is added
			// last.
			creationMoSet = MoSetBuilder.init(parentMoSet.getCurrentLocale()).addAll(parentMoSet.getAll(PeriodSettingType.INSTANCE))
					.addAll(parentMoSet.getAll(TDayType.INSTANCE)).add(fakeMo).getMoSet();

			add(createEditionPanel(), BorderLayout.CENTER);
			add(alertLabel, BorderLayout.SOUTH);

			// This runs after createEditionPanel has built the editors, and it points the panel's
			// own selection handler at the temporary object.
			selectionHandler.forceSelect(creationMoSet.getMo(fakeKey));
		}

		private JPanel createEditionPanel() {

			JMoEditorFactory factory = new JMoEditorFactory(creationMoSet, selectionHandler, descriptionHandler, false);

			periodSettingName = factory.getEditor(PeriodSettingType.EXT_NAME);
			periodSettingCode = factory.getEditor(PeriodSettingType.EXT_CODE);
			periodSettingEndOfWeek = factory.getEditor(PeriodSettingType.END_OF_WEEK_DAY, false);

			GUIGridPanelBuilder builder = GUIGridPanelBuilder.init(2, true);

			builder.add(descriptionHandler.getName(PeriodSettingType.EXT_CODE), periodSettingCode).newRow()
					.add(descriptionHandler.getName(PeriodSettingType.EXT_NAME), periodSettingName).newRow()
					.add(descriptionHandler.getName(PeriodSettingType.END_OF_WEEK_DAY), periodSettingEndOfWeek).add(alertLabel, 6).insertBlank();

			// Picking a day type writes its id onto the temporary object. A null selection leaves
			// the previous day in place.
			selectionHandler.addListener(TDayType.INSTANCE, (MoSingleSelectionListener) dayTypeMo -> {
				if (dayTypeMo != null) {
					Integer dayId = dayTypeMo.get(TDayType.ID);
					creationMoSet.update(fakeKey, PeriodSettingType.END_OF_WEEK_DAY, dayId);
				}
			});

			// Any update to a period setting in creationMoSet copies that object's code, name and
			// end-of-week day onto the temporary object. Edits recorded against any period setting
			// in this set therefore end up on the object that the getters read.
			creationMoSet.addUpdateChangeListener(PeriodSettingType.INSTANCE, (periodSettingMo, field, value) -> {

				if (periodSettingMo != null) {
					String code = periodSettingMo.get(PeriodSettingType.EXT_CODE);
					String name = periodSettingMo.get(PeriodSettingType.EXT_NAME);
					Integer endOfWeekId = periodSettingMo.get(PeriodSettingType.END_OF_WEEK_DAY);

					creationMoSet.update(fakeKey, PeriodSettingType.EXT_CODE, code);
					creationMoSet.update(fakeKey, PeriodSettingType.EXT_NAME, name);
					creationMoSet.update(fakeKey, PeriodSettingType.END_OF_WEEK_DAY, endOfWeekId);
				}

			});

			return builder.getPanel();
		}

		public String getPeriodSettingCode() {
			return creationMoSet.getMo(fakeKey).get(PeriodSettingType.EXT_CODE);
		}

		public String getPeriodSettingName() {
			return creationMoSet.getMo(fakeKey).get(PeriodSettingType.EXT_NAME);
		}

		public Integer getPeriodSettingEndOfWeek() {
			return creationMoSet.getMo(fakeKey).get(PeriodSettingType.END_OF_WEEK_DAY);
		}

		/**
		 * The checks run in order: empty name or code first, then a code already used in
		 * parentMoSet. Each failure shows its message in alertLabel and returns false. For
		 * example, code "W" fails when a saved setting already has code "W". Names are not checked
		 * for uniqueness.
		 */
		private boolean isOk() {
			ManagedObject fakeMo = creationMoSet.getMo(fakeKey);
			String name = fakeMo.get(PeriodSettingType.EXT_NAME);
			String code = fakeMo.get(PeriodSettingType.EXT_CODE);
			if (StringUtils.isEmptyString(name) || StringUtils.isEmptyString(code)) {
				alertLabel.error(ATRResource.getString("period.settings.set.all.fields"));
				return false;
			}

			// The lookup searches parentMoSet, not creationMoSet, so the temporary object's own
			// code is never counted as a clash.
			MoList periodSettingsMosWithSameCode = parentMoSet.find(PeriodSettingType.INSTANCE, PeriodSettingType.EXT_CODE, code);
			if (periodSettingsMosWithSameCode.isNotEmpty()) {
				alertLabel.error(ATRResource.getString("period.settings.code.already.used"));
				return false;
			}

			return true;
		}

	}
}
