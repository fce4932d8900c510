/*
 * Immutable pair of area code and warehouse id, used as the cache key for an area's uom code list.
 * Equality and hashing cover both fields and accept nulls, and getPrintableKey joins them with "|"
 * for log messages.
 */
package com.belberen.wmd.intrinsic;

import java.io.Serializable;

/**
 * Composite key for the get uom codes fired on the are_uom table and the special
 * caching for the list of uom codes.
 * 
 */
public class AreaKey implements Serializable {

    private static final long serialVersionUID = -3060510237725186135L;
    
    private String _areaCode;
    private String _warehouseId;
    
    public AreaKey(String areaCode, String warehosueId) {
        this._areaCode = areaCode;
        this._warehouseId = warehosueId;
    }
    
    public String getArecod() {
        return _areaCode;
    }
    
    public String getWhId() {
        return _warehouseId;
    }
    
    public String getPrintableKey() {
        return _areaCode + "|" + _warehouseId;
    }

    /**
     * Uses the usual 31-multiplier combination, with a null field contributing 0, which stays
     * consistent with equals treating two nulls as equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_areaCode == null) ? 0 : _areaCode.hashCode());
        result = prime * result + ((_warehouseId == null) ? 0 : _warehouseId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so an instance of a subclass never equals an AreaKey.
        if (getClass() != obj.getClass())
            return false;
        AreaKey other = (AreaKey) obj;
        if (_areaCode == null) {
            if (other._areaCode != null)
                return false;
        } else if (!_areaCode.equals(other._areaCode))
            return false;
        if (_warehouseId == null) {
            if (other._warehouseId != null)
                return false;
        } else if (!_warehouseId.equals(other._warehouseId))
            return false;
        return true;
    }
}
