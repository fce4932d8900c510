/*
 * Turns the shipment lines of one consolidation batch into shipments. One query groups the batch's
 * lines that have no shipment yet by ship_id, warehouse and export type. For each group it runs a
 * create shipment command with the merged order and order-line values. It then runs a create
 * shipment destination location command for each distinct destination of that shipment's lines.
 * Every command is built as a string, with single quotes doubled through escapeQuotes. A failing
 * command closes the open result sets and rethrows, and the grouped query's results are what the
 * method returns.
 */
package com.belberen.wmd.tm;

import com.belberen.mcs.InvalidCodeException;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

public class PostconsolidateShipmentLines {

	/**
	 * Taken from the current MOCA context when the object is built; every command in the method
	 * runs through it.
	 */
	private final MocaContext _moca = MocaUtils.currentContext();
	
    /**
     * 
     *
     * 
     * Command(s):
     *   
     *     postconsolidate shipment lines 
     *       where cons_batch = <cons_batch>
     *   
     *   
     *
     * Parameter(s):
     * 
     * cons_batch: TM
     * Consolidation batch of the shipment lines to act on
     * 
     * 
     * Creates a shipment and its destination locations for every shipment
     * of the batch that does not exist yet.
     * 
     * Result columns:
     *  ship_id, rt_adr_id, rrlflg, cargrp, carcod, srvlvl, sddflg, frtcod,
     *  adddte, entdte, early_shpdte, late_shpdte, early_dlvdte, late_dlvdte,
     *  wave_set, wh_id, export_typ
     *                                                                                         
     * 
     * postconsolidateShipmentLines
     */
	   public MocaResults execPostconsolidateShipmentLines(String cons_batch) throws MocaException
	    {       
	        MocaResults res = _moca.newResults();
	        MocaResults resultres = _moca.newResults();

	        
	        String sqlBuffer = "";
	        String buffer ="";
	        
	        // A null batch is rejected before any query runs.
	        if(cons_batch == null)
	        {
	            throw new InvalidCodeException("cons_batch", cons_batch);
	        }
	
	        // carcod and srvlvl come from the smallest carcod||' '||srvlvl string, split at its
	        // first space, so both belong to the same order line: with lines 'UPS GND' and 'FDX
	        // 2DA' the minimum is 'FDX 2DA', giving carcod FDX and srvlvl 2DA. The ship and
	        // delivery windows are narrowed to what every line allows, latest early date and
	        // earliest late date: early 1 and 3 June with late 10 and 8 June give 3 to 8 June.
	        sqlBuffer = "[select sl.ship_id, \n"+
				        "               min(o.rt_adr_id) rt_adr_id, \n"+
				        "               min(o.rrlflg) rrlflg, \n"+
				        "               min(ol.cargrp) cargrp, \n"+
				        "               substr(min (ol.carcod||' '||ol.srvlvl), 1, \n"+
				        "               instr(min(ol.carcod||' '||ol.srvlvl), ' ')-1) carcod, \n"+
				        "               substr(min(ol.carcod||' '||ol.srvlvl), \n"+
				        "               instr(min(ol.carcod||' '||ol.srvlvl), ' ')+1, \n"+
				        "               length(min(ol.carcod||' '||ol.srvlvl))) srvlvl, \n"+
				        "               min(ol.sddflg) sddflg, \n"+
				        "               min(ol.frtcod) frtcod, \n"+
				        "               to_char(sysdate, 'YYYYMMDDHH24MISS') adddte, \n"+
				        "               to_char(sysdate, 'YYYYMMDDHH24MISS') entdte, \n"+
				        "               to_char(max(ol.early_shpdte) , 'YYYYMMDDHH24MISS') early_shpdte, \n"+
				        "               to_char(min(ol.late_shpdte) , 'YYYYMMDDHH24MISS') late_shpdte,  \n"+ 
				        "               to_char(max(ol.early_dlvdte) , 'YYYYMMDDHH24MISS') early_dlvdte, \n"+
				        "               to_char(min(ol.late_dlvdte) , 'YYYYMMDDHH24MISS') late_dlvdte, \n"+
				        "               min(ol.wave_set) wave_set, \n"+
				        "               sl.wh_id,                           \n" +
						"               ol.export_typ                       \n" +
				        "               from shipment_line sl, ord o, \n"+
				        "                ord_line ol   \n" +
				        "               where sl.cons_batch = '" + cons_batch.replace("'", "''") + "' \n" +
				        "               and sl.client_id = o.client_id       \n" +
				        "               and sl.ordnum = o.ordnum             \n" +
				        "               and sl.client_id = ol.client_id      \n" +
				        "               and sl.ordlin = ol.ordlin            \n" +
				        "               and sl.ordnum = ol.ordnum            \n" +
				        "               and sl.ordsln = ol.ordsln            \n" +
				        "               and sl.wh_id = o.wh_id               \n" +
				        "               and sl.wh_id = ol.wh_id              \n" +
				        "               and not exists(select 1              \n" +
				        "                                from shipment       \n"+
				        "                               where ship_id = sl.ship_id) \n"+
				        "             group by sl.ship_id,                   \n" +
				        "                      sl.wh_id,                      \n" +
						"                      ol.export_typ]                  ";


	           // The not exists test drops ship_ids that already have a shipment, so a rerun
	           // creates none twice; when nothing is left the query raises NotFoundException and
	           // an empty result is returned without creating anything.
	           try
	           {
	               res = _moca.executeCommand(sqlBuffer);
	           }
	           catch (com.belberen.moca.NotFoundException e)
	           {
	        	   res = new SimpleResults();
	        	   return(res);
	           }
	           catch (MocaException e)
	           {
	        	   // res is still the empty result made above; it is closed before the error
	        	   // propagates.
	        	   res.close();
	               throw e;
	           }           
	   
	           // Each grouped row yields one shipment, in query order; a failure stops the loop,
	           // and shipments made for earlier rows are not undone here.
	           while(res.next())
	           {
	               // Null columns become empty strings, or 0 for the flags rrlflg and sddflg, and
	               // the status is always R. wh_id needs no null check because the query joins it
	               // by equality, so it can never be null.
	               sqlBuffer = "create shipment" +
				               "  where shpsts = 'R'" +
				               "    and ship_id = '"  + escapeQuotes((!res.isNull("ship_id")) ? res.getString("ship_id") : "") + "' " +
				               "   and rt_adr_id = '" + escapeQuotes((!res.isNull("rt_adr_id")) ? res.getString("rt_adr_id")
				                : "") + "' " +
				               "   and rrlflg = " + ((!res.isNull("rrlflg")) ? res.getInt("rrlflg") : 0) +
				               "   and cargrp = '" + escapeQuotes((!res.isNull("cargrp")) ? res.getString("cargrp") : "") + "'" +
				               "   and carcod = '" + escapeQuotes((!res.isNull("carcod")) ? res.getString("carcod") : "") + "' " +
				               "   and srvlvl = '" + escapeQuotes((!res.isNull("srvlvl")) ? res.getString("srvlvl") : "") + "' " +
				               "   and sddflg = " + ((!res.isNull("sddflg")) ? res.getInt("sddflg") : 0) +
				               "   and frtcod = '" + escapeQuotes((!res.isNull("frtcod")) ? res.getString("frtcod") : "") + "'" +
				               "   and adddte = '" + escapeQuotes((!res.isNull("adddte")) ? res.getString("adddte") : "") + "' " +
				               "   and entdte = '" + escapeQuotes((!res.isNull("entdte")) ? res.getString("entdte") : "") + "' " +
				               "   and early_shpdte = '" + escapeQuotes((!res.isNull("early_shpdte")) ? res.getString("early_shpdte") : "") + "'" +
				               "   and late_shpdte = '" + escapeQuotes((!res.isNull("late_shpdte")) ? res.getString("late_shpdte") : "") + "'" +
				               "   and early_dlvdte = '" + escapeQuotes((!res.isNull("early_dlvdte")) ? res.getString("early_dlvdte") : "") + "'" +
				               "   and late_dlvdte = '" + escapeQuotes((!res.isNull("late_dlvdte")) ? res.getString("late_dlvdte") : "") + "'" +
				               "   and wave_set    = '" + escapeQuotes((!res.isNull("wave_set")) ? res.getString("wave_set") : "") + "'" +
				               "   and wh_id = '" + escapeQuotes(res.getString("wh_id")) + "' " +
							   "   and export_typ = '" + escapeQuotes((!res.isNull("export_typ")) ? res.getString("export_typ") : "") + "'";	               

				try
				{
					resultres = _moca.executeCommand(sqlBuffer);
				} 
				catch (MocaException e)
				{
					resultres.close();
					res.close();
					throw e;
				}
				// The create shipment result is not used, so it is closed before resultres is
				// reused for the destination query.
				resultres.close();

        	   // Get any ship_lines destination locations				
				buffer = " [select ord_line.dstloc, " +
						 "         ord_line.dstare " +
						 "    from ord_line, " +
						 "         shipment_line   " +
						 "   where shipment_line.ship_id = '"+ escapeQuotes(res.getString("ship_id")) + "' " +
						 "     and shipment_line.ordnum = ord_line.ordnum " +
						 "     and shipment_line.ordlin = ord_line.ordlin " +
						 "     and shipment_line.wh_id  = ord_line.wh_id " +
						 "     and shipment_line.client_id = ord_line.client_id " +
						 "     and shipment_line.ordsln = ord_line.ordsln " +
						 "   group by ord_line.dstloc, ord_line.dstare]";
				
				try
				{
					resultres = _moca.executeCommand(buffer);
				} 
				catch (com.belberen.moca.NotFoundException e)
		           {
		        	   // A shipment whose lines have no destination rows gets an empty result, so
		        	   // the loop below is skipped and no destination location is made.
		        	   resultres = new SimpleResults();
		           }
				catch (MocaException e)
				{
					resultres.close();
					res.close();
					throw e;			
				}				

				while (resultres.next()) 
				{
					/* 
					 * Create a shipment destination location per shipment line.
					 *    if destination area and location, create shipment destination location using  
					 *       dstloc and dstare
					 *  else if location, select arecod from locmst 
					 *  then create TM shipment destination location using dstloc and arecod
					 *  else if area, create TM shipment destination location using dstare and empty location
					 */
					if (!resultres.isNull("dstare") && !resultres.getString("dstare").isEmpty() && !resultres.isNull("dstloc") && !resultres.getString("dstloc").isEmpty()) 
					{
						buffer = "create shipment destination location " +
								 " where ship_id = '" + escapeQuotes(res.getString("ship_id"))+"' " +
								 "   and dstare = '" + escapeQuotes(resultres.getString("dstare")) + "' " +
								 "   and dstloc = '" + escapeQuotes(resultres.getString("dstloc")) + "' " +
								 "   and wh_id = '" + escapeQuotes(res.getString("wh_id")) + "' ";
					}
					else if (!resultres.isNull("dstloc") && !resultres.getString("dstloc").isEmpty()) 
					{
						// Only the location is known, so its area is read from locmst for that
						// location and warehouse and piped into the create command as @dstare.
						buffer = "[select arecod dstare " +
								 "   from locmst  " +
								 "  where stoloc = '" + escapeQuotes(resultres.getString("dstloc"))+"' " +
								 "    and wh_id = '" + escapeQuotes(res.getString("wh_id")) + "'] " +
								 "| " + 
								 "create shipment destination location " +
								 " where ship_id = '" + escapeQuotes(res.getString("ship_id")) + "' " +
								 "   and dstare = @dstare " +
								 "   and dstloc = '" + escapeQuotes(resultres.getString("dstloc")) + "' " +
								 "   and wh_id = '" + escapeQuotes(res.getString("wh_id")) + "' ";
					}
					else if (!resultres.isNull("dstare") && !resultres.getString("dstare").isEmpty()) 
					{
						buffer = "create shipment destination location " +
								 " where ship_id = '" + escapeQuotes(res.getString("ship_id")) + "' " +
								 "   and dstloc = '' " +
								 "   and dstare = '" + escapeQuotes(resultres.getString("dstare")) + "' " +
								 "   and wh_id = '" + escapeQuotes(res.getString("wh_id")) + "' ";
					}
					else
					{
						// A row with neither value set is skipped without running any command.
						continue;
					}
					// A failure closes both result sets and stops the whole method; destination
					// locations made before it are not undone here.
					try {
						_moca.executeCommand(buffer);
					} catch (MocaException e) {
						res.close();
						resultres.close();
						throw e;
					}
				}
				// Closed once per shipment, before the next grouped row reuses the variable.
				resultres.close();
	        }
	        // The grouped rows are returned, matching the listed result columns.
	        return res;
	    }

	   /**
	    * Doubles each single quote so the value can sit inside a quoted literal: O'NEIL becomes
	    * O''NEIL. null is returned as null.
	    */
	   private static String escapeQuotes(String value)
	   {
		   return (value == null) ? null : value.replace("'", "''");
	   }

}
