/*
 * Holds one mutable, serializable record of a portfolio share's net value over a period:
 * identifiers, begin and end dates, share counts, fees, coefficients, prices and an audit
 * collection. Identity in equals and hashCode rests on four integer ids plus the end date, while
 * equalsAll extends that check to most of the numeric and date figures. A null begin date marks a
 * bootstrap record, which tagAsBootstrapNav sets and isBootstrapNav tests. clone returns a shallow
 * field-by-field copy through Object.clone, so the Date objects and the audit collection are
 * shared between the copy and the source.
 */
package com.brabetor.interfaces.datamgt.types.model.performances;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.datamgt.types.model.util.Comparators;
import com.brabetor.interfaces.datamgt.types.model.util.Equality;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * Value for the net value of shares.
 */
public class PerfShareNetValue implements Equality, Serializable, Cloneable
{
    /**
     * A null value here is what marks the record as a bootstrap record. Neither equals nor
     * equalsAll compares this field.
     */
    private Date beginDate;
    private Date endDate;
    /**
     * entityId, portfShareId, navCurId and sourceHoldingId, together with endDate, form the key
     * that equals compares. currencyId is checked only in equalsAll, and shareClassId is checked
     * in neither.
     */
    private int entityId;
    private int currencyId;
    private int portfShareId;
    private String portfShareName;
    private int shareClassId;
    private int sharesTypeId;
    private int navCurId;
    private int sourceHoldingId;
    private int navTypeId;
    private int isCoefModified;
    private int instrId;
    /**
     * Defaults to false. It is written through setInitialShareNetValue, whose name differs from
     * the field's, and read through isInitialShareNet. Neither equality method looks at it.
     */
    private boolean initialShareNet = false;

    /**
     * Raw Collection with no element type. The setter stores the caller's reference and the getter
     * hands that same reference back. A caller that changes the list therefore changes this
     * record's list, and a clone shares it too. No equality method compares it.
     */
    private Collection auditList;

    /**
     * All double figures start at 0.0 until they are set. equalsAll compares most of them, but
     * afterTaxOstCoef and feesUsedInFeesRatio are never compared.
     */
    private double numberShares;
    private double fixFees;
    private double varFees;
    private double netValue;
    private double nav;
    private double purchShareNumber;
    private double subscrShareNumber;
    private double purchShareAmount;
    private double subscrShareAmount;
    private double dividend;
    private double ostCoef;
    private double afterTaxOstCoef;
    private double mFeesCoef;
    private double netValueInPortfCur;
    private double grossValue;
    private double gav;
    private double varFeesGainedOnDay;
    private double varFeesGainedAmount;
    private double dividendGross;
    private double bid;
    private double offer;
    private double mid;
    private double freePrice;
    private double feesRatio;
    private Date marketValuationDate;
    private Date cutOffDate;
    private Date settlDate;
    private double feesUsedInFeesRatio;
    private double reinvestmentPrice;

    public boolean isBootstrapNav()
    {
        // Tests only for a null begin date, so any setBeginDate(null) turns a record into a
        // bootstrap record, not just tagAsBootstrapNav. Setting a non-null date turns it back.
        return getBeginDate() == null;
    }

    public void tagAsBootstrapNav()
    {
        // Clearing the begin date is the whole tag. No separate flag exists, so this and
        // setBeginDate(null) have the same effect.
        setBeginDate(null);
    }

    /**
     * Compares the given object to the current object.
     *
     * @param obj The object to compare
     *
     * @return <code>true</code> if the two object are equals, <code>false</code>
     *         otherwise
     */
    public boolean equals(Object obj)
    {
        // The exact class match on the next check means an instance of a subclass never equals a
        // PerfShareNetValue, even when every compared field matches.
        if (obj == null)
        {
            return false;
        }
        if (obj.getClass() != getClass())
        {
            return false;
        }
        PerfShareNetValue aPtfPos = (PerfShareNetValue) obj;
        // The key fields are checked in the order entity, portfolio share, NAV currency, then
        // source holding, and each check returns on the first mismatch. Two records that differ
        // only in begin date or in any figure are equal here. For example, a bootstrap record with
        // entity 2, share 3 and the same end date equals a dated record that has those same
        // values.
        if (aPtfPos.getEntityId() != getEntityId())
        {
            return false;
        }
        if (aPtfPos.getPortfShareId() != getPortfShareId())
        {
            return false;
        }
        if (aPtfPos.getNavCurId() != getNavCurId())
        {
            return false;
        }
        if (aPtfPos.getSourceHoldingId() != getSourceHoldingId())
        {
            return false;
        }
        // The end date is compared last, through DateUtils.equals. That helper's handling of nulls
        // decides whether two records with no end date count as equal.
        return DateUtils.equals(aPtfPos.getEndDate(), getEndDate());
    }

    /**
     * Hash over the integer identity fields used by equals; the end date is left out so the result
     * stays consistent with however DateUtils compares dates.
     */
    public int hashCode()
    {
        // Combines the four ids with the usual 31 multiplier, and int overflow simply wraps. For
        // entity 2, share 3, NAV currency 4 and source holding 5: 2*31+3=65, 65*31+4=2019,
        // 2019*31+5=62594. Records that are equal under equals share these ids, so they get the
        // same hash.
        int result = getEntityId();
        result = 31 * result + getPortfShareId();
        result = 31 * result + getNavCurId();
        result = 31 * result + getSourceHoldingId();
        return result;
    }

    public boolean equalsAll(Object obj)
    {
        // equalsAll first requires key equality, so the later cast cannot fail: equals has already
        // checked that obj is non-null and of exactly this class.
        if (!equals(obj))
        {
            return false;
        }
        PerfShareNetValue position = (PerfShareNetValue) obj;
        // Each figure is compared through Comparators.equals, and the method returns false at the
        // first difference. Any new field that should count toward full equality has to be added
        // to this chain.
        if (!Comparators.equals(getFixFees(), position.getFixFees()))
        {
            return false;
        }
        if (!Comparators.equals(getVarFees(), position.getVarFees()))
        {
            return false;
        }
        if (!Comparators.equals(getNetValue(), position.getNetValue()))
        {
            return false;
        }
        if (!Comparators.equals(getNav(), position.getNav()))
        {
            return false;
        }
        if (!Comparators.equals(getPurchShareNumber(), position.getPurchShareNumber()))
        {
            return false;
        }
        if (!Comparators.equals(getSubscrShareNumber(), position.getSubscrShareNumber()))
        {
            return false;
        }
        if (!Comparators.equals(getPurchShareAmount(), position.getPurchShareAmount()))
        {
            return false;
        }
        if (!Comparators.equals(getSubscrShareAmount(), position.getSubscrShareAmount()))
        {
            return false;
        }
        if (!Comparators.equals(getNumberShares(), position.getNumberShares()))
        {
            return false;
        }
        if (!Comparators.equals(getDividend(), position.getDividend()))
        {
            return false;
        }
        if (!Comparators.equals(getOstCoef(), position.getOstCoef()))
        {
            return false;
        }
        if (!Comparators.equals(getMFeesCoef(), position.getMFeesCoef()))
        {
            return false;
        }
        // The three optional dates are compared with Utils.equals, while the end date inside
        // equals goes through DateUtils.equals. The two helpers may treat dates differently.
        if (!Utils.equals(getMarketValuationDate(), position.getMarketValuationDate()))
        {
            return false;
        }
        if (!Utils.equals(getCutOffDate(), position.getCutOffDate()))
        {
            return false;
        }
        if (!Utils.equals(getSettlDate(), position.getSettlDate()))
        {
            return false;
        }
        if (!Comparators.equals(getGrossValue(), position.getGrossValue()))
        {
            return false;
        }
        if (!Comparators.equals(getGav(), position.getGav()))
        {
            return false;
        }
        if (!Comparators.equals(getVarFeesGainedOnDay(), position.getVarFeesGainedOnDay()))
        {
            return false;
        }
        if (!Comparators.equals(getVarFeesGainedAmount(), position.getVarFeesGainedAmount()))
        {
            return false;
        }
        if (!Comparators.equals(getDividendGross(), position.getDividendGross()))
        {
            return false;
        }
        if (!Comparators.equals(getNetValueInPortfCur(), position.getNetValueInPortfCur()))
        {
            return false;
        }
        // navTypeId and currencyId are ints, yet they are still passed through Comparators.equals
        // like the double figures.
        if (!Comparators.equals(getNavTypeId(), position.getNavTypeId()))
        {
            return false;
        }
        if (!Comparators.equals(getCurrencyId(), position.getCurrencyId()))
        {
            return false;
        }
        if (!Comparators.equals(getBid(), position.getBid()))
        {
            return false;
        }
        if (!Comparators.equals(getOffer(), position.getOffer()))
        {
            return false;
        }
        if (!Comparators.equals(getMid(), position.getMid()))
        {
            return false;
        }
        if (!Comparators.equals(getFreePrice(), position.getFreePrice()))
        {
            return false;
        }
        if (!Comparators.equals(getReinvestmentPrice(), position.getReinvestmentPrice()))
        {
            return false;
        }
        // The fees ratio is compared last, and its result is returned directly. Any figure added
        // after it has to go before this return.
        return Comparators.equals(getFeesRatio(), position.getFeesRatio());
    }

    public void setBeginDate(Date beginDate)
    {
        this.beginDate = beginDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public void setEntityId(int entityId)
    {
        this.entityId = entityId;
    }

    public void setCurrencyId(int currencyId)
    {
        this.currencyId = currencyId;
    }

    public Date getBeginDate()
    {
        return beginDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public int getEntityId()
    {
        return entityId;
    }

    public int getCurrencyId()
    {
        return currencyId;
    }

    public int getInstrId()
    {
        return instrId;
    }

    public void setInstrId(int _instrId)
    {
        instrId = _instrId;
    }

    public double getNetValueInPortfCur()
    {
        return netValueInPortfCur;
    }

    public void setNetValueInPortfCur(double _netValueInPortfCur)
    {
        netValueInPortfCur = _netValueInPortfCur;
    }

    public void setFixFees(double fixFees)
    {
        this.fixFees = fixFees;
    }

    public void setVarFees(double varFees)
    {
        this.varFees = varFees;
    }

    public void setNetValue(double _netValue)
    {
        netValue = _netValue;
    }

    public void setAuditList(Collection auditList)
    {
        this.auditList = auditList;
    }

    /**
     * This getter is private, so the fixFees value can only be read inside this class, here by
     * equalsAll. Outside code can set fixFees but cannot read it back.
     */
    private double getFixFees()
    {
        return fixFees;
    }

    public double getVarFees()
    {
        return varFees;
    }

    public Collection getAuditList()
    {
        return auditList;
    }

    public void setNumberShares(double _numberShares)
    {
        numberShares = _numberShares;
    }

    public double getNumberShares()
    {
        return numberShares;
    }

    public double getNav()
    {
        return nav;
    }

    public void setNav(double _nav)
    {
        nav = _nav;
    }

    public double getNetValue()
    {
        return netValue;
    }

    public double getDividend()
    {
        return dividend;
    }

    public void setDividend(double dividend)
    {
        this.dividend = dividend;
    }

    /**
     * This getter and several others below have package access only. Code outside this package can
     * set these values but cannot read them.
     */
    double getMFeesCoef()
    {
        return mFeesCoef;
    }

    public void setMFeesCoef(double mFeesCoef)
    {
        this.mFeesCoef = mFeesCoef;
    }

    public double getOstCoef()
    {
        return ostCoef;
    }

    public void setOstCoef(double ostCoef)
    {
        this.ostCoef = ostCoef;
    }

    public double getAfterTaxOstCoef()
    {
        return afterTaxOstCoef;
    }

    public void setAfterTaxOstCoef(double afterTaxOstCoef)
    {
        this.afterTaxOstCoef = afterTaxOstCoef;
    }

    public double getPurchShareAmount()
    {
        return purchShareAmount;
    }

    public void setPurchShareAmount(double _purchShareAmount)
    {
        purchShareAmount = _purchShareAmount;
    }

    double getPurchShareNumber()
    {
        return purchShareNumber;
    }

    public void setPurchShareNumber(double _purchShareNumber)
    {
        purchShareNumber = _purchShareNumber;
    }

    public double getSubscrShareAmount()
    {
        return subscrShareAmount;
    }

    public void setSubscrShareAmount(double _subscrShareAmount)
    {
        subscrShareAmount = _subscrShareAmount;
    }

    double getSubscrShareNumber()
    {
        return subscrShareNumber;
    }

    public void setSubscrShareNumber(double _subscrShareNumber)
    {
        subscrShareNumber = _subscrShareNumber;
    }

    public int getShareClassId()
    {
        return shareClassId;
    }

    public void setShareClassId(int shareClassId)
    {
        this.shareClassId = shareClassId;
    }

    public int getIsCoefModified()
    {
        return isCoefModified;
    }

    public void setIsCoefModified(int isCoefModified)
    {
        this.isCoefModified = isCoefModified;
    }

    public int getSharesTypeId()
    {
        return sharesTypeId;
    }

    public void setSharesTypeId(int _sharesTypeId)
    {
        sharesTypeId = _sharesTypeId;
    }

    public int getNavCurId()
    {
        return navCurId;
    }

    public void setNavCurId(int _navCurId)
    {
        navCurId = _navCurId;
    }

    public String getPortfShareName()
    {
        return portfShareName;
    }

    public void setPortfShareName(String portfShareName)
    {
        this.portfShareName = portfShareName;
    }

    Date getCutOffDate()
    {
        return cutOffDate;
    }

    public void setCutOffDate(Date cutOffDate)
    {
        this.cutOffDate = cutOffDate;
    }

    double getDividendGross()
    {
        return dividendGross;
    }

    public void setDividendGross(double dividendGross)
    {
        this.dividendGross = dividendGross;
    }

    double getGav()
    {
        return gav;
    }

    public void setGav(double gav)
    {
        this.gav = gav;
    }

    double getGrossValue()
    {
        return grossValue;
    }

    public void setGrossValue(double grossValue)
    {
        this.grossValue = grossValue;
    }

    Date getMarketValuationDate()
    {
        return marketValuationDate;
    }

    public void setMarketValuationDate(Date marketValuationDate)
    {
        this.marketValuationDate = marketValuationDate;
    }

    Date getSettlDate()
    {
        return settlDate;
    }

    public void setSettlDate(Date settlDate)
    {
        this.settlDate = settlDate;
    }

    double getVarFeesGainedAmount()
    {
        return varFeesGainedAmount;
    }

    public void setVarFeesGainedAmount(double varFeesGainedAmount)
    {
        this.varFeesGainedAmount = varFeesGainedAmount;
    }

    double getVarFeesGainedOnDay()
    {
        return varFeesGainedOnDay;
    }

    public void setVarFeesGainedOnDay(double varFeesGainedOnDay)
    {
        this.varFeesGainedOnDay = varFeesGainedOnDay;
    }


    /**
     * The setter is named setInitialShareNetValue, while the getter is isInitialShareNet. Bean
     * tools that pair getters and setters by name will not match the two.
     */
    public void setInitialShareNetValue(boolean initialShareNet)
    {
        this.initialShareNet = initialShareNet;
    }

    public boolean isInitialShareNet()
    {
        return initialShareNet;
    }

    public int getPortfShareId()
    {
        return portfShareId;
    }

    public void setPortfShareId(int portfShareId)
    {
        this.portfShareId = portfShareId;
    }

    double getBid()
    {
        return bid;
    }

    public void setBid(double bid)
    {
        this.bid = bid;
    }

    public double getReinvestmentPrice()
    {
        return reinvestmentPrice;
    }

    public void setReinvestmentPrice(double reinvestmentPrice)
    {
        this.reinvestmentPrice = reinvestmentPrice;
    }

    double getFreePrice()
    {
        return freePrice;
    }

    public void setFreePrice(double freePrice)
    {
        this.freePrice = freePrice;
    }

    public double getFeesRatio()
    {
        return feesRatio;
    }

    public void setFeesRatio(double feesRatio)
    {
        this.feesRatio = feesRatio;
    }

    public double getMid()
    {
        return mid;
    }

    public void setMid(double mid)
    {
        this.mid = mid;
    }

    int getNavTypeId()
    {
        return navTypeId;
    }

    public void setNavTypeId(int navTypeId)
    {
        this.navTypeId = navTypeId;
    }

    double getOffer()
    {
        return offer;
    }

    public void setOffer(double offer)
    {
        this.offer = offer;
    }

    public int getSourceHoldingId()
    {
        return sourceHoldingId;
    }

    public void setSourceHoldingId(int sourceHoldingId)
    {
        this.sourceHoldingId = sourceHoldingId;
    }

    public double getFeesUsedInFeesRatio()
    {
        return feesUsedInFeesRatio;
    }

    public void setFeesUsedInFeesRatio(double feesUsedInFeesRatio)
    {
        this.feesUsedInFeesRatio = feesUsedInFeesRatio;
    }

    public Object clone()
    {
        try
        {
            // Works because the class implements Cloneable. Object.clone copies each field, so the
            // Dates and the audit collection are shared, not copied. Mutating a Date through one
            // copy shows in the other.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Object.clone does not throw for a Cloneable class, so this null branch is not
            // expected to run. Callers still get an Object and must cast it.
            return null;
        }
    }
}
