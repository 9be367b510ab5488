/*
 * Serializable, cloneable holder for five nullable Double figures: internal and external benchmark
 * performance, portfolio fees, external gross performance and net performance. equals and hashCode
 * cover all five fields, and clone gives an independent copy because Double is immutable.
 */
package com.brabetor.interfaces.totalreturn.types;

import java.io.Serializable;

/*
 * Clone: YES
 */
public class ExtPtfPerf implements Serializable, Cloneable {

	private Double benchPerfInt;
	private Double benchPerfExt;
	private Double ptfFees;
	private Double ptfGrossPerfExt;
	private Double ptfNetPerf;

	public Double getPtfGrossPerfExt() {
		return ptfGrossPerfExt;
	}

	public void setPtfGrossPerfExt(Double ptfGrossPerfExt) {
		this.ptfGrossPerfExt = ptfGrossPerfExt;
	}

	public Double getBenchPerfInt() {
		return benchPerfInt;
	}

	public void setBenchPerfInt(Double benchPerf) {
		this.benchPerfInt = benchPerf;
	}

	public Double getPtfFees() {
		return ptfFees;
	}

	public void setPtfFees(Double ptfFees) {
		this.ptfFees = ptfFees;
	}

	public Double getPtfNetPerf() {
		return ptfNetPerf;
	}

	public void setPtfNetPerf(Double ptfNetPerf) {
		this.ptfNetPerf = ptfNetPerf;
	}

	public Double getBenchPerfExt() {
		return benchPerfExt;
	}

	public void setBenchPerfExt(Double benchPerfExt) {
		this.benchPerfExt = benchPerfExt;
	}

	/**
	 * Shallow copy through Object.clone; sharing the Double references is harmless since they are
	 * immutable. The catch cannot fire because the class implements Cloneable, so this never
	 * returns null for this class.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Requires an exact class match, so a subclass instance is never equal. Double.equals treats
	 * NaN as equal to NaN and 0.0 as different from -0.0.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ExtPtfPerf that = (ExtPtfPerf) o;

		if (benchPerfInt != null ? !benchPerfInt.equals(that.benchPerfInt) : that.benchPerfInt != null) return false;
		if (benchPerfExt != null ? !benchPerfExt.equals(that.benchPerfExt) : that.benchPerfExt != null) return false;
		if (ptfFees != null ? !ptfFees.equals(that.ptfFees) : that.ptfFees != null) return false;
		if (ptfGrossPerfExt != null ? !ptfGrossPerfExt.equals(that.ptfGrossPerfExt) : that.ptfGrossPerfExt != null)
			return false;
		return ptfNetPerf != null ? ptfNetPerf.equals(that.ptfNetPerf) : that.ptfNetPerf == null;

	}

	/**
	 * Mixes the same five fields as equals, with null counting as 0, so equal objects always share
	 * a hash.
	 */
	@Override
	public int hashCode() {
		int result = benchPerfInt != null ? benchPerfInt.hashCode() : 0;
		result = 31 * result + (benchPerfExt != null ? benchPerfExt.hashCode() : 0);
		result = 31 * result + (ptfFees != null ? ptfFees.hashCode() : 0);
		result = 31 * result + (ptfGrossPerfExt != null ? ptfGrossPerfExt.hashCode() : 0);
		result = 31 * result + (ptfNetPerf != null ? ptfNetPerf.hashCode() : 0);
		return result;
	}
}
