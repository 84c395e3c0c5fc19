/*
 * Replaces Fresco's native memory chunks under Robolectric with Java byte arrays, each kept at an
 * address of its own in one sorted map. Every native method turns an address into a chunk with
 * floorEntry and works on the offset inside that chunk's array.
 */
package net.dorverio.app;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's stand-in for the device's native memory under Robolectric: Fresco keeps fetched
 * images in NativeMemoryChunk, whose native methods a phone's library gives. Here each chunk is a
 * Java byte array placed at an address of its own, and the native methods work on those arrays.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    /**
     * Keyed by chunk start address and shared by every chunk; allocate and free change it under
     * the class lock.
     */
    private static final TreeMap<Long, byte[]> CHUNKS = new TreeMap<>();
    private static long nextAddress = 8;

    private static synchronized Map.Entry<Long, byte[]> chunkAt(long address) {
        // floorEntry finds the chunk with the greatest start at or below the address, so an
        // address inside a chunk maps to that chunk; the caller subtracts the key to get the
        // offset.
        return CHUNKS.floorEntry(address);
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = nextAddress;
        // Each chunk starts 8 bytes past the end of the previous one, so no start equals the
        // previous chunk's end. Allocating 100 then 50 gives addresses 8 and 116, and leaves
        // nextAddress at 174.
        nextAddress += size + 8;
        CHUNKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        CHUNKS.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunkAt(address);
        // The offset is the address minus the chunk start, e.g. 130 inside the chunk at 116 copies
        // from index 14.
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunkAt(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long destination, long source, int count) {
        Map.Entry<Long, byte[]> from = chunkAt(source);
        Map.Entry<Long, byte[]> to = chunkAt(destination);
        // Source and destination are looked up separately, so a copy can run between two chunks or
        // inside one.
        System.arraycopy(from.getValue(), (int) (source - from.getKey()), to.getValue(), (int) (destination - to.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = chunkAt(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
