/*
 * Edit button for one report generation. A caller selects a generation, the action relabels itself
 * with that generation's name and re-derives its access right, and a click opens the generation
 * edition frame. Generations whose data input is an SQL query require the expert right. All
 * others, and no selection, use the standard right, and the chosen right is also passed to the
 * frame.
 */
package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GenerationEditionFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class ModifyGenerationAction extends MoOpenFrameAction {

    /**
     * Both are set only through select, moSelected and updateRights; currentRightMo stays null
     * until updateRights has run.
     */
    private ManagedObject generationMo;
    private ManagedObject currentRightMo;

    private final MoAccess moAccess;

    public ModifyGenerationAction(MoAccess moAccess) {
        super();
        this.moAccess = moAccess;
        String label = ATRResource.getString("reporter.generation.modify");
        putValue(Action.NAME, label + "...");
        putValue(Action.SHORT_DESCRIPTION, label);
        putValue(Action.LONG_DESCRIPTION, label);
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
    }

    /**
     * Order matters: moSelected stores the generation that updateRights reads, so reversing them
     * would compute rights for the previous selection.
     */
    public void select(ManagedObject generationMo) {
        String label = getLabel(generationMo);
        putValue(Action.NAME, label);
        putValue(Action.LONG_DESCRIPTION, label);
        moSelected(generationMo);
        updateRights();
    }

    /**
     * For example, a generation named Q1 gives the modify text followed by 'Q1'..., while null
     * gives just the text followed by three dots.
     */
    private String getLabel(ManagedObject generationMo) {
        String label = ATRResource.getString("reporter.generation.modify");
        if (generationMo == null) {
            return label + "...";
        } else {
            return label + " '" + generationMo.get(RepGenerationType.NAME) + "'...";
        }
    }

    @Override
    public void moSelected(ManagedObject generationMo) {
        this.generationMo = generationMo;
        putValue(Action.SHORT_DESCRIPTION, getLabel(generationMo));
        putValue(Action.LONG_DESCRIPTION, getLabel(generationMo));
    }

    @Override
    public void updateRights() {
        extractAccessRight(generationMo);
    }

    @Override
    public void actionPerformed() {
        String generationName = generationMo.get(RepGenerationType.NAME);
        FrameManager.open(GenerationEditionFrameType.frameMo(generationMo.getKey(), currentRightMo, generationName));
    }

    private void extractAccessRight(ManagedObject generationMo) {
        // Compares the generation's data input type id with the id of the SQL query input type; a
        // null generation counts as not expert.
        boolean isExpert = generationMo != null && TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID).equals(
                generationMo.get(RepGenerationType.DATA_INPUT_TYPE_ID));

        if (isExpert) {
            currentRightMo = TechUnitRightType.GENERATION_EXPERT;
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GENERATION_EXPERT));
        } else {
            currentRightMo = TechUnitRightType.GENERATION_STANDARD;
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GENERATION_STANDARD));
        }
    }

}
