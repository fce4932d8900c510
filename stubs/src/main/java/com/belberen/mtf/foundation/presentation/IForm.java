// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

import java.util.List;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;

/** A form: segments, widget actions, commands, timers, messages; interact() runs it. */
public interface IForm extends IContainer {
    String getIdentifier();

    String getUniqueId();

    String getTitle();

    void setTitle(String title);

    IFormSegment createSegment(String id, boolean hidden);

    void addWidgetAction(IWidgetActionValidator action);

    void addTimerAction(ITimerAction timer);

    void bind(ICommand cmd);

    void unbind(ICommand cmd);

    List<ICommand> getCommands();

    ICommand getCancelCommand();

    ICommand getHelpCommand();

    ICommand getLookupCommand();

    ICommand getNextNumberCommand();

    ICommand getRefreshCommand();

    ICommand getToolsCommand();

    void interact() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack;

    void setInteractionComplete(boolean complete, boolean validate);

    void formBack() throws XFormAlreadyOnStack;

    void formReturn() throws XFormAlreadyOnStack;

    void clearForm();

    void displayMessage(String msgId);

    void displayErrorMessage();

    void displayErrorMessage(MocaException e);

    void clearMessageLineText();

    void resetMessageLine();

    void promptMessageAnyKey(String msgId);

    void promptMessageWParms(String msgId, String parms);

    int promptMessageYN(String msgId);

    int promptMessageYNWParms(String msgId, String parms);

    String promptMessage(String msgId, String options);
}
