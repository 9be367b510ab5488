/*
 * Lets the user edit one field shared by a selection of user tasks through a small in-memory
 * object model. A UserTaskEditionProvider decides which field that is: which user task and task
 * execution fields it maps to, how the selection's common value is found, and which editor, icon
 * and tooltips go with it. The constructor builds a private MoSet. It holds the reference objects
 * the editors need plus a single synthetic UserTaskEdition object seeded with the common value. It
 * then binds the editor to that set and selects the object, and getFieldValue later reads the
 * edited value back from the same object.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.attrib.client.panels.workflow.productionline.UserIconProvider;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.workflow.TTaskNoteTypeLgType;
import com.brabetor.metamodel.workflow.TTaskNoteTypeType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class UserTaskEditionPanel extends JPanel {

	/**
	 * Working set built in the constructor; the edition object exists only here, and both the
	 * editor factory and getFieldValue work on it.
	 */
	private final MoSet localMoSet;
	/**
	 * Key with id 1 of the single edition object; each panel holds exactly one such object, so a
	 * fixed id is enough.
	 */
	private final Key userTaskEditionKey;
	private final UserTaskEditionProvider userTaskEditionProvider;

	/**
	 * Metamodel for the synthetic edition object, with one field per editable value so the generic
	 * editor factory can build editors for them; USER_ID and DURATION reject null, while priority,
	 * note type and free note accept it.
	 */
	private static class UserTaskEditionType {

		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("UserTaskEdition").setTableName("USER_TASK_EDITION");
		public static final ObjectType INSTANCE = builder.getObjectType();

		public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

		public static final LinkField USER_ID = FieldFactory
				.init(builder, "userId", "USER_ID")
				.setNullAllowed(false)
				.asLink(TechUserType.INSTANCE);

		public static final IntegerField DURATION = FieldFactory
				.init(builder, "Duration", "DURATION")
				.setNullAllowed(false)
				.asDelayInteger();

		public static final IntegerField PRIORITY = FieldFactory
				.init(builder, "priority", "PRIORITY")
				.setNullAllowed(true)
				.asInteger();

		public static final LinkField NOTE_TYPE_ID = FieldFactory
				.init(builder, "noteTypeId", "NOTE_TYPE_ID")
				.setNullAllowed(true)
				.asLink(TTaskNoteTypeType.INSTANCE);

		public static final StringField FREE_NOTE = FieldFactory
				.init(builder, "freeNote", "FREE_NOTE")
				.setNullAllowed(true)
				.asString(255);

		static {
			// ID is made the key so that KeyBuilder.createSingle(INSTANCE, 1) in the constructor
			// builds a key of this type.
			builder.addKey(ID);
		}
	}


	/**
	 * One editable field. getUserTaskField and getTaskExecField name the source fields on the user
	 * task and on its task execution, getUserTaskEditionField names the matching field on the
	 * edition object, and getCommonFieldValue gives the starting value. getOverridedInsets and
	 * getOverridedGridBagAnchor act here only as a switch: when both are non-null, the constructor
	 * places the label with its own fixed values.
	 */
	interface UserTaskEditionProvider {

		public abstract Field getUserTaskField();
		public abstract Field getTaskExecField();
		public abstract Field getUserTaskEditionField();
		/**
		 * Null means the selection has no single shared value; that null seeds the edition object
		 * and leaves the field empty.
		 */
		public abstract Object getCommonFieldValue(MoList selectedUserTaskMos);
		public abstract JComponent getEditor(JMoEditorFactory editorFactory, MoAccess moAccess, MoSet localMoSet, Set<Integer> userIds, MoSelectionHandler selectionHandler);
		public abstract ImageIcon getIcon();
		public abstract String getSingularToolTip();
		public abstract String getPlurialToolTip();
		public abstract boolean checkEditionIsAllowed();
		public abstract Insets getOverridedInsets();
		public abstract Integer getOverridedGridBagAnchor();

	}

	UserTaskEditionPanel(Object commonFieldValue, UserTaskEditionProvider userTaskEditionProvider, Set<Integer> userIds, MoPanelContext moPanelContext) {

		super(new BorderLayout());

		final MoSet moSet = moPanelContext.getMoSet();
		final MoAccess moAccess = moPanelContext.getMoAccess();

		this.userTaskEditionProvider = userTaskEditionProvider;

		final MoSelectionHandler selectionHandler = new MoSelectionHandler();

		this.userTaskEditionKey = KeyBuilder.createSingle(UserTaskEditionType.INSTANCE, 1);

		// Takes note types, their per-language rows and only the users whose id is in userIds, so
		// editors built on localMoSet can resolve only those link targets; the edition object goes
		// in with the provider's field already set to commonFieldValue.
		this.localMoSet = MoSetBuilder
				.init(moSet.getCurrentLocale())
				.addAll(moSet.getAll(TTaskNoteTypeType.INSTANCE))
				.addAll(moSet.getAll(TTaskNoteTypeLgType.INSTANCE))
				.addAll(moSet.getAll(TechUserType.INSTANCE, new InMoFilter(TechUserType.ID, userIds)))
				.add(ManagedObjectBuilder
						.init(UserTaskEditionType.INSTANCE, userTaskEditionKey)
						.set(userTaskEditionProvider.getUserTaskEditionField(), commonFieldValue)
						.getMo())
				.getMoSet();

		final MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();

		// The factory is bound to localMoSet and selectionHandler, and builds read-only editors
		// when the panel context is read-only.
		final JMoEditorFactory editorFactory = new JMoEditorFactory(
				localMoSet, selectionHandler, descriptionHandler, moPanelContext.isReadOnly());

		final GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();

		// Only when both overrides are non-null does the label get an 11-pixel top inset and a
		// north anchor, which keeps it at the top beside an editor taller than one line; otherwise
		// it uses default placement.
		if(userTaskEditionProvider.getOverridedGridBagAnchor() != null && userTaskEditionProvider.getOverridedInsets() != null) {
			panelBuilder.add(new JLabel(descriptionHandler.getName(userTaskEditionProvider.getTaskExecField())),
					1, new Insets(11, 0, 0, 0), GridBagConstraints.NORTH, 0.0);
		} else {
			panelBuilder.add(new JLabel(descriptionHandler.getName(userTaskEditionProvider.getTaskExecField())));
		}

		final JPanel userTaskEditPanel = panelBuilder
				.add(userTaskEditionProvider.getEditor(editorFactory, moAccess, localMoSet, userIds, selectionHandler), new Insets(10, 10, 15, 10))
				.getFilledPanel();

		userTaskEditPanel.setBorder(BorderFactory.createTitledBorder(""));

		add(userTaskEditPanel);

		// Must stay after getEditor: the priority slider's selection listener is registered there
		// and takes its first value from this forced selection.
		selectionHandler.forceSelect(localMoSet.findMo(userTaskEditionKey));
	}

	/**
	 * Returns the value as edited, or the seeded commonFieldValue if the editor was not touched;
	 * this can be null for the nullable fields.
	 */
	Object getFieldValue() {
		return localMoSet.findMo(userTaskEditionKey).get(userTaskEditionProvider.getUserTaskEditionField());
	}

	static class UserEditionProvider implements UserTaskEditionProvider {

		private final UserIconProvider userIconProvider;

		UserEditionProvider(UserIconProvider userIconProvider) {
			this.userIconProvider = userIconProvider;
		}

		@Override
		public Field getUserTaskField() {
			return UserTaskType.USER_ID;
		}

		@Override
		public Field getTaskExecField() {
			return WFTaskExecType.DEFAULT_USER_ID;
		}

		@Override
		public Field getUserTaskEditionField() {
			return UserTaskEditionType.USER_ID;
		}

		/**
		 * For example, tasks assigned to users 5 and 5 give {5} and return 5; users 5 and 7 give
		 * {5, 7} and return null; an empty selection gives an empty set and null.
		 */
		@Override
		public Integer getCommonFieldValue(MoList selectedUserTaskMos) {
			final Set<Integer> selectedUserIds = selectedUserTaskMos.getUniqueValues(UserTaskType.USER_ID);
			Integer commonUserId = null;
			if(selectedUserIds.size() == 1) {
				commonUserId = selectedUserIds.iterator().next();
			}
			return commonUserId;
		}

		@Override
		public JComponent getEditor(JMoEditorFactory editorFactory, MoAccess moAccess, MoSet localMoSet, Set<Integer> userIds,
				MoSelectionHandler selectionHandler) {

			// The cast expects a combo for the link field; the renderer draws users from the local
			// set, which holds only the ids in userIds.
			final JMoComboBox userCombo = (JMoComboBox)editorFactory.getEditor(UserTaskEditionType.USER_ID, false);
			userCombo.setRenderer(new UserComboRenderer(localMoSet, userIconProvider, moAccess.getDescriptionHandler()));

			return userCombo;
		}

		@Override
		public ImageIcon getIcon() {
			return IconsResource.getImageIcon("edit.user");
		}

		@Override
		public String getSingularToolTip() {
			return ATRResource.getString("edit.task.user");
		}

		@Override
		public String getPlurialToolTip() {
			return ATRResource.getString("edit.task.users");
		}

		@Override
		public boolean checkEditionIsAllowed() {
			return true;
		}

		@Override
		public Insets getOverridedInsets() {
			return null;
		}

		@Override
		public Integer getOverridedGridBagAnchor() {
			return null;
		}

	}

	static class DurationEditionProvider implements UserTaskEditionProvider {

		@Override
		public Field getUserTaskField() {
			return UserTaskType.DURATION;
		}
		@Override
		public Field getTaskExecField() {
			return WFTaskExecType.DEFAULT_EXEC_DURATION;
		}
		@Override
		public Field getUserTaskEditionField() {
			return UserTaskEditionType.DURATION;
		}
		@Override
		public Object getCommonFieldValue(MoList selectedUserTaskMos) {
			// Same rule as for users: exactly one distinct duration is returned, while zero or
			// several give null.
			final Set<Integer> selectedDurations = selectedUserTaskMos.getUniqueValues(UserTaskType.DURATION);
			Integer commonDuration = null;
			if(selectedDurations.size() == 1) {
				commonDuration = selectedDurations.iterator().next();
			}
			return commonDuration;
		}
		@Override
		public JComponent getEditor(JMoEditorFactory editorFactory, MoAccess moAccess, MoSet localMoSet, Set<Integer> userIds,
				MoSelectionHandler selectionHandler) {
			return editorFactory.getEditor(UserTaskEditionType.DURATION, false);
		}
		@Override
		public ImageIcon getIcon() {
			return IconsResource.getImageIcon("edit.deadline");
		}
		@Override
		public String getSingularToolTip() {
			return ATRResource.getString("edit.task.duration");
		}
		@Override
		public String getPlurialToolTip() {
			return ATRResource.getString("edit.task.durations");
		}
		@Override
		public boolean checkEditionIsAllowed() {
			return true;
		}
		@Override
		public Insets getOverridedInsets() {
			return null;
		}
		@Override
		public Integer getOverridedGridBagAnchor() {
			return null;
		}

	}

	static class PriorityEditionProvider implements UserTaskEditionProvider {

		@Override
		public Field getUserTaskField() {
			return UserTaskType.PRIORITY;
		}

		@Override
		public Field getTaskExecField() {
			return WFTaskExecType.DEFAULT_PRIORITY;
		}

		@Override
		public Field getUserTaskEditionField() {
			return UserTaskEditionType.PRIORITY;
		}

		@Override
		public Object getCommonFieldValue(MoList selectedUserTaskMos) {
			// Priorities 2 and 2 give 2; priorities 2 and 3 give null, which the slider later
			// shows as 0.
			final Set<Integer> selectedPriorities = selectedUserTaskMos.getUniqueValues(UserTaskType.PRIORITY);
			Integer commonPriority = null;
			if(selectedPriorities.size() == 1) {
				commonPriority = selectedPriorities.iterator().next();
			}
			return commonPriority;
		}

		@Override
		public JComponent getEditor(JMoEditorFactory editorFactory, MoAccess moAccess, final MoSet localMoSet, Set<Integer> userIds,
				final MoSelectionHandler selectionHandler) {

			final JSlider editor = new PrioritySlider(0, true);

			// Writes each slider move into the currently selected edition object; when none is
			// selected (null), the move is dropped.
			editor.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					final ManagedObject taskMo = selectionHandler.getLastSelectedMo(UserTaskEditionType.INSTANCE);
					if(taskMo == null) {
						return;
					}
					localMoSet.update(taskMo.getKey(), UserTaskEditionType.PRIORITY, editor.getValue());
				}
			});

			// Keeps the slider in step with the selected edition object: a null selection disables
			// it, and a null priority is shown as 0.
			selectionHandler.addListener(UserTaskEditionType.INSTANCE, new MoSingleSelectionListener() {
				@Override
				public void moSelected(ManagedObject mo) {
					if(mo == null) {
						editor.setEnabled(false);
						return;
					}
					Integer priority = mo.get(UserTaskEditionType.PRIORITY);
					if(priority == null) {	// no priority set
						priority = 0;
					}
					// JSlider.setValue notifies the change listener above when the value changes,
					// so the shown value can be written back to the selected object.
					editor.setValue(priority);
				}
			});

			return editor;
		}

		@Override
		public ImageIcon getIcon() {
			return IconsResource.getImageIcon("edit.priority");
		}

		@Override
		public String getSingularToolTip() {
			return ATRResource.getString("edit.task.priority");
		}

		@Override
		public String getPlurialToolTip() {
			return ATRResource.getString("edit.task.priorities");
		}

		@Override
		public boolean checkEditionIsAllowed() {
			return true;
		}

		@Override
		public Insets getOverridedInsets() {
			return null;
		}

		@Override
		public Integer getOverridedGridBagAnchor() {
			return null;
		}

	}

	static class NoteEditionProvider implements UserTaskEditionProvider {

		@Override
		public Field getUserTaskField() {
			return UserTaskType.NOTE_TYPE_ID;
		}

		@Override
		public Field getTaskExecField() {
			return WFTaskExecType.NOTE_TYPE_ID;
		}

		@Override
		public Field getUserTaskEditionField() {
			return UserTaskEditionType.NOTE_TYPE_ID;
		}

		@Override
		public Object getCommonFieldValue(MoList selectedUserTaskMos) {
			// Same single-distinct-value rule, applied to note type ids.
			final Set<Integer> selectedNoteTypeIds = selectedUserTaskMos.getUniqueValues(UserTaskType.NOTE_TYPE_ID);
			Integer commonNoteTypeId = null;
			if(selectedNoteTypeIds.size() == 1) {
				commonNoteTypeId = selectedNoteTypeIds.iterator().next();
			}
			return commonNoteTypeId;
		}

		@Override
		public JComponent getEditor(JMoEditorFactory editorFactory, MoAccess moAccess, MoSet localMoSet, Set<Integer> userIds,
				MoSelectionHandler selectionHandler) {

			return editorFactory.getEditor(UserTaskEditionType.NOTE_TYPE_ID);
		}

		@Override
		public ImageIcon getIcon() {
			return IconsResource.getImageIcon("note");
		}

		@Override
		public String getSingularToolTip() {
			return ATRResource.getString("edit.task.note");
		}

		@Override
		public String getPlurialToolTip() {
			return ATRResource.getString("edit.task.notes");
		}

		@Override
		public boolean checkEditionIsAllowed() {
			return false;
		}

		@Override
		public Insets getOverridedInsets() {
			return null;
		}

		@Override
		public Integer getOverridedGridBagAnchor() {
			return null;
		}

	}

	static class FreeNoteEditionProvider implements UserTaskEditionProvider {

		/**
		 * Used to follow each user task's TASK_EXEC_ID link to its task execution, where the free
		 * note is stored.
		 */
		private final ReadOnlyMoSet moSet;

		FreeNoteEditionProvider(final ReadOnlyMoSet moSet) {
			this.moSet = moSet;
		}

		@Override
		public Field getUserTaskField() {
			return null;
		}

		@Override
		public Field getTaskExecField() {
			return WFTaskExecType.FREE_NOTE;
		}

		@Override
		public Field getUserTaskEditionField() {
			return UserTaskEditionType.FREE_NOTE;
		}

		@Override
		public Object getCommonFieldValue(MoList selectedUserTaskMos) {
			// Compares each linked execution's free note with the first one. An unresolved link or
			// a differing note returns null at once. Notes "a" and "a" give "a", notes "a" and "b"
			// give null, and an empty selection never enters the loop and also gives null.
			boolean isFirst = true;
			String lastValue = null;
			for (ManagedObject selectedUserTaskMo : selectedUserTaskMos) {
				final ManagedObject mo = MoLinkUtils.findTargetMo(selectedUserTaskMo, UserTaskType.TASK_EXEC_ID, moSet);
				if(mo == null) {
					return null;
				}
				if(isFirst) {
					lastValue = mo.get(WFTaskExecType.FREE_NOTE);
					isFirst = false;
				} else {
					if(!StringUtils.equals(lastValue, mo.get(WFTaskExecType.FREE_NOTE))) {
						return null;
					}
				}
			}
			return lastValue;
		}

		@Override
		public JComponent getEditor(JMoEditorFactory editorFactory, MoAccess moAccess, MoSet localMoSet, Set<Integer> userIds,
				MoSelectionHandler selectionHandler) {

			// Scrolling is enabled on the factory before the editor is requested; the fixed 150 by
			// 100 minimum and preferred size set the text area's footprint in the grid.
			editorFactory.useScrollForField(UserTaskEditionType.FREE_NOTE);
			final JComponent freeNoteTextArea = editorFactory.getEditor(UserTaskEditionType.FREE_NOTE, false, false);
			freeNoteTextArea.setMinimumSize(new Dimension(150, 100));
			freeNoteTextArea.setPreferredSize(new Dimension(150, 100));

			return freeNoteTextArea;
		}

		@Override
		public ImageIcon getIcon() {
			return IconsResource.getImageIcon("free.note");
		}

		@Override
		public String getSingularToolTip() {
			return ATRResource.getString("edit.task.free.note");
		}

		@Override
		public String getPlurialToolTip() {
			return ATRResource.getString("edit.task.free.notes");
		}

		@Override
		public boolean checkEditionIsAllowed() {
			return false;
		}

		@Override
		public Insets getOverridedInsets() {
			// Both overrides are non-null, which switches the constructor to the top-anchored
			// label layout.
			return new Insets(11, 0, 0, 0);
		}

		@Override
		public Integer getOverridedGridBagAnchor() {
			return GridBagConstraints.NORTH;
		}

	}
}
