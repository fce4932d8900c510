/*
 * Raises the priority of pending work whose source location is over capacity. One query lists
 * pending work in areas with sigflg set, for two escalation types: thrpct, where current quantity
 * exceeds esc_thr percent of maximum, and maxpal, where distinct loads exceed esc_thr. Rows come
 * grouped by source location and ordered by effpri. On the first row of each location a budget,
 * thr_inc, is computed from a second query, and each following row of that location spends one
 * unit of it, so only the first thr_inc rows of a location can be escalated. A row is then
 * escalated only if exptim minutes have passed since its last escalation, and the update itself
 * enforces the priority floor and the day and time window.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.text.SimpleDateFormat;

public class ProcessWorkEscalationForLocationCapacity {
    
    /**
     * Taken from the constructing thread's current context, since no constructor accepts one;
     * every query and update below runs through it.
     */
    private final MocaContext _moca;
    
    public ProcessWorkEscalationForLocationCapacity(){
        _moca = MocaUtils.currentContext();
    }
    
    public void execProcessWorkEscalationForLocationCapacity(String wh_id)  throws MocaException{
        // Divisor that turns esc_thr, a percentage for thrpct locations, into a share of curqvl.
        int percentage = 100;
        
        // A null or empty warehouse ends the command before any query or escalation runs.
        if(wh_id == null || wh_id.isEmpty()){
            return;
        }
        
        MocaResults rs = new SimpleResults();
        
        String selectWrkInfoforLoc = "";
        
        // Literal status and escalation type codes spliced into the SQL text; MAXPAL is also
        // compared with each row's esc_type to choose how the budget is computed.
        final String PEND = "PEND";
        final String THRPCT = "thrpct";
        final String MAXPAL = "maxpal";
        
        StringBuilder strBuildWrkInfo = new StringBuilder();
        
        // The thrpct branch keeps locations where 100 * curqvl exceeds maxqvl * esc_thr; for
        // example curqvl 90, maxqvl 100 and esc_thr 80 give 9000 > 8000. The maxpal branch keeps
        // locations holding more distinct loads than esc_thr. Ordering by srcloc then effpri keeps
        // each location's rows together, and the budget logic in the loop depends on that.
        strBuildWrkInfo.append("[select reqnum, ") 
                       .append(" srcloc, ")
                       .append(" escinc, ")
                       .append(" esc_type, ")
                       .append(" esc_thr, ")
                       .append(" wrk.oprcod, ")
                       .append(" wrk.wh_id, ")
                       .append(" wrk.lstescdte, ")
                       .append(" wrk.exptim, ")
                       .append(" wrk.maxescpri, ") 
                       .append(" wrk.begdaycod, ")
                       .append(" wrk.enddaycod, ")
                       .append(" wrk.begtim, ")
                       .append(" wrk.endtim ")
                       .append(" from (select reqnum, ")
                       .append(" srcloc, ")
                       .append(" escinc, ")
                       .append(" esc_type, ")
                       .append(" esc_thr, ")
                       .append(" wrkque.effpri, ")
                       .append(" wrkque.oprcod, ")
                       .append(" wrkque.wh_id, ")
                       .append(" wrkque.lstescdte, ")
                       .append(" exptim, ")
                       .append(" maxescpri, ")
                       .append(" begdaycod, ") 
                       .append(" enddaycod, ")
                       .append(" begtim, ") 
                       .append(" endtim ")
                       .append(" from locmst, ")
                       .append(" wrkque, ")
                       .append(" aremst, ")
                       .append(" wrkopr_view ")
                       .append(" where wrkque.srcloc = locmst.stoloc ")
                       .append(" and wrkque.wh_id  = locmst.wh_id ")
                       .append(" and locmst.arecod = aremst.arecod ")
                       .append(" and locmst.wh_id  = aremst.wh_id ")
                       .append(" and wrkque.oprcod = wrkopr_view.oprcod ")
                       .append(" and wrkque.wh_id  = wrkopr_view.wh_id ")
                       .append(" and aremst.sigflg = 1 ")
                       .append(" and wrkque.wh_id = nvl(@wh_id,@@wh_id) " )
                       .append(" and wrkopr_view.escinc is not null ")
                       .append(" and wrksts = '").append(PEND).append("' ")
                       .append(" and (100 * locmst.curqvl) > ")
                       .append(" (locmst.maxqvl * locmst.esc_thr) ")
                       .append(" and locmst.esc_type = '").append(THRPCT).append("' ")
                       .append(" and locmst.esc_thr is not null ")
                       .append(" UNION ALL ")
                       .append(" select reqnum, ")
                       .append(" srcloc, ")
                       .append(" escinc, ")
                       .append(" esc_type, ")
                       .append(" esc_thr, ") 
                       .append(" wrkque.effpri, ")
                       .append(" wrkque.oprcod, ") 
                       .append(" wrkque.wh_id, ")
                       .append(" wrkque.lstescdte, ")
                       .append(" exptim, ")
                       .append(" maxescpri, ")
                       .append(" begdaycod, ")
                       .append(" enddaycod, ")
                       .append(" begtim, ")
                       .append(" endtim ")
                       .append(" from locmst, ")
                       .append(" wrkque, ")
                       .append(" aremst, ")
                       .append(" wrkopr_view ")
                       .append(" where wrkque.srcloc = locmst.stoloc ")
                       .append(" and wrkque.wh_id  = locmst.wh_id ")
                       .append(" and locmst.arecod = aremst.arecod ")
                       .append(" and locmst.wh_id  = aremst.wh_id ")
                       .append(" and wrkque.oprcod = wrkopr_view.oprcod ")
                       .append(" and wrkque.wh_id  = wrkopr_view.wh_id ")
                       .append(" and aremst.sigflg = 1 ")
                       .append(" and wrkque.wh_id  = nvl(@wh_id,@@wh_id) " )
                       .append(" and wrkopr_view.escinc is not null ")
                       .append(" and wrksts = '").append(PEND).append("' ")
                       .append(" and exists (select 1 ")
                       .append(" from invlod ")
                       .append(" where invlod.stoloc = locmst.stoloc ")
                       .append(" having count (distinct lodnum) > locmst.esc_thr) ")
                       .append(" and locmst.esc_type = '").append(MAXPAL).append("' ")
                       .append(" and locmst.esc_thr is not null) wrk ")
                       .append(" order by wrk.srcloc, ")
                       .append(" wrk.effpri ")
                       .append("]");

        selectWrkInfoforLoc = strBuildWrkInfo.toString();
        
        try
        {         
            // wh_id goes in as a bind argument; the query falls back to @@wh_id only when that
            // argument is null, which the earlier check already rules out.
            rs = _moca.executeCommand(selectWrkInfoforLoc,
                    new MocaArgument[] { new MocaArgument("wh_id", wh_id) });
            // Reads the first row only to seed stoloc, then reset() rewinds so the loop below
            // starts again at that same row.
            rs.next();
            String stoloc = rs.getString("srcloc");
            // firstFlg forces the budget to be computed on the first row, because stoloc already
            // equals its srcloc and the change test alone would not fire.
            Boolean firstFlg = true;
            rs.reset();
            // Remaining number of rows of the current location that may still go on to the
            // escalation check; it carries over between rows of one location.
            long thr_inc = 0;
            while(rs.next()){
                String wh_id_temp = rs.getString("wh_id");
                int escinc = rs.getInt("escinc");
                String oprcod = rs.getString("oprcod");
                String reqnum = rs.getString("reqnum");
                String esc_type = rs.getString("esc_type");
                int maxescpri = rs.getInt("maxescpri");
                int begdaycod = rs.getInt("begdaycod");
                int enddaycod = rs.getInt("enddaycod");
                
                MocaResults rs1 = new SimpleResults();
                String last_esc_date = "";
                
                // The budget is recomputed on the first row or when srcloc changes.
                if(
                        (firstFlg || !rs.getString("srcloc").equals(stoloc))){
                
                    firstFlg = false;
                    // stoloc now names the location whose budget is being computed, and both
                    // sub-queries below are bound to it and to the row's own warehouse.
                    stoloc = rs.getString("srcloc");
                    
                    if((MAXPAL).equals(esc_type)){
                        StringBuilder sbTempCmd = new StringBuilder();
                        sbTempCmd.append("[select count(1) palcnt ")
                                 .append(" from invlod ")
                                 .append(" where stoloc = @stoloc")
                                 .append(" and wh_id = @wh_id")
                                 .append("]");
                        
                        // For maxpal the budget is the count of invlod rows at the location minus
                        // esc_thr: with 7 loads and esc_thr 5, thr_inc is 2, so at most two of
                        // that location's rows are considered.
                        rs1 =  _moca.executeInline(sbTempCmd.toString(),
                                new MocaArgument[] { new MocaArgument("stoloc", stoloc),
                                                     new MocaArgument("wh_id", wh_id_temp) });
                        rs1.next();
                        thr_inc = rs1.getInt("palcnt") - rs.getInt("esc_thr");
                    }else{
                        
                        StringBuilder sbTempCmd = new StringBuilder();
                        sbTempCmd.append("[select curqvl ") 
                                 .append(" from locmst ")
                                 .append(" where stoloc = @stoloc")
                                 .append(" and wh_id = @wh_id")
                                 .append("]");
                        
                        rs1 = _moca.executeInline(sbTempCmd.toString(),
                                new MocaArgument[] { new MocaArgument("stoloc", stoloc),
                                                     new MocaArgument("wh_id", wh_id_temp) });
                        rs1.next();
                        // For thrpct the budget is curqvl * esc_thr / 100 in int arithmetic,
                        // truncated before widening to long: curqvl 33 and esc_thr 50 give 1650 /
                        // 100 = 16.
                        thr_inc = rs1.getInt("curqvl") * rs.getInt("esc_thr") / percentage; 
                    }
                    // update the location change with so we dont process a loc twice
                    if(!rs.getString("srcloc").equals(stoloc)){
                        stoloc = rs.getString("srcloc");
                    }  
                }
                // If we need to escalate, up the effpri of the work.
                if (!(thr_inc > 0 && rs.getString("srcloc").equals(stoloc))){
                    // Once the budget is spent or was never positive, it is pinned at 0, so every
                    // remaining row of this location is skipped until the next location recomputes
                    // it.
                    thr_inc = 0;                   
                     continue;
                }
                
                // Make sure we're in a valid escalation date range
                MocaResults date_diff = new SimpleResults();

                // Format the last escalation date for the date difference query
                SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss");
                // lstescdte is rendered as a fourteen-digit yyyyMMddHHmmss string and spliced into
                // the date query as text.
                last_esc_date = parser.format(rs.getDateTime("lstescdte"));
                // The budget is spent here, before the timing and update checks, so a row that is
                // not yet due, or that the update leaves unchanged, still uses up one unit.
                thr_inc = thr_inc - 1;
                    StringBuilder sbTempCmd1 = new StringBuilder();
                    // The day difference between the last escalation and sysdate is multiplied by
                    // 24*60, giving the elapsed minutes as esc_dte_diff.
                    sbTempCmd1.append("[select (moca_util.date_diff_days(to_date('")
                              .append(last_esc_date)
                              .append("'")
                              .append("), sysdate))*24*60 esc_dte_diff from dual]");
                              
                    date_diff = _moca.executeInline(sbTempCmd1.toString());
                    date_diff.next();
                    double diff_val = date_diff.getDouble("esc_dte_diff");
  
                    // Work escalated too recently is left alone: with exptim 30 and 20 minutes
                    // elapsed, 30 >= 20 skips the row.
                    if(rs.getInt("exptim") >= diff_val)
                        continue;  
                           
                    StringBuilder sbTempCmd2 = new StringBuilder();
                    // The update lowers effpri by escinc and stamps lstescdte. Its where clause
                    // matches only while the work is still PEND, the new effpri stays at or above
                    // maxescpri, the weekday from to_char(sysdate, 'D') lies between begdaycod and
                    // enddaycod, and the time of day lies in the begtim to endtim window, which
                    // defaults to 000000 to 240000 when either is null. For example, effpri 50,
                    // escinc 10 and maxescpri 45 give 40 < 45, so no row changes.
                    sbTempCmd2.append("[update wrkque ") 
                              .append(" set effpri = effpri - ")
                              .append(escinc).append(",")
                              .append(" lstescdte = sysdate ")
                              .append(" where wrksts = '").append(PEND).append("' ")
                              .append(" and wh_id = @wh_id")
                              .append(" and oprcod = @oprcod")
                              .append(" and reqnum = @reqnum")
                              .append(" and effpri - ").append(escinc).append(" >= ")
                              .append(maxescpri).append(" and to_char(sysdate, '")
                              .append("D").append("' )")
                              .append(" between ").append(begdaycod)
                              .append(" and ").append(enddaycod)
                              .append(" and rtrim(to_char(sysdate, 'HH24MISS')) ")
                              .append(" between ")
                              .append(rs.getDateTime("begtim") == null?  "000000" : new SimpleDateFormat("Hmmss").format(rs.getDateTime("begtim")))
                              .append("")
                              .append(" and ")
                              .append(rs.getDateTime("endtim") == null?  "240000" : new SimpleDateFormat("Hmmss").format(rs.getDateTime("endtim")))
                              .append(" ]");
                    _moca.executeInline(sbTempCmd2.toString(),
                            new MocaArgument[] { new MocaArgument("wh_id", wh_id_temp),
                                                 new MocaArgument("oprcod", oprcod),
                                                 new MocaArgument("reqnum", reqnum) });                      
            }                                                                                                             
        }catch(MocaException ex){
           // Any MOCA failure in the queries or updates is traced and rethrown, so the caller
           // still sees the original error; updates already issued are not undone here.
           _moca.trace("Failed to generate work escalation for location capacity.");
           throw ex; 
        }
    }
}
