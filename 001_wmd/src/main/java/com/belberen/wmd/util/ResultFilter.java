package com.belberen.wmd.util;

import com.belberen.moca.ColumnNotFoundException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;

/**
 * Result set filter by rules in res_fltr_rule table
 */
public class ResultFilter {
    /**
     * MOCA context
     */
    private final MocaContext _moca;
    
    /**
     * Default constructor
     */
    public ResultFilter(){
        _moca = MocaUtils.currentContext();
    }
    
    /**
     * Constructor
     */
    public ResultFilter(MocaContext context){
        _moca = context;
    }
    
    /**
     * The main filter function
     * 
     * @param res_key column of results that defines Results key
     * @param in_results MOCA results that contain all elements
     * @return The filtered MOCA results
     * @throws Exception
     */
    public MocaResults applyFilter(String res_key, MocaResults in_results) throws Exception{
        //base result set that will be returned
        SimpleResults ret = new SimpleResults();
        //results from res_fltr_rule
        MocaResults rules = new SimpleResults();
        //helper structure to be able to process resource objects
        HashMap <String, InclExcl> extra_results_data = new HashMap <String, InclExcl>();
        // Set once any row matches an include rule. From then on the second pass treats the whole
        // result set as an allow list, not just that row.
        boolean inclusion_found = false;
        // Null input, or input without the key column, is rejected before any row is read.
        if(in_results == null || in_results.containsColumn(res_key) == false){
            throw new ColumnNotFoundException(res_key);
        }
        //copy structure of in_results
        MocaUtils.copyColumns(ret, in_results);
        
        //first iterate through all results and evaluate rules
        while(in_results.next()){
            // select all rules per resource object 
            try {
                // One rule query runs per input row. A NotFoundException means no rules exist for
                // this key value, so the row gets no map entry.
                rules = _moca.executeCommand("[select *   "+
                                             " from res_fltr_rule "+ 
                                             " where res_key = @res_key " +
                                             "    and res_val = @res_val]",
                                             new MocaArgument("res_key", res_key),
                                             new MocaArgument("res_val", in_results.getString(res_key)));
                while(rules.next()){
                   //get evaluated argument value
                   String cur_arg;
                   try{
                       // A rule whose arg_key variable cannot be read from the context is skipped
                       // instead of failing the whole filter.
                       cur_arg = _moca.getVariable(rules.getString("arg_key")).toString();
                   } catch (Exception e){
                       // skip if variable value not found 
                       continue; 
                   }
                   if(rules.getString("arg_val").equals(cur_arg)){
                       // included resources
                       if(rules.getBoolean("incl_flg")){
                           inclusion_found = true;
                           // Flags accumulate per key value across rules and duplicate rows, so
                           // one key can end up both included and excluded.
                           if(extra_results_data.containsKey((in_results.getString(res_key))) == false){
                               extra_results_data.put(in_results.getString(res_key), new InclExcl(true,false));
                           }else{
                               // just update
                               extra_results_data.get((in_results.getString(res_key))).incl = true;
                           }
                       }else{//excluded resources
                           if(extra_results_data.containsKey((in_results.getString(res_key))) == false){
                               extra_results_data.put(in_results.getString(res_key), new InclExcl(false,true));
                           }else{
                               //just update
                               extra_results_data.get((in_results.getString(res_key))).excl = true;
                           }
                       }
                   }
                }
            }catch (NotFoundException e) {
                // no rules for this resource
            }
        }
        // reset loop MOCA object
        in_results.reset();
        // fill the result of final results
        while(in_results.next()){
            // In allow-list mode a row is kept only if its key was included and never excluded.
            // Example: A included, B included and excluded, C without rules, so only the A rows
            // remain.
            if(inclusion_found){//evaluate only included resources
                if(extra_results_data.containsKey(in_results.getString(res_key)) && 
                        extra_results_data.get(in_results.getString(res_key)).incl &&
                        extra_results_data.get(in_results.getString(res_key)).excl == false ){
                    MocaUtils.copyCurrentRow(ret, in_results);
                }
            }else{// filter the excluded resources
                // With no inclusion every map entry is an exclusion, so any key present in the map
                // drops its row.
                if(extra_results_data.isEmpty() == false){
                    //add only not excluded resources
                    if(extra_results_data.containsKey(in_results.getString(res_key)) == false){
                        MocaUtils.copyCurrentRow(ret, in_results);
                    } 
                }else{
                    MocaUtils.copyCurrentRow(ret, in_results);
                }
            }
        }
        // reset final results
        ret.reset();
        //return results
        return ret;
    }
    
    /**
     * Helper class that extends data parsed by applyFilter function
     */
    private class InclExcl {
        /**
         * These flags are mutated in place through the map, so flags set by later rules stick.
         */
        public boolean incl, excl;
        
        public InclExcl(boolean include, boolean exclude){
            incl = include;
            excl = exclude;
            }
    }
}
