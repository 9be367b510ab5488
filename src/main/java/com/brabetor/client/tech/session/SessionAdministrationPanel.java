/*
 * Shows the users connected to the database in a table, with a destroy button on each row and a
 * refresh button beside it. The constructor runs `loadData` and then `createLayout`. `loadData`
 * fills one `MoSet` with three things: the sessions returned by a session information operation,
 * the `TechUserModule` rows whose user id equals the current user's, and all `TechUser` names. The
 * destroy action checks each row's login against those module rows and offers no working button
 * where it matches. Refresh replaces only the session objects, so the module rows used by that
 * check persist.
 */
package com.brabetor.client.tech.session;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.tech.operations.administration.SessionDestroyOperationContext;
import com.brabetor.interfaces.tech.operations.administration.SessionInformationOperationContext;
import com.brabetor.interfaces.tech.operations.administration.UserSessionType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.resources.IconsResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;

/**
 * List all users with a connection to the DB and administrators ability to
 * destroy a user session.
 */
class SessionAdministrationPanel extends AbstractJMoPanel {

	/**
	 * Sets of current users connected
	 */
	private MoSet moSet;
	private final MoAccess moAccess;
	/**
	 * Shared with the table builder so the table has a selection model.
	 */
	private final MoSelectionHandler selectionHandler;


	/**
	 * Constructor.
	 */
	SessionAdministrationPanel(final MoAccess moAccess) {

		this.moAccess = moAccess;
		this.selectionHandler = new MoSelectionHandler();
		// `loadData` must run first because `createLayout` builds the table over `moSet`.
		loadData();
		createLayout();
	}


	@Override
	protected void loadData() {
		// Merges the live session list with two queries run together: the current user's module
		// logins and the user names.
		moSet = MoSetBuilder.init(this.moAccess.getLocale())
		.addAll(getLoginSet())
		.addAll(moAccess.runQueries(
				moAccess.startQuery(TechUserModuleType.INSTANCE,
						Constraints.equal(TechUserModuleType.TECH_USER_ID, moAccess.getUserId()))
					.select(TechUserModuleType.TECH_USER_LOGIN)
					.select(TechUserModuleType.TECH_USER_ID),
				moAccess.startQuery(TechUserType.INSTANCE).select(TechUserType.NAME)))
		.getMoSet();
	}

	/**
	 * Runs the session information operation and returns the session objects it gathered;
	 * operation errors go to a dialog owned by this panel.
	 */
	private MoList getLoginSet() {
		final SessionInformationOperationContext operationContext =
				new SessionInformationOperationContext(new MoOperationErrorCallbackDialog(this));
		moAccess.runOperation(operationContext);
		return operationContext.getConnectedUserSessionMos();
	}

	@Override
	protected void createLayout() {
		this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("administration.session")));

		// The button column is added first, so it becomes column 0, followed by four session
		// attribute columns.
		final JMoTable sessionTable = JMoTableBuilder.init(UserSessionType.INSTANCE, moSet, selectionHandler, moAccess.getDescriptionHandler(), MoStatusProvider.NULL, false)
        .addButtonColumn("", ATRResource.getString("destroy.sessions") , new DestroySessionAction())
        .sortOnNextColumn()
        .addColumn(ATRResource.getString("login"), UserSessionType.LOGIN)
        .addColumn(ATRResource.getString("shortName"), UserSessionType.SHORT_NAME)
        .addColumn(ATRResource.getString("connectedAt"), UserSessionType.CONNECTED_AT)
        .addColumn(ATRResource.getString("connectedFrom"), UserSessionType.CONNECTED_FROM)
        .getTable();

		// Column 0 is the destroy button column, sized as an icon column.
		TableUtils.resizeIconColumn(sessionTable, 0);

		// The table sits in cell (0,0) with weight 1 in both directions and fills it; the refresh
		// button sits at (1,0) with no weight, so it keeps its natural size at the top right.
		this.add(new JScrollPane(sessionTable), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHEAST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.add(createRefreshButton(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}

	private JButton createRefreshButton() {
        final JButton refreshButton = new JButton(
                ATRResource.getString("button.refresh"), IconsResource.getImageIcon("refresh.icon"));
        refreshButton.setName("refresh");
        refreshButton.addActionListener(e -> refresh());
        return refreshButton;
    }

	private void refresh() {
        // Replaces only the `UserSessionType` objects in the set with a fresh session list; the
        // module and user rows from `loadData` are kept.
        this.moSet.reset(new ObjectType[] {UserSessionType.INSTANCE}, getLoginSet());
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	/**
	 * Behaviour of the button column for one row. Every check keys on the row's login: if it
	 * appears among the current user's module rows, the button is hidden, disabled and shown with
	 * an empty icon.
	 */
	private class DestroySessionAction implements ActionConverter{

		@Override
		public void process(final ManagedObject mo) {
			final String login = mo.get(UserSessionType.LOGIN);
			final Integer userId = mo.get(UserSessionType.USER_ID);
			// The same guard is repeated here, so a call for a protected login shows the error
			// message instead of destroying the session.
			if (moSet.hasObjects(TechUserModuleType.INSTANCE, TechUserModuleType.TECH_USER_LOGIN, login)) {
				handleLoginErrorMsg(login);
			} else {
				try {
					// Destroys by user id rather than by login, then reloads the sessions. Any
					// exception from either step, refresh included, shows the unable-to-destroy
					// message for this login.
					moAccess.runOperation(new SessionDestroyOperationContext(userId, new MoOperationErrorCallbackDialog(SessionAdministrationPanel.this)));
					refresh();
				} catch (final Exception e) { // NOSONAR
					handleLoginErrorMsg(login);
				}
			}
		}

		@Override
		public boolean hasAction(final ManagedObject mo) {
			final String login = mo.get(UserSessionType.LOGIN);
			return !moSet.hasObjects(TechUserModuleType.INSTANCE, TechUserModuleType.TECH_USER_LOGIN, login);
		}

		@Override
		public boolean isEnabled(final ManagedObject mo) {
			final String login =  mo.get(UserSessionType.LOGIN);
			return !moSet.hasObjects(TechUserModuleType.INSTANCE, TechUserModuleType.TECH_USER_LOGIN, login);
		}

		@Override
		public boolean isVisible(final ManagedObject mo) {
			final String login =  mo.get(UserSessionType.LOGIN);
			return !moSet.hasObjects(TechUserModuleType.INSTANCE, TechUserModuleType.TECH_USER_LOGIN, login);
		}

		@Override
		public String getToolTip(final ManagedObject mo) {
			return ATRResource.getString("destroy.sessions");
		}

		private void handleLoginErrorMsg(final String login) {
			// The message key gets the row's login as its `LOGIN` parameter before it is formatted
			// and shown over the panel.
			final Message message = Message.error("msg.administration.session.unableToDestroy")
					.set("LOGIN", login);
			MessageDialog.showMessageDialog(SessionAdministrationPanel.this, message.format(MessageParamStringifier.NULL));
		}

		@Override
		public ImageIcon toIcon(final ManagedObject mo) {
			final String login = mo.get(UserSessionType.LOGIN);
			// Protected rows get an empty icon; every other row gets the delete icon.
			return moSet.hasObjects(TechUserModuleType.INSTANCE, TechUserModuleType.TECH_USER_LOGIN, login) ? IconRepository.EMPTY_ICON : IconsResource.getImageIcon("button-delete");
		}

		@Override
		public MoStringifier getStringifier() {
			// The cell text is the same fixed destroy label for every row, regardless of the
			// object.
			return new MoStringifier() {
				@Override
				public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
					return ATRResource.getString("destroy.sessions");
				}
            };
		}

	}

}
