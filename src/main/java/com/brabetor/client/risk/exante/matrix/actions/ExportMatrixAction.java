/*
 * Writes the matrix lines of a MoSet to a semicolon-separated CSV file chosen by the user. The
 * constructor fixes the sorted, capped list of line objects. exportMatrix reopens a file chooser
 * until the user cancels or picks an acceptable name. export then writes a header of entity
 * counters and one record per line object, both in the same order.
 */
package com.brabetor.client.risk.exante.matrix.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.exante.matrix.model.MatrixLinesManagerBasedOnMoSet;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.files.csv.CsvWriter;
import com.brabetor.gui.ExtensionFileFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportMatrixAction extends CustomAbstractAction {

	private static final Log LOG = LogFactory.getLog(ExportMatrixAction.class);

	private final Component parent;
	private final MatrixLinesManagerBasedOnMoSet matrixLinesManager;
	private List<ManagedObject> lineMos;
	private static final int MAX_EXCEL_COLUMNS = 256;
	private static final String CSV_EXTENSION = ".csv";

	
	public ExportMatrixAction(Component parent, MoSet moSet, MatrixLinesManagerBasedOnMoSet matrixLinesManager) {
		this.parent = parent;
		this.matrixLinesManager = matrixLinesManager;
		this.lineMos = moSet.getAll(matrixLinesManager.getLineObjectType());
		// Lines follow the natural order of ManagedObject, and only the first MAX_EXCEL_COLUMNS
		// are kept: 300 lines leave indexes 0 to 255.
		Collections.sort(lineMos);
		if(lineMos.size() > MAX_EXCEL_COLUMNS){
			this.lineMos = lineMos.subList(0, MAX_EXCEL_COLUMNS);
		}
		putValue(AbstractAction.NAME, ATRResource.getString("exportToCsvFile"));
		putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("export.icon"));
		putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("exportToCsvFile"));
		setEnabled(true);
	}

	
	@Override
	public void actionPerformed() {
		exportMatrix();
	}

	private void exportMatrix(){
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		ExtensionFileFilter filter = new ExtensionFileFilter(new String[] { "csv" }, ATRResource.getString("csv.format"));
		fileChooser.setFileFilter(filter);
	
		fileChooser.setDialogTitle(ATRResource.getString("enter.csv.name"));
		int returnVal = fileChooser.showDialog(parent, "Ok");
		
		List<String> forbiddenCharac = getForbiddenCharac();
		
		boolean isAcceptable = selectFile(returnVal, fileChooser, forbiddenCharac);
		
		// Loops while selectFile reports a rejected name; cancelling ends the loop because
		// selectFile then returns true without exporting.
		while(!isAcceptable){
			fileChooser.setDialogTitle(ATRResource.getString("enter.csv.name"));
			returnVal = fileChooser.showDialog(parent, "Ok");
			isAcceptable = selectFile(returnVal, fileChooser, forbiddenCharac);			
		}
	}

	private List<String> getForbiddenCharac() {
		List<String> forbiddenCharac = new ArrayList<String>();
		forbiddenCharac.add("/");
		forbiddenCharac.add("\\");
		forbiddenCharac.add("?");
		forbiddenCharac.add("%");
		forbiddenCharac.add("*");
		forbiddenCharac.add(":");
		forbiddenCharac.add("|");
		forbiddenCharac.add(";");
		forbiddenCharac.add("\"");
		forbiddenCharac.add(">");
		forbiddenCharac.add("<");
		return forbiddenCharac;
	}
	
	private boolean selectFile(int returnVal, JFileChooser fileChooser, List<String> forbiddenCharac) {
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			boolean fileNameValid = checkFileName(fileChooser, forbiddenCharac);
			if(!fileNameValid){				
				return false;
			} 
			export(fileChooser);
		}
		return true;
	}

	private boolean checkFileName(JFileChooser fileChooser, List<String> forbiddenCharac) {
		File selectedFile = fileChooser.getSelectedFile();
		// With no selected file the name counts as invalid, but no warning is shown, so the
		// chooser simply reopens.
		if(selectedFile == null){
			return false;
		}
		// Only the last path element is checked; the first forbidden character found shows one
		// warning and rejects the name.
		String name = selectedFile.getName();
		for (String forbiddenChar : forbiddenCharac) {
			if(name.indexOf(forbiddenChar) >= 0){
				JOptionPane.showMessageDialog(parent, ATRResource.getString("fileName.isNot.valid"), ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		} 
		return true;
	}

	private void export(JFileChooser fileChooser) {
		try {
			String fileName = fileChooser.getSelectedFile().getAbsolutePath();
			// Appends the extension unless the path already ends with it: "risk" becomes
			// "risk.csv", "risk.csv" stays, and the case-sensitive test turns "risk.CSV" into
			// "risk.CSV.csv".
			if(!fileName.endsWith(CSV_EXTENSION)){
				fileName += CSV_EXTENSION;
			}
			// Cells are separated by ';' and encoded as ISO-8859-1; records end with a single
			// newline.
			CsvWriter csvWriter = new CsvWriter(fileName, ';', Charset.forName("ISO-8859-1"));
			try {
				csvWriter.setRecordDelimiter('\n');
				writeHeader(csvWriter);
				writeLines(csvWriter);
			} finally {
				// Closing in finally releases the file even when a write fails; any IOException is
				// only logged, with no message to the user.
				csvWriter.close();
			}
		} catch (IOException e) {
			LOG.error(e);
		}
	}

	/**
	 * Each record holds the entity name, its counter, then every non-key DoubleField of the type
	 * in field order; fields of other types are skipped.
	 */
	private void writeLines(CsvWriter csvWriter) throws IOException {
		for (ManagedObject lineMo : lineMos) {
			String name = matrixLinesManager.getEntityName(lineMo);
			csvWriter.write(name);
			csvWriter.write(IntegerUtils.get(lineMo.get(matrixLinesManager.getEntityCounterField())));
			List<Field> withoutKeyFields = lineMo.getObjectType().getFieldsWithoutKeyFields();
			for (Field withoutKeyField : withoutKeyFields) {
				if(withoutKeyField instanceof DoubleField) {
					Double value = (Double) lineMo.get(withoutKeyField);
					csvWriter.write(DoubleUtils.toString(value));
				}
			}
			csvWriter.endRecord();
		}
	}


	private void writeHeader(CsvWriter csvWriter)throws IOException {
		// Two empty cells sit above the name and counter columns, then one counter per line object
		// in row order.
		csvWriter.write("");
		csvWriter.write("");
		for (ManagedObject lineMo : lineMos) {
			csvWriter.write(IntegerUtils.get(lineMo.get(matrixLinesManager.getEntityCounterField())));
		}
		csvWriter.endRecord();
	}
	
}
