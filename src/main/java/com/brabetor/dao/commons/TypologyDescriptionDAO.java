/*
 * Loads the typology descriptions whose portfolio column and typogen type are both null, together
 * with their language rows. It runs two queries. The first fetches the description rows. The
 * second fetches every language row whose description id appears in the first result. Those
 * language rows are grouped in memory by id, and each description is then built from its own row
 * plus that shared map.
 */
package com.brabetor.dao.commons;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.dao.AbstractDAO;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionLgType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.model.commons.AbstractLg;
import com.brabetor.model.segmentation.TypologyDescription;
import com.brabetor.model.segmentation.TypologyDescriptionLg;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;

public class TypologyDescriptionDAO extends AbstractDAO {
	private static final Log log = LogFactory.getLog(TypologyDescriptionDAO.class);

	public TypologyDescriptionDAO(Db db) {
		super(db);
	}

	public List<TypologyDescription> getTypologyDescriptionsForSimpleInstrCharacs() {
		if (log.isDebugEnabled())
			log.debug("getTypologyDescriptionsForSimpleInstrCharacs ");

		// The two isNull checks are joined with and, so a row with either column set is left out.
		// Only the ten listed columns are read into each managed object.
		MoList descriptionMos = db
				.getQueryBuilder(TypologyDescriptionType.INSTANCE,
						and(isNull(TypologyDescriptionType.PORTFOLIO_COLUMN_NAME),
								isNull(TypologyDescriptionType.TYPOGEN_TYPE_ID))
				)
				.select(TypologyDescriptionType.TYPOLOGY_DESCR_ID)
				.select(TypologyDescriptionType.ATTR_INSTRUMENT_COLUMN_NAME)
				.select(TypologyDescriptionType.TYPOLOGY_TABLE_NAME)
				.select(TypologyDescriptionType.TYPOLOGY_ID_COLUMN_NAME)
				.select(TypologyDescriptionType.TYPOLOGY_DESCR_COLUMN_NAME)
				.select(TypologyDescriptionType.TYPOLOGY_LANG_COLUMN_NAME)
				.select(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME)
				.select(TypologyDescriptionType.PORTFOLIO_COLUMN_NAME)
				.select(TypologyDescriptionType.TYPOLOGY_TYPE)
				.select(TypologyDescriptionType.TYPOGEN_TYPE_ID)
				.getQuery()
				.executeAsMoList();

		Map<Integer, Set<TypologyDescriptionLg>> lgByDescriptionId;
		// The in constraint takes the distinct description ids from the first result, so only
		// language rows for descriptions just loaded are fetched. groupingBy with toSet files each
		// language row under its getId value. An id with no language rows gets no entry in the
		// map.
		lgByDescriptionId =
				db.getQueryBuilder(TypologyDescriptionLgType.INSTANCE,
						in(TypologyDescriptionLgType.TYPOLOGY_DESCRIPTION_ID,
								descriptionMos.getUniqueValues(TypologyDescriptionType.TYPOLOGY_DESCR_ID)))
						.selectAll()
						.getQuery()
						.executeAsMoList()
						.stream()
						.map(TypologyDescriptionLg::of)
						.collect(groupingBy(AbstractLg::getId, toSet()));

		// Every description receives the whole map and is left to pick out its own entries by id.
		List<TypologyDescription> typoDescrs = descriptionMos
				.stream()
				.map(mo -> TypologyDescription.of(mo, lgByDescriptionId))
				.collect(toList());

		if (log.isDebugEnabled())
			log.debug(typoDescrs.size() + " elements");
		return typoDescrs;
	}
}
