/*
 * Edits one indicator lot in a dialog window. It works on localMoSet, which is built from moSet's
 * indicator compositions, indicator typologies, categories and tech entities plus the lot itself.
 * The constructor either rebuilds an existing lot in localMoSet under its key, copying its tech
 * entity and name, or creates a new lot with the next id and the current tech entity. The name
 * field, tech-entity combo and indicator tree all edit localMoSet through the internal
 * selectionHandler. OK validates, pushes the local changes into moSet and selects the lot for the
 * caller. Cancel only closes the window.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.components.indicators.IndicatorTreePanelBuilder;
import com.brabetor.client.components.indicators.MoIndicatorCategoryTreeChecker;
import com.brabetor.client.components.indicators.MoIndicatorTreeChecker;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.param.IndicatorLotCompoType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TIndicatorCategoryType;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class IndicatorLotPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    /**
     * Belongs to the caller. It is touched only when a commit selects the saved lot, or when a
     * cancel in creation mode clears the indicator-lot selection.
     */
    private final MoSelectionHandler externalSelectionHandler;
    private final MoSet localMoSet;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final ManagedObject selectedLotMo;
    /**
     * True when the constructor created a new lot rather than loading an existing one. It decides
     * whether Cancel clears the caller's selection.
     */
    private final boolean isCreationMode;
    private final MoSetStatusHandler statusHandler;

    IndicatorLotPanel(MoAccess moAccess, MoSelectionHandler externalSelectionHandler, MoSet moSet, ManagedObject externalSelectedLotMo) {
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.externalSelectionHandler = externalSelectionHandler;
        this.moSet = moSet;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        localMoSet = MoSetBuilder.init(this.moAccess.getLocale())
                .addAll(moSet.getAll(IndicatorLotCompoType.INSTANCE))
                .addAll(moSet.getAll(TIndicatorType.INSTANCE))
                .addAll(moSet.getAll(TIndicatorLgType.INSTANCE))
                .addAll(moSet.getAll(TIndicatorCategoryType.INSTANCE))
                .addAll(moSet.getAll(TechEntityType.INSTANCE)).getMoSet();

        if (externalSelectedLotMo != null) { //Edition d'un groupe existant
            Key lotKey = externalSelectedLotMo.getKey();

            // reset replaces every IndicatorLotType object in localMoSet with one freshly created
            // lot under the existing key. The following updates copy over the tech entity and
            // name.
            localMoSet.reset(IndicatorLotType.INSTANCE, MoList.singleton(localMoSet.create(lotKey)));
            localMoSet.update(lotKey, IndicatorLotType.TECH_ENTITY_ID,
                    externalSelectedLotMo.get(IndicatorLotType.TECH_ENTITY_ID));
            localMoSet.update(lotKey, IndicatorLotType.NAME,
                    externalSelectedLotMo.get(IndicatorLotType.NAME));
            // rebase runs only after both copies, so the copied tech entity and name are already
            // on the lot when it is rebased.
            localMoSet.rebase(lotKey);
            selectedLotMo = localMoSet.findMo(lotKey);
            isCreationMode = false;
        } else {
            // The new lot's id comes from moAccess.getNextId. The lot starts with the current tech
            // entity, and no rebase happens on this path.
            Integer newId = this.moAccess.getNextId(IndicatorLotType.INSTANCE);

            Key lotCreatedKey = KeyBuilder.createSingle(IndicatorLotType.INSTANCE, newId);
            localMoSet.create(lotCreatedKey);
            localMoSet.update(lotCreatedKey, IndicatorLotType.TECH_ENTITY_ID, moAccess.getTechEntityId());
            selectedLotMo = localMoSet.findMo(lotCreatedKey);
            isCreationMode = true;
        }
        // Validation covers only the IndicatorLotType objects of localMoSet.
        statusHandler = new MoSetStatusHandler(localMoSet, new ObjectType[] { IndicatorLotType.INSTANCE }, false, descriptionHandler);
        createLayout();
        // Selecting after createLayout means the editors that share selectionHandler already exist
        // when the lot is selected.
        selectionHandler.forceSelect(selectedLotMo);
    }

    protected void createLayout() {
        setName("GroupCreationPanel");
        setLayout(new BorderLayout());
        add(createCharacPanel(), BorderLayout.NORTH);
        add(createStatisticsTreePanel(), BorderLayout.CENTER);
        add(createCommandPanel(), BorderLayout.SOUTH);
    }

    private JPanel createCharacPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);
        JMoTextField txtLotName = editorFactory.getJMoTextField(IndicatorLotType.NAME, localMoSet, selectionHandler, descriptionHandler, false);
        txtLotName.setName("txtLotName");

        // The callback writes the chosen entity's ID into the lot's TECH_ENTITY_ID. A null
        // selection is ignored, so the previous value stays.
        JMoComboBox techEntityComboBox = editorFactory.getSelectionComboBox(TechEntityType.NAME, MoFilter.ALL, false,
                (mo) -> {
                    if (mo != null) {
                        localMoSet.update(selectedLotMo.getKey(),
                                IndicatorLotType.TECH_ENTITY_ID,
                                mo.get(TechEntityType.ID));
                    }
                });
        techEntityComboBox.setName("techEntityComboBox"); //$NON-NLS-1$

        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(TechEntityType.INSTANCE)))
                .add(techEntityComboBox)
                .newRow().add(editorFactory.getLabel(IndicatorLotType.NAME))
                .add(txtLotName, 4);
        // The name field spans 4 grid columns and is held to 250x20 both as preferred and as
        // minimum size.
        txtLotName.setPreferredSize(new Dimension(250, 20));
        txtLotName.setMinimumSize(new Dimension(250, 20));

        /** Valorisation de l'entité technique */
        ManagedObject entityMo = MoLinkUtils.findTargetMo(selectedLotMo, IndicatorLotType.TECH_ENTITY_ID, moSet);
        if (entityMo != null)
            techEntityComboBox.setSelectedItem(entityMo);

        JPanel panel = guiGridPanelBuilder.getFilledPanel();
        panel.setName("characPanel");
        return panel;
    }

    private ATRPanel createCommandPanel() {
        JButton btAccept = new JButton(ATRResource.getString("button.Ok"));
        btAccept.setIcon(IconsResource.getImageIcon("button.ok.icon"));
        // When commit returns false because of a validation error, the window stays open with the
        // edits kept.
        btAccept.addActionListener(e -> {
            // OK with nothing changed just closes the dialog.
            if (isModified()) {
                commit();
            } else {
                closePanel();
            }
        });
        JButton btCancel = new JButton(ATRResource.getString("button.Cancel"));
        btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
        // A newly created lot was only created in localMoSet, so a cancel in creation mode clears
        // the caller's indicator-lot selection rather than leaving it on that lot.
        btCancel.addActionListener(e -> {
            if (isCreationMode) {
                externalSelectionHandler.clearSelection(IndicatorLotType.INSTANCE);
            }
            closePanel();
        });
        ATRPanel pnCommand = new ATRPanel(new FlowLayout(FlowLayout.RIGHT));
        pnCommand.add(btAccept, null);
        pnCommand.add(btCancel, null);
        pnCommand.setName("commandPanel");
        return pnCommand;
    }

    private JPanel createStatisticsTreePanel() {
        // Both tree checkers get localMoSet and selectedLotMo, so any edits they make land in the
        // local set and count for isModified.
        return IndicatorTreePanelBuilder.init(localMoSet, moAccess, selectionHandler,
                new MoIndicatorCategoryTreeChecker(localMoSet, selectedLotMo),
                new MoIndicatorTreeChecker(localMoSet, selectedLotMo), false).get();
    }

    /**
     * Disposes the enclosing window. It does nothing if the panel is not inside one.
     */
    private void closePanel() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
    }

    @Override
    public boolean isModified() {
        return localMoSet.containsChanges();
    }

    /**
     * Refreshes validation first. Messages are shown in a dialog, and at least one error stops the
     * commit before anything reaches moSet. With warnings only, the commit continues after the
     * dialog. Changes are then propagated, and the caller gets the moSet object with the lot's
     * key, not the local one.
     */
    @Override
    public boolean commit() {
        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(localMoSet, statusHandler.getReportMessages(),
                    moAccess.getDescriptionHandler(), this)
                    .get()
                    .showDialog();
            if (statusHandler.hasAtLeastOneError()) {
                return false;
            }
        }
        MoSetUtils.propagateChanges(localMoSet, moSet);
        externalSelectionHandler.forceSelect(moSet.findMo(selectedLotMo.getKey()));
        closePanel();
        return true;
    }

}
