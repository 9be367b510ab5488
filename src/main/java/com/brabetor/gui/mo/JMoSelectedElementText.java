/*
 * Shows a text field with add and remove-all buttons above a grid of the managed objects of the
 * field's object type held in externalMoSet. The constructor loads the objects already in the set,
 * lays out the panel, then listens for creations of that type in the set so each new object
 * appears in the grid. Enter in the text field and the add button both delegate to the supplied
 * AddButtonFunctor. Removing an object deletes it from externalMoSet as well as from the display.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JMoSelectedElementText extends AbstractJMoSelectedElement {
    /**
     * Used by the builder when no column count is set; with it, the eleventh selected object
     * starts a second grid row.
     */
    static final int DEFAULT_NUMBER_OF_COLUMN = 10;

    /**
     * Extra components placed between the add and remove-all buttons; may be null, which
     * createLayout treats as none.
     */
    private final JComponent[] otherComponents;

    private final AddButtonFunctor addBtnFunctor;
    private final JTextField textField;

    JMoSelectedElementText(Field field, JTextField textField, MoSet externalMoSet,
            MoDescriptionHandler descriptionHandler, AddButtonFunctor addBtnFunctor, JComponent[] otherComponents,
            int numberOfColumn) {
        super(field, externalMoSet, descriptionHandler, numberOfColumn);
        this.textField = textField;
        this.addBtnFunctor = addBtnFunctor;
        this.otherComponents = otherComponents;
        buildComponent();
    }

    /**
     * The order matters: mosSelected is filled before createLayout so the first rendering shows
     * the existing objects, and the creation listener is attached only once the panel exists.
     */
    private void buildComponent() {
        initialiseMosSelected();
        createLayout();
        externalMoSet.addCreationChangeListener(field.getObjectType(), mo -> addMo(mo));
    }

    @Override
    protected void removeMo(ManagedObject mo) {
        // Clears elementsPanel first because updateElementsPanel adds a fresh inner grid rather
        // than updating the old one, so without it grids would pile up. The object is also deleted
        // from externalMoSet by key, so removal is not only visual.
        elementsPanel.removeAll();
        mosSelected.remove(mo);
        externalMoSet.delete(mo.getKey());
        updateElementsPanel(elementsPanel);
        revalidate();
        repaint();
    }

    private void addMo(ManagedObject mo) {
        elementsPanel.removeAll();

        // Relies on ManagedObject equality through contains to avoid showing an object twice, for
        // example one already loaded by initialiseMosSelected.
        if (!mosSelected.contains(mo)) {
            mosSelected.add(mo);
        }

        updateElementsPanel(elementsPanel);
        revalidate();
        repaint();
    }

    /**
     * Sorts mosSelected, then lays each object out in a new GridBag grid, filling rows left to
     * right and wrapping after numberOfColumn cells; with 12 objects and 10 columns, objects 1 to
     * 10 fill row 0 and objects 11 and 12 take columns 0 and 1 of row 1.
     */
    private void updateElementsPanel(JPanel panel) {
        sortMosSelectedWithMoComparatorProvider();

        JPanel elementsPanel = new JPanel(new GridBagLayout());

        int gridx = 0;
        int gridy = 0;

        for (Iterator<ManagedObject> iterator = mosSelected.iterator(); iterator.hasNext();) {
            ManagedObject mo = iterator.next();
            elementsPanel.add(getElementsPanel(mo, TypeStringifiers.getStringifier(field.getObjectType()),
                    externalMoSet, null),
                    new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                            GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));

            gridx++;

            // Wrapping only when another object follows keeps gridx and gridy from advancing past
            // the last one; a numberOfColumn of zero throws ArithmeticException here once two
            // objects are shown.
            if (iterator.hasNext()) {
                if (gridx % numberOfColumn == 0) {
                    gridx = 0;
                    gridy++;
                }
            }
        }

        panel.add(elementsPanel, BorderLayout.WEST);
    }

    private void createLayout() {
        updateElementsPanel(elementsPanel);

        registerTextFieldListener();
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().add(descriptionHandler.getName(field), textField)
                .add(createAddButton()).insertBlank();

        // Column span given to elementsPanel on the row below; it grows by two for every extra
        // component, matching the component and the blank added for each in the loop.
        int size = 6;
        if (otherComponents != null) {
            for (JComponent otherComponent : otherComponents) {
                builder.add(otherComponent).insertBlank();
                size += 2;
            }
        }
        builder.add(createRemoveButton()).insertBlank().newRow().add(elementsPanel, size);
        add(builder.getFilledPanel(), BorderLayout.CENTER);
    }

    private void initialiseMosSelected() {
        mosSelected.addAll(externalMoSet.getAll(field.getObjectType()));
    }

    /**
     * Pressing Enter runs the same functor as the add button; the grid itself changes only through
     * the creation listener on externalMoSet.
     */
    private void registerTextFieldListener() {
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int key = e.getKeyCode();
                if (key == KeyEvent.VK_ENTER) {
                    addBtnFunctor.process();
                }
            }
        });
    }

    private JButton createAddButton() {
        JButton addBtn = new JButton("add");
        // setAction replaces the initial button text with the action's localized name.
        addBtn.setAction(new AbstractAction(GUIResource.getGuiString("add")) {
            @Override
            public void actionPerformed(ActionEvent event) {
                addBtnFunctor.process();
            }
        });

        return addBtn;
    }

    private JComponent createRemoveButton() {
        JButton addBtn = new JButton("remove.all");
        addBtn.setAction(new AbstractAction(GUIResource.getGuiString("remove.all")) {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Iterates over a copy because removeMo removes from mosSelected during the loop;
                // each removal also deletes the object from externalMoSet and rebuilds the grid.
                List<ManagedObject> mos = new ArrayList<ManagedObject>(mosSelected);
                for (ManagedObject mo : mos) {
                    removeMo(mo);
                }
                mosSelected.clear();
            }
        });

        return addBtn;
    }

    /**
     * The comparator provider is looked up on each comparison; if the object type has none, every
     * pair compares equal and, since Collections.sort is stable, the current order is kept.
     */
    private void sortMosSelectedWithMoComparatorProvider() {
        Collections.sort(mosSelected, new Comparator<ManagedObject>() {
            @Override
            public int compare(ManagedObject mo1, ManagedObject mo2) {

                MoComparableProvider comparatorProvider = Comparators.getComparatorProvider(field.getObjectType());
                if (comparatorProvider == null) {
                    return 0;
                }

                Comparable comparable1 = comparatorProvider.get(mo1, externalMoSet, descriptionHandler);
                Comparable comparable2 = comparatorProvider.get(mo2, externalMoSet, descriptionHandler);
                return comparable1.compareTo(comparable2);
            }
        });
    }

    /**
     * Callback run by both the add button and the Enter key in the text field.
     */
    public static interface AddButtonFunctor {
        void process();
    }
}
