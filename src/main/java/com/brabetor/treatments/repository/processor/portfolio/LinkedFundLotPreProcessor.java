/*
 * Expands a linked-fund-lot treatment into a sequence with one parallel block holding a treatment
 * per fund in the lot. resolve reads the lot id and looks up the lot name. getLinkedFundIds then
 * fetches the ids of portfolios linked to that lot through the composition rows. Each id, in
 * ascending order, becomes a treatment built by SequencePreProcessorUtils.createInternalExecMo
 * from the fund field, lot field and signature value held here.
 */
package com.brabetor.treatments.repository.processor.portfolio;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.param.LinkedFundLotCompoType;
import com.brabetor.metamodel.param.LinkedFundLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.processor.SequencePreProcessorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LinkedFundLotPreProcessor implements SequencePreProcessor {

	private final LinkField linkedFundLotIdField;
	private final LinkField linkedFundIdField;
	private final Db db;
	private final int signaturePtfId;

	/**
	 * Plain factory: no resolver strategy or portfolio constraint is involved, so the lot
	 * composition alone decides which funds are expanded.
	 */
	public static LinkedFundLotPreProcessor create(final LinkField linkedFundLotIdField,
			final LinkField linkedFundIdField, final int signaturePtfId, final Db db) {
		return new LinkedFundLotPreProcessor(linkedFundLotIdField, linkedFundIdField, signaturePtfId, db);
	}

	private LinkedFundLotPreProcessor(final LinkField linkedFundLotIdField, final LinkField linkedFundIdField,
			final int signaturePtfId, final Db db) {
		super();
		this.signaturePtfId = signaturePtfId;
		this.linkedFundLotIdField = linkedFundLotIdField;
		this.linkedFundIdField = linkedFundIdField;
		this.db = db;
	}

	@Override
	public Sequence resolve(final ManagedObject treatmentLotMo, final Long taskExecId, final int userId)
			throws MessageException {
		final Integer linkedFundLotId = treatmentLotMo.get(linkedFundLotIdField);
		final Collection<ManagedObject> linkedFundLotMos = AuthorizedMoRetriever.executeAsMoList(
				LinkedFundLotType.INSTANCE, Constraints.equal(LinkedFundLotType.ID, linkedFundLotId), userId, db);
		// Falls back to the id text when no lot row comes back for the user, so lot 17 gives a
		// sequence named "17".
		String lotName = "" + linkedFundLotId;
		if (!linkedFundLotMos.isEmpty()) {
			final ManagedObject linkedFundLotMo = linkedFundLotMos.iterator().next();
			lotName = linkedFundLotMo.get(LinkedFundLotType.NAME);
		}
		// Get all the funds of the lot, ordered
		final Set<Integer> linkedFundIds = getLinkedFundIds(linkedFundLotId, userId, db);
		final SequencialTreatments sequencialTreatments = SequenceBuilder.init(lotName, treatmentLotMo, taskExecId);
		final ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
		// An empty lot still returns a named sequence whose parallel block is closed with no
		// treatments.
		if (linkedFundIds.isEmpty()) {
			// No fund in lot
			parallelTreatments.endParallel();
			return sequencialTreatments.get();
		}
		// Add all funds as parallel treatments
		for (final Integer ptfId : linkedFundIds) {
			// Each generated treatment receives a fund id taken from PortfolioType.ID, so funds
			// are handled here as portfolio rows.
			final ManagedObject execMo = SequencePreProcessorUtils.createInternalExecMo(ptfId, treatmentLotMo,
					linkedFundIdField, linkedFundLotIdField, signaturePtfId);
			parallelTreatments.addTreatment(execMo);
		}
		return parallelTreatments.endParallel().get();
	}

	/**
	 * Takes an int, so a null lot id read in resolve fails on unboxing before any query runs.
	 */
	private static Set<Integer> getLinkedFundIds(final int linkedFundLotId, final int userId, final Db db) {
		// Only the ID column is fetched, and the query goes through AuthorizedMoRetriever with the
		// user id. The second equality joins composition rows to portfolios by fund id, and the
		// first restricts them to this lot.
		final List<ManagedObject> ptfMos = new ArrayList<ManagedObject>(
				AuthorizedMoRetriever.executeAsMoList(PortfolioType.INSTANCE,
						new Field[] { PortfolioType.ID },
						Constraints.and(
								Constraints.equal(LinkedFundLotCompoType.LINKED_FUND_LOT_ID, linkedFundLotId),
								Constraints.equal(LinkedFundLotCompoType.LINKED_FUND_ID, PortfolioType.ID)),
						userId, db));
		// The TreeSet sorts the ids ascending and drops repeats; for example, rows 9, 4, 9 give
		// {4, 9}, which fixes the treatment order in resolve.
		final Set<Integer> ptfIds = new TreeSet<Integer>();
		for (final ManagedObject ptfMo : ptfMos) {
			ptfIds.add(ptfMo.get(PortfolioType.ID));
		}
		return ptfIds;

	}

}
