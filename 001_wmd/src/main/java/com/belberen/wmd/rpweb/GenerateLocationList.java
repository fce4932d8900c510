/*
 * Expands a start and end location code into every location code between them, and returns those
 * codes as "pending" rows followed by the warehouse and area's listed locations as "existing"
 * rows. parseLocationString splits each code into letter and digit segments. createRangeStrings
 * pairs the start and end segments by position, expands letters per character with compareStrings
 * and digits with compareInts, and multiplies the variants of all segments together.
 * convertToMocaResults then builds the result set through the context captured at construction.
 */
package com.belberen.wmd.rpweb;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.LinkedList;
import java.util.List;

public class GenerateLocationList {

    private final MocaContext _moca;
    private static final String ALPA_TEST = "[a-zA-Z]";
    /**
     * Characters matching this count as letters in isAlpha, so they stay in a segment's letter
     * part instead of reaching Integer.parseInt.
     */
    private static final String SPECIAL_TEST = "[-!@#$%^&*]";
    /**
     * The code of 'A'. compareStrings subtracts it to get an offset and adds it back, so each
     * generated character is the start character plus i.
     */
    private static final int ASCII_A = 65;

    public GenerateLocationList() {
        _moca = MocaUtils.currentContext();
    }

    /**
     * Both codes are read by position. The end code needs at least as many segments as the start
     * code, and each letter part at least as many characters.
     */
    public MocaResults generateLocationList(String startingLocation,
            String endingLocation, String whId, String arecod)
            throws MocaException {
        List<List<String>> startRange = parseLocationString(startingLocation);
        List<List<String>> endRange = parseLocationString(endingLocation);
        List<String> ranges = createRangeStrings(startRange, endRange);

        return convertToMocaResults(ranges, whId, arecod);
    }

    private MocaResults convertToMocaResults(List<String> rangeStrings,
            String whId, String arecod) throws MocaException {
        EditableResults results = _moca.newResults();
        results.addColumn("stoloc", MocaType.STRING, 32);
        results.addColumn("loc_status", MocaType.STRING, 32);
        // Generated codes go in first, so a generated code that already exists appears twice: once
        // as pending and once as existing.
        for (String range : rangeStrings) {
            results.addRow();
            results.setValue("stoloc", range);
            results.setValue("loc_status", "pending");
        }

        MocaResults rs;
        try {
            rs = new SimpleResults();
            rs = _moca.executeCommand(
                    "list locations     " + "where wh_id  = @wh_id"
                            + "      and arecod = @arecod",
                    new MocaArgument("wh_id", whId),
                    new MocaArgument("arecod", arecod));

            while (rs.next()) {
                String stoloc = rs.getString("stoloc");
                results.addRow();
                results.setValue("stoloc", stoloc);
                results.setValue("loc_status", "existing");
            }

        } catch (MocaException ex) {
            // A failed lookup is only traced, and the method still returns the pending rows.
            _moca.trace("Failed to list locations:");
        }

        return results;
    }

    /**
     * Splits a code into [letters, digits] pairs, starting a new pair whenever a letter follows
     * digits. "A01B2" gives [["A","01"],["B","2"]], an empty string gives [["",""]], and a code
     * that starts with digits gets an empty letter part. A character that is neither a letter, a
     * listed special character nor a digit reaches Integer.parseInt and throws
     * NumberFormatException.
     */
    List<List<String>> parseLocationString(String locationRange) {
        int strLengthStart = locationRange.length();
        // Digits read in the current segment minus one; -1 means no digit yet.
        int numberLength = -1;
        boolean foundNumber = false;
        boolean foundLetter = false;
        String token = "";
        int range = 0;
        String testString;
        List<List<String>> returnList = new LinkedList<List<String>>();
        for (int startIndex = 0; startIndex != strLengthStart; startIndex++) {
            testString = locationRange.substring(startIndex, startIndex + 1);
            if (isAlpha(testString)) {
                if (!foundNumber) {
                    token += testString;
                    if (!foundLetter) {
                        foundLetter = true;
                    }
                } else {
                    List<String> list = new LinkedList<String>();
                    list.add(token);
                    String rangeString = "";
                    // String.valueOf drops leading zeros, and adding numberLength - intLength
                    // zeros restores them. For example "01" parses to 1 with numberLength 1 and
                    // intLength 0, so one "0" is added, giving "01".
                    int intLength = String.valueOf(range).length() - 1;
                    for (int i = 0; i < numberLength - intLength; i++) {
                        rangeString += "0";
                    }
                    rangeString += range;
                    list.add(rangeString);
                    returnList.add(list);
                    token = testString;
                    foundNumber = false;
                    foundLetter = false;
                    numberLength = -1;
                }
            } else {
                numberLength++;
                if (!foundNumber) {
                    foundNumber = true;
                    range = Integer.parseInt(testString);
                } else {
                    range = (range * 10);
                    range = range + Integer.parseInt(testString);
                }

            }
        }

        // Closes the last segment. With no digits its number part is "", which compareInts treats
        // as absent.
        List<String> list = new LinkedList<String>();
        list.add(token);
        String rangeString = "";
        if (numberLength != -1) {
            int intLength = String.valueOf(range).length() - 1;
            for (int i = 0; i < numberLength - intLength; i++) {
                rangeString += "0";
            }
            rangeString += range;
        }
        list.add(rangeString);
        returnList.add(list);

        return returnList;
    }

    /**
     * Walks the start segments with a parallel index into the end segments, ignoring extra end
     * segments. Within a segment the letters vary slowest, so "A1" to "B2" yields A1, A2, B1, B2.
     * Each later segment is appended to every string built so far, so the count is the product of
     * the segment sizes, and one empty segment empties the whole result.
     */
    List<String> createRangeStrings(List<List<String>> startRange,
            List<List<String>> endRange) throws MocaException {
        List<String> returnList = new LinkedList<String>();
        int index = 0;
        for (List<String> startToken : startRange) {
            List<String> endToken = endRange.get(index);
            List<String> locationStrings = compareStrings(startToken.get(0),
                    endToken.get(0));
            List<String> ints = compareInts(startToken.get(1), endToken.get(1));
            List<String> currentTokens = new LinkedList<String>();
            for (String locationString : locationStrings) {
                for (String number : ints) {
                    currentTokens.add(locationString + number);
                }
            }
            if (!returnList.isEmpty()) {
                List<String> combinedTokens = new LinkedList<String>();
                for (String oldToken : returnList) {
                    for (String newToken : currentTokens) {
                        combinedTokens.add(oldToken + newToken);
                    }
                }
                returnList.clear();
                returnList.addAll(combinedTokens);
            } else {
                returnList.addAll(currentTokens);
            }
            ++index;
        }
        return returnList;
    }

    /**
     * Lists every number from start to end, padded with zeros to the end string's length: "08" to
     * "12" yields 08, 09, 10, 11, 12. If end is below start, the loop does not run and the list is
     * empty. Two empty parts give [""], and exactly one empty part throws 11590.
     */
    private List<String> compareInts(String start, String end)
            throws MocaException {
        List<String> returnList = new LinkedList<String>();
        if (!start.equals("") && !end.equals("")) {
            int numberLength = end.length();
            int startNum = Integer.parseInt(start);
            int endNum = Integer.parseInt(end);
            int range = endNum - startNum;
            int zeros;
            for (int i = 0; i <= range; i++) {
                String rangeString = "";
                int divideTimes = 0;
                // Counts the digits of startNum + i minus one by repeated division. For example 12
                // gives divideTimes 1, so with length 3 one zero is added: "012".
                zeros = ((startNum + i) / 10);
                while (zeros != 0) {
                    zeros = zeros / 10;
                    divideTimes++;
                }

                for (int j = 0; j < numberLength - divideTimes - 1; j++) {
                    rangeString += "0";
                }
                rangeString += (startNum + i);
                returnList.add(rangeString);
            }
        } else {
            returnList.add("");
            if ((!start.equals("") && end.equals(""))
                    || (start.equals("") && !end.equals(""))) {
                throw new MocaException(11590);
            }
        }
        return returnList;
    }

    /**
     * Produces every string whose character at each position lies between the start and end
     * characters at that position, combined across positions: "AA" to "BB" gives AA, AB, BA, BB.
     * Positions are checked independently, so "AZ" to "BA" throws 11590 because Z is above A at
     * the second position. An empty start returns [""].
     */
    private List<String> compareStrings(String start, String end)
            throws MocaException {
        List<String> returnStrings = new LinkedList<String>();
        List<String> tokens = new LinkedList<String>();
        char character;
        int length = start.length();
        for (int x = 0; x < length; x++) {
            int startNumber = 0;
            int endNumber = 0;
            int offset = start.charAt(x) - ASCII_A;

            character = start.charAt(x);
            startNumber = character;
            character = end.charAt(x);
            endNumber = character;
            int range = endNumber - startNumber;
            if (range < 0) {
                throw new MocaException(11590);
            }
            if (x == 0) {
                for (int i = 0; i <= range; i++) {
                    // Equals the start character plus i, so the special characters expand the same
                    // way letters do.
                    character = (char) (i + ASCII_A + offset);
                    tokens.add(String.valueOf(character));
                }
            } else {
                List<String> extendedTokens = new LinkedList<String>();
                for (String string : tokens) {
                    for (int i = 0; i <= range; i++) {
                        character = (char) (i + ASCII_A + offset);
                        extendedTokens.add(string + character);
                    }
                }
                tokens.clear();
                tokens = extendedTokens;
            }
        }

        if (tokens.isEmpty()) {
            tokens.add("");
        }
        returnStrings.addAll(tokens);

        return returnStrings;
    }

    /**
     * True for one ASCII letter or one listed special character; matches() tests the whole string,
     * so longer strings are false.
     */
    private boolean isAlpha(String string) {
        boolean value = false;
        if (string.matches(ALPA_TEST)) {
            value = true;
        } else if (isSpecialCharacter(string)) {
            value = true;
        }
        return value;
    }

    private boolean isSpecialCharacter(String string) {
        return string.matches(SPECIAL_TEST);
    }
}
