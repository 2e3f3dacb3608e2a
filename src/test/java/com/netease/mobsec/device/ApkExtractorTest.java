/*
 * Checks ApkExtractor against a small zip set as the application's sourceDir: it must copy the
 * entry of the first listed ABI the zip holds, must throw ExtractionException when the output
 * can't be written, and must name the library and the ABIs when no entry matches. Every test
 * passes a null Reporter.
 */
package com.netease.mobsec.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApkExtractorTest {
    /**
     * Fixed bytes the copied file must match byte for byte.
     */
    private static final byte[] LIBRARY = {0x7f, 'E', 'L', 'F', 1, 2, 3};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The library's folder in the APK is a hidden name, so its entry is "/<abi>/<name>".
        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(File.separator + "x86" + File.separator + "libcore.so"));
            zip.write(LIBRARY);
            zip.closeEntry();
        }
        app = RuntimeEnvironment.getApplication();
        // Reassigns sourceDir so the application reports the zip as its APK.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void libraryOfTheFirstAbiTheApkHoldsIsCopied() throws Exception {
        File output = new File(folder.getRoot(), "libcore.so");
        // arm64-v8a comes first but has no entry, so the copy must come from x86.
        new ApkExtractor().extract(app, new String[]{"arm64-v8a", "x86"}, "libcore.so", output, null);
        assertArrayEquals(LIBRARY, Files.readAllBytes(output.toPath()));
    }

    @Test(expected = ExtractionException.class)
    public void failedCopyIsNotTakenForSuccess() {
        // The parent folder is never created, so writing the output fails; the test requires an
        // exception rather than a silent return.
        File output = new File(new File(folder.getRoot(), "missing-folder"), "libcore.so");
        new ApkExtractor().extract(app, new String[]{"x86"}, "libcore.so", output, null);
    }

    @Test
    public void missingLibraryNamesItselfAndTheAbis() {
        try {
            new ApkExtractor().extract(app, new String[]{"arm64-v8a", "armeabi-v7a"}, "libcore.so",
                    new File(folder.getRoot(), "out.so"), null);
            fail("no exception");
        } catch (ExtractionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("libcore.so"));
            // Only ABIs absent from the zip are passed, so the message must list both in
            // Arrays.toString form.
            assertTrue(e.getMessage(), e.getMessage().contains("[arm64-v8a, armeabi-v7a]"));
        }
    }
}
