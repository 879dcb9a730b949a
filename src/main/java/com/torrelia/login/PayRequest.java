/*
 * Starts a token login and a third-party login through AccountApi and reports each outcome to the
 * Callback held by ReferenceHolder, dropping it when getReference returns null; thirdLogin passes
 * its five arguments through unchanged.
 */
package com.torrelia.login;

import org.json.JSONObject;

public class PayRequest extends ReferenceHolder {

    /**
     * 统一回调接口
     */
    public interface Callback {
        /**
         * Called only by thirdLogin's success path; the reply JSON is not passed on.
         */
        void onComplete();

        void onError(String msg);

        void onFailure(String msg);

        /**
         * Called only by tokenLogin's success path.
         */
        void onTokenLoginSuccess();
    }

    // 构造函数
    public PayRequest(Callback callback) {
        super(callback);
    }

    public void tokenLogin(String authToken) {
        // Success calls onTokenLoginSuccess whatever the JSON contains. A failure goes to onError.
        AccountApi.INSTANCE.tokenLogin(authToken, new ResultCallback() {
            @Override
            public void onSuccess(Object json) {
                // The cast throws ClassCastException if AccountApi delivers anything but a
                // JSONObject.
                handleResult((JSONObject) json);
            }

            @Override
            public void onFailed(ApiException2 ex) {
                if (getReference() != null)
                    ((Callback) getReference()).onError(ex.getErrorMessage());
            }

            public void handleResult(JSONObject json) {
                if (getReference() != null)
                    ((Callback) getReference()).onTokenLoginSuccess();

            }
        });
    }

    public void thirdLogin(String openType, String uid, String userName, String accessToken, String appToken) {
        AccountApi.INSTANCE.thirdLogin(openType, uid, userName, accessToken, appToken, new ResultCallback() {
            @Override
            public void onSuccess(Object json) {
                handleResult((JSONObject) json);
            }

            @Override
            public void onFailed(ApiException2 ex) {
                // Unlike tokenLogin, a failed third-party login reports through onFailure rather
                // than onError.
                if (getReference() != null)
                    ((Callback) getReference()).onFailure(ex.getErrorMessage());
            }

            public void handleResult(JSONObject json) {
                if (getReference() != null)
                    ((Callback) getReference()).onComplete();
            }
        });
    }
}
