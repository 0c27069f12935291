/*
 * Error record whose type and info fields toJson writes into a JSONObject under the keys errorType
 * and errorInfo.
 */
package com.dortara.content;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReport extends JsonObjectWrapper {

    public int errorType;
    public String errorInfo;

    @Override
    final JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("errorType", errorType);
            jsonObj.put("errorInfo", errorInfo);
        } catch (JSONException e) {
            ErrorReporter.reportError(ErrorReporter.errorCode261, e.getMessage(), e);
        }
        return jsonObj;
    }

}
