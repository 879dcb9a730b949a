/*
 * Reads the first line of an app asset as text, choosing the charset from its first two bytes.
 * readAssetLine opens the asset twice: detectEncoding reads and closes the first stream to pick a
 * charset name, and the second stream is decoded with that charset.
 */
package com.torrelia.login;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class AssetTextReader {

    /**
     * Returns null when the asset has no lines, and an empty string when opening or reading fails,
     * including when the asset is missing.
     */
    public static String readAssetLine(Context context, String assetName) {
        String result = "";
        AssetManager am = context.getAssets();
        try {
            String charset = detectEncoding(am.open(assetName));
            InputStream is = am.open(assetName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
            result = reader.readLine();
            // The UTF-8 and UTF-16BE decoders keep the byte-order mark: it is not part of the text.
            if (result != null && result.startsWith("\uFEFF")) {
                result = result.substring(1);
            }
            is.close();
        } catch (IOException e) {
            Log.d("GSAssetsUtil", "io ex " + e.getMessage());
        }
        return result;
    }

    private static String detectEncoding(InputStream stream) {
        try {
            BufferedInputStream bin = new BufferedInputStream(stream);
            // The first two bytes form a big-endian pair: FF FE gives 0xFF<<8 + 0xFE = 0xFFFE. On
            // an empty stream both reads return -1, giving -257, which falls through to GBK.
            int magic = (bin.read() << 8) + bin.read();
            String charset = "";
            switch (magic) {
                case 0xEFBB:
                    charset = "UTF-8";
                    break;
                case 0xFEFF:
                    charset = "UTF-16BE";
                    break;
                case 0xFFFE:
                    charset = "Unicode";
                    break;
                default:
                    charset = "GBK";
            }
            stream.close();
            return charset;
        } catch (IOException e) {
            Log.e("GSAssetsUtil", e.getMessage());
        }
        return "";
    }
}
