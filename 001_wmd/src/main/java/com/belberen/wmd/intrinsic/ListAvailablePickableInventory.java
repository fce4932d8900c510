package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.cache.CacheManager;
import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

/**
 * This intrinsic implements the list available pickable inventory command.
 **/
public class ListAvailablePickableInventory
{
    /**
     * Entry point to do all the work of 'List Available Pickable Inventory'
     * command.
     * @param moca moca context
     * @param prtnum partnum
     * @param prtClientId partnum client ID
     * @param invsts inventory status
     * @param srcare source area
     * @param areaList source area list
     * @param ordinv orderinv
     * @param frsdte frshn date
     * @param minShelfHrs minimum shelf hours
     * @param catchQtyFlg flag indicating whether to use catch qty
     * @param whId warehouse id
     * @param pckqty pick qty
     * @param locCapPckPct location capacity pick percent
     * @return invsum results data
     * @throws MocaException cmd error
     */
    public MocaResults execListAvailablePickableInventory(
            MocaContext moca,
            String prtnum,
            String prtClientId,
            String invsts,
            String srcare,
            String areaList,
            String ordinv,
            String frsdte,
            Integer minShelfHrs,
            Integer catchQtyFlg,
            String whId,
            Integer pckqty,
            Integer locCapPckPct) throws MocaException {
            
        String buffer = "";
        String frsWhereClause = "";
        String shlfWhereClause = "";
        String prtNumWhereClause = "";
        String prtClientIdWhereClause = "";
        String invStsWhereClause = "";
        String srcAreaWhereClause = "";
        String catQtyWhereClause = "";
        
        String orderBy = "";

        // Bind values for the where clauses
        List<MocaArgument> args = new ArrayList<MocaArgument>();

    	//
    	// Set the MOCA context
    	// The MOCA context is used frequently throughout this class
    	//
    	_moca = moca;

    	// Absent or non-positive arguments get neutral values. A min shelf of -1 skips the shelf
    	// clause, a pick qty of 0 never exceeds a threshold, and a cap percent of 0 turns off the
    	// capacity filter.
    	Integer localMinShelfHrs = (minShelfHrs != null && minShelfHrs > 0) ?
    	                            minShelfHrs : -1;
    	Integer localPickQty = (pckqty != null && pckqty > 0) ?
    	                            pckqty : 0;
    	Integer localLocCapPckPct = (locCapPckPct != null && locCapPckPct > 0) ?
    	                            locCapPckPct : 0;

    	//
    	// Set the where clause based on the parmeters given such as prtnum.
    	//

    	//
    	// If a prtnum is given, add to condition check
    	// just add an invsum where condition so that the publish data/select and
    	// verification code does not get too fancy
        //
        if (prtnum != null && prtnum.trim().length() > 0)
        {
            prtNumWhereClause += " and invsum.prtnum = @prtnum";
            args.add(new MocaArgument("prtnum", prtnum));
        }
        
    	//
    	// If a prtClientId is given, add to condition check
    	// just add an invsum where condition so that the publish data/select and
    	// verification code does not get too fancy
        //
        if (prtClientId != null && prtClientId.trim().length() > 0)
        {
            // The lookup only checks that the client id exists. A failure is traced and rethrown,
            // and its rows are never read.
            buffer = " get client id where client_id = @client_id";

            try
            {
                res = _moca.executeCommand(buffer, new MocaArgument("client_id", prtClientId));
            }
            catch (MocaException ex)
            {
                if (res != null)
                {
                    res.close();
                }

                _moca.trace("Invalid client id");
                throw ex;
            }
            
            prtClientIdWhereClause += " and invsum.prt_client_id = @prt_client_id";
            args.add(new MocaArgument("prt_client_id", prtClientId));
        }
        
        //
        // A warehouse is required
        //
        if (whId == null || whId.trim().length() == 0)
        {
            // The warehouse check comes after the client id lookup, so an invalid client id is
            // reported even when wh_id is also missing.
            throw new MissingArgumentException("wh_id");
        }
        args.add(new MocaArgument("wh_id", whId));

    	//
    	// If a warehouse area is given, add to condition check
    	// just add an invsum where condition so that the publish data/select and
    	// verification code does not get too fancy
    	//
    	if ((areaList != null) && (areaList.trim().length() > 0)) 
        {
            // An area list takes precedence over srcare. Each area gets its own bind argument, so
            // "'A1', 'B''2', C" becomes "in (@arecod_0, @arecod_1, @arecod_2)" bound to A1, B'2
            // and C.
            List<String> areas = splitAreaList(areaList);
            StringBuilder inList = new StringBuilder();
            for (int i = 0; i < areas.size(); ++i)
            {
                String argName = "arecod_" + i;
                if (i > 0)
                {
                    inList.append(", ");
                }
                inList.append("@").append(argName);
                args.add(new MocaArgument(argName, areas.get(i)));
            }
            srcAreaWhereClause += " and invsum.arecod in (" + inList + ")";
        }
        else if ((srcare != null) && (srcare.trim().length() > 0))
        {
            srcAreaWhereClause += " and invsum.arecod = @srcare";
            args.add(new MocaArgument("srcare", srcare));
        }

    	//
    	// If a invsts is given, add to condition check
    	//
    	if ((invsts != null) && (invsts.trim().length() > 0))
        {
            // Rows with a null invsts also match a given status.
            invStsWhereClause += " and (invsum.invsts = @invsts"
                                + " or invsum.invsts is null) ";
            args.add(new MocaArgument("invsts", invsts));
        }

    	//
    	// Load the order by policy
    	// IF the order by policy was passed in, load that, otherwise use
    	// default order by policy
    	//
    	if ((ordinv != null) && (ordinv.trim().length() > 0))
        {
    	    orderBy = sLoadPolicy(ordinv, whId);
        }
    	else
        {
            orderBy = sLoadPolicy("LOCATION-ORDER-BY", whId);
        }

    	//
    	// If the order by clause has allocate to empty location sequence and
    	// allocate to empty date, verify that we are in an area where allocate
    	// to empty is set to true
    	//
    	if (((orderBy.contains("ateseq")) || (orderBy.contains("atedte"))) 
             && (srcare != null) && (srcare.trim().length() > 0))
        {
            orderBy = adjustOrderByClauseForAllocateToEmpty(srcare, whId, orderBy);
        }

    	//
    	// If frshn date is given, add to condition check
    	// just add an invsum where condition so that the publish data/select and
    	// verification code does not get too fancy
    	//
    	if ((frsdte != null) && (frsdte.trim().length() > 0))
        {
            // frsdte must be a 14 digit year, month, day, hour, minute, second string to match
            // this format mask.
            frsWhereClause += " and invsum.new_expire_dte > to_date(@frsdte, '" +
                    				"YYYYMMDDHH24MISS" + "') ";
            args.add(new MocaArgument("frsdte", frsdte));
        }

    	//
    	// If minShelfHrs is > 0 check to see if frsdte is > ...
    	//
    	if (localMinShelfHrs > 0)
        {
            // Hours are turned into days, so 36 hours adds 1.5 to sysdate. The value is appended
            // to the text rather than bound, and it is always a positive Integer at this point.
            shlfWhereClause += " and invsum.new_expire_dte > " +
    		    			"sysdate+          /*=moca_util.days(*/(" + localMinShelfHrs +
    		                    "/24.0) /*=)*/";        
        }

    	//
    	// If checking inventory catch qty, add to condition check
    	//
    	if ((catchQtyFlg != null) && (catchQtyFlg > 0))
        {
    		// This clause requires some catch quantity that is not yet committed.
    		catQtyWhereClause += " and invsum.catch_qty > invsum.com_catch_qty ";
        }
    	
    	//
    	// Run the execute command to get available picks
    	//
        buffer  = "publish data " +
        		"   where pckqty =  " + localPickQty + "|" +
        		"[select invsum.wh_id, aremst.arecod, " +
        		"        invsum.stoloc, invsum.untqty, invsum.comqty, " +
        		"        invsum.untpal, invsum.untcas, invsum.invsts, " +
        		"        locmst.curqvl, locmst.devcod, " +
        		"        locmst.maxqvl, " +
        		"        invsum.olddte, invsum.newdte, " +
        		"        invsum.old_expire_dte, invsum.new_expire_dte, " +
        		"        invsum.rowid,  aremst.loccod, aremst.pckcod, " +
        		"        aremst.lodflg, aremst.subflg, aremst.dtlflg " + 
        		"   from aremst, locmst, invsum, zonmst " + 
        		"  where locmst.arecod = invsum.arecod " +
        		"    and locmst.stoloc = invsum.stoloc " +
        		"    and locmst.wh_id  = invsum.wh_id " +
        		"    and locmst.wh_id  = zonmst.wh_id " +
                "    and locmst.wrkzon = zonmst.wrkzon " +
                "    and aremst.arecod = locmst.arecod " + 
                "    and aremst.wh_id  = locmst.wh_id " +
                prtNumWhereClause + prtClientIdWhereClause +  srcAreaWhereClause +
        		"    and invsum.wh_id  = @wh_id" +
        		invStsWhereClause +
        		"    and locmst.locsts <> '" + "I" + "'" +
        		"    and locmst.useflg = 1" +
        		"    and locmst.pckflg = 1" +
        		"    and locmst.cipflg = 0" +
        		"    and zonmst.oosflg <> 1" +
        		"    and invsum.untqty > invsum.comqty " +
        		catQtyWhereClause +
        		shlfWhereClause +
        		frsWhereClause +
        		orderBy +
        		"]";
        
        try
        {
        	// The cast assumes the command returns editable results, because rows get a new column
        	// and may be removed below.
        	eRes = (EditableResults)_moca.executeCommand(buffer,
        	        args.toArray(new MocaArgument[args.size()]));
        }
        catch (MocaException ex)
        {
            _moca.trace("Unable to execute");
            throw ex;
        }
        
        //
        // Set the uom_list column in the out resultset
        //
        eRes.addColumn("uom_list", MocaType.STRING);

        while (eRes.next())
        {
        	// Each row runs one UOM lookup for its area, and these lookups are not cached.
        	eRes.setStringValue("uom_list", getAreaUomListForArea(eRes.getString("arecod"), whId));
        }
        
        //
        // Process the filter by max pick percentage
        //
        if (localLocCapPckPct > 0)
        {
        	// The uom_list loop left the cursor past the last row, so it must be rewound before
        	// filtering.
        	eRes.reset();
        	// The unit cache starts fresh on each filtered call.
        	qvlUnitMap = new HashMap<String, Double>();

	        while (eRes.next())
	        {
	        	double qvlForLoc = calculateMaxQvlForLocation(prtnum,
							                                  prtClientId,
							                                  eRes.getString("loccod"),
							                                  eRes.getInt("maxqvl"), 
							                                  whId);
	        	
	            // With an 80 percent cap and 50 for the location, the threshold is 40, so a pick
	            // qty of 45 removes the row. When the location calculation yields 0, any positive
	            // pick qty removes the row.
	            double quantity = (localLocCapPckPct / 100.0) * qvlForLoc;
	            
	            _moca.trace("Loc Max Pck Thresh: " + localLocCapPckPct);
	            _moca.trace("Qvl for location: " + qvlForLoc);
	            _moca.trace("Quantity: " + quantity);
	            _moca.trace("local pick quantity: " + localPickQty);
	            
	            if (localPickQty > quantity)
	            {
	            	_moca.trace("Location for threshold: " + eRes.getString("stoloc"));
	            	_moca.trace("Location will be skipped as pick quantity is greater than " +
	            			    "area's maximum pick threshold. ");
	            	
	            	// Rows are removed while the results are being iterated.
	            	eRes.removeRow();
	            }
	        }
        }
        
        return eRes;

    }    
    
    /**
     * Splits a comma separated area list, with or without single quotes
     * around each area, into the individual area codes.
     * @param areaList source area list
     * @return the area codes
     */
    private static List<String> splitAreaList(String areaList)
    {
        List<String> areas = new ArrayList<String>();
        // Splits on commas. Surrounding single quotes are stripped and doubled quotes inside them
        // are undone. Items that end up empty are dropped, so "A,,B" gives A and B.
        for (String item : areaList.split(","))
        {
            String area = item.trim();
            if (area.length() >= 2 && area.startsWith("'") && area.endsWith("'"))
            {
                area = area.substring(1, area.length() - 1).replace("''", "'");
            }
            if (area.length() > 0)
            {
                areas.add(area);
            }
        }
        return areas;
    }

    /**
     * Removes the allocate to empty columns (ateseq, atedte) from the order by
     * clause when the area is configured for allocating to empty.
     * @param arecod source area
     * @param whId warehouse id
     * @param orderBy order by clause
     * @return the adjusted order by clause
     */
    private String adjustOrderByClauseForAllocateToEmpty(String arecod,
    													 String whId, 
            						 					 String orderBy) 
    {
        // The select throws when no row is found, and the catch then returns orderBy unchanged.
        // The allocate to empty columns are stripped only when the area has atecod 'D'.
        try
        {
            // See if area is set for "Allocate to Empty"
            _moca.executeCommand(" [select 1 "
                                 + "   from aremst "
                                 + "  where arecod = @arecod"
                                 + "    and wh_id  = @wh_id"
                                 + "    and atecod = '" + "D" + "']",
                                 new MocaArgument("arecod", arecod),
                                 new MocaArgument("wh_id", whId));
            // Keeps only the text after "order by ", so "order by locmst.ateseq, invsum.olddte" is
            // rebuilt as "order by  invsum.olddte".
            orderBy = orderBy.substring(orderBy.indexOf("order by ") 
                        + "order by ".length());
            String strTokens[] = orderBy.split("[,]");
            orderBy = "order by ";
            for (int i = 0; i < strTokens.length ; ++i)
            {
                if (!(strTokens[i].contains("ateseq")) 
                      && !(strTokens[i].contains("atedte")))
                {
                    orderBy += strTokens[i] + ",";
                }    
            }
            // Remove the comma from the last field.
            if (orderBy.endsWith(","))
            {
                orderBy = orderBy.substring(0, orderBy.length() - 1);
            }
            
            // Verify length of string
            if (orderBy.equals("order by "))
            {
                _moca.trace("Order by policy just contains locmst.ateseq" +
                            " and locmst.atedte, but area not configured for " +
                            "Allocating to Empty. Hence defaulting to " +
                            "olddte, curqvl");
                orderBy = "order by invsum.olddte, locmst.curqvl";
            }
        }
        catch (MocaException e)
        {
            // Do nothing . . the area is not set for "Allocate To Empty"
        }
        
        return orderBy;
    }

    /**
     * This method calculates the maximum location quantity based on location
     * category and part packaging.
     * @param String Partnumber to find
     * @param String Client Id to find
     * @param String Location category
     * @param Integer Maximum location quantity
     * @param String Warehouse to use to find location
     */
    private double calculateMaxQvlForLocation(String prtnum,
    										  String prtClientId,
    										  String loccod, 
            						          Integer maxqvl,
            						          String whId) throws MocaException 
    {
        // Stays 0 when no footprint row is found, and the caller then treats the location's
        // threshold as 0.
        double quantity = 0;
        
        // If the location is "E" for "Empty", return the maximum quantity as
        // this will not take quantities into account.
        if ("E".equals(loccod))
        {
        	// Location category E uses maxqvl as is, with no unit conversion.
        	quantity = maxqvl;
        }
        else
        {
        	boolean usePalletCalc = false;
        	
            // First see if we cached this one
            String key = prtnum + "|" + prtClientId + "|" + whId + "|" + loccod;

            // This quantity is the number of units 
            double qvlUnit = 0;

            if (qvlUnitMap.containsKey(key))
            {
            	qvlUnit = qvlUnitMap.get(key);
            	
            	// Indicate whether this is a pallet qty . .to do the multiply instead of divide
            	if (!"V".equals(loccod) && !"L".equals(loccod))
            	{
            		usePalletCalc = true;
            	}
            }
            else
            {
            	String selectClause = "";
            	String detailField = "cas_flg";
            	
            	if ("V".equals(loccod))
            	{
            		// V gives volume per each, L gives length per each, and any other category
            		// gives units per pallet from the pal_flg detail.
            		selectClause  = " (pd1.hgt * pd1.wid * pd1.len) / pd1.untqty qvl_per_ea ";
            	}
            	else if ("L".equals(loccod))
            	{
            		selectClause = " pd1.len / pd1.untqty qvl_per_ea ";
            	}
            	else
            	{
            		selectClause = " pd1.untqty untpal ";
            		detailField = "pal_flg";
            		usePalletCalc = true;
            	}
            	
            	String cmd = 
        	        String.format(
              		 "select %s " +
              		 "                                      " +
              		 "  from prtftp pf                               " +
              		 "  left outer join prtftp_dtl pd1                 " +
              		 "    on (pf.prtnum        = pd1.prtnum)          " +
                     "   and (pf.prt_client_id = pd1.prt_client_id)   " +
              		 "   and (pf.wh_id         = pd1.wh_id)           " +
              		 "   and (pf.ftpcod        = pd1.ftpcod)          " +
              		 "   and (pd1.%s           = :%s)                " +
              		 " where pf.prtnum         = :prtnum              " + 
              		 "   and pf.prt_client_id  = :prt_client_id       " + 
              		 "   and pf.wh_id          = :wh_id               " +
              		 "   and pf.defftp_flg     = :defftp_flg",
            		selectClause, detailField, detailField);
        	
            	try
            	{
                	// executeSQL binds by :name, unlike the @name arguments used with
                	// executeCommand.
                	MocaResults qvlRes = _moca.executeSQL(cmd,
                				                          new MocaArgument("prtnum", prtnum),
                				                          new MocaArgument("prt_client_id", prtClientId),
                			    					      new MocaArgument("wh_id", whId),
                			    					      new MocaArgument("defftp_flg", 1),
                			    					      new MocaArgument(detailField, 1));
                	qvlRes.next();
                	
                	// Set the unit of measure to be either pallets or qvl_per_ea depending on result
                	if (usePalletCalc)
                	{
                		// untpal is read as an int, while qvl_per_ea keeps its fraction.
                		qvlUnit = qvlRes.getInt("untpal");
                	}
                	else
                	{
                		qvlUnit = qvlRes.getDouble("qvl_per_ea");
                	}
                	
                	// Only successful lookups are cached. A not found result leaves qvlUnit at 0
                	// and is queried again next time.
                	qvlUnitMap.put(key, qvlUnit);
            	}
            	catch (NotFoundException noQvlEx)
            	{
            		LOG.trace("NotFoundException thrown..." + noQvlEx.getErrorCode());
            	}
            }
            	
            // For pallets, maxqvl 2 and 48 units per pallet give 96. Otherwise maxqvl 100 and 0.5
            // per each give 200 units. A unit of 0 leaves the quantity at 0.
            if (usePalletCalc && qvlUnit > 0)
            {
            	// If this was pallet calc, then we want to multiple the pallets * pallet size
            	// THis will give us how much qvl to allow
            	quantity = maxqvl * qvlUnit;
            }
            else if (qvlUnit > 0)
            {
            	// If this was NOT pallet calc, then we want to divide the maxqvl / average unit size
            	// This will give us how many units to allow based on the max quantity
            	quantity = maxqvl / qvlUnit;
            }
        }
        
        return quantity;
    }

    /**
     * This method will return the list of UOM codes associated with the given
     * area.
     * @param areaCode
     * @param whId
     * @return the UOM string
     * @throws MocaException
     */
    private String getAreaUomListForArea(String areaCode, String whId) throws MocaException
    {
        MocaResults uomList = _moca.executeCommand("  list uom codes for area "
		                                           + " where arecod = @arecod "
		                                           + "   and wh_id  = @wh_id",
                                                   new MocaArgument("arecod", areaCode),
                                                   new MocaArgument("wh_id",  whId));

        try
        {
            uomList.next();
            // Only the first row's uomcod is returned.
            return uomList.getString("uomcod");
        }
        finally
        {
            uomList.close();
        }
    }
    
    /**
	 * Load up the order by policy from the policy maintenance
	 * @param polVal policy value
	 * @param whId warehouse ID
	 * @throws MocaException mocaErr
	 * @return String with order by clause
	 */
	public String sLoadPolicy(String polVal, String whId) throws MocaException {
		// Policies are cached per policy value and warehouse. A cache hit skips both the built in
		// prefix and the policy query.
		String key = polVal + "|" + whId;
		
		// Miss, and look up the policy
		if (!ordInvPol.containsKey(key))
		{
	        String buffer = "";
	        String orderByString = "";
	        String orderByValue = "";
	        long orderByError = 0;
	    	long rowCount = 0;
	    	long numrows = 0;
	    	orderByError  = 0;
	    	String orderByColumn = "";
	        
	    	if (polVal.equals("FEFO-ORDER-BY") ||
	    		polVal.equals("FEFO-ORDER-BY-ABSOLUTE"))
	        {
	            // The 'J' format yields Julian day numbers, so the difference is days until
	            // expiry. Soonest expiring stock comes first.
	            orderByString = "order by to_number(to_char(invsum.old_expire_dte, 'J')) - to_number(to_char(sysdate, 'J')) asc";
	        }
	        else
	        {
	            if (polVal.equals("LEFO-ORDER-BY") ||
	        		polVal.equals("LEFO-ORDER-BY-ABSOLUTE") )
	            {
	                // Latest expiring stock comes first.
	                orderByString = "order by to_number(to_char(invsum.new_expire_dte, 'J')) - to_number(to_char(sysdate, 'J')) desc"; 
	            }
	            else
	            {
	                if (polVal.equals("FIFO-ORDER-BY") ||
	                	polVal.equals("FIFO-ORDER-BY-ABSOLUTE"))
	                {
	                    orderByString = "order by invsum.olddte asc";
	                }
	                else
	                {
	                	if (polVal.equals("LIFO-ORDER-BY") ||
	                		polVal.equals("LIFO-ORDER-BY-ABSOLUTE"))
	                	{
	                        orderByString = "order by invsum.newdte desc";
	                	}
	                }
	            }
	        }
	    	
	    	// Policy rows are read in srtseq order. Each row's rtstr1 is appended after any built
	    	// in prefix.
	    	buffer = "[select * from poldat_view "
	    			+ "  where polcod = @polcod" 
	    			+ "   and polvar = @polvar"
	    			+ "   and polval = @polval" 
	    			+ "   and wh_id  = @wh_id"
	    			+ " order by srtseq]";
	    	
	        try
	        {
	            res = _moca.executeCommand(buffer, new MocaArgument("polcod",  "ALLOCATE-INV"),
	            		                           new MocaArgument("polvar",  "ORDER-INV"),
	            		                           new MocaArgument("polval",  polVal),
	            		                           new MocaArgument("wh_id",   whId));
	        }
	        catch(MocaException ex)
	        {
	            orderByError = 1;
	        }
	        
	        // Only read the policy rows when the lookup succeeded
	        if (orderByError == 0)
	        {
	            // The row count decides which rows get a trailing comma. With prefix "order by
	            // invsum.olddte asc" and rows a, b, the result is "order by invsum.olddte asc, a,
	            // b". Without a prefix it is "order by a, b".
	            numrows = res.getRowCount();
	
	            while (res.next())
	            {
	                rowCount += 1;
	                orderByValue = res.getString("rtstr1");
	                if (orderByValue != null)
	                {
	                    orderByColumn = orderByValue.trim();
	                    if (rowCount == 1)
	                    {
	                        if (orderByString.isEmpty())
	                        {
	                            orderByString = orderByString + "order by ";
	                        }
	                        else
	                        {
	                            orderByString = orderByString + ",";
	                        }
	                    }
	                    if (rowCount < numrows)
	                    {
	                        orderByColumn = orderByColumn.trim() + ",";
	                    }
	                    orderByString = orderByString.trim() + " " + orderByColumn.trim();
	                }
	                else
	                {
	                    if (rowCount == numrows && orderByString.endsWith(","))
	                    {
	                        int commaIndex = orderByString.toString().length() - 1;
	                        orderByString = orderByString.toString().substring(0, commaIndex);                
	                    }
	                }
	            }
	        
	           	res.close();
	        }
	        
	        // A failed or empty lookup returns the default but is not cached, so the next call
	        // queries again.
	        if (orderByError > 0 || orderByString.isEmpty())
	        {
	            _moca.trace("Failed to load order by policy - defaulting to olddte, curqvl");
	            orderByString = "order by invsum.olddte, locmst.curqvl";
	        }
	        else
	        {
	        	ordInvPol.put(key, orderByString);
	        }
	        
	
	        return orderByString;
		}
		else
		{
			return ordInvPol.get(key);
		}
	}

    // Command state shared by the methods of this class
    private MocaContext _moca;
    private  MocaResults res = null;
    private  EditableResults eRes = null;
    private Map<String, Double> qvlUnitMap = new HashMap<String, Double>();
    /**
     * The order by cache is obtained by name from CacheManager, so its entries are not tied to
     * this object.
     */
    private ConcurrentMap<String, String> ordInvPol = CacheManager.getCache(
            "wm-rotation-order-by", new InfinispanCacheProvider(), null, null);

    // Logger object
    private static final Logger LOG =
        Logger.getLogger(ListAvailablePickableInventory.class);
}
