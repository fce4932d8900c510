package com.belberen.wmd.util;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * There are integers, floats, strings and dates. The different types can be null.
 *
 */
public class UserDefinedInventoryAttributes {
    
    /**
     * A null or "" string attribute is treated as absent by getMap, compare and the clause
     * builders.
     */
    private String _invAttrStr1;
    private String _invAttrStr2;
    private String _invAttrStr3;
    private String _invAttrStr4;
    private String _invAttrStr5;
    private String _invAttrStr6;
    private String _invAttrStr7;
    private String _invAttrStr8;
    private String _invAttrStr9;
    private String _invAttrStr10;
    private String _invAttrStr11;
    private String _invAttrStr12;
    private String _invAttrStr13;
    private String _invAttrStr14;
    private String _invAttrStr15;
    private String _invAttrStr16;
    private String _invAttrStr17;
    private String _invAttrStr18;
    /**
     * An int value means something only while its matching IsNotNull flag is true.
     */
    private int _invAttrInt1;
    private int _invAttrInt2;
    private int _invAttrInt3;
    private int _invAttrInt4;
    private int _invAttrInt5;
    /**
     * A double value means something only while its matching IsNotNull flag is true.
     */
    private double _invAttrFlt1;
    private double _invAttrFlt2;
    private double _invAttrFlt3;
    private Date _invAttrDte1;
    private Date _invAttrDte2;
    /**
     * These flags are the sole record of nullness for the integer and float attributes.
     */
    private boolean _int1IsNotNull;
    private boolean _int2IsNotNull;
    private boolean _int3IsNotNull;
    private boolean _int4IsNotNull;
    private boolean _int5IsNotNull;
    private boolean _flt1IsNotNull;
    private boolean _flt2IsNotNull;
    private boolean _flt3IsNotNull;
    /**
     * These track codes are kept per attribute, and "N" keeps the matching inv_attr column out of
     * the SQL clause.
     */
    private String _attrStr1;
    private String _attrStr2;
    private String _attrStr3;
    private String _attrStr4;
    private String _attrStr5;
    private String _attrStr6;
    private String _attrStr7;
    private String _attrStr8;
    private String _attrStr9;
    private String _attrStr10;
    private String _attrStr11;
    private String _attrStr12;
    private String _attrStr13;
    private String _attrStr14;
    private String _attrStr15;
    private String _attrStr16;
    private String _attrStr17;
    private String _attrStr18;
    private String _attrInt1;
    private String _attrInt2;
    private String _attrInt3;
    private String _attrInt4;
    private String _attrInt5;
    private String _attrFlt1;
    private String _attrFlt2;
    private String _attrFlt3;
    private String _attrDte1;
    private String _attrDte2;
    
    public UserDefinedInventoryAttributes() {
        
        // Every track code defaults to "N", so a default object adds nothing to any clause. Its ""
        // strings are treated as absent by getMap and compareStr.
        this(DEFAULT_STRING_VALUE,  // str1
             DEFAULT_STRING_VALUE,  // str2
             DEFAULT_STRING_VALUE,  // str3
             DEFAULT_STRING_VALUE,  // str4
             DEFAULT_STRING_VALUE,  // str5
             DEFAULT_STRING_VALUE,  // str6
             DEFAULT_STRING_VALUE,  // str7
             DEFAULT_STRING_VALUE,  // str8
             DEFAULT_STRING_VALUE,  // str9
             DEFAULT_STRING_VALUE,  // str10
             DEFAULT_STRING_VALUE,  // str11
             DEFAULT_STRING_VALUE, 	// str12
             DEFAULT_STRING_VALUE,  // str13
             DEFAULT_STRING_VALUE,  // str14
             DEFAULT_STRING_VALUE,  // str15
             DEFAULT_STRING_VALUE,  // str16
             DEFAULT_STRING_VALUE,  // str17
             DEFAULT_STRING_VALUE,  // str18
             DEFAULT_INT_VALUE,     // int1
             DEFAULT_INT_VALUE,     // int2
             DEFAULT_INT_VALUE,     // int3
             DEFAULT_INT_VALUE,     // int4
             DEFAULT_INT_VALUE,     // int5
             DEFAULT_DOUBLE_VALUE,  // flt1
             DEFAULT_DOUBLE_VALUE,  // flt2
             DEFAULT_DOUBLE_VALUE,  // flt3
             DEFAULT_DATE_VALUE,    // dte1
             DEFAULT_DATE_VALUE,    // dte2
             DEFAULT_BOOLEAN_VALUE, // int1IsNotNull
             DEFAULT_BOOLEAN_VALUE, // int2IsNotNull
             DEFAULT_BOOLEAN_VALUE, // int3IsNotNull
             DEFAULT_BOOLEAN_VALUE, // int4IsNotNull
             DEFAULT_BOOLEAN_VALUE, // int5IsNotNull
             DEFAULT_BOOLEAN_VALUE, // flt1IsNotNull
             DEFAULT_BOOLEAN_VALUE, // flt2IsNotNull
             DEFAULT_BOOLEAN_VALUE, // flt3IsNotNull
             DEFAULT_TRACK_CODE,    // track_attr_str1
             DEFAULT_TRACK_CODE,    // track_attr_str2
             DEFAULT_TRACK_CODE,    // track_attr_str3
             DEFAULT_TRACK_CODE,    // track_attr_str4
             DEFAULT_TRACK_CODE,    // track_attr_str5
             DEFAULT_TRACK_CODE,    // track_attr_str6
             DEFAULT_TRACK_CODE,    // track_attr_str7
             DEFAULT_TRACK_CODE,    // track_attr_str8
             DEFAULT_TRACK_CODE,    // track_attr_str9
             DEFAULT_TRACK_CODE,    // track_attr_str10
             DEFAULT_TRACK_CODE,    // track_attr_str11
             DEFAULT_TRACK_CODE,    // track_attr_str12
             DEFAULT_TRACK_CODE,    // track_attr_str13
             DEFAULT_TRACK_CODE,    // track_attr_str14
             DEFAULT_TRACK_CODE,    // track_attr_str15
             DEFAULT_TRACK_CODE,    // track_attr_str16
             DEFAULT_TRACK_CODE,    // track_attr_str17
             DEFAULT_TRACK_CODE,    // track_attr_str18
             DEFAULT_TRACK_CODE,    // track_attr_int1
             DEFAULT_TRACK_CODE,    // track_attr_int2
             DEFAULT_TRACK_CODE,    // track_attr_int3
             DEFAULT_TRACK_CODE,    // track_attr_int4
             DEFAULT_TRACK_CODE,    // track_attr_int5
             DEFAULT_TRACK_CODE,    // track_attr_flt1
             DEFAULT_TRACK_CODE,    // track_attr_flt2
             DEFAULT_TRACK_CODE,    // track_attr_flt3
             DEFAULT_TRACK_CODE,    // track_attr_dte1
             DEFAULT_TRACK_CODE);   // track_attr_dte2 
    }
    
    public UserDefinedInventoryAttributes(String invAttrStr1, String invAttrStr2, String invAttrStr3, String invAttrStr4,
            String invAttrStr5, String invAttrStr6, String invAttrStr7, String invAttrStr8, String invAttrStr9,
            String invAttrStr10, String invAttrStr11, String invAttrStr12, String invAttrStr13, String invAttrStr14,
            String invAttrStr15, String invAttrStr16, String invAttrStr17, String invAttrStr18, int invAttrInt1,
            int invAttrInt2, int invAttrInt3, int invAttrInt4, int invAttrInt5, double invAttrFlt1, double invAttrFlt2,
            double invAttrFlt3, Date invAttrDte1, Date invAttrDte2, boolean int1IsNotNull, boolean int2IsNotNull,
            boolean int3IsNotNull, boolean int4IsNotNull, boolean int5IsNotNull, boolean flt1IsNotNull,
            boolean flt2IsNotNull, boolean flt3IsNotNull, String attrStr1, String attrStr2, String attrStr3,
            String attrStr4, String attrStr5, String attrStr6, String attrStr7, String attrStr8, String attrStr9,
            String attrStr10, String attrStr11, String attrStr12, String attrStr13, String attrStr14, String attrStr15,
            String attrStr16, String attrStr17, String attrStr18, String attrInt1, String attrInt2, String attrInt3,
            String attrInt4, String attrInt5, String attrFlt1, String attrFlt2, String attrFlt3, String attrDte1,
            String attrDte2) {
        
        // Each value reaches its field only through a name-matched setter. A misspelled key leaves
        // that field at its Java default (null, 0 or false) rather than the class defaults.
        super();
        
        // Attribute values and track codes are independent, so the order of these two groups does
        // not matter.
        setStringAttribute("inv_attr_str1", invAttrStr1);
        setStringAttribute("inv_attr_str2", invAttrStr2);
        setStringAttribute("inv_attr_str3", invAttrStr3);
        setStringAttribute("inv_attr_str4", invAttrStr4);
        setStringAttribute("inv_attr_str5", invAttrStr5);
        setStringAttribute("inv_attr_str6", invAttrStr6);
        setStringAttribute("inv_attr_str7", invAttrStr7);
        setStringAttribute("inv_attr_str8", invAttrStr8);
        setStringAttribute("inv_attr_str9", invAttrStr9);
        setStringAttribute("inv_attr_str10", invAttrStr10);
        setStringAttribute("inv_attr_str11", invAttrStr11);
        setStringAttribute("inv_attr_str12", invAttrStr12);
        setStringAttribute("inv_attr_str13", invAttrStr13);
        setStringAttribute("inv_attr_str14", invAttrStr14);
        setStringAttribute("inv_attr_str15", invAttrStr15);
        setStringAttribute("inv_attr_str16", invAttrStr16);
        setStringAttribute("inv_attr_str17", invAttrStr17);
        setStringAttribute("inv_attr_str18", invAttrStr18);
        setIntegerAttribute("inv_attr_int1", invAttrInt1, int1IsNotNull);
        setIntegerAttribute("inv_attr_int2", invAttrInt2, int2IsNotNull);
        setIntegerAttribute("inv_attr_int3", invAttrInt3, int3IsNotNull);
        setIntegerAttribute("inv_attr_int4", invAttrInt4, int4IsNotNull);
        setIntegerAttribute("inv_attr_int5", invAttrInt5, int5IsNotNull);
        setFloatAttribute("inv_attr_flt1", invAttrFlt1, flt1IsNotNull);
        setFloatAttribute("inv_attr_flt2", invAttrFlt2, flt2IsNotNull);
        setFloatAttribute("inv_attr_flt3", invAttrFlt3, flt3IsNotNull);
        setDateAttribute("inv_attr_dte1", invAttrDte1);
        setDateAttribute("inv_attr_dte2", invAttrDte2);
        
        // The track codes decide which attributes buildUdiaClause turns into SQL.
        setTrackCode("attr_str1", attrStr1);
        setTrackCode("attr_str2", attrStr2);
        setTrackCode("attr_str3", attrStr3);
        setTrackCode("attr_str4", attrStr4);
        setTrackCode("attr_str5", attrStr5);
        setTrackCode("attr_str6", attrStr6);
        setTrackCode("attr_str7", attrStr7);
        setTrackCode("attr_str8", attrStr8);
        setTrackCode("attr_str9", attrStr9);
        setTrackCode("attr_str10", attrStr10);
        setTrackCode("attr_str11", attrStr11);
        setTrackCode("attr_str12", attrStr12);
        setTrackCode("attr_str13", attrStr13);
        setTrackCode("attr_str14", attrStr14);
        setTrackCode("attr_str15", attrStr15);
        setTrackCode("attr_str16", attrStr16);
        setTrackCode("attr_str17", attrStr17);
        setTrackCode("attr_str18", attrStr18);
        setTrackCode("attr_int1", attrInt1);
        setTrackCode("attr_int2", attrInt2);
        setTrackCode("attr_int3", attrInt3);
        setTrackCode("attr_int4", attrInt4);
        setTrackCode("attr_int5", attrInt5);
        setTrackCode("attr_flt1", attrFlt1);
        setTrackCode("attr_flt2", attrFlt2);
        setTrackCode("attr_flt3", attrFlt3);
        setTrackCode("attr_dte1", attrDte1);
        setTrackCode("attr_dte2", attrDte2);
        
    }

    /**
     * Perform a shallow copy of the object.
     * 
     * @return new object with the same property values
     */
    public UserDefinedInventoryAttributes copy() {

        // This copy is shallow: Date references are shared, so changing a Date through one object
        // changes the other. Flags and track codes are carried over, and a value whose flag is
        // false is reset to its sentinel by the setters.
        UserDefinedInventoryAttributes copyObject = new UserDefinedInventoryAttributes(_invAttrStr1,_invAttrStr2,_invAttrStr3,
                _invAttrStr4,_invAttrStr5,_invAttrStr6,_invAttrStr7,_invAttrStr8,_invAttrStr9,_invAttrStr10,_invAttrStr11,
                _invAttrStr12,_invAttrStr13,_invAttrStr14,_invAttrStr15,_invAttrStr16,_invAttrStr17,_invAttrStr18,
                _invAttrInt1,_invAttrInt2,_invAttrInt3,_invAttrInt4,_invAttrInt5,_invAttrFlt1,_invAttrFlt2,_invAttrFlt3,
                _invAttrDte1,_invAttrDte2,_int1IsNotNull,_int2IsNotNull,_int3IsNotNull,_int4IsNotNull,_int5IsNotNull,
                _flt1IsNotNull,_flt2IsNotNull,_flt3IsNotNull,_attrStr1,_attrStr2,_attrStr3,_attrStr4,_attrStr5,_attrStr6,
                _attrStr7,_attrStr8,_attrStr9,_attrStr10,_attrStr11,_attrStr12,_attrStr13,_attrStr14,_attrStr15,_attrStr16,
                _attrStr17,_attrStr18,_attrInt1,_attrInt2,_attrInt3,_attrInt4,_attrInt5,_attrFlt1,_attrFlt2,_attrFlt3,
                _attrDte1,_attrDte2);   
        return copyObject;
    }
    
    /**
     * Compare two objects of this type.
     *
     * @param udia1 - object to compare
     * @param udia2 - object to compare
     * @return   ( udia1 == udia2 )
     */
    public static boolean compare(final UserDefinedInventoryAttributes udia1, final UserDefinedInventoryAttributes udia2) {
        
        boolean compareResult = false;
        
        // Two nulls compare equal. Exactly one null compares unequal.
        if (udia1 == null && udia2 == null) {
            compareResult = true;
        }
        else if (udia1 != null && udia2 != null) {
            compareResult = compareAllFields(udia1, udia2);
        }
        
        return compareResult;
    }

    /**
     * Getter for building a udia clause.
     *
     * @param udia          - udia object we are using to build the clause
     * @param tableName     - name of the table containing the inv_attr fields
     * @param includeIfNull - do we want to include index in the clause, if the
     *                        index value is null
     * @return the udia clause
     */
    public static String getUdiaClause(final UserDefinedInventoryAttributes udia, final String tableName,
                                       final boolean includeIfNull) {
        
        String clause = "";
        boolean nullOrValue = false;
        
        if (udia != null) {
            // nullOrValue is always false on this path, so every tracked attribute with a value
            // becomes a plain equality such as " and inv_attr_int1 = 42". The "(col is null or
            // ...)" form is never produced from here.
            clause = buildUdiaClause(udia, tableName, includeIfNull, nullOrValue);
        }
        
        return clause;
    }
    
    /**
     * Sets one of the udia object fields to the specified value
     *
     * @param udia      - udia object whose field we need to set
     * @param fieldName - name of the field that we want to set
     * @param fieldValue - value to set the field to
     */
    public static void loadSimpleRule(final UserDefinedInventoryAttributes udia, final String fieldName, 
                                      final String fieldValue) {
   
        // These seeds equal the null sentinels, but the setters replace the value with the
        // sentinel anyway whenever isNotNull is false.
        double newDbl = Double.NEGATIVE_INFINITY;
        int newInt = Integer.MIN_VALUE;
        boolean isNotNull = true;
        
        if ((fieldName != null) && (!fieldName.isEmpty())) {
            
            // Routing uses a case-sensitive contains test and the first matching branch wins. The
            // setter then needs an exact, case-insensitive name, so an unmatched name is ignored
            // without error. A name written in upper case reaches no branch at all.
            if (fieldName.contains("inv_attr_str")) {
                // Set string attribute
                udia.setStringAttribute(fieldName, fieldValue);
            }
            else if (fieldName.contains("inv_attr_int")) {
                try {
                    // A null, empty, decimal ("12.5") or out-of-range ("3000000000") value makes
                    // parseInt throw. The attribute is then stored as null, not left unchanged.
                    newInt = Integer.parseInt(fieldValue);
                }
                catch (NumberFormatException nfex1) {
                    isNotNull = false;
                    
                    // Does this event need to be logged?
                }
                
                // Set integer attribute
                udia.setIntegerAttribute(fieldName, newInt, isNotNull);
            }
            else if (fieldName.contains("inv_attr_flt")) {
                try {
                    // An empty or non-numeric value stores the attribute as null. Exponent forms
                    // parse, so "1e3" gives 1000.0.
                    newDbl = Double.parseDouble(fieldValue);
                }
                catch (NumberFormatException nfex2) {
                    isNotNull = false;
                    
                    // Does this event need to be logged?
                }
                
                // Set float attribute
                udia.setFloatAttribute(fieldName, newDbl, isNotNull);
            }
            else if (fieldName.contains("inv_attr_dte")) {
                // Set date attribute
                udia.setDateAttribute(fieldName, MocaUtils.parseDate(fieldValue));
            }
        }
    }
    
    /**
     * Update the udia object with the item attribute track code information
     *
     * @param udia        - udia object that we need to update
     * @param partNumber  - our item part number
     * @param partClientId - our item's part client id
     * @param warehouseId - our item's warehouse id
     */
    public static void loadItemTrackCodes(final UserDefinedInventoryAttributes udia, final String partNumber,
                                          final String partClientId, final String warehouseId) throws MocaException {

        MocaContext ctxt = MocaUtils.currentContext();
        
        // The keys are checked in the order prtnum, prt_client_id, wh_id. A null or empty key
        // raises MissingArgumentException naming the first one missing, before any query runs.
        // udia must be non-null.
        if ((partNumber != null) && (!partNumber.isEmpty())) {
            if ((partClientId != null) && (!partClientId.isEmpty())) {
                if ((warehouseId != null) && (!warehouseId.isEmpty())) {
                    try {
                        // The keys go in as bind arguments rather than being pasted into the SQL
                        // text.
                        MocaResults res = ctxt.executeSQL(
                                "select attr_str1, "+
                                "       attr_str2, "+
                                "       attr_str3, "+
                                "       attr_str4, "+
                                "       attr_str5, "+
                                "       attr_str6, "+
                                "       attr_str7, "+
                                "       attr_str8, "+
                                "       attr_str9, "+
                                "       attr_str10, "+
                                "       attr_str11, "+
                                "       attr_str12, "+
                                "       attr_str13, "+
                                "       attr_str14, "+
                                "       attr_str15, "+
                                "       attr_str16, "+
                                "       attr_str17, "+
                                "       attr_str18, "+
                                "       attr_int1, "+
                                "       attr_int2, "+
                                "       attr_int3, "+
                                "       attr_int4, "+
                                "       attr_int5, "+
                                "       attr_flt1, "+
                                "       attr_flt2, "+
                                "       attr_flt3, "+
                                "       attr_dte1, "+
                                "       attr_dte2 "+
                                "   from prtmst_view "+
                                "where prtnum        = :prtnum "+
                                "   and prt_client_id = :prt_client_id "+
                                "   and wh_id         = :wh_id",
                                new MocaArgument("prtnum", partNumber), 
                                new MocaArgument("prt_client_id", partClientId), 
                                new MocaArgument("wh_id", warehouseId));
                        
    	                res.next();
                        
                        // Every track code is overwritten from the fetched row. The inventory
                        // attribute values themselves are left untouched.
                        udia.setTrackCode("attr_str1", res.getString("attr_str1"));
                        udia.setTrackCode("attr_str2", res.getString("attr_str2"));
                        udia.setTrackCode("attr_str3", res.getString("attr_str3"));
                        udia.setTrackCode("attr_str4", res.getString("attr_str4"));
                        udia.setTrackCode("attr_str5", res.getString("attr_str5"));
                        udia.setTrackCode("attr_str6", res.getString("attr_str6"));
                        udia.setTrackCode("attr_str7", res.getString("attr_str7"));
                        udia.setTrackCode("attr_str8", res.getString("attr_str8"));
                        udia.setTrackCode("attr_str9", res.getString("attr_str9"));
                        udia.setTrackCode("attr_str10", res.getString("attr_str10"));
                        udia.setTrackCode("attr_str11", res.getString("attr_str11"));
                        udia.setTrackCode("attr_str12", res.getString("attr_str12"));
                        udia.setTrackCode("attr_str13", res.getString("attr_str13"));
                        udia.setTrackCode("attr_str14", res.getString("attr_str14"));
                        udia.setTrackCode("attr_str15", res.getString("attr_str15"));
                        udia.setTrackCode("attr_str16", res.getString("attr_str16"));
                        udia.setTrackCode("attr_str17", res.getString("attr_str17"));
                        udia.setTrackCode("attr_str18", res.getString("attr_str18"));
                        udia.setTrackCode("attr_int1", res.getString("attr_int1"));
                        udia.setTrackCode("attr_int2", res.getString("attr_int2"));
                        udia.setTrackCode("attr_int3", res.getString("attr_int3"));
                        udia.setTrackCode("attr_int4", res.getString("attr_int4"));
                        udia.setTrackCode("attr_int5", res.getString("attr_int5"));
                        udia.setTrackCode("attr_flt1", res.getString("attr_flt1"));
                        udia.setTrackCode("attr_flt2", res.getString("attr_flt2"));
                        udia.setTrackCode("attr_flt3", res.getString("attr_flt3"));
                        udia.setTrackCode("attr_dte1", res.getString("attr_dte1"));
                        udia.setTrackCode("attr_dte2", res.getString("attr_dte2"));
                    }
                    catch (MocaException trackCodesEx) {
                        // The error code and the three keys are written to the trace. The same
                        // exception is then rethrown unchanged, so callers see the original error
                        // code.
                        String errMsg = String.format("loadItemTrackCodes:  Invalid Item:  "+
                                "status = %d, prtnum = '%s', prt_client_id = '%s', wh_id = '%s'.",
                                trackCodesEx.getErrorCode(), partNumber, partClientId, warehouseId);
        
                        ctxt.trace(errMsg);
                        throw trackCodesEx;    
                    }
                }
                else {
                    // WH_ID is null or empty
                    throw new MissingArgumentException("wh_id");
                }
            }
            else {
                // PRT_CLIENT_ID is null or empty
                throw new MissingArgumentException("prt_client_id");
            }
        }
        else {
            // PRTNUM is null or empty
            throw new MissingArgumentException("prtnum");
        }
    }
    
    /**
     * This method builds a map from the specified udia object and returns it.  Only non-default, non-null 
     * field values are added to the map.
     * 
     * @param udia   - udia object on which we operate
     * @return the newly constructed map
     */
    public static Map<String, Object> getMap(final UserDefinedInventoryAttributes udia) {
        // A null udia yields an empty map, never null.
        Map<String, Object> map = new HashMap<String, Object>();
        
        if (udia != null) {            
            // Empty strings are skipped just like null. A blank " " is kept.
            if (stringHasContents(udia.getInvAttrStr1())) {
                map.put("inv_attr_str1", udia.getInvAttrStr1());
            }
            if (stringHasContents(udia.getInvAttrStr2())) {
                map.put("inv_attr_str2", udia.getInvAttrStr2());
            }
            if (stringHasContents(udia.getInvAttrStr3())) {
                map.put("inv_attr_str3", udia.getInvAttrStr3());
            }
            if (stringHasContents(udia.getInvAttrStr4())) {
                map.put("inv_attr_str4", udia.getInvAttrStr4());
            }
            if (stringHasContents(udia.getInvAttrStr5())) {
                map.put("inv_attr_str5", udia.getInvAttrStr5());
            }
            if (stringHasContents(udia.getInvAttrStr6())) {
                map.put("inv_attr_str6", udia.getInvAttrStr6());
            }
            if (stringHasContents(udia.getInvAttrStr7())) {
                map.put("inv_attr_str7", udia.getInvAttrStr7());
            }
            if (stringHasContents(udia.getInvAttrStr8())) {
                map.put("inv_attr_str8", udia.getInvAttrStr8());
            }
            if (stringHasContents(udia.getInvAttrStr9())) {
                map.put("inv_attr_str9", udia.getInvAttrStr9());
            }
            if (stringHasContents(udia.getInvAttrStr10())) {
                map.put("inv_attr_str10", udia.getInvAttrStr10());
            }
            if (stringHasContents(udia.getInvAttrStr11())) {
                map.put("inv_attr_str11", udia.getInvAttrStr11());
            }
            if (stringHasContents(udia.getInvAttrStr12())) {
                map.put("inv_attr_str12", udia.getInvAttrStr12());
            }
            if (stringHasContents(udia.getInvAttrStr13())) {
                map.put("inv_attr_str13", udia.getInvAttrStr13());
            }
            if (stringHasContents(udia.getInvAttrStr14())) {
                map.put("inv_attr_str14", udia.getInvAttrStr14());
            }
            if (stringHasContents(udia.getInvAttrStr15())) {
                map.put("inv_attr_str15", udia.getInvAttrStr15());
            }
            if (stringHasContents(udia.getInvAttrStr16())) {
                map.put("inv_attr_str16", udia.getInvAttrStr16());
            }
            if (stringHasContents(udia.getInvAttrStr17())) {
                map.put("inv_attr_str17", udia.getInvAttrStr17());
            }
            if (stringHasContents(udia.getInvAttrStr18())) {
                map.put("inv_attr_str18", udia.getInvAttrStr18());
            }
            // Integers and floats are added only when their flag is set, and are stored boxed as
            // Integer and Double.
            if (udia.isInt1NotNull()) {
                map.put("inv_attr_int1", udia.getInvAttrInt1());
            }
            if (udia.isInt2NotNull()) {
                map.put("inv_attr_int2", udia.getInvAttrInt2());
            }
            if (udia.isInt3NotNull()) {
                map.put("inv_attr_int3", udia.getInvAttrInt3());
            }
            if (udia.isInt4NotNull()) {
                map.put("inv_attr_int4", udia.getInvAttrInt4());
            }
            if (udia.isInt5NotNull()) {
                map.put("inv_attr_int5", udia.getInvAttrInt5());
            }
            if (udia.isFlt1NotNull()) {
                map.put("inv_attr_flt1", udia.getInvAttrFlt1());
            }
            if (udia.isFlt2NotNull()) {
                map.put("inv_attr_flt2", udia.getInvAttrFlt2());
            }
            if (udia.isFlt3NotNull()) {
                map.put("inv_attr_flt3", udia.getInvAttrFlt3());
            }
            if (udia.getInvAttrDte1() != null) {
                // Dates go into the map as the formatted text from MocaUtils.formatDate, not as
                // Date objects.
                map.put("inv_attr_dte1", MocaUtils.formatDate(udia.getInvAttrDte1()));
            }
            if (udia.getInvAttrDte2() != null) {
                map.put("inv_attr_dte2", MocaUtils.formatDate(udia.getInvAttrDte2()));
            }
        }
        
        return map;
    }
    
    /**
     * Returns true if the specified string is not null or empty.
     * 
     * @param stringToEvaluate
     * @return true or false, depending on whether or not the string has contents
     */
    private static boolean stringHasContents(final String stringToEvaluate) {
        
        boolean hasContents = false;
        
        // Only null and zero length count as empty, so whitespace counts as contents.
        if ((stringToEvaluate != null) && (!stringToEvaluate.isEmpty())) {
            hasContents = true;
        }
        
        return hasContents;
    }
    
    /**
     * Builds and returns the udia portion of a where clause
     *
     * @param udia
     * @param tableName
     * @param includeIfNull
     * @param nullOrValue - if true, then include null or value for all tracked elements
     * 
     * @return String - udia clause
     */
    private static String buildUdiaClause(final UserDefinedInventoryAttributes udia,
                                          final String tableName,
                                          final boolean includeIfNull,
                                          final boolean nullOrValue) {
        
        // Fragments are appended in a fixed order: str1 to str18, then int1 to int5, flt1 to flt3,
        // and dte1 and dte2. Each fragment begins with " and ", so callers append the result after
        // an existing where predicate. The result is "" when nothing is tracked.
        StringBuffer retClause = new StringBuffer("");
        
        // String fields
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str1",
                            udia.getInvAttrStr1(),           
                            udia.getAttrStr1(), 
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str2", 
                            udia.getInvAttrStr2(),           
                            udia.getAttrStr2(), 
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str3", 
                            udia.getInvAttrStr3(),           
                            udia.getAttrStr3(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str4", 
                            udia.getInvAttrStr4(),           
                            udia.getAttrStr4(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str5", 
                            udia.getInvAttrStr5(),           
                            udia.getAttrStr5(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str6", 
                            udia.getInvAttrStr6(),           
                            udia.getAttrStr6(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str7", 
                            udia.getInvAttrStr7(),           
                            udia.getAttrStr7(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str8", 
                            udia.getInvAttrStr8(),           
                            udia.getAttrStr8(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str9", 
                            udia.getInvAttrStr9(),           
                            udia.getAttrStr9(), 
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str10", 
                            udia.getInvAttrStr10(),           
                            udia.getAttrStr10(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str11", 
                            udia.getInvAttrStr11(),           
                            udia.getAttrStr11(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str12", 
                            udia.getInvAttrStr12(),           
                            udia.getAttrStr12(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str13", 
                            udia.getInvAttrStr13(),           
                            udia.getAttrStr13(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str14", 
                            udia.getInvAttrStr14(),           
                            udia.getAttrStr14(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str15", 
                            udia.getInvAttrStr15(),           
                            udia.getAttrStr15(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str16", 
                            udia.getInvAttrStr16(),           
                            udia.getAttrStr16(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str17", 
                            udia.getInvAttrStr17(),           
                            udia.getAttrStr17(),
                            nullOrValue));
        retClause.append(buildStringClause(tableName, includeIfNull, 
                            "inv_attr_str18", 
                            udia.getInvAttrStr18(),           
                            udia.getAttrStr18(),
                            nullOrValue));
        
        // Integer fields
        retClause.append(buildIntegerClause(tableName, includeIfNull, 
                            "inv_attr_int1", 
                            udia.getInvAttrInt1(), 
                            udia.isInt1NotNull(),     
                            udia.getAttrInt1(),
                            nullOrValue));
        retClause.append(buildIntegerClause(tableName, includeIfNull, 
                            "inv_attr_int2", 
                            udia.getInvAttrInt2(), 
                            udia.isInt2NotNull(),     
                            udia.getAttrInt2(),
                            nullOrValue));
        retClause.append(buildIntegerClause(tableName, includeIfNull, 
                            "inv_attr_int3", 
                            udia.getInvAttrInt3(), 
                            udia.isInt3NotNull(),     
                            udia.getAttrInt3(),
                            nullOrValue));
        retClause.append(buildIntegerClause(tableName, includeIfNull, 
                            "inv_attr_int4", 
                            udia.getInvAttrInt4(), 
                            udia.isInt4NotNull(),     
                            udia.getAttrInt4(),
                            nullOrValue));
        retClause.append(buildIntegerClause(tableName, includeIfNull, 
                            "inv_attr_int5", 
                            udia.getInvAttrInt5(), 
                            udia.isInt5NotNull(),     
                            udia.getAttrInt5(),
                            nullOrValue));

        // Float fields
        retClause.append(buildFloatingPointClause(tableName, includeIfNull, 
                            "inv_attr_flt1", 
                            udia.getInvAttrFlt1(), 
                            udia.isFlt1NotNull(),    
                            udia.getAttrFlt1(),
                            nullOrValue));
        retClause.append(buildFloatingPointClause(tableName, includeIfNull, 
                            "inv_attr_flt2", 
                            udia.getInvAttrFlt2(), 
                            udia.isFlt2NotNull(),    
                            udia.getAttrFlt2(),
                            nullOrValue));
        retClause.append(buildFloatingPointClause(tableName, includeIfNull, 
                            "inv_attr_flt3", 
                            udia.getInvAttrFlt3(), 
                            udia.isFlt3NotNull(),    
                            udia.getAttrFlt3(),
                            nullOrValue));
        
        // Date fields
        retClause.append(buildDateClause(tableName, includeIfNull, 
                            "inv_attr_dte1", 
                            udia.getInvAttrDte1(), 
                            udia.getAttrDte1(),
                            nullOrValue));
        retClause.append(buildDateClause(tableName, includeIfNull, 
                            "inv_attr_dte2", 
                            udia.getInvAttrDte2(), 
                            udia.getAttrDte2(),
                            nullOrValue));        
        return retClause.toString();
    }
    
    /**
     * Build the string portion of the {@link #buildUdiaClause} method.
     *
     * @param tableName     - If the table containing the inv_attr columns
     *                          is not the main table for the query.
     * @param includeIfNull - If this flag is true, we want to include the
     *                          the field if it has a null value.
     * @param fieldName     - name of the field we want to compare
     * @param attrValue     - attribute's current value
     * @param trackCode     - the track code we need to use for the column
     * @param nullOrValue   - if true, then include null or value
     *  
     * @return                  String - the clause item
     */
    private static String buildStringClause(final String tableName, final boolean includeIfNull,
                                            final String fieldName, final String attrValue,
                                            final String trackCode, final boolean nullOrValue) {
        
        StringBuffer clause = new StringBuffer("");
        String fullFieldName = fieldName;
        String formattedAttrValue = "";
        
        boolean attrValueIsNull = false;
        
        // If the track code is set and not N then add to the clause
        if (trackCode != null && !trackCode.equals(NOT_TRACKED)) {
            
            if ((tableName != null) && (!tableName.isEmpty())) {
                // With tableName "inv" the column becomes "inv.inv_attr_str1". A null or empty
                // tableName leaves the column unqualified.
                fullFieldName = tableName + "." + fieldName;
            }
            
            if ((attrValue != null) && (!attrValue.isEmpty())) {
                // Double single quotes so the value stays inside the SQL literal
                formattedAttrValue = String.format("%s = '%s'", fullFieldName, attrValue.replace("'", "''"));
            }
            else {
                attrValueIsNull = true;
            }
            
            // Three outcomes: an empty or null value with includeIfNull adds " and col is null";
            // an empty or null value without it adds nothing, so the column is left unconstrained;
            // a value adds " and col = 'v'", with a value such as a'b written as 'a''b'.
            if (attrValueIsNull && includeIfNull) {
                clause.append(String.format(" and %s is null", fullFieldName));
            }
            else if (!attrValueIsNull) {
                if (nullOrValue) {
                    clause.append(String.format(" and (%s is null or %s)", fullFieldName, formattedAttrValue));
                }
                else {
                    clause.append(String.format(" and %s", formattedAttrValue));
                }
            }
        }
        
        return clause.toString();
    }

    /**
     * Build the integer portion of the {@link #buildUdiaClause} method.
     *
     * @param tableName       - If the table containing the inv_attr columns
     *                            is not the main table for the query.
     * @param includeIfNull   - If this flag is true, we want to include the
     *                            the field if it has a null value.
     * @param fieldName       - name of the field we want to compare
     * @param attrValue       - attribute's current value
     * @param trackCode       - the track code we need to use for the column
     * @param nullOrValue   - if true, then include null or value
     * 
     * @return                String - the clause item
     */
    private static String buildIntegerClause(final String tableName, final boolean includeIfNull,
                                             final String fieldName, final int attrValue,
                                             final boolean isNotNull, final String trackCode,
                                             final boolean nullOrValue) {
        
        StringBuffer clause = new StringBuffer("");
        String fullFieldName = fieldName;
        String formattedAttrValue = "";
        
        boolean attrValueIsNull = false;
        
        // If the track code is set and not N then add to the clause
        if (trackCode != null && !trackCode.equals(NOT_TRACKED)) {
            
            if ((tableName != null) && (!tableName.isEmpty())) {
                fullFieldName = tableName + "." + fieldName;
            }
            
            if (!isNotNull) {
                attrValueIsNull = true;
            }
            else {
                // For example, -7 gives "inv_attr_int3 = -7". Whether the attribute is null is
                // decided only by isNotNull, never by the value.
                formattedAttrValue = String.format("%s = %d", fullFieldName, attrValue);
            }
            
            if (attrValueIsNull && includeIfNull) {
                clause.append(String.format(" and %s is null", fullFieldName));
            }
            else if (!attrValueIsNull) {
                if (nullOrValue) {
                    clause.append(String.format(" and (%s is null or %s)", fullFieldName, formattedAttrValue));
                }
                else {
                    clause.append(String.format(" and %s", formattedAttrValue));
                }
            }
        }
        
        return clause.toString();
    }
    
    /**
     * Build the floating point portion of the {@link #buildUdiaClause} 
     * method.
     *
     * @param tableName     - If the table containing the inv_attr columns
     *                          is not the main table for the query.
     * @param includeIfNull - If this flag is true, we want to include the
     *                          the field if it has a null value.
     * @param fieldName     - name of the field we want to compare
     * @param attrValue     - attribute's current value
     * @param trackCode     - the track code we need to use for the column
     * @param nullOrValue   - if true, then include null or value
     * 
     * @return                  String - the clause item
     */
    private static String buildFloatingPointClause(final String tableName, final boolean includeIfNull,
                                                   final String fieldName, final double attrValue,
                                                   final boolean isNotNull, final String trackCode,
                                                   final boolean nullOrValue) {
        
        StringBuffer clause = new StringBuffer("");
        String fullFieldName = fieldName;
        String formattedAttrValue = "";
        
        boolean attrValueIsNull = false;
        
        // If the track code is set and not N then add to the clause
        if (trackCode != null && !trackCode.equals(NOT_TRACKED)) {
            
            if ((tableName != null) && (!tableName.isEmpty())) {
                fullFieldName = tableName + "." + fieldName;
            }
            
            if (!isNotNull) {
                attrValueIsNull = true;
            }
            else {
                // %f always writes six decimals, so 2.5 becomes "inv_attr_flt1 = 2.500000" and
                // 0.1234567 becomes 0.123457. The SQL compares the column against that rounded
                // literal.
                formattedAttrValue = String.format(Locale.ROOT, "%s = %f", fullFieldName, attrValue);
            }
            
            if (attrValueIsNull && includeIfNull) {
                clause.append(String.format(" and %s is null", fullFieldName));
            }
            else if (!attrValueIsNull) {
                if (nullOrValue) {
                    clause.append(String.format(" and (%s is null or %s)", fullFieldName, formattedAttrValue));
                }
                else {
                    clause.append(String.format(" and %s", formattedAttrValue));
                }
            }
        }
        
        return clause.toString();
    }
    
    /**
     * Build the date portion of the {@link #buildUdiaClause} method.
     *
     * @param tableName   - If the table containing the inv_attr columns
     *                        is not the main table for the query.
     * @param includeIfNull - If this flag is true, we want to include the
     *                          the field if it has a null value.
     * @param fieldName     - name of the field we want to compare
     * @param attrValue     - attribute's current value
     * @param trackCode     - the track code we need to use for the column
     * @param nullOrValue   - if true, then include null or value
     * 
     * @return                  String - the clause item
     */
    private static String buildDateClause(final String tableName, final boolean includeIfNull,
                                          final String fieldName, final Date attrValue,
                                          final String trackCode, final boolean nullOrValue) {
        
        StringBuffer clause = new StringBuffer("");
        String fullFieldName = fieldName;
        String formattedAttrValue = "";
        
        boolean attrValueIsNull = false;
        
        // If the track code is set and not N then add to the clause
        if (trackCode != null && !trackCode.equals(NOT_TRACKED)) {
            
            if ((tableName != null) && (!tableName.isEmpty())) {
                // Same qualification as the other builders: "inv" gives "inv.inv_attr_dte1".
                fullFieldName = tableName + "." + fieldName;
            }
            
            if (attrValue == null) {
                attrValueIsNull = true;
            }
            else {
                // The to_date mask has to agree with the text MocaUtils.formatDate returns. getMap
                // hands the same formatted text to its callers.
                formattedAttrValue = String.format("%s = to_date('%s', 'YYYYMMDDHH24MISS')", 
                                    fullFieldName, 
                                    MocaUtils.formatDate(attrValue));
            }
            
            if (attrValueIsNull && includeIfNull) {
                clause.append(String.format(" and %s is null", fullFieldName));
            }
            else if (!attrValueIsNull){
                if (nullOrValue) {
                    clause.append(String.format(" and (%s is null or %s)", fullFieldName, formattedAttrValue));
                }
                else {
                    clause.append(String.format(" and %s", formattedAttrValue));
                }
            }
        }
        
        return clause.toString();
    }
    
    /**
     * Compare function helper.
     *
     * @param udia1
     * @param udia2
     * 
     * @return   ( udia1 == udia2 )
     */
    private static boolean compareAllFields(final UserDefinedInventoryAttributes udia1, 
                                            final UserDefinedInventoryAttributes udia2) {
        
        boolean compareResult = true;
        
        // Track codes are compared as well as values, so two objects holding the same attributes
        // but different tracking are not equal. The chain stops at the first mismatch.
        if (   !compareStr(udia1.getInvAttrStr1(), udia2.getInvAttrStr1())
            || !compareStr(udia1.getInvAttrStr2(), udia2.getInvAttrStr2())
            || !compareStr(udia1.getInvAttrStr3(), udia2.getInvAttrStr3())
            || !compareStr(udia1.getInvAttrStr4(), udia2.getInvAttrStr4())
            || !compareStr(udia1.getInvAttrStr5(), udia2.getInvAttrStr5())
            || !compareStr(udia1.getInvAttrStr6(), udia2.getInvAttrStr6())
            || !compareStr(udia1.getInvAttrStr7(), udia2.getInvAttrStr7())
            || !compareStr(udia1.getInvAttrStr8(), udia2.getInvAttrStr8())
            || !compareStr(udia1.getInvAttrStr9(), udia2.getInvAttrStr9())
            || !compareStr(udia1.getInvAttrStr10(), udia2.getInvAttrStr10())
            || !compareStr(udia1.getInvAttrStr11(), udia2.getInvAttrStr11())
            || !compareStr(udia1.getInvAttrStr12(), udia2.getInvAttrStr12())
            || !compareStr(udia1.getInvAttrStr13(), udia2.getInvAttrStr13())
            || !compareStr(udia1.getInvAttrStr14(), udia2.getInvAttrStr14())
            || !compareStr(udia1.getInvAttrStr15(), udia2.getInvAttrStr15())
            || !compareStr(udia1.getInvAttrStr16(), udia2.getInvAttrStr16())
            || !compareStr(udia1.getInvAttrStr17(), udia2.getInvAttrStr17())
            || !compareStr(udia1.getInvAttrStr18(), udia2.getInvAttrStr18())
                    
            || !compareInt(udia1.getInvAttrInt1(), udia1.isInt1NotNull(),
                           udia2.getInvAttrInt1(), udia2.isInt1NotNull())
            || !compareInt(udia1.getInvAttrInt2(), udia1.isInt2NotNull(),
                           udia2.getInvAttrInt2(), udia2.isInt2NotNull())
            || !compareInt(udia1.getInvAttrInt3(), udia1.isInt3NotNull(),
                           udia2.getInvAttrInt3(), udia2.isInt3NotNull())
            || !compareInt(udia1.getInvAttrInt4(), udia1.isInt4NotNull(),
                           udia2.getInvAttrInt4(), udia2.isInt4NotNull())
            || !compareInt(udia1.getInvAttrInt5(), udia1.isInt5NotNull(),
                           udia2.getInvAttrInt5(), udia2.isInt5NotNull())
            
            || !compareFlt(udia1.getInvAttrFlt1(), udia1.isFlt1NotNull(),
                           udia2.getInvAttrFlt1(), udia2.isFlt1NotNull())
            || !compareFlt(udia1.getInvAttrFlt2(), udia1.isFlt2NotNull(),
                           udia2.getInvAttrFlt2(), udia2.isFlt2NotNull())
            || !compareFlt(udia1.getInvAttrFlt3(), udia1.isFlt3NotNull(),
                           udia2.getInvAttrFlt3(), udia2.isFlt3NotNull())
            
            || !compareDte(udia1.getInvAttrDte1(), udia2.getInvAttrDte1())
            || !compareDte(udia1.getInvAttrDte2(), udia2.getInvAttrDte2())
                    
            || !compareStr(udia1.getAttrStr1(), udia2.getAttrStr1())
            || !compareStr(udia1.getAttrStr2(), udia2.getAttrStr2())
            || !compareStr(udia1.getAttrStr3(), udia2.getAttrStr3())
            || !compareStr(udia1.getAttrStr4(), udia2.getAttrStr4())
            || !compareStr(udia1.getAttrStr5(), udia2.getAttrStr5())
            || !compareStr(udia1.getAttrStr6(), udia2.getAttrStr6())
            || !compareStr(udia1.getAttrStr7(), udia2.getAttrStr7())
            || !compareStr(udia1.getAttrStr8(), udia2.getAttrStr8())
            || !compareStr(udia1.getAttrStr9(), udia2.getAttrStr9())
            || !compareStr(udia1.getAttrStr10(), udia2.getAttrStr10())
            || !compareStr(udia1.getAttrStr11(), udia2.getAttrStr11())
            || !compareStr(udia1.getAttrStr12(), udia2.getAttrStr12())
            || !compareStr(udia1.getAttrStr13(), udia2.getAttrStr13())
            || !compareStr(udia1.getAttrStr14(), udia2.getAttrStr14())
            || !compareStr(udia1.getAttrStr15(), udia2.getAttrStr15())
            || !compareStr(udia1.getAttrStr16(), udia2.getAttrStr16())
            || !compareStr(udia1.getAttrStr17(), udia2.getAttrStr17())
            || !compareStr(udia1.getAttrStr18(), udia2.getAttrStr18())
                    
            || !compareStr(udia1.getAttrInt1(), udia2.getAttrInt1())
            || !compareStr(udia1.getAttrInt2(), udia2.getAttrInt2())
            || !compareStr(udia1.getAttrInt3(), udia2.getAttrInt3())
            || !compareStr(udia1.getAttrInt4(), udia2.getAttrInt4())
            || !compareStr(udia1.getAttrInt5(), udia2.getAttrInt5())
            || !compareStr(udia1.getAttrFlt1(), udia2.getAttrFlt1())
            || !compareStr(udia1.getAttrFlt2(), udia2.getAttrFlt2())
            || !compareStr(udia1.getAttrFlt3(), udia2.getAttrFlt3())
            || !compareStr(udia1.getAttrDte1(), udia2.getAttrDte1())
            || !compareStr(udia1.getAttrDte2(), udia2.getAttrDte2())) {
            
            compareResult = false;
        }
        
        return compareResult;
    }
    
    /**
     * Compare function helper function.
     *
     * @param string1
     * @param string2
     * 
     * @return   ( string1 == string2 )
     */
    private static boolean compareStr(final String string1, final String string2) {
        
        boolean compareResult = false;
        // Null and "" count as the same empty value. A blank " " is not empty, and the comparison
        // of non-empty strings is case-sensitive.
        boolean str1Empty = (string1 == null || string1.isEmpty());
        boolean str2Empty = (string2 == null || string2.isEmpty());
        
        if (str1Empty && str2Empty) {
            compareResult = true;
        }
        else if (!str1Empty && !str2Empty) {
            compareResult = string1.equals(string2);
        }
        
        return compareResult;
    }
            
    /**
     * Compare function helper function.
     *
     * @param int1
     * @param int1IsNotNull
     * @param int2
     * @param int2IsNotNull
     * 
     * @return   ( int1 == int2 )
     */
    private static boolean compareInt(int int1, boolean int1IsNotNull,
                                      int int2, boolean int2IsNotNull) {
        
        boolean compareResult = false;
        
        // Two nulls are equal whatever values are stored. A null against a set value is unequal
        // even if both hold MIN_VALUE.
        if (!int1IsNotNull && !int2IsNotNull) {
            compareResult = true;
        }
        else if (int1IsNotNull && int2IsNotNull) {
            compareResult = int1 == int2;
        }
        
        return compareResult;
    }
    
    /**
     * Compare function helper function.
     *
     * @param flt1
     * @param flt1IsNotNull
     * @param flt2
     * @param flt2IsNotNull
     * 
     * @return   ( flt1 == flt2 )
     */
    private static boolean compareFlt(double flt1, boolean flt1IsNotNull,
                                      double flt2, boolean flt2IsNotNull) {
        
        boolean compareResult = false;
        
        if (!flt1IsNotNull && !flt2IsNotNull) {
            compareResult = true;
        }
        else if (flt1IsNotNull && flt2IsNotNull) {
            // Values closer than EPSILON count as equal. For example, 1.00005 equals 1.0, but
            // 1.0002 does not.
            compareResult = (Math.abs(flt1 - flt2) < EPSILON);
        }
        
        return compareResult;
    }

    
    /**
     * Compare function helper function.
     *
     * @param date1
     * @param date2
     * 
     * @return   ( date1 == date2 )
     */
    private static boolean compareDte(Date date1, Date date2) {
        
        boolean compareResult = false;
        
        if (date1 == null && date2 == null) {
            compareResult = true;
        }
        else if (date1 != null && date2 != null) {
            // Date.compareTo works to the millisecond, so two dates 1 ms apart are unequal.
            compareResult = (date1.compareTo(date2) == 0);
        }
        
        return compareResult;
    }

    /**
     * Getter for property _invAttrStr1.
     *
     * @return  Value of _invAttrStr1.
     */
    public String getInvAttrStr1() {
        return _invAttrStr1;
    }

    /**
     * Getter for property _invAttrStr2.
     *
     * @return  Value of _invAttrStr2.
     */
    public String getInvAttrStr2() {
        return _invAttrStr2;
    }

    /**
     * Getter for property _invAttrStr3.
     *
     * @return  Value of _invAttrStr3.
     */
    public String getInvAttrStr3() {
        return _invAttrStr3;
    }

    /**
     * Getter for property _invAttrStr4.
     *
     * @return  Value of _invAttrStr4.
     */
    public String getInvAttrStr4() {
        return _invAttrStr4;
    }

    /**
     * Getter for property _invAttrStr5.
     *
     * @return  Value of _invAttrStr5.
     */
    public String getInvAttrStr5() {
        return _invAttrStr5;
    }

    /**
     * Getter for property _invAttrStr6.
     *
     * @return  Value of _invAttrStr6.
     */
    public String getInvAttrStr6() {
        return _invAttrStr6;
    }

    /**
     * Getter for property _invAttrStr7.
     *
     * @return  Value of _invAttrStr7.
     */
    public String getInvAttrStr7() {
        return _invAttrStr7;
    }

    /**
     * Getter for property _invAttrStr8.
     *
     * @return  Value of _invAttrStr8.
     */
    public String getInvAttrStr8() {
        return _invAttrStr8;
    }

    /**
     * Getter for property _invAttrStr9.
     *
     * @return  Value of _invAttrStr9.
     */
    public String getInvAttrStr9() {
        return _invAttrStr9;
    }

    /**
     * Getter for property _invAttrStr10.
     *
     * @return  Value of _invAttrStr10.
     */
    public String getInvAttrStr10() {
        return _invAttrStr10;
    }

    /**
     * Getter for property _invAttrStr11.
     *
     * @return  Value of _invAttrStr11.
     */
    public String getInvAttrStr11() {
        return _invAttrStr11;
    }

    /**
     * Getter for property _invAttrStr12.
     *
     * @return  Value of _invAttrStr12.
     */
    public String getInvAttrStr12() {
        return _invAttrStr12;
    }

    /**
     * Getter for property _invAttrStr13.
     *
     * @return  Value of _invAttrStr13.
     */
    public String getInvAttrStr13() {
        return _invAttrStr13;
    }

    /**
     * Getter for property _invAttrStr14.
     *
     * @return  Value of _invAttrStr14.
     */
    public String getInvAttrStr14() {
        return _invAttrStr14;
    }

    /**
     * Getter for property _invAttrStr15.
     *
     * @return  Value of _invAttrStr15.
     */
    public String getInvAttrStr15() {
        return _invAttrStr15;
    }

    /**
     * Getter for property _invAttrStr16.
     *
     * @return  Value of _invAttrStr16.
     */
    public String getInvAttrStr16() {
        return _invAttrStr16;
    }

    /**
     * Getter for property _invAttrStr17.
     *
     * @return  Value of _invAttrStr17.
     */
    public String getInvAttrStr17() {
        return _invAttrStr17;
    }

    /**
     * Getter for property _invAttrStr18.
     *
     * @return  Value of _invAttrStr18.
     */
    public String getInvAttrStr18() {
        return _invAttrStr18;
    }

    /**
     * Getter for property _invAttrInt1.
     *
     * @return  Value of _invAttrInt1.
     */
    public int getInvAttrInt1() {
        return _invAttrInt1;
    }

    /**
     * Getter for property _invAttrInt2.
     *
     * @return  Value of _invAttrInt2.
     */
    public int getInvAttrInt2() {
        return _invAttrInt2;
    }

    /**
     * Getter for property _invAttrInt3.
     *
     * @return  Value of _invAttrInt3.
     */
    public int getInvAttrInt3() {
        return _invAttrInt3;
    }

    /**
     * Getter for property _invAttrInt4.
     *
     * @return  Value of _invAttrInt4.
     */
    public int getInvAttrInt4() {
        return _invAttrInt4;
    }

    /**
     * Getter for property _invAttrInt5.
     *
     * @return  Value of _invAttrInt5.
     */
    public int getInvAttrInt5() {
        return _invAttrInt5;
    }

    /**
     * Getter for property _invAttrFlt1.
     *
     * @return  Value of _invAttrFlt1.
     */
    public double getInvAttrFlt1() {
        return _invAttrFlt1;
    }

    /**
     * Getter for property _invAttrFlt2.
     *
     * @return  Value of _invAttrFlt2.
     */
    public double getInvAttrFlt2() {
        return _invAttrFlt2;
    }

    /**
     * Getter for property _invAttrFlt3.
     *
     * @return  Value of _invAttrFlt3.
     */
    public double getInvAttrFlt3() {
        return _invAttrFlt3;
    }

    /**
     * Getter for property _invAttrDte1.
     *
     * @return  Value of _invAttrDte1.
     */
    public Date getInvAttrDte1() {
        return _invAttrDte1;
    }

    /**
     * Getter for property _invAttrDte2.
     *
     * @return  Value of _invAttrDte2.
     */
    public Date getInvAttrDte2() {
        return _invAttrDte2;
    }

    /**
     * Getter for property _int1IsNotNull.
     *
     * @return  Value of _int1IsNotNull.
     */
    public boolean isInt1NotNull() {
        return _int1IsNotNull;
    }

    /**
     * Getter for property _int2IsNotNull.
     *
     * @return  Value of _int2IsNotNull.
     */
    public boolean isInt2NotNull() {
        return _int2IsNotNull;
    }

    /**
     * Getter for property _int3IsNotNull.
     *
     * @return  Value of _int3IsNotNull.
     */
    public boolean isInt3NotNull() {
        return _int3IsNotNull;
    }

    /**
     * Getter for property _int4IsNotNull.
     *
     * @return  Value of _int4IsNotNull.
     */
    public boolean isInt4NotNull() {
        return _int4IsNotNull;
    }

    /**
     * Getter for property _int5IsNotNull.
     *
     * @return  Value of _int5IsNotNull.
     */
    public boolean isInt5NotNull() {
        return _int5IsNotNull;
    }

    /**
     * Getter for property _flt1IsNotNull.
     *
     * @return  Value of _flt1IsNotNull.
     */
    public boolean isFlt1NotNull() {
        return _flt1IsNotNull;
    }

    /**
     * Getter for property _flt2IsNotNull.
     *
     * @return  Value of _flt2IsNotNull.
     */
    public boolean isFlt2NotNull() {
        return _flt2IsNotNull;
    }

    /**
     * Getter for property _flt3IsNotNull.
     *
     * @return  Value of _flt3IsNotNull.
     */
    public boolean isFlt3NotNull() {
        return _flt3IsNotNull;
    }

    /**
     * Getter for property _attrStr1.
     *
     * @return  Value of _attrStr1.
     */
    public String getAttrStr1() {
        return _attrStr1;
    }

    /**
     * Getter for property _attrStr2.
     *
     * @return  Value of _attrStr2.
     */
    public String getAttrStr2() {
        return _attrStr2;
    }

    /**
     * Getter for property _attrStr3.
     *
     * @return  Value of _attrStr3.
     */
    public String getAttrStr3() {
        return _attrStr3;
    }

    /**
     * Getter for property _attrStr4.
     *
     * @return  Value of _attrStr4.
     */
    public String getAttrStr4() {
        return _attrStr4;
    }

    /**
     * Getter for property _attrStr5.
     *
     * @return  Value of _attrStr5.
     */
    public String getAttrStr5() {
        return _attrStr5;
    }

    /**
     * Getter for property _attrStr6.
     *
     * @return  Value of _attrStr6.
     */
    public String getAttrStr6() {
        return _attrStr6;
    }

    /**
     * Getter for property _attrStr7.
     *
     * @return  Value of _attrStr7.
     */
    public String getAttrStr7() {
        return _attrStr7;
    }

    /**
     * Getter for property _attrStr8.
     *
     * @return  Value of _attrStr8.
     */
    public String getAttrStr8() {
        return _attrStr8;
    }

    /**
     * Getter for property _attrStr9.
     *
     * @return  Value of _attrStr9.
     */
    public String getAttrStr9() {
        return _attrStr9;
    }

    /**
     * Getter for property _attrStr10.
     *
     * @return  Value of _attrStr10.
     */
    public String getAttrStr10() {
        return _attrStr10;
    }

    /**
     * Getter for property _attrStr11.
     *
     * @return  Value of _attrStr11.
     */
    public String getAttrStr11() {
        return _attrStr11;
    }

    /**
     * Getter for property _attrStr12.
     *
     * @return  Value of _attrStr12.
     */
    public String getAttrStr12() {
        return _attrStr12;
    }

    /**
     * Getter for property _attrStr13.
     *
     * @return  Value of _attrStr13.
     */
    public String getAttrStr13() {
        return _attrStr13;
    }

    /**
     * Getter for property _attrStr14.
     *
     * @return  Value of _attrStr14.
     */
    public String getAttrStr14() {
        return _attrStr14;
    }

    /**
     * Getter for property _attrStr15.
     *
     * @return  Value of _attrStr15.
     */
    public String getAttrStr15() {
        return _attrStr15;
    }

    /**
     * Getter for property _attrStr16.
     *
     * @return  Value of _attrStr16.
     */
    public String getAttrStr16() {
        return _attrStr16;
    }

    /**
     * Getter for property _attrStr17.
     *
     * @return  Value of _attrStr17.
     */
    public String getAttrStr17() {
        return _attrStr17;
    }

    /**
     * Getter for property _attrStr18.
     *
     * @return  Value of _attrStr18.
     */
    public String getAttrStr18() {
        return _attrStr18;
    }

    /**
     * Getter for property _attrInt1.
     *
     * @return  Value of _attrInt1.
     */
    public String getAttrInt1() {
        return _attrInt1;
    }

    /**
     * Getter for property _attrInt2.
     *
     * @return  Value of _attrInt2.
     */
    public String getAttrInt2() {
        return _attrInt2;
    }

    /**
     * Getter for property _attrInt3.
     *
     * @return  Value of _attrInt3.
     */
    public String getAttrInt3() {
        return _attrInt3;
    }

    /**
     * Getter for property _attrInt4.
     *
     * @return  Value of _attrInt4.
     */
    public String getAttrInt4() {
        return _attrInt4;
    }

    /**
     * Getter for property _attrInt5.
     *
     * @return  Value of _attrInt5.
     */
    public String getAttrInt5() {
        return _attrInt5;
    }

    /**
     * Getter for property _attrFlt1.
     *
     * @return  Value of _attrFlt1.
     */
    public String getAttrFlt1() {
        return _attrFlt1;
    }

    /**
     * Getter for property _attrFlt2.
     *
     * @return  Value of _attrFlt2.
     */
    public String getAttrFlt2() {
        return _attrFlt2;
    }

    /**
     * Getter for property _attrFlt3.
     *
     * @return  Value of _attrFlt3.
     */
    public String getAttrFlt3() {
        return _attrFlt3;
    }

    /**
     * Getter for property _attrDte1.
     *
     * @return  Value of _attrDte1.
     */
    public String getAttrDte1() {
        return _attrDte1;
    }

    /**
     * Getter for property _attrDte2.
     *
     * @return  Value of _attrDte2.
     */
    public String getAttrDte2() {
        return _attrDte2;
    }

    /**
     * Setter for user definable inventory attributes.
     *
     * @param fieldName - table column name
     * @param fieldValue - value
     */
    public void setStringAttribute(final String fieldName, final String fieldValue) {
        
        // The name match ignores case, and a null, empty or unknown name is ignored without error.
        // The value is stored as given, including null.
        if ((fieldName != null) && (!fieldName.isEmpty())) {
        
            if ("INV_ATTR_STR1".equalsIgnoreCase(fieldName)) {
                _invAttrStr1 = fieldValue;
            } else if ("INV_ATTR_STR2".equalsIgnoreCase(fieldName)) {
                _invAttrStr2 = fieldValue;
            } else if ("INV_ATTR_STR3".equalsIgnoreCase(fieldName)) {
                _invAttrStr3 = fieldValue;
            } else if ("INV_ATTR_STR4".equalsIgnoreCase(fieldName)) {
                _invAttrStr4 = fieldValue;
            } else if ("INV_ATTR_STR5".equalsIgnoreCase(fieldName)) {
                _invAttrStr5 = fieldValue;
            } else if ("INV_ATTR_STR6".equalsIgnoreCase(fieldName)) {
                _invAttrStr6 = fieldValue;
            } else if ("INV_ATTR_STR7".equalsIgnoreCase(fieldName)) {
                _invAttrStr7 = fieldValue;
            } else if ("INV_ATTR_STR8".equalsIgnoreCase(fieldName)) {
                _invAttrStr8 = fieldValue;
            } else if ("INV_ATTR_STR9".equalsIgnoreCase(fieldName)) {
                _invAttrStr9 = fieldValue;
            } else if ("INV_ATTR_STR10".equalsIgnoreCase(fieldName)) {
                _invAttrStr10 = fieldValue;
            } else if ("INV_ATTR_STR11".equalsIgnoreCase(fieldName)) {
                _invAttrStr11 = fieldValue;
            } else if ("INV_ATTR_STR12".equalsIgnoreCase(fieldName)) {
                _invAttrStr12 = fieldValue;
            } else if ("INV_ATTR_STR13".equalsIgnoreCase(fieldName)) {
                _invAttrStr13 = fieldValue;
            } else if ("INV_ATTR_STR14".equalsIgnoreCase(fieldName)) {
                _invAttrStr14 = fieldValue;
            } else if ("INV_ATTR_STR15".equalsIgnoreCase(fieldName)) {
                _invAttrStr15 = fieldValue;
            } else if ("INV_ATTR_STR16".equalsIgnoreCase(fieldName)) {
                _invAttrStr16 = fieldValue;
            } else if ("INV_ATTR_STR17".equalsIgnoreCase(fieldName)) {
                _invAttrStr17 = fieldValue;
            } else if ("INV_ATTR_STR18".equalsIgnoreCase(fieldName)) {
                _invAttrStr18 = fieldValue;
            }
        }
    }

    /**
     * Setter for user definable inventory attributes.
     *
     * @param fieldName - table column name
     * @param fieldValue - value
     * @param isNotNull - This should only be true if the database value is not null.  Since there is
     *                      no int value that we can use to indicate this is a null value, 
     *                      we need to track this by other means.
     */
    public void setIntegerAttribute(final String fieldName, final int fieldValue, final boolean isNotNull) {
        
        // A null, empty or unknown name changes neither the value nor the flag.
        if ((fieldName != null) && (!fieldName.isEmpty())) {
        
            if ("INV_ATTR_INT1".equalsIgnoreCase(fieldName)) {
                _int1IsNotNull = isNotNull;
                // Nullness is carried only by the flag. A null int is stored as Integer.MIN_VALUE
                // with the flag false. A caller may still pass MIN_VALUE with the flag true, and
                // it then counts as a real value in the clause, the map and compare.
                _invAttrInt1 = isNotNull ? fieldValue : Integer.MIN_VALUE;
            } else if ("INV_ATTR_INT2".equalsIgnoreCase(fieldName)) {
                _int2IsNotNull = isNotNull;
                _invAttrInt2 = isNotNull ? fieldValue : Integer.MIN_VALUE;
            } else if ("INV_ATTR_INT3".equalsIgnoreCase(fieldName)) {
                _int3IsNotNull = isNotNull;
                _invAttrInt3 = isNotNull ? fieldValue : Integer.MIN_VALUE;
            } else if ("INV_ATTR_INT4".equalsIgnoreCase(fieldName)) {
                _int4IsNotNull = isNotNull;
                _invAttrInt4 = isNotNull ? fieldValue : Integer.MIN_VALUE;
            } else if ("INV_ATTR_INT5".equalsIgnoreCase(fieldName)) {
                _int5IsNotNull = isNotNull;
                _invAttrInt5 = isNotNull ? fieldValue : Integer.MIN_VALUE;
            }
        }
    }

    /**
     * Setter for user definable inventory attributes.
     *
     * @param fieldName - table column name
     * @param fieldValue - value
     * @param isNotNull - This should only be true if the database value is not null.  Since there is
     *                      no double value that we can use to indicate this is a null value, 
     *                      we need to track this by other means.
     */
    public void setFloatAttribute(final String fieldName, final double fieldValue, final boolean isNotNull) {
        
        // A null, empty or unknown name changes neither the value nor the flag.
        if ((fieldName != null) && (!fieldName.isEmpty())) {
        
            if ("INV_ATTR_FLT1".equalsIgnoreCase(fieldName)) {
                _flt1IsNotNull = isNotNull;
                // Same rule as the integers: the flag alone decides null. NEGATIVE_INFINITY is
                // stored only to keep the unused value predictable.
                _invAttrFlt1 = isNotNull ? fieldValue : Double.NEGATIVE_INFINITY;
            } else if ("INV_ATTR_FLT2".equalsIgnoreCase(fieldName)) {
                _flt2IsNotNull = isNotNull;
                _invAttrFlt2 = isNotNull ? fieldValue : Double.NEGATIVE_INFINITY;
            } else if ("INV_ATTR_FLT3".equalsIgnoreCase(fieldName)) {
                _flt3IsNotNull = isNotNull;
                _invAttrFlt3 = isNotNull ? fieldValue : Double.NEGATIVE_INFINITY;
            }
        }
    }
    
    /**
     * Setter for user definable inventory attributes.
     *
     * @param fieldName - table column name
     * @param fieldValue - value
     */
    public void setDateAttribute(final String fieldName, final Date fieldValue) {
        
        // A null value is kept as null and later treated as absent.
        if ((fieldName != null) && (!fieldName.isEmpty())) {
            
            if ("INV_ATTR_DTE1".equalsIgnoreCase(fieldName)) {
                _invAttrDte1 = fieldValue;
            } else if ("INV_ATTR_DTE2".equalsIgnoreCase(fieldName)) {
                _invAttrDte2 = fieldValue;
            } 
        }
    }
    
    /**
     * Setter for track codes.
     *
     * @param trackCodeName  - the name of the track code
     * @param trackCodeValue - the track code's current value
     */
    public void setTrackCode(final String trackCodeName, final String trackCodeValue) {
        
        // Any code string is accepted and stored as given. Only "N" later excludes the column.
        if ((trackCodeName != null) && (!trackCodeName.isEmpty())) {
            
            if ("ATTR_STR1".equalsIgnoreCase(trackCodeName)) {
                _attrStr1 = trackCodeValue;
            } else if ("ATTR_STR2".equalsIgnoreCase(trackCodeName)) {
                _attrStr2 = trackCodeValue;
            } else if ("ATTR_STR3".equalsIgnoreCase(trackCodeName)) {
                _attrStr3 = trackCodeValue;
            } else if ("ATTR_STR4".equalsIgnoreCase(trackCodeName)) {
                _attrStr4 = trackCodeValue;
            } else if ("ATTR_STR5".equalsIgnoreCase(trackCodeName)) {
                _attrStr5 = trackCodeValue;
            } else if ("ATTR_STR6".equalsIgnoreCase(trackCodeName)) {
                _attrStr6 = trackCodeValue;
            } else if ("ATTR_STR7".equalsIgnoreCase(trackCodeName)) {
                _attrStr7 = trackCodeValue;
            } else if ("ATTR_STR8".equalsIgnoreCase(trackCodeName)) {
                _attrStr8 = trackCodeValue;
            } else if ("ATTR_STR9".equalsIgnoreCase(trackCodeName)) {
                _attrStr9 = trackCodeValue;
            } else if ("ATTR_STR10".equalsIgnoreCase(trackCodeName)) {
                _attrStr10 = trackCodeValue;
            } else if ("ATTR_STR11".equalsIgnoreCase(trackCodeName)) {
                _attrStr11 = trackCodeValue;
            } else if ("ATTR_STR12".equalsIgnoreCase(trackCodeName)) {
                _attrStr12 = trackCodeValue;
            } else if ("ATTR_STR13".equalsIgnoreCase(trackCodeName)) {
                _attrStr13 = trackCodeValue;
            } else if ("ATTR_STR14".equalsIgnoreCase(trackCodeName)) {
                _attrStr14 = trackCodeValue;
            } else if ("ATTR_STR15".equalsIgnoreCase(trackCodeName)) {
                _attrStr15 = trackCodeValue;
            } else if ("ATTR_STR16".equalsIgnoreCase(trackCodeName)) {
                _attrStr16 = trackCodeValue;
            } else if ("ATTR_STR17".equalsIgnoreCase(trackCodeName)) {
                _attrStr17 = trackCodeValue;
            } else if ("ATTR_STR18".equalsIgnoreCase(trackCodeName)) {
                _attrStr18 = trackCodeValue;
            } else if ("ATTR_INT1".equalsIgnoreCase(trackCodeName)) {
                _attrInt1 = trackCodeValue;
            } else if ("ATTR_INT2".equalsIgnoreCase(trackCodeName)) {
                _attrInt2 = trackCodeValue;
            } else if ("ATTR_INT3".equalsIgnoreCase(trackCodeName)) {
                _attrInt3 = trackCodeValue;
            } else if ("ATTR_INT4".equalsIgnoreCase(trackCodeName)) {
                _attrInt4 = trackCodeValue;
            } else if ("ATTR_INT5".equalsIgnoreCase(trackCodeName)) {
                _attrInt5 = trackCodeValue;
            } else if ("ATTR_FLT1".equalsIgnoreCase(trackCodeName)) {
                _attrFlt1 = trackCodeValue;
            } else if ("ATTR_FLT2".equalsIgnoreCase(trackCodeName)) {
                _attrFlt2 = trackCodeValue;
            } else if ("ATTR_FLT3".equalsIgnoreCase(trackCodeName)) {
                _attrFlt3 = trackCodeValue;
            } else if ("ATTR_DTE1".equalsIgnoreCase(trackCodeName)) {
                _attrDte1 = trackCodeValue;
            } else if ("ATTR_DTE2".equalsIgnoreCase(trackCodeName)) {
                _attrDte2 = trackCodeValue;
            } 
        }
    }
    
    /* Defaults and constants */
    private static final Date DEFAULT_DATE_VALUE = null;
    private static final String DEFAULT_STRING_VALUE = "";
    private static final String DEFAULT_TRACK_CODE = "N";
    /**
     * This holds the same value as DEFAULT_TRACK_CODE, so attributes are untracked unless a track
     * code is set.
     */
    private static final String NOT_TRACKED = "N";
    /**
     * This equals the sentinel the integer setter stores for null.
     */
    private static final int DEFAULT_INT_VALUE = Integer.MIN_VALUE;
    /**
     * This equals the sentinel the float setter stores for null.
     */
    private static final double DEFAULT_DOUBLE_VALUE = Double.NEGATIVE_INFINITY;
    /**
     * This unboxes to false, so ints and floats start out null.
     */
    private static final boolean DEFAULT_BOOLEAN_VALUE = Boolean.FALSE;
    /**
     * This is the tolerance used by compareFlt, so two floats closer than 0.0001 count as equal.
     */
    private static final double EPSILON = 0.0001;
}
