/*
 * Shows the impact trigger dialog for IATriggerDialogType requests. showDialog reads the mode,
 * impact retriever, commit functor, confirm flag and object access from the dialog object and
 * passes them to ResultImpactTriggerDialog through its init builder. Opening this type as an
 * internal frame is rejected with InvalidCodeException, the reverse of the frame-opening functors.
 */
package com.brabetor.gui.framemanager.functors;

import com.brabetor.client.framemanager.OpenFrameFunctor;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIApplication;
import com.brabetor.interfaces.impact.types.ImpactRetriever;

import java.awt.Component;

public class IATriggerDialogFunctor implements OpenFrameFunctor {
    public static final OpenFrameFunctor INSTANCE = new IATriggerDialogFunctor();

    private IATriggerDialogFunctor() {
    }

    @Override
    public ObjectType getType() {
        return IATriggerDialogType.INSTANCE;
    }

    @Override
    public String getInitQualifier() {
        return "";
    }

    @Override
    public void openFrame(ManagedObject frameMo, GUIApplication guiApplication) {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public void showDialog(ManagedObject dialogMo, Component parentPanel) {
        IATriggerDialogType.Mode mode = dialogMo.get(IATriggerDialogType.MODE);
        ImpactRetriever impactRetriever = dialogMo.get(IATriggerDialogType.IMPACT_RETRIEVER);
        CommitFunctor commitFunctor = dialogMo.get(IATriggerDialogType.COMMIT_FUNCTOR);
        Boolean confirm = dialogMo.get(IATriggerDialogType.CONFIRM);
        MoAccess moAccess = dialogMo.get(IATriggerDialogType.MO_ACCESS);
        // The builder chain fixes the order of calls. init takes the object access, parent panel,
        // commit functor and mode, the retriever is attached next, and showDialog runs last.
        // Boolean.TRUE.equals turns a null confirm into false, so an unset flag behaves like an
        // explicit false.
        ResultImpactTriggerDialog.init(moAccess, parentPanel, commitFunctor, mode)
                .withImpactRetriever(impactRetriever)
                .showDialog(Boolean.TRUE.equals(confirm));
    }
}
