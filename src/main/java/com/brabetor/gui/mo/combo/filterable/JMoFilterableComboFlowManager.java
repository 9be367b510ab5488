/*
 * Connects a filterable combo's text field, arrow button, editable flag and model to a shared
 * selection handler. When a key is released in the text field, Escape resets the combo; other keys
 * refilter the model by the typed text and reopen the popup. When the model's content changes with
 * a source that needs a text update, the selected item is pushed into the text box and the
 * selection handler, and for resolved link fields into the MoSet as well. Selections coming from
 * the handler flow the other way: they set the text and select the item in the model. The editable
 * property decides whether typed text filters at all.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.datatypes.LinkType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.accessibility.Accessible;
import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * <p>
 * Links the text box behavior of a {@link JMoFilterableCombo} with its underlying combo model.
 * </p>
 */
class JMoFilterableComboFlowManager {

    /**
     * Key codes that neither filter nor reset, so moving the caret, moving through the list or
     * confirming with Enter leaves the filtered items as they are.
     */
    private static final List<Integer> KEYS_TO_IGNORE =
            Arrays.asList(KeyEvent.VK_ENTER, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN);

    private static final String EDITABLE_PROPERTY_NAME = "editable";

    private final JMoFilterableComboModel comboBoxModel;

    private final JMoFilterableCombo comboBox;

    private final MoSelectionHandler selectionHandler;

    private final StringificationManager stringificationManager;

    private final StringifierMoFilterProvider withStringFilteringProvider;

    /**
     * True only when the field is a LinkType and the caller asked to resolve links. It gates
     * writing combo selections back into moSet and the id check in FilterableComboListener.
     */
    private final boolean resolvedLinkField;

    private final Field field;

    private final MoSet moSet;

    /**
     * Swapped by the editable property listener, and read each time text is typed or a selection
     * arrives from the handler.
     */
    private StringifierMoFilterProvider currentFilterProvider;

    private JMoFilterableComboFlowManager(final JMoFilterableCombo comboBox, final boolean resolveLink) {
        this.comboBox = comboBox;
        stringificationManager = comboBox.getStringificationManager();
        // stringificationManager must be assigned first, because TextEditorValueUpdater copies it
        // in its constructor.
        stringificationManager.addStringificationSwitchFunctor(new TextEditorValueUpdater(this));

        // Empty text yields MoFilter.ALL, so clearing the field shows every item again. Any other
        // text becomes a case-insensitive prefix match, or a wildcard match when it contains '*'.
        withStringFilteringProvider = value -> {
            if (StringUtils.isEmptyString(value)) {
                return MoFilter.ALL;
            }
            return new RegExStringifierMoFilter(value, stringificationManager);
        };
        currentFilterProvider = getStringifierFilterProvider(comboBox.isEditable());

        // A change of the editable flag clears the filter, the text and the selection, then picks
        // the matching provider. A combo that becomes read-only also returns to the default
        // stringifier.
        comboBox.addPropertyChangeListener(EDITABLE_PROPERTY_NAME, (evt) -> {
            resetAndCloseComboPopup();
            final boolean comboIsEditable = Boolean.TRUE.equals(evt.getNewValue());
            currentFilterProvider = getStringifierFilterProvider(comboIsEditable);
            if (!comboIsEditable) {
                stringificationManager.setStringifierToDefault();
            }
        });

        comboBox.addActionListenerOnArrowButton((e) -> arrowButtonClicked());
        comboBoxModel = comboBox.getModel();
        moSet = comboBoxModel.getMoSet();

        comboBox.addKeyListenerOnTextField(new FilterableComboBoxKeyListener(this));
        // comboBoxModel must already be assigned here, because FilterableComboBoxModelListener
        // copies it in its constructor.
        comboBoxModel.addListDataListener(new FilterableComboBoxModelListener(this));

        selectionHandler = comboBox.getSelectionHandler();
        field = comboBox.getField();
        // Must run before the listener below is built, since FilterableComboListener reads
        // resolvedLinkField in its constructor.
        resolvedLinkField = (field instanceof LinkType) && resolveLink;
        ObjectType objectType = comboBox.getObjectType();
        selectionHandler.addListener(objectType, new FilterableComboListener(field));
        // After the listener is registered, the last selected object of this type is re-selected
        // through the handler.
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(objectType);
        if (lastSelectedMo != null) {
            selectionHandler.forceSelect(lastSelectedMo);
        }
    }

    /**
     * The only way to obtain a manager. The instance stays reachable through the listeners its
     * constructor registers on the combo, the model and the handler.
     */
    static JMoFilterableComboFlowManager init(final JMoFilterableCombo comboBox, final boolean resolveLink) {
        return new JMoFilterableComboFlowManager(comboBox, resolveLink);
    }

    private StringifierMoFilterProvider getStringifierFilterProvider(final boolean editableCombo) {
        if (editableCombo) {
            return withStringFilteringProvider;
        } else {
            return StringifierMoFilterProvider.NO_STRING_FILTERING_PROVIDER;
        }
    }

    /**
     * Steps run in this order: show all items, empty the text, clear the model selection with
     * RESET, clear the handler selection, re-lay out the popup, and finally hide it.
     */
    private void resetAndCloseComboPopup() {
        comboBoxModel.refreshFilteredItems(MoFilter.ALL);
        comboBox.setText("");
        comboBoxModel.clearSelection(JMoFilterableComboEventSource.RESET);
        clearSelectionHandlerIfNeeded();
        refreshCombo();
        comboBox.getUI().setPopupVisible(comboBox, false);
    }

    /**
     * Rebuilds the model from the current text through currentFilterProvider. If the popup list
     * then has rows but no highlighted row, the first row is highlighted; for example, typing "ab"
     * with items "abc" and "abd" highlights "abc".
     */
    private void filterComboItemsWhenCharTyped() {
        final String comboValue = comboBox.getText();
        comboBoxModel.refreshFilteredItems(currentFilterProvider.getStringifierMoFilter(comboValue));
        refreshCombo();

        final Accessible accessibleChild = comboBox.getUI().getAccessibleChild(comboBox, 0);
        if (accessibleChild instanceof ComboPopup) {
            final JList list = ((ComboPopup) accessibleChild).getList();
            if (list.isSelectionEmpty() && list.getModel().getSize() > 0) {
                list.setSelectedIndex(0);
            }
        }
    }

    /**
     * Called from the model listener. For a resolved link whose owner object is selected, the
     * owner's link field in moSet is set to the chosen object's target-field value, or to null
     * when the selection is cleared. The combo text and the handler selection follow the same
     * value.
     */
    private void selectedItemFromComboModel(final ManagedObject selectedMo) {
        // The owner is looked up by the field's object type, which is the type holding the link
        // and may differ from the combo's object type.
        final ManagedObject mainSelectedMo = selectionHandler.getLastSelectedMo(field.getObjectType());
        final boolean shouldUpdateMoSet = resolvedLinkField && mainSelectedMo != null;
        if (selectedMo != null) {
            comboBox.setText(stringificationManager.stringify(selectedMo));
            if (shouldUpdateMoSet) {
                moSet.update(mainSelectedMo.getKey(), field, getId(selectedMo));
            }
            selectionHandler.select(selectedMo);
        } else {
            comboBox.setText("");
            if (shouldUpdateMoSet) {
                moSet.update(mainSelectedMo.getKey(), field, null);
            }
            clearSelectionHandlerIfNeeded();
        }
    }

    /**
     * The cast to LinkType only runs when resolvedLinkField is true, which already requires field
     * to be a LinkType.
     */
    private Object getId(final ManagedObject selectedMo) {
        return selectedMo.get(((LinkType) field).getTargetField());
    }

    /**
     * The handler is cleared only when it holds a selection for the combo's object type.
     */
    private void clearSelectionHandlerIfNeeded() {
        ObjectType objectType = comboBox.getObjectType();
        if (selectionHandler.getLastSelectedMo(objectType) != null) {
            selectionHandler.clearSelection(objectType);
        }
    }

    /**
     * The arrow button rebuilds the window around the current selection using only the items
     * filter, so text typed earlier no longer restricts the list.
     */
    private void arrowButtonClicked() {
        comboBoxModel.refreshNextItemsAfterSelectedOne();
        refreshCombo();
    }

    /**
     * Objects outside the model's full item set are ignored. Otherwise the text, the filtered
     * items and the model selection are all set from the object's stringified form, with
     * SELECTED_FROM_SELECTION_HANDLER as the source.
     */
    private void selectedItemFromSelectionHandler(final ManagedObject selectedMo) {
        if (selectedMo != null) {
            if (!comboBoxModel.contains(selectedMo)) {
                return;
            }
            comboBox.setText(stringificationManager.stringify(selectedMo));
            comboBoxModel.refreshFilteredItems(
                    currentFilterProvider.getStringifierMoFilter(stringificationManager.stringify(selectedMo)));
            comboBoxModel.setSelectedItem(selectedMo, JMoFilterableComboEventSource.SELECTED_FROM_SELECTION_HANDLER);
        } else {
            comboBoxModel.clearSelection(JMoFilterableComboEventSource.SELECTED_FROM_SELECTION_HANDLER);
            comboBox.setText("");
        }
    }

    /**
     * The popup is hidden, invalidated, repainted and shown again so it re-lays out for the new
     * number of items.
     */
    private void refreshCombo() {
        comboBox.getUI().setPopupVisible(comboBox, false);
        comboBox.invalidate();
        comboBox.repaint();
        comboBox.getUI().setPopupVisible(comboBox, true);
    }

    private interface StringifierMoFilterProvider {

        /**
         * Ignores the text and accepts every object; used while the combo is not editable.
         */
        StringifierMoFilterProvider NO_STRING_FILTERING_PROVIDER = (v) -> MoFilter.ALL;

        MoFilter getStringifierMoFilter(String value);

    }

    /**
     * Re-stringifies the model's visible selected item into the text field whenever the
     * stringifier is switched.
     */
    private static class TextEditorValueUpdater implements StringificationSwitchFunctor {

        private final JMoFilterableCombo comboBox;

        private final StringificationManager stringificationManager;

        private TextEditorValueUpdater(final JMoFilterableComboFlowManager flowManager) {
            this.comboBox = flowManager.comboBox;
            this.stringificationManager = flowManager.stringificationManager;
        }

        @Override
        public void onStringificationChange(final MoStringifier stringifier) {
            // getSelectedItem returns null when the selection is outside the filtered items; in
            // that case the text is left untouched.
            final ManagedObject selectedMo = comboBox.getModel().getSelectedItem();
            if (selectedMo != null) {
                comboBox.setText(stringificationManager.stringify(selectedMo));
            }
        }

    }

    private static class FilterableComboBoxKeyListener extends KeyAdapter {

        private final JMoFilterableComboFlowManager flowManager;

        private FilterableComboBoxKeyListener(final JMoFilterableComboFlowManager flowManager) {
            this.flowManager = flowManager;
        }

        @Override
        public void keyReleased(final KeyEvent e) {
            final int keyCode = e.getKeyCode();
            // Every key not in KEYS_TO_IGNORE refilters, which includes Backspace and Delete, so
            // deleting text widens the list.
            if (KeyEvent.CHAR_UNDEFINED != keyCode && !KEYS_TO_IGNORE.contains(keyCode)) {
                if (KeyEvent.VK_ESCAPE == keyCode) {
                    flowManager.resetAndCloseComboPopup();
                } else {
                    flowManager.filterComboItemsWhenCharTyped();
                }
            }
        }

    }

    private static class FilterableComboBoxModelListener implements ListDataListener {

        private final JMoFilterableComboFlowManager flowManager;

        private final JMoFilterableComboModel comboBoxModel;

        private FilterableComboBoxModelListener(final JMoFilterableComboFlowManager flowManager) {
            this.flowManager = flowManager;
            this.comboBoxModel = flowManager.comboBoxModel;
        }

        @Override
        public void intervalAdded(final ListDataEvent e) {
            // nothing to do here
        }

        @Override
        public void intervalRemoved(final ListDataEvent e) {
            // nothing to do here
        }

        @Override
        public void contentsChanged(final ListDataEvent e) {
            // The model passes a JMoFilterableComboEventSource as the event source to
            // fireContentsChanged. Only sources whose requireTextBoxUpdate is true copy the
            // selection into the text box.
            final JMoFilterableComboEventSource source = (JMoFilterableComboEventSource) e.getSource();
            if (source != null && source.requireTextBoxUpdate()) {
                flowManager.selectedItemFromComboModel(comboBoxModel.getSelectedItem());
            }
        }

    }

    /**
     * A value containing '*' is turned into a regex by regexifyString and matched against the
     * lowercased string. Any other value is a case-insensitive prefix match; for example, "Ab"
     * accepts "abc" and "ABX" but rejects "xab".
     */
    private static class RegExStringifierMoFilter implements MoFilter {

        private final String comboRegEx;

        private final String rawLoweredCaseValue;

        private final StringificationManager stringificationManager;

        private RegExStringifierMoFilter(final String rawValue, final StringificationManager stringificationManager) {
            this.rawLoweredCaseValue = rawValue.toLowerCase();
            if (rawValue.contains("*")) {
                this.comboRegEx = StringUtils.regexifyString(rawValue);
            } else {
                this.comboRegEx = null;
            }
            this.stringificationManager = stringificationManager;
        }

        @Override
        public boolean accept(final ManagedObject mo) {
            final String stringifiedMo = stringificationManager.stringify(mo);

            // Objects with no string form never match any typed text.
            if (stringifiedMo == null) {
                return false;
            }

            if (comboRegEx != null) {
                return stringifiedMo.toLowerCase().matches(comboRegEx);
            }
            return stringifiedMo.toLowerCase().startsWith(rawLoweredCaseValue);
        }

    }

    /**
     * An inner, non-static class, because it needs the outer selectionHandler, resolvedLinkField
     * and selectedItemFromSelectionHandler.
     */
    private class FilterableComboListener implements MoSelectionListener {

        private final Field field;

        private final boolean isLinkField;

        private FilterableComboListener(final Field field) {
            isLinkField = (field instanceof LinkField) && resolvedLinkField;
            this.field = field;
        }

        @Override
        public void moSelected(final ManagedObject mo) {
            if (isCorrectChange(mo)) {
                selectedItemFromSelectionHandler(mo);
            }
        }

        /**
         * For a resolved link, a selection is accepted only if its id equals the link value stored
         * on the owner object currently selected; null matches null. For example, an owner link
         * value of 7 accepts an object with id 7 and ignores one with id 8.
         */
        private boolean isCorrectChange(final ManagedObject mo) {
            if (!isLinkField) {
                return true;
            }
            final ObjectType objectType = field.getObjectType();
            final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(objectType);
            final LinkField linkField = (LinkField) field;
            final Integer entityId = lastSelectedMo != null ? (Integer) lastSelectedMo.get((Field) linkField) : null;
            final Integer receivedEntityId = mo == null ? null : getId(mo);
            return IntegerUtils.equals(receivedEntityId, entityId);
        }

        @Override
        public void mosSelected(final ManagedObject[] mos) {

        }

        /**
         * The id is read from the object's key, using the id field of the link's target type.
         */
        private Integer getId(final ManagedObject mo) {
            return (Integer) mo.getKey().getValue(((LinkField) field).getTargetType().getIdField());
        }

    }

}
