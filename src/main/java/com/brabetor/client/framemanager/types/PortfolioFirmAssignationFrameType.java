/*
 * Screen-only object type, kept out of the database, whose only field holds a portfolio
 * ManagedObject as a blob; frameMo wraps the given object into a new instance.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class PortfolioFirmAssignationFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioFirmAssignationFrame").setNotInDatabase();
	
    public static final ObjectType INSTANCE = builder.getObjectType();
    
    /**
     * Declared without setNullAllowed(true), so the field is not marked as accepting null.
     */
    public final static BlobField<ManagedObject> PORTF_MO = FieldFactory.init(builder, "portfMo", "PORTF_MO")
			.asBlob(ManagedObject.class);
    
	public static ManagedObject frameMo(ManagedObject portfMo) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(PORTF_MO, portfMo)
				.getMo();
	}

}
