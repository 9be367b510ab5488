/*
 * Builds the multi-level approval button bar shown above the portfolio table. Validate, reject and
 * reject-and-reassign each write a locking date, approval date, last modifier and approval status
 * code into the local MoSet for every selected line, then drop the line from the container.
 * Refresh re-queries portfolios and validation states into the global MoSet and rebuilds the
 * shared id set through User. The table and container arrive through setters after construction.
 * Each action and refreshTable throws InvalidCodeException if either is still null.
 */
package com.brabetor.client.datamgt.dates.adic;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.dates.AbstractLinesBuilder;
import com.brabetor.client.datamgt.dates.RefreshTableFunctor;
import com.brabetor.client.datamgt.dates.SelectedEntities;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioValidationStateType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

class ValidateAndRejectPanel extends JPanel {

    /**
     * Holds the selected lines; set later via setContainer, and clearSelection needs it to also
     * implement SelectedEntities.
     */
    private MoContainer container;
    private final MoPanelContext moPanelContext;
    private final boolean readOnly;
    private final MoAccess moAccess;
    private final MoSet localMoSet;
    private final AbstractLinesBuilder datedLinesBuilder;
    private final User user;
    private final RefreshTableFunctor recomputeFunctor;
    /**
     * Owned by the caller and changed in place by refreshTable, so anything holding the same set
     * sees the new ids.
     */
    private final Set<Integer> portfolioIdsList;

    private Component table;
    private final ColumnManager columnManager;
    /**
     * Holds only the three approval buttons; refresh is kept out so changeButtonStates never
     * disables it.
     */
    private final List<JButton> buttons = new ArrayList<>();
    private JButton validateBtn;
    private JButton rejectBtn;
    private JButton rejectAndReassignBtn;
    private JButton refreshBtn;

    ValidateAndRejectPanel(final ColumnManager dateColumnManager, final MoPanelContext moPanelContext,
                           final MoSet localMoSet, final AbstractLinesBuilder datedLinesBuilder, final User user,
                           final RefreshTableFunctor recomputeFunctor, final Set<Integer> portfolioIdsList) {
        this.moPanelContext = moPanelContext;
        this.readOnly = moPanelContext.isReadOnly();
        this.moAccess = moPanelContext.getMoAccess();
        this.localMoSet = localMoSet;
        this.datedLinesBuilder = datedLinesBuilder;
        this.user = user;
        this.recomputeFunctor = recomputeFunctor;
        this.portfolioIdsList = portfolioIdsList;
        setName("validateAndRejectPanel");
        columnManager = dateColumnManager;
        createLayout();
    }

    /**
     * Enabled means a non-empty selection and not read-only. For associates only validate is
     * toggled, so reject and reject-and-reassign stay disabled as created.
     */
    void changeButtonStates(final Set<Integer> entityIds) {
        if (user.isAssociate()) {
            validateBtn.setEnabled(!entityIds.isEmpty() && !readOnly);
        } else {
            buttons.forEach(jButton -> jButton.setEnabled(!entityIds.isEmpty() && !readOnly));
        }
    }

    public void setContainer(MoContainer container) {
        this.container = container;
    }

    public void setTable(Component table) {
        this.table = table;
    }

    /**
     * Throws ClassCastException if the container does not implement SelectedEntities, or
     * NullPointerException if setContainer was not called.
     */
    public void clearSelection() {
        ((SelectedEntities) container).clearSelection();
    }

    /**
     * The three approval buttons go left to right in this order, and refresh sits in a nested
     * panel anchored to the right.
     */
    private void createLayout() {
        final JPanel validateAndRejectPanel = GUIGridPanelBuilder.init()
                .add(createValidateAndLockButton())
                .add(createRejectButton())
                .add(createRejectAndReassignButton())
                .add(GUIGridPanelBuilder.initAnchorRight()
                        .add(createRefreshButton())
                        .getPanel())
                .getFilledPanel();
        validateAndRejectPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("multi.level.approval")));
        this.setLayout(new BorderLayout());
        this.add(validateAndRejectPanel, BorderLayout.CENTER);
    }

    private JButton createValidateAndLockButton() {
        validateBtn = new JButton(new ValidateAction());
        validateBtn.setName("validateAndLockBtn");
        // Approval buttons start disabled until changeButtonStates sees a selection.
        validateBtn.setEnabled(false);
        buttons.add(validateBtn);
        return validateBtn;
    }

    private JButton createRejectButton() {
        rejectBtn = new JButton(new RejectAction());
        rejectBtn.setName("rejectBtn");
        rejectBtn.setEnabled(false);
        buttons.add(rejectBtn);
        return rejectBtn;
    }

    private JButton createRejectAndReassignButton() {
        rejectAndReassignBtn = new JButton(new RejectAndReassignAction());
        rejectAndReassignBtn.setName("rejectAndReassignBtn");
        rejectAndReassignBtn.setEnabled(false);
        buttons.add(rejectAndReassignBtn);
        return rejectAndReassignBtn;
    }

    private JButton createRefreshButton() {
        refreshBtn = new JButton(new RefreshAction());
        refreshBtn.setName("refreshBtn");
        // Refresh starts enabled unless the panel is read-only.
        refreshBtn.setEnabled(!readOnly);
        refreshBtn.setIcon(IconsResource.getImageIcon("refresh.icon"));
        return refreshBtn;
    }

    class ValidateAction extends CustomAbstractAction {

        private ValidateAction() {
            // Properties
            putValue(LONG_DESCRIPTION, ATRResource.getString("validate.and.lock"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("validate.and.lock"));
            putValue(NAME, ATRResource.getString("validate.and.lock"));

        }

        /**
         * Writes the next approval date into the line's locked-date column, looked up by name from
         * the column manager's field.
         */
        void updatePortfolioLockingDate(final ManagedObject lineMo) {
            final DateField lockedDateField = columnManager.getLockedDateColumn().getDateField();
            localMoSet.update(lineMo.getKey(),
                    datedLinesBuilder.getField(lockedDateField.getName()),
                    DateUtils.parse(nextApprovalDate()));
        }

        void updatePortfolioApprovalDate(final ManagedObject lineMo) {
            final DateField approvalDateColumn = columnManager.getApprovalDateColumn().getDateField();
            localMoSet.update(lineMo.getKey(),
                    datedLinesBuilder.getField(approvalDateColumn.getName()),
                    DateUtils.parse(nextApprovalDate()));
        }

        /**
         * Reads the initial value of the next-approval-date parameter from the local MoSet, not
         * any edited value; both date columns get the same parsed date.
         */
        private String nextApprovalDate() {
            return localMoSet.getInitialValue(KeyBuilder.createSingle(ATTRParamType.INSTANCE,
                    ATTRParamType.MO_NEXT_APPROVAL_DATE.getParamName()),
                    ATTRParamType.ATTR_VALUE);
        }

        /**
         * Status code written for each line; 0 is the code User looks for among managed users'
         * states.
         */
        int validationStatus() {
            return 0;
        }

        @Override
        public void actionPerformed() {

            // Guards against use before setTable and setContainer.
            if ((table == null) || (container == null)) {
                throw new InvalidCodeException("Please initialize container or table with setters");
            }
            final List<ManagedObject> selectedLineMos = container.getMos();

            for (ManagedObject lineMo : selectedLineMos) {
                // Only users with no manager group above them also get the approval date written;
                // everyone gets the locking date.
                if (user.isManager()) {
                    updatePortfolioApprovalDate(lineMo);
                }
                updatePortfolioLockingDate(lineMo);
                updateLastModificationUser(lineMo);
                updateApprovalStatus(lineMo);
                // Removing each line after its updates keeps it from being acted on twice and
                // drops it from the table.
                container.remove(lineMo);
            }
            // Refresh is disabled after local edits; within this class only refreshTable turns it
            // back on.
            refreshBtn.setEnabled(false);
            // Invalidate then repaint so the table shows the lines the container no longer holds.
            table.invalidate();
            table.repaint();
        }

        /**
         * The field is resolved by name through the lines builder, so the column manager and
         * builder must share column names.
         */
        private void updateApprovalStatus(final ManagedObject lineMo) {
            final LinkField approvalStatusField = columnManager.getApprovalStatusColumn().getLinkField();
            localMoSet.update(lineMo.getKey(), datedLinesBuilder.getField(approvalStatusField.getName()), validationStatus());
        }

        /**
         * Records the current user as last modifier; User later matches states by this value.
         */
        private void updateLastModificationUser(final ManagedObject lineMo) {
            final LinkField lastModificationUserField = columnManager.getLastModificationUserColumn().getLinkField();
            localMoSet.update(lineMo.getKey(), datedLinesBuilder.getField(lastModificationUserField.getName()), moAccess.getUserId());
        }
    }

    class RejectAction extends CustomAbstractAction {

        private RejectAction() {
            // Properties
            putValue(LONG_DESCRIPTION, ATRResource.getString("reject"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("reject"));
            putValue(NAME, ATRResource.getString("reject"));

        }

        /**
         * Empty, so a rejection leaves the locking date unchanged.
         */
        void updatePortfolioLockingDate(final ManagedObject lineMo) {
        }

        /**
         * Empty, so the non-associate branch in actionPerformed has no effect; only last modifier
         * and status are written.
         */
        void updatePortfolioApprovalDate(final ManagedObject lineMo) {
        }

        /**
         * Code 1 is what User's same-group query reads back for non-associates.
         */
        int validationStatus() {
            return 1;
        }

        @Override
        public void actionPerformed() {

            if ((table == null) || (container == null)) {
                throw new InvalidCodeException("Please initialize container or table with setters");
            }
            final List<ManagedObject> selectedLineMos = container.getMos();

            for (ManagedObject lineMo : selectedLineMos) {
                if (!user.isAssociate()) {
                    updatePortfolioApprovalDate(lineMo);
                }
                updatePortfolioLockingDate(lineMo);
                updateLastModificationUser(lineMo);
                updateApprovalStatus(lineMo);
                container.remove(lineMo);
            }
            refreshBtn.setEnabled(false);
            table.invalidate();
            table.repaint();
        }

        private void updateApprovalStatus(final ManagedObject lineMo) {
            final LinkField approvalStatusField = columnManager.getApprovalStatusColumn().getLinkField();
            localMoSet.update(lineMo.getKey(), datedLinesBuilder.getField(approvalStatusField.getName()), validationStatus());
        }

        private void updateLastModificationUser(final ManagedObject lineMo) {
            final LinkField lastModificationUserField = columnManager.getLastModificationUserColumn().getLinkField();
            localMoSet.update(lineMo.getKey(), datedLinesBuilder.getField(lastModificationUserField.getName()), moAccess.getUserId());
        }

    }

    class RejectAndReassignAction extends CustomAbstractAction {

        RejectAndReassignAction() {
            // Properties
            putValue(LONG_DESCRIPTION, ATRResource.getString("reject.and.reassign"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("reject.and.reassign"));
            putValue(NAME, ATRResource.getString("reject.and.reassign"));

        }

        void updatePortfolioLockingDate(final ManagedObject lineMo) {
        }

        void updatePortfolioApprovalDate(final ManagedObject lineMo) {
        }

        /**
         * Code 2 is what User's manager-group query reads back, for the group whose MANAGER_ID
         * names this group.
         */
        int validationStatus() {
            return 2;
        }

        @Override
        public void actionPerformed() {

            if ((table == null) || (container == null)) {
                throw new InvalidCodeException("Please initialize container or table with setters");
            }
            final List<ManagedObject> selectedLineMos = container.getMos();

            for (ManagedObject lineMo : selectedLineMos) {
                if (!user.isAssociate()) {
                    updatePortfolioApprovalDate(lineMo);
                }
                updatePortfolioLockingDate(lineMo);
                updateLastModificationUser(lineMo);
                updateApprovalStatus(lineMo);
                container.remove(lineMo);
            }
            refreshBtn.setEnabled(false);
            table.invalidate();
            table.repaint();
        }

        private void updateApprovalStatus(final ManagedObject lineMo) {
            final LinkField approvalStatusField = columnManager.getApprovalStatusColumn().getLinkField();
            localMoSet.update(lineMo.getKey(), datedLinesBuilder.getField(approvalStatusField.getName()), validationStatus());
        }

        private void updateLastModificationUser(final ManagedObject lineMo) {
            final LinkField lastModificationUserField = columnManager.getLastModificationUserColumn().getLinkField();
            localMoSet.update(lineMo.getKey(), datedLinesBuilder.getField(lastModificationUserField.getName()), moAccess.getUserId());
        }

    }

    private class RefreshAction extends CustomAbstractAction {
        RefreshAction() {
            // Properties
            putValue(LONG_DESCRIPTION, ATRResource.getString("button.refresh"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.refresh"));
            putValue(NAME, ATRResource.getString("button.refresh"));
        }

        @Override
        public void actionPerformed() {
            refreshTable();
        }
    }

    /**
     * Re-queries portfolios and validation states, replaces them in the global MoSet and rebuilds
     * the shared id set before the table is recomputed.
     */
    void refreshTable() {
        if ((table == null) || (container == null)) {
            throw new InvalidCodeException("Please initialize container or table with setters");
        }

        // Portfolios come back limited by the GIPS-less constraint and with only name, code,
        // locking date and type selected.
        final MoQuery portfolioQuery = moAccess
                .startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                .select(PortfolioType.NAME)
                .select(PortfolioType.CODE)
                .select(PortfolioType.LOCKING_DATE)
                .select(PortfolioType.PORTFOLIO_TYPE);

        final MoQuery portfolioValidationStateQuery = moAccess.startQuery(PortfolioValidationStateType.INSTANCE).selectAll();

        // Both queries run in one call; the combined list feeds the reset below.
        final List<ManagedObject> updatedManagedObjects = moAccess.runQueries(portfolioQuery, portfolioValidationStateQuery);
        final MoSet globalMoSet = moPanelContext.getMoSet();
        // Replaces only the portfolio and validation-state objects; other types in the global
        // MoSet are kept.
        globalMoSet.reset(new ObjectType[]{PortfolioType.INSTANCE, PortfolioValidationStateType.INSTANCE}, updatedManagedObjects);

        // Clear-then-add refills the caller's set in place. User reads the MoSet from the same
        // panel context, so filtering runs after the reset; its associate and manager flags are
        // not recomputed.
        portfolioIdsList.clear();
        portfolioIdsList.addAll(user.filterPortfoliosToDisplay());
        refreshBtn.setEnabled(!readOnly);
        // Recompute last, so the table is rebuilt from the refreshed id set.
        recomputeFunctor.recompute();
    }

}
