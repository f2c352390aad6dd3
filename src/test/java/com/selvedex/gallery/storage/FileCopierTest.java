/*
 * Runs FileCopier on external-storage pictures and records each listener callback as one line of
 * text, then compares the lines with the expected progress sequence. The tests cover a copy of two
 * files, a move of them, a move whose target name is taken by a folder, and a copy or move into
 * the source's own folder. The files on disk are checked after each run.
 */
package com.selvedex.gallery.storage;

import android.os.Environment;

import com.selvedex.gallery.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileCopierTest {

    /**
     * Each entry reads "name done/count copied/total", with "end" added on the finishing call and
     * "-" when no file is passed.
     */
    private final ArrayList<String> events = new ArrayList<>();

    private void run(File folder, boolean move, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) paths.add(file.getPath());
        new FileCopier(Host.app(), folder.getPath(), paths, move).setListener((file, to, count, done, total, copied, isMove, finished) ->
                events.add((file == null ? "-" : file.getName()) + " " + done + "/" + count + " " + copied + "/" + total + (finished ? " end" : "")));
        // Settling lets the copier's work and its callbacks run before the events are checked.
        Host.settle();
    }

    @Test
    public void copiesAndMovesSeveralFilesReportingEachOne() throws Exception {
        Host.install();
        File a = Host.picture("DCIM/Camera/a.png", 0xff0000, 1000_000);
        File b = Host.picture("DCIM/Camera/b.png", 0x00ff00, 2000_000);
        long sizeA = a.length(), both = a.length() + b.length();
        File copies = new File(Environment.getExternalStorageDirectory(), "Pictures/Copies");
        run(copies, false, a, b);
        // Bytes copied add up per file: after a, copied equals a's size, and after b it equals
        // both sizes. A final callback with no file and all zero counts marks the end.
        assertEquals(Arrays.asList("a.png 1/2 " + sizeA + "/" + both, "b.png 2/2 " + both + "/" + both, "- 0/0 0/0 end"), events);
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(copies, "b.png").toPath()));

        events.clear();
        File moved = new File(Environment.getExternalStorageDirectory(), "Pictures/Moved");
        run(moved, true, a, b);
        assertEquals(3, events.size());
        // A move removes each source once its copy is in place.
        assertFalse(a.exists() || b.exists());
        assertArrayEquals(Files.readAllBytes(new File(copies, "a.png").toPath()), Files.readAllBytes(new File(moved, "a.png").toPath()));

        File blocked = new File(moved, "b.png");
        blocked.delete();
        blocked.mkdirs(); // the move's target name is taken by a folder, so the copy fails
        File c = Host.picture("DCIM/Camera/b.png", 0x0000ff, 3000_000);
        run(moved, true, c);
        // With the target blocked, the move's source picture stays where it was.
        assertTrue(c.exists());
    }

    @Test
    public void copyOrMoveIntoItsOwnFolderFailsAndKeepsThePicture() throws Exception {
        Host.install();
        File a = Host.picture("DCIM/Camera/a.png", 0xff0000, 1000_000);
        byte[] bytes = Files.readAllBytes(a.toPath());
        run(a.getParentFile(), false, a);
        run(a.getParentFile(), true, a);
        // Each run into its own folder reports only the end callback and leaves the bytes
        // unchanged.
        assertEquals(Arrays.asList("- 0/0 0/0 end", "- 0/0 0/0 end"), events);
        assertArrayEquals(bytes, Files.readAllBytes(a.toPath()));
    }
}
