/*
 * Checks that the data source made by EncryptedFileDataSourceFactory, opened at a byte position
 * inside a file written with AES/CTR, reports the bytes left and returns the plain bytes from
 * there to the end. The same 1000 random bytes are encrypted under one key with two IVs, and each
 * file is reopened at several positions on one source.
 */
package com.branelix.subjectassessment.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EncryptedFileDataSourceFactoryTest {

    @Test
    public void readsThePlainBytesFromAnyPositionAcrossCounterWrap() throws Exception {
        byte[] plain = new byte[1000];
        new Random(7).nextBytes(plain);
        SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        // All 0xFF with low byte 0xFD, so blocks 0, 1 and 2 use counters ending FD, FE and FF, and
        // block 3's counter wraps to all zeros; reads past byte 47 need the carry across the whole
        // IV.
        byte[] nearWrap = new byte[16];
        Arrays.fill(nearWrap, (byte) 0xFF);
        nearWrap[15] = (byte) 0xFD;
        for (byte[] iv : new byte[][]{"fedcba9876543210".getBytes(), nearWrap}) {
            Cipher encrypt = Cipher.getInstance("AES/CTR/NoPadding");
            encrypt.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            File file = File.createTempFile("video", ".mp4");
            try (CipherOutputStream out = new CipherOutputStream(new FileOutputStream(file), encrypt)) {
                out.write(plain);
            }
            DataSource source = new EncryptedFileDataSourceFactory(encrypt, key, new IvParameterSpec(iv),
                    new DefaultBandwidthMeter()).createDataSource();
            // 15 and 16 sit on either side of the first block boundary, 37 is byte 5 of block 2,
            // the last block before the wrap, and 999 is the final byte, so open must return 1.
            for (int position : new int[]{0, 15, 16, 37, 999}) {
                assertEquals(plain.length - position, source.open(new DataSpec(Uri.fromFile(file), position)));
                ByteArrayOutputStream read = new ByteArrayOutputStream();
                byte[] buffer = new byte[100];
                for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) read.write(buffer, 0, n);
                source.close();
                assertArrayEquals(Arrays.copyOfRange(plain, position, plain.length), read.toByteArray());
            }
        }
    }
}
