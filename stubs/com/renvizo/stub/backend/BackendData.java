// Stands in for the app server's content store: the catalogues, redeem codes and downloadable zips/images it serves, read from stubs/backend-data.
package com.renvizo.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reads the data files under {@code stubs/backend-data/} (or the directory named by the system
 * property {@code backend.data.dir}). In their strings, {@code zip:NAME} becomes the download URL
 * of the zip NAME (built from the folder {@code zips/NAME/}, or from a one-file info.json when
 * there is no such folder) and an empty {@code md5} beside it gets that zip's MD5;
 * {@code img:NAME} becomes the URL of a small generated PNG; {@code {base}} becomes the base URL.
 */
public final class BackendData {

    public static final String DIR_PROPERTY = "backend.data.dir";

    private final String baseUrl;
    private final File dir;
    private final Map<String, byte[]> zips = new HashMap<>();
    private final Map<String, JsonElement> files = new HashMap<>();
    private final java.util.Set<String> zipNames = new java.util.HashSet<>();

    BackendData(String baseUrl) {
        this.baseUrl = baseUrl;
        this.dir = locate();
        File[] all = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (all != null) {
            for (File f : all) {
                file(f.getName());
            }
        }
    }

    /** Whether NAME is a zip this server offers: named by a data file or found under zips/. */
    public synchronized boolean isZip(String name) {
        return zipNames.contains(name) || new File(dir, "zips/" + name).isDirectory();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public File dir() {
        return dir;
    }

    private static File locate() {
        String prop = System.getProperty(DIR_PROPERTY);
        if (prop != null && !prop.isEmpty()) {
            return new File(prop);
        }
        File from = new File(System.getProperty("user.dir", ".")).getAbsoluteFile();
        for (File d = from; d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/backend-data");
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/backend-data not found from " + from
                + "; set -D" + DIR_PROPERTY);
    }

    /** A data file, with its placeholders resolved; a fresh copy on each call. */
    public synchronized JsonElement file(String name) {
        JsonElement cached = files.get(name);
        if (cached == null) {
            File f = new File(dir, name);
            try {
                cached = resolve(JsonParser.parseString(
                        new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + f, e);
            }
            files.put(name, cached);
        }
        return cached.deepCopy();
    }

    public JsonObject object(String name) {
        return file(name).getAsJsonObject();
    }

    public JsonArray array(String name) {
        return file(name).getAsJsonArray();
    }

    /** A number from rules.json. */
    public long rule(String name) {
        return object("rules.json").get(name).getAsLong();
    }

    public String ruleText(String name) {
        return object("rules.json").get(name).getAsString();
    }

    /** The zip NAME, built once. */
    public synchronized byte[] zip(String name) {
        byte[] z = zips.get(name);
        if (z == null) {
            try {
                z = buildZip(name);
            } catch (IOException e) {
                throw new IllegalStateException("cannot build zip " + name, e);
            }
            zips.put(name, z);
        }
        return z;
    }

    /** A 16x16 PNG of one colour taken from the name, so different images look different. */
    public byte[] png(String name) {
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        byte[] raw = new byte[16 * (1 + 16 * 3)];
        for (int y = 0; y < 16; y++) {
            int row = y * (1 + 16 * 3);
            raw[row] = 0; // filter: none
            for (int x = 0; x < 16; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(16).putInt(16)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(content, 0, content.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    public String zipUrl(String name) {
        return baseUrl + "download/" + name + ".zip";
    }

    public String imageUrl(String name) {
        return baseUrl + "img/" + name + ".png";
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] buildZip(String name) throws IOException {
        File folder = new File(dir, "zips/" + name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (folder.isDirectory()) {
                List<File> all = new ArrayList<>();
                collect(folder, all);
                for (File f : all) {
                    String entry = folder.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
                    ZipEntry e = new ZipEntry(entry);
                    e.setTime(0L);
                    zip.putNextEntry(e);
                    zip.write(Files.readAllBytes(f.toPath()));
                    zip.closeEntry();
                }
            } else {
                ZipEntry e = new ZipEntry("info.json");
                e.setTime(0L);
                zip.putNextEntry(e);
                zip.write(("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File folder, List<File> out) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File c : children) {
            if (c.isDirectory()) {
                collect(c, out);
            } else {
                out.add(c);
            }
        }
    }

    private JsonElement resolve(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(resolve(item));
            }
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            String zipName = null;
            for (Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()
                        && v.getAsString().startsWith("zip:") && zipName == null) {
                    zipName = v.getAsString().substring(4);
                }
                out.add(entry.getKey(), resolve(v));
            }
            JsonElement md5 = out.get("md5");
            if (zipName != null && md5 != null && md5.isJsonPrimitive() && md5.getAsString().isEmpty()) {
                out.addProperty("md5", md5(zip(zipName)));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("zip:")) {
                zipNames.add(s.substring(4));
                return new JsonPrimitive(zipUrl(s.substring(4)));
            }
            if (s.startsWith("img:")) {
                return new JsonPrimitive(imageUrl(s.substring(4)));
            }
            return new JsonPrimitive(s.replace("{base}", baseUrl));
        }
        return e;
    }
}
