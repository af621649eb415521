/*
 * Bitmap helpers for the app's image pipeline: loading a file downscaled to a target side length
 * with its EXIF rotation applied, scaling, rotating, mirroring and alpha-blending bitmaps, and
 * writing them out as PNG or JPEG. decodeScaledBitmap chains the helpers: it reads only the
 * bounds, picks an integer sample size with calculateInSampleSize, and decodes. It then uses
 * createScaledOptions and readExifRotation to build one matrix that finishes both the resize and
 * the rotation.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Draws a mutable copy of the original over itself using a paint with the given alpha.
     *
     * @param original original bitmap
     * @param alpha    alpha of the paint (0 - 255)
     * @return the drawn bitmap
     */
    public static Bitmap withAlpha(Bitmap original, int alpha) {
        // A mutable copy, so the canvas can draw on it whether or not the original is mutable.
        Bitmap transparentBitmap = original.copy(Bitmap.Config.ARGB_8888, true);

        final Canvas canvas = new Canvas(transparentBitmap);
        // A fully transparent fill leaves the copied pixels as they are.
        canvas.drawARGB(0, 0, 0, 0);

        // Create a new paint with the alpha that you want
        final Paint alphaPaint = new Paint();
        alphaPaint.setAlpha(alpha);
        canvas.drawBitmap(transparentBitmap, 0, 0, alphaPaint);

        return transparentBitmap;
    }

    /**
     * Writes the bitmap as PNG and returns the file, or null when an IOException occurs; a null
     * bitmap or path throws IllegalArgumentException, which this catch does not stop.
     */
    public static File saveBitmapToFile(Bitmap image, String filePath) {

        File returnFile = null;

        try {
            if (image == null) {
                throw new IllegalArgumentException("Image should not be null");
            }

            if (filePath == null) {
                throw new IllegalArgumentException("File path should not be null");
            }

            File fileImage = new File(filePath);

            if (!fileImage.exists()) {
                fileImage.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(fileImage);

            if (image != null && fos != null) {
                BufferedOutputStream stream = new BufferedOutputStream(fos);
                // PNG is lossless, so the quality value of 100 has no effect.
                image.compress(Bitmap.CompressFormat.PNG, 100, stream);

                // Closing the buffered stream first pushes its buffered bytes to the file stream
                // before that stream is closed.
                stream.close();
                fos.close();
            }

            returnFile = fileImage;

        } catch (IOException e) {

        }

        return returnFile;
    }

    /**
     * Stretches each axis independently to the requested size without keeping the aspect ratio;
     * for example, 200x100 to 100x100 uses ratioX 0.5 and ratioY 1.0.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();

        Canvas scaledCanvas = new Canvas(scaledBitmap);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY);
        scaledCanvas.drawBitmap(bitmap, scaleMatrix, new Paint());

        return scaledBitmap;
    }

    /**
     * Returns the largest n with n * maxLen not above the longer side, and at least 1. For
     * 1000x600 and maxLen 300 the loop reaches n = 4 (1200 > 1000) and steps back to 3; if maxLen
     * already exceeds the longer side, n falls to 0 and is raised to 1.
     */
    public static int calculateInSampleSize(int width, int height, int maxLen) {

        int inSampleSize;
        int dimen = Math.max(width, height);

        for (inSampleSize = 1; inSampleSize < Integer.MAX_VALUE; inSampleSize++) {
            if ((inSampleSize * maxLen) > dimen) {
                inSampleSize--;
                break;
            }
        }

        if (inSampleSize <= 0)
            inSampleSize = 1;

        return inSampleSize;
    }

    /**
     * Uses the outWidth and outHeight fields only to carry a size whose longer side equals maxLen,
     * rounded to the nearest pixel; 1000x600 with maxLen 480 gives scale 0.48 and 480x288.
     */
    private static BitmapFactory.Options createScaledOptions(int width, int height, int maxLen) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        float scale = 1;

        if (width > height) {
            scale = maxLen / (float) width;
        } else if (height > width) {
            scale = maxLen / (float) height;
        } else {
            scale = maxLen / (float) width;
        }

        options.outWidth = (int) (width * scale + 0.5f);
        options.outHeight = (int) (height * scale + 0.5f);

        return options;
    }

    /**
     * method for load a bitmap from file and apply necessary transformation to get specific size while
     * preserving it's aspect ratio
     */
    public static Bitmap decodeScaledBitmap(String path, int targetSideLen) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Reads only the image size without allocating pixels, so the sample size can be chosen
        // before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, targetSideLen);

        Bitmap bitmap = BitmapFactory.decodeFile(path, sampleOptions);
        if (bitmap == null)
            return null;

        Matrix matrix = new Matrix();

        // Integer sampling can leave the bitmap larger than the target, so a matrix scale brings
        // its longer side down to targetSideLen.
        if (bitmap.getWidth() > targetSideLen || bitmap.getHeight() > targetSideLen) {
            BitmapFactory.Options newOptions = createScaledOptions(
                    bitmap.getWidth(), bitmap.getHeight(), targetSideLen);

            float widthFactor = newOptions.outWidth / (float) bitmap.getWidth();
            float heightFactor = newOptions.outHeight / (float) bitmap.getHeight();

            matrix.postScale(widthFactor, heightFactor);
        }

        // EXIF rotation is read only after Donut.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            int orientation = readExifRotation(path);

            // The rotation is added to the same matrix as the scale, so the createBitmap below
            // applies both in one pass.
            if (orientation != 0)
                matrix.postRotate(orientation);
        }

        // if there is any rotate..
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return newBitmap;
    }

    /**
     * Maps the EXIF orientation tag to degrees; normal, flipped, missing or unreadable
     * orientations all give 0, because any exception is swallowed.
     */
    public static int readExifRotation(String path) {

        try {
            ExifInterface exif = new ExifInterface(path);
            String orientationValue = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            if (!TextUtils.isEmpty(orientationValue)) {
                int orientation = Integer.parseInt(orientationValue);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;

                    default:
                        return 0;
                }
            }
        } catch (Exception ex) {
        }

        return 0;
    }

    /**
     * Integer division truncates, so a 1.9 MB file reports 1, and a missing file, whose length is
     * 0, reports 0.
     */
    public static long getFileSizeMb(String path) {
        File file = new File(path);
        long bytes = file.length();

        return bytes / 1024 / 1024;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and returns filePath, or null when the file cannot
     * be opened or written.
     */
    public static String saveBitmapAsJpeg(String filePath, Bitmap bitmap) {
        try {

            File file = new File(filePath);
            FileOutputStream fOut = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            return filePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {

        Matrix matrix = new Matrix();
        // createBitmap sizes the result to fit the rotated bounds, so a 90 degree turn of a
        // 200x100 bitmap gives 100x200.
        matrix.postRotate(degree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return rotatedBitmap;
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();

        // A scale of -1 on x mirrors left to right; createBitmap shifts the result back into
        // positive coordinates, so the size stays the same.
        matrix.setScale(-1, 1);
        Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return flippedBitmap;
    }
}
