/*
 * Named choice with a selection flag that starts false.
 */
package com.elriren.client.bean;

public class Option {

    public boolean select;
    public String name;

    public Option(String s) {
        name = s;
    }
}
