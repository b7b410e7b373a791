package library.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 关于相机使用的相关功能
 *
 */
public class Cameras {
    /**
     * Every state reaches the caller only through CameraCallBackInterface, and only after a
     * callback has been set; with none set, failures are silent.
     */
    public static final String TAG =Cameras.class.getSimpleName();
    private static Context mContext;
    private static Cameras mInstance;
    private String mDirectoryFolderName="Cameras";		// 保存路径
    private SaveArea mSaveArea=SaveArea.APP;			// 保存位置
    private CameraType mDefaultCamera=CameraType.BABK;	// 默认打开
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private int mRotation ; 				// 方向旋转的角度
    private boolean mIsSurportFaceDetection=false;	//是否支持人脸检测
    private CameraCallBackInterface mCameraCallBackInterface;
    /**
     * Created eagerly, but releaseMediaRecorder sets this to null, so later code must not assume
     * it is non-null.
     */
    private MediaRecorder mMediaRecorder = new MediaRecorder();

    /**
     * All callbacks run on whatever thread the camera, the surface or the orientation sensor
     * delivers them on.
     */
    public interface CameraCallBackInterface{
        void onFaceDetection(Camera.Face[] faces, Camera camera);
        void onPictureTaken(byte[] date);
        void onOrientationChanged(int orientation);
        void onState(CamerasState state);
    }

    class FaceDetectionListener implements Camera.FaceDetectionListener {
    	/**
    	 *  接口回调检测到的人脸
    	 */
    	@Override
    	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
    		if(mCameraCallBackInterface !=null){
    			mCameraCallBackInterface.onFaceDetection(faces, camera );
    		}
    	}
    	
    }
 
    /**
     * 摄像头的状态值
     */
    public enum CamerasState {
        PICTURE_RESULT_OK	("系统APP拍照成功"),															// 拍摄成功返回
        PICTURE_RESULT_CANCEL("系统APP拍照取消"),													// 拍摄取消
        PICTURE_RESULT_ERROR("系统APP拍照错误"),													// 拍摄出错
        VIDEO_RESULT_OK		("系统APP录制成功"),														// 录制成功返回
        VIDEO_RESULT_CANCEL	("系统APP录制取消"),													// 录制取消
        VIDEO_RESULT_ERROR	("系统APP录制错误"),													// 录制出错
        CAMERA_OPEN_FAILED	("相机打开失败"),
        CAMERA_NO_EXIST		("相机不存在"),
        PICTURE_FILE_NO_FOUND("照片缓存路径找不到"), 
        PICTURE_PERMISSION_DENY("照片缓存权限不足"),
        PICTURE_SAVE_ERROR	("照片缓存失败"), 	//照片缓存时，IO异常。
        MEDIARECORDER_PARAM_ILLEGAL("MediaRecorder参数设置不合法"),
        MEDIARECORDER_SET_PARAM_FAILED_("MediaRecorder参数设置出错"),
        DIR_CREATE_FAILED	("目录创建失败"),
        SURFACEVIEW_SET_PREVIEW_ERROR("创建SurfaceView预览出错"),
        SURFACEVIEW_STOP_PREVIEW_ERROR("停止SurfaceView预览出错"),
        SURFACEVIEW_NO_EXIST("SurfaceView不存在"),
        FLSHMODE_NO_SURPORT("不支持该闪光灯模式"),
        FOCUSMODE_NO_SURPOTR("不支持该对焦模式"),
        ORIENTATION_CHANGE("屏幕方向改变了");
        private final String mState;
        CamerasState(String state){
            mState = state;
        }
        public String toString(){
            return this.mState;
        }
    }


    /**
     * 保存区域位置
     * @SDCARD 外部存储公共图片目录下的文件夹（Pictures/**）
     * @APP 应用外部私有图片目录（Android/data/**）
     */
    public enum SaveArea {
        APP,
        SDCARD
    }

    /**
     * 照相机类型
     * @BABK	后置摄像头
     * @FRONT	前置摄像头
     */
    public enum CameraType{
        BABK,
        FRONT
    }
    
    
    /**
     * 保存文件的请求类型
     * CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE 请求打开照相机
     * CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE 请求打开录像机
     * MEDIA_TYPE_IMAGE 照片
     * MEDIA_TYPE_VIDEO 视频
     */
    public enum Type{
        CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE(0),
        CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE(1),
        MEDIA_TYPE_IMAGE(2),
        MEDIA_TYPE_VIDEO(3);
        private final int type;
        Type( int value ){
        	this.type = value;
        }
        public int toInt(){
            return type;
        }
    }
    
    /**
     * 相机聚焦模式
     */
    public enum FocusMode{
        /**
         * Each string must equal the Camera.Parameters value exactly, because support is checked
         * with contains on getSupportedFocusModes.
         */
        FOCUS_MODE_AUTO							("auto"),							//自动对焦。自动调整焦点
        FOCUS_MODE_INFINITY						("infinity"),						//Focus is set at infinity. Applications should not call autoFocus(AutoFocusCallback) in this mode.
        FOCUS_MODE_MACRO						("macro"),							//微距对焦。Macro (close-up) focus mode.
        FOCUS_MODE_FIXED						("fixed"),							//聚焦在一个固定的位置
        FOCUS_MODE_EDOF							("edof"),							//焦点是经过调整，以使焦点距离提供连续焦点范围。Extended depth of field (EDOF). Focusing is done digitally and continuously. Applications should not call autoFocus(AutoFocusCallback) in this mode.
        FOCUS_MODE_CONTINUOUS_VIDEO				("continuous-video"),				//连续对焦到一个视频录制环境。对焦是连续的，尝试在任何时间保证画面清晰
        FOCUS_MODE_CONTINUOUS_PICTURE			("continuous-picture");				//连续对焦到一个画面模式。连续的专注于拍照的最佳尝试。Effect：前台应用程序可在任何时间无需自动保持清晰。可调用自动对焦(AutoFocusCallback)在此模式下。
        private final String mFocusMode;
        FocusMode(String focusMode){
            mFocusMode=focusMode;
        }
        public String toString(){
            return mFocusMode;
        }
    }
    
    /**
     * 视频录制质量
     */
    public enum VideoQuality {
        /**
         * The ints are what EXTRA_VIDEO_QUALITY expects: 0 for low, 1 for high.
         */
        LOW (0),									//low quality
        HIGHT (1);									//high quality
        private int mquality;
        VideoQuality(int quality){
            mquality=quality;
        }
        public int toInt(){ return mquality;}
    }
    
    /**
     * 闪光灯模式
     */
    public enum  FlashMode{
        /**
         * The strings are compared with contains on getSupportedFlashModes, so they must match the
         * platform values exactly.
         */
        FLASH_MODE_OFF						("off"),								//闪光灯不开启
        FLASH_MODE_AUTO						("auto"),								//自动闪光
        FLASH_MODE_ON						("on"),								//强制闪光
        FLASH_MODE_RED_EYE					("red-eye"),						//防红眼模式
        FLASH_MODE_TORCH					("torch");							//闪光灯常亮
        private final String mFlashMode;
        FlashMode(String flashMode){
            mFlashMode = flashMode;
        }
        public String toString(){
            return mFlashMode;
        }
    }

    /**
     * 初始化，注册方向监听
     */
    public Cameras() {
        // The listener is built with the static mContext, so a context must be stored first;
        // getInstance does this before constructing.
        registOrientationChangeListener();
    }

    /**
     * 获取单例对象
     * 
     * @param context 上下文对象
     */
    public static Cameras getInstance(Context context) {
        // Every call replaces the stored context, even when the instance already exists, so the
        // last caller's context is used for starting activities and finding storage.
        mContext = context;
        if(mInstance == null){
            mInstance = new Cameras();
        }
        return mInstance;
    }

    /**
     * 检查是否有摄像头
     * @param context 上下文对象
     * @return true 有相机
     */
    public boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * 1，设置预览SurfaceView对象
	 * 2.并且相机打开后，显示的View
	 * @param surfaceView  SurfaceView
	 * @return 单例本身
	 */
    @SuppressWarnings("deprecation")
    public Cameras setSurfaceView(SurfaceView surfaceView) {
    	// Returns null instead of the instance, so a setter chain must not continue after a null
    	// view.
    	if (surfaceView==null) {
    		return null;
    	}
    	mSurfaceView = surfaceView;
		mHolder=mSurfaceView.getHolder();
        // Opening the camera waits for surfaceCreated; until then mCamera stays null and
        // takePicture does nothing.
        mHolder.addCallback(mSurfaceHolderCallback);
        // API 11 以下必须设置Surface的类型，之后的版本已不需要设置
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // The setters return the shared instance, which is not this object when it was built with
        // new.
        return mInstance;
	}
		
    /**
     * 设置接口，让调用者监听一些操作并做出相应的操作。
     * 并且提供一些接口回调给上层，如是否检测到人脸
     * @param cameraCallBackInterface 相机回调接口
     */
    public Cameras setCameraCallBackInterface(CameraCallBackInterface cameraCallBackInterface) {
        mCameraCallBackInterface = cameraCallBackInterface;
        return mInstance;
    }
    
    /**
     * 设置照片缓存路径下的文件夹路径
     * @param directoryFolderName 你需要自己定义的路径
     * @return 单例对象
     */
    public Cameras setDirectoryFolderName(String directoryFolderName) {
        mDirectoryFolderName = directoryFolderName;
        return mInstance;
    }

	/**
	 * 设置照片缓存位置，APP 私有区缓存还是SDCARD目录缓存
	 * @param saveArea APP/SDCARD
	 * @return 单例对象
	 */
    public Cameras setSaveArea(SaveArea saveArea) {
        mSaveArea = saveArea;
        return mInstance;
    }
    

    /**
     * 设置当打开相机时默认的相机设备
     * @param defaultCamera 相机
     * @return 单例
     */
    public Cameras setDefaultCamera(CameraType defaultCamera){
    	mDefaultCamera = defaultCamera;
    	return mInstance;
    }
    
    /**
     * 第三方相机拍照
     * @return 是否成功	true/false
     */
    public boolean takePictureWithSystemCamera() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Returns false when the file cannot be made: storage not mounted, folder not created, or
        // an unknown type.
        Uri fileUri = getOutputMediaFileUri(Type.MEDIA_TYPE_IMAGE.toInt());      	 
        if (fileUri == null) {
        	return false;
		}
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        ((Activity) mContext).startActivityForResult(intent, Type.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE.toInt());
        return true;
    }

    /**
     * 第三方相机录像
     * @param videoQuality 录像质量
     * @param duractionLimit 录像时间
     * @param sizeLimit 录像大小
     * @return 是否录制成功
     */
    public boolean captureVideoWithSystemCamera(VideoQuality videoQuality, int duractionLimit, int sizeLimit) {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        Uri fileUri = getOutputMediaFileUri(Type.MEDIA_TYPE_VIDEO.toInt());
        if (fileUri == null) {
			return false;
		}
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality.toInt());
        // Passing -1 for either limit leaves that extra out, so the camera app's own default
        // applies.
        if (duractionLimit != -1) {									 				// -1代表系统默认值
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duractionLimit);
        }
        if (sizeLimit != -1) {
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit);
        }
        ((Activity) mContext).startActivityForResult(intent, Type.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE.toInt());
        return true;
    }

    /**
     * 处理系统相机拍照/录像的返回结果，并通过回调通知状态
     * @param requestCode 请求码
     * @param resultConde 结果码
     * @param data 返回数据
     */
    public void onActivityResult(int requestCode, int resultConde, Intent data) {
		// Any result other than OK or CANCELED is reported as an error. Request codes that match
		// neither type are ignored.
		if (mCameraCallBackInterface!=null) {
			if (requestCode== Type.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE.toInt()) {				
				if (resultConde==Activity.RESULT_OK) {										// 拍照成功
					mCameraCallBackInterface.onState(CamerasState.PICTURE_RESULT_OK);
				}else if (resultConde==Activity.RESULT_CANCELED) { 							// 拍照转态为取消
					mCameraCallBackInterface.onState(CamerasState.PICTURE_RESULT_CANCEL);
				}else{																		// 拍照出错
					mCameraCallBackInterface.onState(CamerasState.PICTURE_RESULT_ERROR);
				}
			}
			if (requestCode== Type.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE.toInt()) {
				if (resultConde==Activity.RESULT_OK) 										// 录制成功
					mCameraCallBackInterface.onState(CamerasState.VIDEO_RESULT_OK);
				else if (resultConde == Activity.RESULT_CANCELED) {						// 录像取消
					mCameraCallBackInterface.onState(CamerasState.VIDEO_RESULT_CANCEL);
				}else																		// 录制出错
					mCameraCallBackInterface.onState(CamerasState.VIDEO_RESULT_ERROR);
			}
		}
	}

    /**
     * 拍照
     */
    public void takePicture() {
		if (mCamera != null) {
			// The photo is saved asynchronously in mPictureCallback, not before this call returns.
			mCamera.takePicture(null, null, mPictureCallback);
		}
	}
    
    /**
     * 开始视频录制
     * @return	 成功返回:true，失败:false
     */
	public boolean captureVideo() {
		// prepareVideoRecorder already releases the recorder when prepare throws. The second
		// release here is harmless, because releaseMediaRecorder checks for null.
		boolean isPrepareVideoRecorderSuccess=prepareVideoRecorder();									//准备视频录制，返回false，则释放录制器
        if (!isPrepareVideoRecorderSuccess) {
        	releaseMediaRecorder(); 
        	return false;
		}else {
			// start is valid only after a successful prepare, which is why the failure path
			// returns first.
			mMediaRecorder.start();
		}
        return true;
	}
    

    /**
     * 停止视频录制
     */
    public void stopCaptureVideo() {
        if (mMediaRecorder != null) {
        	 //停止视频录制
			mMediaRecorder.stop();  		
		}
    	// 释放 MediaRecorder对象
        releaseMediaRecorder();								
        if (mCamera!=null) {
        	// Take camera access back from MediaRecorder
        	mCamera.lock();  // lock camera for later use
        }	
	}
    
    /**
     * 设置是否支持人脸检测,需要检测人脸，请设置，否则不检测
     * @param isSurportFaceDetection
     */
    public Cameras setIsSurportFaceDetection(boolean isSurportFaceDetection) {
		mIsSurportFaceDetection = isSurportFaceDetection;
		return mInstance;
	}
    
    /**
     * 设置聚焦模式
     * @param focusMode 自动对焦
     */
    public Cameras setFocusMode(FocusMode focusMode){
    	// Parameters are read, edited and written back as a whole, so only the focus mode changes
    	// here. Without an open camera (no surface yet, or after it is destroyed) nothing is set.
    	if (mCamera == null) {
    		return mInstance;
    	}
    	Camera.Parameters param = mCamera.getParameters();
        List<String> focusModes=param.getSupportedFocusModes();
        if(focusModes.contains(focusMode.toString())){
        	param.setFocusMode(focusMode.toString());									//设置聚焦模式
			if (mCamera != null) {
				mCamera.setParameters(param);//设置相机参数
			}
        }else{
            if(mCameraCallBackInterface !=null){
                mCameraCallBackInterface.onState(CamerasState.FOCUSMODE_NO_SURPOTR);
            }
        }
        return mInstance;
    }
    
    /**
     * 设置闪光灯模式
     * @param flashMode 闪光灯模式
     * @return 单例
     */
    public Cameras setFlashMode(FlashMode flashMode){
        if (mCamera == null) {
            return mInstance;
        }
        Camera.Parameters param = mCamera.getParameters();
        // A camera without a flash lists no flash modes (null).
        List<String> flashModes = param.getSupportedFlashModes();
        if(flashModes != null && flashModes.contains(flashMode.toString())){
            param.setFlashMode(flashMode.toString());
            if(mCamera != null){
                mCamera.setParameters(param);
            }
        }else{
            if(mCameraCallBackInterface !=null){
                mCameraCallBackInterface.onState(CamerasState.FLSHMODE_NO_SURPORT);
            }
        }
        return  mInstance;
    }
    
    /**
     * 设置焦距
     * @param zoom 焦距
     * @return 单例
     */
    public Cameras setZoom(int zoom){
        if (mCamera == null) {
            return mInstance;
        }
        Camera.Parameters param = mCamera.getParameters();
        boolean isSurportZoom = param.isZoomSupported();
        // Only values strictly between 0 and getMaxZoom are applied. With a maximum of 30, zoom 1
        // to 29 is set, while 0 and 30 are ignored without a callback.
        if(isSurportZoom && zoom > 0 && zoom < param.getMaxZoom()){
            param.setZoom(zoom);
            if(mCamera != null){
                mCamera.setParameters(param);
            }
        }
        return mInstance;
    }
    
    /**
     * 获取最大焦距
     */
    public int getMaxZoom(){
        if (mCamera == null) {
            return -1;
        }
        Camera.Parameters param = mCamera.getParameters();
        boolean isSurportZoom = param.isZoomSupported();
        // -1 means zoom is not supported (or no camera is open), not a zoom level.
        return isSurportZoom ? param.getMaxZoom():-1;
    }
    
    /**
     * 开启人脸检测
     */
    private void startFaceDetection(){
    	if (mCamera==null) { return;}
    	// Try starting Face Detection
        mCamera.setFaceDetectionListener(new FaceDetectionListener());
        // start face detection only *after* preview has started
        Camera.Parameters param = mCamera.getParameters();
        // A maximum of 0 means the device cannot detect faces. The listener stays set, but
        // detection is not started.
        if(param.getMaxNumDetectedFaces() > 0){
            mCamera.startFaceDetection();
        }
    }
    
    
    /**
     * 打开相机
     * @param cameraType 照相机（BACK/FRONT）， 
     * STEP:
     *  1.检查是否有摄像头
     *  2.取出指定摄像头，并且赋值给mCamera
     *  
     * @return 相机是否打开 true/false
     */
    private boolean openCamera(CameraType cameraType){
    	try {
			boolean mIsOpen=false; 											//是否打开
			int numberOfCameras=Camera.getNumberOfCameras();				//获取摄像头数量
			if (numberOfCameras==0) {										//如果没有摄像头，返回false
				if (mCameraCallBackInterface !=null) {
					mCameraCallBackInterface.onState(CamerasState.CAMERA_NO_EXIST);
				}
				return false;
			}
			Camera.CameraInfo cameraInfo=new Camera.CameraInfo();
			// The loop stops at the first camera facing the requested way, so only that one is opened.
			for (int i = 0; i < numberOfCameras && !mIsOpen; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraType==CameraType.BABK) { 						//打开后置摄像头
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						mIsOpen=true;
						mCamera=Camera.open(i);
		            }
				}else if (cameraType==CameraType.FRONT) {						//打开前置摄像头
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mIsOpen=true;
						mCamera=Camera.open(i);
					}
				}
			}
			// false here means no camera faces the requested way, and no state is reported for it.
			return mIsOpen;
		} catch (Exception e) {
			if(mCameraCallBackInterface != null){
                mCameraCallBackInterface.onState(CamerasState.CAMERA_OPEN_FAILED);
            }
			return false;
		}        
    }

    /**
     * 准备MediaRecorder录制视频
     * 1.设置相机、音频和视频来源
     * 2.设置输出格式与编码器，或使用CamcorderProfile
     * 3.设置存储路径
     * 4.设置预览相机预览对象是Surface(需要设置回调)
     * 
     * @return success true
     * @return error false
     * 
     */
    private boolean prepareVideoRecorder(){
    	// 录制器在上次释放后需要重新创建
    	if (mMediaRecorder == null) {
    		mMediaRecorder = new MediaRecorder();
    	}
    	// Step 1: Unlock and set camera to MediaRecorder
    	mCamera.unlock();
    	// Step 2: Set sources
    	mMediaRecorder.setCamera(mCamera);
    	// Step 2: 设置音频来源为摄像机方向的麦克风
    	mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
    	// Step 2: 设置视频采集源为相机
    	mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

    	// Step 3: Set a CamcorderProfile (requires API Level 8 or higher)
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO) {
        	mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        	//用默认的编码器 Set音频编码器
        	mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        	//用默认的编码器 Set视频编码器
        	mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
		}else {
			//Step 3：Set a CamcorderProfile （requires API Level 8 or higher）
			mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
		}
        // Step 4: Set输出录像文件目录; without a file (storage unmounted, folder not made) the
        // recorder is released, which locks the camera again.
        File videoFile = getOutputMediaFile(Type.MEDIA_TYPE_VIDEO.toInt());
        if (videoFile == null) {
            releaseMediaRecorder();
            return false;
        }
        mMediaRecorder.setOutputFile(videoFile.toString());
        // Step 5: Set预览surface,并且已经初始化
        mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
        //Step 6: Prepare配置MediaRecorder
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            if (mCameraCallBackInterface !=null) {
            	mCameraCallBackInterface.onState(CamerasState.MEDIARECORDER_PARAM_ILLEGAL);
			}
            releaseMediaRecorder(); // step6中如果异常将释放MediaRecorder对象
            return false;
        } catch (IOException e) {
            if (mCameraCallBackInterface !=null) {
            	mCameraCallBackInterface.onState(CamerasState.MEDIARECORDER_SET_PARAM_FAILED_);
			}
            releaseMediaRecorder();// step6中如果异常将释放MediaRecorder对象
            return false;
        }
        return true;
    }
    
    /**
     * 释放MediaRecorder,当你在录制时你可以将这些应用程序停止。
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
        	// reset comes before release, and the camera is locked back so the app can preview or
        	// record with it again.
        	mMediaRecorder.reset();//清除现有的MediaRecorder配置
        	mMediaRecorder.release(); 		//释放摄像机资源
        	mMediaRecorder = null;
        	//lock camera for later use
        	if (mCamera != null) {
        		mCamera.lock();
        	}
        }
    }

    /**
     * 释放相机，当当应用将停止或设置失败，并释放相机
     */
    private void releaseCamera() {
        if (mCamera != null) {
        	// Release lets other apps open the camera; the next surfaceCreated opens it again.
        	mCamera.release();
        	mCamera = null;
        }
    }

    /**
     * 访问指定的媒体项， 获取到他的URI格式
     * 
     * @param type 视频或者图片
     *            
     * @return 返回URI格式，无法获取文件时返回null
     */
    private Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);						//先获取到文件，然后转成文件的解析格式
    }

    
    /**
     * 获取保存的视频或者照片的文件
     * 
     * @param type 视频或者照片类型
     *            
     * @return 返回文件实体
     */
    private File getOutputMediaFile(int type) {
    	//判断SDCARD是否为挂载状态
    	File mediaStorageDir = null;  									//相机目录
        // Both save areas are on external storage, so nothing is returned unless it is mounted.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return null;
        }
        // 根据保存位置确定存储目录
        if (mSaveArea==SaveArea.APP) {									//如果缓存在APP下面
        	// The APP area ignores mDirectoryFolderName; only the SDCARD area uses it as a
        	// subfolder of the public Pictures directory.
        	mediaStorageDir=mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		}else if (mSaveArea==SaveArea.SDCARD) {							//保存到SD-Card下面
			mediaStorageDir = new File(
					Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),				//照片目录下
					mDirectoryFolderName);
		}
        // 如果存储目录不存在就     创建一个
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                if (mCameraCallBackInterface != null) {
                    mCameraCallBackInterface.onState(CamerasState.DIR_CREATE_FAILED);
                }
                return null;
            }
        }

        // 文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile = null;
        if (type == Type.MEDIA_TYPE_IMAGE.toInt()) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == Type.MEDIA_TYPE_VIDEO.toInt()) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
    
    /**
     * Surface创建相关的回调方法
     */
    private SurfaceHolder.Callback mSurfaceHolderCallback=new SurfaceHolder.Callback() {
		/**
		 * 当surface被创建的时候被调用。一旦这个回调函数被调用， 应用程序可以开始向SurfaceView绘制。有可能在创建之前 surfaceChanged 被调用。
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			boolean isOpen;
			try {
				// If the preferred facing is missing, the other facing is tried, so a device with
				// only a front camera still previews.
				isOpen = openCamera(mDefaultCamera);
				if (!isOpen) {
					if (mDefaultCamera==CameraType.FRONT) {
						isOpen=openCamera(CameraType.BABK);
					}else if (mDefaultCamera == CameraType.BABK) {
						isOpen=openCamera(CameraType.FRONT);
					}					
				}				
				// The orientation sensor listens while the surface exists (see surfaceDestroyed).
				mOrEventListener.enable();
				if (isOpen) {
					// The preview display must be set before startPreview.
					mCamera.setPreviewDisplay(holder);
					mCamera.startPreview();
					if (mIsSurportFaceDetection) {
						// Face detection can start only while the preview is running, so it comes
						// after startPreview.
						startFaceDetection();
					}
				}				
			} catch (IOException e) {
				if (mCameraCallBackInterface !=null) {
					mCameraCallBackInterface.onState(CamerasState.SURFACEVIEW_SET_PREVIEW_ERROR);
				}
			}
		}
		
		
		/**
		 *  在 surface 的大小发生改变时激发，就是SurfaceView 改变时：
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// The check uses mHolder, the holder of the last view given, not the holder passed to
			// this callback.
			if (mHolder.getSurface() ==null) {
				if (mCameraCallBackInterface !=null) {
					mCameraCallBackInterface.onState(CamerasState.SURFACEVIEW_NO_EXIST);
				}
			}else {

				// 停止预览
				try {
					// The preview is stopped before the display is set again. A failure here is
					// reported, but the restart is still tried.
					mCamera.stopPreview();
				} catch (Exception e) {
					if (mCameraCallBackInterface != null) {
						mCameraCallBackInterface.onState(CamerasState.SURFACEVIEW_STOP_PREVIEW_ERROR);
					}
				}
				// 重新设置预览并开始预览
				try{
					mCamera.setPreviewDisplay(mHolder);
					mCamera.startPreview();
				}catch (Exception e) {
				if(mCameraCallBackInterface !=null){
				mCameraCallBackInterface.onState(CamerasState.SURFACEVIEW_SET_PREVIEW_ERROR);
                }
				}	
			}
		}
		
		/**
		 * surface销毁时，释放相机与录制器
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The camera is released first; releaseMediaRecorder then skips locking it, because
			// mCamera is already null. The orientation sensor stops until the next surfaceCreated.
			mOrEventListener.disable();
			releaseCamera();//停止预览，释放相机资源
			releaseMediaRecorder();//释放不需要的MediaRecorder对象
		}
	};

    private Camera.PictureCallback mPictureCallback=new Camera.PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// takePicture stops the preview; it runs again so the next picture can be taken.
			camera.startPreview();
			File pictureFile = getOutputMediaFile(Type.MEDIA_TYPE_IMAGE.toInt());
	        // A null file is always reported as PICTURE_PERMISSION_DENY, even when the cause is
	        // unmounted storage or a failed folder.
	        if (pictureFile == null) {
	            if(mCameraCallBackInterface !=null){
	                mCameraCallBackInterface.onState(CamerasState.PICTURE_PERMISSION_DENY);
                }
	            return;
	        }
	        try{
	            FileOutputStream fos = new FileOutputStream(pictureFile);
	            fos.write(data);
	            fos.close();
	        }catch (FileNotFoundException e) {
	            if(mCameraCallBackInterface !=null){
                    mCameraCallBackInterface.onState(CamerasState.PICTURE_FILE_NO_FOUND);
                }
	        }catch (IOException e) {
	            if(mCameraCallBackInterface !=null){
	                mCameraCallBackInterface.onState(CamerasState.PICTURE_SAVE_ERROR);
	            }
	        }
	        // The raw bytes reach the caller even when saving failed, so the caller gets the image
	        // either way.
	        if(mCameraCallBackInterface !=null){
	                mCameraCallBackInterface.onPictureTaken(data);
	        }
		}
	};
    
	   /**
     * 检测方向的改变
     * 0度：正常竖向，正对自己， 
     * 90度：手机顺时针旋转90度横屏，屏幕顶部朝左边脸不变 
     * 180度:手机顺时针旋转180度竖屏 
     * 270度：手机顺时针旋转了270度横，或者说逆时针旋转90度，屏幕顶部朝右边
     */
    private OrientationEventListener mOrEventListener;
    private void registOrientationChangeListener() {
        // Listens to the sensor until the surface is destroyed, and again once one is created. It
        // holds the application context, not the first caller's Activity.
        mOrEventListener = new OrientationEventListener(mContext.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                mRotation = orientation;
                if (mCameraCallBackInterface !=null) {
                    // The caller receives the raw angle before it is rounded. The
                    // unknown-orientation value, -1, is passed through as well.
                    mCameraCallBackInterface.onOrientationChanged(mRotation);
                }
                // 按角度区间归为0/90/180/270度
                if ((0 <= orientation && orientation <= 45) || orientation > 315) {
                    mRotation = 0; 
                }else if (45 < orientation && orientation <= 135) {
                    mRotation = 90;
                }else if(135 < orientation && orientation <= 225){
                    mRotation = 180;
                }else if(225 <orientation && orientation <= 315){
                    mRotation = 270;
                }else{
                    mRotation = 0;
                }
            }
        };
        mOrEventListener.enable();
    }
   
}
