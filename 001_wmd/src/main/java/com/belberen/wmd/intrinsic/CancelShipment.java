/*
 * Cancels one shipment line, or every line of a shipment, by running MOCA commands and SQL through
 * the context captured at construction. execCancelShipment first validates the arguments and
 * resolves the shipment's warehouse. It then locks the chosen lines and, line by line, clears pick
 * work, replenishments and cross docks, returns picked quantity to the order line when the
 * PCKRSVMGR module is absent, and moves the line to status B. Afterwards it closes the shipment if
 * no open line remains, registers cancellation events, restages in-process quantity and logs a
 * pallet control event. The wh_id and pckrsvmgrInstalled fields are rewritten early in each call
 * and read later in the same call.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.shared.SharedUtils;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;
import java.util.Map;

public class CancelShipment
{
 /**
  * Taken from MocaUtils when the object is built, so it must be constructed where a MOCA context
  * is current; every query and command in the class runs through it.
  */
 private final MocaContext _moca;

   /**
    * Set on each call from the module check for the shipment's warehouse; when false, cancelling a
    * line also restores its picked quantity on the order line.
    */
   private boolean pckrsvmgrInstalled = false;
   /**
    * Holds the warehouse read from the shipment row; it feeds the module check and the final
    * shipment status update.
    */
   private String wh_id = "";

   public CancelShipment()
   {
      _moca = MocaUtils.currentContext();
   }

   /**
    * Pairs alternating name and value items into a map; a trailing unpaired item is dropped, so
    * ("ship_id", "S1", "x") gives {ship_id=S1}. Each name must be a String or the cast throws.
    */
   private static Map<String, Object> commandArgs(Object... namesAndValues)
   {
      Map<String, Object> args = new HashMap<String, Object>();
      for (int i = 0; i + 1 < namesAndValues.length; i += 2)
      {
         args.put((String) namesAndValues[i], namesAndValues[i + 1]);
      }
      return args;
   }

   /**
    * ship_id_i is required, and ship_line_id_i narrows the cancel to one line. prcmod_i "DIRECT"
    * allows several lines and actively cancels picks and replenishments, while recmod_i "R" turns
    * the call into a no-op. The method returns one row per line selected.
    */
   public MocaResults execCancelShipment(String ship_id_i, String ship_line_id_i,
       String prcmod_i, String recmod_i) throws MocaException
   {
         MocaResults uncalres;
         MocaResults res;
         MocaResults shpres;
   
         uncalres = _moca.newResults();
         res = _moca.newResults();
         shpres = _moca.newResults();
   
         boolean existing_lines_already_cancelled = false;
         boolean picks_remaining = false;
         boolean replens_remaining = false;
         boolean shipment_cancelled = false;
   
         String cmd = null;
   
         // With no shipment id, DIRECT mode raises InvalidArgumentException naming prcmod, and
         // every other mode returns empty results without touching anything.
         if(ship_id_i == null  || ship_id_i.isEmpty())
         {
            // A missing shipment is only an error for a
            // direct cancel
            if(prcmod_i ==null ||!prcmod_i.equals("DIRECT"))
            {
                 return new SimpleResults();
            }
            else
            {
               throw new InvalidArgumentException("prcmod");
            }
         }
         // recmod "R" returns empty results before any lookup or lock.
         if (recmod_i != null && recmod_i.equals("R"))
         {
              return new SimpleResults();
         }
         if(ship_id_i != null && !ship_id_i.isEmpty())
         {
            // nvl falls back to the session's @@wh_id when the shipment row has no warehouse. The
            // catch means a missing shipment reaches the row-count check below and is reported as
            // an invalid argument.
            cmd = "[select nvl(wh_id, @@wh_id) wh_id" +
                  "    from shipment" +
                  "   where ship_id = @ship_id" +
                  "] catch (-1403)";
   
           shpres = _moca.executeCommand(cmd, commandArgs("ship_id", ship_id_i));
           if(shpres.getRowCount() <= 0)
           {
   
              throw new InvalidArgumentException("prcmod");
           }
           shpres.next();
           this.wh_id = shpres.getString("wh_id");
         }
         // The module check uses the warehouse just resolved.
         pckrsvmgrInstalled = SharedUtils.getModuleInstalled("PCKRSVMGR", this.wh_id);
         _moca.trace("PCKRSVMGRINSTALLED : " + pckrsvmgrInstalled);
         cmd = "[select ship_id, " +
               "       ship_line_id, " +
               "       wh_id " +
               "  from shipment_line " +
               " where ship_id = @ship_id" +
               "    and linsts != 'B'] catch (-1403)";
         // Snapshot of the lines not in status B, taken before any line is cancelled, so the event
         // step near the end can name the lines that were open at the start.
         uncalres = _moca.executeCommand(cmd, commandArgs("ship_id", ship_id_i));
         // With a line id only that line is selected; otherwise every line of the shipment is. The
         // for update clause locks linsts on the chosen rows, and unlike the other selects this
         // one has no catch clause.
         if(ship_line_id_i != null && !ship_line_id_i.isEmpty())
         {
            cmd = "[select ship_id, " +
                  "       ship_line_id, " +
                  "       linsts, " +
                  "       client_id, " +
                  "       ordnum, " +
                  "       ordlin, " +
                  "       ordsln, " +
                  "       pckqty, " +
                  "       schbat, " +
                  "       wh_id " +
                  "  from shipment_line " +
                  "  where ship_line_id = @ship_line_id" +
                  "    for update of linsts]";
         }
         else
         {
            cmd = "[select ship_id, " +
                  "       ship_line_id, " +
                  "       linsts, " +
                  "       client_id, " +
                  "       ordnum, " +
                  "       ordlin, " +
                  "       ordsln, " +
                  "       pckqty, " +
                  "       schbat, " +
                  "       wh_id " +
                  "  from shipment_line " +
                  " where ship_id = @ship_id" +
                  "    for update of linsts]";
         }
        shpres = _moca.executeCommand(cmd, commandArgs("ship_id", ship_id_i,
                                                       "ship_line_id", ship_line_id_i));

         //If there are multiple lines to cancel, make sure mod=DIRECT
         if (shpres.getRowCount() > 1 && 
                (prcmod_i == null || !prcmod_i.equals("DIRECT"))) 
         {
            // For example, a shipment with two lines and prcmod null fails here, before any line
            // is changed.
            throw new InvalidArgumentException("prcmod");
         }

         // The flags declared above are not reset between iterations, so a value set while
         // handling one line is still in force for the next.
         while(shpres.next())
         {
            String shpres_linsts = shpres.getString("linsts");
            String shpres_ship_line_id = shpres.getString("ship_line_id");
            String shpres_schbat = shpres.getString("schbat");
            //if shipment line is cancelled dont need to cancel again
            if ((shpres_linsts != null) && (shpres_linsts.equals("B")))
            {
               // Recording this makes the event step register each line separately instead of the
               // whole shipment.
               existing_lines_already_cancelled = true;
               //Go check if the shipment needs to be cancelled.
               continue;
            }

            //check for picks
            cmd = "[select wrkref, " +
                  "       cmbcod, " +
                  "       appqty, " +
                  "       pcksts " +
                  "   from pckwrk_view " +
                  "  where ship_line_id = @ship_line_id" +
                  "    and wrktyp != 'K'] catch (-1403)";

            // Pick work of type K is excluded; any other row for the line counts as a remaining
            // pick.
            res = _moca.executeCommand(cmd, commandArgs("ship_line_id", shpres_ship_line_id));

            if(res.getRowCount() > 0)
            {
               picks_remaining = true;
               while(res.next())
               {
                  // One pick with appqty above zero ends the whole call: DIRECT raises error
                  // 10033, and other modes return empty results. Lines already handled earlier in
                  // this loop stay as they were left.
                  if (res.getInt("appqty") > 0)
                  {
                       if(prcmod_i!=null && prcmod_i.equals("DIRECT"))
                       {
                                throw new MocaException(10033);
                       }
                       else
                       {
                                  return new SimpleResults();
                       }
                  }
               }
               // Only DIRECT removes the picks. In other modes picks_remaining stays true, which
               // blocks the line status change below.
               if(prcmod_i!=null && prcmod_i.equals("DIRECT"))
               {
                  //Reset the schedule batch on the line
                  if(shpres_schbat!=null && !shpres_schbat.isEmpty())
                  {
                     cmd = "[update shipment_line " +
                           "    set schbat = ''" +
                           "   where ship_line_id = @ship_line_id" +
                           "] catch (-1403)";
                     _moca.executeCommand(cmd, commandArgs("ship_line_id", shpres_ship_line_id));
                  }
                  //Call cancel pick $wrkref $cancod 'R' for each comb code
                  String last_cmbcod = "";
                  // Rewinds the pick rows already walked by the appqty check so they can be walked
                  // again.
                  res.reset();
                  while(res.next())
                  {
                     String wrkref = res.getString("wrkref");
                     String cmbcod = res.getString("cmbcod");
                     //cancel one pick per combination code, recursively
                     if (!cmbcod.equals(last_cmbcod))
                     {
                        // Compares only with the previous row, so one cancel is sent per run of
                        // equal cmbcod values; rows A, A, B give two cancel pick calls.
                        last_cmbcod = cmbcod;
                        cmd = "cancel pick " +
                              "   where wrkref = @wrkref" +
                              "      and cancod = 'CANCEL-NO-REALLOC'" +
                              "      and recursive = 'R'" +
                              "      and palctl_flg = 0";

                        _moca.executeCommand(cmd, commandArgs("wrkref", wrkref));
                     }
                  }
                  // Once the picks are cancelled nothing counts as remaining, so the line can
                  // still be marked B.
                  picks_remaining = false;
               }
            }
            //Check for replens
            cmd = "[select rplref, " +
                  "       rplsts " +
                  "   from rplwrk " +
                  "  where ship_line_id = @ship_line_id" +
                  "] catch (-1403) ";
            // In DIRECT each replenishment found is piped into cancel replenishment. @? = 0 holds
            // only when the select succeeded, so a line without replenishments triggers no cancel.
            if(prcmod_i!=null && prcmod_i.equals("DIRECT"))
            {
               cmd += "| if (@? = 0) " +
                      "{ " +
                      "   cancel replenishment " +
                      "       where rplref = @rplref " +
                      "         and recursive = 'R' " +
                      "         and palctl_flg = 0 " +
                      "}";
            }
            res = _moca.executeCommand(cmd, commandArgs("ship_line_id", shpres_ship_line_id));

            // Outside DIRECT, any existing replenishment keeps the line open.
            if(res.getRowCount() > 0)
            {
               if(prcmod_i==null || !prcmod_i.equals("DIRECT"))
               {
                  replens_remaining = true;
               }
            }

            // Cross dock work for the line is cancelled in every mode, and this happens before the
            // status check.
            cmd = "[select xdkref " +
                  "  from xdkwrk " +
                  " where ship_line_id = @ship_line_id" +
                  "] catch (-1403)" +
                  "|" +
                  "if (@? = 0)" +
                  "{" +
                  "    cancel cross dock" +
                  "        where xdkref = @xdkref" +
                  "          and palctl_flg = 0" +
                  "}";
            _moca.executeCommand(cmd, commandArgs("ship_line_id", shpres_ship_line_id));
            // A line in status C, or one with remaining picks or replenishments, is left
            // unchanged. For example, a non-DIRECT line with a single pick row at appqty 0 keeps
            // picks_remaining true and stays open.
            if ((shpres_linsts == null || !shpres_linsts.equals("C")) && (replens_remaining == false && picks_remaining == false))
            {
               String strfmt;
               // Without PCKRSVMGR, the line's pckqty is added to both pckqty and rsvqty of the
               // order line matched by ordnum, client_id, ordlin, ordsln and wh_id from the locked
               // row.
               if(!pckrsvmgrInstalled)
               {
                  strfmt = "[select pckqty add_pckqty " +
                                  "  from shipment_line " +
                                  " where ship_line_id = @ship_line_id]|" +
                                  "[update ord_line " +
                                  "    set pckqty = pckqty + @add_pckqty, " +
                                  "       rsvqty = rsvqty + @add_pckqty " +
                                  " where ordnum    = @ordnum" +
                                  "    and client_id = @client_id" +
                                  "    and ordlin    = @ordlin" +
                                  "    and ordsln    = @ordsln" +
                                  "    and wh_id     = @wh_id]";
                  cmd = strfmt;
                  Map<String, Object> ordArgs = commandArgs(
                                      "ship_line_id", shpres_ship_line_id,
                                      "ordnum", shpres.getString("ordnum"),
                                      "client_id", shpres.getString("client_id"),
                                      "ordlin", shpres.getString("ordlin"),
                                      "ordsln", shpres.getString("ordsln"),
                                      "wh_id", shpres.getString("wh_id"));
   
                  _moca.executeCommand(cmd, ordArgs);
               }
               // Zeroes the line's picked quantity and then moves the line to status B through the
               // change command.
               strfmt = "[update shipment_line " +
                        "   set pckqty = 0 " +
                        " where ship_line_id = @ship_line_id]|" +
                        "change shipment line status " +
                        "   where ship_line_id = @ship_line_id " +
                        "     and linsts = 'B'";
               cmd = strfmt;
               _moca.executeCommand(cmd, commandArgs("ship_line_id", shpres_ship_line_id));
            }



            // Uses the schbat read before DIRECT cleared it on the line. The batch status is reset
            // only if the batch still has a pckbat row.
            if(shpres_schbat != null && !shpres_schbat.isEmpty())
            {
               cmd = "[select schbat " +
                     "  from pckbat " +
                     " where schbat = @schbat " +
                     "] catch (-1403) " +
                     "| " +
                     "if (@? = 0) " +
                     "{" +
                     "    reset schbat status" +
                     "        where schbat = @schbat " +
                     "}";

              _moca.executeCommand(cmd, commandArgs("schbat", shpres_schbat));

            }
         }

         //if there are no more shipment lines associated
         //with this shipment then we need to mark it as cancelled
         shpres.reset();
         // The ship id, warehouse and line id all come from the first selected row; the line id is
         // used for the single-line event.
         shpres.next();
         String shpres_ship_id = shpres.getString("ship_id");
         String shpres_ship_line_id = shpres.getString("ship_line_id");
         String shpres_wh_id = shpres.getString("wh_id");
         cmd = "[select ordlin " +
               "  from shipment_line " +
               " where ship_id  = @ship_id" +
               "    and linsts  != 'B'] catch (-1403)";

         res = _moca.executeCommand(cmd, commandArgs("ship_id", shpres_ship_id));

         // With no line left outside status B, the shipment's destination locations are deleted,
         // it is deassigned from its stop if it has one, and its status becomes B.
         if(res.getRowCount() == 0)
         {
            String strfmt = "[delete from shp_dst_loc " +
                            "  where ship_id = @ship_id " +
                            "    and wh_id = @wh_id] catch (-1403);" +
                            "[select ship_id " +
                            "  from shipment " +
                            " where ship_id = @ship_id" +
                            "    and stop_id is not NULL] catch (-1403)" +
                            "|" +
                            "if (@? = 0)" +
                            "{" +
                            "    deassign shipment from stop" +
                            "        where ship_id = @ship_id" +
                            "};" +
                            "change shipment status " +
                            "    where ship_id = @ship_id " +
                            "     and shpsts = 'B'";
            cmd = strfmt;
            Map<String, Object> dstArgs = commandArgs("ship_id", shpres_ship_id,
                                                      "wh_id", shpres_wh_id);

            _moca.executeCommand(cmd, dstArgs);
            shipment_cancelled = true;
         }

         cmd = "";
         // At most one event case runs, tested in order. A single-line cancel that leaves the
         // shipment open registers that line. Otherwise, if lines were open at the start and some
         // were already B, each line from the start snapshot is registered. Otherwise a fully
         // cancelled shipment registers one shipment-level event.
         Map<String, Object> registerArgs = null;
         if(!shipment_cancelled && ship_line_id_i != null && !ship_line_id_i.isEmpty())
         {
            //The shipment wasn't deleted and we did an ship_line_id cancel
            //only need to trigger the event for this line
            cmd = "register shipment cancelled " +
                  "    where ship_id       = @ship_id" +
                  "      and ship_line_id  = @ship_line_id";
            registerArgs = commandArgs("ship_id", shpres_ship_id,
                                       "ship_line_id", shpres_ship_line_id);
         }
         else if(uncalres.getRowCount() > 0 &&
                 existing_lines_already_cancelled)
         {
            // This branch runs its own commands and leaves cmd empty, so the shared call below is
            // skipped.
            cmd = "";
            while(uncalres.next())
            {
               _moca.executeCommand("register shipment cancelled " +
                      "    where ship_id      = @ship_id" +
                      "      and ship_line_id = @ship_line_id",
                      commandArgs("ship_id", uncalres.getString("ship_id"),
                                  "ship_line_id", uncalres.getString("ship_line_id")));
            }
         }
         else if(shipment_cancelled)
         {
            //Only raise shipment cancelled if all lines_cancelled
            cmd = "register shipment cancelled " +
                  "    where ship_id = @ship_id";
            registerArgs = commandArgs("ship_id", shpres_ship_id);
         }
         if (!cmd.isEmpty())
         {
            _moca.executeCommand(cmd, registerArgs);
         }

         res.reset();
         // Stays 0 only if the staging command raises no error.
         int retStatus = 0;
         try
         {
            cmd = "[select distinct sl.inpqty, " +
                                "        sl.ship_line_id " +
                                "   from shipment_line sl, " +
                                "        inventory_view iv, " +
                                "        ship_struct_view sv " +
                                " where sl.ship_id = @ship_id" +
                                "    and sl.linsts  = 'I' "  +
                                "    and sl.inpqty  > 0 " +
                                "    and sl.ship_id = sv.ship_id  " +
                                "    and iv.stoloc = sv.trlr_id  " +
                                "    and sl.wh_id  = @wh_id" +
                                "]" +
                                "|" +
                                "if (@? = 0)" +
                                "{" +
                                "    [update shipment_line " +
                                "        set stgqty  = @inpqty," +
                                "            inpqty  = 0 " +
                                "      where ship_id = @ship_id" +
                                "        and ship_line_id = @ship_line_id" +
                                "        and wh_id   = @wh_id" +
                                "    ]" +
                                "}";
            Map<String, Object> stageArgs = commandArgs("ship_id", shpres_ship_id,
                                                        "wh_id", shpres_wh_id);

            res = _moca.executeCommand(cmd, stageArgs);
         }
         catch (MocaException e)
         {
            // A staging error is kept as a code instead of propagating; its only effect is to skip
            // the shipment status update below.
            retStatus = e.getErrorCode();
         }
         if (retStatus == 0)
         {
         // Sets the shipment to L and stamps stgdte. It matches on the wh_id field resolved at the
         // start, not on the first row's warehouse.
         cmd = "[update shipment " +
               "    set shpsts  = 'L'," +
               "        stgdte  = sysdate " +
               "  where ship_id = @ship_id" +
               "    and wh_id   = @wh_id" +
               "] catch (-1403)";
         _moca.executeCommand(cmd, commandArgs("ship_id", shpres_ship_id,
                                               "wh_id", wh_id));
         }
         // Logs a pallet control cancel event for the carrier move of the shipment's stop; a
         // shipment without a stop logs nothing.
         cmd = "[select stop.car_move_id " +
               "  from shipment " +
               "  join stop " +
               "    on shipment.stop_id = stop.stop_id " +
               " where shipment.ship_id  = @ship_id" +
               "] catch (-1403) " +
               "| " +
               "if (@? = 0) " +
               "{" +
               "    log palletctl event for cancel shipment" +
               "        where car_move_id = @car_move_id catch (-1403) " +
               "}";
         _moca.executeCommand(cmd, commandArgs("ship_id", ship_id_i));

         // The result lists every line selected for cancellation, including lines that were
         // already B or were left open.
         EditableResults newres;
         newres = new SimpleResults();
         newres.addColumn("ship_id", MocaType.STRING);
         newres.addColumn("ship_line_id", MocaType.STRING);
         newres.addColumn("wh_id", MocaType.STRING);

         shpres.reset();
         while(shpres.next())
         {
             newres.addRow();
             newres.setStringValue("ship_id", shpres.getString("ship_id"));
             newres.setStringValue("ship_line_id", shpres.getString("ship_line_id"));
             newres.setStringValue("wh_id", shpres.getString("wh_id"));
         }
         return newres;
   }
}
