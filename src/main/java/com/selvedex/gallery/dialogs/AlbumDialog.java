/*
 * Shows the device's albums in a three-column grid inside a dialog. The constructor builds the
 * dialog and initViews starts AlbumLoadTask at once, so loading begins before show() is called.
 * The task reads albums through MediaLoader off the UI thread and stores them in the public albums
 * field. Back on the UI thread it attaches an AlbumAdapter whose clicks go to the listener set
 * with setOnAlbumClickListener.
 */
package com.selvedex.gallery.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selvedex.gallery.R;
import com.selvedex.gallery.adapters.AlbumAdapter;
import com.selvedex.gallery.models.AlbumItem;
import com.selvedex.gallery.utils.SpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;

public class AlbumDialog {

	private Button cancelButton;
	private ImageView addAlbumButton;
	private ProgressBar loader;
	private RecyclerView recyclerView;
	private final Activity activity;
	private AlbumAdapter albumAdapter;
	public Dialog dialog;
	private AlbumAdapter.AlbumClickListener clickListener;
	/**
	 * Written by the background task and null until loading finishes. Callers that use positions
	 * from the click listener can index into it.
	 */
	public ArrayList<AlbumItem> albums;

	public AlbumDialog(Activity activity) {
		this.activity = activity;
		dialog = new Dialog(activity);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.album_dialog);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
		initViews();
	}

	/**
	 * The listener is read when the click happens, not when the adapter is built. It can therefore
	 * be set any time before the user taps, even after loading has finished.
	 */
	public void setOnAlbumClickListener(AlbumAdapter.AlbumClickListener albumClickListener) {
		clickListener = albumClickListener;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	private void initViews() {
		addAlbumButton = (ImageView) dialog.findViewById(R.id.img_add_newalbum);
		cancelButton = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		loader = (ProgressBar) dialog.findViewById(R.id.loader);
		recyclerView = (RecyclerView) dialog
				.findViewById(R.id.album_recyclerView);
		recyclerView.setHasFixedSize(true);
		// Three columns, with SpacingItemDecoration given 8 as the gap between cells.
		GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
		recyclerView.setLayoutManager(layoutManager);
		SpacingItemDecoration decoration = new SpacingItemDecoration(8);
		recyclerView.addItemDecoration(decoration);
		loadAlbums();

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		addAlbumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askNewAlbum();
			}
		});
	}

	/**
	 * Asks for a folder name, creates that folder in external storage's Pictures folder and hands
	 * it to the click listener as a new last album, just as a tap on an album would.
	 */
	private void askNewAlbum() {
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("New Album").setView(input)
				.setPositiveButton("Create", (d, which) -> {
					String name = input.getText().toString().trim();
					if (name.length() == 0) {
						return;
					}
					File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
					folder.mkdirs();
					AlbumItem album = new AlbumItem();
					album.setBucketName(name);
					// Callers copy into the parent folder of the thumb path, so a path inside the new
					// folder stands for it.
					album.setThumbPath(new File(folder, name).getPath());
					albums.add(album);
					albumAdapter.notifyItemInserted(albums.size() - 1);
					if (clickListener != null) {
						clickListener.onAlbumClick(albums.size() - 1);
					}
				})
				.setNegativeButton("Cancel", null).show();
	}

	private void loadAlbums() {
		// Loads the albums from storage in the background
		new AlbumLoadTask().execute();

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and touch the views. doInBackground only
	 * does the media query.
	 */
	public class AlbumLoadTask extends
			AsyncTask<Void, Integer, ArrayList<AlbumItem>> {

		private com.selvedex.gallery.utils.MediaLoader mediaLoader;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// MediaLoader is created on the UI thread from the dialog's Activity before the
			// background work starts.
			mediaLoader = new com.selvedex.gallery.utils.MediaLoader(activity);
			loader.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<AlbumItem> doInBackground(Void... params) {
			// Runs off the UI thread and writes the outer albums field directly. The return value
			// is the same list.
			albums = mediaLoader.getAlbums();

			return albums;
		}

		@Override
		protected void onPostExecute(ArrayList<AlbumItem> item) {
			super.onPostExecute(item);
			// Builds the adapter from the albums field, which points to the same list as the item
			// parameter.
			albumAdapter = new AlbumAdapter(activity, albums);
			albumAdapter.setClickListener(new AlbumAdapter.AlbumClickListener() {
				@Override
				public void onAlbumClick(int position) {
					// When no listener is set, album clicks are simply ignored.
					if (clickListener != null) {
						clickListener.onAlbumClick(position);
					}
				}
			});
			recyclerView.setAdapter(albumAdapter);
			// The spinner is hidden only after the adapter is attached, so it stays visible for
			// the whole load.
			loader.setVisibility(View.GONE);
		}

	}

}
