/*
 * A modal dialog for building a row filter for a FilterTable. The user picks a column, an operator
 * and a value, where the value comes from that column's default cell editor. The add, AND and OR
 * buttons fold each new QueryPredicate into a tree of LogicalAndPredicate and LogicalOrPredicate,
 * and the text area shows that tree with && and || starting new lines. OK and Clear hand the table
 * the anonymous TablePredicate, which tests each row against the current tree, and Cancel disposes
 * the dialog.
 */
package com.brabetor.gui.table;

import com.brabetor.gui.DefaultCellEditor;
import com.brabetor.gui.GUIComboBox;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.filter.LogicalAndPredicate;
import com.brabetor.gui.filter.LogicalOrPredicate;
import com.brabetor.gui.filter.QueryOperator;
import com.brabetor.gui.filter.QueryPredicate;
import com.brabetor.gui.filter.Row;
import com.brabetor.gui.util.Predicate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.CellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableModel;

public class FilterTableDialog extends GUIDialog {
    
    private final GUIComboBox comboColumns = new GUIComboBox();
    private final GUIComboBox comboOperands = new GUIComboBox();
    private final JTextArea filterTextField = new JTextArea(9, 40);
    private final JButton addToFilterButton = new JButton(GUIResource.getGuiString("filter.text.add.to.filter"));
    private final JButton andIntoFilterButton = new JButton(GUIResource.getGuiString("filter.text.and.into.filter"));
    private final JButton orIntoFilterButton = new JButton(GUIResource.getGuiString("filter.text.or.into.filter"));
    private final JButton clearFilterButton = new JButton(GUIResource.getGuiString("filter.text.clear.filter"));
    private final JButton okButton = new JButton(GUIResource.getGuiString("button.text.ok"));
    private final JButton cancelButton = new JButton(GUIResource.getGuiString("button.text.cancel"));

    /**
     * The value of a new condition is read from this editor. It is replaced whenever a column is
     * chosen in comboColumns.
     */
    private CellEditor editor = new DefaultCellEditor();
    private final JPanel editorPane = new JPanel();

    /**
     * The operators offered in comboOperands, in this order.
     */
    private final QueryOperator[] comparators = new QueryOperator[]{
            QueryOperator.EQ, 
            QueryOperator.GT, 
            QueryOperator.GE, 
            QueryOperator.LT, 
            QueryOperator.LE, 
            QueryOperator.NE 
    };
    /**
     * The instance created here is replaced by the table passed to the constructor.
     */
    private FilterTable table = new FilterTable();
    /**
     * Null means no condition. Otherwise this holds the predicate tree built by the buttons.
     */
    private Predicate filter;

    /**
     * Builds a Row from the cells of the row that getRowIndex() returns, keyed by model column
     * index and converted with getComparable the same way as the typed value. It then tests the
     * Row against filter. A null filter accepts every row.
     */
    private final TablePredicate predicate = new TablePredicate(){
        public boolean evaluate(Object anObject){
            TableModel model = (TableModel)anObject;
            if(filter != null){
                Row row = new Row();
                for(int i=0; i<model.getColumnCount(); i++){
                    row.addItem(i, getComparable(model.getValueAt(getRowIndex(), i)));
                }
                return filter.evaluate(row);
            }else{
                return true;
            }
        }
    };
    
    public FilterTableDialog(FilterTable table) {
        // The owner is the frame that holds the table, and the title is empty.
        super(GUIUtils.getFrame(table), "", true);
        this.table = table;
        setModal(true);
        init();
    }

    private void init() {
        filterTextField.setEditable(false);

        comboOperands.setModel(new DefaultComboBoxModel<QueryOperator>(comparators));
        
        // Combo entries follow the table's view column order. createPredicateFilter converts the
        // selected index to a model index.
        for(int i=0; i< table.getColumnCount(); i++){
            comboColumns.addItem(table.getColumnName(i));
        }

        getContentPane().setLayout(new BorderLayout());

        JPanel filterButtonPane = new JPanel();
        filterButtonPane.setLayout(new BorderLayout());

        JPanel p1 = new JPanel();
        FlowLayout l1 = new FlowLayout(FlowLayout.LEFT);
        p1.setLayout(l1);
        p1.add(comboColumns);
        p1.add(comboOperands);
        p1.add(editorPane);

        JPanel p2 = new JPanel();
        FlowLayout l2 = new FlowLayout(FlowLayout.LEFT);
        p2.setLayout(l2);
        p2.add(addToFilterButton);
        p2.add(andIntoFilterButton);
        p2.add(orIntoFilterButton);
        
        filterButtonPane.add(p1, BorderLayout.NORTH);
        filterButtonPane.add(p2, BorderLayout.CENTER);

        JPanel centerPane = new JPanel();
        centerPane.add(new JScrollPane(filterTextField, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS));

        JPanel buttonsPane = new JPanel();
        FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
        buttonsPane.setLayout(layout);
        buttonsPane.add(clearFilterButton);
        buttonsPane.add(okButton);
        buttonsPane.add(cancelButton);
        
        getContentPane().add(filterButtonPane, BorderLayout.NORTH);
        getContentPane().add(centerPane, BorderLayout.CENTER);
        getContentPane().add(buttonsPane, BorderLayout.SOUTH);

        setSize(new Dimension(480, 320));
        comboColumns.setPreferredSize(new Dimension(180, 20));
        // Listeners are attached after comboColumns has been filled, so filling it does not run
        // comboColumns_actionPerformed. Until a column is picked, editor remains the initial
        // DefaultCellEditor and editorPane stays empty.
        addToFilterButton.addActionListener(this::addToFilterButton_actionPerformed);
        andIntoFilterButton.addActionListener(this::andIntoFilterButton_actionPerformed);
        orIntoFilterButton.addActionListener(this::orIntoFilterButton_actionPerformed);
        clearFilterButton.addActionListener(this::clearFilterButton_actionPerformed);
        cancelButton.addActionListener(this::cancelButton_actionPerformed);
        okButton.addActionListener(this::okButton_actionPerformed);
        comboColumns.addActionListener(this::comboColumns_actionPerformed);
    }

    /**
     * Replaces the value editor with the table's default editor for the selected column's class.
     * The project editor and the Swing editor are both shown through their components, and an
     * editor that is itself a JComponent is added directly. Any other editor is still used for its
     * value, but nothing is shown.
     */
    private void comboColumns_actionPerformed(ActionEvent e) {
        editorPane.removeAll();
        editor = table.getDefaultEditor(table.getColumnClass(comboColumns.getSelectedIndex()));
        if(editor instanceof DefaultCellEditor){
            editorPane.add(((DefaultCellEditor)editor).getComponent());
        }else if(editor instanceof javax.swing.DefaultCellEditor){
            editorPane.add(((javax.swing.DefaultCellEditor)editor).getComponent());
        }else if(editor instanceof JComponent){
            editorPane.add((JComponent)editor);
        }
        editorPane.revalidate();
    }        
        
    /**
     * The first condition becomes the whole filter, and later ones are ANDed onto it. The AND and
     * OR handlers call back here only when filter is null, and this method calls the AND handler
     * only when it is not, so the two never loop.
     */
    private void addToFilterButton_actionPerformed(ActionEvent e) {
        if(filter == null){
            filter = createPredicateFilter();
        }else{
            // make it And
            andIntoFilterButton_actionPerformed(e);
        }
        setFilterText();
    }

    private void andIntoFilterButton_actionPerformed(ActionEvent e) {
        LogicalAndPredicate andFilter;
        if(filter == null){
            addToFilterButton_actionPerformed(e);
        }else{
            // Each click wraps the current tree, so the order of clicks sets the grouping. For
            // example, A, then OR B, then AND C gives And(Or(A, B), C).
            andFilter = new LogicalAndPredicate();
            andFilter.addPredicate(filter);
            andFilter.addPredicate(createPredicateFilter());
            filter = andFilter;
        }
        setFilterText();
    }

    private void orIntoFilterButton_actionPerformed(ActionEvent e) {
        LogicalOrPredicate orFilter;
        if(filter == null){
            addToFilterButton_actionPerformed(e);
        }else{
            orFilter = new LogicalOrPredicate();
            orFilter.addPredicate(filter);
            orFilter.addPredicate(createPredicateFilter());
            filter = orFilter;
        }
        setFilterText();
    }

    private void clearFilterButton_actionPerformed(ActionEvent e) {
        // With filter null, the predicate that is applied accepts every row, which removes the
        // filtering.
        filter = null;
        filterTextField.setText("");
        table.applyFilter(predicate);
    }

    private void okButton_actionPerformed(ActionEvent e) {
        // Applies the predicate that reads the current filter tree.
        table.applyFilter(predicate);
    }

    private void cancelButton_actionPerformed(ActionEvent e) {
        dispose();
    }

    private void setFilterText() {
        // Puts each operator at the start of a new line. For example, the text "x && y" becomes "x
        // " and "&& y" on separate lines.
        String sFilter = filter.toString();
        sFilter = replace(sFilter, "&&", "\n&&");
        sFilter = replace(sFilter, "||", "\n||");
        filterTextField.setText(sFilter);
    }

    private QueryPredicate createPredicateFilter() {
        // The value goes through getComparable so it compares like the Row items built in the
        // predicate.
        QueryOperator op = (QueryOperator) comboOperands.getSelectedItem();
        Object value = editor.getCellEditorValue();
        // The predicate reads the Row item at the model index of the selected column, using the
        // chosen operator and value.
        QueryPredicate queryFilter = new QueryPredicate(Row.class, "item",
                 new Object[] { table.convertColumnIndexToModel(comboColumns.getSelectedIndex())}, op, getComparable(value));
        queryFilter.setName(comboColumns.getSelectedItem().toString());
        return queryFilter;
    }

    /**
     * Replaces every non-overlapping match, scanning left to right. For example, "a&&b&&c" with
     * "&&" replaced by "\n&&" gives "a\n&&b\n&&c".
     */
    private static String replace(String str, String pattern, String replace) {
        int s = 0;
        int e = 0;
        StringBuilder result = new StringBuilder();
        while ((e = str.indexOf(pattern, s)) >= 0) {
            result.append(str.substring(s, e));
            result.append(replace);
            s = e + pattern.length();
        }
        result.append(str.substring(s));
        return result.toString();
    }
    
    /**
     * Comparable values pass through unchanged, null becomes "", and any other object becomes its
     * toString(). For example, an Integer 5 stays 5, while a non-comparable cell is compared as
     * text.
     */
    private Comparable getComparable(Object obj){
        Comparable comparable;
        if(obj instanceof Comparable){
            comparable = (Comparable)obj;
        }else{
            comparable = obj != null ? obj.toString() : "";
        }
        return comparable;
    }

}
