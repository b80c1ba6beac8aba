/*
 * Shows the title screen and asks a news server for an item in the background. The start button
 * opens the story and finishes this activity, so back does not return here. The news request is
 * tagged with the activity, and onDestroy uses that tag to cancel it. An answer that holds a "url"
 * opens a single NewsDialogFragment.
 */
package org.telnorex.ihoops;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.telnorex.ihoops.manager.ConnectionManager;
import org.telnorex.ihoops.manager.LocalizationManager;
import org.telnorex.ihoops.ui.Utils;

/**
 * The title screen: the game's title, a start button that opens the story, and the news item when
 * the news server has one.
 */
public class TitleActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);

        Utils.setFont(this, (TextView) findViewById(R.id.tv_title));

        Button btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setText(LocalizationManager.getInstance(this).getStringFor("Start"));
        Utils.setFont(this, btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TitleActivity.this, MainActivity.class));
                // Finishing here removes the title screen from the back stack.
                finish();
            }
        });

        // Without an answer the title screen works as before.
        ConnectionManager.sharedManger(this).requestNews(getString(R.string.news_url), this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject news) {
                // The tag lookup keeps a second dialog from being added while one is already shown
                // under that tag.
                if (news.has("url") && getSupportFragmentManager().findFragmentByTag("NewsDialogFragment") == null) {
                    NewsDialogFragment dialog = new NewsDialogFragment();
                    dialog.setNews(news);
                    // commitAllowingStateLoss lets an answer that arrives after the activity's
                    // state is saved still add the dialog instead of throwing.
                    getSupportFragmentManager().beginTransaction().add(dialog, "NewsDialogFragment").commitAllowingStateLoss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag keeps the news listeners from running after the activity is destroyed.
        ConnectionManager.sharedManger(this).getQueue().cancelAll(this);
        super.onDestroy();
    }
}
