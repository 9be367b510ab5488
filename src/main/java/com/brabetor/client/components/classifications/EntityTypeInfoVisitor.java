/*
 * Maps a process template type to the object type of its entities and to the fields that hold
 * their id, name and code. A caller runs it through TProcessTemplateTypeType.visitType and then
 * reads values with getId, getName and getCode. For undefined or generic types every field stays
 * null. For GIPS composites, name and code come from the portfolio reached through the composite's
 * id link, and fall back to the id as text when that portfolio is not found.
 */
package com.brabetor.client.components.classifications;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;

class EntityTypeInfoVisitor implements TProcessTemplateTypeType.TypeVisitor {
	ObjectType entityType;
	Field idField;
	StringField nameField;
	StringField codeField;

	@Override
	public void visitUndefined() {}

	@Override
	public void visitReference() {
		entityType = BenchmarkType.INSTANCE;
		idField= BenchmarkType.BENCH_ID;
		nameField = BenchmarkType.BENCH_NAME;
		codeField = BenchmarkType.BENCH_CODE;
	}

	@Override
	public void visitIndex() {
		entityType = CompositeIndexType.INSTANCE;
		idField= CompositeIndexType.ID;
		nameField = CompositeIndexType.INDEX_NAME;
		codeField = CompositeIndexType.INDEX_CODE;
	}

	@Override
	public void visitPortfolio() {
		entityType = PortfolioType.INSTANCE;
		idField = PortfolioType.ID;
		nameField = PortfolioType.NAME;
		codeField = PortfolioType.CODE;
	}

	@Override
	public void visitFirm() {
		entityType = GipsFirmType.INSTANCE;
		idField = GipsFirmType.ID;
		nameField = GipsFirmType.NAME;
		codeField = GipsFirmType.CODE;
	}

	@Override
	public void visitComposite() {
		// Name and code are portfolio fields here because getName and getCode read them from the
		// composite's linked portfolio, not from the composite itself.
		entityType = GipsCompositeType.INSTANCE;
		idField = GipsCompositeType.ID;
		nameField = PortfolioType.NAME;
		codeField = PortfolioType.CODE;
	}

	@Override
	public void visitGeneric() {}


	public ObjectType getEntityType() {
		return entityType;
	}

	/**
	 * Valid only after a visit that set idField; the cast assumes the id field holds an Integer.
	 */
	public Integer getId(ManagedObject entityMo) {
		return (Integer)entityMo.get(idField);
	}

	public String getName(ManagedObject entityMo, MoSet moSet) {
		if (GipsCompositeType.INSTANCE.equals(entityType)) {
			return getPortfName(entityMo, moSet, nameField);
		} else {
			return entityMo.get(nameField);
		}
	}

	public String getCode(ManagedObject entityMo, MoSet moSet) {
		if (GipsCompositeType.INSTANCE.equals(entityType)) {
			return getPortfName(entityMo, moSet, codeField);
		} else {
			return entityMo.get(codeField);
		}
	}

	/**
	 * Used only for composites: looks up the target of the composite's id link in moSet and reads
	 * the given portfolio field from it.
	 */
	private String getPortfName(ManagedObject entityMo, MoSet moSet, StringField field) {
		ManagedObject portfMo = MoLinkUtils.findTargetMo(entityMo, GipsCompositeType.ID, moSet);
		if (portfMo == null) {
			// For example, a composite with id 42 whose portfolio is not in moSet is named and
			// coded "42".
			return "" + entityMo.get(idField);
		} else {
			return portfMo.get(field);
		}
	}
}
