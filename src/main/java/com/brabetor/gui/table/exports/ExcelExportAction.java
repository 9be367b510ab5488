/*
 * Exports each table of the provider twice: into one sheet of an .xls workbook and, in the same
 * pass, into a single semicolon-separated CSV file. Each adapter is exported, its clipboard text
 * is read, and the tab- and newline-separated text is split into cells written to both outputs.
 * Before each table's rows the CSV gets the sheet name as a record of its own. Both files use the
 * chosen path with ".csv" and ".xls" appended, and the workbook is written only after the CSV is
 * closed. Failures are logged, not shown to the user.
 */
package com.brabetor.gui.table.exports;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.util.files.csv.CsvWriter;
import com.brabetor.gui.table.excel.ExcelAdapterContainer;
import com.brabetor.gui.table.excel.ExcelAdaptersProvider;
import com.brabetor.gui.table.excel.ExcelTableAdapter;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelExportAction extends AbstractExportAction {

	private static final Log log = LogFactory.getLog(ExcelExportAction.class);

	public static ExcelExportAction initForDirectory(Component parent, String fileName,
			ExcelAdaptersProvider excelAdaptersProvider) {
		return new ExcelExportAction(parent, fileName, excelAdaptersProvider,
				JFileChooser.DIRECTORIES_ONLY, ATRResource.getString("enter.directory"));
	}

	public static ExcelExportAction initForFile(Component parent, ExcelAdaptersProvider excelAdaptersProvider) {
		return new ExcelExportAction(parent, null, excelAdaptersProvider,
				JFileChooser.FILES_ONLY, ATRResource.getString("enter.file.name"));
	}

	private ExcelExportAction(Component parent, String fileName, ExcelAdaptersProvider excelAdaptersProvider,
			int fileSelectionMode, String fileChooserTitle) {
		super(fileName, excelAdaptersProvider, parent, fileSelectionMode, fileChooserTitle);
		putValue(Action.NAME, ATRResource.getString("Export"));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("excel"));
	}

	private static void parse(HSSFWorkbook wb, String tableContent, String name, CsvWriter csvWriter) {
		HSSFSheet sheet = wb.createSheet(name);
		// Only newline-terminated lines become rows; text after the last newline is not parsed.
		int indexLine = tableContent.indexOf('\n');
		int lineNumber = 0;
		// Set for each table; endRecord after every line then ends the CSV record with a bare
		// newline.
		csvWriter.setRecordDelimiter('\n');
		try {
			while (indexLine > -1) {
				String line = tableContent.substring(0, indexLine + 1);
				parseRow(line, lineNumber++, sheet, csvWriter);
				tableContent = tableContent.substring(indexLine + 1);
				indexLine = tableContent.indexOf('\n');
				csvWriter.endRecord();
			}
		} catch (Exception e) {
			log.error("An error occured while writing CSV in Excel file", e);

		}
	}

	private static void parseRow(String line, int lineNumber, HSSFSheet sheet, CsvWriter csvWriter) {
		// Fields are cut at each tab, and the text after the last tab up to the newline becomes
		// the final cell: "a\tb\n" gives cells "a" and "b", while a line with no tab yields an
		// empty row.
		int indexTab = line.indexOf('\t');
		int col = 0;
		HSSFRow row = sheet.createRow(lineNumber);
		try {
			while (indexTab > -1) {
				String value = line.substring(0, indexTab);
				line = line.substring(indexTab + 1);
				// The same value goes to the sheet cell and to the current CSV record, keeping
				// both outputs column-aligned.
				row.createCell((short) col++,
						org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING)
						.setCellValue(new HSSFRichTextString(value));
				csvWriter.write(value);
				indexTab = line.indexOf('\t');
				int indexEndOfLine = line.indexOf('\n');
				if (indexTab == -1 && indexEndOfLine > -1) {
					value = line.substring(0, indexEndOfLine);
					row.createCell((short) col++,
							org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING)
							.setCellValue(new HSSFRichTextString(value));
					csvWriter.write(value);
				}
			}
		} catch (Exception e) {
			log.error("An error occured while writing CSV in Excel file", e);

		}

	}

	@Override
	protected void writeFiles(String filePath) {
		try {
			HSSFWorkbook wb = new HSSFWorkbook();
			List<ExcelAdapterContainer> excelAdapterContainers = excelAdaptersProvider.getExcelAdapterContainers();
			// ISO-8859-1 and ';' fix the CSV's encoding and delimiter; the finally block closes
			// the writer even if a table fails.
			CsvWriter csvWriter = new CsvWriter(filePath + ".csv", ';', Charset.forName("ISO-8859-1"));
			try {
				for (ExcelAdapterContainer excelAdapterContainer : excelAdapterContainers) {
					String name = excelAdapterContainer.getName();
					ExcelTableAdapter adapter = (ExcelTableAdapter) excelAdapterContainer.getExcelTableAdapter();
					// Sheet names get the same character replacement as file names, plus brackets.
					name = checkSheetName(name);
					csvWriter.write(name);
					csvWriter.endRecord();
					// Each table is exported before its clipboard text is read and parsed into a
					// sheet of the same name.
					adapter.export();
					String tableContent = adapter.getClipboardContent();
					parse(wb, tableContent, name, csvWriter);
				}
			} finally {
				csvWriter.close();
			}
			try {
				FileOutputStream fileOut = new FileOutputStream(filePath + ".xls");
				try {
					wb.write(fileOut);
				} finally {
					fileOut.close();
				}
			} catch (IOException e) {
				log.error("An error occured while writing CSV in Excel file", e);
			}
		} catch (Exception e) {
			log.error("An error occured while writing CSV in Excel file", e);
		}
	}

}
