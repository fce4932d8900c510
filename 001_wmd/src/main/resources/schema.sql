-- The tables and columns that the commands and screens name, created when the command server starts.
create table trlr_act (
    trlr_id varchar(200),
    usr_id varchar(200),
    devcod varchar(200),
    wh_id varchar(200),
    act_typ varchar(200)
);
create table aremst (
    arecod varchar(200),
    wh_id varchar(200),
    dstr_flg number,
    adjflg number,
    bldg_id varchar(200),
    bto_kit_dep_flg number,
    dstr_excp_loc varchar(200),
    expflg number,
    pckcod varchar(200),
    shpflg number,
    fwiflg number,
    stgflg number,
    loccod varchar(200),
    sigflg number,
    lodflg number,
    subflg number,
    pdflg number,
    atecod varchar(200),
    dyn_slot_flg number,
    ftl_flg number,
    max_mhu_deposit varchar(200),
    pck_to_sto_flg number,
    praflg number,
    put_to_sto_flg number,
    rcv_dck_flg number,
    rdtflg number,
    shp_dck_flg number,
    shp_stg_ovrd_flg number,
    wip_expflg number,
    wipflg number,
    prd_stgflg number,
    rcv_stgflg number,
    rcvwo_non_fwiflg number,
    set_locsts_flg number,
    set_maxqvl_flg number,
    xdaflg number,
    dtlflg number,
    lbl_on_split number,
    split_trn number,
    clr_dstloc_flg number,
    recalc_putaway number
);
create table prtftp_dtl (
    prtnum varchar(200),
    prt_client_id varchar(200),
    ftpcod varchar(200),
    wh_id varchar(200),
    uomcod varchar(200),
    untqty number,
    pal_flg number,
    paluom varchar(200),
    uomlvl number,
    cas_flg number,
    stk_flg number,
    grswgt number,
    hgt number,
    len number,
    wid number,
    pak_flg number,
    rcv_flg number,
    ctn_dstr_flg number
);
create table wh (
    wh_id varchar(200),
    adr_id varchar(200),
    cnt_thr_cst number,
    cnt_thr_unit number
);
create table les_mls_cat (
    mls_id varchar(200),
    locale_id varchar(200),
    mls_text varchar(200),
    prod_id varchar(200),
    appl_id varchar(200),
    frm_id varchar(200),
    vartn varchar(200),
    srt_seq number,
    cust_lvl varchar(200)
);
create table poldat (
    polcod varchar(200),
    polvar varchar(200),
    polval varchar(200),
    wh_id_tmpl varchar(200),
    srtseq number,
    rtstr1 varchar(200),
    rtstr2 varchar(200),
    rtnum1 number,
    rtnum2 number,
    rtflt1 number,
    rtflt2 number,
    cmnt varchar(200)
);
create table les_usr_ath (
    usr_id varchar(200),
    lmsdte timestamp,
    login_id varchar(200),
    pswd_chg_flg number,
    client_id varchar(200),
    unmeasured_flg number
);
-- poldat_view: each policy row with its warehouse (wh_id_tmpl) as wh_id; a '----' row also stands for each warehouse without its own row
create view poldat_view as select poldat.*, wh_id_tmpl wh_id from poldat
    union all select poldat.*, wh.wh_id from poldat, wh where poldat.wh_id_tmpl = '----' and wh.wh_id != '----'
    and not exists (select 1 from poldat own where own.polcod = poldat.polcod and own.polvar = poldat.polvar and own.polval = poldat.polval and own.wh_id_tmpl = wh.wh_id);
create table trlr (
    trlr_id varchar(200),
    yard_loc varchar(200),
    yard_loc_wh_id varchar(200),
    trlr_stat varchar(200),
    carcod varchar(200),
    stoloc_wh_id varchar(200),
    trlr_cod varchar(200),
    trlr_num varchar(200),
    trlr_ref varchar(200),
    trlr_seal1 varchar(200),
    trlr_seal2 varchar(200),
    trlr_seal3 varchar(200),
    trlr_seal4 varchar(200),
    client_id varchar(200),
    stoloc varchar(200),
    trlr_size varchar(200),
    turn_flg number,
    delv_flg number,
    min_trlr_axle_pos number,
    max_trlr_axle_pos number,
    front_axle_pos number,
    trlr_typ varchar(200),
    asset_tag varchar(200),
    temp_flg number
);
create table rcvtrk (
    trknum varchar(200),
    wh_id varchar(200),
    trlr_id varchar(200),
    rcvtrk_stat varchar(200),
    rec_loc varchar(200),
    expdte timestamp,
    lms_plan_dte timestamp,
    numcas number,
    numpal number,
    lm_goal_seconds number,
    lblflg number,
    devcod varchar(200)
);
create table shipment (
    ship_id varchar(200),
    wh_id varchar(200),
    stop_id varchar(200),
    shpsts varchar(200),
    stgdte timestamp,
    loddte timestamp,
    alcdte timestamp,
    carcod varchar(200),
    rrlflg number,
    srvlvl varchar(200),
    rt_adr_id varchar(200),
    cargrp varchar(200),
    sddflg number,
    frtcod varchar(200),
    adddte timestamp,
    entdte timestamp,
    early_shpdte timestamp,
    late_shpdte timestamp,
    early_dlvdte timestamp,
    late_dlvdte timestamp,
    wave_set varchar(200),
    export_typ varchar(200)
);
create table stop (
    stop_id varchar(200),
    car_move_id varchar(200),
    doc_num varchar(200),
    stop_nam varchar(200),
    stop_seal varchar(200),
    track_num varchar(200),
    stop_cmpl_flg number,
    stop_seq number
);
create table car_move (
    car_move_id varchar(200),
    trlr_id varchar(200),
    doc_num varchar(200),
    track_num varchar(200),
    trans_mode varchar(200),
    wh_id varchar(200),
    carcod varchar(200)
);
create table alt_prtmst (
    alt_prt_typ varchar(200),
    alt_prtnum varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    rfid_filter_val_cod varchar(200),
    uomcod varchar(200)
);
create table asset_link (
    asset_id varchar(200),
    asset_num varchar(200)
);
create table asset_slot (
    asset_typ varchar(200),
    slot varchar(200),
    slot_code varchar(200)
);
create table asset_typ (
    asset_cat varchar(200),
    asset_typ varchar(200),
    load_tracked_flg number,
    ser_flg number,
    temp_flg number,
    asset_hgt number
);
create table cnfrm_inv_serv (
    client_id varchar(200),
    invnum varchar(200),
    invtid varchar(200),
    supnum varchar(200),
    trknum varchar(200),
    cnfrm_serv_id varchar(200),
    serv_req_flg number,
    cmpflg number
);
create table cnthdr (
    cntbat varchar(200),
    usr_cnt_trshld number
);
create table cnttyp (
    cnttyp varchar(200),
    diff_usr_flg number,
    dtl_flg number,
    homog_adj_flg number,
    nxt_cnttyp varchar(200),
    oprcod varchar(200),
    rf_prmpt_rea_flg number,
    sum_retry_flg number,
    lpncnt_oprcod varchar(200),
    end_loc_cnt number
);
create table cntwrk (
    catch_qty number,
    cntbat varchar(200),
    cntgrp varchar(200),
    cntqty number,
    cntsts varchar(200),
    cnttyp varchar(200),
    ins_user_id varchar(200),
    invtid varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    stoloc varchar(200),
    untqty number,
    wh_id varchar(200),
    cnt_usr_id varchar(200)
);
create table device_context (
    dev_varnam varchar(200),
    devcod varchar(200),
    wh_id varchar(200),
    ins_dt timestamp,
    ins_user_id varchar(200),
    last_upd_dt timestamp,
    last_upd_user_id varchar(200),
    srtseq number,
    value varchar(200)
);
create table invdtl (
    asnflg number,
    catch_qty number,
    distro_id varchar(200),
    dtlnum varchar(200),
    ftpcod varchar(200),
    lst_arecod varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    rcvkey varchar(200),
    subnum varchar(200),
    untqty number,
    wrkref varchar(200),
    wrkref_dtl varchar(200),
    casqty number,
    phdflg number,
    ship_line_id varchar(200),
    untcas number,
    orgcod varchar(200),
    revlvl varchar(200),
    lotnum varchar(200),
    sup_lotnum varchar(200),
    mandte timestamp,
    expire_dte timestamp,
    cnsg_flg number,
    invsts varchar(200),
    rcvdte timestamp,
    supnum varchar(200),
    age_pflnam varchar(200),
    fifdte timestamp,
    untpak number,
    adddte timestamp,
    lstmov timestamp,
    lstdte timestamp,
    lstcod varchar(200),
    lst_usr_id varchar(200),
    cmpkey varchar(200),
    alcflg number,
    bill_through_dte timestamp,
    condcod varchar(200),
    hld_flg number,
    u_version number,
    ins_dt timestamp,
    last_upd_dt timestamp,
    ins_user_id varchar(200),
    last_upd_user_id varchar(200),
    inv_attr_str1 varchar(200),
    inv_attr_str2 varchar(200),
    inv_attr_str3 varchar(200),
    inv_attr_str4 varchar(200),
    inv_attr_str5 varchar(200),
    inv_attr_str6 varchar(200),
    inv_attr_str7 varchar(200),
    inv_attr_str8 varchar(200),
    inv_attr_str9 varchar(200),
    inv_attr_str10 varchar(200),
    inv_attr_str11 varchar(200),
    inv_attr_str12 varchar(200),
    inv_attr_str13 varchar(200),
    inv_attr_str14 varchar(200),
    inv_attr_str15 varchar(200),
    inv_attr_str16 varchar(200),
    inv_attr_str17 varchar(200),
    inv_attr_str18 varchar(200),
    inv_attr_int1 number,
    inv_attr_int2 number,
    inv_attr_int3 number,
    inv_attr_int4 number,
    inv_attr_int5 number,
    inv_attr_flt1 number,
    inv_attr_flt2 number,
    inv_attr_flt3 number,
    inv_attr_dte1 timestamp,
    inv_attr_dte2 timestamp,
    cstms_bond_flg number,
    cstms_cnsgnmnt_id varchar(200),
    dty_stmp_flg number,
    rttn_id varchar(200)
);
create table invlod (
    asset_typ varchar(200),
    lodnum varchar(200),
    loducc varchar(200),
    stoloc varchar(200),
    wh_id varchar(200),
    lstcod varchar(200),
    lodtag varchar(200),
    load_attr1_flg number,
    load_attr2_flg number,
    load_attr3_flg number,
    load_attr4_flg number,
    load_attr5_flg number,
    adddte timestamp,
    avg_unt_catch_qty number,
    lstdte timestamp,
    lstmov timestamp,
    bundled_flg number
);
create table invmov (
    lodnum varchar(200),
    seqnum number,
    stoloc varchar(200),
    wh_id varchar(200),
    lodlvl varchar(200),
    invmov_typ varchar(200),
    ins_dt timestamp,
    ins_user_id varchar(200)
);
create table invsub (
    lodnum varchar(200),
    phyflg number,
    subnum varchar(200),
    stoloc varchar(200),
    subucc varchar(200),
    subtag varchar(200),
    ctnflg number,
    idmflg number,
    prmflg number,
    wrkref varchar(200),
    asset_typ varchar(200),
    lstdte timestamp,
    lstmov timestamp,
    mvsflg number,
    adddte timestamp,
    lstcod varchar(200),
    lst_usr_id varchar(200)
);
create table invsum (
    comqty number,
    stoloc varchar(200),
    wh_id varchar(200),
    arecod varchar(200),
    pndqty number,
    newdte timestamp,
    olddte timestamp,
    prtnum varchar(200),
    prt_client_id varchar(200),
    untqty number,
    invsts varchar(200),
    untcas number,
    untpak number,
    new_expire_dte timestamp,
    untpal number,
    old_expire_dte timestamp,
    rowid varchar(200)
);
create table locmst (
    arecod varchar(200),
    cipflg number,
    locsts varchar(200),
    stoloc varchar(200),
    trvseq varchar(200),
    wh_id varchar(200),
    maxqvl number,
    def_maxqvl number,
    pndqvl number,
    curqvl number,
    pal_stck_rst varchar(200),
    wrkzon varchar(200),
    locacc varchar(200),
    aisle_id varchar(200),
    asgflg number,
    erfpct number,
    devcod varchar(200),
    useflg number,
    pckflg number,
    rescod varchar(200),
    stoflg number,
    lochgt number,
    stgloc varchar(200),
    esc_thr number,
    esc_type varchar(200),
    cntzon_id varchar(200),
    cntseq number
);
create table ord_line (
    distro_id varchar(200),
    invsts_prg varchar(200),
    ordinv varchar(200),
    abs_ordinv_win number,
    abs_ordinv_code varchar(200),
    ordnum varchar(200),
    client_id varchar(200),
    ordlin varchar(200),
    wh_id varchar(200),
    pckqty number,
    rsvqty number,
    ordsln varchar(200),
    prt_client_id varchar(200),
    early_shpdte timestamp,
    late_shpdte timestamp,
    early_dlvdte timestamp,
    late_dlvdte timestamp,
    shpqty number,
    rule_nam varchar(200),
    prtnum varchar(200),
    asset_typ varchar(200),
    load_attr1_cfg varchar(200),
    load_attr2_cfg varchar(200),
    load_attr3_cfg varchar(200),
    load_attr4_cfg varchar(200),
    load_attr5_cfg varchar(200),
    xdkflg number,
    cargrp varchar(200),
    carcod varchar(200),
    srvlvl varchar(200),
    sddflg number,
    frtcod varchar(200),
    wave_set varchar(200),
    export_typ varchar(200),
    dstloc varchar(200),
    dstare varchar(200),
    ordqty number,
    cooinc varchar(200),
    coolst varchar(200),
    host_ordqty number,
    ovramt number,
    ovrcod varchar(200),
    marcod varchar(200),
    parflg number,
    ovaflg number,
    ovpflg number,
    rpqflg number,
    splflg number,
    stdflg number,
    bckflg number,
    prcpri varchar(200),
    entdte timestamp,
    sales_ordnum varchar(200),
    sales_ordlin varchar(200),
    cstprt varchar(200),
    manfid varchar(200),
    deptno varchar(200),
    accnum varchar(200),
    prjnum varchar(200),
    untcas number,
    untpak number,
    untpal number,
    edtflg number,
    atoflg number,
    rsvpri varchar(200),
    pckgr1 varchar(200),
    pckgr2 varchar(200),
    pckgr3 varchar(200),
    pckgr4 varchar(200),
    frsflg number,
    min_shelf_hrs number,
    host_invsts varchar(200),
    non_alc_flg number,
    tms_ord_stat varchar(200),
    tms_snt_flg number,
    tms_dte_snt varchar(200),
    unt_price number,
    crncy_name varchar(200),
    tot_pln_wgt number,
    tot_pln_cube number,
    tot_pln_misc_qty number,
    tot_pln_pal_qty number,
    tot_pln_cas_qty number,
    tot_pln_misc2_qty number,
    appt_dte timestamp,
    tms_pln_sts varchar(200),
    crncy_code varchar(200),
    sf_adr_id varchar(200),
    st_adr_id varchar(200),
    rt_adr_id varchar(200),
    alc_search_path varchar(200),
    unt_ins_val number,
    rel_val number,
    rel_val_unt_typ varchar(200),
    supnum varchar(200),
    bto_comcod varchar(200),
    bto_dlv_seq varchar(200),
    bto_station varchar(200),
    bto_side varchar(200),
    bto_bay varchar(200),
    ftpcod varchar(200),
    paytrm varchar(200),
    sed_export_typ varchar(200),
    coonum varchar(200),
    cootyp varchar(200),
    eccn varchar(200),
    explicexcpt varchar(200),
    explicexpdte timestamp,
    explicnum varchar(200),
    implicexcpt varchar(200),
    implicexpdte timestamp,
    implicnum varchar(200),
    marksnumbers varchar(200),
    naftabegdte timestamp,
    naftaenddte timestamp,
    nafta_pref_crit varchar(200),
    nafta_producer varchar(200),
    sedflg number,
    trknum varchar(200),
    invnum varchar(200),
    invlin varchar(200),
    invsln varchar(200),
    source_wh varchar(200),
    source_wh_host_ext_id varchar(200),
    source_distro_id varchar(200),
    promo_cod varchar(200),
    dept_cod varchar(200),
    sto_alc_flg varchar(200),
    distro_typ varchar(200),
    lotnum varchar(200),
    orgcod varchar(200),
    revlvl varchar(200),
    supnum_distro varchar(200),
    tradeagreetyp varchar(200),
    org_distro_id varchar(200),
    allow_ovrshpflg varchar(200),
    cancelled_flg number
);
create table pckmov (
    cmbcod varchar(200),
    seqnum number,
    stoloc varchar(200),
    wh_id varchar(200),
    arecod varchar(200),
    arrqty number,
    rescod varchar(200),
    prcqty number
);
create table pckwrk_dtl (
    pckqty number,
    ship_id varchar(200),
    subnum varchar(200),
    wrkref varchar(200),
    dstloc varchar(200),
    wrkref_dtl varchar(200),
    cmbcod varchar(200),
    appqty number,
    client_id varchar(200),
    dstare varchar(200),
    ordlin varchar(200),
    ordnum varchar(200),
    ordsln varchar(200),
    wh_id varchar(200),
    wkonum varchar(200),
    wkorev varchar(200),
    bto_dlv_seq varchar(200),
    ship_line_id varchar(200),
    stcust varchar(200),
    wkolin varchar(200),
    subucc varchar(200)
);
create table pckwrk_hdr (
    ackdevcod varchar(200),
    appqty number,
    ctnnum varchar(200),
    prtdte timestamp,
    list_id varchar(200),
    pallet_id varchar(200),
    pck_to_id varchar(200),
    pckqty number,
    pcksts varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    skip_cnt number,
    srcloc varchar(200),
    wh_id varchar(200),
    wrkref varchar(200),
    wrktyp varchar(200),
    app_catch_qty number default 0,
    lst_id varchar(200),
    pck_catch_qty number default 0,
    pos_id varchar(200),
    totctn number,
    schbat varchar(200),
    lblbat varchar(200),
    client_id varchar(200),
    pipflg number,
    untcas number,
    untpak number,
    rule_nam varchar(200),
    invsts_prg varchar(200),
    srcare varchar(200),
    orgcod varchar(200),
    revlvl varchar(200),
    mandte timestamp,
    expire_dte timestamp,
    lotnum varchar(200),
    sup_lotnum varchar(200),
    rttn_id varchar(200),
    inv_attr_str1 varchar(200),
    inv_attr_str2 varchar(200),
    inv_attr_str3 varchar(200),
    inv_attr_str4 varchar(200),
    inv_attr_str5 varchar(200),
    inv_attr_str6 varchar(200),
    inv_attr_str7 varchar(200),
    inv_attr_str8 varchar(200),
    inv_attr_str9 varchar(200),
    inv_attr_str10 varchar(200),
    inv_attr_str11 varchar(200),
    inv_attr_str12 varchar(200),
    inv_attr_str13 varchar(200),
    inv_attr_str14 varchar(200),
    inv_attr_str15 varchar(200),
    inv_attr_str16 varchar(200),
    inv_attr_str17 varchar(200),
    inv_attr_str18 varchar(200),
    inv_attr_int1 varchar(200),
    inv_attr_int2 varchar(200),
    inv_attr_int3 varchar(200),
    inv_attr_int4 varchar(200),
    inv_attr_int5 varchar(200),
    inv_attr_flt1 varchar(200),
    inv_attr_flt2 varchar(200),
    inv_attr_flt3 varchar(200),
    inv_attr_dte1 varchar(200),
    inv_attr_dte2 varchar(200),
    invsts varchar(200),
    ftpcod varchar(200),
    list_conf_flg number,
    list_seqnum varchar(200),
    cmbcod varchar(200),
    lock_flg number,
    pallet_pos varchar(200),
    unique_pallet_id varchar(200),
    lodlvl varchar(200),
    ctncod varchar(200),
    lodflg number,
    subflg number,
    dtlflg number,
    slot varchar(200),
    list_grp_id varchar(200),
    start_pal_flg number,
    asset_typ varchar(200),
    min_shelf_hrs number,
    pck_uom varchar(200),
    pallet_load_seq number,
    palctlsts varchar(200),
    assign_grp varchar(200)
);
create table prtftp (
    def_asset_typ varchar(200),
    defftp_flg number,
    ftpcod varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    wh_id varchar(200),
    stkmtd varchar(200),
    pal_stck_hgt number,
    load_attr1_cfg varchar(200),
    load_attr2_cfg varchar(200),
    load_attr3_cfg varchar(200),
    load_attr4_cfg varchar(200),
    load_attr5_cfg varchar(200),
    caslvl number
);
create table rcv_asset (
    asset_id varchar(200),
    asset_stat varchar(200),
    asset_typ varchar(200),
    client_id varchar(200),
    invnum varchar(200),
    rcvqty number,
    supnum varchar(200),
    trknum varchar(200),
    wh_id varchar(200),
    idnqty number
);
create table rcvinv (
    client_id varchar(200),
    supnum varchar(200),
    trknum varchar(200),
    invnum varchar(200),
    invtyp varchar(200),
    po_num varchar(200),
    wh_id varchar(200)
);
create table rcvlin (
    client_id varchar(200),
    invnum varchar(200),
    rcvkey varchar(200),
    supnum varchar(200),
    trknum varchar(200),
    blind_flg number,
    expqty number,
    idnqty number,
    rcvqty number,
    wh_id varchar(200),
    yettorcv varchar(200),
    exp_catch_qty number,
    idn_catch_qty number,
    invlin varchar(200),
    invsln varchar(200),
    lotnum varchar(200),
    orgcod varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    rcv_catch_qty number,
    rcvsts varchar(200),
    revlvl varchar(200),
    seqnum varchar(200),
    distro_ovrflg number,
    ship_line_id varchar(200),
    sup_lotnum varchar(200),
    mandte timestamp,
    expire_dte timestamp,
    inv_attr_str1 varchar(200),
    inv_attr_str2 varchar(200),
    inv_attr_str3 varchar(200),
    inv_attr_str4 varchar(200),
    inv_attr_str5 varchar(200),
    inv_attr_str6 varchar(200),
    inv_attr_str7 varchar(200),
    inv_attr_str8 varchar(200),
    inv_attr_str9 varchar(200),
    inv_attr_str10 varchar(200),
    inv_attr_int1 number,
    inv_attr_int2 number,
    inv_attr_int3 number,
    inv_attr_int4 number,
    inv_attr_int5 number,
    inv_attr_flt1 number,
    inv_attr_flt2 number,
    inv_attr_flt3 number,
    inv_attr_dte1 timestamp,
    inv_attr_dte2 timestamp
);
create table rf_invadj (
    rttn_id varchar(200),
    app_req_flg number,
    cnt_seq_num varchar(200),
    cntbat varchar(200),
    devcod varchar(200),
    lodnum varchar(200),
    oprcod varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    scanned_qty number,
    stoloc varchar(200),
    wh_id varchar(200),
    scanned_ctch_qty number,
    moddte timestamp,
    mod_usr_id varchar(200),
    adj_ref1 varchar(200),
    adj_ref2 varchar(200),
    reacod varchar(200),
    invsts varchar(200),
    lotnum varchar(200),
    sup_lotnum varchar(200),
    orgcod varchar(200),
    revlvl varchar(200),
    supnum varchar(200),
    mandte timestamp,
    expire_dte timestamp,
    untcas number,
    untpak number,
    untqty number,
    subnum varchar(200),
    dtlnum varchar(200),
    seradj_id varchar(200),
    cstms_cnsgnmnt_id varchar(200),
    cstms_bond_flg varchar(200),
    dty_stmp_flg varchar(200),
    invtid varchar(200),
    lodlvl varchar(200),
    sesnum varchar(200),
    lincnt number,
    inv_attr_str1 varchar(200),
    inv_attr_str2 varchar(200),
    inv_attr_str3 varchar(200),
    inv_attr_str4 varchar(200),
    inv_attr_str5 varchar(200),
    inv_attr_str6 varchar(200),
    inv_attr_str7 varchar(200),
    inv_attr_str8 varchar(200),
    inv_attr_str9 varchar(200),
    inv_attr_str10 varchar(200),
    inv_attr_str11 varchar(200),
    inv_attr_str12 varchar(200),
    inv_attr_str13 varchar(200),
    inv_attr_str14 varchar(200),
    inv_attr_str15 varchar(200),
    inv_attr_str16 varchar(200),
    inv_attr_str17 varchar(200),
    inv_attr_str18 varchar(200),
    inv_attr_int1 number,
    inv_attr_int2 number,
    inv_attr_int3 number,
    inv_attr_int4 number,
    inv_attr_int5 number,
    inv_attr_flt1 number,
    inv_attr_flt2 number,
    inv_attr_flt3 number,
    inv_attr_dte1 timestamp,
    inv_attr_dte2 timestamp,
    ins_dt timestamp,
    ins_user_id varchar(200)
);
create table rf_invasset_adj (
    asset_id varchar(200),
    asset_num varchar(200),
    lodnum varchar(200),
    devcod varchar(200),
    wh_id varchar(200),
    asset_tag varchar(200),
    ser_num varchar(200),
    model varchar(200),
    man_id varchar(200),
    purch_dte timestamp,
    warranty_dte timestamp
);
create table rf_seradj (
    devcod varchar(200),
    lodnum varchar(200),
    stoloc varchar(200),
    wh_id varchar(200)
);
create table rftmst (
    devcod varchar(200),
    vehtyp varchar(200),
    wh_id varchar(200),
    hmewrkare varchar(200),
    curstoloc varchar(200),
    rftmod varchar(200),
    usr_id varchar(200)
);
create table ser_asset (
    asset_id varchar(200),
    asset_tag varchar(200),
    man_id varchar(200),
    model varchar(200),
    purch_dte timestamp,
    ser_num varchar(200),
    warranty_dte timestamp,
    asset_stat varchar(200),
    asset_typ varchar(200)
);
create table serv_ins (
    serv_id varchar(200),
    serv_ins_id varchar(200)
);
create table serv_ins_action (
    gui_frm_id varchar(200),
    serv_ins_id varchar(200)
);
create table serv_mst (
    retry_fail_flg number,
    serv_id varchar(200),
    cmd varchar(2000),
    actcod varchar(200),
    lngdsc varchar(200),
    auto_cnfrm_flg number
);
create table supmst (
    bar_code_tmpl_id varchar(200),
    client_id varchar(200),
    supnum varchar(200),
    asset_typ varchar(200),
    load_attr1_cfg varchar(200),
    load_attr2_cfg varchar(200),
    load_attr3_cfg varchar(200),
    load_attr4_cfg varchar(200),
    load_attr5_cfg varchar(200),
    trk_cnsg_cod varchar(200)
);
create table trlr_audit (
    carcod varchar(200),
    trlr_id varchar(200),
    trlr_num varchar(200),
    wh_id varchar(200),
    yard_loc varchar(200)
);
create table usropr (
    oprcod varchar(200),
    usr_id varchar(200),
    wh_id varchar(200)
);
create table vehopr (
    oprcod varchar(200),
    vehtyp varchar(200),
    wh_id varchar(200)
);
create table wh_serv_stoloc (
    exitpnt varchar(200),
    exitpnt_typ varchar(200),
    seqnum number,
    serv_id varchar(200),
    stoloc varchar(200),
    wh_id varchar(200)
);
create table wh_trnsp_mode (
    stack_cmpl_flg number,
    trnsp_mode varchar(200),
    wh_id varchar(200),
    def_stacks_rel varchar(200),
    trlr_dck_flg number
);
create table wh_uom (
    uomcod varchar(200),
    wh_id varchar(200)
);
create table wrkque (
    ack_usr_id varchar(200),
    ackdevcod varchar(200),
    asg_usr_id varchar(200),
    cntgrp varchar(200),
    list_id varchar(200),
    oprcod varchar(200),
    reqnum varchar(200),
    srcloc varchar(200),
    wh_id varchar(200),
    wrkref varchar(200),
    wrksts varchar(200),
    schbat varchar(200),
    client_id varchar(200),
    refloc varchar(200),
    dstloc varchar(200),
    lodnum varchar(200),
    baspri number,
    effpri number,
    src_bldg_id varchar(200),
    src_aisle_id varchar(200),
    asg_role_id varchar(200),
    lodlvl varchar(200),
    lblbat varchar(200),
    batnum varchar(200),
    srcwrkare varchar(200),
    srcwrkzon varchar(200),
    loctrvseq varchar(200),
    zontrvseq number,
    locacc varchar(200),
    adddte timestamp,
    issdte timestamp,
    ackdte timestamp,
    pckdte timestamp,
    depdte timestamp,
    lstescdte timestamp
);
create table actcod (
    actcod varchar(200)
);
create table codmst (
    codval varchar(200),
    colnam varchar(200)
);
create table inv_ser_num (
    approval_pending_flg number,
    invtid varchar(200),
    ser_lvl varchar(200),
    ser_num varchar(200),
    ser_num_typ_id varchar(200)
);
create table pcklst (
    asset_typ varchar(200),
    list_id varchar(200),
    list_sts varchar(200)
);
create table prt_ser_typ (
    prt_client_id varchar(200),
    prtnum varchar(200),
    ser_num_typ_id varchar(200)
);
create table prtmst (
    catch_cod varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    prc_for_rps_flg number,
    wh_id_tmpl varchar(200),
    velzon varchar(200),
    velzon_recalc_flg number,
    dte_code varchar(200),
    lodlvl varchar(200),
    lotflg number,
    sup_lot_flg number,
    moddte timestamp,
    mod_usr_id varchar(200),
    cnt_thr_cst number,
    cnt_thr_unit number,
    stkuom varchar(200),
    untcst number,
    rcvsts varchar(200),
    ser_lvl varchar(200),
    ser_typ varchar(200),
    abs_ordinv_win number,
    abs_ordinv_code varchar(200),
    pakflg number,
    prtfam varchar(200),
    catch_unttyp varchar(200),
    dsp_prtnum varchar(200),
    cstms_itm_typ varchar(200),
    age_pflnam varchar(200),
    rcvflg number,
    dspuom varchar(200),
    prtadjflg number,
    orgflg number,
    revflg number,
    attr_str1 varchar(200),
    attr_str2 varchar(200),
    attr_str3 varchar(200),
    attr_str4 varchar(200),
    attr_str5 varchar(200),
    attr_str6 varchar(200),
    attr_str7 varchar(200),
    attr_str8 varchar(200),
    attr_str9 varchar(200),
    attr_str10 varchar(200),
    attr_str11 varchar(200),
    attr_str12 varchar(200),
    attr_str13 varchar(200),
    attr_str14 varchar(200),
    attr_str15 varchar(200),
    attr_str16 varchar(200),
    attr_str17 varchar(200),
    attr_str18 varchar(200),
    attr_int1 varchar(200),
    attr_int2 varchar(200),
    attr_int3 varchar(200),
    attr_int4 varchar(200),
    attr_int5 varchar(200),
    attr_flt1 varchar(200),
    attr_flt2 varchar(200),
    attr_flt3 varchar(200),
    attr_dte1 varchar(200),
    attr_dte2 varchar(200),
    subcfg varchar(200),
    scfpos number,
    dtlcfg varchar(200),
    dcfpos number,
    dty_stmp_trk_flg number,
    lot_fmt_id varchar(200)
);
create table wko_typ (
    cmp_trk_flg number,
    disass_flg number,
    wh_id varchar(200),
    wko_typ varchar(200)
);
create table wkohdr (
    client_id varchar(200),
    nocomp_flg number,
    prdlin varchar(200),
    wh_id varchar(200),
    wko_typ varchar(200),
    wkonum varchar(200),
    wkorev varchar(200),
    ordinv varchar(200),
    wkosts varchar(200),
    wkoqty number,
    start_flg number,
    tot_dlvqty number,
    disass_prcloc varchar(200),
    prcare varchar(200),
    excl_flg number,
    prtnum varchar(200),
    prt_client_id varchar(200)
);
create table wkodtl (
    ordinv varchar(200),
    wkonum varchar(200),
    wkorev varchar(200),
    client_id varchar(200),
    wkolin varchar(200),
    wh_id varchar(200),
    seqnum number,
    prtnum varchar(200),
    prt_client_id varchar(200),
    invsts varchar(200),
    lotnum varchar(200),
    sup_lotnum varchar(200),
    revlvl varchar(200),
    orgcod varchar(200),
    ftpcod varchar(200),
    bom_cnsqty number,
    exp_scp number,
    disass_qty number,
    disass_catch_qty number,
    inv_attr_str1 varchar(200),
    inv_attr_str2 varchar(200),
    inv_attr_str3 varchar(200),
    inv_attr_str4 varchar(200),
    inv_attr_str5 varchar(200),
    inv_attr_str6 varchar(200),
    inv_attr_str7 varchar(200),
    inv_attr_str8 varchar(200),
    inv_attr_str9 varchar(200),
    inv_attr_str10 varchar(200),
    inv_attr_str11 varchar(200),
    inv_attr_str12 varchar(200),
    inv_attr_str13 varchar(200),
    inv_attr_str14 varchar(200),
    inv_attr_str15 varchar(200),
    inv_attr_str16 varchar(200),
    inv_attr_str17 varchar(200),
    inv_attr_str18 varchar(200),
    inv_attr_int1 number,
    inv_attr_int2 number,
    inv_attr_int3 number,
    inv_attr_int4 number,
    inv_attr_int5 number,
    inv_attr_flt1 number,
    inv_attr_flt2 number,
    inv_attr_flt3 number,
    inv_attr_dte1 timestamp,
    inv_attr_dte2 timestamp
);
create table cstmst (
    ordinv varchar(200),
    abs_ordinv_win number,
    abs_ordinv_code varchar(200),
    cstnum varchar(200),
    client_id varchar(200),
    load_attr1_cfg varchar(200),
    load_attr2_cfg varchar(200),
    load_attr3_cfg varchar(200),
    load_attr4_cfg varchar(200),
    load_attr5_cfg varchar(200),
    mc_csttyp varchar(200)
);
create table csttyp_pfl (
    ordinv varchar(200),
    abs_ordinv_win number,
    abs_ordinv_code varchar(200),
    csttyp varchar(200),
    load_attr1_cfg varchar(200),
    load_attr2_cfg varchar(200),
    load_attr3_cfg varchar(200),
    load_attr4_cfg varchar(200),
    load_attr5_cfg varchar(200)
);
create table cstprq (
    abs_ordinv_win number,
    abs_ordinv_code varchar(200),
    cstnum varchar(200),
    client_id varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200)
);
create table are_uom (
    uomcod varchar(200),
    wh_id varchar(200),
    pckflg number,
    arecod varchar(200),
    pipflg number
);
create table stkmtd (
    stklvl number,
    redval number,
    stkmtd varchar(200)
);
create table rplcfg (
    prt_client_id varchar(200),
    prtnum varchar(200),
    arecod varchar(200),
    wh_id varchar(200),
    stoloc varchar(200)
);
create table shipment_line (
    ship_id varchar(200),
    ship_line_id varchar(200),
    wh_id varchar(200),
    linsts varchar(200),
    client_id varchar(200),
    ordnum varchar(200),
    ordlin varchar(200),
    ordsln varchar(200),
    pckqty number,
    schbat varchar(200),
    inpqty number,
    stgqty number,
    shpqty number,
    pckgr1 varchar(200),
    cons_batch varchar(200),
    shpwth varchar(200),
    oviqty number,
    prtnum varchar(200),
    prt_client_id varchar(200)
);
create table rplwrk (
    rplref varchar(200),
    rplsts varchar(200),
    ship_line_id varchar(200),
    client_id varchar(200),
    ordlin varchar(200),
    ordnum varchar(200),
    ordsln varchar(200),
    stcust varchar(200),
    wh_id varchar(200),
    parref varchar(200),
    schbat varchar(200),
    dstare varchar(200),
    dstloc varchar(200),
    ship_id varchar(200),
    waybil varchar(200),
    rtcust varchar(200),
    concod varchar(200),
    cmbcod varchar(200),
    rplcnt number,
    pckqty number,
    pck_catch_qty number,
    alcqty number,
    alc_catch_qty number,
    untcas number,
    untpak number,
    prtnum varchar(200),
    prt_client_id varchar(200),
    invsts varchar(200),
    invsts_prg varchar(200),
    lodlvl varchar(200),
    pcksts varchar(200),
    adddte timestamp,
    pckdte timestamp,
    alcdte timestamp,
    mod_usr_id varchar(200),
    rplmsg varchar(200),
    splflg number,
    frsflg number,
    wkonum varchar(200),
    wkorev varchar(200),
    wkolin varchar(200),
    min_shelf_hrs number,
    supnum varchar(200),
    pallet_id varchar(200),
    pallet_pos varchar(200),
    pallet_load_seq varchar(200),
    pltctl_lodlvl varchar(200),
    list_id varchar(200),
    list_seqnum varchar(200),
    ftpcod varchar(200),
    rule_nam varchar(200)
);
create table xdkwrk (
    xdkref varchar(200),
    ship_line_id varchar(200),
    alcqty number,
    rplref varchar(200),
    ship_id varchar(200),
    wkonum varchar(200),
    wkorev varchar(200),
    client_id varchar(200),
    wh_id varchar(200),
    dstare varchar(200),
    dstloc varchar(200),
    adddte timestamp,
    invsts_prg varchar(200),
    min_shelf_hrs number,
    ordlin varchar(200),
    ordnum varchar(200),
    ordsln varchar(200),
    pckqty number,
    prt_client_id varchar(200),
    prtnum varchar(200),
    rpqflg number,
    rule_nam varchar(200),
    schbat varchar(200),
    splflg number,
    stcust varchar(200),
    supnum varchar(200),
    untcas number,
    untpak number,
    untpal number,
    xdkqty number,
    xdktyp varchar(200)
);
create table pckbat (
    schbat varchar(200),
    wh_id varchar(200),
    batsts varchar(200),
    cmpdte timestamp,
    mod_usr_id varchar(200),
    moddte timestamp
);
create table shp_dst_loc (
    ship_id varchar(200),
    wh_id varchar(200),
    dstloc varchar(200),
    dstare varchar(200),
    mod_usr_id varchar(200),
    moddte timestamp
);
create table ord (
    slot varchar(200),
    ordnum varchar(200),
    client_id varchar(200),
    wh_id varchar(200),
    ordtyp varchar(200),
    rtcust varchar(200),
    rt_adr_id varchar(200),
    btcust varchar(200),
    bt_adr_id varchar(200),
    stcust varchar(200),
    st_adr_id varchar(200),
    shipby varchar(200),
    rrlflg number,
    wave_flg number,
    carflg number
);
create table carhdr (
    carcod varchar(200)
);
create table reacod (
    reacod varchar(200),
    cstms_rcpt_typ varchar(200)
);
create table prgmst (
    invsts_prg varchar(200),
    invsts varchar(200),
    alcflg number
);
create table crncy_mst (
    crncy_code varchar(200)
);
create table adrmst (
    ctry_name varchar(200),
    adrpsz varchar(200),
    adr_id varchar(200)
);
create table zonmst (
    wrkare varchar(200),
    trvseq number,
    wh_id varchar(200),
    wrkzon varchar(200),
    oosflg number
);
create table alloc_rule_hdr (
    rule_nam varchar(200),
    wh_id varchar(200),
    cplx_flg number,
    valid_flg number
);
create table alloc_rule_dtl (
    rule_nam varchar(200),
    operator varchar(200),
    wh_id varchar(200),
    field_name varchar(200),
    value varchar(200),
    grpopr varchar(200),
    seqnum number
);
create table prtlot (
    expdte timestamp,
    lotnum varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200),
    wh_id varchar(200)
);
create table client (
    client_id varchar(200)
);
create table usr_client_grp (
    usr_id varchar(200),
    client_grp varchar(200)
);
create table client_grp (
    client_grp varchar(200)
);
create table client_grp_client (
    client_grp varchar(200),
    client_id varchar(200)
);
create table user_wh (
    usr_id varchar(200),
    wh_id varchar(200)
);
create table pck_bldg_seq (
    dst_bldg_id varchar(200),
    src_bldg_id varchar(200),
    wh_id varchar(200)
);
create table les_var_config (
    var_nam varchar(200),
    appl_id varchar(200),
    frm_id varchar(200),
    addon_id varchar(200),
    cust_lvl varchar(200)
);
create table calmst (
    dcsdte timestamp,
    wh_id varchar(200),
    pckflg number,
    cal_typ varchar(200)
);
create table invhld (
    dtlnum varchar(200),
    wh_id varchar(200),
    hldpfx varchar(200),
    hldnum varchar(200),
    reacod varchar(200),
    hlddte timestamp,
    hld_usr_id varchar(200)
);
create table les_usr_role (
    role_id varchar(200),
    usr_id varchar(200)
);
create table item_velocity (
    item_num varchar(200),
    client_id varchar(200),
    wh_id varchar(200),
    quantity number,
    velocity_type varchar(200),
    plan_date timestamp
);
create table invloc (
    stoloc varchar(200),
    wh_id varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200),
    comqty number,
    invsts varchar(200),
    pndqty number,
    untcas number,
    untpak number,
    untqty number
);
create table client_wh (
    client_id varchar(200),
    wh_id varchar(200)
);
create table alt_prt_typ (
    alt_prt_typ varchar(200)
);
create table invsts_role (
    role_id varchar(200),
    frm_invsts varchar(200),
    to_invsts varchar(200)
);
create table dlytrn (
    actcod varchar(200),
    wh_id varchar(200),
    var_nam varchar(200),
    fr_value varchar(200),
    to_value varchar(200),
    trnqty number,
    prtnum varchar(200),
    prt_client_id varchar(200),
    lodnum varchar(200),
    usr_id varchar(200)
);
create table aisle_dckloc (
    aisle_id varchar(200),
    bldg_id varchar(200),
    dckloc varchar(200),
    dckmode varchar(200),
    seqnum_primary varchar(200),
    stgloc varchar(200)
);
create table appt (
    appt_typ varchar(200),
    carcod varchar(200),
    end_dte timestamp,
    start_dte timestamp,
    stoloc varchar(200),
    trlr_num varchar(200),
    wh_id varchar(200)
);
create table bldg_mst (
    bldg_id varchar(200),
    sort_attr_locsts varchar(200),
    sort_default_flg number,
    wh_id varchar(200)
);
create table cardtl (
    carcod varchar(200),
    cartyp varchar(200),
    intl_flg number,
    srvlvl varchar(200),
    shp_stg_ovrd_flg number
);
create table carxrf (
    carcod varchar(200),
    dstlvl varchar(200),
    dstnam varchar(200),
    srvlvl varchar(200)
);
create table cols (
    column_name varchar(200),
    table_name varchar(200)
);
create table cst_asset_cfg (
    asset_typ varchar(200),
    cstnum varchar(200),
    mc_csttyp varchar(200),
    pck_uom varchar(200)
);
create table ctnmst (
    ctncod varchar(200),
    ctnhgt number,
    ctnlen number,
    ctnwgt number,
    ctnwid number,
    pre_prnt_lbl_flg number,
    wh_id varchar(200),
    lngdsc varchar(200)
);
create table distro (
    appqty number,
    distro_id varchar(200),
    allow_ovrshpflg number,
    client_id varchar(200),
    distro_typ varchar(200),
    early_shpdte timestamp,
    invlin varchar(200),
    invnum varchar(200),
    invsln varchar(200),
    invsts_prg varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    stcust varchar(200),
    supnum varchar(200),
    trknum varchar(200),
    untqty number,
    wh_id varchar(200),
    lotnum varchar(200),
    orgcod varchar(200),
    revlvl varchar(200)
);
create table inv_sum_dsp_cfg (
    wh_id varchar(200)
);
create table invdtl_pck (
    dtlnum varchar(200),
    wrkref_dtl varchar(200),
    xdkref varchar(200)
);
create table invtypmst (
    invtyp varchar(200),
    retflg number
);
create table prtdsc (
    colnam varchar(200),
    colval varchar(200),
    lngdsc varchar(200),
    locale_id varchar(200)
);
create table rimlin (
    idnqty number,
    supnum varchar(200),
    client_id varchar(200),
    invnum varchar(200),
    invlin varchar(200),
    invsln varchar(200),
    wh_id varchar(200),
    idn_catch_qty number,
    expqty number,
    prtnum varchar(200)
);
create table sto_area_dtl (
    colnam varchar(200),
    colval varchar(200),
    sto_area_id varchar(200)
);
create table sto_area_hdr (
    bldg_id varchar(200),
    dstare varchar(200),
    srtseq number,
    sto_area_id varchar(200),
    wh_id varchar(200)
);
create table sup_prt (
    asset_typ varchar(200),
    client_id varchar(200),
    load_attr1_cfg varchar(200),
    load_attr2_cfg varchar(200),
    load_attr3_cfg varchar(200),
    load_attr4_cfg varchar(200),
    load_attr5_cfg varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    supnum varchar(200),
    lot_fmt_id varchar(200)
);
create table sup_prt_cnsg_ovr (
    client_id varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    supnum varchar(200),
    wh_id varchar(200)
);
create table sup_prtftp (
    asset_typ varchar(200),
    client_id varchar(200),
    ftpcod varchar(200),
    load_attr1_cfg varchar(200),
    load_attr2_cfg varchar(200),
    load_attr3_cfg varchar(200),
    load_attr4_cfg varchar(200),
    load_attr5_cfg varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    supnum varchar(200)
);
create table trlr_plan (
    car_move_id varchar(200),
    orientation_pctl varchar(200),
    pallet_class varchar(200),
    pallet_num_pctl varchar(200),
    pallet_pos_pctl varchar(200),
    trlr_id varchar(200),
    trlr_plan_id varchar(200),
    wh_id varchar(200)
);
create table trnsp_mode (
    palletctl_flg number,
    trnsp_mode varchar(200)
);
create table question_response (
    resp_id varchar(200),
    question_set varchar(200),
    question_id number,
    resp_path number,
    response varchar(2000)
);
create table question_mst (
    question_set varchar(200),
    question_id number,
    question_txt varchar(200),
    parent_question_id number,
    parent_resp_path number,
    resp_path_aff_act varchar(200),
    resp_path_neg_act varchar(200)
);
create table question_cmd (
    question_set varchar(200),
    cmd_type varchar(200),
    cmd varchar(2000)
);
create table wh_serv (
    serv_id varchar(200),
    wh_id varchar(200),
    serv_enaflg number
);
create table wh_serv_exitpnt (
    serv_id varchar(200),
    wh_id varchar(200),
    exitpnt_typ varchar(200),
    exitpnt varchar(200)
);
create table wh_serv_exitpnt_arecod (
    serv_id varchar(200),
    wh_id varchar(200),
    exitpnt varchar(200),
    exitpnt_typ varchar(200),
    srcare varchar(200),
    dstare varchar(200)
);
create table serv_action (
    serv_id varchar(200),
    serv_action_cod varchar(200),
    serv_action_typ varchar(200),
    seqnum number,
    rpt_id varchar(200),
    cmd varchar(2000),
    ems_evt_nam varchar(200)
);
create table cnfrm_bck_serv (
    cnfrm_serv_id varchar(200),
    serv_id varchar(200),
    wh_id varchar(200),
    exitpnt varchar(200),
    ship_id varchar(200),
    srcare varchar(200),
    dstare varchar(200),
    lodnum varchar(200),
    subnum varchar(200),
    dtlnum varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200),
    untqty number,
    crtnid varchar(200),
    trlr_id varchar(200),
    trknum varchar(200),
    track_num varchar(200),
    stop_id varchar(200),
    wrkref varchar(200),
    schbat varchar(200),
    stoloc varchar(200),
    pko_act_id varchar(200)
);
create table lm_cfg (
    wh_id varchar(200),
    installed number,
    snd_data_for_unmeasured_usr number,
    rcv_preplan_days number
);
create table numctl (
    numcod varchar(200),
    curnum number
);
create table rpl_slotprof_link (
    rplref varchar(200),
    prof_name varchar(200),
    pckqty number,
    slot_uom varchar(200),
    orgqty number
);
create table wcs_disc_snap (
    tran_id number,
    wcs_id varchar(200),
    lodnum varchar(200),
    stoloc varchar(200),
    prtnum varchar(200),
    lotnum varchar(200),
    qty number
);
create table wcs_disc_hdr (
    hdr_id varchar(200),
    tran_id number,
    wcs_id varchar(200),
    wh_id varchar(200)
);
create table wcs_disc_lpn (
    lpn_id varchar(200),
    hdr_id varchar(200),
    disc_typ varchar(200),
    lodnum varchar(200)
);
create table wcs_disc_attr (
    lpn_id varchar(200),
    attr_nam varchar(200),
    wms_val varchar(200),
    wcs_val varchar(200)
);
create table wcs_are (
    wcs_id varchar(200),
    wh_id varchar(200),
    arecod varchar(200)
);
create table wcs_inv_rec_config (
    wcs_id varchar(200),
    wh_id varchar(200),
    fld varchar(200)
);
create table wcsmst (
    wh_id varchar(200),
    wcs_id varchar(200),
    wcs_sys_id varchar(200),
    stoloc varchar(200),
    arecod varchar(200),
    load varchar(200),
    putaway_flg number
);
create table wcs_mov_inv_map (
    wh_id varchar(200),
    wcs_id varchar(200),
    evt_typ varchar(200),
    direction varchar(200),
    evt_id varchar(200)
);
create table prdlin_mst (
    prdlin varchar(200),
    wh_id varchar(200),
    stgloc varchar(200),
    prcare varchar(200),
    excl_flg number
);
create table agepfl (
    age_pflnam varchar(200),
    invsts varchar(200)
);
create table dscmst (
    colnam varchar(200),
    colval varchar(200),
    locale_id varchar(200),
    short_dsc varchar(200),
    lngdsc varchar(200)
);
create table lot_fmt (
    lot_fmt_id varchar(200),
    prt_client_id varchar(200),
    prtnum varchar(200),
    wh_id varchar(200)
);
create table trlr_plan_line (
    trlr_plan_id varchar(200),
    trlr_plan_line_id varchar(200),
    pallet_pos_pctl varchar(200),
    picked_lpn varchar(200),
    hgt varchar(200),
    orientation varchar(200)
);
create table vehtyp (
    vehtyp_id varchar(200),
    veh_lod_limit number
);
create table bar_code_tmpl (
    bar_code_tmpl_id varchar(200),
    def_flg number
);
create table devmst_reader (
    reader_id varchar(200),
    devcod varchar(200)
);
create table pcklst_slot_load (
    slot_lodnum varchar(200),
    asset_slot varchar(200),
    lodnum varchar(200)
);
create table cancod (
    codval varchar(200),
    rftflg number,
    defflg number
);
create table rf_notes (
    usr_id varchar(200),
    notes varchar(2000)
);
create table ovr_loc_cod (
    ovr_loc_cod varchar(200),
    set_locsts varchar(200),
    set_maxqvl_flg number
);
create table mov_path_dtl (
    hopare varchar(200),
    wh_id varchar(200)
);
create table canpck (
    ship_line_id varchar(200),
    wh_id varchar(200)
);
create table cst_wh_dst_loc (
    client_id varchar(200),
    cstnum varchar(200),
    dstare varchar(200),
    dstloc varchar(200),
    srtseq number,
    wh_id varchar(200)
);
create table cst_wh_schedule (
    client_id varchar(200),
    cstnum varchar(200),
    wh_id varchar(200),
    begdaycod varchar(200),
    begtim timestamp
);
create table distro_typ (
    distro_rule_set varchar(200),
    distro_timing varchar(200),
    distro_typ varchar(200),
    overage_rule_set varchar(200),
    adj_open_rec_flg number
);
create table inv_intransit (
    processed_flg number,
    prt_client_id varchar(200),
    prtnum varchar(200),
    untqty number,
    wh_id varchar(200)
);
create table res_fltr_rule (
    res_key varchar(200),
    res_val varchar(200)
);
create table rimhdr (
    client_id varchar(200),
    invnum varchar(200),
    supnum varchar(200),
    wh_id varchar(200)
);
-- all_tab_columns: the columns of each table, as the Oracle dictionary view (BuildClauseFromResultSet)
create view all_tab_columns as select table_name, column_name from information_schema.columns where table_schema = 'PUBLIC';
create table are_invmix_rule (
    wh_id varchar(200),
    arecod varchar(200),
    tblnme varchar(200),
    column_name varchar(200),
    srtseq number
);
create table bldg_invmix_rule (
    wh_id varchar(200),
    bldg_id varchar(200),
    tblnme varchar(200),
    column_name varchar(200),
    srtseq number
);
create table invmix_rule (
    wh_id varchar(200),
    tblnme varchar(200),
    column_name varchar(200),
    srtseq number
);
create table async_res (
    async_res_id number,
    wh_id varchar(200),
    client_id varchar(200),
    async_typ varchar(200),
    async_sts varchar(200),
    progress number,
    credte timestamp,
    cmpdte timestamp,
    errcod number,
    errmsg varchar(200),
    res_id varchar(200)
);
create table asset_cat_cfg (
    asset_cat varchar(200),
    wh_id varchar(200),
    ena_flg number
);
create table distro_cand (
    dtlnum varchar(200),
    trgr_point varchar(200)
);
create table distro_rule_set_cmd (
    rule_set varchar(200),
    seqnum number,
    cmd_config varchar(200),
    cmd_arg varchar(200)
);
create table palletctl_pallet_pos_component (
    pallet_pos varchar(200),
    trlr_side varchar(200),
    row varchar(200),
    height number,
    orientation varchar(200)
);
create table vehacc (
    vehtyp varchar(200)
);
-- moca_util.date_diff_days(d1, d2): days from d1 to d2, null when either is null (the given SQL's date arithmetic helper)
create schema moca_util;
create alias moca_util.date_diff_days as $$ Double dateDiffDays(java.sql.Timestamp d1, java.sql.Timestamp d2) { return d1 == null || d2 == null ? null : (d2.getTime() - d1.getTime()) / 86400000.0; } $$;
-- to_number: the Oracle built-in (not in H2), null for null
create alias to_number for 'org.apache.commons.lang.math.NumberUtils.createBigDecimal';
create table prtmst_wh (
    prtnum varchar(200),
    prt_client_id varchar(200),
    wh_id varchar(200),
    lstrcv timestamp
);
create table qvlwrk (
    wh_id varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200),
    stoloc varchar(200),
    pndqvl number,
    untqty number,
    asset_typ varchar(200),
    rowid bigint generated by default as identity
);
create table manfst (
    subnum varchar(200),
    lodnum varchar(200),
    wrkref varchar(200),
    wh_id varchar(200)
);
create table cntzon (
    cntzon_id varchar(200),
    wh_id varchar(200)
);
-- primary keys of the tables that change record / remove record find their rows by
alter table ord_line alter column client_id set not null;
alter table ord_line alter column ordnum set not null;
alter table ord_line alter column ordlin set not null;
alter table ord_line alter column ordsln set not null;
alter table ord_line alter column wh_id set not null;
alter table ord_line add primary key (client_id, ordnum, ordlin, ordsln, wh_id);
alter table pckwrk_hdr alter column wrkref set not null;
alter table pckwrk_hdr add primary key (wrkref);
alter table pckwrk_dtl alter column wrkref_dtl set not null;
alter table pckwrk_dtl add primary key (wrkref_dtl);
alter table invdtl alter column dtlnum set not null;
alter table invdtl add primary key (dtlnum);
alter table invdtl_pck alter column dtlnum set not null;
alter table invdtl_pck add primary key (dtlnum);
-- Work operations: wrkopr (one row per operation code) and wrkopr_dtl (its settings in a warehouse)
create table wrkopr (
    oprcod varchar(200),
    use_src_flg number
);
create table wrkopr_dtl (
    oprcod varchar(200),
    wh_id varchar(200),
    baspri number,
    init_sts varchar(200),
    escinc number,
    exptim number,
    maxescpri number,
    begdaycod number,
    enddaycod number,
    begtim timestamp,
    endtim timestamp
);
-- Views over the tables above (after them), each with the columns the commands and screens read from it
-- inventory_view: one row per detail (invdtl) with its sub (invsub) and load (invlod)
create view inventory_view as select invdtl.dtlnum, invlod.lodnum, invdtl.prt_client_id, invdtl.prtnum, invlod.stoloc,
    invdtl.untqty, invlod.wh_id, invdtl.wrkref_dtl, invdtl.ftpcod, invlod.asset_typ, invdtl.fifdte, invsub.subnum,
    invdtl.lotnum, invdtl.invsts, invdtl.sup_lotnum, invdtl.orgcod, invdtl.revlvl, invdtl.ship_line_id, invdtl.wrkref,
    invdtl.supnum, invdtl.untpak, invdtl.untcas, invdtl.mandte, invdtl.expire_dte
    from invlod join invsub on invsub.lodnum = invlod.lodnum join invdtl on invdtl.subnum = invsub.subnum;
-- the supplier a pick is to take (the pick verification reads it from pckwrk_view)
alter table pckwrk_hdr add column if not exists supnum varchar(200);
-- pckwrk_view: one row per pick detail (pckwrk_dtl) with its pick (pckwrk_hdr); a pick without details shows once
create view pckwrk_view as select h.appqty, d.bto_dlv_seq, h.cmbcod, h.ctnnum, h.list_conf_flg, h.list_id, h.pck_to_id,
    h.pckqty, h.pcksts, h.prt_client_id, h.prtnum, h.skip_cnt, h.slot, h.srcloc, d.subnum, h.wh_id, h.wrkref,
    d.wrkref_dtl, h.wrktyp, h.list_grp_id, d.ship_line_id, h.start_pal_flg, h.rule_nam, h.client_id, h.lock_flg,
    d.pckqty dtl_pckqty, d.appqty dtl_appqty, h.asset_typ, h.lodlvl, h.schbat, h.untcas, h.untpak, h.invsts_prg, h.srcare,
    h.min_shelf_hrs, h.pipflg, h.pck_uom, d.ship_id, h.ctncod, h.ftpcod, d.ordlin, d.ordnum, d.ordsln, h.pallet_id,
    h.pallet_load_seq, h.pallet_pos, d.stcust, h.unique_pallet_id, d.wkonum, d.wkorev, h.lotnum, h.sup_lotnum, h.orgcod,
    h.revlvl, h.mandte, h.expire_dte, h.rttn_id, h.inv_attr_str1, h.inv_attr_str2, h.inv_attr_str3, h.inv_attr_str4,
    h.inv_attr_str5, h.inv_attr_str6, h.inv_attr_str7, h.inv_attr_str8, h.inv_attr_str9, h.inv_attr_str10,
    h.inv_attr_str11, h.inv_attr_str12, h.inv_attr_str13, h.inv_attr_str14, h.inv_attr_str15, h.inv_attr_str16,
    h.inv_attr_str17, h.inv_attr_str18, h.inv_attr_int1, h.inv_attr_int2, h.inv_attr_int3, h.inv_attr_int4,
    h.inv_attr_int5, h.inv_attr_flt1, h.inv_attr_flt2, h.inv_attr_flt3, h.inv_attr_dte1, h.inv_attr_dte2, d.wkolin,
    d.dstloc, h.ackdevcod, h.list_seqnum, h.palctlsts, d.subucc, h.pos_id, h.assign_grp, h.supnum
    from pckwrk_hdr h left outer join pckwrk_dtl d on d.wrkref = h.wrkref;
-- prtmst_view: each part row with its warehouse (wh_id_tmpl) as wh_id
create view prtmst_view as select prtmst.*, wh_id_tmpl wh_id from prtmst;
-- ship_struct_view: each shipment with its stop and carrier move (trailer, transport mode)
create view ship_struct_view as select shipment.ship_id, car_move.trlr_id, shipment.carcod, shipment.srvlvl,
    car_move.trans_mode, shipment.wh_id
    from shipment left outer join stop on stop.stop_id = shipment.stop_id
    left outer join car_move on car_move.car_move_id = stop.car_move_id;
-- wrkopr_view: each work operation with its settings in a warehouse
create view wrkopr_view as select wrkopr.use_src_flg, wrkopr_dtl.*
    from wrkopr join wrkopr_dtl on wrkopr_dtl.oprcod = wrkopr.oprcod;
-- pndinv_view: inventory details with their pending moves (invmov, keyed by the id at its lodlvl L, S or D)
create view pndinv_view as select invmov.wh_id, invmov.stoloc pndloc, invmov.seqnum, invmov.lodlvl, invlod.lodnum,
    invsub.subnum, invdtl.dtlnum, invdtl.untqty, invdtl.wrkref
    from invmov, invlod, invsub, invdtl
    where invsub.lodnum = invlod.lodnum and invdtl.subnum = invsub.subnum
      and ((invmov.lodlvl = 'L' and invmov.lodnum = invlod.lodnum) or (invmov.lodlvl = 'S' and invmov.lodnum = invsub.subnum)
        or (invmov.lodlvl = 'D' and invmov.lodnum = invdtl.dtlnum));
-- nxtloc_view: the next pending location (lowest seqnum of its move) of each inventory detail, with its area
create view nxtloc_view as select invmov.wh_id, invmov.stoloc pndloc, invlod.lodnum, invsub.subnum, invdtl.dtlnum,
    invdtl.wrkref, invmov.seqnum, locmst.arecod nxtare
    from invmov left outer join locmst on locmst.stoloc = invmov.stoloc and locmst.wh_id = invmov.wh_id, invlod, invsub, invdtl
    where invsub.lodnum = invlod.lodnum and invdtl.subnum = invsub.subnum
      and ((invmov.lodlvl = 'L' and invmov.lodnum = invlod.lodnum) or (invmov.lodlvl = 'S' and invmov.lodnum = invsub.subnum)
        or (invmov.lodlvl = 'D' and invmov.lodnum = invdtl.dtlnum))
      and invmov.seqnum = (select min(m.seqnum) from invmov m where m.lodnum = invmov.lodnum and m.wh_id = invmov.wh_id);
-- prtftp_view: each footprint (prtftp) with the quantities and sizes of its case, pack, pallet and unit levels (prtftp_dtl)
create view prtftp_view as select prtftp.prtnum, prtftp.prt_client_id, prtftp.wh_id, prtftp.ftpcod,
    cas.untqty untcas, pak.untqty untpak, pal.untqty untpal, cas.grswgt, cas.hgt cashgt, cas.len caslen, cas.wid caswid,
    pal.hgt palhgt, pal.len pallen, pal.wid palwid, unt.hgt unthgt, unt.len untlen, unt.wid untwid
    from prtftp
    left outer join prtftp_dtl cas on cas.prtnum = prtftp.prtnum and cas.prt_client_id = prtftp.prt_client_id
        and cas.wh_id = prtftp.wh_id and cas.ftpcod = prtftp.ftpcod and cas.cas_flg = 1
    left outer join prtftp_dtl pak on pak.prtnum = prtftp.prtnum and pak.prt_client_id = prtftp.prt_client_id
        and pak.wh_id = prtftp.wh_id and pak.ftpcod = prtftp.ftpcod and pak.pak_flg = 1
    left outer join prtftp_dtl pal on pal.prtnum = prtftp.prtnum and pal.prt_client_id = prtftp.prt_client_id
        and pal.wh_id = prtftp.wh_id and pal.ftpcod = prtftp.ftpcod and pal.pal_flg = 1
    left outer join prtftp_dtl unt on unt.prtnum = prtftp.prtnum and unt.prt_client_id = prtftp.prt_client_id
        and unt.wh_id = prtftp.wh_id and unt.ftpcod = prtftp.ftpcod and unt.untqty = 1;
-- columns the allocation's shipment line select names
alter table shipment_line add column if not exists prcpri varchar(200);
alter table shipment add column if not exists doc_num varchar(200);
alter table ord add column if not exists bto_seqnum number;
alter table pckbat add column if not exists pricod varchar(200);
alter table numctl alter column numcod set not null;
alter table numctl add primary key (numcod);
-- columns the jobs' SQL names (list pip source locations reads rplcfg's status and increments)
alter table rplcfg add column invsts varchar(200);
alter table rplcfg add column inc_pct_flg number;
alter table rplcfg add column inc_unt number;
alter table rplcfg add column maxloc number;
-- variable configuration flags and value (les_var_config) read by the catalog commands
alter table les_var_config add column if not exists fld_typ varchar(200);
alter table les_var_config add column if not exists ena_flg number;
alter table les_var_config add column if not exists vis_flg number;
alter table les_var_config add column if not exists ctxt_flg number;
alter table les_var_config add column if not exists char_val varchar(200);
-- location length and width (adjust location max capacity)
alter table locmst add column if not exists loclen number;
alter table locmst add column if not exists locwid number;
-- auto allocation rules and their criteria (list auto allocation rules / values)
create table auto_alc_rule (
    auto_alc_num varchar(200),
    wh_id varchar(200),
    ena_flg number,
    auto_alc_mtd varchar(200),
    rule_type varchar(200),
    date_type varchar(200),
    time_in_mins number
);
create table auto_alc_val (
    auto_alc_num varchar(200),
    wh_id varchar(200),
    seqnum number,
    table_nam varchar(200),
    field_name varchar(200),
    operator varchar(200),
    value varchar(200)
);
-- freshness date of an item for a customer (process item freshness by expiration date)
alter table cstprq add column if not exists frsdte timestamp;
-- LMS actual events (write lms actuals event) and order activity rows (write order activity log)
create table lms_act (
    wh_id varchar(200),
    lmscod varchar(200),
    lmswrk varchar(200),
    actcod varchar(200),
    lmstyp varchar(200),
    devcod varchar(200),
    usr_id varchar(200),
    srcare varchar(200),
    srcloc varchar(200),
    dstare varchar(200),
    dstloc varchar(200),
    casqty number,
    begdte timestamp,
    enddte timestamp
);
create table ordact (
    ordact_id varchar(200),
    wh_id varchar(200),
    actcod varchar(200),
    ordnum varchar(200),
    client_id varchar(200),
    ship_id varchar(200),
    usr_id varchar(200)
);
-- The detail swap reads and copies a detail's pending moves with their cross-dock reference, quantity and version
alter table invmov add column xdkref varchar(200);
alter table invmov add column xdkqty number;
alter table invmov add column u_version number;
-- Identify reads a receive line's consignment flag
alter table rcvlin add column cnsg_flg number;
-- Inbound dock configurations of a building (list inbound dock configurations)
create table inb_dock_cfg (
    inb_dock_id number,
    bldg_id varchar(200),
    wh_id varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200),
    prtfam varchar(200),
    prtfamgrp varchar(200),
    prtnum_flg number,
    prt_client_id_flg number,
    prtfam_flg number,
    prtfamgrp_flg number,
    thresh_pct number
);
-- a trailer's close date (close trailer sets it; get rf receiving trailer information reads it)
alter table trlr add column clsdte timestamp;
-- RF directed work: the form that follows a form for a work operation
create table rf_wrk_frm (
    oprcod varchar(200),
    prvfrmnam varchar(200),
    nxtfrm varchar(200),
    wh_id varchar(200)
);
-- customs consignments (generate/create customs consignment, list customs consignments) and countries (list countries)
create table cstms_cnsgnmnt (
    cstms_cnsgnmnt_id varchar(200),
    client_id varchar(200),
    wh_id varchar(200),
    cstms_rcpt_typ varchar(200),
    orgntr varchar(200),
    orgntr_ref varchar(200),
    cstms_cwc varchar(200),
    cstms_ucr varchar(200),
    supnum varchar(200)
);
create table ctry_mst (
    ctry_name varchar(200)
);
-- Pick verification configuration (get combined pick verification flags): flags of a warehouse, area, location or part
create table pck_vrf_cfg (
    wh_id varchar(200),
    arecod varchar(200),
    stoloc varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200),
    lotflg number,
    sup_lot_flg number,
    revflg number,
    orgflg number,
    supflg number,
    dtlflg number,
    subflg number,
    lodflg number,
    prtflg number,
    locflg number,
    qtyflg number,
    catch_qty_flg number,
    mandte_flg number,
    expdte_flg number,
    attr_str1_flg number,
    attr_str2_flg number,
    attr_str3_flg number,
    attr_str4_flg number,
    attr_str5_flg number,
    attr_str6_flg number,
    attr_str7_flg number,
    attr_str8_flg number,
    attr_str9_flg number,
    attr_str10_flg number,
    attr_str11_flg number,
    attr_str12_flg number,
    attr_str13_flg number,
    attr_str14_flg number,
    attr_str15_flg number,
    attr_str16_flg number,
    attr_str17_flg number,
    attr_str18_flg number,
    attr_int1_flg number,
    attr_int2_flg number,
    attr_int3_flg number,
    attr_int4_flg number,
    attr_int5_flg number,
    attr_flt1_flg number,
    attr_flt2_flg number,
    attr_flt3_flg number,
    attr_dte1_flg number,
    attr_dte2_flg number,
    rttn_id_flg number
);
-- Adjustments of an RF adjustment session, waiting to be played into the inventory
create table invadj (
    sesnum varchar(200),
    stoloc varchar(200),
    lodnum varchar(200),
    subnum varchar(200),
    dtlnum varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200),
    invsts varchar(200),
    lotnum varchar(200),
    untqty number,
    scanned_qty number,
    reacod varchar(200),
    adj_ref1 varchar(200),
    adj_ref2 varchar(200),
    wh_id varchar(200),
    devcod varchar(200),
    oprcod varchar(200)
);
-- values confirmed for the instructions of a confirmed service (process rf confirm service value)
create table cnfrm_serv_val (
    cnfrm_serv_id varchar(200),
    serv_ins_id varchar(200),
    serv_action_typ varchar(200),
    serv_action_cod varchar(200),
    seqnum number,
    cnfrm_serv_val varchar(200)
);
-- Billing periods of a client (read by the identify of received inventory)
create table blng_prd (
    client_id varchar(200),
    last_blng_dat timestamp,
    blng_cyc_typ varchar(200),
    day_of_week number,
    recur_cnt number,
    first_blng_day number,
    scnd_blng_day number,
    opt_prd_num_days number
);
-- screens Q-T: the terminal's menu options (read by the menu commands' stand-ins): each option of a menu group
-- (mnu_grp) in its order, an option (opt_typ O, exec_nam its form) or a group (opt_typ empty, opt_nam the group, grp_desc)
create table mnu_opt (
    mnu_grp varchar(200),
    srtseq number,
    opt_nam varchar(200),
    opt_typ varchar(200),
    exec_nam varchar(200),
    exec_parm varchar(200),
    itm_desc varchar(200),
    grp_desc varchar(200)
);
-- a part's special instructions for an operation (read by list rf special instructions for part), line by line
create table prt_spc_ins (
    prtnum varchar(200),
    prt_client_id varchar(200),
    wh_id varchar(200),
    oprcod varchar(200),
    locale_id varchar(200),
    seqnum number,
    ins_txt varchar(2000)
);
-- indexes on the keys the trailer deposit joins go through (get rf next deposit load for trailer, LOAD_TRLR_DEPOSIT):
-- without them H2 joins ten tables by full scans and takes minutes on a few thousand rows
create index s19_invlod_stoloc on invlod (stoloc, wh_id);
create index s19_invsub_lodnum on invsub (lodnum);
create index s19_invdtl_subnum on invdtl (subnum);
create index s19_shipment_line_id on shipment_line (ship_line_id);
create index s19_shipment_ship_id on shipment (ship_id);
create index s19_pckmov_cmbcod on pckmov (cmbcod, seqnum);
-- a service's instructions (serv_ins: order, type, text, stop on failure), their actions (serv_ins_action) and the
-- answers confirmed for them (cnfrm_serv_ins)
alter table serv_ins add column seqnum number;
alter table serv_ins add column serv_ins_typ varchar(200);
alter table serv_ins add column lngdsc varchar(200);
alter table serv_ins add column stop_serv_flg number;
alter table serv_ins_action add column serv_action_typ varchar(200);
alter table serv_ins_action add column serv_action_cod varchar(200);
alter table serv_ins_action add column rf_frm_id varchar(200);
alter table serv_ins_action add column cnfrm_val_var_nam varchar(200);
create table cnfrm_serv_ins (
    cnfrm_serv_id varchar(200),
    serv_ins_id varchar(200),
    seqnum number,
    serv_ins_typ varchar(200),
    cnfrm_serv_ins varchar(200)
);
-- indirect LMS work descriptions (list indirect lms work descriptions) and an event's goal minutes (get lms performance)
create table lms_ind_wrk (
    wh_id varchar(200),
    lmswrk varchar(200),
    dsp_lmsdsc varchar(200),
    jobcode varchar(200)
);
alter table lms_act add column goltim number;
-- a service's type and inventory level (list warehouse services) and the services required of inventory
alter table serv_mst add column serv_typ varchar(200);
alter table serv_mst add column lodlvl varchar(200);
create table inv_serv (
    wh_id varchar(200),
    invtid varchar(200),
    serv_id varchar(200),
    lodlvl varchar(200),
    exitpnt_typ varchar(200),
    exitpnt varchar(200),
    serv_req_flg number
);
-- the warehouse's devices and stations (produce pallet label prints on a station)
create table devmst (
    devcod varchar(200),
    wh_id varchar(200)
);
-- messages sent to RF devices (send message to device's stand-in), one row per device and user reached
create table rf_dev_msg (
    devcod varchar(200),
    wh_id varchar(200),
    usr_id varchar(200),
    msgtyp number,
    msg varchar(2000),
    snd_usr_id varchar(200),
    ins_dt timestamp
);
-- Inbound quality issues logged at receiving (create inbound quality issue)
create table inb_qlty_issue (
    wh_id varchar(200),
    client_id varchar(200),
    invnum varchar(200),
    trknum varchar(200),
    prtnum varchar(200),
    invtid varchar(200),
    inbqty number,
    carcod varchar(200),
    supnum varchar(200),
    ib_sntflg number,
    ib_issue varchar(200),
    usr_id varchar(200),
    ins_dt timestamp
);
-- screens A-C
alter table ctnmst add column if not exists short_dsc varchar(200);
-- the mask of a part's serial numbers (list serial numbers for capture gives it to the serial number capture)
alter table prt_ser_typ add column ser_msk varchar(200);
-- Columns shown by an RF list (list rf yard work display columns): the list's command, column, width (tens of
-- characters), order on handheld and vehicle terminals
create table rf_lst_dsp_col (
    lst_cmd varchar(200),
    col_nam varchar(200),
    col_len number,
    handheld_seq number,
    vehicle_seq number,
    datatype varchar(200),
    hide_colnam_flg number,
    compact_display_flg number
);
-- return headers (RMA) that returns arrive against (process rf return arrival's stand-in writes them)
create table rtn_hdr (
    rmanum varchar(200),
    wh_id varchar(200),
    client_id varchar(200),
    cstnum varchar(200),
    carcod varchar(200),
    doc_num varchar(200),
    track_num varchar(200),
    adddte timestamp
);
-- a replenishment configuration done by the last top-off (list replenishment configurations where cmpflg = 1)
alter table rplcfg add column cmpflg number;
-- an area's put-to-store packing flags (PUTSTORE_CARTON_COMPLETE) and a detail's open-for-distribution flag
-- (LOAD_SPLIT_DISPLAY, validate rf destination for distribution)
alter table aremst add column dstr_pck_pal_flg number;
alter table aremst add column dstr_pck_ctn_flg number;
alter table invdtl add column distro_flg number;
-- order notes (ord_note, line by line) and the exit points where each note type shows (nottyp_dtl),
-- read by ORD_NOTES_DSP and the order notes checks of the screens
create table nottyp_dtl (
    nottyp varchar(200),
    exitpnt varchar(200),
    dsp_auto_flg number
);
create table ord_note (
    client_id varchar(200),
    ordnum varchar(200),
    wh_id varchar(200),
    nottyp varchar(200),
    notlin number,
    nottxt varchar(2000)
);
-- BTO audits of a load (the BTO_SEQ_AUD commands: create/list/change/complete bto audit) and their details per slot
create table if not exists btoaud (
    btoaud_id varchar(200),
    lodnum varchar(200),
    btoaud_typ varchar(200),
    btoaud_sts varchar(200),
    wh_id varchar(200)
);
create table if not exists btoaud_dtl (
    btoaud_id varchar(200),
    lodnum varchar(200),
    slot varchar(200),
    exp_btoseqnum varchar(200),
    scanned_btoseqnum varchar(200),
    btoaud_dtl_sts varchar(200)
);
-- INLINE_TRANSFER: the receiving reason code of a receiving staging area
alter table aremst add column rcv_rescod varchar(200);
-- the area's load count setting and the load counts of a count batch
alter table aremst add column lpncntflg number;
alter table aremst add column lpncnt_area_lodlvl varchar(200);
create table lpncntwrk (
    cntbat varchar(200),
    cntgrp varchar(200),
    cnttyp varchar(200),
    cntsts varchar(200),
    stoloc varchar(200),
    wh_id varchar(200),
    inval1 varchar(200),
    inval2 varchar(200),
    inval3 varchar(200),
    colnam varchar(200),
    counted number,
    cnt_usr_id varchar(200)
);
-- the receive truck's reference
alter table rcvtrk add column trkref varchar(200);
-- counts: the commands that release work of a release type in a warehouse (list release commands)
create table rel_cmd_mst (
    reltyp_id varchar(200),
    wh_id varchar(200),
    rel_cmd varchar(200)
);
-- the work zone a device picks in (UNDIR_CLUSTER_PICK reads rftmst.curwrkzon)
alter table rftmst add column curwrkzon varchar(200);
-- a threshold pick (PICKUP_A and INIT_POLICIES read pckwrk_hdr.thresh_pck_flg)
alter table pckwrk_hdr add column thresh_pck_flg number;
-- the users assigned to a carrier move (trailer)
create table car_move_usr (
    car_move_id varchar(200),
    usr_id varchar(200)
);

-- Host stand-ins: the terminal's sign-in and the shell
-- a part's shelf life and its time code (the receiving and adjustment screens read them with the aging profile)
alter table prtmst add column if not exists shelf_life number;
alter table prtmst add column if not exists shelf_timecode varchar(200);

-- Allocation, distribution, job managers, WCS and work orders: the rest
-- the schedule batch of a database session's environment (get / set / clear schedule batch)
create table schbat_env (
    ses_id varchar(200),
    schbat varchar(200)
);
-- part shortage events of allocation (log part shortage event)
create table prt_shortage_evt (
    prtnum varchar(200),
    prt_client_id varchar(200),
    client_id varchar(200),
    ship_id varchar(200),
    ship_line_id varchar(200),
    ordnum varchar(200),
    ordtyp varchar(200),
    ordlin varchar(200),
    ordsln varchar(200),
    ordqty number,
    avalqty number,
    wh_id varchar(200),
    evt_dte timestamp
);
-- WCS move events sent by the integrator (sl_log event)
create table sl_evt_log (
    evt_seq varchar(200),
    evt_id varchar(200),
    wh_id varchar(200),
    wcs_sys_id varchar(200),
    wcs_id varchar(200),
    srcloc varchar(200),
    dstloc varchar(200),
    nxtloc varchar(200),
    actcod varchar(200),
    lodnum varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200),
    untqty number,
    ins_dt timestamp
);
-- EMS events raised (raise ems event for ...), as the picking and receiving commands log them; a failed background
-- service's event also names the service and its exit point
create table ems_evt_log (
    evt_nam varchar(200),
    wh_id varchar(200),
    ship_id varchar(200),
    trknum varchar(200),
    client_id varchar(200),
    supnum varchar(200),
    invnum varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200),
    serv_id varchar(200),
    exitpnt varchar(200),
    evt_dte timestamp
);
-- a movement path's hops from one area to another (list all movement paths)
alter table mov_path_dtl add column if not exists srcare varchar(200);
alter table mov_path_dtl add column if not exists dstare varchar(200);
alter table mov_path_dtl add column if not exists lodlvl varchar(200);
alter table mov_path_dtl add column if not exists hopseq number;
-- an order that asks for bulk allocation (check request for bulk allocation)
alter table ord add column if not exists bulk_alc_flg number;

-- Intrinsic commands: the rest
-- the work order an event names (raise ems event for auto allocation failure)
alter table ems_evt_log add column if not exists wkonum varchar(200);
alter table ems_evt_log add column if not exists wkorev varchar(200);
-- the manifest (mfstid) a manifested package belongs to (get manifest order line freshness details)
alter table manfst add column if not exists mfstid varchar(200);
-- an area's path-regulating unit of measure and whether it is a last-pick area (get picking area list)
alter table aremst add column if not exists reg_uom varchar(200);
alter table aremst add column if not exists lstpck_flg number;
-- the outbound services planned for an order line on a shipment (create / remove outbound service plan order line)
create table if not exists oub_serv_pln (
    serv_id varchar(200),
    ordnum varchar(200),
    ordlin varchar(200),
    ordsln varchar(200),
    client_id varchar(200),
    wh_id varchar(200),
    ship_id varchar(200)
);
-- a customer's requirements for a part, the defaults of its order lines (get customer requirements)
alter table cstprq add column if not exists manfid varchar(200);
alter table cstprq add column if not exists deptno varchar(200);
alter table cstprq add column if not exists alc_search_path varchar(200);
alter table cstprq add column if not exists cstprt varchar(200);
alter table cstprq add column if not exists bckflg number;
alter table cstprq add column if not exists splflg number;
alter table cstprq add column if not exists stdflg number;
alter table cstprq add column if not exists parflg number;
alter table cstprq add column if not exists untcas number;
alter table cstprq add column if not exists untpak number;
alter table cstprq add column if not exists untpal number;
alter table cstprq add column if not exists ordinv varchar(200);
alter table cstprq add column if not exists invsts_prg varchar(200);
alter table cstprq add column if not exists rsvpri varchar(200);
alter table cstprq add column if not exists min_shelf_hrs number;
alter table cstprq add column if not exists frscod varchar(200);

-- Labour, picking, manifests, receiving and RF commands: the rest
-- the session's variables by name (save session variable, get session variable)
create table sesvar (
    name varchar(200) primary key,
    value varchar(200)
);
-- the expected catch quantity of a receive invoice master line
alter table rimlin add column if not exists exp_catch_qty number;
-- the detail columns the RF inventory summary shows in a warehouse (list rf inventory summary for display)
alter table inv_sum_dsp_cfg add column if not exists colnam varchar(200);

-- Screens A-C: the rest
create table if not exists shipment_asset (
    ship_id varchar(200),
    wh_id varchar(200),
    asset_typ varchar(200),
    asset_stat varchar(200),
    asset_id varchar(200),
    shpqty number
);
alter table dlytrn add column if not exists reacod varchar(200);
alter table dlytrn add column if not exists devcod varchar(200);
alter table dlytrn add column if not exists stoloc varchar(200);
alter table dlytrn add column if not exists lotnum varchar(200);
alter table dlytrn add column if not exists orgcod varchar(200);
alter table dlytrn add column if not exists revlvl varchar(200);
alter table cnfrm_inv_serv add column if not exists serv_id varchar(200);
alter table cnfrm_inv_serv add column if not exists exitpnt_typ varchar(200);
alter table cnfrm_inv_serv add column if not exists exitpnt varchar(200);
alter table cnfrm_inv_serv add column if not exists lodlvl varchar(200);
alter table cnfrm_inv_serv add column if not exists wh_id varchar(200);
alter table cnfrm_inv_serv add column if not exists alt_idn varchar(200);
alter table cnfrm_inv_serv add column if not exists rcvkey varchar(200);
alter table cnfrm_inv_serv add column if not exists serv_result varchar(200);
alter table cnfrm_inv_serv add column if not exists dstloc varchar(200);
alter table cnfrm_inv_serv add column if not exists usr_id varchar(200);
alter table cnfrm_inv_serv add column if not exists ordnum varchar(200);
alter table cnfrm_inv_serv add column if not exists ordlin varchar(200);
alter table cnfrm_inv_serv add column if not exists ordsln varchar(200);
alter table cnfrm_inv_serv add column if not exists ship_id varchar(200);
alter table cnfrm_inv_serv add column if not exists invlin varchar(200);
alter table cnfrm_inv_serv add column if not exists invsln varchar(200);
alter table cnfrm_inv_serv add column if not exists invsts varchar(200);
alter table cnfrm_inv_serv add column if not exists prtnum varchar(200);
alter table cnfrm_inv_serv add column if not exists prt_client_id varchar(200);
alter table cnfrm_inv_serv add column if not exists untqty number;
alter table cnfrm_inv_serv add column if not exists srtseq number;
create table if not exists cnfrm_noninv_serv (
    cnfrm_serv_id varchar(200),
    serv_id varchar(200),
    exitpnt varchar(200),
    non_invtid varchar(200),
    non_invtyp varchar(200),
    serv_req_flg number,
    wh_id varchar(200),
    trlr_typ varchar(200),
    vehtyp varchar(200),
    trlr_cod varchar(200),
    srtseq number,
    serv_result varchar(200),
    cmpflg number
);
create table if not exists distro_excp (
    distro_excp_id varchar(200),
    wh_id varchar(200),
    bldg_id varchar(200),
    arecod varchar(200),
    stoloc varchar(200),
    lodnum varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200),
    rptqty number,
    expqty number,
    excp_code varchar(200),
    adddte timestamp
);

-- Screens D-K: the rest
-- the serial number adjustment lines of a device, each of an inventory adjustment line (rf_invadj.seradj_id)
alter table rf_seradj add column if not exists seradj_id varchar(200);
-- a lot format's mask (parse lot number): '#' a digit, '@' a letter, '*' any character, the rest itself
alter table lot_fmt add column if not exists lot_fmt_msk varchar(200);
-- the inventory status a lot format is for (parse lot number): none, any status
alter table lot_fmt add column if not exists invsts varchar(200);
-- a count type's adjustment method (INV_ADJUST reads it with the end location count of a location's count)
alter table cnttyp add column if not exists adj_mthd varchar(200);
-- the work, location, user and quantity an event names (suspended directed work, adjustment approval)
alter table ems_evt_log add column if not exists reqnum varchar(200);
alter table ems_evt_log add column if not exists stoloc varchar(200);
alter table ems_evt_log add column if not exists usr_id varchar(200);
alter table ems_evt_log add column if not exists untqty number;

-- Screens L-P: the rest
-- the display format of a date variable on a form (list rf date formats)
alter table les_var_config add column if not exists fmt_str varchar(200);
-- yard areas (aremst.yrdflg): the areas of the yard where trailers park, beside the dock doors
alter table aremst add column if not exists yrdflg number;
-- when a pick's shipment label was produced (produce shipment label; its label work is then complete)
alter table pckwrk_hdr add column if not exists lblprtdte timestamp;
-- a trailer's pallet slots captured at loading (trlr.pal_slot_flg, LOAD_TRLR_DEPOSIT's pallet slot prompt)
alter table trlr add column if not exists pal_slot_flg number;
-- a pick list's rule (pcklst.list_rule_id, pcklst_rule): whether a list drops at a work zone change, resumes the previous
-- operation, forces the pickup of the previous load, and picks with in-line replenishment (rplpckcod)
alter table pcklst add column if not exists list_rule_id varchar(200);
create table if not exists pcklst_rule (
    list_rule_id varchar(200),
    wh_id varchar(200),
    drop_at_wrkzone_change number,
    rsm_lst_pck_prev_opr number,
    frc_pickup_prev number,
    rplpckcod number
);
-- pre-validation of picks (pck_pre_vld_cfg): per work type of a warehouse, what a pick failing its location check does
-- (info_cd NOTIFY, PROMPT, NO-PROMPT or DISABLE; action_cd C cancel, else skip)
create table if not exists pck_pre_vld_cfg (
    wh_id varchar(200),
    wrktyp varchar(200),
    info_cd varchar(200),
    action_cd varchar(200)
);
-- the home location of a permanent load (a load whose sub-load is permanent, invsub.prmflg)
alter table invlod add column if not exists hmeloc varchar(200);

-- Screens Q-T: the rest
-- the warehouse, area and client an override location code serves (none set: any)
alter table ovr_loc_cod add column if not exists wh_id varchar(200);
alter table ovr_loc_cod add column if not exists arecod varchar(200);
alter table ovr_loc_cod add column if not exists client_id varchar(200);
-- the asset an RF receipt or adjustment records for a load until the load is made (write rf inventory asset adjust)
alter table rf_invasset_adj add column if not exists asset_typ varchar(200);
alter table rf_invasset_adj add column if not exists asset_stat varchar(200);
alter table rf_invasset_adj add column if not exists client_id varchar(200);
alter table rf_invasset_adj add column if not exists adr_id varchar(200);
alter table rf_invasset_adj add column if not exists src_adr_id varchar(200);
alter table rf_invasset_adj add column if not exists idnqty number;
-- the override location code the override screen offers first (list override location codes where defflg = 1)
alter table ovr_loc_cod add column if not exists defflg number;
-- the lines of a return (RMA): the load each returned part was received on (process rf return arrival, list return details)
create table if not exists rtn_dtl (
    rmanum varchar(200),
    invtid varchar(200),
    prtnum varchar(200),
    prt_client_id varchar(200),
    untqty number,
    wh_id varchar(200)
);

-- Screens U-Z: the rest
-- a permanent load (list permanent loads): kept at its home location
alter table invlod add column if not exists prmflg number;
-- a shipping package's tracking number (get translated tracking number)
alter table manfst add column if not exists traknm varchar(200);
-- the field identifiers (bar code prefixes) of the fields (list field identifiers)
create table fld_idn (
    var_nam varchar(200),
    fld_idn varchar(200),
    sid_flg number
);
