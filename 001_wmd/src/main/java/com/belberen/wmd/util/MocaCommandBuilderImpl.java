/*
 * Assembles a MOCA command string from a base command, argument conditions and catch codes, then
 * runs it in the current context. Callers set the command and add arguments, catches and context
 * values in any order before calling execute. toString splices the arguments into the command as
 * WHERE/AND conditions, placing them inside the closing bracket of a bracketed query, and appends
 * one CATCH(...) clause. Context values are not written into the text; execute passes them to the
 * command as separate arguments. The three lists only grow and nothing in the class clears them,
 * so every later toString or execute still includes earlier additions.
 */
package com.belberen.wmd.util;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.util.MocaUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class MocaCommandBuilderImpl implements MocaCommandBuilder {

	public MocaCommandBuilderImpl() {
		// _command stays null until setCommand receives a non-empty string, and toString returns
		// null while it is null.
		_command = null;
		// Initialize the inner data structures that keeps track of 
		// arguments and catches
		_args = new LinkedList<MocaArgument>();
		_catches = new LinkedList<String>();
		_contextValues = new LinkedList<MocaArgument>();
	}
	
	/* (non-Javadoc)
	 * @see com.belberen.wmd.util.MocaCommandBuilder#setCommand(java.lang.String)
	 */
	@Override
	public void setCommand(String command) {
		if (command == null || command.isEmpty()) {
			// Command cannot be empty
			return;
		}
		// A null or empty command returns before this line, so an earlier command stays in place.
		_command = command;
	}

	/* (non-Javadoc)
	 * @see com.belberen.wmd.util.MocaCommandBuilder#addArgument(java.lang.String, java.lang.Object)
	 */
	@Override
	public void addArgument(String name, Object value) {
		addArgument(name, MocaOperator.EQ, value);
	}

	/* (non-Javadoc)
	 * @see com.belberen.wmd.util.MocaCommandBuilder#addArgument(java.lang.String, com.belberen.moca.MocaOperator, java.lang.Object)
	 */
	@Override
	public void addArgument(String name, MocaOperator operator, Object value) {
		if (name == null || name.isEmpty()) {
			// Argument name cannot be empty
			return;
		}
		// The MOCA type is inferred from the value; formatMocaArgument later uses that type to
		// decide whether to quote the value.
		addArgument(new MocaArgument(name, operator, 
				MocaType.forValue(value), value));
	}

	/* (non-Javadoc)
	 * @see com.belberen.wmd.util.MocaCommandBuilder#addArgument(com.belberen.moca.MocaArgument)
	 */
	@Override
	public void addArgument(MocaArgument argument) {
		if (argument == null) {
			// Argument cannot be null
			return;
		}
		_args.add(argument);
	}

	/* (non-Javadoc)
	 * @see com.belberen.wmd.util.MocaCommandBuilder#addArguments(java.util.Map)
	 */
	@Override
	public void addArguments(Map<String, Object> args) {
		if (args == null || args.isEmpty()) {
			// Map cannot be null or empty
			return;
		}
		for (String name: args.keySet()) {
			if (name == null || name.isEmpty()) {
				// Skip invalid argument names
				continue;
			}
			// These entries use the two-argument MocaArgument constructor rather than an explicit
			// EQ operator, and they are added in the map's keySet order.
			_args.add(new MocaArgument(name, args.get(name)));
		}
	}

	/* (non-Javadoc)
	 * @see com.belberen.wmd.util.MocaCommandBuilder#addArguments(java.util.Collection)
	 */
	@Override
	public void addArguments(Collection<MocaArgument> arguments) {
		if (arguments == null || arguments.isEmpty()) {
			// Collection cannot be null or empty
			return;
		}
		_args.addAll(arguments);
	}
	
	@Override
	public void addContextValues(Map<String, Object> contextValues) {
		log.debug("Converting parameters to MocaArguments");
		// A null map throws NullPointerException at entrySet; an empty map adds nothing.
		for (Map.Entry<String, Object> entry : contextValues.entrySet()) {
			MocaArgument mocaArg = new MocaArgument(entry.getKey(), entry.getValue());
			log.debug(mocaArg);
			_contextValues.add(mocaArg);
		}
	}

	@Override
	public void addContextValues(Set<MocaArgument> arguments) {
		if(arguments == null || arguments.isEmpty()){
			return;
		}
		_contextValues.addAll(arguments);
	}

	/* (non-Javadoc)
	 * @see com.belberen.wmd.util.MocaCommandBuilder#addCatch(java.lang.String)
	 */
	@Override
	public void addCatch(String errorCode) {
		if (errorCode == null || errorCode.isEmpty()) {
			// errorCode cannot be null or empty
			return;
		}
		_catches.add(errorCode);
	}


	/* (non-Javadoc)
	 * @see com.belberen.wmd.util.MocaCommandBuilder#addCatch(int)
	 */
	@Override
	public void addCatch(int errorCode) {
		addCatch(Integer.valueOf(errorCode).toString());
	}

	/* (non-Javadoc)
	 * @see com.belberen.wmd.util.MocaCommandBuilder#addCatches(java.lang.String)
	 */
	@Override
	public void addCatches(String errorCodes) {
		if (errorCodes == null || errorCodes.isEmpty()) {
			// errorCodes cannot be null or empty
			return;
		}
		// "-1403,-4" splits into "-1403" and "-4". Pieces are not trimmed, so " -4" keeps its
		// space, and empty pieces from ",," are dropped by addCatch.
		String[] errorCodesArray = errorCodes.split(CATCHES_REGEX);
		for (String errorCode : errorCodesArray) {
			addCatch(errorCode);
		}
	}

	/* (non-Javadoc)
	 * @see com.belberen.wmd.util.MocaCommandBuilder#execute()
	 */
	@Override
	public MocaResults execute() throws MocaException {
		// The text is built by toString at call time, so it is null if no command was set.
		return 
				MocaUtils
					.currentContext()
					.executeCommand(this.toString(), 
							_contextValues.toArray(new MocaArgument[_contextValues.size()]));
		
	}
	
	@Override
	public String toString() {
		if (_command == null || _command.isEmpty()) {
			return null;
		}
		
		StringBuffer command = new StringBuffer(_command.trim());
		
		boolean isAdhocQuery = false;
		
		// For "[select * from t]" the bracket is removed so the conditions land inside it, giving
		// "[select * from t WHERE a = 1]".
		if (command.charAt(command.length()-1) == ']') {
			isAdhocQuery = true;
			command.deleteCharAt(command.length()-1);
		}
		
		if (!_args.isEmpty()) {
			// Add the args
			if (!WHERE_PATTERN.matcher(command).matches()) {
				command.append(WHERE);
			} else {
				command.append(AND);
			}
			
			for (MocaArgument argument : _args) {
				command.append(formatMocaArgument(argument));
				command.append(AND);
			}
			// Each argument was followed by " AND ", so the trailing one is cut off here.
			command.delete(command.length() - AND.length(), 
					command.length());
		}
		
		if (isAdhocQuery) {
			command.append(']');
		}
		
		if (!_catches.isEmpty()) {
			// Add the catches
			command.append(CATCH_BEGIN);
			for (String errorCode : _catches) {
				command.append(errorCode);
				command.append(CATCH_DELIMITER);
			}
			// Drops the last comma, so the catches -1403 and -4 give " CATCH(-1403,-4)".
			command.delete(command.length() - CATCH_DELIMITER.length(), 
					command.length());
			command.append(CATCH_END);
		}
		return command.toString();
	}
	
	private String formatMocaArgument(MocaArgument argument) {
		// A null value is written as the bare word null. A STRING or DATETIME value is quoted with
		// inner quotes doubled, so O'Brien becomes 'O''Brien'. Any other type is written unquoted.
		String value = argument.getDataValue().asString();
		if (value == null) {
			value = "null";
		}
		// Need to take care of Strings and DateTime values
		else if (MocaType.STRING.equals(argument.getType()) || 
				MocaType.DATETIME.equals(argument.getType())) {
			value = SINGLE_QUOTE + value.replace(SINGLE_QUOTE, SINGLE_QUOTE + SINGLE_QUOTE) + SINGLE_QUOTE;
		}
		return argument.getName() + 
				argument.getOper().getSQLForm() +  value;
	}

	private List<MocaArgument> _args;
	private List<String> _catches;
	private String _command;
	private final List<MocaArgument> _contextValues;
	
	private final Pattern WHERE_PATTERN = Pattern.compile(".* WHERE .*", 
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final String AND = " AND ";
	private static final String WHERE = " WHERE ";
	private static final String CATCH_BEGIN = " CATCH(";
	private static final String CATCH_DELIMITER = ",";
	private static final String CATCH_END = ")";
	private static final String SINGLE_QUOTE = "'";
	private static final String CATCHES_REGEX = ",";
	private static final Logger log = Logger.getLogger(MocaCommandBuilderImpl.class);
}
