/*
 * Turns the camera flash on and off as a torch and reports whether it is lit. On API 23 and later
 * it calls CameraManager.setTorchMode on camera id "0" and tracks the state in its own flag; on
 * older versions it opens the legacy Camera, sets the torch flash mode and starts a preview on a
 * dummy texture once. Callers register a MessageListener for user messages and an
 * OnLightExceptionListener for failures, and call releaseLight to stop the preview and free the
 * legacy camera. Failures while toggling, opening or closing release the legacy camera and clear
 * the preview flag so the next call starts fresh.
 */
package com.vellaria.flashlight.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

public class PhoneSettingsManager {

    private static final String TAG = "PhoneSettingsManager";

    public static final String MSG_NO_FLASH_LIGHT="The flash is not supported!";
    public static final String MSG_FLASH_LIGHT="Flash Light unavailable!";
    public static final String MSG_PERMISSION_CAMERA="CAMERA permission not granted!";


    /**
     * Legacy camera handle, opened lazily on pre-23 devices and held by this object until
     * releaseLight or a failure drops it.
     */
    private Camera camera;
    /**
     * Torch state on API 23+ only; it is set by this object's own calls and is not read back from
     * the system.
     */
    private boolean isFlashOpen = false;
    private MessageListener messageListener;
    /**
     * Cached by getCameraManager after the first lookup.
     */
    private CameraManager cameraManager;

    private OnLightExceptionListener onLightExceptionListener;

    /**
     * Set once the legacy preview has been started for torch mode. It is cleared whenever the
     * legacy camera is released.
     */
    boolean isPreviewStarted = false;

    public boolean isFlashSupported(Context context){
        return  context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void toggleFlashLight(Context context){

        try{
            if(!isFlashSupported(context)){
                toast(MSG_NO_FLASH_LIGHT);
            }else{

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cameraManager = getCameraManager(context);
                    // Camera id "0" is used directly; the flag flips only after setTorchMode
                    // returns without throwing, so a failure leaves it unchanged.
                    cameraManager.setTorchMode("0", !isFlashOpen);
                    isFlashOpen = !isFlashOpen;

                }else{
                    if (camera == null) {
                        camera = Camera.open();
                    }
                    Parameters parameters = camera.getParameters();

                    // On pre-23 devices the state comes from the camera's current flash mode
                    // rather than a field.
                    if (Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                        parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                    } else {
                        parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        if (!isPreviewStarted) {
                            // The preview is fed to a throwaway texture and is started at most
                            // once while isPreviewStarted stays true.
                            camera.setPreviewTexture(new SurfaceTexture(0));
                            camera.startPreview();
                            isPreviewStarted = true;
                        }

                    }
                }


            }
        }catch (Exception e){
            // The camera is released and the reference dropped, so the next call opens it again.
            // Every failure is reported to the listener with the permission message.
            if (camera != null) camera.release();
            camera = null;
            isPreviewStarted = false;
            e.printStackTrace();
            Log.e(TAG,MSG_FLASH_LIGHT);
            toast(MSG_PERMISSION_CAMERA);
        }

    }


    public void openLight(Context context){

        try{
            if(!isFlashSupported(context)){
                toast(MSG_NO_FLASH_LIGHT);
                // Unlike toggleFlashLight, openLight also notifies the exception listener, both
                // when flash is unsupported and when an exception is caught.
                dealException();
            }else{

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cameraManager = getCameraManager(context);
                    cameraManager.setTorchMode("0", true);
                    isFlashOpen = true;
                }else{
                    if (camera == null) {
                        camera = Camera.open();
                    }
                    Parameters parameters = camera.getParameters();

                    // If the camera is already in torch mode nothing is changed, so a repeated
                    // openLight leaves the camera as it is.
                    if (!Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                        parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);

                        if (!isPreviewStarted) {
                            camera.setPreviewTexture(new SurfaceTexture(0));
                            camera.startPreview();
                            isPreviewStarted = true;
                        }
                    }
                }

            }
        }catch (Exception e){
            dealException();
            if (camera != null) camera.release();
            camera = null;
            isPreviewStarted = false;
            e.printStackTrace();
            Log.e(TAG,MSG_FLASH_LIGHT);
            toast(MSG_PERMISSION_CAMERA);
        }
    }

    private void dealException() {
        if(onLightExceptionListener != null){
            onLightExceptionListener.onException();
        }
    }

    public void closeLight(Context context){
        closeLight(context, true);
    }

    /**
     * When notifyListener is false, the exception listener is not called, but the toast message is
     * still sent.
     */
    public void closeLight(Context context, boolean notifyListener){

        try{
            if(!isFlashSupported(context)){
                toast(MSG_NO_FLASH_LIGHT);
                if(notifyListener)
                     dealException();
            }else{

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cameraManager = getCameraManager(context);
                    cameraManager.setTorchMode("0", false);
                    isFlashOpen = false;
                }else{
                    if (camera == null) {
                        // Closing on a pre-23 device may open the camera just to read its mode;
                        // the preview is not stopped here, only releaseLight stops it.
                        camera = Camera.open();
                    }
                    Parameters parameters = camera.getParameters();

                    if (Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                        parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                    }
                }
            }
        }catch (Exception e){
            if(notifyListener)
                dealException();
            if (camera != null) camera.release();
            camera = null;
            isPreviewStarted = false;
            e.printStackTrace();
            Log.e(TAG,MSG_FLASH_LIGHT);
            toast(MSG_PERMISSION_CAMERA);
        }
    }

    public void releaseLight(Context context){
        releaseLight(context, true);
    }

    public void releaseLight(Context context, boolean notifyListener){
        // Cleared before the support check, so a later open restarts the preview even if this call
        // fails.
        isPreviewStarted = false;
        try{
            if(!isFlashSupported(context)){
                toast(MSG_NO_FLASH_LIGHT);
            }else{

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cameraManager = getCameraManager(context);
                    cameraManager.setTorchMode("0", false);
                    isFlashOpen = false;
                }else {

                    if (camera != null) {
                        // The preview is stopped before release, then the reference is dropped so
                        // the next open reopens the camera.
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                }


            }
        }catch (Exception e){
            // Only the reference is dropped here, and no exception listener is called from this
            // method.
            camera = null;
            e.printStackTrace();
            Log.e(TAG, MSG_FLASH_LIGHT);
            toast(MSG_PERMISSION_CAMERA);
        }
    }

    public void setOnLightExceptionListener(OnLightExceptionListener onLightExceptionListener){
        this.onLightExceptionListener = onLightExceptionListener;
    }

    public void setMessageListener(MessageListener messageListener){
        this.messageListener = messageListener;
    }

    /**
     * Returns false when flash is unsupported or when any exception is caught.
     */
    public boolean isFlashLightOpen(Context context){

        boolean isOpen = false;
        try{
            if(!isFlashSupported(context)){
                toast(MSG_NO_FLASH_LIGHT);
            }else{

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // This is the cached flag, not a query of the hardware.
                    isOpen = isFlashOpen;

                }else{
                    // Checking the state may open the legacy camera as a side effect, which
                    // releaseLight later frees.
                    if (camera == null) {
                        camera = Camera.open();
                    }
                    Parameters parameters = camera.getParameters();

                    isOpen = (Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode()));
                }
            }
        }catch (Exception e){
            camera = null;
            e.printStackTrace();
            Log.e(TAG,MSG_FLASH_LIGHT);
        }

        return isOpen;
    }

    /**
     * Lazily fetches and caches the system CameraManager from the application context; it is only
     * called inside API 23+ branches, so the Lollipop check always holds there.
     */
    private CameraManager getCameraManager(Context context){

        if(cameraManager == null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
            }
        }

        return cameraManager;
    }


    /**
     * Messages are dropped when no MessageListener is set.
     */
    private void toast(String msg){
        if(messageListener != null){
            messageListener.onToast(msg);
        }
    }

    /**
     * Called from openLight and closeLight when the light cannot be switched; toggleFlashLight,
     * releaseLight and isFlashLightOpen never call it.
     */
    public interface OnLightExceptionListener{
        void onException();
    }

    public interface MessageListener{
        void onToast(String msg);
    }

}
