/*
 * Shows operation errors in a dialog, first turning application exceptions into readable text by
 * formatting their functional message with parameters described from the given object set in its
 * locale.
 */
package com.brabetor.client.audit;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;

import java.awt.Component;

public class AuditOperationErrorCallbackDialog extends MoOperationErrorCallbackDialog {
    private final ReadOnlyMoSet moSet;
    private final MoDescriptionHandler descriptionHandler;

    public AuditOperationErrorCallbackDialog(Component parentComponent, ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {
        super(parentComponent);
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
    }

    /**
     * Other throwables pass through unchanged; an application exception is replaced by a plain
     * Throwable carrying only the formatted text, so the dialog sees neither its original type nor
     * a cause.
     */
    @Override
    public void errorOccured(Throwable throwable) {
        if (throwable instanceof BsmApplicationException) {
            Message errorMessage = ((BsmApplicationException)throwable).getFunctionalMessage();
            String formattedMessage = errorMessage.format(ClientSideMessageParamStringifier.get(moSet, descriptionHandler,
                                            BrabetorObjectTypeProvider.get(), moSet.getCurrentLocale()));
            throwable = new Throwable(formattedMessage);

        }
        super.errorOccured(throwable);
    }
}
