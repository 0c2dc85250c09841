/*
 * Hosts a Cocos2d-x GL surface view inside a FrameLayout and serves as the helper's listener. The
 * constructor stores the activity in a static field, loads a native library, initializes the
 * helper and reads GL context attributes from native code before it builds and configures the
 * surface view. onResume, onPause and releaseCocos forward lifecycle changes to the helper and the
 * view. The prop and reload methods queue calls to named Lua global functions on the GL thread, so
 * they return before Lua runs.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxFrameLayout extends FrameLayout implements Cocos2dxHelper.Cocos2dxHelperListener {
	
	private static final String TAG = Cocos2dxFrameLayout.class.getSimpleName();

    // ===========================================================
    // Fields
    // ===========================================================

    private Cocos2dxGLSurfaceView mGLSurfaceView = null;
    /**
     * Static, so it is shared by all instances: each constructor overwrites it and releaseCocos
     * sets it to null.
     */
    private static Activity mContext = null;

    /**
     * Filled by the native call in the constructor before init runs, because onCreateView reads
     * index 3.
     */
    private int[] mGLContextAttrs = null;

    // ===========================================================
    // Constructors
    // ===========================================================

    protected void onLoadNativeLibraries() {
        // Runs before getGLContextAttrs, which is native and needs this library. An Exception is
        // printed and construction continues.
        try {
            System.loadLibrary("Sec");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: the context is cast to Activity, so any other Context throws
     * ClassCastException; the library loads before the native attribute call; and the attributes
     * must exist before init.
     */
    public Cocos2dxFrameLayout(Context context) {
    	super(context);
    	mContext = (Activity)context;
        onLoadNativeLibraries();
        Cocos2dxHelper.init((Activity)context);
        mGLContextAttrs = getGLContextAttrs();
        init();
    }

    // ===========================================================
    // Static native methods
    // ===========================================================
    private static native int[] getGLContextAttrs();

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    public void runOnGLThread(Runnable pRunnable) {
        // The runnable runs later on the renderer thread. The view must already exist, so this
        // works only after init and before releaseCocos.
        mGLSurfaceView.queueEvent(pRunnable);
    }
    public void showDialog(final String pTitle, final String pMessage) {
    }
    public void showEditTextDialog(final String pTitle, final String pMessage, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
    }

    @Override
    public void setKeepScreenOn(final boolean value) {
        // The change is posted to the UI thread, because Android views are changed there.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mGLSurfaceView.setKeepScreenOn(value);
            }
        });

    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to every listener registered with the helper, in the order the helper
        // returns them.
        for (PreferenceManager.OnActivityResultListener listener : Cocos2dxHelper.getOnActivityResultListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void init() {

        // FrameLayout
        ViewGroup.LayoutParams framelayout_params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                       ViewGroup.LayoutParams.FILL_PARENT);
        this.setLayoutParams(framelayout_params);
        
        // Public and non-final, so a subclass can override it to supply its own surface view.
        mGLSurfaceView = onCreateView();

        // ...add to FrameLayout
        this.addView(mGLSurfaceView);
        // Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer. The
        // surface sits on top in z-order, so transparent pixels show what lies behind it. The
        // renderer is attached after these settings.
        mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(mContext);
        // Use a translucent surface when the GL context attributes ask for it
        if(this.mGLContextAttrs[3] > 0) glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        return glSurfaceView;
    }

    public void onResume() {
        Cocos2dxHelper.onResume();
        mGLSurfaceView.onResume();
    }

    public void onPause() {
        Cocos2dxHelper.onPause();
        mGLSurfaceView.onPause();
    }
    
    public void releaseCocos(){
    	// Pauses first so the helper and GL thread stop before the reset. The view and activity
    	// are then nulled, so this layout can't be used afterwards.
    	onPause();
    	mGLSurfaceView.reset();
    	Cocos2dxHelper.reset();
    	mContext = null;
    	mGLSurfaceView = null;
    	
    }
    public void redayToPlay(){
    	
	runOnGLThread(new Runnable() {
	 @Override
	 public void run() {
	 Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("ready_to_play_prop",	"");
	 }
	 });
	                		
	                		
    }
    public void stopPropPlay(){
    	
    	runOnGLThread(new Runnable() {
	 @Override
	 public void run() {
	 Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("end_to_play_prop",	"");
	 }
	 });
	 }
    public void setPropPlayVisible(final String flag){
    	
    	runOnGLThread(new Runnable() {
	 @Override
	 public void run() {
	 Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("play_prop_hide",	flag);
	 }
	 });
	 }
    public void reloadLogic(){
    	
    	runOnGLThread(new Runnable() {
	 @Override
	 public void run() {
	 Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("reloadLogic",	"1");
	 }
	 });
	 }
    public void cleanPropPlayData(){
    	
    	runOnGLThread(new Runnable() {
	 @Override
	 public void run() {
	 Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("clean_unplay_prop_data",	"");
	 }
	 });
	 }
    
    public void onReceivedPropUseData(final int userId, final String nick_Name, final String prop_id, final int count, final String headurl){
    	
	 // Worked out on the caller's thread before the Lua call is queued.
	 final String strHead = getHeadUrlFileName(headurl, userId);
     runOnGLThread(new Runnable() {
	 @Override
	 public void run() {
	 // The argument is comma-joined, e.g. userId 7, prop "p1", count 2, nick "Ann", file "a.jpg"
	 // gives "7,p1,2,Ann,a.jpg".
	 Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_receive_prop_use_data",	userId + "," + prop_id + "," + count + "," + nick_Name + "," + strHead);
	 }
	 });
	 }
    
    public static String getHeadUrlFileName(String headurl, int userId){
    	
    	if(headurl != null){
	    	String[] arr = headurl.split("/");
	    	int ind = arr[arr.length - 1].lastIndexOf(".");
	    	if(ind > 0){
	    		return arr[arr.length - 1];
	    	}
	    	else{
	    		return  userId + ".png";
	    	}
   	}
   	else{
   		return  userId + ".png";
   	}
    }
    
}
