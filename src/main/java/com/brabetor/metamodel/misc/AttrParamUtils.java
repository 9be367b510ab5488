/*
 * Reads ATTR parameter values either from an in-memory ReadOnlyMoSet or from the database, and
 * builds display text for six distortion maturity buckets. Indexes 1 to 5 map to the five MATURITY
 * parameters; bucket n is bounded by the values at n-1 and n, with a missing value in the set
 * replaced by the parameter's default. Bucket 1 reads [0-m1], buckets 2 to 5 read ]m(n-1)-mn], and
 * bucket 6 reads > m5. The remaining helpers turn parameter text into numbers.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.resources.ModelContentResource;

/**
 * The Utils class for {@link ATTRParamType}.
 */
public class AttrParamUtils {

  /**
   * Method getDistortionParameter.
   * 
   * @param index int
   * @return String
   */
  public static String getDistortionParameter(int index) {
    // Any index outside 1 to 5 returns null, and getValue(int, ...) then reports no bound; this is
    // how index 0 and index 6 end up with only one bound.
    switch (index) {
    case 1:
      return ATTRParamType.MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_1.getParamName();
    case 2:
      return ATTRParamType.MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_2.getParamName();
    case 3:
      return ATTRParamType.MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_3.getParamName();
    case 4:
      return ATTRParamType.MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_4.getParamName();
    case 5:
      return ATTRParamType.MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_5.getParamName();
    default:
      return null;
    }
  }

  /**
   * Parses the default text of the same parameter; throws NumberFormatException if that text is
   * not numeric.
   */
  public static Double getDefaultDistortion(int index) {
    switch (index) {
    case 1:
      return new Double(ATTRParamType.MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_1.getParamValue());
    case 2:
      return new Double(ATTRParamType.MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_2.getParamValue());
    case 3:
      return new Double(ATTRParamType.MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_3.getParamValue());
    case 4:
      return new Double(ATTRParamType.MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_4.getParamValue());
    case 5:
      return new Double(ATTRParamType.MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_5.getParamValue());
    default:
      return null;
    }
  }

  /**
   * Method getDistortionValue without the "Distortion" label at the beginning.
   * 
   * @param index int
   * @param moSet ReadOnlyMoSet
   * @return String
   */
  public static String getDistortionValue(int index, ReadOnlyMoSet moSet) {
    // The lower bound comes from the previous index, so for index 1 it is always null.
    String minVal = getValue(index - 1, moSet);
    String maxVal = getValue(index, moSet);
    switch (index) {
    case 1:
      // Example: maturity 1 valued "2" gives " [0-2]"; without a value only " 1" is returned.
      return StringUtils.isEmptyString(maxVal) ? " " + index : " [0-" + maxVal
          + "]";
    case 2:
    case 3:
    case 4:
    case 5:
      if (StringUtils.isEmptyString(minVal) || StringUtils.isEmptyString(maxVal)) {
        return " " + index;
      }
      // Example: index 3 with values "2" and "5" gives " ]2-5]".
      return " ]" + minVal + "-" + maxVal + "]";
    case 6:
      // Index 6 has no upper bound and uses maturity 5 as its lower bound, e.g. " > 10".
      return StringUtils.isEmptyString(minVal) ? " " + index
          : " > " + minVal;
    default:
      return " " + index;
    }
  }

  /**
   * Method getDistortionLabel.
   * 
   * @param index int
   * @param moSet ReadOnlyMoSet
   * @return String
   */
  public static String getDistortionLabel(int index, ReadOnlyMoSet moSet) {
    ModelContentResource resource = ModelContentResource.getResource(moSet
        .getCurrentLocale());
    // The label is localized using the set's current locale, with "Distortion" passed as the
    // default text.
    String label = resource.getBundleValue("ATTRParam.distorsion",
        "Distortion");
    String minVal = getValue(index - 1, moSet);
    String maxVal = getValue(index, moSet);
    // Same bucket rules as getDistortionValue, but prefixed with the label.
    switch (index) {
    case 1:
      return StringUtils.isEmptyString(maxVal) ? label + " "
          + index : label + " [0-" + maxVal + "]";
    case 2:
    case 3:
    case 4:
    case 5:
      if (StringUtils.isEmptyString(minVal) || StringUtils.isEmptyString(maxVal)) {
        return label + " " + index;
      }
      return label + " ]" + minVal + "-" + maxVal + "]";
    case 6:
      return StringUtils.isEmptyString(minVal) ? label
          + " " + index : label + " > " + minVal;
    default:
      return label + " " + index;
    }
  }

  /**
   * Method getValue.
   * 
   * @param index int
   * @param moSet ReadOnlyMoSet
   * @return String
   */
  private static String getValue(int index, ReadOnlyMoSet moSet) {
    String name = getDistortionParameter(index);
    if (name == null) {
      return null;
    }

    // Parameters are keyed by their name alone.
    ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(
        ATTRParamType.INSTANCE, name));
    String value = null;
    if (paramMo != null) {
      value = paramMo.get(ATTRParamType.ATTR_VALUE);
    }
    // A missing or empty stored value falls back to the default, truncated to an integer, e.g. a
    // default of 3.0 becomes "3".
    if (StringUtils.isEmptyString(value)) {
      Double defaultDistortion = getDefaultDistortion(index);
      if (defaultDistortion == null) {
        return null;
      }
      value = Integer.toString(defaultDistortion.intValue());
    }
    return value;
  }

  /**
   * Method getValue from AttrParam TYpe table.
   * 
   * @param name String
   * @param moSet ReadOnlyMoSet
   * @return the value of a given Attr Param Name.
   */
  public static String getValue(String name, ReadOnlyMoSet moSet) {
    if (name == null) {
      return null;
    }

    // Unlike the index-based overload, this one has no default fallback and returns null when the
    // name is absent.
    ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(
        ATTRParamType.INSTANCE, name));
    String value = null;
    if (paramMo != null) {
      value = paramMo.get(ATTRParamType.ATTR_VALUE);
    }
    return value;
  }

  /**
   * Method getValue.
   * 
   * @param name String
   * @param db Db
   * @return String
   */
  public static String getValue(String name, Db db) {
    if (name == null) {
      return null;
    }

    MoList mos = db.getQueryBuilder(ATTRParamType.INSTANCE,
        Constraints.equal(ATTRParamType.ATTR_NAME, name)).select(
        ATTRParamType.ATTR_VALUE).getQuery().executeAsMoList();
    String value = null;
    if (!mos.isEmpty()) {
      // If several rows share the name, the first returned row wins.
      value = mos.get(0).get(ATTRParamType.ATTR_VALUE);
    }
    else {
      // check from the initial MOs.
      mos = ATTRParamType.INSTANCE.getInitialMos();
      mos = MoUtils.filter(mos, ATTRParamType.ATTR_NAME, name);
      if (mos.isNotEmpty()) {
        value = mos.get(0).get(ATTRParamType.ATTR_VALUE);
      }
    }
    return value;
  }

  /**
   * Method getSmsPrecison.
   * 
   * @param attrParamValue String
   * @return Double
   */
  public static Double getSmsPrecison(String attrParamValue) {
    // Value n gives 10 to the power -n, e.g. "3" gives 0.001; null gives 0.00001; non-integer text
    // throws NumberFormatException.
    Integer value  = attrParamValue != null ? Integer.valueOf(attrParamValue) : null;
    if (value != null) {
      return Math.pow(10, -1 * value);
    }
    return 0.00001;
  }

  /**
   * Method getRiskCoef.
   * 
   * @param freqId Integer
   * @param db Db
   * @return Double
   */
  public static Double getRiskCoef(Integer freqId, Db db) {
    if (freqId == null) {
      return null;
    }
    // The parameter name is built from the frequency id, e.g. 4 gives "RISK_COEF_FREQ_4"; its text
    // is parsed as a Double.
    String value = AttrParamUtils.getValue("RISK_COEF_FREQ_"
        + freqId.toString(), db);
    return value != null ? new Double(value) : null;
  }

  public static Integer getIntegerParam(String name, Db db) {
    // Returns null when the parameter is absent; non-integer text throws NumberFormatException.
    String value = getValue(name, db);
    return value != null ? Integer.valueOf(value) : null;
  }
}
