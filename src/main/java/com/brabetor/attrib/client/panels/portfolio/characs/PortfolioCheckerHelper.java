/*
 * Validates a portfolio by refreshing a status handler over the portfolio, its default share, its
 * GIPS composite object and the extended objects of both types, then showing any reported messages
 * in a table dialog. The helper holds the objects it checks, so check only needs the portfolio id
 * and the dialog's parent component.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.Component;
import java.util.Arrays;

public class PortfolioCheckerHelper {

    private final ManagedObject portfolioMo;
    private final ManagedObject defaultShareMo;
    private final MoSetStatusHandler statusProvider;
    private final MoSet moSet;
    private final MoAccess moAccess;

    public PortfolioCheckerHelper(ManagedObject portfolioMo, ManagedObject defaultShareMo, MoSetStatusHandler statusProvider, MoSet moSet, MoAccess moAccess) {
        super();
        this.portfolioMo = portfolioMo;
        this.defaultShareMo = defaultShareMo;
        this.statusProvider = statusProvider;
        this.moSet = moSet;
        this.moAccess = moAccess;
    }

    /**
     * Returns false only when the refreshed handler reports errors; warnings alone still show the
     * dialog but return true, and with no messages it returns true without a dialog.
     */
    public boolean check(Integer portfolioId, Component parentPanel) {
        ManagedObject gipsCompositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));
        // Lookups that find nothing, including findExtendedMo when a type has no extended type,
        // put null entries into this list.
        statusProvider.refresh(Arrays.asList(portfolioMo, gipsCompositeMo, defaultShareMo, findExtendedMo(PortfolioType.INSTANCE, portfolioId), findExtendedMo(GipsCompositeType.INSTANCE, portfolioId)));
        if (statusProvider.hasMessages()) {
            // The title key is chosen by severity: error.Portfolio when any error exists,
            // otherwise warning.Portfolio.
            JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), moAccess.getDescriptionHandler(), parentPanel).withTitle(ATRResource.getString(statusProvider.hasErrors() ? "error.Portfolio" : "warning.Portfolio")).get().showDialog();
            return !statusProvider.hasErrors();
        }

        return true;
    }

    /**
     * Resolves the extended counterpart of the given type and finds the object with the same id,
     * returning null when ExtendedModel has no extended type.
     */
    private ManagedObject findExtendedMo(ObjectType objectType, Integer entityId) {
        ObjectType extObjectType = ExtendedModel.getExtendedType(objectType);
        if (extObjectType == null) {
            return null;
        }
        return moSet.findMo(KeyBuilder.createSingle(extObjectType, entityId));
    }

}
