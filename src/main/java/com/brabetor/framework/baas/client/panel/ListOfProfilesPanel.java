/*
 * Shows every stored profile in a table with name, code and description columns, with buttons to
 * create, view, edit and delete and a popup action to duplicate the selected profile. The
 * constructor fills the shared moSet before the table is built on it, then registers a listener
 * that rebases that set whenever profile objects change. Create, duplicate, view and edit each
 * open an internal frame holding a ProfileEditionPanel inside a CRUDPanel and hand it to the frame
 * handler; their confirm buttons go through commitModifications. Deletion asks for confirmation,
 * then a check functor removes the profile and its rights rows in one applyChanges call.
 */
package com.brabetor.framework.baas.client.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.RightsChangesListener;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.framework.baas.client.UserManagementPanel;
import com.brabetor.gui.CRUDPanel;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIInternalFrame;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechProfileRightsType;
import com.brabetor.metamodel.tech.TechProfileType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Used to reference profiles.
 */
@SuppressWarnings("serial")
public class ListOfProfilesPanel extends AbstractJMoPanel implements MoSelectionListener
{

	/** <code>true</code> for a tool based on GIPS Framework only */
	private final boolean						isGipsAlone;

	/**
	 * Store access used for queries, change registration and locale, and passed on to every
	 * edition panel and internal frame opened from here.
	 */
	private final MoAccess						moAccess;

	/**
	 * Notified only after a successful commit made with Ctrl, Shift and Alt held; see
	 * commitModifications.
	 */
	private final RightsChangesListener			rightsChangesListener;

	/**
	 * Shared by the table and the view, edit and delete buttons, so they all act on the same
	 * selected profile; this panel also listens to it to enable the duplicate action.
	 */
	private final MoSelectionHandler			moSelectionHandler;

	/**
	 * <code>MoSet</code> that stores the profiles.
	 */
	private MoSet								moSet;

	/**
	 * Taken from moAccess in the constructor and given to the table builder to render values.
	 */
	private final MoDescriptionHandler			descriptionHandler;

	/** Listener on changes */
	private final ChangesListener				listener;

	/**
	 * Receives each internal frame opened by create and edit.
	 */
	private final UserManagementPanel.FrameHandler frameHandler;

	private JPanel								buttonPanel;

	/**
	 * Panel constructor.<br>
	 * Sole constructor.
	 * 
	 * @param isGipsAlone
	 *            <code>true</code> for a GIPS Framework based tool
	 */
	public ListOfProfilesPanel(boolean isGipsAlone, MoAccess moAccess, UserManagementPanel.FrameHandler frameHandler, RightsChangesListener rightsChangesListener)
	{
		super();

		this.isGipsAlone = isGipsAlone;
		this.frameHandler = frameHandler;
		this.moAccess = moAccess;
		this.rightsChangesListener = rightsChangesListener;
		this.moSelectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();

		// Registered before the table and duplicateAction exist, which is why moSelected checks
		// duplicateAction for null.
		this.moSelectionHandler.addListener(TechProfileType.INSTANCE, this);

		// initializes the set
		loadData();

		// Must follow loadData, since createTable binds the table to moSet and would otherwise get
		// null.
		createLayout();

		// Registered only once moSet exists, because changesOccured rebases that set.
		listener = new ChangesListener();
		moAccess.registerChangesListener(listener);
	}

	/**
	 * Lays out the panel.
	 */
	protected void createLayout()
	{
		setLayout(new BorderLayout());
		add(createTable(), BorderLayout.CENTER);
		add(createButtonsPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Creates the panel of buttons.
	 * 
	 * @return a <code>JPanel</code> object
	 */
	private JPanel createButtonsPanel()
	{
		// Runs delete on the profile currently selected in moSelectionHandler; enabling follows
		// the selection and the update functor below.
		JMoButton deleteButton = new JMoButton(GUIResource.getGuiString("crudtable.menuitem.text.delete"), IconsResource.getImageIcon("button-delete"),
				TechProfileType.INSTANCE, moSelectionHandler, mo -> {
					delete(mo);
				});
		// system profiles cannot be deleted
		deleteButton.setUpdateFunctor(mo -> !isSystemProfile(mo));
		deleteButton.setName("deleteButton");

		JButton createButton = new JButton(GUIResource.getGuiString("crudtable.menuitem.text.new"), IconsResource.getImageIcon("button-new"));
		// Passing null makes create start a blank profile rather than a copy.
		createButton.addActionListener(e -> {
			create(null);
		});
		createButton.setName("createButton");

		JMoButton editButton = new JMoButton(GUIResource.getGuiString("crudtable.menuitem.text.edit"), IconsResource.getImageIcon("pencil.icon"),
				TechProfileType.INSTANCE, moSelectionHandler, mo -> {
					// true opens an editable panel; the view button below passes false for a
					// read-only one.
					edit(mo, true);
				});
		editButton.setName("editButton");
		
		JMoButton viewButton = new JMoButton(GUIResource.getGuiString("crudtable.menuitem.text.details"), IconsResource.getImageIcon("view.button"),
                TechProfileType.INSTANCE, moSelectionHandler, mo -> {
                    edit(mo, false);
                });
		viewButton.setName("viewButton");

		// Buttons are right-aligned in the order new, details, edit, delete.
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		buttonPanel.add(createButton, null);
		buttonPanel.add(viewButton, null);
		buttonPanel.add(editButton, null);
		buttonPanel.add(deleteButton, null);
		
		return buttonPanel;
	}

	/**
	 * Shows the exception in an error dialog on this panel; delete routes its failures here.
	 */
	private void displayException(Exception e)
	{
		GUIDialog.showDialog(this, e, GUIResource.getGuiString("error"), UIManager.getIcon("OptionPane.errorIcon"));
	}
	
	/**
	 * Creates a profile using specified existing one.
	 * 
	 * @param profileMo
	 *            the model object to duplicate (<code>null</code> to create
	 *            a new profile)
	 */
	private void create(ManagedObject profileMo)
	{
		GUIInternalFrame frame;
		CRUDPanel crudPanel;

		final ProfileEditionPanel panel;

		// The first argument is true for both a blank profile and a copy, the same flag edit uses
		// for update.
		panel = new ProfileEditionPanel(true, isGipsAlone, moAccess);

		// null comes from the create button; a selected profile comes from DuplicateAction.
		if (profileMo == null)
		{
			panel.createNewProfile();
		}
		else
		{
			panel.duplicateProfile(profileMo);
		}

		frame = new GUIInternalFrame("IFrame", ScreenCodesType.UNDEFINED, TechUnitRightType.PROFILE, moAccess);

		// Create commits through commitModifications; cancel disposes the frame without saving
		// anything.
		crudPanel = new CRUDPanel()
		{
			@Override
			public void doCreate(ActionEvent event)
			{
				commitModifications(event, panel, frame);
			}

			@Override
			public void doCancel(ActionEvent event)
			{
				frame.dispose();
			}

		};

		// Mode 0 is used for creation; edit uses 2 for update and 1 for details.
		crudPanel.setMode(0);
		crudPanel.setContentPane(panel);
		crudPanel.getBtCreate().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		crudPanel.getBtCancel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		frame.setTitle(ATRResource.getString("action.new_profile.name"));
		frame.setFrameIcon(AASIcons.NEW_PROFILE_ICON);
		frame.getContentPane().add(crudPanel);
		// Same minimum and preferred sizes as the frames opened by edit.
		frame.setMinimumSize(new Dimension(720, 500));
		frame.setPreferredSize(new Dimension(825, 550));

		frame.pack();

		// The frame is handed to frameHandler after pack, so it arrives with its preferred size
		// applied.
		frameHandler.addInternalFrame(frame);
	}
	
	/**
	 * Opens the specified profile in an internal frame, for update or for viewing.
	 * 
	 * @param techProfileMo
	 *            the profile to open
	 * @param edition
	 *            <code>true</code> to update the profile
	 */
	private void edit(ManagedObject techProfileMo, boolean edition)
	{
		GUIInternalFrame frame;
		final ProfileEditionPanel panel;
		CRUDPanel crudPanel;
		
        frame = new GUIInternalFrame("IFrame", ScreenCodesType.UNDEFINED, TechUnitRightType.PROFILE, moAccess);
		panel = new ProfileEditionPanel(edition, isGipsAlone, moAccess);
		// The panel loads the profile by its ID rather than taking the passed object.
		panel.selectProfile(techProfileMo.get(TechProfileType.ID), true);

		// Only update and cancel are overridden, since this frame never creates a profile.
		crudPanel = new CRUDPanel()
        {
            @Override
            public void doUpdate(ActionEvent event)
            {
                commitModifications(event, panel, frame);
            }

            @Override
            public void doCancel(ActionEvent event)
            {
                frame.dispose();
            }

        };

        // Mode 2 when edition is true, 1 for details, matching the edition flag given to the
        // panel.
        crudPanel.setMode(edition ? 2 : 1);
        crudPanel.setContentPane(panel);
        crudPanel.getBtUpdate().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        crudPanel.getBtCancel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        
        // The title joins a localized prefix and the profile name, for example a prefix and
        // "Admin".
        if(edition)
        {
            frame.setTitle(ATRResource.getString("dialog.title.profile_update") + " " + techProfileMo.get(TechProfileType.NAME));
        }
        else
        {
            frame.setTitle(ATRResource.getString("dialog.title.profile_details") + " " + techProfileMo.get(TechProfileType.NAME));
        }
        frame.setFrameIcon(AASIcons.NEW_PROFILE_ICON);
        frame.getContentPane().add(crudPanel);
        frame.setMinimumSize(new Dimension(720, 500));
        frame.setPreferredSize(new Dimension(825, 550));

        frame.pack();

        frameHandler.addInternalFrame(frame);
	}

	private void commitModifications(ActionEvent event, final ProfileEditionPanel panel, GUIInternalFrame frame)
	{
		// Each modifier is tested with its own mask, so all three keys must be held together for
		// the first branch.
		int modifiers = event.getModifiers();
		
		// with Ctrl+Shift+Alt the frame stays open and rights are reloaded
		if(    ((modifiers & ActionEvent.ALT_MASK) != 0) && ((modifiers & ActionEvent.CTRL_MASK) != 0) && ((modifiers & ActionEvent.SHIFT_MASK) != 0))
		{
			// The frame stays open here; the rights listener is notified only if the commit
			// succeeds.
			if (panel.commit())
			{
				rightsChangesListener.rightsChanged();
			}
		}
		else
		{
			// The frame closes only on a successful commit, so a failed commit leaves the user's
			// input in place.
			if (panel.commit())
			{
				frame.dispose();
			}
		}
	}

	/**
	 * Deletes the specified profile.
	 * 
	 * @param techProfileMo
	 *            the profile to delete
	 */
	private void delete(ManagedObject techProfileMo)
	{
		// Confirmation is parented on the root window and its message includes the profile name.
		int n = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this),
				ATRResource.getMessage("dialog.title.confirm_profile_delete", techProfileMo.get(TechProfileType.NAME)),
				ATRResource.getString("dialog.title.confirm_delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
				IconsResource.getImageIcon("button-delete"));

		// Any other answer, including closing the dialog, leaves the profile untouched.
		if (n == JOptionPane.YES_OPTION)
		{
			try
			{
				// The functor checks references to the profile before calling deleteProfile with
				// its ID; any exception is shown through displayException.
				CheckAndDeleteMoFunctor deleteMoFunctor = new CheckAndDeleteMoFunctor(moAccess,
						mo -> deleteProfile(mo.get(TechProfileType.ID)),
						SwingUtilities.getRoot(this), BrabetorTypesRepository.get());
				// Links from rights rows are ignored because deleteProfile removes those rows
				// itself.
				deleteMoFunctor.ignoreLink(TechProfileRightsType.PROFILE_ID);
				deleteMoFunctor.accept(techProfileMo);
			}
			catch (Exception ex)
			{
				displayException(ex);
			}
		}
	}
	
	private void deleteProfile(Integer profileId) {
		// Loads the profile and all its rights rows in one runQueries call into a new MoSet
		// separate from the table's set.
		MoSet moSet = MoSetBuilder.init(moAccess.getLocale())
			.addAll(
				moAccess.runQueries(
					moAccess.startQuery(TechProfileRightsType.INSTANCE, Constraints.equal(TechProfileRightsType.PROFILE_ID, profileId)).selectAll(),
					moAccess.startQuery(TechProfileType.INSTANCE, Constraints.equal(TechProfileType.ID, profileId)).selectAll()
				)
			)
			.getMoSet();
		
		// Marks the profile deleted in the local set only; nothing is stored until applyChanges.
		moSet.delete(KeyBuilder.createSingle(TechProfileType.INSTANCE, profileId));
		
		// Every rights row loaded for this profile is deleted too, so none is left pointing at the
		// removed ID.
		Collection<ManagedObject> associationsMos = moSet.getAll(TechProfileRightsType.INSTANCE);
		for (ManagedObject mo : associationsMos) {
			moSet.delete(mo.getKey());
		}
		// Both kinds of deletion are applied together with the default audit comment.
		moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT );
	}
	
	/**
	 * Creates the table of profiles.
	 * 
	 * @return a <code>JScrollPane</code> object
	 */
	private JScrollPane createTable()
	{
		JMoTableBuilder tableBuilder;
		
		// The table shows moSet and shares moSelectionHandler with the buttons, so selecting a row
		// drives them.
		tableBuilder = JMoTableBuilder.init(TechProfileType.INSTANCE, moSet, moSelectionHandler, descriptionHandler, MoStatusProvider.NULL, false);

		tableBuilder.addColumn(TechProfileType.NAME);
		tableBuilder.addColumn(TechProfileType.CODE);
		tableBuilder.addColumn(TechProfileType.DESC);

		JMoTable table = tableBuilder.getTable();
		JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);
		
		// Starts disabled; moSelected enables it once a profile is selected.
		duplicateAction = new DuplicateAction();
		duplicateAction.setEnabled(false);
		menu.addAction(duplicateAction);
		
		table.setPopupMenu(menu);

		return new JScrollPane(table);
	}
	
	/**
	 * Assigned in createTable and null before that.
	 */
	private DuplicateAction duplicateAction;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadData()
	{
		// Builds a new set holding every stored profile; the table keeps whichever set existed
		// when createTable ran.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(
		                moAccess.runQueries(
		                		moAccess.startQuery(TechProfileType.INSTANCE).selectAll()
		                )	
				)
				.getMoSet();
	}

	/**
	 * Returns the modification state of the panel.
	 * 
	 * @return true if the panel changed data
	 */
	public boolean isModified()
	{
		// Always false: this list holds no pending edits, as changes are committed from the
		// frames.
		return false;
	}

	/**
	 * Commits modifications into the <code>MoSet</code>.
	 * 
	 * @return true if the commit was successful
	 */
	public boolean commit()
	{
		// Always false, for the same reason; profiles are committed by the edition panels.
		return false;
	}

	/**
	 * Refreshes data displayed by the panel.
	 */
	public void refresh()
	{
		Collection<ManagedObject> list;
		// Re-queries all profiles and resets moSet in place, so the table keeps the same set
		// instance.
		list = moAccess.startQuery(TechProfileType.INSTANCE).selectAll().execute();
		
		moSet.reset(new ObjectType[]{TechProfileType.INSTANCE}, list);
		
	}

	/**
	 * Duplication is enabled only while a profile is selected; a null selection disables it.
	 */
	public void moSelected(ManagedObject mo) {
		if (duplicateAction != null) {
			duplicateAction.setEnabled(mo != null);
		}
	}
	
	public void mosSelected(ManagedObject[] mos) {
		
	}

	/**
	 * Compares the ID with the default-user and full-access profiles; a null object counts as not
	 * a system profile.
	 */
	private static boolean isSystemProfile(ManagedObject mo) {
		if (mo == null) {
			return false;
		}
		Integer profileId = mo.get(TechProfileType.ID);
		return TechProfileType.MO_DEFAULT_USER.getId().equals(profileId)
			|| TechProfileType.MO_FULL_ACCESS.getId().equals(profileId);
	}

	/**
	 * Its filter lets through only changes whose key is a profile; those are rebased into moSet
	 * and the panel is revalidated.
	 */
	private class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

		private final Set<ObjectType> requestedObjectTypes = new HashSet<>();

		private ChangesListener() {
			requestedObjectTypes.add(TechProfileType.INSTANCE);
		}

		@Override
		public void changesOccured(Changes changes) {
			// Merges the filtered changes into the set shown by the table.
			moSet.rebase(changes);
			revalidate();
		}

		@Override
		public ChangesFilter getFilter() {
			return this;
		}

		@Override
		public boolean shouldPropagate(Key key, ManagedObject initialMo) {
			return requestedObjectTypes.contains(key.getObjectType());
		}

	}

	/**
	 * Popup menu entry that opens create with the last selected profile as the template to copy.
	 */
	@SuppressWarnings("unused")
    private class DuplicateAction extends CustomAbstractAction {

		private DuplicateAction() {
			super(ActionInfoBuilder.init()
					.withLabel(GUIResource.getGuiString("action.duplicate.name"))
					.withHelpDescription(GUIResource.getGuiString("action.duplicate.longDescription"))
					.withIcon(IconsResource.getImageIcon("action.paste.icon"))
					.get());
		}

		@Override
		public void actionPerformed() {
			create(moSelectionHandler.getLastSelectedMo(TechProfileType.INSTANCE));
		}

	}

}
