/*
 * Takes the results of camera, gallery and crop requests. A camera or gallery result is sent to
 * the system crop screen, which writes a 128x128 square JPEG to a fixed file. That file is then
 * decoded, turned into base64 and compressed, and passed to Callback2 together with the chosen
 * ImageView. The static photoFile is also where PhotoPopup tells the camera to save, so a
 * PhotoPicker must be built before the camera opens.
 */
package com.synoza.dogness.util2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.synoza.dogness.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 调用系统相机取照片返回值的处理<br>
 */
public class PhotoPicker {
    /**
     * Static and replaced by each new PhotoPicker. PhotoPopup reads it as the camera's
     * EXTRA_OUTPUT, so a camera result crops the file of whichever picker was built last.
     */
    public static File photoFile;
    /**
     * Callers send these request codes from their own onActivityResult into onActivityResult here.
     * PhotoPopup starts its camera and gallery intents with the same codes.
     */
    public static final int REQUEST_CAMERA = 48501; //拍照
    public static final int REQUEST_GALLERY = 48502; //相册中选
    public static final int REQUEST_CROP = 48503; //裁剪后的返回值

    private Callback2 callback = null; //加工照片后，得到 bitmap 与 base64 后的回调
    private Activity activity = null; //用来打开系统软件、得到 ContentResolver
    /**
     * Only handleReturnedData and setBitmap assign this. handleCropResult works on a local bitmap
     * instead.
     */
    private Bitmap bitmap = null; //加工的结果，压缩过的bitmap图片
    private ImageView imageView; //选择图片的内容
    /**
     * startCrop sets this and handleCropResult reads it, so a crop result is only readable after
     * startCrop has run on the same instance.
     */
    private Uri outputUri;

    public PhotoPicker(Activity activity, Callback2 callback, ImageView imageView) {
        this.activity = activity;
        this.callback = callback;
        this.imageView = imageView;

        String tempDir = StoragePaths.getPicDir(); //临时存放图片文件目录
        File dir = new File(tempDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name depends on the current time down to the second, so two pickers built within the
        // same second point to the same file.
        photoFile = new File(tempDir, createFileName());
    }

    private String createFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quotes make IMG literal text, so names look like IMG_yyyyMMdd_HHmmss.jpg with the
        // date and time filled in.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * No result code is passed in, so the branch depends only on the request code.
     */
    public void onActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA: // 如果是直接从相机获取
                // The camera wrote its photo to photoFile, so that file is what gets cropped, at
                // 128 pixels a side.
                startCrop(Uri.fromFile(photoFile), 128); //先裁剪，再得到
                break;
            case REQUEST_GALLERY: // 取得相册中选择的相片的路径
                if (data != null) {
                    // A gallery result with no data intent is ignored and no crop starts.
                    startCrop(data.getData(), 128); //先裁剪，再得到
                }
                break;
            case REQUEST_CROP: //裁剪后的结果
                handleCropResult();
                break;
            default:
                break;
        }
    }

    //调用系统裁剪，结果写入 outputUri 指向的文件
    private void startCrop(Uri uri, int size) {
        // A URI from the file manager's provider is turned into a file path through FileUtil. If
        // that file does not exist, no crop is started.
        if (uri.getAuthority().contains("com.android.fileexplorer.myprovider")) {// 文件管理器的provider传回的uri，先转成文件路径
            String newPath = FileUtil.getPathFromUri(activity, uri);
            File file = new File(newPath);
            if (!file.exists()) {
                return;
            }
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪切
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 10);
        // Equal aspect values make the crop box square.
        intent.putExtra("aspectY", 10);

        // outputX,outputY 是剪切的图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // Every crop writes to the same DOGNESS/small.jpg under external storage, so each new crop
        // overwrites the one before.
        outputUri = Uri.parse("file:///"+Environment.getExternalStorageDirectory().getPath()+"/DOGNESS/small.jpg");
        intent.putExtra("output", outputUri); //为了得到 base64
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    private void handleCropResult() {
        // Try-with-resources closes the stream. The base64 text is made from the bitmap as
        // decoded, and only the bitmap passed to the callback is compressed afterwards.
        try (InputStream in = activity.getContentResolver().openInputStream(outputUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            String base64str = BitmapUtils.toBase64(bitmap);
            if (callback != null) {
                bitmap = BitmapUtils.compress(bitmap);
                callback.onImageReady(bitmap, base64str, getImageView());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the crop screen to send the cropped bitmap back in the result's "data" extra, with no
     * output file. handleReturnedData reads that form of result.
     */
    private void startCropReturnData(Uri uri, int size) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪切
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 10);
        intent.putExtra("aspectY", 10);

        // outputX outputY 是剪切的图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Takes one of two paths: a bitmap in the "data" extra, or, with no extras, the full image
     * read from the result's data URI without cropping.
     */
    private void handleReturnedData(Intent data) {
        // get the result bundle
        Bundle extras = data.getExtras();
        if (extras != null) {// extras中带数据，得到数据后生成base64
            bitmap = extras.getParcelable("data");
            String base64str = BitmapUtils.toBase64(bitmap);
            if (callback != null) {
                bitmap = BitmapUtils.compress(bitmap);
                callback.onImageReady(bitmap, base64str, getImageView());
            }
        } else {// 从媒体数据库中读取图片,没有裁剪
            Uri mImageCaptureUri = data.getData();
            if (mImageCaptureUri != null) {
                try {
                    Bitmap image = MediaStore.Images.Media.getBitmap(
                            activity.getContentResolver(), mImageCaptureUri);
                    // On this path the base64 comes from the compressed image, and the callback
                    // then gets a null bitmap, so it only receives the base64 text and the view.
                    String base64str = BitmapUtils.toBase64(BitmapUtils.compress(image));
                    image = null;
                    if (callback != null) {
                        ImageView selImageView = getImageView();
                        callback.onImageReady(image, base64str, selImageView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return 选择图片的控件
     */
    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView selectView) {
        this.imageView = selectView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Receives the compressed bitmap (or null, as above), its base64 text and the view the picture
     * was chosen for.
     */
    public interface Callback2 {
        void onImageReady(Bitmap bitmap, String base64, ImageView selectView);
    }
}
