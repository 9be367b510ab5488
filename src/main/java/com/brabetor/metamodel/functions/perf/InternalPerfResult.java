/*
 * Names, through getters, the fields of a performance result type that hold the entity,
 * instrument, period dates, weights, returns, contributions and market values, so code can reach
 * them without knowing the concrete type.
 */
package com.brabetor.metamodel.functions.perf;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

import java.util.Collection;

public interface InternalPerfResult {

	public static final KeyInfo ID = TypeKeyInfoGenerator.createKey();

	public int getEntityTypeId();

	public LinkField getEntityField();

    public Field getCompoEntityField();

	public LinkField getInstrumentField();

	public DateField getBeginDateField();

	public DateField getEndDateField();

	public DoubleField getWeightField();

	public DoubleField getBeginWeightField();

	public DoubleField getEndWeightField();

	/**
	 * Base, local, buy-and-hold local and currency returns each have their own getter, as do base
	 * and local contributions.
	 */
	public DoubleField getBaseReturnField();

	public DoubleField getLocalReturnField();

	public DoubleField getBuyAndHoldLocalReturnField();

	public DoubleField getCurrencyReturnField();

	public DoubleField getBaseContribField();

	public DoubleField getLocalContribField();

	public DoubleField getAbmvField();

	public DoubleField getBmvField();

	public DoubleField getEmvField();

	public BooleanField getIsFullPeriodField();

	/**
	 * A collection offered alongside the single base and local contribution getters; each
	 * implementation decides what it contains.
	 */
	public Collection<DoubleField> getContribFields();

}
