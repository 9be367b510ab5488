/*
 * Keeps a panel's selected tabs and selected objects across a refresh, with one PanelState per
 * panel key. The calls run in a cycle. restoreSettingOnRefreshSave reattaches tab tracking,
 * restores the tab indexes and reselects objects from saved field values. The panel then queues
 * object types with addSafeStateOnTypeBeforeSave, and doSave reads each queued type's last
 * selected object and stores its field values for the next restore. Each restore empties the
 * queue, so types must be queued again after every restore.
 */
package com.brabetor.client.utils.panel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

public class KeepSettingOnRefreshSave {
    /**
     * One state per panel key; this class never removes an entry.
     */
    private HashMap<String, PanelState> panelSaves = new HashMap<>();

    /**
     * Creates the state on the first call for a key and reloads it on every call, so the returned
     * state already reflects the current panes and context.
     */
    public PanelState restoreSettingOnRefreshSave(String panelKey, MoPanelContext moPanelContext, JTabbedPane... tabbedPanes) {
        PanelState panelState = panelSaves.computeIfAbsent(panelKey, id -> new PanelState(tabbedPanes));
        panelState.reload(moPanelContext, tabbedPanes);
        return panelState;
    }

    /**
     * Stores the selection of every panel state; call it before the refresh so the next restore
     * has values to match.
     */
    public void doSave() {
        for (PanelState panelState : panelSaves.values()) {
            panelState.doSave();
        }
    }

    public static class PanelState {
        /**
         * Maps an id field to the new id value of an object reselected during reload; later types
         * whose link fields target that type read it.
         */
        private final Map<Field, Object> newIds;
        /**
         * Types queued since the last reload, saved and reloaded in queue order.
         */
        private final List<PanelObjectTypeState> order;
        /**
         * Taken from the context at the end of each reload and used by doSave.
         */
        private MoSelectionHandler selectionHandler;
        private Map<String, Integer> tabIndexState;
        private JTabbedPane[] tabbedPanesToSave;
        /**
         * Records each tab change under the pane's name; setSelectedIndex during reload also fires
         * it.
         */
        private final ChangeListener tabListener = e -> {
            JTabbedPane source = (JTabbedPane) e.getSource();
            tabIndexState.put(source.getName(), source.getSelectedIndex());
        };

        public PanelState(JTabbedPane[] tabbedPanes) {
            this.newIds = new HashMap<>();
            this.order = new ArrayList<>();
            this.tabIndexState = new HashMap<>();
            resetTabbedPane(tabbedPanes);
        }

        private void resetTabbedPane(JTabbedPane[] tabbedPanes) {
            if (this.tabbedPanesToSave != null) {
                for (JTabbedPane oldPane : this.tabbedPanesToSave) {
                    oldPane.removeChangeListener(tabListener);
                }
            }
            this.tabbedPanesToSave = tabbedPanes;
            for (JTabbedPane tabbedPane : tabbedPanes) {
                // The listener is moved from the previous panes to these, so each pane holds it at
                // most once. Tab indexes are keyed by pane name, so unnamed or same-named
                // panes share one entry.
                tabbedPane.removeChangeListener(tabListener);
                tabbedPane.addChangeListener(tabListener);
            }
        }

        /**
         * Queue order matters: a type whose link field targets another queued type should come
         * after that type, so the target's new id is known when it reloads.
         */
        public PanelState addSafeStateOnTypeBeforeSave(ObjectType type, Field... fields) {
            order.add(new PanelObjectTypeState(type, fields));
            return this;
        }

        /**
         * Uses the selection handler taken at the last reload.
         */
        public void doSave() {
            for (PanelObjectTypeState panelSave : order) {
                panelSave.save(selectionHandler);
            }
        }

        @Nullable
        public void reload(MoPanelContext moPanelContext, JTabbedPane[] tabbedPanes) {
            resetTabbedPane(tabbedPanes);

            // A pane whose name has no saved index keeps its current tab.
            for (JTabbedPane jTabbedPane : tabbedPanesToSave) {
                Integer index = tabIndexState.get(jTabbedPane.getName());
                if (index != null) {
                    jTabbedPane.setSelectedIndex(index);
                }
            }

            for (PanelObjectTypeState action : order) {
                action.reload(moPanelContext, newIds);
            }

            // The queue is emptied after reloading, so each saved key is replayed only once.
            selectionHandler = moPanelContext.getSelectionHandler();
            order.clear();

        }
    }

    private static class PanelObjectTypeState {
        /**
         * Pairs of a field and the value it had on the last selected object.
         */
        private final List<KeyPair<Field, Object>> filterKey;
        private final ObjectType type;
        private final Field[] fields;

        public PanelObjectTypeState(ObjectType type, Field... fields) {
            this.filterKey = new ArrayList<>();
            this.type = type;
            this.fields = fields;
        }

        /**
         * Replaces any earlier key with the current last selected object's values, one pair per
         * configured field.
         */
        public void save(MoSelectionHandler selectionHandler) {
            // With no selected object the key stays empty, so reload selects nothing.
            filterKey.clear();

            ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(type);
            if (lastSelectedMo != null) {
                for (Field field : fields) {
                    filterKey.add(new KeyPair<>(field, lastSelectedMo.get(field)));
                }
            }

        }

        @Nullable
        public void reload(MoPanelContext moPanelContext, Map<Field, Object> newIds) {
            if (filterKey.isEmpty()) {
                return;
            }
            List<MoFilter> filters = new ArrayList<>();
            for (KeyPair<Field, Object> key : filterKey) {
                Object value = key.getSecond();

                if(key.getFirst() instanceof LinkField){
                    // newIds is keyed by id field, so it is looked up by the target type's id field.
                    Object newId = newIds.get(((LinkField) key.getFirst()).getTargetType().getIdField());
                    // Without a new id the saved link value is used unchanged.
                    if(newId != null){
                        value = newId;
                    }
                }

                filters.add(new MoFieldFilter(key.getFirst(), value));
            }

            // Matches objects whose every key field equals its value and takes the first. For
            // example, a saved key of Customer=5 and Number=7, where Customer's type was
            // reselected with new id 9, searches for Customer=9 and Number=7.
            ManagedObject reloadMo = moPanelContext.getMoSet()
                    .getAll(type, new AndFilter(filters.toArray(new MoFilter[0])))
                    .getFirstOrNull();

            if (reloadMo != null) {
                moPanelContext.getSelectionHandler().forceSelect(reloadMo);
                // Publishes this object's id so later types that link to this type filter on it.
                newIds.put(type.getIdField(), reloadMo.get(type.getIdField()));
            }
        }

    }


}
