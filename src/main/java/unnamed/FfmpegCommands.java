/*
 * Builds FFmpeg argument arrays for three steps: turning a numbered image sequence into an MPEG-4
 * video, muxing an audio track into a video, and overlaying a border PNG on a video. Each method
 * joins its options into one string and splits it on a separator, so every array element is one
 * argument. The image and audio commands read static state from EditImageActivity and
 * AddAudioActivity, which must be set before they are called.
 */
package unnamed;

import nextgen.royalty.mirrorphotovideomaker.activity.AddAudioActivity;
import nextgen.royalty.mirrorphotovideomaker.activity.EditImageActivity;

public class FfmpegCommands {
    /**
     * Computed once when the class loads; getBorderDir also creates the border directory if it is
     * missing.
     */
    public static final String BORDER_VIDEO_PATH = StorageUtils.getBorderDir() + "/border_video.png";

    /**
     * Images to Video FFMPeg commands building.
     */
    public static String[] buildImageSequenceCommand(int frameRate, String inputPath, String outputPath){
        /** Frame rate comes from the value set in EditImageActivity */
        StringBuilder builder = new StringBuilder();

        // A rate of 1/N frames per second shows each input image for N seconds, so 1/3 holds every
        // image three seconds; the output is then resampled to 20 fps.
        builder.append("-framerate 1/" + EditImageActivity.selectedDuration);
        builder.append(" ");
        builder.append("-start_number 0");
        builder.append(" ");
        builder.append("-i " + inputPath);
        builder.append(" ");
        builder.append("-vcodec mpeg4 -q:v 3");
        builder.append(" ");
        builder.append("-r 20 -vf scale=480x480");
        builder.append(" ");
        builder.append(outputPath);

        String command = builder.toString();

        String[] commands = command.split(" ");

        return commands;
    }

    /**
     * Add Audio FFMPeg commands building.
     */
    public static String[] buildMergeAudioCommand(String inputVideoPath, String inputAudioPath, String outputFile) {

        // The -shortest option is added only when the video is shorter than the audio, so the
        // output stops when the video ends instead of running on with audio.
        if(AddAudioActivity.videoDuration < AddAudioActivity.audioDuration) {
            // The @# separator lets paths that contain spaces stay single arguments after the
            // split.
            String command="-i@#"+inputVideoPath+"@#-i@#"+inputAudioPath+"@#-vcodec@#mpeg4@#-q:v@#1@#-c@#copy@#-c:a@#aac@#-strict@#experimental@#-preset@#ultrafast@#-shortest@#"+outputFile;
            String commands[] = command.split("@#");
            return commands;
        }else {
            String command="-i@#"+inputVideoPath+"@#-i@#"+inputAudioPath+"@#-vcodec@#mpeg4@#-q:v@#1@#-c@#copy@#-c:a@#aac@#-strict@#experimental@#-preset@#ultrafast@#"+outputFile;
            String commands[] = command.split("@#");
            return commands;
        }
    }

    /**
     * Overlay command building.
     */
    public static String[] buildOverlayCommand(String videoPath, String outputPath){
        StringBuilder builder = new StringBuilder();

        builder.append("-i " + videoPath);
        builder.append(" ");
        builder.append("-i " + BORDER_VIDEO_PATH);
        builder.append(" ");
        builder.append("-filter_complex [0:v][1:v]overlay=0:0");
        builder.append(" ");
        builder.append("-vcodec mpeg4 -q:v 3");
        builder.append(" ");
        builder.append("-acodec copy");
        builder.append(" ");
        builder.append(outputPath);

        String command = builder.toString();

        String [] commands = command.split(" ");

        return commands;
    }
}
