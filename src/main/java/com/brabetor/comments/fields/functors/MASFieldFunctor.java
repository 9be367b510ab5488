/*
 * Renders one field of the composite's MAS strategy rule. evaluate resolves the composite at
 * endDate and loads its associated rules through CompositeStrategyRuleLoaderService taken from
 * servicesRepository. It keeps only rule XML objects whose TYPE is 1, reads ruleXmlField from the
 * single remaining rule and formats it by field class. Every path that cannot produce text ends in
 * NOT_DEFINED.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.compositestrategy.CompositeStrategyRuleLoaderService;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;

import java.util.Date;
import java.util.Locale;

public class MASFieldFunctor implements FieldFunctor {

	/**
	 * Field reported by getField.
	 */
	private final Field compositeField;
	/**
	 * Field read from the MAS rule object; its class decides the formatting below.
	 */
	private final Field ruleXmlField;

	public MASFieldFunctor(final Field compositeField, final Field ruleXmlField) {
		this.compositeField = compositeField;
		this.ruleXmlField = ruleXmlField;
	}

	@Override
	public Field getField() {
		return compositeField;
	}

	@Override
	public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale,
			final Date beginDate, final Date endDate, final Db db,
			final ServicesRepository servicesRepository) {

        final ManagedObject compositeMo = entityMoResolver.getEntityMo(GipsCompositeType.INSTANCE, endDate);
		if (compositeMo != null) {
			// keep only the MAS rules (rule type 1)
			final MoList masRuleXmlMos = servicesRepository.get(CompositeStrategyRuleLoaderService.class) //
			        .loadAssociatedRules(compositeMo.get(GipsCompositeType.ID)) //
			        .filter(CompositeStrategyRuleXmlType.INSTANCE) //
			        .filter(new MoFieldFilter(CompositeStrategyRuleXmlType.TYPE, Integer.valueOf(1)));

			// Zero rules, or more than one MAS rule, is treated as undefined rather than picking
			// one.
			if (masRuleXmlMos.size() == 1) {
				final ManagedObject masRuleXmlMo = masRuleXmlMos.get(0);
				final Object value = masRuleXmlMo.get(ruleXmlField);
				if (value != null) {
					// Only integer, double and link fields are formatted; a field of any other
					// class falls through to NOT_DEFINED.
					if (ruleXmlField instanceof IntegerField) {
						return IntegerUtils.get((Integer) value, locale);
					} else if (ruleXmlField instanceof DoubleField) {
						return FieldValueToStringWithLocaleConverterVisitor.format((DoubleField) ruleXmlField,
								(Double) value, locale);
					} else if (ruleXmlField instanceof LinkField) {
						// The reference date link is resolved against the in-memory initial
						// objects of TMasRefDateType by ID and translated with
						// FieldFunctorUtils.translate, not looked up in the database.
						if (CompositeStrategyRuleXmlType.REFERENCE_DATE.equals(ruleXmlField)) {
							ManagedObject targetMo = TMasRefDateType.INSTANCE.getInitialMos().findMo(TMasRefDateType.ID,
									(Integer) value);
							return FieldFunctorUtils.translate(targetMo, locale);
						} else {
							// Any other link is followed in the database, and the target's
							// localized label is returned.
							final ManagedObject targetMo = MoLinkUtils.findTargetMo(masRuleXmlMo, (LinkField) ruleXmlField, db);
							return entityMoResolver.resolveLg(targetMo.getKey(), locale);
						}
					}
				}
			}
		}
		return FieldFunctorUtils.NOT_DEFINED;
	}
}
