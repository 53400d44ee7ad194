/*
 * Hosts the password screens for a locked note: the intent action picks which fragment fills the
 * lock_fragment container, and those fragments call back into success, clearPassword and
 * updateCallOnActionBar. handleIntent copies the action, source and note title from the intent
 * into fields that the show methods and clearPassword read later, so it must run before them, as
 * init does. Every screen except forget-password uses FRAGMENT_ENCRYPT_TAG, so
 * checkFragmentInstance matches on both tag and class to tell which one is showing. The outcome
 * goes back to the caller as RESULT_OK with the launching intent, or, for a launcher source after
 * clearing, by starting MainActivity.
 */
package com.brilarix.notes.notebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilarix.notes.notebook.Fragment.ForgetPasswordFragment;
import com.brilarix.notes.notebook.Fragment.LockCallOnFragment;
import com.brilarix.notes.notebook.Fragment.LockChangeFragment;
import com.brilarix.notes.notebook.Fragment.LockCloseFragment;
import com.brilarix.notes.notebook.Fragment.PasswordFragment;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.StatusBarUtils;

public class LockActivity extends BaseActivity {

	public Toolbar mToolbar;
	public FrameLayout mFragmentContainer;
	public FragmentManager mFragmentManager;
	/**
	 * Intent action set by handleIntent; compared case-insensitively against the LOCK_STATE_ names
	 * and also passed to PasswordFragment and ForgetPasswordFragment.
	 */
	public String mAction ;
	/**
	 * Only compared with LOCK_SOURCE_LAUNCHER in clearPassword; a missing extra leaves it null,
	 * which takes the result-returning branch.
	 */
	public String mPageSource;
	public String mDecodeNoteTitle;
	/**
	 * Last value given to updateCallOnActionBar; onBackPressed reapplies it when the call-on
	 * screen is shown again.
	 */
	public boolean mVerify ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		StatusBarUtils.setTransParentStatus(getWindow(), android.R.color.white);
		init();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that success and clearPassword, which read getIntent, return the newest
		// intent; only the fields are refreshed here, no screen is shown again.
		setIntent(intent);
		handleIntent(intent);
	}

	public final void init() {
		// Caches the manager before any show method, since showClosePassword, showCallOnPassword
		// and onBackPressed use mFragmentManager directly.
		getFragmentManagerInstance();
		initView();
		handleIntent(getIntent());
		// Any other action, including null, falls to the encrypt screen; for example
		// LOCK_STATE_DECODE from MainActivity opens PasswordFragment titled with the note title.
		if ("LOCK_STATE_FORGET_PASSWORD".equalsIgnoreCase(mAction)){
			showForgetPasswordLayout();
		}else if("LOCK_STATE_CLOSE_PASSWORD".equalsIgnoreCase(mAction)){
			showClosePassword();
		} else if("LOCK_STATE_CALL_ON".equalsIgnoreCase(mAction)){
			showCallOnPassword();
		} else{
			showEncryptLayout();
		}
	}

	public final void initView() {
		mToolbar = findViewById(R.id.lock_toolbar);
		mFragmentContainer = findViewById(R.id.lock_fragment);
		setSupportActionBar(mToolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowTitleEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setHomeAsUpIndicator(R.drawable.home_back);
		}
	}

	public final void handleIntent(Intent intent) {
		mAction = intent.getAction();
		mPageSource = intent.getStringExtra("LOCK_SOURCE");
		mDecodeNoteTitle = intent.getStringExtra("LOCK_PAGE_NOTE_TITLE");
	}

	public void showForgetPasswordLayout(){
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(R.string.lock_forget_password);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(R.drawable.home_back);
		}
		// Passes an empty password, unlike showDecodeFragment, which forwards the one it is given.
		openDecodeFragment("");
	}

	public void showDecodeFragment(String password){
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(R.string.lock_decode_title);
		}
		openDecodeFragment(password);
	}

	public void showChangePasswordFragment(){
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Reuses a LockChangeFragment already under the encrypt tag; otherwise a new one takes
		// that tag by replacing whatever screen held the container, and the back stack entry lets
		// back return to it.
		Fragment fragment = checkFragmentInstance(LockActivity.FRAGMENT_ENCRYPT_TAG,LockChangeFragment.class);
		if (fragment != null) {
			transaction.replace(R.id.lock_fragment,fragment);
		}else{
			transaction.replace(R.id.lock_fragment,new LockChangeFragment(), FRAGMENT_ENCRYPT_TAG);
		}
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	public final void openDecodeFragment(String password){
		// Skips the add when a forget-password fragment already exists, so repeated calls never
		// stack copies.
		if(getFragmentManagerInstance().findFragmentByTag(LockActivity.FRAGMENT_FORGET_PASSWORD) == null){
			FragmentTransaction transaction = getFragmentManagerInstance().beginTransaction();
			// Added on top rather than replacing, so the screen beneath stays in the container.
			transaction.add(R.id.lock_fragment,ForgetPasswordFragment.newInstance(mAction,password), FRAGMENT_FORGET_PASSWORD);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	public final void showEncryptLayout() {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			// Only LOCK_STATE_ENCRYPT gets the fixed title; other actions show the note title from
			// the intent, which is null when the extra is absent.
			if ("LOCK_STATE_ENCRYPT".equalsIgnoreCase(mAction)) {
				ab.setTitle(R.string.lock_decode_title);
			}else{
				ab.setTitle(mDecodeNoteTitle);
			}
		}
		openEncryptFragment();
	}

	public final void openEncryptFragment() {
		// After recreation the restored PasswordFragment is found here, so init running again does
		// not add a second one.
		if(getFragmentManagerInstance().findFragmentByTag(LockActivity.FRAGMENT_ENCRYPT_TAG) == null){
			FragmentTransaction transaction = getFragmentManagerInstance().beginTransaction();
			transaction.add(R.id.lock_fragment,PasswordFragment.newInstance(mAction), FRAGMENT_ENCRYPT_TAG);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

    public final void showClosePassword() {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(R.string.lock_title_close_password);
			ab.setHomeAsUpIndicator(R.drawable.home_back);
		}
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// The class check matters because several screens share this tag: an existing
		// LockCloseFragment is brought back with replace, otherwise a new one is added.
		Fragment fragment = checkFragmentInstance(LockActivity.FRAGMENT_ENCRYPT_TAG,LockCloseFragment.class);
		if (fragment != null) {
			transaction.replace(R.id.lock_fragment,fragment);
		}else{
			transaction.add(R.id.lock_fragment,new LockCloseFragment(),FRAGMENT_ENCRYPT_TAG);
		}
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	public final void showCallOnPassword() {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		Fragment fragment = checkFragmentInstance(LockActivity.FRAGMENT_ENCRYPT_TAG,LockCallOnFragment.class);
		if (fragment != null) {
			transaction.replace(R.id.lock_fragment,fragment);
		}else{
			transaction.add(R.id.lock_fragment,new LockCallOnFragment(), FRAGMENT_ENCRYPT_TAG);
		}
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	public FragmentManager getFragmentManagerInstance(){
		if (mFragmentManager == null ) {
			mFragmentManager = getSupportFragmentManager();
		}
		return mFragmentManager;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home){
			// On the call-on screen home acts as back, popping the stack and finishing when it
			// empties; from any other screen it closes the activity without setting a result here.
			if (checkFragmentInstance(LockActivity.FRAGMENT_ENCRYPT_TAG,LockCallOnFragment.class) != null) {
				onBackPressed();
			}else{
				finish();
			}
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	public void success(){
		// Returns the launching intent unchanged with RESULT_OK; MainActivity reads its note extra
		// for request code 1.
		setResult(Activity.RESULT_OK,getIntent());
		finish();
	}

	public void clearPassword(){
		// A launcher source starts MainActivity instead of returning a result.
		if (TextUtils.equals(mPageSource,"LOCK_SOURCE_LAUNCHER")) {
			startActivity(new Intent(this,MainActivity.class));
			finish();
		}else {
			Intent intent = getIntent();
			// Only the parcelled note in the result intent is marked unlocked; nothing is saved
			// here.
			Note note = intent.getParcelableExtra("note");
			if (note != null ) {
				note.setLocked(false);
				intent.putExtra("note", note);
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	public static final String FRAGMENT_FORGET_PASSWORD = "fragment_forget_password";
	public static final String FRAGMENT_ENCRYPT_TAG = "fragment_encrypt";

	/**
	 * Returns the fragment under tag only when its runtime class equals clazz exactly, so a
	 * subclass does not match; otherwise null.
	 */
	public Fragment checkFragmentInstance(String tag, Object clazz){
		Fragment fragment = getFragmentManagerInstance().findFragmentByTag(tag);
		if (fragment != null && clazz.equals(fragment.getClass())) {
			return fragment;
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		// The count is read after super has handled back and popped an entry; zero means no screen
		// is left, so the activity closes.
		super.onBackPressed();
		if (mFragmentManager.getBackStackEntryCount() == 0) {
			finish();
			return;
		}
		if (checkFragmentInstance(FRAGMENT_ENCRYPT_TAG, LockCallOnFragment.class) != null) {
			updateCallOnActionBar(mVerify);
		}
	}

	/**
	 * True hides the title and the up arrow; false restores the unchecked title and back arrow.
	 * The value is also kept for onBackPressed.
	 */
	public void updateCallOnActionBar(boolean isVerify) {
		mVerify = isVerify;
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			if (isVerify) {
				ab.setTitle("");
				ab.setHomeAsUpIndicator(null);
				ab.setDisplayHomeAsUpEnabled(false);
			} else {
				ab.setTitle(R.string.lock_call_password_unchecked_title);
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setHomeAsUpIndicator(R.drawable.home_back);
			}
		}
	}
}
