// Stand-in for the Tencent Cloud recording file recognition SDK: the local work behind one request.
// The audio (bytes or a downloaded URL) is decoded by ffmpeg to 16 kHz mono 16-bit WAV and
// recognised by pocketsphinx (its default en-us model). Uses no Android classes.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

import com.tencent.cloud.qcloudasrsdk.filerecognize.common.QCloudSourceType;
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFileRecognitionParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class LocalSpeech {
    private static final int WAV_HEADER = 44;
    private static final int WAV_BYTES_PER_SECOND = 16000 * 2;

    private LocalSpeech() {
    }

    /**
     * Recognises the audio and answers "[0:0.000,m:s.mmm]  text": the span of the whole audio,
     * then the utterances, one a line.
     */
    static String recognize(QCloudFileRecognitionParams request) throws Exception {
        File input = File.createTempFile("asr_in", ".bin");
        File wav = File.createTempFile("asr_", ".wav");
        try {
            if (request.getSourceType() == QCloudSourceType.QCloudSourceTypeUrl) {
                download(request.getUrl(), input);
            } else {
                byte[] data = request.getData();
                if (data == null || data.length == 0) throw new IOException("no audio data");
                OutputStream out = new FileOutputStream(input);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            // bitexact: no metadata chunk, so the header is 44 bytes.
            Result decode = exec(Arrays.asList(tool("ffmpeg"), "-nostdin", "-hide_banner", "-y",
                    "-i", input.getPath(), "-vn", "-map_metadata", "-1", "-fflags", "+bitexact",
                    "-flags:a", "+bitexact", "-ar", "16000", "-ac", "1", "-c:a", "pcm_s16le",
                    "-f", "wav", wav.getPath()), true);
            if (decode.code != 0) {
                throw new IOException("audio could not be decoded: " + lastLines(decode.output, 2));
            }
            Result asr = exec(Arrays.asList(tool("pocketsphinx_continuous"), "-infile", wav.getPath(),
                    "-logfn", "/dev/null"), false);
            if (asr.code != 0) throw new IOException("pocketsphinx exited with code " + asr.code);
            StringBuilder text = new StringBuilder();
            for (String line : asr.output.split("\n")) {
                if (line.trim().isEmpty()) continue;
                if (text.length() > 0) text.append('\n');
                text.append(line.trim());
            }
            long ms = Math.max(0, wav.length() - WAV_HEADER) * 1000 / WAV_BYTES_PER_SECOND;
            return "[0:0.000," + span(ms) + "]  " + text;
        } finally {
            input.delete();
            wav.delete();
        }
    }

    /** 75500 ms as "1:15.500". */
    static String span(long ms) {
        return String.format(Locale.US, "%d:%d.%03d", ms / 60000, ms / 1000 % 60, ms % 1000);
    }

    private static void download(String url, File to) throws IOException {
        if (url == null || url.isEmpty()) throw new IOException("no audio URL");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2) throw new IOException("download failed: HTTP " + code);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String tool(String name) {
        File system = new File("/usr/bin/" + name);
        return system.exists() ? system.getPath() : name;
    }

    private static final class Result {
        final int code;
        final String output;

        Result(int code, String output) {
            this.code = code;
            this.output = output;
        }
    }

    /** Runs a command with no input; withErrors puts stderr into the output, else drops it. */
    private static Result exec(List<String> command, boolean withErrors)
            throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(command);
        if (withErrors) {
            builder.redirectErrorStream(true);
        } else {
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        }
        Process p = builder.start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return new Result(p.waitFor(), new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    private static String lastLines(String output, int count) {
        String[] lines = output.trim().split("[\r\n]+");
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, lines.length - count); i < lines.length; i++) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(lines[i].trim());
        }
        return sb.toString();
    }
}
