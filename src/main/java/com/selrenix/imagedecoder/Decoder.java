/*
 * Hands a key and message size to a native library, which loads when the class initializes.
 */
package com.selrenix.imagedecoder;

public class Decoder {
    static {System.loadLibrary("ImageDecoder");}

    public byte[] Decode(byte[] key, int messageSize){
        return DecodeImage(key,messageSize);
    }

    /**
     * The body comes from the native library, so the Java side only declares the signature.
     */
    private native byte[] DecodeImage(byte[] key, int messageSize);
}
