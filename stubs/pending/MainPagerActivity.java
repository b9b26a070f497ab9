package com.ericsson.mbbmeasurement.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build-time placeholder, not a stand-in for outside code: the real
 * src/main/java/.../activity/MainPagerActivity.java stays on the pom's exclusion list until its
 * pages (AboutUsFragment, SettingsFragment) compile, yet the start screens open it by class.
 * It lies outside the package's folder so that the exclusion does not hide it too; delete this
 * file when the real one leaves the exclusion list (javac then reports a duplicate class).
 */
public class MainPagerActivity extends AppCompatActivity {
}
