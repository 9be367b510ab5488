/*
 * Serves as a base for date functors on portfolio compositions. It holds one error message, which
 * subclass checks overwrite through named setters, and a shared isValid that delegates the period
 * check to PtfHierarchyCompositionDatesValidator. isValid narrows the validator to the other
 * compositions linking the same child portfolio to the same parent. It adds the firm id when that
 * parent is a GIPS composite and copies the validator's message back on failure. Callers read
 * getErrorMessage after a failed check.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.functor;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.actions.PtfHierarchyCompositionDatesValidator;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.PtfCompositionPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractDateFunctor {

  protected final DataLockingContext dataLockingContext;
  protected final MoSet mainMoSet;

  /**
   * Starts empty and is set back to empty by resetMessage. Any setter or a failed isValid replaces
   * it, so it reflects only the latest failure.
   */
  private String errorMessage = "";

  protected AbstractDateFunctor(DataLockingContext dataLockingContext, MoSet mainMoSet) {
    this.dataLockingContext = dataLockingContext;
    this.mainMoSet = mainMoSet;
  }

  /**
   * @return error message
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  protected void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  protected void setMissingBeginDateMessage() {
    errorMessage = ATRResource.getString("PurgeIFrame.dialog.beginDate.msg");
  }

  protected void setDataLockedMessage() {
    // Appends the locking date, in the standard date format and after a space, to the locked-date
    // text.
    errorMessage = ATRResource.getString("transaction.locked.date") + " "
        + ATRFormat.getDateFormatInstance().format(dataLockingContext.getLockingDate());
  }

  protected void setOverlapPeriodsMessage() {
    errorMessage = ATRResource.getString("time.periods.overlap");
  }

  protected void setWrongDatesMessage() {
    errorMessage = ATRResource.getString("PurgeIFrame.dialog.wrongDates.msg");
  }

  protected void setEndOfMonthMessage() {
    errorMessage = ATRResource.getString("msg.select.end.of.month");
  }

  protected void setFirmOutOfBoundsMessage() {
    errorMessage = ATRResource.getString("msg.datesDoNotMatchFirmAssoc");
  }

  protected void resetMessage() {
    errorMessage = "";
  }

  /**
   * Thin wrappers over DateUtils, so that subclasses test a begin date and an end date against a
   * period with the bound rule DateUtils applies to each.
   */
  protected boolean beginDateBetween(Date date, Date startDate, Date endDate) {
    return DateUtils.isStrictlyMaxBetween(date, startDate, endDate);
  }

  protected boolean endDateBetween(Date date, Date startDate, Date endDate) {
    return DateUtils.isStrictlyMinBetween(date, startDate, endDate);
  }

  /**
   * Check validity of dates for selected items.
   *
   * @return true if valid
   */
  protected boolean isValid(final ManagedObject selectedPtfCompoMo, Date beginDate, Date endDate,
                            boolean allowedBeginDateEdition) {
    // check dates
    Integer compositeId = selectedPtfCompoMo.get(
        PortfolioHierarchyCompositionType.PARENT_PTF_ID);
    // The composition's parent is treated as the composite. Its GIPS status is passed to the
    // validator and decides whether a firm id is looked up.
    boolean isGipsComposite = PtfCompositionPanelUtils.isGipsComposite(compositeId, mainMoSet);
    ManagedObject gipsCompositeMo = null;
    if (isGipsComposite) {
      gipsCompositeMo = mainMoSet.getMo(
          KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
    }
    // filters
    MoFilter filterInSelectedPtfId = new AndFilter(
        new MoFilter[]{new MoFieldFilter(PortfolioHierarchyCompositionType.CHILD_PTF_ID,
            selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID)),
            new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId)});
    // Excludes the composition being edited, so its current dates are not compared with the new
    // ones. Together with the filter above, only the other rows for the same child and parent
    // remain.
    MoFilter removeSelectedPtfCompoFilter = new MoFilter() {
      @Override public boolean accept(ManagedObject ptfCompoMo) {
        return !((Object) selectedPtfCompoMo).equals(
            ptfCompoMo);
      }
    };
    // The validator receives the child portfolio id as a one-element set.
    Set<Integer> ptfId = new HashSet<Integer>();
    ptfId.add(
        selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID));
    PtfHierarchyCompositionDatesValidator ptfCompositionDatesValidator = new PtfHierarchyCompositionDatesValidator(
        ptfId, allowedBeginDateEdition,
        new AndFilter(new MoFilter[]{filterInSelectedPtfId, removeSelectedPtfCompoFilter}), dataLockingContext,
        isGipsComposite, mainMoSet);
    // The firm id is set only for a GIPS composite, because gipsCompositeMo stays null otherwise.
    if (gipsCompositeMo != null) {
      ptfCompositionDatesValidator.setFirmId(gipsCompositeMo.get(GipsCompositeType.FIRM_ID));
    }
    // If the check period failed
    if (!ptfCompositionDatesValidator.isValid(beginDate, endDate)) {
      // set the error message
      setErrorMessage(ptfCompositionDatesValidator.getErrorMessage());
      return false;
    }
    return true;
  }
}
