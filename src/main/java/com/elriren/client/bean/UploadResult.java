/*
 * Id and relative path of an uploaded item; toString prints both in quotes.
 */
package com.elriren.client.bean;

public class UploadResult {
    public String id;
    public String relativePath;

    @Override
    public String toString() {
        return "UploadResult{" +
                "id='" + id + '\'' +
                ", relativePath='" + relativePath + '\'' +
                '}';
    }
}
