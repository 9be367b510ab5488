/*
 * Builds the third-party search form: name and code text fields, a role combo box and an
 * active-only check box, placed in a titled grid. The widgets are handed to the owning code
 * through package-private getters. Only the role combo box calls the refresh functor itself, after
 * its choice is recorded in a private selection handler. The text fields and check box are read by
 * whoever holds the getters. Because the combo box has its own MoSelectionHandler, picking a role
 * there leaves other selections unchanged.
 */
package com.brabetor.client.datamgt.thirdparty;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.typology.TThirdPartRoleType;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ThirdPartyFilterPanel {

    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Passed only to the editor factory that builds the role combo box.
     */
    private final boolean isRightReadOnly;
    /**
     * A handler separate from any frame-wide selection, holding just the chosen role filter.
     */
    private final MoSelectionHandler filterSelectionHandler;
    private final JPanel filterPanel;

    /**
     * Assigned inside createFilterPanel during construction, so the getters return non-null
     * widgets once the constructor has finished.
     */
    private JTextField codeFilterTextField;
    private JTextField nameFilterTextField;
    private JCheckBox activeFilterCheckBox;

    ThirdPartyFilterPanel(MoSet moSet
            , MoDescriptionHandler descriptionHandler
            , boolean isRightReadOnly
            , RefreshFunctor refreshFunctor) {
        super();
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.isRightReadOnly = isRightReadOnly;

        // Must exist before createFilterPanel runs, because the combo box and its SelectionChange
        // are built with it.
        this.filterSelectionHandler = new MoSelectionHandler();
        this.filterPanel = createFilterPanel(refreshFunctor);
    }

    public JPanel getPanel() {
        return filterPanel;
    }

    private JPanel createFilterPanel(RefreshFunctor refreshFunctor) {
        codeFilterTextField = new JTextField();
        codeFilterTextField.setName("codeFilterTextField");

        nameFilterTextField = new JTextField();
        nameFilterTextField.setName("nameFilterTextField");

        // Lists every role (MoFilter.ALL) by TThirdPartRoleType.ID.
        JMoComboBox typeFilterComboBox =
                new JMoEditorFactory(moSet, filterSelectionHandler, descriptionHandler, isRightReadOnly).getSelectionComboBox(
                        TThirdPartRoleType.ID,
                        MoFilter.ALL,
                        true,
                        new SelectionChange.Default(TThirdPartRoleType.INSTANCE, filterSelectionHandler) {
                            @Override
                            public void selected(ManagedObject mo) {
                                // super.selected records the role in filterSelectionHandler first,
                                // so the refresh that follows reads the new choice.
                                super.selected(mo);
                                refreshFunctor.refresh();
                            }
                        });
        typeFilterComboBox.setName("typeFilterComboBox");

        activeFilterCheckBox = new JCheckBox(ATRResource.getString("thirdParty.activeFilter"));
        activeFilterCheckBox.setName("activeFilterCheckBox");
        // The form opens with the active-only filter switched on.
        activeFilterCheckBox.setSelected(true);

        // Three labelled rows for name, code and role, then the check box spanning two grid cells.
        JPanel localFilterPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(ThirdPartyType.NAME), nameFilterTextField)
                .newRow()
                .add(descriptionHandler.getName(ThirdPartyType.CODE), codeFilterTextField)
                .newRow()
                .add(descriptionHandler.getName(ThirdPartyType.THIRD_PART_ROLE_ID), typeFilterComboBox)
                .newRow()
                .add(activeFilterCheckBox, 2)
                .getFilledPanel();
        localFilterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Filter")));
        return localFilterPanel;
    }

    /**
     * Lets the owner read the selected role filter.
     */
    MoSelectionHandler getFilterSelectionHandler() {
        return filterSelectionHandler;
    }

    JTextField getCodeFilterTextField() {
        return codeFilterTextField;
    }

    JTextField getNameFilterTextField() {
        return nameFilterTextField;
    }

    JCheckBox getActiveFilterCheckBox() {
        return activeFilterCheckBox;
    }
}
