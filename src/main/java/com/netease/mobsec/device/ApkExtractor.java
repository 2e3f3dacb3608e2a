/*
 * Copies a named file out of the app's installed APK files into a given output file. extract asks
 * findEntry to locate the entry under one of the given ABI directories in the base or split APKs.
 * It then copies the entry, making up to five attempts and checking the written length against the
 * file size. If no entry is found, listEntryNames gathers matching entry names so the thrown
 * ExtractionException reports what the APKs hold. The ZipFile that findEntry opens stays open
 * while extract copies and is closed in extract's finally block.
 */
package com.netease.mobsec.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkExtractor implements Extractor {

    /**
     * Pairs an open ZipFile with one of its entries so the entry can be read later; whoever
     * receives it must close the ZipFile.
     */
    public static class ZipEntryRef {
        public ZipFile zipFile;
        public ZipEntry entry;

        public ZipEntryRef(ZipFile zipFile, ZipEntry entry) {
            this.zipFile = zipFile;
            this.entry = entry;
        }
    }

    @Override
    public void extract(Context context, String[] abi, String name, File output, Reporter reporter) {
        // Declared outside the try so the finally block can close the ZipFile left open by
        // findEntry on every exit path, including both thrown exceptions.
        ZipEntryRef ref = null;
        try {
            ref = findEntry(context, abi, name, reporter);
            if (ref != null) {
                int failureCount = 0;
                // Each pass reopens the output and reads from a fresh entry stream; an IOException
                // only ends that pass, so five failed passes fall through to the delete.
                while(failureCount < 5) {
                    String.format(Locale.US, decode(new char[]{}, ""), name);
                    InputStream is = null;
                    FileOutputStream fos = null;
                    boolean success = false;
                    try {
                        if (output.exists() || output.createNewFile()) {
                            is = ref.zipFile.getInputStream(ref.entry);
                            fos = new FileOutputStream(output);
                            long count = 0;
                            byte[] buffer = new byte[4096];
                            while (true) {
                                int bytes = is.read(buffer);
                                if (bytes == -1) {
                                    break;
                                }
                                fos.write(buffer, 0, bytes);
                                count += bytes;
                            }
                            fos.flush();
                            // sync forces the bytes to storage before the length check, so
                            // output.length() reflects what was actually written.
                            fos.getFD().sync();
                            // The pass succeeds only if the bytes read equal the length on disk;
                            // for example, 8192 bytes read but 4096 on disk fails the pass.
                            success = count == output.length();
                        }
                    } catch (IOException ignore) {
                    } finally {
                        closeQuietly(is);
                        closeQuietly(fos);
                    }
                    if (success) {
                        // ownerOnly false opens read and execute to all users, while
                        // setWritable(true) grants write to the owner only.
                        output.setReadable(true, false);
                        output.setExecutable(true, false);
                        output.setWritable(true);
                        return;
                    }

                    failureCount += 1;
                }
                // all attempts failed: drop what was copied and tell the caller
                output.delete();
                throw new ExtractionException(decode(new char[]{}, ""));
            }
            // Reached only when findEntry returned null; if listing fails too, the exception text
            // becomes the single element.
            String[] apkEntries;
            try {
                apkEntries = listEntryNames(context, name);
            } catch (Exception e) {
                apkEntries = new String[] {e.toString()};
            }
            throw new ExtractionException(name, abi, apkEntries);
        } finally {
            if (ref != null) {
                try {
                    if (ref.zipFile != null) {
                        ref.zipFile.close();
                    }
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Tries each APK path in order, opening each with up to five attempts, then builds an entry
     * path from a decoded prefix, each ABI and the name, so earlier ABIs win. It returns the first
     * hit with its ZipFile still open, closes a ZipFile that had no match, and returns null if no
     * APK has the entry.
     */
    public final ZipEntryRef findEntry(Context context, String[] abi, String name, Reporter reporter) {
        String[] apkPaths = getApkPaths(context);
        for (String path : apkPaths) {
            ZipFile zf = null;
            int failureCount = 0;
            while (failureCount < 5) {
                try {
                    zf = new ZipFile(new File(path), ZipFile.OPEN_READ);
                    break;
                } catch (IOException ignore) {
                }
                failureCount++;
            }
            if (zf != null) {
                failureCount = 0;
                while (failureCount < 5) {
                    for (String a : abi) {
                        String entryName = decode(new char[]{}, "") + File.separatorChar + a + File.separatorChar + name;
                        String.format(Locale.US, decode(new char[]{}, ""), entryName, path);
                        ZipEntry ze = zf.getEntry(entryName);
                        if (ze != null) {
                            return new ZipEntryRef(zf, ze);
                        }
                    }
                    failureCount += 1;
                }
                try {
                    zf.close();
                } catch (IOException ignore) {
                }
            }
        }
        return null;
    }

    /**
     * Lets a failed close be ignored so it cannot hide the outcome of the copy; null is accepted
     * and skipped.
     */
    public final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Puts the base APK first, followed by any split APKs from API 21 on; with no splits the
     * result holds only sourceDir.
     */
    public final String[] getApkPaths(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String[] result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ai.splitSourceDirs != null && ai.splitSourceDirs.length != 0) {
                result = new String[1 + ai.splitSourceDirs.length];
                result[0] = ai.sourceDir;
                System.arraycopy(ai.splitSourceDirs, 0, result, 1, ai.splitSourceDirs.length);
                return result;
            }
        }
        return new String[] {ai.sourceDir};
    }

    /**
     * Matches every entry name of every APK against three decoded segments plus the name, joined
     * by the file separator, and keeps capture group 1. Using a set drops duplicates across
     * splits, and APKs that fail to open are skipped, so the result may be empty.
     */
    public final String[] listEntryNames(Context context, String name) {
        Pattern p = Pattern.compile(decode(new char[]{}, "") + File.separatorChar + decode(new char[]{}, "") + File.separatorChar + decode(new char[]{}, "") + File.separatorChar + name);
        Set<String> entryNameSet = new HashSet<String>();
        String[] apkPaths = getApkPaths(context);
        for (String path : apkPaths) {
            ZipFile zf = null;
            try {
                zf = new ZipFile(new File(path), ZipFile.OPEN_READ);
            } catch (IOException ignore) {
                zf = null;
            }
            if (zf != null) {
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    Matcher m = p.matcher(entry.getName());
                    if(m.matches()) {
                        entryNameSet.add(m.group(1));
                    }
                }
                closeQuietly(zf);
            }
        }
        String[] entryNames = new String[entryNameSet.size()];
        return entryNameSet.toArray(entryNames);
    }

    /**
     * Rewrites the array in place. Characters above 0xff are XORed with the low byte of a key
     * character; the rest go through 8-bit rotations, index addition and XOR, constant offsets and
     * a final key XOR. A non-empty array needs a non-empty key, since the key is indexed by i %
     * keylen.
     */
    public static String decode(char[] ciphertext, String key) {
        int keylen = key.length();
        for(int i = 0; i < ciphertext.length; i++) {
            char c = ciphertext[i];
            if(c > 0xff) {
                ciphertext[i] = (char)((c ^ (key.charAt(i % keylen) & 0xff)) & 0xffff);
                continue;
            }
            int n = 0xff;
            c = (char)(((c & n) << 0x7 | (c & n) >> 0x1) & n);
            c = (char)((c + i) & n);
            c = (char)((c ^ i) & n);
            c = (char)((c + 0xa4) & n);
            c = (char)(((c & n) << 0x7 ^ (c & n) >> 0x1) & n);
            c = (char)((c - 0x5c) & n);
            c = (char)(((c & n) << 0x5 | (c & n) >> 0x3) & n);
            ciphertext[i] = (char)((c ^ key.charAt(i % keylen)) & 0xff & n);
        }
        return new String(ciphertext);
    }

}
