// Stand-in for the FFmpeg runner library: runs one ffmpeg command as a process and reads its
// output (progress from "time=" against "Duration:", the last lines for error messages).
// Uses no Android classes.
package io.microshow.rxffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FFmpegRun {
    interface Listener {
        void onLine(String line);

        void onProgress(int percent, long timeMs);
    }

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+:\\d+:\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+:\\d+:\\d+(?:\\.\\d+)?)");
    private static final int KEPT_LINES = 3;

    private final List<String> command = new ArrayList<>();
    private final long startMs;
    private final long limitMs;
    private final Deque<String> lastLines = new ArrayDeque<>();
    private long totalMs = -1;
    private Process process;
    private boolean killed;

    /** args as the app builds them: "ffmpeg" first, then ffmpeg's own arguments. */
    FFmpegRun(String[] args) {
        // Runs the ffmpeg binary found on this machine as a child process; the real RxFFmpeg
        // library runs its own bundled ffmpeg inside the app.
        command.add(new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg");
        long ss = 0;
        long t = -1;
        for (int i = 0; i < args.length; i++) {
            if (i == 0 && "ffmpeg".equals(args[0])) continue;
            command.add(args[i]);
            if (i + 1 < args.length && "-ss".equals(args[i])) ss = parseTime(args[i + 1]);
            if (i + 1 < args.length && "-t".equals(args[i])) t = parseTime(args[i + 1]);
        }
        startMs = Math.max(ss, 0);
        limitMs = t;
    }

    List<String> command() {
        return command;
    }

    /** Runs the command to its end and answers ffmpeg's exit code. */
    int run(Listener listener) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        Process p;
        synchronized (this) {
            if (killed) return -1;
            p = builder.start();
            process = p;
        }
        // No answers on stdin: an "overwrite?" question gets "no" instead of waiting.
        p.getOutputStream().close();
        Reader in = new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8);
        StringBuilder line = new StringBuilder();
        int lastPercent = -1;
        int c;
        // ffmpeg ends its progress lines with '\r', the others with '\n'.
        while ((c = readChar(in)) != -1) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            if (line.length() == 0) continue;
            String text = line.toString();
            line.setLength(0);
            listener.onLine(text);
            long timeMs = readLine(text);
            if (timeMs >= 0) {
                int percent = percentOf(timeMs);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent, timeMs);
                }
            }
        }
        if (line.length() > 0) {
            listener.onLine(line.toString());
            keep(line.toString());
        }
        return p.waitFor();
    }

    /** One char of output; the end of output once the process was killed (its stream closes). */
    private int readChar(Reader in) throws IOException {
        try {
            return in.read();
        } catch (IOException e) {
            synchronized (this) {
                if (killed) return -1;
            }
            throw e;
        }
    }

    /** Stops the process; a run not yet started does not start. */
    void kill() {
        synchronized (this) {
            killed = true;
            if (process != null) process.destroy();
        }
    }

    /** The length of the output in ms as far as known, else -1. */
    long totalMs() {
        return totalMs;
    }

    /** ffmpeg's last lines other than progress lines. */
    String lastLines() {
        StringBuilder sb = new StringBuilder();
        for (String s : lastLines) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(s);
        }
        return sb.toString();
    }

    /** Notes the input's length or keeps the line; answers the progress time in ms, or -1. */
    private long readLine(String text) {
        Matcher time = TIME.matcher(text);
        if (time.find()) return parseTime(time.group(1));
        if (text.contains("time=")) return -1;
        Matcher duration = DURATION.matcher(text);
        if (duration.find()) {
            if (totalMs < 0) {
                long d = parseTime(duration.group(1)) - startMs;
                totalMs = limitMs >= 0 ? (d >= 0 ? Math.min(d, limitMs) : limitMs) : Math.max(d, 0);
            }
        } else {
            keep(text);
        }
        return -1;
    }

    private void keep(String text) {
        lastLines.addLast(text.trim());
        while (lastLines.size() > KEPT_LINES) lastLines.removeFirst();
    }

    int percentOf(long timeMs) {
        long total = totalMs >= 0 ? totalMs : limitMs;
        if (total <= 0) return 0;
        return (int) Math.max(0, Math.min(100, timeMs * 100 / total));
    }

    /** "01:02:03.5", "2:03", "15" or "15.5" to ms; -1 if it is none of these. */
    static long parseTime(String value) {
        try {
            String[] parts = value.trim().split(":");
            double seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
