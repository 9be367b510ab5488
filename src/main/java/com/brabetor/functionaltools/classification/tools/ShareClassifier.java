/*
 * Classifies the alive share classes that a user is authorized to see, using one segmentation, and
 * keeps the results for reading afterwards. init builds an empty classifier, and classifyAllShares
 * loads the shares, then creates the segmentation loader and engine and runs
 * ClassificationOperationUtils.classifyPtf over a stream of those shares. The classification rows
 * and the loader are stored in fields. getClassifMos, getSegmentMo and getGroupMos only return
 * useful data after classifyAllShares has run.
 */
package com.brabetor.functionaltools.classification.tools;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.stream.MoStreamFromMos;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.functionaltools.classification.SegmentationEngine;
import com.brabetor.functionaltools.classification.loader.DefaultSegmentationLoader;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.segmentation.ClassificationOperationUtils;
import com.brabetor.segmentation.FilteredAccessorToShareImpl;
import com.brabetor.segmentation.ShareEntityClassification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ShareClassifier {

    private final Integer udSegmentId;
    private final Integer userId;
    private final Db db;
    private final ServicesRepository servicesRepository;

    /**
     * Null until classifyAllShares completes; holds the classification rows produced by
     * classifyPtf.
     */
    private List<ManagedObject> ptfClassifMos;
    /**
     * Created inside classifyMos, so getSegmentMo and getGroupMos fail with a NullPointerException
     * if called before classifyAllShares.
     */
    private DefaultSegmentationLoader segmentationLoader;

    private ShareClassifier(Integer udSegmentId, Integer userId, Db db, ServicesRepository servicesRepository) {
        this.udSegmentId = udSegmentId;
        this.userId = userId;
        this.db = db;
        this.servicesRepository = servicesRepository;
    }

    /**
     * The only way to build an instance; it sets ids and services but loads nothing.
     */
    public static ShareClassifier init(Integer udSegmentId, Integer userId, Db db, ServicesRepository servicesRepository) {
        return new ShareClassifier(udSegmentId,userId, db, servicesRepository);
    }

    /**
     * Returns this so the getters can be chained directly after classification.
     */
    public ShareClassifier classifyAllShares(Date classificationDate) {
        MoList shareMos = getAllShares();
        classifyMos(classificationDate, shareMos);
        return this;
    }

    /**
     * Combines the alive flag with a comparison between the share id and the value 1.
     */
    private MoList getAllShares() {
        return loadShareMos(
                Constraints.and(
                        Constraints.equal((Field) PortfolioShareClassType.IS_ALIVE, Boolean.valueOf(true)),
                        Constraints.greaterThan(new ValueOperand(Integer.valueOf(1), (Field) PortfolioShareClassType.PORTF_SHARE_ID))
                )
        );
    }

    private MoList loadShareMos(Constraint constraint) {
        // The retriever applies the user's access rights, and only the share id, portfolio id and
        // code are selected.
        Set<ManagedObject> shareMos = AuthorizedMoRetriever.executeAsMoList(
                PortfolioShareClassType.INSTANCE,
                new Field[]{
                        (Field) PortfolioShareClassType.PORTF_SHARE_ID,
                        (Field) PortfolioShareClassType.PORTF_ID,
                        (Field) PortfolioShareClassType.PSH_CODE
                },
                constraint,
                userId.intValue(),
                db
        );
        return new MoList(shareMos);
    }

    private void classifyMos(Date classificationDate, MoList shareMos) {
        // A fresh loader each run, so a second call replaces the segment and groups seen by the
        // getters.
        this.segmentationLoader = new DefaultSegmentationLoader(udSegmentId, db);

        TypologyDescriptorManager typologyDescriptorManager = servicesRepository.get(TypologyDescriptorManager.class);
        // The engine and the loader share the same segmentation id, so rules and groups come from
        // one segmentation.
        SegmentationEngine segmentationEngine = SegmentationEngine.initForShare(segmentationLoader, typologyDescriptorManager);
        List<Field> fields = new ArrayList<>();
        typologyDescriptorManager.processUsedTypos(
                udSegmentId,
                PortfolioShareClassType.INSTANCE,
                (typoField, typoDescrMo) -> {
                    if (typoField != null) {
                        fields.add(typoField);
                    }
                }
        );
        // The same stream is given both to the accessor and to classifyPtf.
        MoStreamFromMos moStream = new MoStreamFromMos(shareMos);
        // Resolves share data at classificationDate; it must be closed, as the finally block below
        // ensures.
        FilteredAccessorToShareImpl filteredAccessor = new FilteredAccessorToShareImpl(moStream, classificationDate, servicesRepository);
        try {
            ptfClassifMos = ClassificationOperationUtils.classifyPtf(
                    segmentationEngine,
                    udSegmentId,
                    new ShareEntityClassification(),
                    filteredAccessor,
                    moStream
            );
        } finally {
            // Closed whether classifyPtf returns normally or throws.
            filteredAccessor.close();
        }
    }

    public List<ManagedObject> getClassifMos() {
        return ptfClassifMos;
    }

    public ManagedObject getSegmentMo() {
        return segmentationLoader.getSegmentMo();
    }

    public List<ManagedObject> getGroupMos() {
        return segmentationLoader.getGroupMos();
    }
}
