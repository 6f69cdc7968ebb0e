/*
 * Hosts an UpgradesFragment in the container view below a toolbar with an Up button. The fragment
 * is saved through the fragment manager under "currentFragment" and looked up again on recreation,
 * so the existing instance is shown instead of a new one. Activity results are passed on to it,
 * and Back or Up closes the screen.
 */
package com.solrezo.lgapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.solrezo.lgapp.common.base.BaseActivity;

public class UpgradeActivity extends BaseActivity {

    Fragment fragment;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initiate fragment.
        if (savedInstanceState != null)
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
        else
            fragment = new UpgradesFragment();
        // On recreation this commits the restored fragment into the same container again.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }


    @Override
    public void onBackPressed() {
        // Back finishes the activity outright instead of popping fragments.
        finish();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // putFragment needs the fragment to be added to this manager; onCreate reads it back under
        // the same key.
        getSupportFragmentManager().putFragment(outState, "currentFragment", fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so results of requests the fragment started reach it.
        fragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_support, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
