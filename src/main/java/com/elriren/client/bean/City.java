/*
 * Serializable holder of two short strings and a selection flag.
 */
package com.elriren.client.bean;

import java.io.Serializable;

public class City implements Serializable {
    public String g;
    public String n;
    public boolean select;
}
