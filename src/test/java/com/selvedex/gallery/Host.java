package com.selvedex.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.providers.media.MediaProvider;
import com.android.vending.billing.BillingServiceStandIn;
import com.selvedex.gallery.activities.GalleryHomeScreen;
import com.selvedex.gallery.models.MediaItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for tests and the launcher: the MediaStore provider and the store's billing service, files on
 * external storage, starting activities as the system does, and waiting for the app's work.
 */
public class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void install() {
        try {
            // FileProvider keeps the storage roots of an earlier test's device
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));
    }

    /** Runs the main looper for at least four seconds of device time, and on while background tasks still run. */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 40 || (i < 400 && tasks.getActiveCount() + tasks.getQueue().size() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity an intent names, as the system would, and lets it settle. */
    public static <T extends Activity> T start(Intent intent) {
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            settle();
            return (T) activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next activity the app started, started in turn. */
    public static <T extends Activity> T startNext() {
        return start(shadowOf(app()).getNextStartedActivity());
    }

    /** Installs the host, grants storage as the user would, and starts the app from its launcher to the home screen. */
    public static GalleryHomeScreen startHome() {
        install();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        return startNext();
    }

    /** Taps the tile of the file with this name in the activity's photo grid. */
    public static void tap(Activity a, String name) {
        RecyclerView grid = a.findViewById(R.id.recyclerview_images);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View image = grid.getChildAt(i).findViewById(R.id.aspectImage);
            if (image != null && name.equals(((MediaItem) image.getTag(R.id.tag_item)).getPath())) {
                image.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Picks the entry with this title in the popup menu shown last. */
    public static void choose(String title) {
        ListView list = find(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, 0);
            }
        }
        settle();
    }

    /** Types a PIN on the lock screen's keypad. */
    public static void enterPin(Activity lockScreen, String pin) {
        ViewGroup pad = lockScreen.findViewById(R.id.pin_lock_view);
        for (char c : pin.toCharArray()) {
            int key = c == '0' ? 10 : c - '1';
            ((ViewGroup) pad.getChildAt(key / 3)).getChildAt(key % 3).performClick();
        }
        settle();
    }

    /** The first view of a type in a view tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A day as the date headers show it. */
    public static String day(long time) {
        return new SimpleDateFormat("EEEE, MMM dd yyyy").format(new Date(time));
    }

    /** A solid-colour PNG picture at a path under external storage, modified at the given time. */
    public static File picture(String path, int rgb, long modified) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < 8; y++) {
                    z.write(0);
                    for (int x = 0; x < 8; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return write(path, png.toByteArray(), modified);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A video file (an MP4 header) at a path under external storage, modified at the given time. */
    public static File video(String path, long modified) {
        return write(path, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0}, modified);
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static File write(String path, byte[] bytes, long modified) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        file.setLastModified(modified);
        return file;
    }
}
