package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.TGenerationTypeType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Collection;

/**
 * Action d'audit de la generation selectionnee.
 * 
 */
public class AuditAction extends MoAction {

    /** Libelle de l'audit. */
    private static final String label = ATRResource.getString("Audit");
    /** MO selectionne. */
    private ManagedObject generationMo;
    /** MO acces droit. */
    private ManagedObject rightMo;
    /** Selection de l'arbre. */
    private final MoSelectionHandler selectionHandler;
    /** Set de mo utilise dans le panel 2. */
    private final MoSet moSet;
    /** moAccess*/
    private final MoAccess moAccess;

    /** Component parent. */
    private final Component parent;

    /**
     * Constructeur.
     * 
     * @param aSelectionHandler
     *            selection de l'arbre.
     * @param set
     *            set de mos
     * @param moAccess
     *                 MoAccess
     * @param parent
     *                Composant parent
     * @param setName
     *                initialisation du label par defaut
     */
    public AuditAction(final MoSelectionHandler aSelectionHandler, final MoSet set,
            final MoAccess moAccess, final Component parent, final boolean setName) {
        // Starts with no access; the real right is set from the selected generation below.
        super(RepGenerationType.INSTANCE, aSelectionHandler, Access.NONE);

        this.parent = parent;
        this.moSet = set;
        this.selectionHandler = aSelectionHandler;
        this.moAccess = moAccess;

        // Initialise from the current selection, forcing the name so the menu shows a label even
        // when setName is false.
        generationMo = aSelectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
        selectMo(generationMo, true);
        updateRight(generationMo);

        // Each new selection refreshes the label and the right that actionPerformed will pass on.
        aSelectionHandler.addListener(RepGenerationType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject generationMo) {
                selectMo(generationMo, setName);
                updateRight(generationMo);
            }
        });
        // Reloading the audits can change whether any exist, so the label and rights are
        // recomputed from the current selection.
        moSet.addResetChangeListener(RepAuditType.INSTANCE, new MoResetListener() {

            @Override
            public void moSetReset(@SuppressWarnings("rawtypes") final Collection resetedTypes) {
                final ManagedObject generationMo =
                        selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
                selectMo(generationMo, setName);
                updateRight(generationMo);
            }
        });
    }

    /**
     * Initialise les droits en fonction du fait extrait du MO Generation : - si fait un livre, cela
     * utilise les droits "Livre comptable" - sinon (en fait Calcul ou Libelle) utilise les droits
     * des "Calques" en fonction du type de requete "Standard" ou "Expert"
     * 
     * @param generationMo
     *            Generation Mo
     */
    private void extractAccessRight(final ManagedObject generationMo) {
        // No generation: rightMo is cleared and the action gets no access.
        if (generationMo == null) {
            rightMo = null;
            this.changeAccess(Access.NONE);
        } else {
            // Expert means the generation's data input type is the SQL query type; anything else
            // counts as standard.
            final boolean isExpert = ((Integer) TDataInputTypeType.MO_SQL_QUERY_TYPE.get((Field) TDataInputTypeType.ID))
                    .equals(generationMo.get(RepGenerationType.DATA_INPUT_TYPE_ID));
            // Type 1 : generation d'un livre
            if (TGenerationTypeType.BOOK_TYPE_ID == generationMo.get(RepGenerationType.TYPE).intValue()) {
                if (isExpert) {
                    // rightMo must match the access checked here, since actionPerformed passes it
                    // to the audit.
                    rightMo = TechUnitRightType.AUDIT_BOOK_EXPERT;
                    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
                            TechUnitRightType.AUDIT_BOOK_EXPERT));
                } else {
                    rightMo = TechUnitRightType.AUDIT_BOOK_STANDARD;
                    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
                            TechUnitRightType.AUDIT_BOOK_STANDARD));
                }
            } else {
                if (isExpert) {
                    rightMo = TechUnitRightType.AUDIT_GENERATION_EXPERT;
                    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
                            TechUnitRightType.AUDIT_GENERATION_EXPERT));
                } else {
                    rightMo = TechUnitRightType.AUDIT_GENERATION_STANDARD;
                    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
                            TechUnitRightType.AUDIT_GENERATION_STANDARD));
                }
            }
        }
    }

    /**
     * Selection dans l'arbre.
     * 
     * @param aGenerationMo
     *            Generation selectionnee
     * @param setName
     *            initialisation du label
     */
    private void selectMo(final ManagedObject aGenerationMo, final boolean setName) {
        // The icon is reset on every selection, not only at construction.
        putValue(SMALL_ICON, IconsResource.getImageIcon("action.followup"));

        final String label = getLabel(aGenerationMo);

        putValue(SHORT_DESCRIPTION, label);
        putValue(LONG_DESCRIPTION, label);

        if (setName) {
            putValue(NAME, label);
        }
    }

    /**
     * Calcul le label de l'action en fonction de la generation selectionne.
     * 
     * @param aGenerationMo
     *            MO a auditer
     * @return label
     */
    private String getLabel(final ManagedObject aGenerationMo) {
        if (aGenerationMo != null) {
            // Example: label "Audit" and name Q1 give "Audit 'Q1' ...".
            return label + " '" + aGenerationMo.get(RepGenerationType.NAME) + "' ...";
        }
        return label + "...";
    }

    /**
     * Mise a jour des droits.
     * 
     * @param aGenerationMo
     *            MO a auditer
     */
    private void updateRight(final ManagedObject aGenerationMo) {
        generationMo = aGenerationMo;
        // Keep generationMo and the rights in step; specificallyEnabled reads generationMo.
        extractAccessRight(aGenerationMo);
    }

    /**
     * @return true si une generation est selectionnee et possede des audits
     */
    @Override
    protected boolean specificallyEnabled() {
        // Enabled only when the set holds at least one audit whose generation id matches the
        // selected one.
        return generationMo != null
                && this.moSet.hasObjects(RepAuditType.INSTANCE, RepAuditType.GENERATION_ID,
                        generationMo.get(RepGenerationType.ID));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed() {
        // The busy state is cleared even if the audit throws.
        GUIUtils.busyOn(parent);
        try {
            GenerationPanelUtils.audit(selectionHandler, rightMo);
        } finally {
            GUIUtils.busyOff(parent);
        }
    }

}
