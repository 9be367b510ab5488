/*
 * Maps entities to classification buckets and exposes each bucket's parent, name, code and order.
 * NO_CLASSIFICATION implements it for the unclassified case: every id lookup and getBuckets return
 * null, getClassificationMos returns an empty list, the root name is " - ", and
 * isWithoutClassification is true.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;

import java.util.Collection;
import java.util.Collections;

public interface EntityClassification {
	EntityClassification NO_CLASSIFICATION = new EntityClassification() {

		public Integer getParentBucket(Integer bucketId) {
			return null;
		}

		public String getName(Integer bucketId) {
			return null;
		}

		public Integer getGroupId(Integer entityClassficationId) {
			return null;
		}

		public Integer getBucket(Integer entityId) {
			return null;
		}

		// The result is null rather than an empty MoList, so callers must check for null before
		// iterating.
		public MoList getBuckets() {
			return null;
		}

		public String getCode(Integer bucketId) {
			return null;
		}

		public Integer getOrder(Integer bucketId) {
			return null;
		}

		public Collection<ManagedObject> getClassificationMos() {
			return Collections.emptyList();
		}

		public String getRootName() {
			return " - ";
		}

		public boolean isWithoutClassification() {
			return true;
		}

	};

	Integer getBucket(Integer entityId);

	MoList getBuckets();

	Integer getGroupId(Integer entityClassficationId);

	Integer getParentBucket(Integer bucketId);

	String getName(Integer bucketId);

	String getCode(Integer bucketId);

	Integer getOrder(Integer bucketId);

	Collection<ManagedObject> getClassificationMos();

	String getRootName();

	boolean isWithoutClassification();

}
