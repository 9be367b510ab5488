package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.DynamicMoFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Correction par ouverture de l'ecran dynamique des acteurs.
 * 
 */
class DynamicAction implements FixAction {
  /**
   * Droit d'acces.
   */
  private final ManagedObject unitRightMo = TechUnitRightType.ACTORS;

  /**
   * MOAccess.
   */
  private final MoAccess moAccess;
/**
 * Constructeur.
 * @param moAccess MoAccess
 */
  DynamicAction(final MoAccess moAccess) {
    this.moAccess = moAccess;
  }

  /**
   * Ouvre l'ecran de correction, sans tenir compte du livre.
   *
   * @param objectType
   *          Type
   * @param objectId
   *          Id
   * @param book
   *          ignore
   */
  @Override
  public void fix(final ObjectType objectType, final Integer objectId, boolean book) {
	 // The book flag plays no part in fixing actors.
	 fix(objectType, objectId);
  }
  
  @Override
  public void fix(final ObjectType objectType, final Integer objectId) {
    // Opens the actors dynamic screen for this object, under the actors right.
    final ManagedObject frameMo = DynamicMoFrameType.frameMo(objectId, objectType, unitRightMo, ScreenCodesType.DATA_THIRD_PARTY_PERSONNEL);
    FrameManager.open(frameMo);
  }

  /**
   * Indique si l'utilisateur a le droit d'acces.
   *
   * @return boolean
   */
  @Override
  public boolean isAccessible(boolean book) {
    // The book flag is ignored; access depends on the actors right alone.
    return moAccess.isAccessible(unitRightMo);
  }

}
