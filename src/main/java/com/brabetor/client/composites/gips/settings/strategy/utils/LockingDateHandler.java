/*
 * Tracks whether a composite strategy rule or a composite is locked by data locking, and shows the
 * result either in an alert label or in the title of the definition panel's border. A check method
 * fetches the entity locking date from the DataLockingManager and stores the lock state, date,
 * message key and entity code. alert() then renders that stored state, so a check must run before
 * alert to show current data. Each instance targets one display, chosen by the public constructor
 * used.
 */
package com.brabetor.client.composites.gips.settings.strategy.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.border.TitledBorder;

/**
 * Handler responsible of the date locking check and the management of its associated user information.
 */
public class LockingDateHandler {

  /**
   * Each public constructor supplies one of these and passes null for the other; alert() writes to
   * the label when it is non-null and falls back to the border otherwise.
   */
  private final AlertLabel alertLabel;
  private final TitledBorder definitionPanelBorder;

  private Date lockingDate = null;
  private boolean isLocked = false;
  private String messageKey;
  private String entityCode;
  private final DataLockingManager dataLockingManager;

  /**
   * For an alert label.
   * @param alertLabel label showing the locking date validation result.
   * @param dataLockingManager data locking manager for the entity
   */
  public LockingDateHandler(AlertLabel alertLabel, DataLockingManager dataLockingManager) {
    this(alertLabel, null, dataLockingManager);
  }

  /**
   * For the definition panel title
   * @param definitionPanelBorder border of the definition panel.
   * @param dataLockingManager data locking manager for the entity
   */
  public LockingDateHandler(TitledBorder definitionPanelBorder,  DataLockingManager dataLockingManager) {
    this(null, definitionPanelBorder, dataLockingManager);
  }

  private LockingDateHandler(AlertLabel alertLabel, TitledBorder definitionPanelBorder,  DataLockingManager dataLockingManager) {
    this.alertLabel = alertLabel;
    this.definitionPanelBorder = definitionPanelBorder;
    this.dataLockingManager = dataLockingManager;
  }

  public void checkRule(ManagedObject ruleMo) {
    // Reset first so that a null rule, or one whose TYPE is not 3, reads as unlocked. The date,
    // message key and code from an earlier check stay in place, but alert() ignores them while
    // unlocked.
    isLocked = false;
    if (ruleMo != null && IntegerUtils.equals(Integer.valueOf(3),
        ruleMo.get(CompositeStrategyRuleXmlType.TYPE))) {
      EntityLockingDate entityLockingDate = dataLockingManager
          .getCompositeStrategyRuleEntityLockingDate(
              ruleMo.get(CompositeStrategyRuleXmlType.ID));
      retrieveLockingDateInfo(entityLockingDate);
    }
  }

  public void checkComposite(ManagedObject mo) {
    isLocked = false;
    if (mo != null) {
      // Looks up the lock by the composite's portfolio ID; every non-null composite is checked,
      // unlike checkRule, which also filters by type.
      EntityLockingDate entityLockingDate = dataLockingManager
          .getCompositeEntityLockingDate(mo.get(PortfolioType.ID));
      retrieveLockingDateInfo(entityLockingDate);
    }
  }

  public void alert() {
    if (isLocked) {
      if (alertLabel != null) {
        // The message is built from the key chosen in retrieveLockingDateInfo, the entity code and
        // the localised locking date, and is shown as a warning with the closed icon.
        alertLabel.warning(ATRResource.getMessage(messageKey, entityCode,
            DateUtils.formatLocalised(
                this.lockingDate)),
            IconsResource.getImageIcon("closed"));
      } else {
        // The border title uses a fixed key with only the date, so neither the firm or composite
        // distinction nor the entity code appears here.
        definitionPanelBorder
            .setTitle(ATRResource.getMessage("rule.definition.locked",
                DateUtils.formatLocalised(lockingDate)));
      }
    } else {
      if (alertLabel != null) {
        alertLabel.clear();
      } else {
        // Restores the plain title, replacing any earlier locked title.
        definitionPanelBorder
            .setTitle(ATRResource.getString("rule.definition"));
      }
    }
  }

  /**
   * Reports the state of the last check, and false before any check has run.
   */
  boolean isLocked() {
    return isLocked;
  }

  private void retrieveLockingDateInfo(EntityLockingDate entityLockingDate) {
    // The message key depends on whether the lock is set at firm level or on the composite.
    messageKey = entityLockingDate.isFirm() ?
        "compositeStrategyManagement.byRule.lockingDate.firm" :
        "compositeStrategyManagement.byRule.lockingDate.composite";
    this.lockingDate = entityLockingDate.getDate();
    // The lock flag is whatever the locking date reports for DateUtils.MIN_DATE; the date itself
    // is stored separately, only for display.
    this.isLocked = entityLockingDate.isLocked(DateUtils.MIN_DATE);
    entityCode = entityLockingDate.getEntityCode();
  }

}
