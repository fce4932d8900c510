/*
 * Moves the contents of a disassembly work order in two steps. First it sends the work-in-process
 * inventory already picked for the order to the disassembly station location. Then it points the
 * order's picks at a staging destination. For each group of a pick's inventory that sits in a
 * production staging area, it creates a new pick for that quantity, builds its route with
 * prepareMove, creates the stage transfer with processStagingLane and releases it.
 * processResourceCode leaves its answer in the shared _rescod field, so prepareMove reads that
 * field right after each call. Any positive remainder stays on the original pick, redirected to
 * the destination, and the order's cross-dock work, replenishment work and header are updated
 * last.
 */
package com.belberen.wmd.workorder;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

public class ProcessDisassembleWorkOrderMovement 
{
	/**
	 * Taken once at construction, so every command this instance runs goes through the context
	 * that was current when it was created.
	 */
	private final MocaContext _moca;
	
	/**
	 * Resource code from the latest processResourceCode call; each call overwrites it, so a reader
	 * must copy it before making the next call.
	 */
	private String _rescod = "";
	
	/**
	 * Work type written on each new pick, and the pick type used when looking up the stage
	 * transfer command.
	 */
	private static final String PICK_WORKTYPE = "S";

	public ProcessDisassembleWorkOrderMovement() 
	{
		_moca = MocaUtils.currentContext();
	}
	
	/**
	 * 
	 * isStation: TRUE  - destination location will be disassembly station
	 * 			  FALSE - destination location will be production line staging location  
	 *
	 */

	public MocaResults execProcessDisassembleWorkOrderMovement(String wkonum,
			String client_id,
			String wkorev,
			String wh_id,
			String new_prdlin,   
			String disass_prcloc,
			String def_stgloc) throws Exception
	{
		
		// Only the branch where no staging location resolves replaces this with the header
		// update's results; the normal path returns it empty.
		MocaResults ret_results = new SimpleResults();
		MocaResults results = new SimpleResults();
		MocaResults results_stg = new SimpleResults();
		MocaResults results_new = new SimpleResults();
		
		String command = "";
		AreaAndLocation areaAndLocation = new AreaAndLocation();
		String srcare = "";
		String dstare = "";
		String srcloc = "";
		String dstloc = "";
		String lodnum = "";
		String dtlnum = "";
		String wrkref = "";
		String new_wrkref = "";
		String cmbcod = "";
		String new_cmbcod = "";
		String lodlvl = "";
		String pcksts = "";
		// Quantities of the current pick row; each staged group reduces them, and they are reset
		// at the end of the row.
		long pckqty  = 0L;
		long appqty  = 0L;
		long invqty  = 0L;
		long untcas  = 0L;
		int praflg  = 0;
		
        // All four keys are checked before any database work; a null, empty or whitespace-only
        // value counts as missing.
        if (wkonum == null || wkonum.trim().length() == 0) 
        {
            throw new MissingArgumentException("wkonum");
        }
        
        if (client_id == null || client_id.trim().length() == 0) 
        {
            throw new MissingArgumentException("client_id");
        }
        
        if (wkorev == null || wkorev.trim().length() == 0) 
        {
            throw new MissingArgumentException("wkorev");
        }
        
        if (wh_id == null || wh_id.trim().length() == 0) 
        {
            throw new MissingArgumentException("wh_id");
        }
		
		command = "get warehouse id "
				+ "    where wh_id = @wh_id ";
		
		try 
		{
			// The caller's wh_id is replaced by the value the warehouse lookup publishes, and
			// every later command uses that resolved id; only the first row is read.
			results = _moca.executeInline(command,
					new MocaArgument("wh_id", wh_id));
			results.next(); 
			wh_id = results.getString("wh_id");
			results.close();
		}
		catch (MocaException e)
		{
			throw e;
		}
		
        /* Select all kitted content into destination staging lane */
		
		command = "[select invdtl.dtlnum " +
			"   from aremst " +
			"   join locmst on (aremst.arecod = locmst.arecod)" +
			"              and (aremst.wh_id  = locmst.wh_id)" +
			"   join invlod on (locmst.stoloc = invlod.stoloc)" +
			"              and (locmst.wh_id  = invlod.wh_id)" +
			"   join invsub on (invlod.lodnum = invsub.lodnum)" +
			"   join invdtl on (invsub.subnum = invdtl.subnum)" +
			"   join pckwrk_dtl on pckwrk_dtl.wrkref = invdtl.wrkref" +
			"   join wkohdr on " +
			"        wkohdr.wkonum = pckwrk_dtl.wkonum" +
			"              and wkohdr.client_id = pckwrk_dtl.client_id" + 
			"              and wkohdr.wkorev = pckwrk_dtl.wkorev" + 
			"              and wkohdr.wh_id = pckwrk_dtl.wh_id" +
			"  where wkohdr.wkonum = @wkonum" +
			"    and wkohdr.client_id = @client_id" +
			"    and wkohdr.wkorev = @wkorev" +
			"    and wkohdr.wh_id = @wh_id" +
			"    and aremst.wipflg = 1]";
		
		try
		{
			// Details chosen are those in areas with wipflg = 1 whose wrkref belongs to pick work
			// of this work order.
			results = _moca.executeInline(command,
					new MocaArgument("wkonum", wkonum),
					new MocaArgument("client_id", client_id),
					new MocaArgument("wkorev", wkorev),
					new MocaArgument("wh_id", wh_id));
		
			// The station destination is looked up only after the detail query succeeds, so a
			// query that raises a no-rows error skips both the lookup and the moves.
			areaAndLocation = getDestination(new_prdlin, 
					disass_prcloc,
					def_stgloc,
					wh_id,
					true,
					dstare,
					dstloc);
			dstare = areaAndLocation.arecod;
			dstloc = areaAndLocation.stoloc;
			_moca.trace("dstare: " + dstare + ", dstloc: " + dstloc);
			
			while (results.next())
			{
				dtlnum = results.getString("dtlnum");
				// Each detail is moved on its own to the station location; the area returned with
				// it is only traced.
				command = "move inventory " + 
						"    where srcdtl = '" + dtlnum + "'" +
						"      and dstloc = '" + dstloc + "'" +
						"      and wh_id = '" + wh_id + "'";
				try
				{
					_moca.executeInline(command);
				}
				catch (MocaException e)
				{
					throw e;
				}
			}
			results.close();
		}
		catch (MocaException e)
		{
			// A no-rows error from the query, the station lookup or a move ends this step quietly
			// and the method goes on to staging; any other error propagates.
			if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
				e.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
			{
				throw e;
			}
		}
		
		// Cleared before the staging lookup; getDestination returns its answer in a new object
		// rather than through these variables.
		dstare = "";
		dstloc = "";
		
		try 
		{
			// With isStation false the lookup tries the staging lane of disass_prcloc, then that
			// of new_prdlin, then def_stgloc. A def_stgloc missing from locmst comes back with a
			// null location, and that null leads into the branch below.
			areaAndLocation = getDestination(new_prdlin, 
					disass_prcloc,
					def_stgloc,
					wh_id,
					false,
					dstare,
					dstloc);
			dstare = areaAndLocation.arecod;
			dstloc = areaAndLocation.stoloc;
			_moca.trace("dstare: " + dstare + ", dstloc: " + dstloc);

			// With no staging location, a header in status P only records disass_prcloc and
			// returns; otherwise a missing default staging location is reported.
			if (dstloc == null || dstloc.trim().length() == 0)
			{
				command = "[select 'x'" +
						"    from wkohdr" + 
						"   where wkonum = @wkonum" +
						"    and client_id = @client_id" +
						"    and wkorev = @wkorev" +
						"     and wh_id = @wh_id" +
						"    and wkosts = '" + "P" + "']";

				try
				{
					// Used only as an existence check: a matching header raises nothing, while
					// none raises a no-rows error that the outer catch turns into
					// eINT_DEFAULT_STAGING_LOCATION_REQUIRED.
					_moca.executeInline(command,
							new MocaArgument("wkonum", wkonum),
							new MocaArgument("client_id", client_id),
							new MocaArgument("wkorev", wkorev),
							new MocaArgument("wh_id", wh_id));

					command = "[update wkohdr " + 
							"    set disass_prcloc = @disass_prcloc" +
							"  where wkonum = @wkonum" +
							"    and client_id = @client_id" + 
							"    and wkorev = @wkorev" +
							"    and wh_id = @wh_id]";

					try
					{
						ret_results = _moca.executeInline (command,
								new MocaArgument("disass_prcloc", disass_prcloc),
								new MocaArgument("wkonum", wkonum),
								new MocaArgument("client_id", client_id),
								new MocaArgument("wkorev", wkorev),
								new MocaArgument("wh_id", wh_id));
						return ret_results;
					}
					catch(MocaException e)
					{
						throw e;
					}
				}
				catch (MocaException e)
				{
					if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
						e.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
					{
						throw e;
					}
					else
					{
						// Also reached when the header update itself reports no rows, because its
						// rethrown error lands in this same catch.
						throw new MocaException (WMDErrors.eINT_DEFAULT_STAGING_LOCATION_REQUIRED);
					}
				}
			}
			
			command = "[select * " +
					"  from pckwrk_view " + 
					"  where wkonum = @wkonum" +
					"   and client_id = @client_id" +
					"   and wkorev = @wkorev" +
					"   and wh_id = @wh_id]";

			try 
			{
				// Each pick of the work order is handled in turn; a no-rows error here means there
				// are no picks, and control falls through to the work-order updates.
				results = _moca.executeInline(command,
						new MocaArgument("wkonum", wkonum),
						new MocaArgument("client_id", client_id),
						new MocaArgument("wkorev", wkorev),
						new MocaArgument("wh_id", wh_id));

				while (results.next())
				{
					pckqty = results.getInt("pckqty");
					appqty = results.getInt("appqty");
					wrkref = results.getString("wrkref");
					cmbcod = results.getString("cmbcod");
					lodlvl = results.getString("lodlvl");
					pcksts = results.getString("pcksts");
					
		            /* Find staged inventory for the pick. */
					
					command = "[select locmst.arecod srcare, locmst.stoloc srcloc, " +
				         "        invlod.lodnum, aremst.praflg, " +
				         "        invdtl.untcas, sum(invdtl.untqty) untqty" +
				         "    from aremst " +
				         "    join locmst on (aremst.arecod = locmst.arecod)" +
				         "               and (aremst.wh_id  = locmst.wh_id)" +
				         "    join invlod on (locmst.stoloc = invlod.stoloc)" +
				         "               and (locmst.wh_id  = invlod.wh_id)" +
				         "    join invsub on (invlod.lodnum = invsub.lodnum)" +
				         "    join invdtl on (invsub.subnum = invdtl.subnum)" +
				         "   where invdtl.wrkref = '" + wrkref + "'" +
				         "    and invlod.wh_id = '" + wh_id + "'" +
				         "    and aremst.prd_stgflg = 1 " +
				         "  group by locmst.arecod, locmst.stoloc, invlod.lodnum, " +
				         "           aremst.praflg, invdtl.untcas]";
					
					try
					{
						// Groups the pick's inventory in production staging areas (prd_stgflg = 1)
						// by area, location, load, praflg and case quantity, summing untqty, so
						// each row becomes one new pick.
						results_stg = _moca.executeInline(command);
						
						while (results_stg.next())
						{
							srcloc = results_stg.getString("srcloc");
							srcare = results_stg.getString("srcare");
							lodnum = results_stg.getString("lodnum"); 
							invqty = results_stg.getInt("untqty");
							untcas = results_stg.getInt("untcas");
							praflg = results_stg.getInt("praflg");
							
				            /* generate pick work in pckwrk_hdr and pckwrk_dtl for each distinct staging lane */
														
							try
							{
								// A fresh wrkref and cmbcod for each staged group keep the new
								// pick and its movement route apart from the original pick.
								results_new = _moca.executeInline("generate next number "
										+ "  where numcod = 'wrkref'");
								results_new.next(); 
								new_wrkref = results_new.getString("nxtnum");
								results_new.close();
							}
							catch(MocaException e)
							{
								throw e;
							}

							/* Generate combine code */
							
							try
							{
								results_new = _moca.executeInline("generate next number "
										+ "  where numcod = 'cmbcod'");
								results_new.next(); 
								new_cmbcod = results_new.getString("nxtnum");
								results_new.close();
							}
							catch(MocaException e)
							{
								throw e;
							}
														
							// A held pick stays H and any other status becomes P. The change stays
							// in pcksts for the rest of this pick row, so the header update of the
							// remaining pick also writes it.
							if (!pcksts.equals("H"))
							{
								pcksts = "P";
							}
							
							// Copies the original pick's columns through @* after hiding rowid,
							// overriding identity, type, quantities, locations, status and load.
							// The new pick carries exactly the staged quantity with nothing
							// applied.
							command = "[select * " + 
									"  from pckwrk_view" +
									" where wrkref = '" + wrkref + "']" +
									" | hide stack variable " +
									"   where name = 'rowid'" +
									" | create pick work" +
									" where wrkref = '" + new_wrkref + "'" +
									"  and wrktyp = '" + PICK_WORKTYPE + "'" +
									"  and cmbcod = '" + new_cmbcod + "'" +
									"  and pckqty = " + invqty +
									"  and appqty = 0" +
									"  and untcas = '" + untcas + "'" +
									"  and srcare = '" + srcare + "'" +
									"  and srcloc = '" + srcloc + "'" +
									"  and dstare = '" + dstare + "'" +
									"  and dstloc = '" + dstloc + "'" +
									"  and pcksts = '" + pcksts + "'" +
									"  and lodnum = '" + lodnum + "'" +
									"  and @*";
							
							try
							{
								_moca.executeInline(command);
								
								// Builds the route for the new combine code from the staging
								// location to the destination, passing the staging area's praflg
								// and the load so both the source row and the load movement are
								// written.
								prepareMove (wkonum, 
										client_id, 
										wkorev,  
										wh_id, 
										dstare, 
										dstloc, 
										srcare, 
										srcloc, 
										new_cmbcod, 
										lodlvl, 
										praflg,
										lodnum);
								
								// The stage transfer is created after the route exists, using the
								// new wrkref.
								processStagingLane (srcare,
										srcloc,
										dstare, 
										dstloc,
										lodlvl,
										lodnum,
										new_wrkref,
										wh_id);
								
								// Marks the new pick P, runs pick release for its combine code in
								// mode a, then marks it R; the steps are piped, so they run in
								// this order as one command.
								command = "[update pckwrk_hdr" +
										" set pcksts = '" + "P" + "'" +
										"  where wrkref in (select distinct wrkref" +
										" from pckwrk_dtl" + 
										"  where cmbcod = '" + new_cmbcod + "')]" +
										"| " +
										"process pick release " +
										"  where cmbcod = '" + new_cmbcod + "'" +
										"    and prcmod = '" + "a" + "'" +
										"    and wh_id  = '" + wh_id + "'" +
										"| " +
										"[update pckwrk_hdr" + 
										" set pcksts = '" + "R" +"'" +
										"  where wrkref in (select distinct wrkref from pckwrk_dtl "+
										"  where cmbcod = '" + new_cmbcod +"')]";

								_moca.executeInline (command);

								// Deallocate inventory
								command = "[select invsub.subnum, invdtl.dtlnum"+
								         "    from aremst"+
								         "    join locmst on (aremst.arecod = locmst.arecod)"+
								         "               and (aremst.wh_id  = locmst.wh_id)"+
								         "    join invlod on (locmst.stoloc = invlod.stoloc)"+
								         "               and (locmst.wh_id  = invlod.wh_id)"+
								         "    join invsub on (invlod.lodnum = invsub.lodnum)"+
								         "    join invdtl on (invsub.subnum = invdtl.subnum)"+
								         "   where invdtl.wrkref = '" + wrkref + "'"+
								         "    and invlod.wh_id = '" + wh_id + "'"+
								         "    and aremst.prd_stgflg = 0] "+
								         "| "+
								         "{ "+
								         "[update invdtl set wrkref = NULL "+
								         "  where invdtl.dtlnum = @dtlnum] catch (-1403) "+
								         "; "+
								         "[update invsub set wrkref = NULL "+
								         "  where invsub.subnum = @subnum "+
								         "    and not exists (select 'x' "+
								         "                      from invdtl "+
								         "                     where invdtl.wrkref is not NULL "+
								         "                       and invdtl.subnum = @subnum)] "+
								         "catch (-1403)"+
								         "} ";	

								// Only details outside staging areas (prd_stgflg = 0) lose the
								// original wrkref. A subload's wrkref is cleared only once none of
								// its details still holds one, and -1403 in either update is
								// ignored.
								_moca.executeInline (command);

								// Example: pckqty 10 and appqty 10 with a staged group of 4 leave
								// 6 and 6; a second group of 6 brings pckqty to 0, so the original
								// pick is not updated below.
								pckqty = pckqty - invqty;
								appqty = appqty - invqty;
								
								// Cleared so the next staged group starts without this group's
								// source values.
								srcloc = "";
								srcare = "";
								lodnum = "";

							}
							catch (MocaException e)
							{
								throw e;
							}
						}
					}
					catch (MocaException e)
					{
						if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
								e.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
						{
							throw e;
						}
					}
					
					results_stg.close();
					// The remainder's source comes from the pick row itself, since the staged
					// groups cleared srcare and srcloc.
					srcloc = results.getString("srcloc");
					srcare = results.getString("srcare");

					// Only a positive remainder keeps the original pick. Its route is rebuilt
					// under its own cmbcod with praflg 0 and no load, and its detail and header
					// are pointed at the staging destination with the reduced quantities.
					if (pckqty > 0)
					{
						try 
						{						
				            prepareMove (wkonum, 
				            		client_id, 
				            		wkorev, 
				            		wh_id, 
				            		dstare, 
				            		dstloc, 
				            		srcare, 
				            		srcloc, 
				            		cmbcod, 
				            		lodlvl, 
				            		0,
				            		null);
				            
							command = " [update pckwrk_dtl " +
									"     set dstloc = '" + dstloc + "'," +
									"         dstare = '" + dstare + "'," + 
									"         pckqty = " + pckqty +
									"   where wrkref = '" + wrkref + "']";

							_moca.executeInline(command);

							command = " [update pckwrk_hdr " +
									"     set pcksts = '" + pcksts + "'," +
									"         appqty = " + appqty + "," +
									"         pckqty = " + pckqty +
									"   where wrkref = '" + wrkref + "']";
			
							_moca.executeInline(command);
						}
						catch (MocaException e)
						{
							throw e;
						}
					}
					
					/* Empty the variables */
					
					srcloc = "";
					srcare = "";
					wrkref = "";
					cmbcod = "";
					lodlvl = "";
					pckqty  = 0L;
					appqty  = 0L;
					invqty  = 0L;
				}
				   // transfer done, update wkohdr
			}
			catch (MocaException e)
			{
				// A no-rows error from the pick query or the staging query means nothing left to
				// split, not a failure.
				if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
					e.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
				{
					throw e;
				}
			}
			results.close();

			// Cross-dock work of the order is redirected to the same staging destination; catch
			// (-1403) lets an order without such work pass.
			command = " [update xdkwrk " +
					"     set dstare = @dstare," +
					"         dstloc = @dstloc" +
					"   where wkonum = @wkonum" +
					"     and client_id = @client_id" +
					"     and wkorev = @wkorev" +
					"     and wh_id = @wh_id] catch (-1403)";

			_moca.executeInline(command,
					new MocaArgument("dstare", dstare),
					new MocaArgument("dstloc", dstloc),
					new MocaArgument("wkonum", wkonum),
					new MocaArgument("client_id", client_id),
					new MocaArgument("wkorev", wkorev),
					new MocaArgument("wh_id", wh_id));

			// Replenishment work gets the same redirect and the same tolerance of no rows.
			command = " [update rplwrk " +
					"     set dstare = @dstare," +
					"         dstloc = @dstloc" +
					"   where wkonum = @wkonum" +
					"     and client_id = @client_id" +
					"     and wkorev = @wkorev" +
					"     and wh_id = @wh_id] catch (-1403)";

			_moca.executeInline(command,
					new MocaArgument("dstare", dstare),
					new MocaArgument("dstloc", dstloc),
					new MocaArgument("wkonum", wkonum),
					new MocaArgument("client_id", client_id),
					new MocaArgument("wkorev", wkorev),
					new MocaArgument("wh_id", wh_id));
			
			// The header records disass_prcloc only after every pick has been handled.
			command = " [update wkohdr " +
					"     set disass_prcloc = @disass_prcloc" +
					"   where wkonum = @wkonum" +
					"     and client_id = @client_id" +
					"     and wkorev = @wkorev" +
					"     and wh_id = @wh_id]";

			_moca.executeInline(command,
					new MocaArgument("disass_prcloc", disass_prcloc),
					new MocaArgument("wkonum", wkonum),
					new MocaArgument("client_id", client_id),
					new MocaArgument("wkorev", wkorev),
					new MocaArgument("wh_id", wh_id));
			
			return ret_results;
		}
		catch (MocaException e)
		{
			throw e;
		}
	}
	
	
	/**
	 * Area and location pair returned by getDestination; any field left unset stays null.
	 */
	private class AreaAndLocation {
		
		String arecod;
		String stoloc;
		
	}
	
	/**
	 * Chooses the destination area and location. With isStation true it looks up disass_prcloc
	 * directly and rethrows any failure. Otherwise it tries the stgloc configured on the
	 * disass_prcloc location, then the staging location of production line new_prdlin, then
	 * def_stgloc, skipping a blank argument and falling through on a no-rows error. The dstare and
	 * dstloc parameters act only as local variables, since Java passes references by value. The
	 * closing exception is reached only in staging mode, when the first two lookups fail or are
	 * skipped and def_stgloc is blank.
	 */
	private AreaAndLocation getDestination(String new_prdlin,   
			String disass_prcloc,
			String def_stgloc,
			String wh_id,
			Boolean isStation,
			String dstare,
			String dstloc) throws Exception
		{
		
			MocaResults rs = new SimpleResults();
			String cmd = "";
			AreaAndLocation aal = new AreaAndLocation();
			
		    if (isStation == true)
		    {
		    	 // destination will be the disassembly station if exists
		    	
				if (disass_prcloc != null && disass_prcloc.trim().length() > 0)
				{
					cmd = "[select arecod, stoloc" +
							"    from locmst " +
							"  where stoloc = @disass_prcloc" +
							"    and wh_id = @wh_id]";
				}

				try 
				{
					rs = _moca.executeInline(cmd,
							new MocaArgument("disass_prcloc", disass_prcloc),
							new MocaArgument("wh_id", wh_id));
					rs.next();
					
					dstare = rs.getString("arecod");
					dstloc = rs.getString("stoloc");
					
					_moca.trace("dstare: " + dstare + ", dstloc: " + dstloc);
					
					aal.arecod = dstare;
					aal.stoloc = dstloc;
					return aal;
				}
				catch (MocaException e)
				{
					throw e;
				}
		    }
		    else
		    {
			    // destination will be the staging lane of the work center if exists

				if (disass_prcloc != null && disass_prcloc.trim().length() > 0)
				{
					// Location b is disass_prcloc; location a is the one named in b's stgloc
					// column.
					cmd = "[select a.arecod, a.stoloc " +
							"   from locmst a, locmst b " +
							"  where a.stoloc = b.stgloc " +
							"    and a.wh_id = b.wh_id " +
							"    and b.stoloc = @disass_prcloc" +
							"    and b.wh_id = @wh_id" +
							"    and b.stgloc is not NULL]";

					try 
					{
						rs = _moca.executeInline(cmd,
								new MocaArgument("disass_prcloc", disass_prcloc),
								new MocaArgument("wh_id", wh_id));
						rs.next();

						dstare = rs.getString("arecod");
						dstloc = rs.getString("stoloc");
						
						_moca.trace("dstare: " + dstare + ", dstloc: " + dstloc);

						aal.arecod = dstare;
						aal.stoloc = dstloc;
						return aal;
					}
					catch (MocaException e)
					{
						if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
								e.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
						{
							throw e;
						}
					}
				}		

				// destination will be the staging lane of the new production line if exists

				if (new_prdlin != null && new_prdlin.trim().length() > 0)
				{
					// Joins the production line to the location named in its stgloc column.
					cmd = "[select arecod, stoloc" +
							"   from locmst, prdlin_mst" +
							"  where locmst.stoloc = prdlin_mst.stgloc" +
							"    and locmst.wh_id = prdlin_mst.wh_id" +
							"    and prdlin_mst.prdlin = @new_prdlin" +
							"    and prdlin_mst.wh_id = @wh_id]";

					try 
					{
						rs = _moca.executeInline(cmd,
								new MocaArgument("new_prdlin", new_prdlin),
								new MocaArgument("wh_id", wh_id));
						rs.next();

						dstare = rs.getString("arecod");
						dstloc = rs.getString("stoloc");
						
						_moca.trace("dstare: " + dstare + ", dstloc: " + dstloc);

						aal.arecod = dstare;
						aal.stoloc = dstloc;
						return aal;
					}
					catch (MocaException e)
					{
						if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
								e.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
						{
							throw e;
						}							
					}
				}

				// destination will be the default staging location if exists

				if (def_stgloc != null && def_stgloc.trim().length() > 0) 
				{
					cmd = "[select arecod, stoloc" +
							"    from locmst "+
							"   where stoloc = @def_stgloc" +
							"    and wh_id = @wh_id]";
					
					try 
					{
						rs = _moca.executeInline(cmd,
								new MocaArgument("def_stgloc", def_stgloc),
								new MocaArgument("wh_id", wh_id));
						rs.next();

						dstare = rs.getString("arecod");
						dstloc = rs.getString("stoloc");
						
						_moca.trace("dstare: " + dstare + ", dstloc: " + dstloc);

						aal.arecod = dstare;
						aal.stoloc = dstloc;
					}
					catch (MocaException e)
					{
						// A no-rows error leaves both fields null, and the object is still
						// returned rather than falling through to the closing exception.
						if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
								e.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
						{
							throw e;
						}							
					}
					return aal;
				}
		    }
			
			// No staging location found, raise error
			
			throw new MocaException(WMDErrors.eINT_INVALID_WORK_ORDER_FOR_MOVEMENT);
			
		}
	
	/**
	 * Writes the pckmov route for cmbcod from srcare to dstare. If the combine code already has
	 * rows, only its last row is repointed to the destination. Otherwise it inserts a source row
	 * when praflg is 1, one row per hop area, then the destination row. Example: praflg 1 with two
	 * hops gives seqnum 0 at the source, 1 and 2 at the hops and 3 at the destination; praflg 0
	 * with no hops gives only the destination at 0.
	 */
	private void prepareMove (String wkonum, 
			String client_id, 
			String wkorev,  
			String wh_id, 
			String dstare, 
			String dstloc, 
			String srcare, 
			String srcloc, 
			String cmbcod, 
			String lodlvl, 
			int praflg,
			String lodnum) throws Exception{
		
		MocaResults rs = new SimpleResults();
		String cmd = "";
		String rescod = "";
		String arecod = "";
		
		    // find movement path

			cmd = "list all movement paths " + 
					"    where srcare = '" + srcare + "'" +
					"      and dstare = '" + dstare + "'" +
					"      and lodlvl = '" + lodlvl + "'" +
					"      and wh_id  = '" + wh_id + "'";

			try
			{
				// A no-rows error leaves rs as the empty result set, so no hop rows are added.
				rs = _moca.executeInline(cmd);
			}
			catch (MocaException e)
			{
				if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED && 
						e.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
				{
					throw e;
				}
			}

			try
			{
				// Fetches the destination area's resource code and allocates dstloc to the work
				// order. The code is copied into rescod at once because each hop call overwrites
				// _rescod, while the destination row must carry the destination's code.
				processResourceCode(wkonum, client_id, wkorev, wh_id, dstare, dstloc);		
			}
			catch (MocaException e)
			{
				throw e;
			}
			rescod = _rescod;

			try
			{
				// Existence check: a no-rows error sends control to the catch, which builds a new
				// route; existing rows lead to the update of the last row.
				_moca.executeInline("[select 'X' " +
						"   from pckmov " +
						"  where cmbcod = '" + cmbcod + "']");

				// Takes the row with the highest seqnum and frees its resource location,
				// tolerating any error from that. It then moves the row to the destination with
				// arrival and processed quantities reset to 0.
				cmd = "[select stoloc, seqnum" +
						"   from pckmov " +
						"  where cmbcod = '" + cmbcod + "'" +
						"    and seqnum = (select max(seqnum) from pckmov " +
						"                   where cmbcod = '" + cmbcod + "')] " +
						"| " +
						"deallocate resource location " +
						"   where stoloc = @stoloc " +
						"   and wh_id = '" + wh_id + "' catch(@?) " +
						"| " +
						"[update pckmov " +
						"   set arecod = '" + dstare + "'," +
						"        stoloc = '" + dstloc + "'," +
						"        arrqty = 0, " +
						"        prcqty = 0 " +
						"  where seqnum = @seqnum " +
						"    and cmbcod = '" + cmbcod + "']";

				try
				{
					_moca.executeInline(cmd);
				}
				catch (MocaException e)
				{
					throw e;
				}
			}
			catch (MocaException e)
			{
				if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
					e.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED)
				{
					throw e;
				}

				// Only a staging area with praflg 1 gets a source row at seqnum 0; the remainder
				// call passes 0 and so starts its route at the first hop.
				if (praflg == 1)
				{
					cmd = "[insert into pckmov " +
							"  (cmbcod, seqnum, arecod, stoloc," +
							"   wh_id, rescod, arrqty, prcqty) " +
							" values ('" + cmbcod + "', 0, '" + srcare + "', '" + srcloc + "', " +
							"         '" + wh_id + "', '" + rescod + "', 0, 0)]";

					try
					{
						_moca.executeInline(cmd);
					}
					catch (MocaException ex2)
					{
						throw ex2;
					}
				}
		
				
				// insert into pckmov for each hop
					
				while (rs.next()) 
				{

					arecod = "";

					try 
					{

						// The hop call passes no location, so it only refreshes _rescod, which the
						// insert below then uses.
						arecod = rs.getString("hopare");
						
						processResourceCode(wkonum, client_id, wkorev, wh_id, arecod, null);
						
						// The next seqnum is max + 1 for the combine code; when none exist, -1403
						// is caught and seqnum 0 is published instead. Hop rows get an empty
						// stoloc.
						cmd = "[select cmbcod, max(seqnum)+1 seqnum" +
								"   from pckmov " + 
								"  where cmbcod = '" + cmbcod + "'" +
								"  group by cmbcod] catch (-1403)" +
								"| " +
								"if (@? = -1403) " + 
								"{ publish data " +
								"where seqnum = 0 }" +
								"| " +
								"[insert into pckmov " +
								" (cmbcod, seqnum, arecod, wh_id, " +
								"  stoloc, rescod, arrqty, prcqty) " +
								" values ('" + cmbcod + "', @seqnum, '" + arecod + "', '" + wh_id + "', " +
								"         '', '" + _rescod + "', 0, 0)]";

						_moca.executeInline(cmd);
					}
					catch (MocaException ex3)
					{
						throw ex3;
					} 

				}
				
				// The destination row is numbered the same way and uses the destination resource
				// code saved earlier.
				cmd = "[select cmbcod, max(seqnum)+1 seqnum" + 
						"   from pckmov " + 
						"  where cmbcod = '" + cmbcod + "'" +
						"  group by cmbcod] catch(-1403)" +
						"| " + 
						"if (@? = -1403) " +
						"{ publish data " +
						"where seqnum = 0 }" +
						"| " +
						"[insert into pckmov " + 
						" (cmbcod, seqnum, arecod, wh_id, " + 
						"  stoloc, rescod, arrqty, prcqty) " +
						" values ('" + cmbcod + "', @seqnum, '" + dstare + "', '" + wh_id + "', " +
						"         '" + dstloc +"', '" + rescod + "', 0, 0)]";
				
				try
				{
					_moca.executeInline(cmd);
				}
				catch (MocaException ex4) 
				{
					throw ex4;
				}

				
				// Add the Lpn Detail.
				
				if (lodnum != null && lodnum.trim().length() > 0)
				{
					cmd = "[insert into invmov " +
							"  (lodnum, lodlvl, seqnum, stoloc, wh_id, ins_dt," + 
							"   ins_user_id) " +
							" values ('" + lodnum + "', " +
							"         '" + "L" + "', " +
							"         0, " +
							"         '" + dstloc + "', " +
							"         '" + wh_id + "', " +
							"         sysdate, " +
							"         nvl(@usr_id, @@usr_id))]";
					
					try
					{
						_moca.executeInline(cmd);
					}
					catch (MocaException ex5)
					{
						throw ex5;
					}
				}
			}
						
			// Closes the movement path results on both the update and the build branches.
			rs.close();
			
	}
	
	/**
	 * Looks up the resource code for the work order and area and stores it in _rescod instead of
	 * returning it. When stoloc is nonblank it also allocates that location to the work order; a
	 * null stoloc, as passed for hop areas, skips the allocation.
	 */
	private void processResourceCode (String wkonum, String client_id, String wkorev, String wh_id, String arecod, String stoloc) throws Exception
	{
		MocaResults rs = new SimpleResults();
		String cmd = "";

		cmd = "get resource code " +
				"    where wkonum = @wkonum" +
				"      and client_id = @client_id" +
				"      and wkorev = @wkorev" +
				"      and wh_id = @wh_id" +
				"      and arecod = @arecod";

		try 
		{
			rs = _moca.executeInline(cmd,
					new MocaArgument("wkonum", wkonum),
					new MocaArgument("client_id", client_id),
					new MocaArgument("wkorev", wkorev),
					new MocaArgument("wh_id", wh_id),
					new MocaArgument("arecod", arecod));
			rs.next();
			_rescod = rs.getString("rescod");

			if (stoloc != null && stoloc.trim().length() > 0)
			{
				cmd = "allocate resource location " + 
						"   where stoloc = @stoloc" +
						"    and wh_id = @wh_id" +
						"    and wkonum = @wkonum" +
						"    and client_id = @client_id" +
						"    and wkorev = @wkorev";
				
				_moca.executeInline(cmd,
						new MocaArgument("stoloc", stoloc),
						new MocaArgument("wh_id", wh_id),
						new MocaArgument("wkonum", wkonum),
						new MocaArgument("client_id", client_id),
						new MocaArgument("wkorev", wkorev));
			}
		}
		catch(MocaException e)
		{
			throw e;
		}

	}
	
	/**
	 * Asks for the stage transfer command for a pick of type S between the two areas at the given
	 * load level and wrkref. It then runs the returned command text with the destination, source,
	 * warehouse, wrkref and load appended as a where clause.
	 */
	private void processStagingLane (String srcare,
			String srcloc,
			String dstare,
			String dstloc,
			String lodlvl,
			String lodnum,
			String wrkref,
			String wh_id) throws Exception
	{
		MocaResults rs = new SimpleResults();
		String cmd = "";
		String command_data = "";
		String oprcod = "";
		
		cmd = "get command data for stage transfer " +
		         "    where pcktyp = '" + PICK_WORKTYPE + "' " +
		         "      and srcare = '" + srcare + "' " +
		         "      and dstare = '" + dstare + "' " +
		         "      and lodlvl = '" + lodlvl + "' " +
		         "      and wh_id  = '" + wh_id + "' " +
		         "      and wrkref = '" + wrkref + "'";
		
		try 
		{
			rs = _moca.executeInline(cmd);
			// Only the first returned row is read; a null cmd or oprcod leaves the value as an
			// empty string.
			rs.next();

			if (!rs.isNull("cmd"))
			{
				command_data = rs.getString("cmd");
			}

			if (!rs.isNull("oprcod"))
			{
				oprcod = rs.getString("oprcod");
			}

			// Closed before the returned command is run.
			rs.close();
			
			// Only command text starting with CREATE also receives the returned oprcod; any other
			// text gets the clause without it.
			if (!command_data.startsWith("CREATE"))
			{
				cmd = command_data + 
						" where dstloc = '" + dstloc + "'" +
						"   and srcloc = '" + srcloc + "'" +
						"   and wh_id  = '" + wh_id + "'" +
						"   and wrkref = '" + wrkref + "'" +
						"   and lodnum = '" + lodnum + "'";
				
				_moca.executeInline(cmd);
			}
			else
			{
				cmd = command_data + 
						" where dstloc = '" + dstloc + "'" +
						"   and srcloc = '" + srcloc + "'" + 
						"   and wh_id  = '" + wh_id + "'" +
						"   and oprcod = '" 	+ oprcod + "'" +
						"   and wrkref = '" + wrkref + "'" + 
						"   and lodnum = '" + lodnum + "'";
				
				_moca.executeInline(cmd);
			}
		}
		catch(MocaException e)
		{
			throw e;
		}
	}
    
    
	
}
