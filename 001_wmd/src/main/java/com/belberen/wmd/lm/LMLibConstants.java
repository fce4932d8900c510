/*
 * Holds the MOCA command text that reads the quantity, footprint dimensions, unit weight and
 * description of the inventory at a load, subload and detail in a warehouse. Each @+ clause takes
 * its value from the arguments in the calling context.
 */
package com.belberen.wmd.lm;

/**
 * The query sums invdtl.untqty per item and footprint. The pallet (pal_flg) and stocking (stk_flg)
 * footprint rows are inner joins, so an item that lacks either returns no row. The case row
 * (cas_flg) is an outer join, so nvl turns a missing untcas into 0. untwgt divides the case gross
 * weight by units per case. nullif turns a zero case quantity into null rather than a division
 * error, and 1.0 * keeps the result fractional: 24 / 12 gives 2.0.
 */
public class LMLibConstants
{
    /**
     * SQL to get unit of measure and quantity.
     */
    public static final String CALCULATE_UNIT_OF_MEATURE_QUANTITY =
        "[ select sum(invdtl.untqty) untqty,          " +
        "nvl(pd3.untqty, 0) untcas,          " +
        "pd3.len caslen,          " +
        "pd3.wid caswid,          " +
        "pd3.hgt cashgt,          " +
        "nvl(pd1.untqty, 0) untpal,          " +
        "pd1.len pallen,          " +
        "pd1.wid palwid,          " +
        "pd1.hgt palhgt,          " +
        "pd2.len untlen,          " +
        "pd2.wid untwid,          " +
        "invdtl.prtnum,          " +
        "invdtl.prt_client_id,          " +
        "pd2.hgt unthgt,          " +
        "1.0 * pd3.grswgt / nullif(pd3.untqty, 0) untwgt,          " +
        "prtdsc.lngdsc prtdsc     " +
        "from invlod     " +
        "join invsub       " +
        "on invlod.lodnum        = invsub.lodnum     " +
        "join invdtl       " +
        "on invsub.subnum        = invdtl.subnum     " +
        "join prtdsc       " +
        "on prtdsc.colnam = 'prtnum|prt_client_id|wh_id_tmpl'      " +
        "and prtdsc.colval = invdtl.prtnum||'|'||invdtl.prt_client_id||" +
        "                          '|'||invlod.wh_id      " +
        "and prtdsc.locale_id = nvl(@locale_id, @@locale_id)     " +
        "join prtftp_dtl pd1       " +
        "on invdtl.prtnum        = pd1.prtnum      " +
        "and invdtl.prt_client_id = pd1.prt_client_id      " +
        "and invdtl.ftpcod        = pd1.ftpcod      " +
        "and @+pd1.wh_id      " +
        "and pd1.pal_flg = 1     " +
        "join prtftp_dtl pd2       " +
        "on invdtl.prtnum        = pd2.prtnum      " +
        "and invdtl.prt_client_id = pd2.prt_client_id      " +
        "and invdtl.ftpcod        = pd2.ftpcod      " +
        "and @+pd2.wh_id      " +
        "and pd2.stk_flg = 1     " +
        "left outer     " +
        "join prtftp_dtl pd3       " +
        "on invdtl.prtnum        = pd3.prtnum      " +
        "and invdtl.prt_client_id = pd3.prt_client_id      " +
        "and invdtl.ftpcod        = pd3.ftpcod      " +
        "and @+pd3.wh_id      " +
        "and pd3.cas_flg = 1    " +
        "where @+invlod.lodnum      " +
        "and @+invsub.subnum      " +
        "and @+invdtl.dtlnum      " +
        "and @+invlod.wh_id    " +
        "group by pd1.untqty,             " +
        "pd3.untqty,             " +
        "invdtl.prtnum,             " +
        "invdtl.prt_client_id,             " +
        "pd3.len,             " +
        "pd3.wid,             " +
        "pd3.hgt,             " +
        "pd1.len,             " +
        "pd1.wid,             " +
        "pd1.hgt,             " +
        "pd2.len,             " +
        "pd2.wid,             " +
        "pd2.hgt,             " +
        "pd3.grswgt,             " +
        "prtdsc.lngdsc ]";
}
