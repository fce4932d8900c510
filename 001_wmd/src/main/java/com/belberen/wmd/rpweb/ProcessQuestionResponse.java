/*
 * Runs a questionnaire step by step: it stores answers sent as a JSON array, finds the next
 * question for each answer, and runs the questionnaire's command once no next question is found.
 * processResponse drives the flow. convertJsonToMocaResults turns the JSON into rows and, through
 * addResponseActionsToJson, getActionColumns and putAction, adds the question's configured actions
 * to each answer. setResponse stores the answers and nextQuestion fetches the following question.
 * On completion executeCommand looks up the command by type, merges the context JSON with every
 * stored answer into named arguments, and runs it.
 */
package com.belberen.wmd.rpweb;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.server.exec.ResultsAccumulator;
import com.belberen.moca.util.MocaUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessQuestionResponse {

    private final MocaContext _moca;

    public ProcessQuestionResponse() {
        _moca = MocaUtils.currentContext();
    }

    /**
     * 
     * This function will store the responses and retrieve next question for
     * questionnaire. When questionnaire completes, this function will execute
     * the associated command.
     * 
     */
    public MocaResults processResponse(String responseId, String questionSet,
            String context, String responseObject, String mode)
            throws MocaException {

        MocaResults nextQuestionResults = new SimpleResults();

        // Without answers, the first question of the set is returned. Otherwise each answer row is
        // stored and followed up, and the next-question results of all rows are collected into one
        // result.
        if (responseObject != null && responseObject.length() > 0) {

            MocaResults responseObjectResults = new SimpleResults();
            ResultsAccumulator resAcc = new ResultsAccumulator();

            responseObjectResults = convertJsonToMocaResults(responseId,
                    questionSet, responseObject);

            while (responseObjectResults.next()) {
                // Rows with a negative question_id are not stored but still drive a next-question
                // lookup, where -1 means no question filter.
                if (responseObjectResults.getInt("question_id") > -1) {
                    setResponse(
                            responseId,
                            responseObjectResults
                                    .getInt("question_id"),
                            questionSet,
                            responseObjectResults
                                    .getInt("resp_path"),
                            responseObjectResults
                                    .getString("response"));
                }

                // Read as strings and parsed here but read with getInt above; both come from the
                // integer columns filled by convertJsonToMocaResults.
                resAcc.addResults(nextQuestion(
                        questionSet,
                        Integer.parseInt(responseObjectResults
                                .getString("question_id")),
                        Integer.valueOf(Integer
                                .parseInt(responseObjectResults
                                        .getString("resp_path")))));
            }

            nextQuestionResults = resAcc.getResults();
        } else {
            nextQuestionResults = nextQuestion(questionSet);
        }
        // Zero rows means nextQuestion found nothing for any answer, since it turns
        // NotFoundException into an empty result, and that marks the questionnaire complete. Mode
        // "update" picks the command of type "U"; any other mode, null included, picks "C".
        if (nextQuestionResults.getRowCount() == 0) {
            if (mode != null && mode.length() > 0 && mode.equals("update")) {
                executeCommand(responseId, questionSet, context,
                        "U");
            } else {
                executeCommand(responseId, questionSet, context,
                        "C");
            }
        }
        return nextQuestionResults;
    }

    /**
     * 
     * This function will execute questionnaire command, if defined any.
     * 
     */
    private void executeCommand(String responseId, String questionSet,
            String context, String commandType) throws MocaException {

        // get command for given questionnaire and given command type
        MocaResults responseCommandResults = new SimpleResults();
        responseCommandResults = getQuestionnaireCommand(questionSet,
                commandType);

        // A missing command of this type, or no stored answers, ends the step without running
        // anything.
        if (responseCommandResults.getRowCount() == 0) {
            return;
        }

        // Only the first command row is used.
        responseCommandResults.next();

        // get all responses
        MocaResults responseResults = new SimpleResults();
        responseResults = getAllResponses(responseId, questionSet);

        if (responseResults.getRowCount() == 0) {
            return;
        }

        // context(original argument passed) and responses are json data
        HashMap<String, Object> mocaArgs = new HashMap<String, Object>();
        mocaArgs = getMocaArgs(context);
        // Answer keys are added after the context keys, so an answer replaces a context value of
        // the same name, and among answers a later row replaces an earlier one.
        mocaArgs.putAll(getMocaArgs(responseResults));

        // execute command
        try {
            _moca.executeCommand(responseCommandResults
                    .getString("cmd"), mocaArgs);
        } catch (MocaException ex) {
            _moca.trace(String
                    .format("Failed while executing questionnaire command: Command Name : %s, Moca Args : %s ",
                            responseCommandResults
                                    .getString("cmd"),
                            mocaArgs.values()));
            throw ex;
        }
    }

    /**
     * This function will store response.
     * 
     */
    private void setResponse(String responseId, Integer questionId,
            String questionSet, Integer responsePath, String response)
            throws MocaException {
        // The stored response is the JSON text built by convertJsonToMocaResults, including any
        // actions added to it.
        try {
            _moca.executeCommand("set response    where resp_id = @resp_id      and question_id = @question_id      and question_set = @question_set      and resp_path = @resp_path      and response = @response ",
                    new MocaArgument("resp_id",
                            responseId), new MocaArgument(
                            "question_id", questionId),
                    new MocaArgument("question_set",
                            questionSet), new MocaArgument(
                            "resp_path", responsePath),
                    new MocaArgument("response", response));
        } catch (MocaException ex) {
            _moca.trace(String
                    .format("Failed to set response: responseId %s, questionId %s, questionSet %s, responsePath %s, response %s ",
                            responseId, questionId, questionSet, responsePath,
                            response));
            throw ex;
        }
    }

    /**
     * This function will return the next question of questionnaire.
     * 
     */
    private MocaResults nextQuestion(String questionSet) throws MocaException {
        // default question id - get first question of questionnaire
        return nextQuestion(questionSet, -1, Integer.valueOf(-1));
    }

    /**
     * This function will return the next question for given question id and
     * response path.
     * 
     */
    private MocaResults nextQuestion(String questionSet, int questionId,
            Integer responsePath) throws MocaException {
        HashMap<String, Object> mocaArgs = new HashMap<String, Object>();
        MocaResults nextQuestionResults = new SimpleResults();
        String nextQuestionCommand = "get next question    where question_set = @question_set ";
        mocaArgs.put("question_set", questionSet);
        // A value of -1 or below drops that filter, so (-1, -1) asks for the set's first question,
        // as the one-argument overload does.
        if (questionId > -1) {
            nextQuestionCommand += " and question_id = @question_id ";
            mocaArgs.put("question_id", questionId);
        }
        if (responsePath.intValue() > -1) {
            nextQuestionCommand += " and resp_path = @resp_path ";
            mocaArgs.put("resp_path", responsePath);
        }
        try {
            nextQuestionResults = _moca.executeCommand(nextQuestionCommand,
                    mocaArgs);
        } catch (NotFoundException e) {
            // Not finding a question is only traced and returns an empty SimpleResults, which
            // processResponse counts as completion.
            _moca.trace(String
                    .format("No next question found for: questoinSet %s, questionId %s, responsePath %s ",
                            questionSet, questionId, responsePath));
        } catch (MocaException ex) {
            _moca.trace(String
                    .format("Failed to get the next question: questoinSet %s, questionId %s, responsePath %s ",
                            questionSet, questionId, responsePath));
            throw ex;
        }
        return nextQuestionResults;
    }

    /**
     * This function will return questionnaire command.
     * 
     */
    private MocaResults getQuestionnaireCommand(String questionSet,
            String commandType) throws MocaException {
        MocaResults commandResults = new SimpleResults();
        try {
            commandResults = _moca
                    .executeCommand(
                            "get questionnaire command    where question_set = @question_set      and cmd_type = @cmd_type ",
                            new MocaArgument("question_set",
                                    questionSet), new MocaArgument(
                                    "cmd_type",
                                    commandType));
        } catch (NotFoundException e) {
            // A missing command yields an empty result, so executeCommand returns without running
            // anything.
            _moca.trace(String
                    .format("No command defined for questionnaire: questionSet %s, commandType %s ",
                            questionSet, commandType));
        } catch (MocaException ex) {
            _moca.trace(String.format(
                    "Failed while getting command for: questionSet %s, commandType %s ",
                    questionSet, commandType));
            throw ex;
        }
        return commandResults;
    }

    /**
     * This function will return the all responses for given response id and
     * question set.
     * 
     */
    private MocaResults getAllResponses(String responseId, String questionSet)
            throws MocaException {
        MocaResults responseResults = new SimpleResults();
        try {
            // Uses :name bind variables as executeSQL expects, unlike the @name arguments of the
            // commands. Only the response column is selected, and getMocaArgs reads it.
            responseResults = _moca
                    .executeSQL("select response   from question_response  where resp_id = :resp_id    and question_set = :question_set ",
                            new MocaArgument("resp_id",
                                    responseId), new MocaArgument(
                                    "question_set",
                                    questionSet));
        } catch (NotFoundException e) {
            // No stored answers yields an empty result, and the command is skipped.
            _moca.trace(String.format(
                    "No responses found for: questionSet %s, responseId %s ",
                    questionSet, responseId));
        } catch (MocaException ex) {
            _moca.trace(String
                    .format("Failed while getting responses for: questionSet %s, responseId %s ",
                            questionSet, responseId));
            throw ex;
        }
        return responseResults;
    }

    /**
     * This function will return the moca arguments from json data.
     * 
     */
    private HashMap<String, Object> getMocaArgs(String json) {
        // Invalid JSON is traced and gives an empty map. The length check matters because
        // JSONObject.getNames returns null for an empty object. optString turns every value into
        // text, so numbers become strings and nested objects become their JSON text.
        HashMap<String, Object> mocaArgs = new HashMap<String, Object>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            _moca.trace("JSON Data: " + json + " is not valid.");
        }
        if (jsonObject != null && jsonObject.length() > 0) {
            for (String name : JSONObject.getNames(jsonObject)) {
                mocaArgs.put(name, jsonObject.optString(name, ""));
            }
        }
        return mocaArgs;
    }

    /**
     * 
     * This function will return the moca arguments from moca results.
     * 
     */
    private HashMap<String, Object> getMocaArgs(MocaResults results) {
        HashMap<String, Object> mocaArgs = new HashMap<String, Object>();

        // Advances the cursor through all rows, merging each stored answer's keys into one map.
        while (results.next()) {
            mocaArgs.putAll(getMocaArgs(results
                    .getString("response")));
        }
        return mocaArgs;
    }

    /**
     * This function will return json object array in moca result format.
     *
     */
    private MocaResults convertJsonToMocaResults(String responseId,
            String questionSet, String responseObject) {
        EditableResults results = _moca.newResults();
        results.addColumn("resp_id", MocaType.STRING,
                32);
        results.addColumn("question_set", MocaType.STRING,
                32);
        results.addColumn("question_id", MocaType.INTEGER);
        results.addColumn("resp_path",
                MocaType.INTEGER);
        results.addColumn("response", MocaType.STRING, 32);

        // Invalid JSON is traced and yields a result with the columns but no rows, so nothing is
        // stored.
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(responseObject);
        } catch (JSONException e) {
            _moca.trace("JSON Data: " + responseObject + " is not valid.");
        }

        // Each element must be an object with integer question_id and resp_path and an object
        // response; an element failing any of these is traced and skipped while the rest are kept.
        // For example [{"question_id":3,"resp_path":1,"response":{"a":"x"}}] gives one row whose
        // response is {"a":"x"} plus any affirmative actions of question 3.
        for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(index);

                Integer questionId = jsonObject.getInt("question_id");
                Integer responsePath = jsonObject.getInt("resp_path");

                // Runs one SQL lookup per element before its row is added.
                JSONObject response = addResponseActionsToJson(
                        jsonObject.getJSONObject("response"), questionId,
                        questionSet, responsePath);

                results.addRow();
                results.setValue("resp_id", responseId);
                results.setValue("question_set",
                        questionSet);
                results.setValue("question_id",
                        questionId);
                results.setValue("resp_path",
                        responsePath);
                results.setValue("response",
                        response.toString());
            } catch (JSONException e) {
                _moca.trace("JSON exception occurred in convertJsonToMocaResults");
            }
        }
        return results;
    }

    /**
     * This function will add the response actions to json object, if question
     * column has any response actions for given path.
     *
     */
    private JSONObject addResponseActionsToJson(JSONObject response,
            Integer questionId, String questionSet, Integer responsePath) {
        MocaResults actionsReults = new SimpleResults();
        actionsReults = getActionColumns(questionId, questionSet);
        // Only the first row is read. resp_path 1 takes the affirmative action column and 0 the
        // negative one; any other path, a null column or a missing question row leaves the
        // response unchanged.
        if (actionsReults.getRowCount() > 0) {
            actionsReults.next();
            if (responsePath == 1
                    && !actionsReults
                            .isNull("resp_path_aff_act")) {
                response = putAction(response, actionsReults,
                        "resp_path_aff_act");
            } else if (responsePath == 0
                    && !actionsReults
                            .isNull("resp_path_neg_act")) {
                response = putAction(response, actionsReults,
                        "resp_path_neg_act");
            }
        }
        return response;
    }

    /**
     * This function will put actions into json object from action columns of
     * question
     *
     */
    private JSONObject putAction(JSONObject response,
            MocaResults actionsReults, String actionPath) {
        // action 0 : question_ref_id, 1 : question response
        // Reading resp_path_aff_act or resp_path_neg_act of question_mst -
        // action1:value1,action2:value2...
        String[] actions = actionsReults.getString(actionPath).split(",");
        // The column holds "key:value,key:value". "ref:12,ans:Y" adds ref="12" and ans="Y",
        // replacing keys of the same name. Only the first two parts of an entry are used. An entry
        // without ':' is traced and skipped.
        for (String action : actions) {
            String[] options = action.split(":");
            if (options.length < 2) {
                _moca.trace("Action entry: " + action + " is not valid.");
                continue;
            }
            try {
                // putOpt adds the pair to the same object and returns it, so the reassignment
                // keeps the object that the caller passed in.
                response = response.putOpt(options[0], options[1]);
            } catch (JSONException e) {
                _moca.trace("Putting action into JSON Object failed.");
            }
        }
        return response;
    }

    /**
     * This function will return the action columns of given question from
     * question master.
     *
     */
    private MocaResults getActionColumns(Integer questionId, String questionSet) {
        MocaResults actionsResults = new SimpleResults();
        try {
            actionsResults = _moca
                    .executeSQL("select resp_path_aff_act,        resp_path_neg_act   from question_mst q  where question_id = :question_id    and question_set = :question_set ",
                            new MocaArgument(
                                    "question_id",
                                    questionId), new MocaArgument(
                                    "question_set",
                                    questionSet));
        } catch (NotFoundException e) {
            _moca.trace(String.format(
                    "No responses actions for: questionId %s, questionSet %s ",
                    questionId, questionSet));
        } catch (MocaException ex) {
            // Failures other than a missing row are also traced and not rethrown, so a failed
            // query only means no actions are added.
            _moca.trace(String
                    .format("Failed to get the action columns resp_path_aff_act and resp_path_neg_act for: questionId %s, questionSet %s ",
                            questionId, questionSet));
        }
        return actionsResults;
    }
}
