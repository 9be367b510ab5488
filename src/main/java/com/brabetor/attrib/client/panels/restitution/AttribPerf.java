/*
 * Holds one attribution-performance row: the ids and release numbers of benchmark, portfolio,
 * instrument and segment, the period dates and frequency, and three nested result objects for
 * attribution effects, format data and performance figures. Rows can also hold a collection of
 * child rows, forming a tree. Instances are filled through setters, chiefly by
 * AttribPerfUtils.createAttribPerf, and read back through getters. clone() deep-copies the dates,
 * the nested results and the child tree, while equals() and hashCode() define value identity over
 * a subset of the fields.
 */
package com.brabetor.attrib.client.panels.restitution;

import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.datamgt.types.model.performances.AttrCalc;
import com.brabetor.interfaces.datamgt.types.model.performances.FormatData;
import com.brabetor.interfaces.datamgt.types.model.performances.PerfCalc;
import com.brabetor.interfaces.datamgt.types.model.util.SelectedDate;
import com.brabetor.interfaces.totalreturn.types.ExtPtfPerf;
import com.brabetor.model.drim.Portfolio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class AttribPerf  implements Serializable, Cloneable {
    private boolean coloured;
    /**
     * Copied from the source record's id by createAttribPerf, or 0 when that id is null; it is the
     * first input to hashCode.
     */
    private long keyId;
    private int benchId;
    private int benchRel;
    private int segmentId;
    private int ptfId;
    private int ptfRel;
    private int insId;
    private int insRel;
    /**
     * Date is mutable, so clone() gives the copy its own instances of these three dates instead of
     * sharing them; equals() compares them through SelectedDate.compare.
     */
    private Date calculDate;
    private Date beginDate;
    private Date endDate;
    private int frequencyId;

    /**
     * createAttribPerf does not set this, so rows built there keep it null; clone() copies it and
     * equals() compares it when it is set.
     */
    private ExtPtfPerf extPerf;
    /**
     * clone() replaces each non-null nested result with the object returned by its own clone(), so
     * the copy does not hold the source's instances.
     */
    private AttrCalc attrCalc;
    private FormatData formatData;
    private PerfCalc perfCalc;
    private String benchName;
    private String segmentationName;
    private String segmentationLevelName;
    private int segmentationLevelId;
    private int statusId;
    private int basisFrequencyId;
    private boolean bMixt;
    /**
     * Raw collection of child rows, reachable only from this package; clone() casts every element
     * to AttribPerf, so any other element type makes clone() throw ClassCastException.
     */
    private Collection childs;
    private boolean basisPeriod;
    private int ancestorId;
    private int ptfDataError;
    private int childPortfId;
	private int portfConfigId;
	/**
	 * NaN when the row was built for a benchmark calculation or the source value was missing; test
	 * it with Float.isNaN, because NaN never equals itself under ==.
	 */
	private float benchPerfPub;
	private float portfModifiedDuration;
	private float benchModifiedDuration;
	private boolean extPerfWarning = false;
    /**
     * Public and transient: createAttribPerf assigns it directly, Java serialization skips it so
     * it reads back null after a round trip, clone() leaves the copy sharing the same Portfolio,
     * and equals() ignores it.
     */
    public transient Portfolio attrPtfRef;
	/**
	 * Null unless createAttribPerf found a user-defined group on the source record; as an Integer
	 * it keeps absence distinct from 0.
	 */
	private Integer unassignedGroupId;
    
	public void setKeyId(long keyId) {
    	this.keyId = keyId;
    }
    public void setBenchId(int benchId) {
    	this.benchId = benchId;
    }
    public void setBenchRel(int benchRel) {
    	this.benchRel = benchRel;
    }
    public void setSegmentId(int segmentId) {
    	this.segmentId = segmentId;
    }
    public void setPtfId(int ptfId) {
    	this.ptfId = ptfId;
    }
    /**
     * Package-private, like the setters for basisFrequencyId, childs, coloured and basisPeriod;
     * createAttribPerf sets none of these, so rows it builds keep 0, null or false there.
     */
    void setPtfRel(int ptfRel) {
    	this.ptfRel = ptfRel;
    }
    public void setInsId(int insId) {
    	this.insId = insId;
    }
    public void setInsRel(int insRel) {
    	this.insRel = insRel;
    }
    public void setCalculDate(Date calculDate) {
    	this.calculDate = calculDate;
    }
    public void setBeginDate(Date beginDate) {
    	this.beginDate = beginDate;
    }
    public void setEndDate(Date endDate) {
    	this.endDate = endDate;
    }
    public void setFrequencyId(int frequencyId) {
    	this.frequencyId = frequencyId;
    }
    
    public void setExtPerf(ExtPtfPerf extPerf) {
    	this.extPerf = extPerf;
    }
    public void setAttrCalc(AttrCalc attrCalc) {
    	this.attrCalc = attrCalc;
    }
    public void setFormatData(FormatData formatData) {
    	this.formatData = formatData;
    }
    public void setPerfCalc(PerfCalc perfCalc) {
    	this.perfCalc = perfCalc;
    }
    public void setBenchName(String benchName) {
    	this.benchName = benchName;
    }
    public void setSegmentationName(String segmentationName) {
    	this.segmentationName = segmentationName;
    }
    public void setSegmentationLevelName(String segmentationLevelName) {
    	this.segmentationLevelName = segmentationLevelName;
    }
    public void setSegmentationLevelId(int segmentationLevelId) {
    	this.segmentationLevelId = segmentationLevelId;
    }
    public void setStatusId(int statusId) {
    	this.statusId = statusId;
    }
    void setBasisFrequencyId(int basisFrequencyId) {
    	this.basisFrequencyId = basisFrequencyId;
    }

    void setChilds(Collection childs) {
    	this.childs = childs;
    }
    
    void setColoured(boolean coloured) {
    	this.coloured = coloured;
    }
    
    void setBasisPeriod(boolean basisPeriod) {
    	this.basisPeriod = basisPeriod;
    }
    
    public void setBMixt(boolean bMixt) {
		this.bMixt = bMixt;
	}
    
    public void setAncestorId(int ancestorId) {
		this.ancestorId = ancestorId;
	}
    
    public void setPtfDataError(int errorValue) {
    	ptfDataError = errorValue;
    }
    
    public long getKeyId() {
    	return keyId;
    }
    public int getBenchId() {
    	return benchId;
    }
    public int getBenchRel() {
    	return benchRel;
    }
    public int getSegmentId() {
    	return segmentId;
    }
    public int getPtfId() {
    	return ptfId;
    }
    public int getPtfRel() {
    	return ptfRel;
    }
    public int getInsId() {
    	return insId;
    }
    public int getInsRel() {
    	return insRel;
    }
    public Date getCalculDate() {
    	return calculDate;
    }
    public Date getBeginDate() {
    	return beginDate;
    }
    public Date getEndDate() {
    	return endDate;
    }
    public int getFrequencyId() {
    	return frequencyId;
    }
    
    public ExtPtfPerf getExtPerf() {
    	return extPerf;
    }
    public AttrCalc getAttrCalc() {
    	return attrCalc;
    }
    public FormatData getFormatData() {
    	return formatData;
    }
    public PerfCalc getPerfCalc() {
    	return perfCalc;
    }
    public String getBenchName() {
    	return benchName;
    }
    public String getSegmentationName() {
    	return segmentationName;
    }
    public String getSegmentationLevelName() {
    	return segmentationLevelName;
    }
    public int getSegmentationLevelId() {
    	return segmentationLevelId;
    }
    public int getStatusId() {
    	return statusId;
    }
    public int getBasisFrequencyId() {
    	return basisFrequencyId;
    }

    Collection getChilds() {
    	return childs;
    }
    
    public boolean isColoured() {
    	return coloured;
    }
    
    public boolean isBasisPeriod() {
    	return basisPeriod;
    }

	public boolean isBMixt() {
		return bMixt;
	}
    public int getAncestorId() {
    	return ancestorId;
    }
    public int getPtfDataError() {
    	return ptfDataError;
    }
	/**
	 * Starts from Object.clone, which copies every field shallowly, then swaps in fresh copies of
	 * the mutable parts. Strings, the Integer and primitives need no copying, and attrPtfRef stays
	 * shared.
	 */
	public Object clone() {
        try {
            AttribPerf copy = (AttribPerf)super.clone();
            if (this.attrCalc != null) {
                copy.attrCalc = (AttrCalc)this.attrCalc.clone();
            }
            if (this.beginDate != null) {
                copy.beginDate = (Date)this.beginDate.clone();
            }
            if (this.calculDate != null) {
                copy.calculDate = (Date)this.calculDate.clone();
            }
            if (this.endDate != null) {
                copy.endDate = (Date)this.endDate.clone();
            }
            if (this.extPerf != null) {
                copy.extPerf = (ExtPtfPerf)this.extPerf.clone();
            }
            if (this.formatData != null) {
                copy.formatData = (FormatData)this.formatData.clone();
            }
            if (this.perfCalc != null) {
                copy.perfCalc = (PerfCalc)this.perfCalc.clone();
            }
		    // Rebuilds the child tree recursively: each child is cloned in turn, so grandchildren
		    // are copied too. The copy's childs becomes an ArrayList sized to the source, whatever
		    // collection type the source used, and a null element throws NullPointerException
		    // here.
		    if (childs != null) {
		        ArrayList al = new ArrayList(childs.size());
		        AttribPerf source;
		        Iterator it = childs.iterator();
		        while (it.hasNext()) {
		        	source = (AttribPerf)it.next();
		        	al.add(source.clone());
		        }
		        copy.setChilds(al);
		    }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Not possible anyway
            return null;
        }
    }
	/**
	 * Field-by-field equality. It leaves out childs, coloured, ancestorId, ptfDataError,
	 * childPortfId, portfConfigId, benchPerfPub, both durations, extPerfWarning, unassignedGroupId
	 * and attrPtfRef. hashCode uses only primitive fields that equals() compares, so equal
	 * instances hash alike in hash-based collections.
	 */
	public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AttribPerf)) {
            return false;
        }
        AttribPerf ta;
        ta = (AttribPerf)obj;
        boolean equalsValue = true;
		// Each check returns false at the first difference, so the order of the checks affects
		// only speed, not the result; null handling of objects and dates is whatever Utils.equals
		// and SelectedDate.compare define.
		if (!Utils.equals(attrCalc, ta.attrCalc)) {
			return false;
		}
		if (basisFrequencyId != ta.basisFrequencyId) {
			return false;
		}
		if (basisPeriod != ta.basisPeriod) {
			return false;
		}
		if (SelectedDate.compare(beginDate, ta.beginDate) != 0) {
			return false;
		}
		if (benchId != ta.benchId) {
			return false;
		}
		if (!Utils.equals(benchName, ta.benchName)) {
			return false;
		}
		if (benchRel != ta.benchRel) {
			return false;
		}
		if (bMixt != ta.bMixt) {
			return false;
		}
		if (SelectedDate.compare(calculDate, ta.calculDate) != 0) {
			return false;
		}
		if (SelectedDate.compare(endDate, ta.endDate) != 0) {
			return false;
		}
		if (!Utils.equals(extPerf, ta.extPerf)) {
			return false;
		}
		if (!Utils.equals(formatData, ta.formatData)) {
			return false;
		}
		if (frequencyId != ta.frequencyId) {
			return false;
		}
		if (insId != ta.insId) {
			return false;
		}
		if (insRel != ta.insRel) {
			return false;
		}
		if (keyId != ta.keyId) {
			return false;
		}
		if (!Utils.equals(perfCalc, ta.perfCalc)) {
			return false;
		}
		if (ptfId != ta.ptfId) {
			return false;
		}
		if (ptfRel != ta.ptfRel) {
			return false;
		}
		if (segmentationLevelId != ta.segmentationLevelId) {
			return false;
		}
		if (!Utils.equals(segmentationLevelName, ta.segmentationLevelName)) {
			return false;
		}
		if (!Utils.equals(segmentationName, ta.segmentationName)) {
			return false;
		}
		if (segmentId != ta.segmentId) {
			return false;
		}
		if (statusId != ta.statusId) {
			return false;
		}
        return equalsValue;
    }
	/**
	 * Folds the 64-bit keyId into 32 bits by XOR of its high and low halves, e.g. (1L << 32) | 5
	 * gives 1 ^ 5 = 4. It then mixes in five ids with the multiplier 31, and int overflow simply
	 * wraps. With keyId 3, ptfId 2 and the rest 0, the steps give 3, 95, 2945, 91295, 2830145 and
	 * finally 87734495.
	 */
	public int hashCode() {
		int result = (int)(keyId ^ (keyId >>> 32));
		result = 31 * result + ptfId;
		result = 31 * result + benchId;
		result = 31 * result + segmentId;
		result = 31 * result + insId;
		result = 31 * result + frequencyId;
		return result;
	}
	public int getChildPortfId() {
		return childPortfId;
	}
	public void setChildPortfId(int childPortfId) {
		this.childPortfId = childPortfId;
	}
	public int getPortfConfigId() {
		return portfConfigId;
	}
	public void setPortfConfigId(int portfConfigId) {
		this.portfConfigId = portfConfigId;
	}
	public float getBenchPerfPub() {
		return this.benchPerfPub;
	}
	public void setBenchPerfPub(float benchPerfPub) {
		this.benchPerfPub = benchPerfPub;
	}
	public float getBenchModifiedDuration() {
		return benchModifiedDuration;
	}
	public void setBenchModifiedDuration(float benchModifiedDuration) {
		this.benchModifiedDuration = benchModifiedDuration;
	}
	public float getPortfModifiedDuration() {
		return portfModifiedDuration;
	}
	public void setPortfModifiedDuration(float portfModifiedDuration) {
		this.portfModifiedDuration = portfModifiedDuration;
	}
	public boolean isExtPerfWarning() {
		return extPerfWarning;
	}
	public void setExtPerfWarning(boolean extPerfWarning) {
		this.extPerfWarning = extPerfWarning;
	}

	public Integer getUnassignedGroupId() {
		return unassignedGroupId;
	}
	public void setUnassignedGroupId(Integer unassignedGroupId) {
		this.unassignedGroupId = unassignedGroupId;
	}
}
