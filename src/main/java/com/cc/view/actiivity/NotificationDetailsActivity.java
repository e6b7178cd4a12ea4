/*
 * Shows one notification passed in through Intent string extras: a short message, the full text
 * and an optional link. The link label is made visible only when the "is_link" extra equals "1",
 * and tapping it opens CamWebViewActivity with the link URL and a fixed title. A custom action bar
 * holds the title and a close button that finishes the activity.
 */
package com.cc.view.actiivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evbelio.app.R;
import com.squareup.picasso.Picasso;

public class NotificationDetailsActivity extends BaseActivity1 implements View.OnClickListener {

    private TextView mShortMessageTextView;
    private TextView mMessageTextView;
    private TextView mLinkTextView;
    private String linkUrl = "";
    private String notification_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_notification);
        // The action bar is set up right after the content view and before the text views are
        // filled.
        setUpActionBar();
        mShortMessageTextView = (TextView) findViewById(R.id.textViewShortMsg);
        mMessageTextView = (TextView) findViewById(R.id.textViewMsgDetail);
        mLinkTextView = (TextView) findViewById(R.id.textViewClickHere);

        notification_id = getIntent().getStringExtra("notification_id");
        mShortMessageTextView.setText(getIntent().getStringExtra("short_message"));
        mMessageTextView.setText(getIntent().getStringExtra("message"));
        linkUrl = getIntent().getStringExtra("link");
        mLinkTextView.setText("Click Here");
        // This branch only ever turns the label on; when "is_link" is not "1", the label keeps
        // whatever visibility the layout gives it.
        if (getIntent().getStringExtra("is_link").equals("1")) {
            mLinkTextView.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the label stays hidden, and a hidden view receives no
        // taps.
        mLinkTextView.setOnClickListener(this);


    }

    private void setUpActionBar() {
        // The view is inflated with no parent, so the action bar supplies its layout once it is
        // set as the custom view.
        View customView = getLayoutInflater().inflate(R.layout.actionbar_notification_details, null);
        TextView mTitle = (TextView) customView.findViewById(R.id.titleTv);
        ImageButton close = (ImageButton) customView.findViewById(R.id.closeBtn);
        close.setVisibility(View.VISIBLE);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Picasso loads the close drawable into the button.
        Picasso.with(this).load(R.drawable.close).into(close);
        mTitle.setText("Notifications");
        getSupportActionBar().setCustomView(customView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_drawable));
        // setDisplayOptions with a single flag replaces every display option, so only the custom
        // view stays enabled, overriding the home-as-up and title settings made just above.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this switch handles the link label.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.textViewClickHere:
                try {
                    Intent intent = new Intent(this, CamWebViewActivity.class);
                    // linkUrl is passed on exactly as it arrived in the "link" extra.
                    intent.putExtra("url", linkUrl);
                    intent.putExtra("title", "Notifications");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
