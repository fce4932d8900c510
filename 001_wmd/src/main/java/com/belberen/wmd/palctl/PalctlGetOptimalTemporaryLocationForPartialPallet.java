/*
 * Picks a storage location in a temporary area for a partial pallet, favouring locations whose
 * travel sequence is closest to the source location's. The command method validates and trims its
 * four arguments. It then reads whether INV asset tracking is enabled, the source travel sequence
 * and the area's location code, and lists area locations with free capacity. getQvlOfPallet turns
 * the pallet into a quantity value in the unit the location code implies, and the first listed
 * location that can absorb it is returned. On normal return the result has exactly one temp_loc
 * row, holding an empty string when nothing fits.
 */
package com.belberen.wmd.palctl;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

/**
 * "GetOptimalTemporaryLocationForPartialPallet" Moca command implementation
 * 
 * Get optimal temporary location for partial pallet.
 */
public class PalctlGetOptimalTemporaryLocationForPartialPallet  {
    /** The MOCA context */
    private MocaContext _moca;
    /**
     * Constructs a new instance of this object.
     */
    public PalctlGetOptimalTemporaryLocationForPartialPallet () {
        // The context is captured once here, while logging and tracing below call
        // MocaUtils.currentContext() directly.
        _moca = MocaUtils.currentContext();
    }
    
    /**
     * Execute the Moca command
     * 
     * @param srcloc_i    Source location (Required)
     * @param temp_area_i Temporary area (Required)
     * @param wh_id_i     Warehouse Id (Required)
     * @param pallet_id_i Pallet Id (Required)
     * @return <code>MocaResults</code> containing one row with the column temp_loc,
     *         empty if no suitable location was found.
     */
    public MocaResults execPalctlGetOptimalTemporaryLocationForPartialPallet(
    		 String srcloc_i,
    		 String temp_area_i,
    		 String wh_id_i,
             String pallet_id_i) throws MocaException {

        // rs is reused for every query below; each block checks it for null and rows before
        // reading.
        MocaResults rs   = null;
        EditableResults returnResults = new SimpleResults();
        String buffer=null;
        String srctrvseq=null;
        String loccod=null;
        // totqty stays 0 when no candidate locations are listed, and that value appears in the
        // not-found trace.
        long totqty=0;
        long maxqvl=0;
        long pndqvl=0;
        long curqvl=0;
        boolean assetcat_flg = false;
        boolean found_loc = false;
        
        // Blank or whitespace-only arguments count as missing; the values are trimmed afterwards,
        // so queries receive them without surrounding spaces.
        if(srcloc_i == null || srcloc_i.trim().length() == 0)
        {
            throw new MissingArgumentException("srcloc");
        }
        if (temp_area_i == null || temp_area_i.trim().length() == 00){
            throw new MissingArgumentException("temp_area");
        }
        if (wh_id_i == null || wh_id_i.trim().length() == 00){
            throw new MissingArgumentException("wh_id");
        }
        if (pallet_id_i == null || pallet_id_i.trim().length() == 00){
            throw new MissingArgumentException("pallet_id");
        }
        srcloc_i = srcloc_i.trim();
        temp_area_i = temp_area_i.trim();
        wh_id_i = wh_id_i.trim();
        pallet_id_i = pallet_id_i.trim();
        
        
        /*check if asset tracking is enabled or not*/
        
        //build command string
        try
        {
        	// The ena_flg returned here decides, for location codes L and V, whether the pallet's
        	// quantity value comes from the asset-aware command instead of SQL.
        	buffer = "check asset category enabled configuration" + 
	    	"   where asset_cat = 'INV' " + 
		 	"   and wh_id     = @wh_id";
        	rs = _moca.executeCommand(buffer,
        			new MocaArgument("wh_id", wh_id_i));	 
        }
        catch(MocaException ex)
        {
        	MocaUtils.currentContext().logError(
            "Failed to get asset tracking configuration");
        	// Failures are logged and rethrown, so no location is chosen without the
        	// configuration.
        	throw ex;
        }
        
        // Without a returned row, assetcat_flg stays false.
        if(rs!=null && rs.getRowCount() > 0 && rs.next()) 
        {
        	assetcat_flg = rs.getBoolean("ena_flg");
        	rs.close();
        }
        
        
        // Get the travel sequence of the source location
        try
	    {
        	//build command string
        	buffer = 
	    	"[select trvseq srctrvseq " + 
	      	"   from locmst" +  
	  	    "   where stoloc = @srcloc" + 
		 	"    and wh_id  = @wh_id]";
        	// The source location's travel sequence is the reference point for ranking candidate
        	// locations by distance below.
        	rs = _moca.executeCommand(buffer,
        			new MocaArgument("srcloc", srcloc_i),
        			new MocaArgument("wh_id", wh_id_i));
		 }
		 catch(MocaException ex )
		 {
			MocaUtils.currentContext().logError("Unable to get srctrvsea");
        	throw ex;
		 }
		 // Remember the travel sequence if a record was found
		 if (rs!=null && rs.getRowCount() > 0 && rs.next()) 
		 {
			 // If the source location is not found, srctrvseq stays null and is still bound into
			 // the ordering expression of the candidate query.
			 srctrvseq = rs.getString("srctrvseq");
			 rs.close();
		 }
		 
        // Get the location code of the temporary area
        try
	    {
        	//build command string
        	buffer = 
	    	"[select loccod " + 
	      	"   from aremst" +  
	  	    "   where arecod = @temp_area" + 
		 	"    and wh_id  = @wh_id]";
        	// The area's loccod selects the quantity unit in getQvlOfPallet: P for pallets, E for
        	// eaches, L for length, V for volume.
        	rs = _moca.executeCommand(buffer,
        			new MocaArgument("temp_area", temp_area_i),
        			new MocaArgument("wh_id", wh_id_i));
		 }
		 catch(MocaException ex )
		 {
			MocaUtils.currentContext().logError("Unable to get loccod");
        	throw ex;
		 }
		 // Remember the location code if a record was found
		 if (rs!=null && rs.getRowCount() > 0 && rs.next()) 
		 {
			 loccod = rs.getString("loccod");
			 rs.close();
		 }
		 
		 
		 
		/*Get location suited to the above criteria*/
		try
		{
			// The column is declared before the query, so both the found and the not-found paths
			// can add a row to it.
			returnResults.addColumn("temp_loc",MocaType.STRING);
			//build command string
			//All locations of the temporary area with free capacity, closest
			//travel sequence to the source location first
			buffer = 
					"[select * " + 
		      	"   from locmst" +  
		  	    "   where arecod = @temp_area" + 
			 	"    and wh_id  = @wh_id" +
			 	"    and maxqvl > curqvl + pndqvl " +
				"  order by abs(to_number(trvseq) - to_number(@srctrvseq)) ]";
			// The SQL keeps only locations whose maxqvl exceeds current plus pending and sorts
			// them by absolute travel-sequence distance. With a source at 100, locations at 95 and
			// 110 come back in that order (distance 5, then 10).
			rs = _moca.executeCommand(buffer,
					new MocaArgument("temp_area", temp_area_i),
					new MocaArgument("wh_id", wh_id_i),
					new MocaArgument("srctrvseq", srctrvseq));
						  
		}
		catch(MocaException ex )
		{
			MocaUtils.currentContext().logError("Unable to get temp location available");
			// A no-rows error is treated as an empty candidate list and leads to the empty
			// temp_loc row; any other error is rethrown.
			if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
				throw ex;
			}
			rs = null;
		}
		// The pallet's value is computed only when candidates exist, so the inventory query is
		// skipped otherwise.
		if (rs!=null && rs.getRowCount() > 0){
			totqty =getQvlOfPallet(pallet_id_i,wh_id_i,loccod,assetcat_flg);
			// Search for a location in available given area and is closest to the source location
			while(rs!= null && rs.next()){
				maxqvl=rs.getInt("maxqvl");
				curqvl=rs.getInt("curqvl");
				pndqvl=rs.getInt("pndqvl");
				//if the location has the capacity to hold the pallet enter it into the results
				if(maxqvl >= totqty+curqvl+pndqvl){
					found_loc = true;
					returnResults.addRow();
					MocaUtils.currentContext().trace ("Found " + rs.getString("stoloc") + " as suitable location for " + pallet_id_i + " with qvl = " + totqty);
					returnResults.setStringValue("temp_loc",rs.getString("stoloc"));
					// Stops at the first fit, which given the ordering is the closest by travel
					// sequence.
					break;
				}
				
			}
			rs.close();
		}
		// Covers both no candidates and no candidate large enough; the caller gets temp_loc as an
		// empty string rather than no rows.
		if(!found_loc){
			MocaUtils.currentContext().trace ("Cannot find a suitable location for " + 
					pallet_id_i + " with qvl = " + totqty);
			returnResults.addRow();
			returnResults.setStringValue("temp_loc", "");
		}
		
		return returnResults;
    }
	        
    /**
     * Returns the pallet's size in the unit the area's location code uses, for comparison with
     * locmst capacities. A location code matching none of the branches returns 0.
     */
    private int getQvlOfPallet(String pallet_id,
							   String wh_id,
							   String loccod,
							   boolean assetcat_flg)throws MocaException{
		MocaResults rs   = null;
        String buffer=null;
        int totqty = 0;
      // Compute the pallet's quantity value according to the area's location code
      if (loccod.equals("P"))
      {
      	MocaUtils.currentContext().trace("Loccod = Pallet ");
      	// Pallet areas count capacity in whole pallets, so any pallet counts as 1 regardless of
      	// contents.
      	totqty = 1;
      }
      else if (loccod.equals("E"))
      {
      	MocaUtils.currentContext().trace("Loccod = Eaches ");
      	// Eaches sum the unit quantities of all details under the load; details of 12 and 30 units
      	// give 42.
      	buffer = 
	      	"[select sum(invdtl.untqty) totqty " + 
	      	"   from invdtl," +
	  	    "         invsub," +
	  	    "         invlod" + 
		 	"   where invdtl.subnum = invsub.subnum " +
		 	"    and invsub.lodnum = invlod.lodnum " +
		 	"    and invlod.lodnum = @pallet_id" +
		 	"    and invlod.wh_id  = @wh_id]";
      	try
      	{
      		rs = _moca.executeCommand(buffer,
      				new MocaArgument("pallet_id", pallet_id),
      				new MocaArgument("wh_id", wh_id));
      	}
      	catch(MocaException ex)
      	{
      		MocaUtils.currentContext().logError(
                "Unable to get qvl of pallet");
      		throw ex;
      	}
	     if (rs!=null && rs.getRowCount() > 0 && rs.next()) 
		 {
			 // totqty keeps 0 if the query returns no row.
			 totqty = rs.getInt("totqty");
			 rs.close();
		 }
      }
      else if (loccod.equals("L") && !assetcat_flg)
      {
      	MocaUtils.currentContext().trace("Loccod = Length ");
      	// Length multiplies the case length by the number of cases for each length and
      	// units-per-case group, then sums the groups. 30 units at 10 per case with case length 4
      	// gives 4 × 3 = 12. The 1.0 factor keeps partial cases, so 25 units gives 10.
      	buffer = 
      		"[select sum(invtbl.invqvl) totqty" + 
	  		"    from (select pfd.len *" + 
	  		"                 (sum(invdtl.untqty) * 1.0 /" + 
	  		"                 invdtl.untcas) invqvl" + 
	  		"            from invlod," + 
	  		"                 invsub," + 
	  		"                 invdtl," + 
	  		"                 prtftp left outer join prtftp_dtl pfd" + 
	  		"              on (prtftp.prtnum        = pfd.prtnum)" + 
	  		"             and (prtftp.prt_client_id = pfd.prt_client_id)" + 
	  		"             and (prtftp.wh_id         = pfd.wh_id)" + 
	  		"             and (prtftp.ftpcod        = pfd.ftpcod)" + 
	  		"             and (pfd.cas_flg          = 1)" + 
	  		"           where invlod.lodnum         = invsub.lodnum" + 
	  		"             and invsub.subnum         = invdtl.subnum" + 
	  		"             and invdtl.prtnum         = prtftp.prtnum" + 
	  		"             and invdtl.prt_client_id  = prtftp.prt_client_id" + 
	  		"             and invlod.wh_id          = prtftp.wh_id" + 
	  		"             and ((invdtl.ftpcod       = prtftp.ftpcod)" + 
	  		"              or (invdtl.ftpcod        is null" + 
	  		"             and prtftp.defftp_flg     = 1))" + 
	"             and invlod.lodnum         = @pallet_id" +
    "            and invlod.wh_id          = @wh_id" +
    "          group by pfd.len, " +
    "                   invdtl.untcas) invtbl ]";
    	try
      	{
      		rs = _moca.executeCommand(buffer,
      				new MocaArgument("pallet_id", pallet_id),
      				new MocaArgument("wh_id", wh_id));
      	}
      	catch(MocaException ex)
      	{
      		MocaUtils.currentContext().logError(
                "Unable to get qvl of pallet");
      		throw ex;
      	}
      	
	     if (rs!=null && rs.getRowCount() > 0 && rs.next()) 
		 {
			 totqty = rs.getInt("totqty");
			 rs.close();
		 }
      }
      else if (loccod.equals("V") && !assetcat_flg)
      {
      	MocaUtils.currentContext().trace("Loccod = Volume ");
      	// When a sub-load holds exactly one detail, full cases use the cas_flg detail's volume and
      	// leftover units use the stk_flg detail's volume. For example, 25 units at 10 per case,
      	// case volume 2 and other volume 0.1 give 2 × 2 + 5 × 0.1 = 4.5. Sub-loads with several
      	// details use case volume times fractional cases instead.
      	buffer = 
      	"[select sum(decode(uniqueness_query.dtl_is_serialized," + 
	  	"                   1,((pd1.len * pd1.wid * pd1.hgt) *" + 
	  	"                        (invdtl.untqty * 1.0 /" + 
	  	"                        invdtl.untcas))," + 
	  	"                     ((pd1.len * pd1.wid * pd1.hgt) *" + 
	  	"                        floor(invdtl.untqty * 1.0 /" + 
	  	"                       invdtl.untcas)" + 
	  	"                       + ((pd2.len * pd2.wid * pd2.hgt)" + 
	  	"                        * (mod(invdtl.untqty," + 
	  	"                        invdtl.untcas)" + 
	  	"                       ))))) totqty" + 
	  	"   from invlod," + 
	  	"         invsub," + 
	  	"         invdtl," + 
	  	"         prtftp" + 
	  	"    left outer join prtftp_dtl pd1" + 
	  	"      on (prtftp.prtnum        = pd1.prtnum)" + 
	  	"    and (prtftp.prt_client_id = pd1.prt_client_id)" + 
	  	"    and (prtftp.wh_id         = pd1.wh_id)" + 
	  	"    and (prtftp.ftpcod        = pd1.ftpcod)" + 
	  	"    and (pd1.cas_flg          = 1)" + 
	  	"    left outer join prtftp_dtl pd2" + 
	  	"      on (prtftp.prtnum        = pd2.prtnum)" + 
	  	"     and (prtftp.prt_client_id = pd2.prt_client_id)" + 
	  	"     and (prtftp.wh_id         = pd2.wh_id)" + 
	  	"     and (prtftp.ftpcod        = pd2.ftpcod)" + 
	  	"     and (pd2.stk_flg          = 1)," + 
	  	"         (select decode (un.invdtl_count,1,0,1)" + 
	  	"                 dtl_is_serialized," + 
	  	"                 un.subnum" + 
	  	"            from (select count (*) invdtl_count," + 
	  	"                         invdtl.subnum" + 
	  	"                    from invdtl" + 
	  	"                   group by invdtl.subnum) un )" + 
	  	"                         uniqueness_query" + 
	  	"  where invlod.lodnum = invsub.lodnum" + 
	  	"     and invsub.subnum = invdtl.subnum" + 
	  	"             and invdtl.prtnum         = prtftp.prtnum" + 
	  	"             and invdtl.prt_client_id  = prtftp.prt_client_id" + 
	  	"             and invlod.wh_id          = prtftp.wh_id" + 
	  	"             and ((invdtl.ftpcod       = prtftp.ftpcod)" + 
	  	"              or (invdtl.ftpcod        is null" + 
	  	"             and prtftp.defftp_flg     = 1))" + 
	  	"     and uniqueness_query.subnum       = invsub.subnum" + 
	  	"     and invlod.lodnum                 = @pallet_id" +
	  	"    and invlod.wh_id                  = @wh_id]";
    	try
      	{
      		rs = _moca.executeCommand(buffer,
      				new MocaArgument("pallet_id", pallet_id),
      				new MocaArgument("wh_id", wh_id));
      	}
      	catch(MocaException ex)
      	{
      		MocaUtils.currentContext().logError(
                "Unable to get qvl of pallet");
      		throw ex;
      	}
      	
	     if (rs!=null && rs.getRowCount() > 0 && rs.next()) 
		 {
			 totqty = rs.getInt("totqty");
			 rs.close();
		 }
      }
      else if ((loccod.equals("L") || loccod.equals("V")) && assetcat_flg)
      {
      	MocaUtils.currentContext().trace("Loccod = Volume/Length and asset tracking is enabled ");
      	// With asset tracking enabled, L and V areas take the value from this command's curqvl
      	// column, passing the load and the location code.
      	buffer = 
      	"get inventory qvl with asset" +
      	"     where lodnum = @lodnum" +
      	"      and loccod = @loccod";
      	try
      	{
      		rs = _moca.executeCommand(buffer,
      				new MocaArgument("lodnum", pallet_id),
      				new MocaArgument("loccod", loccod));
      	}
      	catch(MocaException ex)
      	{
      		MocaUtils.currentContext().logError(
                "Unable to get qvl of pallet");
      		throw ex;
      	}
      	
	    if (rs!=null && rs.getRowCount() > 0 && rs.next()) 
		{
			 totqty = rs.getInt("curqvl");
			 rs.close();
		}
      }
      // The caller compares this value, together with curqvl and pndqvl, against each candidate's
      // maxqvl.
      return totqty;
	}

}
