/*
 * Group conversation screen whose toolbar title comes from the "title" query parameter of the
 * launching intent's data URI. The toolbar's up arrow works like the back key. The intent must
 * carry a data URI, because getData is dereferenced without a check.
 */
package com.oblafen.mengma.driver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.oblafen.mengma.R;

public class ConversationGroupActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it=getIntent();
        String title=it.getData().getQueryParameter("title");
        setContentView(R.layout.conversation_group);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing "title" parameter gives a null title.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (up) item goes back, just like the back key, instead of going to a
                // parent activity.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
