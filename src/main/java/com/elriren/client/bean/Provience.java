/*
 * Holds two short strings, a selection flag and an array of City.
 */
package com.elriren.client.bean;

public class Provience {
    public String g;
    public boolean select;
    public String n;
    public City[] cities;


}
