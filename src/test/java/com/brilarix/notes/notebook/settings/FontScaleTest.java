/*
 * Checks the text-size setting across a process restart: the slider's preview, the save that ends
 * the process, and the larger text on the next start. System.exit inside the settings fragment is
 * turned into a thrown AppExit by ExitRunner and ExitInterceptor, so the test catches it and keeps
 * running in the same JVM. Sizes are recorded before the change and compared after main is
 * recreated.
 */
package com.brilarix.notes.notebook.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.Fragment.SettingFontScaleFragment;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.models.views.FontResizeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Text size: the slider previews, save stores the scale and ends the process, the next start shows
 * the screens at that scale. The process's end is caught: see ExitRunner.
 */
@RunWith(FontScaleTest.ExitRunner.class)
public class FontScaleTest extends AppTest {
    @Test
    public void savedTextSizeEndsTheProcessAndTheNextStartShowsTheScreensAtIt() throws Exception {
        MainActivity main = Ui.main();
        // The list title and settings row sizes are taken before any change, as baselines for the
        // ×1.25 checks after the restart.
        float title = noteTitle(main).getTextSize();
        Activity settings = settings(main);
        float row = textSizeRow(settings).getTextSize();
        Ui.click(settings.findViewById(R.id.text_scaling_lay));

        TextView sample = settings.findViewById(R.id.font_content_tv);
        float size = sample.getTextSize();
        slideToTheEnd(settings.findViewById(R.id.font_resize_tv));
        // Dragging to the end gives the largest step, so the preview grows by 1.25, for example 40
        // px to 50 px.
        assertEquals(size * 1.25f, sample.getTextSize(), 0.01f);
        // Saving calls System.exit; here it surfaces as AppExit, and status 0 means a normal exit.
        AppExit exit = assertThrows(AppExit.class, () -> Ui.menu(settings, R.id.action_save_font_scale));
        assertEquals(0, exit.status);
        // The scale must be stored before the exit, or the next start would have nothing to apply.
        assertEquals(1.25f, NoteApplication.getPrefs().getFloat("pref_font_scale", 0), 0.001f);

        settings.finish();
        main.finish();
        // A new main screen stands in for the next start and reads the stored scale.
        main = Ui.main();
        assertEquals(title * 1.25f, noteTitle(main).getTextSize(), 0.01f);
        assertEquals(row * 1.25f, textSizeRow(settings(main)).getTextSize(), 0.01f);
    }

    private static Activity settings(MainActivity main) throws Exception {
        Ui.click(main.findViewById(R.id.settings));
        return Ui.follow(main);
    }

    private static TextView textSizeRow(Activity settings) {
        // The row's first child is its label text.
        return (TextView) ((ViewGroup) settings.findViewById(R.id.text_scaling_lay)).getChildAt(0);
    }

    private static TextView noteTitle(MainActivity main) {
        // The first visible row of the list is used, so the list must hold at least one note.
        return ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.note_title);
    }

    /** Draws the slider once, as the screen does before a finger reaches it, then drags its thumb to the end. */
    private static void slideToTheEnd(FontResizeView slider) {
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share one timestamp and use the slider's right limit, mMaxX, at
            // half its height, so down, move and up all land on the last step.
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, slider.mMaxX, slider.getHeight() / 2f, 0));
        }
        Ui.settle();
    }

    /** What System.exit throws in these tests instead of ending the JVM. */
    public static final class AppExit extends Error {
        public final int status;

        AppExit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }

        public static void exit(int status) {
            throw new AppExit(status);
        }
    }

    /** Sends the app's System.exit calls to AppExit.exit. */
    public static final class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            // Only calls to System.exit are matched.
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // Robolectric uses this function when it dispatches the call by reflection; the int
            // status is passed on and nothing is returned.
            return (type, self, params) -> {
                AppExit.exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // Used when the call is dispatched through a method handle; the requested type for
            // exit(int) matches AppExit.exit, so findStatic binds directly to it.
            return MethodHandles.lookup().findStatic(AppExit.class, "exit", type);
        }
    }

    /**
     * Runs the tests with System.exit intercepted in SettingFontScaleFragment, which Robolectric
     * instruments for it (Java 17 has no other way to keep the JVM alive short of a SecurityManager).
     * The app's code is left as it is. AppExit is shared with the sandbox so that tests can catch it.
     */
    public static final class ExitRunner extends RobolectricTestRunner {
        public ExitRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // The default interceptors are kept, and the exit one is added to them.
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new ExitInterceptor());
            return all;
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Without doNotAcquireClass the sandbox would load its own copy of AppExit, and
            // assertThrows in the test would not recognise the thrown error as the same class.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass(SettingFontScaleFragment.class.getName())
                    .doNotAcquireClass(AppExit.class)
                    .build();
        }
    }
}
