/*
 * Edit action for transactions: when fired it passes the last selected transaction and the last
 * selected portfolio from the shared selection handler to the supplied functor, which does the
 * editing.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import javax.swing.AbstractAction;

public class EditTransactionMoAction extends MoAction {
    private final EditTransactionActionMoFunctor editTransactionMoFunctor;

    public EditTransactionMoAction(MoSelectionHandler selectionHandler, final boolean isRightReadOnly, EditTransactionActionMoFunctor editTransactionMoFunctor,
                                   final String actionName) {
        // A read-only right gives Access.NONE, otherwise FULL, and that access level is handed to
        // the base class.
        super(TransactionType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        this.editTransactionMoFunctor = editTransactionMoFunctor;
        // A null or empty name leaves NAME unset here; the null test runs first, so isEmptyString
        // never sees null.
        if (actionName != null && !StringUtils.isEmptyString(actionName)) {
            putValue(AbstractAction.NAME, actionName);
        }
        putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("button.Edit"));
        putValue(AbstractAction.LONG_DESCRIPTION, ATRResource.getString("button.Edit"));
        putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
        // Starts disabled, since nothing in this class enables it, and specificallyEnabled adds no
        // condition of its own.
        setEnabled(false);
    }

    @Override
    protected boolean specificallyEnabled() {
        return true;
    }

    public void actionPerformed() {
        editTransactionMoFunctor.process(selectionHandler.getLastSelectedMo(objectType),
                selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
    }
}
