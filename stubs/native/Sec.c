/* Stand-in for the cocos2d-x engine's native Sec library: gives the GL context attributes
   (red, green, blue, alpha, depth, stencil). */
#include <jni.h>

JNIEXPORT jintArray JNICALL Java_org_cocos2dx_lib_Cocos2dxFrameLayout_getGLContextAttrs(JNIEnv *env, jclass cls) {
    jint attrs[] = {8, 8, 8, 8, 16, 0};
    jintArray result = (*env)->NewIntArray(env, 6);
    (*env)->SetIntArrayRegion(env, result, 0, 6, attrs);
    return result;
}
