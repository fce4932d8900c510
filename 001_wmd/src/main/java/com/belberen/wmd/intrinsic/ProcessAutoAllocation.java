package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The process that executes the auto allocation function. This
 * command can be executed either per wave download or on a schedule.
 *
 */
public class ProcessAutoAllocation
{
    //The number of hours in a day used when converting working time
    //into calendar minutes
    public static final int WORKING_HOURS_PER_DAY = 24;
    //Store the command context in the context variable
    private final MocaContext _moca;

    //The warehouse id the process runs for
    private String _wh_id = "";

    public ProcessAutoAllocation()
    {
        _moca = MocaUtils.currentContext();
    }

    /**
     * Execute the auto alloc process on the specified detail records based on
     * the parameters set below
     *
     * @param ship_id The shipment id
     * @param host_ext_id The External id of the shipment
     * @param car_move_id The carrier move id of the shipment
     * @param wh_id The warehouse id
     * @param client_id The client id
     * @param wkonum work order number
     * @param wkorev work order revision
     * @param oprmod The operation mode. It could be "D" for On-Download or "S" for scheduled
     * @param rulmod The rule mode. It could be "O" for only order based alloc, "W" for WKO or "B" for both
     * @return SimpleResults
     * @throws MocaException when a required argument is missing or a command fails for a reason other than no rows.
     **/
    public MocaResults execProcessAutoAllocation(String ship_id,
                                                 String host_ext_id,
                                                 String car_move_id,
                                                 String wkonum,
                                                 String wkorev,
                                                 String wh_id,
                                                 String client_id,
                                                 String oprmod,
                                                 String rulmod) throws MocaException
    {
        MocaResults results = new SimpleResults();

        MocaResults shipmentResults = new SimpleResults();
        MocaResults workOrderResults = new SimpleResults();
        String command = "";
        StringBuffer wkoClause = new StringBuffer();
        StringBuffer shpClause = new StringBuffer();

        String shpRuleCriteria = "";
        String wkoRuleCriteria = "";
        boolean wkoFlag = false;
        boolean ordFlag = false;

        OperationMode operation = null;

        if (rulmod == null || rulmod.isEmpty())
            throw new MissingArgumentException("rulmod");

        if (rulmod.equals("O"))
            ordFlag = true;
        else if (rulmod.equals("W"))
            wkoFlag = true;
        else if (rulmod.equals("B"))
        {
            ordFlag = true;
            wkoFlag = true;
        }


        if (oprmod == null || oprmod.isEmpty())
            throw new MissingArgumentException("oprmod");

        if (oprmod.equals("D"))
            operation = OperationMode.On_Download;
        else if (oprmod.equals("S"))
            operation = OperationMode.Scheduled;

        if (wh_id == null || wh_id.trim().length() == 0)
            throw new MissingArgumentException("wh_id");

        _wh_id = wh_id;

        /**
         * Build the clauses for any specific work order or shipment we were given.
         */

        buildForSpecifiedDetail(wkonum, wkorev, ship_id, car_move_id, host_ext_id, client_id, wkoClause, shpClause);

        try
        {

            /* select the rules, including the various status or criteria */

            command = String.format("list auto allocation rules "
                + "   where wh_id = '%s' "
                + "      and ena_flg = 1  ", escapeQuotes(_wh_id));
            results = _moca.executeCommand(command);

            while (results.next())
            {
                _moca.trace("Process Auto Allocation Rules: "
                    + results.getString("auto_alc_num"));

                //if the method is not matched, then ignore this, check for next.
                if (!validateAutoAllocationMethod(results.getString("auto_alc_mtd"),
                                                  operation))
                    continue;

                // Order based(universe) filter to be applied.
                if (results.getString("rule_type").equals("ORD") && ordFlag)
                {
                    _moca.trace("Processing the Order Auto Allocation Rule");
                    //We will OR each rule in
                    if (!shpRuleCriteria.isEmpty())
                        shpRuleCriteria += " OR ";

                    shpRuleCriteria += String.format(" (%s) ",
                                                    setUpRulesCriteria(results.getString("auto_alc_num"))
                                                        + setUpDueDateClause(results.getString("rule_type"),
                                                                             results.getString("date_type"),
                                                                             results.getInt("time_in_mins")));
                }

                // WKO based(universe) filter to be applied
                else if (results.getString("rule_type").equals("WKO") && wkoFlag)
                {
                    _moca.trace("Processing the Work Order Auto Allocation Rule");
                    //We will OR each rule in
                    if (!wkoRuleCriteria.isEmpty())
                        wkoRuleCriteria += " OR ";

                    wkoRuleCriteria += String.format(" (%s) ",
                                                    setUpRulesCriteria(results.getString("auto_alc_num"))
                                                        + setUpDueDateClause(results.getString("rule_type"),
                                                                             results.getString("date_type"),
                                                                             results.getInt("time_in_mins")));
                }

            } // while (results.next())

            //Add the clause for the master shipment lines query, note that if
            //all renditions of the rules are OFF, then this will return nothing
            if (!shpRuleCriteria.isEmpty())
                shpRuleCriteria = String.format(" AND (%s)", shpRuleCriteria);

            //Add the clause for the master work order query, note that if
            //all renditions of the rules are OFF, then this will return nothing
            if (!wkoRuleCriteria.isEmpty())
                wkoRuleCriteria = String.format(" AND (%s)", wkoRuleCriteria);

            //Since we're not scheduling events for wakeup times, we'll just
            //process the entire universe based upon the rules created
            if(ordFlag)
            {
                shipmentResults = filterShipments(shpClause.toString(), shpRuleCriteria);
                allocateShipment(shipmentResults);
            }

            if(wkoFlag)
            {
                workOrderResults = filterWorkOrders(wkoClause.toString(), wkoRuleCriteria);
                allocateWorkOrder(workOrderResults);
            }

        } //try
        catch (NotFoundException e)
        {
            return new SimpleResults();
        }
        catch (MocaException e)
        {
            throw e;
        }

        return new SimpleResults();
    }

    /**
     * Sets up a SQL where clause for the rules passed in
     * @throws MocaException
     *
     * @param ruleName String
     * @return String
     */
    private String setUpRulesCriteria(String ruleName) throws MocaException
    {
        MocaResults rs = new SimpleResults();
        MocaResults columnResult = new SimpleResults();
        String where_clause = " 1=1";
        String table_name = "";
        String field_name = "";
        String operator = "";
        String value = "";

        //MOCA command to read the rule values and assign it to the clause
        String cmd = "list auto allocation values "
            + "     where wh_id = '" + escapeQuotes(_wh_id) + "' "
            + "       and auto_alc_num = '" + escapeQuotes(ruleName) +"'";

        try
        {
            rs = _moca.executeCommand(cmd);

            while (rs.next())
            {
                value = "";

                if (rs.getString("table_nam") != null &&
                    rs.getString("table_nam").length() != 0)
                    table_name = rs.getString("table_nam") + '.';
                else
                    table_name = "";

                if (rs.getString("field_name") != null &&
                    rs.getString("field_name").length() != 0)
                    field_name = rs.getString("field_name");
                else
                    field_name = "";

                if (rs.getString("operator") != null &&
                    rs.getString("operator").length() != 0)
                    operator = rs.getString("operator");
                else
                    operator = "";

                if (rs.getString("value") != null &&
                    rs.getString("value").length() != 0)
                {
                     cmd = String.format(" list table columns where table = '%s'",
                                   escapeQuotes(rs.getString("table_nam")));
                     try
                     {
                         columnResult = _moca.executeCommand(cmd);
                         while(columnResult.next())
                         {
                            if(columnResult.getString("column_name").
                                    equals(rs.getString("field_name")) &&
                              columnResult.getString("comtyp").equals("D"))
                            {
                                value = "to_date('" +  escapeQuotes(rs.getString("value")) + "')";
                            }
                         }
                     }
                     catch(Exception e)
                     {

                     }
                    if (value.isEmpty())
                    {
                        value = "'" + escapeQuotes(rs.getString("value")) + "'";
                    }

                }
                else
                    value = "";

                if (operator.equalsIgnoreCase("in") || operator.equalsIgnoreCase("not in"))
                    //Add the parenthesis around the SQL IN clause
                    value = "(" + value.replaceAll(",","','") + ")";

                if (operator.equalsIgnoreCase("is null") || operator.equalsIgnoreCase("is not null"))
                    value = "";

                where_clause = where_clause + " AND " + table_name + field_name + " " +
                    operator + " " + value;
            }
        }
        catch (NotFoundException e)
        {
            //We will allow the query to fail and parse through the where clause
            //for correct syntax
        }
        catch (MocaException ex)
        {
            _moca.trace("Failed to read the auto allocation rule criterias");
            throw ex;
        }
        return where_clause;
    }

    /**
     * Sets up the date range where clause for the rules passed in
     * @throws MocaException
     *
     * @param ruleType String
     * @param scheduleDateType String
     * @param timeInMinutes int
     * @return String
     */
    private String setUpDueDateClause(String ruleType, String scheduleDateType, int timeInMinutes) throws MocaException
    {
        String where_clause = "";
        // Start from the current time
        Calendar cal = Calendar.getInstance();

        if (scheduleDateType == null)
        {
            //If there is no schedule date, then there is no date filter, so return an empty string
            return "";
        }

        // Convert the working minutes into calendar minutes, skipping non-working days
        timeInMinutes = calculateWorkingMinutes(timeInMinutes , cal.getTime());
        //Now figure out the cut-off time
        cal.add(Calendar.MINUTE, timeInMinutes);

        Date rollBackTime = cal.getTime();

        if (ruleType.equals("ORD"))
        {
            //We need the order schema here
            where_clause += "shipment.";

            if (scheduleDateType.equals("EDD"))
            {
                where_clause += "early_dlvdte";
            }
            else if (scheduleDateType.equals("ESD"))
            {
                where_clause += "early_shpdte";
            }
            else if (scheduleDateType.equals("LDD"))
            {
                where_clause += "late_dlvdte";
            }
            else if (scheduleDateType.equals("LSD"))
            {
                where_clause += "late_shpdte";
            }
            else
            {
                //for all other cases, do not set the where clause
                where_clause = "";
            }
        }
        else if (ruleType.equals("WKO"))
        {
            //We need the wkohdr schema here
            where_clause += "wkohdr.";
            if (scheduleDateType.equals("SBD"))
            {
                where_clause += "sch_begdte";
            }
            else if (scheduleDateType.equals("SED"))
            {
                where_clause += "sch_enddte";
            }

            else if (scheduleDateType.equals("DD"))
            {
                where_clause += "duedte";
            }
            else
            {
                //for all other cases, do not set the where clause
                where_clause = "";
            }
        }

        if (!where_clause.isEmpty())
        {
            where_clause += " < to_date('" + MocaUtils.formatDate(rollBackTime) + "')";
            return " AND " + where_clause;
        }
        else
        {
            return "";
        }
    }

    /**
     * Converts the given working minutes into calendar minutes starting at the
     * given date, adding the time of non-pick days and exception days.
     */
    private int calculateWorkingMinutes(int timeInMinutes, Date today) throws MocaException
    {
        Calendar cal = new GregorianCalendar();
        Calendar excptionCalendar = new GregorianCalendar();

        String cmdExceptionDays = "";
        String cmdWorkingDays = "";

        MocaResults resExceptionDays = new SimpleResults();
        MocaResults resWorkingDays = new SimpleResults();

        int bufferMins = timeInMinutes;
        int remainingHoursForToday = 0;
        int remainingMinsForCurHour = 0;

        // reducingMins will always store the value of Minutes for entire day 
        // except for the current day. For current day, it will be the value of 
        // remaining minutes of the current day
        int reducingMins = 0;  
        boolean excptionDayFound = false;

        cmdExceptionDays = String.format("[select * from calmst " +
                "  where wh_id = '%s' " +
                "    and pckflg = 0 " +
                "    and dcsdte > to_date('%s') " + 
                "    and cal_typ = 'P' " +
                "  order by dcsdte] catch (-1403)", escapeQuotes(_wh_id), MocaUtils.formatDate(today));

        cmdWorkingDays = String.format(" list pick week " +
                " where wh_id = '%s'" , escapeQuotes(_wh_id));

        try
        {
            resExceptionDays = _moca.executeCommand(cmdExceptionDays);


            resWorkingDays = _moca.executeCommand(cmdWorkingDays);
            resWorkingDays.next();

            cal.setTime(today);
            remainingHoursForToday = WORKING_HOURS_PER_DAY - cal.get(Calendar.HOUR_OF_DAY) - 1;
            remainingMinsForCurHour = 60 - cal.get(Calendar.MINUTE);
            reducingMins = (remainingHoursForToday * 60) + remainingMinsForCurHour;

            while (bufferMins > 0)
            {
                excptionDayFound = false;
                _moca.trace("Effective Mins: " + bufferMins + " Reduced Mins: " + reducingMins + 
                        " Total Mins Required: " + timeInMinutes + " Current Day: " + cal.getTime());

                resExceptionDays.reset();
                while (resExceptionDays.next())
                {
                    _moca.trace(" Exception Day : " + resExceptionDays.getDateTime("dcsdte"));
                    excptionCalendar.setTime(resExceptionDays.getDateTime("dcsdte"));
                    if(excptionCalendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && 
                       excptionCalendar.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))
                    {
                        _moca.trace(" Exception Year : " + excptionCalendar.get(Calendar.YEAR) +
                                " Exception DAY OF YEAR : " + excptionCalendar.get(Calendar.DAY_OF_YEAR));
                        timeInMinutes += reducingMins;
                        excptionDayFound = true;
                        break;
                    }
                }

                if (excptionDayFound)
                {
                    _moca.trace("Exception Day " + excptionCalendar.getTime() + " was found");
                    cal.add(Calendar.MINUTE, reducingMins);
                    // On finding a holiday, the beginning of each coming day can be subtracted
                    // in the same manner, so we can always set the reducingMins to the MINUTES PER DAY
                    reducingMins = WORKING_HOURS_PER_DAY * 60;
                }
                else
                {
                    switch (cal.get(Calendar.DAY_OF_WEEK))
                    {
                        case Calendar.SUNDAY:
                            if(resWorkingDays.getBoolean("psunday"))
                                bufferMins -= reducingMins;
                            else
                                timeInMinutes += reducingMins;
                            break;
                        case Calendar.MONDAY:
                            if(resWorkingDays.getBoolean("pmonday"))
                                bufferMins -= reducingMins;
                            else
                                timeInMinutes += reducingMins;
                            break;
                        case Calendar.TUESDAY:
                            if(resWorkingDays.getBoolean("ptuesday"))
                                bufferMins -= reducingMins;
                            else
                                timeInMinutes += reducingMins;
                            break;
                        case Calendar.WEDNESDAY:
                            if(resWorkingDays.getBoolean("pwednesday"))
                                bufferMins -= reducingMins;
                            else
                                timeInMinutes += reducingMins;
                            break;
                        case Calendar.THURSDAY:
                            if(resWorkingDays.getBoolean("pthursday"))
                                bufferMins -= reducingMins;
                            else
                                timeInMinutes += reducingMins;
                            break;
                        case Calendar.FRIDAY:
                            if(resWorkingDays.getBoolean("pfriday"))
                                bufferMins -= reducingMins;
                            else
                                timeInMinutes += reducingMins;
                            break;
                        case Calendar.SATURDAY:
                            if(resWorkingDays.getBoolean("psaturday"))
                                    bufferMins -= reducingMins;
                            else
                                    timeInMinutes += reducingMins;
                            break;
                    }
                    cal.add(Calendar.MINUTE, reducingMins);
                    // On executing each regular working day, the beginning of each coming day can 
                    // be subtracted in the same manner, so we can always set the reducingMins to the MINUTES PER DAY
                    reducingMins = WORKING_HOURS_PER_DAY * 60;
                }
            }
        }
        catch (MocaException e)
        {
            //Continue with the minutes calculated so far
        }

        return timeInMinutes;
    }

    /**
     * Build the clause for the specific work order, or shipment that we have been
     * provided
     *
     * @param wkonum work order number
     * @param wkorev work order revision
     * @param ship_id shipment id
     * @param car_move_id carrier move id
     * @param host_ext_id host external id of the shipment
     * @param client_id client id
     * @param workOrderClause where clause for work order query
     * @param shipmentClause where clause for shipment query
     */
    private void buildForSpecifiedDetail(String wkonum,
                                         String wkorev,
                                         String ship_id,
                                         String car_move_id,
                                         String host_ext_id,
                                         String client_id,
                                         StringBuffer workOrderClause,
                                         StringBuffer shipmentClause)
    {
        /*
         * In the event that we are limiting the search to a specific order,
         * work order, or shipment then the clauses will be updated below
         *
         */
        if (wkonum != null && wkonum.trim().length() > 0)
        {
            workOrderClause.append(String.format("   and wkohdr.wkonum = '%s'",
                                                escapeQuotes(wkonum)));
            if (wkorev != null && wkorev.trim().length() > 0)
                workOrderClause.append(String.format("   and wkohdr.wkorev = '%s'",
                                                    escapeQuotes(wkorev)));
        }
        else if (wkorev != null && wkorev.trim().length() > 0)
        {
            workOrderClause.append(String.format("   and wkohdr.wkorev = '%s'",
                                                escapeQuotes(wkorev)));
        }
        /**
         * Check to see if we were given a client id
         */
        else if (client_id != null && client_id.trim().length() > 0)
        {
            workOrderClause.append(String.format("   and wkohdr.client_id = '%s'",
                                                escapeQuotes(client_id)));

        }

        //base clause: lines of this warehouse with a pick quantity in status P or I
        shipmentClause.append(" where ord.wh_id = '" + escapeQuotes(_wh_id) + "'"
            + "   and shipment_line.pckqty > 0"
            + "   and shipment_line.linsts in ("
            + " '" + "P"
            + "' , " + " '" + "I" + "') ");

        if (ship_id != null && ship_id.trim().length() > 0)
        {
          //A shipment id takes precedence over the other shipment identifiers
            shipmentClause.append(" and shipment.ship_id = '"
                + escapeQuotes(ship_id) + "'");
        }
        else if (client_id != null && client_id.trim().length() > 0 &&
                 host_ext_id != null && host_ext_id.trim().length() > 0)
        {
            shipmentClause.append(" and shipment.host_client_id = '" + escapeQuotes(client_id) + "' ");
            shipmentClause.append(" and shipment.host_ext_id = '" + escapeQuotes(host_ext_id) + "' ");
        }
        else if (car_move_id != null && car_move_id.trim().length() > 0)
        {
            shipmentClause.append(" and stop.car_move_id = '" + escapeQuotes(car_move_id) + "' ");
        }
    }

    /**
     * Doubles the single quotes in a value that is placed inside a quoted
     * string literal of a command.
     *
     * @param value String
     * @return String
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Executes the query to get all the shipment lines that are available
     * taking into account the OR filters that are set based rules that
     * are OFF or do not match the operation/method for this execution
     * @throws MocaException
     *
     * @param shipmentClause String
     * @param shpRuleCriteria String
     * @return MocaResults
     */
    private MocaResults filterShipments(String shipmentClause,
                                        String shpRuleCriteria) throws MocaException
    {
        if(shpRuleCriteria.isEmpty())
            return null;

         _moca.trace("Searching for orders..");

        // the filter out criteria will be added as an OR where clause in this
        // executed query
        String command = " [select shipment_line.*" +
                "     from shipment_line" +
                "     join ord_line" +
                "       on shipment_line.ordnum = ord_line.ordnum" +
                "       and shipment_line.client_id = ord_line.client_id" +
                "      and shipment_line.wh_id = ord_line.wh_id" +
                "      and shipment_line.ordlin = ord_line.ordlin" +
                "     join ord" +
                "       on ord_line.ordnum = ord.ordnum" +
                "      and ord_line.wh_id = ord.wh_id" +
                "      and ord_line.client_id = ord.client_id" +
                "     join shipment" +
                "       on shipment.ship_id = shipment_line.ship_id" +
                "     left outer join stop" +
                "       on shipment.stop_id = stop.stop_id "
                + shipmentClause + shpRuleCriteria
                + " ] ";

        try
        {
            return _moca.executeCommand(command);
        }
        catch (NotFoundException e)
        {
            //do not fail the job if no rows were found
            return null;
        }
    }

    /**
     * Executes the query to get all the work orders that are available
     * taking into account the OR filters that are set based rules that
     * are OFF or do not match the operation/method for this execution
     * @throws MocaException
     *
     * @param workOrderClause String
     * @param wkoRuleCriteria String
     * @return MocaResults
     */
    private MocaResults filterWorkOrders(String workOrderClause,
                                         String wkoRuleCriteria) throws MocaException
    {
        if(wkoRuleCriteria.isEmpty())
            return null;

        _moca.trace("Searching for work orders..");

        // the filter out criteria will be added as an OR where clause in this
        // executed query
        String command = String.format("[select wkohdr.*, "
            + "        wkodtl.*  "
            + "  from wkohdr, "
            + "       wkodtl "
            + " where wkohdr.wkonum = wkodtl.wkonum "
            + "    and wkohdr.client_id = wkodtl.client_id "
            + "    and wkohdr.wkorev = wkodtl.wkorev "
            + "    and wkohdr.wh_id = wkodtl.wh_id "
            + "    and wkohdr.wkosts in ('%s')   "
            + " and wkohdr.wkoqty > 0 "
            + "    and wkohdr.wh_id = '%s' "
            + "    %s "
            + "    %s ]",
                                      "P",
                                      escapeQuotes(_wh_id),
                                      workOrderClause,
                                      wkoRuleCriteria);

        try
        {
            return _moca.executeCommand(command);
        }
        catch (NotFoundException e)
        {
            //do not fail the job if no rows were found
            return null;
        }
    }

    /**
     * Executes the following mocal commands
     * - generate next number,
     * - assign pick group,
     * - allocate wave
     * @param filteredShipments MocaResults
     * @throws MocaException
     */
    private void allocateShipment(MocaResults filteredShipments) throws MocaException
    {
        if(filteredShipments == null)
            return;

        String pckgrp;
        String command;

        while(filteredShipments.next())
        {
            pckgrp = getPickGroup();

            command = "assign pick group "
                + "   where pckgr1       = '" + escapeQuotes(pckgrp) + "'"
                + "     and ship_line_id = '" + escapeQuotes(filteredShipments.
                                                getString("ship_line_id")) + "'";

            try
            {
                _moca.executeCommand(command);
            }
            catch (MocaException ex)
            {
                //if the assign doesn't go thru for a specific shpline, skip it
                //and start on the next one.
                _moca.trace("Failed to assign shipment line to pick group - "
                    + filteredShipments.getString("ship_line_id"));
                continue;
            }

            //if the assign did not fail, then try alloc wave for this pckgr1
            try
            {
                _moca.executeCommand("allocate wave "
                    + "                                  "
                    + " where wh_id            = @wh_id                "
                    + "and pckgr1           = @pckgr1               "
                    + "and consby           = @consby               "
                    + "and pcktyp           = @pcktyp               "
                    + "and ignore_threading = @ignore_threading",
                    new MocaArgument[]
                    {
                        new MocaArgument("wh_id", _wh_id),
                        new MocaArgument("pckgr1", pckgrp),
                        new MocaArgument("consby", getConsby()),
                        new MocaArgument("pcktyp", getPickType()),
                        new MocaArgument("ignore_threading", 1)
                    });
            }
            catch (MocaException ex)
            {
                //Raise the event if the alloc wave for this pckgrp has failed
                command = String.format(" raise ems event for auto allocation failure"
                    + "        where pckgrp = '%s'"
                    + "          and wh_id = '%s'"
                    + "          and rulmod = 'O' ", escapeQuotes(pckgrp), escapeQuotes(_wh_id));
                _moca.executeCommand(command );
                _moca.trace("Failed to allocate pick group 1:" + pckgrp);
            }

        }
    }

    /**
     * Executes the following mocal commands
     * - allocate work order,
     * - raise ems event for auto allocation failure, when allocation fails
     * @param filteredWorkOrders MocaResults
     * @throws MocaException
     */
    private void allocateWorkOrder(MocaResults filteredWorkOrders) throws MocaException
    {
        String command = "";

        if (filteredWorkOrders == null)
            return;

        String wkonumList = "";
        String clientIdList = "";
        String wkorevList = "";
        String wkolinList = "";

        while (filteredWorkOrders.next())
        {
            wkonumList = filteredWorkOrders.getString("wkonum");
            clientIdList = filteredWorkOrders.getString("client_id");
            wkorevList = filteredWorkOrders.getString("wkorev");
            wkolinList = filteredWorkOrders.getString("wkolin");

            command = String.format(" allocate work order "
                + " where wkonum_list = '%s'"
                + "   and client_id_list = '%s'"
                + "   and wkorev_list = '%s'"
                + "   and wkolin_list = '%s'"
                + "   and wh_id = '%s'",
                                    escapeQuotes(wkonumList),
                                    escapeQuotes(clientIdList),
                                    escapeQuotes(wkorevList),
                                    escapeQuotes(wkolinList),
                                    escapeQuotes(_wh_id));
            try
            {
                _moca.executeCommand(command);
            }
            catch (MocaException ex)
            {
                command = String.format(" raise ems event for auto allocation failure"
                    + "        where wkonum_list = '%s'"
                    + "          and client_id_list = '%s'"
                    + "          and wkorev_list = '%s'"
                    + "          and wh_id = '%s'"
                    + "          and rulmod = 'W' ",
                                        escapeQuotes(wkonumList),
                                        escapeQuotes(clientIdList),
                                        escapeQuotes(wkorevList),
                                        escapeQuotes(_wh_id));
                _moca.executeCommand(command);
                _moca.trace("Failed to allocate work order.");
            }
        }
    }

    /**
     * Generates the next PCKGRP number
     * generate next number
     * where numcod = 'pckgrp'
     * @return String
     * @throws MocaException
     */
    private String getPickGroup() throws MocaException
    {
        MocaResults rs = new SimpleResults();
        String pckgr = "";
        String cmd = "generate next number    where numcod = 'pckgrp'";
        try
        {
            rs = _moca.executeCommand(cmd);
            rs.next();
            pckgr = rs.getString("nxtnum");
            return pckgr;
        }
        catch (MocaException ex)
        {
            _moca.trace("Failed to generate PCKGRP number.");
            throw ex;
        }
    }

    /**
     * The rtstr1 of the ALLOCATION-TYPE policy
     * list policies
     * where polcod = 'ALLOCATION-OPERATIONS'
     * and polvar = 'MISCELLANEOUS'
     * and polval = 'ALLOCATION-TYPE'
     * and wh_id = @wh_id
     * @return
     * @throws MocaException
     */
    private String getPickType() throws MocaException
    {
        MocaResults rs = new SimpleResults();
        String pcktyp = "";
        String cmd = "list policies "
            + "    where polcod = 'ALLOCATION-OPERATIONS' "
            + "     and polvar = 'MISCELLANEOUS' "
            + "     and polval = 'ALLOCATION-TYPE' "
            + "     and wh_id = '" + escapeQuotes(_wh_id) + "'";
        try
        {
            rs = _moca.executeCommand(cmd);
            rs.next();
            if (rs.getString("rtstr1") != null)
            {
                pcktyp = rs.getString("rtstr1");
            }
            return pcktyp;
        }
        catch (MocaException ex)
        {
            _moca.trace("Failed to read the ALLOCATION-TYPE policy");
            throw ex;
        }
    }

    /**
     * The rtstr1 of the PERFORM-CONSOLIDATION-BY policy
     * list policies
     * where polcod = 'ALLOCATION-OPERATIONS'
     * and polvar = 'MISCELLANEOUS'
     * and polval = 'PERFORM-CONSOLIDATION-BY'
     * and wh_id = @wh_id
     * @return
     * @throws MocaException
     */
    private String getConsby() throws MocaException
    {
        MocaResults rs = new SimpleResults();
        String consby = "";
        String cmd = "list policies "
            + "    where polcod = 'ALLOCATION-OPERATIONS' "
            + "     and polvar = 'MISCELLANEOUS' "
            + "     and polval = 'PERFORM-CONSOLIDATION-BY' "
            + "      and wh_id = '" + escapeQuotes(_wh_id) + "'";
        try
        {
            rs = _moca.executeCommand(cmd);
            rs.next();
            if (rs.getString("rtstr1") != null)
            {
                consby = rs.getString("rtstr1");
            }
            return consby;
        }
        catch (MocaException ex)
        {
            _moca.trace("Failed to read the PERFORM-CONSOLIDATION-BY policy");
            throw ex;
        }
    }

    enum OperationMode
    {
        On_Download,
        Scheduled
    }

    /**
     * Matching logic of the input operation and the rule method
     *
     * @param allocateRuleMethod AutoAllocationMethod
     * @param currentMethod OperationMode
     * @return true : if the flow can continue
     *         false : if the execution for this rule can end
     */
    private boolean validateAutoAllocationMethod(String allocateRuleMethod,
                                                 OperationMode currentMethod)
    {
        //if the rule is OFF, then do not process
        if (allocateRuleMethod.equals("OFF"))
            return false;

        //if the rule is SCH, but current operation is on-download, then do not process
        if (allocateRuleMethod.equals("SCH") &&
            currentMethod == OperationMode.On_Download)
            return false;

        //if the rule is D, but current operation is scheduled, then do not process
        if (allocateRuleMethod.equals("D") &&
            currentMethod == OperationMode.Scheduled)
            return false;

        //All checks passed, the rule matches the current operation
        _moca.trace("Matching with current operation. Start auto allocation.");
        return true;
    }

}
