/*
 * Turns a treatment execution's status into a table icon and a label. The icon comes from an
 * IconStatusTypeVisitor passed to TStatusType.visit. The label comes from the status stringifier
 * of the description handler, with the progress text appended while the status is running.
 */
package com.brabetor.client.tech.processes.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.typology.TStatusType;

import javax.swing.ImageIcon;

/**
 * An implementation of {@link IconConverter} that converts treatment exec status to icon.
 */
public class StatusConverter implements IconConverter {

    /**
     * Both stringifiers are fetched once from the description handler at construction and reused
     * by every stringifier that getStringifier returns.
     */
    private final MoStringifier stringifier;
    private final MoStringifier progressStringfier;

    public StatusConverter(MoDescriptionHandler descriptionHandler) {
        stringifier = descriptionHandler.getStringifier(TreatmentExecType.STATUS_ID);
        progressStringfier = descriptionHandler.getStringifier(TreatmentExecType.PROGRESS);
    }

    /**
     * A null status yields no icon without visiting. Otherwise a fresh visitor for each call holds
     * the chosen icon, so concurrent calls share no state.
     */
    public ImageIcon toIcon(ManagedObject treatmentExecMo) {
        Integer status = treatmentExecMo.get(TreatmentExecType.STATUS_ID);
        if (status == null) {
            return null;
        }
        IconStatusTypeVisitor visitor = new IconStatusTypeVisitor();
        TStatusType.visit(status, visitor);
        return visitor.getIcon();
    }

    public MoStringifier getStringifier() {
        return new MoStringifier() {
            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                String s = stringifier.toString(mo, moSet);
                Integer status = mo.get(TreatmentExecType.STATUS_ID);
                // Progress is appended only for running statuses and only when its text is not
                // empty. For example, the label, a space, then the progress text; with empty
                // progress the plain label is returned.
                if (TStatusType.getRunning().contains(status)) {
                    String progress = progressStringfier.toString(mo, moSet);
                    if (StringUtils.isEmptyString(progress)) {
                        return s;
                    }
                    s += " " + progress;
                }
                return s;
            }
        };
    }

}
