/*
 * Shows the device's albums in a grid with pull-to-refresh and opens an album's images when it is
 * tapped. onCreateView binds the views, installs a static Handler and starts the first load, which
 * creates the MediaLoader, the album list and the adapter. Later reloads reuse those objects and
 * refill the same list in place. Both loads fetch albums on a background thread. Back on the main
 * thread they update the grid, pass photo, video and album counts to the host GalleryHomeScreen,
 * and stop the refresh spinner.
 */
package com.selvedex.gallery.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.AlbumImagesActivity;
import com.selvedex.gallery.activities.GalleryHomeScreen;
import com.selvedex.gallery.adapters.AlbumAdapter;
import com.selvedex.gallery.models.AlbumItem;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaLoader;
import com.selvedex.gallery.utils.SpacingItemDecoration;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment implements AlbumAdapter.AlbumClickListener {
    private RecyclerView albumsList;
    private ArrayList<AlbumItem> albums;
    private MediaLoader albumLoader;
    /**
     * Public and static, so code with no reference to this fragment can post to it. Each new view
     * replaces it with a handler bound to that view's list.
     */
    public static Handler refreshHandler;
    private SwipeRefreshLayout swipeRefresh;
    private AlbumAdapter adapter;
    private GalleryHomeScreen homeScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // The host must be a GalleryHomeScreen; any other activity makes this cast throw
        // ClassCastException.
        homeScreen = (GalleryHomeScreen) getActivity();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.albumRefreshSwipe);
        albumsList = (RecyclerView) view.findViewById(R.id.albumsView);
        // The column count comes from AppController, so the grid follows the stored setting each
        // time the view is built.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), AppController.getAlbumGridColumns());
        albumsList.setLayoutManager(layoutManager);

        albumsList.addItemDecoration(new SpacingItemDecoration(8));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadAlbums();
            }
        });
        createRefreshHandler();
        loadAlbums();
    }


    /**
     * The background step writes the albums field directly and returns null, so onPostExecute
     * reads the field rather than its argument. It runs on the thread-pool executor, so it can run
     * in parallel with other AsyncTasks.
     */
    private void loadAlbums() {
        albumLoader = new MediaLoader(getActivity());
        swipeRefresh.setRefreshing(true);
        new AsyncTask<Void, Void, ArrayList<AlbumItem>>() {
            @Override
            protected ArrayList<AlbumItem> doInBackground(Void... voids) {
                albums = albumLoader.getAlbums();
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<AlbumItem> albumItems) {
                super.onPostExecute(albumItems);
                adapter = new AlbumAdapter(getActivity(), albums);
                adapter.setClickListener(AlbumsFragment.this);
                albumsList.setAdapter(adapter);
                homeScreen.updateDrawer(albumLoader.getPhotoCount(), albumLoader.getVideoCount(), albumLoader.getAlbumCount(), false);
                swipeRefresh.setRefreshing(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Reuses albumLoader and adapter from loadAlbums, so it must run only after that first load
     * has finished. Unlike loadAlbums, it uses execute(), which queues on the serial executor.
     */
    private void reloadAlbums() {
        swipeRefresh.setRefreshing(true);
        new AsyncTask<Void, Void, ArrayList<AlbumItem>>() {
            @Override
            protected ArrayList<AlbumItem> doInBackground(Void... voids) {
                return albumLoader.getAlbums();
            }

            @Override
            protected void onPostExecute(ArrayList<AlbumItem> albumItems) {
                super.onPostExecute(albumItems);
                // Refilling the adapter's own list in place and calling notifyDataSetChanged
                // updates the grid without building a new adapter.
                albums.clear();
                albums.addAll(albumItems);
                adapter.notifyDataSetChanged();
                homeScreen.updateDrawer(albumLoader.getPhotoCount(), albumLoader.getVideoCount(), albumLoader.getAlbumCount(), false);
                swipeRefresh.setRefreshing(false);
            }
        }.execute();
    }

    private void createRefreshHandler() {
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 1001 asks for the album list to be re-laid with the stored column count and reloaded.
                if (msg.what == 1001) {
                    albumsList.setLayoutManager(new GridLayoutManager(getActivity(), AppController.getAlbumGridColumns()));
                    reloadAlbums();
                }
                // Returning false lets the Handler's own handleMessage run as well; any message
                // other than 1001 is ignored.
                return false;
            }
        });
    }

    @Override
    public void onAlbumClick(int position) {
        System.out.println(">>> position::::" + position);
        Intent in = new Intent(getActivity(), AlbumImagesActivity.class);
        // The bucket id is sent as a String extra named bucketId, made by concatenating it onto an
        // empty string.
        in.putExtra("bucketId", "" + albums.get(position).getBucketId());
        startActivity(in);
    }

}
