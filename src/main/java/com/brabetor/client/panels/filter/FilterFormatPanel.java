/*
 * Filters a JTable's rows using a text expression that the user edits in this panel, which is
 * shown as the content of a modal dialog. The expression is a series of clauses of the form column
 * header, space, comparator, space, value, joined by the AND and OR keywords from the resources.
 * applyPattern() reads the text area, cleans it, starts from an all-true flag per model row, lets
 * parsePattern narrow the flags clause by clause, and passes them to FilterModel.setFilteredRows.
 * The builder buttons only append clauses to the text area; OK, Apply, Cancel and any change event
 * from the model re-evaluate it. Registered ChangeListeners are notified when the dialog closes
 * with text that differs from the text it opened with.
 */
package com.brabetor.client.panels.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.ATRKeyComboBox;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUITextArea;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.datamgt.types.model.util.SelectedDate;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FilterFormatPanel extends JPanel {

	private final ATRKeyComboBox cmColumn = new ATRKeyComboBox();
	private final ATRKeyComboBox cmComparator = new ATRKeyComboBox();
	private final GUITextArea textArea = new GUITextArea();
	private final JTextField tfValue = new JTextField();
	private JTable table = null;
	private final FilterModel filterModel;
	/**
	 * Maps a column class to the Format used to parse quoted values; getDefaultFormat also
	 * searches the superclasses of the class it is given.
	 */
	private final HashMap classFormats = new HashMap();
	/**
	 * Text of the expression when the dialog opened; Cancel puts it back.
	 */
	private String oldPattern = null;
	private JButton btFilterTool;

	private final static String PATTERN_EQUALS = "=";
	private final static String PATTERN_SUP_EQUALS = ">=";
	private final static String PATTERN_INF_EQUALS = "<=";
	private final static String PATTERN_SUP = ">";
	private final static String PATTERN_INF = "<";
	private final static String PATTERN_NOT_EQUALS = "!=";
	private static final String PATTERN_AND = ATRResource
			.getString("Operator.AND");
	private static final String PATTERN_OR = ATRResource
			.getString("Operator.OR");
	private static final String PATTERN_IS_EMPTY = ATRResource
			.getString("Operator.IS_EMPTY");
	private static final String PATTERN_IS_NOT_EMPTY = ATRResource
			.getString("Operator.IS_NOT_EMPTY");
	private static final String PATTERN_LIKE = ATRResource
			.getString("Operator.LIKE");

	/**
	 * Built lazily and shared by all instances; its order is the order of the comparator combo
	 * box.
	 */
	private static String[] patternComparator = null;

	private Frame parent;
	/**
	 * A new dialog is created on each show(); the Cancel and OK handlers dispose it and reset this
	 * field to null.
	 */
	private ATRDialog dialog;

	/**
	 * The model listener is registered before the comparators, formats and layout are built, and
	 * it re-evaluates the current text on every model change.
	 */
	public FilterFormatPanel(Frame frame, JTable table, final FilterModel model) {
		parent = frame;
		this.table = table;
		this.filterModel = model;
		model.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent event) {
				applyPattern();
			}
		});
		initComparators();
		createDefaultFormats();
		createLayout();
	}

	void setPattern(final String pattern) {
		textArea.setText(pattern);
	}

	/**
	 * A null format removes the mapping, so values in that class of column are no longer run
	 * through a Format.
	 */
	void setDefaultFormat(final Class columnClass, final Format format) {
		if (format != null) {
			classFormats.put(columnClass, format);
		} else {
			classFormats.remove(columnClass);
		}
	}

	public String getPattern() {
		return textArea.getText();
	}

	/**
	 * Walks up the superclass chain until a mapping is found. For example, java.sql.Timestamp
	 * finds the Date format, while Integer finds nothing because neither Integer, Number nor
	 * Object is mapped. Interfaces are never checked, and a null class returns null.
	 */
	Format getDefaultFormat(Class columnClass) {
		Object format = null;
		while (columnClass != null && format == null) {
			format = classFormats.get(columnClass);
			columnClass = columnClass.getSuperclass();
		}
		return (Format) format;
	}

	/**
	 * Builds the button once and returns the same instance on later calls. It starts with the
	 * disabled icon, and a click opens the filter dialog.
	 */
	public JButton createToolBarShortCut() {
		if (btFilterTool == null) {
			btFilterTool = new JButton(
					IconsResource.getImageIcon("FilterIcon.Disable"));
			JComponentUtils.clearButtonBorder(btFilterTool);
			setFilterToolEnable(false);
			btFilterTool.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent evt) {
					show();
				}
			});
		}
		return btFilterTool;
	}

	/**
	 * Overrides Component.show() to open the editing dialog. Because the dialog is modal,
	 * setVisible(true) blocks until the dialog is disposed.
	 */
	@Override
	public void show() {
		final String lastPattern = getPattern();
		// Without an owner frame, a new JFrame is created only to own the dialog, and it is kept
		// for later calls.
		if (parent == null) {
			parent = new JFrame();
			parent.setIconImage(IconsResource.getImageIcon("b-one.appli")
					.getImage());
		}
		dialog = new ATRDialog(parent, ATRResource.getString("EditionFilter"),
				true);
		if (getParent() instanceof JFrame) {
			((JFrame) getParent()).setIconImage(IconsResource.getImageIcon(
					"b-one.appli").getImage());
		}
		// The pattern captured at opening is compared when the window closes. The listener removes
		// itself only after it has fired.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(final WindowEvent e) {
				// Listeners are notified only when the text on close differs from the text at opening.
				if (!Utils.equals(lastPattern, getPattern())) {
					fireStateChanged();
					if (dialog != null) {
						dialog.removeWindowListener(this);
					}
				}
			}
		});
		// Builds the layout again if the panel's components have been removed.
		if (getComponentCount() == 0) {
			createLayout();
		}
		dialog.setContentPane(this);
		initColumns();
		initPattern();
		// Clears the builder controls so that each opening starts with no column, no comparator
		// and an empty value.
		cmColumn.setSelectedIndex(-1);
		cmComparator.setSelectedIndex(-1);
		tfValue.setText(null);
		dialog.pack();
		GUIUtils.centerWindow(dialog);
		dialog.setVisible(true);
	}

	/**
	 * An empty pattern leaves every flag true. A ParseException leaves the model's filtered rows
	 * unchanged.
	 */
	void applyPattern(final String pattern) throws ParseException {
		final String processPattern = cleanString(pattern);
		boolean[] result;
		// One flag per model row, not per view row; clauses can only clear flags, except where an
		// OR merges its results back in.
		result = new boolean[filterModel.getModelRowCount()];
		Arrays.fill(result, true);
		try {
			result = parsePattern(result, processPattern, new ParsePosition(0));
		} catch (final ParseException ex) {
			throw ex;
		}
		filterModel.setFilteredRows(result);
		table.repaint();
	}

	/**
	 * Consumes the comparator keyword but no value. Only rows still true are examined, so the
	 * clause ANDs with the clauses before it.
	 */
	void evaluateEmpty(final boolean[] evaluate, final int column,
			final String sComparator, final ParsePosition pos) {
		int index = pos.getIndex();
		index += sComparator.length();
		pos.setIndex(index);
		for (int i = 0; i < evaluate.length; i++) {
			if (evaluate[i]) {
				final Object aValue = filterModel.getModelValueAt(i, column);
				// Null, the empty string, a NaN Float or Double, and Boolean false all count as
				// empty; any other value counts as filled.
				if (PATTERN_IS_EMPTY.equals(sComparator)) {
					if (aValue == null) {
						evaluate[i] = true;
					} else if ("".equals(aValue)) {
						evaluate[i] = true;
					} else if (aValue instanceof Float
							&& ((Float) aValue).isNaN()) {
						evaluate[i] = true;
					} else if (aValue instanceof Double
							&& ((Double) aValue).isNaN()) {
						evaluate[i] = true;
					} else if (aValue instanceof Boolean) {
						evaluate[i] = !(Boolean) aValue;
					} else {
						evaluate[i] = false;
					}
				} else if (PATTERN_IS_NOT_EMPTY.equals(sComparator)) {
					if (aValue == null) {
						evaluate[i] = false;
					} else if ("".equals(aValue)) {
						evaluate[i] = false;
					} else if (aValue instanceof Float
							&& ((Float) aValue).isNaN()) {
						evaluate[i] = false;
					} else if (aValue instanceof Double
							&& ((Double) aValue).isNaN()) {
						evaluate[i] = false;
					} else if (aValue instanceof Boolean) {
						evaluate[i] = (Boolean) aValue;
					} else {
						evaluate[i] = true;
					}
				}
			}
		}
	}

	// '*' in the quoted value matches any run of characters
	void evaluateLike(final boolean[] evaluate, final int column,
			final String pattern, final ParsePosition pos) throws ParseException {
		// Skips the keyword and exactly one space, then expects a quoted value. If the value is
		// not quoted, no row is changed and the position stays at the value.
		int index = pos.getIndex();
		index += PATTERN_LIKE.length();
		pos.setIndex(index);
		parseSpaceSeparator(pattern, pos);
		// A quote inside the value cannot be escaped; the first quote after the opening one ends
		// it.
		if (pattern.charAt(pos.getIndex()) == '\'') {
			index = pattern.indexOf("'", pos.getIndex() + 1);
			if (index == -1) {
				pos.setErrorIndex(pattern.length());
				throw new ParseException("Can't find the closed quote",
						pos.getErrorIndex());
			}
			String value = pattern.substring(pos.getIndex() + 1, index);
			value = value.toLowerCase();
			pos.setIndex(index + 1);
			// Matching ignores case on both sides. Null cells never match.
			for (int i = 0; i < evaluate.length; i++) {
				if (evaluate[i]) {
					final Object aValue = filterModel.getModelValueAt(i, column);
					if (aValue == null || aValue.toString() == null) {
						evaluate[i] = false;
						continue;
					}
					final String sValue = aValue.toString().toLowerCase();
					char aChar;
					boolean isAllChar = false;
					int offset = 0;
					// Before a '*', each character must match the next cell character. After a
					// '*', each later character is searched forward with indexOf. The match
					// succeeds if the value runs out without a failure, so text after the last
					// matched character is allowed. For example, with 'ab*d', the cell "ABCDE"
					// matches: a and b match at offsets 0 and 1, and d is found at offset 3. The
					// cell "xab" fails on its first character.
					for (int j = 0; j < value.length(); j++) {
						aChar = value.charAt(j);
						if (aChar == '*') {
							isAllChar = true;
						} else {
							if (isAllChar) {
								offset = sValue.indexOf(aChar, offset);
								if (offset == -1) {
									break;
								}
							} else {
								// The bounds check makes a cell shorter than the value's literal
								// prefix fail instead of throwing.
								if (offset >= sValue.length() || aChar != sValue.charAt(offset)) {
									offset = -1;
									break;
								}
							}
							offset++;
						}
					}
					// An offset of -1 marks a failure from either branch; any other value means
					// success.
					evaluate[i] = (offset != -1);
				}
			}
		}
	}

	/**
	 * Consumes the comparator, one space and one value, and then keeps only the rows still true
	 * whose cell satisfies the comparison.
	 */
	void evaluateEquality(final boolean[] evaluate, final int column,
			final String sComparator, final String pattern, final ParsePosition pos)
			throws ParseException {
		int index = pos.getIndex();
		index += sComparator.length();
		pos.setIndex(index);
		parseSpaceSeparator(pattern, pos);
		// The value is parsed once, typed according to the column class, and then reused for every
		// row.
		final Object sValue = parseValue(column, pattern, pos);
		int eval = 0;
		for (int i = 0; i < evaluate.length; i++) {
			if (evaluate[i]) {
				final Object aValue = filterModel.getModelValueAt(i, column);
				if (aValue == null || aValue.toString() == null) {
					evaluate[i] = false;
					continue;
				} else {
					// eval is computed as value compared to cell. For example, with Qty < 10, a
					// cell holding 7 gives Integer 10.compareTo(7) > 0, and 0 < eval keeps the
					// row.
					if (aValue instanceof Date) {
						eval = SelectedDate.compare((Date) aValue, (Date) sValue);
					} else if (!(sValue instanceof String)
							&& sValue instanceof Comparable) {
						// Typed values such as Double or Integer compare directly; the cell must
						// be of a compatible class. String values fall through to a
						// case-insensitive lexical comparison.
						eval = ((Comparable) sValue).compareTo(aValue);
					} else {
						final String sString = sValue.toString().toLowerCase();
						final String aString = aValue.toString().toLowerCase();
						eval = sString.compareTo(aString);
					}
				}
				// Null cells were already rejected above, so a null cell fails even the != test.
				if (PATTERN_EQUALS.equals(sComparator)) {
					evaluate[i] = (0 == eval);
				} else if (PATTERN_NOT_EQUALS.equals(sComparator)) {
					evaluate[i] = (0 != eval);
				} else if (PATTERN_INF_EQUALS.equals(sComparator)) {
					evaluate[i] = (0 <= eval);
				} else if (PATTERN_INF.equals(sComparator)) {
					evaluate[i] = (0 < eval);
				} else if (PATTERN_SUP.equals(sComparator)) {
					evaluate[i] = (0 > eval);
				} else if (PATTERN_SUP_EQUALS.equals(sComparator)) {
					evaluate[i] = (0 >= eval);
				}
			}
		}
	}

	/**
	 * Dates use the ATRFormat date format. Doubles use the default-locale DecimalFormat without
	 * grouping, so its decimal separator follows the locale. Floats use the DoubleUtils percent
	 * instance. Integer has no format, so a quoted Integer value stays a String.
	 */
	void createDefaultFormats() {
		setDefaultFormat(Date.class, ATRFormat.getDateFormatInstance());

		final DecimalFormat dFormat = (DecimalFormat) DecimalFormat
				.getInstance();
		dFormat.setDecimalSeparatorAlwaysShown(false);
		dFormat.setMinimumFractionDigits(0);
		dFormat.setGroupingUsed(false);
		setDefaultFormat(Double.class, dFormat);
		final DecimalFormat pFormat = DoubleUtils.getPercentFormatInstance();
		pFormat.setGroupingUsed(false);
		setDefaultFormat(Float.class, pFormat);
	}

	/**
	 * Updates evaluate in place, one clause per loop iteration. OR recursively parses the whole
	 * rest of the text, so AND binds tighter: A AND B OR C AND D evaluates as (A and B) or (C and
	 * D).
	 */
	boolean[] parsePattern(boolean[] evaluate, final String pattern,
			final ParsePosition pos) throws ParseException {
		while (pos.getIndex() < pattern.length()) {
			final int column = parseColumn(pattern, pos);
			parseSpaceSeparator(pattern, pos);
			// Two-character comparators are tested before their one-character prefixes, so "<=" is
			// not read as "<" followed by "=".
			if (pattern.startsWith(PATTERN_IS_EMPTY, pos.getIndex())) {
				evaluateEmpty(evaluate, column, PATTERN_IS_EMPTY, pos);
			} else if (pattern.startsWith(PATTERN_IS_NOT_EMPTY, pos.getIndex())) {
				evaluateEmpty(evaluate, column, PATTERN_IS_NOT_EMPTY, pos);
			} else if (pattern.startsWith(PATTERN_EQUALS, pos.getIndex())) {
				evaluateEquality(evaluate, column, PATTERN_EQUALS, pattern,
						pos);
			} else if (pattern.startsWith(PATTERN_INF_EQUALS, pos.getIndex())) {
				evaluateEquality(evaluate, column, PATTERN_INF_EQUALS, pattern,
						pos);
			} else if (pattern.startsWith(PATTERN_INF, pos.getIndex())) {
				evaluateEquality(evaluate, column, PATTERN_INF, pattern, pos);
			} else if (pattern.startsWith(PATTERN_NOT_EQUALS, pos.getIndex())) {
				evaluateEquality(evaluate, column, PATTERN_NOT_EQUALS, pattern,
						pos);
			} else if (pattern.startsWith(PATTERN_SUP_EQUALS, pos.getIndex())) {
				evaluateEquality(evaluate, column, PATTERN_SUP_EQUALS, pattern,
						pos);
			} else if (pattern.startsWith(PATTERN_SUP, pos.getIndex())) {
				evaluateEquality(evaluate, column, PATTERN_SUP, pattern, pos);
			} else if (pattern.startsWith(PATTERN_LIKE, pos.getIndex())) {
				evaluateLike(evaluate, column, pattern, pos);
			} else {
				pos.setErrorIndex(pos.getIndex());
				throw new ParseException(
						"Can't parse the comparator  in \""
								+ pattern.substring(pos.getIndex()) + "\"",
						pos.getErrorIndex());
			}
			// Between clauses, exactly one space must follow. If neither keyword comes next, the
			// loop parses the next column straight away, so clauses separated by only a space also
			// combine as AND.
			if (pos.getIndex() < pattern.length()) {
				parseSpaceSeparator(pattern, pos);
				if (pattern.startsWith(PATTERN_AND, pos.getIndex())) {
					int index = pos.getIndex() + PATTERN_AND.length();
					pos.setIndex(index);
					parseSpaceSeparator(pattern, pos);
				} else if (pattern.startsWith(PATTERN_OR, pos.getIndex())) {
					int index = pos.getIndex() + PATTERN_OR.length();
					pos.setIndex(index);
					parseSpaceSeparator(pattern, pos);
					boolean[] orResult;

					orResult = new boolean[evaluate.length];

					Arrays.fill(orResult, true);
					// The OR branch starts from all-true flags, so its rows are not limited by the
					// clauses before it. The recursion consumes the rest of the pattern, which
					// ends the outer loop.
					orResult = parsePattern(orResult, pattern, pos);
					for (int i = 0; i < evaluate.length; i++) {
						evaluate[i] = evaluate[i] || orResult[i];
					}
				}
			}
		}
		return evaluate;
	}

	/**
	 * Tries the headers in column-model order and takes the first one that is a prefix of the text
	 * at the current position. A header "Price" placed before "Price Total" would therefore always
	 * win.
	 */
	int parseColumn(final String pattern, final ParsePosition pos)
			throws ParseException {
		int index = pos.getIndex();
		String columnName;
		TableColumn column;
		final TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			column = columnModel.getColumn(i);
			columnName = (String) column.getHeaderValue();
			if (columnName != null) {
				// Headers are cleaned the same way as the pattern, so a header containing a line
				// break matches the space-joined name that the column combo box shows.
				columnName = cleanString(columnName);
			}
			if (columnName == null || columnName.length() == 0) {
				continue;
			}
			if (pattern.startsWith(columnName, index)) {
				index += columnName.length();
				pos.setIndex(index);
				// Returns the model index because FilterModel values are read by model column, not
				// by view position.
				return column.getModelIndex();
			}
		}
		// The error offset points to the end of the unrecognised word.
		index = pattern.indexOf(" ", index);
		if (index == -1) {
			index = pattern.length();
		}
		pos.setErrorIndex(index);
		throw new ParseException("Can't parse the column name in \""
				+ pattern.substring(pos.getIndex()) + "\"", pos.getErrorIndex());
	}

	/**
	 * Quoted text is run through the column's default Format. Unquoted text runs up to the next
	 * space and is converted with the Double, Integer or Float constructors, which throw
	 * NumberFormatException rather than ParseException. Other column classes keep the raw String.
	 */
	Object parseValue(final int column, final String pattern, final ParsePosition pos)
			throws ParseException {
		final Class columnClass = filterModel.getColumnClass(column);
		int index = pos.getIndex();
		Object aValue;
		if (pattern.charAt(pos.getIndex()) == '\'') {
			index = pattern.indexOf("'", index + 1);
			if (index != -1) {
				aValue = pattern.substring(pos.getIndex() + 1, index);
				final Format format = getDefaultFormat(columnClass);
				if (format != null) {
					try {
						// Format.parseObject(String) fails only when nothing at the start parses,
						// so trailing text after a number is ignored.
						aValue = format.parseObject(aValue.toString());
					} catch (final ParseException ex) {
						pos.setErrorIndex(pos.getIndex());
						throw new ParseException("Can't parse value in quote",
								pos.getErrorIndex());
					}
					// DecimalFormat can return a Long, for example for '3'. The value is rebuilt
					// in the column's own Number class so that compareTo against the cell does not
					// mix classes.
					if (aValue instanceof Number
							&& aValue.getClass() != columnClass) {
						if (columnClass == Double.class) {
							aValue = new Double(aValue.toString());
						} else if (columnClass == Integer.class) {
							aValue = Integer.valueOf(aValue.toString());
						} else if (columnClass == Float.class) {
							aValue = new Float(aValue.toString());
						}
					}
				}
			} else {
				pos.setErrorIndex(pos.getIndex());
				throw new ParseException("Can't find the closed quote",
						pos.getErrorIndex());
			}
			pos.setIndex(index + 1);
		} else {
			index = pattern.indexOf(" ", index);
			if (index == -1) {
				index = pattern.length();
			}
			aValue = pattern.substring(pos.getIndex(), index);
			if (columnClass == Double.class) {
				aValue = new Double(aValue.toString());
			} else if (columnClass == Integer.class) {
				aValue = Integer.valueOf(aValue.toString());
			} else if (columnClass == Float.class) {
				aValue = new Float(aValue.toString());
			}
			// The position is left on the space or at the end, where the caller expects the
			// separator.
			pos.setIndex(index);
		}
		return aValue;
	}

	/**
	 * Expects exactly one space; cleanString collapses runs of spaces so that this holds.
	 */
	void parseSpaceSeparator(final String pattern, final ParsePosition pos)
			throws ParseException {
		int index = pos.getIndex();
		if (pattern.charAt(index) != ' ') {
			throw new ParseException("No space separator found in \""
					+ pattern.substring(index) + "\"", index);
		}
		pos.setIndex(++index);
	}

	/**
	 * Does nothing until createToolBarShortCut has created the button.
	 */
	void setFilterToolEnable(final boolean enabled) {
		if (btFilterTool != null) {
			if (enabled) {
				btFilterTool
						.setIcon(IconsResource.getImageIcon("FilterIcon.Enable"));
				btFilterTool.setPressedIcon(IconsResource
						.getImageIcon("FilterIcon.Enable.Pressed"));
			} else {
				btFilterTool
						.setIcon(IconsResource.getImageIcon("FilterIcon.Disable"));
				btFilterTool.setPressedIcon(IconsResource
						.getImageIcon("FilterIcon.Disable.Pressed"));
			}
		}
	}

	/**
	 * The grid places labels in row 0, the column and comparator combos and the value field in row
	 * 1, the builder buttons in row 2 and the text area in row 3. Its weights 2, 1 and 4 share
	 * extra width across the three columns.
	 */
	void createLayout() {
		setLayout(new BorderLayout());
		// Pressing Enter in the value field appends the clause just as the AddToFilter button
		// does.
		tfValue.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				addToFilter();
			}
		});
		// The button labelled as the AND operator calls add(), which builds the same text as
		// addToFilter().
		final JButton btAdd = new JButton(ATRResource.getString("AndOperator"));
		btAdd.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				add();
			}
		});
		final JButton btAddToFilter = new JButton(
				ATRResource.getString("AddToFilter"));
		btAddToFilter.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				addToFilter();
			}
		});
		final JButton btCancel = new JButton(ATRResource.getString("Cancel"));
		btCancel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Restores the text from the moment the dialog opened and re-evaluates it before
				// closing.
				setPattern(oldPattern);
				applyPattern();
				dialog.dispose();
				dialog = null;
			}
		});
		final JButton btOk = new JButton(ATRResource.getString("Ok"));
		btOk.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The dialog stays open after a syntax error, so the selection that applyPattern()
				// places on the error remains visible.
				final boolean applied = applyPattern();
				if (applied) {
					dialog.dispose();
					dialog = null;
				}
			}
		});
		cmComparator.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				cmComparator_itemStateChanged(e);
			}
		});
		final JButton btClear = new JButton(ATRResource.getString("Clear"));
		btClear.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Only empties the text; the filter changes on the next Apply, OK or model change.
				setPattern(null);
			}
		});
		final JButton btApply = new JButton(ATRResource.getString("Apply"));
		btApply.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				applyPattern();
			}
		});
		final JButton btOr = new JButton(ATRResource.getString("OrOperator"));
		btOr.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				btOr_actionPerformed();
			}
		});
		cmColumn.setPreferredSize(new Dimension(120, 20));
		tfValue.setPreferredSize(new Dimension(120, 21));

		final JPanel pnCenter = new JPanel(new GridBagLayout());
		pnCenter.setPreferredSize(new Dimension(500, 200));
		final JPanel pnInsert = new JPanel(new FlowLayout(FlowLayout.LEFT));

		add(pnCenter, BorderLayout.CENTER);
		pnCenter.add(new JLabel(ATRResource.getString("Column")),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));
		pnCenter.add(cmColumn, new GridBagConstraints(0, 1, 1, 1, 2.0, 0.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		pnCenter.add(new JLabel(ATRResource.getString("Comparator")),
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));
		pnCenter.add(cmComparator, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		pnCenter.add(new JLabel(ATRResource.getString("value.label")),
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));
		pnCenter.add(pnInsert, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		pnInsert.add(btAddToFilter, null);
		pnInsert.add(btClear, null);
		pnInsert.add(btAdd, null);
		pnInsert.add(btOr, null);

		final JScrollPane spTextArea = new JScrollPane();
		pnCenter
				.add(spTextArea, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		final JPanel pnSouth = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnSouth.add(btOk, null);
		pnSouth.add(btCancel, null);
		pnSouth.add(btApply, null);
		add(pnSouth, BorderLayout.SOUTH);

		spTextArea.getViewport().add(textArea, null);
		pnCenter.add(tfValue, new GridBagConstraints(2, 1, 1, 1, 4.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
	}

	/**
	 * Appends a clause to the text, joined by " AND " when text already exists, and beeps if the
	 * column, the comparator or a required value is missing.
	 */
	void add() {
		final String comparator = (String) cmComparator.getSelectedItem();
		final String column = (String) cmColumn.getSelectedItem();
		String value = tfValue.getText();
		if (comparator == null
				|| column == null
				|| (tfValue.isEditable() && (value == null || value.length() == 0))) {
			Toolkit.getDefaultToolkit().beep();
		} else {
			char aChar;
			final StringBuilder sBuf = new StringBuilder(getPattern());
			// The spaces around the keyword satisfy parseSpaceSeparator.
			if (sBuf.length() >= 1) {
				sBuf.append(' ');
				sBuf.append(PATTERN_AND);
				sBuf.append(' ');
			}
			sBuf.append(column);
			sBuf.append(' ');
			sBuf.append(comparator);
			// The value field is not editable for the empty and not-empty comparators, so those
			// clauses get no value.
			if (tfValue.isEditable()) {
				if (!PATTERN_LIKE.equals(comparator)) {
					// Any character other than a digit, '.', '+' or '-' forces quotes. For
					// example, 12.5 stays bare, while abc becomes 'abc' and 1,5 becomes '1,5',
					// which then goes through the column's Format.
					for (int i = 0; i < value.length(); i++) {
						aChar = value.charAt(i);
						if (!Character.isDigit(aChar) && aChar != '.'
								&& aChar != '+' && aChar != '-') {
							value = "'" + value + "'";
							break;
						}
					}
					sBuf.append(' ');
					sBuf.append(value);
				} else {
					sBuf.append(' ');
					sBuf.append('\'');
					sBuf.append(value);
					sBuf.append('\'');
				}
			}
			setPattern(sBuf.toString());
		}
	}

	/**
	 * Builds the same text as add().
	 */
	void addToFilter() {
		final String comparator = (String) cmComparator.getSelectedItem();
		final String column = (String) cmColumn.getSelectedItem();
		String value = tfValue.getText();
		if (comparator == null
				|| column == null
				|| (tfValue.isEditable() && (value == null || value.length() == 0))) {
			Toolkit.getDefaultToolkit().beep();
		} else {
			char aChar;
			final StringBuilder sBuf = new StringBuilder(getPattern());
			if (sBuf.length() >= 1) {
				sBuf.append(' ');
				sBuf.append(PATTERN_AND);
				sBuf.append(' ');
			}
			sBuf.append(column);
			sBuf.append(' ');
			sBuf.append(comparator);
			if (tfValue.isEditable()) {
				if (!PATTERN_LIKE.equals(comparator)) {
					for (int i = 0; i < value.length(); i++) {
						aChar = value.charAt(i);
						if (!Character.isDigit(aChar) && aChar != '.'
								&& aChar != '+' && aChar != '-') {
							value = "'" + value + "'";
							break;
						}
					}
					sBuf.append(' ');
					sBuf.append(value);
				} else {
					sBuf.append(' ');
					sBuf.append('\'');
					sBuf.append(value);
					sBuf.append('\'');
				}
			}
			setPattern(sBuf.toString());
		}
	}

	void initComparators() {
		final String[] comparators = getPatternComparators();
		cmComparator.removeAllItems();
		for (final String comparator : comparators) {
			cmComparator.addItem(comparator);
		}
	}

	/**
	 * Lists headers in view order, with line breaks turned into spaces. A null header is still
	 * added as a null item.
	 */
	void initColumns() {
		String columnName;

		cmColumn.removeAllItems();
		if (table == null) {
			return;
		}
		final Enumeration enumeration = table.getColumnModel().getColumns();

		while (enumeration.hasMoreElements()) {
			final TableColumn aColumn = (TableColumn) enumeration
					.nextElement();
			columnName = (String) aColumn.getHeaderValue();
			if (columnName != null) {
				columnName = columnName.replace('\n', ' ');
			}
			cmColumn.addItem(columnName);
		}
	}

	/**
	 * Records the current text for Cancel and re-sets the same text.
	 */
	void initPattern() {
		final String pattern = getPattern();
		oldPattern = pattern;
		setPattern(pattern);
	}

	/**
	 * A value field cannot be typed into for the empty and not-empty comparators.
	 */
	void cmComparator_itemStateChanged(final ItemEvent e) {
		final String comparator = (String) e.getItem();
		if (PATTERN_IS_EMPTY.equals(comparator)
				|| PATTERN_IS_NOT_EMPTY.equals(comparator)) {
			tfValue.setEditable(false);
		} else {
			tfValue.setEditable(true);
		}
	}

	/**
	 * Returns true only if the text parsed and was applied. The toolbar icon shows as enabled
	 * whenever the text is not empty.
	 */
	boolean applyPattern() {
		final String pattern = getPattern();
		try {
			applyPattern(pattern);
			final boolean enabled = (pattern != null) && pattern.length() > 0;
			setFilterToolEnable(enabled);
			return true;
		} catch (final ParseException ex) {
			// The offset is measured in the cleaned pattern, so it matches the text area only
			// where no spaces or line breaks were collapsed before it.
			final int offset = ex.getErrorOffset();
			JOptionPane
					.showMessageDialog(this, MessageFormat.format(ATRResource
							.getString("Message.InvalidSyntaxeAtPosition"),
							Integer.valueOf(offset)));
			// Selects from the error position to the end of the text so that the user sees where
			// parsing stopped.
			textArea.setCaretPosition(offset);
			textArea.setSelectionStart(offset);
			textArea.setSelectionEnd(textArea.getText().length());
			textArea.requestFocus();
		} catch (final Exception ex) {
			ExceptionDialog.showException(ex);
		}
		return false;
	}

	/**
	 * Works like add(), but joins the clause with OR on its own line; cleanString turns those line
	 * breaks into spaces before parsing.
	 */
	void btOr_actionPerformed() {
		final String comparator = (String) cmComparator.getSelectedItem();
		final String column = (String) cmColumn.getSelectedItem();
		String value = tfValue.getText();
		if (comparator == null
				|| column == null
				|| (tfValue.isEditable() && (value == null || value.length() == 0))) {
			Toolkit.getDefaultToolkit().beep();
		} else {
			char aChar;
			final StringBuilder sBuf = new StringBuilder(getPattern());
			if (sBuf.length() >= 1) {
				sBuf.append('\n');
				sBuf.append(PATTERN_OR);
				sBuf.append('\n');
			}
			sBuf.append(column);
			sBuf.append(' ');
			sBuf.append(comparator);
			if (tfValue.isEditable()) {
				if (!PATTERN_LIKE.equals(comparator)) {
					for (int i = 0; i < value.length(); i++) {
						aChar = value.charAt(i);
						if (!Character.isDigit(aChar) && aChar != '.'
								&& aChar != '+' && aChar != '-') {
							value = "'" + value + "'";
							break;
						}
					}
					sBuf.append(' ');
					sBuf.append(value);
				} else {
					sBuf.append(' ');
					sBuf.append('\'');
					sBuf.append(value);
					sBuf.append('\'');
				}
			}
			setPattern(sBuf.toString());
		}

	}

	/**
	 * The comparators are resource-dependent, so the array can only be built once ATRResource is
	 * usable; it is kept in the static field afterwards.
	 */
	private static String[] getPatternComparators() {
		if (patternComparator == null) {
			patternComparator = new String[] { PATTERN_EQUALS, PATTERN_INF_EQUALS,
					PATTERN_INF, PATTERN_SUP_EQUALS, PATTERN_SUP,
					PATTERN_NOT_EQUALS, PATTERN_IS_NOT_EMPTY, PATTERN_IS_EMPTY,
					PATTERN_LIKE };
		}
		return patternComparator;
	}

	// Turns line breaks into spaces and collapses runs of spaces outside quotes
	private String cleanString(String s) {
		// A run of spaces outside quotes becomes one space, trailing spaces are dropped, and a
		// leading run becomes a single space. For example, "Name  =\n'a  b'" becomes "Name = 'a
		// b'".
		s = s.replace('\n', ' ');
		final char[] array = new char[s.length()];
		int count = 0;
		char aChar;
		boolean inQuote = false;
		boolean space = false;
		for (int i = 0; i < s.length(); i++) {
			aChar = s.charAt(i);
			// The quote toggles the state before the space test, so the quote character itself is
			// always copied.
			if (aChar == '\'') {
				inQuote = !inQuote;
			}
			if (!inQuote && aChar == ' ') {
				space = true;
			} else {
				// A pending space is written only when a following character arrives, which is why
				// trailing spaces disappear.
				if (space) {
					array[count++] = ' ';
				}
				space = false;
				array[count++] = aChar;
			}
		}
		return new String(array, 0, count);
	}

	/**
	 * Uses the JComponent listener list; a null listener is ignored.
	 */
	public void addChangeListener(final ChangeListener listener) {
		if (listener == null) {
			return;
		}
		listenerList.add(ChangeListener.class, listener);
	}

	/**
	 * One event object is created lazily and shared by all listeners, and it is created only if at
	 * least one listener exists.
	 */
	private void fireStateChanged() {
		final ChangeListener[] listeners = listenerList
				.getListeners(ChangeListener.class);
		ChangeEvent e = null;
		for (final ChangeListener listener : listeners) {
			if (e == null) {
				e = new ChangeEvent(this);
			}
			listener.stateChanged(e);
		}
	}
}
