/*
 * Started service that picks the first camera facing the requested side, opens it, takes one
 * picture through a hidden preview, writes the JPEG into photoFolder and stops. The camera field
 * marks a shot in progress; it is released in the picture callback, on any error and in onDestroy.
 */
package pe.talrolor.applock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one intruder photo and stops. AppLockActivity starts it after the set number of wrong PINs,
 * with "Front_Request" for the front camera and "Quality_Mode" 0, which keeps the camera's default
 * picture settings. The JPEG goes into photoFolder, which Activity_Intruder lists.
 */
public class CamerService extends Service {

    /**
     * Non-null while a shot is in progress; a start that finds it set takes no picture.
     */
    Camera camera;

    /**
     * Static so Activity_Intruder can find the photos without the service running; the folder is
     * in the app's private files directory.
     */
    public static File photoFolder(Context context) {
        return new File(context.getFilesDir(), "intruder");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent counts as a request for the back camera.
        boolean front = intent != null && intent.getBooleanExtra("Front_Request", false);
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first match: with camera 0 facing back and 1 facing front, a front request
        // gives cameraId 1.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
            }
        }
        // With no camera on the requested side nothing is taken and the service stops.
        if (cameraId < 0 || camera != null) {
            stopSelf(startId);
            // START_NOT_STICKY: if killed, the service is not restarted to retry.
            return START_NOT_STICKY;
        }
        try {
            // A picture needs a running preview; an unseen texture stands in for the screen.
            camera = Camera.open(cameraId);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            // Only the JPEG callback is given, so data holds JPEG bytes.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    // Saving comes before release and stop, so the photo is written before the
                    // service can end.
                    savePhoto(data);
                    releaseCamera();
                    stopSelf(startId);
                }
            });
        } catch (Exception e) {
            Log.e("CamerService", "No intruder photo: " + e);
            // Released on failure so the service does not keep holding the camera.
            releaseCamera();
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    void savePhoto(byte[] data) {
        File folder = photoFolder(this);
        folder.mkdirs();
        // The capture time in the name is what Activity_Intruder sorts on.
        File photo = new File(folder, "intruder_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(data);
        } catch (IOException e) {
            Log.e("CamerService", "Photo not saved: " + e);
        }
    }

    void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        // Covers a service destroyed before the picture callback ran.
        releaseCamera();
        super.onDestroy();
    }
}
