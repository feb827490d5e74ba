/*
 * Wraps a RandomAccessFile as an OutputStream that counts the bytes passed to its writes. The
 * count starts at 0 for each instance, so it measures this stream's writes, not the file position.
 */
package com.jalsavan.osm2vectortiles.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class CountedOutputStream extends OutputStream {
    private long size;
    private RandomAccessFile stream;

    public CountedOutputStream(RandomAccessFile stream) {
        this.stream = stream;
    }

    @Override
    public void write(int b) throws IOException {
        size++;
        stream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Only len is added, not the array's full length.
        size += len;
        stream.write(b, off, len);
    }

    @Override
    public void write(byte[] b) throws IOException {
        size += b.length;
        stream.write(b);
    }

    public long size() {
       return  size;
    }

    @Override
    public void flush() throws IOException {
        // Adds nothing to OutputStream's empty flush; each write already goes straight to the
        // RandomAccessFile.
        super.flush();
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Closing this stream also closes the wrapped file.
        stream.close();
    }
}
