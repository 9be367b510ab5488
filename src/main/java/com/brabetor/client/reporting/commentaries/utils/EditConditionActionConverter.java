/*
 * Provides a table action for editing the condition string of an association row in a dialog.
 * process copies the row, together with the cached typology objects, into a fresh local set, lets
 * a condition panel edit that copy, and on confirmation copies the condition into the shared set.
 * hasAction and isEnabled both depend on the information provider reporting a direct association,
 * and toIcon picks a filter icon from the association kind and whether the condition is empty.
 */
package com.brabetor.client.reporting.commentaries.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.panels.condition.ConditionPanel;
import com.brabetor.client.panels.condition.ConditionPanelBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class EditConditionActionConverter implements ActionConverter {
    /**
     * The string field the panel edits, the icon checks for emptiness and process copies back
     * after the dialog closes.
     */
    private final StringField conditionField;
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Passed to the condition panel builder and also used by process to force the selection, so
     * both work through one selection handler.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Used only to look up the owning Frame for the dialog.
     */
    private final JPanel parent;
    /**
     * Decides whether a row is a direct association, which gates the action and drives the icon
     * choice.
     */
    private final AssociationInformationProvider informationProvider;

    public EditConditionActionConverter(StringField conditionField, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, JPanel parent,
                                        AssociationInformationProvider informationProvider) {
        this.conditionField = conditionField;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.parent = parent;
        this.informationProvider = informationProvider;
    }

    @Override
    public void process(ManagedObject mo) {
        // The typology objects are copied in so the condition panel can resolve types and values
        // inside the local set.
        MoSet localMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
                .addAll(moAccess.getFromCache(
                        TTypogenTypeType.INSTANCE,
                        TTypogenTypeLgType.INSTANCE,
                        TTypogenValueType.INSTANCE,
                        TTypogenValueLgType.INSTANCE))
                .add(mo)
                .getMoSet();

        // Null when the parent is not inside a Frame; the dialog then has no owner.
        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
        ATRDialog dialog = new ATRDialog(frame, ATRResource.getString("comments.association.condition"), true, 1);

        ConditionPanel panel = ConditionPanelBuilder.init(conditionField, moAccess, selectionHandler, localMoSet, false)
                .withShareConditions(true)
                .getPanel();

        // Selects the copy from the local set rather than the original, so the panel edits the
        // copy.
        selectionHandler.forceSelect(localMoSet.getMo(mo.getKey()));
        dialog.getMainContainer().add(panel, BorderLayout.CENTER);
        // Opens at 700 by 300 pixels while the preferred size is set to the shared maximum
        // dimension.
        dialog.setSize(new Dimension(700, 300));
        dialog.setPreferredSize(JComponentUtils.MAX_DIMENSION);
        dialog.centerFrame();
        dialog.setVisible(true);
        // Only the condition field is written back; any other change made in the dialog is
        // dropped.
        if (!dialog.isCancelled()) {
            // Looked up again by the original key, because the edits were made on the object in
            // the local set and the row in moSet is still unchanged here.
            ManagedObject copyMo = localMoSet.getMo(mo.getKey());
            // Written through moSet.update with the original key, so the shared set receives the
            // edited value.
            moSet.update(mo.getKey(), conditionField, copyMo.get(conditionField));
        }
    }

    @Override
    public boolean hasAction(ManagedObject mo) {
        // Inherited rows report no action.
        return informationProvider.isDirectAssociation(mo);
    }

    @Override
    public boolean isEnabled(ManagedObject mo) {
        // Same test as hasAction, so every row that has the action is also enabled.
        return informationProvider.isDirectAssociation(mo);
    }

    @Override
    public boolean isVisible(ManagedObject mo) {
        // Always true, so the outer check in toIcon always passes and only the association kind
        // and condition decide the icon.
        return true;
    }

    @Override
    public String getToolTip(ManagedObject mo) {
        // Same resource text as the dialog title.
        return ATRResource.getString("comments.association.condition");
    }

    /**
     * Direct associations show an on or off filter icon. Inherited ones show the upper-level icon
     * only when they carry a condition, and no icon otherwise.
     */
    @Override
    public ImageIcon toIcon(ManagedObject mo) {
        if (isVisible(mo)) {
            if (informationProvider.isDirectAssociation(mo)) {
                if (StringUtils.isEmptyString(mo.get(conditionField))) {
                    return IconsResource.getImageIcon("filter.off");
                } else {
                    return IconsResource.getImageIcon("filter.on");
                }
            } else {
                if (!StringUtils.isEmptyString(mo.get(conditionField))) {
                    return IconsResource.getImageIcon("filter.upper");
                }
            }
        }
        // Reached for an inherited association with an empty condition.
        return null;
    }

    @Override
    public MoStringifier getStringifier() {
        // Ignores both the row and the set and returns one fixed label for every row.
        return (mo, moSet1) -> ATRResource.getString("comments.association.condition");
    }
}
