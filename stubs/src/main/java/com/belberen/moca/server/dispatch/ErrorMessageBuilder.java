// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.server.dispatch;

import com.belberen.moca.MocaArgument;

/**
 * Builds an error's message text: the message with each ^name^ replaced by its argument.
 */
public class ErrorMessageBuilder {
    public ErrorMessageBuilder(int errorCode, String message, MocaArgument[] args,
            Object resolver) {
        _errorCode = errorCode;
        _message = message;
        _args = args;
    }

    public String getMessage() {
        if (_message == null) {
            return "Error " + _errorCode;
        }
        String text = _message;
        if (_args != null) {
            for (MocaArgument arg : _args) {
                text = text.replace("^" + arg.getName() + "^", String.valueOf(arg.getValue()));
            }
        }
        return text;
    }

    private final int _errorCode;
    private final String _message;
    private final MocaArgument[] _args;
}
