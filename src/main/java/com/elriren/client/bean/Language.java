/*
 * Pairs a language label with an id and a selection flag.
 */
package com.elriren.client.bean;

public class Language {

    public String language;
    public String id;
    public boolean select;

    public Language(String lan, String id) {
        this.language = lan;
        this.id = id;
    }
}
