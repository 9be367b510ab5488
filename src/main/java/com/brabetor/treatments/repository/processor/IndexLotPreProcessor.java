/*
 * Expands an index lot into one treatment per index. It reads the lot id from the triggering
 * treatment, names the sequence after the lot and asks IndexLotCompositionService for the lot's
 * index ids. It then adds one internal exec object per index to a single parallel block. The link
 * fields and signature id given at construction are passed to
 * SequencePreProcessorUtils.createInternalExecMo with each index id.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.lotcomposition.IndexLotCompositionService;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class IndexLotPreProcessor implements SequencePreProcessor {
	private final LinkField indexLotIdField;
	private final LinkField indexIdField;
	private final ServicesRepository servicesRepository;
	private final Db db;
	private final int signatureId;

	public IndexLotPreProcessor(LinkField indexLotIdField, LinkField indexIdField, int signatureId,
			ServicesRepository servicesRepository, Db db) {
		this.signatureId = signatureId;
		this.indexLotIdField = indexLotIdField;
		this.indexIdField = indexIdField;
		this.servicesRepository = servicesRepository;
		this.db = db;
	}

	public static IndexLotPreProcessor create(LinkField indexLotIdField, LinkField indexIdField, int signatureId,
			ServicesRepository servicesRepository, Db db) {
		return new IndexLotPreProcessor(indexLotIdField, indexIdField, signatureId, servicesRepository, db);
	}

	@Override
	public Sequence resolve(ManagedObject treatmentLotMo, Long taskExecId, int userId) throws MessageException {
		Integer indexLotId = treatmentLotMo.get(indexLotIdField);

		// The lot is read through AuthorizedMoRetriever for this user; when that yields nothing,
		// the sequence keeps the numeric lot id as its name, so lot 42 is named "42".
		Collection indexLotMos = AuthorizedMoRetriever.executeAsMoList(IndexLotType.INSTANCE,
				Constraints.equal(IndexLotType.ID, indexLotId), userId, db);

		String lotName = "" + indexLotId;
		if (!indexLotMos.isEmpty()) {
			ManagedObject indexLotMo = (ManagedObject) indexLotMos.iterator().next();
			lotName = indexLotMo.get(IndexLotType.NAME);
		}

		IndexLotCompositionService indexLotCompositionService = this.servicesRepository.get(IndexLotCompositionService.class);
		List<Integer> indexIds = indexLotCompositionService.resolve(indexLotId, userId);

		// Sorted in ascending order, so treatments are added in index id order.
		Collections.sort(indexIds);

		SequencialTreatments sequencialTreatments = SequenceBuilder.init(lotName, treatmentLotMo, taskExecId);
		ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();

		// With no indexes the parallel block is still closed and the empty sequence is returned,
		// so the caller receives a sequence in every case.
		if (indexIds.isEmpty()) {
			parallelTreatments.endParallel();
			return sequencialTreatments.get();
		}

		for (Integer indexId : indexIds) {
			ManagedObject execMo = SequencePreProcessorUtils.createInternalExecMo(indexId.intValue(), treatmentLotMo,
					indexIdField, indexLotIdField, signatureId);

			parallelTreatments.addTreatment(execMo);
		}

		return parallelTreatments.endParallel().get();
	}
}
