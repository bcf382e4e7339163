/*
 * Three Robolectric shadows stand in for Fresco's native code on the JVM. Memory backs
 * NativeMemoryChunk with raw off-heap memory from Unsafe, so its allocate, copy and read calls
 * become plain address arithmetic. Decode replaces ArtDecoder's static-image decoding with a plain
 * BitmapFactory call. Copy replaces the native bitmap copy with a Canvas draw.
 */
package com.elriren.client.ui.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.memory.NativeMemoryChunk;
import com.facebook.imagepipeline.nativecode.Bitmaps;
import com.facebook.imagepipeline.platform.ArtDecoder;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sun.misc.Unsafe;

/**
 * Fresco's pipeline keeps encoded images in native memory and copies bitmaps natively; its .so files
 * are built for Android only, so on the test JVM these shadows do the same in Java. Robolectric's
 * legacy BitmapFactory does not decode into the pooled bitmap Fresco hands it, so decoding takes the
 * bitmap it returns.
 */
public class FrescoNatives {

    @Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
    public static class Memory {
        /**
         * Read from the private theUnsafe field because Unsafe's public getter refuses callers
         * outside the boot class path.
         */
        private static final Unsafe U;

        static {
            try {
                Field f = Unsafe.class.getDeclaredField("theUnsafe");
                f.setAccessible(true);
                U = (Unsafe) f.get(null);
            } catch (ReflectiveOperationException e) {
                // Failing here fails class initialization, so every later use of the shadow errors
                // out instead of working with a null instance.
                throw new ExceptionInInitializerError(e);
            }
        }

        /**
         * The empty body replaces the class's static initializer, so loading the class runs none
         * of the real initializer's steps.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static long nativeAllocate(int size) {
            // The returned memory is not zeroed, and it stays allocated until nativeFree is called
            // with the same address.
            return U.allocateMemory(size);
        }

        @Implementation
        protected static void nativeFree(long address) {
            U.freeMemory(address);
        }

        @Implementation
        protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
            // A null base object makes from an absolute address, and the array side is addressed
            // as its base offset plus the element offset.
            U.copyMemory(null, from, to, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, count);
        }

        @Implementation
        protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
            // This is the mirror of nativeCopyToByteArray, reading count bytes from the array and
            // writing them to the absolute address to.
            U.copyMemory(from, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, null, to, count);
        }

        @Implementation
        protected static void nativeMemcpy(long to, long from, int count) {
            // Unsafe takes the source first, so the arguments are swapped relative to this
            // method's to-then-from order.
            U.copyMemory(from, to, count);
        }

        @Implementation
        protected static byte nativeReadByte(long from) {
            return U.getByte(from);
        }
    }

    @Implements(value = ArtDecoder.class, isInAndroidSdk = false)
    public static class Decode {
        @Implementation
        protected CloseableReference<Bitmap> decodeStaticImageFromStream(InputStream in, BitmapFactory.Options options) {
            // The options, including any bitmap offered for reuse, are ignored; closing the
            // returned reference recycles the decoded bitmap.
            return CloseableReference.of(BitmapFactory.decodeStream(in), b -> b.recycle());
        }
    }

    @Implements(value = Bitmaps.class, isInAndroidSdk = false)
    public static class Copy {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static void nativeCopyBitmap(Bitmap dest, int destStride, Bitmap src, int srcStride, int rows) {
            // Both strides and the row count are ignored; src is drawn at dest's top-left, so only
            // the area the two bitmaps share is written.
            new Canvas(dest).drawBitmap(src, 0, 0, null);
        }
    }
}
