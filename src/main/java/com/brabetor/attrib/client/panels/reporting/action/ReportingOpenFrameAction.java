package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import javax.swing.Icon;

/**
 * Le frame opener des rapports
 * 
 * @see {@link #ReportingOpenFrameAction(ObjectType, IntegerField, MoSelectionHandler, Icon, String, MoAccess, ManagedObject)}
 * @see {@link #ReportingOpenFrameAction(ObjectType, IntegerField, MoSelectionHandler, Icon, MoAccess, ManagedObject)}
 * @see {@link #setSelectedMo(ManagedObject, boolean, MoSet)}
 */
public class ReportingOpenFrameAction extends MoOpenFrameAction {

    /**
     * Resolves the open request through the selection handler; it is built after the access is
     * set, from the same MoAccess.
     */
    protected final FixActionConverter fixActionConverter;

    /** le mo type dont on ouvre la frame */
    private final ObjectType objectType;
    /**
     * Field read from the selected mo to get the Integer id passed to the open request; its value
     * is cast to Integer, so it must hold an Integer.
     */
    private final IntegerField idField;
    /**
     * le mo selction handler utilisé afin de retrouver quel mo on selectionne
     */
    protected final MoSelectionHandler selectionHandler;

    /**
     * le mo sélectionné
     */
    private ManagedObject selectedMo;

    /**
     * Constructeur
     * 
     * @param objectType
     *            object type dont on ouvre la frame
     * @param idField
     *            idField du mo
     * @param moSelectionHandler
     *            le selection handler
     * @param icon
     *            l'icone de l'action
     * @param moAccess
     *            l'acces
     * @param unitRightMo
     *            le mo associé à l'action
     */
    public ReportingOpenFrameAction(ObjectType objectType, IntegerField idField, MoSelectionHandler moSelectionHandler,
	    Icon icon, MoAccess moAccess, ManagedObject unitRightMo) {
	super();
	this.objectType = objectType;
	this.idField = idField;
	this.selectionHandler = moSelectionHandler;
	// Access is computed once, from the rights mo given here; a later change of selection does not
	// recompute it.
	changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(unitRightMo));
	this.fixActionConverter = new FixActionConverter(moAccess, moSelectionHandler);

	// Sets a generic "View..." label and the icon; the labelled constructor overwrites the three
	// texts afterwards.
	init(icon);
    }

    /**
     * Constructeur
     * 
     * @param objectType
     *            object type dont on ouvre la frame
     * @param idField
     *            idField du mo
     * @param moSelectionHandler
     *            le selection handler
     * @param icon
     *            l'icone de l'action
     * @param label
     *            le label de l'action
     * @param moAccess
     *            l'acces
     * @param unitRightMo
     *            le mo associé à l'action
     */
    public ReportingOpenFrameAction(ObjectType objectType, IntegerField idField, MoSelectionHandler moSelectionHandler,
	    Icon icon, String label, MoAccess moAccess, ManagedObject unitRightMo) {
	// The labelled variant delegates first so the label set below replaces the default texts from
	// init.
	this(objectType, idField, moSelectionHandler, icon, moAccess, unitRightMo);
	putValue(NAME, label);
	putValue(SHORT_DESCRIPTION, label);
	putValue(LONG_DESCRIPTION, label);
    }

    /**
     * @see com.brabetor.gui.mo.framebuttons.MoOpenFrameAction#setSelectedMo(com.brabetor.core.mo.ManagedObject)
     */
    public void setSelectedMo(ManagedObject mo, boolean updateLabel, MoSet moSet) {
	// A null mo is ignored, so the previous selection and label stay in place rather than being
	// cleared.
	if (mo != null) {
	    this.selectedMo = mo;
	    if (updateLabel) {
		// The stringifier for objectType renders the mo, with moSet given for resolving related
		// values.
		String s = TypeStringifiers.getStringifier(objectType).toString(selectedMo, moSet);
		putValue(NAME, ATRResource.getString("button.View") + " '" + s + "' ...");
	    }
	}
    }

    /**
     * Inits of the action
     * 
     */
    private void init(Icon icon) {
	String tooltip = ATRResource.getString("button.View") + "...";
	putValue(SMALL_ICON, icon);
	putValue(NAME, tooltip);
	putValue(SHORT_DESCRIPTION, tooltip);
	putValue(LONG_DESCRIPTION, tooltip);
    }

    /**
     * Appel à l'action déclenchée
     */
    @Override
    public void actionPerformed() {
	// Falls back to the handler's last selection only when setSelectedMo was never called with a
	// non-null mo; once set, the stored mo wins over later selections.
	ManagedObject mo = this.selectedMo;
	if (mo == null && this.selectionHandler != null) {
	    mo = this.selectionHandler.getLastSelectedMo(objectType);
	}
	if (mo != null) {
	    // Nothing happens when no mo can be found, so the action stays silent without a selection.
	    fixActionConverter.processOpenAction(objectType, mo.get(idField));
	}
    }

    public void removeLabel() {
	// Clears only the name; the icon and tooltips stay, which leaves an icon-only button.
	putValue(NAME, "");
    }
}
