/*
 * Decides, for one slotting location and profile, whether demand goes back to slotting, and starts
 * replenishment of that location. execImplementSlotSlottingPlan validates and trims its arguments,
 * then returns -1 early in three cases: from per-thread cached state, or when pick work tied to an
 * order, shipment or work order still sources from the location. Otherwise it moves other parts'
 * stock out through removeInventory and calls replenishLocation. replenishLocation runs the
 * dynamic slotting replenishment command with attributes filtered by the group-by policy, then
 * either lowers profile lines through updateProcessedQty or searches other slotting areas for
 * stock. Four static ThreadLocal fields carry the last location, profile and area from one call to
 * the next on a thread, and bind builds every argument map the commands use.
 */
package com.belberen.wmd.slot;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.util.GetSlottingGroupByPolicy;

import java.util.HashMap;
import java.util.Map;

/**
 * Only execImplementSlotSlottingPlan is public; the private helpers share the captured context and
 * the static cache. Apart from the reset in the entry method, replenishLocation is the only code
 * that writes prevArea and invExists.
 */
public class ImplementSlotSlottingPlan
{
    /**
     * Reference to the current Moca context.
     */
    private final MocaContext _moca;
    
 // store the last stoloc, dstare and prof_name
    private static final ThreadLocal<String>  prevLocNum = new ThreadLocal<String>();
    /**
     * Paired with prevLocNum. Both are set only after replenishLocation returns normally and are
     * never cleared in this class. A later call on the same thread with the same trimmed location
     * and profile therefore returns -1 at once.
     */
    private static final ThreadLocal<String>  prevProfName = new ThreadLocal<String>();
    /**
     * Holds an area code that replenishLocation caches in three cases: stock is reachable through
     * another slotting area, no other slotting area exists, or the destination's path cannot be
     * read. It is cleared when that search finds nothing or when the start-of-call area check
     * fails.
     */
    private static final ThreadLocal<String>  prevArea = new ThreadLocal<String>();
    /**
     * Takes only the values true and null in the shown code, never false, so the entry check
     * treats null as "no cached area". It is always written together with prevArea.
     */
    private static final ThreadLocal<Boolean> invExists = new ThreadLocal<Boolean>();
    
    /**
     * Captures the context of the thread that builds the object; every query and command in the
     * class runs through this one reference.
     */
    public ImplementSlotSlottingPlan()
	{
    	_moca = MocaUtils.currentContext();
	}
    
   /**
   *  Purpose: This command will:
   *             1. get qty allocated and pending
   *             2. remove inventory from Slotting's Location
   *             3. Trigger allocation process
   *
   *   Parameters:
   *       wh_id  - wh_id
   *       prtnum - part to be processed
   *       prt_client_id - part client id
   *       loc_num - Slotting location
   *       prof_name - slotting profile name
   *       
   *   Output: a table with the quantity returned to Slotting in avail_qty
   *
  **/
    
    public MocaResults execImplementSlotSlottingPlan
        (
            String              wh_id,
            String              prtnum,
            String              prt_client_id,
            String              loc_num,
            String              prof_name
        ) throws MocaException
    {
        // One-column, one-row result built separately on each return path; every early exit puts
        // -1 in avail_qty.
        EditableResults                    returnResults = new SimpleResults();
        MocaResults                        res = _moca.newResults();
        String                buffer = null;
        int                 orgQty = 0;
        
        int                 pendDemandQty = 0;
        
    	// Each argument must be non-null and not blank. A missing location reports the argument
    	// name stoloc.
    	if((wh_id == null) || (wh_id.trim().isEmpty()))
    	{
    		throw new MissingArgumentException("wh_id");
    	}
    	if((prtnum == null) || (prtnum.trim().isEmpty()))
    	{
    		throw new MissingArgumentException("prtnum");
    	}
    	if((prt_client_id == null) || (prt_client_id.trim().isEmpty()))
    	{
    		throw new MissingArgumentException("prt_client_id");
    	}
    	if((loc_num == null) || (loc_num.trim().isEmpty()))
    	{
    		throw new MissingArgumentException("stoloc");
    	}
    	if((prof_name == null) || (prof_name.trim().isEmpty()))
    	{
    		throw new MissingArgumentException("prof_name");
    	}
    	
    	// Trimming comes after validation, so blank values were already rejected. The trimmed
    	// values are the ones compared with the cache and bound into queries, so " L1" and "L1"
    	// count as the same location.
    	wh_id = wh_id.trim();
    	prtnum = prtnum.trim();
    	prt_client_id = prt_client_id.trim();
    	loc_num = loc_num.trim();
    	prof_name = prof_name.trim();
    	
        // The cached fields are per thread, so they carry over between calls and instances in the same
        // session. If the last call found stock reachable from another slotting area, a location
        // inside that cached area is answered with -1 and nothing else is done.
        if (invExists.get() != null && invExists.get() && prevArea.get() != null)
        { 
            // The area check runs before the same-pair check. Any MocaException from the query,
            // not only a not-found one, leads to the reset below, and the call then continues
            // along the normal path.
            try
            { 
                buffer =
                   "[select 1 from locmst " +
                   "  where stoloc = @stoloc" +
                   "    and arecod = @arecod" +
                   "      and wh_id  = @wh_id]";
                res =_moca.executeCommand(buffer, bind("stoloc", loc_num, "arecod", prevArea.get(), "wh_id", wh_id));
                _moca.trace("Got location from same area ");
                returnResults.addColumn("avail_qty", MocaType.INTEGER);
                returnResults.addRow();
                returnResults.setValue("avail_qty", -1);    
                return returnResults;
            }
            catch(MocaException ex)
            { 
                // Location is not in the previous area; reset the cached state
                invExists.set(null);
                prevArea.set(null);
            }   
        }
        
         // Repeat of the last completed location/profile pair on this thread: -1 is returned
         // without checking pick work, removing inventory or replenishing. The same location with
         // a different profile does not match and runs the full path.
         if ((prevLocNum.get() != null && loc_num.equals(prevLocNum.get())) &&
            (prevProfName.get() != null && prof_name.equals(prevProfName.get())))
        { 
             _moca.trace("Got same location from Slotting");
             returnResults.addColumn("avail_qty", MocaType.INTEGER);
             returnResults.addRow();
             returnResults.setValue("avail_qty", -1);   
             return returnResults;
        } 
        // Looks for a pick row sourced from the location that has an order, shipment or work order
        // reference and still has pckqty above appqty; rownum < 2 stops after one row. A row found
        // means the location is still committed, so -1 is returned and nothing is moved.
        try 
        {
             buffer =
                    "[select 1 " +
                    "  from pckwrk_view " +
                    " where srcloc  = @srcloc" +
                    "   and wh_id   = @wh_id" +
                    "   and (ordnum is not null " +
                    "    or ship_id is not null " +
                    "    or wkonum  is not null " +
                    "    or wkorev  is not null) " +
                    "   and pckqty  > appqty " +
                    "   and rownum  < 2] ";
            // The query binds only srcloc and wh_id, so pick work for any part at this location
            // counts.
            res =_moca.executeCommand(buffer, bind("srcloc", loc_num, "wh_id", wh_id));
            _moca.trace("Committed for order or work order");
            
            returnResults.addColumn("avail_qty", MocaType.INTEGER);
            returnResults.addRow();
            returnResults.setValue("avail_qty", -1);

            return returnResults;
        }
        catch (MocaException ex)
        {
            // Only these two error codes lead on to clearing the location and replenishing. Any
            // other failure is rethrown before any inventory moves.
            if (ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED||ex.getErrorCode()==0x1fe)
            {
                _moca.trace("No committed qty for order or work order");
               //Remove any existing inventory
                removeInventory(wh_id,prtnum,prt_client_id,loc_num);
            }
            else
            {
                _moca.trace("Failed to validate the location");
                throw ex;
            }
        }
        
        //Select original demand qty 
        buffer = "[select sum(pckqty) orgQty " +
            "   from rpl_slotprof_link " +
            "  where prof_name = @prof_name]";
        
        // Sum of pckqty over all links of the profile, taken before any allocation in this call;
        // it is the baseline the pending quantity is later subtracted from.
        try
        {
           res =_moca.executeCommand(buffer, bind("prof_name", prof_name));
        }
        catch (MocaException ex)
        {
            _moca.trace("Failed to select original demand qty");
            throw ex;
        }
        
         // Read before replenishLocation runs, because that call can lower pckqty through
         // updateProcessedQty; a read afterwards would no longer give the starting figure.
         res.next();
         orgQty = res.getInt("orgQty");
         res.close();
         
         // Returns -1, 0 or the pckqty sum still pending on the profile; the branches in
         // replenishLocation decide which.
         pendDemandQty = replenishLocation(wh_id, prof_name,loc_num,prtnum);
         // The pair is recorded only once replenishment has completed, so a call that throws
         // before then is not remembered.
         prevLocNum.set(loc_num);
         prevProfName.set(prof_name);
         
         // -1 passes through unchanged. Otherwise the result is the quantity used up. With orgQty
         // 100 and 30 still pending, avail_qty is 70; a return of 0 gives the full 100.
         if(pendDemandQty!=-1)
         {
        	pendDemandQty = orgQty - pendDemandQty;
         }
         
           returnResults.addColumn("avail_qty", MocaType.INTEGER);
           returnResults.addRow();
           returnResults.setValue("avail_qty", pendDemandQty);

        _moca.trace("Qty returned to Slotting :"+pendDemandQty);
        return returnResults;
    }
   
    /**
     *   Name: removeInventory
     *
     *   Purpose: This method removes inventory from the Location.
     *            
     *   Exception: MocaException
     *
     *  Parameters:      
     *    String wh_id                   - Warehouse Id
     *    String prtnum                  - Part number
     *    String prt_client_id           - Part client id
     *    String stoloc                  - Location
     *    
     *   Output: void
     *
     **/
      
        private void removeInventory(String wh_id, String prtnum, String prt_client_id, String stoloc) throws MocaException
        { 
            // res stays null when the select fails with one of the two tolerated codes, and the
            // loop below tests for that.
            MocaResults res = null;
            String buffer = null;
            
            String where_part = null;
            
            // Keeps only rows whose part or client differs from the current pair, so stock of the
            // part being slotted is left in place. Rows with prtnum EMPTYPART are never selected.
            where_part = " and (invdtl.prtnum != @cur_prtnum " +
                         "  or  invdtl.prt_client_id != @cur_prt_client_id) " +
                         " and invdtl.prtnum != '"+"EMPTYPART"+"' ";
            
            //Check if there is anything in a Slotting location
            buffer =
                "[select aremst.bldg_id, " +
                "       prtnum, " +
                "       prt_client_id, " +
                "       locmst.stoloc, " +
                "       locmst.wh_id, " +
                "       orgcod, " +
                "       lotnum, " +
                "       revlvl, " +
                "       invsts, " +
                "       untpak, " +
                "       untcas, " +
                "       sum(untqty) untqty " +
                "  from aremst, " +
                "       locmst, " +
                "       invdtl, " +
                "       invsub, " +
                "       invlod " +
                " where invdtl.subnum = invsub.subnum " +
                "   and invsub.lodnum = invlod.lodnum " +
                "   and invlod.stoloc = locmst.stoloc " +
                "   and invlod.wh_id = locmst.wh_id " +
                "   and locmst.stoloc = @stoloc " +
                "   and locmst.wh_id = @wh_id " +
                "   and aremst.arecod = locmst.arecod " +
                "   and aremst.wh_id = locmst.wh_id " +
                "    " + where_part + " " +
                " group by aremst.bldg_id, " +
                "          prtnum, " +
                "          prt_client_id, " +
                "          locmst.stoloc, " +
                "          locmst.wh_id, " +
                "          orgcod, " +
                "          lotnum, " +
                "          revlvl, " +
                "          invsts, " +
                "          untpak, " +
                "          untcas ] catch( -1403)" +
                " | " +
                " if (@? = 0) " +
                " { " +
                "     [select comqty " +
                "        from invsum " +
                "       where stoloc        = @stoloc " +
                "         and wh_id         = @wh_id " +
                "         and prtnum        = @prtnum " +
                "         and prt_client_id = @prt_client_id " +
                "         and invsts        = @invsts ] catch (-1403) " +
                "     | " +
                 "     publish data " +
                "       where qty_to_move = @untqty - @comqty " +
                "         and prtnum  = @prtnum " +
                "         and prt_client_id = @prt_client_id " +
                "         and stoloc  = @stoloc " +
                "         and lotnum  = @lotnum " +
                "         and orgcod  = @orgcod " +
                "         and revlvl  = @revlvl " +
                "         and invsts  = @invsts " +
                "         and untpak  = @untpak " +
                "         and untcas  = @untcas " +
                "         and bldg_id = @bldg_id"+
                "         and wh_id   = @wh_id"+
                " }";
            // The pipeline groups other parts' stock per building, part, client and lot
            // attributes. For each group it looks up comqty in invsum using the group's own
            // prtnum, client and invsts, then publishes qty_to_move = untqty - comqty.
            // catch(-1403) keeps that code from failing each step, and the inner block runs only
            // when @? is 0.
            try
            {               
                res = _moca.executeCommand(buffer, bind("stoloc", stoloc,
                                                        "wh_id", wh_id,
                                                        "cur_prtnum", prtnum,
                                                        "cur_prt_client_id", prt_client_id));
            }
            catch (MocaException ex)
            {
                //no data found is not an error here
                if (ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED ||ex.getErrorCode()==0x1fe)
                {                        
                      
                }
                else
                {
                      throw ex;
                }
              }
            // Each published row is one group of one part and attribute set; a null res skips the
            // loop entirely.
            while(res != null && res.next())
            { 
                    // Example: untqty 50 with comqty 20 gives qty_to_move 30 and one TRNS movement
                    // of 30 units. When all 50 are committed the value is 0, and only a trace is
                    // written.
                    if(res.getInt("qty_to_move") > 0)
                    {     
                            //Generate PICK to move
                            buffer = " generate inventory movement " +
                                    "   where srcloc = @srcloc " +
                                    "     and wh_id = @wh_id " +
                                    "     and srcqty =  @srcqty " +
                                    "     and prtnum = @prtnum " +
                                    "     and prt_client_id = @prt_client_id " +
                                    "     and lotnum      = @lotnum " +
                                    "     and orgcod      = @orgcod " +
                                    "     and revlvl      = @revlvl " +
                                    "     and invsts      = @invsts " +
                                    "     and untpak      = @untpak " +
                                    "     and untcas      = @untcas " +
                                    "     and src_bldg_id = @src_bldg_id " +
                                    "     and invmov_typ  = 'TRNS' ";
                            // The movement carries every attribute of the group, so only stock
                            // matching that group leaves srcloc. src_bldg_id comes from the area's
                            // bldg_id.
                            Map<String, Object> moveArgs = bind("srcloc", stoloc,
                                                                 "wh_id", wh_id,
                                                                 "srcqty", res.getInt("qty_to_move"),
                                                                 "prtnum", res.getString("prtnum"),
                                                                 "prt_client_id", res.getString("prt_client_id"),
                                                                 "lotnum", res.getString("lotnum"),
                                                                 "orgcod", res.getString("orgcod"),
                                                                 "revlvl", res.getString("revlvl"),
                                                                 "invsts", res.getString("invsts"),
                                                                 "untpak", res.getInt("untpak"),
                                                                 "untcas", res.getInt("untcas"),
                                                                 "src_bldg_id", res.getString("bldg_id"));
                            // A failed movement is swallowed so the remaining groups are still
                            // tried; the caller is not told which groups stayed in the location.
                            try{
                            _moca.executeCommand(buffer, moveArgs);
                            }
                            catch(MocaException ex)
                            {   
                            //ignore the failure and continue with the next row
                              
                            } 
                    }
                    else
                    {
                            _moca.trace(1,"No need to generate picks to move inventory  out of location.");
                    }
            }  
        }
    

   /**
   *  Name: replenishLocation
   *
   *  Purpose: This is to replenish the Slotting location
   *
   *  Parameters:
   *      wh_id   - wh_id
   *      prof_name - prof_name
   *      prtnum  - prtnum
   *      dstloc  - destination location
   *      
   *  Output: returns the pending demand qty, or -1
   *
  **/
   
    private int replenishLocation(String wh_id , String prof_name, String dstloc, String prtnum) throws MocaException
	{   
    	// Returns the remaining pckqty sum after an allocation with inventory, -1 when inv_exists
    	// is true and nothing was allocated, and otherwise the outcome of the search in other
    	// slotting areas. That search gives -1 when stock is reachable or the destination's path
    	// fails, and 0 otherwise.
    	MocaResults                        res = _moca.newResults();
    	MocaResults                        polRes = _moca.newResults();
    	MocaResults                        slotRes = _moca.newResults();
    	MocaResults                        itemRes = _moca.newResults();
        // Its result is read as a row of boolean columns: group_by plus one flag per attribute.
        GetSlottingGroupByPolicy        polObj = new GetSlottingGroupByPolicy();
    
        String                             prt_client_id = null;
        String                             rpluom = null;
        String                             ftpcod = null;
        String                             invsts_prg = null;
        int                                demandQty = 0;
        int                                dtcflg = 0;
        String                             rule_nam = null;
        String                             supnum = null;
        Integer                            min_shelf_hrs = null;
        Integer                            untcas = null;
        Integer                            untpak = null;
        String                             dstare = null; 
        String                             bldg_id = null;
        String                             area_list = null;
        String                             invsts_set = null;
        int                                alcQty = 0;
        int                                pendDemandQty = 0;
        boolean                             inv_exists =true;
        String                             buffer = null;
        
        //Get the group_by policy attribite
        polRes = polObj.execGetSlottingGroupByPolicy(wh_id);
        
        // Only the first policy row is used. In each test below, an attribute is taken when its
        // own flag is set or when group_by is false. With grouping off, every attribute is
        // therefore read from the link row, though rule_nam still passes its validity check.
        polRes.next();
        
        _moca.trace("selecting for parameters to be passed to the  process replenish.. command");
        //Select from the rplwrk and rpl_slotprof_link for other attributes
        buffer =
        	    "[select *" +
        	    "    from rplwrk," +
        	    "        rpl_slotprof_link " +
        	    "  where rplwrk.rplref = rpl_slotprof_link.rplref" +
        	    "     and rpl_slotprof_link.prof_name = @prof_name" +
        	    "    and rplwrk.prtnum = @prtnum" +
        	    "    and rownum < 2]";
        
        // Takes one rplwrk row linked to the profile for this part (rownum < 2); its columns
        // supply the attributes for the replenishment command.
        try
            {
        	res =_moca.executeCommand(buffer, bind("prof_name", prof_name, "prtnum", prtnum));
            }
            catch (MocaException ex)
            {
                _moca.trace("Failed to select the rplwrk attributes for allocating inventory");
                throw ex;
            }
    	     buffer="";
        	 
        	 res.next();
        	 
             // prtnum is replaced by the row's value, and prt_client_id comes only from the row,
             // since the method receives no client id.
             prtnum =res.getString("prtnum");
             prt_client_id =res.getString("prt_client_id");
             dstloc =dstloc.trim();      
             invsts_prg=res.getString("invsts_prg");
             wh_id=wh_id.trim();
             rpluom = res.getString("slot_uom");
             
             // ftpcod left null means no ftpcod clause is added to the command.
             if (polRes.getBoolean("ftpcod") || !polRes.getBoolean("group_by"))
             {
            	 ftpcod = res.getString("ftpcod");
             }
             // A rule is wanted when lotnum, orgcod or revlvl grouping is on, or when grouping is
             // off.
             if(polRes.getBoolean("lotnum")|| polRes.getBoolean("orgcod")||polRes.getBoolean("revlvl")||!polRes.getBoolean("group_by"))
             {
                 //Use the rule only if it is a valid non-complex rule
                 buffer =
                	    "[select 1" +
                	    "    from alloc_rule_hdr," +
                	    "        alloc_rule_dtl" +
                	    "   where alloc_rule_hdr.wh_id = alloc_rule_dtl.wh_id" +
                	    "     and alloc_rule_hdr.rule_nam = @rule_nam" +
                	    "    and alloc_rule_hdr.cplx_flg = 0" +
                	    "    and alloc_rule_hdr.valid_flg = 1" +
                	    "    and rownum < 2]";
                 // rule_nam is set only if the check returns without an exception. An unknown,
                 // complex or invalid rule therefore leaves it null, and no rule clause is sent.
                 try
                 {
                     _moca.executeCommand(buffer, bind("rule_nam", res.getString("rule_nam")));
                     rule_nam =res.getString("rule_nam");
                 }
                 catch(MocaException ex)
                 {
                	   //Do nothing
                 }
             }
             if(polRes.getBoolean("supnum") || !polRes.getBoolean("group_by"))
             {
                 supnum =res.getString("supnum");
             }
             if(polRes.getBoolean("min_shelf_hrs") ||!polRes.getBoolean("group_by"))
             {
                 min_shelf_hrs =res.getInt("min_shelf_hrs");
                 
                 int roundAmt = 0;
                 // Rounds up to whole days: 30 hours gives 24 + 24 = 48, 48 stays 48, and 0 stays
                 // 0.
                 if(min_shelf_hrs%24!=0)
                 {
                	  roundAmt = 24;
                 }
                 //Round up to whole days
                 min_shelf_hrs = (min_shelf_hrs / 24) * 24 + roundAmt;
                 
                 _moca.trace(" Rounded Min Shelf Hrs:= "+ min_shelf_hrs + " for prof_name:= "+ prof_name); 
             }
             // untcas and untpak are Integer so that null can mean "not grouped"; each is appended
             // to the command only when non-null.
             if(polRes.getBoolean("untcas")|| !polRes.getBoolean("group_by"))
             {
                 untcas =res.getInt("untcas");
             }
             if(polRes.getBoolean("untpak") || !polRes.getBoolean("group_by"))
             {
                 untpak =res.getInt("untpak");
             }
             
             // Both cursors are closed before res is reused for the next query.
             polRes.close();
             res.close();
             
             
             _moca.trace("selecting for item_demand ");
             //select from rpl_slotprof_link table for item_demand
             buffer = "[select sum(pckqty) item_demand " +
            	            "   from rpl_slotprof_link " +
            	            "  where rpl_slotprof_link.prof_name = @prof_name]";
             // The same pckqty sum as the caller's orgQty; it is sent as demand_qty to the
             // replenishment command.
             try
             {
                res =_moca.executeCommand(buffer, bind("prof_name", prof_name));
             }
             catch (MocaException ex)
             {
                 _moca.trace("Failed to get the item_demand");
                 throw ex;
             }
             
             		res.next();
             		demandQty =res.getInt("item_demand");
             		res.close();
             		
             		//Select from the parts table to determine  if the part is date controlled 
             		_moca.trace("Determine if part " + prtnum + " is date controlled ");
                    
             		// list parts supplies dte_code for the part. Only B and E set dtcflg, which
             		// gates both min_shelf_hrs filters further down.
             		buffer = "list parts " +
                             "   where prtnum = @prtnum " +
                             "    and prt_client_id = @prt_client_id " +
                             "    and wh_id = @wh_id ";
                    try
	                    {
		                    
	                        res =_moca.executeCommand(buffer, bind("prtnum", prtnum, "prt_client_id", prt_client_id, "wh_id", wh_id));
	                     }
	                    	    catch (MocaException ex)
	                     {
	                         _moca.trace("Failed to get the part information");
	                         throw ex;
	                     } 
                    	         res.next();
                    	         // isNull is tested first, so a part without dte_code keeps dtcflg
                    	         // at 0.
                    	         if(!res.isNull("dte_code")&&(res.getString("dte_code").equals("B")||res.getString("dte_code").equals("E")))
                    	         {
                    	             dtcflg=1;
                    	         }
                    	         res.close();
                    			
                    	         _moca.trace(" Executing process replenishments for dynamic slotting with ");
                    	         // replArgs starts with the six values always present. Optional
                    	         // values are put only when their clause is appended, so every
                    	         // @name in the text has a bound value.
                    	         Map<String, Object> replArgs = bind("prtnum", prtnum,
                    	                                             "prt_client_id", prt_client_id,
                    	                                             "wh_id", wh_id,
                    	                                             "rpluom", rpluom,
                    	                                             "dstloc", dstloc,
                    	                                             "invsts_prg", invsts_prg);
                    	         // demand_qty is written into the text as a number; the clause
                    	         // starts with "where" and the command name is prefixed when it is
                    	         // run.
                    	         buffer = "    where prtnum        = @prtnum" +
                    	                  "      and prt_client_id = @prt_client_id" +
                    	                  "      and wh_id         = @wh_id" +
                    	                  "      and rpluom        = @rpluom" +
                    	                  "      and dstloc        = @dstloc" +
                    	                  "      and invsts_prg    = @invsts_prg" +
                    	                  "      and demand_qty    =  " + demandQty;
                    	         
                    	              // Example: with ftpcod X, untcas 12 and the other optional
                    	              // values null, the text ends "and demand_qty = 100 and
                    	              // ftpcod = @ftpcod and untcas = 12".
                    	              if(ftpcod != null)
                    	              {
                    	                  buffer = buffer + " and ftpcod = @ftpcod";
                    	                  replArgs.put("ftpcod", ftpcod);
                    	              }
                    	          
                    	              if(rule_nam!=null)
                    	              {
                    	                  buffer = buffer + " and rule_nam = @rule_nam";
                    	                  replArgs.put("rule_nam", rule_nam);
                    	              }
                    	          
                    	                 if(supnum != null)
                    	                 {
                    	                     buffer = buffer + " and supnum = @supnum";
                    	                     replArgs.put("supnum", supnum);
                    	                 }
                    	          
                    	              if(untcas!=null)
                    	                  buffer = buffer + " and untcas = " + untcas;
                    	          
                    	                 if(untpak!=null)
                    	                     buffer = buffer + " and untpak = " + untpak;
                    	         
                    	             // min_shelf_hrs is sent only for date-controlled parts, even
                    	             // when the policy selected it.
                    	             if(min_shelf_hrs!=null && dtcflg == 1)
                    	             {
                    	                 buffer = buffer + " and min_shelf_hrs = " + min_shelf_hrs;
                    	             }
                    	      
                    	         try
                    	         {
                    	        	 // The command name is prefixed to the clause text here, and
                    	        	 // replArgs supplies the @ parameters.
                    	        	 res =_moca.executeCommand("process replenishments for dynamic slotting " + buffer, replArgs);
                    	        	 
                    	         }
                    	         catch (MocaException ex)
                    	         {
                    	             _moca.trace("Error executing process replenishments for dynamic slotting");
                    	             throw ex;
                    	         }
                    	     
                    	     // The first row gives allocated_qty and inv_exists; these two values
                    	     // choose the branch below.
                    	     res.next();
                    	     alcQty =res.getInt("allocated_qty");
                    	     inv_exists =res.getBoolean("inv_exists");
                    	     
                    	     res.close();
             	 
                    	     // The select finds pckwrk_hdr rows of wrktyp M sourced from the
                    	     // slotting location. cancel pick groups runs with chgmod U and each
                    	     // row's wrkref, wh_id and schbat.
                    	     buffer =
                    	         "[select wrkref, " +
                    	         "        wh_id, " +
                    	         "        schbat " +
                    	         "   from pckwrk_hdr " +
                    	         "  where srcloc = @srcloc" +
                    	         "    and wh_id  = @wh_id" +
                    	         "    and wrktyp = '"+"M"+"'" +
                    	         "] catch(-1403)" +
                    	         " | " +
                    	         " if (@? = 0) " +
                    	         " { " +
                    	         "    cancel pick groups " +
                    	         "        where chgmod = 'U' " +
                    	         "          and wrkref = @wrkref " +
                    	         "          and wh_id  = @wh_id " +
                    	         "          and schbat = @schbat " +
                    	         " } ";
                    	     // Runs before the branch test, so a zero allocation cancels that work
                    	     // and still goes on to the checks below.
                    	     if(alcQty == 0)
                    	     {
		                    	         try
		                    	         {
		                    	              // srcloc is bound to dstloc, so only work sourced
		                    	              // from the slotting location itself is selected.
		                    	              res =_moca.executeCommand(buffer, bind("srcloc", dstloc, "wh_id", wh_id));
		                    	         }
		                    	         catch (MocaException ex)
		                    	         {
		                    	              _moca.trace("Error while rolling back the unslotted work");
		                    	              throw ex;
		                    	         }
		                    	          res.close();
                    	     }
                    	        // inv_exists true with alcQty above 0 updates the profile. The
                    	        // else-if catches inv_exists false with any alcQty, and inv_exists
                    	        // true with a negative alcQty. inv_exists true with alcQty 0
                    	        // reaches the final else.
                    	        if(inv_exists && alcQty >0)
                    	        {
                    	        	// Consumes alcQty from the profile's lines first. Example: a
                    	        	// single split link of 100 with alcQty 60 leaves 40, so the
                    	        	// caller reports 100 - 40 = 60.
                    	        	updateProcessedQty(prof_name, alcQty);
                    	        	
                    	        	 buffer = "[select sum(pckqty) pndqty " +
                    	        	              "   from rpl_slotprof_link " +
                    	        	              "  where prof_name  = @prof_name]";
                    	        	 
                    	        	 try
    		                    	 {
    		                    	      // Re-reads the profile's sum after updateProcessedQty
    		                    	      // has lowered it; that remainder becomes the return
    		                    	      // value.
    		                    	      res =_moca.executeCommand(buffer, bind("prof_name", prof_name));
    		                    	 }
    		                    	 catch (MocaException ex)
    		                    	 {
    		                    	     _moca.trace("Error getting the avail_qty from rpl_slotprof_link");
    		                    	     throw ex;
    		                    	 }
    		                    	     res.next();
    		                    	     pendDemandQty=res.getInt("pndqty");
    		                    	     res.close();
                    	        }
                    	        else if(!inv_exists || alcQty !=0)
                    	        {//Select the area where the location exists
                    	        	// 0 is the default result of the area search.
                    	        	pendDemandQty = 0;
                    	        	
                    	             // Reads the area and building of the slotting location;
                    	             // bldg_id is needed by both picking area list calls.
                    	             buffer =
		                    	         "[select locmst.arecod, " +
		                    	         "       aremst.bldg_id " +
		                    	         "  from locmst " +
		                    	         "   join aremst " +
		                    	         "     on locmst.arecod  = aremst.arecod " +
		                    	         "    and locmst.wh_id   = aremst.wh_id " +
		                    	         "  where locmst.stoloc  = @stoloc" +
		                    	         "    and locmst.wh_id   = @wh_id] ";
		                    	         
		                    	     try
		                    	     {
		                    	         res =_moca.executeCommand(buffer, bind("stoloc", dstloc, "wh_id", wh_id));
		                    	     }
		                    	     catch (MocaException ex)
		                    	     {
		                    	         _moca.trace("Error getting area code for the location " + dstloc);
		                    	         throw ex;
		                    	     }
		                    	     res.next();
		                    	     dstare = res.getString("arecod");
		                    	     // locare keeps the plain area code, because dstare is rebuilt
		                    	     // into a condition fragment further down.
		                    	     String locare = dstare;
		                    	     bldg_id = res.getString("bldg_id");
		                    	     
		                    	     res.close();
		                    	     
		                    	     //Get the other areas configured for slotting
		                    	     buffer = 
		                    	         "[select arecod " +
		                    	         "   from aremst " +
		                    	         "  where dyn_slot_flg = 1 " +
		                    	         "    and arecod  <> @dstare" +
		                    	         "    and wh_id   = @wh_id] ";
		                    	     
		                    	     // Lists the other areas in the warehouse flagged dyn_slot_flg
		                    	     // = 1. slotRes stays open and is read again later to build
		                    	     // the allowed-area condition.
		                    	     try
		                    	     {
		                    	             slotRes =_moca.executeCommand(buffer, bind("dstare", dstare, "wh_id", wh_id));
		                    	     }
		                    	     catch (MocaException ex)
		                    	     {
		                    	         // A failure here is handled as "no other slotting area":
		                    	         // the destination area is cached and 0 returned. The next
		                    	         // call for a location in that area then returns -1 at the
		                    	         // start.
		                    	         _moca.trace("We dont have any other area than " + dstare + " configured for slotting" );
		                    	         pendDemandQty = 0;
		                    	         invExists.set(true);
		                    	         prevArea.set(dstare);
		                    	         return pendDemandQty;
		                    	     }
		                    	     //Get the allocation path of the destination area
		                    	     buffer = " get picking area list " +
		                    	              "    where prtnum         = @prtnum " +
                                              "      and prt_client_id  = @prt_client_id" +
                                              "      and dstare  = @dstare " +
		                                      "      and wh_id   = @wh_id" +
		                                      "      and bldg_id = @bldg_id " +
		                                      "      and pcktyp  = '"+"REPLEN"+"'";
		                    	         // Allocation path from the destination area for REPLEN
		                    	         // picks. A failure caches the destination area as above,
		                    	         // but returns -1 instead of 0.
		                    	         try
		                    	         {
		                    	        	  	res =_moca.executeCommand(buffer, bind("prtnum", prtnum,
		                    	        	  	                                       "prt_client_id", prt_client_id,
		                    	        	  	                                       "dstare", dstare,
		                    	        	  	                                       "wh_id", wh_id,
		                    	        	  	                                       "bldg_id", bldg_id));
		                    	             	// area_list is initialised only once the path query
		                    	             	// has succeeded.
		                    	             	area_list = "";
		                    	         }
		                    	         catch (MocaException ex)
		                    	         {
		                    	             
		                    	              _moca.trace("Error getting allocation path for  " + dstare);
		                    	              pendDemandQty = -1;
		                    	              invExists.set(true);
		                    	              prevArea.set(dstare);
		                    	              return pendDemandQty;
		                    	         }
		                    	         //Build the list of areas in the allocation path
		                    	         Map<String, Object> invArgs = bind("prtnum", prtnum, "prt_client_id", prt_client_id, "wh_id", wh_id);
		                    	         // Each path area becomes a bound parameter @area_0,
		                    	         // @area_1 and so on in invArgs, which already holds the
		                    	         // part, client and warehouse.
		                    	         int areaCount = 0;
		                    	         while(res.next())
		                    	         {
		                    	                    String areaArg = "area_" + areaCount++;
		                    	                    invArgs.put(areaArg, res.getString("arecod"));
		                    	                    area_list = area_list + "@" + areaArg + ",";
		                    	            }
		                    	            res.close();
		                    	            
		                    	            // The trailing '' keeps the not in list non-empty. Two
		                    	            // path areas give @area_0,@area_1,'' and an empty path
		                    	            // gives ''.
		                    	            area_list = area_list + "''";
		                    	            
		                    	            //Get the allocatable inventory statuses
		                    	            buffer = "[select invsts " +
		                    	                 "   from prgmst " +
		                    	                 "  where alcflg = 1 " +
		                    	                 "    and invsts_prg = @invsts_prg" +
		                    	                 "] >> res " +
		                    	                 "| " +
		                    	                 "convert column results to string " +
		                    	                 "    where column = 'invsts' " +
		                    	                 "      and result = 'res' ";
		                    	              
		                    	            MocaResults _Invsts = new SimpleResults();
		                    	            
		                    	           	// The inline pipeline gathers the allocatable invsts
		                    	           	// codes for invsts_prg into one comma-separated
		                    	           	// result_string. Only NotFoundException is traced
		                    	           	// here; other MocaExceptions propagate as they are.
		                    	           	try
		                    	            {
		                    	           	    _Invsts =_moca.executeInline (buffer, bind("invsts_prg", invsts_prg));
		                    	           	}
		                    	           	catch (NotFoundException e)
		                    	           	{
		                    	                _moca.trace("There is no available inventory status. ");
		                    	                throw e;
		                    	           	}
		                    	           	// If several rows came back, each pass rebuilds
		                    	           	// invsts_set from scratch and the last pass wins.
		                    	           	while(_Invsts.next())
		                    	           	{
		                    	                    // split with limit -1 keeps empty items, and
		                    	                    // String.valueOf turns a null value into the text
		                    	                    // null. Example: A,B gives (@invsts_0,@invsts_1),
		                    	                    // with invsts_0 = A and invsts_1 = B.
		                    	                    String[] statuses = String.valueOf(_Invsts.getString("result_string")).split(",", -1);
		                    	                    invsts_set = "(";
		                    	                    for (int i = 0; i < statuses.length; i++)
		                    	                    {
		                    	                        String stsArg = "invsts_" + i;
		                    	                        invArgs.put(stsArg, statuses[i]);
		                    	                        invsts_set = invsts_set + (i > 0 ? "," : "") + "@" + stsArg;
		                    	                    }
		                    	                    invsts_set = invsts_set + ")";
		                    	           	}
		                    	           	// Selects distinct areas outside the destination's
		                    	           	// path that hold the part in an allowed or null
		                    	           	// status. The location must have locsts other than I,
		                    	           	// useflg 1, pckflg 1 and cipflg 0, with untqty above
		                    	           	// comqty.
		                    	           	buffer = "[select distinct" +
                                                     " invsum.arecod" +
                                                     "    from aremst, " +
                                                     "        locmst," +
                                                     "        invsum"+
                                                     "   where locmst.arecod = invsum.arecod"+
                                                     "     and locmst.stoloc = invsum.stoloc"+
                                                     "     and locmst.wh_id  = invsum.wh_id"+         
                                                     "     and aremst.arecod = locmst.arecod"+
                                                     "     and aremst.wh_id  = locmst.wh_id"+
                                                     "     and invsum.prtnum = @prtnum"+
                                                     "    and invsum.prt_client_id = @prt_client_id"+
                                                     "    and invsum.arecod not in ("+ area_list+")" +
                                                     "    and invsum.wh_id  = @wh_id" +
                                                     "    and ( invsum.invsts in " + invsts_set+
                                                     "        or invsum.invsts is null ) " +
                                                     "    and locmst.locsts <> '"+"I"+"'" +
                                                     "    and locmst.useflg = 1" +
                                                     "    and locmst.pckflg = 1" +
                                                     "    and locmst.cipflg = 0"+
                                                     "    and invsum.untqty > invsum.comqty ";				
                                                     
		                    	           
		    	                    	
		                    	            // The same dtcflg gate as for the replenishment
		                    	            // command applies here.
		                    	            if (min_shelf_hrs!=null && dtcflg == 1)
		                    	            {
		                    	              // Adds days to sysdate: 48 rounded hours give
		                    	              // 48/24.0 = 2.0, so stock must expire more than two
		                    	              // days out.
		                    	              buffer = buffer + " and invsum.new_expire_dte > sysdate+ /*=moca_util.days(*/(" + min_shelf_hrs + "/24.0) /*=)*/";
		                    	            }
	                    	            
		                    	            buffer = buffer + "]";
		                    	            
		                    	           	// A row means stock exists off the destination's path.
		                    	           	// A failure means none was found: the cache is cleared
		                    	           	// and 0 returned.
		                    	           	try
		                    	            {
		                    	           	    itemRes =_moca.executeCommand (buffer, invArgs);
		                    	           	    _moca.trace("Inventory exists in other areas...");
		                    	           	 
		                    	           	}
		                    	           	catch (MocaException ex)
		                    	            {
		                    	                _moca.trace("Inventory can not be found anywhere... ");
		                    	                pendDemandQty = 0;
		                    	                invExists.set(null);
		                    	                prevArea.set(null);
		                    	                return pendDemandQty;
		                    	            }
		                    	        
		                    	        
		                    	            //Build the area condition from the other slotting areas
		                    	            if(slotRes.getRowCount()> 1)
		                    	            {
		                    	                // dstare becomes a condition fragment for the next
		                    	                // command. Several other areas give an in-list of
		                    	                // quoted codes ending with ''. Example: A1 and A2
		                    	                // give [ in('A1','A2','')].
		                    	                dstare = "[ in(";
		                    	                
		                    	                while(slotRes.next())
		                    	                {
	                    	                           dstare = dstare + "'" + slotRes.getString("arecod") + "',";
	                    	                    }
	                    	                    dstare = dstare + "'')]";
		                    	            }
		                    	            else
		                    	            {
		                    	                // Otherwise the first row's code becomes a plain
		                    	                // equality, such as = 'A1'.
		                    	                slotRes.next();
		                    	                dstare = " = '" + slotRes.getString("arecod") + "'";
		                    	            }
		                    	            // slotRes is closed and then reused for the path of
		                    	            // the other areas.
		                    	            slotRes.close();
		                    	            // Get the area list
		                    	            buffer = " get picking area list " +
		                    	            "    where prtnum         = @prtnum " +
			                                  "      and prt_client_id  = @prt_client_id" +
			                                  "      and dstare  " + dstare+ 
				                              "      and wh_id   = @wh_id" +
				                              "      and bldg_id = @bldg_id " +
				                              "      and pcktyp  = '"+"REPLEN"+"'";
				                          
				                          // continue_alloc is set to false only after the path
				                          // query succeeds; the catch returns, so the variable is
				                          // always assigned before the loops read it.
				                          boolean continue_alloc;
				                          try
				           	         {
				           	                     slotRes =_moca.executeCommand (buffer, bind("prtnum", prtnum,
				           	                                                                 "prt_client_id", prt_client_id,
				           	                                                                 "wh_id", wh_id,
				           	                                                                 "bldg_id", bldg_id));
				           	                continue_alloc =false;
				           	         }
				           	         catch (MocaException ex)
				           	         {
				           	                 // Without a path the search gives up: the cache is
				           	                 // cleared and 0 returned.
				           	                 _moca.trace("Error getting allocation path...");
				           	            pendDemandQty = 0;
				           	            invExists.set(null);
				           	            prevArea.set(null);
				           	                 return pendDemandQty;
				           	         }
				           	         //For the area that's allowed, see if there is inventory
				           	         while(slotRes.next())
				           	         {
				           		   // For each path area, in returned order, itemRes is scanned for
				           		   // the same area code; the first match ends both loops.
				           		   while(itemRes.next())
				           		   {
				           			   if(slotRes.getString("arecod").equals(itemRes.getString("arecod")))
				           			   {
				           			       continue_alloc = true;
				           			       break;
				           			   }
				           		   }
				           		   if(continue_alloc)
				           		   {
				           			   break;
				           		   }
				           		   // Rewinds itemRes so the next path area is compared against all
				           		   // candidate areas again.
				           		   itemRes.reset();
		                    	        } 
		                    	            
				           	     // A match means a path area already holds usable stock. -1 is
				           	     // returned and the location's area is cached, so further
				           	     // locations in that area return -1 early until the cache is
				           	     // cleared.
				           	     if(continue_alloc)
				           	     {
				           		 // Inventory is reachable from another slotting area
				           		       pendDemandQty = -1;
		                        	       invExists.set(true);
		                        	       // prevArea receives the area code of the location, and
		                        	       // the check at the start of
		                        	       // execImplementSlotSlottingPlan binds it as @arecod.
		                        	       prevArea.set(locare);
				           	     }   	
				           	     else
				           	     {
				           		    // No match gives 0, and the cache is cleared so later calls
				           		    // take the full path.
				           		    pendDemandQty = 0;
				           		    invExists.set(null);
				           		    prevArea.set(null);
				           	     }
				           	     // Every outcome of the area search returns here or earlier, never
				           	     // at the final return.
				           	     return pendDemandQty;
				                   
                    	        }
                    	        else
                    	        {
                    	              //For any other combination we would return -1
			                    	  pendDemandQty = -1;
			                    	  // The caller passes this -1 through unchanged, skipping the
			                    	  // orgQty subtraction.
			                    	  _moca.trace("Not suitable location");
                    	        }
                    	      
                    	         
                    	         // Reached with the pndqty sum from the first branch or -1 from
                    	         // the last.
                    	         return pendDemandQty;
    }
    /**
   *  Name: updateProcessedQty
   *
   *  Purpose: This is to reduce the pckqty in rpl_slotprof_link by the allocated Qty.
   *
   *  Parameters:
   *      prof_name - slotting profile name
   *      alcQty - allocated Qty
   *      
  **/
    
    private void updateProcessedQty(String prof_name, int alcQty) throws MocaException
	{   
    	// Spreads alcQty over the profile's link lines. When the select fails with one of the two
    	// tolerated codes, the object made here is kept, and the loop runs over it.
    	MocaResults                        rpl_slotprof_linkRes = _moca.newResults();
        int                                lineQty = 0;                
        String                             lrplRef = null;
        String                             buffer = null;
          
        
        _moca.trace(" Entering the updateProcessedQty Method");
        
        _moca.trace(" Profile := "+ prof_name+ " AlcQty  := " + alcQty);
        
        // order by splflg desc puts split lines first, so they are consumed before non-split
        // lines.
        buffer = 
        	    "[select rpl_slotprof_link.rplref," +
        	    "       rpl_slotprof_link.pckqty," +
        	    "       splflg" +
        	    "   from rpl_slotprof_link," +
        	    "       rplwrk " +
        	    " where rplwrk.rplref = rpl_slotprof_link.rplref" +
        	    "    and rpl_slotprof_link.prof_name = @prof_name" +
        	    " order by splflg desc]";
        try
        {            
        	rpl_slotprof_linkRes =_moca.executeCommand(buffer, bind("prof_name", prof_name));
        }
        catch (MocaException ex)
        {
            if (ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED || ex.getErrorCode()==0x1fe)                           
            {                        
                   
            } 
            else
            {
                throw ex;
            }
            
        }
        // Stops when lines run out or alcQty reaches 0. Example: 70 over (split 50), (non-split
        // 40), (non-split 10): the first is zeroed, leaving 20. The second is skipped since 20 <
        // 40 and it is not split. The third is zeroed, leaving 10 that is applied nowhere.
        while( rpl_slotprof_linkRes.next() && alcQty > 0)
        {      
            lineQty  = rpl_slotprof_linkRes.getInt("pckqty");
            lrplRef  = rpl_slotprof_linkRes.getString("rplref");
            
            // A line no larger than the remainder is zeroed in full and its quantity subtracted.
            // The update's two tolerated codes are ignored; others are rethrown.
            if(alcQty >= lineQty)
            {
                _moca.trace(" AlcQty := " + alcQty + " is > lineQty := " + lineQty + " Hence updating the pckqty = 0 " +
                        " for rplref = " + lrplRef);
                
                buffer = "[update rpl_slotprof_link " +
                        "    set pckqty    = 0 " +
                        "  where prof_name = @prof_name" +
                        "    and rplref    = @rplref]";
                try
                {            
                          _moca.executeCommand(buffer, bind("prof_name", prof_name, "rplref", lrplRef));
                }
                catch (MocaException ex)
                {
                    if (ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED || ex.getErrorCode()==0x1fe)                           
                    {                        
                           
                    } 
                    else
                    {
                        throw ex;
                    }
                }
                
                alcQty = alcQty - lineQty;
                
            } else
            {//Only split lines are reduced partially
                // A smaller remainder is taken only from a split line, by subtracting it in SQL,
                // and allocation then ends; a non-split line is left unchanged and the loop moves
                // on.
                if(rpl_slotprof_linkRes.getInt("splflg") > 0)
                {
                    _moca.trace("splflg is True");
                	
                    _moca.trace( "AlcQty := " + alcQty + " is < lineQty := " + lineQty + " Hence updating the pckqty " +
                            "partially, for rplref = " +  lrplRef);
                    
                      // alcQty is appended as an int literal, so "pckqty - 20" lowers a line of 50
                      // to 30.
                      buffer = "[update rpl_slotprof_link " +
                                "        set pckqty    = pckqty - " + alcQty +
                                "      where prof_name = @prof_name" +
                                "        and rplref    = @rplref]";
                    try
                    {
                               _moca.executeCommand(buffer, bind("prof_name", prof_name, "rplref", lrplRef));
                    }
                    catch (MocaException ex)
                    {
                         if (ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED || ex.getErrorCode()==0x1fe)                           
                         {                        
                               
                         } 
                         else
                         {
                             throw ex;
                         }
                    }
                    // Zero ends the loop right after the partial reduction.
                    alcQty = 0;
                }
            }
      }
   }

    /**
     * Builds the argument map for a command from name/value pairs.
     */
    private static Map<String, Object> bind(Object... namesAndValues)
    {
        // A new HashMap on every call, so callers such as replArgs and invArgs can add entries
        // without touching other maps.
        Map<String, Object> args = new HashMap<String, Object>();
        // Reads name/value pairs; an odd trailing element is ignored, and a repeated name keeps
        // its last value.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
        {
            // Names must be Strings or the cast throws ClassCastException; values are stored as
            // given, including null.
            args.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return args;
    }
}
