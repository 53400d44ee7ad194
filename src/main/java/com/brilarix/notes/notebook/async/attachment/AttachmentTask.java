/*
 * Builds an Attachment from a content Uri on a background thread and hands it to a listener, but
 * only while the owning fragment can still take it. The fragment is held weakly, and isAlive is
 * checked twice: once before the storage work, and again on the main thread after it. If the
 * fragment went away in between, the file just created is deleted instead of being delivered. The
 * title passed to the constructor becomes the attachment's name, with an empty string used for a
 * null or empty title.
 */
package com.brilarix.notes.notebook.async.attachment;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.utils.StorageHelper;

import java.lang.ref.WeakReference;

public class AttachmentTask extends AsyncTask<Void, Void, Attachment> {
    /**
     * Weak, so a running task does not keep a closed fragment strongly reachable.
     */
    public final WeakReference<Fragment> mFragmentWeakReference;
    public Uri mUri;
    public String mFileName;
    public long mId;
    public OnAttachingFileListener mOnAttachingFileListener;

    public AttachmentTask(Fragment fr, Uri uri, String title, long id,
                          OnAttachingFileListener onAttachingFileListener) {
        this.mFragmentWeakReference = new WeakReference<Fragment>(fr);
        this.mUri = uri;
        this.mFileName = TextUtils.isEmpty(title) ? "" : title;
        this.mId = id;

        this.mOnAttachingFileListener = onAttachingFileListener;
    }

    @Override
    public Attachment doInBackground(Void... arg) {

        // Fragment is not alive so I can leave
        if (!isAlive()) {
            return null;
        }

        // A null result here reaches onPostExecute and is reported to the listener as the error
        // case.
        Attachment attachment = StorageHelper.createAttachmentFromUri(NoteApplication.getAppContext(), mUri, mId);
        if (attachment == null) {
            return null;
        }

        attachment.setName(mFileName);

        return attachment;
    }

    @Override
    public void onPostExecute(Attachment attachment) {

        if (isAlive()) {

            if (attachment != null) {
                mOnAttachingFileListener.onAttachingFileFinished(attachment);
            } else {
                // The error callback always receives null, never a partial attachment.
                mOnAttachingFileListener.onAttachingFileErrorOccurred(null);
            }

        } else {

            // Nobody will receive the result, so the created file is removed, named by the last
            // path segment of the attachment's Uri.
            if (attachment != null) {
                StorageHelper.deleteExternalStoragePrivateFile(NoteApplication.getAppContext(),
                        attachment.getUri().getLastPathSegment());
            }
        }
    }

    /**
     * A fragment is alive to receive the result if it is added and bound to an activity
     */
    public final boolean isAlive() {
        // Evaluated left to right with short-circuiting, so it is false for any of these: a null
        // reference, a collected fragment, a fragment not added, a missing activity, or a
        // finishing activity.
        return mFragmentWeakReference != null && mFragmentWeakReference.get() != null
                && mFragmentWeakReference.get().isAdded() && mFragmentWeakReference.get().getActivity() != null
                && !mFragmentWeakReference.get().getActivity().isFinishing();
    }

    public interface OnAttachingFileListener {
        public void onAttachingFileFinished(Attachment attachment);

        public void onAttachingFileErrorOccurred(Attachment attachment);
    }
}
