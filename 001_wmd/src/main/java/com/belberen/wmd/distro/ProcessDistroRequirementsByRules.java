/*
 * For one consolidated distro candidate, works out which distro rule commands to run and applies
 * each returned DistroRule to the shared distro plan map. The candidate's distro type comes from
 * matching its item, receipt line and lot, origin and revision values against distro rows. The
 * rules run only when that type's timing equals the trigger point, or when no trigger point is
 * given. Rule commands are queued in this order: the type's normal rule set or the default rule,
 * then a top-off default rule built from the last normal rule's arguments, then the overage rule
 * set if both the receive line and the distro allow overage.
 */
package com.belberen.wmd.distro;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaArgumentException;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.MissingArgumentException;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessDistroRequirementsByRules {

    private final MocaContext _moca;
    /**
     * Set true when the default distro rule is queued, so appendTopOffRule does not add a second
     * default rule; no method here sets it back to false, so it keeps its value across calls on
     * the same instance.
     */
    private boolean _usingDefaultRule;

    /**
     * nvl(trknum, :trknum) = :trknum lets a distro row with no truck number match any truck, and
     * the status test accepts any distro whose invsts_prg covers the candidate's status through
     * prgmst; getDistroTypeForCandidate appends the lot, origin and revision filters to this text.
     */
    private final static String _GET_DISTRO_TYPE_SELECT =
        " select distinct distro_typ "
            + "   from distro "
            + "  where prtnum = :prtnum "
            + "    and prt_client_id = :prt_client_id "
            + "    and invsts_prg in (select distinct invsts_prg                          from prgmst                         where invsts = :invsts) "
            + "    and wh_id = :wh_id "
            + "    and client_id = nvl(:client_id,'----') "
            + "    and nvl(trknum, :trknum) = :trknum "
            + "    and supnum = :supnum "
            + "    and invnum = :invnum "
            + "    and invlin = :invlin "
            + "    and invsln = :invsln ";

    private final static String _GET_RULE_SET_IDS_SELECT =
        "select distro_rule_set, "
            + "      overage_rule_set "
            + "  from distro_typ "
            + " where distro_typ = :distro_typ ";

    /**
     * Returns a row only when the receive line has distro_ovrflg = 1 and a distro with the same
     * warehouse, client, truck, supplier and invoice line has allow_ovrshpflg = 1; the caller
     * reads only whether a row exists.
     */
    private final static String _ALLOW_OVERAGE_SELECT =
        " select 1 "
            + "   from rcvlin r, "
            + "        distro d "
            + "  where r.wh_id = :wh_id "
            + "    and r.client_id = :client_id "
            + "    and r.trknum = :trknum "
            + "    and r.supnum = :supnum "
            + "    and r.invnum = :invnum "
            + "    and r.invlin = :invlin "
            + "    and r.invsln = :invsln "
            + "    and r.distro_ovrflg = 1 "
            + "    and r.trknum = d.trknum "
            + "    and r.supnum = d.supnum "
            + "    and r.invnum = d.invnum "
            + "    and r.invlin = d.invlin "
            + "    and r.invsln = d.invsln "
            + "    and r.client_id = d.client_id "
            + "    and r.wh_id = d.wh_id "
            + "    and d.allow_ovrshpflg = 1 ";

    private final static String _DEFAULT_DISTRO_RULE =
        "process default distro rule ";

    private final static String _DEFAULT_OVERAGE_RULE =
        "process default overage rule ";

    public ProcessDistroRequirementsByRules(MocaContext moca) {
        _moca = moca;
    }

    /**
     * Resolves the candidate's distro type and timing, then runs each queued rule command in
     * order, applying the DistroRule from the first row of each result to the plan and the
     * candidate.
     */
    public MocaResults execProcessDistroRequirementsByRules(
        DistroCandidate candidate, Map<String, DistroPlan> plan, String trgrPoint)
                        throws MocaException {
        if (candidate == null) {
            throw new MissingArgumentException("candidate");
        }

        //if there is a filter on trgr point then check here.
        String distroType = getDistroTypeForCandidate(candidate);
        String distroTiming = getDistroTimingForCandidate(distroType);
        // The timing is never null because it has a default; when trgrPoint is null,
        // equalsIgnoreCase returns false and the null check lets the candidate through anyway.
        if ((distroTiming.equalsIgnoreCase(trgrPoint)) || (trgrPoint == null)) {

            ArrayList<String> rules = new ArrayList<String>();
            // A null type, meaning no matching distro, leaves the list empty, so no rule runs but
            // the plan and candidate are still returned.
            if (distroType != null) {
                rules = getRuleSetForCandidate(candidate, distroType);
            }

            for (String ruleCmd : rules) {
                // Each rule command must put a DistroRule in the distro_rule column of its first
                // row; any other value, null included, throws MocaArgumentException and the
                // remaining rules are not run.
                MocaResults rs = _moca.executeCommand(ruleCmd);
                rs.next();

                Object dr = rs.getValue("distro_rule");
                DistroRule distroRule = null;
                if (dr instanceof DistroRule) {
                    distroRule = (DistroRule) dr;
                    distroRule.applyRule(plan, candidate);
                } else {
                    throw
                    new MocaArgumentException("Rule command did not return "
                        + "DistroRule object.");
                }
            }
        }

        //return the candidate and distro plan back
        EditableResults res = new SimpleResults();
        // Single-row result carrying the same plan map and candidate objects that were passed in.
        res.addColumn("distro_plan", MocaType.OBJECT);
        res.addColumn("candidate", MocaType.OBJECT);
        res.addRow();
        res.setValue("distro_plan", plan);
        res.setValue("candidate", candidate);

       return res;

    }

    /**
     * Falls back to IDFY when the type is null, has no distro_typ row, or has a null
     * distro_timing; other MocaExceptions propagate.
     */
    private String getDistroTimingForCandidate(String distroType)
        throws MocaException {
        String distroTiming = null;
        if (distroType != null) {
            try {
                MocaResults rs = _moca.executeSQL(
                    "select distro_timing "
                    + "  from distro_typ "
                    + " where distro_typ = :distro_typ",
                    new MocaArgument("distro_typ",distroType));
                rs.next();
                distroTiming = rs.getString("distro_timing");
            } catch (NotFoundException e) {
                _moca.trace("No distro type row found. Default timing will be used");
            }
        }

        if (distroTiming == null)
            distroTiming = "IDFY";
        return distroTiming;
    }

    private String getDistroTypeForCandidate(DistroCandidate candidate)
        throws MocaException {
        StringBuffer cmd = new StringBuffer();
        cmd.append(_GET_DISTRO_TYPE_SELECT);

        // These filters are written into the SQL as literals. A null or '----' value accepts only
        // rows whose column is null or '----', while any other value also accepts the '----' rows;
        // for example lotnum L7 gives nvl(lotnum,'----') in ('----','L7'). Single quotes are
        // doubled, so A'B becomes 'A''B'.
        String lotnum = candidate.getLotnum();
        if (lotnum == null || lotnum.equals("----")) {
            cmd.append(" and nvl(lotnum,'----') = '----'");
        } else {
            cmd.append(" and nvl(lotnum,'----') in ('----','");
            cmd.append(lotnum.replace("'", "''")).append("') ");
        }

        String orgcod = candidate.getOrgcod();
        if (orgcod == null || orgcod.equals("----")) {
            cmd.append(" and nvl(orgcod,'----') = '----'");
        } else {
            cmd.append(" and nvl(orgcod,'----') in ('----','");
            cmd.append(orgcod.replace("'", "''")).append("') ");
        }

        String revlvl = candidate.getRevlvl();
        if (revlvl == null || revlvl.equals("----")) {
            cmd.append(" and nvl(revlvl,'----') = '----'");
        } else {
            cmd.append(" and nvl(revlvl,'----') in ('----','");
            cmd.append(revlvl.replace("'", "''")).append("') ");
        }

        String distroType = null;
        try {
            MocaResults rs = _moca.executeSQL(cmd.toString(),
                    new MocaArgument("prtnum", candidate.getPrtnum()),
                    new MocaArgument("prt_client_id", candidate.getPrtClientId()),
                    new MocaArgument("client_id", candidate.getClientId()),
                    new MocaArgument("invsts", candidate.getInvsts()),
                    new MocaArgument("wh_id", candidate.getWhId()),
                    new MocaArgument("trknum", candidate.getTrknum()),
                    new MocaArgument("supnum", candidate.getSupnum()),
                    new MocaArgument("invnum", candidate.getInvnum()),
                    new MocaArgument("invlin", candidate.getInvlin()),
                    new MocaArgument("invsln", candidate.getInvsln()));

            if (rs.getRowCount() > 1) {
                // Multiple distribution types on the same inventory are
                // not expected; the first one returned is used.
                _moca.logError("Error: Multiple Distribution Types found.\n."
                    + "Skipping candidate...\n" + candidate.getInfo());
            }
            rs.next();
            distroType = rs.getString("distro_typ");
            return distroType;
        } catch (NotFoundException e) {
           _moca.logError("ProcessDistroByRules:  No distro type found.\n"
                + "This could mean discrepancy of inventory identify"
                + "vs expected by the distro.\n" + candidate.getInfo());
        }
        return null;
    }

    /**
     * The rules later run in list order: normal rules, then the top-off rule, then overage rules.
     * A missing distro_typ row leaves both rule set ids null, which selects the default rules.
     */
    private ArrayList<String> getRuleSetForCandidate(DistroCandidate candidate,
        String distroType) throws MocaException {
        ArrayList<String> ruleCmds = new ArrayList<String>();
        String normRuleSet = null;
        String ovgRuleSet = null;
        if (distroType != null) {
            try {
                MocaResults rs = _moca.executeSQL(_GET_RULE_SET_IDS_SELECT,
                    new MocaArgument("distro_typ", distroType));
                rs.next();
                normRuleSet = rs.getString("distro_rule_set");
                ovgRuleSet = rs.getString("overage_rule_set");
            } catch (NotFoundException e) {
                _moca.trace("No rule sets found. Default rules will be used");
            }
        }

        appendNormalRuleSetCmds(normRuleSet, ruleCmds);
        appendTopOffRule(ruleCmds);

        try {
            // overage rules only apply if both the receive line and the
            // distro allow overage
            _moca.executeSQL(_ALLOW_OVERAGE_SELECT,
                new MocaArgument("wh_id", candidate.getWhId()),
                new MocaArgument("client_id", candidate.getClientId()),
                new MocaArgument("trknum", candidate.getTrknum()),
                new MocaArgument("supnum", candidate.getSupnum()),
                new MocaArgument("invnum", candidate.getInvnum()),
                new MocaArgument("invlin", candidate.getInvlin()),
                new MocaArgument("invsln", candidate.getInvsln()));

            // Reached only when the overage query found a row; with no row, the NotFoundException
            // skips the overage rules entirely.
            appendOverageRuleSetCmds(ovgRuleSet, ruleCmds);
        } catch (NotFoundException e) {
            _moca.trace("Overage distribution prohibited");
        }

        _moca.trace("The following rules will be applied:");
        for (String rule : ruleCmds) {
            _moca.trace(rule);
        }

        return ruleCmds;
    }

    /**
     * Each row becomes cmd_config plus " where " plus cmd_arg when cmd_arg is not empty, so
     * 'process case rule' with 'cs_brk = 1' becomes 'process case rule where cs_brk = 1'; rows
     * keep the order the list command returns.
     */
    private void appendNormalRuleSetCmds(String ruleSetId,
            ArrayList<String> ruleCmds) throws MocaException {
        if (ruleSetId == null || ruleSetId.isEmpty()) {
            _moca.trace("No rule set found. Using default rule");
            ruleCmds.add(_DEFAULT_DISTRO_RULE);
            _usingDefaultRule = true;
            return;
        }
        try {
            MocaResults rs =
                _moca.executeCommand("list rule set commands "
                    + "  where rule_set = @rule_set",
                new MocaArgument("rule_set", ruleSetId));
            while (rs.next()) {
                String cmd = rs.getString("cmd_config");
                String args = rs.getString("cmd_arg");
                if (args != null && args.length() > 0) {
                    cmd = cmd + " where " + args;
                }
                ruleCmds.add(cmd);
            }
        } catch (NotFoundException e) {
            // The list is empty on entry, so the default rule is added only when no command was
            // read before the exception.
            if (ruleCmds.isEmpty()) {
                _moca.trace("No rule set commands found.  Using default rule");
                ruleCmds.add(_DEFAULT_DISTRO_RULE);
                _usingDefaultRule = true;
            }
        }
    }

    private void appendOverageRuleSetCmds(String ruleSetId,
            ArrayList<String> ruleCmds) throws MocaException {
        if (ruleSetId == null || ruleSetId.isEmpty()) {
            _moca.trace("No overage rule set found. Using default rule");
            ruleCmds.add(_DEFAULT_OVERAGE_RULE);
            return;
        }
        // The list already holds the normal and top-off commands, so only a size that is unchanged
        // from entry shows that no overage command was read; for example, a start size of 3 that
        // is still 3 means the default overage rule is added.
        int startSize = ruleCmds.size();
        try {
            MocaResults rs =
                _moca.executeCommand("list rule set commands "
                    + "  where rule_set = @rule_set",
                new MocaArgument("rule_set", ruleSetId));
            while (rs.next()) {
                String cmd = rs.getString("cmd_config");
                String args = rs.getString("cmd_arg");
                if (args != null && args.length() > 0) {
                    cmd = cmd + " where " + args;
                }
                ruleCmds.add(cmd);
            }
        } catch (NotFoundException e) {
            if (ruleCmds.size() == startSize) {
                _moca.trace("No overage rule set commands found.  "
                    + "Using default rule");
                ruleCmds.add(_DEFAULT_OVERAGE_RULE);
            }
        }

    }

    /**
     * Appends a default distro rule that repeats any cs_brk, rnd_uom, rnd_mod and sort_ord_lst
     * assignments found in the last queued command, always in that order. For example, a last rule
     * 'my rule where rnd_mod = 2 and cs_brk = Y' gives 'process default distro rule  where cs_brk
     * = Y and rnd_mod = 2'. At least one command must already be queued.
     */
    private void appendTopOffRule(ArrayList<String> ruleCmds) {
        if (_usingDefaultRule) {
            // the default rule already has a top-off...
            return;
        }
        // Build a top-off default rule reusing the arguments of the last rule
        String lastRule = ruleCmds.get(ruleCmds.size() - 1);
        StringBuffer sb = new StringBuffer();
        sb.append(_DEFAULT_DISTRO_RULE);

        ArrayList<String> args = new ArrayList<String>();

        // Each pattern must match the whole command; the greedy leading .* takes the last
        // occurrence of the name, and the value is one word with optional single quotes around it.
        Pattern p = Pattern.compile(".*(cs_brk[ ]*?=[ ]*'?\\w+'?).*");
        Matcher m = p.matcher(lastRule);
        if (m.matches()) {
            args.add(m.group(1));
        }

        p = Pattern.compile(".*(rnd_uom[ ]*?=[ ]*'?\\w+'?).*");
        m = p.matcher(lastRule);
        if (m.matches()) {
            args.add(m.group(1));
        }

        p = Pattern.compile(".*(rnd_mod[ ]*?=[ ]*'?\\w+'?).*");
        m = p.matcher(lastRule);
        if (m.matches()) {
            args.add(m.group(1));
        }

        // sort_ord_lst takes everything up to the next quote, so a quoted list such as 'a,b,c' is
        // kept whole, quotes included.
        p = Pattern.compile(".*(sort_ord_lst[ ]*?=[ ]*'?[^']+'?).*");
        m = p.matcher(lastRule);
        if (m.matches()) {
            args.add(m.group(1));
        }

        // The first argument found opens the where clause and the rest follow with 'and'; if none
        // is found, the plain default rule is added.
        if (!args.isEmpty()) {
            sb.append(" where ").append(args.remove(0));
        }
        for (String s : args) {
            sb.append(" and ").append(s);
        }

        ruleCmds.add(sb.toString());
    }

}
