package com.brabetor.client.datamgt.curves.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.typology.internaltypology.TMaturityType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Conversions between maturity values, maturity codes and the "; "-separated text used in import
 * parameters.
 */
public class YieldCurveUtils
{
  /**
   * Convert the string used for maturity during imports into a list of maturity codes. Those codes can be either short
   * maturity ids, or other codes.
   * @param maturitiesStr long string value used during import paramters
   * @return list of maturities codes
   */
  public static List<String> parseMaturities(final String maturitiesStr)
  {
    List<String> maturityCodes = new ArrayList<String>();
    // Null or empty input gives an empty list rather than null.
    if (!StringUtils.isEmptyString(maturitiesStr))
    {
      // StringTokenizer skips empty tokens, so "1Y;;2Y" gives two codes; a token of spaces, empty
      // after trim, is skipped too.
      StringTokenizer st = new StringTokenizer(maturitiesStr, ";");
      String code;

      while (st.hasMoreTokens())
      {
        code = st.nextToken().trim();
        if (code.length() > 0)
        {
          maturityCodes.add(code);
        }
      }
    }
    return maturityCodes;
  }

  /**
   * Inverse of parseMaturities: joins codes with "; ", adding "Y" to any non-short code not ending
   * in a letter, so "5" becomes "5Y".
   */
  public static String getStringifiedMaturities(final List<String> maturities)
  {
    StringBuilder buf = new StringBuilder();
    for (Iterator<String> iter = maturities.iterator(); iter.hasNext();)
    {
      String m = iter.next();

      // if it is not a short maturity type, we have to deal with the N/M:
      if (YieldCurveUtils.getShortMaturityId(m) == null)
      {
        // An empty code here throws StringIndexOutOfBoundsException.
        String endChar = m.substring(m.length() - 1);
        // if we have a letter as last character (W, M, Y), we simply append;
        // otherwise Y is implicitly supposed
        if (endChar.matches("[a-zA-Z]"))
        {
          buf.append(m);
        }
        else
        {
          buf.append(m).append("Y");
        }
      }
      else
      {
        buf.append(m);
      }

      if (iter.hasNext())
      {
        buf.append("; ");
      }
    }

    return buf.toString();
  }

  /**
   * Linear scan of the initial maturity types; returns null when no EXT_CODE matches, which
   * callers use as "not a short maturity".
   */
  public static Integer getShortMaturityId(String maturityCode)
  {
    for (ManagedObject mo : TMaturityType.INSTANCE.getInitialMos())
    {
      if (StringUtils.equals(mo.get(TMaturityType.EXT_CODE), maturityCode))
      {
        return mo.get(TMaturityType.ID);
      }
    }
    return null;
  }

  /**
   * Known short maturities win; otherwise the value is written in years, e.g. 5.0 gives "5Y" and
   * 2.5 gives the DoubleUtils text plus "Y".
   */
  public static String getMaturityCode(final Double maturity)
  {
    if (maturity == null)
    {
      // A null maturity maps to an empty code, not null.
      return "";
    }
    for (ManagedObject mo : TMaturityType.INSTANCE.getInitialMos())
    {
      Integer moId = mo.get(TMaturityType.ID);
      Double keyShortMaturityValue = TMaturityType.getShortMaturityValue(moId);
      if (DoubleUtils.equals(maturity, keyShortMaturityValue))
      {
        return mo.get(TMaturityType.EXT_CODE);
      }
    }

    try
    {
      String code;
      // Whole values are printed without a decimal part so they match the form parseMaturities
      // reads back.
      if (DoubleUtils.equals(maturity, Double.valueOf(maturity.intValue())))
      {
        code = Integer.toString(maturity.intValue());
      }
      else
      {
        code = DoubleUtils.toString(maturity);
      }

      return code + "Y";
    }
    catch (NumberFormatException e)
    {
      // do nothing
    }
    // Only reached when the conversion above threw NumberFormatException.
    return null;
  }
}
