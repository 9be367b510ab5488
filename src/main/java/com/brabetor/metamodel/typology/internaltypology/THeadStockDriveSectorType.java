/*
 * Defines the THeadStockDriveSector typology with two constants, drive sector at id 1 and not
 * drive sector at id 0, both built from one shared builder during class initialization.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class THeadStockDriveSectorType {

    /**
     * The ids stay private, so callers reach them only through the two MO constants below.
     */
    private static final int HS_DRIVE_SECTOR_ID = 1;
    private static final int HS_NOT_DRIVE_SECTOR_ID = 0;

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("THeadStockDriveSector", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final MoTInternalTypology MO_HS_DRIVE_SECTOR = new MoTInternalTypology(builder, HS_DRIVE_SECTOR_ID,
            "hs.drive.sector");
    public static final MoTInternalTypology MO_HS_NOT_DRIVE_SECTOR = new MoTInternalTypology(builder, HS_NOT_DRIVE_SECTOR_ID,
            "hs.not.drive.sector");
}
