/*
 * One check telling whether the implementing object is valid.
 */
package com.torrelia.login;

public interface Verifiable {
    boolean isValid();
}
