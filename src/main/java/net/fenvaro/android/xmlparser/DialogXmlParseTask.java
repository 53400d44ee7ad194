/*
 * Fetches a gift XML feed, keeps a copy of it on disk and parses that copy into GiftEntity objects
 * in the background. When the device is online, it downloads from the first URL argument into
 * mFileDir + mName and parses the saved file. If there is no stream or the device is offline, it
 * parses the copy saved earlier, and it returns null when there is none. On the main thread, a
 * non-null list goes to the listener once. A null result sets PromotionSDK.BASE_URL to
 * BASE_URL_ALI and starts a new load, but only while PromotionSDK.IS_AMAZON is false.
 */
package net.fenvaro.android.xmlparser;

import android.app.Application;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import net.fenvaro.android.xmlparser.utils.NetworkUtils;

public class DialogXmlParseTask extends AsyncTask<String, String, ArrayList<GiftEntity>> {
    public int mGiftType;
    /**
     * The soft reference lets the listener be collected while the task runs. If that happens, a
     * parsed list is simply discarded.
     */
    public SoftReference<LoadAppInfoListener> mLoadAppInfoListenerRef;

    /**
     * This is the directory that write creates before saving. The feed file's own path is built
     * from mFileDir and mName.
     */
    public String mPath;
    public String mName;
    public String mFileDir;
    public Application mApplication;

    /**
     * Offer Task
     *
     * @param application       | Context
     * @param fileDir           | Offer xml local path
     * @param path              | Offer xml save path
     * @param name              | Offer xml name
     * @param giftType          | Gift type passed to the parser
     * @param loadAppInfoListener | listener
     */
    public DialogXmlParseTask(Application application, String fileDir,
                              String path, String name, int giftType,
                              LoadAppInfoListener loadAppInfoListener) {
        this.mApplication = application;
        this.mFileDir = fileDir;
        this.mPath = path;
        this.mName = name;
        this.mGiftType = giftType;
        this.mLoadAppInfoListenerRef = new SoftReference<>(loadAppInfoListener);
    }

    @Override
    public ArrayList<GiftEntity> doInBackground(String... urls) {
        try {
            // mFileDir must end with a path separator, because it is joined to mName by plain
            // concatenation.
            File file = new File(mFileDir + mName);
            ArrayList<GiftEntity> apps;
            if (NetworkUtils.isNetworkConnected(mApplication.getApplicationContext())) {
                InputStream is = HttpService.getStream(urls[0], null, 1);

                // A null stream falls through to the saved copy, as if the device were offline.
                if (is != null) {
                    // The stream is saved and then parsed back from the file. If write fails, an
                    // older saved copy is parsed instead. If there is none, FileInputStream
                    // throws, which ends in the catch with a null result.
                    write(mFileDir + mName, is);
                    is.close();
                    is = new FileInputStream(file);

                    GiftXmlParser xmlParser = new GiftXmlParser(mApplication.getApplicationContext(), mGiftType);
                    try {
                        apps = xmlParser.parse(is);
                    } finally {
                        is.close();
                    }
                } else {
                    if (file.exists()) {
                        is = new FileInputStream(file);
                        GiftXmlParser xmlParser = new GiftXmlParser(mApplication.getApplicationContext(), mGiftType);
                        try {
                            apps = xmlParser.parse(is);
                        } finally {
                            is.close();
                        }
                    } else {
                        return null;
                    }
                }
            } else {
                if (file.exists()) {
                    InputStream is = new FileInputStream(file);
                    GiftXmlParser xmlParser = new GiftXmlParser(mApplication.getApplicationContext(), mGiftType);
                    try {
                        apps = xmlParser.parse(is);
                    } finally {
                        is.close();
                    }
                } else {
                    return null;
                }
            }
            return apps;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onPostExecute(ArrayList<GiftEntity> result) {
        if (result != null) {
            if (mLoadAppInfoListenerRef.get() != null) {
                mLoadAppInfoListenerRef.get().onAppInfoLoaded(result);
                // Clearing the reference makes sure the listener is notified only once.
                mLoadAppInfoListenerRef.clear();
            }
        } else {
            if (!PromotionSDK.IS_AMAZON) {
                // The flag and base URL are set before the new load starts, so a null result from
                // that load does not trigger another fallback. The new load gets the same
                // directory and whatever listener is still reachable.
                PromotionSDK.IS_AMAZON = true;
                PromotionSDK.BASE_URL = PromotionSDK.BASE_URL_ALI;
                PromotionSDK.startAppInfoLoadTask(mApplication, mFileDir, mLoadAppInfoListenerRef.get(), null);
            }
        }
    }

    /**
     * Copies the stream byte by byte into a ".tmp" file and renames it to file once complete, so a
     * broken download leaves the saved copy as it was. A failure to create mPath is only printed,
     * and writing still proceeds.
     */
    public final void write(String file, InputStream is) {
        File externalCacheDir = new File(mPath);
        if (!externalCacheDir.exists()) {
            if (!externalCacheDir.mkdirs()) {
                System.out
                        .println("Unable to create external cache directory");
            }
        }

        File f = new File(file + ".tmp");
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(f);

            int inByte;
            while ((inByte = is.read()) != -1)
                fos.write(inByte);
            // Errors are only logged; a partly written file stays under the ".tmp" name.
            fos.flush();
            // The stream is closed before the rename so every byte is in the file. The finally
            // block closes it again, which FileOutputStream treats as a no-op.
            fos.close();
            f.renameTo(new File(file));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
