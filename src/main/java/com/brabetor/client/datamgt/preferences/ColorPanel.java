/*
 * Builds a three-row grid of label, slider and spinner that lets the user set the red, green and
 * blue parts of a color, each from 0 to 255. The constructor creates the six controls, copies the
 * starting color into all of them, and only then attaches listeners. Each listener rebuilds the
 * shared currentColor from its own value and the other two channels of the previous color. It then
 * mirrors the value into its partner control and reports the new color through the callback.
 */
package com.brabetor.client.datamgt.preferences;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class ColorPanel extends JPanel {

    private final JSlider redSlider;
    private final JSlider greenSlider;
    private final JSlider blueSlider;
    private final JSpinner redSpinner;
    private final JSpinner greenSpinner;
    private final JSpinner blueSpinner;
    private final OnColorChange onColorChange;
    /**
     * Last color built by the listeners. Each listener reads the two channels it does not change
     * from here, so it must be non-null before any control changes.
     */
    private Color currentColor;

    interface OnColorChange {
        void colorChanged(Color newColor);
    }

    /**
     * The color is written into the controls before the listeners exist, so building the panel
     * never calls onColorChange.
     */
    ColorPanel(Color currentColor, OnColorChange onColorChange) {
        this.redSlider = new JSlider(0, 255);
        this.greenSlider = new JSlider(0, 255);
        this.blueSlider = new JSlider(0, 255);

        this.redSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
        this.greenSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
        this.blueSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
        this.currentColor = currentColor;
        this.onColorChange = onColorChange;
        this.setLayout(new GridLayout(3, 3));

        add(new JLabel("Red"));
        add(redSlider);
        add(redSpinner);

        add(new JLabel("Green"));
        add(greenSlider);
        add(greenSpinner);

        add(new JLabel("Blue"));
        add(blueSlider);
        add(blueSpinner);

        setColor(currentColor);
        addListeners();
    }

    private void addListeners() {
        redSlider.addChangeListener(e -> {
            // Example: with currentColor (10,20,30), moving the red slider to 100 gives
            // (100,20,30). Setting the spinner then runs its listener, which sets the slider to
            // the same 100. An unchanged value fires no further event, so the echo stops after one
            // round, though the callback runs for both listeners.
            currentColor = new Color(redSlider.getValue(), currentColor.getGreen(), currentColor.getBlue());
            redSpinner.setValue(redSlider.getValue());
            onColorChange.colorChanged(currentColor);
        });

        redSpinner.addChangeListener(e -> {
            // The spinner model was created with int arguments, so its values are Integer and this
            // cast holds.
            int value = (Integer) redSpinner.getValue();
            currentColor = new Color(value, currentColor.getGreen(), currentColor.getBlue());
            redSlider.setValue(value);
            onColorChange.colorChanged(currentColor);
        });

        greenSlider.addChangeListener(e -> {
            currentColor = new Color(currentColor.getRed(), greenSlider.getValue(), currentColor.getBlue());
            greenSpinner.setValue(greenSlider.getValue());
            onColorChange.colorChanged(currentColor);
        });

        greenSpinner.addChangeListener(e -> {
            int value = (Integer) greenSpinner.getValue();
            currentColor = new Color(currentColor.getRed(), value, currentColor.getBlue());
            greenSlider.setValue(value);
            onColorChange.colorChanged(currentColor);
        });

        blueSlider.addChangeListener(e -> {
            currentColor = new Color(currentColor.getRed(), currentColor.getGreen(), blueSlider.getValue());
            blueSpinner.setValue(blueSlider.getValue());
            onColorChange.colorChanged(currentColor);
        });

        blueSpinner.addChangeListener(e -> {
            int value = (Integer) blueSpinner.getValue();
            currentColor = new Color(currentColor.getRed(), currentColor.getGreen(), value);
            blueSlider.setValue(value);
            onColorChange.colorChanged(currentColor);
        });
    }

    /**
     * Only sets the six controls. It is called before listeners are attached, so currentColor must
     * already hold the same color, as the constructor ensures.
     */
    private void setColor(Color backgroundColor) {
        redSlider.setValue(backgroundColor.getRed());
        greenSlider.setValue(backgroundColor.getGreen());
        blueSlider.setValue(backgroundColor.getBlue());
        redSpinner.setValue(backgroundColor.getRed());
        greenSpinner.setValue(backgroundColor.getGreen());
        blueSpinner.setValue(backgroundColor.getBlue());
    }

}
