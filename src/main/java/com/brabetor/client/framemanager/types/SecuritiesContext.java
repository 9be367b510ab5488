/*
 * Defines the read-only view that securities screens query for the current portfolio,
 * configuration, date, model and object set. It also holds RiskTypeItem, a fixed set of labelled
 * choices that each wrap a Tag.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.Tag;

import java.util.Date;

public interface SecuritiesContext {

	public static class RiskTypeItem {

		/**
		 * ALL carries a null tag, so code that reads getTag must handle null.
		 */
		public static final RiskTypeItem ALL = new RiskTypeItem(ATRResource.getString("infos.all"), null);
		public static final RiskTypeItem EX_ANTE = new RiskTypeItem(ATRResource.getString("tag.ampere.exAnte"), Tag.EX_ANTE);
		public static final RiskTypeItem EX_POST = new RiskTypeItem(ATRResource.getString("tag.ampere.exPost"), Tag.EX_POST);
		/**
		 * Private, so GAP can be reached only through getItems. All four labels are looked up
		 * once, when the class initializes.
		 */
		private static final RiskTypeItem GAP = new RiskTypeItem(ATRResource.getString("tag.ampere.gap"), Tag.GAP);

		private final String text;
		private final Tag tag;

		private RiskTypeItem(final String text, final Tag tag) {
			this.text = text;
			this.tag = tag;
		}

		@Override
		public String toString() {
			return text;
		}

		public Tag getTag() {
			return tag;
		}

		/**
		 * Builds a new array on every call, in the order ALL, EX_ANTE, EX_POST, GAP, so a caller
		 * can change its copy without affecting other callers.
		 */
		public static RiskTypeItem[] getItems() {
			return new RiskTypeItem[] { ALL, EX_ANTE, EX_POST, GAP };
		}
	}

	public Integer getPortfolioId();

	public Integer getConfigId();

	public Date getCalculDate();

	public Integer getUdGroupId();

	public Integer getEffectTypeId();

	public ObjectType getModelType();

	public ReadOnlyMoSet getGlobalMoSet();

	public MoAccess getMoAccess();

	public RiskTypeItem getRiskTypeItem();

	public Integer getCurrentModelId();

	public TableModelInstanceProvider getModelInstanceProvider();

}
