/*
 * Swing panel for editing which items a template holds and in what order, using a dual table. The
 * left table lists items not linked to the selected template, and the right table lists the linked
 * ones ordered by rank. Subclasses supply every field and type through the abstract getters.
 * RuleSelectionFunctor keeps the list of linked item ids and creates or deletes the association
 * objects in the shared MoSet. MoveAction reorders those associations by rank.
 * updateSelectedTemplate sets the template id and reloads that id list before the tables refresh.
 */
package com.brabetor.client.components;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.order.AssocOrder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractTemplatePanel extends JPanel {
    
    private final JTextField templateNameField;
    private final JMoEditorFactory editorFactory;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;
    private final boolean isRightReadOnly;
    private final RuleSelectionFunctor ruleSelectionFunctor;
    /**
     * Assigned in createLayout during construction; updateSelectedTemplate and both move actions
     * dereference it, so they rely on construction having finished.
     */
    private JMoDualTablePanel templateRuleAssocTable;

    /**
     * The functor and createLayout both call the abstract getters from here, before any subclass
     * constructor body has run, so subclass implementations must not read subclass instance
     * fields.
     */
    protected AbstractTemplatePanel(JTextField templateNameField, JMoEditorFactory editorFactory,
                                    MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
                                    boolean isRightReadOnly) {
        this.templateNameField = templateNameField;
        this.editorFactory = editorFactory;
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.moSet = moSet;
        this.isRightReadOnly = isRightReadOnly;
        this.ruleSelectionFunctor = new RuleSelectionFunctor();

        createLayout();
    }

    /**
     * Stays null until updateSelectedTemplate receives a non-null template; association filters
     * built while it is null match on a null template id.
     */
    protected Integer selectedTemplateId;

    protected abstract String getTemplatePanelTitle();

    protected abstract LinkField getAssocItemIdField();

    protected abstract LinkField getAssocTemplateIdField();

    protected abstract IntegerField getAssocRankField();

    protected abstract IntegerField getTemplateIdField();

    protected abstract StringField getTemplateNameField();

    protected abstract StringField getTemplateCodeField();

    protected abstract IntegerField getItemIdField();

    protected abstract StringField getItemNameField();

    protected abstract JButton createViewTemplateUsageButton();

    /**
     * Order matters: the id list must be reloaded before refreshTables, because both table filters
     * are built from that list.
     */
    public void updateSelectedTemplate(ManagedObject itemTemplateMo) {
        this.selectedTemplateId = itemTemplateMo != null ? itemTemplateMo.get(getTemplateIdField()) : null;
        ruleSelectionFunctor.updateSelectedTemplate();
        templateRuleAssocTable.refreshTables();
    }

    protected RendererParameters getColumnRenderer() {
        return RendererParameters.NULL;
    }

    /**
     * Left table shows items whose id is not in the linked list; subclasses may override to narrow
     * it further.
     */
    protected MoFilter getSourceFilter(List<Integer> selectedRuleIds) {
        return new NotInMoFilter(getItemIdField(), selectedRuleIds);
    }

    /**
     * Right table shows only items whose id is in the linked list; getSelectedRuleMos reuses this
     * filter, so an override also changes isAssociated.
     */
    protected MoFilter getDestinationFilter(List<Integer> selectedRuleIds) {
        return new InMoFilter(getItemIdField(), selectedRuleIds);
    }

    private ObjectType getItemObjectType() {
        return getItemIdField().getObjectType();
    }

    private ObjectType getAssocObjectType() {
        return getAssocItemIdField().getObjectType();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        
        // Both move buttons go only in the destination toolbar, since only linked items have a
        // rank to change.
        templateRuleAssocTable = JMoDualTablePanelBuilder
                .init(getItemObjectType(), selectionHandler, descriptionHandler, moSet, isRightReadOnly)
                .setMultipleFunctor(ruleSelectionFunctor)
                .addActionInDestinationToolbar(createMoveUp())
                .addActionInDestinationToolbar(createMoveDown())
                .get();

        // The code editor is optional; when the code field is null the grid shows the template id
        // as a read-only label instead, and shows neither when both are null.
        JComponent templateCodeField = null;
        if (getTemplateCodeField() != null) {
            templateCodeField = editorFactory.getEditor(getTemplateCodeField());
        }

        JButton viewTemplateUsageButton = createViewTemplateUsageButton();

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(getTemplateNameField()), templateNameField);
        if (getTemplateCodeField() != null) {
            builder.add(descriptionHandler.getName(getTemplateCodeField()), templateCodeField);
        } else if (getTemplateIdField() != null) {
            builder.add(new JLabel(descriptionHandler.getName(getTemplateIdField())));
            builder.add(editorFactory.getJMoLabel(getTemplateIdField()));
        }
        // insertGlue after the button pushes the remaining space to the right of the row.
        if (viewTemplateUsageButton != null) {
            builder.add(viewTemplateUsageButton).insertGlue();
        }
        JPanel labelPanel = builder.getFilledPanel(ATRResource.getString(getTemplatePanelTitle()));

        add(GUIGridPanelBuilder.init()
                .add(labelPanel)
                .newRow()
                .add(templateRuleAssocTable)
                .getFilledPanel(), BorderLayout.CENTER);

        JComponentUtils.resizeComponent(templateNameField, new Dimension(300, 20));
        if (getTemplateCodeField() != null && templateCodeField != null) {
            JComponentUtils.resizeComponent(templateCodeField, new Dimension(200, 20));
        }
        if (viewTemplateUsageButton != null) {
            JComponentUtils.resizeButton(viewTemplateUsageButton);
        }
        // Fixed preferred sizes in pixels for the name field, code editor and dual table.
        JComponentUtils.resizeComponent(templateRuleAssocTable, new Dimension(400, 450));
    }

    private JMoDualTablePanel.DefaultDualJMoActionInToolbar createMoveUp() {
        // An offset of -1 moves the selected association one rank lower, toward the top of the
        // list.
        MoveAction action = new MoveAction(-1, isRightReadOnly);
        action.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("up.icon"));
        action.putValue(Action.NAME, ATRResource.getString("tableModels.moveUpButton"));
        action.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("tableModels.moveUpButton"));
        action.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("tableModels.moveUpButton"));
        action.setEnabled(!isRightReadOnly);
        return createDualTableAction(action);
    }

    private JMoDualTablePanel.DefaultDualJMoActionInToolbar createMoveDown() {
        // An offset of +1 moves the selected association one rank higher, toward the bottom.
        MoveAction action = new MoveAction(1, isRightReadOnly);
        action.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("down.icon"));
        action.putValue(Action.NAME, ATRResource.getString("tableModels.moveDownButton"));
        action.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("tableModels.moveDownButton"));
        action.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("tableModels.moveDownButton"));
        action.setEnabled(!isRightReadOnly);
        return createDualTableAction(action);
    }

    private JMoDualTablePanel.DefaultDualJMoActionInToolbar createDualTableAction(MoveAction action) {
        return new JMoDualTablePanel.DefaultDualJMoActionInToolbar(action) {

            @Override
            public void processBeforeAction(ManagedObject mo) {
            }

            // Re-evaluated on each selection change in the destination table; the button is
            // enabled only for exactly one selected item and when the action grants access.
            @Override
            public void setSelectedMo(ManagedObject mo) { // destination
                ManagedObject[] selectedRuleMos = templateRuleAssocTable.getDestinationSelectionHandler()
                        .getLastSelectedMos(getItemObjectType());
                setEnabled(selectedRuleMos != null && selectedRuleMos.length == 1 && action.getAccess().isAllowed());
            }
        };
    }

    private class MoveAction extends CustomAbstractAction {

        private final int offset;
        private final boolean rightReadOnly;

        private MoveAction(int offset, boolean rightReadOnly) {
            this.offset = offset;
            this.rightReadOnly = rightReadOnly;
        }

        @Override
        public Access getAccess() {
            // A read-only panel reports no access, which keeps the toolbar action disabled through
            // setSelectedMo.
            return rightReadOnly ? Access.NONE : Access.FULL;
        }

        @Override
        public void actionPerformed() {
            AssocOrder assocOrder = initAssocOrder();
            moveMos(assocOrder);

            // Refreshing the destination table re-sorts its rows by the updated ranks.
            templateRuleAssocTable.getDestinationTable().refresh();
        }

        /**
         * Reads every association of the current template, sorts by rank with the flag false
         * (moveMos uses true), and seeds AssocOrder with the rank of the first element; with no
         * associations it starts from 0.
         */
        private AssocOrder initAssocOrder() {
            List<ManagedObject> assocMos = moSet.getAll(getAssocObjectType(),
                    new MoFieldFilter(getAssocTemplateIdField(), selectedTemplateId));
            if (assocMos.isEmpty()) {
                return new AssocOrder(0, getAssocRankField());
            }
            assocMos.sort(new MoFieldComparator(getAssocRankField(), false));
            ManagedObject assocMo = assocMos.get(0);
            int lastOrderFound = assocMo.get(getAssocRankField());
            return new AssocOrder(lastOrderFound, getAssocRankField());
        }

        /**
         * Uses each rank as a list index, which holds because addMo and removeMo keep ranks
         * contiguous from 0. Example: ranks 0..3, selected rank 3, offset +1; after removal the
         * size is 3, newIndex 4 is clamped to 3 and the item goes back at the end, unchanged. The
         * reordered list is then handed to computeOrders.
         */
        private void moveMos(AssocOrder assocOrder) {
            List<ManagedObject> templateRuleAssocMos = moSet.getAll(getAssocObjectType(),
                    new MoFieldFilter(getAssocTemplateIdField(), selectedTemplateId));
            templateRuleAssocMos.sort(new MoFieldComparator(getAssocRankField(), true));

            MoSelectionHandler destinationSelectionHandler = templateRuleAssocTable.getDestinationSelectionHandler();
            ManagedObject selectedRuleMo = destinationSelectionHandler.getLastSelectedMo(getItemObjectType());
            // Reads the id of the last selected item in the destination table; setSelectedMo keeps
            // the action enabled only for a single selection, so this is that item.
            Integer selectedRuleId = selectedRuleMo.get(getItemIdField());

            ManagedObject selectedAssocMo = MoUtils.findMo(templateRuleAssocMos, assocMo ->
                    IntegerUtils.equals(selectedRuleId, assocMo.get(getAssocItemIdField())));
            // Throws NullPointerException if the selected item has no association for this
            // template.
            int currentOrder = Objects.requireNonNull(selectedAssocMo).get(getAssocRankField());

            // Removing first lets the clamp use the shortened list, so position size appends at
            // the end.
            templateRuleAssocMos.remove(selectedAssocMo);

            int newIndex = currentOrder + offset;
            // Moving up from rank 0 gives -1, which is clamped to 0 and leaves the item first.
            if (newIndex < 0) {
                newIndex = 0;
            }
            if (newIndex >= templateRuleAssocMos.size()) {
                newIndex = templateRuleAssocMos.size();
            }

            templateRuleAssocMos.add(newIndex, selectedAssocMo);

            assocOrder.computeOrders(templateRuleAssocMos, moSet);
        }
    }

    /**
     * Bridges the dual table and the MoSet: decides which items appear on each side, and turns add
     * and remove gestures into association creates, deletes and rank updates.
     */
    private class RuleSelectionFunctor implements JMoDualTablePanel.AddRemoveInterceptor {

        private final NextIdProvider templateRuleAssocIdProvider;
        /**
         * Ids of items linked to the current template; the left and right table filters are built
         * from it.
         */
        private final List<Integer> selectedRuleIds;

        private RuleSelectionFunctor() {
            selectedRuleIds = new ArrayList<>();
            templateRuleAssocIdProvider = NextIdUtils.getNextIdProvider(10, getAssocObjectType(), moAccess);
        }

        @Override
        public ObjectType getLeadingObjectType() {
            return getItemObjectType();
        }

        /**
         * The left table sorts on the name column. The right table disables header sorting and
         * compares rows with getMoComparator, so linked items follow their rank rather than their
         * name.
         */
        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            if (isLeftTable) {
                builder.sortOnNextColumn().addColorColumn(getItemNameField(), getColumnRenderer());
            } else {
                builder.addColorColumn(getItemNameField(), getColumnRenderer()).disableSort()
                        .setCurrentColumnComparableProvider((ruleMo, sourceMoSet, handler) -> new MoComparable(ruleMo, getMoComparator()));
            }
        }

        /**
         * Looks up each item's association in the current template. When both exist, ranks are
         * compared; an item with an association sorts before one without. When neither has one it
         * returns 1, whatever the argument order.
         */
        private Comparator<ManagedObject> getMoComparator() {
            return (ruleMo1, ruleMo2) -> {
                ManagedObject assocMo1 = getAssocMo(ruleMo1);
                ManagedObject assocMo2 = getAssocMo(ruleMo2);

                if (assocMo1 != null && assocMo2 != null) {
                    return IntegerUtils.compare(assocMo1.get(getAssocRankField()), assocMo2.get(getAssocRankField()));
                } else if (assocMo1 != null) {
                    return -1;
                } else {
                    return 1;
                }
            };
        }

        @Override
        public boolean isAssociated(ManagedObject ruleMo) {
            // Queries the MoSet with the destination filter on every call, so the answer follows
            // the current id list.
            return getSelectedRuleMos().contains(ruleMo);
        }

        @Override
        public void addMos(ManagedObject[] mos) {
            for (ManagedObject mo : mos) {
                addMo(mo);
            }
        }

        /**
         * Appends the id, then uses size-1 as the rank so the new association goes last. Example:
         * three linked items with ranks 0..2; the next one added gets rank 3.
         */
        @Override
        public void addMo(ManagedObject localRuleMo) {
            selectedRuleIds.add(localRuleMo.get(getItemIdField()));
            Integer ruleId = localRuleMo.get(getItemIdField());
            addTemplateRuleAssocInMoSet(selectedTemplateId, ruleId, selectedRuleIds.size() - 1);
        }

        /**
         * Each item is removed in turn, so the rank shift in removeMo applies once per item.
         */
        @Override
        public void removeMos(ManagedObject[] mos) {
            for (ManagedObject mo : mos) {
                removeMo(mo);
            }
        }

        @Override
        public void removeMo(ManagedObject localRuleMo) {
            Integer ruleId = localRuleMo.get(getItemIdField());
            // ruleId is an Integer, so List.remove(Object) runs and removes the matching value,
            // not an index.
            selectedRuleIds.remove(ruleId);

            ManagedObject assocMo = moSet.getAll(getAssocObjectType(), new AndFilter(
                    new MoFieldFilter(getAssocTemplateIdField(), selectedTemplateId),
                    new MoFieldFilter(getAssocItemIdField(), ruleId)))
                    .getFirstOrNull();
            // Only when the item had an association for this template are the ranks closed up and
            // the link deleted.
            if (assocMo != null) {
                Integer rank = assocMo.get(getAssocRankField());

                // shift down only the ranks of the same template
                moSet.getAll(getAssocObjectType(), new AndFilter(
                        new MoFieldFilter(getAssocTemplateIdField(), selectedTemplateId),
                        new StrictlyGreaterThanFilter(getAssocRankField(), rank)))
                        .forEachMoRun(greaterAssocMo -> {
                            // Ranks above the removed one drop by one to keep the sequence
                            // contiguous. Example: ranks 0,1,2,3, removing rank 1 turns 2 and 3
                            // into 1 and 2.
                            Integer newRank = greaterAssocMo.get(getAssocRankField()) - 1;
                            moSet.update(greaterAssocMo.getKey(), getAssocRankField(), newRank);
                        });
                // The association is deleted after the shift. The shift filter uses strictly
                // greater ranks, so the deleted object's own rank is never changed.
                moSet.delete(assocMo.getKey());
            }
        }

        @Override
        public MoFilter getSourceAdditionalFilter() {
            return getSourceFilter(selectedRuleIds);
        }

        @Override
        public MoFilter getDestinationAdditionalFilter() {
            return getDestinationFilter(selectedRuleIds);
        }

        /**
         * Replaces the id list with the item ids of every association of the selected template;
         * when the template id is null the list is left as it was.
         */
        void updateSelectedTemplate() {
            if (selectedTemplateId != null) {
                selectedRuleIds.clear();
                selectedRuleIds.addAll(moSet.getAll(getAssocObjectType(),
                        new MoFieldFilter(getAssocTemplateIdField(), selectedTemplateId))
                        .getValues(getAssocItemIdField()));
            }
        }

        /**
         * Returns null when the item has no association for the current template; the comparator
         * treats that case separately.
         */
        private ManagedObject getAssocMo(ManagedObject ruleMo) {
            return moSet.getAll(getAssocObjectType(),
                    new AndFilter(
                            new MoFieldFilter(getAssocTemplateIdField(), selectedTemplateId),
                            new MoFieldFilter(getAssocItemIdField(), ruleMo.get(getItemIdField())))
                    ).getFirstOrNull();
        }

        private MoList getSelectedRuleMos() {
            return moSet.getAll(getItemObjectType(), getDestinationFilter(selectedRuleIds));
        }

        /**
         * Takes a new id from the provider, creates the association under a single-field key and
         * sets its template, item and rank fields in the MoSet.
         */
        private void addTemplateRuleAssocInMoSet(Integer templateId, Integer ruleId, Integer rank) {
            Integer disclosureAssocId = templateRuleAssocIdProvider.nextId();
            Key templateRuleAssocKey = KeyBuilder.createSingle(getAssocObjectType(), disclosureAssocId);

            ManagedObject templateRuleAssocMo = moSet.create(templateRuleAssocKey);
            moSet.update(templateRuleAssocMo.getKey(), getAssocTemplateIdField(), templateId);
            moSet.update(templateRuleAssocMo.getKey(), getAssocItemIdField(), ruleId);
            moSet.update(templateRuleAssocMo.getKey(), getAssocRankField(), rank);
        }
    }
}
