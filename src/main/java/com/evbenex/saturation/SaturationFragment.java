/*
 * Full-screen saturation editor shown as a fragment. Once the activity is created, it sets up the
 * seek bar, then decodes and scales the image at the argument path on an I/O thread to show as a
 * preview. Seek changes feed the preview view and a transient label. Confirming re-decodes the
 * full file, applies the view's current saturation, overwrites the same file, reports the path to
 * the listener and backs out through the activity. Both background jobs show the loading
 * indicator, which also blocks clicks while it is visible.
 */
package com.evbenex.saturation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class SaturationFragment extends Fragment implements View.OnClickListener, TwoLineSeekBar.SeekChangeListener {

    private SaturationListener listener;
    private String inputUrl;

    Activity activity;
    Context context;

    SaturationView saturationView;
    AVLoadingIndicatorView loadingView;

    TextView titleText, processText;
    TwoLineSeekBar seekBar;
    LinearLayout processLayout;
    LinearLayout controllerLayout;
    RelativeLayout rootBrightness;

    ImageView cancelButton;
    ImageView checkButton;

    /**
     * Instances come from newInstance, which puts the path in the arguments bundle and keeps the
     * listener only in the field.
     */
    @SuppressLint("ValidFragment")
    private SaturationFragment() {
    }


    public static SaturationFragment newInstance(String uri, SaturationListener listener) {
        SaturationFragment fragment = new SaturationFragment();
        fragment.setListener(listener);
        Bundle args = new Bundle();
        args.putString("inputUrl", uri);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SaturationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast assumes the host context is an Activity; onCreateView repeats the same
        // assignment using getActivity().
        this.activity = (Activity) this.context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_saturation, container, false);
        this.context = getActivity();
        this.activity = (Activity) this.context;

        bindViews(view);

        return view;
    }

    private void bindViews(View view) {

        saturationView = (SaturationView) view.findViewById(R.id.saturationView);
        loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.ivLoading);
        processText = (TextView) view.findViewById(R.id.tvProcess);
        processLayout = (LinearLayout) view.findViewById(R.id.llProcess);

        seekBar = (TwoLineSeekBar) view.findViewById(R.id.seekBar);

        cancelButton = (ImageView) view.findViewById(R.id.ivCancel);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        checkButton = (ImageView) view.findViewById(R.id.ivCheck);

        //controller
        controllerLayout = (LinearLayout) view.findViewById(R.id.controller);
        rootBrightness = (RelativeLayout) view.findViewById(R.id.rootBrightness);

        cancelButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        rootBrightness.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupSeekBar();
    }

    private void setupSeekBar() {

        seekBar.reset();
        seekBar.setSeekRange(0, 1000, 0, 1.0f);

        seekBar.setOnSeekChangeListener(this);
        seekBar.setValue(1000);

        // Without arguments, no path is read and no preview is loaded.
        if (getArguments() != null) {
            inputUrl = getArguments().getString("inputUrl");

            loadPreview();
        }
    }

    /**
     * Decodes and scales on a background thread and sets the bitmap on the main thread. An error
     * hides the loading indicator, so the screen can still be cancelled.
     */
    private void loadPreview() {
        Observable.just(inputUrl).map(new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String inputUrl) {

                // This runs on the io scheduler because of subscribeOn. An exception here, such as
                // from scaling a null decode result, is delivered to onError.
                return loadScaledBitmap(inputUrl);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {
                // onSubscribe runs on the subscribing main thread before the work starts, so the
                // indicator is up for the whole decode.
                showLoading();
            }

            @Override
            public void onNext(Bitmap bitmap) {
                saturationView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        });
    }

    private Bitmap loadScaledBitmap(String inputUrl) {

        Bitmap tempBitmap = BitmapUtils.decodeFile(inputUrl);

        return BitmapUtils.scaleToFit(tempBitmap);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSeekChanged(float value, float step) {

        // The label is shown on every change after the first and hidden again in onSeekStopped.
        if (processLayout.getVisibility() != View.VISIBLE && !awaitingFirstChange) {
            processLayout.setVisibility(View.VISIBLE);
        }

        awaitingFirstChange = false;

        // Example: a seek value of 250 gives 25.0, which is both displayed and passed to the view.
        float result = (value / 10);

        processText.setText(Float.toString(result));

        saturationView.setSaturation(result);
    }

    @Override
    public void onSeekStopped(float value, float step) {

        // Ending a drag hides the label whatever its current state.
        if (processLayout.getVisibility() != View.GONE) {
            processLayout.setVisibility(View.GONE);
        }
    }

    // Keeps the progress label hidden for the initial value set in setupSeekBar
    private boolean awaitingFirstChange = true;


    private void closeScreen() {

        // Leaving goes through the activity's back handling rather than removing the fragment
        // directly. Before onAttach, nothing happens.
        if (activity != null) activity.onBackPressed();
    }

    /**
     * The saved path is reported before closeScreen runs, because onNext comes before onComplete.
     * If an error occurs, including a failed save, neither the callback nor the close happens and
     * the loading indicator is hidden.
     */
    private void applyAndClose() {

        Observable.just(inputUrl).map(new Function<String, String>() {
            @Override
            public String apply(String inputUrl) {

                return applySaturation(inputUrl);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                showLoading();
            }

            @Override
            public void onNext(String outputUrl) {

                if (listener != null) {
                    // This runs only after a successful save, since applySaturation throws when
                    // saving fails.
                    listener.onSaturationSaved(outputUrl);
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
            }

            @Override
            public void onComplete() {
                // The indicator is not hidden on success, so clicks stay blocked while the screen
                // closes.
                closeScreen();
            }
        });
    }

    private String applySaturation(String inputUrl) {

        Bitmap tempBitmap = BitmapUtils.decodeFile(inputUrl);
        // The full-size decode is processed, not the scaled preview. The saturation value is read
        // from the preview view on the I/O thread.
        Bitmap resultBitmap = BitmapUtils.adjustSaturation(tempBitmap, saturationView.getSaturation());
        // The output overwrites the input path, and saveBitmap has already recycled resultBitmap
        // by the time it returns.
        if (!BitmapUtils.saveBitmap(inputUrl, resultBitmap)) throw new IllegalStateException("Not saved: " + inputUrl);

        // The decoded source is freed only after a successful save.
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }

        return inputUrl;
    }

    private void hideLoading() {

        if (loadingView != null) {
            loadingView.smoothToHide();
        }
    }

    private void showLoading() {

        if (loadingView != null) {
            loadingView.smoothToShow();
        }
    }

    @Override
    public void onClick(View v) {

        // Taps are ignored while a background job's indicator is showing, preventing a second save
        // or a close during loading.
        if (loadingView.isShown()) return;

        // Taps on rootBrightness match neither id, so they are consumed without any action.
        if (v.getId() == R.id.ivCancel) {
            closeScreen();
        } else if (v.getId() == R.id.ivCheck) {
            applyAndClose();
        }
    }
}
