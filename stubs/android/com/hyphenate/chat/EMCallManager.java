// Stand-in for the Hyphenate (Easemob) call SDK: video and voice calls with the robot. The robot
// picks up every call it gets, so an outgoing call walks CONNECTING, CONNECTED, ACCEPTED; endCall
// gives DISCONNNECTED. receiveCall stands for the robot calling the phone: it sends the incoming
// call broadcast (extras from, type), after which answerCall or rejectCall work. endCallByPeer
// stands for the robot side ending the call. States reach the listeners on the main looper. There
// is no camera or video stream: a picture taken is a blank image of the call's resolution.
package com.hyphenate.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    private static final String INCOMING_CALL_ACTION = "com.hyphenate.chat.action.INCOMING_CALL";

    public interface EMCameraDataProcessor {
        void onProcessData(byte[] data, Camera camera, int width, int height);
    }

    private final EMClient client;
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final EMVideoCallHelper videoCallHelper = new EMVideoCallHelper();
    private CallState callState = CallState.DISCONNNECTED;
    private String peer;
    private boolean ringing;
    private boolean voicePaused;
    private boolean videoPaused;
    private int cameraFacing = 1;
    private EMLocalSurfaceView localSurfaceView;
    private EMOppositeSurfaceView oppositeSurfaceView;
    private EMCameraDataProcessor cameraDataProcessor;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    public String getIncomingCallBroadcastAction() {
        return INCOMING_CALL_ACTION;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized CallState getCallState() {
        return callState;
    }

    public void makeVideoCall(String username) throws EMServiceNotReadyException {
        call(username);
    }

    public void makeVoiceCall(String username) throws EMServiceNotReadyException {
        call(username);
    }

    private synchronized void call(String username) throws EMServiceNotReadyException {
        if (!client.isConnected()) {
            throw new EMServiceNotReadyException("not logged in");
        }
        peer = username;
        ringing = false;
        changeState(CallState.CONNECTING, null);
        changeState(CallState.CONNECTED, null);
        changeState(CallState.ACCEPTED, null);
    }

    /** The peer {@code from} calls this phone; type is "video" or "voice". */
    public synchronized void receiveCall(String from, String type) {
        peer = from;
        ringing = true;
        callState = CallState.CONNECTING;
        client.getContext().sendBroadcast(new Intent(INCOMING_CALL_ACTION)
                .setPackage(client.getContext().getPackageName())
                .putExtra("from", from).putExtra("type", type));
    }

    public synchronized void answerCall() throws EMNoActiveCallException {
        if (peer == null || !ringing) {
            throw new EMNoActiveCallException("no incoming call to answer");
        }
        ringing = false;
        changeState(CallState.CONNECTED, null);
        changeState(CallState.ACCEPTED, null);
    }

    public synchronized void rejectCall() throws EMNoActiveCallException {
        if (peer == null || !ringing) {
            throw new EMNoActiveCallException("no incoming call to reject");
        }
        hangUp(null);
    }

    public synchronized void endCall() throws EMNoActiveCallException {
        if (peer == null) {
            throw new EMNoActiveCallException("no active call");
        }
        hangUp(null);
    }

    /** The peer ends the call, or it fails for the given reason. */
    public synchronized void endCallByPeer(CallError error) {
        if (peer != null) {
            hangUp(error);
        }
    }

    synchronized void hangUp(CallError error) {
        if (peer != null) {
            peer = null;
            ringing = false;
            voicePaused = false;
            videoPaused = false;
            changeState(CallState.DISCONNNECTED, error);
        }
    }

    private void changeState(final CallState state, final CallError error) {
        callState = state;
        EMClient.post(new Runnable() {
            @Override
            public void run() {
                for (EMCallStateChangeListener listener : listeners) {
                    listener.onCallStateChanged(state, error);
                }
            }
        });
    }

    public synchronized void pauseVoiceTransfer() {
        voicePaused = true;
    }

    public synchronized void resumeVoiceTransfer() {
        voicePaused = false;
    }

    public synchronized void pauseVideoTransfer() {
        videoPaused = true;
    }

    public synchronized void resumeVideoTransfer() {
        videoPaused = false;
    }

    public synchronized void switchCamera() {
        cameraFacing = 1 - cameraFacing;
    }

    public synchronized void setCameraFacing(int facing) throws HyphenateException {
        if (facing != 0 && facing != 1) {
            throw new HyphenateException("no camera facing " + facing);
        }
        cameraFacing = facing;
    }

    public void setCameraDataProcessor(EMCameraDataProcessor processor) {
        cameraDataProcessor = processor;
    }

    /**
     * The views are only stored and no video is drawn into them, unlike the SDK, which renders the
     * local and the peer's video into these views.
     */
    public void setSurfaceView(EMLocalSurfaceView local, EMOppositeSurfaceView opposite) {
        localSurfaceView = local;
        oppositeSurfaceView = opposite;
    }

    public EMVideoCallHelper getVideoCallHelper() {
        return videoCallHelper;
    }

    public class EMVideoCallHelper {
        public enum EMVideoOrientation {
            EMLandscape, EMPortrait
        }

        private EMVideoOrientation orientation = EMVideoOrientation.EMPortrait;
        private int width = 640;
        private int height = 480;
        private int bitrate;
        private String recordDir;

        public void setVideoOrientation(EMVideoOrientation orientation) {
            this.orientation = orientation;
        }

        public void setResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setVideoBitrate(int bitrate) {
            // The bitrate is stored and never read, whereas the SDK applies it to the video it
            // sends.
            this.bitrate = bitrate;
        }

        /** Writes the robot's current picture as a JPEG to filePath. */
        public boolean takePicture(String filePath) {
            boolean landscape = orientation == EMVideoOrientation.EMLandscape;
            Bitmap picture = Bitmap.createBitmap(landscape ? Math.max(width, height) : Math.min(width, height),
                    landscape ? Math.min(width, height) : Math.max(width, height), Bitmap.Config.RGB_565);
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                return false;
            }
        }

        public void startVideoRecord(String dirPath) {
            recordDir = dirPath;
        }

        /** Ends the recording and returns the path of the recorded file, or null if none was started. */
        public String stopVideoRecord() {
            if (recordDir == null) {
                return null;
            }
            File file = new File(recordDir, System.currentTimeMillis() + ".mp4");
            recordDir = null;
            file.getParentFile().mkdirs();
            try {
                // The file is created empty and nothing is recorded into it, unlike the SDK, whose
                // recording holds the call's video.
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
            return file.getPath();
        }
    }
}
