/*
 * Empty activity that adds nothing to BaseActivity.
 */
package com.elriren.client.ui.user;

import com.elriren.client.BaseActivity;

public class NoteActivity extends BaseActivity {
}
