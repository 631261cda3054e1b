// Stand-in for android-gif-drawable's native GIF decoder, which can't load on the JVM: every GIF opens as
// a one-pixel image of two frames, so GifDrawable and GifImageView can be made, started and stopped.
package stubs;

import android.graphics.Bitmap;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor) {
        return 1;
    }

    @Implementation
    protected static int getWidth(long gifFileInPtr) {
        return 1;
    }

    @Implementation
    protected static int getHeight(long gifFileInPtr) {
        return 1;
    }

    @Implementation
    protected static int getNumberOfFrames(long gifFileInPtr) {
        return 2;
    }

    // Each frame shows for 100 ms.
    @Implementation
    protected static long renderFrame(long gifFileInPtr, Bitmap frameBuffer) {
        return 100;
    }
}
