/*
 * Starts two AccountApi login calls and passes each outcome to the Callback given at construction,
 * which ReferenceHolder keeps and getReference reads back when the reply arrives; a reply is
 * dropped when getReference returns null.
 */
package com.torrelia.login;

import org.json.JSONObject;

public class ActionRequest extends ReferenceHolder {

    /**
     * tokenLogin only ever calls onTokenLoginSuccess or onError, and facebookLogin only onComplete
     * or onFailure, so a caller that uses both must implement all four.
     */
    public interface Callback {
        void onComplete();

        void onError(String msg);

        void onFailure(String msg);

        void onTokenLoginSuccess();
    }

    public ActionRequest(Callback callback) {
        super(callback);
    }

    public void tokenLogin(String authToken) {
        // Any successful response calls onTokenLoginSuccess without looking at the JSON. A failure
        // goes to onError.
        AccountApi.INSTANCE.tokenLogin(authToken, new ResultCallback() {
            @Override
            public void onSuccess(Object json) {
                // The cast assumes AccountApi hands over a JSONObject; any other type throws
                // ClassCastException here.
                handleResult((JSONObject) json);
            }

            @Override
            public void onFailed(ApiException2 ex) {
                // When getReference returns null the outcome is lost; nothing retries or queues
                // it.
                if (getReference() != null)
                    ((Callback) getReference()).onError(ex.getErrorMessage());
            }

            public void handleResult(JSONObject json) {
                if (getReference() != null)
                    ((Callback) getReference()).onTokenLoginSuccess();
            }
        });
    }

    public void facebookLogin(String uid, String userName, String accessToken) {
        // Fixed "6" as the first argument and "" as the last. A failure goes to onFailure, not
        // onError as in tokenLogin.
        AccountApi.INSTANCE.thirdLogin("6", uid, userName, accessToken, "", new ResultCallback() {
            @Override
            public void onSuccess(Object json) {
                handleResult((JSONObject) json);
            }

            @Override
            public void onFailed(ApiException2 exception) {
                if (getReference() != null)
                    ((Callback) getReference()).onFailure(exception.getErrorMessage());
            }

            public void handleResult(JSONObject json) {
                if (getReference() != null)
                    ((Callback) getReference()).onComplete();
            }
        });
    }
}
