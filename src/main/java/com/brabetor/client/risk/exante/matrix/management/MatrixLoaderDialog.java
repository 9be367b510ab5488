/*
 * Shows a modal dialog that lists the CSV files in a matrix directory, uploads a chosen local CSV
 * file into that directory and deletes the selected files from it. The path in the text field
 * drives the upload button's enabled state, and the upload button sends that path to uploadMatrix.
 * After every upload or delete, refreshMatrixMos lists the directory again and replaces the
 * contents of the shared moSet, which is what the table shows. The table writes its selection into
 * selectionHandler, and DeleteMatrixAction reads that selection when it runs.
 */
package com.brabetor.client.risk.exante.matrix.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.wservices.FileInfo;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.upload.FileUploadUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.ExtensionFileFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MatrixLoaderDialog extends JDialog
{
	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes; uploadMatrix rejects files of this size or larger.
	 */
	private static final int FILE_MAX_SIZE = 100 * 1024 * 1024;
	
	private final JTextField matrixPathTextField = new JTextField();
	
	/**
	 * Holds one managed object per listed file; the table is bound to this instance, so refreshes
	 * replace its contents rather than the set itself.
	 */
	private final MoSet moSet;
	
	/**
	 * Directory used for listing, uploading and deleting; when null, refreshMatrixMos shows a
	 * message and leaves the table unfilled.
	 */
	private final String matrixDirectoryOutputPath;
	
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Shared by the table, which records selections into it, and DeleteMatrixAction, which reads
	 * them.
	 */
	private final MoSelectionHandler selectionHandler;
	
	private final Component parentPanel;
	
	public MatrixLoaderDialog(final Component parentPanel,
			final String matrixDirectoryOutputPath, final MoDescriptionHandler descriptionHandler)
	{
		super(JOptionPane.getFrameForComponent(parentPanel), ATRResource.getString("matrixFileManager.title"));
		
		this.parentPanel = parentPanel;
		this.matrixDirectoryOutputPath = matrixDirectoryOutputPath;
		this.descriptionHandler = descriptionHandler;
		this.selectionHandler = new MoSelectionHandler();
		
		// The set must exist before createLayout, because createMatrixTable binds the table to it
		// and createLayout fills it.
		moSet = MoSetBuilder.init().getMoSet();
		
		createLayout();
		
		setModal(true);
		setResizable(true);
	}
	
	private void createLayout()
	{
		final JPanel pathPanel = createPathPanel();
		final JPanel closePanel = GUIGridPanelBuilder.init(10)
				.add(createCloseButton())
				.getPanel();

		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(pathPanel, BorderLayout.NORTH);
		panel.add(createMatrixTable(), BorderLayout.CENTER);
		panel.add(closePanel, BorderLayout.SOUTH);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		
		// Runs after the table is built so the first listing appears in it; a missing-directory
		// message here pops up during construction, before the dialog is shown.
		refreshMatrixMos();
		
		setPreferredSize(new Dimension(1350, 600));
		setMinimumSize(new Dimension(1350, 600));
		setSize(new Dimension(1350, 600));
	}
	
	private JPanel createPathPanel()
	{
		matrixPathTextField.setName("matrixPath");
		matrixPathTextField.setPreferredSize(new Dimension(250, 20));
		matrixPathTextField.setMinimumSize(new Dimension(250, 20));

		final JPanel buttonPanel = GUIGridPanelBuilder.initAnchorRight()
				.add(createChooseFileButton())
				.add(createUploadButton())
				.getFilledPanel();

		final JPanel pathPanel = new JPanel(new GridBagLayout());
		pathPanel.add(matrixPathTextField, new GridBagConstraints(0, 0,
				1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		pathPanel.add(buttonPanel, new GridBagConstraints(1, 0,
				1, 1, 0.0, 1.0, GridBagConstraints.CENTER, 
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		pathPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("addMatrix")));
		return pathPanel;
	}
	
	private JButton createUploadButton()
	{
		final JButton uploadButton = new JButton(IconsResource.getImageIcon("file"));
		uploadButton.setName("uploadBtn");
		uploadButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e) {
				final String specificMatrixPath = matrixPathTextField.getText();
				// The button is already disabled for empty text, but the path is checked again
				// before uploading.
				if (!StringUtils.isEmptyString(specificMatrixPath)) {
					uploadMatrix(specificMatrixPath);
				}
			}
		});
		
		uploadButton.setPreferredSize(new Dimension(20, 20));
		uploadButton.setMinimumSize(new Dimension(20, 20));
		uploadButton.setSize(new Dimension(20, 20));
		// Starts disabled because the field starts empty; the document listener below turns it on
		// and off.
		uploadButton.setEnabled(false);
		
		// Each of the three events recomputes the state from the full text, so typing, pasting,
		// clearing and setText from the chooser all update the button.
		matrixPathTextField.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(final DocumentEvent e) {
				uploadButton.setEnabled(!StringUtils.isEmptyString(matrixPathTextField.getText()));
			}
			
			@Override
			public void removeUpdate(final DocumentEvent e) {
				uploadButton.setEnabled(!StringUtils.isEmptyString(matrixPathTextField.getText()));
			}
			
			@Override
			public void changedUpdate(final DocumentEvent e) {
				uploadButton.setEnabled(!StringUtils.isEmptyString(matrixPathTextField.getText()));
			}
		});
		
		return uploadButton;
	}
	
	private JButton createChooseFileButton()
	{
		final JButton chooseFileButton = new JButton("...");
		chooseFileButton.setName("chooseFileBtn");
		
		// Created once per button, so the chooser keeps its last directory between clicks.
		final JFileChooser fileChooser = new JFileChooser();

		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooseFileButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Limits the chooser to files with the csv extension.
				final ExtensionFileFilter filter = new ExtensionFileFilter(new String[] { "csv" },
						ATRResource.getString("csv.format"));
				fileChooser.setFileFilter(filter);
				final int returnVal = fileChooser.showOpenDialog(JOptionPane.getFrameForComponent(parentPanel));
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					refreshMatrixPath(fileChooser.getSelectedFile());
				} else {
					// On cancel the field keeps its text, because refreshMatrixPath ignores null.
					refreshMatrixPath(null);
				}
			}
		});
		
		JComponentUtils.resizeComponent(chooseFileButton, new Dimension(20, 20));
		
		return chooseFileButton;
	}

	private JScrollPane createMatrixTable()
	{
		final JMoTable matrixTable = JMoTableBuilder.init(
				MatrixObjectType.INSTANCE, moSet, selectionHandler,
				descriptionHandler, MoStatusProvider.NULL, false)
				.addColumn(ATRResource.getString("Name"), MatrixObjectType.NAME)
				.setSelectionMultiple(true)
				.getTable();
		
		final JMoPopupMenu popupMenu = new JMoPopupMenu();
		popupMenu.addAction(new DeleteMatrixAction());
		
		matrixTable.setPopupMenu(popupMenu);
		
		final JScrollPane scrollPane = new JScrollPane(matrixTable);
		scrollPane.setPreferredSize(new Dimension(300, 500));
		scrollPane.setMinimumSize(new Dimension(300, 500));
		
		scrollPane.setBorder(BorderFactory.createTitledBorder(
				ATRResource.getString("matrixFiles")));
		return scrollPane;
	}
	
	private JButton createCloseButton()
	{
		final JButton closeButton = new JButton(ATRResource.getString("button.Close"));
		closeButton.setIcon(IconsResource.getImageIcon("cancelButton"));
		closeButton.setName("closeBtn");
		closeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				dispose();
			}
		});
		return closeButton;
	}
	
	private void refreshMatrixPath(final File specificFile)
	{
		if (specificFile == null) {
			return;
		}
		// Setting the text fires the document listener, which enables the upload button.
		matrixPathTextField.setText(specificFile.getPath());
	}
	
	private void refreshMatrixMos()
	{
		// Starts empty, so if listing throws, the loop below runs zero times and the table is
		// cleared.
		String[] matrixNames = new String[0];
		
		try {
			// This return skips the replaceAll below, so the table keeps its current rows (none at
			// construction).
			if (matrixDirectoryOutputPath == null) {
				MessageDialog.showMessageDialog(this, 
						ATRResource.getMessage("missingValueForSystemParameter", 
								ATTRParamType.MO_MATRIX_INPUT_DIR.getParamName()));
				return;
			}
			
			matrixNames = FileUploadUtils.listFiles(
					matrixDirectoryOutputPath, new String[] { "csv" });
		} catch (BsmApplicationException e) {
			// Execution continues with the empty array, so the table ends up empty after the
			// error.
			ExceptionDialog.showException(e);
		}
		
		final List<ManagedObject> matrixMos = new ArrayList<ManagedObject>();
		
		for (int i=0; i<matrixNames.length; i++) {
			final String matrixName = matrixNames[i];
			
			// The ID is the file's position in this listing, e.g. a.csv and b.csv get 0 and 1; IDs
			// are reassigned on every refresh, so they do not follow a file.
			final ManagedObject matrixMo = ManagedObjectBuilder.init(MatrixObjectType.INSTANCE)
					.set(MatrixObjectType.ID, i)
					.set(MatrixObjectType.NAME, matrixName)
					.getMo();
			
			matrixMos.add(matrixMo);
		}
		
		// Replaces the contents of the same set instance, because the table was built on this set.
		moSet.replaceAll(matrixMos);
	}
	
	private void uploadMatrix(final String matrixPath)
	{
		try {
			final File file = new File(matrixPath);
			
			// A missing file gets the same "fileTooBig" message; a file of exactly 104,857,600
			// bytes is rejected, because the test is >=.
			if (!file.exists() || file.length() >= FILE_MAX_SIZE) {
				MessageDialog.showMessageDialog(this, ATRResource.getString("fileTooBig"));
				return;
			}
			
			// The destination is the dialog's matrix directory.
			final FileInfo fileInfo = new FileInfo(new File(matrixPath), matrixDirectoryOutputPath);
			
			FileUploadUtils.upload(fileInfo);
			
			// Lists the directory again so the uploaded file appears in the table.
			refreshMatrixMos();
		} catch (BsmApplicationException e) {
			ExceptionDialog.showException(e);
		}
	}
	
	/**
	 * Describes the rows of the table: one NAME string per file, keyed by an integer ID.
	 */
	private static class MatrixObjectType
	{
		/**
		 * Must be declared first: static fields initialize in order, so INSTANCE, NAME and ID all
		 * need the builder to exist already.
		 */
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
				"matrix").setTableName("MATRIX");
		
		public static final ObjectType INSTANCE = builder.getObjectType();
		
		public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString();
		public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
		
		static {
			// Runs after NAME and ID are created, making ID the key of the type.
			builder.addKey(ID);
		}
	}
	
	private class DeleteMatrixAction extends CustomAbstractAction
	{
		private DeleteMatrixAction()
		{
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
			putValue(Action.NAME, ATRResource.getString("button.Remove"));
			putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
		}
		
		@Override
		public void actionPerformed()
		{
			// Can return several rows, because the table allows multiple selection.
			final ManagedObject[] matrixMos = selectionHandler.getLastSelectedMos(MatrixObjectType.INSTANCE);
			
			if (matrixMos.length == 0) {
				return;
			}
			
			final Message message;			
			// The confirmation text depends on whether one file or several are selected.
			if (matrixMos.length == 1) {
				message = Message.warning("msg.deleteOneMatrix.confirmation");
			} else {
				message = Message.warning("msg.deleteSomeMatrix.confirmation");
			}
			
			final boolean ret = MessageDialog.showConfirmDialog(MatrixLoaderDialog.this, message);
			
			if (!ret) {
				return;
			}

			try {
				// Files are deleted one at a time. If one delete throws, the later ones are
				// skipped, and the table is listed again so it only shows the files that remain.
				for (ManagedObject matrixMo : matrixMos)
				{
					final String matrixName = matrixMo.get(MatrixObjectType.NAME);
					
					// The file to delete is built from the directory and the listed file name.
					FileUploadUtils.delete(new File(matrixDirectoryOutputPath, matrixName).getPath());
				}
				
				refreshMatrixMos();
			} catch (BsmApplicationException e) {
				ExceptionDialog.showException(e);
				refreshMatrixMos();
			}	
		}
	}
}
