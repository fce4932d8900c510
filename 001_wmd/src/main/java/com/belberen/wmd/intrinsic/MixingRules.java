package com.belberen.wmd.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;

import java.util.ArrayList;

/**
 * MixingRules Helper Class   
 */
class MixingRules {  
    private final ArrayList<TblCol> tblColList = new ArrayList<>();   
    private String selectList = ""; 
    
    // PUBLIC METHODS   
    /**
     * <p>Adds a table/column pair to the rules and appends it to the select list.</p>  
     *  
     * @param tblnme - the tablename part of the select (e.g. inpdtl)
     * @param column_name - the column name part of select (e.g useflg)
     */
    public void addRule(String tblnme, String column_name) { 
        tblColList.add(new TblCol(tblnme, column_name)); 
 
        // The separator goes only between entries. Rules (inpdtl, useflg) and (a, b) give
        // "inpdtl.useflg, a.b".
        if (!this.selectList.isEmpty())
            this.selectList += ", ";
 
        this.selectList += tblnme + "." + column_name; 
    }
    
    // Prepare the results which will later be used by other modules
    public MocaResults prepareResults() {
    	  EditableResults er = new SimpleResults();

    	  er.addColumn("selectlist", MocaType.STRING);
    	  er.addColumn("table", MocaType.STRING);
    	  er.addColumn("column", MocaType.STRING);
    	  
    	  // Every row repeats the full select list. With no rules the result has columns but no
    	  // rows, and duplicate pairs are kept.
    	  for (TblCol tblCol : this.tblColList) {
    		  er.addRow();
        	  er.setStringValue("selectlist", this.selectList);
        	  er.setStringValue("table", tblCol.tblnme);
    		  er.setStringValue("column", tblCol.column_name);
    	  }
    	  
    	  return er;    
    }
    
    // INNER CLASSES       
    private class TblCol { 
        String tblnme; 
        String column_name; 
        
        public TblCol(String tblnme, String column_name) {  
            this.tblnme = tblnme; 
            this.column_name = column_name; 
        } 
    }
}
