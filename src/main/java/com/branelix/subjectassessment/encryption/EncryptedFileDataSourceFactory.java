package com.branelix.subjectassessment.encryption;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes data sources that read a video file written by VideoLearningActivity through a
 * CipherOutputStream in AES/CTR/NoPadding with the same key and IV, decrypting as they read.
 * Each data source uses its own Cipher of the given cipher's transformation, so several can be
 * open at once. Transfers are reported to the bandwidth meter.
 */
public class EncryptedFileDataSourceFactory implements DataSource.Factory {

    private final Cipher cipher;
    private final SecretKeySpec secretKeySpec;
    private final IvParameterSpec ivParameterSpec;
    private final DefaultBandwidthMeter bandwidthMeter;

    public EncryptedFileDataSourceFactory(Cipher cipher, SecretKeySpec secretKeySpec,
                                          IvParameterSpec ivParameterSpec,
                                          DefaultBandwidthMeter bandwidthMeter) {
        this.cipher = cipher;
        this.secretKeySpec = secretKeySpec;
        this.ivParameterSpec = ivParameterSpec;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public DataSource createDataSource() {
        return new EncryptedFileDataSource();
    }

    /**
     * Returns the CTR counter block for the given 16-byte block index: the IV read as a 128-bit
     * big-endian number plus the index, wrapping at 2^128 as the cipher's counter does.
     */
    static byte[] counterBlock(byte[] iv, long blockIndex) {
        byte[] sum = new BigInteger(1, iv).add(BigInteger.valueOf(blockIndex)).toByteArray();
        byte[] block = new byte[16];
        int length = Math.min(sum.length, 16);
        System.arraycopy(sum, sum.length - length, block, 16 - length, length);
        return block;
    }

    private final class EncryptedFileDataSource implements DataSource {

        private InputStream input;
        private boolean transferring;

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            close();
            FileInputStream file = new FileInputStream(dataSpec.uri.getPath());
            boolean opened = false;
            try {
                long blockStart = dataSpec.position - dataSpec.position % 16;
                file.getChannel().position(blockStart);
                Cipher decrypt = Cipher.getInstance(cipher.getAlgorithm());
                decrypt.init(Cipher.DECRYPT_MODE, secretKeySpec,
                        new IvParameterSpec(counterBlock(ivParameterSpec.getIV(), blockStart / 16)));
                input = new CipherInputStream(file, decrypt);
                // The counter now stands at the position's block; drop the bytes before it.
                skipFully((int) (dataSpec.position - blockStart));
                long length = Math.max(file.getChannel().size() - dataSpec.position, 0);
                opened = true;
                transferring = true;
                bandwidthMeter.onTransferStart();
                return length;
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            } finally {
                if (!opened) {
                    input = null;
                    file.close();
                }
            }
        }

        private void skipFully(int count) throws IOException {
            byte[] skipped = new byte[count];
            int done = 0;
            while (done < count) {
                int read = input.read(skipped, done, count - done);
                if (read == -1) {
                    break;
                }
                done += read;
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (readLength == 0) {
                return 0;
            }
            int read = input.read(buffer, offset, readLength);
            if (read > 0) {
                bandwidthMeter.onBytesTransferred(read);
            }
            return read;
        }

        @Override
        public void close() throws IOException {
            try {
                if (input != null) {
                    input.close();
                }
            } finally {
                input = null;
                if (transferring) {
                    transferring = false;
                    bandwidthMeter.onTransferEnd();
                }
            }
        }
    }
}
