/*
 * Shows a rating prompt with three actions: open the app's store listing, open the feedback
 * screen, or close. Rating and feedback both call RatingPromptHelper.markRated before leaving;
 * close only logs an event. Views are looked up and styled in onCreate, which Dialog runs the
 * first time it is shown.
 */
package com.belribex.magical;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.artists.R;
import com.belribex.magical.ui.FeedbackActivity;

public final class RatingDialog extends Dialog implements View.OnClickListener {
    private ImageView closeView;
    private ConstraintLayout rootLayout;
    private TextView feedbackView;
    private TextView ratingView;

    /**
     * Kept because analytics, the package manager lookup and starting other screens all use the
     * Activity rather than the dialog itself.
     */
    private Activity activity;

    public RatingDialog(Activity context) {
        super(context, R.style.dp);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b7);
        rootLayout = findViewById(R.id.d3);
        ratingView = findViewById(R.id.c0);
        feedbackView = findViewById(R.id.ci);
        closeView = findViewById(R.id.h4);
        // Each chain passes a radius of 4 and a solid ARGB fill: opaque white for the root, light
        // grey for feedback, amber for rating.
        DrawableBuilder.getInstance().radius(activity, 4).solid(0xFFFFFFFF).into(rootLayout);
        DrawableBuilder.getInstance().radius(activity, 4).solid(0xFFE9E9E9).into(feedbackView);
        DrawableBuilder.getInstance().radius(activity, 4).solid(0xFFFFC44D).into(ratingView);
        closeView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        ratingView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c0:
                // Analytics errors are caught and dropped so that logging cannot stop the action
                // that follows.
                try {
                    AnalyticsHelper.logEvent(activity, "rating_go_rating");
                } catch (Exception e) {
                }
                // Runs before the store lookup, so it happens even when no store app opens.
                RatingPromptHelper.markRated(activity);
                try {
                    String packageName = activity.getPackageName();
                    if (TextUtils.isEmpty(packageName)) {
                        // Breaking here leaves the switch before dismiss, so in this case the
                        // dialog stays open.
                        break;
                    }
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    // Pinning the intent to com.android.vending means resolveActivity returns null
                    // when that app is absent. That case shows the toast instead of opening
                    // another handler.
                    String billingVendor = "com.android.vending";
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (!TextUtils.isEmpty(billingVendor)) {
                        intent.setPackage(billingVendor);
                    }
                    ComponentName info = intent.resolveActivity(activity.getPackageManager());
                    if (info != null) {
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.cv), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            case R.id.ci:
                try {
                    AnalyticsHelper.logEvent(activity, "rating_go_feedback");
                } catch (Exception e) {
                }
                // Marked before the feedback screen starts, matching the rating path.
                RatingPromptHelper.markRated(activity);
                FeedbackActivity.start(activity);
                dismiss();
                break;
            case R.id.h4:
                try {
                    AnalyticsHelper.logEvent(activity, "rating_close");
                } catch (Exception e) {
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Returns this so it can be chained after the constructor; back presses and outside taps then
     * no longer close the dialog.
     */
    public RatingDialog disableCancel() {
        super.setCancelable(false);
        return this;
    }

    @Override
    public void show() {
        super.show();
    }
}
