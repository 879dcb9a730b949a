/*
 * The contract the registration screen uses to reach its host: one call submits the form, and the
 * other asks for a mailed code.
 */
package com.torrelia.login;

/**
 * What RegisterFragment hands to its host activity: the filled-in registration, and the request
 * for a mail code (type 1, register).
 */
public interface RegisterListener {

    void commitDetails(String email, String password, String code, String inviteCode);

    void sendCode(String email, int type);
}
