// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.session;

import java.util.Map;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

/** The terminal's session: commands, last results, global maps, bookmarks, sign-in. */
public interface IFrameworkSession {
    MocaResults executeDSQL(String command) throws MocaException;

    MocaResults executeCommand(String command) throws MocaException;

    MocaResults getGlobalMocaResults();

    void setGlobalMocaResults(MocaResults rs);

    MocaException getGlobalMocaException();

    void setGlobalMocaException(MocaException e);

    Map<String, Object> getGlobalObjMap();

    void setGlobalObjMap(String key, Object value);

    String getGlobalVar(String name);

    void setGlobalVar(String name, String value);

    void addBookMark(String name, MocaResults rs);

    MocaResults getBookMark(String name);

    void clearBookMark(String name);

    void clearAllBookMarks();

    String getMlsCatalogEntry(String mlsId);

    int doLogin(String usrId, String password);

    void doLogout();

    int doAuthenticate(String usrId, String password);

    int changePassword(String usrId, String oldPassword, String newPassword);

    int getDaysToPasswordExpiration();

    void setAutoCommit(boolean autoCommit);

    boolean isSessionTracingEnabled();

    void disableSessionTracing();

    void enableSessionTracing(String level, String file);
}
