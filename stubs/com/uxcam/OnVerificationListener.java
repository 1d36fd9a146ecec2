// Stand-in for UXCam's OnVerificationListener: told whether the app key was verified.
package com.uxcam;

public interface OnVerificationListener {
    void onVerificationSuccess();

    void onVerificationFailed(String errorMessage);
}
