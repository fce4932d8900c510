/*
 * Mutable holder for one item's serialization settings, filled in by `ItemSerializationCache` and
 * stored in its cache; fields stay null or false until set.
 */
package com.belberen.wmd.intrinsic;

public class ItemSerializationInfo {
    
    public void setSerialType(String serialType){
        _serialType = serialType;
    }
    
    public String getSerialType(){
        return _serialType;
    }
    
    public void setLoadLevel(String loadLevel){
        _loadLevel = loadLevel;
    }
    
    public String getLoadLevel(){
        return _loadLevel;
    }
    
    public void setSerialLevel(String serialLevel){
        _serialLevel = serialLevel;
    }
    
    public String getSerialLevel(){
        return _serialLevel;
    }
    
    public void setPackFlag(boolean packFlag){
        _packFlag = packFlag;
    }
    
    public boolean isPackFlag(){
        return _packFlag;
    }
    
    public void setItemSerializationRequired (boolean isItemSerializeRequired){
        _isItemSerializeRequired =  isItemSerializeRequired;
    }
    
    public boolean isItemSerializationRequired(){
        return _isItemSerializeRequired;
    }
    
    private String _serialType;
    private String _serialLevel;
    private String _loadLevel;
    /**
     * Starts false, so a fresh instance reads as not requiring serialization until a loaded row
     * sets it.
     */
    private boolean _isItemSerializeRequired;
    private boolean _packFlag;
}
