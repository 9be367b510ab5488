package com.brabetor.client.di.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.generator.GeneratorSql;
import com.brabetor.core.sql.generator.GeneratorSqlUtils;
import com.brabetor.core.sql.generator.OracleGeneratorSql;
import com.brabetor.core.sql.generator.SqlServerGeneratorSql;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryBuilder;
import com.brabetor.di.dictionaries.xml.XmlDictionaryParser;
import com.brabetor.di.utils.RecordingMessageHandler;
import com.brabetor.gui.DefaultFileChooser;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.di.operations.DIDictionaryLoadOpContext;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * A panel aimed to select a XML file, check the dictionary and then create the patches
 */
@SuppressWarnings("ALL")
public class DILoadDictionaryPanel extends AbstractJMoPanel
{

	/**
	 * The dictionary generated after parsing the imported XML dictionnary
	 */
	private Dictionary dictionary;

	/**
	 * XML String read in the imported XML dictionnary
	 */
	private String xmlDictionary;

	/**
	 * Access to the MOs
	 */
	private final MoAccess moAccess;
	/**
	 * Database product name; getGeneratorSql only recognises Oracle and SQL Server names and
	 * returns null for any other.
	 */
	private final String dataBaseProductName;

	/**
	 * Result of the SQL scripts after parsing the imported XML
	 */
	private JPanel resultPanel;

	/**
	 * The File Chooser to select the required XML
	 */
	private final DefaultFileChooser fileChooser;

	/**
	 * The constructor of the panel
	 * @param moAccess access to the MOs
	 * @param dataBaseProductName the database product name, used to pick the SQL generator
	 */
	public DILoadDictionaryPanel(
			MoAccess moAccess,
			String dataBaseProductName
	) {
		this.moAccess = moAccess;
		this.dataBaseProductName = dataBaseProductName;
		this.fileChooser = new DefaultFileChooser(new String[]{"xml"}, "XML dictionary");
		this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		this.createLayout();
	}

	/**
	 * Getter for testing
	 * @return the file chooser
	 */
	DefaultFileChooser getFileChooser() {
		return this.fileChooser;
	}

	/**
	 * Create the panel
	 */
	protected void createLayout() {
		JButton parseBtn = new JButton("Parse");
		JButton generatePatchBtn = new JButton("Generate Patch");
		JButton displayXmlBtn = new JButton("Display Selected File XML");
		JButton showDatabaseXMLBtn = new JButton("Display Current XML");
		JButton showDocXMLBtn = new JButton("Display Current Documentation XML");

		JTextArea jTextArea = new JTextArea();
		jTextArea.setName("xmlText");
		jTextArea.setEditable(false);

		generatePatchBtn.setEnabled(false);

		// Both fields are cleared first, so a failed parse leaves no stale dictionary for the
		// patch or display buttons to pick up.
		parseBtn.addActionListener(e -> {
			this.dictionary = null;
			this.xmlDictionary = null;
			generatePatchBtn.setEnabled(false);
			try {
				loadXmlString(this.fileChooser);
				RecordingMessageHandler followupHandler = new RecordingMessageHandler();
				ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
				// The builder and the parser share one message handler, so writeLogs can report
				// parse problems and build problems together.
				DictionaryBuilder dictionaryBuilder = DictionaryBuilder.init(followupHandler, objectTypesRepository);
				XmlDictionaryParser.parse(this.xmlDictionary, dictionaryBuilder, followupHandler, objectTypesRepository);
				this.dictionary = dictionaryBuilder.get();
				StringBuilder buffer = writeLogs(followupHandler);
				jTextArea.setText(buffer.toString());
				// Generate Patch is enabled only after a parse reaches this line. Each parse
				// disables it first, so a failed parse leaves it off.
				generatePatchBtn.setEnabled(true);
			} catch (Exception e1) {
				// Any failure (unreadable file, parse error) puts its message in the text area
				// instead of the logs.
				jTextArea.setText(e1.getLocalizedMessage());
			} finally {
				// This runs whether the parse succeeded or failed, so the text area always
				// replaces the current contents of the result panel.
				addText(jTextArea);
			}
		});

		generatePatchBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The drop and create scripts are rebuilt from scratch on every click. The drop
				// script reloads the stored dictionary from the database each time.
				JTabbedPane patchPanel = new JTabbedPane();
				patchPanel.add(ATRResource.getString("loadDico.dropPatch"), createDropPanel());
				patchPanel.add(ATRResource.getString("loadDico.createPatch"), createCreatePanel());
				resultPanel.removeAll();
				resultPanel.add(patchPanel);
				resultPanel.repaint();
				resultPanel.revalidate();

			}

			private JPanel createDropPanel() {
				JPanel dropPanel = new JPanel(new BorderLayout());
				JTextArea dropTextArea = new JTextArea();
				dropTextArea.setName("dropPatch");
				dropTextArea.setText(createDropPatch());
				dropPanel.add(new JScrollPane(dropTextArea));
				return dropPanel;
			}

			private JPanel createCreatePanel() {
				JPanel createPanel = new JPanel(new BorderLayout());
				JTextArea createTextArea = new JTextArea();
				createTextArea.setName("createPatch");
				createTextArea.setText(createCreatePatch());
				createPanel.add(new JScrollPane(createTextArea));
				return createPanel;
			}
		});

		displayXmlBtn.addActionListener(e -> {

			jTextArea.setText(loadXmlfromFile(this.fileChooser));
			addText(jTextArea);
		});

		showDatabaseXMLBtn.addActionListener(e -> {

			String[] xmlDico = loadDicoFromBase();
			StringBuilder s = new StringBuilder();
			for (String aXmlDico : xmlDico) {
				s.append(aXmlDico);
			}

			jTextArea.setText(s.toString());
			addText(jTextArea);
		});

		// The result is discarded. The load still runs, with its error dialog callback, but
		// nothing is displayed.
		showDocXMLBtn.addActionListener(e -> {
			loadDicoFromBase();
		});

		JPanel buttons = GUIGridPanelBuilder.initAnchorRight()
				.add(showDatabaseXMLBtn)
				.add(displayXmlBtn)
				.add(parseBtn)
				.add(generatePatchBtn)
				.add(showDocXMLBtn)
				.getFilledPanel();

		JPanel chooser = GUIGridPanelBuilder.init()
				.add(new JLabel("Dictionary Path"))
				.add(this.fileChooser)
				.getPanel();

		this.setLayout(new BorderLayout());
		this.add(chooser, BorderLayout.NORTH);
		this.resultPanel = new JPanel(new BorderLayout());
		this.add(this.resultPanel, BorderLayout.CENTER);
		this.add(buttons, BorderLayout.SOUTH);


		this.setMinimumSize(new Dimension(800, 600));
		this.setPreferredSize(new Dimension(800, 600));
	}

	/**
	 * This rereads the currently selected file on every call. A read failure
	 * returns the exception message as the displayed text.
	 */
	private String loadXmlfromFile(DefaultFileChooser fileChooser) {
		String returnString;
		try

		{
			loadXmlString(fileChooser);
			returnString = this.xmlDictionary;

		} catch (IOException e1) {
			returnString = e1.getLocalizedMessage();
		}
		return returnString;
	}

	/**
	 * Add a scroll pane with the JTextArea to the resultPanel
	 * @param jTextArea text to show
	 */
	private void addText(JTextArea jTextArea) {
		// The whole result panel is replaced. revalidate follows the removeAll/add so that the
		// layout picks up the new child.
		this.resultPanel.removeAll();
		this.resultPanel.add(new JScrollPane(jTextArea));
		this.resultPanel.repaint();
		this.resultPanel.revalidate();
	}

	/**
	 * Create a drop patch for a dictionary saved on DataBase
	 * @return drop SQL scripts
	 */
	private String createDropPatch() {
		// The stored XML has already been reformatted with extra newlines by loadDicoFromBase
		// before it is parsed here.
		String[] oldXmlDico = loadDicoFromBase();

		RecordingMessageHandler followupHandler = new RecordingMessageHandler();
		ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
		// All stored XML fragments feed one builder, so the drop script covers the streams of
		// every fragment combined.
		DictionaryBuilder dictionaryBuilder = DictionaryBuilder.init(followupHandler, objectTypesRepository);
		try {
			for (String aXmlDico : oldXmlDico) {
				XmlDictionaryParser.parse(aXmlDico, dictionaryBuilder, followupHandler, objectTypesRepository);
			}
		} catch (Exception e) {
			// Any parse failure shows its message as the drop script.
			return e.getLocalizedMessage();
		}
		Dictionary oldDico = dictionaryBuilder.get();
		if (oldDico != null) {
			try {
				StringBuilder sqlScript = new StringBuilder();
				String[] streams = oldDico.getStreamNames();
				for (String stream : streams) {
					ObjectType objectType = oldDico.getObjectType(stream);
					sqlScript.append("DROP TABLE ").append(objectType.getTableName());
					// Statements are separated by a line holding only "#", the same separator the
					// create script ends with.
					sqlScript.append("\n#\n");
				}
				return sqlScript.toString();
			} catch (Exception e) {
				return e.getLocalizedMessage();
			}
		} else {
			return "";
		}

	}

	/**
	 * Create Create Patch
	 * @return create SQL Scripts
	 */
	private String createCreatePatch() {
		if (this.dictionary != null) {
			try {
				String[] streams = this.dictionary.getStreamNames();
				// Streams are sorted by name so the create script order does not depend on the
				// dictionary's internal order.
				Arrays.sort(streams);
				List<ObjectType> types = new ArrayList<ObjectType>();
				for (String stream : streams) {
					ObjectType objectType = this.dictionary.getObjectType(stream);
					types.add(objectType);
				}
				ObjectType[] objectTypes = types.toArray(new ObjectType[0]);
				StringBuilder sql = new StringBuilder();
				// This can be null for a database that is neither Oracle nor SQL Server. The
				// resulting exception is caught below, and its message is shown as the script.
				GeneratorSql generatorSql = getGeneratorSql();
				GeneratorSqlUtils.generateSQLObjectType(generatorSql, objectTypes, sql);
				// The sys key/value init query comes after all the object-type DDL.
				sql.append(generatorSql.getConnectivity().getInitSysKeyValueQuery());
				return sql.append("\n#\n").toString();
			} catch (Exception e) {
				return e.getLocalizedMessage();
			}
		} else {
			return "";
		}

	}

	private GeneratorSql getGeneratorSql() {
		if (DbFactory.isOracleDatabase(this.dataBaseProductName)) {
			return new OracleGeneratorSql();
		}

		if (DbFactory.isSqlServerDatabase(this.dataBaseProductName)) {
			return new SqlServerGeneratorSql();
		}
		return null;
	}

	/**
	 * Retrieve the XML saved on database, with a line break after each tag
	 * @return the XML strings loaded from database
	 */
	private String[] loadDicoFromBase() {
		// Errors from the operation are reported through a dialog owned by this panel.
		DIDictionaryLoadOpContext context = DIDictionaryLoadOpContext.init(new MoOperationErrorCallbackDialog(this));
		this.moAccess.runOperation(context);
		String[] xml = context.getDictionary();

		for (int i = 0; i < xml.length; i++) {
			String dico = xml[i];
			// ">" is replaced first and "/>" second, so a self-closing tag ends up followed by two
			// newlines. For example "<a/>" becomes "<a/>\n\n".
			dico = dico.replaceAll(">", ">\n").replaceAll("/>", "/>\n");
			// Three trailing newlines visually separate fragments when the display button
			// concatenates them.
			dico += "\n\n\n";
			// The array returned by the context is modified in place.
			xml[i] = dico;

		}
		return xml;
	}

	/**
	 * Get XML from selected file.
	 * @param fileChooser a reference content the file path
	 * @throws IOException if the file cannot be read
	 */
	private void loadXmlString(DefaultFileChooser fileChooser) throws IOException {
		String path = fileChooser.getPath();
		File file = new File(path);
		InputStream inputStream = new FileInputStream(file);
		InputStreamReader xmldata = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(xmldata);
		String line;

		StringBuilder tmp = new StringBuilder();

		// readLine strips line terminators, so every line is re-terminated with "\n". The stored
		// text therefore always ends with a newline, even when the file did not.
		while ((line = bufferedReader.readLine()) != null) {
			line += "\n";
			tmp.append(line);
		}
		// The field is set only after the whole file has been read. If reading throws, the field
		// stays null and the readers are not closed.
		this.xmlDictionary = tmp.toString();
		bufferedReader.close();
		xmldata.close();
	}

	/**
	 * Write follow and creation logs
	 * @return the logs
	 */

	private StringBuilder writeLogs(RecordingMessageHandler followupHandler) {
		StringBuilder buffer = new StringBuilder();
		//Dictionary Possible Error
		buffer.append(followupHandler.getMessages().size()).append(" error(s) found.").append("\n");
		for (Message msg : followupHandler.getMessages()) {
			buffer.append(msg.toString()).append("\n");
		}
		buffer.append("\n").append("=====================").append("\n");

		//List all stream that will be created.
		String[] streamNames = this.dictionary.getStreamNames();
		List<String> orderedNames = new ArrayList<String>(Arrays.asList(streamNames));
		Collections.sort(orderedNames);
		for (String streamName : orderedNames) {
			Dictionary.Stream stream = this.dictionary.getStream(streamName);
			buffer.append("Created streams:").append(streamName)
					.append(" - Nb fields created:").append(stream.getFieldsCount()).append("\n");
		}
		return buffer;
	}

	/**
	 * Detects a modification of the panel
	 * @return true if the panel is modified
	 */
	public boolean isModified() {
		return false;
	}

	/**
	 * Validates the management of any modifications
	 * @return true if the validation succeeds
	 */
	@Override
	public boolean commit() {
		return false;
	}
}
