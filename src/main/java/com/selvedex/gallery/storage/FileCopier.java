/*
 * Copies or moves a list of files and folders into one destination folder on a background
 * AsyncTask and reports progress to a single listener. The constructor packs the arguments into a
 * Bundle and posts the task's start to the main looper; CopyTask unpacks them and hands them to a
 * CopyWorker, which first sums the byte size of all sources, then copies each path depth-first
 * through copyEntry and copyStream. The worker's totalSize, copiedBytes and fileCount run across
 * all files, so each per-file report carries running totals. Per-file reports come from the
 * background thread, and a last report with isFinished true comes from onPostExecute on the main
 * thread.
 */
package com.selvedex.gallery.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileCopier {

    private final Context context;
    private final PathUtils storage;
    private ProgressListener listener;

    public interface ProgressListener {
        /**
         * On the last call file and destDir are null, the counts are zero and isFinished is true;
         * before that total is the number of top-level paths, done is the 1-based index of the
         * top-level path being copied, and totalSize and currentOffset are byte counts over the
         * whole job.
         */
        void onProgress(File file, File destDir, int total, int done, long totalSize, long currentOffset, boolean move, boolean isFinished);
    }

    /**
     * The task is started on the main thread's next turn, so setListener has to follow at once, in
     * the same turn, before the background copy can report.
     */
    public FileCopier(Context context, String destination, ArrayList<String> files, boolean move) {
        this.context = context;
        this.storage = new PathUtils();

        Bundle bundle = new Bundle();
        bundle.putBoolean("move", move);
        bundle.putString("FILE2", destination);
        bundle.putStringArrayList("files", files);
        CopyTask copyTask = new CopyTask();
        // AsyncTask.execute has to be called on the main thread, so posting it also lets the
        // constructor be called from any thread.
        new Handler(Looper.getMainLooper()).post(() -> copyTask.execute(new Bundle[]{bundle}));
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void reportProgress(File file, File destDir, int total, int done, long totalSize, long currentOffset, boolean move, boolean isFinished) {
        // The listener is called on whichever thread reports: the background thread for per-file
        // progress, the main thread for the finish.
        listener.onProgress(file, destDir, total, done, totalSize, currentOffset, move, isFinished);
    }

    /**
     * Raw AsyncTask, so the parameters arrive as Object[] and are cast back to Bundle[] in
     * doInBackground.
     */
    public class CopyTask extends AsyncTask {

        String label;
        long bytesCopied = 0;
        private String destination;
        private boolean move;
        private CopyWorker worker;
        ArrayList<String> files;

        /**
         * The keys read here have to match the ones the constructor puts into the Bundle; a
         * missing key gives null or false.
         */
        protected Integer runCopy(Bundle... infos) {
            destination = infos[0].getString("FILE2");
            files = infos[0].getStringArrayList("files");
            move = infos[0].getBoolean("move");

            this.worker = new CopyWorker();
            worker.copyAll(files, destination, move);
            return 0;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runCopy((Bundle[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            // onPostExecute runs on the main thread, so the finish report always follows every
            // per-file report.
            onCopyFinished((Integer) result);
        }

        public void onCopyFinished(Integer result) {
            System.out.println(">>>> copying...." + this.label + "::::");
            // on main thread
            reportProgress(null,null, 0, 0, 0, 0, move,true);
        }

        class CopyWorker {

            /**
             * totalSize and fileCount are filled by computeSize, and copiedBytes grows across all
             * files, so currentOffset divided by totalSize gives the whole job's progress.
             */
            long totalSize = 0;
            long copiedBytes = 0;
            boolean running = false;
            /**
             * Dividing nanoseconds by 500,000,000 counts in half-second ticks, the same unit as
             * the time taken in copyStream.
             */
            long startTime = System.nanoTime() / (500 * 1000000); //500 ms
            private int fileCount = 0;

            boolean succeeded = true;
            ArrayList<File> failedFiles = new ArrayList<>();

            ArrayList<String> queuedPaths = new ArrayList<>();

            public CopyWorker() {
            }

            /**
             * Sums file lengths and, for folders, PathUtils.getFolderSize; if an exception stops
             * the loop, the sum reached so far is kept as totalSize. Example: paths of a 3 MB file
             * and a folder holding 1 MB give totalSize 4 MB and fileCount 2.
             */
            long computeSize(ArrayList<String> paths) {
                running = true;

                // runs on the calling thread, so the size is known when this returns
                Thread thread =  new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long count = 0;
                        try{

                            for (int i = 0; i < paths.size(); i++) {
                                File file = new File(paths.get(i));
                                if (file.isDirectory()) {

                                    count += PathUtils.getFolderSize(file);
                                } else {


                                    count += file.length();
                                }
                            }

                        }catch (Exception e){}

                        totalSize = count;
                        fileCount = paths.size();
                        running = false;
                    }
                });
                 thread.run();
                return totalSize;
            }

            // recursively copy all the files to the new folder...
            public void copyAll(ArrayList<String> paths, String destination, boolean move) {

                // Nothing is copied, deleted or reported per file unless checkDestination returns
                // 1; the task still sends its finish report.
                if (storage.checkDestination(destination,context) == 1) {

                    // The size has to be known before the first copy, because every progress
                    // report divides against it.
                    computeSize(paths);

                    // Top-level paths are copied in list order, each into the same destination
                    // folder.
                    for (int i = 0; i < paths.size(); i++) {
                        File file = new File(paths.get(i));

                        try {
                            // i + 1 is passed as the done count, so every file inside a folder
                            // reports the same count.
                            int failed = failedFiles.size();
                            // Comparing the failure count before and after this call tells whether
                            // anything under this path failed.
                            copyEntry(file,  new File(destination), i + 1, move);

                            //delete srcfile, unless part of its copy failed

                            if (move && failedFiles.size() == failed) {

                                ArrayList<String> path = new ArrayList<>();
                                path.add(paths.get(i));
                                // Deleting with a null listener keeps the move's source deletion
                                // out of the caller's progress reports.
                                RecursiveDeleter deleter = new RecursiveDeleter(null);
                                deleter.deleteAll(path);

                            }

                        }
                                catch(Exception e){
                                e.printStackTrace();


                                Log.e("Copy", "Got exception checkout");
                                failedFiles.add(file);
                                // An exception on one path stops the remaining paths; the finish
                                // report is still sent from onPostExecute.
                                return;
                            }
                    }
                }

            }

            //recursively copy a file or folder into another folder.

            private void copyEntry(File src, File dstDirFile, int done, boolean move) {

                OutputStream out = null;
                InputStream in = null;

                try {
                    // Fresh File objects are built from the paths, so the checks below see the
                    // file system's current state.
                    File srcFile = new File(src.getPath());
                    File dstDir = new File(dstDirFile.getPath());

                    if (srcFile.isFile() && dstDir.isDirectory()) {

                        String path = src.getPath();
                        // The taken name keeps its leading slash, so "/sdcard/DCIM/a.jpg" gives
                        // "/a.jpg" and the target becomes destination + "/a.jpg"; a path with no
                        // slash makes substring throw, and the outer catch records src as failed.
                        String pathItem = path.substring(path.lastIndexOf("/"), path.length());

                        File dstFile = new File(dstDirFile.getPath() + pathItem);
                        try {

                            // Copying a file onto itself would empty it, so that counts as failed.
                            if (dstFile.getCanonicalPath().equals(srcFile.getCanonicalPath()))
                                throw new IOException("Copy onto itself: " + dstFile);
                            long length = srcFile.length();
                            try {
                                in = new FileInputStream(srcFile.getPath());
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                // If the stream can't be opened the exception is dropped and out
                                // stays null.
                                out = FileMover.getOutputStream(dstFile, context, dstFile.length());
                            } catch (Exception e) {
                            }

                            // A stream that could not be opened stays null, so copyStream throws
                            // and src is recorded as failed.
                            copyStream(in, out, length, done, srcFile, move, dstDirFile);


                        } catch (FileNotFoundException e) {
                            Log.e("FileNotFoundException", e.getMessage());
                            failedFiles.add(src);
                            succeeded = false;
                        } catch (IOException e) {
                            Log.e("IOException", e.getMessage());
                            failedFiles.add(src);
                            succeeded = false;
                        }

                    } else if (srcFile.isDirectory() && dstDir.isDirectory()) {

                        // If list() returns null, children.length throws and the outer catch
                        // records the whole folder as failed.
                        String[] children = null;
                        try {
                            children = srcFile.list();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String path = src.getPath();
                        String pathItem = path.substring(path.lastIndexOf("/"), path.length());

                        String childDir = dstDirFile.getPath() + pathItem;

                        int length = children.length;

                        File cDir = new File(childDir);

                        // An existing folder of the same name is reused, so copying into it merges
                        // contents rather than replacing the folder.
                        if (cDir.exists() == false)
                             FileMover.createDirectory(cDir, context);

                        for (int i = 0; i < length; i++) {
                                // Every file in the folder is reported with the same done value as
                                // its top-level path.
                                copyEntry(new File(src.getPath() + "/" + children[i]), cDir, done, move);
                        }

                    } else {
                        // A source that is neither a file nor a folder, or a destination that
                        // isn't a folder, is skipped without being added to failedFiles, whether
                        // or not the destination is writable.
                        if (!dstDir.canWrite()) {
                            return; //cannot be copied!
                        }
                    }

                }
                catch (Exception e){
                    Log.e("Copy", "streams null");
                    failedFiles.add(src);
                    succeeded = false;
                }

            }


            void copyStream(InputStream in, OutputStream out, long size, int done,
                            File file, boolean move, File destDir) throws IOException {

                BufferedInputStream bIn = new BufferedInputStream(in);
                BufferedOutputStream bOut = new BufferedOutputStream(out);


                // A 61,440-byte buffer is filled from the buffered input on each pass.
                byte[] data = new byte[0xF000];
                int bytesRead = 0;

                // read returns -1 at end of stream, which ends the loop.
                while ((bytesRead = bIn.read(data)) > 0) {
                    bOut.write(data, 0, bytesRead);
                    copiedBytes += bytesRead;

                    long currentTime = System.nanoTime() / (500 * 1000000);
                    System.out.println(">>>>> copy time is:::" + currentTime + ":::" + startTime);
                }

                // One report per file, sent only after its last byte is written, with copiedBytes
                // as the running total. Example: after a 3 MB file of a 4 MB job, currentOffset is
                // 3 MB.
                reportProgress(file,destDir, fileCount, done, totalSize , copiedBytes ,move,false);


                // The scanned path is built the same way as dstFile in copyEntry, so the media
                // index is told about the new copy; the empty callback ignores the scan's result.
                MediaScannerConnection.scanFile(context, new String[]{destDir + "/" + file.getName()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                // Closing the buffered output flushes its remaining bytes to out before out is
                // closed.
                bIn.close();
                bOut.close();

                in.close();
                out.close();
            }

        }
    }

}
