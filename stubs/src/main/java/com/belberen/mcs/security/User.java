// Plain stand-in for the common services host that cannot be had: a user is the rows of the
// user table (les_usr_ath) with its usr_id.
package com.belberen.mcs.security;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;

import java.util.Date;

public class User {

    private final String usrId;

    User(String usrId) {
        this.usrId = usrId;
    }

    /** Records the date the user was last sent to the labor management system. */
    public void setLmsdte(Date lmsdte) throws MocaException {
        try {
            MocaUtils.currentContext().executeSQL(
                    "update les_usr_ath set lmsdte = :lmsdte where usr_id = :usr_id",
                    new MocaArgument("lmsdte", lmsdte), new MocaArgument("usr_id", usrId));
        }
        catch (NotFoundException e) {
            // A user without rows has nothing to record
        }
    }
}
