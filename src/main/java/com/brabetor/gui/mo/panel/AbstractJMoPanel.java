/*
 * Base Swing panel for managed-object screens; it names itself after its concrete class and uses a
 * GridBagLayout unless a layout is given. It also groups preference handling: every functor added
 * through addRestoreFunctor is called in registration order with the same screen code on restore
 * and on save.
 */
package com.brabetor.gui.mo.panel;

import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class AbstractJMoPanel extends JPanel implements EditablePanel, RestoreSaveFunctor {
    private final List<RestoreSaveFunctor> restoreFunctors = new ArrayList<>();

    protected AbstractJMoPanel(LayoutManager layout) {
        super(layout);
        setName(getClass().getSimpleName());
    }

    protected AbstractJMoPanel() {
        this(new GridBagLayout());
    }

    /**
     * Empty by default; subclasses override it when they have data to load.
     */
    protected void loadData() {
    }

    protected abstract void createLayout();

    @Override
    public void addRestoreFunctor(RestoreSaveFunctor restoreFunctor) {
        restoreFunctors.add(restoreFunctor);
    }

    @Override
    public void restoreComponentPreferences(String screenCode) {
        for (RestoreSaveFunctor restoreFunctor : restoreFunctors) {
            restoreFunctor.restoreComponentPreferences(screenCode);
        }
    }

    @Override
    public void saveComponentPreferences(String screenCode) {
        for (RestoreSaveFunctor restoreFunctor : restoreFunctors) {
            restoreFunctor.saveComponentPreferences(screenCode);
        }
    }

    /**
     * The action's NAME is used as the key in both the input map and the action map, so the stroke
     * fires this action while any component in the window has focus. A later action with the same
     * name replaces this binding.
     */
    protected void registerKeyShorcutToAction(Action action, KeyStroke keyStroke) {
        // Trick to call only once an action by an accelerator
        Object key = action.getValue(Action.NAME);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, key);
        getActionMap().put(key, action);
    }

}
