/*
 * Launch entry that chooses the first screen. When LockHelper.hasCallOnLock returns true, it opens
 * LockActivity with an action and a source extra naming the launcher. Otherwise it opens
 * MainActivity directly.
 */
package com.brilarix.notes.notebook;

import android.content.Intent;

import com.brilarix.notes.notebook.utils.LockHelper;

import net.fenvaro.android.xmlparser.activity.AbstractLaunchActivity;

public class PromotionLauncherActivity extends AbstractLaunchActivity {
    @Override
    public Class getActivityClass() {
        return MainActivity.class;
    }

    @Override
    public void intentToActivity() {
        if (LockHelper.hasCallOnLock()){
            Intent intent = new Intent(this, LockActivity.class);
            intent.setAction("LOCK_STATE_CALL_ON");
            intent.putExtra("LOCK_SOURCE", "LOCK_SOURCE_LAUNCHER");
            startActivity(intent);
        } else {
            startMainActivity();
        }
    }

    public final void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }


}
