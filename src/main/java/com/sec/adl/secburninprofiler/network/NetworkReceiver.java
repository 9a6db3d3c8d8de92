/*
 * Writes an incoming file into the node's target folder from offset-tagged chunks. Each chunk read
 * from the shared node starts with a 4-byte big-endian offset, and the rest is written at that
 * position. After each chunk a "Done" reply is sent on the same thread, which lets the peer's
 * SendAndWait send the next chunk. Any I/O failure ends the transfer and is only printed.
 */
package com.sec.adl.secburninprofiler.network;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NetworkReceiver {

    /**
     * Big-endian: bytes {0x00, 0x00, 0x80, 0x04} decode to 32772, the inverse of
     * NetworkSender.encode.
     */
    private static int decode(byte[] input) {
        return 0 | (input[3]&0xff) | (input[2]&0xff) << 8 | (input[1]&0xff) << 16 | (input[0]&0xff) << 24;
    }

    private static boolean isInsideFolder(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/outx/f from matching the base
        // /data/out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    public void receiveFile(long filesize, String filename) {
        NetworkNode mInstance = NetworkNode.getInstance();
        mInstance.fileSizeToWrite = filesize;
        mInstance.fileNameToWrite = filename;
        Log.e("acaran", "filename : " + mInstance.fileNameToWrite + " / filesize : " + mInstance.fileSizeToWrite);

        // This is plain concatenation, so targetFolder needs a trailing separator: "/sdcard/out"
        // plus "a.txt" gives /sdcard/outa.txt, which fails the folder check below.
        String path = mInstance.targetFolder + mInstance.fileNameToWrite;
        Log.e("acaran", "Start Writing File : " + path);
        byte[] data;

        try {
            File file = new File(path);
            // An empty folder means the working directory, so a name that resolves outside it is
            // rejected.
            File baseDir = new File(mInstance.targetFolder.isEmpty() ? "." : mInstance.targetFolder);
            if (!isInsideFolder(baseDir, file)) {
                Log.e("acaran", "Invalid file name : " + mInstance.fileNameToWrite);
                return;
            }

            // delete existing file with same name

            File dirFile = new File(file.getParent());
            if (!dirFile.exists()){
                dirFile.mkdirs();
            }

            if (file.exists()){
                file.delete();
            }

            file.createNewFile();

            data = new byte[mInstance.getFileBufferSize()];
            try (RandomAccessFile os = new RandomAccessFile(path, "rw")) {
                byte[] temp;
                long totalReceived=0;

                while (totalReceived < mInstance.fileSizeToWrite) {
                    int length = mInstance.receive(data) - 4;
                    // An ended link reads fewer bytes than the offset header.
                    if (length < 0)
                        throw new IOException("Link ended after " + totalReceived + " bytes");

                    byte[] offsetbyte = new byte[]{data[0], data[1], data[2], data[3]};
                    int offset = decode(offsetbyte);
                    temp = new byte[length];
                    System.arraycopy(data, 4, temp, 0, length);

                    // The position comes from the chunk's header, not from totalReceived, so each
                    // chunk is placed by its own offset.
                    os.seek(offset);
                    os.write(temp);
                    totalReceived += length;
                    NetworkSender networkSender = new NetworkSender();
                    networkSender.sendProcessSignal(false);
                }
            }

        } catch(IOException e) {
            e.printStackTrace();
        }
    }
}
