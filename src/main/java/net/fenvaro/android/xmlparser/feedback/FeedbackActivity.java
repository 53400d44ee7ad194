/*
 * Collects free text on one screen and hands it to a mail app through an ACTION_SENDTO intent. The
 * subject is built from the app's name. The body appends the app name, the device maker and model,
 * the Android release and the type extra given by intentToFeedback. send is wired to the send
 * button in onCreate and closes the screen only once a mail app has taken the intent.
 */
package net.fenvaro.android.xmlparser.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.promotionsdk.R;

/**
 * Lets the user write feedback and sends it by mail, with the app, the device and the feedback
 * type appended.
 */
public class FeedbackActivity extends AppCompatActivity {
    public static final String FEEDBACK_ADDRESS = "feedback@support.example";

    public EditText mEditText;

    /** @param type which part of the app the feedback comes from (1: the settings) */
    public static void intentToFeedback(Activity activity, int type) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class).putExtra("type", type));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_feedback);
        mEditText = findViewById(R.id.sdk_feedback_text);
        findViewById(R.id.sdk_feedback_send).setOnClickListener(v -> send());
    }

    public final void send() {
        String text = mEditText.getText().toString().trim();
        // Whitespace-only input trims to empty and is refused with a toast, leaving the screen
        // open.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.sdk_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Outside an AbstractApplication the package name is used in place of the app name.
        String appName = getApplication() instanceof AbstractApplication
                ? ((AbstractApplication) getApplication()).appName() : getPackageName();
        String body = text + "\n\n" + appName + ", " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + ", type " + getIntent().getIntExtra("type", 0);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sdk_feedback_subject, appName))
                .putExtra(Intent.EXTRA_TEXT, body);
        try {
            // finish comes after startActivity, so a failure leaves the text in place for another
            // try.
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            // No app handles the mailto intent, so the screen stays open.
            Toast.makeText(this, R.string.sdk_feedback_no_mail, Toast.LENGTH_SHORT).show();
        }
    }
}
