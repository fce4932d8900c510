package com.belberen.wmd.voc;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

public class VoiceAutoSkipPicks {
	
	private final MocaContext _moca = MocaUtils.currentContext();
	
    /**
     * Runs auto-skip passes for the caller's terminal, operator and push refs. Only picks with
     * nothing left to pick are skipped, and only when the warehouse policy value is 1 and skip_cnt
     * is 15 or less.
     */
    public MocaResults execVoiceAutoSkipPicks() throws Exception {

        MocaResults rs = new SimpleResults();
        
        // We need to keep this looping until there's no more work to auto-skip.
        boolean continueLoop = true;
        // The loop keeps going while the first row of the latest pass has a true continueLoop
        // column.
        while (continueLoop) {
        	// Pull up this warehouse's system config needed to auto-skip this work.
        	// The push references restrict the picks to our own work.
	        rs = _moca.executeInline("""
	        		[select nvl(rtnum1, 0) atoskp 
	        			from poldat_view 
	        		   where polcod = 'VOICE' 
	        		     and polvar = 'PICKING' 
	        		     and polval = 'ALLOW-AUTO-SKIP' 
	        		     and srtseq = 0 
	        		     and wh_id = @wh_id]
	        		        | {
	        		list voice picks 
	        		 where terminal = @terminal
	        		   and operator = @operator
	        		   and push_refs = @push_refs
	        		|
	        		if(@qty_to_pick = 0 and @atoskp = 1)
	        		{
	        			[select skip_cnt
	        			   from pckwrk_hdr
	        			  where wrkref = @wrkref]
	        			        |
	        			if(@skip_cnt <= 15)
	        			{
	        				process voice skip pick 
	        				  where wrkref = @wrkref
	        				    and terminal = @terminal
	        				    and snd_travel_time_flg = 0
	        				|
	        				publish data where skipped = 1
	        			}
	        		}
	        		|
	        		if(@skipped != 1)
	        		{
	        			filter data 
	        			 where moca_filter_level = 3 
	        			   and continueloop = 0
	        		}
	        } >> autoSkipRes
	        		 | if(rowcount(@autoSkipRes) = 0) {
						publish data 
							where continueloop = 1
						} else {
							publish data combination 
								where autoSkipRes = @autoSkipRes
						}
	        		""");
	        
	        // move to the first row of the auto-skip results
	        rs.next();
            
            // repeat while the results ask for another iteration
            continueLoop = rs.getBoolean("continueLoop"); 
            
        }
        
        // Returns the latest pass's results, positioned on its first row.
        return rs;
    }
}
