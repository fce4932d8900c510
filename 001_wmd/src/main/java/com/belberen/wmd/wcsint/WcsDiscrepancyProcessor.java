/*
 * Compares one WCS snapshot against warehouse inventory for a transaction and records each
 * difference under a discrepancy header. processDiscrepancies checks its arguments, then
 * initialize reads the configured compare fields, builds two grouped SELECTs from them and creates
 * the header that every later lpn row is filed under. Each SELECT is run as a set difference
 * against the other, with both results ordered by load. doMagic then walks the two ordered streams
 * together, logging load and attribute discrepancies. Last, snapshot rows of the transaction whose
 * load was not logged as discrepant are deleted.
 */
package com.belberen.wmd.wcsint;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;

public class WcsDiscrepancyProcessor 
{
	private final MocaContext _moca;
	private String _warehouseId;
	private String _wcsId;
	/**
	 * Configured field list with a leading comma before each entry, appended after stoloc in both
	 * SELECTs; set by initConfiguredFields.
	 */
	private String _fields;
	private String _groupByClause;
	private String _sqlSelectWcsInventory;
	private String _sqlSelectWmdInventory;
	private String _sqlOrderByClause;
	/**
	 * hdr_id of the header created by initDiscHeader; logDiscrepantLoad files every lpn row under
	 * it.
	 */
	private String _discrepancyReportId;
	private Integer _transactionId;	
	/**
	 * stoloc followed by each configured field as written in the SELECT list; doMagic compares
	 * these columns on matched loads.
	 */
	private final ArrayList<String> _configuredFields = new ArrayList<String>();
	
	private static final String CREATE_DISC_COMMAND = "create wcs discrepancy header";
	private static final String CREATE_DISC_LPN_COMMAND = "create wcs discrepancy lpn";
	private static final String CREATE_DISC_ATTR_COMMAND = "create wcs discrepancy attribute";
	private static final String LIST_WCS_ARE = "list wcs_are " +
	   "   where @+wcs_id " +
	   "           and @+wh_id     " +
	   "   ";

	public static final String LIST_WCS_INV_REC_CONFIG = "list wcs_inv_rec_config " +
	   "   where @+wcs_id " +
	   "           and @+wh_id     " +
	   "   ";		
	
	
	/**
	 * Uses the context returned by MocaUtils.currentContext when the object is built.
	 */
	public WcsDiscrepancyProcessor() {
		this._moca = MocaUtils.currentContext();
	}
	
	public WcsDiscrepancyProcessor(MocaContext ctx) {
		this._moca = ctx;
	}
	
	public void processDiscrepancies(String wcsId, Integer transactionId, String warehouseId) throws MocaException
	{
		// The ids are stored before the check, so they are set even when it throws; any missing
		// argument is reported as wcs_id.
		this.setWarehouseId(warehouseId);
		this.setWcsId(wcsId);
		this._transactionId = transactionId;
		
	    if(wcsId == null || wcsId.isEmpty() || transactionId == null || warehouseId == null || warehouseId.isEmpty())
	    	throw new MissingArgumentException("wcs_id");
		
	    this.initialize();
		
		// A null result means the query found no rows, which doMagic treats as an exhausted
		// stream.
		MocaResults wmdRes = this.getDiscrepantWmdInventory();
		MocaResults wcsRes = null;
		try
		{
			wcsRes = this.getDiscrepantWcsInventory();
			this.doMagic(wmdRes, wcsRes);
		}
		finally
		{
			if(wmdRes != null)
				wmdRes.close();
			if(wcsRes != null)
				wcsRes.close();
		}
		
	    // Reached only when no exception escaped, so a failed walk leaves the snapshot rows in
	    // place.
	    this.purge();
	}
	
    /**
     * Order matters: initSql reads the field and group-by strings set by initConfiguredFields, and
     * the header must exist before doMagic logs any load.
     */
    private void initialize() throws MocaException
    {
        this.initConfiguredFields();
        this.initSql();
        this.initDiscHeader();
    }
	
	private void purge() throws MocaException 
	{
		this._moca.trace("Purging wcs_disc_snap temporary table...");
		try
		{
		    // Deletes this transaction's snapshot rows for the WCS except those whose load appears
		    // in an lpn row under any header of the same transaction; a NotFoundException from the
		    // delete is ignored.
		    this._moca.executeSQL("delete from wcs_disc_snap  " +
		    					  "                                where tran_id = :tran_id  " +
		    					  "                                and wcs_id = :wcs_id  " +
		    					  "                                  and lodnum not in      " +
		    					  "                                     (select lodnum                                            " +
		    					  "                                           from wcs_disc_lpn, " +
		    					  "                                         wcs_disc_hdr    " +
		    					  "                                    where wcs_disc_lpn.hdr_id = wcs_disc_hdr.hdr_id         " +
		    					  "                                 and wcs_disc_hdr.tran_id = :tran_id)         ",
		    		 new MocaArgument("tran_id", this._transactionId),
		    		 new MocaArgument("wcs_id", getWcsId()),
		    		 new MocaArgument("wcs_id", getWcsId()));
		}
		catch(NotFoundException nfe)
		{}
	}

	private void initDiscHeader() throws MocaException 
	{
		MocaResults res = null;	
		res = this._moca.executeCommand(CREATE_DISC_COMMAND, 
				new MocaArgument("wcs_id", getWcsId()),
				new MocaArgument("wh_id", getWarehouseId()),
				new MocaArgument("tran_id", this._transactionId));
		// The create command is expected to return the new header as its first row, from which
		// hdr_id is read.
		res.next();

		this._discrepancyReportId = res.getString("hdr_id");
		res.close();
	}

	private void initSql() throws MocaException 
	{
	   // The transaction id is written into the SQL text; the warehouse is the set-operation
	   // query's only bind variable.
	   this._sqlSelectWcsInventory = 
	       " select lodnum, " +
		   "        stoloc " + _fields + 
	       "    from wcs_disc_snap" +
	       "   where tran_id = " + Integer.toString(_transactionId) +
	       "   group by lodnum, stoloc" + _groupByClause;

	   this._sqlSelectWmdInventory = 
	       " select inventory_view.lodnum, " + 
	       "         inventory_view.stoloc " + _fields +
	       "    from inventory_view" +
	       "    left join locmst" +
	       "      on locmst.stoloc = inventory_view.stoloc" +
	       "     and locmst.wh_id = inventory_view.wh_id " +
	       "   where locmst.arecod in (" + this.getWcsAreasList() + ")"+
	       "     and inventory_view.wh_id = :wh_id" +
	       "   group by lodnum, inventory_view.stoloc" + _groupByClause ;

	   // With configured fields lotnum and qty this gives "order by lodnum, stoloc,lotnum,sum(qty)
	   // asc", applied to the whole set-difference result.
	   this._sqlOrderByClause = "   order by lodnum, stoloc" + _fields + " asc";
	}

	/**
	 * Merges two streams sorted by lodnum: a load with rows on both sides logs D plus one
	 * attribute row per differing configured field, a load only on the WMD side logs M and one
	 * only on the WCS side logs A.
	 */
	public void doMagic(MocaResults wmd, MocaResults wcs) throws MocaException 
	{
		String currentLoad = "";
		Boolean wmdIsProcessing = true;
		Boolean wcsIsProcessing = true;
		
		if(wmd != null && wmd.hasNext())
			wmd.next();
		else
			wmdIsProcessing = false;
		
		if(wcs != null && wcs.hasNext())
			wcs.next();
		else
			wcsIsProcessing = false;
		
		while(wmdIsProcessing || wcsIsProcessing)
		{
			// Each outer pass takes the smaller current lodnum of the two sides, or the shared one
			// when they match.
			if(wmdIsProcessing && wcsIsProcessing)
			{
				if(compare(wmd.getString("lodnum"), wcs.getString("lodnum")))
					currentLoad = wmd.getString("lodnum");
				else
					currentLoad = (wmd.getString("lodnum").compareTo(wcs.getString("lodnum")) < 0 ? wmd.getString("lodnum") : wcs.getString("lodnum"));
			}

			// Example: WMD rows L1, L3 and WCS rows L1, L2 log D for L1 and advance both; neither
			// side is then on L1, so the loop breaks, the next pass picks L2 and logs A, and once
			// WCS is exhausted L3 is logged M.
			while(wmdIsProcessing || wcsIsProcessing)
			{
				if(wmdIsProcessing && wcsIsProcessing)
				{
					// Rows pair up one to one, so a load with two WMD rows and one WCS row logs D
					// for the first pair and M for the extra row.
					if(compare(wmd.getString("lodnum"), currentLoad) && compare(wcs.getString("lodnum"), currentLoad))
					{
						String discrepantLoadId = this.logDiscrepantLoad("D", currentLoad);
						for(String field : this.getConfiguredFields())
						{
							if(!compare(wmd.getString(field), wcs.getString(field)))
								this.logDiscrepantAttribute(discrepantLoadId, field, wmd.getString(field), wcs.getString(field));
						}

						if(wmd.hasNext())
							wmd.next();
						else
							wmdIsProcessing = false;

						if(wcs.hasNext())
							wcs.next();
						else
							wcsIsProcessing = false;
					}
					else if(compare(wmd.getString("lodnum"), currentLoad)) 
					{
						this.logDiscrepantLoad("M", currentLoad);

						if(wmd.hasNext())
							wmd.next();
						else
							wmdIsProcessing = false;

					}
					else if(compare(wcs.getString("lodnum"), currentLoad)) 
					{
						this.logDiscrepantLoad("A", currentLoad);

						if(wcs.hasNext())
							wcs.next();
						else
							wcsIsProcessing = false;
					}
					else
					{
						// Both sides have moved past currentLoad, so the outer loop picks the next
						// one.
						break;
					}
				}
				else if(wmdIsProcessing)
				{
					this.logDiscrepantLoad("M", wmd.getString("lodnum"));

					if(wmd.hasNext())
						wmd.next();
					else
						wmdIsProcessing = false;
				}
				else
				{
					this.logDiscrepantLoad("A", wcs.getString("lodnum"));
					
					if(wcs.hasNext())
						wcs.next();
					else
						wcsIsProcessing = false;
				}
			}
		}
	}

	/**
	 * Creates one lpn row under the current header and returns its lpn_id, which attribute rows
	 * then reference.
	 */
	public String logDiscrepantLoad(String discrepancyType, String loadNumber) throws MocaException 
	{
		MocaResults res = this._moca.executeCommand(CREATE_DISC_LPN_COMMAND,
				new MocaArgument("hdr_id", this._discrepancyReportId),
				new MocaArgument("disc_typ", discrepancyType),
				new MocaArgument("lodnum", loadNumber));
        res.next();
        String lpnId = res.getString("lpn_id");
        res.close();
        return lpnId;
	}
	
	/**
	 * wmsValue comes from the inventory_view side and wcsValue from the snapshot side.
	 */
	public void logDiscrepantAttribute(String discrepantLoadId, String attribute, String wmsValue, String wcsValue) throws MocaException
	{
		this._moca.executeCommand(CREATE_DISC_ATTR_COMMAND,
				new MocaArgument("lpn_id", discrepantLoadId), 
				new MocaArgument("attr_nam", attribute),
				new MocaArgument("wms_val", wmsValue), 
				new MocaArgument("wcs_val", wcsValue));
	}

	/**
	 * Snapshot rows with no identical inventory row, covering loads missing there or differing in
	 * location or a configured field; the operator is MINUS on Oracle and EXCEPT otherwise.
	 * Returns null when no rows are found.
	 */
	private MocaResults getDiscrepantWcsInventory() throws MocaException 
	{
		MocaResults res = null;
		try
		{
			res = this._moca.executeSQL(this._sqlSelectWcsInventory + 
		        (this._moca.getDbType().equalsIgnoreCase("ORACLE") ? " minus " : " except ") + this._sqlSelectWmdInventory + 
		        this._sqlOrderByClause, new MocaArgument("wh_id", getWarehouseId()));
		}
		catch(NotFoundException ex)
		{}
		return res;
	}

	/**
	 * The mirror difference: inventory rows with no identical snapshot row, or null when there are
	 * none.
	 */
	private MocaResults getDiscrepantWmdInventory() throws MocaException 
	{
		MocaResults res = null;
		try
		{
			res = this._moca.executeSQL(this._sqlSelectWmdInventory + 
		        (this._moca.getDbType().equalsIgnoreCase("ORACLE") ? " minus " : " except ") + this._sqlSelectWcsInventory + 
		        this._sqlOrderByClause, new MocaArgument("wh_id", getWarehouseId()));
		}
		catch(NotFoundException ex)
		{}
		return res;
	}

	/**
	 * Returns the WCS's area codes as comma-separated quoted literals, e.g. 'A1', 'A2'; with no
	 * areas it returns '' so the IN list stays well-formed.
	 */
	private String getWcsAreasList() throws MocaException 
	{
		MocaResults res = null;
		StringBuilder builder = new StringBuilder();
		
		try
		{
			res = this._moca.executeCommand(LIST_WCS_ARE,
					new MocaArgument("wcs_id", getWcsId()),
					new MocaArgument("wh_id", getWarehouseId()));

			while(res.next()){
				String areaCode = res.getString("arecod");
				// Escape quotes since the area code is placed inside a SQL literal
				if(areaCode != null)
					areaCode = areaCode.replace("'", "''");
				// A separator is added only while more rows follow, so there is no trailing comma.
				builder.append("\'" + areaCode + "\'").append(res.hasNext()?", ":"");
			}
		}
		catch(NotFoundException ex)
		{
			builder.append("\'\'");
		}
		finally 
		{
			if(res != null)
				res.close();
		}
		
        this._moca.trace("WCS configured areas are: " +  builder.toString());
		return builder.toString();
	}
	
    /**
     * Example: config fields lotnum and qty give _fields ",lotnum,sum(qty)", group by ",lotnum"
     * and configured fields stoloc, lotnum, sum(qty). qty is summed rather than grouped. With no
     * config rows both strings stay empty and only stoloc is compared.
     */
    public void initConfiguredFields() throws MocaException {
        MocaResults res = null;
        StringBuilder fieldBuilder = new StringBuilder();
        StringBuilder groupByClauseBuilder = new StringBuilder();
        
        // Add stoloc to the list, since we always sort/search on stoloc
        this._configuredFields.add("stoloc");
        try {
            res = this._moca.executeCommand(LIST_WCS_INV_REC_CONFIG, 
                    new MocaArgument("wcs_id", getWcsId()),
                    new MocaArgument("wh_id", getWarehouseId()));
            while (res.next()) {
                String fieldName = res.getString("fld");
                if (fieldName.equals("qty")) {
                    fieldName = "sum(" + fieldName + ")";
                } else {
                    groupByClauseBuilder.append(",").append(fieldName);
                }
                fieldBuilder.append(",").append(fieldName);
                this._configuredFields.add(fieldName);
            }
        } catch(NotFoundException ex) {

        } finally {
            if (res != null) {
                res.close();
            }
        }

        this._moca.trace("WCS configured fields are: " + fieldBuilder.toString());
        this._moca.trace("WCS group by list is: " +  groupByClauseBuilder.toString());
        this._fields = fieldBuilder.toString();
        this._groupByClause = groupByClauseBuilder.toString();
    }
    
    protected ArrayList<String> getConfiguredFields() {
        return _configuredFields;
    }	
	
    public String getWcsId() {
        return _wcsId;
    }

    public void setWcsId(String _wcsId) {
        this._wcsId = _wcsId;
    }
    
    public String getWarehouseId() {
        return _warehouseId;
    }

    public void setWarehouseId(String _warehouseId) {
        this._warehouseId = _warehouseId;
    }	
	
	/**
	 * Null-safe equality: two nulls are equal, but a null and a non-null are not.
	 */
	public static boolean compare(String str1, String str2) {
		return (str1 == null ? str2 == null : str1.equals(str2));
	}
}
