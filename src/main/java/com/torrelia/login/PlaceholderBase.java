/*
 * Declares an abstract class with no fields, constructors or methods.
 */
package com.torrelia.login;

public abstract class PlaceholderBase {
}
