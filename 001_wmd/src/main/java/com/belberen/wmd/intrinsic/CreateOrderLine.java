package com.belberen.wmd.intrinsic;

import com.belberen.mcs.InvalidCodeException;
import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.cache.CacheManager;
import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.concurrent.ConcurrentMap;

/**
 * Create an order line.
 */
public class CreateOrderLine {

    /**
     * The current context
     */
    private final MocaContext _moca = MocaUtils.currentContext();

    /**
     * This is public so other code can reach the same cache by name.
     */
    public static final String CACHE_NAME = "warehouse-configs";

    /**
     * This map is static, so all instances share it, keyed by the resolved warehouse id. Entries
     * are added lazily below and dropped only by resetCreateOrderLineCache.
     */
    private static ConcurrentMap<String, WhConfig> _whConfigCache =
            CacheManager.getCache(CACHE_NAME, new InfinispanCacheProvider(),
                    null, null);

    /**
     * Create an order line
     * @param ordnum_i Must be provided.
     * @param ordlin_i Must be provided.
     * @param ordsln_i Must be provided.
     * @param wh_id_i Must be a valid warehouse id.
     * @param prt_client_id_i Optional if client_id is provided.
     * @param prtnum_i Required if WM installed.
     * @param rule_nam_i Not used.
     * @param host_ordqty_i Host order quantity
     * @param ovrcod_i Must be a valid override code.
     * @param marcod_i Not used.
     * @param parflg_i Partial ship flag.
     * @param ovpflg_i Override this part.
     * @param rpqflg_i Ship on RPQ
     * @param splflg_i Split flag.
     * @param stdflg_i Standard.
     * @param bckflg_i Back order flag.
     * @param prcpri_i Defaults to 5 if not provided.
     * @param frtcod_i Freight terms code.
     * @param cargrp_i Carrier group.
     * @param carcod_i Carrier code. If provided, must be a valid carrier.
     * @param srvlvl_i Service level.
     * @param sddflg_i Soft dock flag.
     * @param entdte_i Entry date. Defaults to system date if not provided.
     * @param cstprt_i Customer part
     * @param manfid_i Manufacturer id
     * @param deptno_i Department number
     * @param accnum_i Account number
     * @param prjnum_i Project number
     * @param untcas_i Units per case
     * @param untpak_i Inner pack per case
     * @param untpal_i Units per pallet.
     * @param early_shpdte_i Shipping window start date.
     * @param late_shpdte_i Shipping window end date.
     * @param early_dlvdte_i Delivery window start date.
     * @param late_dlvdte_i Delivery window end date.
     * @param ordinv_i Order inventory.
     * @param edtflg_i Edited flag
     * @param xdkflg_i Cross-dock flag.
     * @param dstare_i Destination area.
     * @param dstloc_i Destination location.
     * @param rsvpri_i Reservation priority. Defaults to 5.
     * @param ordqty_i Order quantity. Must not be negative.
     * @param rsvqty_i Reserved quantity.
     * @param pckqty_i Pick quantity.
     * @param pckgr1_i Pick Group 1
     * @param pckgr2_i Pick Group 2
     * @param mode_i In SEAMLES mode, positive reserved and pick quantities
     * passed in are kept.
     * @param frsflg_i Honor seniority flag.
     * @param invsts_prg_i Inventory status program. If provided, must be
     * valid.
     * @param min_shelf_hrs_i Minimum shelf hours.
     * @param host_invsts_i Used as the inventory status program when none
     * is provided and it exists.
     * @param validate_part_i If null or 1, validate that the part exists.
     * @param non_alc_flg_i Non allocatable flag. If set to 1 will not allocate
     * the line. Ignored for cross-dock lines.
     * @param unt_price_i Unit price. Must not be negative.
     * @param crncy_name_i Currency name.
     * @param tot_pln_wgt_i Total planned weight.
     * @param tot_pln_cube_i Total planned cube.
     * @param tot_pln_misc_qty_i Total planned misc units.
     * @param tot_pln_pal_qty_i Total planned pallets.
     * @param tot_pln_cas_qty_i Total planned cases.
     * @param tot_pln_misc2_qty_i Total planned misc2 units.
     * @param appt_dte_i Appointment date.
     * @param tms_pln_sts_i TMS Planning status. Defaults to
     * READY_TO_AUTOSTAGE.
     * @param crncy_code_i Currency code. If not provided, defaults to USD.
     * @param ftpcod_i If provided, must be a valid footprint for the given
     * part.
     * @param abs_ordinv_win_i Absolute order inventory window.
     * @param export_typ_i If provided, checked against the carrier and
     * service level.
     * @param paytrm_i If provided, must be a valid payment term.
     * @param cootyp_i If 'NAFTA', the NAFTA dates, preference criterion and
     * producer are required.
     * @param explicexpdte_i explicit expiration date. Required with
     * explicnum.
     * @param implicexpdte_i Required with implicnum.
     * @param naftabegdte_i nafta declaration begin date.
     * @param naftaenddte_i nafta declaration end date.
     * @param nafta_pref_crit_i nafta preference criteria.
     * @param nafta_producer_i nafta producer.
     * @param sedflg_i If set, sed_export_typ is required.
     * @param asset_typ_i If provided, must be an inventory asset type.
     * @param ordlin_chg_reacod_i If provided, must be a valid reason code.
     * @param cancelled_flg_i Ignored, the line is created with the
     * cancelled flag set to 0.
     * @return The result of creating the record.
     */    


public MocaResults execCreateOrderLine(
        String client_id_i, 
        String ordnum_i, 
        String ordlin_i, 
        String ordsln_i, 
        String wh_id_i, 
        String prt_client_id_i, 
        String prtnum_i, 
        String rule_nam_i, 
        String cooinc_i, 
        String coolst_i, 
        Integer host_ordqty_i, 
        Integer ovramt_i, 
        String ovrcod_i, 
        String marcod_i, 
        Integer parflg_i, 
        Integer ovaflg_i, 
        Integer ovpflg_i, 
        Integer rpqflg_i, 
        Integer splflg_i, 
        Integer stdflg_i, 
        Integer bckflg_i, 
        String prcpri_i, 
        String frtcod_i, 
        String cargrp_i, 
        String carcod_i, 
        String srvlvl_i, 
        Integer sddflg_i,                  
        String entdte_i,                   
        String sales_ordnum_i,             
        String sales_ordlin_i,             
        String cstprt_i,                   
        String manfid_i,                   
        String deptno_i,                   
        String accnum_i,                   
        String prjnum_i,                   
        Integer untcas_i,                  
        Integer untpak_i,                  
        Integer untpal_i,                  
        String early_shpdte_i,             
        String late_shpdte_i,              
        String early_dlvdte_i,             
        String late_dlvdte_i,              
        String ordinv_i, 
        Integer edtflg_i,                  
        Integer xdkflg_i,                  
        Integer atoflg_i,                  
        String dstare_i,                   
        String dstloc_i,                   
        String rsvpri_i,                   
        Integer ordqty_i,                   
        Integer rsvqty_i,                   
        Integer pckqty_i,                   
        String pckgr1_i,                   
        String pckgr2_i,                   
        String pckgr3_i,                   
        String pckgr4_i,                   
        Integer trigger_i, 
        String mode_i,                     
        Integer frsflg_i,                  
        String invsts_prg_i,               
        Integer min_shelf_hrs_i, 
        String host_invsts_i, 
        Integer validate_part_i, 
        Integer non_alc_flg_i,             
        String tms_ord_stat_i,             
        Integer tms_snt_flg_i,             
        String tms_dte_snt_i,              
        Double unt_price_i,                
        String crncy_name_i,               
        String wave_set_i,                 
        Double tot_pln_wgt_i,              
        Double tot_pln_cube_i,             
        Double tot_pln_misc_qty_i,         
        Double tot_pln_pal_qty_i,          
        Double tot_pln_cas_qty_i,          
        Double tot_pln_misc2_qty_i,        
        String appt_dte_i,                 
        String tms_pln_sts_i,              
        String crncy_code_i, 
        String distro_id_i,                
        String sf_adr_id_i,                
        String st_adr_id_i,                
        String rt_adr_id_i,                
        String alc_search_path_i,          
        Double unt_ins_val_i,              
        Double rel_val_i,                  
        String rel_val_unt_typ_i,          
        String supnum_i,                   
        String bto_comcod_i,               
        String bto_dlv_seq_i,              
        String bto_station_i,              
        String bto_side_i,                 
        String bto_bay_i,                  
        String ftpcod_i,                   
        Integer abs_ordinv_win_i,          
        String abs_ordinv_code_i,          
        String export_typ_i,               
        String paytrm_i,                   
        String sed_export_typ_i,           
        String coonum_i,                   
        String cootyp_i,                   
        String eccn_i,                     
        String explicexcpt_i,              
        String explicexpdte_i,             
        String explicnum_i,                
        String implicexcpt_i,              
        String implicexpdte_i,             
        String implicnum_i,                
        String marksnumbers_i,             
        String naftabegdte_i,              
        String naftaenddte_i,              
        String nafta_pref_crit_i,          
        String nafta_producer_i,           
        Integer sedflg_i,                  
        String tradeagreetyp_i,            
        String org_distro_id_i,            
        String asset_typ_i,                
        String load_attr1_cfg_i,           
        String load_attr2_cfg_i,           
        String load_attr3_cfg_i,           
        String load_attr4_cfg_i,           
        String load_attr5_cfg_i,           
        String ordlin_chg_reacod_i,        
        String reacod_cmnt_i,              
        Integer cancelled_flg_i) throws MocaException { 
    
    // This is 1 only when the part's date code is B or E. It gates shelf hours and the seniority
    // flag.
    int                                         dtcflg = 0;
    // This is cleared when customer requirements are not installed, or when every field they would
    // supply was given.
    boolean CheckCustReqs = true;
    String                                      cmd = null;
    MocaResults                                 res = null;
    
    //
    //  Do initial pre-validation needed regardless of setup.
    //
    
    client_id_i         = client_id_i         == null ? "" : client_id_i.trim();
    // Every string input becomes non-null and trimmed, so later isEmpty checks cannot fail on
    // null. An input of "  " counts as absent.
    ordnum_i            = ordnum_i            == null ? "" : ordnum_i.trim();
    ordlin_i            = ordlin_i            == null ? "" : ordlin_i.trim();
    ordsln_i            = ordsln_i            == null ? "" : ordsln_i.trim();
    wh_id_i             = wh_id_i             == null ? "" : wh_id_i.trim();
    prt_client_id_i     = prt_client_id_i     == null ? "" : prt_client_id_i.trim();
    prtnum_i            = prtnum_i            == null ? "" : prtnum_i.trim();
    rule_nam_i          = rule_nam_i          == null ? "" : rule_nam_i.trim();
    cooinc_i            = cooinc_i            == null ? "" : cooinc_i.trim();
    coolst_i            = coolst_i            == null ? "" : coolst_i.trim();
    ovrcod_i            = ovrcod_i            == null ? "" : ovrcod_i.trim();
    marcod_i            = marcod_i            == null ? "" : marcod_i.trim();
    prcpri_i            = prcpri_i            == null ? "" : prcpri_i.trim();
    frtcod_i            = frtcod_i            == null ? "" : frtcod_i.trim();    
    cargrp_i            = cargrp_i            == null ? "" : cargrp_i.trim();
    carcod_i            = carcod_i            == null ? "" : carcod_i.trim();    
    srvlvl_i            = srvlvl_i            == null ? "" : srvlvl_i.trim();
    entdte_i            = entdte_i            == null ? "" : entdte_i.trim();
    sales_ordnum_i      = sales_ordnum_i      == null ? "" : sales_ordnum_i.trim();
    if (sales_ordnum_i.contains("'")) {
    	 sales_ordnum_i = sales_ordnum_i.replaceAll("'", "''");
    }
    sales_ordlin_i      = sales_ordlin_i      == null ? "" : sales_ordlin_i.trim();
    cstprt_i            = cstprt_i            == null ? "" : cstprt_i.trim();
    manfid_i            = manfid_i            == null ? "" : manfid_i.trim();
    deptno_i            = deptno_i            == null ? "" : deptno_i.trim();
    accnum_i            = accnum_i            == null ? "" : accnum_i.trim();
    prjnum_i            = prjnum_i            == null ? "" : prjnum_i.trim();
    early_shpdte_i      = early_shpdte_i      == null ? "" : early_shpdte_i.trim();    
    late_shpdte_i       = late_shpdte_i       == null ? "" : late_shpdte_i.trim();    
    early_dlvdte_i      = early_dlvdte_i      == null ? "" : early_dlvdte_i.trim();    
    late_dlvdte_i       = late_dlvdte_i       == null ? "" : late_dlvdte_i.trim(); 
    ordinv_i            = ordinv_i            == null ? "" : ordinv_i.trim();
    dstare_i            = dstare_i            == null ? "" : dstare_i.trim();
    dstloc_i            = dstloc_i            == null ? "" : dstloc_i.trim();
    rsvpri_i            = rsvpri_i            == null ? "" : rsvpri_i.trim();
    pckgr1_i            = pckgr1_i            == null ? "" : pckgr1_i.trim();
    pckgr2_i            = pckgr2_i            == null ? "" : pckgr2_i.trim();
    pckgr3_i            = pckgr3_i            == null ? "" : pckgr3_i.trim();
    pckgr4_i            = pckgr4_i            == null ? "" : pckgr4_i.trim();
    mode_i              = mode_i              == null ? "" : mode_i.trim();
    invsts_prg_i        = invsts_prg_i        == null ? "" : invsts_prg_i.trim();
    host_invsts_i       = host_invsts_i       == null ? "" : host_invsts_i.trim();
    tms_ord_stat_i      = tms_ord_stat_i      == null ? "" : tms_ord_stat_i.trim();
    crncy_name_i        = crncy_name_i        == null ? "" : crncy_name_i.trim();
    wave_set_i          = wave_set_i          == null ? "" : wave_set_i.trim();
    appt_dte_i          = appt_dte_i          == null ? "" : appt_dte_i.trim();
    tms_pln_sts_i       = tms_pln_sts_i       == null ? "" : tms_pln_sts_i.trim();
    crncy_code_i        = crncy_code_i        == null ? "" : crncy_code_i.trim();
    distro_id_i         = distro_id_i         == null ? "" : distro_id_i.trim();
    sf_adr_id_i         = sf_adr_id_i         == null ? "" : sf_adr_id_i.trim();
    st_adr_id_i         = st_adr_id_i         == null ? "" : st_adr_id_i.trim();
    rt_adr_id_i         = rt_adr_id_i         == null ? "" : rt_adr_id_i.trim();
    alc_search_path_i   = alc_search_path_i   == null ? "" : alc_search_path_i.trim();
    rel_val_unt_typ_i   = rel_val_unt_typ_i   == null ? "" : rel_val_unt_typ_i.trim();
    supnum_i            = supnum_i            == null ? "" : supnum_i.trim();
    bto_comcod_i        = bto_comcod_i        == null ? "" : bto_comcod_i.trim();
    bto_dlv_seq_i       = bto_dlv_seq_i       == null ? "" : bto_dlv_seq_i.trim();
    bto_station_i       = bto_station_i       == null ? "" : bto_station_i.trim();
    bto_side_i          = bto_side_i          == null ? "" : bto_side_i.trim();
    bto_bay_i           = bto_bay_i           == null ? "" : bto_bay_i.trim();
    ftpcod_i            = ftpcod_i            == null ? "" : ftpcod_i.trim();
    abs_ordinv_code_i   = abs_ordinv_code_i   == null ? "" : abs_ordinv_code_i.trim();
    export_typ_i        = export_typ_i        == null ? "" : export_typ_i.trim();
    paytrm_i            = paytrm_i            == null ? "" : paytrm_i.trim();
    sed_export_typ_i    = sed_export_typ_i    == null ? "" : sed_export_typ_i.trim();
    coonum_i            = coonum_i            == null ? "" : coonum_i.trim();
    cootyp_i            = cootyp_i            == null ? "" : cootyp_i.trim();
    eccn_i              = eccn_i              == null ? "" : eccn_i.trim();
    explicexcpt_i       = explicexcpt_i       == null ? "" : explicexcpt_i.trim();
    explicexpdte_i      = explicexpdte_i      == null ? "" : explicexpdte_i.trim();
    explicnum_i         = explicnum_i         == null ? "" : explicnum_i.trim();
    implicexcpt_i       = implicexcpt_i       == null ? "" : implicexcpt_i.trim();
    implicexpdte_i      = implicexpdte_i      == null ? "" : implicexpdte_i.trim();
    implicnum_i         = implicnum_i         == null ? "" : implicnum_i.trim();
    marksnumbers_i      = marksnumbers_i      == null ? "" : marksnumbers_i.trim();
    naftabegdte_i       = naftabegdte_i       == null ? "" : naftabegdte_i.trim();
    naftaenddte_i       = naftaenddte_i       == null ? "" : naftaenddte_i.trim();
    nafta_pref_crit_i   = nafta_pref_crit_i   == null ? "" : nafta_pref_crit_i.trim();
    nafta_producer_i    = nafta_producer_i    == null ? "" : nafta_producer_i.trim();
    tradeagreetyp_i     = tradeagreetyp_i     == null ? "" : tradeagreetyp_i.trim();
    org_distro_id_i     = org_distro_id_i     == null ? "" : org_distro_id_i.trim();
    asset_typ_i         = asset_typ_i         == null ? "" : asset_typ_i.trim();
    ordlin_chg_reacod_i = ordlin_chg_reacod_i == null ? "" : ordlin_chg_reacod_i.trim(); 
    reacod_cmnt_i       = reacod_cmnt_i       == null ? "" : reacod_cmnt_i.trim(); 

    // This is always blanked, so addArg leaves tms_dte_snt out of the record whatever the caller
    // passed.
    tms_dte_snt_i = "";
 
    //
    //  Get the warehouse if we can, it will bail if not valid.
    //
    cmd = String.format("get warehouse id    where wh_id = '%s'",
            escapeQuotes(wh_id_i));

    // An unknown warehouse makes this command throw. Otherwise its first row is read without
    // checking next().
    res = _moca.executeCommand(cmd);
    
    res.next();
    
    // Use the warehouse id as returned
    wh_id_i = res.getString("wh_id");
 
    //
    //  Almost all required feature checks are center here.
    //
    if (wh_id_i != null && !wh_id_i.isEmpty()) {
        
        // The get and the put are not one atomic step. Two concurrent misses can each build a
        // WhConfig for the same warehouse, and the later put replaces the earlier one.
        WhConfig whConfig = _whConfigCache.get(wh_id_i);
        if (whConfig == null) {
            // We load the warehouse config at this point
            whConfig = new WhConfig(wh_id_i);
            _whConfigCache.put(wh_id_i, whConfig);
        }
        
        //
        //  Do basic validations.
        //

        if (ordnum_i.isEmpty()) {
            // Argument checks come after the warehouse lookup, so a bad warehouse is reported
            // before a missing order number.
            throw new MissingArgumentException("ordnum");
        }
        
        if (ordlin_i.isEmpty()) {
            throw new MissingArgumentException("ordlin");
        }

        if (ordsln_i.isEmpty()) {
            throw new MissingArgumentException("ordsln");
        }
        
        // The part number is required only with WM installed. Without WM the part lookup is
        // skipped and dtcflg stays 0.
        if (whConfig.isWmInstalled()) {
            
            if (prtnum_i.isEmpty()) {
                throw new MissingArgumentException("prtnum");
            }
        }
        
        // Needed for qtys, must not be negative.
        if (ordqty_i == null || ordqty_i < 0) {
            // Null and negative quantities are both reported as a missing ordqty. Zero is
            // accepted.
            throw new MissingArgumentException("ordqty");
        }        

        //
        // Move this to the front of the command as we should just
        // return right away if the order doesn't exist
        //
        cmd = String.format(
                "get client id" +
                "    where wh_id = '%1$s'" +
                "      and client_id = '%2$s'" +
                " | list orders" +
                "    where wh_id = '%1$s'" +
                "      and client_id = @client_id" +
                "      and ordnum = '%3$s'" +
                " catch(-1403)" +
                " | if (@? = -1403) {" +
                "    set return status" +
                "        where status = %4$d" +
                "          and errnum = '%4$d'" +
                "          and argval = @client_id || '-' ||" +
                "                       @ordnum || '-' ||" +
                "                       '%1$s'" +
                "          and argdsc = 'client_id-ordnum-wh_id'" +
                " } ", escapeQuotes(wh_id_i), escapeQuotes(client_id_i),
                    escapeQuotes(ordnum_i), 
                    2003);

        
        //
        //  If WM is installed, report a missing carrier or service level
        //  when the carrier flag is off.
        //
        if (whConfig.isWmInstalled()) {

            // Validate that the carcod and srvlvl are populated, if we have those
            // but not the other.
            
            String missing_arg = "";
            
            if (carcod_i.isEmpty()) {
                missing_arg = "carcod";
            }
            else if (srvlvl_i.isEmpty()) {
                missing_arg = "srvlvl";
            }
            
            // Only one argument is reported, and carcod wins when both are blank. The test reads
            // @carflg from rows published earlier in the same pipeline, so it must stay after list
            // orders.
            if (!missing_arg.isEmpty()) {
                cmd += String.format(
                    "| if (@carflg = 0) {" +
                            "    set return status" +
                            "        where status = %1$d" +
                            "          and argid ='%2$s'" +
                            "          and argdsc ='%2$s'" +
                            "          and lookup_argdsc = '%2$s'" +
                            " } ",
                    2005,
                    missing_arg);
            }
        }

        //
        //  Grab the client id from the prt_client_id when it differs from
        //  the client id that was passed in, then look up the part. This
        //  is only done if WM is installed.
        //
        if (whConfig.isWmInstalled()) {
            
            boolean prt_client_id_onstack = false;
            
            // Get the client ID from the prt client ID if it's not blank
            if (!prt_client_id_i.isEmpty() &&
                    !prt_client_id_i.equals(client_id_i)) {
                
                cmd += String.format(
                    "| {" +
                    "    get client id" +
                    "        where client_id = '%s'" +
                    "          and wh_id = '%s'" +
                    "    |    publish data" +
                    "        where prt_client_id = @client_id" +
                    " } ", escapeQuotes(prt_client_id_i),
                    escapeQuotes(wh_id_i));
                
                // Client ID was set to the prt client ID, so now we have that
                // on the stack
                prt_client_id_onstack = true;
            }
            
            // The catch keeps a missing part from aborting the chain, so the decision is made by
            // the validate_part block below.
            cmd += String.format(
                    "| [select prt_client_id," +
                    "        dte_code " +
                    "  from prtmst_view " +
                    " where prtnum = '%s'" +
                    "    and prt_client_id = %s" +
                    "    and wh_id = '%s'] " +
                    "catch (-1403) ", escapeQuotes(prtnum_i), 
                    prt_client_id_onstack ? "@prt_client_id" : "@client_id",
                    escapeQuotes(wh_id_i));
            
            // A null or 1 validates the part. Any other value, including 0, lets a missing part
            // through, which leaves prt_client_id and dte_code null for the checks at 526 and 530.
            if (validate_part_i == null || validate_part_i == 1) {
                cmd += String.format(
                        "| if (@? = -1403){" +
                        "    set return status" +
                        "        where status = %1$d" +
                        "          and errnum = '%1$d'" +
                        "          and argval = '%2$s'" +
                        "          and lookup_argdsc = 'prtnum'" +
                        " } ", 2003, escapeQuotes(prtnum_i));
            }
        }
        
        // Always publish the data
        cmd += "| publish data" +
               "    where client_id = @client_id" +
               "      and prt_client_id = @prt_client_id" +
               "      and dte_code = @dte_code";
        
        // This runs the chain built since the client and order lookup. If the order is missing,
        // the -1403 from list orders is turned into a return status. Any status set in the chain
        // raises here, before the optional-field checks. Later commands that read the order rely
        // on it existing.
        res = _moca.executeCommand(cmd);
        
        // Move back into our variables
        res.next();
        // The client id resolved by the chain replaces the caller's value.
        client_id_i     = res.getString("client_id");
        
        // Only take the part client if the part was found.
        if (!res.isNull("prt_client_id")) {
            prt_client_id_i = res.getString("prt_client_id");
        }
        
        // Date codes B and E set dtcflg. Any other code clears it, and a null code leaves it at
        // its initial 0.
        if (!res.isNull("dte_code")) {
            if (res.getString("dte_code").equals("B") || 
                res.getString("dte_code").equals("E")) {
                dtcflg = 1;
            }
            else {
                dtcflg = 0;
            }
        }
        
        res = null;
         
        // Build the cmd incrementally
        cmd = "";

        //
        //  Validate any optional input that was provided.
        //
        if (crncy_code_i.isEmpty()) {
            crncy_code_i = "USD";
        }
        else {
            // Each queued fragment is prefixed with ";" only when cmd already holds text. The
            // reset to an empty string above is what keeps the first fragment from starting with a
            // separator.
            cmd += String.format(
                    "list currencies" +
                    "    where crncy_code = '%s' catch (-1403) " +
                    "| if (@? = -1403) {" +
                    "    set return status" +
                    "        where status = %d" +
                    "          and errnum = '%d'" +
                    "          and argval = '%s'" +
                    "          and lookup_argdsc = 'crncy_code'" +
                    " } ", escapeQuotes(crncy_code_i), 2003,
                    2003, escapeQuotes(crncy_code_i));
        }
        
        if (!crncy_name_i.isEmpty()) {
            cmd += String.format(
                    "%s [select 'x'" +
                    "    from crncy_mst " +
                    "  where crncy_code = '%s'] " +
                    "catch(-1403) | if (@? = -1403) {" +
                    "    set return status" +
                    "        where status = %d" +
                    "          and errnum = '%d'" +
                    "          and argval = '%s'" +
                    "          and lookup_argdsc = 'crncy_name'" +
                    " } ", cmd.length() > 0 ? ";" : "", escapeQuotes(crncy_name_i),
                    2003,
                    2003, escapeQuotes(crncy_name_i));
        }       
        
        
        if (!carcod_i.isEmpty()) {
            cmd += String.format(
                    "%s [select 'x'" +
                    "   from carhdr " +
                    "  where carcod = '%s'] " +
                    "catch(-1403) | if (@? = -1403) {" +
                    "    set return status" +
                    "        where status = %d" +
                    "          and errnum = '%d'" +
                    "          and argval = '%s'" +
                    "          and lookup_argdsc = 'carcod'" +
                    " } ", cmd.length() > 0 ? ";" : "", escapeQuotes(carcod_i), 
                    2003,
                    2003, escapeQuotes(carcod_i));
        }
        
        if (!ovrcod_i.isEmpty()) {
            cmd += String.format(
                "%s [select 'x'" +
                "   from codmst " +
                "  where colnam = 'ovrcod'" +
                "    and codval = '%s'] catch(-1403)" +
                "| if (@? = -1403) {" +
                "    set return status" +
                "        where status = %d" +
                "          and errnum = '%d'" +
                "          and argval = '%s'" +
                "          and lookup_argdsc = 'ovrcod'" +
                " } ", cmd.length() > 0 ? ";" : "", escapeQuotes(ovrcod_i), 
                2003, 2003, escapeQuotes(ovrcod_i));
        }
        
        if (!dstare_i.isEmpty()) {
            cmd += String.format(
            "%s [select 'x'" +
            "   from aremst " +
            "  where arecod = '%s'" +
            "    and wh_id = '%s'] catch(-1403)" +
            "| if (@? = -1403) {" +
            "    set return status" +
            "        where status = %d" +
            "          and errnum = '%d'" +
            "          and argval = '%s-%s'" +
            "          and argdsc = 'dstare-wh_id'" +
            " } ", cmd.length() > 0 ? ";" : "", escapeQuotes(dstare_i),
            escapeQuotes(wh_id_i), 
            2003, 2003, escapeQuotes(dstare_i),
            escapeQuotes(wh_id_i));
        }       
        
        if (!dstloc_i.isEmpty()) {
            cmd += String.format(
            "%s [select 'x'" +
            "   from locmst " +
            "  where stoloc = '%s'" +
            "    and wh_id = '%s'] catch(-1403)" +
            "| if (@? = -1403) {" +
            "    set return status" +
            "        where status = %d" +
            "          and errnum = '%d'" +
            "          and argval = '%s-%s'" +
            "          and argdsc = 'dstloc-wh_id'" +
            " } ", cmd.length() > 0 ? ";" : "", escapeQuotes(dstloc_i),
            escapeQuotes(wh_id_i),
            2003, 2003, escapeQuotes(dstloc_i),
            escapeQuotes(wh_id_i));
        }
        
        // This uses the part client resolved at 527. If the part was not found, that is still the
        // caller's prt_client_id, which may be empty. It must therefore run after the lookup at
        // 519.
        if (!ftpcod_i.isEmpty()) {
            cmd += String.format(
            "%s [select 'x'" +
            "   from prtftp " +
            "  where prtnum = '%s'" +
            "    and prt_client_id = '%s'" +
            "    and wh_id = '%s'" +
            "    and ftpcod = '%s'] catch(-1403)" +
            "| if (@? = -1403) {" +
            "    set return status" +
            "        where status = %d" +
            "          and errnum = '%d'" +
            "          and argval = '%s'" +
            "          and lookup_argdsc = 'ftpcod'" +
            " } ", cmd.length() > 0 ? ";" : "", escapeQuotes(prtnum_i),
            escapeQuotes(prt_client_id_i),
            escapeQuotes(wh_id_i), escapeQuotes(ftpcod_i), 2003,
            2003, escapeQuotes(ftpcod_i));
        }
        
        // The command checks the carrier and service level as well,
        // so those are passed along.
        if (!paytrm_i.isEmpty()) {
            // Carrier and service level are passed even when blank.
            cmd += String.format(
            "%s validate pm carrier payment terms" +
            "    where wh_id = '%s'" +
            "      and paytrm = '%s' " +
            "      and carcod = '%s' " +
            "      and srvlvl = '%s' ", 
            cmd.length() > 0 ? ";" : "", escapeQuotes(wh_id_i),
            escapeQuotes(paytrm_i), escapeQuotes(carcod_i),
            escapeQuotes(srvlvl_i));    
        }
        
        //
        //  Default the planning status to something we know is good.
        //
        if (!tms_pln_sts_i.isEmpty()) {
        
            cmd += String.format(
                    "%s list code descriptions" +
                    "    where colnam = 'tms_pln_sts'" +
                    "      and codval = '%s' catch (-1403)" +
                    "| if (@? = -1403) {" +
                    "    set return status" +
                    "        where status = %d" +
                    "          and errnum = '%d'" +
                    "          and argval = '%s'" +
                    "          and lookup_argdsc = 'tms_pln_sts'" +
                    " } ", cmd.length() > 0 ? ";" : "", escapeQuotes(tms_pln_sts_i), 
                    2003, 2003,
                    escapeQuotes(tms_pln_sts_i));
        }
        else {
            tms_pln_sts_i = "READY_TO_AUTOSTAGE";
        }
        
        if (!invsts_prg_i.isEmpty()) {
            cmd += String.format(
            "%s [select 'x'" +
            "    from prgmst " +
            "  where invsts_prg = '%s'] catch (-1403)" +
            "| if (@? = -1403) {" +
            "    set return status" +
            "        where status = %d" +
            "          and errnum = '%d'" +
            "          and argval = '%s'" +
            "          and lookup_argdsc = 'invsts_prg'" +
            " } ", cmd.length() > 0 ? ";" : "", escapeQuotes(invsts_prg_i), 
            2003, 
            2003, escapeQuotes(invsts_prg_i));
        }
        
        //
        //  If any command has been set at this point, execute it.
        //
        if (!cmd.isEmpty()) {
            // All queued optional-field checks run as one batch, and the first failing one raises.
            // Nothing runs when no optional field was given.
            _moca.executeCommand(cmd);
        }
        
        // Check that the carrier serves the destination country.
        if (!carcod_i.isEmpty() && !srvlvl_i.isEmpty()) {
            String export_typ_check = ""; 
            
        	// This is done here to avoid the call if no export type provided.
            if (!export_typ_i.isEmpty()) {
                // The fragment starts with "|" so it pipes after the carrier country check inside
                // the braces. Export type is therefore validated only for cross-country shipments.
                export_typ_check = String.format(
                        "| validate pm carrier export type" +
                        "    where wh_id      = '%s'" +
                        "      and carcod     = '%s'" +
                        "      and export_typ = '%s'" +
                        "      and srvlvl     = '%s'", 
                        escapeQuotes(wh_id_i), escapeQuotes(carcod_i),
                        escapeQuotes(export_typ_i), escapeQuotes(srvlvl_i));
            }
            
        	/*
        	 * Let's pull the appropriate information for the destination
        	 * adr id.
        	 * 
        	 */
            cmd = String.format(
            		       "[select a1.ctry_name wh_ctry_name," +
            		       "        a2.ctry_name rt_ctry_name," +
            		       "        wh.wh_id," +
            		       "        a2.adrpsz rt_adrpsz" +
            		       "    from ord   join wh     on wh.wh_id = ord.wh_id" + 
            		       "   left outer join adrmst a1" +
            		       "     on a1.adr_id = wh.adr_id" +
            		       "   left outer join adrmst a2" +
            		       "     on a2.adr_id = ord.rt_adr_id" + 
            		       "  where ord.ordnum    = '%s'" +
            		       "    and ord.client_id = '%s'" +
            		       "    and ord.wh_id     = '%s'] catch(-1403)" +
            		       "| if (@? = 0 and" +
            		       "    @wh_ctry_name is not null and" +
            		       "    @rt_ctry_name is not null and" +
            		       "    @wh_ctry_name != @rt_ctry_name) {" +
            		       "    check pm destination country available for carrier " +
            		       "    where carcod = '%s'" + 
            		       "      and srvlvl = '%s'" +
            		       "      and wh_id = @wh_id " +
            		       "      and dst_ctry_name = @rt_ctry_name " + 
            		       "      and dst_adrpsz = @rt_adrpsz " +
            		       "    %s }", escapeQuotes(ordnum_i),
            		       escapeQuotes(client_id_i), escapeQuotes(wh_id_i),
            		       escapeQuotes(carcod_i), escapeQuotes(srvlvl_i),
            		       export_typ_check); 
            
            _moca.executeCommand(cmd);
        }
 
        //  Validate that the asset_typ is acceptable for inventory
        if (!asset_typ_i.isEmpty()) {
            try {
                // Only NotFoundException is mapped to error 11106. Other failures propagate
                // unchanged.
                _moca.executeCommand(String.format(
                        " list asset types " + 
                        "     where asset_typ = '%s' " +
                        "       and asset_cat = 'INV' ",
                        escapeQuotes(asset_typ_i)));
            }
            catch(NotFoundException e) {
                throw new MocaException(WMDErrors.eINT_INVALID_ASSET_TYP);
            }
        }
        
        // A null price is allowed. A negative one is rejected with its text value.
        if (unt_price_i != null && unt_price_i < 0.0) {
            throw new InvalidCodeException("unt_price", unt_price_i.toString());
        }
        
        if (!ordlin_chg_reacod_i.isEmpty()) {
            cmd += String.format(
            "%s [select 'x'" +
            "   from reacod " + 
            "  where reacod = '%s'] " + 
            "catch(-1403) | if (@? = -1403) {" +
            "    set return status" +
            "        where status = %d" +
            "          and errnum = '%d'" +
            "          and argval = '%s'" +
            "          and lookup_argdsc = 'ordlin_chg_reacod'" +
            " } ", cmd.length() > 0 ? ";" : "", escapeQuotes(ordlin_chg_reacod_i),
            2003, 2003, escapeQuotes(ordlin_chg_reacod_i));
            _moca.executeCommand(cmd);
        }
        
        //
        //  Normalize the boolean flags to 0 or 1.
        //
        ovaflg_i = ovaflg_i == null || ovaflg_i == 0 ? 0 : 1;
        ovpflg_i = ovpflg_i == null || ovpflg_i == 0 ? 0 : 1;
        rpqflg_i = rpqflg_i == null || rpqflg_i == 0 ? 0 : 1;
        sddflg_i = sddflg_i == null || sddflg_i == 0 ? 0 : 1;
        sedflg_i = sedflg_i == null || sedflg_i == 0 ? 0 : 1;
        
        // tms sent flag always starts at 0
        tms_snt_flg_i = 0;
        
        // set cancelled flag to 0
        cancelled_flg_i = 0;
        
        // This uses the normalized flag, so any non-zero sedflg requires sed_export_typ. It must
        // stay after the normalization at 823.
        if (sedflg_i == 1 && sed_export_typ_i.isEmpty()) {
            throw new MissingArgumentException("sed_export_typ");
        }
        
        if (prcpri_i.isEmpty()) {
            prcpri_i = "5";
        }
        // zero the seconds of the dates
        naftabegdte_i       = resetSeconds(naftabegdte_i);    
        naftaenddte_i       = resetSeconds(naftaenddte_i);
        explicexpdte_i      = resetSeconds(explicexpdte_i);
        implicexpdte_i      = resetSeconds(implicexpdte_i);        
        early_shpdte_i      = resetSeconds(early_shpdte_i);    
        late_shpdte_i       = resetSeconds(late_shpdte_i);    
        early_dlvdte_i      = resetSeconds(early_dlvdte_i);    
        late_dlvdte_i       = resetSeconds(late_dlvdte_i);
        appt_dte_i          = resetSeconds(appt_dte_i);
        
        // The test is case-sensitive, so "nafta" skips these checks. Because it runs after
        // resetSeconds, an empty date stays empty and fails, while a two-character date has become
        // "00" and passes.
        if (cootyp_i.equals("NAFTA")) {
            if (naftabegdte_i.isEmpty()) {
                throw new MissingArgumentException("naftabegdte");
            }
            if (naftaenddte_i.isEmpty()) {
                throw new MissingArgumentException("naftaenddte");
            }
            if (nafta_pref_crit_i.isEmpty()) {
                throw new MissingArgumentException("nafta_pref_crit");
            }
            if (nafta_producer_i.isEmpty()) {
                throw new MissingArgumentException("nafta_producer");
            }
        }
        
        // Validate explicit information
        if (!explicnum_i.isEmpty()) {
            if (explicexpdte_i.isEmpty()) {
                throw new MissingArgumentException("explicexpdte");
            }
        }
        
        if (!implicnum_i.isEmpty()) {
            if (implicexpdte_i.isEmpty()) {
                throw new MissingArgumentException("implicexpdte");
            }
        }
        
        //if rt_adr is empty and st_adr_id is there we should take st_adr_id as rt_adr_id 
        if(rt_adr_id_i.isEmpty() && !st_adr_id_i.isEmpty()) {
        	rt_adr_id_i = st_adr_id_i;
        }
        
        //If no inv status program passed in but host_invsts is, validate that inventory status program matches host routine column. If valid, use that status program
        if(invsts_prg_i.isEmpty() && !host_invsts_i.isEmpty()) {
        	// The host status is used only when no program was passed and a matching prgmst row
        	// exists. Otherwise invsts_prg stays blank and may still come from the requirements.
        	// Because this runs before the skip test at 916, a valid host status can help skip the
        	// lookup.
        	cmd = String.format("[select count(*) num_records " + 
        						"  from prgmst " +
        						" where invsts_prg = '%s'] catch(-1403)",
        						escapeQuotes(host_invsts_i));
        	res = _moca.executeCommand(cmd);
        	
        	if(res.next() && res.getInt("num_records") > 0) {
        		invsts_prg_i = host_invsts_i;
        	}
        }
        //Let's do some heavy pre-processing.  But, let's also exit early in the
        //  case all fields are defined and it's just a matter of creating the
        //  record and the special handling instructions if enabled.
        if (whConfig.isCustreqInstalled()) {

            // Always create the special handling instructions.
            cmd = String.format(
                    "create special handling instructions" +
                    "    where client_id     = '%s'" +
                    "      and ordnum        = '%s'" +
                    "      and prtnum        = '%s'" +
                    "      and prt_client_id = '%s'" +
                    "      and ordlin        = '%s'" +
                    "      and ordsln        = '%s'" +
                    "      and wh_id         = '%s'", escapeQuotes(client_id_i),
                    escapeQuotes(ordnum_i), escapeQuotes(prtnum_i),
                    escapeQuotes(prt_client_id_i), escapeQuotes(ordlin_i),
                    escapeQuotes(ordsln_i), escapeQuotes(wh_id_i));
            _moca.executeCommand(cmd);

            // Skip the customer requirements when all of these fields
            // are already provided.
            if (!manfid_i.isEmpty() && !deptno_i.isEmpty() && 
                    !alc_search_path_i.isEmpty() && !cstprt_i.isEmpty() &&
                    bckflg_i != null && bckflg_i == 1 && 
                    splflg_i != null && splflg_i == 1 &&
                    stdflg_i != null && stdflg_i == 1 && 
                    parflg_i != null && parflg_i == 1 &&
                    untcas_i != null && untcas_i > 0 && 
                    untpak_i != null && untpak_i > 0 &&
                    untpal_i != null && untpal_i > 0 &&
                    !ordinv_i.isEmpty() && !rsvpri_i.isEmpty() &&
                    dtcflg == 1 && frsflg_i != null && frsflg_i == 1 &&
                    dtcflg == 1 && min_shelf_hrs_i != null && 
                    min_shelf_hrs_i > 0 && !invsts_prg_i.isEmpty()) {
                CheckCustReqs = false;
            }
        }
        else {
            CheckCustReqs = false;
        }
        //
        //  Pull the defaults from the customer requirements. This is
        //  skipped if we determined that CheckCustReqs is false.
        //
        if (CheckCustReqs) {
            try {
                // stick the customer requirements on the stack
                cmd = String.format(
                        "get customer requirements" +
                        "    where prtnum = '%s'" +
                        "      and prt_client_id = '%s'" +
                        "      and client_id = '%s'" +
                        "      and ordnum = '%s'" +
                        "      and wh_id = '%s'",
                        escapeQuotes(prtnum_i), escapeQuotes(prt_client_id_i),
                        escapeQuotes(client_id_i),
                        escapeQuotes(ordnum_i), escapeQuotes(wh_id_i));
                
                // Assume only one record
                res = _moca.executeCommand(cmd);
                
                // Fill in the missing values
                res.next();
                
                if (manfid_i.isEmpty()) {
                    manfid_i            = res.getString("manfid");
                }
                
                if (deptno_i.isEmpty()) {
                    deptno_i            = res.getString("deptno");
                }
                
                if (alc_search_path_i.isEmpty()) {
                    alc_search_path_i   = res.getString("alc_search_path");
                }
                
                if (cstprt_i.isEmpty()) {
                    cstprt_i            = res.getString("cstprt");
                }
                
                // Sometimes we can set these zero, so if we are zero let's check
                // and see if we can set it.
                if (bckflg_i == null || bckflg_i == 0) {
                    bckflg_i            = res.getInt("bckflg");    
                }
                
                if (splflg_i == null || splflg_i == 0) {
                    splflg_i            = res.getInt("splflg");
                }
                
                if (stdflg_i == null || stdflg_i == 0) {
                    stdflg_i            = res.getInt("stdflg");
                }
                
                if (parflg_i == null || parflg_i == 0) {
                    parflg_i            = res.getInt("parflg");
                }
                
                // Unit quantities are filled only when null, so an explicit 0 survives. With
                // untcas 0 and a requirement of 12, untcas stays 0.
                if (untcas_i == null) {
                    untcas_i            = res.getInt("untcas");
                }
                
                if (untpak_i == null) {
                    untpak_i            = res.getInt("untpak");
                }
                
                if (untpal_i == null) {
                    untpal_i            = res.getInt("untpal");
                }
                
                if (ordinv_i.isEmpty()) {
                    ordinv_i            = res.getString("ordinv");
                }
                
                if (invsts_prg_i.isEmpty()) {
                    invsts_prg_i        = res.getString("invsts_prg");
                }
                
                // This can come in as null
                if (rsvpri_i.isEmpty()) {
                    rsvpri_i            = res.getString("rsvpri");
                    // The requirement value may be null. It is normalized because the default at
                    // 1071 calls isEmpty on it.
                    rsvpri_i            = rsvpri_i == null ? "" : rsvpri_i.trim();
                }
                
                // Take it from the requirements unless a positive value was given
                if (min_shelf_hrs_i == null || min_shelf_hrs_i <= 0) {
                    min_shelf_hrs_i     = res.getInt("min_shelf_hrs");
                }
                
                // The flag always comes from the requirements' code.
                String frscod = res.getString("frscod");
                
                // Whenever requirements are found, this flag is always overwritten, even if the
                // caller passed 1. A null, blank or "N" code gives 0. Any other code gives 1.
                frsflg_i = frscod != null && 
                            !frscod.trim().isEmpty() &&
                            !frscod.equals("N") ? 1 : 0;
  
            }
            catch (NotFoundException e) {
                // No customer defined yet.
            }
        }
            
        //
        //  Initialize all fields that need default values based on
        //  conditions and values available at this point. All
        //  analyzed data flags default early so they can be used
        //  simply in the code.
        //
        if (dtcflg == 1) {
            if (min_shelf_hrs_i == null || min_shelf_hrs_i <= 0) {
                min_shelf_hrs_i = 0;
            }
            
            if (frsflg_i == null) {
                frsflg_i = 0;
            }
        }
        else {
            min_shelf_hrs_i = 0;
            frsflg_i = 0;
        }
        
        // Flags are normalized again after the requirements lookup, because requirement values can
        // be any integer. Any non-zero value, including -3, becomes 1.
        parflg_i = parflg_i == null || parflg_i == 0 ? 0 : 1;
        bckflg_i = bckflg_i == null || bckflg_i == 0 ? 0 : 1;
        splflg_i = splflg_i == null || splflg_i == 0 ? 0 : 1;
        stdflg_i = stdflg_i == null || stdflg_i == 0 ? 0 : 1;
        
        edtflg_i = edtflg_i == null || edtflg_i == 0 ? 0 : 1;
        xdkflg_i = xdkflg_i == null || xdkflg_i == 0 ? 0 : 1;
        atoflg_i = atoflg_i == null || atoflg_i == 0 ? 0 : 1;
        
        // Only an exact 1 keeps the line non-allocatable, and never on a cross-dock line. Unlike
        // the other flags, a value of 2 becomes 0 here. This must follow the xdkflg normalization
        // just above so the cross-dock test sees 0 or 1.
        non_alc_flg_i =  non_alc_flg_i == null 
                         || non_alc_flg_i != 1 
                         || xdkflg_i == 1 ? 0 : 1;
        
        // default the reservation priority to 5 if not set
        if (rsvpri_i.isEmpty()) {
            rsvpri_i = "5";
        }
        
        // Default quantities depend upon the mode we are in.
        if (mode_i.equals("SEAMLES")) {
            
            // Only the exact string "SEAMLES" selects this branch.
            _moca.trace("Mode is SeamLes");
          
          //Setting the reserved qty.
            if (rsvqty_i == null || rsvqty_i <= 0) {
                // Leave it unreserved for the pick reservation manager unless
                // this is a cross-dock or non allocatable line
                rsvqty_i = whConfig.isPckrsvmgrInstalled() && 
                           !(whConfig.isCrossdockInstalled() && xdkflg_i == 1) &&
                           non_alc_flg_i != 1
                           ? 0 : ordqty_i;
            }
          
            // In SEAMLES mode a positive pick quantity is kept. Otherwise it is 0 when the pick
            // reservation manager handles the line, and ordqty when it does not. With ordqty 10,
            // the manager installed, xdkflg 0 and non_alc_flg 0, both rsvqty and pckqty become 0.
            // With non_alc_flg 1, both become 10.
            if (pckqty_i == null || pckqty_i <= 0) {
                // Leave it unpicked for the pick reservation manager unless
                // this is a cross-dock or non allocatable line
                pckqty_i = whConfig.isPckrsvmgrInstalled() && 
                           !(whConfig.isCrossdockInstalled() && xdkflg_i == 1) &&
                           non_alc_flg_i != 1
                           ? 0 : ordqty_i;
            }
            
        }
        else {
            
            _moca.trace("Mode is not SeamLes");
            
            // cross dock || non-allocatable check
            if (whConfig.isPckrsvmgrInstalled() && 
                !(whConfig.isCrossdockInstalled() && xdkflg_i == 1)) {
                
                if(non_alc_flg_i == 1) {
                    _moca.trace("Is a non-allocatable order line");
                    
                    // Non-allocatable lines
                    // are reserved entirely
                    // upon creation. 
                    rsvqty_i = ordqty_i;
                }
                else {
                    _moca.trace("Pick Rsv. installed, cross dock not installed");
                    
                    // Left to the pick reservation manager.
                    rsvqty_i = 0; 
                }
            }
            else {
                // Without the pick reservation manager, or for a cross-dock line with cross-dock
                // installed, the whole order quantity is reserved at once.
                rsvqty_i = ordqty_i;
            }
            
            // Outside SEAMLES mode any passed pckqty is ignored and always recomputed. A
            // cross-dock line escapes the manager only when cross-dock is also installed. With
            // xdkflg 1 and cross-dock not installed, pckqty is still 0.
            _moca.trace("Setting the pick qty");
            
            // cross dock || non-allocatable check
            pckqty_i = whConfig.isPckrsvmgrInstalled() && 
                       !(whConfig.isCrossdockInstalled() && xdkflg_i == 1) &&
                       non_alc_flg_i != 1 
                       ? 0 : ordqty_i;
        }
        
        // default passed in to the proper value.
        frsflg_i = frsflg_i != null && frsflg_i == 1 ? 1 : 0;
        
        //
        //  Perform only dependent fields necessary to complete the creation
        //  of the order. All other fields should be defaulted in the
        //  dependent argument block.
        //
        String arg_list = ""; 
        
        // primary fields
        arg_list = addArg(arg_list, "client_id",        client_id_i);
        // String values that are empty are left out of the record arguments entirely. Trimmed and
        // quote-doubled values go in as quoted literals.
        arg_list = addArg(arg_list, "ordnum",           ordnum_i);
        arg_list = addArg(arg_list, "ordlin",           ordlin_i);
        arg_list = addArg(arg_list, "ordsln",           ordsln_i);
        arg_list = addArg(arg_list, "wh_id",            wh_id_i);
        arg_list = addArg(arg_list, "prtnum",           prtnum_i);
        arg_list = addArg(arg_list, "prt_client_id",    prt_client_id_i);
        
        // normal
        arg_list = addArg(arg_list, "host_ordqty",      host_ordqty_i);
        arg_list = addArg(arg_list, "ovramt",           ovramt_i);
        arg_list = addArg(arg_list, "ovrcod",           ovrcod_i);
        arg_list = addArg(arg_list, "ovaflg",           ovaflg_i);
        arg_list = addArg(arg_list, "ovpflg",           ovpflg_i);
        arg_list = addArg(arg_list, "rpqflg",           rpqflg_i);
        arg_list = addArg(arg_list, "prcpri",           prcpri_i);
        arg_list = addArg(arg_list, "carcod",           carcod_i);
        arg_list = addArg(arg_list, "srvlvl",           srvlvl_i);
        arg_list = addArg(arg_list, "sddflg",           sddflg_i);
        arg_list = addArg(arg_list, "entdte",           entdte_i);
        
        arg_list = addArg(arg_list, "early_shpdte",     early_shpdte_i);
        arg_list = addArg(arg_list, "late_shpdte",      late_shpdte_i);
        arg_list = addArg(arg_list, "early_dlvdte",     early_dlvdte_i);
        arg_list = addArg(arg_list, "late_dlvdte",      late_dlvdte_i);
        arg_list = addArg(arg_list, "tms_snt_flg",      tms_snt_flg_i);
        arg_list = addArg(arg_list, "tms_dte_snt",      tms_dte_snt_i);
        // Doubles are written with toString, so 12.5 becomes 12.5 and 12345678.0 becomes
        // 1.2345678E7.
        arg_list = addArg(arg_list, "unt_price",        unt_price_i);
        arg_list = addArg(arg_list, "crncy_name",       crncy_name_i);
        
        
        // dependent fields
        arg_list = addArg(arg_list, "manfid",           manfid_i);
        arg_list = addArg(arg_list, "deptno",           deptno_i);
        arg_list = addArg(arg_list, "parflg",           parflg_i);
        arg_list = addArg(arg_list, "bckflg",           bckflg_i);
        arg_list = addArg(arg_list, "splflg",           splflg_i);
        arg_list = addArg(arg_list, "stdflg",           stdflg_i);
        arg_list = addArg(arg_list, "ordinv",           ordinv_i);
        
        arg_list = addArg(arg_list, "edtflg",           edtflg_i);
        arg_list = addArg(arg_list, "xdkflg",           xdkflg_i);
        arg_list = addArg(arg_list, "atoflg",           atoflg_i);
        arg_list = addArg(arg_list, "dstare",           dstare_i);
        arg_list = addArg(arg_list, "dstloc",           dstloc_i);
        
        arg_list = addArg(arg_list, "non_alc_flg",      non_alc_flg_i);
        
        arg_list = addArg(arg_list, "rsvpri",           rsvpri_i);
        arg_list = addArg(arg_list, "ordqty",           ordqty_i);
        arg_list = addArg(arg_list, "rsvqty",           rsvqty_i);
        arg_list = addArg(arg_list, "pckqty",           pckqty_i);
        arg_list = addArg(arg_list, "frsflg",           frsflg_i);
        arg_list = addArg(arg_list, "invsts_prg",       invsts_prg_i);
        arg_list = addArg(arg_list, "min_shelf_hrs",    min_shelf_hrs_i);
        
        arg_list = addArg(arg_list, "tot_pln_wgt",      tot_pln_wgt_i);
        arg_list = addArg(arg_list, "tot_pln_cube",     tot_pln_cube_i);
        arg_list = addArg(arg_list, "tot_pln_misc_qty", tot_pln_misc_qty_i);
        arg_list = addArg(arg_list, "tot_pln_pal_qty",  tot_pln_pal_qty_i);
        arg_list = addArg(arg_list, "tot_pln_cas_qty",  tot_pln_cas_qty_i);
        arg_list = addArg(arg_list, "tot_pln_misc2_qty",tot_pln_misc2_qty_i);
        arg_list = addArg(arg_list, "appt_dte",         appt_dte_i);
        // This is always present. A blank input was replaced by READY_TO_AUTOSTAGE at 704 without
        // a lookup.
        arg_list = addArg(arg_list, "tms_pln_sts",      tms_pln_sts_i);
        
        // This is always present, because it was defaulted to USD at 549 when blank.
        arg_list = addArg(arg_list, "crncy_code",       crncy_code_i);
        arg_list = addArg(arg_list, "st_adr_id",        st_adr_id_i);
        arg_list = addArg(arg_list, "rt_adr_id",        rt_adr_id_i);
        arg_list = addArg(arg_list, "alc_search_path",  alc_search_path_i);
        arg_list = addArg(arg_list, "ftpcod",           ftpcod_i);
        arg_list = addArg(arg_list, "abs_ordinv_win",   abs_ordinv_win_i);
        arg_list = addArg(arg_list, "export_typ",       export_typ_i);
        arg_list = addArg(arg_list, "paytrm",           paytrm_i);
        arg_list = addArg(arg_list, "sedflg",           sedflg_i);
        arg_list = addArg(arg_list, "sed_export_typ",   sed_export_typ_i);
        arg_list = addArg(arg_list, "cootyp",           cootyp_i);

        arg_list = addArg(arg_list, "explicexpdte",     explicexpdte_i);
        arg_list = addArg(arg_list, "explicnum",        explicnum_i);
        arg_list = addArg(arg_list, "implicexpdte",     implicexpdte_i);
        arg_list = addArg(arg_list, "implicnum",        implicnum_i);
        
        arg_list = addArg(arg_list, "naftabegdte",      naftabegdte_i);
        arg_list = addArg(arg_list, "naftaenddte",      naftaenddte_i);
        arg_list = addArg(arg_list, "nafta_pref_crit",  nafta_pref_crit_i);
        arg_list = addArg(arg_list, "nafta_producer",   nafta_producer_i);
        
        arg_list = addArg(arg_list, "asset_typ",        asset_typ_i);
        
        arg_list = addArg(arg_list, "ordlin_chg_reacod",ordlin_chg_reacod_i);
        
        // This is always 0 here, whatever value was passed in.
        arg_list = addArg(arg_list, "cancelled_flg",    cancelled_flg_i);
         
        // addArg leaves out an empty entdte, so exactly one entdte term reaches the record, either
        // the caller's value or sysdate.
        if (entdte_i.isEmpty()) {
            arg_list += " and entdte = sysdate";
        }
        
        // Every order line starts with nothing shipped.
        arg_list += " and shpqty = 0";
        
        // Unit quantities are only passed when there is no footprint.
        if(ftpcod_i.isEmpty()) {
       	 // Unit quantities go in only when no footprint is given. With ftpcod set, any values from
       	 // the input or the requirements are left out.
       	 arg_list = addArg(arg_list, "untcas", untcas_i);
       	 arg_list = addArg(arg_list, "untpak", untpak_i);
       	 arg_list = addArg(arg_list, "untpal", untpal_i);
        }
        
        // finally we can create the order line
        cmd = "create record " +
              "    where table = 'ord_line'" + arg_list;

        // arg_list begins with " and", so it is appended right after the table clause. The created
        // record's result is returned as is.
        res = _moca.executeInline(cmd);
        
        //
        //  Return the result from the record created
        //
        return res;
    }

    // This is reached only when the warehouse lookup returned a null or empty id.
    throw new MissingArgumentException("wh_id");
    }

    /**
     * This clears the shared cache for every instance. Each warehouse's WhConfig is rebuilt on its
     * next use.
     */
    public static void resetCreateOrderLineCache() {
        if (_whConfigCache.isEmpty() == false) {
            _whConfigCache.clear();
        }
    }
    
    /**
     * Replaces the last two characters with "00". A value ending in "093045" becomes one ending in
     * "093000". Values shorter than two characters, including empty ones, are returned unchanged,
     * and null stays null. No format is checked.
     */
    private String resetSeconds(String date_string) {
        if (date_string != null) {
            int cutoff = date_string.length() - 2;
            if (cutoff >= 0) {
                date_string = date_string.substring(0, cutoff) + "00"; 
            }
        }
        return date_string;
    }
    
    /**
     * Build the arg list with the given values.
     */
    private String addArg(String arg_list, String arg_name,
            String arg_value) {
        // The check is on the untrimmed value and the stored value is trimmed. Inputs were already
        // trimmed at the top of the method.
        if (arg_value != null && !arg_value.isEmpty()) {
            arg_list += " and " + arg_name + " = '" +
                    escapeQuotes(arg_value.trim()) + "'";
        }
        return arg_list;
    }
    
    /**
     * Double any single quotes so the value stays within its quoted literal.
     */
    private static String escapeQuotes(String value) {
        // Doubles each single quote, so O'Neil becomes O''Neil. Null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Numbers are written unquoted, and only null is left out, so a 0 is always sent.
     */
    private String addArg(String arg_list, String arg_name,
            Number arg_value) {
        if (arg_value != null) {
            arg_list += " and " + arg_name + " = " + arg_value.toString();
        }
        return arg_list;
    }
}
