/*
 * Builds a toolbar with an add button and a delete button for third-party ratings, and keeps each
 * button's enabled state in step with the current selection and the contents of the shared MoSet.
 * Both checks read the last selected third party and typogen type through the selection handler.
 * The add check also looks for an existing rating of that pair that has no begin date.
 * createToolBar must run before refreshAddButton or refreshDeleteButton, because it is the only
 * place the two action fields are assigned. The add action creates a rating row in the same MoSet,
 * then disables itself and refreshes the table.
 */
package com.brabetor.client.datamgt.thirdparty.ratings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

class ThirdPartyRatingsPanelToolbar {
    private final boolean isRightReadOnly;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    /**
     * Assigned only in createToolBar and null until then, like deleteButtonAction.
     */
    private AddAction addButtonAction;
    private RemoveActionBuilder.RemoveAction deleteButtonAction;
    private final JMoTable thirdPartiesTable;
    private final ThirdPartyRatingsPanel thirdPartyRatingsPanel;

    ThirdPartyRatingsPanelToolbar(boolean isRightReadOnly, MoSet moSet, MoSelectionHandler selectionHandler, JMoTable thirdPartiesTable, ThirdPartyRatingsPanel thirdPartyRatingsPanel) {
        this.isRightReadOnly = isRightReadOnly;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.thirdPartiesTable = thirdPartiesTable;
        this.thirdPartyRatingsPanel = thirdPartyRatingsPanel;
    }

    @NotNull
    public JToolBar createToolBar() {
        final JToolBar toolBar = new JToolBar();

        addButtonAction = new AddAction(moSet, thirdPartiesTable, selectionHandler);
        toolBar.add(addButtonAction).setName("AddButtonRating");

        // The delete action comes from the shared builder, which receives the rating type, the
        // read-only flag and the panel.
        deleteButtonAction = RemoveActionBuilder.init(GraphicalThirdPartyRatingType.INSTANCE, selectionHandler, moSet, isRightReadOnly, thirdPartyRatingsPanel).getRemoveAction();
        toolBar.add(deleteButtonAction).setName("DeleteButtonRating");

        return toolBar;
    }

    void refreshDeleteButton() {
        // A read-only right always disables the button; otherwise enableDeleteButton decides.
        deleteButtonAction.setEnabled(!isRightReadOnly && enableDeleteButton(moSet));
    }

    void refreshAddButton() {
        addButtonAction.setEnabled(!isRightReadOnly && enableAddButton(moSet));
    }

    /**
     * True only when a third party and a typogen type are selected, the typogen type is not
     * ALL_RATINGS, and at least one rating in moSet has both the same typogen type id and the same
     * third-party id.
     */
    private boolean enableDeleteButton(MoSet moSet) {
        KeyPair<Integer, Integer> keyPair = getLastSelectedThirdPartyAndTypogenType(selectionHandler);
        if (keyPair == null) {
            return false;
        }
        Integer thirdPartyId = keyPair.getFirst();
        Integer typogenTypeId = keyPair.getSecond();
        // The ALL_RATINGS entry disables both buttons, whatever ratings exist for it.
        if (IntegerUtils.equals(typogenTypeId, TTypogenTypeType.ALL_RATINGS.getId())) {
            return false;
        }
        MoList ratingMos = moSet.getAll(GraphicalThirdPartyRatingType.INSTANCE, mo -> {
            if (mo == null) return false;
            // equals is called on the selected ids, so a rating whose fields are null simply fails
            // the match.
            boolean haveSameTypogenType = typogenTypeId.equals(mo.get(GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID));
            boolean haveSameThirdParty = thirdPartyId.equals(mo.get(GraphicalThirdPartyRatingType.THIRD_PARTY_ID));
            return haveSameTypogenType && haveSameThirdParty;
        });
        return ratingMos.isNotEmpty();
    }

    /**
     * Example: with third party 5 and typogen type 7 selected, a rating (5, 7) that has a begin
     * date still allows adding, but a rating (5, 7) with no begin date blocks it.
     */
    private boolean enableAddButton(MoSet moSet) {
        KeyPair<Integer, Integer> keyPair = getLastSelectedThirdPartyAndTypogenType(selectionHandler);
        if (keyPair == null) {
            return false;
        }
        Integer thirdPartyId = keyPair.getFirst();
        Integer typogenTypeId = keyPair.getSecond();
        if (IntegerUtils.equals(typogenTypeId, TTypogenTypeType.ALL_RATINGS.getId())) {
            return false;
        }
        MoList ratingMos = moSet.getAll(GraphicalThirdPartyRatingType.INSTANCE, mo -> {
            if (mo == null) return false;
            boolean haveSameTypogenType = typogenTypeId.equals(mo.get(GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID));
            boolean haveSameThirdParty = thirdPartyId.equals(mo.get(GraphicalThirdPartyRatingType.THIRD_PARTY_ID));
            Object beginDate = mo.get(GraphicalThirdPartyRatingType.BEGIN_DATE);
            return beginDate == null && haveSameTypogenType && haveSameThirdParty;
        });
        //Add button should not be enabled if a graphicalThirdPartyRatingMo with a null begin date already exists in the MoSet
        return ratingMos.isEmpty();
    }

    /**
     * Returns (thirdPartyId, typogenTypeId) from the last selected MOs, or null if either type has
     * no selection; the ids themselves are not checked for null.
     */
    private KeyPair<Integer, Integer> getLastSelectedThirdPartyAndTypogenType(MoSelectionHandler selectionHandler) {
        ManagedObject thirdPartyMo = selectionHandler.getLastSelectedMo(ThirdPartyType.INSTANCE);
        if (thirdPartyMo == null) {
            return null;
        }
        ManagedObject typogenTypeMo = selectionHandler.getLastSelectedMo(TTypogenTypeType.INSTANCE);
        if (typogenTypeMo == null) {
            return null;
        }
        Integer thirdPartyId = thirdPartyMo.get(ThirdPartyType.ID);
        Integer typogenTypeId = typogenTypeMo.get(TTypogenTypeType.ID);
        return new KeyPair<>(thirdPartyId, typogenTypeId);
    }

    /**
     * A non-static inner class, so it can ask the enclosing panel for the next rating id.
     */
    class AddAction extends CustomAbstractAction {
        private final ImageIcon newIcon = IconsResource.getImageIcon("button-new");
        private final MoSet moSet;
        private final JMoTable table;
        private final MoSelectionHandler moSelectionHandler;

        AddAction(MoSet moSet, JMoTable table, MoSelectionHandler moSelectionHandler) {
            this.moSet = moSet;
            this.table = table;
            this.moSelectionHandler = moSelectionHandler;
            putValue(Action.NAME, ATRResource.getString("button.New"));
            putValue(Action.SMALL_ICON, newIcon);
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.New"));
            // Starts disabled; refreshAddButton decides when it becomes usable.
            setEnabled(false);
        }

        @Override
        public void actionPerformed() {
            // currentRatingMo holds the last selected typogen type MO; both lookups expect a
            // selection, which enableAddButton requires before it enables the button.
            ManagedObject currentRatingMo = moSelectionHandler.getLastSelectedMo(TTypogenTypeType.INSTANCE);
            ManagedObject currentThirdPartyMo = moSelectionHandler.getLastSelectedMo(ThirdPartyType.INSTANCE);

            // The new key's id comes from the panel's counter, so the panel, not the MoSet, hands
            // out ids.
            Key key = KeyBuilder.init(GraphicalThirdPartyRatingType.INSTANCE).set(GraphicalThirdPartyRatingType.ID, thirdPartyRatingsPanel.getIncrementedGraphicalThirdPartyRatingId()).getKey();

            // create must come before the updates, which address the new row by this key.
            moSet.create(key);
            moSet.update(key, GraphicalThirdPartyRatingType.THIRD_PARTY_ID, currentThirdPartyMo.get(ThirdPartyType.ID));
            moSet.update(key, GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID, currentRatingMo.get(TTypogenTypeType.ID));
            // No begin date is set on the new rating here, which is the case enableAddButton
            // rejects, so the button is switched off at once rather than waiting for a refresh.
            this.setEnabled(false);
            table.refresh();
        }
    }
}
