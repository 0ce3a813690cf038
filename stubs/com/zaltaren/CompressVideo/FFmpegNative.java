// Stand-in for the native video codec (libffmpeg through JNI): it compresses nothing and writes no output,
// so its caller finds no compressed file and sends the original.
package com.zaltaren.CompressVideo;

public class FFmpegNative {
    public static void compressVideo(String src, String dst) {
    }
}
