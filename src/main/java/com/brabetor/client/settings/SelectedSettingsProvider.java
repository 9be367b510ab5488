/*
 * Tracks which setting keys the user has checked in a settings tree and exposes that state to the
 * tree as a MoCheckFunctor. Checking a setting can also pull in the keys it depends on, which are
 * resolved by running a ResolveSettingDependenciesOperationContext through MoAccess; unchecking
 * removes only the one key. After each change made through the functor, clearSelection or
 * selectAll, the refresh consumer receives the number of checked keys whose type belongs to the
 * given setting definitions. That consumer must be set with setSettingRefreshFunctor before any of
 * these calls.
 */
package com.brabetor.client.settings;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.settings.operations.ResolveSettingDependenciesOperationContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class SelectedSettingsProvider {
    /**
     * Can hold keys of types outside handledObjectTypes, added as dependencies or by selectAll;
     * such keys are kept here but never returned by getCheckedKeys.
     */
    private final Set<Key> checkedKeys = new HashSet<>();
    /**
     * Union of the object types of all definitions; a type shared by several definitions appears
     * once.
     */
    private final Set<ObjectType> handledObjectTypes;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private Consumer<Integer> settingRefreshFunctor;
    /**
     * Starts true and is flipped by selectSettingsDependencies.
     */
    private boolean settingsDependencies = true;

    SelectedSettingsProvider(GuiSettingDefinition[] guiSettingDefinitions, MoSelectionHandler selectionHandler, MoAccess moAccess) {
        handledObjectTypes = Arrays.stream(guiSettingDefinitions).flatMap(guiSettingDefinition -> Arrays.stream(guiSettingDefinition.getObjectTypes())).collect(Collectors.toSet());
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
    }

    Key[] getCheckedKeys() {
        // Example: with two setting keys and one key of an unhandled type checked, this returns
        // the two setting keys, so refreshUI reports 2.
        return checkedKeys.stream().filter(key -> handledObjectTypes.contains(key.getObjectType())).toArray(Key[]::new);
    }

    MoCheckFunctor asCheckerFunctor() {
        return new MoCheckFunctor() {
            // A leaf counts as checked when its own key is checked. An inner node counts as
            // checked only when every leaf child visited by processChildren is checked, and a node
            // with no such leaf counts as checked.
            public boolean isChecked(final ManagedObject managedObject, HierarchyManager manager) {
                HierarchyManager.Node node = manager.findNode(managedObject.getKey());
                if (node.isLeaf()) {
                    return checkedKeys.contains(managedObject.getKey());
                }

                // The one-element array lets the anonymous predicate write the result, since
                // captured locals must be effectively final; the predicate returns false at the
                // first unchecked leaf it meets.
                final boolean[] result = {true};
                manager.processChildren(node, new Predicate<HierarchyManager.Node>() {
                    public boolean test(HierarchyManager.Node node) {
                        if (node.isLeaf() && !checkedKeys.contains(node.getKey())) {
                            result[0] = false;
                            return false;
                        }
                        else {
                            return true;
                        }
                    }
                });
                return result[0];
            }

            public boolean isChecked(ManagedObject managedObject) {
                return checkedKeys.contains(managedObject.getKey());
            }

            public boolean isEnable(ManagedObject managedObject) {
                return true;
            }

            public void setChecked(ManagedObject managedObject, boolean isChecked) {
                // Unchecking removes only this key, so any dependencies it pulled in stay checked;
                // it also clears the handler's selection for the key's whole object type.
                if (!isChecked) {
                    checkedKeys.remove(managedObject.getKey());
                    selectionHandler.clearSelection(managedObject.getKey().getObjectType());
                } else {
                    addKey(managedObject.getKey());

                    if (settingsDependencies) {
                        // adding setting dependencies
                        addKeyDependencies(managedObject.getKey());
                    }

                    selectionHandler.forceSelect(managedObject);
                }

                // Force repaint and refresh bottom
                refreshUI();
            }

            public CustomRenderer getCustomRenderer() {
                return CustomRenderer.NULL;
            }
        };
    }

    private void addKey(Key key) {
        if (checkedKeys.contains(key)) {
            return;
        }

        checkedKeys.add(key);
    }

    private void addKeyDependencies(Key key) {
        // Dependencies are resolved only for keys of handled setting types. The related keys are
        // then added without that type check.
        if (isNotSetting(key)) {
            return;
        }

        ResolveSettingDependenciesOperationContext context = ResolveSettingDependenciesOperationContext.init(key, new MoOperationErrorCallbackDialog(null));
        moAccess.runOperation(context);
        checkedKeys.addAll(Arrays.asList(context.getRelatedKeys()));
    }

    private boolean isNotSetting(Key key) {
        return !handledObjectTypes.contains(key.getObjectType());
    }

    public void clearSelection() {
        checkedKeys.clear();
        // Force repaint and refresh bottom
        refreshUI();
    }

    public void selectAll(HierarchyManager hierarchyManager) {
        // Adds every node the hierarchy manager processes, whatever its type; getCheckedKeys still
        // leaves non-setting keys out of the reported count.
        hierarchyManager.process(new HierarchyManager.NodeVisitor() {
            public void enter(HierarchyManager.Node node) {
            }

            public void process(HierarchyManager.Node node) {
                checkedKeys.add(node.getKey());
            }

            public void leave(HierarchyManager.Node node) {
            }
        });

        // Force repaint and refresh bottom
        refreshUI();
    }

    /**
     * Throws NullPointerException if setSettingRefreshFunctor has not been called yet.
     */
    private void refreshUI() {
        int selectedSettings = getCheckedKeys().length;
        settingRefreshFunctor.accept(selectedSettings);
    }

    public boolean isSelected(Key key) {
        return checkedKeys.contains(key);
    }

    /**
     * Adds the dependencies whatever the settingsDependencies flag says, and does not call
     * refreshUI.
     */
    public void select(Key key) {
        addKey(key);
        addKeyDependencies(key);
    }

    void setSettingRefreshFunctor(Consumer<Integer> refreshUi) {
        this.settingRefreshFunctor = refreshUi;
    }

    public void selectSettingsDependencies() {
        settingsDependencies = !settingsDependencies;
    }
}
