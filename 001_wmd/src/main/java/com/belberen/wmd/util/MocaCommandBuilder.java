package com.belberen.wmd.util;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaResults;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface MocaCommandBuilder {

	/**
	 * Sets the command to be executed.
	 * 
	 * @param command
	 */
	public void setCommand(String command);
	
	/**
	 * Adds the argument for the command to be executed. Assumes operator to be
	 * 'EQ'
	 * 
	 * @param name
	 * @param value
	 */
	public void addArgument(String name, Object value);
	
	/**
	 * Adds the argument for the command to be executed. User can specify the
	 * operator.
	 * 
	 * @param name
	 * @param operator
	 * @param value
	 */
	public void addArgument(String name, MocaOperator operator, Object value);
	
	/**
	 * Adds the argument to the command to be executed.
	 * @param argument
	 */
	public void addArgument(MocaArgument argument);
	
	/**
	 * Adds a collection of arguments to the command to be executed.
	 * @param args
	 */
	public void addArguments(Map<String, Object> args);
	
	/**
	 * Adds a collection of arguments to the command to be executed.
	 * @param arguments
	 */
	public void addArguments(Collection<MocaArgument> arguments);
	
	/**
	 * Adds the context values to the command to be executed
	 * @param contextValues
	 */
	public void addContextValues(Map<String, Object> contextValues);
	
	/**
	 * Adds the context values to the command to be executed
	 * @param arguments
	 */
	public void addContextValues(Set<MocaArgument> arguments);
	
	/**
	 * Adds the catch statement to the command. Each argument is considered as 
	 * an independent error code. E.g., if "-1403" was supplied as 
	 * parameter then the statement will be "CATCH(-1403)".   
	 * @param errorCode
	 */
	public void addCatch(String errorCode);
	
	/**
	 * Adds catch statement to the command. E.g.: If int 200 was supplied as 
	 * parameter then the statement will be "CATCH(200)".
	 * @param errorCode
	 */
	public void addCatch(int errorCode);

	/**
	 * Adds catch statements to the command. Supplied errorCodes String can 
	 * contain multiple errorCodes that are separated by commas. 
	 * E.g.: String "-1403,-4" will result in a catch statement that looks 
	 * like "CATCH(-1403,-4)"
	 * @param errorCodes
	 */
	public void addCatches(String errorCodes);
	
	/**
	 * Executes the supplied command;
	 * @return MocaResults
	 */
	public MocaResults execute() throws MocaException;
	
}
