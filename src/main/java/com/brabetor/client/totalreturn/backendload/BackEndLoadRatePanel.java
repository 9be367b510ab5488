/*
 * Form for entering one back-end load rate. A private MoSet holds one new rate object, and editors
 * for its begin year and rate are bound to it through a local selection handler. The getters read
 * the edited values back from the selected object.
 */
package com.brabetor.client.totalreturn.backendload;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.misc.BackEndLoadRateType;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BackEndLoadRatePanel extends JPanel {

    /**
     * This set is private to the form and separate from the screen's shared set, and nothing in
     * this class saves it.
     */
    private final MoSet moSet = MoSetBuilder.init().getMoSet();
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;

    public BackEndLoadRatePanel(MoDescriptionHandler descriptionHandler) {
        this.descriptionHandler = descriptionHandler;
        selectionHandler = new MoSelectionHandler();

        // Key 1 only has to be unique within this one-object private set.
        Key key = KeyBuilder.createSingle(BackEndLoadRateType.INSTANCE, 1);
        moSet.create(key);

        createLayout();

        // The rate object is selected once the editors exist, so they display and edit it.
        selectionHandler.forceSelect(moSet.findMo(key));
    }

    private void createLayout() {
        setLayout(new BorderLayout());

        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JPanel rateFormPanel = GUIGridPanelBuilder.init()
            .add(ATRResource.getString("beginYear"), editorFactory.getEditor(BackEndLoadRateType.YEAR_COUNT)).newRow()
            .add(descriptionHandler.getName(BackEndLoadRateType.RATE), editorFactory.getEditor(BackEndLoadRateType.RATE)).getFilledPanel();
        add(rateFormPanel, BorderLayout.CENTER);
    }

    /**
     * Both getters read the current values of the rate object selected in the constructor.
     */
    public Integer getYear() {
        return selectionHandler.getLastSelectedMo(BackEndLoadRateType.INSTANCE).get(BackEndLoadRateType.YEAR_COUNT);
    }
    
    public Double getRate() {
        return selectionHandler.getLastSelectedMo(BackEndLoadRateType.INSTANCE).get(BackEndLoadRateType.RATE);
    }

}
