/*
 * Two JUnit hooks wrap every subclass test. Before the test, countTasks is installed ahead of the
 * first settle so that tasks started from then on are counted. After the test, settle runs first
 * and only then are the statics reset.
 */
package com.brilarix.notes.notebook;

import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.utils.BackupHelper;
import com.brilarix.notes.notebook.utils.ColorHelper;
import com.brilarix.notes.notebook.utils.DataHelper;
import com.brilarix.notes.notebook.utils.Navigation;

import de.greenrobot.event.EventBus;

import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.billing.BillingState;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Base of the app's tests. Robolectric gives each test a new application and data directory, but the
 * app's singletons and folders live in static fields that outlast a test. After each test its work is
 * let finish and they are cleared, so that the next application's start-up builds them afresh; each
 * test begins once that start-up work (themes, sample notes) is done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startedApp() {
        // countTasks precedes settle so that tasks started from now on are tracked.
        Ui.countTasks();
        Ui.settle();
    }

    @After
    public void freshSingletons() throws Exception {
        // Settling first stops a late background task from writing into the state being cleared,
        // or from recreating a singleton after it is nulled.
        Ui.settle();
        // Removes files this test wrote so the next test starts without them; deleteQuietly
        // ignores absent files.
        FileUtils.deleteQuietly(new File(ColorHelper.PRIVATE_COLOR_FILE_PATH));
        FileUtils.deleteQuietly(new File(BackupHelper.PRIVATE_BACKUP_FILE_PATH));
        DbHelper.instance = null;
        Navigation.navigationStatusTemp = 0;
        Navigation.navigation = null;
        Navigation.navigationTmp = null;
        Navigation.mNavigationTitle = null;
        DataHelper.sMultipleChoiceNote = new DataHelper.MultipleChoiceNote(0, Collections.emptyList());
        DataHelper.sMultipleSelectedNotes = Collections.emptyList();
        DataHelper.sNewNotePageUseSelectedLabel = Collections.emptyList();
        PromotionSDK.BASE_URL = "https://gift.example/promotion";
        PromotionSDK.IS_AMAZON = false;
        PromotionSDK.sGiftList = null;
        PromotionSDK.sNewCount = 0;
        PromotionSDK.sGiftIndex = 0;
        PromotionSDK.sStartUpDialogShown = false;
        PromotionSDK.sExitAdShowed = false;
        AdHelper.INSTANCE = null;
        // Resets the billing state through its test hook.
        BillingState.setForTest(false, false);
        // defaultInstance is private, so reflection clears it; the next EventBus.getDefault() then
        // builds a new bus with no subscribers left over from the test.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
