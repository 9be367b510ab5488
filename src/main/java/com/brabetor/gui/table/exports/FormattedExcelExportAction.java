/*
 * Exports every table of the provider into its own sheet of a streaming .xlsx workbook, letting
 * each adapter write formatted rows through a shared style provider. The file is then written and
 * handed to the display callback, and the workbook's temporary data is disposed in finally. Any
 * failure shows an error dialog with the file name and stack trace instead of logging.
 */
package com.brabetor.gui.table.exports;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.table.excel.ExcelAdapterContainer;
import com.brabetor.gui.table.excel.ExcelAdaptersProvider;
import com.brabetor.gui.table.excel.FormattedExcelStyleProvider;
import com.brabetor.gui.table.excel.FormattedExcelTableAdapter;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

@SuppressWarnings("serial")
public class FormattedExcelExportAction extends AbstractExportAction {

	/**
	 * Row window of the streaming workbook: rows beyond this count are flushed from memory to
	 * temporary storage.
	 */
	private static final int FLUSH_LIMIT = 10000;

	private final DisplayFileFunctor displayFileFunctor;

	public static FormattedExcelExportAction initForFile(Component parent,
			ExcelAdaptersProvider excelAdaptersProvider, DisplayFileFunctor displayFileFunctor) {
		return new FormattedExcelExportAction(parent, null, excelAdaptersProvider,
				JFileChooser.FILES_ONLY, ATRResource.getString("enter.file.name"), displayFileFunctor);
	}

	private FormattedExcelExportAction(Component parent, String fileName,
			ExcelAdaptersProvider excelAdaptersProvider, int fileSelectionMode, String fileChooserTitle,
			DisplayFileFunctor displayFileFunctor) {
		super(fileName, excelAdaptersProvider, parent, fileSelectionMode, fileChooserTitle);
		this.displayFileFunctor = displayFileFunctor;
		putValue(Action.NAME, ATRResource.getString("Export"));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("excel"));
	}

	@Override
	protected void writeFiles(String filePath) {
		String excelFilePath = filePath;
		// Adds the extension only when it is missing: "report" becomes "report.xlsx", while
		// "report.xlsx" stays as it is.
		if (!filePath.endsWith(".xlsx")) {
			excelFilePath = filePath + ".xlsx";
		}
		SXSSFWorkbook wb = null;
		try {
			wb = new SXSSFWorkbook(FLUSH_LIMIT);
			List<ExcelAdapterContainer> excelAdapterContainers = excelAdaptersProvider.getExcelAdapterContainers();
			// One style provider per workbook, shared by all sheets, since POI cell styles belong
			// to the workbook that created them.
			FormattedExcelStyleProvider formattedExcelStyleProvider = new FormattedExcelStyleProvider(wb);

			for (ExcelAdapterContainer excelAdapterContainer : excelAdapterContainers) {
				String name = excelAdapterContainer.getName();
				FormattedExcelTableAdapter adapter = (FormattedExcelTableAdapter) excelAdapterContainer
						.getExcelTableAdapter();
				name = checkSheetName(name);
				SXSSFSheet sheet = wb.createSheet(name);
				// Each adapter is pointed at its own sheet and at the shared style provider before
				// export runs.
				adapter.setSheet(sheet);
				adapter.setExcelStyleProvider(formattedExcelStyleProvider);
				adapter.export();
				// Flushes the rows still held in memory for this sheet before the next sheet is
				// filled.
				sheet.flushRows();
			}
			try (FileOutputStream fileOut = new FileOutputStream(excelFilePath)) {
				wb.write(fileOut);
			}
			displayFileFunctor.displayFile(new File(excelFilePath));
		} catch (Exception e) {
			GUIDialog.showMessageDetailDialog(parent,
					Message.error("msg.gips.check.error.excel.export").add("FILE_NAME", excelFilePath),
					GUIUtils.getStackTrace(e),
					GUIResource.getGuiString("error"), UIManager.getIcon("OptionPane.errorIcon"));
		} finally {
			if (wb != null) {
				// dispose removes the streaming workbook's temporary files, on success and on
				// failure alike.
				wb.dispose();
			}
		}
	}

	public interface DisplayFileFunctor {
		public void displayFile(File file);
	}

}
