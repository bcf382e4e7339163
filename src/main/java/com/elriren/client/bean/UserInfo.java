package com.elriren.client.bean;

import java.io.Serializable;

/**
 * Held by LoginActivity; nothing reads it.
 */
public class UserInfo implements Serializable {
}
