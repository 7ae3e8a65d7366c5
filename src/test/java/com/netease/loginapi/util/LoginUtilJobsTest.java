/*
 * Checks small login utilities under Robolectric. It covers RSA key generation, encryption and
 * signing in CryptoUtil, and the MD5 hex that SignatureUtil builds from the app's signing
 * certificate under NEConfig's multiple-signature switch. It also covers NativeLibLoader copying a
 * native library out of the APK, plus helpers in IpUtil, PropertiesConfig and ReflectUtil. Each
 * test builds its own inputs (keys, temp files, a fake APK, patched package info). The only shared
 * switch, NEConfig's multiple-signature flag, is set back to false in a finally block.
 */
package com.netease.loginapi.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilJobsTest {

    @Test
    public void generatedKeyPairEncryptsDecryptsSignsAndVerifies() {
        // As used below, pair[0] is the hex of an X.509-encoded public key and pair[1] is the
        // private key in hex.
        String[] pair = CryptoUtil.generateKeyPairHex();
        try {
            RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(CryptoUtil.hexToBytes(pair[0])));
            assertEquals(2048, publicKey.getModulus().bitLength());
            // Round-trips non-ASCII text; the decrypted string must equal the original.
            String cipher = CryptoUtil.encryptByPublicKey("登录 token=abc".getBytes(), pair[0]);
            assertEquals("登录 token=abc", CryptoUtil.decryptByPrivateKey(cipher, pair[1]));
        } catch (Exception e) {
            // Wraps the checked exceptions of key decoding so the test fails with the cause
            // attached.
            throw new AssertionError(e);
        }
        String sign = CryptoUtil.signWithPrivateKey(pair[1], "id=1&key=2");
        assertTrue(CryptoUtil.verifySignature(pair[0], sign, "id=1&key=2"));
        // A single changed character in the signed text makes verification fail.
        assertFalse(CryptoUtil.verifySignature(pair[0], sign, "id=1&key=3"));
        // A key that cannot be parsed yields null instead of an exception.
        assertNull(CryptoUtil.signWithPrivateKey("zz", "id=1"));
    }

    @Test
    public void signatureMd5IsSplitHexOfTheFirstCertificateAndMultipleNeedConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The mutable package info lets the test choose which certificates the app reports.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Signature cert = new Signature(new byte[]{1, 2, 3, 4, 5});
        info.signatures = new Signature[]{cert};
        // The expected value is computed here independently of SignatureUtil.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(cert.toByteArray());
        StringBuilder high = new StringBuilder(), low = new StringBuilder();
        // Puts all high nibbles first and all low nibbles after them, 32 characters in total; for
        // bytes 0xAB, 0x01 that would be "A0" + "B1" = "A0B1".
        for (byte b : md5) {
            high.append(Integer.toHexString((b >> 4) & 0xf).toUpperCase());
            low.append(Integer.toHexString(b & 0xf).toUpperCase());
        }
        assertEquals(high.toString() + low, SignatureUtil.getSignatureMd5Hex(app));

        // With two certificates, the false flag must raise ERROR_MULTIPLE_SIGNATURES, and the true
        // flag must return the hash of the first certificate only.
        info.signatures = new Signature[]{cert, new Signature(new byte[]{9})};
        NEConfig.setAllowMultipleSignatures(false);
        try {
            SignatureUtil.getSignatureMd5Hex(app);
            fail();
        } catch (URSException e) {
            assertEquals(NELoginJni.ERROR_MULTIPLE_SIGNATURES, e.getCode());
        }
        NEConfig.setAllowMultipleSignatures(true);
        try {
            assertEquals(high.toString() + low, SignatureUtil.getSignatureMd5Hex(app));
        } finally {
            // Restores false in finally so a failed assertion does not leave the permissive
            // setting behind for other tests.
            NEConfig.setAllowMultipleSignatures(false);
        }
    }

    @Test
    public void missingNativeLibraryIsExtractedFromTheApkOrReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // An entry under lib/<first supported ABI>/ with the platform's library file name,
            // holding bytes that are not a loadable library.
            zip.putNextEntry(new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/" + System.mapLibraryName("urstest")));
            zip.write("not an elf".getBytes());
        }
        // Points the app at the fake APK, so the loader extracts from it.
        app.getApplicationInfo().sourceDir = apk.getPath();
        // a copy an earlier try left behind is replaced
        File copy = new File(app.getDir("lib", 0), System.mapLibraryName("urstest"));
        // Pre-filled with other content, so the later read proves the file was overwritten.
        Files.write(copy.toPath(), "stale".getBytes());
        try {
            NativeLibLoader.loadLibrary(app, "urstest");
            fail();
        } catch (UnsatisfiedLinkError e) {
            // copied out of the APK, then refused by the linker
            assertEquals("not an elf", new String(Files.readAllBytes(copy.toPath())));
        }
        try {
            // No such entry exists in the APK, so the loader must raise MissingLibraryException
            // naming the mapped file.
            NativeLibLoader.loadLibrary(app, "ursabsent");
            fail();
        } catch (NativeLibLoader.MissingLibraryException e) {
            assertTrue(e.getMessage().endsWith(System.mapLibraryName("ursabsent")));
        }
        apk.delete();
    }

    @Test
    public void ipPropertiesAndReflection() throws Exception {
        // Brackets are added only when asked, an already bracketed address is not wrapped twice,
        // and IPv4 text stays as it is.
        assertEquals("[::1]", IpUtil.wrapIpv6Address(true, "::1"));
        assertEquals("[::1]", IpUtil.wrapIpv6Address(true, "[::1]"));
        assertEquals("::1", IpUtil.wrapIpv6Address(false, "::1"));
        assertEquals("10.0.0.1", IpUtil.wrapIpv6Address(true, "10.0.0.1"));
        // The result depends on the host's interfaces, so only agreement with hasIpv6Address is
        // checked.
        String ip = IpUtil.getIpv6Address();
        assertEquals(ip != null, IpUtil.hasIpv6Address());

        File file = File.createTempFile("urs", ".properties");
        // Written as UTF-8 so the Chinese value reads back intact. "bad=12.5" is not an int, so
        // getInt falls back to its default of 7, and the missing key "none" falls back to 2f.
        Files.write(file.toPath(), "name=账号\ncount=12\nrate=1.5\nbad=12.5\n".getBytes(StandardCharsets.UTF_8));
        PropertiesConfig config = new PropertiesConfig(file);
        assertEquals("账号", config.getString("name", null));
        assertEquals(12, config.getInt("count", 0));
        assertEquals(7, config.getInt("bad", 7));
        assertEquals(1.5f, config.getFloat("rate", 0), 0);
        assertEquals(2f, config.getFloat("none", 2f), 0);
        file.delete();

        // Interface types resolve to concrete collections, and an array type with a length
        // argument gives a zero-filled array.
        assertTrue(ReflectUtil.newInstance(List.class) instanceof ArrayList);
        assertTrue(ReflectUtil.newInstance(Map.class) instanceof java.util.HashMap);
        assertArrayEquals(new int[3], (int[]) ReflectUtil.newInstance(int[].class, 3));
        assertEquals("ab", ReflectUtil.newInstanceWithArgs(String.class, "ab"));
        assertTrue(ReflectUtil.isSupportedType(String.class));
        assertFalse(ReflectUtil.isSupportedType(byte.class));
        assertTrue(ReflectUtil.isFieldParameterized(Holder.class.getDeclaredField("names")));
        assertEquals(String.class, ReflectUtil.getGenericTypeArguments(Holder.class.getDeclaredField("names"))[0]);
    }

    /**
     * Exists only for its field: List<String> is parameterized, and its first type argument is
     * String.
     */
    static class Holder {
        List<String> names;
    }
}
