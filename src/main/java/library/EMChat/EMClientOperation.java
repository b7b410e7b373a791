/*
 * Wraps the chat SDK's client as a single shared object. It sets the client up, registers and logs
 * in or out accounts, and passes connection, message, call and camera-frame events on to optional
 * caller callbacks. Callers get it through getInstance with a Context, set flags and callback
 * interfaces with chained setters, then call init. init runs only in the app's main process, where
 * it builds the inner WSHCallManager and WSHChatManager and registers listeners as the flags
 * select. Every SDK callback logs and then forwards to its interface field only when that field is
 * non-null; the fields are read when each event arrives. Video settings in WSHVideoParem have an
 * effect only after setSurfaceView has run.
 */
package library.EMChat;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Handler;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;
import com.hyphenate.util.NetUtils;
import com.zendania.xjkb.CallMeActivity;

import java.util.Iterator;
import java.util.List;

public class EMClientOperation
{
    /**
     * Static and replaced on every getInstance call, so the Context from the latest call is the
     * one used by getAppName, the process check, receiver registration and the network check in
     * the connection listener.
     */
    private static Context context;
    private static final String TAG = "EMClientOperation";

    /**
     * Created on the first getInstance call and returned by every later call and by all the
     * chained setters.
     */
    private static EMClientOperation instance;

    /**
     * These five flags are read only inside initEMClient, so setters called after init change
     * nothing already set up.
     */
    private boolean ifAutoLogin = true;
    private boolean ifDebug = true;
    private boolean ifRegistStateListerner = true;
    private boolean ifRegistMessageListerner = true;
    private boolean ifRegistCallListerner = true;

    /**
     * All callback fields start null, and every forwarding site checks for null first, so an unset
     * callback just means that event is logged and dropped.
     */
    private WSHConnectionInterFace connectionInterFace;
    private WSHCallReceiverInterFace callReceiverInterFace;
    private WSHCallListernerInterFace callListernerInterFace;
    private WSHMessageListenerInterFace messageListernerInterFace;
    private WSHCamerawDataInterFace camerawDataInterFace;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates this
     * instance, so the first getInstance call must come from a thread that has one.
     */
    Handler Load_EMConfig_Handler = new Handler();
    //Loads all groups and conversations after a successful login
    Runnable Load_EMConfig_Thread = new Runnable() {
        @Override
        public void run() {
            // Posted from login's onSuccess, so this loading runs on the handler's thread rather
            // than on the thread that delivers the SDK callback.
            EMClientInstance.groupManager().loadAllGroups();
            EMClientInstance.chatManager().loadAllConversations();
        }
    };

    /**
     * Both managers stay null until initEMClient runs, so getCallManager and getChatManager return
     * null before init or when init skipped a secondary process.
     */
    public WSHCallManager callManager;
    private WSHChatManager chatManager;
    private WSHConnectionListener connectionListener;

    /**
     * The SDK client is fetched when the field is initialised, while options is filled in later by
     * initEMClient just before it is handed to init.
     */
    private EMClient EMClientInstance = EMClient.getInstance();
    private EMOptions options = new EMOptions();

    /**
     * The instance is created only once, but the static context is overwritten on every call, even
     * when the instance already exists.
     */
    public static EMClientOperation getInstance(Context applicationContext)
    {
        context = applicationContext;
        if (instance == null)
        {
            instance = new EMClientOperation();
        }

        return instance;
    }

    /**
     * When checkInitTime returns false, nothing is set up: the managers stay null and no listener
     * or receiver is registered.
     */
    public void init()
    {
        if(checkInitTime())
        {
            initEMClient();
        }
    }

    //Only the app's main process may initialize the client
    public boolean checkInitTime()
    {
        // The main process runs under the package name, while a secondary process such as one
        // named "pkg:remote" does not match "pkg", so only the main process passes. A null name
        // from getAppName also returns false.
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);

        if (processAppName == null ||!processAppName.equalsIgnoreCase(context.getPackageName())) {
            LogV.Log(TAG,"enter the service process!");
            return false;
        }

        return true;
    }

    /**
     * The order matters: options must be set before EMClient.init consumes them, and the SDK's
     * call and chat managers are wrapped only after init. Calling this directly skips the process
     * check, and each call builds new wrappers and adds another set of listeners and another
     * receiver.
     */
    public void initEMClient()
    {
        // Invitations are accepted automatically, and the auto-login flag comes from
        // setAutoLoginMode.
        options.setAcceptInvitationAlways(true);
        options.setAutoLogin(ifAutoLogin);
        EMClientInstance.init(context,options);

        //enable debug mode
        EMClientInstance.setDebugMode(ifDebug);
        // The connection listener is created on every init, whether or not ifRegistStateListerner
        // then registers it.
        connectionListener = new WSHConnectionListener();
        callManager = new WSHCallManager(EMClientInstance.callManager());
        chatManager = new WSHChatManager(EMClientInstance.chatManager());
        if (ifRegistStateListerner)
        {
            registStateListerner(connectionListener);
        }
        if(ifRegistMessageListerner)
        {
            chatManager.registMessageListerner();
        }
        if(ifRegistCallListerner)
        {
            // The receiver catches the SDK's incoming-call broadcast, while the state listener
            // reports changes to the current call; ifRegistCallListerner controls both together.
            callManager.registerCallReceiver();
            callManager.registCallListener();
        }
    }

    /**
     * Each setter stores its value and returns the shared instance so calls can be chained. Flag
     * setters must come before init to take effect.
     */
    public EMClientOperation setDebugMode(boolean ifDebug)
    {
        this.ifDebug = ifDebug;
        return instance;
    }

    public EMClientOperation setAutoLoginMode(boolean ifAutoLogin)
    {
        this.ifAutoLogin = ifAutoLogin;
        return instance;
    }

    public EMClientOperation setStateListerner(boolean ifRegistStateListerner)
    {
        this.ifRegistStateListerner = ifRegistStateListerner;
        return instance;
    }

    public EMClientOperation setMessageListerner(boolean ifRegistMessageListerner)
    {
        this.ifRegistMessageListerner = ifRegistMessageListerner;
        return instance;
    }

    public EMClientOperation setCallListerner(boolean ifRegistCallListerner)
    {
        this.ifRegistCallListerner = ifRegistCallListerner;
        return instance;
    }

    /**
     * Callback setters may be called before or after init, because each callback field is read
     * only when an event arrives.
     */
    public EMClientOperation setWSHConnectionInterFace(WSHConnectionInterFace connectionInterFace)
    {
        this.connectionInterFace = connectionInterFace;
        return instance;
    }

    public EMClientOperation setWSHCallReceiverInterFace(WSHCallReceiverInterFace callReceiverInterFace)
    {
        this.callReceiverInterFace = callReceiverInterFace;
        return instance;
    }

    public EMClientOperation setWSHCallListernerInterFace(WSHCallListernerInterFace callListernerInterFace)
    {
        this.callListernerInterFace = callListernerInterFace;
        return instance;
    }

    public EMClientOperation setWSHMessageListenerInterFace(WSHMessageListenerInterFace messageListernerInterFace)
    {
        this.messageListernerInterFace = messageListernerInterFace;
        return instance;
    }

    public EMClientOperation setWSHCamerawDataInterFace(WSHCamerawDataInterFace camerawDataInterFace)
    {
        this.camerawDataInterFace = camerawDataInterFace;
        return instance;
    }

    /**
     * Returns null until initEMClient has run.
     */
    public WSHCallManager getCallManager()
    {
        return callManager;
    }

    public WSHChatManager getChatManager()
    {
        return chatManager;
    }

    //Returns the name of the process with the given pid, or null if not found
    public String getAppName(int pID)
    {
        String processName = null;
        // Walks the running-process list and returns the name of the first entry whose pid
        // matches. For example, pid 4211 belonging to the main process yields the package name,
        // and no match leaves the result null.
        ActivityManager am = (ActivityManager) EMClientOperation.context.getSystemService(Context.ACTIVITY_SERVICE);
        List processInfos = am.getRunningAppProcesses();
        Iterator iterator = processInfos.iterator();
        EMClientOperation.context.getPackageManager();
        while (iterator.hasNext())
        {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)(iterator.next());
            try
            {
                // Exceptions raised inside one entry are logged and the loop moves on to the next
                // process instead of aborting.
                if (info.pid == pID)
                {
                    processName = info.processName;
                    return processName;
                }
            }
            catch (Exception e)
            {
                LogV.Log(TAG,"Error>> :"+ e.toString());
            }
        }
        return processName;
    }

    /**
     * Runs synchronously and returns false only when createAccount throws HyphenateException. Any
     * other exception is not caught here and reaches the caller.
     */
    public boolean regist(String account,String psw)
    {
        try
        {
            EMClientInstance.createAccount(account, psw);
            LogV.Log(TAG,"\u6ce8\u518c\u6210\u529f");
        }
        catch (HyphenateException e)
        {
            e.printStackTrace();
            LogV.Log(TAG,"\u6ce8\u518c\u5931\u8d25\uff01");
            return false;
        }

        return true;
    }

    /**
     * Asynchronous: the method returns at once and the outcome arrives through the EMCallBack.
     * userLoginInterFace may be null, in which case the outcome is only logged.
     */
    public void login(String account,String password,final WSHInterFace userLoginInterFace)
    {
        EMClientInstance.login(account, password, new EMCallBack()
        {
            @Override
            public void onSuccess()
            {
                // The group and conversation load is queued before the caller's onSuccess runs,
                // but it executes later on the handler's thread, so the caller cannot assume it
                // has finished.
                Load_EMConfig_Handler.post(Load_EMConfig_Thread);
                LogV.Log(TAG,"\u767b\u9646\u6210\u529f\uff01");
                if(userLoginInterFace!=null)
                {
                    userLoginInterFace.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status)
            {
                LogV.Log(TAG,"\u6b63\u5728\u5c1d\u8bd5\u767b\u9646...");
                if(userLoginInterFace!=null)
                {
                    userLoginInterFace.onProgress(progress,status);
                }
            }

            @Override
            public void onError(int code, String message)
            {
                LogV.Log(TAG,"\u767b\u9646\u5931\u8d25\uff01");
                if(userLoginInterFace!=null)
                {
                    userLoginInterFace.onError(code,message);
                }
            }
        });
    }

    /**
     * Variant with no callback: the caller receives no outcome, and only a log line is written.
     */
    public void logout()
    {
        EMClientInstance.logout(true);
        LogV.Log(TAG,"\u9000\u51fa\u767b\u5f55");
    }

    /**
     * Same logout as the other variant, with progress, success and failure forwarded to
     * userLogoutInterFace when it is non-null.
     */
    public void logout(final WSHInterFace userLogoutInterFace)
    {
        EMClientInstance.logout(true, new EMCallBack()
        {
            @Override
            public void onSuccess()
            {
                LogV.Log(TAG,"\u9000\u51fa\u767b\u5f55\u6210\u529f\uff01");
                if(userLogoutInterFace!=null)
                {
                    userLogoutInterFace.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status)
            {
                LogV.Log(TAG,"\u9000\u51fa\u767b\u5f55\u4e2d...");
                if(userLogoutInterFace!=null)
                {
                    userLogoutInterFace.onProgress(progress,status);
                }
            }

            @Override
            public void onError(int code, String message)
            {
                LogV.Log(TAG,"\u9000\u51fa\u767b\u5f55\u5931\u8d25\uff01");
                if(userLogoutInterFace!=null)
                {
                    userLogoutInterFace.onError(code,message);
                }
            }
        });
    }

    /**
     * initEMClient uses this to add its own listener, which forwards to connectionInterFace.
     */
    public void registStateListerner(WSHConnectionListener listerner)
    {
        EMClientInstance.addConnectionListener(listerner);
    }

    /**
     * Removes the listener only if the caller passes the same object that was added.
     */
    public void unRegistStateListerner(WSHConnectionListener listerner)
    {
        EMClientInstance.removeConnectionListener(listerner);
    }

    public boolean isConnected()
    {
       return EMClientInstance.isConnected();
    }

    public String getCurrentUser()
    {
        return EMClientInstance.getCurrentUser();
    }

    public EMOptions getOptions()
    {
        return EMClientInstance.getOptions();
    }

    /**
     * Each event is forwarded to connectionInterFace first, and only then logged, so the caller
     * sees disconnects whatever the error code.
     */
    private class WSHConnectionListener implements EMConnectionListener
    {
        @Override
        public void onConnected()
        {
            LogV.Log(TAG,"\u5df2\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01");
            if(connectionInterFace!=null)
            {
                connectionInterFace.onConnected();
            }
        }

        @Override
        public void onDisconnected(final int error)
        {
            if(connectionInterFace!=null)
            {
                connectionInterFace.onDisconnected(error);
            }
            // The disconnect code picks the log line: account removed, logged in on another
            // device, or otherwise a network check that separates an unreachable server from no
            // network at all.
            if (error == EMError.USER_REMOVED)
            {
                LogV.Log(TAG,"\u663e\u793a\u5e10\u53f7\u5df2\u7ecf\u88ab\u79fb\u9664\uff01");
            }
            else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE)
            {
                LogV.Log("main","\u663e\u793a\u5e10\u53f7\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u9646\uff01");
            }
            else
            {
                // Uses the static context, which is the one from the most recent getInstance call.
                if (NetUtils.hasNetwork(context))
                {
                    LogV.Log(TAG,"\u8fde\u63a5\u4e0d\u5230\u804a\u5929\u670d\u52a1\u5668\uff01");
                }
                else
                {
                    LogV.Log(TAG,"\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\uff01");
                }
            }
        }
    }

    /**
     * Each call action returns true when the SDK call completes and false when a caught exception
     * is logged. Which exceptions are caught differs per method, and any others reach the caller.
     */
    public class WSHCallManager
    {
        public EMCallManager manager;
        private CallReceiver callReceiver;
        private WSHVideoParem videoParem;
        private EMCallManager.EMVideoCallHelper callHelper;

        public WSHCallManager(EMCallManager manager)
        {
            this.manager = manager;
            callReceiver = new CallReceiver();
            videoParem = new WSHVideoParem();

            // The camera frame processor is installed in the constructor, so frames reach
            // camerawDataInterFace whenever it is set, independent of ifRegistCallListerner.
            this.manager.setCameraDataProcessor(new EMCallManager.EMCameraDataProcessor()
            {
                @Override
                public void onProcessData(byte[] bytes, Camera camera, int width, int height)
                {
                    if(camerawDataInterFace!=null)
                    {
                        camerawDataInterFace.onProcessData(bytes,camera,width,height);
                    }
                }
            });
        }

        public WSHVideoParem getVideoParem()
        {
            return videoParem;
        }

        /**
         * Only EMServiceNotReadyException is caught and turned into false, and the same holds for
         * makeVideoCall.
         */
        public boolean makeVoiceCall(String toUser)
        {
            try
            {
                manager.makeVoiceCall(toUser);
                LogV.Log(TAG,"\u62e8\u6253\u89c6\u9891\u901a\u8bdd\u6210\u529f\uff01");
            }
            catch (EMServiceNotReadyException e)
            {
                e.printStackTrace();
                LogV.Log(TAG,"\u62e8\u6253\u89c6\u9891\u901a\u8bdd\u5931\u8d25\uff01");
                return false;
            }

            return true;
        }

        public boolean makeVideoCall(String toUser)
        {
            try
            {
                manager.makeVideoCall(toUser);
                LogV.Log(TAG,"\u62e8\u6253\u89c6\u9891\u901a\u8bdd\u6210\u529f\uff01");
            }
            catch (EMServiceNotReadyException e)
            {
                e.printStackTrace();
                LogV.Log(TAG,"\u62e8\u6253\u89c6\u9891\u901a\u8bdd\u5931\u8d25\uff01");
                return false;
            }

            return true;
        }

        /**
         * The second catch covers every other exception, so answerCall always reports through its
         * return value.
         */
        public boolean answerCall()
        {
            try
            {
                manager.answerCall();
                LogV.Log(TAG,"\u63a5\u901a\u901a\u8bdd\u6210\u529f\uff01");
            }
            catch (EMNoActiveCallException e)
            {
                e.printStackTrace();
                LogV.Log(TAG,"\u63a5\u901a\u901a\u8bdd\u5931\u8d25\uff01");
                return false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogV.Log(TAG,"\u63a5\u901a\u901a\u8bdd\u5931\u8d25\uff01");
                return false;
            }

            return true;
        }

        /**
         * Only EMNoActiveCallException is caught; other exceptions propagate.
         */
        public boolean rejectCall()
        {
            try
            {
                manager.rejectCall();
                LogV.Log(TAG,"\u62d2\u7edd\u901a\u8bdd\u6210\u529f\uff01");
            }
            catch (EMNoActiveCallException e)
            {
                e.printStackTrace();
                LogV.Log(TAG,"\u62d2\u7edd\u901a\u8bdd\u5931\u8d25\uff01");
                return false;
            }

            return true;
        }

        /**
         * The four methods from here through resumeVideoTransfer catch every Exception and report
         * failure as false.
         */
        public boolean endCall()
        {
            try
            {
                manager.endCall();
                LogV.Log(TAG,"\u7ed3\u675f\u901a\u8bdd\u6210\u529f\uff01");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogV.Log(TAG,"\u7ed3\u675f\u901a\u8bdd\u5931\u8d25\uff01");
                return false;
            }

            return true;
        }

        public boolean pauseVoiceTransfer()
        {
            try
            {
                manager.pauseVoiceTransfer();
                LogV.Log(TAG,"\u6682\u505c\u8bed\u97f3\u901a\u8bdd\u6210\u529f\uff01");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogV.Log(TAG,"\u6682\u505c\u8bed\u97f3\u901a\u8bdd\u5931\u8d25\uff01");
                return false;
            }

            return true;
        }

        public boolean resumeVoiceTransfer()
        {
            try
            {
                manager.resumeVoiceTransfer();
                LogV.Log(TAG,"\u6062\u590d\u8bed\u97f3\u901a\u8bdd\u6210\u529f\uff01");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogV.Log(TAG,"\u6062\u590d\u8bed\u97f3\u901a\u8bdd\u5931\u8d25\uff01");
                return false;
            }

            return true;
        }

        public boolean pauseVideoTransfer()
        {
            try
            {
                manager.pauseVideoTransfer();
                LogV.Log(TAG,"\u6682\u505c\u89c6\u9891\u901a\u8bdd\u6210\u529f\uff01");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogV.Log(TAG,"\u6682\u505c\u89c6\u9891\u901a\u8bdd\u5931\u8d25\uff01");
                return false;
            }

            return true;
        }

        public boolean resumeVideoTransfer()
        {
            try
            {
                manager.resumeVideoTransfer();
                LogV.Log(TAG,"\u6062\u590d\u89c6\u9891\u901a\u8bdd\u6210\u529f\uff01");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogV.Log(TAG,"\u6062\u590d\u89c6\u9891\u901a\u8bdd\u5931\u8d25\uff01");
                return false;
            }

            return true;
        }

        /**
         * No guard here: any exception from the SDK reaches the caller.
         */
        public void switchCamerae()
        {
            manager.switchCamera();
        }

        public EMCallStateChangeListener.CallState getCallState()
        {
            return manager.getCallState();
        }

        /**
         * This is the only place callHelper is assigned, so every WSHVideoParem method stays a
         * no-op that returns false or null until it has run.
         */
        public void setSurfaceView(EMLocalSurfaceView localSurface, EMOppositeSurfaceView oppositeSurface)
        {
            manager.setSurfaceView(localSurface,oppositeSurface);
            callHelper = manager.getVideoCallHelper();
        }

        /**
         * Listens for the SDK's own incoming-call broadcast action on the static context.
         * unRegisterCallReceiver must use the same context, and Android throws
         * IllegalArgumentException when a receiver is unregistered without having been registered.
         */
        public void registerCallReceiver()
        {
            IntentFilter callFilter = new IntentFilter(manager.getIncomingCallBroadcastAction());
            context.registerReceiver(callReceiver, callFilter);
        }

        public void unRegisterCallReceiver()
        {
            context.unregisterReceiver(callReceiver);
        }

        public void registCallListener()
        {
            // The listener is anonymous and no reference to it is kept, so it cannot be removed
            // later.
            manager.addCallStateChangeListener(new EMCallStateChangeListener()
            {
                @Override
                public void onCallStateChanged(CallState callState, CallError error)
                {
                    // The state and error are forwarded before the switch, so every state reaches
                    // the caller, including states that have no case below and are not logged.
                    if(callListernerInterFace!=null)
                    {
                        callListernerInterFace.onCallStateChanged(callState,error);
                    }

                    switch (callState)
                    {
                        case CONNECTING:
                            LogV.Log(TAG,"\u6b63\u5728\u8fde\u63a5\u5bf9\u65b9");
                            break;
                        case CONNECTED:
                            LogV.Log(TAG,"\u53cc\u65b9\u5df2\u7ecf\u5efa\u7acb\u8fde\u63a5");
                            break;
                        case ACCEPTED:
                            LogV.Log(TAG,"\u7535\u8bdd\u63a5\u901a\u6210\u529f");
                            break;
                        case DISCONNNECTED:
                            LogV.Log(TAG,"\u7535\u8bdd\u6302\u65ad\u4e86");
                            break;
                        case NETWORK_UNSTABLE:
                            // ERROR_NO_DATA selects the first log line, and any other error
                            // selects the second.
                            if(error == CallError.ERROR_NO_DATA)
                            {
                                LogV.Log(TAG,"\u7f51\u7edc\u4e0d\u7a33\u5b9a");
                            }
                            else
                            {
                                LogV.Log(TAG,"\u65e0\u901a\u8bdd\u6570\u636e");
                            }
                            break;
                        case NETWORK_NORMAL:
                            LogV.Log(TAG,"\u7f51\u7edc\u6062\u590d\u6b63\u5e38");
                            break;
                    }
                }
            });
        }

        /**
         * An inner class of WSHCallManager that reads the enclosing manager's callHelper, which is
         * the field set by setSurfaceView.
         */
        public class WSHVideoParem
        {
            /**
             * Returns false when there is no helper yet. WSHLandscape maps to landscape, and any
             * other value, null included, maps to portrait.
             */
            public boolean setVideoOritation(WSHVideoOrientation videoOrientation)
            {
                if(callHelper==null)
                {
                    return false;
                }

                if(videoOrientation==WSHVideoOrientation.WSHLandscape)
                {
                    callHelper.setVideoOrientation(EMCallManager.EMVideoCallHelper.EMVideoOrientation.EMLandscape);
                }
                else
                {
                    callHelper.setVideoOrientation(EMCallManager.EMVideoCallHelper.EMVideoOrientation.EMPortrait);
                }
                return true;
            }

            /**
             * Passes filepath to the helper's takePicture at once; it does not store the path for
             * a later capture.
             */
            public boolean setVideoPicture(String filepath)
            {
                if(callHelper==null)
                {
                    LogV.Log(TAG,"\u8bbe\u7f6e\u89c6\u9891\u622a\u56fe\u8def\u5f84\u5931\u8d25\uff01");
                    return false;
                }
                callHelper.takePicture(filepath);
                LogV.Log(TAG,"\u8bbe\u7f6e\u89c6\u9891\u622a\u56fe\u8def\u5f84\u6210\u529f\uff01");
                return true;
            }

            public void setResolution(int mwidth,int mheight)
            {
                // Does nothing until setSurfaceView has run, because callHelper is set only there.
                if(callHelper==null)
                {
                    return;
                }
                callHelper.setResolution(mwidth,mheight);
            }

            /**
             * Returns false and logs when setSurfaceView has not run yet; otherwise hands mBitrate
             * to the helper unchanged.
             */
            public boolean setVideoBitrate(int mBitrate)
            {
                if(callHelper==null)
                {
                    LogV.Log(TAG,"\u8bbe\u7f6e\u89c6\u9891\u6bd4\u7279\u7387\u5931\u8d25\uff01");
                    return false;
                }
                callHelper.setVideoBitrate(mBitrate);
                LogV.Log(TAG,"\u8bbe\u7f6e\u89c6\u9891\u6bd4\u7279\u7387\u6210\u529f\uff01\uff01");
                return true;
            }

            /**
             * Returns false until setSurfaceView has run; otherwise starts recording into dirPath.
             */
            public boolean startVideoRecord(String dirPath)
            {
                if(callHelper==null)
                {
                    LogV.Log(TAG,"\u5f00\u59cb\u89c6\u9891\u5f55\u5236\u5931\u8d25\uff01\uff01");
                    return false;
                }
                callHelper.startVideoRecord(dirPath);
                LogV.Log(TAG,"\u5f00\u59cb\u5f55\u5236\u89c6\u9891\u6210\u529f\uff01\uff01");
                return true;
            }

            /**
             * Returns whatever string the helper's stopVideoRecord gives back, or null when there
             * is no helper. The log line is written in both cases.
             */
            public String stopVideoRecord()
            {
                LogV.Log(TAG,"\u505c\u6b62\u89c6\u9891\u5f55\u5236\uff01");
                return callHelper==null?null:callHelper.stopVideoRecord();
            }
        }

    }

    //Handles incoming call broadcasts and opens the call screen
    private class CallReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reads the "from" and "type" extras; getStringExtra gives null for either one that is
            // missing.
            LogV.Log(TAG,"\u6536\u5230\u901a\u8bdd\u8bf7\u6c42");
            String from = intent.getStringExtra("from");
            LogV.Log(TAG,"\u62e8\u6253\u65b9:"+from);
            String type = intent.getStringExtra("type");
            LogV.Log(TAG,"\u62e8\u6253\u7c7b\u578b:"+type);
            if(callReceiverInterFace!=null)
            {
                callReceiverInterFace.onReceiver(from,type);
            }
            // The call screen always opens, whether or not a callback is set, and the caller id
            // goes under the "deviceid" extra. FLAG_ACTIVITY_NEW_TASK is needed because a
            // receiver's Context is not an Activity.
            context.startActivity(new Intent(context, CallMeActivity.class)
                    .putExtra("deviceid", from)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Sends command messages whose text travels as the body's action, and owns a single message
     * listener that forwards each event type to messageListernerInterFace.
     */
    public class WSHChatManager
    {
        private EMChatManager manager;

        public WSHChatManager(EMChatManager manager)
        {
            this.manager = manager;
        }

        /**
         * The status callback is attached before sendMessage, so progress, success and failure are
         * all reported. content is both the command action and the text in each log line, for
         * example "open" logs as a message "open".
         */
        public void sendCDMMessage(String toUser, final String content,final WSHInterFace nessageInterFace)
        {
            EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            cmdMsg.setMessageStatusCallback(new EMCallBack()
            {
                @Override
                public void onSuccess()
                {
                    LogV.Log(TAG,"\u6d88\u606f:\""+content+"\"\u53d1\u9001\u6210\u529f\uff01");
                    if(nessageInterFace!=null)
                    {
                        nessageInterFace.onSuccess();
                    }
                }

                @Override
                public void onError(int code, String message)
                {
                    LogV.Log(TAG,"\u6d88\u606f:\""+content+"\"\u53d1\u9001\u5931\u8d25\uff01");
                    if(nessageInterFace!=null)
                    {
                        nessageInterFace.onError(code,message);
                    }
                }

                @Override
                public void onProgress(int progress, String status)
                {
                    LogV.Log(TAG,"\u6d88\u606f:\""+content+"\"\u53d1\u9001\u4e2d...\uff01");
                    if(nessageInterFace!=null)
                    {
                        nessageInterFace.onProgress(progress,status);
                    }
                }
            });

            // A one-to-one chat message addressed to toUser, with a CMD body built from content.
            cmdMsg.setChatType(EMMessage.ChatType.Chat);
            EMCmdMessageBody cmdBody = new EMCmdMessageBody(content);
            cmdMsg.setTo(toUser);

            cmdMsg.addBody(cmdBody);
            manager.sendMessage(cmdMsg);

        }

        /**
         * Sends the same CMD message as the other overload but attaches no status callback, so the
         * caller never learns whether delivery succeeded.
         */
        public void sendCDMMessage(String toUser, String content)
        {
            LogV.Log(TAG,"\u53d1\u9001\u6d88\u606f:\""+content+"\u7ed9"+toUser);
            EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);

            cmdMsg.setChatType(EMMessage.ChatType.Chat);
            EMCmdMessageBody cmdBody = new EMCmdMessageBody(content);
            cmdMsg.setTo(toUser);

            cmdMsg.addBody(cmdBody);
            manager.sendMessage(cmdMsg);
        }

        public void registMessageListerner()
        {
            manager.addMessageListener(msgListener);
        }

        public void unRegistMessageListerner()
        {
            manager.removeMessageListener(msgListener);
        }

        /**
         * Held in one field so that registMessageListerner and unRegistMessageListerner add and
         * remove the same object.
         */
        EMMessageListener  msgListener = new EMMessageListener()
        {

            @Override
            public void onMessageReceived(List<EMMessage> messages)
            {
                LogV.Log(TAG,"\u6536\u5230\u6d88\u606f\uff01");
                // Only the first message of the batch is logged; the whole list is forwarded.
                LogV.Log(TAG,messages.get(0).toString());
                if(messageListernerInterFace!=null)
                {
                    messageListernerInterFace.onMessageReceived(messages);
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages)
            {
                LogV.Log(TAG,"\u6536\u5230\u900f\u4f20\u6d88\u606f");
                for(EMMessage msg : messages)
                {
                    // Each body is cast to a command body and its action logged. The action is the
                    // content string that sendCDMMessage wrapped on the sending side.
                    EMCmdMessageBody body = (EMCmdMessageBody) msg.getBody();
                    LogV.Log(TAG,"\u6d88\u606f\u4f53\uff1a"+body.action());
                }

                if(messageListernerInterFace!=null)
                {
                    messageListernerInterFace.onCmdMessageReceived(messages);
                }
            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages)
            {
                LogV.Log(TAG,"\u6536\u5230\u5df2\u8bfb\u56de\u6267\uff01");
                if(messageListernerInterFace!=null)
                {
                    messageListernerInterFace.onMessageReadAckReceived(messages);
                }
            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> messages)
            {
                LogV.Log(TAG,"\u6536\u5230\u5df2\u9001\u8fbe\u56de\u6267\uff01");
                if(messageListernerInterFace!=null)
                {
                    messageListernerInterFace.onMessageDeliveryAckReceived(messages);
                }
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change)
            {
                LogV.Log(TAG,"\u6d88\u606f\u72b6\u6001\u53d8\u52a8\uff01");
                if(messageListernerInterFace!=null)
                {
                    messageListernerInterFace.onMessageChanged(message,change);
                }
            }
        };
    }

    /**
     * Called by WSHConnectionListener with the SDK's disconnect error code passed through
     * unchanged.
     */
    public interface WSHConnectionInterFace
    {
        void onConnected();
        void onDisconnected(final int error);
    }

    /**
     * Receives the raw "from" and "type" extras of the incoming-call broadcast, just before
     * CallMeActivity is started.
     */
    public interface WSHCallReceiverInterFace
    {
        void onReceiver(String from,String type);
    }

    /**
     * Receives every call state change, including states the internal switch does not log.
     */
    public interface WSHCallListernerInterFace
    {
        void onCallStateChanged(EMCallStateChangeListener.CallState callState, EMCallStateChangeListener.CallError error);
    }

    /**
     * Each method receives the SDK's list or message unchanged, after the internal listener has
     * logged it.
     */
    public interface WSHMessageListenerInterFace
    {
        void onMessageReceived(List<EMMessage> messages);

        void onCmdMessageReceived(List<EMMessage> messages);

        void onMessageReadAckReceived(List<EMMessage> messages);

        void onMessageDeliveryAckReceived(List<EMMessage> messages);

        void onMessageChanged(EMMessage message, Object change);
    }

    /**
     * One callback shape shared by login, the asynchronous logout and sendCDMMessage; success,
     * error and progress are passed straight through from the SDK's EMCallBack.
     */
    public interface WSHInterFace
    {
        void onSuccess();
        void onError(int code, String message);
        void onProgress(int progress, String status);
    }

    /**
     * Receives each camera frame from the SDK's camera data processor together with its width and
     * height.
     */
    public interface WSHCamerawDataInterFace
    {
        void onProcessData(byte[] data, Camera camera, int width, int height);
    }

    /**
     * setVideoOritation maps WSHLandscape to landscape and every other value to portrait.
     */
    public enum WSHVideoOrientation
    {
        WSHPortrait,
        WSHLandscape
    }

}
