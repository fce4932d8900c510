/*
 * Builds an inventory detail listing for one order line in a warehouse from three lookups and one
 * final query, all run through the current MOCA context. The order line supplies an allocation
 * rule name and an inventory status progression. The progression's statuses become an "invsts in
 * (...)" text, and appendRuleSyntax folds the rule's detail rows into one ';AND;'-joined condition
 * string per attribute field. These texts are embedded as quoted literal ord_* columns in the
 * final inventory select, so each returned row carries the order's requirements next to the
 * inventory's own attributes. _retRes starts empty, is replaced by the final query's results, and
 * is what every error path attaches before rethrowing.
 */
package com.belberen.wmd.mcsi;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

/**
 * An instance keeps its context and result set in fields. If an instance is reused, a failure in
 * an early lookup of a later call attaches the previous call's results, because _retRes is only
 * replaced when the final query succeeds.
 */
public class ListInventoryInformationDetails {
    
    public ListInventoryInformationDetails() {
        _moca = MocaUtils.currentContext();
        // Starts as an empty result set, so exceptions from the lookups on a first call carry no
        // rows.
        _retRes = new SimpleResults();
    }

    /*
     * Appends the rule string passed in to the partial rule syntax string
     * previously constructed for a specified field.
     */
    private String appendRuleSyntax(String currentString, String ruleString) {
        // Joins rule texts for one field with ';AND;', adding the separator only when there is
        // already text. For example, current "lotnum = A1" plus rule "lotnum != B2" gives "lotnum
        // = A1;AND;lotnum != B2", while an empty current string returns the rule text unchanged.
        StringBuffer retVal = new StringBuffer("" + currentString);
        if ((currentString != null) && (!currentString.isEmpty())) {
            retVal.append(";AND;");
        }
        retVal.append(ruleString);
        return retVal.toString();
    }
    
    /**Implements ListInventoryInformationDetails, retrieving product and location attributes for an order
     * @throws MocaException */
    public MocaResults execListInventoryInformationDetails(String whId, String stoLoc, String prtNum, String prtClientId, String ordNum, String ordLin, String ordSubLine) throws MocaException {
        // Every per-field accumulator starts as an empty string, not null. A field with no rule
        // rows therefore produces an empty ord_ column, and the replaceAll calls that build
        // orderString never see null here.
        String lotNum = "";
        String supLotNum = "";
        String orgCod = "";
        String revLvl = "";
        String manDte = "";
        String expireDte = "";
        String invAttrStr1 = "";
        String invAttrStr2 = "";
        String invAttrStr3 = "";
        String invAttrStr4 = "";
        String invAttrStr5 = "";
        String invAttrStr6 = "";
        String invAttrStr7 = "";
        String invAttrStr8 = "";
        String invAttrStr9 = "";
        String invAttrStr10 = "";
        String invAttrStr11 = "";
        String invAttrStr12 = "";
        String invAttrStr13 = "";
        String invAttrStr14 = "";
        String invAttrStr15 = "";
        String invAttrStr16 = "";
        String invAttrStr17 = "";
        String invAttrStr18 = "";
        String invAttrInt1 = "";
        String invAttrInt2 = "";
        String invAttrInt3 = "";
        String invAttrInt4 = "";
        String invAttrInt5 = "";
        String invAttrFlt1 = "";
        String invAttrFlt2 = "";
        String invAttrFlt3 = "";
        String invAttrDte1 = "";
        String invAttrDte2 = "";
        // This text is never applied as a filter in this method; it is only returned as the
        // literal ord_invsts column.
        StringBuilder invSts = new StringBuilder();
        String ruleName = "";
        String invStsPrg = "";
        MocaResults rs;
        // rs is reused for each lookup. Only ruleName and invStsPrg carry data out of this block,
        // and both must be read before the two lookups that depend on them.
        try {
            rs = null;
            // Reads the allocation rule name and status progression of the order line identified
            // by order number, line, sub-line and warehouse.
            rs = _moca.executeCommand(
                    "[select rule_nam, " + 
                    "        invsts_prg " + 
                    "   from ord_line " + 
                    "  where ordnum = @ordnum " + 
                    "    and ordlin = @ordlin " + 
                    "    and ordsln = @ordsln " + 
                    "    and wh_id  = @wh_id]",
                    new MocaArgument("ordnum", ordNum),
                    new MocaArgument("ordlin", ordLin),
                    new MocaArgument("ordsln", ordSubLine),
                    new MocaArgument("wh_id", whId));
            // Only the first row of this result is read; any further matching rows are ignored.
            rs.next();
            ruleName = rs.getString("rule_nam");
            invStsPrg = rs.getString("invsts_prg");
            _moca.trace("getDetails(): Inventory Status Progression = '" + 
                        invStsPrg + "'");
            _moca.trace("getDetails(): Rule Name = '" + ruleName + "'");
        } catch (MocaException e) {
            // The rethrown exception carries _retRes, so the caller gets the result object that
            // was current at the time of the failure. This lookup rethrows without a trace line,
            // unlike the two that follow.
            e.setResults(_retRes);
            throw e;
        }
        
        try {
            rs = null;
            // Lists every status that belongs to the progression read from the order line.
            rs = _moca.executeCommand("[select prgmst.invsts " + 
                   "   from prgmst " + 
                   "  where prgmst.invsts_prg = @invsts_prg]",
                   new MocaArgument("invsts_prg", invStsPrg));
            invSts.append("invsts in (");
            // Each status is wrapped in single quotes and followed by a comma, except the last
            // row, detected with hasNext(), which gets the closing parenthesis instead. Two rows A
            // and B give invsts in ('A','B'). With no rows, the text stays at the bare "invsts in
            // (" prefix.
            while (rs.next()) {
                invSts.append("'" + rs.getString("invsts") + "'");
                if (rs.hasNext()) {
                    invSts.append(",");
                } else {
                    invSts.append(")");
                }
            }
        } catch (MocaException e) {
            // A failure is traced, then rethrown with _retRes attached, the same way as the first
            // lookup.
            _moca.trace("Unable to retrieve inventory status in progression.");
            e.setResults(_retRes);
            throw e;
        }
        _moca.trace("getDetails(): Inventory Status List: " + 
                    invSts.toString());

        /* -------------------------------------------------------------------------
         * This following block of code loops through all of the records in
         * alloc_rule_dtl for a specified rule and builds up the string
         * attribute rule syntax for each field using the MoCA built-in syntax
         * for this type of field rule.
         * -------------------------------------------------------------------------
         */
        if ((ruleName != null) && (!ruleName.isEmpty())) {
            // Runs only when the order line names a rule. Otherwise every field accumulator stays
            // empty and every ord_ rule column comes back as an empty literal.
            try {
                rs = null;
                // The database builds rule_str by joining field, operator and value with single
                // spaces. For example, field lotnum, operator = and value X give "lotnum = X",
                // which is the text appended for that field.
                rs = _moca.executeCommand("[select field_name, " + 
                       "        operator, " + 
                       "        field_name || ' ' || operator || ' ' || value rule_str " + 
                       "   from alloc_rule_dtl " + 
                       "  where rule_nam = @rule_nam " + 
                       "    and wh_id    = @wh_id]",
                       new MocaArgument("rule_nam", ruleName),
                       new MocaArgument("wh_id", whId));
                // Each rule row adds to at most one field accumulator. Several rows for the same
                // field are chained by appendRuleSyntax in the order the query returns them, and
                // that order is not fixed by an order by clause.
                while (rs.next()) {
                    String fieldName = rs.getString("field_name");
                    String operator = rs.getString("operator");
                    String ruleString = rs.getString("rule_str");
                    // Rows whose operator is MAX COUNT are left out of every field's text. A row
                    // with a null operator still passes this test.
                    if (!(operator != null && operator.equals("MAX COUNT"))) {
                        if ((fieldName != null) && (!fieldName.isEmpty())) {
                            // Field names are compared exactly and case-sensitively against the 34
                            // attribute names below. A row with a null or empty field_name, or
                            // with a name matching none of them, adds nothing.
                            if (fieldName.equals("lotnum")) 
                                lotNum = appendRuleSyntax(lotNum, ruleString);
                            else if (fieldName.equals("sup_lotnum")) 
                                supLotNum = appendRuleSyntax(supLotNum, ruleString);
                            else if (fieldName.equals("orgcod")) 
                                orgCod = appendRuleSyntax(orgCod, ruleString);
                            else if (fieldName.equals("revlvl")) 
                                revLvl = appendRuleSyntax(revLvl, ruleString);
                            else if (fieldName.equals("mandte")) 
                                manDte = appendRuleSyntax(manDte, ruleString);
                            else if (fieldName.equals("expire_dte")) 
                                expireDte = appendRuleSyntax(expireDte, ruleString);
                            else if (fieldName.equals("inv_attr_str1")) 
                                invAttrStr1 = appendRuleSyntax(invAttrStr1, ruleString);
                            else if (fieldName.equals("inv_attr_str2")) 
                                invAttrStr2 = appendRuleSyntax(invAttrStr2, ruleString);
                            else if (fieldName.equals("inv_attr_str3")) 
                                invAttrStr3 = appendRuleSyntax(invAttrStr3, ruleString);
                            else if (fieldName.equals("inv_attr_str4")) 
                                invAttrStr4 = appendRuleSyntax(invAttrStr4, ruleString);
                            else if (fieldName.equals("inv_attr_str5")) 
                                invAttrStr5 = appendRuleSyntax(invAttrStr5, ruleString);
                            else if (fieldName.equals("inv_attr_str6")) 
                                invAttrStr6 = appendRuleSyntax(invAttrStr6, ruleString);
                            else if (fieldName.equals("inv_attr_str7")) 
                                invAttrStr7 = appendRuleSyntax(invAttrStr7, ruleString);
                            else if (fieldName.equals("inv_attr_str8")) 
                                invAttrStr8 = appendRuleSyntax(invAttrStr8, ruleString);
                            else if (fieldName.equals("inv_attr_str9")) 
                                invAttrStr9 = appendRuleSyntax(invAttrStr9, ruleString);
                            else if (fieldName.equals("inv_attr_str10")) 
                                invAttrStr10 = appendRuleSyntax(invAttrStr10, ruleString);
                            else if (fieldName.equals("inv_attr_str11")) 
                                invAttrStr11 = appendRuleSyntax(invAttrStr11, ruleString);
                            else if (fieldName.equals("inv_attr_str12")) 
                                invAttrStr12 = appendRuleSyntax(invAttrStr12, ruleString);
                            else if (fieldName.equals("inv_attr_str13")) 
                                invAttrStr13 = appendRuleSyntax(invAttrStr13, ruleString);
                            else if (fieldName.equals("inv_attr_str14")) 
                                invAttrStr14 = appendRuleSyntax(invAttrStr14, ruleString);
                            else if (fieldName.equals("inv_attr_str15")) 
                                invAttrStr15 = appendRuleSyntax(invAttrStr15, ruleString);
                            else if (fieldName.equals("inv_attr_str16")) 
                                invAttrStr16 = appendRuleSyntax(invAttrStr16, ruleString);
                            else if (fieldName.equals("inv_attr_str17")) 
                                invAttrStr17 = appendRuleSyntax(invAttrStr17, ruleString);
                            else if (fieldName.equals("inv_attr_str18")) 
                                invAttrStr18 = appendRuleSyntax(invAttrStr18, ruleString);
                            else if (fieldName.equals("inv_attr_int1")) 
                                invAttrInt1 = appendRuleSyntax(invAttrInt1, ruleString);
                            else if (fieldName.equals("inv_attr_int2")) 
                                invAttrInt2 = appendRuleSyntax(invAttrInt2, ruleString);
                            else if (fieldName.equals("inv_attr_int3")) 
                                invAttrInt3 = appendRuleSyntax(invAttrInt3, ruleString);
                            else if (fieldName.equals("inv_attr_int4")) 
                                invAttrInt4 = appendRuleSyntax(invAttrInt4, ruleString);
                            else if (fieldName.equals("inv_attr_int5")) 
                                invAttrInt5 = appendRuleSyntax(invAttrInt5, ruleString);
                            else if (fieldName.equals("inv_attr_flt1")) 
                                invAttrFlt1 = appendRuleSyntax(invAttrFlt1, ruleString);
                            else if (fieldName.equals("inv_attr_flt2")) 
                                invAttrFlt2 = appendRuleSyntax(invAttrFlt2, ruleString);
                            else if (fieldName.equals("inv_attr_flt3")) 
                                invAttrFlt3 = appendRuleSyntax(invAttrFlt3, ruleString);
                            else if (fieldName.equals("inv_attr_dte1")) 
                                invAttrDte1 = appendRuleSyntax(invAttrDte1, ruleString);
                            else if (fieldName.equals("inv_attr_dte2")) 
                                invAttrDte2 = appendRuleSyntax(invAttrDte2, ruleString);
                        }
                    }
                }
            } catch (MocaException e) {
                // A failure while reading the rule details is traced and rethrown with _retRes
                // attached, like the lookups above.
                _moca.trace("Unable to retrieve allocation rule detail records.");
                e.setResults(_retRes);
                throw e;
            }
        }
        
        // Turns each accumulated text into a quoted SQL string literal aliased as an ord_ column,
        // doubling embedded single quotes. For example, lotnum = 'A' becomes 'lotnum = ''A'''
        // ord_lotnum. The last item, ord_invsts, has no trailing comma because this text closes
        // the select list and is followed directly by the from clause.
        String orderString = new StringBuilder()
        .append(" '").append(lotNum.replaceAll("'", "''")).append("'       ord_lotnum, ")
        .append(" '").append(supLotNum.replaceAll("'", "''")).append("'    ord_sup_lotnum, ")
        .append(" '").append(orgCod.replaceAll("'", "''")).append("'       ord_orgcod, ")
        .append(" '").append(revLvl.replaceAll("'", "''")).append("'       ord_revlvl, ")
        .append(" '").append(manDte.replaceAll("'", "''")).append("'       ord_mandte, ")
        .append(" '").append(expireDte.replaceAll("'", "''")).append("'    ord_expire_dte, ")
        .append(" '").append(invAttrStr1.replaceAll("'", "''")).append("'  ord_inv_attr_str1, ")
        .append(" '").append(invAttrStr2.replaceAll("'", "''")).append("'  ord_inv_attr_str2, ")
        .append(" '").append(invAttrStr3.replaceAll("'", "''")).append("'  ord_inv_attr_str3, ")
        .append(" '").append(invAttrStr4.replaceAll("'", "''")).append("'  ord_inv_attr_str4, ")
        .append(" '").append(invAttrStr5.replaceAll("'", "''")).append("'  ord_inv_attr_str5, ")
        .append(" '").append(invAttrStr6.replaceAll("'", "''")).append("'  ord_inv_attr_str6, ")
        .append(" '").append(invAttrStr7.replaceAll("'", "''")).append("'  ord_inv_attr_str7, ")
        .append(" '").append(invAttrStr8.replaceAll("'", "''")).append("'  ord_inv_attr_str8, ")
        .append(" '").append(invAttrStr9.replaceAll("'", "''")).append("'  ord_inv_attr_str9, ")
        .append(" '").append(invAttrStr10.replaceAll("'", "''")).append("' ord_inv_attr_str10, ")
        .append(" '").append(invAttrStr11.replaceAll("'", "''")).append("' ord_inv_attr_str11, ")
        .append(" '").append(invAttrStr12.replaceAll("'", "''")).append("' ord_inv_attr_str12, ")
        .append(" '").append(invAttrStr13.replaceAll("'", "''")).append("' ord_inv_attr_str13, ")
        .append(" '").append(invAttrStr14.replaceAll("'", "''")).append("' ord_inv_attr_str14, ")
        .append(" '").append(invAttrStr15.replaceAll("'", "''")).append("' ord_inv_attr_str15, ")
        .append(" '").append(invAttrStr16.replaceAll("'", "''")).append("' ord_inv_attr_str16, ")
        .append(" '").append(invAttrStr17.replaceAll("'", "''")).append("' ord_inv_attr_str17, ")
        .append(" '").append(invAttrStr18.replaceAll("'", "''")).append("' ord_inv_attr_str18, ")
        .append(" '").append(invAttrInt1.replaceAll("'", "''")).append("'  ord_inv_attr_int1, ")
        .append(" '").append(invAttrInt2.replaceAll("'", "''")).append("'  ord_inv_attr_int2, ")
        .append(" '").append(invAttrInt3.replaceAll("'", "''")).append("'  ord_inv_attr_int3, ")
        .append(" '").append(invAttrInt4.replaceAll("'", "''")).append("'  ord_inv_attr_int4, ")
        .append(" '").append(invAttrInt5.replaceAll("'", "''")).append("'  ord_inv_attr_int5, ")
        .append(" '").append(invAttrFlt1.replaceAll("'", "''")).append("'  ord_inv_attr_flt1, ")
        .append(" '").append(invAttrFlt2.replaceAll("'", "''")).append("'  ord_inv_attr_flt2, ")
        .append(" '").append(invAttrFlt3.replaceAll("'", "''")).append("'  ord_inv_attr_flt3, ")
        .append(" '").append(invAttrDte1.replaceAll("'", "''")).append("'  ord_inv_attr_dte1, ")
        .append(" '").append(invAttrDte2.replaceAll("'", "''")).append("'  ord_inv_attr_dte2, ")
        .append(" '").append(invSts.toString().replaceAll("'", "''")).append("' ord_invsts ")
        .toString();
        
        // The final query walks from building through area, location, load and subload to detail
        // rows, adds part data and a part description for the requested locale, and appends
        // orderString as the last columns. The order line is joined on part and client within
        // @wh_id. Only details with no ship_line_id are listed, the part RETURNPART is excluded,
        // and rows come back ordered by load, subload and detail number.
        try {
            // The decode calls return '----' in lotnum, sup_lotnum, orgcod and revlvl as null. The
            // nested CASE expressions for lstmov and lstdte each yield the latest of the detail,
            // subload and load values. For example, detail 5, subload 9 and load 7 fail 5 > 9,
            // then fail 5 > 7, then pass 9 > 7, giving 9. stoLoc, prtNum, prtClientId and the
            // order keys reach the query only through the @+ terms named after their columns.
            _retRes = _moca.executeCommand(
            new StringBuilder()
            .append("  [select aremst.arecod, ")
            .append("          aremst.bldg_id, ")
            .append("          bldg_mst.wh_id, ")
            .append("          locmst.stoloc, ")
            .append("          invlod.lodnum, ")
            .append("          invlod.asset_typ, ")
            .append("          invlod.lodtag, ")
            .append("          invsub.subnum, ")
            .append("          invsub.asset_typ sub_asset_typ, ")
            .append("          invsub.subtag, ")
            .append("          invsub.phyflg, ")
            .append("          invdtl.dtlnum, ")
            .append("          invdtl.phdflg, ")
            .append("          invdtl.prt_client_id, ")
            .append("          invdtl.prtnum, ")
            .append("          prtdsc.lngdsc, ")
            .append("          decode(invdtl.lotnum, '----', null, invdtl.lotnum) lotnum, ")
            .append("          decode(invdtl.sup_lotnum, '----', null, invdtl.sup_lotnum) sup_lotnum, ")
            .append("          decode(invdtl.orgcod, '----', null, invdtl.orgcod) orgcod, ")
            .append("          decode(invdtl.revlvl, '----', null, invdtl.revlvl) revlvl, ")
            .append("          invdtl.supnum, ")
            .append("          invdtl.cnsg_flg, ")
            .append("          invdtl.invsts, ")
            .append("          invdtl.untpak, ")
            .append("          invdtl.untcas, ")
            .append("          to_char(invdtl.mandte) mandte, ")
            .append("          invdtl.untqty, ")
            .append("          invdtl.catch_qty, ")
            .append("          invlod.avg_unt_catch_qty, ")
            .append("          prtmst_view.catch_unttyp, ")
            .append("          invdtl.ftpcod, ")
            .append("          invdtl.rcvkey, ")
            .append("          invdtl.ship_line_id, ")
            .append("          invdtl.cmpkey, ")
            .append("          invdtl.age_pflnam, ")
            .append("          prtmst_view.stkuom, ")
            .append("          prtmst_view.ser_lvl, ")
            .append("          prtmst_view.ser_typ, ")
            .append("          prtmst_view.lodlvl, ")
            .append("          to_char(invdtl.expire_dte) expire_dte, ")
            .append("          round(moca_util.date_diff_days(sysdate, invdtl.expire_dte)) days_to_expire, ")
            .append("          to_char(invdtl.fifdte) fifdte, ")
            .append("          to_char(invlod.adddte) adddte, ")
            .append("          to_char(invdtl.rcvdte) rcvdte, ")
            .append("          to_char(invdtl.bill_through_dte) bill_through_dte, ")
            .append("          invdtl.inv_attr_str1, ")
            .append("          invdtl.inv_attr_str2, ")
            .append("          invdtl.inv_attr_str3, ")
            .append("          invdtl.inv_attr_str4, ")
            .append("          invdtl.inv_attr_str5, ")
            .append("          invdtl.inv_attr_str6, ")
            .append("          invdtl.inv_attr_str7, ")
            .append("          invdtl.inv_attr_str8, ")
            .append("          invdtl.inv_attr_str9, ")
            .append("          invdtl.inv_attr_str10, ")
            .append("          invdtl.inv_attr_str11, ")
            .append("          invdtl.inv_attr_str12, ")
            .append("          invdtl.inv_attr_str13, ")
            .append("          invdtl.inv_attr_str14, ")
            .append("          invdtl.inv_attr_str15, ")
            .append("          invdtl.inv_attr_str16, ")
            .append("          invdtl.inv_attr_str17, ")
            .append("          invdtl.inv_attr_str18, ")
            .append("          invdtl.inv_attr_int1, ")
            .append("          invdtl.inv_attr_int2, ")
            .append("          invdtl.inv_attr_int3, ")
            .append("          invdtl.inv_attr_int4, ")
            .append("          invdtl.inv_attr_int5, ")
            .append("          invdtl.inv_attr_flt1, ")
            .append("          invdtl.inv_attr_flt2, ")
            .append("          invdtl.inv_attr_flt3, ")
            .append("          to_char(invdtl.inv_attr_dte1) inv_attr_dte1, ")
            .append("          to_char(invdtl.inv_attr_dte2) inv_attr_dte2, ")
            .append("          case when invdtl.lstmov > invsub.lstmov then ")
            .append("               case when invsub.lstmov > invlod.lstmov then invdtl.lstmov ")
            .append("               else case when invdtl.lstmov > invlod.lstmov then invdtl.lstmov ")
            .append("                    else invlod.lstmov ")
            .append("                    end ")
            .append("               end ")
            .append("          else ")
            .append("               case when invdtl.lstmov > invlod.lstmov then invsub.lstmov ")
            .append("               else case when invsub.lstmov > invlod.lstmov then invsub.lstmov ")
            .append("                    else invlod.lstmov ")
            .append("                    end ")
            .append("               end ")
            .append("          end lstmov, ")
            .append("          case when invdtl.lstdte > invsub.lstdte then ")
            .append("               case when invsub.lstdte > invlod.lstdte then invdtl.lstdte ")
            .append("               else case when invdtl.lstdte > invlod.lstdte then invdtl.lstdte ")
            .append("                    else invlod.lstdte ")
            .append("                    end ")
            .append("               end ")
            .append("          else ")
            .append("               case when invdtl.lstdte > invlod.lstdte then invsub.lstdte ")
            .append("               else case when invsub.lstdte > invlod.lstdte then invsub.lstdte ")
            .append("                    else invlod.lstdte ")
            .append("                    end ")
            .append("               end ")
            .append("          end lstdte, ")
            .append("          invdtl.cstms_cnsgnmnt_id, ")
            .append("          invdtl.rttn_id, ")
            .append("          invdtl.cstms_bond_flg, ")
            .append("          invdtl.dty_stmp_flg, ")
            .append(orderString)
            .append("     from bldg_mst, ")
            .append("          prtmst_view, ")
            .append("          prtdsc, ")
            .append("          aremst, ")
            .append("          locmst, ")
            .append("          invsub, ")
            .append("          invlod, ")
            .append("          invdtl ")
            .append("     join ord_line ")
            .append("       on ord_line.prtnum        = invdtl.prtnum ")
            .append("      and ord_line.prt_client_id = invdtl.prt_client_id ")
            .append("      and ord_line.wh_id         = @wh_id ")
            .append("    where aremst.arecod          = locmst.arecod ")
            .append("      and aremst.wh_id           = locmst.wh_id ")
            .append("      and aremst.bldg_id         = bldg_mst.bldg_id ")
            .append("      and aremst.wh_id           = bldg_mst.wh_id ")
            .append("      and locmst.stoloc          = invlod.stoloc ")
            .append("      and locmst.wh_id           = invlod.wh_id ")
            .append("      and invlod.lodnum          = invsub.lodnum ")
            .append("      and invsub.subnum          = invdtl.subnum ")
            .append("      and invdtl.ship_line_id is null ")
            .append("      and invdtl.prtnum          = prtmst_view.prtnum ")
            .append("      and locmst.wh_id           = prtmst_view.wh_id ")
            .append("      and prtdsc.colnam          = 'prtnum|prt_client_id|wh_id_tmpl' ")
            .append("      and prtdsc.colval          = /*=varchar(*/prtmst_view.prtnum||'|'||prtmst_view.prt_client_id||'|'||prtmst_view.wh_id_tmpl /*=)*/ ")
            .append("      and prtdsc.locale_id       = nvl(@locale_id, @@locale_id) ")
            .append("      and invdtl.prt_client_id   = prtmst_view.prt_client_id ")
            .append("      and invdtl.prtnum         != 'RETURNPART' ")
            .append("      and @+invdtl.prtnum ")
            .append("      and @+invdtl.prt_client_id ")
            .append("      and @+aremst.arecod ")
            .append("      and @+locmst.stoloc ")
            .append("      and @+locmst.wh_id ")
            .append("      and @+invlod.lodnum ")
            .append("      and @+invsub.subnum ")
            .append("      and @+invdtl.dtlnum ")
            .append("      and @+locmst.cntdte:date ")
            .append("      and @+locmst.lstdte:date ")
            .append("      and @+invdtl.fifdte:date ")
            .append("      and @+invdtl.mandte:date ")
            .append("      and @+invdtl.adddte:date ")
            .append("      and @+invdtl.lstdte:date ")
            .append("      and @+invdtl.inv_attr_dte1:date ")
            .append("      and @+invdtl.inv_attr_dte2:date ")
            .append("      and @+invsub.adddte:date ")
            .append("      and @+invsub.lstdte:date ")
            .append("      and @+invsub.uccdte:date ")
            .append("      and @+invlod.adddte:date ")
            .append("      and @+invlod.lstdte:date ")
            .append("      and @+invlod.uccdte:date ")
            .append("      and @+invdtl.age_pflnam ")
            .append("      and @+invdtl.ftpcod ")
            .append("      and @+locmst.velzon ")
            .append("      and @+locmst.abccod ")
            .append("      and @+aremst.bldg_id ")
            .append("      and @+invlod.asset_typ ")
            .append("      and @+invsub.asset_typ^sub_asset_typ ")
            .append("      and @+ord_line.ordnum ")
            .append("      and @+ord_line.ordlin ")
            .append("      and @+ord_line.ordsln ")
            .append(" order by invlod.lodnum, ")
            .append("          invsub.subnum, ")
            .append("          invdtl.dtlnum] catch(-1403)")
            .toString(),
            new MocaArgument("wh_id", whId),
            new MocaArgument("stoloc", stoLoc),
            new MocaArgument("prtnum", prtNum),
            new MocaArgument("prt_client_id", prtClientId),
            new MocaArgument("ordnum", ordNum),
            new MocaArgument("ordlin", ordLin),
            new MocaArgument("ordsln", ordSubLine));
        } catch (MocaException e) {
            // A failure of this query is rethrown with _retRes attached, which is still the empty
            // result set from the constructor.
            _moca.trace("Unable to retrieve inventory details.");
            e.setResults(_retRes);
            throw e;
        }
        // Only the final query's rows are returned; the earlier lookups reach the caller only
        // through the ord_ columns.
        return _retRes;
    }
    
    /**
     * Also assigned in the constructor. This context runs every query and every trace in the
     * class.
     */
    private MocaContext _moca = MocaUtils.currentContext();
    /**
     * Shared by the final query, the return value and every error path, which attaches it to the
     * exception before rethrowing.
     */
    private MocaResults _retRes;
}
