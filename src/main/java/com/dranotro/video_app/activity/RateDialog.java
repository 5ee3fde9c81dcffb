/*
 * A Dialog made only through its Builder, whose fields the constructor and submit read directly,
 * so title, colour, link and stars should be set before build. The constructor inflates
 * dialog_rate, wires "later" to a plain dismiss, and wires "submit" to the RatingBar's current
 * value.
 */
package com.dranotro.video_app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranotro.video_app.R;

/**
 * Asks for a star rating; a rating of at least the builder's stars opens the store link and marks
 * the app as rated ("isAppRated"), so the dialog is not shown again.
 */
public class RateDialog extends Dialog {
    private final Builder builder;

    private RateDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setContentView(R.layout.dialog_rate);
        TextView title = findViewById(R.id.rate_title);
        title.setText(builder.title);
        // colorRes must be a colour resource id; it is resolved here, not stored.
        title.setTextColor(ContextCompat.getColor(builder.context, builder.colorRes));
        findViewById(R.id.rate_later).setOnClickListener(view -> dismiss());
        Button submit = findViewById(R.id.rate_submit);
        submit.setOnClickListener(view -> submit(((RatingBar) findViewById(R.id.rate_bar)).getRating()));
    }

    private void submit(float rating) {
        // RatingBar gives a float: with stars 4, ratings 4.0 and 4.5 pass while 3.5 only closes
        // the dialog, and stars left at 0 lets every rating pass.
        if (rating >= builder.stars) {
            new RatingPrefs(getContext()).setRated("isAppRated");
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.link)));
        }
        // Runs on both branches, so a low rating just closes the dialog.
        dismiss();
    }

    public static class Builder {
        private final Context context;
        private String title;
        private int colorRes;
        private String link;
        private int stars;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setColor(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setStars(int stars) {
            this.stars = stars;
            return this;
        }

        public RateDialog build() {
            return new RateDialog(this);
        }
    }
}
