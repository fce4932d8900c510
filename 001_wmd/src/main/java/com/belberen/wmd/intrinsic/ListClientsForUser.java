package com.belberen.wmd.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List the clients a user can consume
 * ---------------------------------------------------------------------------------
 * List Clients for User - Details
 * 1.  If no usr_id is given, the user ID of the current session (@@usr_id) is used.
 * 2.  The system runs "get installed configuration" for THIRD-PARTY-LOGISTICS.  If it is not installed,
 *     a single record with the given warehouse ID, client ID "----" and all client flag = 1 is returned.
 * 3.  If a valid warehouse ID is provided, then the system loads a cache with the user's data from
 *     "les_usr_ath" and the related tables and returns the cached records that match the warehouse ID,
 *     client ID and all client flag.  If the user is not found by "list users", all clients are
 *     returned for the user and warehouse with all client flag = 1.
 * 4.  If a valid warehouse ID is not provided, then the system runs the overridden
 *     "^list clients for user" command for the user.  If a client ID is given and the user is not
 *     found by "list users", that client is returned with all client flag = 0.
 */
public class ListClientsForUser {

	// The MOCA context
    private final MocaContext _moca;
	

	/**
	 * One row of the cache: a user, warehouse, client and all client flag.
	 */
	class Users {
		public String user_id;
		public String wh_id;
		public String client_id;
		public Integer all_client_flg;
	}
	
	/**
	 * Rows loaded by loadCache; each call appends to the same list.
	 */
	private List<Users> _usrs = new ArrayList<Users>();
	
	
	/**
	 * Constructor
	 */
	public ListClientsForUser() {
		// The context is taken once here and used for every command this object runs.
		_moca = MocaUtils.currentContext();
	}
	
	/**
	 * Lists the clients the given user can access.
	 * 
	 * @param usr_id  (default: user of the current session)
	 * @param client_id  (default: NULL, all clients)
	 * @param wh_id  (default: NULL)
	 * @param all_client_flg (default: 1)
	 * 
	 * @return the results of the command
	 * @throws MocaException
	 */
	public MocaResults execListClientsForUser (String usr_id, 
								   			   String client_id,
								   			   String wh_id,
								   			   Integer all_client_flg) throws MocaException {
	
		MocaResults rs 				     = new SimpleResults();
		EditableResults ret_rs           = new SimpleResults();
		
		int iallClientFlg   = 0;

	   	if (usr_id == null) {
			try {
				// @@usr_id is the user of the current session.
				rs = _moca.executeCommand("publish data " +
						"    where usr_id = @@usr_id");
				// The return value of next() is not checked before the value is read.
				rs.next();
				usr_id = rs.getString("usr_id");
			} catch (MocaException e) {
				throw e;
			}
	   	}

	   	// A null flag defaults to 1, which keeps all clients.
	   	if (all_client_flg == null) {
	   		iallClientFlg   = 1;
	   	} else {
	   		iallClientFlg   = all_client_flg;
	   	}
     //----------------------------------------------------------------------
		// Check whether third-party logistics is installed
		//----------------------------------------------------------------------
		try {
			rs = null;
			rs = _moca.executeCommand("get installed configuration " + 
					"    where config = 'THIRD-PARTY-LOGISTICS'");
			rs.next();
			// When third-party logistics is off, one row with client "----" and flag 1 is
			// returned, whatever client_id or all_client_flg was passed.
			if (rs.getInt("installed") == 0) {
				ret_rs.addColumn("usr_id", MocaType.STRING);
				ret_rs.addColumn("wh_id", MocaType.STRING);
				ret_rs.addColumn("client_id", MocaType.STRING);
				ret_rs.addColumn("all_client_flg", MocaType.INTEGER);
				
				addToResult(ret_rs, usr_id, wh_id, "----", 1);				
			
				return ret_rs;
			}
		} catch (MocaException e) {
			throw e;
		}
		
		//----------------------------------------------------------------------
		// If a valid warehouse ID has been passed, then load cache; otherwise
		// perform the distribution path
		//----------------------------------
		if (wh_id == null || wh_id.isEmpty() || wh_id.equals("----")) {
			try {

				//----------------------------------------------------------------------
				// Populate the top command header
				//-------------------------------------------------
				String strBuffer               = "";
				Map<String, Object> args       = new HashMap<String, Object>();
				args.put("usr_id", usr_id);
				if (client_id != null && client_id.length() > 0) {
					args.put("client_id", client_id);
					strBuffer          = " ^list clients for user " +
										 "     where usr_id         = @usr_id " +
										 "       and client_id      = @client_id " +
										 "       and all_client_flg = " + iallClientFlg;
					
					try {
						Map<String, Object> usrArgs = new HashMap<String, Object>();
						usrArgs.put("usr_id", usr_id);
						_moca.executeCommand("list users " + 
								"where usr_id = @usr_id", usrArgs);
					} catch (NotFoundException nfe) {
						// Only NotFoundException switches to this command, which lists just the
						// given client with flag 0; other failures of "list users" propagate. args
						// already holds usr_id and client_id for either command.
						strBuffer          = "list clients " +
											 "  where client_id = @client_id " +
											 " | " +
											 " publish data " +
											 "   where usr_id         = @usr_id " +
											 "     and client_id      = @client_id " +
											 "     and all_client_flg = 0";
					}
				} else {
					strBuffer          = " ^list clients for user " +
										 "     where usr_id         = @usr_id " +
										 "       and all_client_flg = " + iallClientFlg;
				}
 				
				
				//----------------------------------------------------------------------
				// Get the set of clients this user can access
				//------------------------------------------------------
				rs = null;
				rs = _moca.executeCommand(strBuffer, args);
				return rs;
				 	
			} catch (MocaException e) {
				throw e;
			}
			
		} else {
			try {
				Map<String, Object> usrArgs = new HashMap<String, Object>();
				usrArgs.put("usr_id", usr_id);
				rs = null;
				// This call only tests that the user exists; its rows are not used.
				rs = _moca.executeCommand("list users " + 
						"    where usr_id = @usr_id", usrArgs);
			} catch (NotFoundException nfe) {
				try {
					Map<String, Object> cltArgs = new HashMap<String, Object>();
					cltArgs.put("usr_id", usr_id);
					cltArgs.put("wh_id", wh_id);
					rs = null;
					// The user is unknown to "list users", so every client is returned for this
					// warehouse with flag 1.
					rs = _moca.executeCommand(" list clients " +
											  " |  publish data   " +
											  " where usr_id         = @usr_id " + 
					                          "     and wh_id          = @wh_id " + 
					                          "     and client_id      = @client_id " + 
					                          "     and all_client_flg = 1 ", cltArgs);
					
					return rs;				
					
				} catch (MocaException e) {
					// Here and in the two catches below, a failure is thrown to the caller.
					throw e;
				}
			} catch (MocaException me) {
				throw me;
			}
			
			try {
				// Loads this user's client and warehouse rows into _usrs.
				loadCache(usr_id);
			} catch (MocaException e) {
				throw e;
			}
			
            ret_rs.addColumn("usr_id", MocaType.STRING);
            ret_rs.addColumn("wh_id", MocaType.STRING);
            ret_rs.addColumn("client_id", MocaType.STRING);
            ret_rs.addColumn("all_client_flg", MocaType.INTEGER);
            
            for (int i = 0; i < _usrs.size(); i++) {

            	if (_usrs.get(i).wh_id.equals(wh_id)) {
            		// A flag of 1 keeps every cached row for the warehouse; a flag of 0 keeps only
            		// rows with all_client_flg 0, that is, clients assigned directly or through
            		// client groups.
            		if (iallClientFlg == 1 || _usrs.get(i).all_client_flg == 0) {
            			if (client_id != null && client_id.length() > 0) {
            				// Client IDs are compared without regard to case, and the loop stops
            				// at the first match, so at most one row comes back when a client is
            				// given.
            				if (client_id.equalsIgnoreCase(_usrs.get(i).client_id)) {
            					addToResult(ret_rs, _usrs.get(i).user_id, 
                                 		 _usrs.get(i).wh_id, 
                                 		 _usrs.get(i).client_id, 
                                 		 _usrs.get(i).all_client_flg);
            					break;
            				}
            			} else {
            				addToResult(ret_rs, _usrs.get(i).user_id, 
                            			 _usrs.get(i).wh_id, 
                            			 _usrs.get(i).client_id, 
                            			 _usrs.get(i).all_client_flg);            			
                        }
            		}            	               		
            	}
            }
            
            _moca.trace("Number of rows meeting specified criteria = " + ret_rs.getRowCount());
            
            if (ret_rs.getRowCount() == 0) {
            	// An empty match is reported as NotFoundException, not as an empty result set.
            	throw new NotFoundException();
            } 
            
            return ret_rs;

		}
	}

	private void loadCache(String usr_id) throws MocaException {
			
		MocaResults rs = new SimpleResults();
		_usrs.clear();
		
		// Setup the query for the clients of the user: directly
		// assigned, assigned through client groups, or all clients
		 
		String strUsrCltBuf = " select les_usr_ath.usr_id, " +
				"        client.client_id, " +
				"        0 all_client_flg " +
				"   from les_usr_ath, " +
				"        client " +
				"  where les_usr_ath.client_id is not null " +
				"    and les_usr_ath.client_id = client.client_id " +
				"    and les_usr_ath.usr_id = @usr_id " +
				"  union " +
				" select distinct les_usr_ath.usr_id, " +
				"        client.client_id, " +
				"        0 all_client_flg " +
				"   from les_usr_ath, " +
				"        usr_client_grp, " +
				"        client_grp, " +
				"        client_grp_client, " +
				"        client " +
				"  where les_usr_ath.client_id is null " +
				"    and exists (select 'X' " +
				"                  from usr_client_grp ucg " +
				"                 where ucg.usr_id = les_usr_ath.usr_id) " +
				"    and les_usr_ath.usr_id = usr_client_grp.usr_id " +
				"    and usr_client_grp.client_grp = client_grp.client_grp " +
				"    and client_grp.client_grp = client_grp_client.client_grp " +
				"    and client_grp_client.client_id = client.client_id " +
				"    and les_usr_ath.usr_id = @usr_id " +
				"  union " +
				" select les_usr_ath.usr_id, " +
				"        client.client_id, " +
				"        1 all_client_flg " +
				"   from les_usr_ath, " +
				"        client " +
				"  where les_usr_ath.client_id is null " +
				"    and les_usr_ath.usr_id = @usr_id " +
				"    and not exists (select 'X' " +
				"                      from usr_client_grp ucg " +
				"                     where ucg.usr_id = les_usr_ath.usr_id)";
		
		 //---------------------------------------------------------------------
		 // Setup the command to return the warehouses assigned to the user
		 // (all warehouses if none are assigned):
		 //---------------------
		 
		String strUsrWhBuf = " select les_usr_ath.usr_id, " +
		        "        wh.wh_id " +
		        "   from les_usr_ath, " +
		        "        user_wh, " +
		        "        wh " +
		        "  where les_usr_ath.usr_id = user_wh.usr_id " +
		        "    and user_wh.wh_id = wh.wh_id " +
		        "    and les_usr_ath.usr_id = @usr_id " +
		        "    and exists (select 'X' " +
		        "                  from user_wh " +
		        "                 where usr_id = les_usr_ath.usr_id)  " +
		        "  union " +
		        " select les_usr_ath.usr_id, " +
		        "        wh.wh_id " +
		        "   from les_usr_ath, " +
		        "        wh " +
		        "  where not exists (select 'X' " +
		        "                      from user_wh " +
		        "                     where usr_id = les_usr_ath.usr_id) " +
		        "    and les_usr_ath.usr_id = @usr_id ";
    
 
    	//------------------------------------------
    	// Populate the variable to store the join
    	// of the user-client and user-warehouse
    	// views
    	//------------------------------------------
		String strJoinBuf  = 
			"[ select usr_client_view.usr_id, " + 
			"         client_wh.wh_id, " + 
			"         usr_client_view.client_id, " + 
			"         usr_client_view.all_client_flg " + 
			"    from (" + strUsrWhBuf + ") usr_wh_view, " + 
			"         (" + strUsrCltBuf + ") usr_client_view, " +
			"         client_wh " + 
			"   where usr_client_view.usr_id = usr_wh_view.usr_id " + 
			"     and usr_client_view.client_id = client_wh.client_id " + 
			"     and usr_wh_view.wh_id = client_wh.wh_id " + 
			"   order by usr_client_view.usr_id, " + 
			"            client_wh.wh_id, " + 
			"            usr_client_view.client_id ]"; 
	       
		// Run the join and load the records into the cache
		//-------------------------------------
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("usr_id", usr_id);
		
		try {
			// The bracketed join runs as SQL and pairs the user's clients and warehouses only
			// where client_wh links them, so a client is listed only in warehouses it belongs to.
			rs = _moca.executeCommand(strJoinBuf, args);
		} catch (NotFoundException nfe) {
		} catch (MocaException e) {
			throw e;
		}
			
		// If the join found nothing, rs is still the empty SimpleResults from above, so no rows
		// are added.
		while (rs.next()) {
			Users usr = new Users();
			usr.user_id        = rs.getString("usr_id");
			usr.client_id      = rs.getString("client_id");
			usr.wh_id          = rs.getString("wh_id");
			usr.all_client_flg = rs.getInt("all_client_flg");
			
			_usrs.add(usr);
		}    	
	}
	

    /**
     * Appends one row; the four columns must already exist on rs.
     */
    private void addToResult(EditableResults rs,           
    		                 String usr_id, 
                             String wh_id,
                             String client_id,
                             Integer all_client_flg) {
        rs.addRow();
        rs.setValue("usr_id", usr_id);
        rs.setValue("wh_id", wh_id);
        rs.setValue("client_id", client_id);
        rs.setValue("all_client_flg", all_client_flg);
    }	

}
