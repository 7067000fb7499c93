/* Stand-in for libImageDecoder (native image decoder nobody can get): returns the first messageSize bytes unchanged. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_selrenix_imagedecoder_Decoder_DecodeImage(JNIEnv *env, jobject self, jbyteArray key, jint messageSize)
{
    jbyteArray out = (*env)->NewByteArray(env, messageSize);
    jbyte *b = (*env)->GetByteArrayElements(env, out, NULL);
    (*env)->GetByteArrayRegion(env, key, 0, messageSize, b);
    (*env)->ReleaseByteArrayElements(env, out, b, 0);
    return out;
}
