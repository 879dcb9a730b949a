/*
 * Callbacks for when a trash request starts and when it fails.
 */
package com.torrelia.login;

public interface TrashAccountView {

    public void onTrashStart();
    public void onTrashError(String errorStr);
}
