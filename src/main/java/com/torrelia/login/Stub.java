/*
 * Offers one static method that takes any object and does nothing.
 */
package com.torrelia.login;

/**
 * 空方法占位类，无具体逻辑
 */
public abstract class Stub {

    public static void noOp(Object unused) {
    }
}
