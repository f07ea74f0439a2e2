/*
 * Turns the JSON params string of a recognition event into a small result object. parseJson fills
 * the type and the recognised texts, and the three is-methods compare the stored type with the
 * known type strings. Malformed JSON is logged and still yields an object holding whatever was
 * read before the error.
 */
package com.torvatec.xiaoshihuoban.asr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The params of Baidu's "asr.partial" event: the texts in results_recognition and in result_type
 * whether they are a partial, final or semantic (nlu) result.
 */
public class RecogResult {

    private static final String TYPE_PARTIAL = "partial_result";
    private static final String TYPE_FINAL = "final_result";
    private static final String TYPE_NLU = "nlu_result";

    /**
     * Starts as an empty array, not null, so callers can loop over it when the JSON has no
     * results_recognition array.
     */
    private String[] resultsRecognition = new String[0];
    /**
     * An empty type matches none of the three checks, so an unparsed result counts as neither
     * partial, final nor nlu.
     */
    private String resultType = "";

    public static RecogResult parseJson(String jsonStr) {
        RecogResult result = new RecogResult();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optString gives an empty string when the key is missing, keeping resultType
            // non-null.
            result.resultType = json.optString("result_type");
            JSONArray arr = json.optJSONArray("results_recognition");
            if (arr != null) {
                String[] texts = new String[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    texts[i] = arr.getString(i);
                }
                // The array is swapped in only after the loop, so an error inside it keeps the
                // empty array rather than a half-filled one.
                result.resultsRecognition = texts;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public boolean isPartialResult() {
        return TYPE_PARTIAL.equals(resultType);
    }

    public boolean isFinalResult() {
        return TYPE_FINAL.equals(resultType);
    }

    public boolean isNluResult() {
        return TYPE_NLU.equals(resultType);
    }
}
