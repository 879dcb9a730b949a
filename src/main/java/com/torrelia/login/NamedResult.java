/*
 * Carries one named outcome: a name, a success flag and optional data, which toString joins with
 * slashes.
 */
package com.torrelia.login;

public class NamedResult {
    public String name;
    /**
     * Neither constructor sets this flag, so it starts false.
     */
    public boolean result;
    public String data;

    public NamedResult(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "name=" + name + "/result=" + result + "/data=" + data;
    }

    public NamedResult(String name, String data) {
        this.name = name;
        this.data = data;
    }
}
