/*
 * Defines a fixed set of H.264 NAL unit type constants, each pairing the numeric type code with a
 * readable name. The private constructor limits instances to these static fields, so two
 * references to the same type are the same object and can be compared with ==.
 */
package com.evvalor.android.gopro.stream;

public class NalUnitType {
    //
    // Look up table for nal unit types that are used by H264
    //
    public static final NalUnitType NON_IDR_SLICE = new NalUnitType(1, "Non-IDR Slice");
    public static final NalUnitType SLICE_PART_A = new NalUnitType(2, "Slice Part A");
    public static final NalUnitType SLICE_PART_B = new NalUnitType(3, "Slice Part B");
    public static final NalUnitType SLICE_PART_C = new NalUnitType(4, "Slice Part C");
    public static final NalUnitType IDR_SLICE = new NalUnitType(5, "IDR Slice");
    public static final NalUnitType SUPPLEMENTAL_ENHANCEMENT_INFO = new NalUnitType(6, "Supplemental Enhancement Information");
    public static final NalUnitType SEQUENCE_PARAMETER_SET = new NalUnitType(7, "Sequence Parameter Set");
    public static final NalUnitType PICTURE_PARAMETER_SET = new NalUnitType(8, "Picture Parameter Set");
    public static final NalUnitType ACCESS_UNIT_DELIMITER = new NalUnitType(9, "Access Unit Delimiter");
    public static final NalUnitType END_OF_SEQUENCE = new NalUnitType(10, "End Of Sequence");
    public static final NalUnitType END_OF_STREAM = new NalUnitType(11, "End Of Stream");
    public static final NalUnitType FILTER_DATA = new NalUnitType(12, "Filter Data");
    public static final NalUnitType SEQUENCE_PARAMETER_SET_EXTENSION = new NalUnitType(13, "Sequence Parameter Set Extension");
    /**
     * Codes 14 to 18 have no constant and 19 follows 13, so codes are not contiguous and cannot
     * index an array of these constants.
     */
    public static final NalUnitType AUXILIARY_SLICE = new NalUnitType(19, "Auxiliary Slice");

    /**
     * The nal_unit_type value, which H.264 carries in the low five bits of a NAL unit header byte.
     */
    public final int code;
    public final String description;

    private NalUnitType(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
