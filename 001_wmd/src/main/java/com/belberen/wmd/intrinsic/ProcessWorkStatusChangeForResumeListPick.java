/*
 * Returns stalled list picks to pending work. It finds lists whose work queue rows are in WRPL
 * status and that still have released pick headers, either short of their pick quantity or fully
 * picked with list_conf_flg set, optionally narrowed to one warehouse and one list. For each list
 * it takes one wrkref and validates its RF location; on success it sets every queue row of the
 * list back to PEND and clears the acknowledging device and user. Every MOCA failure is swallowed,
 * so a list that fails any step is left as it was.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

public class ProcessWorkStatusChangeForResumeListPick
{
    private final MocaContext _moca;
    
    public ProcessWorkStatusChangeForResumeListPick()
    {
        _moca = MocaUtils.currentContext();
    }
    
    
    public void execProcessWorkStatusChangeForResumeListPick(String list_id, String wh_id) throws MocaException
    {
        // A null list_id becomes empty so the length test below works and the query receives an
        // empty argument.
        if (list_id == null)
        {
            list_id = "";
        }
        
        // Each filter clause stays blank unless its value is given; both arguments are still
        // passed to the query whether or not the clause that uses them is present.
        String wh_id_clause = " ";
        
        if (wh_id != null)
        {
            wh_id_clause = "     and pckwrk_hdr.wh_id =  @wh_id ";
        }
        
        String list_id_clause = " ";
        if (list_id.length() > 0)
        {
            list_id_clause = "     and pckwrk_hdr.list_id = @list_id ";
        }
              
        // Starting from empty results means a swallowed query failure leaves nothing for the loop
        // to process.
        MocaResults rsListID = new SimpleResults();
        MocaResults rsWrkref = new SimpleResults();
        
        String command = String.format(
                " [select distinct pckwrk_hdr.list_id " +
                "    from pckwrk_hdr, wrkque " +
                "   where pckwrk_hdr.list_id is not null " +
                "     and pckwrk_hdr.list_id = wrkque.list_id " +
                "     and wrkque.wrksts = 'WRPL' " + 
                "    and pckwrk_hdr.pcksts = 'R' " +
                "     and (pckwrk_hdr.pckqty > pckwrk_hdr.appqty " +
                "      or (pckwrk_hdr.pckqty <= pckwrk_hdr.appqty and list_conf_flg = 1)) " +
                "       %s %s ] " +
                " catch(-1403) ",
                wh_id_clause, list_id_clause);
        
            try
            {
                rsListID = _moca.executeCommand(command,
                        new MocaArgument[] { new MocaArgument("wh_id", wh_id),
                                             new MocaArgument("list_id", list_id) });
            }
            catch(MocaException ex)
            {
                //errors are ignored
            }

        while(rsListID.next())
        {
            // The parameter is overwritten with each found list, and the lookup, validation and
            // update that follow bind this value.
            list_id = rsListID.getString("list_id");
            
             command =
                     "   [select wrkref " + 
                     "     from pckwrk_hdr " + 
                     "     where list_id = @list_id " +   
                     "       and pckwrk_hdr.pcksts = 'R' " +
                     "       and (pckwrk_hdr.pckqty > pckwrk_hdr.appqty " +
                     "        or (pckwrk_hdr.pckqty <= pckwrk_hdr.appqty " +
                     "                       and list_conf_flg = 1)) " +
                    
                     "       and rownum < 2 " + 
                     "     order by list_seqnum] ";
          
            try
            {
                // A list with no qualifying header row, or whose lookup fails, is skipped.
                rsWrkref = _moca.executeCommand(command,
                        new MocaArgument[] { new MocaArgument("list_id", list_id) });
                if (!rsWrkref.next())
                {
                    continue;
                }
            }
            catch(MocaException ex)
            {
                //errors are ignored
                continue;
            }
            
            // catch (@?) keeps a failed validation from aborting the command and exposes its
            // status, so the queue reset runs only when validation returned 0.
            command =
                    "   validate rf location for pick work " + 
                    "      where wrkref = @wrkref catch (@?) " +
                    "  |    if (@? = 0) " +
                    "   { " +
                    "       [update wrkque " + 
                    "           set wrksts = 'PEND', " +
                    "              ackdevcod = null, " + 
                    "               ack_usr_id = null " +
                    "         where list_id = @list_id]  " +
                    " } ";
          
            try
            {
                _moca.executeCommand(command,
                        new MocaArgument[] { new MocaArgument("wrkref", rsWrkref.getString("wrkref")),
                                             new MocaArgument("list_id", list_id) });
            }
            catch(MocaException ex)
            {
                //errors are ignored
            }
        }
    }
}
