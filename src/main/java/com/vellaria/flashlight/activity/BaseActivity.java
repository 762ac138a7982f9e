package com.vellaria.flashlight.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity
 */
public class BaseActivity  extends AppCompatActivity {

}
