package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.panels.reporting.ReportingTreePanel;
import com.brabetor.attrib.client.panels.reporting.utils.ReportingPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoKeyFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.TGenerationTypeType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.event.ActionListener;

/**
 * Action d'activation/desactivation d'une generation.
 *
 */
public class ChangeActivationGenerationAction extends MoAction implements ActionListener {

  /** Libelle de desactivation. */
  private static final String DESACTIVATE_STRING = ATRResource.getString("reporter.generation.desactivate");
  /** Libelle d'activation. */
  private static final String ACTIVATE_STRING = ATRResource.getString("reporter.generation.activate");

  /** Panel. */
  private final ReportingTreePanel panel;

  /**
   * true si l'action active la generation.
   */
  private boolean toActivate;
  
  /** Update menu name?. */
  private final boolean setName;
  /** MoAccess. */
  private final MoAccess moAccess;

  /**
   * Constructeur.
   * 
   * @param panel
   *            panel d'affichage
   * @param selectionHandler
   *            handler
   * @param activate
   *            type d'action
   * @param label
   *            libelle initial
   * @param moAccess
   *                 MoAccess
   * @param setName
   *           update menu name?
   */
  public ChangeActivationGenerationAction(final ReportingTreePanel panel, final MoSelectionHandler selectionHandler,
      final boolean activate, final String label, final MoAccess moAccess, final boolean setName) {
    // Access stays NONE until a generation is selected.
    super(RepGenerationType.INSTANCE, selectionHandler, Access.NONE);
    this.panel = panel;
    this.moAccess = moAccess;
    this.toActivate = activate;
    this.setName = setName;
    // The first label always sets the name, whatever setName says.
    setLabel(label, true);

    // Listener de selection de MO
    selectionHandler.addListener(RepGenerationType.INSTANCE, new MoSingleSelectionListener() {

      @Override
      public void moSelected(final ManagedObject mo) {
        // Change du label en fonction du type de l'action.
        selectMo(mo);
        // update des droits
        extractAccessRight(mo);
      }
    });
  }
  
  /**
   * Initialise les droits en fonction du fait extrait du MO Generation : - si
   * fait un livre, cela utilise les droits "Livre comptable" - sinon (en fait Calcul ou Libelle) utilise les droits des "Calques"
   * en fonction du type de requete "Standard" ou "Expert".
   * 
   * @param generationMo
   *          Generation Mo
   */
  private void extractAccessRight(final ManagedObject generationMo) {
    if (generationMo == null) {
      changeAccess(Access.NONE);
      // Also disabled explicitly, because specificallyEnabled always returns true.
      setEnabled(false);
    } else {
      final boolean isExpert = ((Integer) TDataInputTypeType.MO_SQL_QUERY_TYPE.get((Field) TDataInputTypeType.ID))
          .equals(generationMo.get(RepGenerationType.DATA_INPUT_TYPE_ID));
      
      AccessFactory accessFactory = AccessFactory.init(moAccess, moAccess.getLocale());
        
      // Type 1 : generation d'un livre
      if (TGenerationTypeType.BOOK_TYPE_ID == generationMo.get(RepGenerationType.TYPE).intValue()) {
        if (isExpert) {
          changeAccess(accessFactory.accessible(TechUnitRightType.BOOK_EXPERT));
        } else {
          changeAccess(accessFactory.accessible(TechUnitRightType.BOOK_STANDARD));
        }
      } else {
        if (isExpert) {
          changeAccess(accessFactory.accessible(TechUnitRightType.GENERATION_EXPERT));
        } else {
          changeAccess(accessFactory.accessible(TechUnitRightType.GENERATION_STANDARD));
        }
      }
      setEnabled(true);
    }
  }

  /**
   * @param label
   *          valeur du label
   * @param setName
   *          mise a jour du nom de l'action
   */
  private void setLabel(final String label, final boolean setName) {
    if (setName) {
      putValue(NAME, label);
    }
    putValue(SHORT_DESCRIPTION, label);
    putValue(LONG_DESCRIPTION, label);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void actionPerformed() {
    // Assumes a generation is selected; a null selection throws NullPointerException here.
    ManagedObject lastSelectedMo = panel.getSelectionHandler().getLastSelectedMo(RepGenerationType.INSTANCE);

    // Kept so the flag can be rolled back if applying the changes fails.
    Boolean previousValue = lastSelectedMo.get(RepGenerationType.IS_ALIVE);
    MoSet moSet = panel.getMoSet();

    // Set the flag in the set first; applyChanges then saves it.
    moSet.update(lastSelectedMo.getKey(), RepGenerationType.IS_ALIVE, toActivate);

    // Application des changements
    try {
      // Type 1 : generation d'un livre
      if (TGenerationTypeType.BOOK_TYPE_ID == lastSelectedMo.get(RepGenerationType.TYPE).intValue()) {
        // For books, fusionPreview objects and template pages with id -1 are left out of the save.
        moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new MoKeyFilter() {

          /** {@inheritDoc} */
          @Override
          public boolean accept(final Key moKey) {
            return !moKey.getObjectType().getName().equals("fusionPreview")
                && !(moKey.getObjectType().equals(RepTemplatePageType.INSTANCE) && moKey.getValue(
                    RepTemplatePageType.ID).equals(-1));
          }
        }, new ObjectType[0]);
      } else {
        moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
      }
    } catch (Exception exception) {
      // On failure the set returns to the old flag so the tree does not show an unsaved state.
      moSet.update(lastSelectedMo.getKey(), RepGenerationType.IS_ALIVE, previousValue);
      ReportingPanelUtils.processOperationError(panel.getPanel(), exception);
    }
    // Force l'evaluation de la branche de l'arbre
    final JMoTreeState currentState = panel.getJMoTree().getCurrentState();
    panel.getHierarchyManager().nodeChanged(lastSelectedMo.getKey(), true);
    currentState.restore();

    // Reselection du MO.
    panel.getSelectionHandler().forceSelect(lastSelectedMo);

    // Repaint le panel principal.
    panel.getPanel().revalidate();

  }

  /**
   * Renomme l'action selon le label donne.
   * 
   * @param labelName
   *          nom du label
   * @param generationAlive
   *          true si la generation est active
   */
  private void changeLabel(final String labelName, final boolean generationAlive) {
    // The action always does the opposite of the current state: an active generation offers
    // deactivation.
    this.toActivate = !generationAlive;
    String label = this.toActivate ? ACTIVATE_STRING : DESACTIVATE_STRING;
    label += labelName;
    setLabel(label, setName);
  }

  /**
   * Renomme l'action selon la generation selectionnee.
   * 
   * @param aMo
   *          generation selectionnee
   */
  private void selectMo(final ManagedObject aMo) {
    if (aMo != null) {
      // A null IS_ALIVE throws NullPointerException on unboxing.
      boolean isGenerationAlive = aMo.get(RepGenerationType.IS_ALIVE);

      String labelName = " '" + aMo.get(RepGenerationType.NAME) + "'";

      changeLabel(labelName, isGenerationAlive);
    }
  }

  /**
   * Enablement is driven by setEnabled in extractAccessRight instead.
   */
  @Override
  protected boolean specificallyEnabled() {
    return true;
  }

}
