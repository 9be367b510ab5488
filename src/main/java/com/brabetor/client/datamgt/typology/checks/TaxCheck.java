/*
 * Keeps tax types in a hierarchy at most two levels deep. A tax with no parent is skipped, and a
 * tax that names itself as parent is reported and skipped. Otherwise the tax is flagged when its
 * parent has a parent of its own, and each tax that names it as parent is flagged too. With A as
 * parent of B and B as parent of C, visiting B flags C, and visiting C flags C through its parent
 * B.
 */
package com.brabetor.client.datamgt.typology.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TTaxType;

import java.util.Date;

/**
 * Controls the parent/child relationship of tax types
 */
public class TaxCheck implements MoCheck {

	@Override
	public ObjectType getTargetType() {
		return TTaxType.INSTANCE;
	}

	@Override
	public ObjectType[] getOtherExpectedTypes() {
		return new ObjectType[0];
	}

	@Override
	public void process(ManagedObject taxMoToCheck, Date beginDate,
			Date endDate, ReadOnlyMoSet moSet,
			QueryBuilderFactory queryBuilderFactory, MoReport report) {
		Integer taxId = taxMoToCheck.get(TTaxType.ID);
		Integer parentTaxId = taxMoToCheck.get(TTaxType.PARENT_TAX_ID);
		
		if (parentTaxId == null){
			return;
		}
		if (IntegerUtils.equals(taxId, parentTaxId)){
			report.addMessage(taxMoToCheck.getKey(), TTaxType.PARENT_TAX_ID,Message.error("msg.tax.typology.check.parent.ifself.not.allowed"));
			// An early return after the self-reference error skips the parent lookup and the
			// search for children.
			return;
		}
		ManagedObject parentTaxMo = moSet.findMo(KeyBuilder.createSingle(TTaxType.INSTANCE, parentTaxId));
		if (parentTaxMo.get(TTaxType.PARENT_TAX_ID) != null){
			report.addMessage(taxMoToCheck.getKey(), TTaxType.PARENT_TAX_ID,Message.error("msg.tax.typology.check.more.than.one.level.not.allowed"));
		}
		// These errors go on the children's keys, so a child can get the same message from its own
		// visit and from its parent's.
		MoList childTaxMos =  moSet.find(TTaxType.INSTANCE, TTaxType.PARENT_TAX_ID, taxId);
		for (ManagedObject childTaxMo: childTaxMos ){
			report.addMessage(childTaxMo.getKey(), TTaxType.PARENT_TAX_ID,Message.error("msg.tax.typology.check.more.than.one.level.not.allowed"));
		}
	}

	@Override
	public void reset() {

	}

}
