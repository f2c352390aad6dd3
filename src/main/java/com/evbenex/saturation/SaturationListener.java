package com.evbenex.saturation;

public interface SaturationListener {

    // Called with the path of the saved file
    void onSaturationSaved(String outputPath);
}
