/*
 * Shows a balloon tip beside a component when a value falls outside the bounds of a
 * MinMaxProvider. The constructor builds the balloon once, with a message describing the bounds,
 * and hides it. verify runs the range check through a comparator chosen from the provider's value
 * class, then shows the balloon for three seconds or hides it.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.fields.MinMaxProvider;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.tip.BalloonTipBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.ModernBalloonStyle;

public class MinMaxInputVerifier<T extends Comparable> {

    private final MinMaxProvider<T> minMaxProvider;
    private final CompareFunctor compareFunctor;
    /**
     * The label text is computed once, in the constructor, so later changes to the provider's min
     * or max do not update the message.
     */
    private final BalloonTip balloonTip;

    private MinMaxInputVerifier(JComponent component, MinMaxProvider<T> minMaxProvider, CompareFunctor compareFunctor) {

        this.minMaxProvider = minMaxProvider;
        this.compareFunctor = compareFunctor;

        ModernBalloonStyle balloonStyle = new ModernBalloonStyle(5, 5, GUIUtils.ERROR_BACKGROUND, GUIUtils.ERROR_BACKGROUND, GUIUtils.ERROR_BACKGROUND.darker().darker());

        this.balloonTip = BalloonTipBuilder.init(component)
                .withContentComponent(new JLabel(getErrorMessage()))
                .withStyle(balloonStyle).withContentSelection()
                .withAttachmentLocation(BalloonTip.AttachLocation.CENTER)
                .buildAndAttachBalloon();
        balloonTip.setVisible(false);
    }

    /**
     * The comparator is picked from the provider's value class; only Integer and Long get one.
     */
    public static <T extends Comparable> MinMaxInputVerifier<T> get(JComponent component, MinMaxProvider<T> minMaxProvider) {
        return new MinMaxInputVerifier<T>(component, minMaxProvider, getCompareFunctor(minMaxProvider));
    }

    private static <T extends Comparable> CompareFunctor getCompareFunctor(MinMaxProvider<T> minMaxProvider) {
        if (Integer.class.equals(minMaxProvider.getValueClass())) {
            return CompareFunctor.FOR_INTEGER;
        } else if (Long.class.equals(minMaxProvider.getValueClass())) {
            return CompareFunctor.FOR_LONG;
        } else {
            // With a null comparator, check accepts every value, so other value classes are never
            // flagged.
            return null;
        }
    }

    /**
     * Each failing call starts its own one-shot 3000 ms timer. A timer from an earlier failure can
     * therefore hide a balloon shown by a later one.
     */
    public void verify(T value) {

        if (!check(value)) {
            balloonTip.setVisible(true);
            Timer timer = new Timer(3000, e -> {
                balloonTip.setVisible(false);
            });
            timer.setRepeats(false);
            timer.start();
        } else {
            balloonTip.setVisible(false);
        }
    }

    /**
     * The message key depends on which bounds are non-null. When neither bound is set, the label
     * is empty.
     */
    private String getErrorMessage() {

        if (minMaxProvider.getMin() != null && minMaxProvider.getMax() != null) {
            return GUIResource.getMessage("value.between", new Object[]{minMaxProvider.getMin(), minMaxProvider.getMax()});

        } else if (minMaxProvider.getMin() != null) {
            return GUIResource.getMessage("value.greater.than", new Object[]{minMaxProvider.getMin()});

        } else if (minMaxProvider.getMax() != null) {
            return GUIResource.getMessage("value.lesser.than", new Object[]{minMaxProvider.getMax()});
        }
        return "";
    }

    /**
     * A null value counts as in range. Bounds are inclusive: with min 10 and max 20, the value 25
     * gives isGreater(10, 25) false and isGreater(25, 20) true, so it fails, while 20 passes.
     */
    private boolean check(T value) {

        if (value == null) {
            return true;
        }
        // Without a comparator for the value class, every value is accepted as in range.
        if (compareFunctor == null) {
            return true;
        }
        T min = minMaxProvider.getMin();
        if (compareFunctor.isGreater(min, value)) {
            return false;
        }

        T max = minMaxProvider.getMax();
        return !compareFunctor.isGreater(value, max);
    }

    /**
     * isGreater is true only when both arguments are non-null and the first is strictly greater,
     * so a null bound never rejects a value.
     */
    private interface CompareFunctor<T extends Comparable> {

        CompareFunctor<Integer> FOR_INTEGER = (comparedValue, value) -> {
            if (value == null) {
                return false;
            } else if (comparedValue == null) {
                return false;
            } else {
                return comparedValue.intValue() > value.intValue();
            }
        };

        CompareFunctor<Long> FOR_LONG = (comparedValue, value) -> {
            if (value == null) {
                return false;
            } else if (comparedValue == null) {
                return false;
            } else {
                return comparedValue > value;
            }
        };

        boolean isGreater(T comparedValue, T value);

    }

}
