/*
 * Exports each table of the provider to its own PDF file. For every container the adapter is
 * exported and its tab- and newline-separated clipboard text is parsed into a 15-column iText
 * table. The document is built in memory on A4 landscape before being written out. The first line
 * becomes a bold grey header row, and later rows alternate white and beige backgrounds. Write
 * errors are logged, and nothing is shown to the user.
 */
package com.brabetor.gui.table.exports;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.table.excel.ExcelAdapterContainer;
import com.brabetor.gui.table.excel.ExcelAdaptersProvider;
import com.brabetor.gui.table.excel.ExcelTableAdapter;
import com.brabetor.resources.IconsResource;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("serial")
public class PdfExportAction extends AbstractExportAction {

	private static final Log log = LogFactory.getLog(PdfExportAction.class);

	private static final Color ODD_COLOR = Color.WHITE;
	private static final Color EVEN_COLOR = new Color(246, 237, 194);
	private static final Color HEADER_COLOR = Color.LIGHT_GRAY;

	public static PdfExportAction initForDirectory(Component parent, String fileName,
			ExcelAdaptersProvider excelAdaptersProvider) {
		return new PdfExportAction(parent, fileName, excelAdaptersProvider,
				JFileChooser.DIRECTORIES_ONLY, ATRResource.getString("enter.directory"));
	}

	public static PdfExportAction initForFile(Component parent, ExcelAdaptersProvider excelAdaptersProvider) {
		return new PdfExportAction(parent, null, excelAdaptersProvider,
				JFileChooser.FILES_ONLY, ATRResource.getString("enter.file.name"));
	}

	private PdfExportAction(Component parent, String fileName,
			ExcelAdaptersProvider excelAdaptersProvider, int fileSelectionMode, String fileChooserTitle) {
		super(fileName, excelAdaptersProvider, parent, fileSelectionMode, fileChooserTitle);
		putValue(Action.NAME, ATRResource.getString("Export"));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("pdf"));
	}

	/**
	 * A single container writes to filePath + ".pdf"; with several containers each one gets its
	 * own numbered file so that none is overwritten.
	 */
	@Override
	protected void writeFiles(String filePath) {
		List<ExcelAdapterContainer> excelAdapterContainers = excelAdaptersProvider.getExcelAdapterContainers();
		int index = 1;
		for (ExcelAdapterContainer excelAdapterContainer : excelAdapterContainers) {
			// For "out" and three containers the files are out_1.pdf, out_2.pdf and out_3.pdf,
			// while a single container keeps "out"; writePdf appends ".pdf".
			String path = excelAdapterContainers.size() > 1 ? filePath + "_" + index++ : filePath;
			writePdf(path, excelAdapterContainer);
		}
	}

	private void writePdf(String filePath, ExcelAdapterContainer excelAdapterContainer) {
		FileOutputStream fileOutputStream = null;
		try {
			// The PDF is fully built before the stream is opened, so a failure while building
			// creates no output file.
			byte[] pdf = getPDF(excelAdapterContainer);
			fileOutputStream = new FileOutputStream(new File(filePath + ".pdf"));
			fileOutputStream.write(pdf);
		} catch (DocumentException | IOException e) {
			log.error("An error occured while writing PDF file", e);
		} finally {
			// close skips a stream that was never opened and swallows errors raised while closing.
			close(fileOutputStream);
		}
	}

	private void close(FileOutputStream fileOutputStream) {
		if (fileOutputStream == null) {
			return;
		}
		try {
			fileOutputStream.close();
		} catch (IOException e) {
			// Ignore it !
		}
	}

	/**
	 * Builds an A4 landscape PDF in memory holding one table of 15 columns. If the clipboard
	 * content cannot be read, a DocumentException is thrown and no file is written.
	 */
	public byte[] getPDF(ExcelAdapterContainer excelAdapterContainer) throws DocumentException {
		Document document = new Document(PageSize.A4.rotate());
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PdfWriter.getInstance(document, os);

		// The true flag numbers the footer, so each page reads the table name, " - " and the page
		// number.
		HeaderFooter footer = new HeaderFooter(new Phrase(excelAdapterContainer.getName() + " - "), true);
		footer.setBorder(Rectangle.TOP);
		footer.setAlignment(Element.ALIGN_CENTER);
		document.setFooter(footer);
		document.setMargins(10, 10, 10, 10);
		// The writer is attached and the footer and margins are set before open, so they apply
		// from the first page.
		document.open();

		// Cells fill the 15 columns left to right and wrap, so a line maps onto exactly one table
		// row only when it holds 15 values.
		Table table = new Table(15);
		table.setWidth(100);
		table.setPadding(2);
		ExcelTableAdapter adapter = (ExcelTableAdapter) excelAdapterContainer.getExcelTableAdapter();
		adapter.export();
		String tableContent;
		try {
			tableContent = adapter.getClipboardContent();
		} catch (Exception e) {
			throw new DocumentException(e);
		}
		parse(table, tableContent);
		document.add(table);
		document.close();
		return os.toByteArray();
	}

	private static void parse(Table table, String tableContent) {
		int indexLine = tableContent.indexOf('\n');
		int lineNumber = 0;
		try {
			while (indexLine > -1) {
				// As in the Excel export, only newline-terminated lines are parsed; the newline is
				// kept so parseRow can find the last field.
				String line = tableContent.substring(0, indexLine + 1);
				parseRow(line, lineNumber++, table);
				tableContent = tableContent.substring(indexLine + 1);
				indexLine = tableContent.indexOf('\n');
			}
		} catch (Exception e) {
			log.error("An error occured while writing PDF file", e);
		}
	}

	private static void parseRow(String line, int lineNumber, Table table) {
		// Each tab ends a field, and the text after the last tab up to the newline is the final
		// one; a line without a tab adds no cells.
		int indexTab = line.indexOf('\t');
		try {
			while (indexTab > -1) {
				String value = line.substring(0, indexTab);
				line = line.substring(indexTab + 1);
				setTableCell(lineNumber, table, value);
				indexTab = line.indexOf('\t');
				int indexEndOfLine = line.indexOf('\n');
				if (indexTab == -1 && indexEndOfLine > -1) {
					value = line.substring(0, indexEndOfLine);
					setTableCell(lineNumber, table, value);
				}
			}
		} catch (Exception e) {
			log.error("An error occured while writing PDF file", e);
		}
	}

	private static void setTableCell(int lineNumber, Table table, String value) throws BadElementException {
		Phrase phrase = new Phrase(value);
		Font font = phrase.getFont();
		font.setSize(7);
		phrase.setFont(font);
		Cell cell = new Cell(phrase);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		if (lineNumber == 0) {
			font.setStyle(Font.BOLD);
			cell.setHeader(true);
			cell.setBackgroundColor(HEADER_COLOR);
		} else {
			if (lineNumber == 1) {
				table.endHeaders();
			}
			cell.setBackgroundColor((lineNumber % 2 == 0) ? EVEN_COLOR : ODD_COLOR);
		}
		table.addCell(cell);
	}
}
