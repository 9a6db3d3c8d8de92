/*
 * Downloads an APK from the peer in chunks into a fixed file under NetworkNode's target folder,
 * then hands it to the package installer. onPreExecute removes any previous copy, sends "APK_INFO"
 * and sizes the progress dialog from NetworkNode's fileSizeToWrite, which it reads right after
 * that exchange. doInBackground repeatedly sends "APK_READ_<offset>" and reads each reply from the
 * shared NetworkNode singleton through GettableReceiveData. onPostExecute closes the dialog,
 * leaves the Wi-Fi P2P group and opens the file through a FileProvider URI.
 */
package com.sec.adl.secburninprofiler.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.sec.adl.secburninprofiler.R;
import com.sec.adl.secburninprofiler.common.CommonFunctions;
import com.sec.adl.secburninprofiler.network.GettableReceiveData;
import com.sec.adl.secburninprofiler.network.NetworkNode;
import com.sec.adl.secburninprofiler.network.NetworkSender;
import com.sec.adl.secburninprofiler.util.ThreadTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ApkUpdateTask extends ThreadTask<Void, Integer, Void> {
    private ProgressDialog mAsyncDialog;
    private Context mContext;
    private CommonFunctions mCommonFunctions;
    private NetworkSender mNetworkSender;
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mWifiChannel;

    public ApkUpdateTask(Context context, WifiP2pManager manager, WifiP2pManager.Channel channel, ProgressDialog dialog) {
        this.mContext = context;
        this.mCommonFunctions = new CommonFunctions();
        this.mNetworkSender = new NetworkSender();
        this.mAsyncDialog = dialog;
        this.mWifiP2pManager = manager;
        this.mWifiChannel = channel;
    }

    @Override
    protected void onPreExecute() {
        // The file is opened later in "rw" mode, which does not truncate, so a longer leftover
        // copy would keep stale trailing bytes; deleting it first avoids that.
        File file = new File(NetworkNode.getInstance().targetFolder + "SecBurninProfiler.apk");
        if (file.exists()) {
            file.delete();
        }
        this.mNetworkSender.SendAndWait("APK_INFO");
        this.mAsyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.mAsyncDialog.setCancelable(false);
        this.mAsyncDialog.setMessage(this.mContext.getString(R.string.IDS_BURNIN_APKDOWNLOADING));
        // ProgressDialog takes an int maximum, so the long size is cast; offsets passed to
        // setProgress are cast the same way.
        this.mAsyncDialog.setMax((int) NetworkNode.getInstance().fileSizeToWrite);
        ((Activity) this.mContext).runOnUiThread(() -> this.mAsyncDialog.show());
    }

    @Override
    protected Void doInBackground(Void... params) {
        File file = new File(NetworkNode.getInstance().targetFolder + "SecBurninProfiler.apk");
        Log.d("acaran", "Start Writing File : " + NetworkNode.getInstance().fileNameToWrite);
        try {
            file.createNewFile();
            try (RandomAccessFile out = new RandomAccessFile(file.getAbsolutePath(), "rw")) {
                GettableReceiveData networkNode = (GettableReceiveData) NetworkNode.getInstance();
                long offset = 0;
                // offset only sums payload lengths received so far and decides when to stop; where
                // each chunk lands comes from the reply header instead.
                while (offset < NetworkNode.getInstance().fileSizeToWrite) {
                    this.mNetworkSender.SendAndWait("APK_READ_" + offset);
                    Log.d("acaran", "Offset:" + offset + " length:" + networkNode.getReceiveDataLength());
                    this.mAsyncDialog.setProgress((int) offset);
                    byte[] receiveData = networkNode.getReceiveData();
                    int dataLength = networkNode.getReceiveDataLength();
                    // the first four bytes carry the offset of the chunk in the file
                    int returnOffset = this.mCommonFunctions.decode(new byte[]{receiveData[0], receiveData[1], receiveData[2], receiveData[3]});
                    byte[] writedata = new byte[dataLength];
                    // The reported length excludes the four-byte header, so the payload is copied
                    // from index 4 and the reply buffer must hold at least dataLength + 4 bytes.
                    System.arraycopy(receiveData, 4, writedata, 0, dataLength);
                    // Seeking to the offset named in the reply puts each chunk at its own position
                    // in the file.
                    out.seek(returnOffset);
                    out.write(writedata);
                    offset += dataLength;
                }
            }
            // "APP_CLOSE" is sent only after the whole file is written; an IOException skips it
            // and falls through to the catch.
            this.mNetworkSender.SendAndWait("APP_CLOSE");
            Log.d("acaran", "Finish Writing File");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("acaran", e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        this.mAsyncDialog.dismiss();
        // The P2P group is removed with no listener, so the result of the removal is not observed.
        this.mWifiP2pManager.removeGroup(this.mWifiChannel, null);
        File file = new File(NetworkNode.getInstance().targetFolder + "SecBurninProfiler.apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority must match the FileProvider declared for this package, and the
        // read-permission flag lets the installer open the content URI.
        Uri fileUri = FileProvider.getUriForFile(this.mContext, this.mContext.getApplicationContext().getPackageName() + ".provider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        this.mContext.startActivity(intent);
    }
}
