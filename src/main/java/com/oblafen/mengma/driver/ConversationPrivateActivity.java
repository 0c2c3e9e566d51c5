/*
 * Private conversation screen: it inflates the same conversation_group layout as the group screen,
 * without any toolbar setup.
 */
package com.oblafen.mengma.driver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.oblafen.mengma.R;

public class ConversationPrivateActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_group);
    }
}
