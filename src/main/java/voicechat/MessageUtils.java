package voicechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * This class contains static utility/helper methods to be used across Mendicot game.
 */
public abstract class MessageUtils extends Activity{

    /**
     * converts ByteArray of a bitmap into bytes of small size
     * @param bitmap
     * @return returns ArrayList of ByteArray's of small size (up to 1396 bytes each)
     */
    public static ArrayList bitmapToSmallChunks (Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return chunkBytesSmall(byteArray);
    }

    /**
     * converts ByteArray of a bitmap into bytes of large size
     * @param bitmap
     * @return returns ArrayList of ByteArray's of large size (up to 10000 bytes each)
     */
    public static ArrayList bitmapToLargeChunks (Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return chunkBytesLarge(byteArray);
    }

    /**
     * Changes byte array that was obtained from intArray
     * @param bytes
     * @return returns int array
     */
    public static int[] bytesToIntArray(byte[] bytes) {
        // This is the inverse of intArrayToBytes, with 4 big-endian bytes per int, e.g. 00 00 00
        // 01 gives 1. Trailing bytes that do not make a whole int are dropped, so 10 bytes give 2
        // ints.
        IntBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
        int[] array = new int[buf.remaining()];
        buf.get(array);
        return array;
    }

    /**
     * calculates inSampleSize to be provided for creating sample bitmap from large-resolution bitmap
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return sampleSize to be given
     */
    public static int calcInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int imgHeight, imgWidth;
        int inSampleSize = 1;
        // If options is null, the exception is printed and 1 is returned.
        try {

            imgHeight = options.outHeight;
            imgWidth = options.outWidth;

            // The sample size is the shorter side divided by its requested size, rounded. For
            // example, 4000x3000 with 800x600 requested gives round(3000/600) = 5. Rounding can
            // give 0, e.g. 1000x100 against 500x500; BitmapFactory treats any value of 1 or less
            // as 1.
            if(imgHeight > reqHeight || imgWidth > reqWidth) {

                if (imgWidth > imgHeight) {
                    inSampleSize = Math.round((float) imgHeight / reqHeight);
                }else {
                    inSampleSize = Math.round((float) imgWidth / reqWidth);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return inSampleSize;
    }

    /**
     * calculates inSampleSize to be provided for creating sample bitmap from large-resolution bitmap.
     * Takes the filePath as an argument
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @param filePath
     * @return sampleSize to be given
     */
    public static int calcSampleSizeFromFile (BitmapFactory.Options options, int reqWidth, int reqHeight, String filePath) {
        int imgHeight, imgWidth;
        int inSampleSize = 1;
        try {

            // Bounds only, at full size, so a factor left on the shared options does not shrink
            // them. If decoding fails they are -1, and 1 is returned.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            imgHeight = options.outHeight;
            imgWidth = options.outWidth;

            if(imgHeight > reqHeight || imgWidth > reqWidth) {

                if (imgWidth > imgHeight) {
                    inSampleSize = Math.round((float) imgHeight / reqHeight);
                }else {
                    inSampleSize = Math.round((float) imgWidth / reqWidth);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return inSampleSize;
    }

    /**
     * ISO-8859-1 maps each byte to one char from 0 to 255, so latin1StringToBytes gives back the
     * exact bytes. The charset is always supported, so null is not expected.
     */
    public static String bytesToLatin1String(byte[] bytes) {
        try {
            return new String(bytes,"ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String[] intArrayToStrings(int[] array) {
        String[] strings = new String[array.length];
        for(int i = 0; i < strings.length; i++)
            strings[i] = String.valueOf(array[i] + " ");
        return strings;
    }

    public static byte[] latin1StringToBytes(String inputString) {
        try {
            return inputString.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int[] stringsToIntArray(String[] parts) {
        int[] intArray = new int[parts.length];
        for(int i = 0 ; i < parts.length; i++) {
            // Throws NumberFormatException on any entry that is not a whole number after trimming.
            intArray[i] = Integer.parseInt(parts[i].trim());
        }

        return intArray;
    }

    /**
     * context must be an Activity. Posting to its UI thread lets the Bluetooth and recording
     * threads call this.
     */
    public static void showToast(final Context context, final String message) {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run(){
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                Log.d("MendicotLogs", "Toast message: " + message);
            }
        });
    }

    public static ArrayList readFileChunks(File file) {
        // The whole file is read into one array and split into chunks of at most 1396 bytes.
        byte[] byteArray = new byte[(int)file.length()];
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            fileInputStream.read(byteArray);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return MessageUtils.chunkBytesSmall(byteArray);
    }

    public static byte[] intArrayToBytes(int[] array) {
        // ByteBuffer is big-endian by default, matching bytesToIntArray. Each int takes 4 bytes,
        // e.g. {1} gives 00 00 00 01.
        ByteBuffer byteBuffer = ByteBuffer.allocate(array.length * Integer.BYTES);
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        intBuffer.put(array);
        return byteBuffer.array();
    }

    public static ArrayList chunkBytesSmall(byte[] byteArray) {
        ArrayList listOfByteArrays = new ArrayList<byte[]>();

        Log.d("MendicotLogs", "Splitting your byteArray, which is of " + byteArray.length + " bytes");

        // if byteArray is small enough to be sent directly
        if (byteArray.length <= 1396) {
            // That is, if image is 1396 bytes or less
            listOfByteArrays.add(byteArray);
        }else {
            float remaining = byteArray.length;
            float index = 0;
            int chunkSize = 1396;
            do {

                byte[] chunk;

                // Every chunk is full-sized except the last, which holds the remainder: 3000 bytes
                // give 1396, 1396 and 208.
                if (remaining >= chunkSize)
                    chunk = new byte[chunkSize];
                else
                    chunk = new byte[(int)remaining];

                System.arraycopy(byteArray, (int)index, chunk, 0, chunk.length);
                listOfByteArrays.add(chunk);
                index += chunk.length;
                remaining -= chunk.length;
            }while (remaining > 0);
        }
        return listOfByteArrays;
    }

    public static ArrayList chunkBytesLarge(byte[] byteArray) {
        ArrayList listOfByteArrays = new ArrayList<byte[]>();

        Log.d("MendicotLogs", "Splitting your byteArray, which is of " + byteArray.length + " bytes");

        // if byteArray is already small enough to be sent directly
        if (byteArray.length <= 10000) {
            // That is, if image is 10,000 bytes or less
            listOfByteArrays.add(byteArray);
        }else {
            float remaining = byteArray.length;
            float index = 0;
            int chunkSize = 10000;
            do {
                byte[] chunk;

                // For example, 25000 bytes give chunks of 10000, 10000 and 5000.
                if (remaining >= chunkSize)
                    chunk = new byte[chunkSize];
                else
                    chunk = new byte[(int)remaining];

                System.arraycopy(byteArray, (int)index, chunk, 0, chunk.length);
                listOfByteArrays.add(chunk);
                index += chunk.length;
                remaining -= chunk.length;
            }while (remaining > 0);
        }
        return listOfByteArrays;
    }

    public static void writeBytesToFile(byte[] bytes, String path) {
        Log.d("MendicotLogs", "Trying to write to: " + path);
        try {
            File file = new File(path);
            // Missing parent directories are created, and an existing file at path is overwritten.
            file.getParentFile().mkdirs();
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
            }
            Log.d("MendicotLogs", "Wrote byteArray to " + path);
        }catch(IOException e) {
            e.printStackTrace();
        }
    }
}
