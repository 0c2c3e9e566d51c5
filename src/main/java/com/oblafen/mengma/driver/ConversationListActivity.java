/*
 * Conversation list screen: onCreate only inflates the conversationlist layout, with no toolbar
 * setup or other logic.
 */
package com.oblafen.mengma.driver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.oblafen.mengma.R;

public class ConversationListActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);
    }
}
