/*
 * An internal frame that hosts an SQL entry panel and runs its text. On Execute, the text is
 * checked, split into statements on the configured separator, and sent through the remote
 * treatment service. The returned results go back to the panel for display. Text that mentions
 * tech_session or contains the words alter, create or drop is refused with an error dialog.
 * isModified and commit always return false, so the frame never holds pending changes.
 */
package com.brabetor.client.datamgt.sqltools;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.datamgt.ws.TreatmentService;
import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.Result;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * This panel is used to enter SQL instructions for database management.
 *
 */
@SuppressWarnings( "serial" )
public class SQLClientFrame extends ATRInternalFrame
{

	private static final Log LOG = LogFactory.getLog( SQLClientFrame.class );

	private final SQLClientPanel sqlPanel;

	public SQLClientFrame( final ManagedObject unitRight, final ManagedObject codeMo )
	{
		super( unitRight, codeMo );
		// The panel needs the inherited moAccess. Its constructor queries the separator and stores
		// it in the static field that createRequests reads later.
		this.sqlPanel = new SQLClientPanel( this.moAccess );

		setTitle( ATRResource.getString( "SQLClient.title" ) );
		setName( getTitle() );

		// Clears the inherited command bar so it holds only the Execute button and the close
		// button.
		this.pnCommand.removeAll();

		final JButton runButton = new JButton( ATRResource.getString( "button.Execute" ), IconsResource.getImageIcon( "execute-icon-btn" ) );
		runButton.addActionListener( event -> accept() );
		this.pnCommand.add( runButton );

		this.pnCommand.add( this.btClose );
		this.btClose.setVisible( true );
		// The close button takes the cancel button's icon.
		this.btClose.setIcon( this.btCancel.getIcon() );

		setFrameIcon( IconsResource.getImageIcon( "item.sql_client" ) );

		getContentPane().add( this.sqlPanel, BorderLayout.CENTER );

		setResizable( true );
		setMaximizable( true );
		setMinimumSize( new Dimension( 400, 400 ) );

		setPreferredSize( new Dimension( 800, 630 ) );

		// pack runs after the preferred size is set, so the frame opens at 800 by 630.
		pack();
	}

	@Override
	protected boolean isModified()
	{
		return false;
	}

	@Override
	protected boolean commit()
	{
		return false;
	}

	private void accept()
	{
		final String query = this.sqlPanel.getSQLContent();

		// Empty text passes validation. The tokenizer then yields an empty list, which is still
		// submitted.
		if ( validateQueries( query ) ) {

			final List<String> SQLRequests = createRequests( query );

			// This is null when the service call failed. refreshView then renders null, which is
			// the same call the panel makes before any query has run.
			final List<Result> result = submitRequests( SQLRequests );

			this.sqlPanel.refreshView( result );
		}
		else {
			showDialogUnauthorizedError();
		}
	}

	private List<String> createRequests( final String queries )
	{
		final List<String> sqlRequests = new ArrayList<>();
		// the panel shows "#" when no separator is configured
		final String separator = SQLClientPanel.sqlSeparator == null ? "#" : SQLClientPanel.sqlSeparator;
		// StringTokenizer treats each character of the separator as a delimiter and skips empty
		// tokens. With "#", the text "select 1##select 2" becomes two requests. Tokens are not
		// trimmed, so surrounding newlines stay in each request.
		final StringTokenizer t = new StringTokenizer( queries, separator );

		while ( t.hasMoreElements() ) {
			final String element = (String) t.nextElement();
			sqlRequests.add( element );
		}

		return sqlRequests;
	}

	private boolean validateQueries( final String query )
	{
		if ( StringUtils.isEmptyString( query ) )
			return true;

		final String lowerCaseQuery = query.toLowerCase();

		// This is a plain substring test on lower-cased text. Any case of the word is refused,
		// even inside a literal or comment.
		if ( lowerCaseQuery.contains( "tech_session" ) )
			return false;

		// Word boundaries decide a match. "drop table t" and "where x='create'" are refused, but
		// "create_date" passes because an underscore counts as a word character.
		return !Pattern.compile( "\\b(alter|create|drop)\\b" ).matcher( lowerCaseQuery ).find();
	}

	private List<Result> submitRequests( final List<String> sqlRequest )
	{
		final TreatmentService service = WSDataMgtProxyFactory.getTreatService();

		List<Result> result = null;

		try {
			// The inherited read-only right flag is passed along with the statements.
			result = service.executeSQLQuery( sqlRequest, this.isRightReadOnly );
		}
		catch ( final Exception ex ) {
			// On failure the error is logged and shown, and null is returned.
			LOG.error( ex );
			JOptionPane.showMessageDialog( this, ex.getLocalizedMessage(), ATRResource.getString( "SQLClient.error" ), JOptionPane.ERROR_MESSAGE );
		}

		return result;
	}

	private void showDialogUnauthorizedError()
	{
		// DEFAULT_OPTION shows only an OK button, and the returned choice is ignored.
		JOptionPane.showConfirmDialog( this, ATRResource.getString( "SQLClient.modifNotAllowed" ), ATRResource.getString( "SQLClient.error" ), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE );
	}
}
