/*
 * A Swing panel split vertically into two parts. The top holds a separator label, Open and Clear
 * buttons, and a syntax-highlighted SQL editor. The bottom holds a result view that refreshView
 * replaces. The constructor reads the separator from an attribute parameter through moAccess and
 * stores it in the public static sqlSeparator, which the frame reads to split queries. The order
 * in the constructor matters: the separator is read before the layout is built because the top
 * panel displays it, and the style updater exists before the key listener that uses it is
 * registered. Open loads a chosen file into the editor, and Clear empties it.
 */
package com.brabetor.client.datamgt.sqltools;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.datamgt.util.ResultRenderer;
import com.brabetor.client.datamgt.util.ResultRendererFactory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.field.syntaxhighlight.SQLStyleUpdater;
import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.Result;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.resources.IconsResource;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileReader;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings( "serial" )
public class SQLClientPanel extends ATRPanel implements ActionListener
{
	private static final Log LOG = LogFactory.getLog( SQLClientPanel.class );

	/**
	 * This value is shared by all instances, and each new panel overwrites it. It becomes null
	 * when no parameter row exists.
	 */
	public static String sqlSeparator = "#";
	// Command constants
	private static final String OPEN = "open";
	/**
	 * actionPerformed dispatches on these command strings.
	 */
	private static final String CLEAR = "clear";

	// GUI components

	private JSplitPane splitPane = new JSplitPane();
	private final JTextPane queryTextArea = new JTextPane();
	/**
	 * This label is not placed in any layout here. Callers reach it only through getStatusLabel.
	 */
	private final JLabel jlbStatusValue = new JLabel();
	private final JButton clearButton = new JButton();
	private final JButton openButton = new JButton();

	/**
	 * Kept so refreshView can remove the current result view before adding the next one.
	 */
	private JPanel bottomComponent = null;

	private final SQLStyleUpdater sqlStyleUpdater;

	//	Build panel
	public SQLClientPanel( final MoAccess moAccess )
	{

		// This must come before buildPanel, since buildTopPanel prints the separator.
		SQLClientPanel.sqlSeparator = getSeparator( moAccess );
		initResource();
		buildPanel();

		this.sqlStyleUpdater = new SQLStyleUpdater( 12, false );
		// Listeners are registered after the style updater is assigned, so a key release never
		// finds it null.
		initListeners();
	}

	private void initListeners()
	{
		this.queryTextArea.addKeyListener( new KeyListener() {

			@Override
			public void keyTyped( final KeyEvent e )
			{

			}

			@Override
			public void keyReleased( final KeyEvent e )
			{
				// The whole text is restyled on every key release. Text put in by Open or Clear is
				// not restyled until the next keystroke.
				SQLClientPanel.this.sqlStyleUpdater.updateStyle( SQLClientPanel.this.queryTextArea.getText(), SQLClientPanel.this.queryTextArea.getStyledDocument() );
			}

			@Override
			public void keyPressed( final KeyEvent e )
			{

			}
		} );

	}

	private String getSeparator( final MoAccess moAccess )
	{
		// Selects the attribute parameter rows whose name equals the SQL separator parameter name.
		final List<ManagedObject> attrParamMos =  moAccess.runQueries( moAccess.startQuery( ATTRParamType.INSTANCE, Constraints.equal( ATTRParamType.ATTR_NAME, ATTRParamType.MO_SQL_SEPARATOR.getParamName() ) ).selectAll() );
		final MoSet moSet = MoSetBuilder.init().addAll( attrParamMos ).getMoSet();

		// With no matching row the result is null. With several rows, the first one in the set is
		// used.
		final ManagedObject attrParamMo = moSet.getAll( ATTRParamType.INSTANCE ).getFirstOrNull();
		if ( attrParamMo == null )
			return null;

		// The stored value is returned unchanged. A multi-character value splits on each of its
		// characters in the frame's tokenizer.
		return attrParamMo.get( ATTRParamType.ATTR_VALUE );
	}

	private void initResource()
	{
		this.clearButton.setActionCommand( SQLClientPanel.CLEAR );
		this.clearButton.setText( ATRResource.getString( "Clear" ) );
		this.clearButton.setIcon( IconsResource.getImageIcon( "clear.icon" ) );
		this.openButton.setActionCommand( OPEN );
		this.openButton.setIcon( IconsResource.getImageIcon( "SQLClient.open" ) );
		this.openButton.setText( ATRResource.getString( "SQLClient.open" ) );
		final Font font = this.queryTextArea.getFont().deriveFont( Font.BOLD );
		this.queryTextArea.setFont( font );

		this.clearButton.addActionListener( this );
		this.openButton.addActionListener( this );
	}

	/** Here we build the panel and its associated components **/

	private JPanel buildTopPanel()
	{
		final JScrollPane scQueryText = new JScrollPane();
		scQueryText.getViewport().add( this.queryTextArea, null );
		scQueryText.setMinimumSize( new Dimension( 100, 100 ) );

		// Nine columns: the fifth grows and pushes Open and Clear to the right. The third row
		// grows to hold the editor.
		final FormLayout layout = new FormLayout( "p, 3dlu, p, 3dlu, fill:0:grow , 3dlu, p, 3dlu, p",
				// rows
				"p, 3dlu, fill:0:grow" );

		final PanelBuilder builder = new PanelBuilder( layout );
		builder.setDefaultDialogBorder();

		final CellConstraints cc = new CellConstraints();

		builder.add( new JLabel( ATRResource.getString( "SQLClient.separator" ) + " : " ), cc.xy( 1, 1 ) );
		// A null separator is displayed as "#".
		final String labelSeparator = SQLClientPanel.sqlSeparator == null ? "#" : SQLClientPanel.sqlSeparator;
		builder.addLabel( labelSeparator, cc.xy( 3, 1 ) );
		builder.add( this.openButton, cc.xy( 7, 1 ) );
		builder.add( this.clearButton, cc.xy( 9, 1 ) );
		// The editor spans all nine columns.
		builder.add( scQueryText, cc.xyw( 1, 3, 9 ) );
		return builder.getPanel();
	}

	private JPanel buildBottomPanel()
	{
		// The same factory is called with null before any query has run.
		final ResultRenderer rend = ResultRendererFactory.create( null );
		return rend.getPanel();
	}

	private void buildPanel()
	{
		final JPanel top = buildTopPanel();
		this.bottomComponent = buildBottomPanel();
		// A resize weight of 0.35 gives the top pane 35 percent of any extra height.
		this.splitPane = GUISplitPanelBuilder.initVertical()
				.setTop( top ).setBottom( this.bottomComponent )
				.setResizeWeight( 0.35f ).getSplitPane();

		setLayout( new GridBagLayout() );
		// The split pane fills the panel in both directions.
		add( this.splitPane, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

	}

	/** Here we manage the actions **/
	@Override
	public void actionPerformed( final ActionEvent e )
	{
		if ( e.getActionCommand().equals( SQLClientPanel.CLEAR ) ) {
			this.queryTextArea.setText( "" );
		}
		else if ( e.getActionCommand().equals( OPEN ) ) {
			openAction();
		}
	}

	private void openAction()
	{
		final File file = chooseFileToOpen();
		if ( file != null ) {
			final String content = readFileContent( file );
			if ( content != null ) {
				this.queryTextArea.setText( content );
			}
		}
	}

	private File chooseFileToOpen()
	{
		File file = null;
		final JFileChooser chooser = new JFileChooser();
		// The dialog is centred on this panel. Any outcome other than approval leaves the file
		// null.
		final int returnVal = chooser.showOpenDialog( SQLClientPanel.this );
		if ( returnVal == JFileChooser.APPROVE_OPTION ) {
			file = chooser.getSelectedFile();
		}
		return file;
	}

	private String readFileContent( final File file )
	{
		// A null file yields the empty string. A read error yields null, and openAction then
		// leaves the editor untouched.
		String content = "";
		if ( file != null ) {
			final String fileName = file.getAbsolutePath();

			// FileReader decodes with the platform default charset. The text is read in chunks of
			// up to 512 characters, and byteRead counts characters.
			try ( final FileReader fr = new FileReader( fileName ) ) {
				final char[] buffer = new char[512];
				int byteRead = fr.read( buffer );
				while ( byteRead > 0 ) {
					// Each chunk is appended until read returns -1 at end of file.
					content += new String( buffer, 0, byteRead );
					byteRead = fr.read( buffer );
				}
			}
			catch ( final Exception ex ) {
				LOG.error( ex );
				JOptionPane.showMessageDialog( this, fileName + " : " + ex.getLocalizedMessage(), ATRResource.getString( "SQLClient.open" ), JOptionPane.ERROR_MESSAGE );
				return null;
			}

		}
		return content;
	}

	public String getSQLContent()
	{
		return this.queryTextArea.getText();
	}

	public void refreshView( final List<Result> res )
	{
		// The old view is removed first so the bottom slot is empty. JSplitPane.add without
		// constraints fills the first free slot, which is the bottom one because the top is still
		// occupied.
		this.splitPane.remove( this.bottomComponent );
		final ResultRenderer rend = ResultRendererFactory.create( res );
		this.bottomComponent = rend.getPanel();
		this.splitPane.add( this.bottomComponent );
		this.bottomComponent.setVisible( true );
		this.bottomComponent.repaint();
		repaint();
		// updateUI reapplies the look and feel after the component swap.
		updateUI();
	}

	public JLabel getStatusLabel()
	{
		return this.jlbStatusValue;
	}
}
