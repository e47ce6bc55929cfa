/*
 * Loads a question pack's JSON and stores it in the question database. loadPack picks the asset
 * path from the pack's guid, parsePack reads the text through readAsset or readFile and maps it
 * with Gson, and a parsed pack is inserted into QuestionDatabase. Both readers return an empty
 * string rather than throwing when reading fails, and parsePack turns empty text into null, so a
 * missing file ends with nothing inserted.
 */
package app.grammar.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.pack.QuestionDatabase;
import leg.bc.models.ItemPack;
import leg.bc.models.Pack;

public class PackLoader {
    public static void loadPack(Context context, Pack pack) {
        QuestionDatabase db = new QuestionDatabase(context);


        // Guids match case-insensitively, so "BCQP0001" from PackCatalog maps to
        // "allpack/bcqp0001.json"; an unknown guid leaves the pack's existing path unchanged.
        if (pack.getGuid().equalsIgnoreCase("acqp0001")) {
            pack.setPath(assetPath("acqp0001.json"));
        } else if (pack.getGuid().equalsIgnoreCase("acqp0002")) {
            pack.setPath(assetPath("acqp0002.json"));
        } else if (pack.getGuid().equalsIgnoreCase("bcqp0001")) {
            pack.setPath(assetPath("bcqp0001.json"));
        } else if (pack.getGuid().equalsIgnoreCase("bcqp0002")) {
            pack.setPath(assetPath("bcqp0002.json"));
        } else if (pack.getGuid().equalsIgnoreCase("ecqp0001")) {
            pack.setPath(assetPath("ecqp0001.json"));
        } else if (pack.getGuid().equalsIgnoreCase("ecqp0002")) {
            pack.setPath(assetPath("ecqp0002.json"));
        } else if (pack.getGuid().equalsIgnoreCase("ecqp0003")) {
            pack.setPath(assetPath("ecqp0003.json"));
        } else if (pack.getGuid().equalsIgnoreCase("icqp0001")) {
            pack.setPath(assetPath("icqp0001.json"));
        } else if (pack.getGuid().equalsIgnoreCase("icqp0002")) {
            pack.setPath(assetPath("icqp0002.json"));
        }

        // Passing true selects readAsset, so the path is opened inside the app's assets rather
        // than on the file system.
        ItemPack itemPack = parsePack(context, pack.getPath(), true);
        if (itemPack != null) {
            db.insertPack(itemPack);
        }
    }

    /**
     * Returns an empty string if the file is missing or reading fails; the text is read in blocks
     * of up to 8190 chars and joined.
     */
    public static String readFile(Context context, String path) {
        String s = "";
        try {
            File f = new File(path);
            if (f.exists()) {
                FileInputStream fIn = new FileInputStream(f);
                InputStreamReader sr = new InputStreamReader(fIn);
                char[] cs = new char[8190];
                int readL = 0;
                while ((readL = sr.read(cs)) > 0) {
                    s += String.copyValueOf(cs, 0, readL);
                }
                sr.close();
                fIn.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String assetPath(String filename) {
        return "allpack" + "/" + filename;
    }

    public static ItemPack parsePack(Context context, String location, boolean isFromFile) {
        String json = "";
        if (!isFromFile) {
            json = readFile(context, location);
        } else {
            json = readAsset(context, location);
        }
        // Gson fills the typed fields, and the raw "topics" element is taken from a second parse
        // and handed over as JSON; a parse exception from malformed text is not caught here.
        if (json.length() > 0) {
            DebugLog.log("DataStore#getQuestionMultiChoice", json);
            Gson gsonParser = new Gson();
            ItemPack item = gsonParser.fromJson(json, ItemPack.class);
            item.setTopics(new JsonParser().parse(json).getAsJsonObject().get("topics"));
            return item;
        }
        return null;
    }

    public static String readAsset(Context context, String location) {
        InputStream fIn = null;
        InputStreamReader sr = null;
        BufferedReader buffreader = null;
        String line;
        StringBuilder strbuilder = new StringBuilder();
        try {
            fIn = context.getResources().getAssets()
                    .open(location, AssetManager.ACCESS_UNKNOWN);
            sr = new InputStreamReader(fIn);
            buffreader = new BufferedReader(sr);
            // Each line gets a trailing newline, the last included, so any line ending becomes a
            // newline; after a read error the text read so far is returned.
            while ((line = buffreader.readLine()) != null) {
                strbuilder.append(line + "\n");
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (sr != null) {
                    sr.close();
                }
                if (fIn != null) {
                    fIn.close();
                }
                if (buffreader != null) {
                    buffreader.close();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return strbuilder.toString();
    }
}
