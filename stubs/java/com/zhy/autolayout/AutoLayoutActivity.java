// Stand-in for AutoLayout (com.zhy:autolayout): the base activity of the screens that scale their
// layouts to a design size. Here it is a plain AppCompatActivity and needs no manifest meta-data.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
