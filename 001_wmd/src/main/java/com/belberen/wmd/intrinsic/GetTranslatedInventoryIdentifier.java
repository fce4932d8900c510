/*
 * Takes one scanned or typed inventory identifier and works out which warehouse level it names. It
 * returns a single row: colnam says which field matched, and the other columns carry every
 * surrounding level that could be resolved. execGetTranslatedInventoryIdentifier resolves the
 * warehouse, then passes one AddToReturn object through seven lookups in a fixed order: building,
 * area, location, load, subload, detail, then part, translated location, serial and tracking
 * number. Each lookup fills fields on that shared object in place and sets colnam only while it is
 * still empty. A lookup throws a plain Exception to stop the chain once a level is ambiguous or
 * has nothing unique below it. All lookups use the context stored in _moca by the entry method,
 * and convertFieldID keeps a per-instance flag that turns off prefix stripping after its first
 * failure.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

/***
 * <p>
 * <B>GetTranslatedInventoryIdentifier</B> queries into the Inventory system trying to determine if the input sent in belongs to
 *      a Building, an area, or others.
 */

public class GetTranslatedInventoryIdentifier
{
//the return structure
private class AddToReturn
{

    /**
     * Every field starts as an empty string, so the isEmpty() calls the lookups make on colnam,
     * arecod, stoloc, lodnum and the rest work before anything is found. Every place that sets
     * colnam first checks isEmpty(), so only the first lookup to claim the identifier decides it.
     */
    String colnam = "";
    String bldg_id = "";
    String arecod = "";
    String stoloc = "";
    String loducc = "";
    String lodnum = "";
    String lodtag = "";
    String subnum = "";
    String subucc = "";
    String subtag = "";
    /**
     * Set only by the tracking number branch of lookupAsOther.
     */
    String traknm = "";
    String dtlnum = "";
    String prtnum = "";
    /**
     * Seeded from the caller's argument; when non-empty, lookupAsOther adds it as a filter to the
     * part number translation.
     */
    String prt_client_id = "";
    /**
     * Each lookup writes the resolved warehouse id here, not the raw argument given to the entry
     * method.
     */
    String wh_id = "";
               
    public AddToReturn()
    {
        super();        
    }
 
    /*
     * Verify if the object is empty
     * 
     * @return boolean type
     */
    public boolean isEmpty()
    {
        //the variable colname has nothing on it if the object is empty
        return (colnam == null || colnam.isEmpty());
    } 
}

    /**
     * Set from the current context at the start of each execGetTranslatedInventoryIdentifier call
     * and used by convertFieldID and every lookup, so those private methods only work after the
     * entry method has stored it.
     */
    private MocaContext _moca;
	/**
	 * Starts true; convertFieldID sets it false the first time listing field identifiers fails,
	 * and nothing sets it back, so for the rest of this instance's life every selector passes
	 * through unconverted.
	 */
	private boolean _loaded = true;

	public GetTranslatedInventoryIdentifier()
	{
	}

	/**
	 * Requires a non-empty selinf and uses prt_client_id only to narrow the part lookup. When no
	 * exception escapes it returns exactly one row of fifteen string columns, and an empty colnam
	 * in that row means no level claimed the identifier. A MocaException from the warehouse
	 * command or from the last fallback of lookupAsOther reaches the caller instead of a row.
	 */
	public MocaResults execGetTranslatedInventoryIdentifier(String selinf, 
		String prt_client_id, String wh_id)
			throws MocaException
	{
        EditableResults retResults = new SimpleResults();
        AddToReturn atr = new AddToReturn();

		// Must be stored before any lookup runs, since every private method below calls through
		// _moca.
		_moca = MocaUtils.currentContext();

        // Null or empty input is rejected before any database work is done.
        if (selinf == null || selinf.isEmpty())
        {
        	throw new InvalidArgumentException("selinf");
        }
        
        // use for methods that require the part number
        if (prt_client_id != null && !prt_client_id.isEmpty())
        {
        	// A null or empty client id leaves the default empty string, which lookupAsOther reads
        	// as no client filter.
        	atr.prt_client_id = prt_client_id;
        }

        String whId = null;
        MocaResults whRes = null;
        // The warehouse passed to every lookup is the wh_id this command returns, taken from its
        // first row, rather than the raw argument.
        whRes = _moca.executeCommand("get warehouse id           " + 
        	" where wh_id = @wh_id",
				new MocaArgument("wh_id", wh_id));

        whRes.next();
        whId = whRes.getString("wh_id");
        whRes.close();
        
        // Order matters: each lookup reads fields filled by the ones before it, and the rest are
        // skipped once one throws. For example, lookupAsArea queries atr.arecod when
        // lookupAsBuilding found a single area. Because the same object is changed in place,
        // fields set before a throw still reach the result row.
        try
        {
            //look for a BUILDING
            atr = lookupAsBuilding(atr, selinf, whId);
            
            //look for a AREA
            atr = lookupAsArea(atr, selinf, whId);
            
            //look for a LOCATION
            atr = lookupAsLocation(atr, selinf, whId);
            
            //look for a LOAD
            atr = lookupAsLoad(atr, selinf, whId);
            
            //look for a SUBLOAD
            atr = lookupAsSubload(atr, selinf, whId);
            
            //look for a DETAIL
            atr = lookupAsDetail(atr, selinf, whId);
            
            //look for a part number or other identifier
            atr = lookupAsOther(atr, selinf, whId);      
           	
        }
        catch (MocaException ex)
        {
        	// MocaException errors, including the invalid identifier error from lookupAsOther, go
        	// to the caller unchanged and no row is returned.
        	throw ex;
        }
        catch (RuntimeException re)
        {
        	// A runtime error inside a lookup is a failure and is passed on.
        	throw re;
        }
        catch (Exception e)
        {
        	// Reaching here is the normal end of a search, not a failure. Runtime errors are
        	// passed on above instead of ending up here.
        	_moca.trace("We can not dig into for more information.");
        }

        // All fifteen columns are added even when most stay empty, so every returned row has the
        // same layout.
        retResults.addColumn("colnam", MocaType.STRING);
        retResults.addColumn("bldg_id", MocaType.STRING);
        retResults.addColumn("arecod", MocaType.STRING);
        retResults.addColumn("stoloc", MocaType.STRING);
        retResults.addColumn("lodnum", MocaType.STRING);
        retResults.addColumn("loducc", MocaType.STRING);
        retResults.addColumn("lodtag", MocaType.STRING);
        retResults.addColumn("subnum", MocaType.STRING);
        retResults.addColumn("subucc", MocaType.STRING);
        retResults.addColumn("subtag", MocaType.STRING);
        retResults.addColumn("traknm", MocaType.STRING);
        retResults.addColumn("dtlnum", MocaType.STRING);
        retResults.addColumn("prtnum", MocaType.STRING);
        retResults.addColumn("prt_client_id", MocaType.STRING);
        retResults.addColumn("wh_id", MocaType.STRING);
        // Only one row is written; any case with multiple matches was already cut short inside the
        // lookups.
        retResults.addRow();
        retResults.setValue("colnam", atr.colnam);
        retResults.setValue("bldg_id", atr.bldg_id);
        retResults.setValue("arecod", atr.arecod);
        retResults.setValue("stoloc", atr.stoloc);
        retResults.setValue("lodnum", atr.lodnum);
        retResults.setValue("loducc", atr.loducc);
        retResults.setValue("lodtag", atr.lodtag);
        retResults.setValue("subnum", atr.subnum);
        retResults.setValue("subucc", atr.subucc);
        retResults.setValue("subtag", atr.subtag);
        retResults.setValue("traknm", atr.traknm);
        retResults.setValue("dtlnum", atr.dtlnum);
        retResults.setValue("prtnum", atr.prtnum);
        retResults.setValue("prt_client_id", atr.prt_client_id);
        retResults.setValue("wh_id", atr.wh_id);
        return retResults;        
    }

    // This method will convert the identifier accepted by the system
    // to the correct field id in moca.
    private String convertFieldID(String field, String old_selector)
    	throws MocaException
    {
        // Lists field identifiers with sid_flg = 0 and checks each row whose var_nam equals field.
        // When that row's fld_idn is a prefix of old_selector, the prefix is dropped. Each cut
        // starts again from old_selector, not from an earlier result, so when several rows match
        // the last one wins. Example: a row with var_nam lodnum and fld_idn X turns X123 into 123,
        // while 123 with no prefix comes back unchanged.
        String command = "";
        String new_selector = old_selector;
        
        MocaResults results = new SimpleResults();
        
        // Once a listing has failed, no further listing is tried on this instance and the input
        // comes back as given.
        if (!_loaded)
        {
            new_selector = old_selector;
            return new_selector;
        }

        command = " list field identifiers where sid_flg = 0 ";
        
        try
        {
            // An empty list leaves the loop unrun and returns the selector unchanged.
            results = _moca.executeInline(command);
            while (results.next())
            {
                if (results.getString("var_nam").equals(field))
                {
                    String fldidn = results.getString("fld_idn");
                    if (old_selector.startsWith(fldidn))
                    {
                        // Only the matching prefix is removed; the rest of the input, spaces
                        // included, is kept.
                        new_selector = old_selector.substring(fldidn.length());
                    }
                }
            }
            results.close();
        }
        catch (MocaException ex)
        {   // Any MOCA exception will simply re-use the old selector and 
        	// just return - do not stop the entire operation.
            _loaded = false; // Turn OFF use the list field method.
            new_selector = old_selector;
        }        
        return new_selector;
    }     

	private AddToReturn lookupAsBuilding(AddToReturn atr, String sel, String wh_id)
    	throws Exception
    {
        // Queries area rows for a building whose id equals the converted selector, so rowcount is
        // the number of areas in that building. A MocaException from the query is swallowed and
        // leaves rowcount at 0, so the chain moves on with only wh_id changed.
        String command = "";
        String selector = "";
        MocaResults results = new SimpleResults();
        int rowcount = 0;        

        try
        {
            // This converted value is used only here; each later lookup converts sel again for its
            // own field.
            selector = convertFieldID("bldg_id", sel);

            atr.wh_id = wh_id;
            command = "[select bldg_id, arecod " +
                    "    from aremst  " +
                    " where bldg_id = @bldg_id" +
                    "    and wh_id = @wh_id]";
            results = _moca.executeInline(command,
                    new MocaArgument("bldg_id", selector),
                    new MocaArgument("wh_id", wh_id));
            rowcount = results.getRowCount();
            results.next();

            _moca.trace("Identifier is a BUILDING");
            // As the first lookup on a fresh object, a hit here claims colnam as bldg_id.
            if (atr.isEmpty())
            {
                atr.colnam = "bldg_id";
            }            
            atr.bldg_id = results.getString("bldg_id");
        }
        catch (MocaException ex)
        {
        }
        // Exactly one area row lets the area be carried forward. For example, a building holding
        // only area A1 sets arecod to A1, and lookupAsArea then queries A1 instead of the input.
        if (rowcount ==  1)
        {
            atr.arecod = results.getString("arecod");
        }
        else if (rowcount > 1)
        {
            // With two or more area rows the building cannot be narrowed, so a plain Exception
            // ends the chain; colnam and bldg_id, already set from the first row, still reach the
            // result.
            _moca.trace("Mutiple buildings found.");
            throw new Exception();
        }
        return atr;
    }
                
	private AddToReturn lookupAsArea(AddToReturn atr, String sel, String wh_id)
    	throws Exception
    {
        // The right outer join keeps an area row even when the area has no locations, leaving
        // stoloc null. rownum < 3 caps rowcount at 2, which is enough to tell one location from
        // many.
        String command = "";
        String selector = "";
        MocaResults results = new SimpleResults();
        int rowcount = 0;        

        try
        {
            selector = convertFieldID("arecod", sel);

            atr.wh_id = wh_id;
            command = "[select aremst.bldg_id, aremst.arecod, locmst.stoloc " +
                    "  from locmst right outer join aremst " +
                    "    on (locmst.arecod = aremst.arecod)" +
                    "   and (locmst.wh_id = aremst.wh_id) " +
                    " where aremst.arecod = @arecod" +
                    "   and aremst.wh_id = @wh_id" +
                    "   and rownum < 3]";
            // An area carried in from lookupAsBuilding is queried in place of the converted
            // selector.
            results = _moca.executeInline(command,
                    new MocaArgument("arecod", atr.arecod.isEmpty() ? selector : atr.arecod),
                    new MocaArgument("wh_id", wh_id));
            rowcount = results.getRowCount();
            results.next();

            if (atr.isEmpty())
            {
                atr.colnam = "arecod";
                _moca.trace("Identifier is a AREA code");
            }            
            atr.bldg_id = results.getString("bldg_id");
            atr.arecod = results.getString("arecod");
        }
        catch (MocaException ex)
        {
        }
        // One row means either a single location or an area with none; an area without locations
        // ends the chain because there is nothing below it to search.
        if (rowcount == 1) 
        {
            if (results.isNull("stoloc"))
            {
                throw new Exception();
            }
            atr.stoloc = results.getString("stoloc");
        }
        else if (rowcount > 1)
        {
            // Two rows mean the area holds several locations, so the search stops at area level.
            _moca.trace("Mutiple locations found.");
            throw new Exception();
        }
        return atr;
    }

    // LOCATION: This routine looks up for a location and then goes a level down
    // to find the container that is on this location.
    private AddToReturn lookupAsLocation(AddToReturn atr, String sel, String wh_id) 
    	throws Exception
    {
        String command = "";
        String selector = "";
        MocaResults results = new SimpleResults();
        int rowcount = 0;        
        // The flag records that the fallback translation already filled area, location and
        // warehouse, so the copy from the location query below is skipped. locationForQuery holds
        // the location the load query uses on either path.
        boolean isLocVerificationCodeEntered = false;
        String locationForQuery = "";

        try
        {
            selector = convertFieldID("stoloc", sel);

            atr.wh_id = wh_id;
            command = "[select aremst.bldg_id, aremst.arecod, locmst.stoloc " +
                    "  from aremst, locmst " +
                    " where aremst.arecod = locmst.arecod " +
                    "   and aremst.wh_id  = locmst.wh_id " +
                    "   and locmst.stoloc = @stoloc" +
                    "   and locmst.wh_id = @wh_id" +
                    "   and rownum < 3]";
            try
            {                
                // A location carried in from earlier lookups is queried instead of the converted
                // selector; only the first row is read.
                results = _moca.executeInline(command,
                        new MocaArgument("stoloc", atr.stoloc.isEmpty() ? selector : atr.stoloc),
                        new MocaArgument("wh_id", wh_id));
				results.next();
            }
            catch (MocaException ex)
            {
            	// Try the verification location
            	try
            	{
	            	// The fallback sends the raw input, not the converted selector, and fills atr
	            	// only while colnam is still empty.
	            	command = "get translated storage location " +
	            		" where inpval = @inpval" +
	            		"   and wh_id  = @wh_id";
	            	results = _moca.executeInline(command,
	            		new MocaArgument("inpval", sel),
	            		new MocaArgument("wh_id", wh_id));
					results.next();
					
                    if (atr.isEmpty())
                    {
                    	isLocVerificationCodeEntered = true;
                        atr.colnam = "stoloc";
		                atr.arecod = results.getString("actare");
		                atr.stoloc = results.getString("actloc");
		                atr.wh_id = wh_id;
		                locationForQuery = results.getString("actloc");
                    }
            	}
            	catch (MocaException exTemp)
            	{
            		// If the fallback also fails, the method returns at once and the load query
            		// below is never run.
            		return atr;
            	}
            }

            if (!isLocVerificationCodeEntered)
            {
	            if (atr.isEmpty())
	            {
	                atr.colnam = "stoloc";
	                _moca.trace("Identifier is a STORAGE LOCATION");
	            }
	            atr.bldg_id = results.getString("bldg_id");
	            atr.arecod = results.getString("arecod");
	            atr.stoloc = results.getString("stoloc");	            
            	locationForQuery = results.getString("stoloc");
            }
           
            // rownum < 3 caps the load count at 2, enough to tell a single load from several.
            command = "[select lodnum, loducc, lodtag " +
                    "   from invlod " +
                    "  where stoloc = @stoloc" +
                    "    and wh_id = @wh_id" +
                    "    and rownum < 3]";
            results = _moca.executeInline(command,
                    new MocaArgument("stoloc", locationForQuery),
                    new MocaArgument("wh_id", wh_id));
            rowcount = results.getRowCount();
            results.next();
        }
        catch (MocaException ex)
        {
        }
        // A single load is carried forward. loducc and lodtag are copied only when not null, so a
        // null keeps the empty default that lookupAsLoad tests with isEmpty().
        if (rowcount == 1)
        {
            
			atr.lodnum = results.getString("lodnum");
			if (!results.isNull("loducc")) 
			{
				atr.loducc = results.getString("loducc");
			}
			if (!results.isNull("lodtag"))
			{
				atr.lodtag = results.getString("lodtag");
			}                
        }
        else if (rowcount > 1)
        {
            // Two loads at one location stop the chain at location level; zero loads, including a
            // swallowed query error, let the chain go on.
            _moca.trace("Mutiple loads found.");
            throw new Exception();
        }
        return atr;
    }

    // This subroutine will try and find a load if there is only one
    // Load UCC: Try to find the load associated with a given load UCC label
    private AddToReturn lookupAsLoad(AddToReturn atr, String sel, String wh_id) 
    	throws Exception
    {
        // Three selectors are built because the input may carry a different prefix for lodnum,
        // loducc or lodtag. Each is used only where the matching atr field is still empty.
        String lodnumSelector = "";
        String loduccSelector = "";
        String lodtagSelector = "";
        String command = "";

        MocaResults results = new SimpleResults();
        int rowcount = 0;

        try
        {
            lodnumSelector = convertFieldID("lodnum", sel);
            loduccSelector = convertFieldID("loducc", sel);
            lodtagSelector = convertFieldID("lodtag", sel);
            atr.wh_id = wh_id;

            // The union joins three searches, by lodnum, loducc and lodtag, each walked up through
            // locmst and aremst to the building; only the first row returned is read.
            command = "[select aremst.bldg_id, aremst.arecod, locmst.stoloc, " +
                    "        invlod.lodnum, invlod.loducc, invlod.lodtag " +
                    "   from aremst, locmst, invlod " +
                    "  where aremst.arecod = locmst.arecod " +
                    "    and aremst.wh_id  = locmst.wh_id " +
                    "    and locmst.stoloc = invlod.stoloc " +
                    "    and locmst.wh_id  = invlod.wh_id " +
                    "    and invlod.lodnum = @lodnum" +
                    "    and invlod.wh_id = @wh_id" +
                    " union " +
                    " select aremst.bldg_id, aremst.arecod, locmst.stoloc, " +
                    "        invlod.lodnum, invlod.loducc, invlod.lodtag " +
                    "   from aremst, locmst, invlod " +
                    "  where aremst.arecod = locmst.arecod " +
                    "    and aremst.wh_id  = locmst.wh_id " +
                    "    and locmst.stoloc = invlod.stoloc " +
                    "    and locmst.wh_id  = invlod.wh_id " +
                    "    and invlod.loducc = @loducc" +
                    "    and invlod.wh_id = @wh_id" +
                    " union " +
                    " select aremst.bldg_id, aremst.arecod, locmst.stoloc, " +
                    "        invlod.lodnum, invlod.loducc, invlod.lodtag " +
                    "   from aremst, locmst, invlod " +
                    "  where aremst.arecod = locmst.arecod " +
                    "    and aremst.wh_id  = locmst.wh_id " +
                    "    and locmst.stoloc = invlod.stoloc " +
                    "    and locmst.wh_id  = invlod.wh_id " +
                    "    and invlod.lodtag = @lodtag" +
                    "    and invlod.wh_id = @wh_id]";

            results = _moca.executeInline(command,
                    new MocaArgument("lodnum", atr.lodnum.isEmpty() ? lodnumSelector : atr.lodnum),
                    new MocaArgument("loducc", atr.loducc.isEmpty() ? loduccSelector : atr.loducc),
                    new MocaArgument("lodtag", atr.lodtag.isEmpty() ? lodtagSelector : atr.lodtag),
                    new MocaArgument("wh_id", wh_id));
            results.next();

            // colnam is chosen by comparing the trimmed row values with the trimmed selectors in
            // the order lodnum, loducc, lodtag. A lodtag match is still reported as lodnum, and if
            // none match, colnam stays empty.
            if (atr.isEmpty())
            {                
			    if (results.getString("lodnum") != null &&  
			    	results.getString("lodnum").trim().equals(lodnumSelector.trim()))
                {                    
                    atr.colnam = "lodnum";
                    _moca.trace("Identifier is a LOAD");
                }
                else if (results.getString("loducc") != null &&
                	results.getString("loducc").trim().equals(loduccSelector.trim()))
                {
                    atr.colnam = "loducc";
                    _moca.trace("Identifier is a LOAD UCC");
                }
                else if (results.getString("lodtag") != null &&
                	results.getString("lodtag").trim().equals(lodtagSelector.trim()))
                {
                    atr.colnam = "lodnum";
                    _moca.trace("Identifier is a LOAD Tag ID");
                }
		    }
            // These overwrite whatever earlier lookups put in the building, area and location
            // fields with the values for the found load.
            atr.bldg_id = results.getString("bldg_id");
            atr.arecod = results.getString("arecod");
            atr.stoloc = results.getString("stoloc");
            atr.lodnum = results.getString("lodnum");
            atr.loducc = results.getString("loducc");
            atr.lodtag = results.getString("lodtag");

		    // Sub-loads of the found load are counted with rownum < 3, so rowcount ends as 0, 1 or
		    // 2.
		    command = "[select subnum, subucc, subtag " +
		    	"   from invsub " +
		    	"  where lodnum = @lodnum" +
		    	"    and rownum < 3] catch(-1403)";
		     
		    results = _moca.executeInline(command,
		    	new MocaArgument("lodnum", atr.lodnum));
		    rowcount = results.getRowCount();
		    results.next();
		}
		catch (MocaException ex)
		{
		}
		// One sub-load is carried forward, with subucc and subtag copied only when not null.
		if (rowcount == 1)
		{
		    atr.subnum = results.getString("subnum");
		    if (!results.isNull("subucc")) 
		    {
		        atr.subucc = results.getString("subucc");
		    }
		    if (!results.isNull("subtag"))
		    {
		        atr.subtag = results.getString("subtag");
		    }                
		}
		else if (rowcount > 1)
		{
		    // Several sub-loads under one load stop the chain at load level.
		    _moca.trace("Mutiple sub-loads found.");
		    throw new Exception();
		}
		else if (!atr.isEmpty() && rowcount == 0)
		{
		    // An empty result ends the chain only once something has been claimed. rowcount is
		    // also 0 when the load query failed, so an input already claimed as a building with no
		    // load match stops here, keeping the building fields.
		    _moca.trace("No sub-load found.");
		    throw new Exception();
		}
        return atr;
    }
    
    // This subroutine will try and find if there is only
    // one subload (UCC or Tag ID) found with a identifier, then find the 
    // invdtl associated with it if one SubLoad is found.
    private AddToReturn lookupAsSubload(AddToReturn atr, String sel, String wh_id) 
    	throws Exception
    {
        // Three selectors for subnum, subucc and subtag, each replaced by the value lookupAsLoad
        // carried forward when that field is set.
        String subnumSelector = "";
        String subuccSelector = "";
        String subtagSelector = "";
        String command = "";

        MocaResults results = new SimpleResults();
        int rowcount = 0;

		try
		{
		    subnumSelector = convertFieldID("subnum", sel);
		    subuccSelector = convertFieldID("subucc", sel);
		    subtagSelector = convertFieldID("subtag", sel);
		    atr.wh_id = wh_id;

		    // The same union pattern one level lower: it searches by subnum, subucc and subtag and
		    // joins through invlod and locmst to aremst; only the first row is read.
		    command = "[select aremst.bldg_id, aremst.arecod, locmst.stoloc, " +
		            "        invlod.lodnum, invlod.loducc, invlod.lodtag, " +
		            "        invsub.subnum, invsub.subucc, invsub.subtag " +
		            "   from aremst, locmst, invlod, invsub " +
		            "  where aremst.arecod = locmst.arecod " +
		            "    and aremst.wh_id  = locmst.wh_id " +
		            "    and locmst.stoloc = invlod.stoloc " +
		            "    and locmst.wh_id  = invlod.wh_id " +
		            "    and invlod.lodnum = invsub.lodnum " +
		            "    and invsub.subnum = @subnum" +
		            "    and invlod.wh_id = @wh_id" +
		            " union " +
		            " select aremst.bldg_id, aremst.arecod, locmst.stoloc, " +
		            "        invlod.lodnum, invlod.loducc, invlod.lodtag, " +
		            "        invsub.subnum, invsub.subucc, invsub.subtag " +
		            "   from aremst, locmst, invlod, invsub " +
		            "  where aremst.arecod = locmst.arecod " +
		            "    and aremst.wh_id  = locmst.wh_id " +
		            "    and locmst.stoloc = invlod.stoloc " +
		            "    and locmst.wh_id  = invlod.wh_id " +
		            "    and invlod.lodnum = invsub.lodnum " +
		            "    and invsub.subucc = @subucc" +
		            "    and invlod.wh_id = @wh_id" +
		            " union " +
		            " select aremst.bldg_id, aremst.arecod, locmst.stoloc, " +
		            "        invlod.lodnum, invlod.loducc, invlod.lodtag, " +
		            "        invsub.subnum, invsub.subucc, invsub.subtag " +
		            "   from aremst, locmst, invlod, invsub " +
		            "  where aremst.arecod = locmst.arecod " +
		            "    and aremst.wh_id  = locmst.wh_id " +
		            "    and locmst.stoloc = invlod.stoloc " +
		            "    and locmst.wh_id  = invlod.wh_id " +
		            "    and invlod.lodnum = invsub.lodnum " +
		            "    and invsub.subtag = @subtag" +
		            "    and invlod.wh_id = @wh_id]";

		    results = _moca.executeInline(command,
		            new MocaArgument("subnum", atr.subnum.isEmpty() ? subnumSelector : atr.subnum),
		            new MocaArgument("subucc", atr.subucc.isEmpty() ? subuccSelector : atr.subucc),
		            new MocaArgument("subtag", atr.subtag.isEmpty() ? subtagSelector : atr.subtag),
		            new MocaArgument("wh_id", wh_id));
		    results.next();

		    if (atr.isEmpty())
		    {                
		        // Unlike lookupAsLoad, the comparison here is exact without trimming, and a subtag
		        // match is reported as subnum.
		        if (results.getString("subnum").equals(subnumSelector))
		        {                    
		            atr.colnam = "subnum";
		            _moca.trace("Identifier is a SUBLOAD");
		        }
		        else if (results.getString("subucc") !=  null &&
		                results.getString("subucc").equals(subuccSelector))
		        {
		            atr.colnam = "subucc";
		            _moca.trace("Identifier is a SUB UCC");
		        }
		        else if (results.getString("subtag").equals(subtagSelector))
		        {
		            atr.colnam = "subnum";
		            _moca.trace("Identifier is a SUB Tag");
		        }
		    }
		    // All building, location, load and sub-load fields are overwritten from the found row.
		    atr.bldg_id = results.getString("bldg_id");
		    atr.arecod = results.getString("arecod");
		    atr.stoloc = results.getString("stoloc");
		    atr.lodnum = results.getString("lodnum");
		    atr.loducc = results.getString("loducc");
		    atr.lodtag = results.getString("lodtag");
		    atr.subnum = results.getString("subnum");
		    atr.subucc = results.getString("subucc");
		    atr.subtag = results.getString("subtag");


		    // Details are counted with rownum < 3, so rowcount is 0, 1 or 2.
		    command = "[select dtlnum " +
		    	"   from invdtl " +
		    	"  where subnum = @subnum" +
		    	"    and rownum < 3] catch(-1403)";            
		     
		    results = _moca.executeInline(command,
		    	new MocaArgument("subnum", atr.subnum));
		    rowcount = results.getRowCount();
		    results.next();

		}
		catch (MocaException ex)
		{
		}
		if (rowcount == 1)
		{ 
            // A single detail is carried forward, and lookupAsDetail queries it in place of the
            // input.
            atr.dtlnum = results.getString("dtlnum"); 
		}
		else if (rowcount > 1) 
		{
		    // Several details under one sub-load stop the chain at sub-load level.
		    _moca.trace("Mutiple details found.");
		    throw new Exception();
		}
		else if (!atr.isEmpty() && rowcount == 0)
		{
		    // As with loads, an empty result ends the chain only once colnam is set. A claimed
		    // sub-load with no detail, or a claimed higher level whose sub-load lookup failed, is
		    // returned as it stands.
		    _moca.trace("No detail found.");
		    throw new Exception();
		}
		return atr;	        
    }

    // This subroutine will try and find if there is only
    // one dtlnum associated with the current selector
    private AddToReturn lookupAsDetail(AddToReturn atr, String sel, String wh_id) 
    	throws Exception
    {
        // Uses the detail carried from lookupAsSubload when present, otherwise the converted
        // selector, and joins the detail up through every level to the building.
        String selector = "";
        String command = "";

        MocaResults results = new SimpleResults();
        int rowcount = 0;
        
        try
        {
            selector = convertFieldID("dtlnum", sel);
            atr.wh_id = wh_id;

            command = "[select aremst.bldg_id, aremst.arecod, locmst.stoloc, " +
                    "        invlod.lodnum, invlod.loducc, invlod.lodtag,  " +
                    "        invsub.subnum, invsub.subucc, invsub.subtag, " +
                    "        invdtl.dtlnum " +
                    "   from aremst, locmst, invdtl, invlod, invsub " +
                    "  where aremst.arecod = locmst.arecod " +
                    "    and aremst.wh_id  = locmst.wh_id " +
                    "    and locmst.stoloc = invlod.stoloc " +
                    "    and locmst.wh_id  = invlod.wh_id " +
                    "    and invlod.lodnum = invsub.lodnum " +
                    "    and invsub.subnum = invdtl.subnum " +
                    "    and invdtl.dtlnum = @dtlnum" +
                    "    and invlod.wh_id = @wh_id]";
            results = _moca.executeInline(command,
                    new MocaArgument("dtlnum", atr.dtlnum.isEmpty() ? selector : atr.dtlnum),
                    new MocaArgument("wh_id", wh_id));
            rowcount = results.getRowCount();
            results.next();

            if (atr.isEmpty())
            {
                atr.colnam = "dtlnum";
                _moca.trace("Identifier is a DETAIL");
            }   

            atr.bldg_id = results.getString("bldg_id");
            atr.arecod = results.getString("arecod");
            atr.stoloc = results.getString("stoloc");
            atr.lodnum = results.getString("lodnum");
            atr.loducc = results.getString("loducc");
            atr.lodtag = results.getString("lodtag");
            atr.subnum = results.getString("subnum");
            atr.subucc = results.getString("subucc");
            atr.subtag = results.getString("subtag");
            atr.dtlnum = results.getString("dtlnum");            
        }
        catch (MocaException ex)
        {
        }
        // Any hit ends the chain, since the detail is the lowest level searched and the fields
        // filled above reach the result; lookupAsOther runs only when no detail row came back.
        if (rowcount > 0) 
        {
            throw new Exception();
        }
        return atr;
    }

	// This subroutine will check if the current identifier is a
	// part number or others. It will pick up any other information
	// on what could be the identifier.
	private AddToReturn lookupAsOther(AddToReturn atr, String sel, String wh_id)
		throws MocaException
	{
		// Tries four translations in turn: part number, storage location, serial number and
		// tracking number. Each is tried only after the previous one raised a MocaException. The
		// first that succeeds returns atr and fills it when colnam is still empty; if colnam is
		// already set, atr is left unchanged.
		String command = "";
        int rowcount = 0;  
        MocaResults results = new SimpleResults();

		try
		{
		    command = "get translated part number where inpval = @inpval" +
		            "    and wh_id = @wh_id";
		    // The filter clause and its extra argument depend on the same test in two places; the
		    // two checks must stay in step so the clause is never sent without its argument or the
		    // reverse.
		    if (!atr.prt_client_id.isEmpty())
		    {
		        command += " and prt_client_id = @prt_client_id";
		    }                

	        if (atr.prt_client_id.isEmpty())
	        {
	            results = _moca.executeInline(command,
	                    new MocaArgument("inpval", sel),
	                    new MocaArgument("wh_id", wh_id));
	        }
	        else
	        {
	            results = _moca.executeInline(command,
	                    new MocaArgument("inpval", sel),
	                    new MocaArgument("wh_id", wh_id),
	                    new MocaArgument("prt_client_id", atr.prt_client_id));
	        }
            results.next();        

            // The translated result replaces prt_client_id with the client the part lookup
            // returned.
            if (atr.isEmpty())
            {
                atr.colnam = "prtnum";			
                atr.prtnum = results.getString("actprt");
                atr.prt_client_id = results.getString("prt_client_id");
                atr.wh_id = wh_id;
		    }
		    return atr;
		}
		catch (MocaException ex)
		{
			try 
			{
			    // Second try: translate the raw input as a storage location, as lookupAsLocation
			    // does in its fallback.
			    command = "get translated storage location " +
			            " where inpval = @inpval" +
			            "   and wh_id = @wh_id";
			    results = _moca.executeInline(command,
			            new MocaArgument("inpval", sel),
			            new MocaArgument("wh_id", wh_id));
			    results.next();        

				if (atr.isEmpty())
                {
	                atr.colnam = "stoloc";
	                atr.arecod = results.getString("actare");
	                atr.stoloc = results.getString("actloc");
	                atr.wh_id = wh_id;

			        // Loads at the translated location are counted up to 2. Unlike
			        // lookupAsLocation, two loads do not throw here; they just leave the load
			        // fields empty.
			        command = "[select lodnum, loducc, lodtag " +
			                "   from invlod " +
			                "  where stoloc = @stoloc" +
			                "    and wh_id = @wh_id" +
			                "    and rownum < 3] catch(-1403)";
			        results = _moca.executeInline(command,
			                new MocaArgument("stoloc", atr.stoloc),
			                new MocaArgument("wh_id", wh_id));
			        rowcount = results.getRowCount();
                    results.next();

                    if (rowcount == 1)
                    {
                        atr.lodnum = results.getString("lodnum");
                        if (!results.isNull("loducc")) 
                        {
                            atr.loducc = results.getString("loducc");
                        }
                        if (!results.isNull("lodtag"))
                        {
                            atr.lodtag = results.getString("lodtag");
                        }
                    }
                }
                // Returns even when colnam was already set, in which case atr is untouched.
                return atr;
			}
			catch (MocaException ex1) 
			{
				try 
				{
				    // Third try: a serial number lookup, whose ser_lvl decides which level colnam
				    // names.
				    command = "get translated serial number " +
				            " where ser_num = @ser_num" +
				            "   and wh_id = @wh_id";
                    results = _moca.executeInline(command,
                            new MocaArgument("ser_num", sel),
                            new MocaArgument("wh_id", wh_id));
			        results.next();

					if (atr.isEmpty())
                    {
				        // L, S and D map to lodnum, subnum and dtlnum; any other ser_lvl leaves
				        // colnam empty while the fields below are still filled.
				        if (results.getString("ser_lvl").equals("L"))
                        {
                            atr.colnam = "lodnum";
                        }
                        else if (results.getString("ser_lvl").equals("S"))
                        {
                            atr.colnam = "subnum";
                        }
                        else if (results.getString("ser_lvl").equals("D"))
                        {
                            atr.colnam = "dtlnum";
                        }
                        atr.arecod = results.getString("arecod");
                        atr.stoloc = results.getString("stoloc");
                        atr.lodnum = results.getString("lodnum");
                        atr.subnum = results.getString("subnum");
                        atr.dtlnum = results.getString("dtlnum");
                        atr.prtnum = results.getString("prtnum");
                        atr.prt_client_id = results.getString("prt_client_id");
                        atr.wh_id = wh_id;
		            }
                    return atr;
				}                    
				catch (MocaException ex2) 
				{
					try 
					{
						// Last try: a tracking number lookup, run without any warehouse argument.
						command = "get translated tracking number " +
								" where traknm = @traknm";
						results = _moca.executeInline(command,
								new MocaArgument("traknm", sel));
				        results.next();

						if (atr.isEmpty())
	                    {
	                        atr.colnam = "traknm";
	                        atr.arecod = results.getString("arecod");
	                        atr.stoloc = results.getString("stoloc");
	                        atr.lodnum = results.getString("lodnum");
	                        atr.subnum = results.getString("subnum");
	                        atr.dtlnum = results.getString("dtlnum");
	                        atr.prtnum = results.getString("prtnum");                        
	                        atr.prt_client_id = results.getString("prt_client_id");
	                        atr.traknm = results.getString("traknm");
	                        atr.wh_id = wh_id;
			            }
                        return atr;	                    
					}
					catch (MocaException ex3) 
					{
						// Reached only when all four translations failed. The entry method
						// rethrows this MocaException, even if an earlier lookup had already set
						// colnam.
						throw new MocaException(WMDErrors.eINT_INVALID_INVENTORY_IDENTIFIER);
					}
				}
            }
		}
	}

}
