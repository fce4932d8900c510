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
    dstr_flg number
);
create table prtftp_dtl (
    prtnum varchar(200),
    prt_client_id varchar(200),
    ftpcod varchar(200),
    wh_id varchar(200),
    uomcod varchar(200),
    untqty number
);
create table wh (
    wh_id varchar(200)
);
create table les_mls_cat (
    mls_id varchar(200),
    locale_id varchar(200),
    mls_text varchar(200)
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
    lmsdte timestamp
);
-- poldat_view: each policy row with its warehouse (wh_id_tmpl) as wh_id
create view poldat_view as select poldat.*, wh_id_tmpl wh_id from poldat;
create table trlr (
    trlr_id varchar(200),
    yard_loc varchar(200),
    yard_loc_wh_id varchar(200),
    trlr_stat varchar(200)
);
create table rcvtrk (
    trknum varchar(200),
    wh_id varchar(200),
    trlr_id varchar(200)
);
create table shipment (
    ship_id varchar(200),
    wh_id varchar(200),
    stop_id varchar(200)
);
create table stop (
    stop_id varchar(200),
    car_move_id varchar(200)
);
create table car_move (
    car_move_id varchar(200),
    trlr_id varchar(200)
);
