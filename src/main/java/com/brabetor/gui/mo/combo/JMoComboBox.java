/*
 * Swing combo box that lists managed objects from an AbstractMoComboModel and keeps its enabled
 * state, tooltip and width in step with the selection. The constructor wires everything once: it
 * registers the combo with the model as selection updater and installs the renderer, the per-field
 * colour listeners, a tooltip item listener, completion and a hierarchy listener for preferences.
 * The model then drives selection through clearSelection, setSelectedIndex and setSelectedIndices,
 * which toggle enabling against the graphical read-only flag. Model content changes trigger resize
 * when autoResize is on. The selection is saved and restored per screen code and component name
 * through RestoreSaveComboBox.
 */
package com.brabetor.gui.mo.combo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.MoStringifierAdapter;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.RestoreSaveComboBox;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionUpdater;
import com.brabetor.gui.mo.panel.RestoreSaveFunctor;
import com.brabetor.gui.mo.panel.RestoreSaveHierarchyListener;
import com.brabetor.gui.mo.utils.DefaultMoComboRenderer;
import com.brabetor.gui.mo.utils.JMoColorUpdateListener;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;

/**
 * The combo can display slightly differently all kind of related elements.
 */
public class JMoComboBox extends JComboBox implements SelectionUpdater, AbstractMoComponent, RestoreSaveFunctor {
    /**
     * Taken from the first field. Restore and save fall back to it when no object is selected.
     */
    private final ObjectType objectType;
    private final MoSet moSet;
    private final AbstractMoComboModel comboModel;
    private boolean isGraphicalReadOnly;
    private boolean autoResize;
    /**
     * Upper bound applied by resize to both the computed width and an explicit minimum width.
     */
    private int maxComboWidth = 400;
    /**
     * When null, resize derives the width from the content. Otherwise this exact width is used,
     * still capped by maxComboWidth.
     */
    private Integer minComboWidth = null;

    public JMoComboBox(final Field field, final AbstractMoComboModel comboModel, final MoSet moSet,
                       final MoSelectionHandler selectionHandler) {
        this(new Field[]{field}, comboModel, moSet, selectionHandler, false);
    }


    public JMoComboBox(final Field[] fields, final AbstractMoComboModel comboModel, final MoSet moSet,
                       final MoSelectionHandler selectionHandler) {
        this(fields, comboModel, moSet, selectionHandler, false);
    }

    public JMoComboBox(final Field field, final AbstractMoComboModel comboModel, final MoSet moSet,
                       final MoSelectionHandler selectionHandler, final boolean isGraphicalReadOnly) {
        this(new Field[]{field}, comboModel, moSet, selectionHandler, isGraphicalReadOnly);
    }

    /**
     * fields needs at least one element: fields[0] supplies the object type and the component
     * name, and that name is the preference key. The combo starts disabled until the model selects
     * something.
     */
    public JMoComboBox(final Field[] fields, final AbstractMoComboModel comboModel, final MoSet moSet,
                       final MoSelectionHandler selectionHandler, final boolean isGraphicalReadOnly) {
        this.objectType = fields[0].getObjectType();
        this.moSet = moSet;
        this.isGraphicalReadOnly = isGraphicalReadOnly;
        setName(MoGuiUtils.getFieldFullName(fields[0]));
        setEnabled(false);

        this.comboModel = comboModel;
        // The model calls back into this combo's selection methods, so it is registered before
        // becoming the combo's model.
        this.comboModel.registerSelectionUpdater(this);
        setModel(comboModel);

        setRenderer(new DefaultMoComboRenderer(comboModel, moSet));

        // With a null handler no colour listeners are installed.
        if (selectionHandler != null) {
            for (Field field : fields) {
                // One colour listener per field, each subscribed on its own field's object type
                // and updated on single selections.
                JMoColorUpdateListener colorUpdateListener =
                        JMoColorUpdateListener.init(field, moSet).setComponent(this);
                selectionHandler.addListener(field.getObjectType(),
                        (MoSingleSelectionListener) colorUpdateListener::update);
            }
        }
        // The tooltip follows the selection. If a non-null item has no tooltip stringifier, the
        // previous tooltip is kept.
        addItemListener(e -> {
            try {
                ManagedObject selectedMo = (ManagedObject) getSelectedItem();
                if (selectedMo != null && comboModel.getTooltipStringifier() != null) {
                    setToolTipText(comboModel.getTooltipStringifier().toString(selectedMo, moSet));
                } else if (selectedMo == null) {
                    setToolTipText(null);
                }
            } catch (Exception e1) {
                // The tooltip is left unchanged when the selected item cannot be stringified.
            }

        });

        // Completion matches typed text against the same display stringifier the model uses.
        JMoComboUtils.activateCompletion(this, comboModel.getStringifier(), moSet);
        // Passes this combo as the RestoreSaveFunctor, so restoreComponentPreferences and
        // saveComponentPreferences below get called from hierarchy events.
        addHierarchyListener(new RestoreSaveHierarchyListener(this));
    }

    @Override
    public void contentsChanged(final ListDataEvent e) {
        // The super call runs first so the combo reflects the new contents before they are
        // measured.
        super.contentsChanged(e);
        if (autoResize) {
            resize();
        }
    }

    public void setMaxComboWidth(int maxComboWidth) {
        this.maxComboWidth = maxComboWidth;
    }

    public void setMinComboWidth(Integer minComboWidth) {
        this.minComboWidth = minComboWidth;
    }

    /**
     * Example: content width 133 gives max(141, 80) = 141, then (7 + 1) * 20 = 160, which is under
     * 400. An exact multiple still moves up: 152 -> 160 -> 180. The height is fixed at 20 and
     * applied as both minimum and preferred size.
     */
    public void resize() {
        int width;
        if (minComboWidth == null) {

            // Round to the next "block of 20".
            final Dimension dimension = adjustSize();
            width = Math.max(dimension.width + 8, 80);
            width = ((width / 20) + 1) * 20;
        } else {
            width = minComboWidth;
        }
        width = Math.min(width, maxComboWidth);
        final Dimension computedSize = new Dimension(width, 20);
        setMinimumSize(computedSize);
        setPreferredSize(computedSize);
    }

    public void overrideTooltipStringifier(MoStringifier tooltipStringifier) {
        comboModel.setTooltipStringifier(tooltipStringifier);
    }


    /**
     * Measures the widest rendered item, using the model's own display stringifier and mo set.
     */
    public Dimension adjustSize() {
        final AbstractMoComboModel model = (AbstractMoComboModel) getModel();
        return JMoComboUtils.computeMaxDimension(model,
                new MoStringifierAdapter(model.getStringifier(), model.getMoSet()));
    }

    /**
     * The index is reset only when something is selected. The setEnabled(false) call comes after
     * setSelectedIndex(-1) because that call re-enables the combo.
     */
    @Override
    public void clearSelection() {
        if (getSelectedIndex() >= 0) {
            setSelectedIndex(-1);
        }
        setToolTipText(null);
        setEnabled(false);
    }

    @Override
    public void setSelectedIndex(final int anIndex) {
        super.setSelectedIndex(anIndex);
        setEnabled(!isGraphicalReadOnly);
    }

    /**
     * The indices are ignored: a multiple selection shows no item and disables the combo.
     */
    @Override
    public void setSelectedIndices(final int[] indices) {
        super.setSelectedIndex(-1);
        setEnabled(false);
    }

    /**
     * Applies the enabled state at once, even when nothing is selected.
     */
    public void setGraphicalReadOnly(final boolean graphicalReadOnly) {
        isGraphicalReadOnly = graphicalReadOnly;
        setEnabled(!isGraphicalReadOnly);
    }


    public void setAutoResize() {
        autoResize = true;
    }

    /**
     * Call this method if you do not want to keep the default width policy on this combo. If so, you will have to set
     * the combo width differently on your screen.
     *
     * @param autoResize the new auto resize policy.
     */
    public void setAutoResize(final boolean autoResize) {
        this.autoResize = autoResize;
    }

    /**
     * Only these two model types are refreshed. Any other model is left as it is.
     */
    public void refresh() {
        if (getModel() instanceof MoSelectionComboModel) {
            ((MoSelectionComboModel) getModel()).update();
        } else if (getModel() instanceof MoLinkComboModel) {
            ((MoLinkComboModel) getModel()).update();
        }
    }

    @Override
    public void restoreComponentPreferences(final String screenCode) {
        if (!UserPreferencesManager.isRestoreComponentEnabled()) {
            return;
        }
        // The current selection is passed along and a null result keeps it. Nothing is restored
        // while restoring is disabled globally.
        ManagedObject selectedItem = getSelectedMo();
        ManagedObject itemToSelect =
                RestoreSaveComboBox.restoreComponentPreferences(screenCode, getName(), objectType, selectedItem, moSet);
        if (itemToSelect != null) {
            setSelectedItem(itemToSelect);
        }
    }

    public ManagedObject getSelectedMo() {
        return (ManagedObject) comboModel.getSelectedItem();
    }

    /**
     * Saves under the selected item's own object type, or under objectType when the selection is
     * empty.
     */
    @Override
    public void saveComponentPreferences(final String screenCode) {
        ManagedObject selectedItem = getSelectedMo();
        RestoreSaveComboBox.saveComponentPreferences(screenCode, getName(),
                selectedItem == null ? objectType : selectedItem.getObjectType(), selectedItem);
    }

    @Override
    public void addRestoreFunctor(final RestoreSaveFunctor restoreFunctor) {
    }

    public ManagedObject getSourceMo() {
        return comboModel.getSourceMo();
    }

    /**
     * Uses the display stringifier, not the tooltip one, and returns an empty string when nothing
     * is selected.
     */
    public String getDisplayedText() {
        ManagedObject selectedMo = (ManagedObject) getSelectedItem();
        if (selectedMo != null) {
            return comboModel.getStringifier().toString(selectedMo, moSet);
        } else {
            return "";
        }
    }
}
