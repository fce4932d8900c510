package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Form logic for INV_ADJUST.
 */
public class InvAdjust extends AFormLogic
{
	private final CWmdMtfUtil wmdMtf;

	// Widget definitions:
	public IEntryField efActualInvid;         
	public IEntryField efAdjRef1;         
	public IEntryField efAdjRef2;         
	public IEntryField efAgePflnam;       
	public IEntryField efAuditLvl;        
	public IEntryField efCatchCod;        
	public IEntryField efCatchQty;        
	public IEntryField efCatchUnttyp;     
	public IEntryField efCntSeqNum;       
	public IEntryField efCntbat;          
	public IEntryField efColnam;          
	public IEntryField efCstmsCnsgnmntId;       
	public IEntryField efCstmsBndFlg;
	public IEntryField efDtyStmpFlg;
	public IEntryField efDteCod;          
	public IEntryField efDtlnum;          
	public IEntryField efInvadjloc;       
	public IEntryField efInvid;           
	public IEntryField efInvsts;          
	public IEntryField efLodnum;          
	public IEntryField efLotnum;          
	public IEntryField efSupLotnum;
	/**
	 * Manufacture date in database format
	 */
	public IEntryField efMocaMandte;
	/**
	 * Expire date in database format
	 */
	public IEntryField efMocaExpiredte;	
	/**
	 * Display manufacture date
	 */
	public IEntryField efMandte;          
	/**
	 * Display expire date
	 */
	public IEntryField efExpiredte;       
	public IEntryField efOprcod;          
	public IEntryField efOrgcod;          
	public IEntryField efPrtClientId;
	public IEntryField efPrtnum;          
	public IEntryField efReacod;          
	public IEntryField efRevlvl;          
	public IEntryField efRttnId;          
	public IEntryField efScannedCtchQty;  
	public IEntryField efSubnum;          
	public IEntryField efSupnum;          
	public IEntryField efTotUntqty;       
	public IEntryField efUntcas;          
	public IEntryField efUntpak;          
	
	private boolean lotflg;
	private boolean sup_lot_flg;
	private boolean orgflg;
	private boolean revflg;
	private boolean mandteflg;
	private boolean expire_dteflg;
	private boolean skip_expiredte;
	
	public boolean populateForm() throws Exception 
	{
		int retStatus = 0;
		String whereClause = "";
		MocaResults rs = session.getGlobalMocaResults();
		DateFormat def = new SimpleDateFormat("yyyyMMddHHmmss");

		if (efActualInvid.getText().length() > 0)
		{
			whereClause = " and " + efColnam.getText() + " = '" + escapeQuotes(efActualInvid.getText()) + "' ";
		}

		if (efPrtnum.getText().length() > 0)
		{
			whereClause += "and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' ";
		}

		if (efPrtClientId.getText().length() > 0)
		{
			whereClause += "and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' ";
		}

		if (efLotnum.isEnabled() && efLotnum.getText().length() > 0) 
		{
			whereClause += " and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' ";
		}

		if (efSupLotnum.isEnabled() && efSupLotnum.getText().length() > 0) 
		{
			whereClause += " and sup_lotnum = '" + escapeQuotes(efSupLotnum.getText()) + "' ";
		}

		if (efOrgcod.isEnabled() && efOrgcod.getText().length() > 0) 
		{
			whereClause += " and orgcod = '" + escapeQuotes(efOrgcod.getText()) + "' ";
		}

		if (efRevlvl.isEnabled() && efRevlvl.getText().length() > 0) 
		{
			whereClause += " and revlvl = '" + escapeQuotes(efRevlvl.getText()) + "' ";
		}

		if (efMandte.isEnabled() && efMandte.getText().length() > 0) 
		{
			whereClause += "and mandte = '" +  escapeQuotes(efMocaMandte.getText()) + "' ";
		}

		if ((skip_expiredte == false) && (efExpiredte.isEnabled()		)	
							  		  && (efExpiredte.getText().length() > 0))
		{                                                                    
			whereClause += "and expire_dte = '" + escapeQuotes(efMocaExpiredte.getText()) + "' ";
		} 

		// Check to see if the scanned inventory exists and list its attributes.
		try 
		{
			rs = null;
			retStatus = 0;

			rs = session.executeDSQL("  list inventory for rf adjustment "+
							"where stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " + 
							" and devcod = '" + display.getVariable("global.devcod") + "' " +
							" and oprcod = '" + escapeQuotes(efOprcod.getText()) + "' " +
							whereClause);

		}
		catch (MocaException e) 
		{
			retStatus = e.getErrorCode();
		}
		
		if (retStatus == 0)
		{
			// Get the results from MOCA and store in form widgets 
			rs.next();
			

			lotflg = (rs.getString("lotflg").equals("1"));
			sup_lot_flg = rs.getString("sup_lot_flg").equals("1");
			orgflg = rs.getString("orgflg").equals("1");
			revflg = rs.getString("revflg").equals("1");
			
			efDteCod.setText(rs.getString("dte_code"));
			
			if (efDteCod.getText().length() > 0)
			{
				if (efDteCod.getText().equals("B"))
				{
					mandteflg = true;
					expire_dteflg = true;
				}
				else if (efDteCod.getText().equals("M"))
				{
					mandteflg = true;	
				}
				else if (efDteCod.getText().equals("E"))
				{
					expire_dteflg = true;
				}
			}
			efRttnId.setText(rs.getString("rttn_id"));
			
			efCstmsCnsgnmntId.setText(rs.getString("cstms_cnsgnmnt_id"));
			efCstmsBndFlg.setText(rs.getString("cstms_bond_flg"));
			efDtyStmpFlg.setText(rs.getString("dty_stmp_flg"));
			
			// Based on the inventory fetched, set the state of the fields.
			setFieldState();
			
			// Update fields for data entry based on the inventory attributes
			efLodnum.setText(rs.getString("lodnum"));
			efSubnum.setText(rs.getString("subnum"));
			efDtlnum.setText(rs.getString("dtlnum"));
			efPrtnum.setText(rs.getString("prtnum"));
			setPrtnumIndicator();
			efPrtClientId.setText(rs.getString("prt_client_id"));
			
			efInvsts.setText(rs.getString("invsts"));

			efLotnum.setText(rs.getString("lotnum"));
			efSupLotnum.setText(rs.getString("sup_lotnum"));
			efOrgcod.setText(rs.getString("orgcod"));
			// Only convert to database format when a date is present
			efMandte.setText(rs.getString("mandte"));
			if(rs.getString("mandte") != null && rs.getString("mandte").length() > 0)
				efMocaMandte.setText(def.format(rs.getDateTime("mandte"))); 
			efExpiredte.setText(rs.getString("expire_dte"));
			if(rs.getString("expire_dte") != null && rs.getString("expire_dte").length() > 0)
				efMocaExpiredte.setText(def.format(rs.getDateTime("expire_dte")));
			efRevlvl.setText(rs.getString("revlvl"));
			efSupnum.setText(rs.getString("supnum"));
			efUntcas.setText(rs.getString("untcas"));
			efUntpak.setText(rs.getString("untpak"));
			efTotUntqty.setText(rs.getString("untqty"));
			efCatchQty.setText(rs.getString("catch_qty"));
			display.setVariable("global.inv_adjust_scanned_qty", rs.getString("scanned_qty"));
			efScannedCtchQty.setText(rs.getString("scanned_ctch_qty"));
			efAuditLvl.setText(rs.getString("audit_lvl"));
			efAgePflnam.setText(rs.getString("age_pflnam"));
			efCatchCod.setText(rs.getString("catch_cod"));
			efCatchUnttyp.setText(rs.getString("catch_unttyp"));
			efAdjRef1.setText(rs.getString("adj_ref1"));
			efAdjRef2.setText(rs.getString("adj_ref2"));
			efReacod.setText(rs.getString("reacod"));

			// UDI Requisite Fields
			display.setVariable("UDIA_DISPLAY.inv_attr_str1", rs.getString("inv_attr_str1"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str2", rs.getString("inv_attr_str2"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str3", rs.getString("inv_attr_str3"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str4", rs.getString("inv_attr_str4"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str5", rs.getString("inv_attr_str5"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str6", rs.getString("inv_attr_str6"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str7", rs.getString("inv_attr_str7"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str8", rs.getString("inv_attr_str8"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str9", rs.getString("inv_attr_str9"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str10", rs.getString("inv_attr_str10"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str11", rs.getString("inv_attr_str11"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str12", rs.getString("inv_attr_str12"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str13", rs.getString("inv_attr_str13"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str14", rs.getString("inv_attr_str14"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str15", rs.getString("inv_attr_str15"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str16", rs.getString("inv_attr_str16"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str17", rs.getString("inv_attr_str17"));
			display.setVariable("UDIA_DISPLAY.inv_attr_str18", rs.getString("inv_attr_str18"));
			display.setVariable("UDIA_DISPLAY.inv_attr_int1", rs.getString("inv_attr_int1"));
			display.setVariable("UDIA_DISPLAY.inv_attr_int2", rs.getString("inv_attr_int2"));
			display.setVariable("UDIA_DISPLAY.inv_attr_int3", rs.getString("inv_attr_int3"));
			display.setVariable("UDIA_DISPLAY.inv_attr_int4", rs.getString("inv_attr_int4"));
			display.setVariable("UDIA_DISPLAY.inv_attr_int5", rs.getString("inv_attr_int5"));
			display.setVariable("UDIA_DISPLAY.inv_attr_flt1", rs.getString("inv_attr_flt1"));
			display.setVariable("UDIA_DISPLAY.inv_attr_flt2", rs.getString("inv_attr_flt2"));
			display.setVariable("UDIA_DISPLAY.inv_attr_flt3", rs.getString("inv_attr_flt3"));
			display.setVariable("UDIA_DISPLAY.inv_attr_dte1", rs.getString("inv_attr_dte1"));
			display.setVariable("UDIA_DISPLAY.inv_attr_dte2", rs.getString("inv_attr_dte2"));
			
			/* Format the expire date for display */
			try 
			{
				rs = null;
				retStatus = 0;	
				
				rs = session.executeDSQL("format rf expiration date" + 
						"     where expire_dte = '" + escapeQuotes(efMocaExpiredte.getText()) +  "'" +
						"     and wh_id = '" + display.getVariable("global.wh_id") +  "'" +
						"     and frm_id = '"+ "INV_ADJUST" +"'");
			}
			catch (MocaException e) 
			{
				retStatus = e.getErrorCode();
			}
		
			if (retStatus != 0)
			{
				display.beep();
				frmMain.displayErrorMessage();
			}
			else if (retStatus == 0)
			{
				if (rs != null)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				efExpiredte.setText(rs.getString("fmt_expire_dte"));
			}
			
			/* Format the manufacture date for display */
			try
			{
				rs = null;
				retStatus = 0;

				rs = session.executeDSQL("format rf manufacturing date" +
						"     where mandte = '" + escapeQuotes(efMocaMandte.getText()) +  "'" +
						"     and wh_id = '" + display.getVariable("global.wh_id") +  "'" +
						"     and frm_id = '"+ "INV_ADJUST" + "'");
			}
			catch (MocaException e) 
			{
				retStatus = e.getErrorCode();
			}
			
			if (retStatus != 0)
			{
				display.beep();
				frmMain.displayErrorMessage();
			}
			else if (retStatus == 0)
			{
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				efMandte.setText(rs.getString("fmt_mandte"));
			}

			return true;
		}
		else if (retStatus != 0)
		{
			return false;
		}
		else 
		{
			return true;
		}
	}
	

	@Override
	public void run() throws XInvalidState, XInvalidRequest,
			XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact(); 
	}
	
	private boolean shouldReenterExistingCount() throws MocaException
	{
		String udiaClause = wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", true);
		String nullClause = createNulledClause();			

		try 
		{
			MocaResults rs = session.executeDSQL("[select scanned_qty "
					+ "   from rf_invadj "
					+ "where devcod='"+display.getVariable("global.devcod")+"' "
					+ "    and stoloc='"+escapeQuotes(efInvadjloc.getText())+"' "
					+ "    and oprcod='"+escapeQuotes(efOprcod.getText())+"' "
					+ "    and wh_id='"+display.getVariable("global.wh_id")+"' "
					+ "    and cntbat='"+escapeQuotes(efCntbat.getText())+"' "
					+ "    and (lodnum='" + escapeQuotes(efInvid.getText()) + "' "
					+ "         or subnum='" + escapeQuotes(efInvid.getText()) + "' "
					+ "         or dtlnum='" + escapeQuotes(efInvid.getText()) + "' "
					+ "         or (lodnum is null and subnum is null and dtlnum is null)) "
					+ "    and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' "
					+ "    and cnt_seq_num='"+escapeQuotes(efCntSeqNum.getText())+"' "
					+ "    and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' "
					+ "    and orgcod = '" + escapeQuotes(efOrgcod.getText()) + "' "
					+ "    and revlvl = '" + escapeQuotes(efRevlvl.getText()) + "' "
					+ "    and nvl(to_char(mandte),'----') = "
					+ "        nvl(to_char(to_date('"+ escapeQuotes(efMocaMandte.getText()) + "')),'----') "
					+ "    and nvl(to_char(expire_dte),'----') = "
					+ "        nvl(to_char(to_date('"+ escapeQuotes(efMocaExpiredte.getText()) + "')),'----') "
					+ nullClause
					+ udiaClause
					+ "]");
			
			// Skip rows with nothing scanned or where the user declines; once the rows
			// run out, clear the existing count and reenter.
			do
			{
				if(!rs.next())
				{
					try 
					{
						rs=session.executeDSQL("[delete from rf_invadj "
								+ "  where devcod='"+display.getVariable("global.devcod")+"' "
								+ "    and stoloc='"+escapeQuotes(efInvadjloc.getText())+"' "
								+ "    and oprcod='"+escapeQuotes(efOprcod.getText())+"' "
								+ "    and wh_id='"+display.getVariable("global.wh_id")+"' "
								+ "    and cntbat='"+escapeQuotes(efCntbat.getText())+"' "
								+ "    and prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' "
								+ "    and (lodnum='" + escapeQuotes(efInvid.getText()) + "' "
								+ "         or subnum='" + escapeQuotes(efInvid.getText()) + "' "
								+ "         or dtlnum='" + escapeQuotes(efInvid.getText()) + "' "
								+ "         or (lodnum is null and subnum is null and dtlnum is null)) "
								+ "    and cnt_seq_num='"+escapeQuotes(efCntSeqNum.getText())+"' "
								+ "    and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' "
								+ "    and orgcod = '" + escapeQuotes(efOrgcod.getText()) + "' "
								+ "    and revlvl = '" + escapeQuotes(efRevlvl.getText()) + "' "
								+ "    and nvl(to_char(mandte),'----') = "
								+ "        nvl(to_char(to_date('"+ escapeQuotes(efMocaMandte.getText()) + "')),'----') "
								+ "    and nvl(to_char(expire_dte),'----') = "
								+ "        nvl(to_char(to_date('"+ escapeQuotes(efMocaExpiredte.getText()) + "')),'----') "
								+ nullClause
								+ udiaClause
								+ "]");
						return true;
					}
					catch (MocaException e) 
					{
						return true;
					}
				}
			} while(rs.getString("scanned_qty").equals("0") || frmMain.promptMessageYN("dlgReenterCount") != 0);
			return false;
		} 
		catch (MocaException e) 
		{// swallowed; fall through and continue
		}
		return true;
	}


	private String createNulledClause() 
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(" and sup_lotnum ");
		if(efSupLotnum.getText().isEmpty())
		{
			sb.append("is null");
		}
		else
		{
			sb.append("= '");
			sb.append(escapeQuotes(efSupLotnum.getText()));
			sb.append("' ");
		}
		sb.append(" and supnum ");
		if(efSupnum.getText().isEmpty())
		{
			sb.append("is null");
		}
		else
		{
			sb.append("= '");
			sb.append(escapeQuotes(efSupnum.getText()));
			sb.append("' ");
		}
		return sb.toString();
	}

	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
