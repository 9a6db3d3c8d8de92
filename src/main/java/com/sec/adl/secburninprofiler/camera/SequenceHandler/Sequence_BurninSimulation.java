/*
 * Handles every command it is offered without capturing anything. It renders a stored burn-in
 * image, scaled by a gray level and limited to one colour channel, writes it as sim_burnin.png
 * under path and has the burn-in device show that file. Preview commands instead multiply a saved
 * preview by the burn-in image. The level and colour live in the shared context fields gray and
 * keycode. backupPreviewImages has to run before the preview methods, because those read the
 * _origin copies it writes.
 */
package com.sec.adl.secburninprofiler.camera.SequenceHandler;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.sec.secdemuraprofiler.profiling.ImageData;
import com.sec.secdemuraprofiler.profiling.ImageProcessing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Sequence_BurninSimulation extends SequenceHandler {
    public final String sequenceName = "BurninSimulation";
    public Sequence_BurninSimulation(SequenceContext sequenceContext) {
        super(sequenceContext);
        // The asset is copied only when the file is missing, so an image already at
        // simulationImagePath is kept; a failed copy is only logged.
        File file = new File(sequenceContext.simulationImagePath);
        if(! file.exists())
            copyAssetToSDCard(sequenceContext.getContentContext(), "burnin_sim.png", sequenceContext.simulationImagePath);
    }

    @Override
    public boolean matchCommand(String command) {
        // Always true, so every command reaches handleCommand, which ignores any string that none
        // of its branches recognises.
        return true;
    }

    @Override
    public void handleCommand(String command) {
        Log.i("acaran", "[Sequence]" + sequenceName);

        if(command.startsWith("KEYCODE_")) {
            // A colour is a one-letter key name: KEYCODE_W, G, B or R. Longer names such as
            // KEYCODE_TAB are keys.
            sequenceContext.keycode = command.charAt(command.length() - 1);
            // KEYCODE_R has length 9, one more than the prefix, and ends in R, so it only selects
            // the red channel and redraws; KEYCODE_TAB is longer and takes the else branch.
            if (command.length() == "KEYCODE_".length() + 1 && (sequenceContext.keycode == 'W' || sequenceContext.keycode == 'G' || sequenceContext.keycode == 'B' || sequenceContext.keycode == 'R')){
                showImage();
            }else{
                // FOR BURNIN LEVEL TEST
                networkSender.SendAndWait("GRAY_" + sequenceContext.gray);  // gray 값을 burnin_sim.png에 곱해준다
                // keyCodeFromString turns the command name into Android's numeric key code, which
                // is sent after the current gray.
                networkSender.SendAndWait("KEY_" + KeyEvent.keyCodeFromString(command));
            }
        }
        else if (command.startsWith("GRAY_")) {
            // 미리 생성한 배경화면에 gray값을 곱해서 화면을 보내준다
            sequenceContext.gray = Integer.parseInt(command.substring(5));
            // GRAY_128 yields 128 through substring(5), and a non-numeric suffix throws
            // NumberFormatException. The colour resets to white so the frame shows all channels at
            // the new level.
            sequenceContext.keycode = 'W';
            showImage();
        }
        else if (command.equals("PREVIEW_OFF")) {
            // Menu 화면에서 사용자에게 보여줄 화면을 통으로 Replace 해주면 된다.
            sequenceContext.keycode = 'W';
            showImage();
        }else if(command.startsWith("PREVIEW_ON_")){
            //사용자에게 보여줄 preview 이미지가 무엇인지도 알 수 있다
            int previewBrightness = Integer.parseInt(command.substring(11));
            sequenceContext.gray = 255;
            showPreviewImage(previewBrightness);
        }


    }

    private void showPreviewImage(int previewBrightness){
        String previewFilePath = path + (previewBrightness == 255 ? "Preview_W_origin.png" : "Preview_W_Low_origin.png");

        // The device shows a file path, so the composite is written first; it reuses
        // sim_burnin.png and overwrites the last simulated frame.
        ImageData previewBurninSimImage = createPreviewWithBurninSim(new ImageData(previewFilePath, ImageData.FILE_TYPE.PNG));
        previewBurninSimImage.imWrite(path + "sim_burnin.png");
        burninDevice.showImage(path + "sim_burnin.png");

    }
    public ImageData createPreviewWithBurninSim(ImageData model){
        ImageData preview = model;
        // The gain and offset map a preview value of 255 to exactly 1 (255 × 0.00531 = 1.35405,
        // minus 0.35405), so a full-white pixel leaves the burn-in image unchanged; 128 gives
        // about 0.326.
        float gain = 0.00531f;
        float offset = 0.35405f;                                // alpha preview with offset

        preview = preview.mul(gain).minus(offset);
        preview = new ImageProcessing(preview).clipping(1f).getImage();

        ImageData burnInImage = new ImageData(sequenceContext.simulationImagePath, ImageData.FILE_TYPE.PNG);
        Log.i("acaran", "width : " + burninDevice.getScreenWidth() + ", height : " + burninDevice.getScreenHeight() + ", sequenceContext.gray : " + sequenceContext.gray);
        burnInImage = ImageProcessing.resizeImageData(burnInImage, burninDevice.getScreenWidth(), burninDevice.getScreenHeight());
        return burnInImage.mul(preview);
    }
    public void sendBurninSimImage(){
        // These values stay in the shared context, so later showImage calls also draw full-level
        // white until another command changes them.
        sequenceContext.gray = 255;
        sequenceContext.keycode = 'W';
        String burninSimImgPath = path + "sim_burnin_255.png";
        ImageData imageData = createBurninSimImage();
        imageData.imWrite(burninSimImgPath);
        networkSender.fileSend(burninSimImgPath);
    }
    public void showImage(){
        ImageData imageData = createBurninSimImage();

        imageData.imWrite(path + "sim_burnin.png");
        burninDevice.showImage(path + "sim_burnin.png");
    }
    private ImageData createBurninSimImage(){
        ImageData burninSimImgData = new ImageData(sequenceContext.simulationImagePath, ImageData.FILE_TYPE.PNG);
        Log.i("acaran", "width : " + burninDevice.getScreenWidth() + ", height : " + burninDevice.getScreenHeight());
        burninSimImgData = ImageProcessing.resizeImageData(burninSimImgData, burninDevice.getScreenWidth(), burninDevice.getScreenHeight());

        // A gray of 180 gives factor 1, 90 halves the image and 255 scales it by about 1.42. G
        // keeps only channel 1, B only channel 0 and R only channel 2; W, the default space and
        // any other value keep all three.
        burninSimImgData = burninSimImgData.mul(sequenceContext.gray / 180.f);
        switch (sequenceContext.keycode) {
            case 'G':
                burninSimImgData.fillWithValue(0, 0.0f);
                burninSimImgData.fillWithValue(2, 0.0f);
                break;
            case 'B':
                burninSimImgData.fillWithValue(1, 0.0f);
                burninSimImgData.fillWithValue(2, 0.0f);
                break;
            case 'R':
                burninSimImgData.fillWithValue(0, 0.0f);
                burninSimImgData.fillWithValue(1, 0.0f);
                break;
            case 'W':
            default:
                break;
        }

        return burninSimImgData;
    }



    public void backupPreviewImages() {
        Log.d("acaran", "Simulation Mode: Backup Preview files");

        // java.nio.file.Files exists only from API level 26, so older devices copy through
        // streams. Both paths overwrite an existing _origin file, and an IOException reaches the
        // caller as a RuntimeException.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            for (String name : new String[]{"Preview_W", "Preview_W_Low"}) {
                try (
                        InputStream in = new FileInputStream(path + name + ".png");
                        FileOutputStream out = new FileOutputStream(path + name + "_origin.png")) {

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }else{
            try{
                Files.copy(new File(path + "Preview_W.png").toPath(),  new File(path + "Preview_W_origin.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.copy(new File(path + "Preview_W_Low.png").toPath(),  new File(path + "Preview_W_Low_origin.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

    }
    /**
     * Each origin copy is composited and sent twice, as _burninsim.png and again under the plain
     * Preview name. The second write replaces that file with the composite, which is why
     * backupPreviewImages must save the originals first.
     */
    public void sendOriginPreviewImages(){
        String[] paths = new String[]{
                path + "Preview_W_burninsim.png",
                path + "Preview_W_Low_burninsim.png"
        };

        for(String previewFilePath : paths){
            String previewOriginFilePath = previewFilePath.replace("_burninsim.png", "_origin.png");

            ImageData previewBurninSimImage = createPreviewWithBurninSim(new ImageData(previewOriginFilePath, ImageData.FILE_TYPE.PNG));
            previewBurninSimImage.imWrite(previewFilePath);
            networkSender.fileSend(previewFilePath);

            //send original preview file also
            previewFilePath = previewFilePath.replace("_burninsim.png", ".png");
            previewBurninSimImage.imWrite(previewFilePath);
            networkSender.fileSend(previewFilePath);
        }
    }



    /**
     * Creates missing parent directories and copies in 1024-byte chunks. Failures are logged, not
     * thrown, so it returns normally either way; both streams are closed in finally, and close
     * errors are ignored.
     */
    private static void copyAssetToSDCard(Context context, String assetFilePath, String outputFilePath) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // AssetManager 사용하여 asset 파일 열기
            inputStream = context.getAssets().open(assetFilePath);

            // SD 카드 경로에 파일 생성
            File outputFile = new File(outputFilePath);
            if(!outputFile.getParentFile().exists())
                outputFile.getParentFile().mkdirs();
            outputStream = new FileOutputStream(outputFile);

            // asset 파일의 내용을 SD 카드로 복사
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            Log.i("BurninSimulation", "File copied successfully to " + outputFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e("BurninSimulation", "Failed to copy asset file: " + assetFilePath, e);
        } finally {
            // 스트림 닫기
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {}
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {}
            }
        }
    }

}
