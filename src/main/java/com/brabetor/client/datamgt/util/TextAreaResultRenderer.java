package com.brabetor.client.datamgt.util;

import com.brabetor.gui.textarea.NoWrapTextPane;
import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.Result;
import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.Row;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Results renderer class
 */
public class TextAreaResultRenderer implements ResultRenderer {
	/**
	 * Logger for this class
	 */
	private final static Log LOG = LogFactory.getLog(TextAreaResultRenderer.class);

	private JPanel comp = null;

	private final NoWrapTextPane jTextPane = new NoWrapTextPane();

	/**
	 * @see com.brabetor.client.datamgt.util.ResultRenderer#getPanel()
	 */
	@Override
	public JPanel getPanel() {
		return comp;
	}

	/**
	 * Constructor
	 * 
	 * @param res
	 */
	public TextAreaResultRenderer(List<Result> res) {
		// The text is inserted before the panel is built; the pane is then added to the scroll
		// pane.
		StringBuffer content = getFormattedResult(res);
		setContentPane(content);
		buildPanel();
	}

	/**
	 * format a single result line
	 * 
	 * @param res
	 * @return String line
	 */
	private String formatResultLine(Result res) {
		// A null result is never passed here; the list is filtered for nulls first.
		String s = "Request : " + res.getRequest() + "  Status ";
		boolean ok = res.isSuccessfull();
		s += (ok ? "OK" : "KO") + "\n";
		if (ok) {
			s += " Lines : " + res.getNumberOfLine() + "\n";
			// Header and rows are written only when column metadata is there.
			if (res.getDataWrapper() != null && res.getDataWrapper().getMetaData() != null) {
				s += formatColName(res) + "\n\n";
				s += formatRows(res);
			}
		}
		else {
			s += " Error Message : " + res.getMessage() + " SQL State :  " + res.getSQLState();
		}
		s += "\n\n";
		return s;
	}

	/**
	 * format the rows data
	 * 
	 * @param res
	 * @return String line
	 */
	private String formatRows(Result res) {
		StringBuilder s = new StringBuilder(1000);
		int colNb = res.getDataWrapper().getMetaData().getColumnCount();
		Row[] rows = res.getDataWrapper().getRows();
		// Assumes a non-null rows array and no null rows.
		for (Row row : rows) {
			for (int i = 0; i < colNb; i++) {
				// Width is recomputed per cell; it depends only on the column.
				int cellOptimizedSize = getOptimizedSize(res, i + 1);

				Object cell = row.getValue(i + 1);
				if (cell == null) {
					cell = "null";
				}

				String c = cell.toString();

				// The padding uses the length of the text as appended, so cells with outer
				// spaces keep the column width.
				int count = cellOptimizedSize - c.length();
				s.append(fillWithSpace(c, count));
				s.append("|");
			}
			s.append("\n");
		}
		return s.toString();
	}

	/**
	 * Fomat the columns headers
	 * 
	 * @param res
	 * @return String line
	 */
	private String formatColName(Result res) {
		StringBuilder s = new StringBuilder();

		int colNb = res.getDataWrapper().getMetaData().getColumnCount();
		for (int i = 0; i < colNb; i++) {
			String colName = res.getDataWrapper().getMetaData().getColumnName(i + 1);
			int optimizedColSize = getOptimizedSize(res, i + 1);

			int count = optimizedColSize - colName.trim().length();
			s.append(fillWithSpace(colName, count)).append("|");

		}
		return s.toString();
	}

	/**
	 * get the best size of a col
	 * 
	 * @param res
	 * @param index
	 * @return size
	 */
	private int getOptimizedSize(Result res, int index) {
		// Width is the larger of header length and display size, e.g. header "ID" with display
		// size 10 gives 10.
		String colName = res.getDataWrapper().getMetaData().getColumnName(index);
		int colDisplaySize = res.getDataWrapper().getMetaData().getColumnDisplaySize(index);
		return Math.max(colName.length(), colDisplaySize);
	}

	/**
	 * create a spaced String begining by s
	 * 
	 * @param s
	 * @param length
	 * @return a String begining by s completed by length spaces
	 */
	private String fillWithSpace(String s, int length) {
		char c = ' ';
		// A negative length adds nothing, so text longer than the width is not cut.
		return s + repeat(c, length);
	}

	/**
	 * get the formatted result
	 * 
	 * @param result
	 */
	private StringBuffer getFormattedResult(List<Result> result) {
		StringBuffer sb = new StringBuffer();
		if (result != null) {
			for (Result element : result) {
				if (element != null) {
					sb.append(formatResultLine(element));
				}
			}
		}
		return sb;
	}

	/**
	 * put data in the text pane
	 * 
	 * @param sb
	 */
	private void setContentPane(StringBuffer sb) {
		// The document is cleared first so only this formatted text appears.
		razJTextPane();
		StyledDocument doc = jTextPane.getStyledDocument();
		try {
			doc.insertString(doc.getLength(), sb.toString(), getAttribute());
		}
		catch (BadLocationException e) {
			// On failure the error is logged and the pane keeps what it held.
			LOG.error(e);
		}
		jTextPane.setStyledDocument(doc);
	}

	/**
	 * raz the text pane
	 * 
	 */
	void razJTextPane() {
		Document doc = jTextPane.getDocument();
		int size = doc.getLength();
		try {
			doc.remove(0, size);
		}
		catch (BadLocationException e) {
			LOG.error(e);
		}
	}

	/**
	 * build the container (panel + jscrollpane)
	 */
	private void buildPanel() {
		JScrollPane scResultText = new JScrollPane();
		scResultText.getViewport().add(jTextPane, null);
		scResultText.setMinimumSize(new Dimension(100, 100));

		FormLayout layout = new FormLayout("fill:0:grow", "fill:0:grow");
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		builder.add(scResultText, cc.xy(1, 1));
		scResultText.setVisible(true);

		comp = builder.getPanel();
	}

	/**
	 * @return the output font
	 */
	private AttributeSet getAttribute() {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		// A monospaced font keeps the padded columns aligned.
		StyleConstants.setFontFamily(attr, "Courier");
		StyleConstants.setFontSize(attr, 12);
		StyleConstants.setForeground(attr, Color.red);
		return attr;
	}

	/**
	 * Returns the character c repeated count times.
	 * 
	 * <pre>
	 * repeat('e', 0)  = ""
	 * repeat('e', 3)  = "eee"
	 * repeat('e', -2) = ""
	 * </pre>
	 * 
	 * @param c
	 *            character to repeat
	 * @param count
	 *            number of times to repeat char, negative treated as zero
	 * @return String with repeated character
	 */
	private static String repeat(char c, int count) {
		String s = "";
		if (count > 0) {
			char[] fill = new char[count];
			Arrays.fill(fill, c);
			s = new String(fill);
		}
		return s;
	}
}
