/*
 * Skeleton of an admin screen for portfolio-managed comments and their per-language texts. The
 * constructor runs in a fixed order: base fields, loadData(), the two editor factories and the
 * status handler bound to moSet, the layout, and finally a database change listener. The layout
 * holds subclass-supplied selection and table panels, Clear and View buttons, and New, Edit and
 * Remove buttons. View reloads comments and then runs rustine to fill in missing HTML text. Remove
 * deletes a comment with all its language rows and applies the change immediately, which is why
 * commit has nothing to write.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Generic disclosure admin panel
 */
public abstract class AbstractDisclosureAdminPanel extends AbstractCommentPanel {

    /**
     * Keeps moSet in step with database changes for the two comment types only: shouldPropagate
     * lets through only keys of those types, and each batch that passes is rebased into moSet
     * before the panel is refreshed.
     */
    static class CommentChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {
        /**
         * Requested {@link com.brabetor.core.metamodel.ObjectType} for the comment changes listener
         */
        private final Set<ObjectType> requestedObjectTypes;
        private final JPanel panel;
        private final MoSet moSet;

        CommentChangesListener(JPanel panel, MoSet moSet) {
            this.panel = panel;
            this.moSet = moSet;
            this.requestedObjectTypes = new HashSet<>();
            this.requestedObjectTypes.add(PortfolioManagedCommentType.INSTANCE);
            this.requestedObjectTypes.add(PortfolioManagedCommentLgType.INSTANCE);
        }

        /**
         * This method is called each time, when changes occur in watched {@link com.brabetor.core.mo.MoAccess}
         *
         * @param changes the changes occurred in watched {@link com.brabetor.core.mo.MoAccess}
         */
        @Override
        public void changesOccured(final Changes changes) {
            // The rebase must come before revalidate and updateUI, so that the repainted
            // components read the changed data.
            moSet.rebase(changes);
            this.panel.revalidate();
            this.panel.updateUI();
        }

        @Override
        public ChangesFilter getFilter() {
            // Returning this makes shouldPropagate below the filter for this listener.
            return this;
        }

        /**
         * This filter method can help you to perform operations when given {@link com.brabetor.core.mo.Key} objectType is one of
         * the requested ones.
         *
         * @param key same key as the one which can be found in the {@link Changes}
         * @return true if requested objectType is the same as provided one.
         */
        @Override
        public boolean shouldPropagate(Key key, ManagedObject initialMo) {
            return requestedObjectTypes.contains(key.getObjectType());
        }
    }

    /**
     * Gives the edit action a localized label ending in "...", uses that label as its name and
     * both descriptions, and routes execution to the subclass's edit().
     */
    private class EditCommentAction extends MoOpenFrameAction {

        private EditCommentAction() {
            String edit = ATRResource.getString("button.Edit") + "...";
            putValue(Action.NAME, edit);
            putValue(Action.SHORT_DESCRIPTION, edit);
            putValue(Action.LONG_DESCRIPTION, edit);
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
        }

        @Override
        public void actionPerformed() {
            edit();
        }
    }

    /**
     * Tracks the edit status of moSet for the comment and per-language types in
     * DISCLOSURE_OBJECT_TYPES.
     */
    final MoSetStatusHandler statusProvider;

    protected abstract JComponent createSelectionPanel();

    protected abstract JComponent createTablePanel();

    protected abstract void clearSelectionCriteria();

    protected abstract void loadComments();

    protected abstract void create();

    protected abstract void edit();

    protected abstract boolean isCreateAllowed();

    protected abstract Access getEditAccess();

    /**
     * @param moAccess       the MoAccess used to load data from DB...
     * @param selectionHandler  the selection referenceModel
     * @param isRightReadOnly true only for right read only value, false otherwise
     */
    AbstractDisclosureAdminPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
        super(selectionHandler, moAccess, isRightReadOnly);
        // Must run before the next lines, because both factories and the status handler receive
        // moSet as it is at this point.
        loadData();
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
        // Built with read-only false, so components created from it stay usable even when
        // isRightReadOnly is true; editorFactory follows the real right.
        this.fullAccessFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        this.statusProvider = new MoSetStatusHandler(moSet, DISCLOSURE_OBJECT_TYPES, descriptionHandler);
        // The layout is built only after the factories exist, because the View, Clear and Remove
        // buttons are created through them.
        createLayout();
        // Registered last, once moSet and the components are ready, so the first change batch
        // finds a complete panel.
        moAccess.registerChangesListener(new CommentChangesListener(this, moSet));
    }

    @Override
    public boolean commit() {
        // Always reports success without writing anything; the Remove action applies its own
        // changes through moAccess.applyChanges.
        return true;
    }

    @Override
    public boolean isModified() {
        return moSet.containsChanges(new ObjectType[0]);
    }

    /**
     * Create main panel layout. Overrides this method to adapt your layout
     */
    protected void createLayout() {
        // Row 0 holds the selection view, stretching horizontally only. Row 1 holds the table, the
        // only row with vertical weight, so it takes all extra height. Row 2 holds the buttons in
        // column 1, anchored to the top right and not resized.
        setLayout(new GridBagLayout());
        add(createSelectionViewPanel(),
                new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5), 0, 0));
        add(createTablePanel(),
                new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5), 0, 0));
        add(createButtonsPanel(),
                new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Goes through every per-language comment in moSet whose HTML text is empty and stores the
     * plain text wrapped in html and body tags. For example, a plain text of "Risk" becomes
     * "<html><body>Risk</body></html>". Entries that already have HTML are left unchanged.
     */
    void rustine() {
        List<ManagedObject> commentMgMos = moSet.getAll(PortfolioManagedCommentLgType.INSTANCE);
        for (ManagedObject commentMgMo : commentMgMos) {
            if (StringUtils.isEmptyString(commentMgMo.get(PortfolioManagedCommentLgType.HTML_PORTF_COMMENT))) {
                moSet.update(commentMgMo.getKey(), PortfolioManagedCommentLgType.HTML_PORTF_COMMENT, "<html><body>" + commentMgMo.get(PortfolioManagedCommentLgType.PORTF_COMMENT) + "</body></html>");
            }
        }
    }

    private Component createSelectionViewPanel() {
        JPanel buttonPanel =
                GUIGridPanelBuilder.init().add(createClearButton()).add(createViewButton()).getFilledPanel();

        JPanel viewPanel = new JPanel(new GridBagLayout());
        viewPanel.add(createSelectionPanel(),
                new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 2), 0, 0));
        // Placed in column 1 of row 1, below the subclass selection panel and anchored to the
        // right.
        viewPanel.add(buttonPanel,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                        new Insets(0, 0, 5, 5), 0, 0));

        viewPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));
        return viewPanel;
    }

    private JComponent createButtonsPanel() {
        return GUIGridPanelBuilder.init()
                .add(createAddCommentButton())
                .add(createEditCommentButton())
                .add(createDeleteCommentButon())
                .getPanel();
    }

    private JButton createViewButton() {
        CustomAbstractAction label = new CustomAbstractAction(ActionInfoBuilder.init() //
                .withLabel(ATRResource.getString("button.View")) //
                .withIcon(IconsResource.getImageIcon("preview.icon")) //
                .get()) {

            @Override
            public void actionPerformed() {
                // rustine runs right after the reload, so freshly loaded entries that lack HTML
                // text are filled before they are shown.
                loadComments();
                rustine();
            }

        };
        // Created through fullAccessFactory and then explicitly enabled, so View stays available
        // to read-only users.
        JButton button = fullAccessFactory.getJButton(JButtonBuilder.init().withAbstractAction(label));
        button.setName("view");
        button.setEnabled(true);
        return button;
    }

    private JButton createClearButton() {
        CustomAbstractAction label = new CustomAbstractAction(ActionInfoBuilder.init() //
                .withLabel(ATRResource.getString("Clear")) //
                .withIcon(IconsResource.getImageIcon("clear.icon")) //
                .get()) {

            @Override
            public void actionPerformed() {
                clearSelectionCriteria();
            }

        };
        JButton button = fullAccessFactory.getJButton(JButtonBuilder.init().withAbstractAction(label));
        button.setName("clear");
        button.setEnabled(true);
        return button;
    }

    private JButton createAddCommentButton() {
        CustomAbstractAction addAction = new CustomAbstractAction(ActionInfoBuilder.init() //
                .withLabel(ATRResource.getStringWithEllipse("button.New")) //
                .withIcon(IconsResource.getImageIcon("button-new")) //
                .get()) {

            @Override
            public void actionPerformed() {
                create();
            }

            @Override
            public void setEnabled(final boolean newValue) {
                // Any request to enable the action is turned into disabled while isRightReadOnly
                // is true.
                super.setEnabled(!isRightReadOnly && newValue);
            }
        };
        // The action starts disabled; the button's own enabled state is then taken from
        // isCreateAllowed().
        addAction.setEnabled(false);
        final JButton addCommentBtn = new JButton(addAction);
        addCommentBtn.setName("addComment");
        addCommentBtn.setEnabled(isCreateAllowed());
        return addCommentBtn;
    }

    private JMoButton createDeleteCommentButon() {
        // The Remove button is created through editorFactory for the comment type, and its functor
        // receives the selected comment.
        return editorFactory
                .getJMoButton(JMoButtonBuilder.initWithObjectType(PortfolioManagedCommentType.INSTANCE)
                        .withIcon(IconsResource.getImageIcon("button-delete"))
                        .withLabel(ATRResource.getString("button.Remove"))
                        .withLabel(ATRResource.getString("button.Remove"))
                        .withActionFunctor(mo -> {
                            // Delete the comment together with all its language entries
                            final List<ManagedObject> all = moAccess.startQuery(
                                            PortfolioManagedCommentLgType.INSTANCE,
                                            Constraints.equal(PortfolioManagedCommentLgType.COMMENT_ID,
                                                    mo.get(PortfolioManagedCommentType.COMMENT_ID)))
                                    .selectAll()
                                    .execute();
                            // The parent and its language rows are staged in moSet first, so that
                            // one applyChanges call sends all the deletions together.
                            moSet.delete(mo.getKey());
                            for (ManagedObject anAll : all) {
                                moSet.delete(anAll.getKey());
                            }
                            // Writes the deletions at once with the default audit comment, instead
                            // of waiting for commit.
                            moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
                        })
                        .withName("deleteComment"));
    }

    private JMoFrameButton createEditCommentButton() {
        MoOpenFrameAction action = new EditCommentAction();
        // The subclass's getEditAccess() decides the access level of the Edit action.
        action.changeAccess(getEditAccess());
        // The frame button is bound to the comment type and the shared selectionHandler.
        JMoFrameButton editCommentBtn = new JMoFrameButton(action, PortfolioManagedCommentType.INSTANCE, selectionHandler);
        editCommentBtn.setName("editComment");
        return editCommentBtn;
    }

    /**
     * Keeps one PortfolioLanguage record per ISO code, keeping the first one met for each code,
     * and replaces all such records in moSet with that reduced list. For example, (ptf 1,"en"),
     * (ptf 2,"en"), (ptf 1,"fr") becomes the first "en" record and the "fr" record. Because
     * HashMap.values() has no defined order, the combo order may differ from the original order.
     */
    void filterPortfolioLanguageCombo() {
        // Filter available languages in portfolio languages combo
        List<ManagedObject> ptfLgMos = moSet.getAll(PortfolioLanguageType.INSTANCE);
        Map<String, ManagedObject> ptfLgMosByLanguageIsoCode = new HashMap<>();
        for (ManagedObject ptfLgMo : ptfLgMos) {
            String lg = ptfLgMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
            if (!ptfLgMosByLanguageIsoCode.containsKey(lg)) {
                ptfLgMosByLanguageIsoCode.put(lg, ptfLgMo);
            }
        }
        moSet.reset(new ObjectType[]{PortfolioLanguageType.INSTANCE}, new ArrayList<>(ptfLgMosByLanguageIsoCode.values()));
    }
}
