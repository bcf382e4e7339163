/*
 * Serializable image reference, id plus relative path, embedded in posts and users.
 */
package com.elriren.client.bean;

import java.io.Serializable;

public class Pic implements Serializable {
    /**
     * id : string
     * relativePath : string
     */

    public String id;
    public String relativePath;
}
