/*
 * Plain holder of four public string fields, with no behaviour.
 */
package com.elriren.client.bean;

public class AmendmentBean {

    public String status;
    public String info;
    public String infocode;
    public String locations;

}
