/*
 * Loads the picture at the inputUrl argument with Glide and lists every EditItem in a horizontal
 * strip that snaps to the centre. Choosing SATURATION asks the host, cast to EditPhotoActivity, to
 * swap in a SaturationFragment with this fragment as its listener. When that tool saves,
 * onSaturationSaved reads the saved file's dimensions, sets them with the path as the activity's
 * OK result and finishes the activity. This fragment therefore works only inside
 * EditPhotoActivity.
 */
package com.selvedex.gallery.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evbenex.saturation.SaturationFragment;
import com.evbenex.saturation.SaturationListener;
import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.EditPhotoActivity;
import com.selvedex.gallery.adapters.EditItemAdapter;
import com.selvedex.gallery.models.EditItem;
import com.selvedex.gallery.utils.CenterSnapHelper;

/**
 * Shows the picture and the edit tools. A saved edit ends EditPhotoActivity with the edited
 * file's path and size.
 */
public class EditFragment extends Fragment implements EditItemAdapter.ItemSelectListener, SaturationListener {

    private String inputUrl;

    /**
     * The URL goes into the arguments Bundle rather than a field, so it survives recreation;
     * onCreateView reads it back from there.
     */
    public static EditFragment newInstance(String inputUrl) {
        EditFragment fragment = new EditFragment();
        Bundle args = new Bundle();
        args.putString("inputUrl", inputUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit, container, false);
        // inputUrl is filled here, before any tool can be tapped, so onItemSelected always has it.
        inputUrl = getArguments().getString("inputUrl");
        Glide.with(this).load(inputUrl).into((ImageView) view.findViewById(R.id.imageView));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        EditItemAdapter adapter = new EditItemAdapter(getActivity());
        adapter.setItemListener(this);
        // One tool per enum constant, in declaration order.
        for (EditItem item : EditItem.values()) {
            adapter.addItem(item);
        }
        recyclerView.setAdapter(adapter);
        new CenterSnapHelper().attachToRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onItemSelected(EditItem item) {
        // Only SATURATION has a screen; any other item is ignored.
        if (item == EditItem.SATURATION) {
            ((EditPhotoActivity) getActivity()).replaceFragment(SaturationFragment.newInstance(inputUrl, this));
        }
    }

    @Override
    public void onSaturationSaved(String outputPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds-only mode decodeFile allocates no pixels and returns null; it only fills
        // outWidth and outHeight, which the Bitmap API leaves at -1 when the file cannot be
        // decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(outputPath, options);

        Intent intent = new Intent();
        intent.putExtra("path", outputPath);
        intent.putExtra("height", options.outHeight);
        intent.putExtra("width", options.outWidth);
        // The caller receives the "path", "height" and "width" extras together with RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
