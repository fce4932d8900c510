package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.util.InvAllocRuleUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CheckInventoryForAttributeCount
{
	private static final String _CHECK_ATTRS[];
	private static final String _CHECK_ATTRS_COL_LIST;
	private final MocaContext _moca;
    private EditableResults lodRes;
    private String includeBuffer;
    private String[] valuesNull = new String[3];
    
    static
    {
    	_CHECK_ATTRS = InvAllocRuleUtils.getCheckAttrs();
    	_CHECK_ATTRS_COL_LIST = InvAllocRuleUtils.getColumnList("invdtl");
    }
    
    public CheckInventoryForAttributeCount()
    {
    	_moca = MocaUtils.currentContext();
    	includeBuffer = "";
    }
    
    public MocaResults execCheckInventoryForAttributeCount (String wh_id,
            String wrkref, 
            String lodnum, 
            Integer pckqty,
            String lotnum,
            String sup_lotnum,
            String orgcod,
            String revlvl,
            String mandte,
            String expire_dte,
            String rttn_id,
            String inv_attr_str1,
            String inv_attr_str2,
            String inv_attr_str3,
            String inv_attr_str4,
            String inv_attr_str5,
            String inv_attr_str6,
            String inv_attr_str7,
            String inv_attr_str8,
            String inv_attr_str9,
            String inv_attr_str10,
            String inv_attr_str11,
            String inv_attr_str12,
            String inv_attr_str13,
            String inv_attr_str14,
            String inv_attr_str15,
            String inv_attr_str16,
            String inv_attr_str17,
            String inv_attr_str18,
            Integer inv_attr_int1,
            Integer inv_attr_int2,
            Integer inv_attr_int3,
            Integer inv_attr_int4,
            Integer inv_attr_int5,
            Double inv_attr_flt1,
            Double inv_attr_flt2,
            Double inv_attr_flt3,
            String inv_attr_dte1,
            String inv_attr_dte2)
            throws MocaException
    {
      if ((wh_id == null) || (wh_id.trim().length() == 0))
      {
        throw new MissingArgumentException("wh_id");
      }

      if ((wrkref == null) || (wrkref.trim().length() == 0))
      {
        throw new MissingArgumentException("wrkref");
      }

      if ((lodnum == null) || (lodnum.trim().length() == 0))
      {
        throw new MissingArgumentException("lodnum");
      }

      if ((pckqty == null) || (pckqty.intValue() <= 0))
      {
        throw new MissingArgumentException("pckqty");
      }
      
      if (expire_dte == null || expire_dte.trim().length() == 0)
      {
      	valuesNull[0] = "expire_dte";
      }
      
      if (sup_lotnum == null || sup_lotnum.trim().length() == 0)
      {
      	valuesNull[1] = "sup_lotnum";
      }
      
      if (mandte == null || mandte.trim().length() == 0)
      {
      	valuesNull[2] = "mandte";
      }
      
      lodnum = lodnum.trim();
      lodRes = setupRes(lodnum, pckqty);
      EditableResults chkRes = setupRes(lodnum, pckqty);
      EditableResults othRes = setupRes(lodnum, pckqty);
               
    	InvAllocRuleUtils.setValues(lodRes, lotnum, sup_lotnum, orgcod, revlvl,InvAllocRuleUtils.parseDate(mandte), 
    			InvAllocRuleUtils.parseDate(expire_dte),
    			rttn_id, inv_attr_str1,  inv_attr_str2,  inv_attr_str3,  inv_attr_str4,             
              inv_attr_str5,  inv_attr_str6,  inv_attr_str7,  inv_attr_str8, inv_attr_str9,
              inv_attr_str10, inv_attr_str11,  inv_attr_str12, inv_attr_str13,             
               inv_attr_str14, inv_attr_str15, inv_attr_str16, inv_attr_str17,  inv_attr_str18,
              inv_attr_int1,  inv_attr_int2,  inv_attr_int3,  inv_attr_int4, inv_attr_int5,             
              inv_attr_flt1, inv_attr_flt2, inv_attr_flt3, 
              InvAllocRuleUtils.parseDate(inv_attr_dte1),             
              InvAllocRuleUtils.parseDate(inv_attr_dte2));
    	
    	InvAllocRuleUtils.copy(chkRes, lodRes);
    	InvAllocRuleUtils.copy(othRes, lodRes);

    	//check the count rules for this pick
    	checkCountRule(wrkref, wh_id, chkRes, true, lodnum.trim(), pckqty, null);
    	
    	//execute the above method for the other complex rule type picks too
    	String buffer= "[select max (wrkref) wrkref, " +
        "        ship_line_id, " +
        "        wkonum, " +
        "        wkorev, " +
        "        wkolin " +
        "   from pckwrk_view pwv, " +
        "        alloc_rule_hdr  " +
        "  where pwv.pckqty > pwv.appqty  " +
        "    and pwv.pcksts != 'C' " +
        "    and pwv.wh_id = @wh_id " +
        "    and pwv.wrkref <> @wrkref " +
        includeBuffer +
        "    and pwv.rule_nam = alloc_rule_hdr.rule_nam " +
        "    and pwv.wh_id = alloc_rule_hdr.wh_id " +
        "    and alloc_rule_hdr.cplx_flg = 1 " +
        "  group by ship_line_id, wkonum, wkorev, wkolin] " + 
        "catch(-1403) ";


		    MocaResults pckRes = null;
	    	pckRes = _moca.executeCommand(buffer, bindArgs(wh_id, wrkref));

      	while (pckRes.next())
      	{
      		buffer = " Checking count rule for :";
      		buffer += " ship_line_id: ";
      		if(pckRes.isNull("ship_line_id")== false)
      			buffer += pckRes.getString("ship_line_id");
      		if(pckRes.isNull("wkonum") == false)
      			buffer += " wkonum: " + pckRes.getString("wkonum") + " wkorev: " +
          pckRes.getString("wkorev") + " wkolin: " + pckRes.getString("wkolin");
      		_moca.trace(buffer);
      		checkCountRule(pckRes.getString("wrkref"), wh_id, null, false, lodnum.trim(), 0, othRes);
      	}

//do not return any of the result set	
		return new SimpleResults();
    }

    //this method is called for this pick and again for each of the other picks for the same item
    //This method is to see if we can allocate this pick with the input load i.e
    //other picks have not reached max count for the field and also this pick has not reached max count
    private void checkCountRule(String wrkref, String wh_id, EditableResults chkRes, boolean excludeWrkref,
    		String pcklod, int pcklodqty, EditableResults othRes) throws MocaException{

    EditableResults invRes = new SimpleResults();
    EditableResults ordInvRes = InvAllocRuleUtils.createEditableResults(_moca);
    		
    MocaResults pckRes = _moca.newResults(); //used to look for other picks 
    MocaResults othPckRes = _moca.newResults(); //used to look for other picks with count rules
    MocaResults othRuleRes = _moca.newResults(); //used to look for the rule details of other picks with count rules
    MocaResults tmpRes = _moca.newResults();
    MocaResults attrRes = _moca.newResults();
    Map<String,AttrCount> countMap = new TreeMap();
    StringBuilder sb = new StringBuilder();
    //used to determine whether the incoming load should be checked for the count rules
    boolean considerMixedLoad = false;
    //this is an indication whether the current pick has a count rule or not
    boolean countRuleExists = false;
    
    //get all details of the picks
	String ship_line_id=null;
	String wkonum=null;
	String wkorev=null;
	String wkolin=null;
	String stoloc=null;
	String prtnum=null;
	String prt_client_id=null;
	String rule_nam=null;
	String origPckwrk = null;
	String curLodnum = null;

	long remPckQty=0;
	long invQty=0;
	long untCas=0;
	long oldRemQty=0;
	
	_moca.trace("Entering checkCountRule");
	
	//set up the result set 
	ordInvRes.addColumn("lodnum", MocaType.STRING);
	ordInvRes.addColumn("untqty",MocaType.INTEGER);
	ordInvRes.addColumn("untpal",MocaType.INTEGER);
	ordInvRes.addColumn("untcas",MocaType.INTEGER);
	ordInvRes.addColumn("ordby",MocaType.INTEGER);
	
	if(excludeWrkref == false)
	{
		//the later calls check other picks for the same item; remember the incoming load
		//and do not pass it as pcklod
		curLodnum = pcklod;
		pcklod = "";
	}

	//execute query
    String buffer= "[select * " +
    "  from pckwrk_view pwv " +
    " where wrkref = @wrkref " +
    "   and wh_id  = @wh_id] catch (-1403)";
    
    tmpRes = _moca.executeCommand(buffer, bindArgs(wh_id, wrkref));
    
    //set all details for the identified pick
    if(tmpRes.next())
    {
    	//get rule_nam
    	rule_nam = tmpRes.getString("rule_nam");
    	stoloc = tmpRes.getString("srcloc");
    	prtnum = tmpRes.getString("prtnum");
    	prt_client_id = tmpRes.getString("prt_client_id");
    	//get the ship_line_id if it exists
    	if(tmpRes.isNull("ship_line_id") == false)
    	{
    		//add to the input list of all the same items for other picks
    		ship_line_id = tmpRes.getString("ship_line_id");
    		includeBuffer = " and (pwv.ship_line_id is null " +
    " or pwv.ship_line_id != '"+ ship_line_id +"') ";
    	}

    	if(tmpRes.isNull("wkonum") == false)
    	{
    		//get wkonum wkorev and wkolin
    		wkonum = tmpRes.getString("wkonum");
    		wkorev = tmpRes.getString("wkorev");
    		wkolin = tmpRes.getString("wkolin");
    		//add to the list
    		includeBuffer =" and (pwv.wkonum is null " +
    " or pwv.wkonum||pwv.wkorev||pwv.wkolin != '"+ wkonum + wkorev +
    wkolin + "')";
    	}

    	//other details that are common for the picks
    	includeBuffer += " and pwv.srcloc = '"+ stoloc + "'" +
    				" and pwv.prtnum = '" +
    				prtnum +  "'" +
    				" and pwv.prt_client_id = '" + prt_client_id + "'";
    }
    
    if(rule_nam == null && excludeWrkref)
    {
    	return;
    }
    
    //now find the count rules specific to the allocation rule for the wrkref
	  buffer = 
	        "[select * " +
	        "  from alloc_rule_dtl " +
	        " where rule_nam = '" + rule_nam + "'" +
	        "   and operator = '" + "MAX COUNT" + "'" +
	        "   and wh_id  = @wh_id] catch(-1403)";
	    tmpRes = _moca.executeCommand(buffer, bindArgs(wh_id, null));
	    
	    //get each of the rules to see which ones are invalid rules for MAX COUNT
	    while(tmpRes.next())
	    {
	    	//check if the field name or value is null
	    	if (tmpRes.isNull("field_name") || tmpRes.isNull("value")) 
	    	{
	    		_moca.trace("A " + "MAX COUNT" + " rule in allocation rule '" + rule_nam + "' has " +
	    				"null field_name or value. The " + "MAX COUNT" + " rule detail " +
	    				"was ignored.");
	            continue;
	        }
	    	
	    	String field_name = tmpRes.getString("field_name");
	    	String value = tmpRes.getString("value");
	    	int maxCount = 0;
	    	try {
	    		maxCount = Integer.parseInt(value);
		    	if (maxCount < 1) {
		    		//exclude this rule from the list as this is not a valid count rule
		    		continue;
		    	}
			} catch(NumberFormatException e) {
		    	String msg = String.format("MAX COUNT rule in allocation rule '%s' for field name '%s' has " +
		    			"invalid numeric value '%s'.", rule_nam, field_name, value);
		    	_moca.trace(msg);
		    	throw new MocaException(13, e.getMessage()); 
			}
			
	    	//add value to the countMap
	    	countMap.put(field_name, new AttrCount(maxCount));
	    }

	    //put each of the check values into the countMap for which max count rule is defined
		//and list inventory for the other picks too and only the ones that are picked and their actual quantities 
		buffer = 
		      "[select " + _CHECK_ATTRS_COL_LIST +
		      "   from invdtl, " +
		      "        pckwrk_view pwv " +
		      "  where pwv.wrkref = invdtl.wrkref " +
		      "    and pwv.wh_id  = @wh_id ";

		if(ship_line_id != null)
		{
			buffer +=  " and pwv.ship_line_id = '" + ship_line_id + "'";
		}
		
		if(wkonum != null)
		{
			buffer +=  " and pwv.wkonum = '" + wkonum + "' " +
		  " and pwv.wkorev = '" + wkorev + "'" +
		  " and pwv.wkolin = '" + wkolin + "'";
		}
		
		buffer +=  "  and pwv.srcloc = '" + stoloc + "' " +
		" and pwv.prtnum = '" + prtnum + "'" +
		" and pwv.prt_client_id ='" + prt_client_id+ "'";
	
		buffer += "] catch (-1403)";

		attrRes = _moca.executeCommand(buffer, bindArgs(wh_id, null));
		
		boolean matchFound = true;
		boolean result;
	    while (attrRes.next()) 
	    {	    	
	    	for (String field_name : _CHECK_ATTRS) 
	    	{
	    		if (attrRes.isNull(field_name))
	    		{
	    			continue;
	    		}
	    		addToCountSet(countMap, field_name, attrRes.getValue(field_name));                                    
	        }
	    }

	    enumerateMap(sb, countMap);
	    if (sb.length() > 0) 
	    {
	    	sb.insert(0, "Count rules in the allocation rule are: ");
	    	//the load's one row again: an earlier pick's checks have read past it
	    	lodRes.reset();
	    	lodRes.next();
	    	for(int count=0; count<valuesNull.length; count++)
	    	{
	    		//set all the values in the load result that are null
	    		if(valuesNull[count] != null)
	    		{
	    			lodRes.setStringValue(valuesNull[count], null);
	    		}
	    	}
	    	countRuleExists = true;
	    } else {
	    	sb.append("The allocation rule has no "+ "MAX COUNT" + " rules.");
	    }

	    _moca.trace(sb.toString());
	    
	    //check the incoming load counts at this point
	    for (String field_name : _CHECK_ATTRS) 
	    {
	    	int maxCount = getAttrCount(countMap, field_name, true);
	  	  if (maxCount<=0 || (chkRes == null || chkRes.isNull(field_name)))
	  	  {
	  		  continue;
	  	  }
	  	  Object chkVal = chkRes.getValue(field_name);
	  	  result = attrSetContains(countMap, field_name, chkVal);
	  	  //if its not a part of the list then add to the list
	  	  if(result == false)
	  	  {
			  result = addToCountSet(countMap, field_name, chkVal); 
			  if(result == false)
			  {

				  throw new MocaException(WMDErrors.eDB_NO_ROWS_AFFECTED, "" + "MAX COUNT" + " rule was exceeded " +
						  "for attribute " + field_name);
			  }
			  //a new value was added to the count set, so the remaining checks have to be done
			  matchFound = false;
	  	  }
	    }
	    
	    //continue only if there is no match for count rules
	    //query to list inventory for picking
	    buffer = "list available inventory for pick in location " +
        "    where wh_id = @wh_id ";
        
        //check previous allocation for inventory
	  String prevAllocCmd = 
	  "check previous allocation for inventory " +
	  "    where wh_id = @wh_id " +
	  "      and prtnum = '" + prtnum + "'" +
	  "      and prt_client_id = '" + prt_client_id + "'";
	  
	  //for the other picks the checks are always done
	  if (excludeWrkref == false)
	  {
	  	matchFound = excludeWrkref;
	  }
      
      if(matchFound == true)
      {
    	  _moca.trace("Matches picked attribute. Skipping checks");
      }
      else
      {
    	  if (excludeWrkref == true)
    	  {
    		  try
    		  {
    			  Map<String, Object> args = bindArgs(wh_id, wrkref);
    			  args.put("pcklod", pcklod);
    			  invRes = (EditableResults)_moca.executeCommand(buffer + " and wrkref = @wrkref" +
    			  " and pcklod = @pcklod" +
  		      	  " and pcklodqty =" + pcklodqty  + "", args);
    		  }
            catch (MocaException ex)
            {
            	if ((ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) && 
            			(ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED))
            	{
            		_moca.executeCommand("set return status where status = " + ex.getErrorCode());
            	}
            }
    	  } else {
    		  try
    		  {
    			  invRes = (EditableResults)_moca.executeCommand(buffer + " and wrkref = @wrkref", bindArgs(wh_id, wrkref));
    		  }
    	      catch (MocaException ex)
    	      {
    	      	if ((ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) && 
    	      			(ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED))
    	      	{
    	      		_moca.executeCommand("set return status where status = " + ex.getErrorCode());
    	      	}
    	      }
    	  }
      }

      //count rules exist for complex rule types
      if(matchFound == false)
      {
      //used to enumerate the other picks, so that we can check if other picks with count rules are already completed or not
      buffer = "[select distinct pwv.rule_nam " +
      "   from pckwrk_view pwv, " +
      "        alloc_rule_hdr  " +
      "  where pwv.wh_id  = @wh_id " +
      "    and pwv.pckqty > pwv.appqty " +
      "    and pwv.pcksts != 'C' " +
      "    and pwv.srcloc = '" + stoloc +"'" +
      "    and pwv.prtnum = '" + prtnum + "'" +
      "    and pwv.prt_client_id = '" + prt_client_id + "'" +
	  "    and pwv.wh_id = alloc_rule_hdr.wh_id " +
	  "    and pwv.rule_nam = alloc_rule_hdr.rule_nam " +
	  "    and alloc_rule_hdr.cplx_flg = 1 ";
      if(ship_line_id != null)
      {
    	  buffer +="    and pwv.ship_line_id != '" + ship_line_id + "'";
      }
	  	
      if(wkonum != null)
      {
    	  buffer +="    and pwv.wkonum != '" + wkonum + "'" +
      "    and pwv.wkorev != '" + wkorev + "'" +
      "    and pwv.wkolin != '" + wkolin + "'";	  
      }
      
      buffer +="    and exists (select 1 " +
      "                  from alloc_rule_dtl " +
      "                 where alloc_rule_dtl.wh_id = alloc_rule_hdr.wh_id " +
      "                   and alloc_rule_dtl.rule_nam = alloc_rule_hdr.rule_nam " +
      "                   and operator = '"+ "MAX COUNT" + "'" + 
      "                   and rownum < 2) ";
      
      buffer += "] catch(-1403)";

      othPckRes = _moca.executeCommand(buffer, bindArgs(wh_id, null));

 		_moca.trace("Setting ordby value as 1:");
      	while (invRes.next())
      	{
      		ordInvRes.addRow();
      		
      		for (String field_name : _CHECK_ATTRS) {
      		    MocaType type = InvAllocRuleUtils.getType(field_name);
      		    if (type == MocaType.STRING)
      		    {
      		    	ordInvRes.setStringValue(field_name, invRes.getString(field_name));
      		    } else if(type == MocaType.INTEGER)
      		    {
      		    	ordInvRes.setIntValue(field_name, invRes.getInt(field_name));
      		    } else if(type == MocaType.DOUBLE)
      		    {
      		    	ordInvRes.setDoubleValue(field_name, invRes.getDouble(field_name));
      		    } else if(type == MocaType.DATETIME)
      		    {
      		    	ordInvRes.setDateValue(field_name, invRes.getDateTime(field_name));
      		    }
      		}
      		
      		ordInvRes.setStringValue("lodnum", invRes.getString("lodnum"));
      		ordInvRes.setIntValue("untqty",invRes.getInt("untqty"));
      		ordInvRes.setIntValue("untpal",invRes.getInt("untpal"));
      		ordInvRes.setIntValue("untcas",invRes.getInt("untcas"));
      		ordInvRes.setIntValue("ordby", 1);
      	}

    	//get the available inventory in ordered format i.e ordby
      	ordInvRes.reset();
       	while(ordInvRes.next())
       	{
    		enumerateRes(sb,countMap, ordInvRes);
     		_moca.trace("Checking lodnum " + ordInvRes.getString("lodnum") + ": " + sb.toString());
    		//check to see if the inventory passes through all other picks with count rules too
    		//get all other picks and check the inventory against it
    		//only if it passes through then the rank is more and for the first inventory retrieved in
    		//the above query the rank will be 1
    		othPckRes.reset();
    		while(othPckRes.next())
    		{
        		enumerateRes(sb,countMap, ordInvRes);
        		_moca.trace("Checking lodnum " + ordInvRes.getString("lodnum") + ": "
        				+ sb.toString() + ", rule=" + othPckRes.getString("rule_nam"));
        		String checkBuffer = "[select 1 from dual where ";
	
        	      	buffer = "[select * " +
        	        "  from alloc_rule_dtl " +
        	        " where rule_nam = '" + othPckRes.getString("rule_nam") + "'" +
        	        "   and wh_id  = @wh_id]";

        	        othRuleRes = _moca.executeCommand(buffer, bindArgs(wh_id, null));
        	        
        	        sb.delete(0, sb.length());
        	        while(othRuleRes.next())
    	        {
    	        	InvAllocRuleUtils.addRule(sb,ordInvRes, othRuleRes);
    	        }
        	        
        			try {
    					//if the inventory does not meet the rules of the other pick the query fails
    					//and the rank is not increased
    					checkBuffer +=  sb.toString();
    					tmpRes = _moca.executeCommand(checkBuffer + "]");
    					//increment rank
    					int rank = ordInvRes.getInt("ordby");
    					ordInvRes.setIntValue("ordby", rank+1);
    					othRuleRes.close();
    				}
    				catch (MocaException ex)
    				{
    				}
        		}
    		if(othRes != null && InvAllocRuleUtils.compare(othRes, ordInvRes, true) == null)
    		{
    			_moca.trace("Checking other picks...if the passed in value matches the " +
    					"inventory, increase the rank!");
    			//increment rank
    			int rank = ordInvRes.getInt("ordby");
    			ordInvRes.setIntValue("ordby", rank+1);
    		}
       	}

      	//now all the results should be in the order from low rank to high
    ((SimpleResults)ordInvRes).sort("ordby");
    //reset so that rows are modifiable
	invRes = ordInvRes;
	invRes.reset();
      	_moca.trace("Ordered Inv List: ");
      	while(invRes.next())
      	{
     		enumerateRes(sb,countMap, invRes);
     		_moca.trace("lodnum=" + invRes.getString("lodnum")
     				+ ", " + sb.toString() + ", rank=" + invRes.getInt("ordby"));
      	}
      	invRes.reset();
      }

      if (matchFound == false)
      {
    	    buffer = "[select * " +  
          "  from pckwrk_view pwv " +
          " where wh_id  = @wh_id " +
          "   and pckqty > appqty " +
          "   and pcksts != 'C' ";
    	    
            if (excludeWrkref == true)
            {
          	  buffer += "    and wrkref != @wrkref ";
            }

            if(ship_line_id != null)
            {
            	buffer +=  " and pwv.ship_line_id = '" + ship_line_id + "'";
            }
            
            if(wkonum != null)
            {
          	  buffer +=  " and pwv.wkonum = '" + wkonum + "' " +
          " and pwv.wkorev = '" + wkorev + "'" +
          " and pwv.wkolin = '" + wkolin + "'";
            }
          	  buffer +=  " and prtnum = '" + prtnum + "' " +
	          				" and prt_client_id ='" + prt_client_id + "'";
	
            if(countRuleExists == false)
            {
            	//if there are no count rules then only the picks from the same location are checked
            	buffer +=  " and srcloc = '" + stoloc + "'";
            }
            
            buffer += "] catch (-1403)";

            //query to find the picks for the same item
            pckRes = _moca.executeCommand(buffer, bindArgs(wh_id, wrkref));
            _moca.trace("Starting to check:");

        	pckRes.reset();
        	remPckQty = 0;
        	considerMixedLoad = false;
            while(pckRes.next())
            {
            	_moca.trace("considerMixedLoad:" + considerMixedLoad);
            	if(considerMixedLoad)
            	{
            		_moca.trace("Considering Mixed pallets:");
            		//set the result finder back to the same value
            		pckRes.reset();
            		while(pckRes.next())
            		{
            			if(origPckwrk.equals(pckRes.getString("wrkref")))
            			{
            				_moca.trace("Reset the last pick");
            				//set the original pick result finder if this pick was
            				//considered the last time
            				break;
            			}            			
            		}
            	}
            	else
            	{
            		considerMixedLoad=false;
            	}
            	if(stoloc.equals(pckRes.getString("srcloc")) == false)
            	{
            		//ignore if the stoloc is different
            		continue;
            	}
            	remPckQty = Integer.parseInt(pckRes.getString("pckqty")) - 
            	Integer.parseInt(pckRes.getString("appqty"));
            	long origRemQty = remPckQty;
            	origPckwrk = pckRes.getString("wrkref");
            	_moca.trace("In same stoloc Pick " + pckRes.getString("wrkref") + " exists with qty " +
            			remPckQty);
            	//now that we got the pick find the inventory wrkref=pick wrkref
		    	//for this we also need to check if u have reached the count for each of the matching inventory attribute

            	invRes.reset();
            	lodRes.reset();
            	EditableResults tmp_lodRes = lodRes; 
            	//traverse through the pick rows
				while(invRes.next() && remPckQty > 0)
				{
					invQty = Integer.parseInt(invRes.getString("untqty"));
					untCas = Integer.parseInt(invRes.getString("untcas"));

					tmp_lodRes.reset();
					//see if we had picked any part of this load already as a part of the original allocation
					//and not for this pick
					while(tmp_lodRes.next())
					{
						//if this is not the first call and it is the same load that is being worked out now then dont subtract
						//the pckqty of the current pick as it has already been considered and the inventory attributes have been validated
						if(((excludeWrkref == true) || (tmp_lodRes.getString("lodnum").equals(curLodnum) == false)))
						{
							if(compare(tmp_lodRes, invRes) == true)
							{
								//get how much of this load should be decremented as its being picked for other picks
								int pckqty = tmp_lodRes.getInt("pckqty");
								String msg = String.format("Load '%s' is being picked for quantity %d.",
										tmp_lodRes.getString("lodnum"), pckqty);
								_moca.trace(msg);
								invQty -= pckqty;
							}
						}
					}
					
					//if the invdtl qty is completely picked then no need to check the rule
					//iterate to pick the next invdtl
					if (invQty <= 0)
					{
						//ignore this inventory since its completely picked
						continue;
					}
					oldRemQty = remPckQty;
					
     				enumerateRes(sb,countMap, invRes);
					_moca.trace("Considering  " + invRes.getString("lodnum") + " with quantity "  + invQty + ": "
						+ sb.toString());

	            	if(remPckQty > invQty)
	            	{
	            		if((pckRes.getString("lodlvl").equals("L")) && (considerMixedLoad == false)) 
	            		{            			
	            			_moca.trace("Skipping Inventory qty is less than the pckqty and pcklvl = L");
	                    	continue;
	            		}
	            		else if((pckRes.getString("lodlvl").equals("S")) && ((remPckQty - invQty) % untCas != 0))
	        			{            			
	            			_moca.trace("Skipping Inventory qty is less than the pckqty " +
	            					"and pcklvl = S and remaining pckqty will be eaches");
	                    	continue;
	        			}
	          			
	            		//consider the allocation being complete by just considering the above check as allocation
						try
						{
							sb.delete(0, sb.length());
							InvAllocRuleUtils.getWhereClause(sb, invRes, false, true);
			    		   _moca.executeCommand(prevAllocCmd +  
			    		        " and stoloc = '" + pckRes.getString("srcloc")+"'" +   
			    		        " and wrkref = '" + pckRes.getString("wrkref")+"'" +   
			    		        " and lodnum = '" + invRes.getString("lodnum")+"'" + 
			    		        " and pckqty = " + invQty + sb.toString(), bindArgs(wh_id, null));

						}
						catch (MocaException ex)
						{
							if ((ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) && 
									(ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED))
							{
								_moca.executeCommand("set return status where status = " + ex.getErrorCode());
							}
							else if(ex.getErrorCode() != 0)
							{
								//this inventory is not suitable then go to the next one
								continue;
							}
						}
						remPckQty = remPckQty - invQty;
					}
					else if(remPckQty < invQty)
	            	{
						if(pckRes.getString("lodlvl").equals("L"))
	            		{
	            			_moca.trace("Skipping Inventory qty is greater than the pckqty and pcklvl = L");
	                    	continue;
	            		}
	            		//allocation complete in this case as the pckqty is completly met
						remPckQty = 0;
	            	}
	            	else
	            	{
						remPckQty = 0;
	            	}	
					
					//now lets check for max item carry etc
					for (String field_name : _CHECK_ATTRS)
					{
						int maxCount = getAttrCount(countMap, field_name, true);
						if (maxCount<=0 || invRes.isNull(field_name))
						{
							continue;
						}
						Object invVal = invRes.getValue(field_name);
						result = attrSetContains(countMap, field_name, invVal);
						//if its not a part of the list then add to the list
						if(result == false)
						{
							result = addToCountSet(countMap, field_name, invVal);
							if(result == false)
							{
								String msg = "Skipping field " + field_name + 
								" as its current count reached MAX COUNT.";
								_moca.trace(msg);
								remPckQty = oldRemQty;
							}
						}
		    	  }
					
					lodRes.reset();
					boolean lodResExists = false;
					long oldQty=0;
					while(lodRes.next())
					{
						 //compare based on the inv attributes otherwise the lodnum is the correct quantity and inv attribute also,
						 //but the front end does the update based on the where clause as like in the create_pick_list_dtl
						 if(compare(lodRes, invRes) == true)
						 {
							 //get the old quantity to add to the same quantity
							 oldQty=lodRes.getInt("pckqty");
							 int n = (int)(oldQty + (oldRemQty - remPckQty));
							 lodRes.setIntValue("pckqty", n);
							 lodResExists = true;
						 }
					}
					
					if (lodResExists == false)
					{
						lodRes.addRow();
						lodRes.setStringValue("lodnum", invRes.getString("lodnum"));
						InvAllocRuleUtils.copy(lodRes, invRes);
						lodRes.setIntValue("pckqty", ((int)(oldRemQty - remPckQty)));
					}
					
				}
				if (remPckQty>0)
				{
					//the pick has not reached the required qty; if nothing was allocated
					//retry the same pick considering mixed loads
					if((origRemQty == remPckQty) && (considerMixedLoad == false))
					{
						considerMixedLoad = true;
						_moca.trace("considerMixedLoadset:" + considerMixedLoad);
						pckRes.reset();
						continue;
					}
					else
					{
						_moca.trace("Rem Pckqty left: " + remPckQty + " for " + pckRes.getString("wrkref") + 
							" skipping other picks");
						_moca.executeCommand("set return status " + 
							"    where status = -1403");
					}
				}
				else
				{
					considerMixedLoad = false;
				}
							
        	}

        	//get all the picks that have planned qty higher than allocated qty
        	pckRes.reset();
        	remPckQty = 0;
        	considerMixedLoad = false;
            while(pckRes.next())
            {

            	    buffer = "list available inventory for pick in location " +
                    "    where wh_id = @wh_id ";
                    
                    //check previous allocation for inventory
            	  prevAllocCmd = 
            	  "check previous allocation for inventory " +
            	  "    where wh_id = @wh_id " +
            	  "      and prtnum = '" + prtnum + "'" +
            	  "      and prt_client_id = '" + prt_client_id + "'";

            	_moca.trace("considerMixedLoad:" + considerMixedLoad);
            	if(considerMixedLoad)
            	{
            		_moca.trace("Considering Mixed pallets:");
            		//set the result finder back to the same value
            		pckRes.reset();
            		while(pckRes.next())
            		{
            			if(origPckwrk.equals(pckRes.getString("wrkref")))
            			{
            				_moca.trace("Reset the last pick");
            				//set the original pick result finder if this pick was
            				//considered the last time
            				break;
            			}            			
            		}
            	}
            	else
            	{
            		considerMixedLoad=false;
            	}
            	if(stoloc.equals(pckRes.getString("srcloc")) == true)
            	{
            		//ignore if the stoloc is same
            		continue;
            	}
            	remPckQty = Integer.parseInt(pckRes.getString("pckqty")) - 
            	Integer.parseInt(pckRes.getString("appqty"));
            	long origRemQty = remPckQty;
            	origPckwrk = pckRes.getString("wrkref");
            	_moca.trace("In other stoloc Pick " + pckRes.getString("wrkref") + " exists with qty " +
            			remPckQty);
            	//need to see what inventory is in the location
            	try
            	{
            		//list the inventory
	            	invRes = (EditableResults)_moca.executeCommand(buffer + " and wrkref = '" +
		            pckRes.getString("wrkref") + "'", bindArgs(wh_id, null));
            	}
            	catch(MocaException ex)
            	{
            		invRes = new SimpleResults();
                	if ((ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) && 
                			(ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED))
                	{
                		_moca.executeCommand("set return status where status = " + ex.getErrorCode());
                	}
            	}
            	//now that we got the pick find the inventory wrkref=pick wrkref
				while(invRes.next() && remPckQty > 0)
				{
					invQty = Integer.parseInt(invRes.getString("untqty"));
					untCas = Integer.parseInt(invRes.getString("untcas"));
					oldRemQty = remPckQty;

					lodRes.reset();
					while(lodRes.next())
					{
						//if this is not the first call and it is the same load that is being worked out now then dont subtract
						//the pckqty of the current pick as it has already been considered and the inventory attributes have been validated
						if(((excludeWrkref == true) || (lodRes.getString("lodnum").equals(curLodnum) == false)))
						{
							if(compare(lodRes, invRes) == true)
							{
								//get how much of this load should be decremented as its being picked for other picks
								int pckqty = lodRes.getInt("pckqty");
								String msg = String.format("Load '%s' is being picked for quantity %d.",
										lodRes.getString("lodnum"), pckqty);
								_moca.trace(msg);
								invQty -= pckqty;
							}
						}
					}
					
					//if the invdtl qty is completely picked then no need to check the rule
					//iterate to pick the next invdtl
					if (invQty <= 0)
					{
						continue;
					}

						enumerateRes(sb,countMap, invRes);
						_moca.trace("Considering  " + invRes.getString("lodnum") + " with quantity "  + invQty + ": "
								+ sb.toString());

					if(remPckQty > invQty)
					{
	            		if((pckRes.getString("lodlvl").equals("L")) && (considerMixedLoad == false)) 
	            		{            			
	            			_moca.trace("Skipping Inventory qty is less than the pckqty and pcklvl = L");
	                    	continue;
	            		}
	            		else if((pckRes.getString("lodlvl").equals("S")) && ((remPckQty - invQty) % untCas != 0))
	        			{            			
	            			_moca.trace("Skipping Inventory qty is less than " +
	            					"the pckqty and pcklvl = S and remaining pckqty will be eaches");
	                    	continue;
	        			}
	          			
						try
						{
							sb.delete(0, sb.length());
    					    InvAllocRuleUtils.getWhereClause(sb, invRes, false, true);
				    		   _moca.executeCommand(prevAllocCmd +  
				    		        " and stoloc = '" + pckRes.getString("srcloc")+"'" +   
				    		        " and wrkref = '" + pckRes.getString("wrkref")+"'" +   
				    		        " and lodnum = '" + invRes.getString("lodnum")+"'" + 
				    		        " and pckqty = " + invQty + sb.toString(), bindArgs(wh_id, null));
						}
		            	catch (MocaException ex)
						{
							if ((ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) && 
									(ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED))
							{
								_moca.executeCommand("set return status where status = " + ex.getErrorCode());
							}
							else if(ex.getErrorCode() != 0)
							{
								//this inventory is not suitable then go to the next one
								continue;
							}
						}
						remPckQty = remPckQty - invQty;
					}
					else if(remPckQty < invQty)
					{
						if(pckRes.getString("lodlvl").equals("L"))
						{
							_moca.trace("Skipping Inventory qty is greater than the pckqty and pcklvl = L");
	                    	continue;
	            		}
	            		//allocation complete in this case as the pckqty is completly met
						remPckQty = 0;
	            	}
	            	else
	            	{
	            		//allocation complete in this case as the pckqty is completly met
						remPckQty = 0;
	            	}	
					
					//now lets check for max item carry etc
					for (String field_name : _CHECK_ATTRS)
					{
						int maxCount = getAttrCount(countMap, field_name, true);
						if (maxCount<=0 || invRes.isNull(field_name))
						{
							continue;
						}
						Object invVal = invRes.getValue(field_name);
						result = attrSetContains(countMap, field_name, invVal);
						//if its not a part of the list then add to the list
						if(result == false)
						{
							result = addToCountSet(countMap, field_name, invVal);
							if(result == false)
							{
								String msg = String.format("Skipping %s as its MAX COUNT was exceeded", field_name);
								_moca.trace(msg);
								remPckQty = oldRemQty;
							}
						}
		    	  }
					
					lodRes.reset();
					boolean lodResExists = false;
					long oldQty=0;
					while(lodRes.next())
					{
						 //compare based on the inv attributes otherwise the lodnum is the correct quantity and inv attribute also,
						 //but the front end does the update based on the where clause as like in the create_pick_list_dtl
						 if(compare(lodRes, invRes) == true)
						 {
							 //get the old quantity to add to the same quantity
							 oldQty=lodRes.getInt("pckqty");
							 int n = (int)(oldQty + (oldRemQty - remPckQty));
							 lodRes.setIntValue("pckqty", n);
							 lodResExists = true;
						 }
					}
					
					if (lodResExists == false)
					{
						lodRes.addRow();
						lodRes.setStringValue("lodnum", invRes.getString("lodnum"));
						InvAllocRuleUtils.copy(lodRes, invRes);
						lodRes.setIntValue("pckqty", ((int)(oldRemQty - remPckQty)));
					}
					
				}
				
				if (remPckQty>0)
				{
					//the pick has not reached the required qty; if nothing was allocated
					//retry the same pick considering mixed loads
					if((origRemQty == remPckQty) && (considerMixedLoad == false))
					{
						considerMixedLoad = true;
						_moca.trace("considerMixedLoadSET:" + considerMixedLoad);
						pckRes.reset();
						continue;
					}
					else
					{
						_moca.trace("Rem Pckqty left: " + remPckQty + 
								" for " + pckRes.getString("wrkref") + 
							" skipping other picks");
						_moca.executeCommand("set return status " + 
							"    where status = -1403");
					}
            	}
				else
				{
					considerMixedLoad = false;
				}
        	}
      }
   }
    
    private Map<String, Object> bindArgs(String wh_id, String wrkref)
    {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("wh_id", wh_id);
        if (wrkref != null)
        {
            args.put("wrkref", wrkref);
        }
        return args;
    }
    
    private EditableResults setupRes(String lodnum, int pckqty)
    {   
        EditableResults res = InvAllocRuleUtils.createEditableResults(_moca);
        res.addColumn("lodnum", MocaType.STRING);
        res.addColumn("pckqty", MocaType.INTEGER);
        res.addRow();
        //will have the same load number to just check the attributes for other row in the same load
        res.setStringValue("lodnum", lodnum);
        res.setIntValue("pckqty",pckqty);
        res.reset();
        res.next();
        return res;
      }
    
    private boolean compare(MocaResults lhs, MocaResults rhs)
    {
    	if(lhs.isNull("lodnum") || rhs.isNull("lodnum"))
    	{
    		return false;
    	}
    	String rhs_lodnum = rhs.getString("lodnum").trim(); 
    	String lhs_lodnum = lhs.getString("lodnum").trim();
    	
    	if(rhs_lodnum.equals(lhs_lodnum) == false)
    	{
    		return false;
    	}
    	
    	String result = InvAllocRuleUtils.compare(lhs, rhs, true);   
    	return  result == null ? true: false;
    }
    
    private void enumerateRes(StringBuilder sb,Map<String, AttrCount> map, MocaResults res) 
    {
        sb.delete(0, sb.length());
        
        if (map == null || res == null) 
        {
            return;
        }
        
        Set<String> keys = map.keySet();
        
        Object value;
        
        for (String key : keys) 
        {
        	value = res.getValue(key); 	
        	
            if (sb.length() > 0) 
            {
                sb.append(", ");
            }
            sb.append(key);
            
            if(value == null)
            {
            	sb.append(" is null");
            }
            else
            {
            	sb.append(res.getValue(key).toString());
            }
        }
    }
    
    private void enumerateMap(StringBuilder sb, Map<String, AttrCount> map) 
    {
        sb.delete(0, sb.length());
        if (map == null) 
        {
            return;
        }
        Set<String> keys = map.keySet();
        for (String key : keys) 
        {
            if (sb.length() > 0) 
            {
                sb.append(", ");
            }
            sb.append(key);
            sb.append("=");
            sb.append(map.get(key).maxCount);
        }
    }
    
    private boolean addToCountSet(Map<String, AttrCount> map, String field_name, Object value) 
    {
        if (map == null) 
        {
            return true;
        }
        AttrCount ac = map.get(field_name);  
        if (ac == null) 
        {
        	return true;
        }
        return ac.add(value);
    }
    
    private int getAttrCount(Map<String, AttrCount> map, String field_name, boolean fetch_max_count)
    {
    	if (map == null) 
        {
            return -1;
        }
    	AttrCount ac = map.get(field_name);  
        if (ac == null) 
        {
        	return -1;
        }
        if(fetch_max_count)
        {
        	return ac.maxCount;
        }
        else
        {
        	return ac.size();
        }
    }
    
    private boolean attrSetContains(Map<String, AttrCount> map, String field_name, Object value) 
    {
        if (map == null) 
        {
            return false;
        }
        AttrCount ac = map.get(field_name);  
        if (ac == null) 
        {
        	return false;
        }
        return ac.contains(value);
    }
    
    private class AttrCount 
    {
        private final int maxCount;
        private final Set<Object> set = new TreeSet();
        
        public AttrCount(int maxCount) 
        {
            this.maxCount = maxCount;
        }
        
        //adds a value. return true if the value exist on the list or is added to the list and return false if the value is not a part of the list and the list is full
        public boolean add(Object value) 
        {
            if (set.contains(value)) 
            {
                return true;
            }
            if (set.size() >= this.maxCount) 
            {
                return false;
            }
            set.add(value);
            return true;
        }
        
        public boolean contains(Object value) 
        {
            return set.contains(value);
        }
        
        public int size() 
        {
            return set.size();
        }
    }
}
