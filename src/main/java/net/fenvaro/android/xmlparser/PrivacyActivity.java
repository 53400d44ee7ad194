/*
 * Downloads a text document on a background thread and shows it, with an optional Accept button
 * that reports back to a caller waiting for a result. The static starters put the URL, the status
 * bar style and, for the result case, a "for_result" flag into the intent; onCreate reads that
 * flag to show the button, and LoadTask fills the text view when the download ends.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.commons.io.IOUtils;

import net.fenvaro.promotionsdk.R;

/**
 * Shows the privacy policy text fetched from its URL. Started for a result, it offers Accept,
 * which returns the boolean extra "accept"; leaving with back returns no data.
 */
public class PrivacyActivity extends AppCompatActivity {
    /**
     * Callers compare requestCode in onActivityResult against this value to pick out the answer of
     * startActivityForResult.
     */
    public static final int REQUEST_CODE = 272;
    /** The policy shown when none is given. */
    public static final String DEFAULT_POLICY_URL = "https://privacy.example/protocol/privacy.txt";

    public TextView mTextView;

    public static void startActivity(Activity activity, String url, boolean lightStatusBar) {
        // Without the "for_result" extra the Accept button stays hidden, so this start only
        // displays the text.
        activity.startActivity(intent(activity, url, lightStatusBar));
    }

    public static void startActivityForResult(Activity activity, String url, boolean lightStatusBar) {
        activity.startActivityForResult(intent(activity, url, lightStatusBar).putExtra("for_result", true), REQUEST_CODE);
    }

    public static Intent intent(Activity activity, String url, boolean lightStatusBar) {
        return new Intent(activity, PrivacyActivity.class)
                .putExtra("url", url != null ? url : DEFAULT_POLICY_URL)
                .putExtra("light_status_bar", lightStatusBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_privacy);
        // The light status bar flag exists from API 23 on, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getIntent().getBooleanExtra("light_status_bar", false)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        mTextView = findViewById(R.id.sdk_privacy_text);
        Button accept = findViewById(R.id.sdk_privacy_accept);
        // Accepting means something only to a caller waiting for the answer.
        accept.setVisibility(getIntent().getBooleanExtra("for_result", false) ? View.VISIBLE : View.GONE);
        accept.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("accept", true));
            finish();
        });
        // The thread pool lets the download run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getStringExtra("url"));
    }

    /** Fetches the policy text; null when it cannot be had. */
    public static class LoadTask extends AsyncTask<String, Void, String> {
        /**
         * Held weakly so that a download outliving the screen does not keep the finished activity
         * in memory.
         */
        public WeakReference<PrivacyActivity> mActivity;

        public LoadTask(PrivacyActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public String doInBackground(String... urls) {
            // try-with-resources accepts a null resource and skips closing it, so a failed
            // download reaches the null check instead of throwing.
            try (InputStream is = HttpService.getStream(urls[0], null, 1)) {
                return is == null ? null : IOUtils.toString(is, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(String text) {
            PrivacyActivity activity = mActivity.get();
            // onPostExecute runs on the main thread and does nothing once the activity has been
            // collected or is closing.
            if (activity != null && !activity.isFinishing()) {
                if (text != null) activity.mTextView.setText(text);
                else activity.mTextView.setText(R.string.sdk_privacy_error);
            }
        }
    }
}
