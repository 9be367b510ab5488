/*
 * Collects the arguments for a JMoSelectedElementText: the five required ones through init, and
 * the optional extra components and column count through setters that return the builder for
 * chaining. getJMoSelectedElementText creates a new panel from the current values on each call.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class JMoSelectedElementTextBuilder {
    private final Field field;

    private final JTextField textField;
    private final MoSet externalMoSet;
    private final MoDescriptionHandler descriptionHandler;

    private final JMoSelectedElementText.AddButtonFunctor addBtnFunctor;

    /**
     * Stays null unless set, in which case the panel adds no extra components.
     */
    private JComponent[] otherComponents;

    /**
     * setNumberOfColumns overrides this; a value of zero leads to a division by zero in the grid
     * layout once two or more objects are shown.
     */
    private int numberOfColumn = JMoSelectedElementText.DEFAULT_NUMBER_OF_COLUMN;

    JMoSelectedElementTextBuilder(Field field, JTextField textField, MoSet externalMoSet,
            MoDescriptionHandler descriptionHandler, JMoSelectedElementText.AddButtonFunctor addBtnFunctor) {
        this.field = field;
        this.textField = textField;
        this.externalMoSet = externalMoSet;
        this.descriptionHandler = descriptionHandler;
        this.addBtnFunctor = addBtnFunctor;
    }

    public static JMoSelectedElementTextBuilder init(Field field, JTextField textField, MoSet externalMoSet,
            MoDescriptionHandler descriptionHandler, JMoSelectedElementText.AddButtonFunctor addBtnFunctor) {
        return new JMoSelectedElementTextBuilder(field, textField, externalMoSet, descriptionHandler, addBtnFunctor);
    }

    public JMoSelectedElementTextBuilder setOtherComponents(JComponent[] otherComponents) {
        this.otherComponents = otherComponents;
        return this;
    }

    public JMoSelectedElementTextBuilder setNumberOfColumns(int nbOfColumns) {
        this.numberOfColumn = nbOfColumns;
        return this;
    }

    /**
     * Each call builds and lays out a separate panel, which registers its own creation listener on
     * externalMoSet.
     */
    public JMoSelectedElementText getJMoSelectedElementText() {
        return new JMoSelectedElementText(field, textField, externalMoSet, descriptionHandler, addBtnFunctor,
                otherComponents, numberOfColumn);
    }
}
