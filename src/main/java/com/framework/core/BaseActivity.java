/*
 * Abstract root activity built on AppCompatActivity; it adds no members of its own.
 */
package com.framework.core;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
}
