/*
 * A minimal game activity that is also the SDK's callback. onCreate shows a TextView log and
 * starts the SDK with itself as listener, and a successful start triggers the SDK login. Every
 * callback is printed and appended to the log, which ExampleHostRunner reads to know the login
 * finished.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;

/**
 * An example host: a game's activity that starts the SDK, opens its login screen once the start
 * is done, and shows what the SDK tells the game.
 */
public class GameActivity extends Activity implements QuickGameManager.SDKCallback {

    TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = new TextView(this);
        log.setText("Example game\n");
        setContentView(log);
        QuickGameManager.getInstance().init(this, "demo", this);
    }

    private void show(String line) {
        System.out.println("[game] " + line);
        log.append(line + "\n");
    }

    @Override
    public void onInitFinished(boolean success, String error) {
        show("onInitFinished success=" + success + " " + error);
        if (success) {
            // Login is asked for only after a successful start; a failed start is just logged.
            SDKImpl.getInstance().login(this);
        }
    }

    @Override
    public void onLoginFinished(QGUserData data, QGUserHolder holder) {
        // data may be null, and then only the state code is shown.
        show("onLoginFinished stateCode=" + holder.getStateCode()
                + (data != null ? " uid=" + data.getUid() + " name=" + data.getUsername() : ""));
    }

    @Override
    public void onLogout() {
        show("onLogout");
    }

    @Override
    public void onGooglePlaySub(String text, String detail, boolean flag, boolean extraFlag) {
        show("onGooglePlaySub " + text);
    }
}
