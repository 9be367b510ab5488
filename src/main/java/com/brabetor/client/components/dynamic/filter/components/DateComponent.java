/*
 * Builds a date filter row: an operator combo followed by a card panel that shows no, one or two
 * date pickers to suit the chosen operator. Changing the operator, picking a date or typing Enter
 * in a picker rebuilds the whole constraint through createContraint and hands it to the callback
 * with the date field. Operators lacking a usable date yield the null constraint.
 */
package com.brabetor.client.components.dynamic.filter.components;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.dynamic.filter.FilterMosCallback;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateComponent extends JPanel implements FilterComponent {


    /**
     * Row returned by getComponent; it is also the only child added to this panel.
     */
    private final JPanel mainDatePanel;
    /**
     * Single picker read by AT_DATE, AFTER and BEFORE; the next two are the lower and upper bounds
     * for BETWEEN.
     */
    private final GUIDateComboBox dateCombo;
    private final GUIDateComboBox dateInfCombo;
    private final GUIDateComboBox dateSupCombo;
    private final JComboBox<Operand> operatorCombo;
    private final DateField dateField;
    private final FilterMosCallback callback;

    public DateComponent(DateField dateField, FilterMosCallback callback) {
        this.dateField = dateField;
        this.callback = callback;
        // Items are the enum constants, shown by their labels. ALL is first, so it starts
        // selected.
        this.operatorCombo = new JComboBox<>(Operand.values());
        this.operatorCombo.setName("operatorCombo");
        final CardPanel datesPanel = new CardPanel();
        dateCombo = createDateComboBox("dateCombo");
        dateInfCombo = createDateComboBox("dateInfCombo");
        dateSupCombo = createDateComboBox("dateSupCombo");
        // Cards are keyed by OperandType names, the same keys the item listener passes to show, so
        // each operator maps to one card; NO_OPERAND gets an empty panel.
        datesPanel.add(new JPanel(), OperandType.NO_OPERAND.toString());
        datesPanel.add(FlowPanelBuilder.init().add(dateCombo).getPanel(), OperandType.ONE_OPERAND.toString());
        datesPanel.add(FlowPanelBuilder.init().add(dateInfCombo).add(new JLabel(ATRResource.getString("And"))).add(dateSupCombo).getPanel(), OperandType.TWO_OPERAND.toString());
        // Matches the initial ALL selection, which takes no operand.
        datesPanel.show(OperandType.NO_OPERAND.toString());

        this.mainDatePanel = FlowPanelBuilder.init().add(operatorCombo).add(datesPanel).getPanel();

        JComboUtils.resize(operatorCombo);
        mainDatePanel.setName(MoGuiUtils.getFieldFullName(dateField));
        final Dimension dateDimension = new Dimension(100, 20);
        JComponentUtils.resizeComponent(dateCombo, dateDimension);
        JComponentUtils.resizeComponent(dateInfCombo, dateDimension);
        JComponentUtils.resizeComponent(dateSupCombo, dateDimension);
        JComboUtils.resize(operatorCombo);

        // Show the date inputs matching the number of operands of the selected operator
        operatorCombo.addItemListener(e -> {
            // JComboBox raises an item event for both the deselected and the selected entry, so
            // this runs twice per change, each time reading the current selection.
            Operand selectedOperand = (Operand) operatorCombo.getSelectedItem();
            // createContraint reads the pickers directly, not the visible card, so a date left in
            // a hidden picker still counts; switching to AFTER uses whatever dateCombo already
            // holds.
            callback.addNewConstraint(dateField, createContraint());
            datesPanel.show(selectedOperand.operandType.toString());
        });
        setLayout(new BorderLayout());
        add(mainDatePanel);

    }

    /**
     * Both listeners rebuild the constraint from all inputs, not only from this picker.
     */
    private GUIDateComboBox createDateComboBox(String name) {
        final GUIDateComboBox dateComboBox = new GUIDateComboBox();
        dateComboBox.setName(name);
        dateComboBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                if (e.getKeyChar() == '\n') {
                    callback.addNewConstraint(dateField, createContraint());
                }
            }
        });
        dateComboBox.addActionListener(e -> callback.addNewConstraint(dateField, createContraint()));
        return dateComboBox;
    }

    /**
     * Example: BETWEEN with only end date E gives lesserThan(dateField, E), with only begin date B
     * gives greaterThan(dateField, B), and with neither gives NULL_CONSTRAINT.
     */
    public Constraint createContraint() {
        // Read once up front; only the one-operand cases use it.
        Date inputDate = dateCombo.getDate();
        switch ((Operand) operatorCombo.getSelectedItem()) {
            case ALL:
                return Constraint.NULL_CONSTRAINT;
            case IS_NULL:
                return Constraints.isNull(dateField);
            case IS_NOT_NULL:
                return Constraints.isNotNull(dateField);
            case AT_DATE:
                if (inputDate == null) {
                    return Constraint.NULL_CONSTRAINT;
                }
                return Constraints.equal(dateField, inputDate);
            case AFTER:
                if (inputDate == null) {
                    return Constraint.NULL_CONSTRAINT;
                }
                return Constraints.greaterThan(dateField, inputDate);
            case BEFORE:
                if (inputDate == null) {
                    return Constraint.NULL_CONSTRAINT;
                }
                return Constraints.lesserThan(dateField, inputDate);
            case BETWEEN:
                final Date beginDate = dateInfCombo.getDate();
                final Date endDate = dateSupCombo.getDate();
                if (beginDate == null && endDate == null) {
                    return Constraint.NULL_CONSTRAINT;
                } else if (beginDate == null) {
                    return Constraints.lesserThan(dateField, endDate);
                } else if (endDate == null) {
                    return Constraints.greaterThan(dateField, beginDate);
                } else {
                    return Constraints.between(dateField, beginDate, endDate);
                }
            // Every Operand constant has its own case above, so only a constant without one
            // reaches this.
            default:
                return Constraint.NULL_CONSTRAINT;

        }
    }

    @Override
    public void clear() {
        dateCombo.setDate(null);
        dateInfCombo.setDate(null);
        dateSupCombo.setDate(null);
        // This fires the item listener only if the operator was something else; it then sends the
        // null constraint and shows the empty card.
        operatorCombo.setSelectedItem(Operand.ALL);
    }

    @Override
    public JPanel getComponent() {
        return mainDatePanel;
    }

    /**
     * Pairs each operator's localized label, returned by toString and shown in the combo, with the
     * number of dates it needs. ALL's label is empty, so the default entry shows blank.
     */
    enum Operand {
        ALL("", OperandType.NO_OPERAND),
        AT_DATE(ATRResource.getString("At"), OperandType.ONE_OPERAND),
        AFTER(ATRResource.getString("After"), OperandType.ONE_OPERAND),
        BEFORE(ATRResource.getString("Before"), OperandType.ONE_OPERAND),
        BETWEEN(ATRResource.getString("Between"), OperandType.TWO_OPERAND),
        IS_NULL(ATRResource.getString("data.extract.filter.is.null"), OperandType.NO_OPERAND),
        IS_NOT_NULL(ATRResource.getString("data.extract.filter.is.not.null"), OperandType.NO_OPERAND);

        private final String name;
        private final OperandType operandType;


        Operand(String name, OperandType operandType) {
            this.name = name;
            this.operandType = operandType;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The default names of these constants serve as the card keys of the dates panel.
     */
    enum OperandType {NO_OPERAND, ONE_OPERAND, TWO_OPERAND}


}
