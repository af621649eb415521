/*
 * Manages the app's MirrorMovieMaker folders under external storage and cleans them up. Each
 * getter creates its folder on demand and returns its path as a string, while createAppDirectories
 * builds four of them at once along with their parent. The delete helpers walk a tree depth first,
 * removing files before their directory; clearDirectory and deleteChildren empty a folder but keep
 * it. getRealPathFromUri resolves a media content URI to a file path through a managed query on
 * the given activity.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class StorageUtils
{
    /**
     * mkdirs also creates the MirrorMovieMaker parent; Output is not in this list and is made only
     * by getOutputDir.
     */
    public static void createAppDirectories(){
        String dirName[] = {
                "/Input",
                "/Temp",
                "/Video",
                "/Border"
        };

        for(int index=0;index<dirName.length;index++) {
            File f = new File(Environment.getExternalStorageDirectory() + "/MirrorMovieMaker"+dirName[index]);
            if (!f.exists())
                f.mkdirs();
        }
    }

    public static String getInputDir(){
        File f = new File(Environment.getExternalStorageDirectory() + "/MirrorMovieMaker/Input");
        // mkdir makes only the last level and its result is ignored, so the path is returned even
        // if the folder could not be created, for example when MirrorMovieMaker does not exist
        // yet.
        if (!f.exists())
            f.mkdir();
        return Environment.getExternalStorageDirectory() + "/MirrorMovieMaker/Input";
    }

    public static String getOutputDir(){
        File f = new File(Environment.getExternalStorageDirectory() + "/MirrorMovieMaker/Output");
        if (!f.exists())
            f.mkdir();
        return Environment.getExternalStorageDirectory() + "/MirrorMovieMaker/Output";
    }

    public static String getTempDir(){
        File f = new File(Environment.getExternalStorageDirectory() + "/MirrorMovieMaker/Temp");
        if (!f.exists())
            f.mkdir();
        return Environment.getExternalStorageDirectory() + "/MirrorMovieMaker/Temp";

    }

    public static String getVideoDir(){
        File f = new File(Environment.getExternalStorageDirectory() + "/MirrorMovieMaker/Video");
        if (!f.exists())
            f.mkdir();
        return Environment.getExternalStorageDirectory() + "/MirrorMovieMaker/Video";
    }

    public static String getBorderDir(){
        File f = new File(Environment.getExternalStorageDirectory() + "/MirrorMovieMaker/Border");
        if (!f.exists())
            f.mkdir();
        return Environment.getExternalStorageDirectory() + "/MirrorMovieMaker/Border";
    }

    public static String getRealPathFromUri(Activity activity, Uri contentUri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Reads the DATA column of the first row; an empty result or a null cursor gives null.
        Cursor cursor = activity.managedQuery(contentUri, projection, null, null, null);
        if (cursor == null)
            return null;
        // Throws IllegalArgumentException if the cursor has no DATA column.
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst())
            return null;
        return cursor.getString(columnIndex);
    }

    public static void deleteRecursively(File file) {
        // Anything missing or not writable is left in place, and its subtree is not visited.
        if (file == null || !file.canWrite() || !file.exists())
            return;

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    deleteRecursively(childFile);
                }
            }
        }

        // Runs after the children are removed, since a directory is deleted only when empty;
        // failures are ignored.
        file.delete();
    }

    public static void deleteChildren(File file){
        if (file == null || !file.canWrite() || !file.exists() || !file.isDirectory())
            return;

        File[] childFiles = file.listFiles();
        if (childFiles != null) {
            for (File childFile : childFiles) {
                deleteRecursively(childFile);
            }
        }
    }

    public static void clearDirectory(String directoryPath){
        // A null or empty path does nothing.
        if (TextUtils.isEmpty(directoryPath))
            return;

        File directory = new File(directoryPath);
        deleteChildren(directory);
    }
}
