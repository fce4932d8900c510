package com.belberen.wmd.util;

import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

 /**
 * Separate a rule string into a group 
 * operator, a field name, an operator and a value.
 */
public final class RuleSeparation {
    // token index for operator in regular expression matching
    private static final int OPERATOR_TOKEN_INDEX = 3;
    
    // token index for group operator in regular expression matching 
    private static final int GROUP_OPERATOR_TOKEN_INDEX = 3;
    
    // Private constructor to prevent instantiation
    private RuleSeparation() {
    }
    
    /**
     * Split the rules into 4 parts 
     *       
     * @param   content   contains the rule string
     * @return  MocaResults resource and resource value for criteria matching
     * @throws  RulesException	
     *          Custom exception to handle rules related exceptions
     */            
    public static MocaResults splitRules(String content) throws Exception {
        // Each parsed condition becomes one row with grpopr, field_name, operator and value. Empty
        // content yields no rows.
        SimpleResults rules = initReturnResults();
        
        Pattern fieldNamPattern = Pattern.compile(getFieldNameRegExp());
        Pattern grpOprPattern = Pattern.compile(getGroupOperatorRegExp());
        Pattern maxCountPattern = Pattern.compile(getMaxCountRegExp());
        Pattern valPattern = Pattern.compile("\\)");
        Pattern valuePattern = Pattern.compile("\\'");
        
        // Whitespace runs, including tabs and newlines, collapse to one space. A run of 11 becomes
        // two spaces, since one match consumes at most 10.
        String trimContent = content.replaceAll("\\s{1,10}", " ");
        
        Matcher grpOprMatcher = null;
        // list of the supported operators
        ArrayList<String> operatorList = getOperatorList();
        
        
        // Both fieldNamPattern and grpOprPattern can match an empty string. So find() always
        // succeeds, and grpOprMatcher is set before i is first updated.
        for (int i = 0; i < trimContent.length(); i = grpOprMatcher.end()) {
            //regular expression matching
            Matcher fieldNamMatcher = fieldNamPattern.matcher(trimContent);
            
            if (fieldNamMatcher.find()) {
                // Only the first row takes grpopr from the field pattern, where it is "(" or
                // empty. Later rows get it from the group operator match.
                if (i == 0) {
                    rules.addRow();
                    rules.setStringValue("grpopr", fieldNamMatcher.group(1).trim());
                }
                
                //get the field name and trim it
                String fieldName = fieldNamMatcher.group(2);
                
                //validate field name or not
                if (!isValidFieldName(fieldName)) {
                    // A field name outside the fixed list, including an empty one, aborts the
                    // whole parse. Accepted names are stored lowercase.
                    throw new RulesException("Field name " + fieldName);
                } else {
                    rules.setStringValue("field_name",
                                         fieldName.toLowerCase().trim());
                }

                //get the operator and trim it
                String operator = fieldNamMatcher.group(OPERATOR_TOKEN_INDEX);

                // The operator is group 3 of the field pattern; GROUP_OPERATOR_TOKEN_INDEX shares
                // the value but indexes the group pattern. An empty operator skips validation and
                // leaves the column unset.
                if (operator != null && !operator.isEmpty()) {
                    Boolean opFlag = true;
                    // check the operator
                    for (int j = 0; j < operatorList.size(); j++) {
                        // This comparison ignores case, so any captured spelling of a listed
                        // operator is accepted.
                        if (operator.equalsIgnoreCase(operatorList.get(j))) {
                            opFlag = false;
                        }
                    }
                    if (opFlag) {
                      throw new RulesException("operator " + operator);
                    } else {
                      rules.setStringValue("operator", operator.trim());
                    }
                }

                //trim the string to classify value
                trimContent = trimContent.substring(fieldNamMatcher.end());
                // Only IS NULL and IS NOT NULL may end the rule string without a value.
                if (trimContent.isEmpty() && !isNullOperator(operator)) {
                    //if the value of a non's null operator is empty, then throw an exception
                    throw new RulesException("Empty binary operator or value.");
                } else if (isInOperator(operator)
                    || isBetweenOperator(operator)) {
                    
                    // The value runs through the first ")" inclusive, so " ('A','B') AND x" gives
                    // "('A','B')". A ")" inside a quoted value ends it early.
                    Matcher valMatcher = valPattern.matcher(trimContent);
                    //check the syntax of value if operator is "IN/NOT IN/BETWEEN"
                    if (isMultiValueSyntaxValid(trimContent)) {
                        if (valMatcher.find()) {
                            //get the value that contains parens
                            rules.setStringValue("value",
                                                 trimContent.substring(0, valMatcher.end())
                                                            .trim());
                            trimContent = trimContent.substring(valMatcher.end());
                        }
                    } else {
                        throw new RulesException("Syntax error - please check for parenthesis.");
                    }
                } else if(isLikeOperator(operator)){
                    //check single quotes for value if operator is "LIKE/NOT LIKE"
                    Matcher valMatcher = valPattern.matcher(trimContent);
                    //check the syntax of value if operator is "LIKE/NOT LIKE"
                    if (isMultiValueSyntaxValid(trimContent)) {
                        if (valMatcher.find()) {
                            //get the value that contains parens
                            rules.setStringValue("value",
                                                 trimContent.substring(0, valMatcher.end())
                                                            .trim());
                            trimContent = trimContent.substring(valMatcher.end());
                        }
                    } else {
                        Matcher valueMatcher = valuePattern.matcher(trimContent);
                        //check the quantity and position of single quotes
                        if (isSingleValueSyntaxValid(trimContent)) {
                           // The first find() consumes the opening quote and the loop finds the
                           // closing one, so " 'ABC' OR" gives end 6 and value "ABC". Without a
                           // closing quote, end stays 0, the value becomes empty and nothing is
                           // consumed.
                           int count = 0;
                           int end = 0;
                           if (valueMatcher.find()) {
                               while (count < 1 && valueMatcher.find()){
                                     end = valueMatcher.end();
                                     count = count + 1;
                               }
                               //get the value and remove single quotes from it
                               rules.setStringValue("value",
                                                     trimContent.substring(0, end)
                                                                .replace("'", "").trim());
                               trimContent = trimContent.substring(end);
                           }
                        } else {
                        	throw new RulesException("Syntax error - please check for parenthesis or single quotes.");
                        }
                    }
                } else if ("MAX COUNT".equalsIgnoreCase(operator)) {
                    //check max count value
                    Matcher maxCountMatcher = maxCountPattern.matcher(trimContent);
                    //check the syntax of max count value
                    if (isMaxCountSyntaxValid(trimContent)){
                        // The pattern takes digits, commas, "|" and whitespace from the start, so
                        // " 3, 5 OR" gives "3, 5".
                        if (maxCountMatcher.find()){
                            
                            rules.setStringValue("value",maxCountMatcher.group(0).trim());
                            trimContent = trimContent.substring(maxCountMatcher.end());
                        }
                    } else {
                        throw new RulesException("Syntax error - please check the value for max count.");
                    }
                } else if (!isNullOperator(operator)){
                    // All other operators, and an empty operator, expect a single quoted value,
                    // parsed the same way as in the LIKE branch.
                    int count = 0;
                    int end = 0;
                    Matcher valueMatcher = valuePattern.matcher(trimContent);
                  //check the quantity and position of single quotes
                    if (isSingleValueSyntaxValid(trimContent)) {
                        if (valueMatcher.find()) {
                            while (count < 1 && valueMatcher.find()){
                                  end = valueMatcher.end();
                                  count = count + 1;
                            }
                            rules.setStringValue("value",
                                                  trimContent.substring(0, end)
                                                             .replace("'", "").trim());
                            trimContent = trimContent.substring(end);
                        }
                    } else {
                    	throw new RulesException("Syntax error - please check for quotes."); 
                    }
                }
                
                // The pattern is an optional ")", a word and an optional "(". The whole match,
                // uppercased and trimmed, becomes the next row's grpopr: ") or (" gives ") OR (",
                // and " OR" gives "OR".
                grpOprMatcher = grpOprPattern.matcher(trimContent);        
                if (grpOprMatcher.find()){
                    
                    String groupOperator = grpOprMatcher.group(GROUP_OPERATOR_TOKEN_INDEX);
                    if (!isValidGroupOperator(groupOperator)) {
                        throw new RulesException("Group operator " + groupOperator);
                    }
                    
                    String entirePattern = grpOprMatcher.group();
                    // A new row starts whenever anything other than whitespace matched, even a
                    // lone parenthesis with no AND or OR.
                    if (entirePattern != null && !entirePattern.trim().isEmpty()) {
                        rules.addRow();
                        rules.setStringValue("grpopr",
                                             entirePattern.toUpperCase().trim());
                    }
                    
                    // get the left content of the group operator for next cycle
                    trimContent = trimContent.substring(grpOprMatcher.end());
                }
            }
        }
        
        return rules;
    }
    
    /**
     * Initialize return results for rules separation.
     * 
     * They are group operator, a field name, an operator and a value.
     * 
     * @return Empty Results for rules separation
     */
    private static SimpleResults initReturnResults() {
        // define the return results structure
        SimpleResults rules = new SimpleResults();
        rules.addColumn("grpopr", MocaType.STRING);
        rules.addColumn("field_name", MocaType.STRING);
        rules.addColumn("operator", MocaType.STRING);
        rules.addColumn("value", MocaType.STRING);
        
        return rules;
    }
    
    /**
     * Initialize operator list for validate operator that is exists in list
     */
    private static ArrayList<String> getOperatorList() {
        ArrayList<String> operatorList = new ArrayList<String>();
        operatorList.add("!=");
        operatorList.add("=");
        operatorList.add(">");
        operatorList.add("<");
        operatorList.add(">=");
        operatorList.add("<=");
        operatorList.add("IN");
        operatorList.add("NOT IN");
        operatorList.add("BETWEEN");
        operatorList.add("LIKE");
        operatorList.add("NOT LIKE");
        operatorList.add("MAX COUNT");
        operatorList.add("IS NULL");
        operatorList.add("IS NOT NULL");
        
        //return the operator list
        return operatorList;
    }
    
    
    /**
     * Obtain the regular expression for field name, operator, value parsing
     */
    private static String getFieldNameRegExp() {
        // Multi-word operators come before the single-token class so that "NOT IN" is taken whole
        // instead of stopping at "NOT". They match only in all upper or all lower case. The final
        // class excludes the quote and "(" so the operator ends where a value begins.
        String fieldNameRegExp =
        "\\s*" +  
        "(\\(?)" +  
        "\\s*" +
        "(\\w*)" +
        "\\s*" +
        "(" +    
        "MAX COUNT".toUpperCase() + "|" +    
        "MAX COUNT".toLowerCase() + "|" +
        "NOT IN".toUpperCase() + "|" +    
        "NOT IN".toLowerCase() + "|" +
        "NOT LIKE".toUpperCase() + "|" +    
        "NOT LIKE".toLowerCase() + "|" +        
        "IS NULL".toUpperCase() + "|" +    
        "IS NULL".toLowerCase() + "|" +
        "IS NOT NULL".toUpperCase() + "|" +    
        "IS NOT NULL".toLowerCase() + "|" +
        "[[a-zA-Z]|\\p{Punct}" +
        "&&[^\\']&&[^\\(]]*)";
        
        return fieldNameRegExp;
    }
    
    /**
     * Obtain the regular expression for value matching for max count
     */
    private static String getMaxCountRegExp() {
        // This matches digits, commas, "|" and whitespace, and it can match an empty string.
        return "[[0-9]|\\,|\\s]*";
    }
    
    /**
     * Obtain the regular expression for group operator matching
     */
    private static String getGroupOperatorRegExp() {
        // Group 1 spans the whole ")" word "(" sequence, group 3 is the word alone, and every part
        // is optional.
        return "\\s*" +           
        "((\\)?)" +
        "\\s*" +
        "(\\w*)" +
        "\\s*" +
        "(\\(?))";
    }
    
    /**
     * Validate the field name which is exists in list
     * 
     * @param   fieldName   field name parsed from the rule
     * @return  boolean validate the field name
     */
    private static boolean isValidFieldName(String fieldName) {
        // The check ignores case, and a null or empty field name is invalid.
        boolean isValid = true;
        
        if(!("LOTNUM".equalsIgnoreCase(fieldName)
            || "SUP_LOTNUM".equalsIgnoreCase(fieldName)
            || "ORGCOD".equalsIgnoreCase(fieldName)
            || "REVLVL".equalsIgnoreCase(fieldName) 
            || "MANDTE".equalsIgnoreCase(fieldName)
            || "EXPIRE_DTE".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR1".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR2".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR3".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR4".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR5".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR6".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR7".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR8".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR9".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR10".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR11".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR12".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR13".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR14".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR15".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR16".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR17".equalsIgnoreCase(fieldName)
            || "INV_ATTR_STR18".equalsIgnoreCase(fieldName)
            || "INV_ATTR_INT1".equalsIgnoreCase(fieldName)
            || "INV_ATTR_INT2".equalsIgnoreCase(fieldName)
            || "INV_ATTR_INT3".equalsIgnoreCase(fieldName)
            || "INV_ATTR_INT4".equalsIgnoreCase(fieldName)
            || "INV_ATTR_INT5".equalsIgnoreCase(fieldName)
            || "INV_ATTR_FLT1".equalsIgnoreCase(fieldName)
            || "INV_ATTR_FLT2".equalsIgnoreCase(fieldName)
            || "INV_ATTR_FLT3".equalsIgnoreCase(fieldName)
            || "INV_ATTR_DTE1".equalsIgnoreCase(fieldName)
            || "INV_ATTR_DTE2".equalsIgnoreCase(fieldName)))
        {
            isValid = false;
        }
        
        return isValid;
    }
    
    /**
     * Validate the group operator
     * @param groupOperator group operator
     *
     * @return boolean is valid group operator
     */
    private static boolean isValidGroupOperator(String groupOperator){
        boolean isValid = true;
        
        // A null or empty word counts as valid, so a bare parenthesis between conditions passes.
        if (groupOperator != null && !groupOperator.isEmpty()) {
            if ("OR".equalsIgnoreCase(groupOperator)
                || "AND".equalsIgnoreCase(groupOperator)) {
                isValid = true;                
            } else {
                isValid = false;
            }
        }
        
        return isValid;
    }
    
    /**
     * Select the null operator or not
     * @param   operator    rule operator
     * @return  boolean    is null operator or not
     */
    private static boolean isNullOperator(String operator) {
        // This check and the other operator checks below ignore case and return false for null.
        boolean isNullOperator = true;
        if ("IS NULL".equalsIgnoreCase(operator)
            || "IS NOT NULL".equalsIgnoreCase(operator)) {
            isNullOperator = true;
        } else {
              isNullOperator = false;
        }
        
        return isNullOperator;
    } 
    
    /**
     * Select the "LIKE" operator or not
     * @param   operator rule operator
     * @return  boolean is "LIKE/NOT LIKE" operator or not
     */
    private static boolean isLikeOperator(String operator) {
        boolean isLikeOperator = true;
        if ("LIKE".equalsIgnoreCase(operator)
            || "NOT LIKE".equalsIgnoreCase(operator)) {
            isLikeOperator = true;
        } else {
              isLikeOperator = false;
        }
        
        return isLikeOperator;
    } 
      
    /**
     * Select the "IN" operator or not
     * @param   operator    rule operator
     * @return  boolean    is "IN/NOT IN" operator or not
     */
    private static boolean isInOperator(String operator) {
        boolean isInOperator = true;
        if ("IN".equalsIgnoreCase(operator)
            || "NOT IN".equalsIgnoreCase(operator)) {
            isInOperator = true;
        } else {
              isInOperator = false;
        }
        
        return isInOperator;
    } 
    
    
    /**
     * Select the "BETWEEN" operator or not
     * @param   operator    rule operator
     * @return  boolean     is "BETWEEN" operator or not
     */
    private static boolean isBetweenOperator(String operator) {
        boolean isBetweenOperator = true;
        if ("BETWEEN".equalsIgnoreCase(operator)) {
            isBetweenOperator = true;
        }
        else {
            isBetweenOperator = false;
        }
        
        return isBetweenOperator;
    } 
    
    /**
     * Check the syntax of max count value
     * @param   content    rules content string
     * @return  boolean    for true means valid otherwise invalid
     */
    private static boolean isMaxCountSyntaxValid(String content) {
        boolean isValid = false;
        // content must be non-empty, which the caller ensures first. Only the first one or two
        // characters are checked: "5" and " 5" pass, "  5" fails.
        if (content.substring(0, 1).matches("\\d")
            || (content.substring(0, 1).matches("\\s")
                && content.substring(1, 2).matches("\\d"))) {
            isValid = true;
        }
        
        return isValid;
    }
    
    /**
     * Check the syntax of single quotes for value
     * @param   content    rules content string
     * @return  boolean    for true means valid otherwise invalid
     */
    private static boolean isSingleValueSyntaxValid(String content){
        boolean isValid = false;
        // This has the same shape as the max count check but for a single quote: "'A'" and " 'A'"
        // pass.
        if (content.substring(0, 1).matches("\\'")
            || (content.substring(0, 1).matches("\\s")
                && content.substring(1, 2).matches("\\'"))) {
            isValid = true;
        }
        
        return isValid;
    }
    
    /**
     * Check the syntax of parens for value
     * @param   content    rules content string
     * @return  boolean    for true means valid otherwise invalid
     */
    private static boolean isMultiValueSyntaxValid(String content) {
        boolean isValid = false;
        // This has the same shape but for "(": "(1,2)" and " (1,2)" pass.
        if (content.substring(0, 1).matches("\\(")
            || (content.substring(0, 1).matches("\\s")
                && content.substring(1, 2).matches("\\("))) {
            isValid = true;
        }
        
        return isValid;
    }
        
}
